package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the InMobi SDK (see InMobiSdk): an interstitial placement. load() succeeds once the
 * SDK is initialised and the placement id is not 0, else fails saying why; the ad is ready from
 * then until shown. show() reports displayed, reward completed and dismissed, in that order. Every
 * report comes on the main thread.
 */
public class InMobiInterstitial {

    public interface InterstitialAdListener {
        void onAdLoadSucceeded(InMobiInterstitial ad);
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);
        void onAdDisplayed(InMobiInterstitial ad);
        void onAdDismissed(InMobiInterstitial ad);
        void onUserLeftApplication(InMobiInterstitial ad);
        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);
        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long placementId;
    private final InterstitialAdListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            public void run() {
                if (!InMobiSdk.isInitialized()) {
                    listener.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus(
                            InMobiAdRequestStatus.StatusCode.SDK_NOT_INITIALIZED, "SDK not initialized"));
                } else if (placementId == 0) {
                    listener.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus(
                            InMobiAdRequestStatus.StatusCode.INVALID_PLACEMENT, "invalid placement id"));
                } else {
                    ready = true;
                    listener.onAdLoadSucceeded(InMobiInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready)
            return;
        ready = false;
        handler.post(new Runnable() {
            public void run() {
                listener.onAdDisplayed(InMobiInterstitial.this);
                listener.onAdRewardActionCompleted(InMobiInterstitial.this, new HashMap<Object, Object>());
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
    }
}
