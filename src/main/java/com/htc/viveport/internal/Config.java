package com.htc.viveport.internal;

public class Config {
    /**
     * Process-wide static settings. The setters are public and unsynchronized.
     */
    private static boolean sIgnoreHostCheck = false;

    /**
     * Prefix of the default SDK message action.
     */
    private static final String PREFIX = "com.htc.viveport.intent.action.";
    private static final String DEFAULT_SEND_SDK_MESSAGE_ACTION = PREFIX + "SEND_SDK_MESSAGE";
    private static String sSendSdkMessageActionName = null;

    /**
     * Returns the intent action used to send SDK messages.
     * Falls back to the default action when none has been set.
     *
     * @return the action name
     */
    static String getSendSdkMessageActionName() {
        // A null value, including one set through the setter, reverts to the default action the
        // next time this is read.
        if(sSendSdkMessageActionName == null)
            sSendSdkMessageActionName = Config.DEFAULT_SEND_SDK_MESSAGE_ACTION;

        return sSendSdkMessageActionName;
    }

    public static void setIgnoreHostCheck(boolean ignoreHostCheck) {
        sIgnoreHostCheck = ignoreHostCheck;
    }


    public static void setSendSdkMessageActionName(String sSendSdkMessageActionName) {
        Config.sSendSdkMessageActionName = sSendSdkMessageActionName;
    }

    /**
     * Readable only inside this package.
     */
    static boolean shouldIgnoreHostCheck() {
        return sIgnoreHostCheck;
    }
}
