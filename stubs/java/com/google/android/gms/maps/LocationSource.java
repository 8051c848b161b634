// Stand-in for Google Play services' LocationSource (com.google.android.gms.maps): Play services
// needs its app on a device. Only the nested listener interface is used by the app.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
