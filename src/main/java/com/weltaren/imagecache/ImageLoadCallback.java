/*
 * Receives a loaded bitmap with its target view, its source URI and whether it came from the
 * cache.
 */
package com.weltaren.imagecache;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoadCallback {
    void onImageLoaded(ImageView imageView, Bitmap loadedBitmap, String uri, boolean loadedFromCache);
}
