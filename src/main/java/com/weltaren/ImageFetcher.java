/*
 * Loads bitmaps bundled in the app's assets synchronously. The callback runs on the calling thread
 * before fetchImage returns, unlike WeltarenUtils.loadBitmap.
 */
package com.weltaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.weltaren.model.WeltarenAdType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/** Images that ship in the SDK's assets. */
public class ImageFetcher {

    public static void fetchImage(Context context, String fileName, BitmapCallback callback) {
        Bitmap bitmap = null;
        try {
            InputStream in = context.getAssets().open(fileName);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException ignored) {
        }
        // A missing asset (IOException) and data that BitmapFactory cannot decode (a null bitmap)
        // both end in onFailure.
        if (bitmap != null)
            callback.onBitmapLoaded(bitmap);
        else
            callback.onFailure();
    }

    /** The icon of an offer type, e.g. ic_video.png for VIDEO. */
    public static void fetchAdTypeIcon(Context context, WeltarenAdType type, BitmapCallback callback) {
        // Lowercasing with Locale.US keeps the asset name the same whatever the device's locale.
        fetchImage(context, "ic_" + type.name().toLowerCase(Locale.US) + ".png", callback);
    }
}
