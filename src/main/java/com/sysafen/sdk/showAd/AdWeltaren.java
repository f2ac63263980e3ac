/*
 * Adapts the WeltarenManager popup ad to the interstitial flow shared by the other ad classes.
 * init hands the manager a listener that forwards availability, showing and completion to the
 * AdShowBase hooks, then runs the manager's onCreate. showAd checks both the local isReady flag
 * and the manager's own readiness before showing, and otherwise reports a failure.
 * impressionTracker is opened for each showAd call and closed on failure or completion.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.WeltarenManager;

public class AdWeltaren extends AdShowBase
{
    public interface RewardedListener
    {
        void onAdAvailabilityChanged(boolean bReady);
        void onAdCompleted(boolean bSucceeded);
    }


	private static final String TAG = "FGLSDK::AdWeltaren";

	static Boolean isInitialized = false;
	static Boolean isReady = false;

    static ImpressionTracker impressionTracker = null;
    static RewardedListener rewardedListener = null;


    public static void init(Context context)
    {
		Log.d(TAG, "init: " + context.getPackageName());

		try
        {
            adActivity = (Activity)context;

            if (!isInitialized)
            {
                // Set before configuring, so a failed onCreate is not attempted again from showAd.
                isInitialized = true;

                // configure Weltaren
                WeltarenManager weltarenManager = WeltarenManager.getInstance();
                // The listener is attached before onCreate so it hears every availability change
                // that follows.
                weltarenManager.setPopupAdListener(new MyWeltarenPopupAdsListener());
                if (weltarenManager.onCreate(adActivity)) {
                    Log.d(TAG, "ready");
                    isReady = true;
                }
                else {
                    Log.d(TAG, "not configured");
                }
            }
        }
		catch (Exception e)
        {
			Log.e(TAG, "exception initializing Weltaren interstitials: " + e.toString());
			e.printStackTrace();
		}
	}

    public static void showAd(Context context)
    {
        Log.d(TAG, "showAd");
        if (!isInitialized) init(context);

        // new impression tracker
        impressionTracker = AdsorbEvent.logImpression("interstitial", "weltaren");
        adActivity = (Activity)context;

        // isReady only records that the SDK was configured; the manager reports whether a popup is
        // loaded right now.
        if (isReady && WeltarenManager.getInstance().isWeltarenPopupAdReady())
		{
            Log.d(TAG, "ready, show");
            WeltarenManager.getInstance().showWeltarenPopupAd();
		}
        else
		{
            Log.d(TAG, "ad isn't ready");
            adFailed(adActivity, "weltaren");

            AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "Not Loaded");
            impressionTracker = null;
        }
	}


	// wait to get the interstitial ready
    static class MyWeltarenPopupAdsListener extends WeltarenManager.AdListener
    {
        /**
         * Maps the manager's availability transitions to adReceived or adFailed; it leaves the
         * impression tracker alone.
         */
        public void onAdAvailabilityChanged(boolean bIsReady)
        {
            Log.d(TAG, "onAdAvailabilityChanged, ready: " + bIsReady);

            if (bIsReady)
                adReceived(adActivity, "weltaren");
            else
                adFailed(adActivity, "weltaren");
        }

        @Override
        public void onAdShowing()
        {
            Log.d(TAG, "onAdShowing");
            adShowing(adActivity, "weltaren");

            AdsorbEvent.logEvent(impressionTracker, "ad_display_success");
        }

        @Override
        public void onAdCompleted()
        {
            Log.d(TAG, "onAdCompleted");
            adSucceeded(adActivity, "weltaren");
            // Closes out the impression; the manager has already started loading the next popup
            // before calling onAdCompleted.
            impressionTracker = null;
        }
    }
}
