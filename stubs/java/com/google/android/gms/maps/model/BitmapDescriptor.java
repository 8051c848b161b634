// Stand-in for Google Play services' maps BitmapDescriptor (com.google.android.gms.maps.model): Play
// services needs its app on a device; keeps the drawable resource or bitmap it was made from and
// decodes a resource with BitmapFactory when its Bitmap is asked for.
package com.google.android.gms.maps.model;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int mResourceId;
    private Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }

    /**
     * Only this stub offers getBitmap; the public BitmapDescriptor exposes no bitmap.
     */
    public Bitmap getBitmap() {
        if (mBitmap == null && mResourceId != 0) {
            mBitmap = BitmapFactory.decodeResource(currentApplication().getResources(), mResourceId);
        }
        return mBitmap;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
