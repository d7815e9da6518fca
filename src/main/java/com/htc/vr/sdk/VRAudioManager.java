/*
 * Ties an Activity's lifecycle and volume keys to the system AudioManager. onResume saves the
 * alarm volume and mutes it, and onPause restores the saved level. Intercepted volume keys adjust
 * the music stream and add to a pending count capped at 3, which a Runnable on mHandler drains by
 * broadcasting the current music volume every 200 ms. onCreate must run before the other methods
 * because it fetches mAudioManager, and the Context must be an Activity.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

public class VRAudioManager {
	private String TAG = "VRAudioManager";

	private Context mContext;
	private AudioManager mAudioManager;
	private int mAlarmVolume;


	/**
	 * Number of volume broadcasts still to send, kept between 0 and 3 by modifyingEventCOunt.
	 */
	private int volumeEventCount = 0;
	/**
	 * True while the Runnable keeps rescheduling itself; set only inside run.
	 */
	private boolean isVolumeNotifyRunning = false;

	public static final int FLAG_FROM_KEY = 1 << 12;

	public VRAudioManager(Context ctx) {
		mContext = ctx;
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public void onStart() {
	}

	public void onResume() {
		Log.d(TAG, "onResume");
		// The level saved here is what onPause puts back. Before the first onResume, mAlarmVolume
		// is still 0.
		mAlarmVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public void onPause() {
		Log.d(TAG, "onPause");
		mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mAlarmVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public void onStop() {
	}

	public void onDestroy() {
		Log.d(TAG, "onDestroy");
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d(TAG, "dispatchKeyEvent");
		// Reports every event as handled without acting on it.
		return true;
	}

	private int getCurrentVolume(){
		int currentMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.d(TAG, "CurrentMusicVolume: " + currentMusicVolume);
		return currentMusicVolume;
	}

	public boolean interceptVolumeKeyevent(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode){
			case KeyEvent.KEYCODE_VOLUME_UP:
				Log.d(TAG ,"Consume Key : volume-up");
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, FLAG_FROM_KEY);
				handled = true;
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				Log.d(TAG , "Consume Key : volume-down");
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, FLAG_FROM_KEY);
				handled = true;
				break;

			case KeyEvent.KEYCODE_VOLUME_MUTE:
				Log.d(TAG , "Consume Key : mute");
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_TOGGLE_MUTE, FLAG_FROM_KEY);
				handled = true;
				break;
		}

		if(handled){
			modifyingEventCOunt(true);
			// The flag is only set once the Runnable runs, so two quick presses can post it twice;
			// removeCallbacks inside run drops the duplicate.
			if(!isVolumeNotifyRunning) {
				Log.d(TAG, "interceptVolumeKeyevent: start VolumeChanger");
				mHandler.post(mVolumeChangeRunnable);
			}
		}
		return handled;
	}

	synchronized private void modifyingEventCOunt(boolean isAdd){
		if(isAdd) {
			// The cap coalesces bursts: five presses before the Runnable runs leave the count at
			// 3, so three broadcasts follow.
			if (volumeEventCount < 3)
				volumeEventCount++;
		}else{
			if(volumeEventCount > 0)
				volumeEventCount--;
		}
		Log.d(TAG, "modifyingEventCOunt:  VolumeEventCount = " + volumeEventCount);
	}

	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that constructs
	 * this object, and the Runnable runs there.
	 */
	private Handler mHandler = new Handler();
	private Runnable mVolumeChangeRunnable = new Runnable(){
		@Override
		public void run(){
			// Each run sends one broadcast and reschedules itself 200 ms later. It stops once the
			// count reaches zero, and a later key press restarts it.
			if(volumeEventCount <= 0){
				isVolumeNotifyRunning = false;
				Log.d(TAG, "Stop VolumeChanger.");
			}else {
				isVolumeNotifyRunning = true;
				mHandler.removeCallbacks(mVolumeChangeRunnable);
				modifyingEventCOunt(false);
				notifyVolumeChange();
				Log.d(TAG, "Handle Volume Event. ");
				mHandler.postDelayed(mVolumeChangeRunnable, 200);
			}
		}
	};

	private void notifyVolumeChange(){
		int currentVolume = getCurrentVolume();
		Log.d(TAG, "notifyVolumeChange : " + currentVolume );
		Intent intent = new Intent();
		// Broadcasts the music stream type and its current level under this action to any receiver
		// registered for it.
		intent.setAction("com.htc.vr.core.server.notification.service.receiver");
		intent.putExtra("volume_type", AudioManager.STREAM_MUSIC);
		intent.putExtra("volume_value", currentVolume);
		mContext.sendBroadcast(intent);
	}
}
