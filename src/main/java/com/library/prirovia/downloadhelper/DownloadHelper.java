/*
 * Enqueues file downloads through the Android DownloadManager for Unity callers and answers
 * polling queries about them by download ID. StartDownload builds a request and returns the ID
 * that DownloadManager assigns. GetDownloadProgress, GetCurrentStatus and CancelDownload take that
 * ID, while CheckExist recovers an ID from a local file URI. The constructor fetches the service
 * and registers the completion receiver, so it must run before any other call. On completion the
 * receiver only looks up and logs the finished download's local URI.
 */
package com.library.prirovia.downloadhelper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the system DownloadManager for Unity callers; each query keeps its own cursor, since Unity
 * polls on its thread while completions arrive on the main thread.
 */
public class DownloadHelper
{

	private Context mContext;
	private DownloadManager manager;
	private int downloadProgress;

	public DownloadHelper(Context context)
	{
		this.mContext = context;
		manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		mContext.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * headersJSON is expected as an object whose "headers" array holds objects with "header" and
	 * "headerValue" strings; on malformed input the stack trace is printed, headers added before
	 * the failing entry stay, and the download is still enqueued.
	 */
	public long StartDownload(String urlToDownload, String destinationPath, String title, String description, String headersJSON)
	{
		Uri uri = Uri.parse(urlToDownload);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setTitle(title);
		if(description != null && !description.isEmpty()) request.setDescription(description);
		if(headersJSON != null && !headersJSON.isEmpty())
		{
			try {
				JSONObject headers = new JSONObject(headersJSON);
				JSONArray headerArray = headers.getJSONArray("headers");
				for(int i = 0; i<headerArray.length(); ++i) {
					JSONObject singleHeader = headerArray.getJSONObject(i);
					request.addRequestHeader(singleHeader.getString("header"), singleHeader.getString("headerValue"));
				}

			} catch (Exception e){
				e.printStackTrace();
			}
		}
		request.allowScanningByMediaScanner();
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// destinationPath is parsed as a URI, so callers pass a URI string rather than a bare file
		// path.
		request.setDestinationUri(Uri.parse(destinationPath));
		request.setVisibleInDownloadsUi(false);
		manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		// Notifies the Unity object "DownloadManagerHelper" through its PluginCallback method
		// before the request is enqueued.
		UnityPlayer.UnitySendMessage("DownloadManagerHelper", "PluginCallback", "Hello from android plugin");
		// The returned ID is the key every other method of this class takes.
		return manager.enqueue(request);
	}

	public int GetDownloadProgress(long downloadID)
	{
		// Stays 0 when no row matches the ID.
		int progress = 0;
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadID);
		Cursor cursor = manager.query(query);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			cursor.close(); //Do not need the cursor anymore.
			// The 100l literal makes the multiplication long before dividing, so large byte counts
			// do not overflow int: 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000
			// = 50.
			progress = (int) (bytes_downloaded * 100l / bytes_total);
		} else {
			cursor.close();
		}
		return progress;
	}

	public void CancelDownload(long downloadID) {
		manager.remove(downloadID);
	}

	public String GetCurrentStatus(long downloadID) {
		// Stays empty when no row matches the ID.
		String curStatus = "";
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadID);
		Cursor cursor = manager.query(query);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			String statusString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

			String reasonString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

			cursor.close(); //Do not need the cursor anymore.

			// Both columns hold DownloadManager numeric codes, read as text and joined with ". ".
			curStatus = statusString + ". " + reasonString;
		} else {
			cursor.close();
		}
		return curStatus;
	}

	/**
	 * Scans every download the query returns, with no ID filter, and gives the ID of the first
	 * whose local URI string equals uri exactly, or -1 if none does.
	 */
	public long CheckExist(String uri) {
		long downloadID = -1;
		DownloadManager.Query query = new DownloadManager.Query();
		Cursor cursor = manager.query(query);
		if (cursor != null && cursor.getCount() > 0) {
			// The cursor starts before the first row, so moveToNext also visits row one.
			while (cursor.moveToNext()) {
				String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				Log.v("Unity", "Uri from cursor - " + localUri + " ; from C# - " + uri + " ; Parse C# - " + Uri.parse(uri));
				if(Uri.parse(uri).toString().equals(localUri)) {
					downloadID = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
					break;
				}
			}
		}
		cursor.close();
		return downloadID;
	}

	/**
	 * Registered in the constructor for ACTION_DOWNLOAD_COMPLETE broadcasts.
	 */
	MyDownloadReciever onComplete = new MyDownloadReciever() {
		public void onReceive(Context ctxt, Intent intent) {
			Log.v("Unity",  "Get call back in plugin");
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// Falls back to -1 when the broadcast carries no download ID.
				long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// Keeps this initial value, and logs it, when the query finds no row.
				String downloadURI = "ffff";
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadID);
				Cursor cursor = manager.query(query);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					downloadURI = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				}
				if (cursor != null) {
					cursor.close();
				}
				Log.v("Unity",  "onComplete - " + downloadID + " URI - " + downloadURI);
			}
		}
	};

}
