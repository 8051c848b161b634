package com.lanvevan.tracker.ui.customer;

import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.MessageDetailEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MapUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * One message ("messageId"), marked read once shown. Opened from a push through WelcomeActivity
 * it is alone in its task, so Back then opens the home screen for a signed-in user.
 */
public class MessageDetialActivity extends BaseActivity {
    private long mMessageId;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_message_detial);
        mMessageId = getIntent().getLongExtra("messageId", 0L);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.message));
        mProgressDialog.show();
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMessageDetail, messageParams()));
    }

    private HashMap<String, String> messageParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("messageid", String.valueOf(mMessageId));
        return params;
    }

    @Override
    public void onBackPressed() {
        if (isTaskRoot() && mShareData.getBoolean("isLogin", false)) {
            startActivity(MapUtil.buildIntentByMap(this, MapUtil.MainPage));
        }
        super.onBackPressed();
    }

    @Override
    public void onResponse(String response, Call call, Response okResponse, HttpPackageParams params) {
        super.onResponse(response, call, okResponse, params);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlMessageDetail)) {
            MessageDetailEntry entry = mGson.fromJson(response, MessageDetailEntry.class);
            if (entry == null || entry.getRecord() == null) return;
            ((TextView) findViewById(R.id.tv_title)).setText(ItStringUtil.safeToString(entry.getRecord().getTitle()));
            ((TextView) findViewById(R.id.tv_time)).setText(DateUtil.getStringTimeByLong(entry.getRecord().getCreatetime()));
            ((TextView) findViewById(R.id.tv_content)).setText(ItStringUtil.safeToString(entry.getRecord().getContent()));
            mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMessageRead, messageParams()));
        }
    }
}
