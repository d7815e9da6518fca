/*
 * Checks whether any installed service answers the SDK message action and records which components
 * do. A null context, application context or package manager gives ERROR_UNEXPECTED_EXCEPTION. A
 * config switch can skip the lookup. Otherwise each resolved service with a non-empty package and
 * class name is kept, and that list replaces the shared one returned by getComponentNames.
 */
package com.htc.viveport.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Service {
	public static class Checker {
		private static final String LOG_TAG = "Service.Checker";
		/**
		 * Starts empty, so getComponentNames gives an empty list until a lookup finds a component.
		 */
		private static List<ComponentName> sComponentNames = new ArrayList<>();
		private Checker() {

		}

		public static Compatibility checkCompatibility(Context context) {
			Compatibility result;
			if (context == null) {
				Log.e(LOG_TAG, "context == null");
				result = Compatibility.ERROR_UNEXPECTED_EXCEPTION;
			} else {
				Context appContext = context.getApplicationContext();
				if (appContext == null) {
					Log.e(LOG_TAG, "can not get application context");
					result = Compatibility.ERROR_UNEXPECTED_EXCEPTION;
				} else {
					PackageManager pm = appContext.getPackageManager();
					if (pm == null) {
						Log.e(LOG_TAG, "can not get package manager");
						result = Compatibility.ERROR_UNEXPECTED_EXCEPTION;
					} else if (Config.shouldIgnoreHostCheck()) {
						Log.i(LOG_TAG, "ignore check");
						result = Compatibility.COMPATIBLE;
					} else {
						List<ResolveInfo> resolveInfos = pm
								.queryIntentServices(
										new Intent(Config.getSendSdkMessageActionName()),
										PackageManager.GET_META_DATA);
						if (resolveInfos == null || resolveInfos.size() <= 0) {
							result = Compatibility.ERROR_HOST_NOT_INSTALLED;
						} else {
							List<ComponentName> componentNames = null;
							for (ResolveInfo resolveInfo : resolveInfos) {
								ServiceInfo serviceInfo = resolveInfo.serviceInfo;
								if (serviceInfo != null) {
									String packageName = serviceInfo.packageName;
									if (!TextUtils.isEmpty(packageName)) {
										String name = serviceInfo.name;
										if (!TextUtils.isEmpty(name)) {
											if (componentNames == null) {
												componentNames = new ArrayList<>();
											}
											componentNames.add(new ComponentName(packageName, name));
										}
									}
								}
							}
							// Services resolved, but none had both names, so this is reported as
							// ERROR_UNKNOWN rather than as not installed.
							if (componentNames == null) {
								Log.e(LOG_TAG, "can not find valid service component");
								result = Compatibility.ERROR_UNKNOWN;
							} else {
								setComponentNames(componentNames);
								result = Compatibility.COMPATIBLE;
							}
						}
					}
				}

			}

			return result;
		}

		public static List<ComponentName> getComponentNames() {
			return sComponentNames;
		}

		/**
		 * The given list reference itself becomes the shared list; only the swap is done under the
		 * class lock.
		 */
		static void setComponentNames(List<ComponentName> componentNames) {
			if (sComponentNames != null) {
				synchronized (Checker.class) {
					sComponentNames = componentNames;
				}
			}
		}
	}

	public enum Compatibility {
		ERROR_UNKNOWN, ERROR_UNEXPECTED_EXCEPTION, ERROR_HOST_NOT_INSTALLED, ERROR_HOST_NOT_ENABLED, COMPATIBLE;
	}
}
