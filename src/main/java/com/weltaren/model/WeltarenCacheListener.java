package com.weltaren.model;

public interface WeltarenCacheListener {
    /** An ad has been loaded and can be shown. */
    void onReady();
}
