package com.inmobi.sdk;

import android.content.Context;

/**
 * Stand-in for the InMobi SDK (an ad service, not rebuilt here): only what AdInMobi and
 * InMobiRewardNetwork call. init records the account; ads load only after an init with a
 * non-empty account id.
 */
public class InMobiSdk {

    public enum LogLevel { DEBUG }

    static String accountId;

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }

    public static boolean isInitialized() {
        return (accountId != null) && !accountId.isEmpty();
    }

    public static void setLogLevel(LogLevel level) {
    }
}
