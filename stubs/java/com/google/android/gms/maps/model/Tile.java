// Stand-in for Google Play services' maps Tile (com.google.android.gms.maps.model): Play services
// needs its app on a device; one tile image's size and encoded bytes.
package com.google.android.gms.maps.model;

public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
