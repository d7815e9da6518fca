package com.htc.viveport;

import android.content.Context;

import com.htc.viveport.internal.UserStatsManager;

/**
 * This is the class for ViveportSDK, provides APIs needed for a SDK user.
 * Recommend using this class along with {@link Api} and {@link IAPurchase}
 * Note that user needs to log in Viveport first.
 */

public class UserStats {

    /**
     * Not used by any method in this class. Every callback parameter here is Api.StatusCallback.
     */
    public interface StatusCallback {
        void onResult(int status, String msg);
    }

    public enum ELeaderboardSortMethod {
        k_ELeaderboardSortMethodNone,
        k_ELeaderboardSortMethodAscending,  ///< top-score first
        k_ELeaderboardSortMethodDescending, ///< bottom-score first
    };

    public enum  ELeaderboardDisplayType {
        k_ELeaderboardDisplayTypeNone,
        k_ELeaderboardDisplayTypeNumeric, ///< simple numerical score
        k_ELeaderboardDisplayTypeTimeSeconds, ///< the score represents a time, in seconds
        k_ELeaderboardDisplayTypeTimeMilliSeconds, ///< the score represents a time, in milliseconds
        ///< such as 3:17
    };

    /**
     * These values go to getLeaderboard as entryType. They use the same range, 0 to 3, as the
     * infoType constants below, so passing a constant from the wrong group still compiles.
     */
    public final static int ALL_TIME = 0x00;
    public final static int DAILY = 0x01;
    public final static int WEEKLY = 0x02;
    public final static int MONTHLY = 0x03;

    /**
     * These values go to getLeaderboard as infoType.
     */
    public final static int GLOBAL = 0x00;
    public final static int GLOBAL_AROUND_USER = 0x01;
    public final static int LOCAL = 0x02;
    public final static int LOCAL_AROUND_USER = 0x03;

    /**
     * This is an enum to set predefined list of AchievementDisplayAttribute
     * User can use these enums instead typing each math function functions in string.
     * May not support in first release
     */
    public enum AchievementDisplayAttribute {

        /**
         * name of the achievement, will display to user
         * Valid value : <any unicode string>
         */
        NAME("achievement name"),

        /**
         * description of the achievement, will display to user
         * Valid value : <any unicode string>
         */
        DESC("achievement description"),

        /**
         * if this achievement is hidden or not in the achievement list provided by Viveport Service
         * If this attribute isn't set, it pull default value provide by developer.
         * If this attribute is set, real time value is returned.
         * Valid Value : "0" or "false"
         */
        HIDDEN("achievement is hidden");

        /**
         * toString returns this text, not the constant name, so NAME prints as "achievement name"
         * when concatenated.
         */
        private final String description;
        /**
         * The declaration order is part of the API. getAchievementDisplayAttribute maps the int 0
         * to NAME, 1 to DESC and 2 to HIDDEN, so inserting or reordering constants changes what
         * callers' ints mean.
         */
        AchievementDisplayAttribute(String description) { this.description = description; }
        @Override public String toString() { return description; }
    }

    /**
     * Language
     */
    public enum Locale {

        /**
         * United States
         */
        US("en_us"),

        /**
         * Germany
         */
        DE("de_de"),

        /**
         * Japan
         */
        JP("ja_jp"),

        /**
         * Korea
         */
        KR("ko_kr"),

        /**
         * Russion Federation
         */
        RU("ru_ru"),

        /**
         * China
         */
        CN("zh_cn"),

        /**
         * Taiwan
         */
        TW("zh_tw"),

        /**
         * France
         */
        FR("fr_fr");

        /**
         * Inside this class, the simple name Locale means this enum and hides java.util.Locale.
         * toString gives the tag, for example "zh_cn" for CN.
         */
        private final String description;
        Locale(String description) { this.description = description; }
        @Override public String toString() { return description; }
    }

    /**
     * This is an API to get currently user's stats value
     * Notice that user needs to log in Viveport Client
     *
     * @param statName is the name of the stat user wants to get
     * @param default_value is the default value of the stat, will use if not found in the list
     * @return the stored value of the stats, else only return the default_value.
     */
    public static int getStats(String statName, int default_value) {

        // The overload is chosen by the type of default_value, so a default of 0 reads the int
        // stat and 0f reads the float stat.
        return UserStatsManager.getStats(statName,default_value);
    }

