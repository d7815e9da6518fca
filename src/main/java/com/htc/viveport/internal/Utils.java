package com.htc.viveport.internal;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

class Utils {
	/**
	 * The class name of the app's activity in front: the context itself when it is an activity,
	 * else the top activity of the app's first task; empty when there is none.
	 */
	static String getCurrentActivityName(Context context) {
		if (context instanceof Activity) {
			return context.getClass().getName();
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.AppTask> tasks = am.getAppTasks();
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName top = tasks.get(0).getTaskInfo().topActivity;
			if (top != null) {
				return top.getClassName();
			}
		}
		return "";
	}
}
