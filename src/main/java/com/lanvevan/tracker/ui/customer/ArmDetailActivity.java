/*
 * Shows one alarm on a Google map. iniData reads the alarm id and optional customer id, and
 * iniView starts the map, the GoogleApiClient connection and the zoom and map-type buttons.
 * onResume requests the alarm detail until one has loaded. The map and the reply can arrive in
 * either order, so onMapReady, onResponse and onConnected all call updateMarker, which returns
 * early until both the entry and the map exist. updateMarker fills one marker's title with the
 * alarm text and starts an address lookup, served from AddressCache or the server, shown under the
 * map.
 */
package com.lanvevan.tracker.ui.customer;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.ArmDetailEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.AddressCache;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.utils.SettingsUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class ArmDetailActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    private final String TAG = "--ArmDetailActivity--";

    private MapFragment mMapFragment;
    private Location mLocation = null;
    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap mGoogleMap = null;
    private boolean mMoveLocation = false;
    private Marker mMarker = null;
    /**
     * Stays null until a detail reply with a record arrives; onResume uses this to decide whether
     * to query again.
     */
    private ArmDetailEntry entry = null;
    /**
     * Set only when the Nordic tile map is enabled and a provider exists. Otherwise null is passed
     * on to MapUtil.
     */
    private TileOverlay tileOverlay;

    /**
     * Read from extra "id"; 0 closes the activity in iniData.
     */
    private long mArmId;
    /**
     * Optional; queryAlarmDetail sends it only when it is positive.
     */
    private long alarmCustomerId;

    /**
     * Switched to the Baidu value when a Google address reply yields no address.
     */
    private String geoCodingProvider = Constants.Config.GEOCODING_GOOGLE;

    /**
     * Replaced in onMapReady by the saved type, then by each press of the map-type button.
     */
    private int googleMapType = Constants.GoogleMapType.STREET; //google地图样式

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_arm_detial);
        mArmId = getIntent().getLongExtra("id", 0);
        alarmCustomerId = getIntent().getLongExtra("customerid", 0);
        // An id of 0 means no alarm was passed, so the screen closes.
        if (mArmId == 0) {
            finish();
        }
    }

    @Override
    protected void iniView() {
        super.iniView();
        TextView mTitle = (TextView) findViewById(R.id.tabs_title);
        mTitle.setText(getString(R.string.alarmDetail));

        mMapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered asynchronously to onMapReady.
        mMapFragment.getMapAsync(this);

        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

        findViewById(R.id.map_weixing_iv).setOnClickListener(this);
        findViewById(R.id.map_zoom_up_iv).setOnClickListener(this);
        findViewById(R.id.map_zoom_down_iv).setOnClickListener(this);

        // A successful connection is reported to onConnected.
        connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A failed or empty reply leaves entry null, so the request repeats on the next resume.
        // Once the detail has loaded, returning to the screen does not fetch it again.
        if (entry == null) {
            queryAlarmDetail();
        }
    }

    private void queryAlarmDetail() {
        // Hidden again in onResponse, and dismissed in onDestroy if it is still open.
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("alarmid", mArmId + "");
        if (alarmCustomerId > 0) {
            params.put("customerid", alarmCustomerId + "");
        }
        params.put("maptype", Constants.Config.MAP_TYPE_GOOGLE);
        HttpPackageParams paramsIni = new HttpPackageParams(Constants.Urls.urlAlarmdetail, params);
        mOkgoUtil.loadData(ArmDetailActivity.this, paramsIni);
    }

    /**
     * The cache key is the two coordinates joined by a comma; for example, lat 59.9 and lng 10.7
     * give "59.9,10.7". The same string is sent as "latlng", and handleAddress stores the reply
     * under it, so later lookups of this point are served from AddressCache.
     */
    private void loadDataAddress() {
        HashMap<String, String> params = new HashMap<String, String>();
        double lat = entry.getRecord().getLat();
        double lng = entry.getRecord().getLng();

        String latlng = "" + lat + "," + lng;
        //先从缓存地址中取数据
        String cacheHit = AddressCache.get(latlng);
        if (!TextUtils.isEmpty(cacheHit)) {
            Log.i(TAG, String.format("CacheHit:%s,%s", lat, lng));
            //缓存地址不为空
            showAddress(cacheHit);
            return;
        }

        params.put("latlng", latlng);
        HttpPackageParams paramsIni = new HttpPackageParams(Constants.Urls.urlProtrackAddress, params);
        mOkgoUtil.loadData(ArmDetailActivity.this, paramsIni);
    }

    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams params) {
        super.onResponse(s, call, response, params);
        hideProgressDialog();
        // Any non-success code shows a toast and stops here; for the detail request, entry keeps
        // its previous value.
        if (HttpUtils.getResultByJson(s) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            return;
        }

        if (params.getUrl().equals(Constants.Urls.urlAlarmdetail)) {
            entry = mGson.fromJson(s, ArmDetailEntry.class);
            if (entry == null || entry.getRecord() == null) {
                return;
            }
            // If the map is not ready yet, onMapReady draws the marker later.
            if (mGoogleMap != null) {
                updateMarker();
            }
        } else if (params.getUrl().equals(Constants.Urls.urlGoogleAddress)) {
            //Google地址解析
            handleAddress(Constants.Config.GEOCODING_GOOGLE, s, params);
        } else if (params.getUrl().equals(Constants.Urls.urlProtrackAddress)) {
            //百度地址解析
            handleAddress(Constants.Config.GEOCODING_BAIDU, s, params);
        }
    }

    /**
     * Non-empty results are cached under the request's "latlng". An empty Google result switches
     * geoCodingProvider and calls loadDataAddress again, which asks the server address service for
     * the same point; showAddress then ignores the empty text.
     */
    private void handleAddress(String provider, String s, HttpPackageParams params) {
        String address;
        if (provider.equals(Constants.Config.GEOCODING_BAIDU)) {
            //Baidu address
            address = CommonUtils.parseProtrackAddress(s);
            if (!TextUtils.isEmpty(address)) {
                //更新缓存内容
                AddressCache.put(params.getParams().get("latlng"), address);
            }
        } else {
            //Google address
            address = CommonUtils.parseGoogleAddress(s);
            if (TextUtils.isEmpty(address)) {
                //Google解析失败,PROVIDER临时从GOOGLE换成百度
                geoCodingProvider = Constants.Config.GEOCODING_BAIDU;
                Log.i(TAG, "Change to Baidu GeoCoding");
                //重新要求地址解析
                loadDataAddress();
            } else {
                //更新缓存内容
                AddressCache.put(params.getParams().get("latlng"), address);
            }
        }
        showAddress(address);
    }

    /**
     * An empty address leaves the address view unchanged.
     */
    private void showAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        TextView mAddress = (TextView) findViewById(R.id.tv_address);
        mAddress.setText(address);
        mAddress.setVisibility(View.VISIBLE);
    }

    public void connect() {
        LogUtil.e("地图应用开始连接.....");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        if (entry != null && mGoogleMap != null) {
            updateMarker();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnectionSuspended(int result) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeping the map here lets onResponse and onConnected draw once the detail arrives.
        mGoogleMap = googleMap;

        //设置一些地图的属性
        UiSettings mUiSettings = mGoogleMap.getUiSettings();
        // 设置默认定位按钮是否显示，非必需设置。
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setMapToolbarEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);

        // 设置infoWindow
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View mView = LayoutInflater.from(ArmDetailActivity.this)
                        .inflate(R.layout.view_marker, null);
                ((TextView) mView.findViewById(R.id.marker_content)).setText(marker.getTitle());
                return mView;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        if (Constants.Config.isNordicGPSMap) {
            TileProvider tileProvider = MapUtil.getNorskTopokartTileProvider();
            if (tileProvider != null) {
                // The overlay sits above the base map at zIndex 1 and starts hidden. It is passed
                // to MapUtil.showMap together with the saved map type.
                tileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(tileProvider).zIndex(1));
                tileOverlay.setVisible(false);
            }
        }
        googleMapType = SettingsUtil.getChoseGoogleMapType(mShareData);
        MapUtil.showMap(googleMapType, mGoogleMap, tileOverlay);
        // Returns without drawing if the detail has not arrived yet.
        updateMarker();
    }

    @Override
    public void onClick(View v) {
        // The buttons do nothing until the map is ready.
        if (mGoogleMap == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.map_weixing_iv:
                v.setSelected(!v.isSelected());
                // Toggles the button's selected state; MapUtil, given mShareData, the current type
                // and the overlay, returns the new map type.
                googleMapType = MapUtil.choseGoogleMapType(mShareData, googleMapType, mGoogleMap, tileOverlay);
                break;
            case R.id.map_zoom_up_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.map_zoom_down_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            default:
                break;
        }
    }

    /**
     * Can run up to three times for one alarm. Each call re-centres the camera at zoom 16 and
     * starts an address lookup. The marker is created only once; later calls update its position,
     * icon and title.
     */
    private void updateMarker() {
        if (entry == null || entry.getRecord() == null) {
            return;
        }
        LatLng latLng = new LatLng(entry.getRecord().getLat(), entry.getRecord().getLng());

        //设置地址
        loadDataAddress();

        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        StringBuffer sb = new StringBuffer();
        sb.append(ItStringUtil.safeToString(entry.getRecord().getDevicename()) + "\n");

        String alarmName = DeviceUtil.getAlarmName(this, entry.getRecord().getAlarmtype(), entry.getRecord().getAlarmname());
        sb.append(getString(R.string.alarmType) + ":" + alarmName + "\n");
        // For alarm types 5, 6 and 7, a fence line is added. It shows the fence name if present,
        // otherwise the extra field when that is non-empty.
        if (entry.getRecord().getAlarmtype() == 5 || entry.getRecord().getAlarmtype() == 6 || entry.getRecord().getAlarmtype() == 7) {
            String fenceName = ItStringUtil.safeToString(entry.getRecord().getFencename());
            if (fenceName.isEmpty()) {
                if (!ItStringUtil.isEmpty(ItStringUtil.safeToString(entry.getRecord().getExtra()))) {
                    sb.append(getString(R.string.fenceName) + ":" + ItStringUtil.safeToString(entry.getRecord().getExtra()) + "\n");
                }
            } else {
                sb.append(getString(R.string.fenceName) + ":" + fenceName + "\n");
            }
        }
        sb.append(getString(R.string.gpsTime) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(entry.getRecord().getGpstime())) + "\n");
        sb.append(getString(R.string.alarmTime) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(entry.getRecord().getReceivetime())));


        // Type 22 adds the extra field as the route line.
        if (entry.getRecord().getAlarmtype() == 22 && !ItStringUtil.isEmpty(entry.getRecord().getExtra())) {
            sb.append("\n");
            sb.append(getString(R.string.route) + ":" + ItStringUtil.safeToString(entry.getRecord().getExtra()));
        }
        // Type 7 also shows the speed, followed in brackets after ">" by the limit read from the
        // extra field; CalculateUtil formats both with units. For example, speed 80 with extra
        // "60" gives the speed label, then 80 with its unit, then "(>", then 60 with its unit and
        // ")".
        if (entry.getRecord().getAlarmtype() == 7) {
            sb.append("\n");
            String curSpeed = ItStringUtil.safeToString(entry.getRecord().getSpeed());
            String curLimit = ItStringUtil.safeToString(entry.getRecord().getExtra());
            //显示结果
            curSpeed = CalculateUtil.getSpeedDisplayWithUnit(this, Double.parseDouble(curSpeed));
            curLimit = CalculateUtil.getSpeedDisplayWithUnit(this, ItStringUtil.nullToDouble(curLimit));
            sb.append(getString(R.string.speed) + ":" + curSpeed + "(>" + curLimit + ")");
        }

        if (mMarker == null) {
            MarkerOptions mMarkerOptions = new MarkerOptions();
            mMarkerOptions.position(latLng);
            mMarkerOptions.title(sb.toString());
            mMarker = mGoogleMap.addMarker(mMarkerOptions);
            // The info window is opened only when the marker is created; later calls only change
            // its title.
            mMarker.showInfoWindow();
        }
        // Anchor (0.5, 1) puts the bottom centre of the icon on the alarm position.
        mMarker.setAnchor(0.5f, 1f);
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.arm_detail_icon));
        mMarker.setPosition(latLng);
        mMarker.setTitle(sb.toString());
    }

    /**
     * Closes a progress dialog that may still be showing and disconnects the client connected in
     * iniView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }
}
