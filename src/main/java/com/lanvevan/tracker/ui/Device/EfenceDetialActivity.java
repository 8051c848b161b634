/*
 * Lets the user create or edit a geofence for one device on a Google map, as either a circle or a
 * polygon, and sends it to the server. iniData reads the device and any saved fence from the
 * intent. iniView wires the buttons, requests the map asynchronously and connects the location
 * client. Once onMapReady runs, camera moves size the circle from the visible screen and map taps
 * add polygon points, while iniBaseEfence draws a saved fence being edited. The setting button
 * opens a dialog whose confirm action posts the shape, encoded by getParam, to the create or edit
 * URL, and a successful response closes the screen.
 */
package com.lanvevan.tracker.ui.Device;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.EfenceListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.views.dialog.CustomEfenceDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 围栏设置
 * */
public class EfenceDetialActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, LocationSource.OnLocationChangedListener, LocationListener {
    private final String TAG = "--EfenceDetialActivity--";
    /**
     * Built on the first setting tap and reused on later taps rather than rebuilt.
     */
    private CustomEfenceDialog dialog;

    private MapFragment mMapFragment;
    /**
     * Last known fix from onConnected or the latest update. iniBaseEfence only checks it for null
     * before centring on the device.
     */
    private Location mLocation = null;
    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap mGoogleMap = null;
    /**
     * Set by the location button so that the next fix moves the camera. onLocationChanged clears
     * it after that one move.
     */
    private boolean mMoveLocation = false;

    private ImageView mRightImage1;
    private ImageView mRightImage2;

    /**
     * Device marker. Once it is set, iniCarMarker adds no other.
     */
    private Marker mMarker = null;
    private DeviceAndGpsoneEntry.RecordBean mDevicebean = null;
    /**
     * Saved fence being edited. Null means a new fence, and the edit paths read it only when
     * isNewAdd is false.
     */
    private EfenceListEntry.RecordBean bean = null;

    private boolean isNewAdd = true;//是否新增

    /**
     * Current drawing mode. It also decides the shapetype and shapeparam that are sent.
     */
    private boolean isCircle = true;
    /**
     * Radius in metres sent for a circle. It is rewritten on each circle-mode camera change and
     * kept between 200 and EfenceCircleRMax.
     */
    private double mCircleRadius = Constants.GeoFenceDefaultRadius;
    /**
     * Screen centre at the last circle-mode camera change.
     */
    private LatLng mCircleLatLng = null;
    /**
     * Points tapped in polygon mode, in tap order. getParam sends exactly these points.
     */
    private List<LatLng> mDbxDatas = null;//多边形的东西
    private List<Marker> mDbxMarkers = null;//多边形的marker
    /**
     * Markers on the saved polygon's vertices. These are only hidden or shown, while reset removes
     * the markers in mDbxMarkers.
     */
    private List<Marker> mDbxBaseMarkers = null;
    /**
     * Saved circle drawn when editing. iniBaseEfence creates it once.
     */
    private Circle mBaseCircle;

    private RelativeLayout mCircleRly;
    private TextView mCircleDistanceTv;

    private Polygon mPolygon;//临时多边形
    /**
     * Saved polygon when editing, kept apart from the temporary polygon built from taps.
     */
    private Polygon mBasePolygon;

    /**
     * Zoom levels recorded the first time the circle radius reaches its upper or lower clamp. The
     * starting values 20 and 10 mean nothing has been recorded yet.
     */
    private float MaxZoom = 20f;
    private float MinZoom = 10f;
    boolean isIniZoom = true;

