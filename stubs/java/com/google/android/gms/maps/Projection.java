// Stand-in for Google Play services' Projection (com.google.android.gms.maps): Play services needs
// its app on a device. Web Mercator as the real map uses it: at zoom z the world is 256 * 2^z dp
// wide, and the visible region is the map view's size around the camera target (no tilt/bearing).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;
    private final float mDensity;

    Projection(CameraPosition camera, int width, int height, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mDensity = density;
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreen(0, 0);
        LatLng farRight = fromScreen(mWidth, 0);
        LatLng nearLeft = fromScreen(0, mHeight);
        LatLng nearRight = fromScreen(mWidth, mHeight);
        double west = nearLeft.longitude;
        double east = farRight.longitude;
        if (mWidth >= worldSize(mCamera.zoom, mDensity)) {
            west = -180;
            east = 180;
        }
        LatLngBounds bounds = new LatLngBounds(new LatLng(nearLeft.latitude, west), new LatLng(farLeft.latitude, east));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    private LatLng fromScreen(double px, double py) {
        double size = worldSize(mCamera.zoom, mDensity);
        double x = toX(mCamera.target.longitude) + (px - mWidth / 2.0) / size;
        double y = toY(mCamera.target.latitude) + (py - mHeight / 2.0) / size;
        return new LatLng(toLat(Math.max(0, Math.min(1, y))), toLng(x));
    }

    /** The world's width in pixels at a zoom level. */
    static double worldSize(float zoom, float density) {
        return 256 * Math.pow(2, zoom) * density;
    }

    /** Longitude to a world x in [0, 1). */
    static double toX(double lng) {
        return (lng + 180) / 360;
    }

    /** Latitude to a world y in [0, 1], 0 at the north edge. */
    static double toY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double toLng(double x) {
        return x * 360 - 180;
    }

    static double toLat(double y) {
        return 90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }
}
