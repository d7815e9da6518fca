/*
 * Queues requests, each an integer id with optional text content, sends each one to a bound
 * service and reports a status code and result text to the request's callback. A caller builds a
 * Message with the setters and calls enqueue, which hands it to one shared Processor. The
 * Processor binds to a service for the SDK message action when no channel is live. Once connected,
 * it drains its queue by submitting one send per message to a cached thread pool, so replies
 * arrive on pool threads.
 */
package com.htc.viveport.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.htc.viveport.Api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

class Message {
	private static final String LOG_TAG = "Message";
	/** The request went out but no valid result came back (a failed send or an unreadable reply). */
	static final int STATUS_CODE_RESULT_ERROR = -2;
	private int mId;
	private Api.StatusCallback mStatusCallback;
	private String mContent;

	private Message() {

	}

	static Message create() {
		return new Message();
	}

	private int getId() {
		return mId;
	}

	private Api.StatusCallback getStatusCallback() {
		return mStatusCallback;
	}

	/**
	 * Turns the channel reply into a status and text. A non-empty reply is parsed as JSON and its
	 * "result" and "statusCode" are passed on, with missing keys giving "" and 0. An empty or null
	 * reply gives 0 with "". Any exception from send or parsing gives STATUS_CODE_RESULT_ERROR
	 * with "".
	 */
	private void sendRequestTo(Channel channel) {
		String resultContent = "";
		int statusCode = 0;
		try {
			String response = channel.send(getId(), getContent());
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObject = new JSONObject(response);
				resultContent = jsonObject.optString("result");
				statusCode = jsonObject.optInt("statusCode");
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "can not parse channel result");
			statusCode = STATUS_CODE_RESULT_ERROR;
		}
		Api.StatusCallback statusCallback = getStatusCallback();
		if (statusCallback != null) {
			statusCallback.onResult(statusCode, resultContent);
		}
	}

	/**
	 * The first non-null context ever passed here is the one kept for binding; later contexts are
	 * ignored.
	 */
	void enqueue(Context context) {
		Processor.getInstance(context).enqueue(this);
	}

	public String getContent() {
		return mContent;
	}

	public Message setContent(String content) {
		this.mContent = content;
		return this;
	}

	Message setId(int id) {
		this.mId = id;
		return this;
	}

	Message setStatusCallback(Api.StatusCallback statusCallback) {
		this.mStatusCallback = statusCallback;
		return this;
	}

	private static class Processor {
		private static final String LOG_TAG = "Message.Processor";
		static int STATUS_CODE_BIND_SERVICE_ERROR = -1;
		private static Processor sInstance = null;
		private Queue<Message> mMessageQueue;
		private Context mContext;
		private ExecutorService mExecutor;
		private Channel mChannel;
		private boolean mBound = false;

		private Processor() {
			mMessageQueue = new LinkedList<>();
		}

		/**
		 * The second read of sInstance inside the class lock stops two racing first calls from
		 * each building a Processor.
		 */
		static Processor getInstance(Context context) {
			Processor localInstance = sInstance;
			if (localInstance == null) {
				synchronized (Processor.class) {
					localInstance = sInstance;
					if (localInstance == null) {
						sInstance = localInstance = new Processor();
					}
				}
			}
			return localInstance.applyContext(context);
		}

		Processor applyContext(Context context) {
			if (mContext == null && context != null) {
				mContext = context;
			}
			return this;
		}

		/**
		 * The method lock serialises queueing with processMessages and with the connection
		 * callbacks that call into it.
		 */
		synchronized void enqueue(final Message message) {
			if (mExecutor == null) {
				mExecutor = Executors.newCachedThreadPool();
			}
			if (mMessageQueue != null) {
				mMessageQueue.offer(message);
			}
			processMessages();
		}

		/**
		 * Sends one message per call and recurses until the queue is empty. With no live channel
		 * it starts a bind and leaves the queue for onServiceConnected to drain. If bind returns
		 * false, only the head message gets STATUS_CODE_BIND_SERVICE_ERROR, and the rest wait for
		 * the next enqueue to try again.
		 */
		private synchronized void processMessages() {
			Log.d(LOG_TAG, "mMessageQueue size:" + mMessageQueue.size());
			if (mMessageQueue != null && mMessageQueue.size() > 0) {
				if (mChannel == null || !mBound) {
					boolean bindResult = bind();
					if (!bindResult) {
						failMessage(mMessageQueue.poll());
					}
				} else {
					final Message message = mMessageQueue.poll();
					if (message != null && mExecutor != null) {
						// The send runs outside the Processor lock, and mChannel is read when the
						// task runs. A disconnect before then leaves it null, so send throws
						// inside sendRequestTo and the callback gets STATUS_CODE_RESULT_ERROR.
						mExecutor.submit(new Runnable() {
							@Override
							public void run() {
								try {
									Log.d(LOG_TAG, "start sendRequestTo");
									message.sendRequestTo(mChannel);
									Log.d(LOG_TAG, "end sendRequestTo");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						processMessages();
					}
				}
			}
		}

		private void failMessage(Message message) {
			if (message != null) {
				Api.StatusCallback cb = message.getStatusCallback();
				if (cb != null) {
					cb.onResult(STATUS_CODE_BIND_SERVICE_ERROR, "fail to bind service");
				}
			}
		}

		private synchronized void failMessages() {
			while (!mMessageQueue.isEmpty()) {
				failMessage(mMessageQueue.poll());
			}
		}

		/**
		 * Every bindPackage call shares this connection, so whichever component connects supplies
		 * mChannel.
		 */
		private ServiceConnection mServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				Log.d(LOG_TAG, "onServiceConnected:" + className);
				Log.d(LOG_TAG, "connRef:" + this);
				mChannel = Channel.Stub.asInterface(service);
				mBound = mChannel != null;
				if (mBound) {
					processMessages();
				} else {
					// No binder is no channel: the waiting messages fail as on a failed bind.
					failMessages();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				Log.d(LOG_TAG, "onServiceDisconnected:" + className);
				mChannel = null;
				mBound = false;
			}
		};

		/**
		 * A true result only means bindService accepted the request; the channel arrives later
		 * through mServiceConnection. An entry from the preferred package is tried first, and if
		 * several match, the last in display-name order wins. The other entries are then tried in
		 * sorted order. If nothing resolves, a fixed component is bound directly.
		 */
		private boolean bind() {
			boolean result = false;
			Log.d(LOG_TAG, "check bind");
			if (mContext != null) {
				PackageManager pm = mContext.getPackageManager();
				final List<ResolveInfo> resolveInfos;
				if (pm != null) {
					resolveInfos = pm
							.queryIntentServices(
									new Intent(Config.getSendSdkMessageActionName()),
									PackageManager.GET_META_DATA);
					Collections.sort(resolveInfos,
							new ResolveInfo.DisplayNameComparator(pm));
					Log.d(LOG_TAG, "resolveInfos size:" + resolveInfos.size());
					List<Pair<String, String>> packagePairList = new ArrayList<>();
					for (ResolveInfo info : resolveInfos) {
						if (info.serviceInfo != null && info.serviceInfo.applicationInfo != null) {
							ServiceInfo serviceInfo = info.serviceInfo;
							Log.d(LOG_TAG, "packageName:" + serviceInfo.packageName);
							Log.d(LOG_TAG, "serviceInfo .name:" + serviceInfo.name);
							packagePairList.add(new Pair<>(serviceInfo.packageName, serviceInfo.name));
						}
					}
					Log.d(LOG_TAG, "check bind--");
					if (packagePairList.size() <= 0) {
						Pair<String, String> pair = new Pair<>("com.htc.vpc", "com.htc.store.sdk.ViveportService");
						result = bindPackage(pair);
					} else {
						Pair<String, String> pair = null;
						for (Pair<String, String> p : packagePairList) {
							if ("com.htc.vpc".equals(p.first)) {
								pair = p;
							}
						}
						if (pair == null) {
							result = retryBinding(packagePairList);
						} else {
							if (bindPackage(pair)) {
								result = true;
							} else {
								// Dropping the failed preferred entry keeps retryBinding from
								// trying it twice.
								packagePairList.remove(pair);
								result = retryBinding(packagePairList);
							}
						}
					}
				}

			}
			return result;
		}

		/**
		 * Consumes the list from the front and stops at the first success. For example, with [A,
		 * B, C] where only B binds, A and B are removed and C is never tried.
		 */
		private boolean retryBinding(List<Pair<String, String>> list) {
			boolean result = false;

			if (list != null && list.size() > 0) {
				result = bindPackage(list.remove(0));
				if (!result) {
					result = retryBinding(list);
				}
			}
			return result;
		}


		private boolean bindPackage(Pair<String, String> pair) {
			boolean result = false;
			if (pair != null) {
				Intent intent = new Intent();
				intent.setAction(Config.getSendSdkMessageActionName());
				intent.setComponent(new ComponentName(pair.first, pair.second));
				if (mContext != null) {
					result = mContext.bindService(intent, mServiceConnection,
							Context.BIND_AUTO_CREATE);
					Log.d(LOG_TAG, "bindPackage packagePair:" + pair.first + "|" + pair.second);
					Log.d(LOG_TAG, "bindPackage result:" + result);
				}
			}
			return result;
		}
	}
}
