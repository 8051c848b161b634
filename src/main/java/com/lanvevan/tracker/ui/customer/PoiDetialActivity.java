/*
 * Lets the user place a point of interest on a Google map and save it to the server. iniData reads
 * an optional serialized RecordBean. When it is present it supplies the starting icon, title,
 * name, position and poiid; when it is absent the screen creates a new POI. The icon row and the
 * map marker both follow the shared mIcon, and the marker also follows map taps. The Save handler
 * asks for a name before savePoi sends either the add or the edit request, and onResponse closes
 * the screen once either request succeeds.
 */
package com.lanvevan.tracker.ui.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.PoiListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.views.dialog.CustomEditDialog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Adds a POI, or edits the one passed as "recordBean": the marker starts at the POI (or at the map
 * centre) and moves to each tapped point; the icon row picks its Constants.PoiType; "Save" asks
 * for the name and sends addPoi or editPoi.
 */
public class PoiDetialActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {
    /**
     * Null when creating a POI; otherwise the entry being edited. Its presence decides the title,
     * the starting position, the name prefill and which URL savePoi uses.
     */
    private PoiListEntry.RecordBean mRecordBean;
    private GoogleMap mGoogleMap;
    /**
     * Created in onMapReady, so it stays null until the map is ready; onClick and the Save handler
     * both check for that.
     */
    private Marker mMarker;
    private LinearLayout mIconsLly;
    /**
     * Selected POI type, shared by the icon row highlight, the marker image and the "icon" request
     * parameter.
     */
    private int mIcon = Constants.PoiType.Default;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_poi_detial);
        // Read as a Serializable, matching the extra PoiListActivity puts for an item tap; its Add
        // button passes none.
        mRecordBean = (PoiListEntry.RecordBean) getIntent().getSerializableExtra("recordBean");
        if (mRecordBean != null) {
            mIcon = mRecordBean.getIcon();
        }
    }

    @Override
    protected void iniView() {
        super.iniView();
        TextView title = (TextView) findViewById(R.id.tabs_title);
        if (mRecordBean == null) {
            title.setText(getStrByResId(R.string.stringnew));
        } else {
            title.setText(ItStringUtil.safeToString(mRecordBean.getPoiname()));
        }
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        mIconsLly = (LinearLayout) findViewById(R.id.lly_icons);
        // Converts 44dp and 6dp to pixels so each icon cell keeps the same physical size across
        // screen densities.
        int size = DipUtil.dip2px(this, 44);
        int padding = DipUtil.dip2px(this, 6);
        // Builds one cell per type from Default through Safety inclusive, so the row relies on
        // those constants being consecutive integers.
        for (int type = Constants.PoiType.Default; type <= Constants.PoiType.Safety; type++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            iv.setPadding(padding, padding, padding, padding);
            iv.setImageResource(MarkerIconUtil.getPoiIcon(type));
            // The tag stores the type so onClick and showSelectedIcon can read it back directly
            // from the view.
            iv.setTag(type);
            iv.setOnClickListener(this);
            mIconsLly.addView(iv);
        }
        // Highlights the initial type, which is the edited entry's icon or Default.
        showSelectedIcon();

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        LatLng position;
        if (mRecordBean != null) {
            position = new LatLng(mRecordBean.getLat(), mRecordBean.getLng());
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15f));
        } else {
            // A new POI starts wherever the camera is currently centred, since it has no
            // coordinates of its own yet.
            position = mGoogleMap.getCameraPosition().target;
        }
        // Uses mIcon at this moment, so an icon picked before the map was ready still appears on
        // the marker.
        mMarker = mGoogleMap.addMarker(new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromResource(MarkerIconUtil.getPoiIcon(mIcon))));
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Only the marker moves; the camera stays put, and savePoi later reads this
                // position.
                mMarker.setPosition(latLng);
            }
        });
    }

    /**
     * A tap on an icon of the row chooses it.
     */
    @Override
    public void onClick(View v) {
        mIcon = (Integer) v.getTag();
        showSelectedIcon();
        // The map may not be ready yet; in that case onMapReady applies mIcon when it creates the
        // marker.
        if (mMarker != null) {
            mMarker.setIcon(BitmapDescriptorFactory.fromResource(MarkerIconUtil.getPoiIcon(mIcon)));
        }
    }

    private void showSelectedIcon() {
        for (int i = 0; i < mIconsLly.getChildCount(); i++) {
            View child = mIconsLly.getChildAt(i);
            // The tag is unboxed and compared with mIcon as an int. For example, tag 3 with mIcon
            // 3 gets selected_bg, and every other cell gets white.
            boolean selected = (Integer) child.getTag() == mIcon;
            child.setBackgroundColor(getResources().getColor(selected ? R.color.selected_bg : R.color.white));
        }
    }

    public void onTitleRightTextListener(View view) {
        // The marker exists once the map is ready.
        if (mMarker == null) {
            return;
        }
        CustomEditDialog dialog = new CustomEditDialog(this);
        // A new POI starts with an empty field; an edit prefills the current name.
        dialog.setTitle(getStrByResId(R.string.poiName))
                .setEditTxt(mRecordBean == null ? "" : mRecordBean.getPoiname());
        dialog.setmDialogLisTener(new CustomEditDialog.CustomDialogLisTener() {
            @Override
            public void onClick(int tag, String text) {
                // Any button other than Done closes the dialog without saving.
                if (tag != Constants.DialogOperationDone) {
                    return;
                }
                if (ItStringUtil.isEmpty(text)) {
                    showShortToast(getStrByResId(R.string.poiNameEmpty));
                    return;
                }
                // Surrounding whitespace is removed before the name is sent.
                savePoi(text.trim());
            }
        });
        dialog.showDialog();
    }

    private void savePoi(String name) {
        mProgressDialog.show();
        // Non-null here because the Save handler returns early while mMarker is null.
        LatLng position = mMarker.getPosition();
        HashMap<String, String> params = new HashMap<>();
        params.put("poiname", name);
        params.put("lat", String.valueOf(position.latitude));
        params.put("lng", String.valueOf(position.longitude));
        params.put("icon", String.valueOf(mIcon));
        // maptype comes from the stored AppMap preference, defaulting to the Google type;
        // PoiListActivity sends the same value when listing.
        params.put("maptype", mShareData.getString("AppMap", Constants.Config.MAP_TYPE_GOOGLE));
        String url = Constants.Urls.urlPoiAdd;
        if (mRecordBean != null) {
            // An edit sends the same fields plus poiid, and switches to the edit URL instead of
            // the add URL.
            params.put("poiid", String.valueOf(mRecordBean.getPoiid()));
            url = Constants.Urls.urlPoiEdit;
        }
        mOkgoUtil.loadData(this, new HttpPackageParams(url, params));
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams params) {
        super.onResponse(result, call, response, params);
        hideProgressDialog();
        // Any non-success code shows the mapped error text and keeps the screen open.
        if (HttpUtils.getResultByJson(result) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlPoiAdd) || params.getUrl().equals(Constants.Urls.urlPoiEdit)) {
            showShortToast(getStrByResId(R.string.saveSuccess));
            // Returning to PoiListActivity triggers its onResume reload, so the saved POI appears
            // there.
            finish();
        }
    }
}
