/*
 * Lets a signed-in user change the password. modifyPassword checks that the old and new fields are
 * filled and that the confirmation matches, then sends both as MD5 hashes. On a successful reply,
 * the stored login is overwritten with the new hash under the same account id, and the screen
 * closes.
 */
package com.lanvevan.tracker.ui.Login;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Change the signed-in account's password (from the Me tab).
 */
public class ChangePwActivity extends BaseActivity {

    private EditText mOldPwdEt;
    private EditText mNewPwdEt;
    private EditText mConfirmPwdEt;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_change_pw);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getString(R.string.meChangePassword));
        mOldPwdEt = (EditText) findViewById(R.id.et_oldpwd);
        mNewPwdEt = (EditText) findViewById(R.id.et_newpwd);
        mConfirmPwdEt = (EditText) findViewById(R.id.et_confirmpwd);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPassword();
            }
        });
    }

    private void modifyPassword() {
        String oldPwd = mOldPwdEt.getText().toString();
        String newPwd = mNewPwdEt.getText().toString();
        // Only the old and new fields are tested for empty; an empty confirmation then fails the
        // match check below.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            showShortToast(getString(R.string.pwd_empty));
            return;
        }
        if (!newPwd.equals(mConfirmPwdEt.getText().toString())) {
            showShortToast(getString(R.string.pwd_not_match));
            return;
        }
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // Both passwords go as hex MD5 from LoginActivity.md5, the form the login also sends.
        params.put("oldpwd", LoginActivity.md5(oldPwd));
        params.put("newpwd", LoginActivity.md5(newPwd));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlModifypwd, params));
    }

    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams params) {
        super.onResponse(s, call, response, params);
        // Hidden on both outcomes, before the result check.
        hideProgressDialog();
        if (HttpUtils.getResultByJson(s) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlModifypwd)) {
            // The saved MD5 is what WelcomeActivity signs in with next time.
            mShareDataUser.saveLoginAccount(mShareDataUser.getString("uid", ""), params.getParams().get("newpwd"), true, true);
            showShortToast(getString(R.string.pwd_changed));
            // Closing returns to the screen that opened this one.
            finish();
        }
    }
}
