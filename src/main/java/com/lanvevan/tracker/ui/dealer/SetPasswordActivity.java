/*
 * Sets a new password for one customer or device without asking for the old one. onCreate keeps
 * the target's id, display name and type from the extras, and iniView shows the name.
 * onTitleRightTextListener checks the two fields and posts the password after passing it through
 * LoginActivity.md5. onResponse closes the screen on a successful reply to that request and
 * otherwise shows the mapped error.
 */
package com.lanvevan.tracker.ui.dealer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Login.LoginActivity;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Sets a new password for a customer or a device ("targetType" "customer" or "device"), without
 * the old one.
 */
public class SetPasswordActivity extends BaseActivity {
    private static final String TAG = "SetPasswordActivity";

    private int targetId;
    private String targetName;
    private String targetType;

    private EditText etPassword, etConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because iniView puts targetName on screen.
        Bundle extras = getIntent().getExtras();
        targetId = extras.getInt("targetId");
        targetName = extras.getString("targetName");
        targetType = extras.getString("targetType");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_set_password);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.setPassword));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.tv_target)).setText(targetName);
        etPassword = (EditText) findViewById(R.id.et_password);
        etConfirm = (EditText) findViewById(R.id.et_password_confirm);
    }

    public void onTitleRightTextListener(View v) {
        String password = etPassword.getText().toString();
        String confirm = etConfirm.getText().toString();
        // An empty password is refused first, so two empty fields never reach the match check; a
        // password of only spaces is not empty and passes.
        if (TextUtils.isEmpty(password)) {
            showShortToast(getStrByResId(R.string.pwd_empty));
            return;
        }
        if (!password.equals(confirm)) {
            showShortToast(getStrByResId(R.string.pwd_not_match));
            return;
        }

        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // Only the exact text "device" sends deviceid; any other targetType, null included, is
        // sent as customerid.
        if ("device".equals(targetType)) {
            params.put("deviceid", "" + targetId);
        } else {
            params.put("customerid", "" + targetId);
        }
        // The typed text goes through LoginActivity.md5, and only that result is posted as passwd.
        params.put("passwd", LoginActivity.md5(password));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSetPassword, params));
    }

    @Override
    public void onResponse(String body, Call call, Response response, HttpPackageParams params) {
        super.onResponse(body, call, response, params);
        // Hides the progress dialog before the result check so that failures also clear it.
        hideProgressDialog();
        if (HttpUtils.getResultByJson(body) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(body), this));
            return;
        }
        // Only this request's reply shows success and closes the screen.
        if (params.getUrl().equals(Constants.Urls.urlSetPassword)) {
            showShortToast(getStrByResId(R.string.success));
            finish();
        }
    }
}
