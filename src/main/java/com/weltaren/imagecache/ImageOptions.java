package com.weltaren.imagecache;

/** Paddings the image view gets around a loaded image, in pixels. */
public class ImageOptions {

    final int left;
    final int top;
    final int right;
    final int bottom;

    public ImageOptions(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
