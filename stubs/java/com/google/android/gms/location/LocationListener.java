// Stand-in for Google Play services' fused LocationListener (com.google.android.gms.location): Play
// services needs its app on a device.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
