package com.weltaren;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weltaren.model.WeltarenOffer;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class WeltarenUtils {

    private static final String TAG = "WeltarenUtils";

    /** The display's density and width in pixels, set by Weltaren.init. */
    public static float density = 1;
    public static int screenWidth;

    /** The offer server's URL, a folder ending in "/", from the app's meta-data (Weltaren.init). */
    static String serverUrl;

    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Downloads the bitmap at url off the main thread and calls back on the main thread. */
    public static void loadBitmap(Context context, final String url, final BitmapCallback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    if (Weltaren.verbose)
                        Log.i(TAG, "loadBitmap " + url + ": " + e);
                }
                final Bitmap loaded = bitmap;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (loaded != null)
                            callback.onBitmapLoaded(loaded);
                        else
                            callback.onFailure();
                    }
                });
            }
        });
    }

    /** Reads the app's offers from the offer server. It blocks: call it off the main thread. */
    public static WeltarenOffer[] fetchOffers(String appId, String clientId) throws Exception {
        URL url = new URL(new URL(serverUrl), "offers.json?appId=" + appId + "&clientId=" + clientId);
        InputStream in = url.openStream();
        ByteArrayOutputStream json = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            json.write(buffer, 0, n);
        in.close();

        JSONArray items = new JSONArray(json.toString("UTF-8"));
        WeltarenOffer[] offers = new WeltarenOffer[items.length()];
        for (int i = 0; i < offers.length; i++)
            offers[i] = new WeltarenOffer(items.getJSONObject(i), url.toString());
        return offers;
    }

    /** Opens an offer's click URL. */
    public static void openOffer(Context context, WeltarenOffer offer) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getClickUrl())));
    }
}
