// Stand-in for Google Play services' CameraUpdateFactory (com.google.android.gms.maps): Play services
// needs its app on a device. The updates work on the camera as the real ones do; newLatLngBounds
// needs the map view to have a size (IllegalStateException otherwise, as on a device).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The real CameraUpdateFactory must be initialized through MapsInitializer or an available map
 * before use and throws otherwise; these factory methods work without any setup.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int width, int height, float density) {
                return new CameraPosition(c.target, c.zoom + amount, c.tilt, c.bearing);
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int width, int height, float density) {
                return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int width, int height, float density) {
                return new CameraPosition(latLng, zoom, c.tilt, c.bearing);
            }
        });
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the padded view. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition c, int width, int height, float density) {
                if (width == 0 || height == 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0."
                            + " Most likely, layout has not yet occured for the map view.");
                }
                double availableWidth = width - 2.0 * padding;
                double availableHeight = height - 2.0 * padding;
                if (availableWidth <= 0 || availableHeight <= 0) {
                    throw new IllegalStateException("View size is too small after padding is applied.");
                }
                double west = Projection.toX(bounds.southwest.longitude);
                double east = Projection.toX(bounds.northeast.longitude);
                if (east < west) {
                    east += 1;
                }
                double north = Projection.toY(bounds.northeast.latitude);
                double south = Projection.toY(bounds.southwest.latitude);
                double zoom = GoogleMap.MAX_ZOOM;
                if (east > west) {
                    zoom = Math.min(zoom, log2(availableWidth / ((east - west) * 256 * density)));
                }
                if (south > north) {
                    zoom = Math.min(zoom, log2(availableHeight / ((south - north) * 256 * density)));
                }
                LatLng target = new LatLng(Projection.toLat((north + south) / 2), Projection.toLng((west + east) / 2));
                return new CameraPosition(target, (float) zoom, 0, 0);
            }
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
