/*
 * Completes a login that was held back because the password is a simple one. The old password is
 * not typed: the MD5 already saved at login is sent as "oldpwd", with the hashed new one. When the
 * server accepts it, the stored login gets the new hash and "isLogin" is set. The user is then
 * routed like a normal login: device accounts go to the device page without back control, and
 * other accounts go to the main page.
 */
package com.lanvevan.tracker.ui.Login;

import android.content.Intent;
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
import com.lanvevan.tracker.utils.MapUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Forced change of a simple password right after login. The account and its old password MD5 are
 * already saved; the login is completed only once the new password is accepted.
 */
public class ChangeSimplePasswordActivity extends BaseActivity {

    private EditText mNewPwdEt;
    private EditText mConfirmPwdEt;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_change_simple_password);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getString(R.string.pwd_change_simple_title));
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
        String newPwd = mNewPwdEt.getText().toString();
        // There is no old-password field here, so only the new password is checked for empty.
        if (TextUtils.isEmpty(newPwd)) {
            showShortToast(getString(R.string.pwd_empty));
            return;
        }
        if (!newPwd.equals(mConfirmPwdEt.getText().toString())) {
            showShortToast(getString(R.string.pwd_not_match));
            return;
        }
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // The stored value is already a hash, so it is sent as it is.
        params.put("oldpwd", mShareDataUser.getString("password", ""));
        params.put("newpwd", LoginActivity.md5(newPwd));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlModifypwd, params));
    }

    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams params) {
        super.onResponse(s, call, response, params);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(s) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlModifypwd)) {
            mShareDataUser.saveLoginAccount(mShareDataUser.getString("uid", ""), params.getParams().get("newpwd"), true, true);
            // On this path the flag is set only here, so leaving this screen before a successful
            // change leaves the session not logged in.
            mShareData.setBoolean("isLogin", true);
            // customertype was saved by LoginActivity.handleLoginSuccess before it routed here.
            if (mShareDataUser.getInt("customertype", 0) == Constants.ConfigUser.AccountTypeDevice) {
                Intent intent = MapUtil.buildIntentByMap(this, MapUtil.DevicePage);
                intent.putExtra("mShowBack", false);
                startActivity(intent);
            } else {
                startActivity(MapUtil.buildIntentByMap(this, MapUtil.MainPage));
            }
            // Finishing keeps this screen out of the back stack of the page just opened.
            finish();
        }
    }
}
