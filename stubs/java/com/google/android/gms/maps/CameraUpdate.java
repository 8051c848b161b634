// Stand-in for Google Play services' CameraUpdate (com.google.android.gms.maps): Play services needs
// its app on a device; a change of camera that GoogleMap applies to its current position and size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    private final Change mChange;

    CameraUpdate(Change change) {
        mChange = change;
    }

    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        return mChange.apply(current, width, height, density);
    }
}