    /**
     * This is an API to get public user's stats value
     *
     * @param statName is the name of the stat user wants to get
     * @param default_value is the default value of the stat, will use if not found in the list
     * @return the stored value of the stats, else only return the default_value.
     */
    public static float getStats(String statName, float default_value) {

        return UserStatsManager.getStats(statName,default_value);
    }

    /**
     * This is an API to set currently user's stats value
     * Notice that user needs to log in Viveport Client
     *
     * @param statName is the name of the stat user wants to set
     * @param nNumber is the number of the stat user wants to set
     * @return 1
     */
    public static int setStats(String statName, int nNumber) {

        // Always returns 1. No result from the manager is checked.
        UserStatsManager.setStats(statName,nNumber);
        return 1;
    }

    /**
     * This is an API to set currently user's stats value
     * Notice that user needs to log in Viveport Client
     *
     * @param statName is the name of the stat user wants to set
     * @param nNumber is the number of the stat user wants to set
     * @return 1
     */
    public static int setStats(String statName, float nNumber) {

        UserStatsManager.setStats(statName,nNumber);
        return 1;
    }

    /**
     * This is an API to set currently user's achievement
     * Notice that user needs to log in Viveport Client
     *
     * @param achievementSN is the special unique name of the achievement (ex:archer_bullseyes)
     * @return 1 when set stat String change, otherwise return 0. -1 when set failed.
     */
    public static int setAchievement(String achievementSN) {

        // The manager's result is returned unchanged: 1, 0 or -1 as described above.
        return UserStatsManager.setAchievement(achievementSN);
    }

    /**
     * This is an API to get currently user's achievement
     * Notice that user needs to log in Viveport Client
     *
     * @param achievementSN is the special unique name of the achievement (ex:archer_bullseyes)
     * @return current achievement status
     */
    public static boolean getAchievement(String achievementSN) {

        return UserStatsManager.getAchievement(achievementSN);
    }

    /**
     * This is an API to remove currently user's achievement
     * Notice that user needs to log in Viveport Client
     *
     * @param achievementSN is the special unique name of the achievement (ex:archer_bullseyes)
     * @return 1 when set stat String change, otherwise return 0. -1 when set failed.
     */
    public static int clearAchievement(String achievementSN) {

        return  UserStatsManager.clearAchievement(achievementSN);
    }

    /**
     * This is an API to get the unlock time of the achievement of achievementSN
     * Notice that user needs to log in Viveport Client
     *
     * @param achievementSN is the special unique name of the achievement (ex:archer_bullseyes)
     * @return the unlock time of the achievement
     */
     public static int getAchievementUnlockTime(String achievementSN) {

        return UserStatsManager.getAchievementUnlockTime(achievementSN);
    }

    /**
     * Forwards achievementSN to the manager and returns its result as is.
     */
    public static String getAchievementIcon(String achievementSN) {

        return UserStatsManager.getAchievementIcon(achievementSN);
    }

    /**
     * This is an API to get display achievement attribute
     * Notice that user needs to log in Viveport Client
     *
     * @param achievementSN is the special unique name of the achievement (ex:archer_bullseyes)
     * @param nameOfAttribute is the name of the achievement attribute (ex:name desc)
     * @param locale assigns locales for display name
     * @return the text of the requested attribute
     */
    public static String getAchievementDisplayAttribute(String achievementSN, int nameOfAttribute, int locale) {

        // The int is used as an ordinal index. Values outside 0 to 2 throw
        // ArrayIndexOutOfBoundsException instead of reaching the "unknown attribute" branch.
        AchievementDisplayAttribute mattr = AchievementDisplayAttribute.values()[nameOfAttribute];
        // Also indexed by ordinal: 0 is US and 7 is FR, for example 5 gives CN. Values outside 0
        // to 7 throw.
        Locale localeSetting = Locale.values()[locale];

        String ret;
        switch (mattr)
        {
            case NAME:
                ret = UserStatsManager.getAchievementName(achievementSN, localeSetting);
                break;
            case DESC:
                ret = UserStatsManager.getAchievementDescription(achievementSN, localeSetting);
                break;
            // Returns fixed text without calling the manager.
            case HIDDEN:
                ret = "not supported yet";
                break;
            // Reached only if a constant is added to AchievementDisplayAttribute without a
            // matching case.
            default:
                ret = "unknown attribute";
                break;
        }
        return ret;
    }

