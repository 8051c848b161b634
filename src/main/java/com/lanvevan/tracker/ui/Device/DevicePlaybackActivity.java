/*
 * Replays a device's recorded route on a Google map over a chosen time range, moving one marker
 * point by point at a pace the user picks. The time dialog sets the range. playNew clears the map
 * and requests track data. Each response is parsed into a queue of points, drawn as speed-coloured
 * lines with markers at stops of more than three minutes, then played one point per delayed step
 * through doPlaybackDelayed and doPlayback. A batch of 1000 or more records brings a follow-up
 * request from the last played point once the queue drains, and the seek bar restarts playback
 * from the instant it maps to. POI lists and stop-marker addresses come back through the same
 * onResponse dispatcher, and addresses are cached by their coordinate string.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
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
import com.lanvevan.tracker.adapter.PlayBackSpeedSelectAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CustomPlayBackEntry;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.PlayBackEntry;
import com.lanvevan.tracker.model.PoiListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.common.DateDialogActivity;
import com.lanvevan.tracker.utils.AddressCache;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;
import com.lanvevan.tracker.views.dialog.CustomSpeedTimeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Registers itself as the map-ready callback, the API client's connection and failure listener,
 * and a location listener. Of these, only onMapReady and onLocationChanged do more than log.
 */
public class DevicePlaybackActivity extends BaseActivity
        implements View.OnClickListener
        , OnMapReadyCallback
        ,GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener
        , LocationListener {
    private static final String TAG = "DevicePlaybackActivity";
    /**
     * Device details from the device-info response. Its record supplies the overspeed threshold
     * for line colours and a camera position, and the field stays null until that response
     * arrives.
     */
    public DeviceAndGpsoneEntry mDeviceEntry = null;
    public View mTabsRightTextView;
    public View mTabsRightView;
    public View mTabsRightView1;
    public TextView mTabsTitleTv;
    public View mTabsBackView;
    private String deviceName;
    /**
     * Coordinates passed in the launching intent. onMapReady centres on them only when both are
     * non-zero, so a value of exactly 0.0 in either counts as absent.
     */
    private Double latFromExtra = 0.0,
                    lngFromExtra = 0.0;

    // google map
    private TileOverlay tileOverlay;
    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap mGoogleMap = null;
    /**
     * The moving playback marker. playNew sets it to null after clearing the map, so that
     * updateMarker creates a fresh one for the first point.
     */
    private Marker mMarker = null;

    // gps data list
    private LinkedList<CustomPlayBackEntry> mGpsData = null;
    /**
     * Last point handed to doPlayback. It anchors the first line segment of the next batch, starts
     * each mileage step, and gives the begin time when more data is requested; null means nothing
     * has played yet in this run.
     */
    private CustomPlayBackEntry preGps = null;

    // chose speed view
    private RelativeLayout mSpeedRly = null;
    private ListView mSpeedListview = null;
    private PlayBackSpeedSelectAdapter adapter = null;

    // gps status flag
    private boolean hadGpsData = false;
    /**
     * Distance summed by doPlayback over played points. The play button treats 0 as "nothing
     * played yet" and arms a replay.
     */
    private double mMileage = 0;

    // seek bar
    private SeekBar mProgressBar = null;
    private TextView tvSeektime = null;
    /**
     * True only while the seek bar is being dragged, so the time label follows the thumb but not
     * the moves that playback makes.
     */
    private Boolean showTvSeekTime = false;

    /**
     * isFirst lets onHiddenChanged open the time dialog only once. needGetMoreGpsData records that
     * the last batch may have been cut short.
     */
    private boolean isFirst = true,
            needGetMoreGpsData = false;

    /**
     * Delay in milliseconds between playback steps, taken from speeds; 240 matches the default
     * index 2.
     */
    int speedTime = 240;
    /**
     * Step delays in milliseconds, indexed the same way as the five speed labels, from 400 at
     * index 0 down to 80 at index 4.
     */
    int[] speeds = {400, 320, 240, 160, 80};

    /**
     * mCanPlay lets steps run and is cleared while a batch is being fetched. mCanReplay makes the
     * next empty queue restart the whole range instead of finishing. mPlayPause is the user's play
     * state, mirrored on the play button.
     */
    boolean mCanPlay = true,
            mCanReplay = false,
            mPlayPause = true;
    /**
     * System time of the last step that ran; the step runnable compares against it so that points
     * play at least speedTime apart.
     */
    long lastTime = 0;
    /**
     * Range bounds in milliseconds, set from the time dialog. seekTime is the instant picked on
     * the seek bar, with 0 meaning no seek; progress is still measured against startTime and
     * endTime after a seek.
     */
    private long startTime = 0,
                 endTime = 0,
                 seekTime = 0;

    /**
     * When true, the next batch that arrives moves the camera to its first point; a seek sets it
     * again.
     */
    private boolean firstTimeLoadData = true;

    /**
     * Marker updates since the run began; updateMarker holds back camera jumps while it is 1 to 5.
     */
    private int playGpsIndex = 0;
    /**
     * Static, so every instance shares it: the last tapped stop marker, kept so that an address
     * arriving later over the network can be written into its title.
     */
    private static Marker stopMarker;
    private int deviceId = 0;
    private List<Marker> poiMarkerList = null;
    private List<PoiListEntry.RecordBean> poiList = null;

    // poi static flag
    private int googleMapType = 1;
    /**
     * Snippet values used as tags; the marker click listener tells POI markers and stop markers
     * apart by them.
     */
    private static final String POI_WORD = "#POI#";
    private static final String MARKER_TYPE = "#STOP#";

    // geocoding provider
    private String geoCodingProvider = Constants.Config.GEOCODING_GOOGLE;
    /**
     * Baidu-type address responses handled since the last provider switch; every tenth one
     * switches geoCodingProvider back to Google.
     */
    private int baiduGeoCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before the base onCreate, so the device id, name and coordinates are
        // already set for anything that runs during it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.deviceId = bundle.getInt("deviceid");
            this.deviceName = bundle.getString("devicename");
            this.lngFromExtra = bundle.getDouble("lng");
            this.latFromExtra = bundle.getDouble("lat");
        }
        super.onCreate(savedInstanceState);

        SupportMapFragment fragment = (SupportMapFragment)getSupportFragmentManager()
                .findFragmentById(R.id.map_playback);
        // The map arrives later in onMapReady. Until then mGoogleMap is null and onClick ignores
        // every tap.
        fragment.getMapAsync(this);

        //connect google map
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        connect();
    }

    @Override
    protected void iniData() {
        // Fetches the device record. Its response may land before or after onMapReady, and each of
        // the two moves the camera if the other is already present.
        queryDeviceIniInfo();
    }

    /**
     * Not an Activity callback. It opens the time dialog the first time it is called with hidden
     * false and ignores every later call.
     */
    public void onHiddenChanged(boolean hidden) {
        Log.e(TAG, super.getClass().getName() + "返回值" + hidden);
        if ((this.isFirst) && (!hidden)) {
            this.isFirst = false;
            showTimeDialog();
        }
    }

    /**
     * Missing views are skipped, so an id that is absent from the layout does not throw.
     */
    public void setOnClickById(int resId) {
        View view = findViewById(resId);
        if(view != null)
            view.setOnClickListener(this);
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void iniView() {
        setContentView(R.layout.activity_device_playback);
        TextView titleTV = (TextView)findViewById(R.id.tabs_title);
        titleTV.setText(deviceName);

        // Must run before the right-hand title views are used below, because it is what assigns
        // mTabsRightView and mTabsRightView1.
        iniTitleViews();

        setOnClickById(R.id.iv_poi);
        setOnClickById(R.id.map_weixing_iv);
        setOnClickById(R.id.speed_rly);
        setOnClickById(R.id.map_zoom_down_iv);
        setOnClickById(R.id.map_zoom_up_iv);
        setOnClickById(R.id.play_pause);
        setOnClickByView(mTabsRightView);
        setOnClickByView(mTabsRightView1);

        mProgressBar = findViewById(R.id.seekbar_progress);
        tvSeektime = findViewById(R.id.tv_seektime);

        mTabsRightView.setVisibility(View.VISIBLE);
        mTabsRightView1.setVisibility(View.VISIBLE);
        ((ImageView)mTabsRightView).setImageResource(R.drawable.selector_play_back_time);

        // Queue of points still to be played; each batch is appended to the end and each step
        // removes from the front.
        mGpsData = new LinkedList<>();

        // 显示速度选择列表
        mSpeedRly = findViewById(R.id.speed_rly);
        mSpeedListview = findViewById(R.id.speed_listview);
        // The five labels line up with speeds by position, so index 2 is the 240 ms default.
        adapter = new PlayBackSpeedSelectAdapter(this, new String[] {
                getString(R.string.pb_speed_1),
                getString(R.string.pb_speed_2),
                getString(R.string.pb_speed_3),
                getString(R.string.pb_speed_4),
                getString(R.string.pb_speed_5)
        });
        mSpeedListview.setAdapter(adapter);
        adapter.setIndex(2);
        mSpeedListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setIndex(position);
                adapter.notifyDataSetChanged();
                // Shifts lastTime by the old delay minus the new one. Going from 240 to 80 moves
                // it 160 ms later; going from 80 to 400 moves it 320 ms earlier.
                lastTime -= speeds[position];
                lastTime += speedTime;

                speedTime = speeds[position];
                mSpeedRly.setVisibility(View.GONE);
                // Stores the list position, not the delay, which is why the restore below checks
                // it as an index.
                mShareData.setInt("speedTime", position);
            }
        });

        int speedIndex = mShareData.getInt("speedTime", 2);
        // A stored value outside 0 to 4, such as 7 or -1, falls back to index 2, so speeds is
        // never indexed past its five entries.
        speedIndex = (speedIndex < 0 || speedIndex > 4)
                ? 2
                : speedIndex;
        adapter.setIndex(speedIndex);
        adapter.notifyDataSetChanged();
        speedTime = speeds[speedIndex];

        findViewById(R.id.iv_poi).setSelected(SettingsUtil.isShowPoi(mShareData));

        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the time the thumb maps to; for example, progress 2500 on a one-hour range
                // shows startTime plus 15 minutes.
                if(showTvSeekTime) {
                    String timeStr = ItStringUtil.safeToString(
                            DateUtil.getStringTimeByLong(getSeektime(progress))
                    );
                    tvSeektime.setText(timeStr);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses playback: with mPlayPause false, any pending step returns
                // without playing a point.
                resetPlayPause(false);
                doPlaybackDelayed();

                showTvSeekTime = true;
                tvSeektime.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 设置开始时间
                seekTime = getSeektime(seekBar.getProgress());
                showTvSeekTime = false;
                tvSeektime.setVisibility(View.GONE);
                // 重新绘制相关数据(车尾，图标，进度等)
                firstTimeLoadData = true;
                mMileage = 0;
                mCanReplay = false;
                playNew(seekTime, endTime);
            }
        });
    }

    public void connect() {
        LogUtil.e("地图应用开始连接.....");
        if(null != mGoogleApiClient){
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onClick(View view) {
        // Every button handled here needs the map, so taps before onMapReady are ignored.
        if(mGoogleMap == null) {
            return;
        }
        switch (view.getId()) {
            // The button's new selected state becomes the saved setting. showPoi then either hides
            // the markers or rebuilds them from the loaded list.
            case R.id.iv_poi:
                view.setSelected(!view.isSelected());
                SettingsUtil.setPoiShowSettings(mShareData, view.isSelected());
                showPoi(false, true);
                break;
            case R.id.map_weixing_iv:
                view.setSelected(!view.isSelected());
                // MapUtil picks the next map type from the current one, and the returned type is
                // kept for the next tap.
                googleMapType = MapUtil.choseGoogleMapType(this.mShareData, googleMapType, mGoogleMap, tileOverlay);
                break;
            case R.id.map_zoom_down_iv:
                this.mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.map_zoom_up_iv:
                this.mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.play_pause:
                // With no usable range (either end unset, or start equal to end), the tap opens
                // the time dialog instead.
                if(startTime == 0 || endTime == 0 || startTime == endTime) {
                    showTimeDialog();
                    return;
                }

                // Mileage is 0 both before anything has moved and after playbackFinished resets
                // it, and arming mCanReplay then lets the step that finds an empty queue restart
                // the range. Example: after a finished run, tapping play posts a step, pollFirst
                // returns null, and rePlayAgain calls playNew(startTime, endTime).
                if(mMileage == 0) {
                    mCanReplay = true;
                }
                // A selected button means playing, so the tap pauses; an unselected one resumes
                // and schedules the next step.
                resetPlayPause(!view.isSelected());
                doPlaybackDelayed();
                break;
            case R.id.speed_rly:
                mSpeedRly.setVisibility(View.GONE);
                break;
            case R.id.tabs_right:
                showTimeDialog();
                break;
            case R.id.tabs_right1:
                if (this.mSpeedRly.getVisibility() == View.VISIBLE) {
                    this.mSpeedRly.setVisibility(View.GONE);
                } else {
                    this.mSpeedRly.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Ids below 1 are ignored. Ids 4 and 5 open a date picker whose result is written back into
     * the still-open dialog as its start or end time. Any other id applies the dialog's range and
     * starts a new run with no seek.
     */
    void showTimeDialog() {
        final CustomSpeedTimeDialog dialog = new CustomSpeedTimeDialog(this);
        dialog.showDialog();
        dialog.setmDialogLisTener(new CustomSpeedTimeDialog.CustomDialogLisTener() {
            @Override
            public void onClick(int id, long startTime, long endTime) {
                if(id < 1){
                    return;
                }
                // These resets run for every accepted id, the date-picker ones included.
                mMileage = 0;
                preGps = null;
                playGpsIndex = 0;

                if(id == 4) {
                    Intent intent = new Intent(DevicePlaybackActivity.this, DateDialogActivity.class);
                    intent.putExtra("title", getStrByResId(R.string.beginTime));
                    startActivity(intent);

                    // The picker reports through a static listener, which is replaced on each
                    // open, so only the latest dialog receives the value.
                    DateDialogActivity.setmDateChooseListener(
                            new DateDialogActivity.DateChooseListener() {
                        @Override
                        public void onUpdata(long value) {
                            dialog.setStartTime(value);
                        }
                    });
                } else if(id == 5) {
                    Intent intent = new Intent(DevicePlaybackActivity.this, DateDialogActivity.class);
                    intent.putExtra("title", getStrByResId(R.string.endTime));
                    startActivity(intent);

                    DateDialogActivity.setmDateChooseListener(
                            new DateDialogActivity.DateChooseListener() {
                        @Override
                        public void onUpdata(long value) {
                            dialog.setEndTime(value);
                        }
                    });
                }else {
                    // The outer fields are set before playNew, so progress and seek calculations
                    // use the new range.
                    DevicePlaybackActivity.this.startTime = startTime;
                    DevicePlaybackActivity.this.endTime = endTime;
                    seekTime = 0;
                    mCanReplay = false;
                    playNew(DevicePlaybackActivity.this.startTime,
                            DevicePlaybackActivity.this.endTime);

                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Configures the map, wires up marker taps and places the camera. It ends by opening the
        // time dialog and requesting POIs, so the first playback can only start once the map
        // exists.
        mGoogleMap = googleMap;

            // 启用我的位置层
            if(PermissionUtil.checkLocationPermission(this)) {
                mGoogleMap.setMyLocationEnabled(true);
            }

            // UI 设置
            UiSettings uiSettings = mGoogleMap.getUiSettings();
            // The built-in location button, toolbar, rotation and compass are switched off; zoom
            // uses the activity's own buttons and updateMarker recentres the map.
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setMapToolbarEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setCompassEnabled(false);

            // 标记气泡
            mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                // Both adapter methods inflate the same layout and show the marker title, so the
                // multi-line titles built for the playback and stop markers appear in full.
                @Override
                public View getInfoWindow(Marker marker) {
                    View view = LayoutInflater.from(DevicePlaybackActivity.this).inflate(R.layout.view_marker, null);
                    ((TextView)view.findViewById(R.id.marker_content)).setText(marker.getTitle());
                    return view;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    View view = LayoutInflater.from(DevicePlaybackActivity.this).inflate(R.layout.view_marker, null);
                    ((TextView)view.findViewById(R.id.marker_content)).setText(marker.getTitle());
                    return view;
                }
            });

            // 标记点击事件
            mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    String snippet = marker.getSnippet();
                    // POI markers toggle their info window. Stop markers also fetch an address
                    // before opening theirs. A tap that closes a window is consumed, so the map's
                    // default click does not open it again.
                    if (POI_WORD.equals(snippet)) {
                        if (marker.isInfoWindowShown()) {
                            marker.hideInfoWindow();
                            return true;
                        } else {
                            marker.showInfoWindow();
                        }
                        return false;
                    } else if (MARKER_TYPE.equals(snippet)) {
                        // Kept so that an address fetched later can be added to this marker by
                        // showAddress.
                        stopMarker = marker;
                        if (marker.isInfoWindowShown()) {
                            marker.hideInfoWindow();
                            return true;
                        } else {
                            ///根据坐标回去地址
                            String address = loadDataAddress(marker.getPosition().latitude, marker.getPosition().longitude);
                            // A cached address is appended at once. Otherwise loadDataAddress
                            // returns null, the title stays as it is, and showAddress adds the
                            // address when the response arrives.
                            String markerLocationInfo = marker.getTitle();
                            marker.setTitle(handleStopMarkerInfo(markerLocationInfo, address));
                            marker.showInfoWindow();
                        }
                    }
                    // Returning false lets the map apply its default tap handling after this one.
                    return false;
                }
            });

            // The device position is applied first; intent coordinates below override it when both
            // are non-zero.
            if (mDeviceEntry != null) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        this.mDeviceEntry.getRecord().getLat(),
                        this.mDeviceEntry.getRecord().getLng()), 15));
            }

            if(Constants.Config.isNordicGPSMap) {
                TileProvider tileProvider = MapUtil.getNorskTopokartTileProvider();
                if(tileProvider != null) {
                    this.tileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                            .tileProvider(tileProvider)
                            .zIndex(1.0F));
                    // The overlay starts hidden; MapUtil.showMap below sets its visibility from
                    // the saved map type.
                    this.tileOverlay.setVisible(false);
                }
            }

            googleMapType = SettingsUtil.getChoseGoogleMapType(mShareData);
            MapUtil.showMap(googleMapType, mGoogleMap, tileOverlay);

            if (this.latFromExtra != 0.0 && this.lngFromExtra != 0.0) {
                LatLng latLng = new LatLng(this.latFromExtra, this.lngFromExtra);
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }

            // 显示设置时间
            showTimeDialog();
            // 替换 POI
            showPoi(true, true);
    }

    /**
     * Adds an address line unless the address is empty, the title is empty, or the title already
     * contains the address label, so repeated taps never add it twice. Example: title T and
     * address A give "T", a line break, then the address label, ":" and A.
     */
    private String handleStopMarkerInfo(String markerLocationInfo, String address) {
        if(TextUtils.isEmpty(address))
            return markerLocationInfo;

        if(!TextUtils.isEmpty(markerLocationInfo)
                && markerLocationInfo.indexOf(getStrByResId(R.string.address)) < 0) {
            markerLocationInfo = String.format("%s\n%s:%s",
                    markerLocationInfo,
                    getStrByResId(R.string.address),
                    address);
        }
        return markerLocationInfo;
    }

    @Override
    public void onConnected(Bundle bundle) {
        LogUtil.e("地图应用连接成功.....");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtil.e("地图应用连接失败");
    }

    @Override
    public void onLocationChanged(Location location) {
        LogUtil.e("地图应用进入定位回调.....");
        if(null != location){
            // Only a single fix is wanted, so updates are removed as soon as one arrives.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }else {
            LogUtil.e("地图应用定位失败.....");
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.disconnect();
    }

    /**
     * 请求回放数据
     * @param beginTime 起始时间
     * @param endTime   结束时间
     */
    private void queryPlaybackData(long beginTime, long endTime) {
        // The 24L forces long arithmetic, so the day limit converts to milliseconds without int
        // overflow. A range over the limit shows a toast and sends nothing.
        if(endTime - beginTime > Constants.Config.PlaybackTimeRangeMaxDays*24L*3600*1000) {
            showShortToast(getStrByResId(R.string.maxTimeOneMonth));
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", deviceId + "");
        params.put("maptype", Constants.Config.MAP_TYPE_GOOGLE);
        params.put("begintime",beginTime+"");
        params.put("endtime", endTime+"");
        // The reply comes back through onResponse, which dispatches on the request URL.
        mOkgoUtil.loadData(this, "queryPlaybackData",
                new HttpPackageParams(Constants.Urls.urlPlayBack, params));
    }

    @Override
    public void onResponse(String response, Call call, Response rawResponse,
                           HttpPackageParams requestParams) {
        super.onResponse(response, call, rawResponse, requestParams);
        hideProgressDialog();

        // Any non-success result code shows its error text and stops, whichever request it
        // answers.
        if(HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }

        if(requestParams.getUrl().equals(Constants.Urls.urlPlayBack)) {
            //试着分段显示，获取到的数据多的情况来分段画轨迹
            handlePlaybackDataResponse(response);
        } else if(requestParams.getUrl().equals(Constants.Urls.urlDeviceAndGpsone)) {
            // Stored for overspeed colouring and camera placement. The camera moves here only if
            // the map is already ready; onMapReady covers the other order.
            mDeviceEntry = mGson.fromJson(response, DeviceAndGpsoneEntry.class);
            if (this.mGoogleMap != null) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        mDeviceEntry.getRecord().getLat(),
                        mDeviceEntry.getRecord().getLng()), 15));
            }
        } else if(requestParams.getUrl().equals(Constants.Urls.urlGoogleAddress)) {
            // Both address URLs handled below go through the Baidu-type parsing path.
            handleAddress(Constants.Config.GEOCODING_GOOGLE, response, requestParams);
        } else if(requestParams.getUrl().equals(Constants.Urls.urlProtrackAddress)) {
            handleAddress(Constants.Config.GEOCODING_BAIDU, response , requestParams);
        } else if(requestParams.getUrl().equals(Constants.Urls.urlBaiduAddress)) {
            handleAddress(Constants.Config.GEOCODING_BAIDU, response , requestParams);
        } else if(requestParams.getUrl().equals(Constants.Urls.urlPoiList)) {
            // A null record keeps any list loaded earlier; a present one replaces it and the
            // markers are rebuilt.
            PoiListEntry poiListEntry = mGson.fromJson(response, PoiListEntry.class);
            if(poiListEntry == null || poiListEntry.getRecord() == null) {
                return;
            }
            poiList = poiListEntry.getRecord();
            if (null == this.poiList) {
                this.poiList = new ArrayList<>();
            }
            showPoi(false,true);
        } else {
            showShortToast(HttpUtils.getDesByJson(response));
        }
    }

    /**
     * needQuery forces a fresh fetch. needUpdateShow false only re-shows existing markers instead
     * of rebuilding them.
     */
    private void showPoi(boolean needQuery, boolean needUpdateShow) {
        // Turning the setting off hides the markers without removing them, so turning it back on
        // can reuse them.
        if(!SettingsUtil.isShowPoi(mShareData)) {
            if (poiMarkerList != null) {
                for (Marker marker : poiMarkerList) {
                    marker.setVisible(false);
                }
            }
            return;
        }

        // A missing list, or needQuery, sends a fetch and returns; the response calls back here
        // with needQuery false to build the markers.
        if(poiList == null || needQuery) {
            queryPoiList();
            return;
        }

        // An empty list turns the setting off, so later calls go straight to hiding.
        if(poiList.size() == 0) {
            showShortToast(getStrByResId(R.string.noPoiHint));
            SettingsUtil.setPoiShowSettings(mShareData, false);
            return;
        }

        if(poiMarkerList != null && !needUpdateShow) {
            for (Marker marker : poiMarkerList) {
                marker.setVisible(true);
            }
            return;
        }

        // Old markers are removed before rebuilding. After playNew has cleared the map they are
        // already gone from it, and this only empties the list.
        if (poiMarkerList != null && poiMarkerList.size() > 0) {
            for (Marker marker : poiMarkerList) {
                marker.remove();
            }
            poiMarkerList.clear();
        } else {
            poiMarkerList = new ArrayList<>(poiList.size());
        }

        for (int i = 0; i < poiList.size(); i++) {
            PoiListEntry.RecordBean poiRecordEntity = poiList.get(i);
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(
                    poiRecordEntity.getLat(),
                    poiRecordEntity.getLng())
            );
            options.title(poiRecordEntity.getPoiname());
            options.anchor(0.5f, 1);
            options.snippet(POI_WORD);
            // Each POI icon is scaled to 90 by 90 pixels and tagged with POI_WORD for the click
            // listener.
            Bitmap bitmap = ((BitmapDrawable)getResources()
                    .getDrawable(MarkerIconUtil.getPoiIcon(poiRecordEntity.getIcon())))
                    .getBitmap();
            Bitmap bitmapScale = Bitmap.createScaledBitmap(bitmap, 90, 90, false);
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmapScale));
            Marker marker = mGoogleMap.addMarker(options);
            poiMarkerList.add(marker);
        }
    }

    private void queryPoiList() {
        HashMap<String, String> params = new HashMap<>();
        // The map type comes from the saved AppMap preference, with Google as the default.
        params.put("maptype", mShareData.getString("AppMap", Constants.Config.MAP_TYPE_GOOGLE));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlPoiList, params));
    }

    /**
     * 处理属于解析回来的地址信息
     * @param provider 1.google 2.Protrack
     * @param response  网络回来的json数据
     * @param requestParams 原始的请求参数
     */
    private void handleAddress(String provider, String response, HttpPackageParams requestParams) {
        // Only the Google path can fall back. An empty parse switches geoCodingProvider, resets
        // the counter and requests the same coordinates again, recovered by splitting the latlng
        // parameter at the comma.
        String address = "";
        if(!provider.equals(Constants.Config.GEOCODING_BAIDU)) {
            address = CommonUtils.parseGoogleAddress(response);
            if(TextUtils.isEmpty(address)) {
                geoCodingProvider = Constants.Config.GEOCODING_BAIDU;
                baiduGeoCount = 0;
                Log.i(TAG, "Change to Baidu GeoCoding");
                String latitudeLongitudeStr = requestParams.getParams().get("latlng");
                String[] latitudeLongitudes = latitudeLongitudeStr.split(",");
                double latitude = Double.parseDouble(latitudeLongitudes[0]);
                double longitude = Double.parseDouble(latitudeLongitudes[1]);

                loadDataAddress(latitude, longitude);
            } else {
                // Cached under the same "latitude,longitude" string that loadDataAddress builds,
                // so later taps on that point hit the cache.
                AddressCache.put(requestParams.getParams().get("latlng"), address);
            }
        } else {
            address = CommonUtils.parseProtrackAddress(response);
            // 将解析回来的地址进行保存
            String latitudeLongitude = requestParams.getParams().get("latlng");
            if(!TextUtils.isEmpty(address)) {
                AddressCache.put(latitudeLongitude, address);
            }

            // Example: on the tenth Baidu-type response the counter reaches 10, 10 % 10 is 0, and
            // the provider switches back to Google with the counter reset.
            ++baiduGeoCount;
            if (baiduGeoCount % 10 == 0) {
                geoCodingProvider = Constants.Config.GEOCODING_GOOGLE;
                Log.i(TAG, "Change to Google GeoCoding");
                baiduGeoCount = 0;
            }
        }

        // 显示地址到 Marker 窗口
        showAddress(address);
    }

    /**
     * Adds a fetched address to the last tapped stop marker. Nothing happens for an empty address
     * or before any stop marker has been tapped.
     */
    private void showAddress(String address) {
        if(TextUtils.isEmpty(address))
            return;

        if(stopMarker == null)
            return;

        String markerLocationInfo = stopMarker.getTitle();
        stopMarker.setTitle(handleStopMarkerInfo(markerLocationInfo, address));
        // Calling showInfoWindow again redraws an open window with the new title.
        if (stopMarker.isInfoWindowShown()) {
            stopMarker.showInfoWindow();
        }
    }

    /**
     * 处理请求回来的回放数据
     * @param response  网络回来的json数据
     */
    private void handlePlaybackDataResponse(String response) {
        // The record is a single string of entries separated by ";", each in the form
        // "lng,lat,time,speed,course".
        PlayBackEntry entry = mGson.fromJson(response, PlayBackEntry.class);
        if(entry == null || entry.getRecord() == null
                || entry.getRecord().length() < 1) {
            // An empty batch after earlier data means a follow-up request found nothing more, so
            // the run ends. An empty first batch means the range has no records.
            if(hadGpsData) {
                playbackFinished();
            } else {
                showShortToast(getStrByResId(R.string.noGpsRecord));
            }
            return;
        }

        String[] pathArray = entry.getRecord().split(";");
        // A batch of 1000 or more records is treated as possibly cut short. When the queue drains,
        // the step runnable then asks for more, starting from the last played point.
        if(pathArray.length >= 1000) {
            needGetMoreGpsData = true;
        } else {
            needGetMoreGpsData = false;
        }

        hadGpsData = true;

        for (int i = 0; i < pathArray.length; i++) {
            String record = pathArray[i];
            // Entries without exactly five fields are skipped.
            String[] items = record.split(",");
            if(items.length != 5)
                continue;

            // Only interior entries pass through the speed-based drift filter. The first and last
            // entry of each batch are kept, so the route keeps its ends.
            if(i != 0 && i != pathArray.length - 1) {
                if(CalculateUtil.needDriftFilter(mShareData, ItStringUtil.safeToInt(items[3]))) {
                    continue;
                }
            }

            // Field order: 0 longitude, 1 latitude, 2 time in milliseconds, 3 speed, 4 course in
            // degrees.
            CustomPlayBackEntry gps = new CustomPlayBackEntry();
            gps.setLng(ItStringUtil.nullToDouble(items[0]));
            gps.setLat(ItStringUtil.nullToDouble(items[1]));
            gps.setTime(ItStringUtil.safeToLong(items[2]));
            gps.setHangxiang(ItStringUtil.safeToInt(items[4]));
            gps.setSpeed(ItStringUtil.nullToDouble(items[3]));
            mGpsData.add(gps);
        }

        // Only the first batch of a run moves the camera; for later batches, updateMarker moves
        // it.
        if(firstTimeLoadData) {
            final CustomPlayBackEntry firstGps = mGpsData.getFirst();
            LatLng latLng = new LatLng(firstGps.getLat(), firstGps.getLng());
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            firstTimeLoadData = false;
        }

        // Lines for the whole batch are drawn before playback. mCanPlay, cleared by iniThreadData
        // or during a fetch, is then set again and stepping resumes.
        if(mGpsData.size() > 0) {
            preDrawLineAndStayMarker();
            mCanPlay = true;
            resetPlayPause(true);
            doPlaybackDelayed();
        }
    }


    /**
     * 输出停留点上提示信息
     */
    private void preDrawLineAndStayMarker() {
        // Draws the batch as polylines, green or red against the overspeed threshold, starting a
        // new polyline wherever the colour changes. It also places a stop marker wherever two
        // consecutive kept points are more than three minutes apart.
        if(mGpsData == null)
            return;

        PolylineOptions polylineOptions = new PolylineOptions();
        // Starting from preGps joins this batch's line to the end of the one before it.
        CustomPlayBackEntry lastGps = preGps;

        // mDeviceEntry 必须要有值，否则对速度超过后，绘制线颜色判断会有问题
        int overSpeed = mDeviceEntry != null ? mDeviceEntry.getRecord().getOverspeed() : 0;
        int color = Color.GREEN;
        if(preGps != null) {
            // 设置第一个点的画线的值，否则会考虑起始点不一致而停留点没有画的问题
            color = getGpsLineColor(overSpeed, preGps.getSpeed());
            polylineOptions.color(color);
            polylineOptions.add(new LatLng(preGps.getLat(), preGps.getLng()));
        }
        // Tracks whether the open polyline holds more than its starting point; a polyline just
        // opened at a colour change is not added if no point follows it.
        boolean needAddLastLine = true;

        for (final CustomPlayBackEntry gps : mGpsData) {
            // With no previous point, the first point starts the line in green and sets the colour
            // for the next segment.
            if (lastGps == null) {
                // 处理画线的颜色
                polylineOptions.color(color);
                polylineOptions.add(new LatLng(gps.getLat(), gps.getLng()));
                // 记录最新的距离值
                lastGps = gps;
                // 因为首点和尾点会存在，所以速度不考虑首末点
                color = getGpsLineColor(overSpeed, gps.getSpeed());
            } else {
                // 停留点，需要将前一点作为停留点进行画点
                // 已进行转成目的坐标系
                if(!CalculateUtil.needDriftFilter(mShareData, gps.getSpeed())) {
                    // 处理画线的颜色
                    int colorThisTime = getGpsLineColor(overSpeed, gps.getSpeed());
                    // On a colour change, the point both closes the old polyline and opens the new
                    // one, so the segments touch. Example: with overspeed 80 and speeds 60 then
                    // 90, the second point ends the green line and starts a red one.
                    if(colorThisTime != color) {
                        polylineOptions.color(color);
                        polylineOptions.add(new LatLng(gps.getLat(), gps.getLng()));
                        mGoogleMap.addPolyline(polylineOptions);
                        polylineOptions = new PolylineOptions();
                        polylineOptions.color(colorThisTime);
                        polylineOptions.add(new LatLng(gps.getLat(), gps.getLng()));
                        needAddLastLine = false;
                        color = colorThisTime;
                    } else {
                        polylineOptions.color(colorThisTime);
                        polylineOptions.add(new LatLng(gps.getLat(), gps.getLng()));
                        needAddLastLine = true;
                    }

                    // 处理每一段停留的值
                    if (gps.getTime() - lastGps.getTime() > 3 * 60 * 1000) {
                        // A gap of more than 180,000 ms between kept points counts as a stop; kept
                        // points at 10:00 and 10:05 place a marker at the 10:00 point showing a
                        // five-minute stay.
                        String staySection =
                                getStrByResId(R.string.stayTime) + ":" +
                                ItStringUtil.safeToString(DateUtil.getTimeDescription(gps.getTime() - lastGps.getTime(), this))
                                        + "\n";
                        String beginSection = getStrByResId(R.string.beginTime) + ":" +
                                ItStringUtil.safeToString(DateUtil.getStringTimeByLong(lastGps.getTime()))
                                        + "\n";
                        String endSection = getStrByResId(R.string.endTime) + ":" +
                                ItStringUtil.safeToString(DateUtil.getStringTimeByLong(gps.getTime()));

                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(lastGps.getLat(), lastGps.getLng()));
                        markerOptions.title(staySection + beginSection + endSection);
                        markerOptions.anchor(0.5f, 1);
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.playback_stop_icon));///插入标记节点
                        // Tagged so that the click listener fetches an address for it.
                        markerOptions.snippet(MARKER_TYPE);
                        mGoogleMap.addMarker(markerOptions);
                    }

                    // Drift-filtered points never reach this line, so lastGps stays where it was
                    // and a stop can span them.
                    lastGps = gps;
                    color = colorThisTime;
                }
            }
        }

        // Adds the open polyline unless it holds only the single point of a segment just started.
        if(needAddLastLine)
            mGoogleMap.addPolyline(polylineOptions);
    }

    /**
     * Builds the info text from time, speed, course and the mileage so far. It creates the marker
     * on the first call of a run, then moves and rotates it to the point.
     */
    private void updateMarker(CustomPlayBackEntry gps){
        LatLng latLng = new LatLng(gps.getLat(), gps.getLng());
        //更新标记属性
        StringBuilder sb = new StringBuilder();
        sb.append(getStrByResId(R.string.gpsTime) + ":" +
                ItStringUtil.safeToString(DateUtil.getStringTimeByLong(gps.getTime())) + "\n");
        sb.append(getStrByResId(R.string.speed) + ":" +
                CalculateUtil.getSpeedDisplayWithUnit(this, gps.getSpeed()) + "\n");
        sb.append(getStrByResId(R.string.course) + ":"
                + getStrByResId(MarkerIconUtil.getDirectionResId(gps.getHangxiang()))
                + "  " + gps.getHangxiang() + "°\n");
        sb.append(getStrByResId(R.string.mileage) + ":"
                + CalculateUtil.getMileageDisplay(this, mMileage));

        // Because playNew clears the map and nulls mMarker, the first point of each run creates
        // the marker and opens its window.
        if (null == mMarker) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title(sb.toString());
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.playback_icon));
            markerOptions.infoWindowAnchor(0.5f, 0.5f);
            mMarker = mGoogleMap.addMarker(markerOptions);
            mMarker.showInfoWindow();
        }

        //更新Marker位置
        mMarker.setTitle(sb.toString());
        // Setting the title does not refresh an open window; showing it again does.
        if (mMarker.isInfoWindowShown()) {
            mMarker.showInfoWindow();
        }

        mMarker.setRotation(gps.getHangxiang());
        mMarker.setPosition(latLng);

        // When the point leaves the visible area the camera recentres, except while playGpsIndex
        // is 1 to 5. With playGpsIndex 3 an off-screen point leaves the camera in place; with 0 or
        // 6 it moves.
        if(!mGoogleMap.getProjection().getVisibleRegion().latLngBounds.contains(latLng)) {
            if(playGpsIndex == 0 || playGpsIndex > 5) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        }

        playGpsIndex++;
    }

    /**
     * Progress is the point's time as a fraction of the full range, scaled to 0–10000, and null
     * fills the bar. Example: a point 30 minutes into a two-hour range gives 0.25, so 2500.
     */
    void updatePlayProgress(CustomPlayBackEntry gps) {
        double progress;
        if(gps == null) {
            progress = 1;
        } else {
            progress = (double)(gps.getTime() - startTime) / (double)(endTime - startTime);
        }
        mProgressBar.setProgress(new Double(progress*10000).intValue());
    }

    /**
     * The inverse of updatePlayProgress: progress 2500 on a two-hour range gives startTime plus 30
     * minutes.
     */
    private long getSeektime(int progress) {
        Float f = progress / 10000.0F * (endTime - startTime);
        return startTime + f.longValue();
    }

    /**
     * Holds back pending steps until a batch sets mCanPlay again, and stamps lastTime so the first
     * step after that waits a full delay.
     */
    void iniThreadData(){
        mCanPlay = false;
        lastTime = System.currentTimeMillis();
    }

    /**
     * Schedules one step speedTime ms later through the title view. Each step that plays a point
     * calls back here, which forms the playback loop. When paused, nothing is scheduled; when
     * playing is not allowed, only an armed replay is started.
     */
    void doPlaybackDelayed() {
        if(!mPlayPause)
            return;

        if (!mCanPlay) {
            if(mCanReplay) {
                rePlayAgain();
                mCanReplay = false;
            }
            return;
        }

        mTabsTitleTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flags are checked again when the step runs, because a pause or a new run may
                // have happened during the delay.
                if (!mCanPlay) {
                    return;
                }

                if(!mPlayPause) {
                    return;
                }

                long now = System.currentTimeMillis();
                // Several chains can be pending at once, for example after a resume tap while a
                // step was queued. The first one due advances lastTime, and the others then return
                // here without playing a point.
                if ((now - DevicePlaybackActivity.this.lastTime) < speedTime) {
                    return;
                }

                DevicePlaybackActivity.this.lastTime = now;
                // The point is removed from the queue here, so each point plays only once.
                CustomPlayBackEntry gps = mGpsData.pollFirst();

                if (gps == null) {
                    // When more data is due, stepping stops and a request goes out from the last
                    // played point's time to the end of the range; the batch that comes back
                    // restarts the loop.
                    if(needGetMoreGpsData) {
                        mCanPlay = false;
                        DevicePlaybackActivity.this.queryPlaybackData(
                                preGps.getTime(), DevicePlaybackActivity.this.endTime);
                    } else if(mCanReplay) {
                        rePlayAgain();
                        mCanReplay = false;
                    } else {
                        // With nothing left, nothing more to fetch and no replay armed, the
                        // summary is shown.
                        playbackFinished();
                    }
                    return;
                }

                doPlayback(gps);
            }
        }, speedTime);
    }

    /**
     * Resets the queue, marker, map and step timing for a run. POI markers are added back because
     * clearing the map removed them, and then the first batch is requested.
     */
    private void playNew(long startTime, long endTime) {
        preGps = null;
        mMarker = null;
        hadGpsData = false;
        mGpsData.clear();
        iniThreadData();
        playGpsIndex = 0;

        // Removes every marker and line, stop markers and POIs included.
        mGoogleMap.clear();
        showPoi(false, true);

        queryPlaybackData(startTime, endTime);
    }

    private void rePlayAgain() {
        playNew(startTime, endTime);
    }

    private void queryDeviceIniInfo(){
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", ItStringUtil.safeToString(deviceId));
        params.put("maptype", Constants.Config.MAP_TYPE_GOOGLE);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceAndGpsone, params));
    }

    /**
     * The first point of a run only places the marker. Each later point first adds the distance
     * from the previous point to the mileage.
     */
    private void doPlayback(CustomPlayBackEntry gps) {
        if(preGps == null) {
            preGps = gps;
            updateMarker(gps);
            updatePlayProgress(gps);
            doPlaybackDelayed();
            return;
        }

        mMileage += CommonUtils.getDistance(
                preGps.getLat(),
                preGps.getLng(),
                gps.getLat(),
                gps.getLng());

        // 已进行转成目的坐标系
        if(!CalculateUtil.needDriftFilter(mShareData, gps.getSpeed())) {
            // Points that fail the drift filter still count toward mileage and progress, but the
            // marker is not moved to them.
            updateMarker(gps);
        }
        updatePlayProgress(gps);

        // Advanced for every point, filtered or not, so the next distance is measured from here.
        preGps = gps;
        doPlaybackDelayed();
    }

    /**
     * Centres on the marker and shows the begin time (the seek instant if there was one), the end
     * time and the mileage. It then resets mileage, seek time and the play button, and fills the
     * progress bar.
     */
    private void playbackFinished(){
        if (mMarker != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(mMarker.getPosition()));
        }

        StringBuilder content = new StringBuilder();
        content.append(getStrByResId(R.string.beginTime) + ":" +
                ItStringUtil.safeToString(
                        DateUtil.getStringTimeByLong(
                                seekTime > 0 ? seekTime : startTime)
                ) + "\n");
        content.append(getStrByResId(R.string.endTime) + ":" +
                ItStringUtil.safeToString(
                        DateUtil.getStringTimeByLong(endTime)
                ) + "\n");
        content.append(getStrByResId(R.string.mileage) + ":" +
                CalculateUtil.getMileageDisplay(this, mMileage) + "\n");
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setContent(content.toString())
                .setLeftBtnGone()
                .setRightBtnText("OK");
        customDialog.showDialog();
        // Mileage back at 0 is what lets the next play tap arm a replay.
        mMileage = 0;
        seekTime = 0;
        updatePlayProgress(null);
        findViewById(R.id.play_pause).setSelected(false);
    }

    /**
     * Keeps the play button's selected state and mPlayPause in step with each other.
     */
    private void resetPlayPause(boolean playPause) {
        findViewById(R.id.play_pause).setSelected(playPause);
        this.mPlayPause = playPause;
    }

    public void iniTitleViews() {
        this.mTabsBackView = findViewById(R.id.tabs_back);
        this.mTabsTitleTv = findViewById(R.id.tabs_title);
        this.mTabsRightView = findViewById(R.id.tabs_right);
        this.mTabsRightView1 = findViewById(R.id.tabs_right1);
        this.mTabsRightTextView = findViewById(R.id.tabs_right_tv);
        // The back view is optional in the layout; when present, it closes the activity.
        if (this.mTabsBackView != null) {
            this.mTabsBackView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DevicePlaybackActivity.this.finish();
                }
            });
        }
    }

    /**
     * Returns a cached address at once. Otherwise it sends a request and returns null, and the
     * address later arrives through onResponse and handleAddress.
     */
    private String loadDataAddress(final double latitude,final double longitude) {
        HashMap<String, String> params = new HashMap<>();

        // The same string serves as the cache key and as the latlng request parameter, so
        // handleAddress can cache under it and split it back into numbers.
        final String locationLatLng = latitude + "," + longitude;

        Log.i(TAG, "##Loading address:" + locationLatLng);

        String address = AddressCache.get(locationLatLng);
        if(!TextUtils.isEmpty(address)) {
            Log.i(TAG, String.format("CacheHit:%s,%s", latitude, longitude));
            return address;
        }

        params.put("latlng", locationLatLng);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlProtrackAddress, params));

        Log.i(TAG, "Address provider:" + geoCodingProvider);

        return null;
    }

    /**
     * Only a speed strictly above the threshold is red: with overspeed 80, a speed of 80 stays
     * green and 81 turns red. Without a device record the threshold is 0, so any positive speed is
     * red.
     */
    private int getGpsLineColor(int overspeed, double speed) {
        return speed > overspeed ? Color.RED : Color.GREEN;
    }
}
