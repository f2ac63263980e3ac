package com.weltaren.imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.weltaren.BitmapCallback;
import com.weltaren.WeltarenUtils;

/**
 * Loads images into image views off the main thread, keeping them in a memory cache. A view that
 * is given another uri before its load ends (a recycled item) keeps the newer image.
 */
public class ImageLoader {

    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String uri, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public static void load(final ImageView imageView, final String uri, int placeholderResId,
            final ImageLoadCallback callback, ImageOptions options) {
        imageView.setPadding(options.left, options.top, options.right, options.bottom);
        imageView.setTag(uri);

        Bitmap cached = cache.get(uri);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            callback.onImageLoaded(imageView, cached, uri, true);
            return;
        }

        imageView.setImageResource(placeholderResId);
        WeltarenUtils.loadBitmap(imageView.getContext(), uri, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                cache.put(uri, bitmap);
                if (uri.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                    callback.onImageLoaded(imageView, bitmap, uri, false);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
