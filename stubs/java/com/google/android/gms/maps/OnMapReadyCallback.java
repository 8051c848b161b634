// Stand-in for Google Play services' OnMapReadyCallback (com.google.android.gms.maps): Play services
// needs its app on a device.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
