/*
 * A form for creating a new location-share link for the device named in the intent extras. iniView
 * prefills the share name with the device name and the time window with now to six hours later.
 * Each time row opens DateDialogAfterActivity and receives the chosen time through a listener
 * handed to its static setter. Each text field gets a clear button that shows only while that
 * field has focus and text. The title's right text runs queryCreateSharelocation, which validates
 * the form and posts the name, remark and both times in milliseconds. A success response shows a
 * toast and closes the screen.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.common.DateDialogAfterActivity;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class ShareLocationNewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ShareLocationNewActivity";

    private EditText etShareName;
    private EditText etRemark;
    private TextView tvBegintime;
    private TextView tvEndtime;

    /**
     * These ids line up by index with viewArray: index 0 is the share name field and index 1 is
     * the remark field. initDelButton pairs them by position, so both must keep the same order and
     * length.
     */
    private int[] delArray = new int[]{R.id.iv_sharename_del, R.id.iv_remark_del};

    private ArrayList<View> viewArray = new ArrayList<>();
    private int deviceId;
    private String deviceName;

    /**
     * begintime and endtime are kept as Date objects, changed by the picker callbacks, and sent to
     * the server as epoch milliseconds.
     */
    private Date begintime;
    private Date endtime;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so deviceId and deviceName are set before the
        // base class setup. iniView puts deviceName in the title and the share name field.
        Bundle bundle = getIntent().getExtras();
        deviceId = bundle.getInt("deviceid");
        deviceName = bundle.getString("devicename");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_sharelocation_new);
        ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        etShareName = (EditText) findViewById(R.id.et_sharename);
        etRemark = (EditText) findViewById(R.id.et_remark);
        tvBegintime = (TextView) findViewById(R.id.tv_begintime);
        tvEndtime = (TextView) findViewById(R.id.tv_endtime);

        begintime = new Date();
        // 3600 * 1000L * 6 = 21,600,000 ms, which is six hours. The L suffix makes the
        // multiplication use long arithmetic.
        endtime = new Date(System.currentTimeMillis() + 3600 * 1000L * 6);
        tvBegintime.setText(DateUtil.getYyyyMMddHHmm(begintime));
        tvEndtime.setText(DateUtil.getYyyyMMddHHmm(endtime));
        etShareName.setText(deviceName);

        // Clicks on both time rows go to onClick, which opens the matching picker.
        setOnClickById(R.id.rly_begintime);
        setOnClickById(R.id.rly_endtime);

        viewArray.add(etShareName);
        viewArray.add(etRemark);

        // initDelButton loops over viewArray, so both fields must be added before it runs.
        initDelButton();


    }


    /**
     * An id with no matching view in the layout is skipped without error.
     */
    public void setOnClickById(int id) {
        View v = findViewById(id);
        if (null == v) {
            return;
        }
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rly_begintime:
                inputBeginDate();
                break;

            case R.id.rly_endtime:
                inputEndDate();
                break;
        }
    }

    /**
     * 按钮出现消失
     */
    private void initDelButton() {
        // Each field is paired with the clear icon at the same index. The final locals let the
        // listeners below capture this iteration's pair.
        for (int i = 0; i < viewArray.size(); i++) {
            final EditText editText = (EditText) viewArray.get(i);
            final ImageView delButton = (ImageView) findViewById(delArray[i]);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // When the field gains focus, the icon shows only if the field already holds
                    // text. When it loses focus, the icon hides.
                    if (hasFocus && ((EditText) v).getText().length() > 0) {
                        delButton.setVisibility(View.VISIBLE);
                    } else {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // This applies the same rule after every edit, so text typed or loaded while
                    // another field has focus does not show this field's icon.
                    if (s.length() > 0 && editText.hasFocus()) {
                        delButton.setVisibility(View.VISIBLE);
                    } else {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });
            delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting empty text triggers afterTextChanged with length 0, which hides the
                    // icon again.
                    editText.setText("");
                }
            });
        }

    }

    /**
     * 创建共享位置
     */
    private void queryCreateSharelocation() {

        // Both values are trimmed, so a share name made only of spaces counts as empty and is
        // rejected below.
        String sharename = etShareName.getText().toString().trim();
        String remark = etRemark.getText().toString().trim();


        if (TextUtils.isEmpty(sharename)) {
            showShortToast(getStrByResId(R.string.inputShareName));
            return;
        }

        if (begintime == null) {
            showShortToast(getStrByResId(R.string.beginTime));
            return;
        }

        if (endtime == null) {
            showShortToast(getStrByResId(R.string.endTime));
            return;
        }

        // A begin time already in the past is moved to now before sending. This happens before
        // the end-time check, so an end time also past is rejected.
        if (begintime.getTime() < System.currentTimeMillis()) {
            begintime = new Date();
        }

        // before() is strict, so an end time equal to the adjusted begin time passes. For example,
        // a begin time of 10:00 that was moved to now at 10:05 rejects an end time of 10:03 but
        // accepts 10:05.
        if (endtime.before(begintime)) {
            showShortToast(getStrByResId(R.string.endTimeError));
            return;
        }

        // onResponse hides this dialog whatever the result code.
        mProgressDialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("deviceid", deviceId + "");
        map.put("sharename", sharename + "");
        // Both times are sent as decimal strings of epoch milliseconds.
        map.put("begintime", begintime.getTime() + "");
        map.put("endtime", endtime.getTime() + "");
        // The remark is optional and may be sent as an empty string.
        map.put("remark", remark);

        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlNewShareLink, map));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }


    /**
     * The save action in the title bar runs validation and, if it passes, sends the create
     * request.
     */
    public void onTitleRightTextListener(View view) {
        queryCreateSharelocation();
    }

    @Override
    public void onResponse(String response, Call call, Response rawResponse, HttpPackageParams params) {
        super.onResponse(response, call, rawResponse, params);

        // On an error code the toast is shown and the form stays open, so the user can change it
        // and save again.
        hideProgressDialog();

        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }

        if (params.getUrl().equals(Constants.Urls.urlNewShareLink)) {
            showShortToast(getStrByResId(R.string.saveSuccess));
            // Finishing returns to the screen that started this one. The list screen calls
            // autoRefresh in onResume.
            finish();
        }
    }


    /**
     * 输入开始时间
     */
    private void inputBeginDate() {

        Calendar calendar = Calendar.getInstance();
        if (begintime != null) {
            calendar.setTime(begintime);
        }

        Intent intentDateSelect = new Intent(this, DateDialogAfterActivity.class);
        intentDateSelect.putExtra("title", getStrByResId(R.string.beginTime));
        startActivity(intentDateSelect);
        // The chosen time comes back through the listener given to this static setter, not through
        // an activity result. The end-date picker passes its own listener, which updates endtime
        // instead.
        DateDialogAfterActivity.setmDateChooseListener(new DateDialogAfterActivity.DateChooseListener() {
            @Override
            public void onUpdata(long date) {
                // The picked time is not checked here. A past begin time or an end before the
                // begin is handled when saving.
                begintime = new Date(date);
                tvBegintime.setText(DateUtil.getYyyyMMddHHmm(begintime));
            }
        });
    }

    /**
     * 输入结束时间
     */
    private void inputEndDate() {

        Calendar calendar = Calendar.getInstance();
        if (endtime != null) {
            calendar.setTime(endtime);
        }

        Intent intentDateSelect = new Intent(this, DateDialogAfterActivity.class);
        intentDateSelect.putExtra("title", getStrByResId(R.string.endTime));
        startActivity(intentDateSelect);
        DateDialogAfterActivity.setmDateChooseListener(new DateDialogAfterActivity.DateChooseListener() {
            @Override
            public void onUpdata(long date) {
                // As with the begin time, the value is only checked against begintime when saving.
                endtime = new Date(date);
                tvEndtime.setText(DateUtil.getYyyyMMddHHmm(endtime));
            }
        });

    }


}
