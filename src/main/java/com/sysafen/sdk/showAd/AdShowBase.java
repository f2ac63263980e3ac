package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.util.Log;

/**
 * Base of the interstitial networks. Each network reports its interstitial's state through these
 * calls; they reach the game through the one AdListener it hands in, and are only logged without.
 */
public class AdShowBase {

    public interface AdListener {
        /** event is "received", "failed", "showing", "succeeded" or "clicked". */
        void onAdEvent(Activity activity, String network, String event);
    }

    private static final String TAG = "FGLSDK::AdShowBase";

    protected static Activity adActivity;

    static AdListener adListener = null;

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    static void adReceived(Activity activity, String network) {
        report(activity, network, "received");
    }

    static void adFailed(Activity activity, String network) {
        report(activity, network, "failed");
    }

    static void adShowing(Activity activity, String network) {
        report(activity, network, "showing");
    }

    static void adSucceeded(Activity activity, String network) {
        report(activity, network, "succeeded");
    }

    static void adClicked(Activity activity, String network) {
        report(activity, network, "clicked");
    }

    private static void report(Activity activity, String network, String event) {
        Log.d(TAG, network + ": " + event);
        if (adListener != null)
            adListener.onAdEvent(activity, network, event);
    }
}
