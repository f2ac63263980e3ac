/*
 * Receives the outcome of a bitmap load: the decoded bitmap, or a failure with no detail.
 */
package com.weltaren;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
    void onFailure();
}