    /**
     * This is an API to get display achievement attribute
     * Notice that user needs to log in Viveport Client
     *
     * @param achievementSN is the special unique name of the achievement (ex:archer_bullseyes)
     * @param nameOfAttribute is the name of the achievement attribute (ex:name desc)
     * @return the text of the requested attribute
     */
    public static String getAchievementDisplayAttribute(String achievementSN, int nameOfAttribute) {

        //internal using this locale information
        Locale localeSetting = Locale.US;

        // Same ordinal mapping as the three-argument overload, with the locale fixed to US.
        AchievementDisplayAttribute mattr = AchievementDisplayAttribute.values()[nameOfAttribute];
        String ret;
        switch (mattr)
        {
            case NAME:
                ret = UserStatsManager.getAchievementName(achievementSN, localeSetting);
                break;
            case DESC:
                ret = UserStatsManager.getAchievementDescription(achievementSN, localeSetting);
                break;
            case HIDDEN:
                ret = "not supported yet";
                break;
            default:
                ret = "unknown attribute";
                break;
        }
        return ret;
    }

    // Add a score for a leaderboard
    public static int setLeaderboard(Context context, Api.StatusCallback resultCallback, String leaderboardSN, int nScore) {

        // Always returns 1. The outcome of submitting the score arrives only through the callback.
        UserStatsManager.setLeaderboard(context, resultCallback, leaderboardSN, nScore);

        return 1;
    }

    /**
     * used in oncreate -> low priority
     */
    public static int downloadStats(Context context, Api.StatusCallback resultCallback) {

        // The return value does not reflect the download. Wait for the callback.
        UserStatsManager.downloadStats(context, resultCallback);

        return 1;
    }

    /**
     * used in ondispose -> low priority
     */
    public static int uploadStats(Context context, Api.StatusCallback resultCallback) {

        UserStatsManager.uploadStats(context, resultCallback);

        return 1;
    }

    /**
     * get ranking data to re-preview
     */
    public static final class RankingItem
    {
        /**
         * Public mutable fields with no constructor. Unset fields stay null or 0.
         */
        public String uid;
        public String name;
        public int rank;
        public int score;
    }

    /**
     * This is an API to get currently user's Leaderboard of each score
     * Notice that user needs to log in Viveport Client
     *
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param leaderboardSN is the name of the leaderboard user wants to get
     * @param entryType is the type of entry in the leaderboard user wants to get (ALL_TIME   = 0 , DAILY = 1, WEEKLY = 2, MONTHLY = 3)
     * @param infoType is the info of type in the leaderboard user wants to get (GLOBAL   = 0 , GLOBAL_AROUND_USER = 1, LOCAL = 2, LOCAL_AROUND_USER = 3)
     * @param startIndex is the start index of the leaderboard user wants to get (ex.2900 in all the ranking information)
     * @param cellSize is the cell size of the leaderboard user wants to get (ex.100 in all the ranking information)
     * @return 1
     */
    public static int getLeaderboard(Context context, Api.StatusCallback resultCallback,
                                     String leaderboardSN, int entryType, int infoType, int startIndex, int cellSize) {

        // startIndex and cellSize are passed through unchecked, for example 2900 and 100 to ask
        // for a page of 100 entries starting at 2900.
        UserStatsManager.getLeaderboard(context, resultCallback, leaderboardSN, entryType , infoType , startIndex , cellSize);

        return 1;
    }

    // Get the current display type of the current leaderboard
    public static int getLeaderboardDisplayType() {
        return UserStatsManager.getLeaderboardDisplayType();
    }

    // Get the current sort method of the current leaderboard
    public static int getLeaderboardSortType() {

        return  UserStatsManager.getLeaderboardSortType();
    }

    // Get the number of entries downloaded so far for the current leaderboard
    public static int getLeaderboardScoreCount() {

        return UserStatsManager.getLeaderboardScoreCount();
    }

    // Get the leaderboard entries data
    public static String getLeaderboardNameData(int RankingIndex) {

        // Each of these three getters fetches the entry again. To read several fields of one
        // entry, call getLeaderboardScore once. A null entry from the manager makes this throw
        // NullPointerException.
        return UserStatsManager.getLeaderboardScore(RankingIndex).name;
    }

    public static int getLeaderboardScoreData(int RankingIndex) {
        return UserStatsManager.getLeaderboardScore(RankingIndex).score;
    }

    public static int getLeaderboardRankData(int RankingIndex) {
        return UserStatsManager.getLeaderboardScore(RankingIndex).rank;
    }

    public static RankingItem getLeaderboardScore(int RankingIndex) {

        return UserStatsManager.getLeaderboardScore(RankingIndex);
    }
}
