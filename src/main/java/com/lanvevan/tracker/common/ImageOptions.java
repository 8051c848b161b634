package com.lanvevan.tracker.common;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Display options for images loaded with ImageLoader.
 */
public class ImageOptions {

    /**
     * Options for a portrait or device photo, cached in memory and on disk.
     */
    public static DisplayImageOptions getHeaderOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * As getHeaderOptions(), drawn with rounded corners of the given radius in pixels.
     */
    public static DisplayImageOptions getHeaderOptions(int cornerRadius) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(cornerRadius))
                .build();
    }
}
