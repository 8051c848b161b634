/*
 * Shows one tracked device live on a Google map. Once the map is ready, the activity loads the
 * device's details, then repeats a track query on a countdown, moving a single device marker and
 * drawing a coloured segment from each previous point to the new one. Every server reply comes
 * back through onResponse, which dispatches on the request URL to the device, track, address,
 * geofence and POI handlers. The device details in mDeviceEntry must arrive before the marker is
 * drawn and before the command, navigation, street view and fence buttons act. Addresses go
 * through a shared cache with a switch between two geocoding paths, and a fused-location client
 * supplies the user's own position. Once lastLoadTime is -1, queryTrackData sends nothing.
 */
package com.lanvevan.tracker.ui.Device;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.ImageOptions;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.PoiListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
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

import okhttp3.Call;
import okhttp3.Response;

/**
 * 设备轨迹
 */
public class DeviceTrackActivity extends BaseActivity implements
        View.OnClickListener,
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private final static String TAG = "DeviceTrackActivity";
    /**
     * Snippet set on every POI marker; the device marker built in updateMarker gets none.
     */
    private static final String POI_WORD = "#POI#";

    /**
     * Title bar views, set in iniView and again by iniTitleViews; mTabsRightView1 and
     * mTabsRightTextView are looked up only in iniTitleViews.
     */
    public View mTabsBackView;
    public View mTabsRightView;
    public View mTabsRightTextView;
    public View mTabsRightView1; //右侧图表按钮
    public View mTabsTitleTv;

    /**
     * Device id from the "deviceid" extra; it stays 0 when the intent has no extras and is sent as
     * is in the device and track queries.
     */
    private int deviceId = 0;
    private String deviceName;
    /**
     * Start coordinates from the "lat" and "lng" extras; onMapReady centres on them only when both
     * are non-zero, so 0 also means none given.
     */
    private Double latFromExtra = 0d;
    private Double lngFromExtra = 0d;

    /**
     * Device details from the first successful device reply; they supply the overspeed limit, icon
     * type, picture and the coordinates used by navigation, street view and the command page, and
     * track replies never replace them.
     */
    public DeviceAndGpsoneEntry mDeviceEntry = null;
    /**
     * End of the last drawn track segment; each track reply draws a line from here to the new
     * point and then moves this forward.
     */
    private DeviceAndGpsoneEntry lastPoint;
    private DeviceAndGpsoneEntry.RecordBean deviceEntryFromExtra;
    /**
     * User's own position, from the last known location or the first fused update; while it is
     * set, the info window adds a distance line.
     */
    private Location mLocation = null;
    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap mGoogleMap = null;
    /**
     * Set by the locate button so the next location fix moves the camera once; reset after that
     * fix.
     */
    private boolean mMoveLocation = false;
    /**
     * Single device marker, created on the first updateMarker call and afterwards moved and
     * restyled in place.
     */
    private Marker mMarker = null;
    /**
     * Markers drawn for poiList, kept so they can be hidden, shown again or removed on a redraw.
     */
    private List<Marker> poiMarkerList = null;
    /**
     * POI records from the last POI reply; null means not loaded yet, and an empty list means the
     * server returned none.
     */
    private List<PoiListEntry.RecordBean> poiList = null;
    private CountDownTimer timer;
    /**
     * Time in millis of the last track load started by refreshTask; 0 means never, and -1 stops
     * all further track queries.
     */
    private long lastLoadTime = 0;
    /**
     * The "lat,lng" key most recently requested or served from the cache; cleared whenever the
     * geocoding provider changes.
     */
    private String lastAddressLatLng = "";
    /**
     * Last result handed to showAddress, empty or null results included.
     */
    private String address = null;
    private LinearLayout llyDeviceImage;
    private TextView tvExpireTips;
    private LinearLayout llyExpireTips;
    /**
     * Newest point to display; set to the device details first, then to each track reply.
     */
    private DeviceAndGpsoneEntry nowPoint;
    private TextView tvRefreshTimer;
    /**
     * Refresh interval in seconds, read from settings; startTimer turns it into milliseconds.
     */
    private int trackInterval;
    /**
     * Geocoding path in use; handleAddress switches it between the Google and Baidu values.
     */
    private String geoCodingProvider = Constants.Config.GEOCODING_GOOGLE;
    /**
     * Baidu-path address replies since the last switch; every tenth one sets the provider back to
     * Google.
     */
    private int baiduGeoCount = 0;
    /**
     * Current Google map type, read from settings in onMapReady and replaced by MapUtil on each
     * satellite button press.
     */
    private int googleMapType = 1;
    /**
     * Picture URL of the device, "" when it has none; set only by updateDeviceImage.
     */
    private String uriDeviceImage;
    /**
     * Topographic tile layer, created only when isNordicGPSMap is set and a provider is returned,
     * otherwise null; passed to MapUtil whenever the map type changes.
     */
    private TileOverlay tileOverlay;
    /**
     * Whether the expiry banner may be shown, read from settings in onCreate.
     */
    private boolean showExpireTips = false;

    // 距上次加载超过10秒时刷新轨迹，lastLoadTime为-1时停止
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            if (lastLoadTime == -1) {
                return;
            }
            // Zero means nothing has loaded yet, so the first run always queries. For example,
            // with lastLoadTime at 1,000, a run at 9,000 skips, while a run at 11,001 queries and
            // stores 11,001.
            if (lastLoadTime == 0 || now - lastLoadTime > 10000) {
                lastLoadTime = now;
                queryTrackData();
            }
        }
    };

    /**
     * Extras are read before super.onCreate, so deviceName and the start coordinates are set
     * before anything super.onCreate runs. The map loads asynchronously into onMapReady, while the
     * location client starts connecting at once and reports to onConnected or onConnectionFailed.
     * The refresh interval and the expiry-tip setting are read last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getIntent().getExtras() != null) {
            deviceId = getIntent().getExtras().getInt("deviceid");
            deviceName = getIntent().getExtras().getString("devicename");
            lngFromExtra = getIntent().getExtras().getDouble("lng");
            latFromExtra = getIntent().getExtras().getDouble("lat");
        }
        super.onCreate(savedInstanceState);
        // findFragmentById needs the layout holding R.id.map_track to be in place by now;
        // otherwise mapFragment is null and getMapAsync throws.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_track);
        mapFragment.getMapAsync(this);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        connect();
        trackInterval = SettingsUtil.getTrackingInterval(mShareData);
        showExpireTips = SettingsUtil.isShowExpireTips(mShareData);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        // Sets the layout and routes every map button to this activity's onClick; the expiry
        // banner and device picture views are kept in fields for later updates.
        setContentView(R.layout.activity_device_track);
        TextView titleTextView = findViewById(R.id.tabs_title);
        titleTextView.setText(deviceName);
        mTabsRightView = findViewById(R.id.tabs_right);
        mTabsRightView.setVisibility(View.VISIBLE);
        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);
        tvRefreshTimer = findViewById(R.id.tv_refreshtimer);
        setOnClickByView(findViewById(R.id.map_jiaotong_iv));
        setOnClickByView(findViewById(R.id.map_location_iv));
        setOnClickByView(findViewById(R.id.map_weixing_iv));
        setOnClickByView(findViewById(R.id.map_zoom_down_iv));
        setOnClickByView(findViewById(R.id.map_zoom_up_iv));
        setOnClickByView(findViewById(R.id.iv_command));
        setOnClickByView(findViewById(R.id.iv_navigation)); //导航
        setOnClickByView(findViewById(R.id.map_streetview_iv)); //街景
        setOnClickByView(findViewById(R.id.map_quick_geofence_iv));
        setOnClickByView(findViewById(R.id.iv_poi));
        setOnClickByView(findViewById(R.id.iv_header));

        mTabsTitleTv = findViewById(R.id.tabs_title);

        llyExpireTips = findViewById(R.id.lly_expiretips);
        llyDeviceImage = findViewById(R.id.lly_header);
        tvExpireTips = findViewById(R.id.tv_expiretips);
    }

    /**
     * Routes a view's clicks to onClick; the view must exist in the current layout or this throws.
     */
    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    /**
     * Starts the asynchronous connection; success arrives at onConnected, which begins locating.
     */
    public void connect() {
        LogUtil.e("地图应用开始连接.....");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the POI button state from settings, and isQuery true forces a fresh POI fetch
        // every time the screen returns.
        findViewById(R.id.iv_poi).setSelected(SettingsUtil.isShowPoi(mShareData));
        showPoi(true, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a positive load time becomes -1, which stops queryTrackData; while it is still 0,
        // track queries continue during the pause.
        if (lastLoadTime > 0) {
            lastLoadTime = -1;
        }
    }

    @Override
    public void onTitleLeftListener(View view) {
        DeviceTrackActivity.this.onBackPressed();
    }

    /**
     * 初始化标题
     */
    public void iniTitleViews() {
        mTabsBackView = findViewById(R.id.tabs_back);
        mTabsTitleTv = findViewById(R.id.tabs_title);
        mTabsRightView = findViewById(R.id.tabs_right);
        mTabsRightView1 = findViewById(R.id.tabs_right1);
        mTabsRightTextView = findViewById(R.id.tabs_right_tv);

        // The back view, when present, finishes the activity directly instead of going through
        // onClick.
        if (mTabsBackView != null) {
            mTabsBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceTrackActivity.this.finish();
                }
            });
        }
    }

    /**
     * Zooms the camera to level 15 on the device details' position. It needs both mDeviceEntry and
     * mGoogleMap; these exist because it runs only from the device reply, which is requested in
     * onMapReady.
     */
    private void iniGZUi() {
        LatLng location = new LatLng(mDeviceEntry.getRecord().getLat(),
                mDeviceEntry.getRecord().getLng());
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                location, 15));
    }

    /**
     * Builds the info window text for nowPoint one line at a time, then creates or updates the
     * device marker with that text and a status icon. It returns early until both nowPoint and the
     * device details exist, and every call also starts an address lookup for the point.
     */
    private void updateMarker() {
        if (nowPoint == null || mDeviceEntry == null) {
            return;
        }
        // Server time is the reference for every duration below, computed as servertime minus the
        // time of the change.
        long servertime = nowPoint.getRecord().getServertime();
        LatLng location = new LatLng(nowPoint.getRecord().getLat(), nowPoint.getRecord().getLng());
        loadDataAddress(location.latitude, location.longitude);
        StringBuffer contentSb = new StringBuffer();
        //设备状态
        int status = DeviceUtil.getStatus(nowPoint.getRecord().getSystime(), nowPoint.getRecord().getHearttime(), servertime, nowPoint.getRecord().getSpeed(), mDeviceEntry.getRecord().getOverspeed());
        String statusTxt = DeviceUtil.getStatusInfoTxt(status, nowPoint, this);
        LogUtil.e(status + "----" + statusTxt);
        // 有效期/激活状态修改
        if (!nowPoint.getRecord().isValidate()) {
            // Expiry outranks every other state, and a speed of -9 marks an unactivated device;
            // both replace the computed status text.
            statusTxt = getStrByResId(R.string.expired);
        } else if (nowPoint.getRecord().getSpeed() == -9) {
            statusTxt = getStrByResId(R.string.unactivated);
        }
        // 状态 Status
        contentSb.append(getString(R.string.status) + ":" + statusTxt);
        //时间 Time
        contentSb.append("\n");
        contentSb.append(getString(R.string.time) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(nowPoint.getRecord().getHearttime())));
        //驾驶人 Driver
        if (nowPoint.getRecord().getDriverinfo() != null && !TextUtils.isEmpty(nowPoint.getRecord().getDriverinfo().getId())
                && !TextUtils.isEmpty(nowPoint.getRecord().getDriverinfo().getName())) {
            contentSb.append("\n");
            contentSb.append(getStrByResId(R.string.driverName) + ":" + nowPoint.getRecord().getDriverinfo().getName());
            contentSb.append("\nID:" + nowPoint.getRecord().getDriverinfo().getId());
        }
        //发动机 engine +(发动机静止时间)
        if (nowPoint.getRecord().getAccstatus() == 1) {
            contentSb.append("\n");
            contentSb.append(getString(R.string.engine) + ":");
            contentSb.append(getStrByResId(R.string.on));
            // The time since the ACC change is added only when acctime is set and status is not 1.
            // For example, servertime 10,000,000 and acctime 9,400,000 give 600,000 ms to
            // describe.
            contentSb.append(nowPoint.getRecord().getAcctime() > 0 && status != 1 ? "(" + DateUtil.getTimeDescription(servertime - nowPoint.getRecord().getAcctime(), this) + ")" : "");
        } else if (nowPoint.getRecord().getAccstatus() == 0) {
            contentSb.append("\n");
            contentSb.append(getString(R.string.engine) + ":" + getString(R.string.off));
            // As in the on case, the duration is added only when acctime is positive and status is
            // not 1.
            contentSb.append(status != 1 ? nowPoint.getRecord().getAcctime() > 0 && status != 1 ? "(" + DateUtil.getTimeDescription(servertime - nowPoint.getRecord().getAcctime(), this) + ")" : "" : "");
        }
        //电池
        if (!TextUtils.isEmpty(nowPoint.getRecord().getBattery())) {
            contentSb.append("\n");
            contentSb.append(getStrByResId(R.string.battery) + ":" + nowPoint.getRecord().getBattery());
        }
        //空调
        if (nowPoint.getRecord().getAirconditionstatus() != -1) {
            contentSb.append("\n");
            if (nowPoint.getRecord().getAirconditionstatus() == 1) {
                contentSb.append(getString(R.string.airConditioner) + ":" + getStrByResId(R.string.on));
            } else {
                contentSb.append(getString(R.string.airConditioner) + ":" + getStrByResId(R.string.off));
            }
            contentSb.append(nowPoint.getRecord().getAirconditiontime() > 0 && status != 1 ? "(" + DateUtil.getTimeDescription(servertime - nowPoint.getRecord().getAirconditiontime(), this) + ")" : "");
        }
        //油量
        if (!TextUtils.isEmpty(nowPoint.getRecord().getFuel())) {
            contentSb.append("\n");
            contentSb.append(getStrByResId(R.string.fuel) + ":");
            // A value with % after its first character is shown as is. Any other value must parse
            // as a number and is shown as a volume, with the percentage in brackets when present.
            if (nowPoint.getRecord().getFuel().indexOf("%") > 0) {
                contentSb.append(nowPoint.getRecord().getFuel());
            } else {
                contentSb.append(CalculateUtil.getVolumeDisplay(this, Double.parseDouble(nowPoint.getRecord().getFuel())));
                if (!TextUtils.isEmpty(nowPoint.getRecord().getFuelpercentage())) {
                    contentSb.append("(");
                    contentSb.append(nowPoint.getRecord().getFuelpercentage());
                    contentSb.append(")");
                }
            }
        } else {
            if (!TextUtils.isEmpty(nowPoint.getRecord().getFuelpercentage())) {//没有绝对值就显示百分比
                contentSb.append("\n");
                contentSb.append(getStrByResId(R.string.fuel) + ":");
                // Without an absolute value, the percentage is written only if it has % after its
                // first character; the label line is added either way.
                if (nowPoint.getRecord().getFuelpercentage().indexOf("%") > 0) {
                    contentSb.append(nowPoint.getRecord().getFuelpercentage());
                }
            }
        }

        // Flags collect in sb, each prefixed with ", ", and are written together on one line.
        StringBuilder sb = new StringBuilder();
        boolean append = false;
        //布防撤防
        if (nowPoint.getRecord().getDefencestatus() != -1) {
            sb.append(", ");
            if (nowPoint.getRecord().getDefencestatus() == 1) {
                sb.append(getString(R.string.arming));
            } else {
                sb.append(getString(R.string.disarming));
            }
            append = true;
        }

        //车门状态
        if (nowPoint.getRecord().getDoorstatus() != -1) {
            sb.append(", ");
            if (nowPoint.getRecord().getDoorstatus() == 1) {
                sb.append(getString(R.string.doorOpen));
            } else {
                sb.append(getString(R.string.doorClosed));
            }
            append = true;
        }

        //停用状态
        if (nowPoint.getRecord().getOilpowerstatus() != -1) {
            // Only a value of 0 adds the disabled flag; other values add nothing.
            if (nowPoint.getRecord().getOilpowerstatus() == 0) {
                sb.append(", ");
                sb.append(getString(R.string.engineDisabled));
                append = true;
            }
        }

        //充电
        if (nowPoint.getRecord().getChargestatus() != -1) {
            sb.append(", ");
            if (nowPoint.getRecord().getChargestatus() == 1) {
                sb.append(getString(R.string.charging));
            } else {
                sb.append(getString(R.string.notCharging));
            }
            append = true;
        }

        if (append) {
            contentSb.append("\n");
            // substring(2) drops the leading separator; for example, ", Armed, Charging" becomes
            // "Armed, Charging".
            contentSb.append(sb.substring(2));
        }

        //外电源
        if (nowPoint.getRecord().getExternalpower() >= 0) {
            contentSb.append("\n");
            contentSb.append(getString(R.string.exVoltage) + ":" + String.format("%.1fV", nowPoint.getRecord().getExternalpower()));
        }

        //温度
        if (nowPoint.getRecord().getTemperaturelist() != null && nowPoint.getRecord().getTemperaturelist().size() > 0) {
            contentSb.append("\n");
            String temperatureList = null;
            StringBuilder stringBuilder = new StringBuilder();
            // Each reading must parse as a number; readings are joined with commas, and no comma
            // follows the last one.
            for (int i = 0; i < nowPoint.getRecord().getTemperaturelist().size(); i++) {
                stringBuilder.append(CalculateUtil.getTemperatureUnitDisplay(this, Double.parseDouble(nowPoint.getRecord().getTemperaturelist().get(i))));
                if (i != nowPoint.getRecord().getTemperaturelist().size() - 1) {
                    stringBuilder.append(",");
                }
            }
            temperatureList = stringBuilder.toString();
            contentSb.append(getStrByResId(R.string.temperature) + ":" + temperatureList);
        }
        //里程
        if (nowPoint.getRecord().getOdometer() > 0) {
            contentSb.append("\n");
            contentSb.append(getStrByResId(R.string.mileage) + ":" + CalculateUtil.getMileageDisplay(this, nowPoint.getRecord().getOdometer() / 1000));
        }
        if (mLocation != null) {
            contentSb.append("\n");
            // Straight-line distance from the user's position to the point, shown only once a
            // location is known.
            double dist = CommonUtils.getDistance(mLocation.getLatitude(), mLocation.getLongitude(), location.latitude, location.longitude);
            contentSb.append(getString(R.string.distance) + ":" + ItStringUtil.formatDistance(dist) + "km");
        }

        // The marker is created only once; later calls skip straight to restyling and moving the
        // existing marker.
        if (mMarker == null) {  //显示车辆模型
            MarkerOptions mo = new MarkerOptions();
            // The info window is anchored at the centre of the icon.
            mo.infoWindowAnchor(0.5f, 0.5f);
            mo.position(location);
            mo.title(contentSb.toString());
            mMarker = mGoogleMap.addMarker(mo);
            mMarker.showInfoWindow();
        }
        int markerImgId = MarkerIconUtil.getMarkerImgId(status, mDeviceEntry.getRecord().getIcontype(), nowPoint.getRecord().getAccstatus(), nowPoint.getRecord().getEngineidlestatus());
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(markerImgId));

        // icon type decides whether the marker follows the course
        if (MarkerIconUtil.deviceIconNeedRotateOnMap(mDeviceEntry.getRecord().getIcontype(), markerImgId)) {
            // Rotating icons are anchored at their centre so they turn in place; upright icons are
            // anchored at bottom centre so the pin tip sits on the point.
            mMarker.setRotation(nowPoint.getRecord().getCourse());
            mMarker.setAnchor(0.5f, 0.5f);
        } else {
            mMarker.setRotation(0);
            mMarker.setAnchor(0.5f, 1f);
        }

        mMarker.setPosition(location);
        mMarker.setTitle(contentSb.toString());
        // A window already on screen does not pick up the new title on its own, so calling
        // showInfoWindow again redraws it; a hidden window stays hidden.
        if (mMarker.isInfoWindowShown()) {
            mMarker.showInfoWindow();
        }
        // The camera pans only when the point leaves the visible area, so the user's own zoom and
        // pan are kept otherwise.
        if (!mGoogleMap.getProjection().getVisibleRegion().latLngBounds.contains(location)) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(location));
        }
    }


    /**
     * 加载设备头像
     */
    private void updateDeviceImage() {
        // nowPoint only gates the call; the picture comes from mDeviceEntry, and the device reply
        // sets both together.
        if (nowPoint == null) {
            hideDeviceImage();
            return;
        }
        uriDeviceImage = ItStringUtil.safeToString(mDeviceEntry.getRecord().getVehiclepicture());
        if (uriDeviceImage.isEmpty()) {
            hideDeviceImage();
            return;
        }

        ImageView imageView = findViewById(R.id.iv_header);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Loads the picture asynchronously into the header view using the header display options.
        imageLoader.displayImage(ItStringUtil.safeToString(uriDeviceImage), imageView, ImageOptions.getHeaderOptions(10));
        showDeviceImage();
    }

    private void showDeviceImage() {
        // Only INVISIBLE, the state set by hideDeviceImage, is changed.
        if (llyDeviceImage.getVisibility() == View.INVISIBLE) {
            llyDeviceImage.setVisibility(View.VISIBLE);
        }
    }

    private void hideDeviceImage() {
        llyDeviceImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until the map is ready, back included, since most actions use
        // mGoogleMap; the command, navigation, street view and fence actions also wait for the
        // device details.
        if (mGoogleMap == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tabs_back:
                finish();
                break;
            case R.id.map_jiaotong_iv:  //交通
                v.setSelected(!v.isSelected());
                mGoogleMap.setTrafficEnabled(!mGoogleMap.isTrafficEnabled());
                break;
            case R.id.map_location_iv: //定位
                // The flag makes the next fix recentre the camera; startLocation does nothing
                // until the client is connected.
                mMoveLocation = true;
                startLocation();
                break;
            case R.id.map_weixing_iv:   //卫星
                v.setSelected(!v.isSelected());
                // MapUtil receives the current type and returns the next one, which is kept for
                // the following press.
                googleMapType = MapUtil.choseGoogleMapType(mShareData, googleMapType, mGoogleMap, tileOverlay);
                break;
            case R.id.map_zoom_down_iv: //缩小
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.map_zoom_up_iv: //放大
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.iv_command: //车辆指令
                toCommandPage();
                break;
            case R.id.iv_navigation:  //导航
                toNavigation();
                break;
            case R.id.map_streetview_iv:  //街景
                toStreetViewPage();
                break;
            case R.id.map_quick_geofence_iv: //智能围栏
                quicklySetGeoFence();
                break;
            case R.id.iv_poi:
                // The new selection is saved, then showPoi hides the markers or shows existing
                // ones; isRefresh false reuses existing markers instead of rebuilding them.
                v.setSelected(!v.isSelected());
                SettingsUtil.setPoiShowSettings(mShareData, v.isSelected());
                showPoi(false, false);
                break;
            case R.id.iv_header:
                // The viewer opens only when a picture path is set.
                if (!uriDeviceImage.isEmpty()) {
                    Intent intent = new Intent(this, ImageShowActivity.class);
                    intent.putExtra("path", uriDeviceImage);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 刷新点击事件
     */
    public void onTitleRightListener(View v) {
        // Cancels any pending track request by its tag so only the new one remains, queries at
        // once, and restarts the countdown from the full interval.
        mProgressDialog.show();
        mOkgoUtil.cancelByTag("queryTrackData");
        queryTrackData();
        startTimer();
    }

    // 导航 Navigation Service
    private void toNavigation() {
        // Opens a navigation intent, bound to the Google Maps package, for the device details'
        // coordinates; without that app installed, a toast appears and the store page opens
        // instead.
        if (mDeviceEntry == null) return;
        if (!CommonUtils.checkGoogleMapExist(this)) {
            showAppGoogleMapsInMarket();
        } else {
            String uri = "google.navigation:q=" + mDeviceEntry.getRecord().getLat() + "," + mDeviceEntry.getRecord().getLng();
            Uri gmmIntentUri = Uri.parse(uri);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage(Constants.PACKAGE_GOOGLEMAP);
            startActivity(mapIntent);
        }
    }

    // 快速创建围栏
    private void quicklySetGeoFence() {
        if (mDeviceEntry == null) return;
        // The dialog captures the id and name now; confirming sends the request, and cancelling
        // just closes the dialog.
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
        final long deviceId = mDeviceEntry.getRecord().getDeviceid();
        final String deviceName = mDeviceEntry.getRecord().getDevicename();
        confirmDialog.setMessage(String.format(
                getStrByResId(R.string.quickNewFenceTipsAndroid),
                deviceName));
        confirmDialog.setTitle(getStrByResId(R.string.confirm));
        confirmDialog.setPositiveButton(getStrByResId(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                queryQuickSetGeoFence(deviceId);
            }
        });
        confirmDialog.setNegativeButton(getStrByResId(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        confirmDialog.create().show();
    }

    private void queryQuickSetGeoFence(long deviceId) {
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", deviceId + "");
        // The fence radius is fixed at 300, and the time zone offset is sent in minutes; the reply
        // only shows a success toast.
        params.put("radius", "300");
        params.put("tzOffset", DateUtil.getTimeZoneMinutes() + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlQuicklySetGeoFence, params));
    }

    public void startLocation() {
        LogUtil.e("地图应用开始定位.....");
        // Nothing happens before the client connects, and onConnected calls this again. With
        // permissions missing, a request goes out and the answer arrives in
        // onRequestPermissionsResult.
        if (mGoogleApiClient.isConnected()) {
            String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (!PermissionUtil.checkPermission(this, permission)) {
                PermissionUtil.askPermissions(this, Constants.PermissionRequestCode.LOCATION, permission);
            } else {
                locationSelf();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The LOCATION request code matches the code used in startLocation; only the first
            // permission's result is checked.
            case Constants.PermissionRequestCode.LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationSelf();
                }
                break;
        }
    }

    public void locationSelf() {
        // Turns on the my-location layer, takes the last known position at once, which can be
        // null, and asks for updates. onLocationChanged removes the request after the first fix,
        // so each call yields one fresh position.
        if (PermissionUtil.checkLocationPermission(this)) {
            mGoogleMap.setMyLocationEnabled(true);
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, createLocationRequest(), this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        LogUtil.e("地图应用连接成功.....");
        //连接成功后开始定位
        startLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtil.e("地图应用连接失败");
    }

    /**
     * Draws one 6-pixel segment between two points, red when the later point's speed exceeds the
     * device's overspeed limit and green otherwise. For example, with a limit of 80, a speed of 81
     * gives red and 80 gives green.
     */
    private void addLine(DeviceAndGpsoneEntry cur, DeviceAndGpsoneEntry next) {
        PolylineOptions ops = new PolylineOptions();
        ops.add(new LatLng(cur.getRecord().getLat(), cur.getRecord().getLng()));
        ops.add(new LatLng(next.getRecord().getLat(), next.getRecord().getLng()));
        //超速变红
        if (next.getRecord().getSpeed() > mDeviceEntry.getRecord().getOverspeed()) {
            ops.color(getResources().getColor(R.color.red));
        } else {
            ops.color(getResources().getColor(R.color.green));
        }
        ops.width(6);
        mGoogleMap.addPolyline(ops);
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void queryTrackData() {
        // -1 is the stop flag set in onDestroy, and in onPause when a load time was recorded.
        if (lastLoadTime == -1) {
            return;
        }
        Log.i(TAG, "#####################QueryTrackData#####################");
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", deviceId + "");
        params.put("maptype", Constants.Config.MAP_TYPE_GOOGLE);
        // The tag lets onTitleRightListener cancel a pending track request.
        mOkgoUtil.loadData(this, "queryTrackData", new HttpPackageParams(Constants.Urls.urlDeviceTrack, params));
    }

    /**
     * 通过经纬度获取对应地址
     *
     * @param latitude
     * @param longitude
     */
    private void loadDataAddress(double latitude, double longitude) {
        // The cache key is the text "lat,lng" built from the doubles; for example, 22.5 and 114.1
        // give "22.5,114.1". A cache hit is shown at once and no request is sent. Otherwise the
        // request always goes to urlProtrackAddress, whose reply onResponse handles as the Baidu
        // path; geoCodingProvider is only logged here.
        HashMap<String, String> params = new HashMap<>();
        String latLng = latitude + "," + longitude;
        String cacheAddress = AddressCache.get(latLng);
        if (!TextUtils.isEmpty(cacheAddress)) {
            Log.i(TAG, String.format("CacheHit:%s,%s", latitude, longitude));
            showAddress(cacheAddress);
            lastAddressLatLng = latLng;
            return;
        }
        params.put("latlng", latLng);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlProtrackAddress, params));
        Log.i(TAG, "Address provider:" + geoCodingProvider);
        lastAddressLatLng = latLng;
    }

    @Override
    public void onLocationChanged(Location location) {
        LogUtil.e("地图应用进入定位回调.....");
        if (location != null) {
            mLocation = location;
            if (mMoveLocation) {
                updateToNewLocation(location);
                mMoveLocation = false;
            }
            // Updates are removed after the first non-null fix, so each locationSelf call gives
            // one position.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } else {
            LogUtil.e("地图应用定位失败.....");
        }
    }


    private void updateToNewLocation(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    private LocationRequest createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000); // Update location every second
        locationRequest.setFastestInterval(1000);
        // Balanced power accuracy is used; since updates stop after the first fix, the one-second
        // rate matters only until that fix arrives.
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return locationRequest;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Device details are queried only at the end of this method, so their reply can already
        // use mGoogleMap in iniGZUi and updateMarker.
        mGoogleMap = googleMap;
        if (PermissionUtil.checkLocationPermission(this)) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        UiSettings uiSettings = mGoogleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);   //禁用谷歌的地图的按钮
        // Rotation gestures and the compass are off, keeping the map north-up under rotated device
        // icons.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // The whole window is custom: the marker title, which can span many lines, fills
                // the view_marker layout, and POI markers show their name the same way.
                View infoWindow = LayoutInflater.from(DeviceTrackActivity.this).inflate(R.layout.view_marker, null);
                TextView textView = infoWindow.findViewById(R.id.marker_content);
                textView.setText(marker.getTitle());
                return infoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Not used, because getInfoWindow always returns a view.
                return null;
            }
        });
        //北欧地形图版本：添加地形图图层，默认隐藏
        if (Constants.Config.isNordicGPSMap) {
            TileProvider tileProvider = MapUtil.getNorskTopokartTileProvider();
            if (tileProvider != null) {
                // zIndex 1 draws the tiles above the base map; the layer starts hidden and MapUtil
                // receives it when choosing the map type.
                tileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider).zIndex(1));
                tileOverlay.setVisible(false);
            }
        }
        googleMapType = SettingsUtil.getChoseGoogleMapType(mShareData);
        MapUtil.showMap(googleMapType, mGoogleMap, tileOverlay);
        // A zero in either coordinate counts as missing; otherwise the camera jumps, without
        // animation, to level 15.
        if (latFromExtra != 0 && lngFromExtra != 0) {
            LatLng latLng = new LatLng(latFromExtra, lngFromExtra);
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
        queryDeviceIniInfo();
        // A POI list that arrived before the map existed is drawn now.
        if (poiList != null) {
            showPoi(false, true);
        }
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        // Every reply lands here. The progress dialog is hidden first, and any result code other
        // than success ends with an error toast.
        super.onResponse(json, call, response, params);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlDeviceAndGpsone)) {
            mDeviceEntry = mGson.fromJson(json, DeviceAndGpsoneEntry.class);
            // All three names refer to the same entry, so the first track segment starts at the
            // device's reported position.
            nowPoint = lastPoint = mDeviceEntry;
            iniGZUi();
            updateMarker();
            updateDeviceImage();
            // The countdown starts only here and in onTitleRightListener, so periodic track
            // queries begin only after the device details arrive.
            startTimer();
            showExpireInfo(mDeviceEntry);
        } else if (params.getUrl().equals(Constants.Urls.urlDeviceTrack)) {
            nowPoint = mGson.fromJson(json, DeviceAndGpsoneEntry.class);
            updateMarker();
            // The line is drawn after the marker update, from the previous point, and then the new
            // point becomes the start of the next segment.
            addLine(lastPoint, nowPoint);
            lastPoint = nowPoint;
        } else if (params.getUrl().equals(Constants.Urls.urlGoogleAddress)) {
            handleAddress(Constants.Config.GEOCODING_GOOGLE, json, params);
        } else if (params.getUrl().equals(Constants.Urls.urlProtrackAddress)) {
            // Replies from both the Protrack and Baidu address URLs take the Baidu path.
            handleAddress(Constants.Config.GEOCODING_BAIDU, json, params);
        } else if (params.getUrl().equals(Constants.Urls.urlBaiduAddress)) {
            handleAddress(Constants.Config.GEOCODING_BAIDU, json, params);
        } else if (params.getUrl().equals(Constants.Urls.urlQuicklySetGeoFence)) {
            showShortToast(getString(R.string.success));
        } else if (params.getUrl().equals(Constants.Urls.urlPoiList)) {
            PoiListEntry poiListEntry = mGson.fromJson(json, PoiListEntry.class);
            if (poiListEntry != null && poiListEntry.getRecord() != null) {
                poiList = poiListEntry.getRecord();
                if (poiList == null) {
                    poiList = new ArrayList<>();
                }
                // isRefresh true removes the old POI markers and redraws every record from the new
                // list.
                showPoi(false, true);
            }
        }
    }

    /**
     * Shows the expiry banner only when the setting is on, the device came online after
     * ONLINE_BASETIME, and 1 to 30 days remain; every other case hides it with GONE.
     */
    private void showExpireInfo(DeviceAndGpsoneEntry mDeviceEntry) {
        if (!showExpireTips) {
            llyExpireTips.setVisibility(View.GONE);
            return;
        }
        if (mDeviceEntry.getRecord().getOnlinetime() < Constants.ONLINE_BASETIME.getTime()) {
            llyExpireTips.setVisibility(View.GONE);
            return;
        }
        long expireLeftTime = mDeviceEntry.getRecord().getExpiretime() - mDeviceEntry.getRecord().getServertime();
        if (expireLeftTime < 0) {
            llyExpireTips.setVisibility(View.GONE);
            return;
        }
        // There are 86,400,000 ms per day, and ceil turns any remainder into a whole day: 36 hours
        // left is 1.5 days and shows as 2, while exactly 0 ms gives 0 and hides the banner.
        int leftTimeDays = (int) Math.ceil((expireLeftTime) / 1.0 / 86400000.0);
        if (leftTimeDays <= 0 || leftTimeDays > 30) {//如果超过已经过期或者超过30天
            llyExpireTips.setVisibility(View.GONE);
            return;
        }
        // The {day} placeholder in the resource text is replaced by the day count.
        String tips = getStrByResId(R.string.deviceExpireDay).replace("{day}", leftTimeDays + "");
        tvExpireTips.setText(tips);
        llyExpireTips.setVisibility(View.VISIBLE);
    }

    /**
     * 获取车辆基本信息
     */
    private void queryDeviceIniInfo() {
        // Called from onMapReady; its reply sets mDeviceEntry and starts the track cycle.
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", ItStringUtil.safeToString(deviceId));
        params.put("maptype", Constants.Config.MAP_TYPE_GOOGLE);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceAndGpsone, params));
    }

    private void toStreetViewPage() {
        if (mDeviceEntry == null) return;
        if (!CommonUtils.checkGoogleMapExist(this)) {
            showAppGoogleMapsInMarket();
        } else {
            // Opens a street view intent for the device details' position, with the same app check
            // as navigation.
            String uri = "google.streetview:cbll=" + mDeviceEntry.getRecord().getLat() + "," + mDeviceEntry.getRecord().getLng();
            Uri gmmIntentUri = Uri.parse(uri);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage(Constants.PACKAGE_GOOGLEMAP);
            startActivity(mapIntent);
        }
    }

    private void toCommandPage() {
        if (mDeviceEntry == null) return;
        // Only the device id, narrowed to int, and the name reach the command page; the RecordBean
        // just carries them into the extras.
        long deviceId = mDeviceEntry.getRecord().getDeviceid();
        String deviceName = mDeviceEntry.getRecord().getDevicename();
        DeviceAndGpsoneEntry.RecordBean recordBean = new DeviceAndGpsoneEntry.RecordBean();
        recordBean.setDeviceid((int) deviceId);
        recordBean.setDevicename(deviceName);
        Intent intent = new Intent(this, DeviceCmdActivity.class);
        intent.putExtra("deviceid", recordBean.getDeviceid());
        intent.putExtra("devicename", recordBean.getDevicename());
        startActivity(intent);
    }

    //处理返回的地址
    private void handleAddress(String provider, String json, HttpPackageParams params) {
        // Parses an address reply according to its provider, caches non-empty results under the
        // request's lat,lng, counts Baidu replies, and finally shows whatever text was parsed.
        String addressStr;
        if (provider.equals(Constants.Config.GEOCODING_BAIDU)) {
            addressStr = CommonUtils.parseProtrackAddress(json);
            String latlng = params.getParams().get("latlng");
            if (!TextUtils.isEmpty(addressStr)) {
                AddressCache.put(latlng, addressStr);
            }
            //每取地址10次，换为google服务
            baiduGeoCount += 1;
            // On the 10th, 20th and each later tenth Baidu reply, the provider is set to Google
            // and the count restarts at 0.
            if (baiduGeoCount % 10 == 0) {
                //百度地址解析次数超过10次
                geoCodingProvider = Constants.Config.GEOCODING_GOOGLE;
                lastAddressLatLng = "";
                Log.i(TAG, "Change to Google GeoCoding");
                baiduGeoCount = 0;
            }
        } else {
            addressStr = CommonUtils.parseGoogleAddress(json);
            if (TextUtils.isEmpty(addressStr)) {//Google地址解析失败，换为百度地址服务
                geoCodingProvider = Constants.Config.GEOCODING_BAIDU;
                this.baiduGeoCount = 0;
                lastAddressLatLng = "";
                Log.i(TAG, "Change to Baidu GeoCoding");
                String latlng = params.getParams().get("latlng");
                String[] strLatlng = latlng.split(",");
                // The same coordinate is requested again. If it is cached by now, showAddress runs
                // at once, and the showAddress call below with the empty Google result then
                // changes only the address field, not the view.
                loadDataAddress(Double.parseDouble(strLatlng[0]), Double.parseDouble(strLatlng[1]));
            } else {
                AddressCache.put(params.getParams().get("latlng"), addressStr);
            }
        }
        showAddress(addressStr);
    }

    private void showAddress(String addressStr) {
        // Every result is recorded, but the view changes only for non-empty text, so a failed
        // lookup leaves the previous address on screen.
        address = addressStr;
        if (TextUtils.isEmpty(addressStr)) {
            return;
        }
        TextView tvAddress = (TextView) findViewById(R.id.tv_address);
        tvAddress.setText(addressStr);
        tvAddress.setVisibility(View.VISIBLE);
    }

    private void showPoi(boolean isQuery, boolean isRefresh) {
        // isQuery forces a server fetch, and isRefresh rebuilds markers instead of reshowing them.
        // With POIs switched off, existing markers are hidden and nothing is fetched. With them on
        // and a list loaded, an empty list shows a hint, existing markers are reshown unless
        // isRefresh is set, and otherwise old markers are removed and one marker is added per
        // record.
        if (!SettingsUtil.isShowPoi(mShareData)) {
            if (poiMarkerList != null) {
                for (Marker marker : poiMarkerList) {
                    marker.setVisible(false);
                }
            }
        } else {
            if (poiList == null || isQuery) {
                queryPoiList();
            } else {
                // A list that arrives before the map is drawn by onMapReady.
                if (mGoogleMap == null) {
                    return;
                }
                if (poiList.size() == 0) {
                    showShortToast(getStrByResId(R.string.noPoiHint));
                    return;
                }
                if (poiMarkerList != null && !isRefresh) {
                    for (Marker marker : poiMarkerList) {
                        marker.setVisible(true);
                    }
                } else {
                    // A non-empty marker list is emptied and reused; otherwise a new one sized for
                    // the records is created.
                    if (poiMarkerList != null && poiMarkerList.size() > 0) {
                        for (Marker marker : poiMarkerList) {
                            marker.remove();
                        }
                        poiMarkerList.clear();
                    } else {
                        poiMarkerList = new ArrayList<>(poiList.size());
                    }

                    PoiListEntry.RecordBean poiTemp;
                    for (int i = 0; i < poiList.size(); i++) {
                        poiTemp = poiList.get(i);
                        MarkerOptions mo = new MarkerOptions();
                        mo.position(new LatLng(poiTemp.getLat(), poiTemp.getLng()));
                        mo.title(poiTemp.getPoiname());
                        mo.anchor(0.5f, 1f);
                        mo.snippet(POI_WORD);
                        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(MarkerIconUtil.getPoiIcon(poiTemp.getIcon()))).getBitmap();
                        // Each POI icon resource is scaled to 90 by 90 pixels before use.
                        Bitmap result = Bitmap.createScaledBitmap(bitmap, 90, 90, false);
                        mo.icon(BitmapDescriptorFactory.fromBitmap(result));
                        Marker poiMarkerTemp = mGoogleMap.addMarker(mo);
                        poiMarkerList.add(poiMarkerTemp);
                    }
                }
            }
        }
    }


    private void queryPoiList() {
        HashMap<String, String> params = new HashMap<>();
        // The map type comes from the "AppMap" preference, defaulting to Google.
        params.put("maptype", mShareData.getString("AppMap", Constants.Config.MAP_TYPE_GOOGLE));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlPoiList, params));
    }

    public void showAppGoogleMapsInMarket() {
        // Shows the missing-app toast, then opens the Google Maps store page.
        showShortToast(getStrByResId(R.string.uninstallgooglemaptip));
        CommonUtils.showAppInMarket(this, Constants.PACKAGE_GOOGLEMAP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lastLoadTime = -1;//设置为-1就不加载数据了
        // Cancels pending requests registered under this activity as their tag.
        mOkgoUtil.cancelByTag(this);
        if (timer != null) {
            timer.cancel();
        }
        // Location updates are removed only while connected, and then the client disconnects.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
    }

    /**
     * 计算刷新的时间
     */
    private void startTimer() {
        // Any running countdown is cancelled, so only one timer drives refreshes.
        if (timer != null) {
            timer.cancel();
        }
        // For example, trackInterval 10 gives 10,300 ms, which the timer's constructor stretches
        // to 11,300.
        timer = new RefreshCountDownTimer(DeviceTrackActivity.this, tvRefreshTimer, trackInterval * 1000 + 300, 1000);
        timer.start();
    }

    /**
     * Countdown that shows the seconds left to the next refresh, sends a track query near its end,
     * then restarts itself from onFinish, so the cycle repeats until cancelled. An interval under
     * 2,000 ms, as with trackInterval 0 or 1, shows the refresh-off text and never queries.
     */
    class RefreshCountDownTimer extends CountDownTimer {
        private TextView tv;
        private Context context;
        /**
         * Requested interval before the extra second is added; compared with 2000 to decide
         * whether refresh is off.
         */
        private long interval;

        /**
         * @param millisInFuture    The refresh interval in millis; the countdown runs one second longer
         *                          and restarts itself in {@link #onFinish()}.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public RefreshCountDownTimer(Context context, TextView tv, long millisInFuture, long countDownInterval) {
            super(millisInFuture + 1000, countDownInterval);
            this.tv = tv;
            this.context = context;
            tv.setVisibility(View.VISIBLE);
            this.interval = millisInFuture;
            // A millisInFuture under 2000 ms shows the refresh-off text at once, before the first
            // tick.
            if (this.interval < 2000 && context != null) {
                tv.setText(context.getResources().getString(R.string.refreshClose));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (context == null) {
                return;
            }
            Log.i(TAG, "millisUntilFinished=" + millisUntilFinished);
            if (this.interval < 2000) {
                tv.setText(context.getResources().getString(R.string.refreshClose));
                return;
            }
            // The extra second is taken off again. For example, starting at 11,300 ms, the first
            // tick shows 10, and the tick with 2,000 to 2,999 ms left gives 1 and sends the query.
            int second = (int) (millisUntilFinished / 1000) - 1;
            if (second >= 0) {
                tv.setText(String.format(context.getResources().getString(R.string.refreshTime), second + ""));
            }
            if (second == 1) {
                queryTrackData();
            }
        }

        @Override
        public void onFinish() {
            // Restarts the same countdown, so the cycle runs until startTimer or onDestroy cancels
            // it.
            start();
        }
    }
}
