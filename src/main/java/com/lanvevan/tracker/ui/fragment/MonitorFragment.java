/*
 * Shows a customer's tracked devices on a Google map, refreshes their positions on a repeating
 * countdown, and offers per-device shortcuts and optional points of interest. When the fragment
 * resumes or its tab is shown, it requests the device list; handleMonitorInitialResponse keeps the
 * devices with usable GPS in mMarkerDatas, fits the camera, draws markers through updateMarker and
 * starts RefreshCountDownTimer. Each finish of that timer posts the monitor request so
 * handleMonitorResponse can copy fresh fields into the same DataBean objects and redraw. Server
 * replies arrive in onResponse, which dispatches on the request URL. Device markers carry their
 * device ID as snippet and POI markers carry POI_WORD; selecting a device marker sets
 * currentMarkerData, which the geofence, street view, navigation, command and picture actions
 * read. A GoogleApiClient gets the phone's own position once, used for the locate button and as
 * the camera fallback when no device has a position.
 */
package com.lanvevan.tracker.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.maps.android.ui.IconGenerator;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.common.ImageOptions;
import com.lanvevan.tracker.dto.DeviceNameBitmapDto;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.PoiListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Device.DeviceCmdActivity;
import com.lanvevan.tracker.ui.Device.DeviceFunctionsActivity;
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
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * <pre>
 * 首页“监控”
 * MonitorFragment
 * </pre>
 *
 */
