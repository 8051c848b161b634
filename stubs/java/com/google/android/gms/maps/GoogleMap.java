// Stand-in for Google Play services' GoogleMap (com.google.android.gms.maps): the real map needs the
// Play services app on a device. This one draws nothing: it keeps the markers and polylines added to
// it, the camera, map type and listeners. Camera updates apply at once and the camera-change listener
// hears of them on the main looper. Taps are simulated with clickMarker / clickMap / clickInfoWindow
// (for tests).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /**
     * Fixed bounds for every map type, unlike the library, whose maximum zoom depends on map type
     * and place.
     */
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        /** True when the click was consumed; false lets the map centre the marker and open its window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private View mView;
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mTrafficEnabled;
    private Marker mInfoWindowMarker;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapClickListener mOnMapClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnInfoWindowCloseListener mOnInfoWindowCloseListener;
    private OnCameraChangeListener mOnCameraChangeListener;

    GoogleMap() {
    }

    /** The map fragment's view, whose size the projection and newLatLngBounds use. */
    void setView(View view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        mPolylines.add(polyline);
        return polyline;
    }

    /**
     * Polygons, circles and tile overlays are not kept, so clear() leaves them alone, unlike the
     * library's clear, which removes them too.
     */
    public Polygon addPolygon(PolygonOptions options) {
        return new Polygon(this, options);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(this, options);
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return new TileOverlay(this, options);
    }

    /** Removes everything added to the map. */
    public void clear() {
        mInfoWindowMarker = null;
        mMarkers.clear();
        mPolylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** Moves at once (there is nothing to animate). */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    private void applyCamera(CameraUpdate update) {
        CameraPosition next = update.apply(mCamera, getWidth(), getHeight(), getDensity());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        final CameraPosition position = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        mCamera = position;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, getWidth(), getHeight(), getDensity());
    }

    private int getWidth() {
        return mView == null ? 0 : mView.getWidth();
    }

    private int getHeight() {
        return mView == null ? 0 : mView.getHeight();
    }

    private float getDensity() {
        return mView == null ? 1f : mView.getResources().getDisplayMetrics().density;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    /**
     * Ignored here; the library turns the my-location layer on or off.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        mOnInfoWindowCloseListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    // ---- used by Marker and the shapes ----

    /** Opens the marker's info window (closing another one), built by the InfoWindowAdapter. */
    public void showInfoWindow(Marker marker) {
        if (!marker.isVisible()) {
            return;
        }
        if (mInfoWindowMarker != null && mInfoWindowMarker != marker) {
            closeInfoWindow();
        }
        mInfoWindowMarker = marker;
        if (mInfoWindowAdapter != null && mInfoWindowAdapter.getInfoWindow(marker) == null) {
            mInfoWindowAdapter.getInfoContents(marker);
        }
    }

    public void hideInfoWindow(Marker marker) {
        if (mInfoWindowMarker == marker) {
            closeInfoWindow();
        }
    }

    private void closeInfoWindow() {
        Marker closed = mInfoWindowMarker;
        mInfoWindowMarker = null;
        if (mOnInfoWindowCloseListener != null) {
            mOnInfoWindowCloseListener.onInfoWindowClose(closed);
        }
    }

    public void removeShape(Object shape) {
        if (shape == mInfoWindowMarker) {
            mInfoWindowMarker = null;
        }
        mMarkers.remove(shape);
        mPolylines.remove(shape);
    }

    // ---- read back and taps, for tests ----

    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    /** The marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    /** A tap on the marker: its listener first; unless consumed, centre it and open its window. */
    public void clickMarker(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        if (marker.getTitle() != null) {
            showInfoWindow(marker);
        }
    }

    /** A tap on the open info window: its listener hears of the window's marker (nothing when none is open). */
    public void clickInfoWindow() {
        if (mInfoWindowMarker != null && mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
        }
    }

    /** A tap on the map away from markers: closes the open info window, then the map-click listener. */
    public void clickMap(LatLng point) {
        if (mInfoWindowMarker != null) {
            closeInfoWindow();
        }
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(point);
        }
    }
}
