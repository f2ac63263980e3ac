package com.sysafen.sdk;

import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;

/**
 * Records ad impressions and the events of each to the Android log under one tag. A null tracker,
 * which the networks pass once an impression has ended, records nothing.
 */
public class AdsorbEvent {

    public static final String TAG = "FGLSDK::AdsorbEvent";

    public static ImpressionTracker logImpression(String adType, String network) {
        ImpressionTracker tracker = new ImpressionTracker(adType, network);
        Log.i(TAG, tracker + ": start");
        return tracker;
    }

    public static void logEvent(ImpressionTracker tracker, String event) {
        logEvent(tracker, event, null);
    }

    public static void logEvent(ImpressionTracker tracker, String event, String detail) {
        if (tracker != null)
            Log.i(TAG, tracker + ": " + event + ((detail != null) ? " " + detail : ""));
    }
}
