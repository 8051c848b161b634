// Stand-in for Google Play services' maps TileProvider (com.google.android.gms.maps.model): Play
// services needs its app on a device.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    /** The tile at x, y for the zoom level; NO_TILE where there is none, null when it failed. */
    Tile getTile(int x, int y, int zoom);
}
