package com.lanvevan.tracker.common;

import com.lanvevan.tracker.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Display options for images loaded with ImageLoader.
 */
public class ImageOptions {

    /**
     * Options for a portrait or device photo, cached in memory and on disk; an empty or failed
     * address shows the layouts' default avatar.
     */
    public static DisplayImageOptions getHeaderOptions() {
        return headerBuilder().build();
    }

    /**
     * As getHeaderOptions(), drawn with rounded corners of the given radius in pixels.
     */
    public static DisplayImageOptions getHeaderOptions(int cornerRadius) {
        return headerBuilder()
                .displayer(new RoundedBitmapDisplayer(cornerRadius))
                .build();
    }

    /**
     * Shared base for both variants, so they keep the same fallback image and caching. A displayer
     * added after it only changes how the bitmap is drawn.
     */
    private static DisplayImageOptions.Builder headerBuilder() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.avatar_default)
                .showImageOnFail(R.drawable.avatar_default)
                .cacheInMemory(true)
                .cacheOnDisk(true);
    }
}
