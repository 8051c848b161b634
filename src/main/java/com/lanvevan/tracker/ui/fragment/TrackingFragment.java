/*
 * Shows one tracked device on a Google map and keeps it current by polling a track endpoint. The
 * map and the device entry can arrive in either order, through onMapReady and setDeviceEntry, and
 * onConnected also retries; iniDeviceAndGpsone does the setup once, when both are present. Each
 * poll response is appended to mDeviceEntrys, a colored segment is drawn from the previous point,
 * and the marker, status text and address are refreshed; loadTrackAfters then schedules the next
 * poll. lastLoadTime is shared by the lifecycle callbacks and the poll loop: -1 stops polling and
 * 0 forces the next run. The user's own position is taken as a single fix and only feeds the
 * distance line and the locate button.
 */
package com.lanvevan.tracker.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.common.ImageOptions;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Device.DeviceCmdActivity;
import com.lanvevan.tracker.ui.base.BaseFragment;
import com.lanvevan.tracker.ui.common.ImageShowActivity;
import com.lanvevan.tracker.utils.AddressCache;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Serves as its own map-ready callback, location-client callback and location listener; HTTP
 * results arrive through the onResponse override.
 */
public class TrackingFragment extends BaseFragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = "TrackingFragment";

    /**
     * The user's latest fix, from getLastLocation or onLocationChanged; when non-null,
     * updateMarker adds a distance line to the device.
     */
    private Location mLocation = null;
    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap mGoogleMap = null;

    /**
     * Set only by the locate button, so only a fix requested that way moves the camera;
     * onLocationChanged clears it after one move.
     */
    private boolean mMoveLocation = false;
    /**
     * Poll history: index 0 is mDeviceEntry itself, and each later entry is one track response in
     * arrival order.
     */
    private List<DeviceAndGpsoneEntry> mDeviceEntrys = null;
    /**
     * Created on the first updateMarker call and then only moved and retitled, so the device never
     * gets a second marker.
     */
    private Marker mMarker = null;
    private MapFragment mMapFragment = null;

    private long mDeviceid = 0;
    /**
     * Last address passed to showAddress; while it is empty, loadDataAddress looks up again even
     * for an unchanged point.
     */
    private String address = null;

    private String geoCodingProvider = Constants.Config.GEOCODING_GOOGLE;
    /**
     * Counts reverse-geocoding responses from the second endpoint; every tenth one switches the
     * provider back (see handleAddress).
     */
    private int baiduGeoCount = 0;
    /**
     * The "lat,lng" key of the last lookup; handleAddress parses it back into numbers, so it must
     * keep that form or be emptied.
     */
    private String lastAddressLatLng = "";
    /**
     * Stored as the setting plus one, in seconds; both the poll delay and the countdown length use
     * it.
     */
    private int trackingInterval;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_gz, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDeviceEntrys = new ArrayList<>();
        iniView();

        mDeviceid = GpsApplication.getInstance().mAccountInfo.getDeviceid();
        // Above KitKat the map is looked up as a nested fragment through the child manager; older
        // versions use the activity's manager.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mMapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map1);
        } else {
            mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map1);
        }

        // onMapReady runs asynchronously, so mGoogleMap stays null until then and onClick ignores
        // every button.
        mMapFragment.getMapAsync(this);

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        // A successful connection arrives in onConnected, which takes the last known fix and asks
        // for a new one.
        connect();
        // Example: a setting of 10 gives 11, an 11-second poll and countdown; a setting of 0 gives
        // 1, which disables polling in loadTrackAfters.
        trackingInterval = SettingsUtil.getTrackingInterval(mShareData) + 1;
        tvRefreshTimer = (TextView) findView(R.id.tv_refreshtimer);
        // Stays hidden until startTimer builds a RefreshCountDownTimer, whose constructor shows
        // it.
        tvRefreshTimer.setVisibility(View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, this.getClass().getName() + "返回值" + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a timestamp from a real poll is replaced; -1 makes both loadDataTrack and any
        // pending poll runnable return.
        if (lastLoadTime > 0) {
            lastLoadTime = -1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackingInterval = SettingsUtil.getTrackingInterval(mShareData) + 1;
        // Polling resumes only after iniDeviceAndGpsone has seeded the list; 0 makes the delayed
        // runnable load on its first run.
        if (mDeviceEntrys.size() > 0) {
            lastLoadTime = 0;
            loadTrackAfters();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing updates and disconnecting need a connected client, so an unconnected client is
        // left alone.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    private void startTimer() {
        // Cancels the previous countdown so only one timer writes to tvRefreshTimer; each track
        // request restarts it.
        if (this.timer != null) {
            timer.cancel();
        }
        // Counts down trackingInterval seconds in one-second ticks, e.g. 11 gives 11000 ms.
        timer = new RefreshCountDownTimer(getActivity(), tvRefreshTimer, trackingInterval * 1000, 1000);
        timer.start();
    }

    private void iniView() {
        // mTabsTitleTv comes from the base class and may be absent in this layout; loadTrackAfters
        // posts its delayed poll on it.
        if (mTabsTitleTv != null) {
            iniTitleViews();
        }
        setOnClickById(R.id.map_jiaotong_iv);
        setOnClickById(R.id.map_location_iv);
        setOnClickById(R.id.map_weixing_iv);
        setOnClickById(R.id.map_quick_geofence_iv);
        setOnClickById(R.id.map_streetview_iv);
        setOnClickById(R.id.map_zoom_down_iv);
        setOnClickById(R.id.map_zoom_up_iv);

        setOnClickById(R.id.iv_command);
        setOnClickById(R.id.iv_navigation);
        setOnClickById(R.id.iv_header);
    }

    public void connect() {
        LogUtil.e("地图应用开始连接.....");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onClick(View v) {

        // Returning before super.onClick means the base class also sees no clicks until the map is
        // ready.
        if (mGoogleMap == null) {
            return;
        }
        super.onClick(v);

        switch (v.getId()) {
            case R.id.map_jiaotong_iv:
                // The button's selected state and the traffic layer flip together, so they stay in
                // step only if nothing else changes either.
                v.setSelected(!v.isSelected());
                mGoogleMap.setTrafficEnabled(!mGoogleMap.isTrafficEnabled());
                break;
            case R.id.map_location_iv:
                // The flag makes the next fix recenter the camera; startLocation asks for
                // permission first if needed.
                mMoveLocation = true;
                startLocation();
                break;
            case R.id.map_weixing_iv:
                v.setSelected(!v.isSelected());
                // The selected state picks the map type: selected shows satellite with labels
                // (hybrid), unselected the normal map.
                if (v.isSelected()) {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            case R.id.map_quick_geofence_iv:
                quicklySetGeoFence();
                break;
            case R.id.map_streetview_iv:
                toStreetViewPage();
                break;
            case R.id.map_zoom_up_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.map_zoom_down_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.iv_header:
                if (mDeviceEntrys != null && mDeviceEntrys.size() != 0) {
                    DeviceAndGpsoneEntry deviceEntry = mDeviceEntrys.get(mDeviceEntrys.size() - 1);
                    if (deviceEntry != null) {
                        Intent intent = new Intent(getActivity(), ImageShowActivity.class);
                        intent.putExtra("path", deviceEntry.getRecord().getVehiclepicture());
                        startActivity(intent);
                    }
                }
                // falls through: the track is reloaded as well
            case R.id.tabs_right:
                // Drops any pending track request with the same tag first, so a manual reload does
                // not overlap a poll.
                mOkgoUtil.cancelByTag("loadDataTrack");
                loadDataTrack();
                break;
            case R.id.iv_command:
                toCommandPage();
                break;
            case R.id.iv_navigation:
                toNavigation();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The blue my-location layer needs the permission; without it the map still works but
        // shows no user dot.
        if (PermissionUtil.checkLocationPermission(getActivity())) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        UiSettings mapUi = mGoogleMap.getUiSettings();
        // The built-in button is off because map_location_iv does the same through startLocation
        // and mMoveLocation.
        mapUi.setMyLocationButtonEnabled(false);
        mapUi.setRotateGesturesEnabled(false);

        mapUi.setCompassEnabled(false);
        // getInfoWindow returns a full custom window holding the marker's multi-line title, so the
        // map never calls getInfoContents.
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_marker, null);
                TextView content = (TextView) view.findViewById(R.id.marker_content);
                content.setText(marker.getTitle());
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        // Covers the case where the device entry was set before the map was ready.
        if (mDeviceEntry != null) {
            iniDeviceAndGpsone();
        }
    }

    private LocationRequest createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        // Asks for a fix every second, but onLocationChanged removes updates after the first
        // non-null fix, making each request one-shot.
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return locationRequest;
    }

    private void updateToNewLocation(Location location) {
        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
        // Pans without changing zoom.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(ll));
    }

    @Override
    public void onConnected(Bundle bundle) {
        LogUtil.e("地图应用连接成功.....");
        if (PermissionUtil.checkLocationPermission(getActivity())) {
            // getLastLocation can return null, e.g. with no cached fix; the distance line is then
            // left out until a fix arrives.
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        startLocation();

        // Retries the setup that setDeviceEntry or onMapReady may have skipped; iniDeviceAndGpsone
        // itself keeps it from running twice.
        if (getActivity() != null && mDeviceEntry != null && mGoogleMap != null) {
            iniDeviceAndGpsone();
        }
    }

    @Override
    public void setDeviceEntry(DeviceAndGpsoneEntry deviceEntry) {
        super.setDeviceEntry(deviceEntry);
        // Needs both the entry and the map; when the map is not ready yet, onMapReady does the
        // same setup later.
        if (this.mDeviceEntry != null && mGoogleMap != null) {
            iniDeviceAndGpsone();
        }
    }

    /**
     * Runs only while the list is empty, so the first entry is added once whether onConnected,
     * onMapReady or setDeviceEntry gets here first. The map must be ready, since iniGZUi and
     * updateMarker use mGoogleMap.
     */
    private void iniDeviceAndGpsone() {

        if (mDeviceEntrys.size() <= 0) {
            mDeviceEntrys.clear();
            mDeviceEntrys.add(mDeviceEntry);
            updateMarker();
            updateDeviceImage();
            iniGZUi();
            startTimer();
            loadTrackAfters();
        }
    }

    public void startLocation() {
        LogUtil.e("地图应用开始定位.....");
        // Does nothing until the client is connected; onConnected calls this again once it is.
        if (mGoogleApiClient.isConnected()) {
            String[] permissions = new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
            };
            // Both permissions must be granted; otherwise the result comes back in
            // onRequestPermissionsResult with the LOCATION code.
            if (PermissionUtil.checkPermission(getActivity(), permissions)) {
                locationSelf();
            } else {
                // 申请权限
                PermissionUtil.askPermissions(getActivity(), Constants.PermissionRequestCode.LOCATION, permissions);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.PermissionRequestCode.LOCATION:
                //如果请求被取消，那么结果数组为空。
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限被授予了
                    locationSelf();
                }
        }
    }

    public void locationSelf() {
        // Checks again because this is also reached from the permission callback, not only from
        // startLocation.
        if (PermissionUtil.checkLocationPermission(getActivity())) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, createLocationRequest(), this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtil.e("地图应用连接失败");
    }

    @Override
    public void onLocationChanged(Location location) {
        LogUtil.e("地图应用进入定位回调.....");
        if (location != null) {
            mLocation = location;
            if (mMoveLocation) {
                updateToNewLocation(mLocation);
                mMoveLocation = false;
            }
            // Stops updates after the first usable fix; the next locate button press or reconnect
            // requests a new one.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } else {
            LogUtil.e("地图应用定位失败.....");
        }
    }

    private void loadDataAddress(double lat, double lng) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The key is built from the raw doubles, e.g. 22.5 and 114.05 give "22.5,114.05", so a
        // tiny coordinate change is a different key.
        String latlng = lat + "," + lng;
        // Skips the lookup when an address is shown and the point is unchanged; an empty address
        // forces a lookup.
        if (TextUtils.isEmpty(address) || !lastAddressLatLng.equals(latlng)) {
            String cacheAddress = AddressCache.get(latlng);
            // A cached address is shown without any network call.
            if (!TextUtils.isEmpty(cacheAddress)) {//Cached
                Log.i(TAG, String.format("CacheHit:%s,%s", lat, lng));
                showAddress(cacheAddress);
                lastAddressLatLng = latlng;
            } else {
                params.put("latlng", latlng);
                mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlProtrackAddress, params));
                // Set before the response arrives, so a later call for the same point is skipped
                // once an address is shown.
                lastAddressLatLng = latlng;
            }
        }
    }

    private void loadDataTrack() {
        // -1 means paused, so manual reloads and delayed polls both stop until onResume resets it.
        if (lastLoadTime == -1) {
            return;
        }
        // Restarting the countdown here keeps the visible seconds aligned with the poll that was
        // just sent.
        startTimer();
        // The id comes from the account info on the application object, not from mDeviceEntry.
        long deviceid = GpsApplication.getInstance().getAccInfo().getDeviceid();
        HashMap<String, String> values = new HashMap<>();
        values.put("deviceid", ItStringUtil.safeToString(Long.valueOf(deviceid)));
        values.put("maptype", Constants.Config.MAP_TYPE_GOOGLE);
        // The "loadDataTrack" tag is what onClick cancels before a manual reload.
        mOkgoUtil.loadData(this, "loadDataTrack", new HttpPackageParams(Constants.Urls.urlDeviceTrack, values));
    }


    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        // Any response hides the progress dialog, which also ends the one shown by
        // queryQuickSetGeoFence.
        hideProgressDialog();
        // A response that arrives after the fragment has left its activity changes nothing.
        if (getActivity() == null) {
            return;
        }
        if (HttpUtils.getResultByJson(json) == Constants.Config.NET_SUCCESS_CODE) {
            if (getActivity() == null) {
                return;
            }
            // Each track result is appended, so the list only grows while the fragment lives.
            // There are always at least two entries here, the one from iniDeviceAndGpsone and this
            // one, so size() - 2 is the previous point. The segment between them is drawn before
            // the marker is moved, because updateMarker copies the new position into mDeviceEntry,
            // which is the list's first entry.
            if (params.getUrl().equals(Constants.Urls.urlDeviceTrack)) {//请求设备位置信息
                DeviceAndGpsoneEntry deviceEntry = null;
                deviceEntry = mGson.fromJson(json, DeviceAndGpsoneEntry.class);
                mDeviceEntrys.add(deviceEntry);
                addLine(mDeviceEntrys.get(mDeviceEntrys.size() - 2), deviceEntry);
                updateMarker();
                // Schedules the next poll, so each success response keeps the poll chain going.
                loadTrackAfters();
            } else if (params.getUrl().equals(Constants.Urls.urlGoogleAddress)) {
                handleAddress(Constants.Config.GEOCODING_GOOGLE, json, params);
            } else if (params.getUrl().equals(Constants.Urls.urlProtrackAddress)) {
                handleAddress(Constants.Config.GEOCODING_BAIDU, json, params);
            } else if (params.getUrl().equals(Constants.Urls.urlQuicklySetGeoFence)) {
                showShortToast(getString(R.string.success));
            }
        } else {
            // Failures are shown as a localized message for the result code.
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), getActivity()));
            if (params.getUrl().equals(Constants.Urls.urlDeviceTrack)) {//设备位置信息
                // A failed poll still schedules the next one, so a single error does not stop
                // tracking.
                loadTrackAfters();
            }
        }
    }


    private void handleAddress(String provider, String json, HttpPackageParams params) {
        String addr = null;
        // Responses from the address endpoint are parsed, cached by their "latlng" parameter when
        // non-empty, and counted.
        if (provider.equals(Constants.Config.GEOCODING_BAIDU)) {
            addr = CommonUtils.parseProtrackAddress(json);
            if (!TextUtils.isEmpty(addr)) {
                AddressCache.put(params.getParams().get("latlng"), addr);
            }
            baiduGeoCount++;
            // Example: responses 1 to 9 only raise the count; the 10th sets the provider back and
            // resets the count to 0.
            if ((baiduGeoCount % 10) == 0) {
                geoCodingProvider = Constants.Config.GEOCODING_GOOGLE;
                Log.i(TAG, "Change to Google GeoCoding");
                baiduGeoCount = 0;
                // Emptying the key lets the next loadDataAddress call look up even an unchanged
                // point.
                lastAddressLatLng = "";
            }
        } else {
            addr = CommonUtils.parseGoogleAddress(json);
            // An empty result switches the provider, resets the count and retries the same point
            // right away.
            if (TextUtils.isEmpty(addr)) {
                geoCodingProvider = Constants.Config.GEOCODING_BAIDU;
                baiduGeoCount = 0;
                String latlng = lastAddressLatLng;
                // Relies on lastAddressLatLng still holding the "lat,lng" string written by
                // loadDataAddress.
                String latStr = latlng.split(",")[0];
                String lngStr = latlng.split(",")[1];
                // Cleared before the retry so loadDataAddress does not skip it as an unchanged
                // point.
                lastAddressLatLng = "";
                loadDataAddress(Double.parseDouble(latStr), Double.parseDouble(lngStr));
                Log.i(TAG, "Change to Baidu GeoCoding");
            } else {
                AddressCache.put(params.getParams().get("latlng"), addr);
            }
        }
        // An empty addr is still stored as address, so the next call looks up again, while the old
        // text stays on screen.
        showAddress(addr);
    }

    private void showAddress(String addr) {
        address = addr;
        // Empty results leave the address view as it was: hidden before the first address, or
        // showing the previous one.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        TextView tvAddress = (TextView) findView(R.id.tv_address);
        tvAddress.setText(address);
        findView(R.id.tv_address).setVisibility(View.VISIBLE);
    }

    private void iniGZUi() {
        if (mDeviceEntry == null) {
            return;
        }
        LatLng ll = new LatLng(mDeviceEntry.getRecord().getLat(), mDeviceEntry.getRecord().getLng());
        // Zoom 15 is used only once, at setup; later moves in updateMarker pan without changing
        // zoom.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));

    }


    private void updateMarker() {
        if (mDeviceEntrys == null || mDeviceEntrys.size() == 0 || getActivity() == null) {
            return;
        }
        // The newest entry drives the marker; its position is copied into mDeviceEntry, which
        // navigation, street view and addLine read.
        DeviceAndGpsoneEntry record = mDeviceEntrys.get(mDeviceEntrys.size() - 1);
        mDeviceEntry.getRecord().setLat(record.getRecord().getLat());
        mDeviceEntry.getRecord().setLng(record.getRecord().getLng());

        // Server time is the reference for status and for how long ACC has been in its state.
        long serverTime = record.getRecord().getServertime();
        // 设置Marker

        LatLng latLng = new LatLng(record.getRecord().getLat(),
                record.getRecord().getLng());
        loadDataAddress(latLng.latitude, latLng.longitude);

        StringBuffer buffer = new StringBuffer();
        // The overspeed limit comes from mDeviceEntry, the device's own settings, not from the
        // newest response.
        int status = DeviceUtil.getStatus(record.getRecord().getSystime(), record.getRecord().getHearttime(), serverTime, record.getRecord().getSpeed(), mDeviceEntry.getRecord().getOverspeed());
        String statusTxt = DeviceUtil.getStatusInfoTxt(status, record, getActivity());
        LogUtil.e(status + "----" + statusTxt);
        buffer.append(getString(R.string.status) + ":" + statusTxt);
        buffer.append("\n");
        buffer.append(getString(R.string.time)).append(":").append(ItStringUtil.safeToString(DateUtil.getStringTimeByLong(record.getRecord().getHearttime())));
        if (record.getRecord().getAccstatus() == 1) {//acc开
            buffer.append("\n");
            // The duration is server time minus ACC time; it is left out when acctime is not
            // positive or status is 1.
            buffer.append("ACC:").append(getString(R.string.on)).append((record.getRecord().getAcctime() > 0 && status != 1) ? "(" + DateUtil.getTimeDescription(serverTime - record.getRecord().getAcctime(), getActivity()) + ")" : "");
        } else if (record.getRecord().getAccstatus() == 0) {//acc关
            buffer.append("\n");
            buffer.append(getString(R.string.engine)).append(":").append(getString(R.string.off)).append((record.getRecord().getAcctime() > 0 && status != 1) ? "(" + DateUtil.getTimeDescription(serverTime - record.getRecord().getAcctime(), getActivity()) + ")" : "");

        }
        // Only an ACC status of 1 or 0 adds a line; other values add none.
        if (!TextUtils.isEmpty(record.getRecord().getBattery())) {
            buffer.append("\n");
            buffer.append(getStrByResId(R.string.battery)).append(":").append(record.getRecord().getBattery());
        }
        boolean hasData = false;
        StringBuilder sb = new StringBuilder();
        // A value of -1 means unknown and adds nothing; each known flag adds ", " and its text.
        if (record.getRecord().getDefencestatus() != -1) {
            hasData = true;
            sb.append(", ");
            if (record.getRecord().getDefencestatus() == 1)
                sb.append(getString(R.string.arming));
            else sb.append(getString(R.string.disarming));
        }
        if (record.getRecord().getDoorstatus() != -1) {
            hasData = true;
            sb.append(", ");
            if (record.getRecord().getDoorstatus() == 1)
                sb.append(getString(R.string.doorOpen));
            else sb.append(getString(R.string.doorClosed));
        }
        // Only 0 adds a line; any other known value adds nothing.
        if (record.getRecord().getOilpowerstatus() != -1 && record.getRecord().getOilpowerstatus() == 0) {
            hasData = true;
            sb.append(", ");
            sb.append(getString(R.string.engineDisabled));
        }
        if (record.getRecord().getChargestatus() != -1) {
            hasData = true;
            sb.append(", ");
            if (record.getRecord().getChargestatus() == 1)
                sb.append(getString(R.string.charging));
            else sb.append(getString(R.string.notCharging));
        }
        if (hasData) {
            buffer.append("\n");
            // Drops the leading ", ": for example ", armed, door closed" becomes "armed, door
            // closed".
            buffer.append(sb.substring(2));
        }

        // A negative value means no reading; otherwise it is shown with one decimal, e.g. 12.34
        // gives "12.3V".
        if (record.getRecord().getExternalpower() >= 0) {
            buffer.append("\n");
            buffer.append(getString(R.string.exVoltage)).append(":").append(String.format("%.1fV", record.getRecord().getExternalpower()));
        }
        if (!TextUtils.isEmpty(record.getRecord().getTemperature())) {
            buffer.append("\n");
            // The temperature arrives as a string and is parsed as a double, so a non-empty value
            // must be numeric.
            buffer.append(getStrByResId(R.string.temperature)).append(":").append(CalculateUtil.getTemperatureUnitDisplay(getActivity(), Double.parseDouble(record.getRecord().getTemperature())));
        }
        // The distance is measured from the user's last fix, so it is missing until a fix arrives.
        if (mLocation != null) {
            buffer.append("\n");
            double distance = CommonUtils.getDistance(mLocation.getLatitude(), mLocation.getLongitude(), latLng.latitude, latLng.longitude);
            buffer.append(getString(R.string.distance)).append(":").append(CalculateUtil.getMileageDisplay(getActivity(), distance));
        }
        // The info window is opened only when the marker is first added; later updates re-show it
        // only if it is still open.
        if (mMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.infoWindowAnchor(0.5f, 0.5f);
            markerOptions.position(latLng);
            markerOptions.title(buffer.toString());
            mMarker = mGoogleMap.addMarker(markerOptions);//添加到地图
            mMarker.showInfoWindow();//显示信息框
        }
        // The icon depends on status, icon type, ACC and engine-idle state, so it is reset on
        // every update.
        int iconId = MarkerIconUtil.getMarkerImgId(status, mDeviceEntry.getRecord().getIcontype(), record.getRecord().getAccstatus(), record.getRecord().getEngineidlestatus());
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(iconId));

        // Icons that show a heading rotate by course around their center; others stay upright,
        // anchored at the bottom center like a pin.
        if (!MarkerIconUtil.deviceIconNeedRotateOnMap(mDeviceEntry.getRecord().getIcontype(), iconId)) {
            mMarker.setRotation(0);
            mMarker.setAnchor(0.5f, 1.0f);
        } else {
            mMarker.setRotation(record.getRecord().getCourse());
            mMarker.setAnchor(0.5f, 0.5f);
        }
        mMarker.setPosition(latLng);
        mMarker.setTitle(buffer.toString());
        // Showing the window again redraws it with the new title; an open window would otherwise
        // keep the old text.
        if (mMarker.isInfoWindowShown()) {
            mMarker.showInfoWindow();
        }
        // The camera pans only when the device leaves the visible area, so the user's own zoom and
        // pan are kept.
        LatLngBounds latLngBounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
        if (!latLngBounds.contains(latLng)) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }

    }


    private void addLine(DeviceAndGpsoneEntry last, DeviceAndGpsoneEntry now) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.add(new LatLng(last.getRecord().getLat(), last.getRecord().getLng()));
        polylineOptions.add(new LatLng(now.getRecord().getLat(), now.getRecord().getLng()));
        // The segment needs resources for its color, so nothing is drawn once the fragment has
        // left its activity.
        if (getActivity() == null) {
            return;
        }
        // Speed strictly above the limit is red; equal or below is green.
        if (now.getRecord().getSpeed() > mDeviceEntry.getRecord().getOverspeed()) {
            polylineOptions.color(getResources().getColor(R.color.red));
        } else {
            polylineOptions.color(getResources().getColor(R.color.green));
        }

        polylineOptions.width(6);
        mGoogleMap.addPolyline(polylineOptions);
    }

    /**
     * -1 means polling is stopped, 0 means the next delayed run loads at once, and any other value
     * is the time in ms of the last poll.
     */
    long lastLoadTime = 0;
    private TextView tvRefreshTimer;
    private CountDownTimer timer;

    void loadTrackAfters() {
        // trackingInterval below 2 means the setting was 0 or less, so auto-refresh is off and no
        // poll is scheduled.
        if (trackingInterval < 2)
            return;
        // The delayed poll runs on the UI thread through the title view; onPause does not remove
        // it, it only returns when lastLoadTime is -1.
        mTabsTitleTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                if (lastLoadTime == -1) {
                    return;
                }
                // Example with an 11-second interval: a poll at t schedules this run at about
                // t+11000, which passes only if more than 11000 ms have gone by.
                if (lastLoadTime == 0 || (now - lastLoadTime) > (trackingInterval) * 1000) {
                    lastLoadTime = now;
                    loadDataTrack();
                }
            }
        }, trackingInterval * 1000);

    }

    /**
     * Shows the seconds left until the next poll in tvRefreshTimer, or the refresh-off text when
     * the countdown is shorter than 2 s.
     */
    class RefreshCountDownTimer extends CountDownTimer {
        private Context context;
        private TextView tv;
        private long refreshInterval;

        public RefreshCountDownTimer(Context context, TextView tv, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.tv = tv;
            this.context = context;
            this.tv.setVisibility(View.VISIBLE);
            refreshInterval = millisInFuture;
            // Below 2000 ms the setting was 0, so the refresh-off text is shown instead of a
            // countdown.
            if (refreshInterval < 2000 && context != null) {
                this.tv.setText(context.getResources().getString(R.string.refreshClose));
            }
        }


        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 10999 ms left shows 10.
            int seconds = (int) (millisUntilFinished / 1000);
            if (context == null) {
                return;
            }
            if (refreshInterval < 2000)
                this.tv.setText(context.getResources().getString(R.string.refreshClose));
            else
                this.tv.setText(String.format(context.getResources().getString(R.string.refreshTime), seconds + ""));
        }

        @Override
        public void onFinish() {
        }
    }

    private void quicklySetGeoFence() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The id is read once so the confirm handler uses the device shown when the dialog opened.
        final long deviceId = mDeviceEntry.getRecord().getDeviceid();
        String deviceName = mDeviceEntry.getRecord().getDevicename();
        builder.setMessage(String.format(getStrByResId(R.string.quickNewFenceTipsAndroid), deviceName));
        builder.setTitle(getStrByResId(R.string.confirm));
        builder.setPositiveButton(getStrByResId(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                queryQuickSetGeoFence(deviceId);
            }
        });
        builder.setNegativeButton(getStrByResId(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();

    }
    private void queryQuickSetGeoFence(long deviceId) {
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceid", deviceId + "");
        // The fence radius is fixed at 300 and the time zone is sent as an offset in minutes.
        params.put("radius", "300");
        params.put("tzOffset", DateUtil.getTimeZoneMinutes() + "");
        mOkgoUtil.loadData(TrackingFragment.this, new HttpPackageParams(Constants.Urls.urlQuicklySetGeoFence, params));
    }

    private void toNavigation() {
        if (!CommonUtils.checkGoogleMapExist(getActivity())) {
            showAppGoogleMapsInMarket();
        } else {
            // Navigates to the device's latest position, since updateMarker keeps mDeviceEntry's
            // coordinates current.
            String destLatLon = mDeviceEntry.getRecord().getLat() + "," + mDeviceEntry.getRecord().getLng();
            Uri navigationUri = Uri.parse("google.navigation:q=" + destLatLon);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationUri);
            mapIntent.setPackage(Constants.PACKAGE_GOOGLEMAP);
            startActivity(mapIntent);
        }
    }

    private void toStreetViewPage() {
        if (!CommonUtils.checkGoogleMapExist(getActivity())) {
            showAppGoogleMapsInMarket();
        } else {
            String destLatLon = mDeviceEntry.getRecord().getLat() + "," + mDeviceEntry.getRecord().getLng();
            // Opens street view at the device's latest coordinates in the Google Maps app, or
            // offers the store listing when the app is missing.
            Uri streetViewUri = Uri.parse("google.streetview:cbll=" + destLatLon);
            Intent intent = new Intent(Intent.ACTION_VIEW, streetViewUri);
            intent.setPackage(Constants.PACKAGE_GOOGLEMAP);
            startActivity(intent);
        }
    }

    public void showAppGoogleMapsInMarket() {
        showShortToast(getStrByResId(R.string.uninstallgooglemaptip));
        // Shows a hint, then opens the store page for the Google Maps package.
        CommonUtils.showAppInMarket(getActivity(), Constants.PACKAGE_GOOGLEMAP);
    }

    private void toCommandPage() {
        long deviceId = mDeviceEntry.getRecord().getDeviceid();
        String deviceName = mDeviceEntry.getRecord().getDevicename();
        DeviceAndGpsoneEntry.RecordBean record = new DeviceAndGpsoneEntry.RecordBean();
        // The id goes through RecordBean as an int, so the extra is sent as an int rather than a
        // long.
        record.setDeviceid((int) deviceId);
        record.setDevicename(deviceName);
        Intent intent = new Intent(getActivity(), DeviceCmdActivity.class);
        intent.putExtra("deviceid", record.getDeviceid());
        intent.putExtra("devicename", deviceName);
        startActivity(intent);
    }

    private void updateDeviceImage() {
        ImageView iv_header = (ImageView) findView(R.id.iv_header);
        // Uses the newest entry's vehicle picture; a null path is passed through safeToString
        // before loading.
        DeviceAndGpsoneEntry deviceEntry = mDeviceEntrys.get(mDeviceEntrys.size() - 1);
        if (deviceEntry != null) {
            ImageLoader.getInstance().displayImage(ItStringUtil.safeToString(
                    deviceEntry.getRecord().getVehiclepicture()), iv_header,
                    ImageOptions.getHeaderOptions(20));
        }
    }


}
