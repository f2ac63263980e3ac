/*
 * A popup ad built by Weltaren.getWeltarenPopupAd and configured through its setters before get().
 * get() reads all offers on a background thread, keeps the first of the requested type, and posts
 * the result to the main thread. There it stores the offer, then reports either an error or
 * readiness, and shows the ad at once if showWhenReady was set. show() turns the stored offer into
 * a dialog and reports its showing and closing to Weltaren's static listener. The offer field is
 * the state get() and show() share.
 */
package com.weltaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenCacheListener;
import com.weltaren.model.WeltarenOffer;

/** One offer of the asked type, loaded by get() and shown by show() in a popup dialog. */
public class WeltarenPopupAd {

    private final Activity activity;
    private final String appId;
    private final boolean showWhenReady;
    private String clientId;
    /**
     * AUTO_SELECT accepts an offer of any type.
     */
    private WeltarenAdType adType = WeltarenAdType.AUTO_SELECT;
    private WeltarenCacheListener cacheListener;
    /**
     * Null until a get() finds a match; a later get() that finds nothing resets it to null, so
     * show() then does nothing.
     */
    private WeltarenOffer offer;

    WeltarenPopupAd(Activity activity, String appId, boolean showWhenReady) {
        this.activity = activity;
        this.appId = appId;
        this.showWhenReady = showWhenReady;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setWeltarenAdType(WeltarenAdType adType) {
        this.adType = adType;
    }

    public void setWeltarenCacheListener(WeltarenCacheListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    /** Loads the first offer of the ad type (any type for AUTO_SELECT) off the main thread. */
    public void get() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            public void run() {
                WeltarenOffer found = null;
                // Stays NO_OFFERS when the fetch works but nothing matches, an empty list
                // included; any exception from fetching or parsing makes it SERVER_ERROR.
                WeltarenError error = WeltarenError.NO_OFFERS;
                try {
                    for (WeltarenOffer candidate : WeltarenUtils.fetchOffers(appId, clientId)) {
                        // For example, with adType VIDEO and offers of types (AUTO_SELECT aside)
                        // other, VIDEO, VIDEO, the second offer is taken and the loop stops.
                        if ((adType == WeltarenAdType.AUTO_SELECT) || (candidate.getType() == adType)) {
                            found = candidate;
                            break;
                        }
                    }
                } catch (Exception e) {
                    error = WeltarenError.SERVER_ERROR;
                }
                // Final copies, because the posted Runnable can only capture effectively final
                // locals.
                final WeltarenOffer loaded = found;
                final WeltarenError failure = error;
                // The result is applied on the main thread, where show() can build its dialog.
                WeltarenUtils.mainHandler.post(new Runnable() {
                    public void run() {
                        offer = loaded;
                        if (loaded == null) {
                            Weltaren.listener.onError(failure);
                            return;
                        }
                        // The cache listener is optional; readiness is reported only if one was
                        // set.
                        if (cacheListener != null)
                            cacheListener.onReady();
                        if (showWhenReady)
                            show();
                    }
                });
            }
        });
    }

    /** Shows the loaded offer: "Open" opens it; closing the popup in any way reports onClosePopup. */
    public void show() {
        if (offer == null)
            return;
        // Captured so that Open acts on the offer this dialog shows, even if a later get()
        // replaces the field.
        final WeltarenOffer shown = offer;
        final ImageView image = new ImageView(activity);
        // The image is fetched in the background and set once it arrives, so the dialog can appear
        // before its picture; on failure the image view stays empty.
        WeltarenUtils.loadBitmap(activity, shown.getSquareImageUrl(), new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                image.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure() {
            }
        });
        new AlertDialog.Builder(activity)
                .setTitle(shown.getTitle())
                .setMessage(shown.getDescription())
                .setView(image)
                .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        WeltarenUtils.openOffer(activity, shown);
                    }
                })
                .setNegativeButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        Weltaren.listener.onClosePopup();
                    }
                })
                .show();
        // Reported after the dialog's show() call, so the listener hears of the popup once it is
        // on screen.
        Weltaren.listener.onShowPopup();
    }
}
