package com.lanvevan.tracker.ui.customer;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Sends the user's feedback text.
 */
public class CustomerFeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText mContentEt;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_customer_feedback);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.feedback));
        mContentEt = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String content = mContentEt.getText().toString().trim();
        if (ItStringUtil.isEmpty(content)) {
            showShortToast(getStrByResId(R.string.feedbackEmpty));
            return;
        }
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlFeedback, params));
    }

    @Override
    public void onResponse(String response, Call call, Response okResponse, HttpPackageParams params) {
        super.onResponse(response, call, okResponse, params);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlFeedback)) {
            showShortToast(getStrByResId(R.string.success));
            finish();
        }
    }
}
