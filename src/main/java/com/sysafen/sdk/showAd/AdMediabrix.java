/*
 * Shows interstitials through the MediabrixRewardNetwork singleton by registering a static
 * listener that tracks availability and reports each stage to the AdShowBase hooks and the
 * impression tracker. init sets this up once, and only when that class is present and the market
 * metadata is absent or is "google" or "googleplay"; it then requests the first ad, and each close
 * requests the next. showAd presents the interstitial only when the listener last reported
 * availability.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.showRewarded.MediabrixRewardNetwork;

public class AdMediabrix extends AdShowBase {

	private static final String TAG = "FGLSDK::AdMediabrix";

	static Boolean isInitialized = false;
	static Boolean isReady = false;
    /**
     * Mirrors the last onAdAvailabilityChanged value; showAd requires it.
     */
    static boolean interstitialReady = false;

	static ImpressionTracker impressionTracker = null;
	static MediabrixRewardNetwork.InterstitialAdListener listener = null;


	public static void init(Context context) {
		Log.d(TAG, "init: " + context.getPackageName());
        adActivity = (Activity)context;

		if (!isInitialized) {
            String strMarket = null;

            try {
                // Null metadata or a failed lookup leaves strMarket null, which counts as an
                // allowed market.
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (app.metaData != null)
                    strMarket = app.metaData.getString("fgl.market");
            }
            catch (Exception ignored) {
            }

            // Configuration is skipped unless the network class is present and the market check
            // passes; any other market string just logs and stays unconfigured.
            if ((AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.MediabrixRewardNetwork")) &&
                    ((strMarket == null) || (strMarket.equals("google") || strMarket.equals("googleplay")))) {

                try {
                    // Stored statically and handed to MediabrixRewardNetwork, which invokes the
                    // callbacks below.
                    listener = new MediabrixRewardNetwork.InterstitialAdListener() {
                        @Override
                        public void onAdAvailabilityChanged(boolean isAvailable) {
                            Log.d(TAG, "onAdAvailabilityChanged: " + isAvailable);

                            if (isAvailable) {
                                interstitialReady = true;
                                Log.d(TAG, "ad is ready");
                                adReceived(adActivity, "mediabrix");
                            } else {
                                Log.d(TAG, "ad failed");
                                interstitialReady = false;
                                adFailed(adActivity, "mediabrix");

                                AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "No fill");
                                impressionTracker = null;
                            }
                        }

                        @Override
                        public void onAdShowing() {
                            Log.d(TAG, "ad showing");
                            adShowing(adActivity, "mediabrix");

                            AdsorbEvent.logEvent(impressionTracker, "ad_display_success");
                        }

                        @Override
                        public void onAdClosed() {
                            Log.d(TAG, "onAdClosed");
                            adSucceeded(adActivity, "mediabrix");
                            impressionTracker = null;

                            // request next interstitial
                            Log.d(TAG, "request interstitial");
                            MediabrixRewardNetwork.getInstance().loadInterstitialAd(adActivity);
                        }
                    };
                    // Registered before the first load so that the load's result reaches this
                    // listener.
                    MediabrixRewardNetwork.setInterstitialAdListener(listener);

                    // When the singleton doesn't exist yet, no request is made here and
                    // interstitialReady stays false until a later availability callback.
                    if (MediabrixRewardNetwork.getInstance() != null) {
                        Log.d(TAG, "request interstitial");
                        MediabrixRewardNetwork.getInstance().loadInterstitialAd(adActivity);
                    }
                    else {
                        Log.d(TAG, "Mediabrix not ready yet, will request interstitial when it is");
                    }

                    isReady = true;
                    Log.d(TAG, "ready");
                } catch (Exception ex) {
                    Log.e(TAG, "exception initializing Mediabrix interstitials:" + ex.toString());
                    ex.printStackTrace();
                } catch (Error er) {
                    Log.e(TAG, "error initializing Mediabrix interstitials:" + er.toString());
                    er.printStackTrace();
                }
            }
            else {
                Log.d(TAG, "not configured, market is: "+strMarket);
            }

			// Set even when unconfigured, so init runs its checks only once.
			isInitialized = true;
		}
	}


	public static void showAd(Context context) {
		Log.d(TAG, "showAd");
		if (!isInitialized) {
			init(context);
		}

		// Every call opens a tracker, which is closed at once on failure.
		impressionTracker = AdsorbEvent.logImpression("interstitial", "mediabrix");
        adActivity = (Activity)context;

		// Needs both the singleton and a reported availability; interstitialReady is not cleared
		// here, only by the next availability callback.
		if ((MediabrixRewardNetwork.getInstance() != null) && interstitialReady) {
			MediabrixRewardNetwork.getInstance().showInterstitialAd(adActivity);
		} else {
			Log.d(TAG, "onAdFailedToLoad - Not Loaded");
			adFailed(adActivity, "mediabrix");

			AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "Not Loaded");
			impressionTracker = null;
		}
	}
}
