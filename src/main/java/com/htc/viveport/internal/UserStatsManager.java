/*
 * Keeps one app-wide cache of the current app's stats and achievements, and exchanges it and
 * leaderboard data with a service through queued Message requests tagged with the app id from
 * Identity. Each request method builds a JSON body and enqueues it with a private callback
 * wrapper. The wrapper parses the reply, updates the static maps or leaderboard fields, then
 * forwards a status code and result to the caller's callback. Achievement reads and writes find
 * nothing until downloadStats has filled the cache. setStats, setAchievement and clearAchievement
 * change only the cache, and uploadStats later sends changed stats and every achievement's unlock
 * flag.
 */
package com.htc.viveport.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.htc.viveport.Api;
import com.htc.viveport.UserStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStatsManager {
	/**
	 * Returned by the achievement lookups and setters when the name is not cached, and used as a
	 * base for callback error codes: GET_DATA_ERROR + 2 (50009) for an unreadable stats download
	 * reply, + 5 (50012) for an unreadable upload reply.
	 */
	final static int GET_DATA_ERROR = 50007;
	final static int SUCCESS = 1;
	private static final String TAG = UserStatsManager.class.getSimpleName();
	private static final String APPID = "app_id";
	private static final String STATS = "stats";
	private static final String ACHIEVEMENTS = "achievements";
	private static final String LEADERBOARD_NAME = "leaderboard_name";
	private static final String START = "start";
	private static final String END = "end";
	private static final String SCORE = "score";
	private static final int MSG_USERSTATS_ISREADY = 200000;
	private static final int MSG_GET_LEADERBOARD = 200001;
	private static final int MSG_SET_LEADERBOARD = 200002;
	private static final int MSG_GET_STATS = 200003;
	private static final int MSG_SET_STATS = 200004;
	private static final int MSG_POST_ACH = 200005;
	public static final String TIME_RANGE = "time_range";
	public static final String DATA_REQUEST_TYPE = "data_request_type";
	// Values are stored as Strings, both from the server and from setStats.
	private static HashMap<String, String> myStats = new HashMap<>();
	/**
	 * Achievements keyed by api_name; filled by GetStatsCallback and never cleared, so a new
	 * download replaces entries with the same name but keeps the rest.
	 */
	private static HashMap<String, Achievement> myAchievement = new HashMap<>();
	// marks stats changed locally since they were downloaded
	private static HashMap<String, Boolean> myStatsDirty = new HashMap<>();
	/**
	 * Leaderboard meta from the last getLeaderboard reply that parsed; these keep their old values
	 * when a later reply fails.
	 */
	private static int sortType;
	private static int displayType;
	private static int leaderboardCount;
	/**
	 * Null until the first leaderboard reply parses; each parsed reply replaces the list, so
	 * getLeaderboardScore indexes into the latest ranking in the order the server sent it.
	 */
	static ArrayList<UserStats.RankingItem> rankingData;
	private static final Map<String, UserStats.Locale> myLangMap;
	static {
		Map<String, UserStats.Locale> aMap = new HashMap<>();
		aMap.put("en_us", UserStats.Locale.US);
		aMap.put("de_de", UserStats.Locale.DE);
		aMap.put("ja_jp", UserStats.Locale.JP);
		aMap.put("ko_kr", UserStats.Locale.KR);
		aMap.put("ru_ru", UserStats.Locale.RU);
		aMap.put("zh_cn", UserStats.Locale.CN);
		aMap.put("zh_tw", UserStats.Locale.TW);
		aMap.put("fr_fr", UserStats.Locale.FR);
		myLangMap = Collections.unmodifiableMap(aMap);
	}

	/**
	 * Cached state of one achievement; isAchieved and achievedTimes are changed in place by
	 * setAchievement and clearAchievement.
	 */
	private static class Achievement {
		String achievementId;
		String apiName;
		Boolean isAchieved;
		int achievedTimes;
		String achievedIcon;
		String unachievedIcon;
		HashMap<UserStats.Locale, String> displayNames = new HashMap<>();
		HashMap<UserStats.Locale, String> descriptions = new HashMap<>();

		public Achievement(String achievementId, String apiName, Boolean isAchieved, int achievedTimes, String
				achievedIcon, String unachievedIcon) {
			this.achievementId = achievementId;
			this.apiName = apiName;
			this.isAchieved = isAchieved;
			this.achievedTimes = achievedTimes;
			this.achievedIcon = achievedIcon;
			this.unachievedIcon = unachievedIcon;
		}

		/**
		 * Parses one entry of the achievements array. The six plain fields are required and a
		 * missing one throws, which ends the whole download in GetStatsCallback. display_name and
		 * description hold strings that are themselves JSON objects keyed by language; a bad
		 * display_name throws, a bad description is skipped.
		 */
		public Achievement(JSONObject json) throws JSONException {
			achievementId = json.getString("achievement_id");
			apiName = json.getString("api_name");
			isAchieved = json.getBoolean("is_achieved");
			achievedTimes = json.getInt("achieved_times");
			achievedIcon = json.getString("achieved_icon");
			unachievedIcon = json.getString("unachieved_icon");
			if (json.has("display_name")) {
				JSONObject myObject = new JSONObject(json.getString("display_name"));
				Iterator<String> keys = myObject.keys();
				String key;
				while (keys.hasNext()) {
					key = keys.next();
					displayNames.put(myLangMap.get(key), myObject.getString(key));
				}
			}
			if (json.has("description")) {
				try {
					JSONObject myObject = new JSONObject(json.getString("description"));
					Iterator<String> keys = myObject.keys();
					String key;
					while (keys.hasNext()) {
						key = keys.next();
						descriptions.put(myLangMap.get(key), myObject.getString(key));
					}
				} catch (JSONException e) {
					// a malformed description is ignored
				}
			}
		}
	}

	/**
	 * Sends only the app id; the reply goes straight to the caller's callback with no local state
	 * change. If building the body fails, the error is printed and the message is still sent with
	 * whatever was built.
	 */
	public static void isReady(final Context context, final Api.StatusCallback callback) {
		final JSONObject content = new JSONObject();
		try {
			content.put(APPID, Identity.getInstance().getAppId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message.create()
				.setId(MSG_USERSTATS_ISREADY)
				.setContent(content.toString())
				.setStatusCallback(callback)
				.enqueue(context);
	}

	/**
	 * Requests ranks startRank to endRank of the named leaderboard, passing timeRange and dataType
	 * through unchanged. The results are read afterwards through getLeaderboardScore and the other
	 * getters, once the wrapper has stored them.
	 */
	public static void getLeaderboard(final Context context, final Api.StatusCallback callback,
									  String leaderboardName, int startRank, int endRank, int timeRange, int
											  dataType) {
		final JSONObject content = new JSONObject();
		try {
			content.put(APPID, Identity.getInstance().getAppId())
					.put(LEADERBOARD_NAME, leaderboardName)
					.put(START, startRank)
					.put(END, endRank)
					.put(TIME_RANGE, timeRange)
					.put(DATA_REQUEST_TYPE, dataType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetLeaderboardCallback getLeaderboardCallback = new GetLeaderboardCallback(callback);
		Message.create()
				.setId(MSG_GET_LEADERBOARD)
				.setContent(content.toString())
				.setStatusCallback(getLeaderboardCallback)
				.enqueue(context);
	}

	/**
	 * Throws if index is outside 0 to getLeaderboardScoreCount() - 1, or if no reply has been
	 * parsed yet and rankingData is still null.
	 */
	public static UserStats.RankingItem getLeaderboardScore(int index) {
		return rankingData.get(index);
	}

	public static int getLeaderboardSortType() {
		return sortType;
	}

	public static int getLeaderboardDisplayType() {
		return displayType;
	}

	public static int getLeaderboardScoreCount() {
		return leaderboardCount;
	}

	public static int getAchievementUnlockTime(String achName) {
		if (myAchievement.containsKey(achName)) {
			return myAchievement.get(achName).achievedTimes;
		} else {
			return GET_DATA_ERROR;
		}
	}

	/**
	 * Picks the icon that matches the cached unlock state, so a local setAchievement switches the
	 * icon at once; unknown names give an empty string.
	 */
	public static String getAchievementIcon(String achName) {
		if (!myAchievement.containsKey(achName)) {
			return "";
		} else {
			Achievement achievement = myAchievement.get(achName);
			return (achievement.isAchieved) ? achievement.achievedIcon : achievement.unachievedIcon;
		}
	}

	/**
	 * Falls back to the US text when the requested locale has no entry; if US is missing too the
	 * result is null, while an unknown achievement gives an empty string.
	 */
	public static String getAchievementName(String achName, UserStats.Locale locale) {
		UserStats.Locale _locale;
		if (!myAchievement.containsKey(achName)) {
			return "";
		} else {
			_locale = UserStats.Locale.US;
			if (myAchievement.get(achName).displayNames.containsKey(locale)) {
				_locale = locale;
			}
			return myAchievement.get(achName).displayNames.get(_locale);
		}
	}

	/**
	 * Same fallback as getAchievementName, except that an achievement with no descriptions at all
	 * gives an empty string instead of a US lookup.
	 */
	public static String getAchievementDescription(String achName, UserStats.Locale locale) {
		UserStats.Locale _locale;
		if (!myAchievement.containsKey(achName)) {
			return "";
		} else if (myAchievement.get(achName).descriptions.size() == 0) {
			return "";
		} else {
			_locale = UserStats.Locale.US;
			if (myAchievement.get(achName).descriptions.containsKey(locale)) {
				_locale = locale;
			}
			return myAchievement.get(achName).descriptions.get(_locale);
		}
	}

	public static boolean getAchievement(String achName) {
		if (myAchievement.containsKey(achName)) {
			return myAchievement.get(achName).isAchieved;
		} else {
			return false;
		}
	}

	/**
	 * Changes only the cache; the unlock reaches the server on the next uploadStats, which sends
	 * every achievement's flag.
	 */
	public static int setAchievement(String achName) {
		int res = 0;
		if (myAchievement.containsKey(achName)) {
			myAchievement.get(achName).isAchieved = true;
			res = SUCCESS;
		} else {
			res = GET_DATA_ERROR;
		}
		return res;
	}

	/**
	 * Resets both the flag and the local count; uploadStats sends only the flag, so the count
	 * reset stays local until a download replaces the entry.
	 */
	public static int clearAchievement(String achName) {
		int res = 0;
		if (myAchievement.containsKey(achName)) {
			myAchievement.get(achName).isAchieved = false;
			myAchievement.get(achName).achievedTimes = 0;
			res = SUCCESS;
		} else {
			res = GET_DATA_ERROR;
		}
		return res;
	}

	/**
	 * With no stats cached, the caller gets status 0 and a message at once and nothing is sent,
	 * even if achievements were changed.
	 */
	public static void uploadStats(final Context context, final Api.StatusCallback callback) {
		if (myStats.size() == 0) {
			int code = 0;
			JSONObject json = new JSONObject();
			try {
				json.put("statusCode", code);
				json.put("message", "stats is empty.");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callback.onResult(code, json.toString());
		} else {
			JSONArray myStatsData = new JSONArray();
			JSONObject myStatObject;
			// Only stats marked dirty are sent. The flags stay true after sending, so later
			// uploads resend those stats until downloadStats clears the maps.
			for (String key : myStats.keySet()) {
				if (myStatsDirty.get(key)) {
					try {
						myStatObject = new JSONObject();
						myStatObject.put("stat", key);
						myStatObject.put("value", myStats.get(key));
						myStatsData.put(myStatObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			JSONArray myAchievementData = new JSONArray();
			JSONObject myAchievementObject;
			// Every cached achievement is sent, changed or not, with only its api_name and unlock
			// flag.
			for (Object key : myAchievement.keySet()) {
				try {
					myAchievementObject = new JSONObject();
					myAchievementObject.put("api_name", key);
					myAchievementObject.put("unlock", myAchievement.get(key).isAchieved);
					myAchievementData.put(myAchievementObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			JSONObject requestData = new JSONObject();
			try {
				requestData.put(APPID, Identity.getInstance().getAppId());
				// Both arrays go into the request as JSON text strings, not as nested arrays.
				requestData.put(STATS, myStatsData.toString());
				requestData.put(ACHIEVEMENTS, myAchievementData.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UploadStatsCallback uploadStatsCallback = new UploadStatsCallback(callback);
			Message.create()
					.setId(MSG_SET_STATS)
					.setContent(requestData.toString())
					.setStatusCallback(uploadStatsCallback)
					.enqueue(context);
		}
	}


	/**
	 * The wrapper clears the stat maps before it looks at the reply, so stats set locally and not
	 * yet uploaded are dropped whatever the outcome.
	 */
	public static void downloadStats(final Context context, final Api.StatusCallback callback) {
		final JSONObject content = new JSONObject();
		try {
			content.put(APPID, Identity.getInstance().getAppId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetStatsCallback getStatsCallback = new GetStatsCallback(callback);
		Message.create()
				.setId(MSG_GET_STATS)
				.setContent(content.toString())
				.setStatusCallback(getStatsCallback)
				.enqueue(context);
	}

	/**
	 * The score is sent as a decimal string, e.g. 1500 becomes "1500".
	 */
	public static void setLeaderboard(final Context context, final Api.StatusCallback callback,
									  String leaderboardName, int score) {
		final JSONObject content = new JSONObject();
		try {
			content.put(APPID, Identity.getInstance().getAppId())
					.put(LEADERBOARD_NAME, leaderboardName)
					.put(SCORE, String.valueOf(score));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SetLeaderboardCallback setLeaderboardCallback = new SetLeaderboardCallback(callback);
		Message.create()
				.setId(MSG_SET_LEADERBOARD)
				.setContent(content.toString())
				.setStatusCallback(setLeaderboardCallback)
				.enqueue(context);
	}


	/**
	 * A stat is marked dirty only when it is new or its value differs. The stored text is parsed
	 * as a float for the comparison, so setting 2.5 over "2.5" changes nothing, and stored text
	 * that is not a number makes parseFloat throw.
	 */
	public static void setStats(String statName, float value) {
		if (myStats.containsKey(statName)) {
			float statValue = Float.parseFloat(myStats.get(statName));
			if (statValue != value) {
				myStats.put(statName, String.valueOf(value));
				myStatsDirty.put(statName, true);
			}
		} else {
			myStats.put(statName, String.valueOf(value));
			myStatsDirty.put(statName, true);
		}
	}

	/**
	 * Also compares as float: with "3.0" stored, a new value of 3 counts as equal, so the text
	 * stays "3.0" and nothing is marked dirty; a different value such as 4 is stored as "4".
	 */
	public static void setStats(String statName, int value) {
		if (myStats.containsKey(statName)) {
			float statValue = Float.parseFloat(myStats.get(statName));
			if (statValue != value) {
				myStats.put(statName, String.valueOf(value));
				myStatsDirty.put(statName, true);
			}
		} else {
			myStats.put(statName, String.valueOf(value));
			myStatsDirty.put(statName, true);
		}
	}

	/**
	 * Parses the stored text on each call; text that is not a number gives defaultValue after the
	 * error is printed.
	 */
	public static float getStats(String statName, float defaultValue) {
		if (myStats.containsKey(statName)) {
			try {
				return Float.parseFloat(myStats.get(statName));
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}

	/**
	 * Reads the value as a float and casts it, which drops the fraction toward zero: "2.7" gives 2
	 * and "-2.7" gives -2.
	 */
	public static int getStats(String statName, int defaultValue) {
		if (myStats.containsKey(statName)) {
			try {
				return (int) Float.parseFloat(myStats.get(statName));
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}

	/**
	 * Stores the ranking and meta from a getLeaderboard reply in the static leaderboard fields,
	 * then forwards the status.
	 */
	private static class GetLeaderboardCallback implements Api.StatusCallback {
		private int mStatusCode = -1;
		private String mResult = "";
		private Api.StatusCallback mCallback;

		GetLeaderboardCallback(final Api.StatusCallback callback) {
			mCallback = callback;
		}

		String getResult() {
			return mResult;
		}

		int getStatusCode() {
			return mStatusCode;
		}

		@Override
		public void onResult(final int statusCode, final String result) {
			// The incoming statusCode is the transport result. Only 0 leads to parsing, and then
			// the statusCode in the JSON body replaces it.
			mStatusCode = statusCode;
			if (mStatusCode == 0) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					mStatusCode = jsonObject.getInt("statusCode");
					if (mStatusCode == 0) {
						String message = jsonObject.getString("message");
						// message holds a string that is itself JSON, with a ranking array and a
						// meta object.
						JSONObject messageObject = new JSONObject(message);
						JSONArray jsonArray = messageObject.getJSONArray("ranking"); // ranking array

						//meta
						JSONObject metaObject = messageObject.getJSONObject("meta");
						sortType = metaObject.getInt("sort_type");
						displayType = metaObject.getInt("data_type");
						//ranking
						leaderboardCount = jsonArray.length();
						rankingData = new ArrayList<>();
						for (int i = 0; i < jsonArray.length(); i++) {
							UserStats.RankingItem item = new UserStats.RankingItem();
							item.uid = jsonArray.getJSONObject(i).getString("uid");
							item.name = jsonArray.getJSONObject(i).getString("name");
							item.score = jsonArray.getJSONObject(i).getInt("value");
							item.rank = jsonArray.getJSONObject(i).getInt("rank");
							rankingData.add(item);
						}
					}
				} catch (JSONException e) {
					// A parse error is only printed; the caller still gets the status read before
					// the error, together with the raw result.
					e.printStackTrace();
				}
			}
			// The caller's callback may be null here.
			if (mCallback != null) {
				mCallback.onResult(mStatusCode, result);
			}
		}
	}

	/**
	 * Reads only the JSON statusCode of the reply; no local state changes.
	 */
	private static class SetLeaderboardCallback implements Api.StatusCallback {
		private int mStatusCode = -1;
		private String mResult = "";
		private Api.StatusCallback mCallback;

		SetLeaderboardCallback(final Api.StatusCallback callback) {
			mCallback = callback;
		}

		String getResult() {
			return mResult;
		}

		int getStatusCode() {
			return mStatusCode;
		}

		@Override
		public void onResult(final int statusCode, final String result) {
			mStatusCode = statusCode;
			if (mStatusCode == 0) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					mStatusCode = jsonObject.getInt("statusCode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (mCallback != null) {
				mCallback.onResult(mStatusCode, result);
			}
		}
	}

	/**
	 * Unlike the leaderboard wrappers, this calls the caller's callback without a null check. An
	 * unreadable reply body becomes status 50012 with the exception text as the result.
	 */
	private static class UploadStatsCallback implements Api.StatusCallback {
		private int mStatusCode = -1;
		private String mResult = "";
		private Api.StatusCallback mCallback;

		UploadStatsCallback(final Api.StatusCallback callback) {
			mCallback = callback;
		}

		String getResult() {
			return mResult;
		}

		int getStatusCode() {
			return mStatusCode;
		}

		@Override
		public void onResult(final int statusCode, final String result) {
			Log.d(TAG, "UploadStatsCallback statusCode:" + statusCode + ", result:" + result);
			mStatusCode = statusCode;
			if (mStatusCode == 0) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					mStatusCode = jsonObject.getInt("statusCode");
				} catch (JSONException e) {
					e.printStackTrace();
					mCallback.onResult(GET_DATA_ERROR + 5, "e:" + e.getMessage());
					return;
				}
			}

			mCallback.onResult(mStatusCode, result);
		}
	}

	/**
	 * Rebuilds myStats and myStatsDirty from a downloadStats reply, and adds or replaces
	 * achievements.
	 */
	private static class GetStatsCallback implements Api.StatusCallback {
		private int mStatusCode = -1;
		private String mResult = "";
		private Api.StatusCallback mCallback;

		GetStatsCallback(final Api.StatusCallback callback) {
			mCallback = callback;
		}

		String getResult() {
			return mResult;
		}

		int getStatusCode() {
			return mStatusCode;
		}

		@Override
		public void onResult(final int statusCode, String result) {
			Log.d(TAG, "GetStatsCallback statusCode:" + statusCode + ", result:" + result);
			// Starts at -1, so a transport failure is forwarded as -1 with the original result,
			// after the stat maps have been emptied.
			mStatusCode = -1;
			myStats.clear();
			myStatsDirty.clear();
			JSONObject jsonObject;
			String message;
			if (statusCode == 0) {
				try {
					jsonObject = new JSONObject(result);
					mStatusCode = jsonObject.getInt("statusCode");
					// Here any non-negative JSON statusCode counts as success, while the
					// leaderboard wrapper parses data only for exactly 0.
					if (mStatusCode >= 0) {
						message = jsonObject.getString("message");
						if (!TextUtils.isEmpty(message)) {
							JSONObject messageObject = new JSONObject(message);

							// Stats sit at stats.success.stats. Each value arrives as text and is
							// stored with dirty set to false, so only later local changes get
							// uploaded.
							if (messageObject.has("stats")) {
								JSONObject stats = messageObject.getJSONObject("stats")
										.getJSONObject("success");
								JSONArray jsonArray = stats.getJSONArray("stats");
								for (int i = 0; i < jsonArray.length(); i++) {
									Log.d(TAG, "stat name:" + jsonArray.getJSONObject(i).getString("stat"));
									Log.d(TAG, "stat value:" + jsonArray.getJSONObject(i).getString("value"));
									myStats.put(jsonArray.getJSONObject(i).getString("stat"), jsonArray.getJSONObject(i)
											.getString("value"));
									myStatsDirty.put(jsonArray.getJSONObject(i).getString("stat"), false);
								}
							}
							// Achievements sit at achievement.achievements and are keyed by their
							// api_name.
							if (messageObject.has("achievement")) {
								JSONObject achievement = messageObject.getJSONObject("achievement");
								JSONArray jsonArray = achievement.getJSONArray("achievements");
								for (int i = 0; i < jsonArray.length(); i++) {
									myAchievement.put(jsonArray.getJSONObject(i).getString("api_name"), new Achievement
											(jsonArray.getJSONObject(i)));
								}
							}
						} else {
							// With an empty message, the caller receives the message text instead
							// of the raw body; a negative status does the same below.
							result = jsonObject.getString("message");
						}
					} else {
						result = jsonObject.getString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error anywhere, including inside an Achievement, reports 50009 with
					// the exception text; stats stored before the error remain.
					mStatusCode = GET_DATA_ERROR + 2;
					result = "e:" + e.getMessage();
				}
			}
			mCallback.onResult(mStatusCode, result);
		}
	}


}
