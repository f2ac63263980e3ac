package com.mediabrix;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Mediabrix ad service, which is not rebuilt here: it holds only what
 * MediabrixRewardNetwork calls. Loading an interstitial makes it available; showing it reports it
 * shown, then closed. Every report comes on the main thread.
 */
public class Mediabrix {

    public interface Listener {
        void onAdLoaded(boolean available);
        void onAdShown();
        void onAdClosed();
    }

    private static Listener loaded;

    public static void loadInterstitial(final Activity activity, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loaded = listener;
                listener.onAdLoaded(true);
            }
        });
    }

    public static void showInterstitial(final Activity activity) {
        final Listener listener = loaded;
        if (listener == null)
            return;
        loaded = null;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                listener.onAdShown();
                listener.onAdClosed();
            }
        });
    }
}
