/*
 * Lets a customer draw a new geofence or edit a stored one on a Google map, as either a circle or
 * a polygon, and then hands the shape to the fence settings screen. iniData reads the device
 * position and any existing fence from the intent, and iniView wires the views, asks for the map
 * asynchronously and connects the location client. Once the map arrives, onMapReady installs a
 * camera listener that keeps mCircleRadius in step with the zoom and a click listener that adds
 * polygon vertices to mDbxDatas, then draws the stored fence. gotoNext turns the current shape
 * into a parameter string through getGeofenceParam and starts CutomerEfenceDetailSetActivity.
 * onResponse handles server replies for the create and edit fence URLs.
 */
package com.lanvevan.tracker.ui.customer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.model.CustomerGeofenceListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.views.dialog.CustomerEfenceDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class CutomerEfenceDetailActivity extends BaseActivity implements
        OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener,
        LocationSource.OnLocationChangedListener, LocationListener {

    private final String TAG = "CutomerEfenceDetail";

    private MapFragment mMapFragment;
    /**
     * Last known device fix, filled by onConnected or onLocationChanged; it is the second choice
     * for the start centre after deviceLocation.
     */
    private Location mLocation = null;
    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap mGoogleMap = null;
    /**
     * Set only by the location button so that the next fix moves the camera once and then clears
     * it.
     */
    private boolean mMoveLocation = false;
    private Marker mMarker = null;

    private CustomerDeviceAdnGpsEntry.RecordBean.DataBean deviceLocation;
    /**
     * Non-null means an existing fence is being edited; its type picks the start mode and its
     * parameter string is drawn by iniBaseEfence.
     */
    private CustomerGeofenceListEntry.RecordBean existFence = null;
    private boolean isNewAdd = true;
    /**
     * Current edit mode, switched by reSetEfenceTypeNow; map clicks are ignored while it is true.
     */
    private boolean isCircle = true;
    /**
     * Passed as the "geofencename" extra when a newly created fence is opened for device binding.
     */
    private String geofenceName;

    private CustomerEfenceDialog dialog;
    private ImageView ivPolygon;
    private ImageView ivCircle;

    /**
     * Circle radius in metres, kept between 200 and EfenceCircleRMax by the camera listener and
     * sent as the third field of the circle parameter.
     */
    private int mCircleRadius = Constants.GeoFenceDefaultRadius;
    /**
     * Polygon vertices tapped in this session, in tap order; that order becomes both the outline
     * order and the pair order in the parameter string.
     */
    private List<LatLng> mDbxDatas=null;

    /**
     * Markers for tapped vertices are removed on reset, while markers for the stored fence's
     * vertices are only hidden, so the two are kept in separate lists.
     */
    private List<Marker> mDbxMarkers=null;
    private List<Marker> mDbxBaseMarkers=null;

    private RelativeLayout mRlyCircle;
    private TextView mCircleDistanceTv;
    /**
     * Overlays of the stored fence, created once by iniBaseEfence; later calls only change their
     * visibility and move the camera.
     */
    private Circle mBaseCircle;
    private Polygon mBasePolygon;
    /**
     * Start at 20 and 10; the camera listener replaces each once, with the first zoom at which the
     * radius reaches its lower or upper bound.
     */
    private float MaxZoom=20f;
    private float MinZoom=10f;
    /**
     * Ends up true only when editing a stored circle, so that the first camera change keeps the
     * stored radius instead of computing one.
     */
    boolean isIniZoom=true;
    /**
     * Zoom used by reSetZoom and when centring on a stored circle; the camera listener has its own
     * local of the same name.
     */
    float zoom=16;
    /**
     * Zoom step chosen by isNearSize from how far the radius is from a target distance.
     */
    float mIndex=1f;
    /**
     * Stored circle radius parsed by iniBaseEfence; it stays 200 until a circle parameter has been
     * read.
     */
    int mRadius=200;
    /**
     * Outline of the tapped vertices; it is rebuilt on every tap rather than updated.
     */
    private Polygon mPolygon;
    /**
     * Bounds of the stored polygon, kept so that later calls can fit the camera to it again
     * without parsing the parameter.
     */
    private LatLngBounds latLngBounds=null;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_customer_efence_detial);
        Intent intent = getIntent();
        deviceLocation = (CustomerDeviceAdnGpsEntry.RecordBean.DataBean) intent.getSerializableExtra("deviceLocation");
        existFence = (CustomerGeofenceListEntry.RecordBean) intent.getSerializableExtra("recordBean");
        // A fence passed in switches to edit mode; a non-circle type also clears isIniZoom, and a
        // new fence clears it at the next check, so only an existing circle keeps it true.
        if (existFence != null) {
            isNewAdd = false;
            if (existFence.getGeofencetype() == Constants.DeviceConfig.EfenceTypeCircle) {
                isCircle = true;
            } else {
                isCircle = false;
                isIniZoom=false;
            }
        }
        if(isNewAdd){
            isIniZoom=false;
        }
        mDbxDatas=new ArrayList<>();
        mDbxMarkers=new ArrayList<>();
        mDbxBaseMarkers=new ArrayList<>();
    }

    @Override
    protected void iniView() {
        super.iniView();
        mCircleDistanceTv=(TextView) findViewById(R.id.tv_content);
        mRlyCircle=(RelativeLayout) findViewById(R.id.circle_rly);
        // The circle panel's height is set from DipUtil.getWindowWidth at runtime instead of from
        // the layout.
        mRlyCircle.getLayoutParams().height = DipUtil.getWindowWidth(this);
        ivPolygon = (ImageView) findViewById(R.id.tabs_right);
        ivCircle = (ImageView) findViewById(R.id.tabs_right1);
        ivPolygon.setImageResource(R.drawable.selector_efence_detial_dbx);
        ivCircle.setImageResource(R.drawable.selector_efence_detial_circle);
        ivPolygon.setVisibility(View.VISIBLE);
        ivCircle.setVisibility(View.VISIBLE);
        mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady arrives later, so mGoogleMap stays null until then and every map use below
        // must allow for that.
        mMapFragment.getMapAsync(this);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        findViewById(R.id.map_weixing_iv).setOnClickListener(this);
        findViewById(R.id.map_location_iv).setOnClickListener(this);
        findViewById(R.id.map_zoom_down_iv).setOnClickListener(this);
        findViewById(R.id.map_zoom_up_iv).setOnClickListener(this);
        findViewById(R.id.map_weixing_iv).setOnClickListener(this);
        findViewById(R.id.tabs_right).setOnClickListener(this);
        findViewById(R.id.tabs_right1).setOnClickListener(this);
        findViewById(R.id.tv_reset).setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);
        // Connecting lets onConnected fill mLocation, which getInitialCenterLocation uses when no
        // device position was passed.
        connect();
        // If the map has not arrived yet the camera move is skipped; onMapReady repeats it for new
        // fences, so only the panel visibility takes effect here.
        iniDataUI();
    }

    private void iniDataUI() {
        // The circle panel is shown in circle mode and hidden in polygon mode in both branches;
        // only a new fence also gets a camera move at zoom 15.
        if (isNewAdd) {
            if (mGoogleMap != null) {
                mGoogleMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                                getInitialCenterLocation(), 15f));
            }
            if (isCircle) {
                mRlyCircle.setVisibility(View.VISIBLE);
            } else {
                mRlyCircle.setVisibility(View.GONE);
            }
        } else {
            if (isCircle) {
                mRlyCircle.setVisibility(View.VISIBLE);
            } else {
                mRlyCircle.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Order of preference is the device position from the intent, then the last fix, then (0, 0),
     * so a result is always returned.
     */
    private LatLng getInitialCenterLocation() {
        if (deviceLocation != null) {
            return new LatLng(deviceLocation.getLat(),deviceLocation.getLng());
        }
        if (mLocation != null)
            return new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        return new LatLng(0, 0);
    }

    /**
     * Coordinates are written longitude first. A circle centred at lat 22.5, lng 114.0 with radius
     * 500 gives "114.0,22.5,500", using the centre of the visible region. Three taps give
     * "lng1,lat1;lng2,lat2;lng3,lat3" with no trailing ';'.
     */
    private String getGeofenceParam(){
        StringBuilder geofenceParam=new StringBuilder();
        if(isCircle){
            VisibleRegion visibleRegion = mGoogleMap.getProjection().getVisibleRegion();
            LatLngBounds latLngBounds = visibleRegion.latLngBounds;
            LatLng mCenterLatLng = latLngBounds.getCenter();
            geofenceParam.append(mCenterLatLng.longitude);
            geofenceParam.append(",");
            geofenceParam.append(mCenterLatLng.latitude);
            geofenceParam.append(",");
            geofenceParam.append(mCircleRadius);
        }else{
            // With no taps the stored shape is sent unchanged; onClick only gets here with no taps
            // when existFence is non-null, because it shows an error otherwise.
            if(mDbxDatas==null||mDbxDatas.size()==0){
                return existFence.getGeofenceparam();
            }
            for(int i=0;i<mDbxDatas.size();i++){
                LatLng latLng = mDbxDatas.get(i);
                geofenceParam.append(latLng.longitude);
                geofenceParam.append(",");
                geofenceParam.append(latLng.latitude);
                if(i<mDbxDatas.size()-1){
                    geofenceParam.append(";");
                }
            }
        }
        return geofenceParam.toString();
    }

    /**
     * Any non-zero result code shows the error text for that code and stops, and the request URL
     * tells a create reply from an edit reply.
     */
    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams httpParams) {
        super.onResponse(json, call, response, httpParams);
        hideProgressDialog();
        int result = HttpUtils.getResultByJson(json);
        if (result != 0) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
            return;
        }
        if (httpParams.getUrl().equals(ApiNetwork.urlCustomerCreateFence)) {
            handleNewEfenceResponse(json);
        } else if (httpParams.getUrl().equals(ApiNetwork.urlCustomerEditFence)) {
            finish();
        }
    }

    /**
     * When the reply carries geofenceid, the new fence is opened for device binding; finish runs
     * in every case, including a JSON parse failure, which is caught without action.
     */
    private void handleNewEfenceResponse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("geofenceid")) {
                long geofenceid = object.getLong("geofenceid");
                Intent intent = new Intent(this, EfenceDeviceBindActivity.class);
                intent.putExtra("geofenceid", geofenceid);
                intent.putExtra("geofencename", geofenceName);
                startActivity(intent);
            }
        } catch (Exception jsone) {
        }
        finish();
    }


    public void connect() {
        LogUtil.i("地图应用开始连接.....");
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates are removed only while connected; a client that never connected is left
        // as it is.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Reads the last fix once, only with location permission, and it may be null.
        if (PermissionUtil.checkLocationPermission(CutomerEfenceDetailActivity.this)) {
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mGoogleMap = googleMap;
        if (PermissionUtil.checkLocationPermission(this)) {
            // Shows the device's blue dot only when permission is held; the map's own location
            // button is turned off below and map_location_iv is used instead.
            mGoogleMap.setMyLocationEnabled(true);
        }
        UiSettings uiSettings = mGoogleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        // In polygon mode each tap appends the point, removes the previous outline and draws a new
        // one through all points so far, then adds a marker for the tap.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng ll) {
                if (isCircle) {
                    return;
                }
                if(mPolygon!=null){
                    mPolygon.remove();
                    mPolygon =null;
                }
                mDbxDatas.add(ll);
                PolygonOptions polygonOptions=new PolygonOptions();
                polygonOptions.addAll(mDbxDatas);
                polygonOptions.fillColor(getResources().getColor(R.color.efence_fill_color));
                polygonOptions.strokeColor(getResources().getColor(R.color.efence_s_color));
                polygonOptions.strokeWidth(3f);
                polygonOptions.visible(true);
                mPolygon= mGoogleMap.addPolygon(polygonOptions);
                addMarker(ll,false);
            }
        });

        // Each camera change in circle mode recomputes the radius as half the far-left to
        // far-right distance times 1000; for example, a distance of 0.8 gives 400, while 0.1 gives
        // 50, which is raised to 200. In polygon mode the radius is left alone.
        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                float zoom = position.zoom;
                if(isIniZoom){
                    isIniZoom=false;
                    // 首次显示地图时，按可视范围左右两端的距离算出半径
                    LatLng leftLatlng = mGoogleMap.getProjection().getVisibleRegion().farLeft;
                    LatLng rightLatlng = mGoogleMap.getProjection().getVisibleRegion().farRight;
                    double len = CommonUtils.getDistance(leftLatlng,rightLatlng);
                    mCircleRadius = (int) (len / 2 * 1000);
                    if(mCircleRadius<200){
                        mCircleRadius=200;
                    }
                    if(mCircleRadius>Constants.DeviceConfig.EfenceCircleRMax){
                        mCircleRadius=Constants.DeviceConfig.EfenceCircleRMax;
                    }
                    LogUtil.e("当前缩放级别:"+zoom+"直径:"+mCircleRadius);
                    // For an existing circle, the first change shows and keeps the stored radius
                    // instead of the computed one. This leaves the value read in iniBaseEfence on
                    // screen, and in the parameter sent, until the user moves the map.
                    if(!isNewAdd){
                        mCircleRadius = mRadius;
                        mCircleDistanceTv.setText(mRadius+getStrByResId(R.string.mi));
                        return;
                    }
                }
                if(isCircle){
                    LatLng leftLatlng = mGoogleMap.getProjection().getVisibleRegion().farLeft;
                    LatLng rightLatlng = mGoogleMap.getProjection().getVisibleRegion().farRight;
                    double len = CommonUtils.getDistance(leftLatlng,rightLatlng);
                    mCircleRadius = (int) (len / 2 * 1000);

                    if(mCircleRadius<200){
                        mCircleRadius=200;
                    }
                    if(mCircleRadius>Constants.DeviceConfig.EfenceCircleRMax){
                        mCircleRadius=Constants.DeviceConfig.EfenceCircleRMax;
                    }

                    LogUtil.e("当前缩放级别:"+zoom+"直径:"+mCircleRadius);

                    // Each zoom bound is recorded only once, because the check needs it to still
                    // hold its start value.
                    if(MinZoom==10f&&mCircleRadius>=Constants.DeviceConfig.EfenceCircleRMax){
                        MinZoom=position.zoom;
                    }else if(MaxZoom==20f&&mCircleRadius<=200){
                        MaxZoom=position.zoom;
                    }

                    if(mCircleRadius>=Constants.DeviceConfig.EfenceCircleRMax){
                        mCircleRadius=Constants.DeviceConfig.EfenceCircleRMax;
                    }else if(mCircleRadius<=200){
                        mCircleRadius=200;
                    }

                    mCircleDistanceTv.setText(mCircleRadius+getStrByResId(R.string.mi));
                }
            }
        });

        // A new fence starts centred at zoom 17.1 in circle mode; an existing one shows its name,
        // draws its stored shape and selects its own mode.
        if (isNewAdd) {
            ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.stringnew));
            if (mGoogleMap == null) {
                return;
            }
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    getInitialCenterLocation(), 17.1f));
            reSetEfenceTypeNow(true);
        } else {
            ((TextView) findViewById(R.id.tabs_title)).setText(ItStringUtil.safeToString(existFence.getGeofencename()));
            iniBaseEfence();
            reSetEfenceTypeNow(isCircle);
        }
    }

    /**
     * Returns true when the radius is within 20 m of distance; otherwise it sets the step size. A
     * gap of 1500 gives 2, 500 gives 1, 150 gives 0.5 and 50 gives 0.1.
     */
    private boolean isNearSize(float distance){
        if(Math.abs(mCircleRadius-distance)<20){
            return true;
        }
        if(Math.abs(mCircleRadius-distance)>1000){
            mIndex=2f;
        }else if(Math.abs(mCircleRadius-distance)>200){
            mIndex=1f;
        }else if(Math.abs(mCircleRadius-distance)>100){
            mIndex=0.5f;
        }else{
            mIndex=0.1f;
        }
        return false;
    }

    /**
     * Moves the zoom field by mIndex, in or out, and animates to it around center, so repeated
     * calls build on the previous result.
     */
    private void reSetZoom(LatLng center,boolean isMax){
        if(isMax){
            zoom+=mIndex;
        }else{
            zoom-=mIndex;
        }
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
    }

    public void startLocation() {
        LogUtil.e("地图应用开始定位.....");
        // Does nothing unless the client is connected and permission is held; onLocationChanged
        // stops the updates after the first fix.
        if (mGoogleApiClient.isConnected()&&PermissionUtil.checkLocationPermission(CutomerEfenceDetailActivity.this)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient,
                    createLocationRequest(), this);
        }
    }

    /**
     * 设置定位
     */
    private LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        // One-second interval at balanced power, but in practice only the first fix is used.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return mLocationRequest;
    }

    /**
     * true 圆式围栏
     * false 多边形围栏
     */
    void reSetEfenceTypeNow(boolean status) {
        // Hides the tapped outline and markers in circle mode and shows them again in polygon
        // mode, so switching modes keeps the taps. It then sets the panel, tab state and hint
        // text, and reSetBaseVisible shows whichever stored shape matches the mode.
        isCircle = status;
        ivPolygon.setSelected(!status);
        ivCircle.setSelected(status);
        if (status) {
            if(mPolygon!=null){
                mPolygon.setVisible(false);
            }

            for(int i=0;i<mDbxMarkers.size();i++){
                mDbxMarkers.get(i).setVisible(false);
            }
            for(int j=0;j<mDbxBaseMarkers.size();j++){
                mDbxBaseMarkers.get(j).setVisible(false);
            }
            mRlyCircle.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_title)).setText(getStrByResId(R.string.createCircleFenceTip));
        } else {
            if(mPolygon!=null){
                mPolygon.setVisible(true);
            }
            for(int i=0;i<mDbxMarkers.size();i++){
                mDbxMarkers.get(i).setVisible(true);
            }
            for(int j=0;j<mDbxBaseMarkers.size();j++){
                mDbxBaseMarkers.get(j).setVisible(true);
            }
            mRlyCircle.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_title)).setText(getStrByResId(R.string.createPolygonFenceTip));
        }
        reSetBaseVisible();
    }


    /**
     * A stored circle parameter is "lng,lat,radius"; for example, "114.05,22.54,300" gives centre
     * lat 22.54, lng 114.05, radius 300 and the label "300" plus the unit text. Any other field
     * count leaves the circle undrawn.
     */
    void iniBaseEfence() {
        if (mGoogleMap == null) {
            return;
        }
        if (existFence.getGeofencetype() == Constants.DeviceConfig.EfenceTypeCircle) {
            if(mBaseCircle==null){
                String geofenceparam = existFence.getGeofenceparam();
                String[] splits = geofenceparam.split(",");
                if (splits == null || splits.length != 3) {
                    return;
                }
                LatLng latLng = new LatLng(ItStringUtil.nullToDouble(splits[1]), ItStringUtil.nullToDouble(splits[0]));
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(latLng);
                circleOptions.radius(ItStringUtil.nullToDouble(splits[2]));
                circleOptions.fillColor(getResources().getColor(R.color.efence_fill_color));
                circleOptions.strokeColor(getResources().getColor(R.color.efence_s_color));
                circleOptions.strokeWidth(3f);
                circleOptions.visible(true);
                mBaseCircle = mGoogleMap.addCircle(circleOptions);
                mRadius=(int) ItStringUtil.safeToFloat(splits[2]);
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mBaseCircle.getCenter(), zoom));
                mCircleDistanceTv.setText(mRadius+getStrByResId(R.string.mi));
            }else{
                if(mBaseCircle!=null){
                    mBaseCircle.setVisible(false);
                }
                if(mBasePolygon!=null){
                    mBasePolygon.setVisible(true);
                }
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mBaseCircle.getCenter(), zoom));
            }
        } else {
            if(mBasePolygon==null){
                // A stored polygon is "lng,lat;lng,lat;..."; each point goes into the outline, the
                // bounds builder and a base marker, and numbers counts them to choose how to frame
                // the camera.
                String geofenceparam = existFence.getGeofenceparam();
                String[] splits = geofenceparam.split(";");
                PolygonOptions polygonOptions=new PolygonOptions();
                LatLngBounds.Builder builder = LatLngBounds.builder();
                if (splits == null) {
                    return;
                }
                int numbers=0;
                LatLng ll=null;
                for (int i = 0; i < splits.length; i++) {
                    String[] polys = splits[i].split(",");
                    double lng = ItStringUtil.nullToDouble(polys[0]);
                    double lat = ItStringUtil.nullToDouble(polys[1]);
                    ll=new LatLng(lat, lng);
                    polygonOptions.add(ll);
                    builder.include(ll);
                    addMarker(ll,true);
                    numbers++;
                }
                polygonOptions.fillColor(getResources().getColor(R.color.efence_fill_color));
                polygonOptions.strokeColor(getResources().getColor(R.color.efence_s_color));
                polygonOptions.strokeWidth(3f);
                polygonOptions.visible(true);
                mBasePolygon = mGoogleMap.addPolygon(polygonOptions);
                latLngBounds=builder.build();
                // Two or more points are fitted with 120 px padding. newLatLngBounds throws
                // IllegalStateException before the map view has been laid out, so the fit is
                // retried on the first layout pass.
                if(numbers>=2){
                    final LatLngBounds latLngBounds = builder.build();
                    try {
                        //捕获异常，等布局完成后再重新设置位置
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 120));
                    } catch (IllegalStateException e) {
                        final View mapView = mMapFragment.getView();
                        if (mapView.getViewTreeObserver().isAlive()) {
                            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @SuppressLint("NewApi") // We check which build version we are using.
                                @Override
                                public void onGlobalLayout() {
                                    // The listener removes itself through whichever method the
                                    // running API level has, so the fit runs only once.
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
                }else if(numbers==1){
                    // A single point has no area to fit, so the camera centres on it at zoom 15.
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 15f));
                }else{
                    if(mLocation!=null){
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                getInitialCenterLocation(), 15f));
                    }
                }
            }else{
                // The stored polygon already exists, so only the saved bounds are fitted again.
                if(mBaseCircle!=null){
                    mBaseCircle.setVisible(false);
                }
                if(mBasePolygon!=null){
                    mBasePolygon.setVisible(true);
                }
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 120));
            }
        }
    }

    private void reSetBaseVisible(){
        // New fences have no stored shape to show or hide.
        if(isNewAdd){
            return;
        }
        if(isCircle){
            if(mBaseCircle!=null){
                mBaseCircle.setVisible(true);
            }
            if(mBasePolygon!=null){
                mBasePolygon.setVisible(false);
            }
        }else{
            if(mBaseCircle!=null){
                mBaseCircle.setVisible(false);
            }
            if(mBasePolygon!=null){
                mBasePolygon.setVisible(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every button is ignored until the map has arrived.
        if (mGoogleMap == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.map_location_iv:
                mMoveLocation = true;
                startLocation();
                break;
            case R.id.tabs_right1:
                reSetEfenceTypeNow(true);
                break;

            case R.id.tabs_right:
                reSetEfenceTypeNow(false);
                break;
            case R.id.map_zoom_down_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.map_zoom_up_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.map_weixing_iv:
                // Toggles between hybrid (satellite) and normal map types, using the view's
                // selected state as the flag.
                view.setSelected(!view.isSelected());
                if (view.isSelected())
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                else
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.tv_reset:
                resetMapToStart();
                break;
            case R.id.tv_setting:
                // A polygon needs at least three points, from taps or, when nothing was tapped,
                // from the stored parameter. Two taps show the error; no taps on a stored
                // four-point fence go on and send the stored shape. Circles are not checked.
                if(!isCircle){
                    if(mDbxDatas==null||mDbxDatas.size()==0){
                        if(existFence==null){
                            showShortToast(getStrByResId(R.string.polygonFenceError));
                            return;
                        }
                        String[] split = existFence.getGeofenceparam().split(";");
                        if(split.length<=2){
                            showShortToast(getStrByResId(R.string.polygonFenceError));
                            return;
                        }
                    }else{
                        if(mDbxDatas.size()<=2){
                            showShortToast(getStrByResId(R.string.polygonFenceError));
                            return;
                        }
                    }
                }
                gotoNext();
                break;
            default:
                break;
        }
    }

    /**
     * Drops all taps and their markers and removes the outline. Base markers are only hidden, and
     * they reappear when reSetEfenceTypeNow switches to polygon mode.
     */
    private void resetMapToStart(){
        mDbxDatas.clear();
        for(int i=0;i<mDbxMarkers.size();i++){
            mDbxMarkers.get(i).remove();
        }
        mDbxMarkers.clear();
        for(int j=0;j<mDbxBaseMarkers.size();j++){
            mDbxBaseMarkers.get(j).setVisible(false);
        }
        if(mPolygon!=null){
            mPolygon.remove();
        }
        // For an existing fence the overlays already exist, so iniBaseEfence only moves the
        // camera, and reSetEfenceTypeNow restores the visibility for the current mode.
        if (isNewAdd) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    getInitialCenterLocation(), 17.1f));
            ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.stringnew));
        }else{
            ((TextView) findViewById(R.id.tabs_title)).setText(ItStringUtil.safeToString(existFence.getGeofencename()));
            iniBaseEfence();
            reSetEfenceTypeNow(isCircle);
        }
    }

    /**
     * isBase sends the marker to the stored-fence list, which reset only hides; other markers go
     * to the tap list, which reset removes.
     */
    private void addMarker(LatLng latLng,boolean isBase){
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.rotation(0);
        Marker newMarker = mGoogleMap.addMarker(markerOptions);
        if(isBase){
            mDbxBaseMarkers.add(newMarker);
        }else{
            mDbxMarkers.add(newMarker);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates are removed after the first non-null fix, so each press of the location button
        // gives one fix and at most one camera move.
        if (location != null) {
            mLocation = location;
            if (mMoveLocation) {
                LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                mMoveLocation = false;
            }
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);//定位一次后，停止服务
        } else {
            LogUtil.e("地图应用定位失败.....");
        }
    }

    private void gotoNext() {
        // A new fence is sent with id -1 and empty name, colour, speed and usetimes; an edit
        // copies these from existFence, with a null usetimes sent as "".
        long loginCustomerId = mShareDataUser.getLong("customerid", 0L);

        String geofenceParam=getGeofenceParam();
        int geofenceType = Constants.DeviceConfig.EfenceTypeDbx;
        Integer geofenceId = -1;
        String color = "";
        String fenceName = "";
        String speed = "";
        String usetimes = "";
        if(isCircle){
            geofenceType = Constants.DeviceConfig.EfenceTypeCircle;
        }
        if (!isNewAdd) {
            fenceName = existFence.getGeofencename();
            speed = existFence.getSpeed();
            usetimes = existFence.getUsetimes();
            if (usetimes == null) {
                usetimes = "";
            }
            geofenceId = existFence.getGeofenceid();
            color = existFence.getColor();
        }
        // Speed is cut down to whole units, for example "45.8" becomes "45"; an empty speed is
        // sent as it is.
        if(speed!=null&&!ItStringUtil.isEmpty(speed)){
            float speedF=Float.parseFloat(speed);
            int speedInt = (int) Math.floor(speedF);
            speed=""+speedInt;
        }
        Intent intent = new Intent(CutomerEfenceDetailActivity.this, CutomerEfenceDetailSetActivity.class);
        intent.putExtra("isNewAdd", isNewAdd);
        intent.putExtra("loginCustomerId", loginCustomerId);
        intent.putExtra("fenceId", "" + geofenceId);
        intent.putExtra("geofenceType", geofenceType);
        intent.putExtra("geofenceParam", geofenceParam);
        intent.putExtra("maptype", Constants.Config.MAP_TYPE_GOOGLE);
        intent.putExtra("color", color);
        intent.putExtra("fenceName", fenceName);
        intent.putExtra("speed", speed);
        intent.putExtra("usetimes", usetimes);
        startActivity(intent);
    }
}
