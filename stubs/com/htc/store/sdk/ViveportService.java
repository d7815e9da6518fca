/*
 * Stand-in for the store app's SDK service (com.htc.vpc/com.htc.store.sdk.ViveportService), which
 * answers each message id from its own memory: a store where nothing was bought (ready, balance 0,
 * purchases and subscriptions fail as unpaid, empty lists), a licence server that always refuses,
 * a plain local user, and user stats, achievements and leaderboards that keep what the app sends.
 * Each answer is {"statusCode": int, "result": {"statusCode": int, "message": ...}}.
 */
package com.htc.store.sdk;

import com.htc.viveport.internal.Channel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViveportService extends Channel.Stub {
    public static final String USER_ID = "local-user";
    public static final String USER_NAME = "Local Player";
    private final Map<String, String> mStats = new LinkedHashMap<String, String>();
    private final Map<String, Boolean> mAchievements = new LinkedHashMap<String, Boolean>();
    private final Map<String, Integer> mScores = new LinkedHashMap<String, Integer>();

    /** @param achievements the achievements that the store defines for the app */
    public ViveportService(String... achievements) {
        for (String achievement : achievements) {
            mAchievements.put(achievement, false);
        }
    }

    @Override
    public synchronized String send(int msgId, String content) {
        try {
            JSONObject request = new JSONObject(content == null || content.isEmpty() ? "{}" : content);
            switch (msgId) {
                case 143:
                    return answer(0, new JSONObject().put("code", 90004).put("message", "No licence for this app").toString());
                case 300000:
                    return answer(0, USER_ID);
                case 300001:
                    return answer(0, USER_NAME);
                case 300002:
                    return answer(0, "");
                case 100011:
                    return answer(0, new JSONObject().put("currencyName", "coins").put("balance", "0").toString());
                case 100038:
                    return answer(0, new JSONObject().put("purchaseList", new JSONArray()).toString());
                case 100031:
                    return answer(0, new JSONObject().put("subscriptions", new JSONArray()).toString());
                case 100001:
                case 100002:
                case 100005:
                case 100032:
                case 100034:
                case 100035:
                case 100036:
                    return answer(1, "Payment required: nothing was bought");
                case 200001:
                    return answer(0, leaderboard(request.optString("leaderboard_name")).toString());
                case 200002:
                    mScores.put(request.getString("leaderboard_name"), Integer.parseInt(request.getString("score")));
                    return answer(0, "");
                case 200003:
                    return answer(0, stats().toString());
                case 200004:
                    JSONArray stats = new JSONArray(request.getString("stats"));
                    for (int i = 0; i < stats.length(); i++) {
                        mStats.put(stats.getJSONObject(i).getString("stat"), stats.getJSONObject(i).getString("value"));
                    }
                    JSONArray achievements = new JSONArray(request.getString("achievements"));
                    for (int i = 0; i < achievements.length(); i++) {
                        mAchievements.put(achievements.getJSONObject(i).getString("api_name"),
                                achievements.getJSONObject(i).getBoolean("unlock"));
                    }
                    return answer(0, "");
                default:
                    return answer(0, "");
            }
        } catch (JSONException e) {
            return "{\"statusCode\":1,\"result\":\"" + e.getMessage() + "\"}";
        }
    }

    private static String answer(int statusCode, Object message) throws JSONException {
        return new JSONObject().put("statusCode", statusCode)
                .put("result", new JSONObject().put("statusCode", statusCode).put("message", message).toString()).toString();
    }

    private JSONObject leaderboard(String name) throws JSONException {
        JSONArray ranking = new JSONArray();
        if (mScores.containsKey(name)) {
            ranking.put(new JSONObject().put("uid", USER_ID).put("name", USER_NAME).put("value", mScores.get(name)).put("rank", 1));
        }
        return new JSONObject().put("ranking", ranking).put("meta", new JSONObject().put("sort_type", 0).put("data_type", 0));
    }

    private JSONObject stats() throws JSONException {
        JSONArray stats = new JSONArray();
        for (Map.Entry<String, String> stat : mStats.entrySet()) {
            stats.put(new JSONObject().put("stat", stat.getKey()).put("value", stat.getValue()));
        }
        JSONArray achievements = new JSONArray();
        for (Map.Entry<String, Boolean> achievement : mAchievements.entrySet()) {
            achievements.put(new JSONObject().put("achievement_id", achievement.getKey()).put("api_name", achievement.getKey())
                    .put("is_achieved", achievement.getValue()).put("achieved_times", achievement.getValue() ? 1 : 0)
                    .put("achieved_icon", "").put("unachieved_icon", ""));
        }
        return new JSONObject().put("stats", new JSONObject().put("success", new JSONObject().put("stats", stats)))
                .put("achievement", new JSONObject().put("achievements", achievements));
    }
}
