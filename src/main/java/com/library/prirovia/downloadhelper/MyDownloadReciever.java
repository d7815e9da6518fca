/*
 * Base broadcast receiver whose default onReceive only logs; DownloadHelper subclasses it inline
 * to handle download completions.
 */
package com.library.prirovia.downloadhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyDownloadReciever extends BroadcastReceiver
{
	public void onReceive(Context ctxt, Intent intent) {
		Log.v("Unity",  "Get call back from default");
	}

}
