/*
 * Entry point for popup ads and the offer wall. init records the display size and the app's
 * listener in shared static state, then looks up the offer server in the meta-data. It reports
 * success or NOT_CONFIGURED through a post to the main thread. Popup ads and the offer wall then
 * read the server URL from WeltarenUtils and report to the same static listener, so init has to
 * run before either.
 */
package com.weltaren;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.weltaren.view.OfferWallActivity;

/**
 * The Weltaren SDK: popup ads and the offer wall, both filled from the offer server that the app's
 * meta-data names under SERVER_URL.
 */
public class Weltaren {

    public static final String SERVER_URL = "com.weltaren.server_url";

    private static final String TAG = "Weltaren";

    public static boolean verbose = false;

    /** The app's listener, handed in with init. */
    static WeltarenEventListener listener;

    public static void init(Activity activity, String appId, WeltarenEventListener eventListener) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WeltarenUtils.density = metrics.density;
        WeltarenUtils.screenWidth = metrics.widthPixels;
        listener = eventListener;

        // Cleared first, so a failed lookup leaves null rather than a URL from an earlier init.
        WeltarenUtils.serverUrl = null;
        try {
            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            WeltarenUtils.serverUrl = app.metaData.getString(SERVER_URL);
        } catch (Exception ignored) {
        }
        if (verbose)
            Log.i(TAG, "init app " + appId + ", offer server " + WeltarenUtils.serverUrl);

        // Captured now, so the posted report reflects this init even if serverUrl changes before
        // it runs.
        final boolean configured = (WeltarenUtils.serverUrl != null);
        // Posting means the listener is called on the main thread after init has returned, never
        // from inside init.
        WeltarenUtils.mainHandler.post(new Runnable() {
            public void run() {
                if (configured)
                    listener.onInitialized();
                else
                    listener.onError(WeltarenError.NOT_CONFIGURED);
            }
        });
    }

    /** A popup ad; with showWhenReady it shows itself once loaded. */
    public static WeltarenPopupAd getWeltarenPopupAd(Activity activity, String appId, boolean showWhenReady) {
        // Only constructs the ad; nothing loads until the caller calls get() on it.
        return new WeltarenPopupAd(activity, appId, showWhenReady);
    }

    public static void showOffers(Activity activity, String appId, String clientId) {
        // The ids travel as extras, and the wall activity starts wherever the caller's activity
        // is.
        Intent intent = new Intent(activity, OfferWallActivity.class);
        intent.putExtra(OfferWallActivity.EXTRA_APP_ID, appId);
        intent.putExtra(OfferWallActivity.EXTRA_CLIENT_ID, clientId);
        activity.startActivity(intent);
    }

    public static WeltarenEventListener getListener() {
        return listener;
    }
}
