/*
 * Drives InMobi interstitials through static state shared by all callers, reporting each stage to
 * the AdShowBase hooks and to an impression tracker. isNeeded decides from manifest metadata
 * whether this network applies. init parses the account and interstitial IDs and, when they are
 * valid, starts the SDK on the UI thread and loads the first ad. showAd presents a loaded
 * interstitial or reports a failure, and the listener built in loadInterstitial reloads after
 * every dismissal, so one interstitial stays queued. isReady turns true only after the runnable
 * that init posts has run, and showAd checks it.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.purchase.PurchaseManager;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

public class AdInMobi extends AdShowBase {

    private static final String TAG = "FGLSDK::AdInMobi";

    /**
     * Replaced on every loadInterstitial call; showAd only ever shows the latest one.
     */
    static InMobiInterstitial mInterstitial;

    /**
     * Set once init has run, whether or not configuration succeeded, so init never repeats.
     */
    static Boolean isInitialized = false;

    /**
     * True only after InMobiSdk.init and the first load request ran without throwing.
     */
    static Boolean isReady = false;

    static String accountId;
    /**
     * Numeric placement ID parsed from metadata; 0 means unset or unparsable and blocks
     * configuration.
     */
    static long interstitialId;

    /**
     * Tracks the impression started by the latest showAd; cleared after a failure or a dismissal
     * ends it.
     */
    static ImpressionTracker impressionTracker = null;


    /**
     * True only when the account and interstitial IDs exist, no rewarded ID is set and the adapptr
     * flag is off, matching init, which declines to set up interstitials when a rewarded ID
     * exists. Each lookup has its own try, so a failure while reading the rewarded ID or the flag
     * keeps the earlier values.
     */
    public static boolean isNeeded(Context context) {
        String strInMobiAccountId = null;
        String strInterstitialId = null;
        String strRewardedId = null;
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            strInMobiAccountId = app.metaData.getString("fgl.inmobi.account_id");
            strInterstitialId = app.metaData.getString("fgl.inmobi.interstitial_id");
        } catch (Exception ignored) {
        }

        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            strRewardedId = app.metaData.getString("fgl.inmobi.rewarded_id");
        } catch (Exception ignored) {
        }

        boolean bAdApptrMediationEnabled = false;
        try
        {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            bAdApptrMediationEnabled = app.metaData.getBoolean("fgl.adapptr.enabled", false);
        }
        catch (Exception ignored) {
        }

        return ((strInMobiAccountId != null) && (strInterstitialId != null) && (strRewardedId == null) && !bAdApptrMediationEnabled);
    }


    public static void init(Context context) {
        Log.d(TAG, "init: " + context.getPackageName());
        // The cast assumes an Activity is passed; the UI-thread post and all the ad listeners use
        // this activity.
        adActivity = (Activity) context;

        if (!isInitialized && (adActivity != null)) {

            try {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                accountId = app.metaData.getString("fgl.inmobi.account_id");
            } catch (Exception e) {
                Log.e(TAG, "exception while parsing account ID:" + e.toString());
                e.printStackTrace();
            }

            try {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                String strInterstitialId = app.metaData.getString("fgl.inmobi.interstitial_id");

                // IDs are stored with a leading L, e.g. "L1234567890" parses to 1234567890; any
                // other form gives 0, and a non-numeric tail throws and leaves the previous value.
                if ((strInterstitialId != null) && strInterstitialId.startsWith("L"))
                    interstitialId = Long.parseLong(strInterstitialId.substring(1));
                else
                    interstitialId = 0;
            } catch (Exception e) {
                Log.e(TAG, "exception while parsing interstitial ID:" + e.toString());
                e.printStackTrace();
            }

            long nRewardedAdId = 0;
            try {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                String strRewardedId = app.metaData.getString("fgl.inmobi.rewarded_id");

                // Same L-prefix format; used only to decide whether to stand aside for the
                // rewarded setup.
                if ((strRewardedId != null) && strRewardedId.startsWith("L"))
                    nRewardedAdId = Long.parseLong(strRewardedId.substring(1));
                else
                    nRewardedAdId = 0;
            } catch (Exception e) {
                Log.e(TAG, "exception while parsing rewarded ID:" + e.toString());
                e.printStackTrace();
            }

            boolean bAdApptrMediationEnabled = false;
            try
            {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                bAdApptrMediationEnabled = app.metaData.getBoolean("fgl.adapptr.enabled", false);
            }
            catch (Exception ignored) {
            }

            // Configure only with both IDs present and the adapptr flag off; a rewarded ID blocks
            // it as well, below.
            if ((accountId != null) && (interstitialId != 0) && !bAdApptrMediationEnabled)
            {
                if (nRewardedAdId == 0)
                {
                    // SDK init and loading are posted to the UI thread, so init returns before
                    // isReady is set.
                    adActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Log.d(TAG, "initialize");
                                InMobiSdk.init(adActivity, accountId);
                                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);

                                loadInterstitial();
                                // Reached only if init and the load call did not throw;
                                // loadInterstitial swallows its own exceptions, so a failed load
                                // still leaves this true.
                                isReady = true;

                            }
                            catch (Exception e) {
                                Log.d(TAG, "exception initializing InMobi: " + e.toString());
                            }
                        }
                    });
                }
                else
                {
                    Log.d(TAG, "rewarded video property ID found, don't configure as interstitials network");
                }
            }
            else
            {
                if (bAdApptrMediationEnabled)
                    Log.d(TAG, "backing off due to AdApptr mediation");
                else
                    Log.e(TAG, "account ID or interstitial ID missing, not configured");
            }

            // Marks init done even when unconfigured, so showAd won't re-read the metadata on
            // later calls.
            isInitialized = true;
        }
    }

    static void loadInterstitial() {
        Log.d(TAG, "load interstitial");
        try {
            // A new listener is built for each load; every callback reads the static adActivity
            // and impressionTracker as they stand when it fires.
            InMobiInterstitial.InterstitialAdListener listener = new InMobiInterstitial.InterstitialAdListener() {
                @Override
                public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                    Log.d(TAG, "onAdLoadSucceeded");
                    adReceived(adActivity, "inmobi");
                }

                @Override
                public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    Log.d(TAG, "onAdLoadFailed with error: "+ inMobiAdRequestStatus.getMessage() + " and status code: "+ inMobiAdRequestStatus.getStatusCode());
                    adFailed(adActivity, "inmobi");

                    // A load failure also closes out the impression currently open from showAd.
                    AdsorbEvent.logEvent(impressionTracker, "ad_display_fail","ErrorCode: " + inMobiAdRequestStatus.getMessage());
                    impressionTracker = null;
                }

                @Override
                public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                    Log.d(TAG, "onAdDisplayed");
                    adShowing(adActivity, "inmobi");

                    AdsorbEvent.logEvent(impressionTracker, "ad_display_success");
                }

                @Override
                public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                    Log.d(TAG, "onAdDismissed");

                    adSucceeded(adActivity, "inmobi");
                    impressionTracker = null;

                    // Immediately queue the next interstitial so the following showAd can succeed.
                    loadInterstitial();
                }

                @Override
                public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                    Log.d(TAG, "onUserLeftApplication");
                    adClicked(adActivity, "inmobi");

                    AdsorbEvent.logEvent(impressionTracker, "ad_click");
                    // Each click reports a fixed 0.01 through PurchaseManager.
                    PurchaseManager.reportAdIncome(adActivity, 0.01);
                }

                @Override
                public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                    Log.d(TAG, "onAdInteraction with params: "+ map);
                }

                @Override
                public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                    Log.d(TAG, "onAdRewardActionCompleted with rewards: "+ map);
                }
            };

            mInterstitial = new InMobiInterstitial(adActivity, interstitialId, listener);
            mInterstitial.load();
        }
        catch (Exception ignored) {
        }
    }

    public static void showAd(Context context) {
        Log.d(TAG, "showAd");
        if (!isInitialized) {
            init(context);
        }

        // A tracker is opened for every call, even one that then fails, so each attempt is logged.
        impressionTracker = AdsorbEvent.logImpression("interstitial", "inmobi");
        adActivity = (Activity) context;

        // isReady guards against calls made before the UI-thread setup ran; the interstitial's own
        // isReady() confirms that its load has finished.
        if (isReady && (mInterstitial != null) && mInterstitial.isReady())
        {
            mInterstitial.show();
        }
        else
        {
            Log.d(TAG, "onAdFailedToLoad - Not Loaded");
            adFailed(adActivity, "inmobi");

            AdsorbEvent.logEvent(impressionTracker, "ad_display_fail","Not Loaded");
            impressionTracker = null;

            // Reload only when no interstitial is loaded; if one is ready but isReady is still
            // false, it is kept.
            if ((mInterstitial == null) || !mInterstitial.isReady())
                loadInterstitial();
        }
    }
}
