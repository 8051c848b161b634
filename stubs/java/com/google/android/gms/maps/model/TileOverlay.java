// Stand-in for Google Play services' maps TileOverlay (com.google.android.gms.maps.model): Play
// services needs its app on a device; a tile layer kept by the stand-in GoogleMap, which fetches
// and draws nothing.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {
    private final GoogleMap mMap;
    private final TileProvider mTileProvider;
    private final float mZIndex;
    private boolean mVisible = true;

    /** Made by GoogleMap.addTileOverlay. */
    public TileOverlay(GoogleMap map, TileOverlayOptions options) {
        mMap = map;
        mTileProvider = options.getTileProvider();
        mZIndex = options.getZIndex();
    }

    public TileProvider getTileProvider() {
        return mTileProvider;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void remove() {
        mMap.removeShape(this);
    }
}