public class MonitorFragment extends BaseFragment implements View.OnClickListener, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = "MonitorFragment";
    /**
     * Snippet given to every POI marker so click handling can tell POIs apart from device markers,
     * whose snippet is a numeric device ID.
     */
    private static final String POI_WORD = "#POI#";//兴趣点tag值

    private Location mLocation = null;
    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap mGoogleMap = null;
    private MapFragment mMapFragment;
    /**
     * Set by the locate button so the next location fix moves the camera; onLocationChanged clears
     * it after that one move.
     */
    private boolean mMoveLocation = false;
    /**
     * Device markers in creation order; showOneMarker steps through them by mMarkerIndex and
     * getMarkerByTag searches them by snippet, while POI markers live separately in poiMarkerList.
     */
    private List<Marker> mMarkers = null;
    /**
     * Position in mMarkers for the previous and next buttons; it can sit outside the list after a
     * reload, which showOneMarker wraps.
     */
    private int mMarkerIndex = 0;
    /**
     * Customer whose devices are loaded; 0 means none yet, which onResume treats as a reason to
     * reload, and onDestroy resets it to 0.
     */
    private long mCustomerId = 0;
    private ImageView ivGeofence, ivStreetview, ivCommand, ivNavigation;//快速围栏、街景
    private TextView tvAddress, tvRefreshTimer;
    private String lastAddressLatLng = "";
    private String address = null;

    private List<Marker> poiMarkerList = null;//当前显示的poi列表
    /**
     * Map type currently drawn; onResume compares it with the saved setting and redraws only when
     * they differ.
     */
    private int googleMapType = Constants.GoogleMapType.STREET;
    /**
     * Created in onMapReady only when Constants.Config.isNordicGPSMap is set and MapUtil returns a
     * provider, so it may stay null when passed to MapUtil.
     */
    private TileOverlay tileOverlay;
    /**
     * Last POI list from the server; null until the first reply, which tells showPoi it must
     * request the list first.
     */
    private List<PoiListEntry.RecordBean> poiList = null;

    /**
     * Switched between the two providers by handleAddress and only logged when an address is
     * requested; baiduGeoCount counts replies from the address service and restarts at each
     * switch.
     */
    private String geoCodingProvider = Constants.Config.GEOCODING_GOOGLE;
    private int baiduGeoCount = 0;
    /**
     * Refresh period in seconds, read from settings; startTimer turns it into milliseconds, and
     * below 2 the countdown shows refresh as closed and fetches nothing.
     */
    private int monitorInterval;

    /**
     * Last parsed device list; its record's server time is the reference for device status,
     * durations and expiry days, and it stays null until a list is parsed.
     */
    private CustomerDeviceAdnGpsEntry mDeviceEntry = null;

    /**
     * 车辆map列表，key=deviceid，实现车辆唯一
     */
    private Map<Integer, CustomerDeviceAdnGpsEntry.RecordBean.DataBean> mMarkerDatas = null;

    /**
     * 设备label图像，key=deviceid，避免重复刷新图像
     */
    private Map<Integer, Bitmap> bitmapDeviceLabels = null;
    /**
     * Data of the selected device marker, or null; the header, geofence, street view, navigation
     * and command actions return at once while it is null.
     */
    private CustomerDeviceAdnGpsEntry.RecordBean.DataBean currentMarkerData = null;

    long lastLoadTime = 0;//最后一次拉轨迹数据时间
    private LinearLayout llyDeviceImage;
    /**
     * Self-restarting countdown that drives the periodic refresh; startTimer cancels and replaces
     * it, onDestroy cancels it.
     */
    private CountDownTimer timer;
    /**
     * Device marker last clicked or stepped to; loadDataAddress reads its position and the header
     * picture reads its snippet.
     */
    private Marker mLastMarker = null;
    private LinearLayout llyExpireTips;
    private TextView tvExpireTips;
    /**
     * Read once in onActivityCreated; showExpireTips hides the tip whenever this is false.
     */
    private boolean showExpireTips = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "3  --  onCreateView()");
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_jk, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and the marker collections are created here, before the map callback or any load
        // can use them.
        iniView();
        // Above KitKat the map fragment is nested and found through the child fragment manager;
        // otherwise it is looked up in the activity's fragment manager.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mMapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        } else {
            mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        }
        // onMapReady arrives later; until then mGoogleMap is null, so onClick drops taps and
        // handleMonitorInitialResponse stores data without drawing.
        mMapFragment.getMapAsync(this);
        // The client reports to onConnected, which starts the one-shot location fix, and to
        // onConnectionFailed, which only logs.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API)
                .build();
        connect();
        monitorInterval = SettingsUtil.getMonitorInterval(mShareData);

        // Label bitmaps keyed by device ID, filled lazily by getMarkerIconBitmap.
        bitmapDeviceLabels = new HashMap<>(16);
        googleMapType = SettingsUtil.getChoseGoogleMapType(mShareData);

        showExpireTips = SettingsUtil.isShowExpireTips(mShareData);
    }

    /**
     * fragment的显示 与隐藏监听
     *
     * @param hidden true 隐藏 false 显示
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //hidden==false表示 跳转到当前fragment
        Log.e(TAG, getClass().getName() + "返回值" + hidden);
        // Reloads only when the fragment becomes visible while the shared
        // GpsApplication.mLoadCount is below 2; the counter is raised here and in onResume, so
        // once it reaches 2 showing the tab again keeps the current markers.
        if (!hidden && GpsApplication.mLoadCount < 2) {
            mCustomerId = GpsApplication.getInstance().getCustomAccInfo().getCustomerid();
            GpsApplication.mLoadCount++;

            // Map and marker list are cleared together so getMarkerByTag never returns a marker
            // that is no longer on the map, and updateMarker creates fresh ones.
            if (null != mGoogleMap) {
                mGoogleMap.clear();
            }
            mMarkers.clear();
            tvAddress.setVisibility(View.GONE);
            lastLoadTime = System.currentTimeMillis();
            setTitle(ItStringUtil.safeToString(GpsApplication.getInstance().getCustomAccInfo().getDevicename()));
            queryCustomerDevicesAndGpsone();
        }
    }

    private void iniView() {
        iniTitleViews();
        setTitle(getStrByResId(R.string.monitor));
        hideBackView();
        // The right tab button is shown as the manual refresh handled by the tabs_right case in
        // onClick.
        mTabsRightView.setVisibility(View.VISIBLE);
        ivGeofence = (ImageView) findView(R.id.map_quick_geofence_iv);
        ivStreetview = (ImageView) findView(R.id.map_streetview_iv);
        ivCommand = (ImageView) findView(R.id.iv_command);
        ivNavigation = (ImageView) findView(R.id.iv_navigation);
        llyDeviceImage = (LinearLayout) findView(R.id.lly_header);
        llyExpireTips = (LinearLayout) findView(R.id.lly_expiretips);
        tvExpireTips = (TextView) findView(R.id.tv_expiretips);
        setOnClickById(R.id.map_jiaotong_iv);
        setOnClickById(R.id.map_location_iv);
        setOnClickById(R.id.map_weixing_iv);
        setOnClickById(R.id.map_quick_geofence_iv);
        setOnClickById(R.id.map_streetview_iv);
        setOnClickById(R.id.iv_command);
        setOnClickById(R.id.iv_navigation);
        setOnClickById(R.id.map_zoom_down_iv);
        setOnClickById(R.id.map_zoom_up_iv);
        setOnClickById(R.id.tabs_right);
        setOnClickById(R.id.device_left);
        setOnClickById(R.id.device_right);
        setOnClickById(R.id.iv_poi);
        setOnClickById(R.id.iv_label);
        setOnClickById(R.id.iv_header);

        // Created here rather than at declaration, so iniView must run before any load, click or
        // map callback touches them.
        mMarkers = new ArrayList<Marker>();
        mMarkerDatas = new HashMap<>();
        tvRefreshTimer = (TextView) findView(R.id.tv_refreshtimer);
        tvAddress = (TextView) findView(R.id.tv_address);
    }

    @Override
    public void onClick(View v) {
        // Every action needs the map or data loaded for it, so taps before onMapReady are dropped
        // before reaching super.onClick.
        if (mGoogleMap == null) {
            return;
        }
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_header:
                if (mLastMarker == null) return;
                String snippet = mLastMarker.getSnippet();
                if (TextUtils.isEmpty(snippet)) {
                    return;
                }
                // A device marker's snippet is its device ID, which is the key of mMarkerDatas.
                currentMarkerData = mMarkerDatas.get(Integer.parseInt(snippet));
                if (currentMarkerData == null)
                    return;
                Intent intent = new Intent(getActivity(), ImageShowActivity.class);
                intent.putExtra("path", currentMarkerData.getVehiclepicture());
                startActivity(intent);
                break;
            case R.id.map_jiaotong_iv:
                v.setSelected(!v.isSelected());
                mGoogleMap.setTrafficEnabled(!mGoogleMap.isTrafficEnabled());
                break;
            case R.id.map_location_iv:
                // Setting the flag before startLocation makes the next fix move the camera and
                // lets startLocation ask for a new fix even when one is stored.
                mMoveLocation = true;
                startLocation();
                break;
            case R.id.iv_poi:
                v.setSelected(!v.isSelected());
                // The new choice is saved first because showPoi reads it from settings; with
                // reload false it reuses the fetched list or the existing markers.
                SettingsUtil.setPoiShowSettings(mShareData, v.isSelected());
                showPoi(false, false);
                break;
            case R.id.iv_label:
                v.setSelected(!v.isSelected());
                // Saved before redrawing because getMarkerIconBitmap reads the label setting while
                // rebuilding every device icon.
                SettingsUtil.setShowLabelOnMap(mShareData, v.isSelected());
                showLabelOnMap();
                break;
            case R.id.map_weixing_iv:
                // MapUtil switches from the current type and returns the new one; storing it lets
                // onResume skip a redraw when the saved setting already matches.
                v.setSelected(!v.isSelected());
                /**三种切换 类型 */
                googleMapType = MapUtil.choseGoogleMapType(mShareData, googleMapType, mGoogleMap, tileOverlay);

                break;
            case R.id.tabs_right:
                // Manual refresh: the dialog is hidden when a reply reaches onResponse, and both
                // the device list and the POI list are fetched again.
                mProgressDialog.show();
                queryCustomerDevicesAndGpsone();
                showPoi(true, true);
                break;
            case R.id.map_quick_geofence_iv: {
                //快速设置围栏
                quicklySetGeoFence();
                break;
            }
            case R.id.map_zoom_down_iv: {
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            }
            case R.id.map_zoom_up_iv: {
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            }
            case R.id.map_streetview_iv:
                //打开街景
                toStreetViewPage();
                break;
            case R.id.iv_navigation:
                //打开谷歌导航
                toNavigation();
                break;
            case R.id.iv_command:
                //打开指令页面
                toCommandPage();
                break;
            case R.id.device_left:
                //轮询车辆
                showOneMarker(false);
                break;
            case R.id.device_right:
                showOneMarker(true);
                break;
            default:
                break;
        }
    }

    private void toCommandPage() {
        if (currentMarkerData == null) return;
        long deviceid = currentMarkerData.getDeviceid();
        String devicename = currentMarkerData.getDevicename();
        // The device ID passes through a RecordBean, whose setter takes an int, so the extra is
        // sent as that int together with the name.
        DeviceAndGpsoneEntry.RecordBean dataBean = new DeviceAndGpsoneEntry.RecordBean();
        dataBean.setDeviceid((int) deviceid);
        dataBean.setDevicename(devicename);
        Intent intent = new Intent(getActivity(), DeviceCmdActivity.class);
        intent.putExtra("deviceid", dataBean.getDeviceid());
        intent.putExtra("devicename", devicename);
        startActivity(intent);
    }

    private void toNavigation() {
        if (currentMarkerData == null) return;
        if (!CommonUtils.checkGoogleMapExist(getActivity())) {
            showAppGoogleMapsInMarket();
            return;
        }
        // Builds "lat,lng" from the selected device, e.g. "22.5,114.05", for a google.navigation
        // URI aimed only at the Google Maps package; without that app the store page is shown
        // instead.
        String latLng = currentMarkerData.getLat() + "" + "," + currentMarkerData.getLng() + "";
        //谷歌导航位置使用经纬度
        Uri mapUri = Uri.parse("google.navigation:q=" + latLng);
        Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
        intent.setPackage(Constants.PACKAGE_GOOGLEMAP);
        startActivity(intent);
    }

    private void toStreetViewPage() {
        if (currentMarkerData == null) return;
        if (!CommonUtils.checkGoogleMapExist(getActivity())) {
            showAppGoogleMapsInMarket();
        } else {
            String latLng = currentMarkerData.getLat() + "" + "," + currentMarkerData.getLng() + "";
            // The same "lat,lng" pair as cbll opens street view at the device's last position.
            Uri mapUri = Uri.parse("google.streetview:cbll=" + latLng);
            Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
            intent.setPackage(Constants.PACKAGE_GOOGLEMAP);
            startActivity(intent);
        }
    }

    private void quicklySetGeoFence() {
        if (currentMarkerData == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The ID is captured before the dialog, so confirming targets the device selected when it
        // opened even if the selection changes or clears meanwhile.
        final long deviceId = currentMarkerData.getDeviceid();
        String devicename = currentMarkerData.getDevicename();
        builder.setMessage(String.format(getStrByResId(R.string.quickNewFenceTipsAndroid), devicename));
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


    /**
     * 轮询逻辑
     */

    private void showOneMarker(boolean isNext) {
        if (isNext) {
            // The index wraps in both directions. With 3 markers, next from 2 goes to 0 and
            // previous from 0 goes to 2; previous from an index left past the end by a reload with
            // fewer markers goes to the last one.
            if (mMarkerIndex >= mMarkers.size() - 1) {
                mMarkerIndex = 0;
            } else {
                mMarkerIndex++;
            }
        } else {
            if (mMarkerIndex <= 0 || mMarkerIndex >= mMarkers.size()) {
                mMarkerIndex = mMarkers.size() - 1;
            } else {
                mMarkerIndex--;
            }
        }
        // Checked after the index update: with no markers, next sets the index to 0 and previous
        // to -1, and a later previous from -1 wraps to the last marker.
        if (mMarkers.size() == 0) {
            return;
        }
        // Stepping does what a marker click does: show its info window, remember it, look up its
        // address, select it and show its picture, then centre the camera on it.
        Marker marker = mMarkers.get(mMarkerIndex);
        marker.showInfoWindow();
        mLastMarker = marker;
        loadDataAddress();
        selectMarker(marker);
        updateDeviceImage();
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lastLoadTime > 0) {
            lastLoadTime = -1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "######MonitorFragment onResume ###############");
        // Full reload when the shared load counter is below 2, when no customer is loaded yet, or
        // when the logged-in customer has changed; otherwise current markers are kept.
        if (GpsApplication.mLoadCount < 2 || mCustomerId == 0 || mCustomerId != GpsApplication.getInstance().getCustomAccInfo().getCustomerid()) {
            mCustomerId = GpsApplication.getInstance().getCustomAccInfo().getCustomerid();
            GpsApplication.mLoadCount++;

            if (null != mGoogleMap) {
                mGoogleMap.clear();
            }
            mMarkers.clear();
            tvAddress.setVisibility(View.GONE);
            lastLoadTime = System.currentTimeMillis();
            setTitle(ItStringUtil.safeToString(GpsApplication.getInstance().getCustomAccInfo().getDevicename()));
            queryCustomerDevicesAndGpsone();
        } else {
            lastLoadTime = 0;
            // Without a parsed list, for example after a failed first reply, the list is requested
            // again.
            if (mDeviceEntry == null) {
                queryCustomerDevicesAndGpsone();
            } else {
                loadTrackAfters();
            }
        }
        // Settings may have changed in another screen, so they are reread on every resume; the
        // interval only reaches the countdown at the next startTimer.
        monitorInterval = SettingsUtil.getMonitorInterval(mShareData);
        findView(R.id.iv_poi).setSelected(SettingsUtil.isShowPoi(mShareData));
        findView(R.id.iv_label).setSelected(SettingsUtil.isShowLabelOnMap(mShareData));
        // With POIs on, the list is fetched again and its reply rebuilds the markers; with POIs
        // off, existing POI markers are only hidden.
        showPoi(true, true);
        //判定地图模式
        int tempType = SettingsUtil.getChoseGoogleMapType(mShareData);
        // Only a change of the saved map type is applied, so a type already chosen with the button
        // is not redrawn.
        if (tempType != googleMapType) {
            googleMapType = tempType;
            MapUtil.showMap(tempType, mGoogleMap, tileOverlay);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lastLoadTime = -1;
        // Requests are sent with this fragment as their tag, and any still pending are cancelled
        // by that tag.
        mOkgoUtil.cancelByTag(this);
        mCustomerId = 0;
        // The timer restarts itself in onFinish, so it keeps running until it is cancelled here.
        if (timer != null) {
            timer.cancel();
        }
        // Updates are registered only after connecting, and removing them needs a connected
        // client.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }


    public void connect() {
        LogUtil.e("地图应用开始连接.....");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The my-location layer is turned on only with location permission; locationSelf turns it
        // on again if permission is granted later.
        if (PermissionUtil.checkLocationPermission(getActivity())) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        UiSettings uiSettings = mGoogleMap.getUiSettings();
        //不展示自带控件
        uiSettings.setMyLocationButtonEnabled(false);
        //不展示map tool bar
        uiSettings.setMapToolbarEnabled(false);
        //不使用手势旋转
        uiSettings.setRotateGesturesEnabled(false);
        //不展示指南针
        uiSettings.setCompassEnabled(false);
        // getInfoWindow returns a complete custom view showing the marker title, which for devices
        // is the multi-line text from buildInfowindowContent, so getInfoContents is not used.
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_marker, null);
                TextView tv = (TextView) view.findViewById(R.id.marker_content);
                tv.setText(marker.getTitle());
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker clickedMarker) {
                // Device markers hold their ID as snippet; 0 and -1 are treated as no device and
                // open nothing.
                long deviceid = ItStringUtil.safeToLong(clickedMarker.getSnippet());
                if (deviceid == 0 || deviceid == -1)
                    return;
                // The device ID is stored on the application before DeviceFunctionsActivity
                // starts, alongside the int extra.
                GpsApplication.getInstance().setAccDeviceId(deviceid);
                Intent intent = new Intent(getActivity(), DeviceFunctionsActivity.class);
                intent.putExtra("deviceid", (int) deviceid);
                startActivity(intent);
            }
        });
        mGoogleMap.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
            @Override
            public void onInfoWindowClose(Marker marker) {
                // Closing any info window clears the selection and hides the device shortcuts, the
                // tip, the address and the picture.
                unselectMarker();
            }
        });
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker clickedMarker) {
                // POI markers only toggle their own info window and never change the device
                // selection.
                if (POI_WORD.equals(clickedMarker.getSnippet())) {
                    //处理兴趣点
                    if (clickedMarker.isInfoWindowShown()) {
                        clickedMarker.hideInfoWindow();
                    } else {
                        clickedMarker.showInfoWindow();
                    }
                    return false;
                }

                // A second click on an open device marker closes it and clears the selection.
                if (clickedMarker.isInfoWindowShown()) {
                    clickedMarker.hideInfoWindow();
                    unselectMarker();
                } else {
                    //记录第一次点击的Marker
                    if (mLastMarker == null || (ItStringUtil.safeToInt(clickedMarker.getSnippet()) != ItStringUtil.safeToInt(mLastMarker.getSnippet()))) {
                        // Only a click on a different device than mLastMarker, with snippets
                        // compared as ints, replaces it and requests its address.
                        mLastMarker = clickedMarker;
                        loadDataAddress();
                    }
                    clickedMarker.showInfoWindow();
                    selectMarker(clickedMarker);
                    updateDeviceImage();
                }
                // Returning false lets the map also apply its default click behaviour.
                return false;
            }
        });

        // The extra tile overlay is added hidden above the base tiles (zIndex 1); MapUtil.showMap
        // decides its visibility from the chosen map type.
        if (Constants.Config.isNordicGPSMap) {
            TileProvider tileProvider = MapUtil.getNorskTopokartTileProvider();
            if (tileProvider != null) {
                tileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(tileProvider).zIndex(1));
                tileOverlay.setVisible(false);
            }
        }
        //初始化地图模式
        googleMapType = SettingsUtil.getChoseGoogleMapType(mShareData);

        MapUtil.showMap(googleMapType, mGoogleMap, tileOverlay);
        // Devices or POIs that arrived before the map was ready are drawn now.
        if (mDeviceEntry != null) {
            // The stored list is not drawn directly: it is requested again, and that reply draws
            // the markers and starts the countdown now that the map exists.
            queryCustomerDevicesAndGpsone();
        }
        if (poiList != null) {
            showPoi(false, true);
        }
    }

    /**
     * 选中点处理
     *
     * @param marker
     */
    private void selectMarker(Marker marker) {
        //切换marker ,重制界面状态，快速围栏,街景和指令跳转
        if (marker == null) {
            unselectMarker();
            return;
        }
        String snippet = marker.getSnippet();
        if (TextUtils.isEmpty(snippet)) {
            unselectMarker();
            return;
        }
        // Callers pass device markers only, whose snippet is a numeric device ID; a device no
        // longer in mMarkerDatas is handled as no selection.
        currentMarkerData = mMarkerDatas.get(Integer.parseInt(snippet));
        if (currentMarkerData == null) {
            unselectMarker();
            return;
        }
        // Shows the shortcut buttons, which act on currentMarkerData, then the expiry tip for that
        // device.
        ivGeofence.setVisibility(View.VISIBLE);
        ivStreetview.setVisibility(View.VISIBLE);
        ivCommand.setVisibility(View.VISIBLE);
        ivNavigation.setVisibility(View.VISIBLE);
        showExpireTips(currentMarkerData);
    }

    private void unselectMarker() {
        currentMarkerData = null;
        ivGeofence.setVisibility(View.GONE);
        ivStreetview.setVisibility(View.GONE);
        llyExpireTips.setVisibility(View.GONE);
        tvAddress.setVisibility(View.GONE);
        hideDeviceImage();
    }

    /**
     * 显示即将过期提示
     */
    private void showExpireTips(CustomerDeviceAdnGpsEntry.RecordBean.DataBean data) {
        if (!showExpireTips) {
            llyExpireTips.setVisibility(View.GONE);
            return;
        }
        // Devices whose online time is before Constants.ONLINE_BASETIME get no tip.
        if (data.getOnlinetime() < Constants.ONLINE_BASETIME.getTime()) {
            llyExpireTips.setVisibility(View.GONE);
            return;
        }
        // Time left is measured against the server time of the last device list, not the phone
        // clock.
        long leftTimes = data.getExpiretime() - mDeviceEntry.getRecord().getServertime();
        if (leftTimes < 0) {
            llyExpireTips.setVisibility(View.GONE);
            return;
        }
        // Days round up: 1.5 days left (129,600,000 ms) shows 2; exactly 0 ms gives 0 days and,
        // like anything over 30 days, hides the tip.
        int days = (int) Math.ceil(leftTimes / 1.0 / (1000 * 3600 * 24));
        if (days <= 0 || days > 30) {
            llyExpireTips.setVisibility(View.GONE);
            return;
        }
        String text = getStrByResId(R.string.deviceExpireDay).replace("{day}", "" + days);
        tvExpireTips.setText(text);
        llyExpireTips.setVisibility(View.VISIBLE);
    }

    private LocationRequest createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        // Interval 0 asks for fixes as soon as they come, limited to one per second by the fastest
        // interval; onLocationChanged removes the updates after the first fix anyway.
        locationRequest.setInterval(0);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return locationRequest;
    }

    /**
     * 更新位置
     *
     * @param location
     */
    private void updateToNewLocation(Location location) {
        LatLng currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(currentPosition));
    }

    @Override
    public void onConnected(Bundle bundle) {
        LogUtil.e("地图应用连接成功.....");
        startLocation();
    }

    public void startLocation() {
        LogUtil.e("地图应用开始定位.....");
        // Does nothing until the client is connected; onConnected calls this again once it is.
        if (mGoogleApiClient.isConnected()) {
            // Once a fix exists it is kept and no new updates are requested, except for the locate
            // button, which asks for a fresh fix to move the camera to.
            if (mLocation != null && !mMoveLocation) {
                return;
            }
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (PermissionUtil.checkPermission(getActivity(), permissions)) {
                locationSelf();
            } else {
                PermissionUtil.askPermissions(getActivity(), Constants.PermissionRequestCode.LOCATION, permissions);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Constants.PermissionRequestCode.LOCATION: {
                // Only the first result, the fine location permission in the order startLocation
                // asks for, decides whether location starts.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationSelf();
                }
            }
        }
    }

    public void locationSelf() {
        if (PermissionUtil.checkLocationPermission(getActivity())) {
            if (mGoogleMap != null) {
                mGoogleMap.setMyLocationEnabled(true);
            }
            // The last known fix is stored at once so the camera fallback in
            // handleMonitorInitialResponse can use it before an update arrives; it may be null.
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // Updates keep arriving until onLocationChanged receives the first non-null fix and
            // removes them.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    createLocationRequest(),
                    this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtil.e("地图应用连接失败");
    }

    @Override
    public void onLocationChanged(Location location) {
        LogUtil.e("地图应用进入定位回调.....");
        if (location != null) {
            // The stored fix is what later keeps startLocation from requesting again unless the
            // locate button set mMoveLocation.
            mLocation = location;
            if (mMoveLocation) {
                updateToNewLocation(mLocation);
                mMoveLocation = false;
            }
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } else {
            LogUtil.e("地图应用定位失败.....");
        }
    }


    private void loadDataAddress() {
        HashMap<String, String> params = new HashMap<>();
        // Needs mLastMarker to be set; every caller sets it or checks it before calling.
        double lat = mLastMarker.getPosition().latitude;
        double lng = mLastMarker.getPosition().longitude;
        // The cache key is the marker position as full double text, e.g. "22.543096,114.057865",
        // so a cached address only matches the exact same coordinates.
        String latlng = lat + "," + lng;
        String address = AddressCache.get(latlng);
        if (!TextUtils.isEmpty(address)) {
            Log.i(TAG, String.format("CacheHit:%s,%s", lat, lng));
            showAddress(address);
            lastAddressLatLng = latlng;
            return;
        }

        // On a cache miss the request goes to the urlProtrackAddress service, whose reply
        // handleAddress treats as the GEOCODING_BAIDU case; geoCodingProvider is only logged here.
        params.put("latlng", latlng);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlProtrackAddress, params));
        Log.i(TAG, "Address provider:" + geoCodingProvider);
        lastAddressLatLng = latlng;
    }

    /**
     * 请求车辆放入地图的设备和gpsone
     */
    private void queryCustomerDevicesAndGpsone() {
        HashMap<String, String> params = new HashMap<>();
        // Uses the customer ID set in onResume or onHiddenChanged; the reply is handled by
        // handleMonitorInitialResponse.
        params.put("customerid", ItStringUtil.safeToString(Long.valueOf(mCustomerId)));
        params.put("maptype", Constants.Config.MAP_TYPE_GOOGLE);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCustomerDeviceAndGpsone, params));
    }

    /**
     * 快速设置围栏
     */
    private void queryQuickSetGeoFence(long deviceId) {
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", "" + deviceId);
        // Asks the server for a fence of radius 300 around the device, with the local time-zone
        // offset in minutes; success only shows a toast.
        params.put("radius", "300");
        params.put("tzOffset", "" + DateUtil.getTimeZoneMinutes());
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlQuicklySetGeoFence, params));
    }

    /**
     * 按时间间隔刷新
     */
    private void loadDataMonitor() {
        HashMap<String, String> params = new HashMap<>();
        params.put("customerid", ItStringUtil.safeToString(Long.valueOf(mCustomerId)));
        params.put("maptype", Constants.Config.MAP_TYPE_GOOGLE);
        // Same customer and map type as the initial load plus a comefrom value; the reply goes to
        // handleMonitorResponse, which only updates devices already loaded.
        params.put("comefrom", "MonitorFragment");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMonitor, params));
    }


    @Override
    public void onResponse(String content, Call call, Response response, HttpPackageParams params) {
        super.onResponse(content, call, response, params);
        // The progress dialog is hidden for every reply, including the periodic refreshes that
        // never showed it.
        hideProgressDialog();
        // A non-success result code shows its error text and stops, leaving markers, caches and
        // the POI list as they were.
        if (HttpUtils.getResultByJson(content) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(content), getActivity()));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlCustomerDeviceAndGpsone)) {
            handleMonitorInitialResponse(content);
        } else if (params.getUrl().equals(Constants.Urls.urlGoogleAddress)) {
            handleAddress(Constants.Config.GEOCODING_GOOGLE, content, params);
        } else if (params.getUrl().equals(Constants.Urls.urlProtrackAddress)) {
            handleAddress(Constants.Config.GEOCODING_BAIDU, content, params);
        } else if (params.getUrl().equals(Constants.Urls.urlMonitor)) {
            handleMonitorResponse(content);
        } else if (params.getUrl().equals(Constants.Urls.urlQuicklySetGeoFence)) {
            showShortToast(getString(R.string.success));
        } else if (params.getUrl().equals(Constants.Urls.urlPoiList)) {
            // A reply with a record replaces the POI list and rebuilds the POI markers; an empty
            // list is reported by showPoi.
            PoiListEntry result = mGson.fromJson(content, PoiListEntry.class);
            if (result != null && result.getRecord() != null) {
                poiList = result.getRecord();
                if (poiList == null) {
                    poiList = new ArrayList<>();
                }
                showPoi(false, true);
            }

        }
    }

    /**
     * 显示/隐藏Poi
     * reload true :重新加载,false:按设置显示/隐藏
     * rebuild：按最新POI列表重新加载
     */
    private void showPoi(boolean reload, boolean rebuild) {
        // Hiding only makes POI markers invisible, so turning POIs back on can reuse them without
        // a rebuild.
        if (!SettingsUtil.isShowPoi(mShareData)) {
            if (poiMarkerList != null) {
                for (Marker marker : poiMarkerList) {
                    marker.setVisible(false);
                }
            }
            return;
        }
        // Fetching returns here; the reply calls showPoi(false, true), which builds the markers
        // from the new list.
        if (poiList == null || reload) {
            queryPoiList();
            return;
        }

        // An empty list turns the POI setting and its button off and tells the user there are no
        // POIs.
        if (poiList.size() == 0) {
            showShortToast(getStrByResId(R.string.noPoiHint));
            SettingsUtil.setPoiShowSettings(mShareData, false);
            findView(R.id.iv_poi).setSelected(false);
            return;
        }

        // With rebuild false, markers built earlier are only shown again; with rebuild true they are
        // rebuilt from the latest list, once the map is ready (onMapReady builds them otherwise).
        if (mGoogleMap == null) {
            return;
        }
        if (poiMarkerList != null && !rebuild) {
            for (Marker marker : poiMarkerList) {
                marker.setVisible(true);
            }
            return;
        }

        //清除旧的marker
        if (poiMarkerList != null && poiMarkerList.size() > 0) {
            // Old markers are removed from the map before the list is reused, so a rebuild never
            // leaves duplicate POIs.
            for (Marker marker : poiMarkerList) {
                marker.remove();
            }
            poiMarkerList.clear();
        } else {
            poiMarkerList = new ArrayList<>(poiList.size());
        }

        //新建poi 结点
        for (int i = 0; i < poiList.size(); i++) {
            PoiListEntry.RecordBean recordBean = poiList.get(i);
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(recordBean.getLat(), recordBean.getLng()));
            options.title(recordBean.getPoiname());
            // Anchoring at bottom centre puts the icon's lower edge on the POI position.
            options.anchor(0.5f, 1);
            options.snippet(POI_WORD);
            BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(MarkerIconUtil.getPoiIcon(recordBean.getIcon()));
            // Every POI icon is scaled to 90 by 90 pixels regardless of its drawable size.
            Bitmap bm = Bitmap.createScaledBitmap(bd.getBitmap(), 90, 90, false);
            options.icon(BitmapDescriptorFactory.fromBitmap(bm));
            Marker marker = mGoogleMap.addMarker(options);
            poiMarkerList.add(marker);
        }

    }


    /**
     * 显示、隐藏标记旁的Label
     */
    private void showLabelOnMap() {
        // Redraws every device icon; getMarkerIconBitmap reads the label setting for each one.
        updateMarker();
    }


    /**
     * 根据设备状态、图标类型、ACC状态、发动机怠速状态获取地图Icon，并根据配置决定是否在图标旁显示Label
     *
     * @param data   设备的数据
     * @param status 设备的状态
     * @return
     */
    private DeviceNameBitmapDto getMarkerIconBitmap(CustomerDeviceAdnGpsEntry.RecordBean.DataBean data, int status) {
        //1、不显示Label
        if (!SettingsUtil.isShowLabelOnMap(mShareData)) {
            // Without labels the icon depends on status, icon type, ACC and idle state, and is
            // anchored at its centre (0.5, 0.5).
            int drawableId = MarkerIconUtil.getMarkerImgId(status, data.getIcontype(), data.getAccstatus(), data.getEngineidlestatus());
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), drawableId);
            //给定的车辆类型且车辆非静止或异常状态下，车辆图标需要根据方向旋转
            if (MarkerIconUtil.deviceIconNeedRotateOnMap(data.getIcontype(), drawableId)) {
                bitmap = rotateBitmap(bitmap, data.getCourse());
            }
            return new DeviceNameBitmapDto(bitmap, 0.5f, 0.5f);

        } else {
            //2、先尝试从缓存获取设备名图片
            Bitmap devicenamebitmap = bitmapDeviceLabels.get(data.getDeviceid());
            // Label bitmaps are cached by device ID, so later refreshes reuse the label first made
            // for that device.
            if (devicenamebitmap == null) {
                IconGenerator iconGenerator = new IconGenerator(getActivity());
                // Set the text style to the default bubble
                iconGenerator.setStyle(IconGenerator.STYLE_DEFAULT);
                // Set the rotation to 90 degrees
                iconGenerator.setRotation(90);

                // Anything in the negative range will not rotate the content with the marker (the rotation is not inherited)
                iconGenerator.setContentRotation(-90);
                // Rendering a label happens once per device ID; the result is cached before
                // drawing.
                devicenamebitmap = iconGenerator.makeIcon(data.getDevicename());
                bitmapDeviceLabels.put(data.getDeviceid(), devicenamebitmap);
            }
            //3、根据状态读取图标属性，根据图标属性读取车辆图标
            int drawableId = MarkerIconUtil.getMarkerImgId(status, data.getIcontype(), data.getAccstatus(), data.getEngineidlestatus());
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), drawableId);
            //给定的车辆类型且车辆非静止或异常状态下，车辆图标需要根据方向旋转
            if (MarkerIconUtil.deviceIconNeedRotateOnMap(data.getIcontype(), drawableId)) {
                bitmap = rotateBitmap(bitmap, data.getCourse());
            }
            //4、合成图标和label
            int combinheight = devicenamebitmap.getHeight() > bitmap.getHeight() ? devicenamebitmap.getHeight() : bitmap.getHeight();//合图的高度取车辆图标和文本label较高者的高度
            float labelTop = (combinheight - devicenamebitmap.getHeight()) / 2F;//文本label在合图中垂直居中
            // The combined image is label width plus icon width wide, as tall as the taller part,
            // and uses the icon's bitmap config.
            Bitmap combinebitmap = Bitmap.createBitmap(devicenamebitmap.getWidth() + bitmap.getWidth(), combinheight, bitmap.getConfig());
            Canvas canvas = new Canvas(combinebitmap);
            canvas.drawBitmap(bitmap, 0, combinheight - bitmap.getHeight(), null);//0、combinheight-bitmap.getHeight() 车辆图标的左上角坐标，距离位图左边0,距离位图顶部为位图 - bitmap.getHeight()
            //文本label与车辆图标重叠15像素
            canvas.drawBitmap(devicenamebitmap, bitmap.getWidth() - 15, labelTop, null);
            //锚点取车辆图标的中心
            float infowindowanchorx = bitmap.getWidth() / 2f / (devicenamebitmap.getWidth() + bitmap.getWidth());
            float infowindowanchory = (combinheight - bitmap.getHeight() + bitmap.getHeight() / 2f) / combinheight;
            return new DeviceNameBitmapDto(combinebitmap, infowindowanchorx, infowindowanchory);
        }
    }

    private void handleAddress(String addressProvider, String content, HttpPackageParams params) {
        String address;
        if (addressProvider.equals(Constants.Config.GEOCODING_BAIDU)) {
            address = CommonUtils.parseProtrackAddress(content);
            // The key comes from the request's own params, so the address is cached under the
            // coordinates it was asked for even if the selection has moved on.
            String key = params.getParams().get("latlng");
            if (!TextUtils.isEmpty(address)) {
                AddressCache.put(key, address);
            }
            // Every tenth reply from this service sets geoCodingProvider back to GEOCODING_GOOGLE
            // and restarts the count.
            baiduGeoCount++;
            if (baiduGeoCount % 10 == 0) {
                geoCodingProvider = Constants.Config.GEOCODING_GOOGLE;
                lastAddressLatLng = "";
                Log.i(TAG, "Change to Google GeoCoding");
                baiduGeoCount = 0;
            }
        } else {
            address = CommonUtils.parseGoogleAddress(content);
            // An empty result switches geoCodingProvider to GEOCODING_BAIDU and requests the
            // address again at once for mLastMarker.
            if (TextUtils.isEmpty(address)) {
                geoCodingProvider = Constants.Config.GEOCODING_BAIDU;
                baiduGeoCount = 0;
                lastAddressLatLng = "";
                Log.i(TAG, "Change to Baidu GeoCoding");
                loadDataAddress();
            } else {
                AddressCache.put(params.getParams().get("latlng"), address);
            }
        }
        // An empty address leaves the address view as it was; showAddress only stores it.
        showAddress(address);
    }

    private void showAddress(String address) {
        this.address = address;
        if (TextUtils.isEmpty(address)) {
            return;
        }
        tvAddress.setText(address);
        tvAddress.setVisibility(View.VISIBLE);
    }

    /**
     * 处理监控页面的response
     *
     * @param content
     */
    private void handleMonitorInitialResponse(final String content) {
        Log.i("##############", "###########" + content);
        try {
            // If parsing throws, mDeviceEntry keeps the value it had before and nothing is redrawn.
            mDeviceEntry = mGson.fromJson(content, CustomerDeviceAdnGpsEntry.class);
        } catch (Exception e) {
            Log.e(TAG, "获取客户设备和gpsone数据转换json出错,data=" + content);
            return;
        }
        if (mDeviceEntry == null || mDeviceEntry.getRecord() == null || mDeviceEntry.getRecord().getData() == null) {
            return;
        }
        // mMarkerDatas is rebuilt only after a parse that yields data; a device listed twice keeps
        // its last entry.
        mMarkerDatas.clear();
        for (int i = 0; i < mDeviceEntry.getRecord().getData().size(); i++) {
            CustomerDeviceAdnGpsEntry.RecordBean.DataBean data = mDeviceEntry.getRecord().getData().get(i);
            // A speed of -9 or a failed validity flag keeps the device off the map and out of
            // later periodic updates.
            if (data.getSpeed() == -9 || !data.isValidate()) {
                continue;//gps数据不是最新的不显示在地图上
            }
            mMarkerDatas.put(data.getDeviceid(), data);
        }

        LatLngBounds.Builder builder = LatLngBounds.builder();//自动缩放并拉近到合适的地图可视区域
        int validCount = 0;
        LatLng latLng = null;
        for (int i = 0; i < mDeviceEntry.getRecord().getData().size(); i++) {
            CustomerDeviceAdnGpsEntry.RecordBean.DataBean data = mDeviceEntry.getRecord().getData().get(i);
            // gps数据不是最新的不显示在地图上
            if (data.getSpeed() == -9 || !data.isValidate()) {
                continue;
            }
            latLng = new LatLng(data.getLat(), data.getLng());
            builder.include(latLng);
            validCount++;
        }

        // The device data is stored even when the map is not ready yet; onMapReady then loads it
        // again to draw the markers and start the timer.
        if (mGoogleMap == null) {
            return;
        }
        // Two or more positions are fitted with 120 px padding; one position is zoomed to level
        // 15; none falls back to the phone's fix at level 15 if there is one, otherwise the camera
        // stays.
        if (validCount >= 2) {
            final LatLngBounds latLngBounds = builder.build();
            try {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 120));
            } catch (IllegalStateException ex) {
                //Exception java.lang.IllegalStateException: Map size should not be 0. Most likely, layout has not yet occured for the map view.  Either wait until layout has occurred or  wait until the map has been measured
                final View mapView = mMapFragment.getView();
                // Fitting bounds throws before the map view has been laid out, so the move is
                // retried on the next global layout, with the listener removed first so it runs
                // once.
                if (mapView.getViewTreeObserver().isAlive()) {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // removeGlobalOnLayoutListener is the method name before Jelly Bean.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 120));
                        }
                    });
                }
            }
        } else if (validCount == 1) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        } else {
            if (mLocation != null) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), 15));
            }
        }
        // Markers, the refresh countdown and loadTrackAfters start only with a ready map;
        // otherwise onMapReady triggers another load.
        updateMarker();
        startTimer();
        loadTrackAfters();
    }

    /**
     * 处理按时间间隔刷新返回值
     *
     * @param content
     */

    private void handleMonitorResponse(final String content) {
        CustomerDeviceAdnGpsEntry temp = mGson.fromJson(content, CustomerDeviceAdnGpsEntry.class);
        if (temp == null || temp.getRecord() == null || temp.getRecord().getData() == null) {
            return;
        }
        // Periodic data is merged into the list from the initial load, so without that list the
        // reply is dropped.
        if (mDeviceEntry == null || mDeviceEntry.getRecord() == null) {
            return;
        }
        // Server time is updated first because status, durations and expiry days are computed from
        // it.
        mDeviceEntry.getRecord().setServertime(temp.getRecord().getServertime());
        for (int i = 0; i < temp.getRecord().getData().size(); i++) {
            CustomerDeviceAdnGpsEntry.RecordBean.DataBean data = temp.getRecord().getData().get(i);
            // setValidate(true) runs before the check, so only a speed of -9 or a device missing
            // from mMarkerDatas skips an entry; devices absent from the initial load are never
            // added here.
            data.setValidate(true);
            CustomerDeviceAdnGpsEntry.RecordBean.DataBean dataMap = mMarkerDatas.get(data.getDeviceid());
            // gps数据不是最新的不显示在地图上
            if (data.getSpeed() == -9 || !data.isValidate() || dataMap == null) {
                continue;
            }
            // Fields are copied onto the DataBean held in mMarkerDatas, so currentMarkerData, the
            // same object when selected, sees the new values too.
            dataMap.setGpstime(data.getGpstime()); //gps时间
            dataMap.setSystime(data.getSystime()); //系统时间
            dataMap.setHearttime(data.getHearttime()); //心跳时间
            dataMap.setLat(data.getLat()); //纬度
            dataMap.setLng(data.getLng()); //经度
            dataMap.setSpeed(data.getSpeed()); //速度
            dataMap.setCourse(data.getCourse()); //方向
            dataMap.setStatus(data.getStatus()); //状态
            dataMap.setAccstatus(data.getAccstatus()); //acc状态
            dataMap.setAcctime(data.getAcctime()); //acc时间点
            dataMap.setBattery(data.getBattery()); //电量值
            dataMap.setChargestatus(data.getChargestatus()); //充电状态
            dataMap.setDefencestatus(data.getDefencestatus()); //布防状态
            dataMap.setDoorstatus(data.getDoorstatus()); //车门状态
            dataMap.setExternalpower(data.getExternalpower()); //外部电压
            dataMap.setOilpowerstatus(data.getOilpowerstatus()); //油电状态
            dataMap.setTemperature(data.getTemperature()); //温度
            dataMap.setAirconditionstatus(data.getAirconditionstatus()); //空调状态
            dataMap.setAirconditiontime(data.getAirconditiontime()); //可能的空调开启时间
            dataMap.setHasobddata(data.getHasobddata()); //是否有obd的数据
            dataMap.setFuel(data.getFuel()); // 接口返回油量值（单位毫升或%）
            dataMap.setFuelpercentage(data.getFuelpercentage()); //油量百分比
            dataMap.setEngineidlestatus(data.getEngineidlestatus()); //引擎怠速状态
            dataMap.setEngineidlestarttime(data.getEngineidlestarttime()); //引擎怠速开始时间
            dataMap.setOdometer(data.getOdometer()); //里程 单位为米
            dataMap.setTemperaturelist(data.getTemperaturelist());
            dataMap.setDriverinfo(data.getDriverinfo()); //司机信息
        }
        // Redraws markers with the merged values, which also refreshes an open info window and the
        // address.
        updateMarker();
        loadTrackAfters();
    }

    /**
     * 更新marker点
     */
    private void updateMarker() {
        if (mMarkerDatas == null) {
            return;
        }
        for (Map.Entry<Integer, CustomerDeviceAdnGpsEntry.RecordBean.DataBean> entry : mMarkerDatas.entrySet()) {
            // Read at the start of each pass, so when the loop reaches the selected device,
            // oldPoint is its position before this refresh moves it.
            LatLng oldPoint = null;
            if (mLastMarker != null) {
                oldPoint = new LatLng(mLastMarker.getPosition().latitude, mLastMarker.getPosition().longitude);
            }
            long serverTime = mDeviceEntry.getRecord().getServertime();
            CustomerDeviceAdnGpsEntry.RecordBean.DataBean data = entry.getValue();
            // Status is derived by DeviceUtil from system time, heartbeat time, server time, speed
            // and overspeed, and chooses both the icon and the text.
            int status = DeviceUtil.getStatus(data.getSystime(), data.getHearttime(), serverTime, data.getSpeed(), data.getOverspeed());
            // 获取设备标记
            Marker mk = getMarkerByTag(data.getDeviceid());
            LatLng latLng = new LatLng(data.getLat(), data.getLng());
            //info
            String content = buildInfowindowContent(data, serverTime, status);
            // A device gets a marker the first time it is drawn; its snippet is set to its ID so
            // later passes find it through getMarkerByTag instead of adding another.
            if (mk == null) {
                // 创建设备标记图标
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title(content);
                mk = mGoogleMap.addMarker(markerOptions);
                mk.setSnippet(ItStringUtil.safeToString(data.getDeviceid()));
                mMarkers.add(mk);
            }
            // 刷新设备标记属性
            DeviceNameBitmapDto dto = getMarkerIconBitmap(data, status);
            // Icon, anchors, position and title are reset on every pass, so a label toggle or
            // status change redraws existing markers; both anchors are the icon centre so the
            // window pointer sits on the vehicle.
            mk.setIcon(BitmapDescriptorFactory.fromBitmap(dto.getBitmap()));
            //infowindow显示的倒三角的位置
            mk.setInfoWindowAnchor(dto.getInfoWindowAnchorX(), dto.getInfoWindowAnchorY());
            //图标锚点，根据图片信息设置
            mk.setAnchor(dto.getInfoWindowAnchorX(), dto.getInfoWindowAnchorY());
            mk.setPosition(latLng);
            mk.setTitle(content);
            // An open info window shows the old title until shown again, so it is reopened to pick
            // up the new text, and the picture is refreshed with it.
            if (mk.isInfoWindowShown()) {
                try {
                    mk.showInfoWindow();
                    updateDeviceImage();
                } catch (Exception e) {
                }

            }
            // The address is fetched again only while it is shown, for the selected marker, when
            // it moved by at least 0.000001 degrees in latitude or longitude.
            if (tvAddress.getVisibility() == View.VISIBLE) {
                if (mLastMarker != null && mLastMarker == mk) {
                    if (oldPoint != null && !(equal(oldPoint.latitude, latLng.latitude) && equal(oldPoint.longitude, latLng.longitude))) {
                        loadDataAddress();
                    }
                }
            }

        }
    }

    private void updateDeviceImage() {
        if (currentMarkerData == null) {
            hideDeviceImage();
            return;
        }
        // No picture URL hides the header; otherwise ImageLoader loads it into iv_header and the
        // header is shown.
        String url = ItStringUtil.safeToString(currentMarkerData.getVehiclepicture());
        if (url.isEmpty()) {
            hideDeviceImage();
            return;
        }
        ImageView ivHeader = (ImageView) findView(R.id.iv_header);
        ImageLoader.getInstance().displayImage(url, ivHeader, ImageOptions.getHeaderOptions(10));
        showDeviceImage();
    }

    private void showDeviceImage() {
        if (llyDeviceImage.getVisibility() == View.INVISIBLE) {
            llyDeviceImage.setVisibility(View.VISIBLE);
        }
    }

    private void hideDeviceImage() {
        // INVISIBLE rather than GONE keeps the header's space in the layout, and showDeviceImage
        // acts only from that state.
        llyDeviceImage.setVisibility(View.INVISIBLE);
    }

    private boolean equal(double d1, double d2) {
        double delta = 0.000001;
        // Tolerance is exclusive: values 0.0000005 apart count as equal, values 0.000002 apart do
        // not.
        return d1 - d2 > -(delta) && d1 - d2 < delta;
    }

    /**
     * 组装显示的标题
     *
     * @param data       设备信息
     * @param servertime 当前服务器时间
     * @param status     状态
     * @return
     */
    private String buildInfowindowContent(CustomerDeviceAdnGpsEntry.RecordBean.DataBean data, long servertime, int status) {
        StringBuilder contentBuilder = new StringBuilder();
        // First line is name(type); the time line shows the heartbeat time and the status line
        // uses the entry's server time.
        contentBuilder.append(String.format("%s(%s)\n", ItStringUtil.safeToString(data.getDevicename()), data.getDevicetype()));
        String statusTxt = DeviceUtil.getStatusInfoTxt(status, mDeviceEntry.getRecord().getServertime(), data, getActivity());
        contentBuilder.append(getStrByResId(R.string.time) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(data.getHearttime())) + "\n");
        contentBuilder.append(getStrByResId(R.string.status) + ":" + statusTxt);

        // The driver is listed only when both ID and name are non-empty.
        if (data.getDriverinfo() != null && !TextUtils.isEmpty(data.getDriverinfo().getId()) && !TextUtils.isEmpty(data.getDriverinfo().getName())) {
            contentBuilder.append("\n");
            contentBuilder.append(getStrByResId(R.string.driverName) + ":" + data.getDriverinfo().getName());
            contentBuilder.append("\nID:" + data.getDriverinfo().getId());
        }
        // ACC 1 or 0 adds an engine on/off line and other values add none; servertime minus
        // acctime is appended as a duration only when acctime is set and status is not 1.
        if (data.getAccstatus() == 1) {
            contentBuilder.append("\n");
            contentBuilder.append(getString(R.string.engine) + ":" + getStrByResId(R.string.on));
            // 状态为1时不显示持续时长
            contentBuilder.append((data.getAcctime() > 0 && status != 1) ? "(" + DateUtil.getTimeDescription(servertime - data.getAcctime(), getActivity()) + ")" : "");
        } else if (data.getAccstatus() == 0) {
            contentBuilder.append("\n");
            contentBuilder.append(getString(R.string.engine) + ":" + getStrByResId(R.string.off));
            // 状态为1时不显示持续时长
            if (status != 1) {
                contentBuilder.append((data.getAcctime() > 0 && status != 1) ? "(" + DateUtil.getTimeDescription(
                        servertime - data.getAcctime(), getActivity()) + ")" : "");
            }
        }
        // 电量
        if (!TextUtils.isEmpty(data.getBattery())) {
            contentBuilder.append("\n");
            contentBuilder.append(getStrByResId(R.string.battery) + ":" + data.getBattery());
        }

        // 空调
        if (data.getAirconditionstatus() != -1) {
            // An air-conditioner status of -1 adds no line; otherwise on/off with a duration under
            // the same acctime-style rule.
            contentBuilder.append("\n");
            if (data.getAirconditionstatus() == 1) {
                contentBuilder.append(getString(R.string.airConditioner) + ":" + getStrByResId(R.string.on));
            } else {
                contentBuilder.append(getString(R.string.airConditioner) + ":" + getStrByResId(R.string.off));
            }
            contentBuilder.append((data.getAirconditiontime() > 0 && status != 1) ? "(" + DateUtil.getTimeDescription(servertime - data.getAirconditiontime(), getActivity()) + ")" : "");
        }

        // 油量
        if (!TextUtils.isEmpty(data.getFuel())) {
            contentBuilder.append("\n");
            contentBuilder.append(getStrByResId(R.string.fuel) + ":");
            // A fuel value with % after its first character is shown as it is; otherwise it must
            // parse as a number and is shown as a volume, with the percentage in brackets when
            // present.
            if (data.getFuel().indexOf("%") > 0) {
                contentBuilder.append(data.getFuel());
            } else {
                contentBuilder.append(CalculateUtil.getVolumeDisplay(getActivity(),
                        Double.parseDouble(data.getFuel())));
                if (!TextUtils.isEmpty(data.getFuelpercentage())) {
                    contentBuilder.append("(");
                    contentBuilder.append(data.getFuelpercentage());
                    contentBuilder.append(")");
                }
            }
        } else {
            // With no fuel value, a percentage alone still gives a fuel line.
            if (!TextUtils.isEmpty(data.getFuelpercentage())) {
                contentBuilder.append("\n");
                contentBuilder.append(getStrByResId(R.string.fuel) + ":");
                contentBuilder.append(data.getFuelpercentage());
            }
        }

        // 布防 车门 熄火 充电//合到一行
        boolean hasExtra = false;
        // Each present item is prefixed with ", " and substring(2) drops the first one, so ", A,
        // B" becomes "A, B"; a status of -1 adds nothing.
        StringBuilder subContentBuilder = new StringBuilder();
        if (data.getDefencestatus() != -1) {
            subContentBuilder.append(", ");
            if (data.getDefencestatus() == 1) {
                subContentBuilder.append(getString(R.string.arming));
            } else {
                subContentBuilder.append(getString(R.string.disarming));
            }
            hasExtra = true;
        }
        if (data.getDoorstatus() != -1) {
            subContentBuilder.append(", ");
            if (data.getDoorstatus() == 1) {
                subContentBuilder.append(getString(R.string.doorOpen));
            } else {
                subContentBuilder.append(getString(R.string.doorClosed));
            }
            hasExtra = true;
        }
        // The oil/power status adds an item only when it is 0.
        if (data.getOilpowerstatus() != -1) {
            if (data.getOilpowerstatus() == 0) {
                subContentBuilder.append(", ");
                subContentBuilder.append(getString(R.string.engineDisabled));
                hasExtra = true;
            }
        }
        if (data.getChargestatus() != -1) {
            subContentBuilder.append(", ");
            if (data.getChargestatus() == 1) {
                subContentBuilder.append(getString(R.string.charging));
            } else {
                subContentBuilder.append(getString(R.string.notCharging));
            }
            hasExtra = true;
        }
        if (hasExtra == true) {
            contentBuilder.append("\n");
            contentBuilder.append(subContentBuilder.substring(2));
        }

        // External power of 0 or more is shown with one decimal, e.g. 12.34 as 12.3V; negative
        // values leave the line out.
        if (data.getExternalpower() >= 0) {
            contentBuilder.append("\n");
            contentBuilder.append(getString(R.string.exVoltage) + ":" + String.format("%.1fV", data.getExternalpower()));
        }

        // Each temperature must parse as a number; the formatted values are joined with commas on
        // one line.
        if (data.getTemperaturelist() != null && data.getTemperaturelist().size() > 0) {
            contentBuilder.append("\n");
            StringBuilder tempBuilder = new StringBuilder();
            for (int i = 0; i < data.getTemperaturelist().size(); i++) {
                tempBuilder.append(CalculateUtil.getTemperatureUnitDisplay(
                        getActivity(),
                        Double.parseDouble(data.getTemperaturelist().get(i))));
                if (i != data.getTemperaturelist().size() - 1) {
                    tempBuilder.append(",");
                }
            }
            contentBuilder.append(getStrByResId(R.string.temperature) + ":" + tempBuilder.toString());
        }
        // The odometer, in metres by the update code above, is divided by 1000 before formatting;
        // 0 leaves the line out.
        if (data.getOdometer() > 0) {
            contentBuilder.append("\n");
            contentBuilder.append(getStrByResId(R.string.mileage) + ":" + CalculateUtil.getMileageDisplay(getActivity(), data.getOdometer() / 1000));
        }
        return contentBuilder.toString();
    }

    /**
     * 旋转图片
     *
     * @param bitmap
     * @param orientationDegree
     * @return
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float orientationDegree) {

        if (bitmap == null)
            return null;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // Rotation is about the origin, and createBitmap sizes the result to the rotated bounds,
        // so icons grow at angles that are not multiples of 90.
        matrix.setRotate(orientationDegree);

        Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        // When createBitmap hands back the source itself it is kept; otherwise the source is
        // recycled because only the rotated copy is used.
        if (tempBitmap.equals(bitmap)) {
            return tempBitmap;
        }
        bitmap.recycle();
        return tempBitmap;
    }

    /**
     * A toast explains why, then the store page for the Google Maps package is opened.
     */
    public void showAppGoogleMapsInMarket() {
        showShortToast(getStrByResId(R.string.uninstallgooglemaptip));
        CommonUtils.showAppInMarket(getActivity(), Constants.PACKAGE_GOOGLEMAP);
    }

    private Marker getMarkerByTag(int deviceid) {
        // Linear search by snippet parsed as int; null makes updateMarker create a marker for the
        // device.
        for (int i = 0; i < mMarkers.size(); i++) {
            Marker mk = mMarkers.get(i);
            if (ItStringUtil.safeToInt(mk.getSnippet()) == deviceid) {
                return mk;
            }
        }
        return null;
    }

    void loadTrackAfters() {
        if (monitorInterval < 2) {
            return;
        }
    }


    /**
     * 请求兴趣点数据
     */
    private void queryPoiList() {
        HashMap<String, String> params = new HashMap<>();
        // Map type comes from the AppMap preference, defaulting to Google.
        params.put("maptype", mShareData.getString("AppMap", Constants.Config.MAP_TYPE_GOOGLE));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlPoiList, params));
    }


    /**
     * 启动刷新剩余时间TextView的 倒数Timer
     */
    private void startTimer() {
        // Cancelling first keeps a single countdown running after repeated loads.
        if (timer != null) {
            timer.cancel();
        }
        // Example: interval 10 s gives 10,300 ms here and 11,300 ms in the timer; interval 1 gives
        // 1,300, below 2,000, so refresh shows as closed and is never fetched.
        timer = new RefreshCountDownTimer(getActivity(), tvRefreshTimer, monitorInterval * 1000 + 300, 1000);
        timer.start();
    }

    /**
     * Counts the refresh interval down on tvRefreshTimer and, on each finish, posts the monitor
     * request and restarts itself, so it repeats until cancelled.
     */
    class RefreshCountDownTimer extends CountDownTimer {
        private TextView tv;
        private Context context;
        private long refreshInterval;

        /**
         * @param millisInFuture    刷新间隔（毫秒），实际倒计时再多1秒
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public RefreshCountDownTimer(Context context, TextView text, long millisInFuture, long countDownInterval) {
            // One extra second is added so the first tick, after onTick subtracts one, shows the
            // full interval in seconds.
            super(millisInFuture + 1000, countDownInterval);
            tv = text;
            this.context = context;
            tv.setVisibility(View.VISIBLE);
            refreshInterval = millisInFuture;
            if (refreshInterval < 2000 && context != null) {
                tv.setText(context.getResources().getString(R.string.refreshClose));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (context == null) {
                return;
            }
            if (refreshInterval < 2000) {
                tv.setText(context.getResources().getString(R.string.refreshClose));
                return;
            }
            // Example: 11,300 ms left shows 10 and 1,300 ms shows 0; under one second gives -1 and
            // the text is left unchanged.
            int time = (int) (millisUntilFinished / 1000) - 1;
            if (time >= 0) {
                tv.setText(String.format(context.getResources().getString(R.string.refreshTime), "" + time));
            }
        }

        @Override
        public void onFinish() {
            // Below 2,000 ms the timer still loops, only showing the closed text, without
            // requesting data.
            if (refreshInterval >= 2000) {
                loadDataMonitor();
            }
            // start() reruns the same countdown, so the next one begins while the reply to this
            // refresh is still pending.
            start();
        }
    }
}
