/*
 * Wraps the Mediabrix interstitial calls for AdMediabrix behind one lazily created instance.
 * loadInterstitialAd registers that instance as the Mediabrix listener, so Mediabrix's load, shown
 * and closed callbacks arrive here. Each is forwarded to the static InterstitialAdListener, or
 * dropped when none is set.
 */
package com.sysafen.sdk.showRewarded;

import android.app.Activity;
import android.util.Log;

import com.mediabrix.Mediabrix;

/**
 * Mediabrix interstitials, for AdMediabrix: loads one for an activity and shows it, and reports
 * through the InterstitialAdListener that AdMediabrix sets.
 */
public class MediabrixRewardNetwork implements Mediabrix.Listener
{
    public interface InterstitialAdListener
    {
        void onAdAvailabilityChanged(boolean isAvailable);
        void onAdShowing();
        void onAdClosed();
    }

    private static final String CLASS_TAG = "FGLSDK::MediabrixRewardNetwork";

    private static MediabrixRewardNetwork mInstance;
    /**
     * Static, so it is shared with every caller; each set replaces the previous listener.
     */
    private static InterstitialAdListener m_interstitialListener;

    public static MediabrixRewardNetwork getInstance()
    {
        if (mInstance == null) mInstance = new MediabrixRewardNetwork();
        return mInstance;
    }

    public static void setInterstitialAdListener(InterstitialAdListener listener)
    {
        m_interstitialListener = listener;
    }

    public void loadInterstitialAd(Activity activity)
    {
        Log.d(CLASS_TAG, "loadInterstitialAd");
        // Passing this makes this instance receive the load result and the later shown and closed
        // callbacks.
        Mediabrix.loadInterstitial(activity, this);
    }

    public void showInterstitialAd(Activity activity)
    {
        Log.d(CLASS_TAG, "showInterstitialAd");
        Mediabrix.showInterstitial(activity);
    }

    @Override public void onAdLoaded(boolean available)
    {
        // The loaded flag is passed on unchanged, so a load that yields nothing reports
        // availability false.
        if (m_interstitialListener != null)
            m_interstitialListener.onAdAvailabilityChanged(available);
    }

    @Override public void onAdShown()
    {
        if (m_interstitialListener != null)
            m_interstitialListener.onAdShowing();
    }

    @Override public void onAdClosed()
    {
        if (m_interstitialListener != null)
            m_interstitialListener.onAdClosed();
    }
}
