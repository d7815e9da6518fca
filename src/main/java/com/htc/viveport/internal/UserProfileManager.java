/*
 * Fetches the user's id, name and avatar URL from the bound service through Message requests, and
 * caches them once all three succeed. isReady runs one batch of three requests, collects every
 * caller's callback until the last reply arrives, then reports 0 or 1 to all of them. The blocking
 * getters return cached values once the profile is ready; otherwise each sends its own request and
 * waits up to three seconds. Each reply's result text is itself JSON holding an inner statusCode
 * and a message.
 */
package com.htc.viveport.internal;

import android.content.Context;

import com.htc.viveport.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileManager {
    protected enum Key {
         ID,NAME,AVATAR
    }
    /**
     * Holds each reply's text, failed replies included, so a full map marks the end of a batch,
     * not success.
     */
    protected HashMap<Key, String> mUserProfileCache = new HashMap<>();
    private static final int MSG_GET_USERID = 300000;
    private static final int MSG_GET_USERNAME = 300001;
    private static final int MSG_GET_USERAVATAR_URL = 300002;

    private boolean profileError = false;
    private boolean profileIsReady = false;
    private List<Api.StatusCallback> initListeners = new ArrayList<>();
    private boolean processing = false;

    public static UserProfileManager getInstance(){
        if(instance==null){
            synchronized (UserProfileManager.class){
                if(instance==null){
                    instance = new UserProfileManager();
                }
            }
        }
        return instance;
    }
    /**
     * Returns "" on timeout, on interrupt or on any failed reply, because the callback's result
     * starts empty. A reply arriving after the wait still fills a callback nobody reads.
     */
    public String getUserAvatar(Context context){
    	 if(profileIsReady) {
         	return mUserProfileCache.get(Key.AVATAR);
         } else {
         	CountDownLatch signal = new CountDownLatch(1);
         	 UserProfileCallback cb = new UserProfileCallback(signal);
         	 Message.create().setId(MSG_GET_USERAVATAR_URL).setStatusCallback(cb).enqueue(context);
         	 try {
 				signal.await(3, TimeUnit.SECONDS);
 			} catch (InterruptedException e) {
 				e.printStackTrace();
 			}
         	 return cb.getResult();
         }
        
    }
    /**
     * Same wait-and-unwrap path as getUserAvatar, for the id.
     */
    public String getUserID(Context context){
        if(profileIsReady) {
        	return mUserProfileCache.get(Key.ID);
        } else {
        	CountDownLatch signal = new CountDownLatch(1);
        	 UserProfileCallback cb = new UserProfileCallback(signal);
        	Message.create().setId(MSG_GET_USERID).setStatusCallback(cb).enqueue(context);
        	 try {
				signal.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	 return cb.getResult();
        }
       
    }
    /**
     * Same wait-and-unwrap path as getUserAvatar, for the name.
     */
    public String getUserName(Context context) {
    	if (profileIsReady) {
    		return mUserProfileCache.get(Key.NAME);
    	} else {
    		CountDownLatch signal = new CountDownLatch(1);
			UserProfileCallback cb = new UserProfileCallback(signal);
    		Message.create().setId(MSG_GET_USERNAME).setStatusCallback(cb).enqueue(context);
    		try {
				signal.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    		return cb.getResult();
    	}
        
    }
    private class UserProfileCallback implements Api.StatusCallback {
		private int mStatusCode = -1;
		private String mResult = "";
		CountDownLatch mCountDownLatch;
		UserProfileCallback(CountDownLatch countDownLatch) {
			this.mCountDownLatch = countDownLatch;
		}
        String getResult() {
        	return this.mResult;
        }
        int getStatusCode() {
        	return this.mStatusCode;
        }
		
		@Override
		public void onResult(int statusCode, String result) {
			this.mStatusCode = statusCode;
			if (this.mStatusCode == 0) {
				try {
					JSONObject jresult = new JSONObject(result);
					int st = jresult.getInt("statusCode");
					if (st == 0){
						this.mResult = jresult.getString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mCountDownLatch.countDown();
		}
		
	}
    private class UserProfileForwardCallback implements Api.StatusCallback {
        private Api.StatusCallback mCallback;
        UserProfileForwardCallback(Api.StatusCallback cb) {
            mCallback = cb;
        }
        /**
         * Unlike UserProfileCallback, this passes the inner statusCode on to the caller. Outer 0
         * with inner 7 reaches the caller as 7, with the raw JSON as the result. Unparsable JSON
         * is reported as STATUS_CODE_RESULT_ERROR with the raw text.
         */
        @Override
        public void onResult(int statusCode, String result) {
        	if (statusCode == 0) {
        		try {
        			JSONObject jresult = new JSONObject(result);
        			statusCode = jresult.getInt("statusCode");
        			if (statusCode == 0) {
 						result = jresult.getString("message");
 					}
 				} catch (JSONException e) {
 					e.printStackTrace();
 					statusCode = Message.STATUS_CODE_RESULT_ERROR;
 				}
        	}
            if(mCallback!=null){
                mCallback.onResult(statusCode, result);
            }
        }
    }

    private void getUserName(Context context, Api.StatusCallback cb) {
        Message.create().setId(MSG_GET_USERNAME).setStatusCallback(new UserProfileForwardCallback(cb)).enqueue(context);
    }

    private void getUserAvatar(Context context, Api.StatusCallback cb){
        Message.create().setId(MSG_GET_USERAVATAR_URL).setStatusCallback(new UserProfileForwardCallback(cb)).enqueue(context);
    }

    private void getUserID(Context context, Api.StatusCallback cb){
        Message.create().setId(MSG_GET_USERID).setStatusCallback(new UserProfileForwardCallback(cb)).enqueue(context);
    }

    private class UserProfileCacheCallback implements Api.StatusCallback {
        private Key index;
        UserProfileCacheCallback(Key key) {
        	index = key;
        }
		@Override
		public void onResult(int statusCode, String data) {
			// The three replies come on pool threads; the listeners are called after the lock.
			List<Api.StatusCallback> listeners = null;
			int status;
			synchronized (UserProfileManager.class){
				mUserProfileCache.put(index, data);
			
				if(statusCode!=0) {
					profileError = true;
				}
				// Worked out on every reply but used only by the reply that completes the map.
				status = profileError?1:0;
			
				// The third reply ends the batch whatever its outcome. For example, if id and
				// avatar succeed but name fails, profileIsReady is set false and each listener
				// gets 1.
				if(mUserProfileCache.size()==Key.values().length) {
					profileIsReady = !profileError;
					listeners = new ArrayList<>(initListeners);
					initListeners.clear();
					processing = false;
				}
			}
			if(listeners != null) {
				for(Api.StatusCallback e : listeners) {
					e.onResult(status, "");
				}
			}
		}
		
	}
    public void isReady(Context context, Api.StatusCallback cb) {
    	if(cb!=null) {
    		boolean start;
    		// The requests go out after the lock: a failed send answers under the channel's lock.
    		synchronized (UserProfileManager.class) {
    			initListeners.add(cb);
    			// A caller arriving mid-batch only adds its callback and receives that batch's
    			// outcome.
    			start = processing==false;
    			if(start) {
    				processing = true;
    				profileError = false;
    				// Emptying the cache resets the three-key count that marks the end of the
    				// batch.
    				mUserProfileCache.clear();
    			}
    		}
    		if(start) {
    			getUserID(context, new UserProfileCacheCallback(Key.ID));
                getUserName(context, new UserProfileCacheCallback(Key.NAME));
                getUserAvatar(context, new UserProfileCacheCallback(Key.AVATAR));
    		}
    	}
    }
    private static UserProfileManager instance = null;
}
