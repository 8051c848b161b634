/*
 * Lets the user edit one tracked device's name, car number, SIM card and map icon, then saves the
 * changes to the server. The device comes in through the intent. iniView builds the icon tables
 * and the form, then asks the server for the device's details. onResponse copies those details
 * into bean, and updateUI fills the form from it. Tapping an icon stores its position in the
 * shared field index. When the save button posts the edited fields, queryEditDevice turns that
 * position back into a type code. A successful save finishes with RESULT_OK, and a back press
 * finishes with RESULT_CANCELED.
 */
package com.lanvevan.tracker.ui.Device;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.DeviceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceEditActivity extends BaseActivity {
    private final String TAG = "--DeviceEditActivity--";
    private EditText mEtTargetName, etSimcard;
    private EditText mEtCarNumber;
    private ImageView mDelName, mDelCarNumber, mDelSimcard;
    private LinearLayout mIconLly1, mIconLly2, mIconLly3, mIconLly4;

    /**
     * Icon type code to icon position. It stays null until iniView creates and fills it, so
     * updateUI and getKey must not run before iniView.
     */
    private HashMap<String, Integer> mTypeIcons = null;
    private List<Integer> mSelectIcons = null;
    private List<Integer> mGrayIcons = null;
    /**
     * The device being edited. The detail response refreshes it, and the save request sends its
     * deviceid and optimistic values.
     */
    private DeviceAndGpsoneEntry.RecordBean bean = null;

    @Override
    protected void iniData() {
        super.iniData();

        // The intent must carry the device under the key "bean". Without it the activity finishes
        // and iniView leaves the views unset.
        bean = (DeviceAndGpsoneEntry.RecordBean) getIntent().getSerializableExtra("bean");
        if (null == bean) {
            finish();
        }

        setContentView(R.layout.activity_device_edit);


    }

    @Override
    protected void iniView() {
        super.iniView();
        // When bean is null, iniData has already called finish, and every step below would
        // dereference bean.
        if (null == bean) return;

        ((TextView) findViewById(R.id.tabs_title)).setText(ItStringUtil.safeToString(bean.getDevicename()));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        ((TextView) findViewById(R.id.tabs_right_tv)).setVisibility(View.VISIBLE);
        findViewById(R.id.tabs_back).setVisibility(View.VISIBLE);

        // All three tables must exist before initializeIcons fills them and before any server
        // response reaches updateUI.
        mTypeIcons = new HashMap<String, Integer>();
        mSelectIcons = new ArrayList<Integer>();
        mGrayIcons = new ArrayList<Integer>();
        initializeIcons();

        mEtTargetName = (EditText) findViewById(R.id.etTargetName);
        mEtCarNumber = (EditText) findViewById(R.id.etCarNumber);
        etSimcard = (EditText) findViewById(R.id.etSimcard);
        mDelName = (ImageView) findViewById(R.id.iv_del2);
        mDelCarNumber = (ImageView) findViewById(R.id.iv_del3);
        mDelSimcard = (ImageView) findViewById(R.id.iv_delSimcard);

        mIconLly1 = (LinearLayout) findViewById(R.id.icon_lly1);
        mIconLly2 = (LinearLayout) findViewById(R.id.icon_lly2);
        mIconLly3 = (LinearLayout) findViewById(R.id.icon_lly3);
        mIconLly4 = (LinearLayout) findViewById(R.id.icon_lly4);


        mEtTargetName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The delete icon shows only when the field has text and focus, so the setText
                // calls in updateUI do not show it on an unfocused field.
                if (editable.length() > 0 && mEtTargetName.hasFocus()) {

                    mDelName.setVisibility(View.VISIBLE);

                } else
                    mDelName.setVisibility(View.GONE);

            }
        });


        mEtCarNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.length() > 0 && mEtCarNumber.hasFocus()) {

                    mDelCarNumber.setVisibility(View.VISIBLE);

                } else
                    mDelCarNumber.setVisibility(View.GONE);

            }
        });

        // This works with the text watcher: the icon appears when the field gains focus with text
        // in it, and hides whenever the field loses focus.
        mEtTargetName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus && ((EditText) view).getText().length() > 0) {

                    mDelName.setVisibility(View.VISIBLE);
                } else {
                    mDelName.setVisibility(View.GONE);
                }
            }
        });


        mEtCarNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus && ((EditText) view).getText().length() > 0) {

                    mDelCarNumber.setVisibility(View.VISIBLE);
                } else {
                    mDelCarNumber.setVisibility(View.GONE);
                }
            }
        });

        // The SIM field has no text watcher, only this focus listener, so its delete icon does not
        // react to typing until the field's focus changes.
        etSimcard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus && ((EditText) view).getText().length() > 0) {

                    mDelSimcard.setVisibility(View.VISIBLE);
                } else {
                    mDelSimcard.setVisibility(View.GONE);
                }
            }
        });


        // The details are requested last, after every listener is attached, so the form is filled
        // by a later response only when all views and watchers are in place.
        queryDetailById();
    }

    /**
     * The View parameter fits a layout onClick handler. Clearing the text fires the name watcher,
     * which hides the delete icon.
     */
    public void onDelDeviceNameListener(View view) {

        mEtTargetName.setText("");
    }

    public void onDelSimCardListener(View view) {
        etSimcard.setText("");
    }


    public void onDelCarNumberListener(View view) {
        mEtCarNumber.setText("");
    }

    /**
     * Only the device name is required. An empty car number or SIM card is sent as an empty
     * string.
     */
    public void onTitleRightTextListener(View view) {
        String targetName = mEtTargetName.getText().toString().trim();
        String carNumber = mEtCarNumber.getText().toString().trim();
        String simcard = etSimcard.getText().toString().trim();

        if (TextUtils.isEmpty(targetName)) {
            showShortToast(getStrByResId(R.string.customerNameNull));
            return;
        } else {
            // The dialog opens before the request and is closed in onResponse, whatever the
            // outcome.
            mProgressDialog.show();
        }
        queryEditDevice(targetName, carNumber, simcard);


    }

    /**
     * Runs only after a successful detail response. It fills the form from bean and picks the icon
     * position from the type code. For example, "33" gives 8, while a missing or unknown code
     * gives 3, the car icon's position.
     */
    private void updateUI() {
        mEtTargetName.setText(ItStringUtil.safeToString(bean.getDevicename()));
        mEtCarNumber.setText(ItStringUtil.safeToString(bean.getCarnumber()));
        etSimcard.setText(ItStringUtil.safeToString(bean.getSimcard()));
        // unknown icon types fall back to the car icon
        if (mTypeIcons.get(ItStringUtil.safeToString(bean.getIcontype())) != null) {
            index = mTypeIcons.get(ItStringUtil.safeToString(bean.getIcontype()));
        } else {
            index = 3;
        }
        updateIconLly(index);
    }


    /**
     * The type code is looked up from the current position, so position 8 sends "33". If no
     * details were loaded, index is still 0 and "11" is sent. optimistic repeats the value from
     * the detail response, turned into text.
     */
    private void queryEditDevice(String targetName, String carNumber, String simcard) {

        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", ItStringUtil.safeToString(bean.getDeviceid()));
        params.put("devicename", targetName);
        params.put("carnumber", carNumber);
        params.put("simcard", simcard);
        params.put("icontype", getKey(mTypeIcons, index));
        params.put("optimistic", bean.getOptimistic() + "");

        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlEditdevice, params));

    }


    private void queryDetailById() {
        // A deviceid of 0 skips the request, which leaves the form empty and the icon at position
        // 0.
        int deviceid = bean.getDeviceid();
        if (deviceid == 0) return;
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", "" + deviceid);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceDetailById, params));

    }

    /**
     * Both requests end here and are told apart by their URL. A non-success code shows a toast for
     * that code and keeps the activity open, so the user can retry the save.
     */
    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);

        hideProgressDialog();
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), DeviceEditActivity.this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlEditdevice)) {
            GpsApplication.mLoadCount = 0;
            showShortToast(getStrByResId(R.string.saveSuccess));
            // The intent that started the activity is returned as the result.
            setResult(RESULT_OK, getIntent());
            finish();
        } else if (params.getUrl().equals(Constants.Urls.urlDeviceDetailById)) {
            // The record's field names differ from bean's (name to devicename, carnum to
            // carnumber). The SIM card is not copied, so the SIM field keeps the value from the
            // intent.
            DeviceEntry entry = mGson.fromJson(json, DeviceEntry.class);
            if (null != entry && null != entry.getRecord()) {
                bean.setOptimistic(entry.getRecord().getOptimistic());
                bean.setDevicename(entry.getRecord().getName());
                bean.setCarnumber(entry.getRecord().getCarnum());
                bean.setIcontype(entry.getRecord().getIcontype());
                updateUI();
            }
        }
    }

    /**
     * Selected icon position, shared by updateUI, onSelectListener and queryEditDevice. It starts
     * at 0.
     */
    int index = 0;

    // icons are laid out five per row across four rows
    void updateIconLly(int index) {
        // Position i goes to row i / 5, child i % 5. For example, 12 goes to the third row, child
        // 2. If a row has fewer children, the loop returns at the first missing one and leaves the
        // later positions as they were.
        for (int i = 0; i < mSelectIcons.size(); i++) {
            ImageView imageView = null;
            if (i < 5)
                imageView = (ImageView) mIconLly1.getChildAt(i);
            else if (i < 10)
                imageView = (ImageView) mIconLly2.getChildAt(i - 5);
            else if (i < 15)
                imageView = (ImageView) mIconLly3.getChildAt(i - 10);
            else
                imageView = (ImageView) mIconLly4.getChildAt(i - 15);

            if (imageView == null) {
                return;
            }
            // The tag carries the position, so onSelectListener can read back which icon was
            // tapped.
            imageView.setTag(i);
            if (i == index) {
                imageView.setImageResource(mSelectIcons.get(i));
            } else {
                imageView.setImageResource(mGrayIcons.get(i));
            }
        }
    }

    /**
     * The tapped view's tag is parsed back into a position. A position outside 0 to size minus 1
     * is ignored, and the selection stays the same.
     */
    public void onSelectListener(View view) {
        int position = ItStringUtil.safeToInt(view.getTag().toString());
        if (position < 0 || position > (mSelectIcons.size() - 1)) return;
        index = position;

        updateIconLly(index);
        getKey(mTypeIcons, index);
    }

    /**
     * Builds three parallel tables that must stay aligned. mTypeIcons maps a server icon type code
     * to a position, and that position indexes both mSelectIcons and mGrayIcons. For example, code
     * "33" maps to 8, so it shows device_ship_normal when selected and device_ship_gray otherwise.
     * The codes are not in numeric order, so a new icon needs a new code, a selected drawable and
     * a gray drawable added at the same position.
     */
    void initializeIcons() {
        mTypeIcons.put("11", 0);
        mTypeIcons.put("12", 1);
        mTypeIcons.put("21", 2);
        mTypeIcons.put("22", 3);
        mTypeIcons.put("23", 4);
        mTypeIcons.put("24", 5);
        mTypeIcons.put("25", 6);
        mTypeIcons.put("26", 7);
        mTypeIcons.put("33", 8);
        mTypeIcons.put("27", 9);
        mTypeIcons.put("28", 10);
        mTypeIcons.put("29", 11);
        mTypeIcons.put("30", 12);
        mTypeIcons.put("13", 13);
        mTypeIcons.put("20", 14);
        mTypeIcons.put("34", 15);
        mTypeIcons.put("35", 16);
        mTypeIcons.put("36", 17);
        mTypeIcons.put("37", 18);
        mTypeIcons.put("38", 19);


        mSelectIcons.add(R.drawable.device_persion_normal);
        mSelectIcons.add(R.drawable.device_default_normal);
        mSelectIcons.add(R.drawable.device_czc_normal);
        mSelectIcons.add(R.drawable.device_car_normal);
        mSelectIcons.add(R.drawable.device_noto_normal);
        mSelectIcons.add(R.drawable.device_hc_small_normal);
        mSelectIcons.add(R.drawable.device_hc_big_normal);
        mSelectIcons.add(R.drawable.device_db_normal);
        mSelectIcons.add(R.drawable.device_ship_normal);
        mSelectIcons.add(R.drawable.device_jbc_blue);
        mSelectIcons.add(R.drawable.device_cc_blue);
        mSelectIcons.add(R.drawable.device_sjj_blue);
        mSelectIcons.add(R.drawable.device_wjj_blue);
        mSelectIcons.add(R.drawable.device_pet_stop);
        mSelectIcons.add(R.drawable.device_arrow_static);
        mSelectIcons.add(R.drawable.device_suv_static_flat);
        mSelectIcons.add(R.drawable.device_pickup_static_flat);
        mSelectIcons.add(R.drawable.device_mpv_static_flat);
        mSelectIcons.add(R.drawable.device_van_static_flat);
        mSelectIcons.add(R.drawable.device_trailer_static_flat);

        mGrayIcons.add(R.drawable.device_persion_gray);
        mGrayIcons.add(R.drawable.device_default_gray);
        mGrayIcons.add(R.drawable.device_czc_gray);
        mGrayIcons.add(R.drawable.device_car_gray);
        mGrayIcons.add(R.drawable.device_noto_gray);
        mGrayIcons.add(R.drawable.device_hc_small_gray);
        mGrayIcons.add(R.drawable.device_hc_big_gray);
        mGrayIcons.add(R.drawable.device_db_gray);
        mGrayIcons.add(R.drawable.device_ship_gray);
        mGrayIcons.add(R.drawable.device_jbc_gray);
        mGrayIcons.add(R.drawable.device_cc_gray);
        mGrayIcons.add(R.drawable.device_sjj_gray);
        mGrayIcons.add(R.drawable.device_wjj_gray);
        mGrayIcons.add(R.drawable.device_pet_gray);
        mGrayIcons.add(R.drawable.device_arrow_disable_flat);
        mGrayIcons.add(R.drawable.device_suv_disable_flat);
        mGrayIcons.add(R.drawable.device_pickup_disable_flat);
        mGrayIcons.add(R.drawable.device_mpv_disable_flat);
        mGrayIcons.add(R.drawable.device_van_disable_flat);
        mGrayIcons.add(R.drawable.device_trailer_disable_flat);


    }


    /**
     * A reverse lookup that scans every entry and compares the stored Integer with the boxed
     * value. It returns null when no entry matches. With the unique positions from
     * initializeIcons, at most one key matches. Otherwise the last match in the map's iteration
     * order wins.
     */
    public static String getKey(HashMap<String, Integer> map, int value) {
        String key = null;
        for (String mapKey : map.keySet()) {
            if (map.get(mapKey).equals(value)) {
                key = mapKey;
            }
        }
        return key;
    }

    /**
     * Reports a cancelled edit and hands back the intent that started the activity.
     */
    private void setResult() {
        setResult(RESULT_CANCELED, getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult();
    }

    @Override
    public void onBackPressed() {
        // The cancelled result is set before finish, so the caller receives it when this activity
        // closes.
        setResult();
        finish();

    }
}