    /**
     * Decides the mode from the intent. With no recordBean the fence is new and starts as a
     * circle, while a saved fence keeps its shape type. isIniZoom stays true only for a saved
     * circle.
     */
    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_efence_detial);
        mDevicebean = (DeviceAndGpsoneEntry.RecordBean) getIntent().getSerializableExtra("mDevicebean");
        if(mDevicebean==null){
            finish();
        }
        bean = (EfenceListEntry.RecordBean) getIntent().getSerializableExtra("recordBean");
        //bean可能会为空
        if(bean!=null){
            isNewAdd = false;
            if(bean.getShapetype()!=Constants.DeviceConfig.EfenceTypeCircle){
                isCircle = false;
                isIniZoom = false;//只有圆形需要初始化...
            }
        }
        if(isNewAdd){
            isIniZoom = false;//只有圆形需要初始化...
        }

        // The lists are created here and afterwards only cleared, never replaced, so the map
        // callbacks can always append to them.
        mDbxDatas = new ArrayList<LatLng>();
        mDbxMarkers = new ArrayList<Marker>();
        mDbxBaseMarkers = new ArrayList<Marker>();
    }

    @Override
    protected void iniView() {
        super.iniView();
        mCircleDistanceTv = (TextView) findViewById(R.id.tv_content);
        mCircleRly = (RelativeLayout) findViewById(R.id.circle_rly);
        ViewGroup.LayoutParams params = mCircleRly.getLayoutParams();
        // Gives the circle overlay a height equal to the window width that DipUtil reports.
        params.height=DipUtil.getWindowWidth(this);

        mRightImage1 = (ImageView) findViewById(R.id.tabs_right);
        mRightImage2 = (ImageView) findViewById(R.id.tabs_right1);

        mRightImage1.setImageResource(R.drawable.selector_efence_detial_dbx);
        mRightImage2.setImageResource(R.drawable.selector_efence_detial_circle);

        mRightImage1.setVisibility(View.VISIBLE);
        mRightImage2.setVisibility(View.VISIBLE);

        mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mMapFragment.getMapAsync(this);
        // Location client used for the last known fix and for the location button. connect() at
        // the end of this method starts it.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

        findViewById(R.id.map_weixing_iv).setOnClickListener(this);
        findViewById(R.id.map_location_iv).setOnClickListener(this);
        findViewById(R.id.map_zoom_down_iv).setOnClickListener(this);
        findViewById(R.id.map_zoom_up_iv).setOnClickListener(this);
        findViewById(R.id.map_weixing_iv).setOnClickListener(this);
        findViewById(R.id.map_car_iv).setOnClickListener(this);

        findViewById(R.id.tabs_right).setOnClickListener(this);
        findViewById(R.id.tabs_right1).setOnClickListener(this);

        findViewById(R.id.tv_reset).setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);


        // Runs before onMapReady if the map is not ready yet, so only the circle panel's
        // visibility takes effect here.
        iniDataUI();
        connect();
    }

    /**
     * Both branches set the panel the same way, shown only in circle mode. A new fence also
     * centres on the device at zoom 15 when the map already exists.
     */
    void iniDataUI() {
        if (isNewAdd) {
            if (mGoogleMap != null)
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mDevicebean.getLat(), mDevicebean.getLng()), 15));
            if (isCircle) {
                mCircleRly.setVisibility(View.VISIBLE);
            } else {
                mCircleRly.setVisibility(View.GONE);
            }
        } else {
            if (isCircle) {
                mCircleRly.setVisibility(View.VISIBLE);
            } else {
                mCircleRly.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化定位markt
     */
    void iniCarMarker() {
        // Needs both the device and a ready map. The mMarker check stops repeated calls from
        // stacking markers.
        if (mDevicebean == null || mGoogleMap == null) {
            //没有车子自然也就没有定位点
            return;
        }
        if (mMarker != null) {
            return;
        }
        LatLng deviceLatLng = new LatLng(mDevicebean.getLat(), mDevicebean.getLng());
        MarkerOptions carOptions = new MarkerOptions();
        carOptions.position(deviceLatLng);
        // An anchor of 0.5,0.5 puts the centre of the icon, not its bottom, on the device
        // position.
        carOptions.anchor(0.5f, 0.5f);
        carOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.device_default_normal));
        mMarker = mGoogleMap.addMarker(carOptions);
    }


    /**
     * 网络请求
     */
    private void loadDataNew(String efenceName, String phoneNumber, int alarmType) {
        // Builds the create request, and onResponse handles the reply. isopen is always 1 for a
        // new fence.
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceid", "" + mDevicebean.getDeviceid());
        params.put("efencename", efenceName);
        // shapetype follows the current mode, so switching tabs before saving changes what is
        // sent.
        params.put("shapetype", ItStringUtil.safeToString(isCircle ? Constants.DeviceConfig.EfenceTypeCircle : Constants.DeviceConfig.EfenceTypeDbx));
        params.put("shapeparam", getParam());
        params.put("alarmtype", "" + alarmType);
        params.put("isopen", "1");
        params.put("phonenumber", phoneNumber);
        params.put("maptype", Constants.Config.MAP_TYPE_GOOGLE);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlNewefence, params));

    }

    /**
     * Encodes the shape as shapeparam, with longitude before latitude. A circle is centre,radius,
     * using the current screen centre rather than any saved centre: centre lat 22.5, lng 113.9
     * with radius 500 gives 113.9,22.5,500.0. A polygon joins the tapped points with semicolons:
     * two points give 113.9,22.5;114.0,22.6.
     */
    private String getParam() {
        StringBuilder sb = new StringBuilder();
        if (isCircle) {
            sb.append(mGoogleMap.getProjection().getVisibleRegion().latLngBounds.getCenter().longitude + ",");
            sb.append(mGoogleMap.getProjection().getVisibleRegion().latLngBounds.getCenter().latitude + ",");
            sb.append(mCircleRadius);
        } else {
            for (int i = 0; i < mDbxDatas.size(); i++) {
                LatLng latLng = mDbxDatas.get(i);
                sb.append(latLng.longitude + "," + latLng.latitude);
                // The separator goes only between points, so n points give n-1 semicolons and
                // there is none at the end.
                if (i < mDbxDatas.size() - 1) {
                    sb.append(";");
                }
            }
        }
        return sb.toString();

    }


    /**
     * 网络请求
     */
    private void loadDataEdit(String efenceName, String phoneNumber, int alarmType) {
        // Sends the same fields as loadDataNew plus efenceid. isopen keeps the saved fence's value
        // instead of forcing 1, and this method does not show the progress dialog.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceid", "" + mDevicebean.getDeviceid());
        params.put("efencename", efenceName);
        params.put("shapetype", ItStringUtil.safeToString(isCircle ? Constants.DeviceConfig.EfenceTypeCircle : Constants.DeviceConfig.EfenceTypeDbx));
        params.put("shapeparam", getParam());
        params.put("alarmtype", "" + alarmType);
        params.put("isopen", "" + bean.getIsopen());
        params.put("phonenumber", phoneNumber);
        params.put("maptype", Constants.Config.MAP_TYPE_GOOGLE);
        params.put("efenceid", "" + bean.getEfenceid());
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlEditefence, params));

    }

    @Override
    public void onResponse(String response, Call call, Response rawResponse, HttpPackageParams params) {
        super.onResponse(response, call, rawResponse, params);
        // Hidden before the code is checked, so neither outcome leaves the dialog up.
        hideProgressDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlNewefence)) {
            finish();
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlEditefence)) {
            finish();
            return;
        }
    }


    /**
     * Starts the asynchronous connection. onConnected or onConnectionFailed reports the result.
     */
    public void connect() {
        LogUtil.e("\u5730\u56fe\u5e94\u7528\u5f00\u59cb\u8fde\u63a5.....");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates are removed only while connected, because the call needs a connected client.
        // disconnect runs in every case.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Caches the last known fix, which can be null. No updates start until the location button
        // is used.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    /**
     * Failure is ignored. mLocation then stays null, and startLocation requests nothing.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Main setup once the map exists. It registers the tap and camera listeners and adds the
     * device marker. A new fence then centres on the device in circle mode, and an edit draws the
     * saved fence and restores its mode.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setMyLocationEnabled(true);
        UiSettings uiSettings = mGoogleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);// 设置回到定位位置的button
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);// 控制在地图上是否通过旋转手势来旋转地图
        uiSettings.setCompassEnabled(false);// 指南针
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Taps draw only in polygon mode. Each tap appends the point, removes the previous
                // temporary polygon and draws a new one through all points, so the third tap gives
                // the first triangle. A marker is added for each tap.
                if(isCircle){
                    return;
                }
                if(mPolygon!=null){
                    mPolygon.remove();//删除..
                    mPolygon=null;
                }
                mDbxDatas.add(latLng);
                PolygonOptions dbxOptions = new PolygonOptions();
                dbxOptions.addAll(mDbxDatas);
                dbxOptions.fillColor(getResources().getColor(R.color.efence_fill_color));
                dbxOptions.strokeColor(getResources().getColor(R.color.efence_s_color));
                dbxOptions.strokeWidth(3);
                dbxOptions.visible(true);
                mPolygon = mGoogleMap.addPolygon(dbxOptions);
                addMarker(latLng,false);
            }
        });
        // Camera changes drive the circle. After any pan or zoom, the fence is the circle centred
        // on the screen whose radius is half the span from far-left to far-right.
        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                float zoom = cameraPosition.zoom;
                // isIniZoom is true only when editing a saved circle. On that first camera change
                // the screen-based radius must not replace the saved one, so the stored
                // mBaseRadius is shown and kept as the radius to send, and the method returns
                // early.
                if(isIniZoom){
                    isIniZoom=false;
                    mCircleRadius = CommonUtils.getDistance(mGoogleMap.getProjection().getVisibleRegion().farLeft, mGoogleMap.getProjection().getVisibleRegion().farRight)/2;
                    //300米 200--5000....
                    mCircleRadius = mCircleRadius *1000;
                    if(mCircleRadius<200){
                        mCircleRadius = 200;
                    }
                    if(mCircleRadius>Constants.DeviceConfig.EfenceCircleRMax){
                        mCircleRadius=Constants.DeviceConfig.EfenceCircleRMax;
                    }
                    LogUtil.e("\u5f53\u524d\u7f29\u653e\u7ea7\u522b:"+zoom+"\u76f4\u5f84:"+mCircleRadius);
                    if(isNewAdd){
                        LatLng latLng = new LatLng(mDevicebean.getLat(),mDevicebean.getLng());
                    }else{
                        LatLng latLng = mBaseCircle.getCenter();
                        mCircleRadius = mBaseRadius;
                        mCircleDistanceTv.setText(mBaseRadius+getStrByResId(R.string.mi));
                        return;
                    }
                }
                // Reached on every later camera change. In polygon mode, camera moves change
                // nothing.
                if (isCircle) {
                    mCircleLatLng = mGoogleMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
                    // Half the visible span, in the units getDistance returns, is multiplied by
                    // 1000. A span of 1.0 gives 0.5 and then 500. A span of 0.3 gives 150, which
                    // is raised to the 200 floor.
                    mCircleRadius = CommonUtils.getDistance(mGoogleMap.getProjection().getVisibleRegion().farLeft, mGoogleMap.getProjection().getVisibleRegion().farRight)/2;
                    mCircleRadius = mCircleRadius*1000;
                    if(mCircleRadius<200){
                        mCircleRadius = 200;
                    }
                    if(mCircleRadius>Constants.DeviceConfig.EfenceCircleRMax){
                        mCircleRadius=Constants.DeviceConfig.EfenceCircleRMax;
                    }
                    LogUtil.e("\u5f53\u524d\u7f29\u653e\u7ea7\u522b:"+zoom+"\u76f4\u5f84:"+mCircleRadius);
                    // Each of MinZoom and MaxZoom is set at most once, at the first zoom where the
                    // radius reaches the top or the bottom clamp.
                    if(MinZoom==10&&mCircleRadius>=Constants.DeviceConfig.EfenceCircleRMax){
                        MinZoom=cameraPosition.zoom;
                    }else if(MaxZoom==20&&mCircleRadius<=200){
                        MaxZoom=cameraPosition.zoom;
                    }
                    if(mCircleRadius>=Constants.DeviceConfig.EfenceCircleRMax){
                        mCircleRadius=Constants.DeviceConfig.EfenceCircleRMax;
                    }else  if(mCircleRadius<=200){
                        mCircleRadius=200;
                    }
                    // Shown as whole metres, so a radius of 523.7 displays as 523.
                    mCircleDistanceTv.setText((int)mCircleRadius+getStrByResId(R.string.mi));
                }
            }
        });
        //初始化标记点..
        iniCarMarker();
        // A new fence starts in circle mode around the device, with zoom 17.1 as the starting view
        // for that circle.
        if (isNewAdd) {
            ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.stringnew));
            if(mDevicebean!=null&&mGoogleMap!=null){
                LatLng latLng = new LatLng(mDevicebean.getLat(),mDevicebean.getLng());
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.1f));
                reSetEfenceTypeNow(true);
            }
        } else {
            ((TextView) findViewById(R.id.tabs_title)).setText(ItStringUtil.safeToString(bean.getEfencename()));
            // iniBaseEfence must run before reSetEfenceTypeNow, whose reSetBaseVisible call
            // decides which of the saved shapes just drawn stays visible.
            iniBaseEfence();
            reSetEfenceTypeNow(isCircle);
        }
    }

    /**
     * Returns true when newR is within 20 of the current radius. Otherwise it picks mZoomStep from
     * the gap: above 1000 gives 2, above 200 gives 1, above 100 gives 0.5, and anything else gives
     * 0.1. A radius of 500 and a newR of 800 differ by 300, so the step becomes 1 and the result
     * is false.
     */
    private boolean isNearSize(float newR){
        if(Math.abs(mCircleRadius-newR)<20){
            return true;
        }else{
            if(Math.abs(mCircleRadius-newR)>1000){
                mZoomStep=2;
            }else  if(Math.abs(mCircleRadius-newR)>200){
                mZoomStep=1;
            }else  if(Math.abs(mCircleRadius-newR)>100){
                mZoomStep=0.5f;
            }else{
                mZoomStep=0.1f;
            }
            return false;
        }
    }
    /**
     * zoom holds the level reSetZoom last asked for, starting at 16, and iniBaseEfence also uses
     * it to frame a saved circle. mZoomStep is the change applied on each reSetZoom call.
     */
    float zoom=16;
    float mZoomStep=1f;
    /**
     * Moves the stored zoom by mZoomStep, in or out, and centres on latLng.
     */
    private void reSetZoom(LatLng latLng, boolean isBig){
        // zoom is kept in this field rather than read from the camera. From 16 with a step of 0.5,
        // zooming in asks for 16.5.
        if(isBig){
           zoom=zoom+mZoomStep;
        }else{
           zoom=zoom-mZoomStep;
        }
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,zoom));
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            mLocation = location;
            if (mMoveLocation) {
                LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                mMoveLocation = false;
            }
            // Updates stop after the first non-null fix, so each tap on the location button yields
            // a single fix. The camera moves only when that tap set mMoveLocation.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } else {
            LogUtil.e("\u5730\u56fe\u5e94\u7528\u5b9a\u4f4d\u5931\u8d25.....");
        }
    }

    public void startLocation() {
        LogUtil.e("\u5730\u56fe\u5e94\u7528\u5f00\u59cb\u5b9a\u4f4d.....");
        // Nothing is requested while the client is not connected, and mMoveLocation then stays
        // set.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, createLocationRequest(), this);
        }
    }

    private LocationRequest createLocationRequest() {
        // Requests fixes at a one-second interval and balanced power. Since onLocationChanged
        // removes updates on the first fix, the interval settings matter little.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return locationRequest;
    }

    /**
     * Switches mode without deleting anything. Polygon points, markers and the temporary polygon
     * are hidden in circle mode and shown again in polygon mode. The tab icons' selected state
     * follows the mode, and reSetBaseVisible then picks the matching saved shape.
     */
    void reSetEfenceTypeNow(boolean isCircleNow) {
        this.isCircle = isCircleNow;
        mRightImage1.setSelected(!isCircleNow);
        mRightImage2.setSelected(isCircleNow);
        if (isCircleNow) {
            if(mPolygon!=null){
                mPolygon.setVisible(false);
            }
            for(int i=0;i<mDbxMarkers.size();i++){
                mDbxMarkers.get(i).setVisible(false);
            }
            for(int i=0;i<mDbxBaseMarkers.size();i++){
                mDbxBaseMarkers.get(i).setVisible(false);
            }
            mCircleRly.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_title)).setText(getStrByResId(R.string.createCircleFenceTip));
        } else {
            if(mPolygon!=null){
                mPolygon.setVisible(true);
            }
            for(int i=0;i<mDbxMarkers.size();i++){
                mDbxMarkers.get(i).setVisible(true);
            }
            for(int i=0;i<mDbxBaseMarkers.size();i++){
                mDbxBaseMarkers.get(i).setVisible(true);
            }
            mCircleRly.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_title)).setText(getStrByResId(R.string.createPolygonFenceTip));
        }
        reSetBaseVisible();
    }

    /**
     * Saved circle's radius in whole metres, 200 until a saved circle is parsed. latLngBounds
     * frames the saved polygon when the view is recentred later.
     */
    int mBaseRadius=200;
    private LatLngBounds latLngBounds=null;
    /**
     * Draws the saved fence the first time and only reframes it on later calls, such as from
     * resetMapToStart. Does nothing before the map is ready.
     */
    void iniBaseEfence() {

        if (mGoogleMap == null) {
            return;
        }
        if (bean.getShapetype() == Constants.DeviceConfig.EfenceTypeCircle) {//圆形
            if (mBaseCircle == null) {//第一次画,后几次直接调用就好了.......
                // A circle's shapeparam is lng,lat,radius. Any other number of parts draws nothing
                // and leaves mBaseRadius at 200.
                String splitArrsStr = bean.getShapeparam();
                String[] splitArs = splitArrsStr.split(",");
                if (splitArs == null || (splitArs.length) != 3) {
                    return;
                }
                // Longitude comes first in the string, so parts 1 and 0 are swapped into LatLng's
                // latitude, longitude order.
                LatLng terminalLatLng = new LatLng(ItStringUtil.nullToDouble(splitArs[1]), ItStringUtil.nullToDouble(splitArs[0]));
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(terminalLatLng);
                circleOptions.radius(ItStringUtil.nullToDouble(splitArs[2]));
                circleOptions.fillColor(getResources().getColor(R.color.efence_fill_color));
                circleOptions.strokeColor(getResources().getColor(R.color.efence_s_color));
                circleOptions.strokeWidth(3);
                circleOptions.visible(true);
                mBaseCircle = mGoogleMap.addCircle(circleOptions);
                // mBaseRadius keeps the saved radius in whole metres. It is what the first camera
                // change shows while editing.
                mBaseRadius= (int)ItStringUtil.safeToFloat(splitArs[2]);
                // Frames the circle's centre at the stored zoom, 16 unless reSetZoom has changed
                // it.
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mBaseCircle.getCenter(), zoom));
                mCircleDistanceTv.setText(mBaseRadius + getStrByResId(R.string.mi));
            } else {
                // On later calls the circle is hidden here. In circle mode, the caller's
                // reSetEfenceTypeNow shows it again through reSetBaseVisible.
                if (mBaseCircle != null) {
                    mBaseCircle.setVisible(false);
                }
                if (mBasePolygon != null) {
                    mBasePolygon.setVisible(true);
                }
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mBaseCircle.getCenter(), zoom));
            }

        } else {//多边形
            if (mBasePolygon == null) {  //第一次画,后几次直接调用就好了.......
                String splitArrsStr = bean.getShapeparam();
                // A polygon's shapeparam is lng,lat pairs separated by semicolons, the same format
                // getParam produces.
                String[] splitArs = splitArrsStr.split(";");
                PolygonOptions dbxOptions = new PolygonOptions();

                LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
                if(splitArs==null){
                    return;
                }
                LatLng latLngTerminal = null;
                double latitude, longitude;
                int point=0;
                for (int i = 0; i < splitArs.length; i++) {
                    String splitlatLngStr = splitArs[i];
                    String[] splitlatLngArs = splitlatLngStr.split(",");
                    longitude = ItStringUtil.nullToDouble(splitlatLngArs[0]);
                    latitude = ItStringUtil.nullToDouble(splitlatLngArs[1]);
                    latLngTerminal = new LatLng(latitude, longitude);
                    dbxOptions.add(latLngTerminal);
                    boundsBuilder.include(latLngTerminal);
                    // Saved vertices get base markers, which reset hides but does not remove.
                    addMarker(latLngTerminal, true);
                    point++;
                }
                dbxOptions.fillColor(getResources().getColor(R.color.efence_fill_color));
                dbxOptions.strokeColor(getResources().getColor(R.color.efence_s_color));
                dbxOptions.strokeWidth(3);
                dbxOptions.visible(true);
                mBasePolygon = mGoogleMap.addPolygon(dbxOptions);
                latLngBounds = boundsBuilder.build();
                // Two or more points are framed with 120 pixels of padding. newLatLngBounds throws
                // IllegalStateException while the map has no size yet, so the move then waits for
                // the next layout pass.
                if (point >= 2) {
                    final LatLngBounds bounds = boundsBuilder.build();
                    try {
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                                bounds, 120));
                    }catch (IllegalStateException e) {
                        // 地图尚未完成布局,等布局完成后再移动镜头
                        final View mapView = mMapFragment.getView();
                        // The listener removes itself on its first call, so the camera moves once.
                        // API levels below 16 only have the older method name.
                        if (mapView.getViewTreeObserver().isAlive()) {
                            mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {

                                        @SuppressWarnings("deprecation")
                                        @Override
                                        public void onGlobalLayout() {
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            } else {
                                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120));
                                        }
                                    });
                        }

                    }

                } else if (point == 1) {
                    // A single point is centred at zoom 15.
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngTerminal, 15));
                } else {
                    // With no points, the view centres on the device, but only when a location fix
                    // has been cached.
                    if (mLocation != null) {
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mDevicebean.getLat(), mDevicebean.getLng()), 15));
                    }
                }
            }  else {//隐藏圆形区域
                // Later calls reuse latLngBounds from the first parse instead of parsing again.
                if (mBaseCircle != null) {
                    mBaseCircle.setVisible(false);
                }
                if (mBasePolygon != null) {
                    mBasePolygon.setVisible(true);
                }
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 120));
            }
        }

    }

    /**
     * 按当前类型切换原有围栏的显示
     * */
    private void reSetBaseVisible() {
        // New fences have no saved shapes. When editing, only the saved shape that matches the
        // current mode is visible.
        if(isNewAdd){
            return;
        }
        if (isCircle) {
            if (mBaseCircle != null) {
                mBaseCircle.setVisible(true);
            }
            if (mBasePolygon != null) {
                mBasePolygon.setVisible(false);
            }
        } else {
            if (mBaseCircle != null) {
                mBaseCircle.setVisible(false);
            }

            if (mBasePolygon != null) {
                mBasePolygon.setVisible(true);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // All buttons do nothing until onMapReady has set mGoogleMap.
        if (mGoogleMap == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.map_car_iv:
                if(mDevicebean==null){
                    return;
                }
                LatLng latLng = new LatLng(mDevicebean.getLat(),mDevicebean.getLng());
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                break;
            case R.id.map_location_iv:
                // The camera moves in onLocationChanged once a fix arrives.
                mMoveLocation = true;
                startLocation();
                break;
            case R.id.map_zoom_down_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.map_zoom_up_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.map_weixing_iv:
                // The satellite button toggles its own selected state. Selected means hybrid
                // imagery and unselected means the normal map.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            case R.id.tabs_right:
                reSetEfenceTypeNow(false);
                break;
            case R.id.tabs_right1:
                reSetEfenceTypeNow(true);
                break;
            case R.id.tv_reset:
                resetMapToStart();
                break;
            case R.id.tv_setting:
                if(!isCircle){//如果是多边形?
                    // A polygon needs at least three tapped points. Saved vertices are not in
                    // mDbxDatas, so an edited polygon has to be tapped again before it can be
                    // saved.
                    if(mDbxDatas==null||mDbxDatas.size()<=2){
                        showShortToast(getStrByResId(R.string.polygonFenceError));
                        return;
                    }
                }
                // The dialog is built once. When editing, it is filled from the saved fence only
                // on that first showing.
                if(dialog==null){
                    dialog=new CustomEfenceDialog(this);
                    dialog.showDialog();
                    if(!isNewAdd){
                        dialog.setName(bean.getEfencename()+"");
                        dialog.setPhone(bean.getPhonenumber()+"");
                        dialog.setType(bean.getAlarmtype());
                    }
                }else{
                    dialog.showDialog();
                }
                // The listener is set again on each tap. Only DialogOperationDone sends a request,
                // a create or an edit depending on isNewAdd.
                dialog.setmDialogLisTener(new CustomEfenceDialog.CustomDialogLisTener() {
                    @Override
                    public void onClick(int action, String efencename, String phone, int type) {
                        switch (action){
                            case Constants.DialogOperationDone:
                                if(isNewAdd){
                                    loadDataNew(efencename,phone,type);
                                }else{
                                    loadDataEdit(efencename,phone,type);
                                }
                                break;
                        }
                    }
                });
                break;
        }
    }

    //重置界面...
    private void resetMapToStart() {
        //清空多边形数据....
        mDbxDatas.clear();
        // Tapped points and their markers are discarded for good, while saved-vertex markers are
        // only hidden, so reSetEfenceTypeNow below can show them again in polygon mode.
        for(int i=0;i<mDbxMarkers.size();i++){
            mDbxMarkers.get(i).remove();
        }
        mDbxMarkers.clear();
        for(int i=0;i<mDbxBaseMarkers.size();i++){
            mDbxBaseMarkers.get(i).setVisible(false);
        }
        if(mPolygon!=null){
            mPolygon.remove();
            mPolygon=null;
        }
        // A new fence recentres on the device at zoom 17.1 and keeps its current mode. An edit
        // reframes the saved shape and reapplies the visibility for the current mode.
        if (isNewAdd) {//新增的话,默认圆形,圆形也恢复到原来的...
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mDevicebean.getLat(), mDevicebean.getLng()), 17.1f));
            ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.stringnew));
        } else {
            ((TextView) findViewById(R.id.tabs_title)).setText(ItStringUtil.safeToString(bean.getEfencename()));
            iniBaseEfence();
            reSetEfenceTypeNow(isCircle);
        }
    }

    /**
     * isBase puts the marker in the saved-vertex list or in the tapped-point list, which decides
     * whether reset removes it or only hides it. Needs a ready map.
     */
    private void addMarker(LatLng latLng,boolean isBase){
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.rotation(0);
        Marker marker = mGoogleMap.addMarker(markerOptions);
        if (isBase) {
            mDbxBaseMarkers.add(marker);
        } else {
            mDbxMarkers.add(marker);
        }
    }

}
