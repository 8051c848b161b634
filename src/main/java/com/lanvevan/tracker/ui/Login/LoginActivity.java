/*
 * Signs a user in from the typed account and password. When started with "checkversion", it also
 * checks for a newer app version. login sends the account, the password's MD5, the automatic-login
 * flag and the old and new FCM tokens, and onResponse tells the two replies apart by URL. A
 * successful login stores the account, units, permission flags and either device or customer
 * details, then refreshes the application's account info. It then either detours to the forced
 * password change, or marks the session as logged in and opens the device or main page.
 */
package com.lanvevan.tracker.ui.Login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.fcm.FcmUtil;
import com.lanvevan.tracker.model.AppUpdataEntry;
import com.lanvevan.tracker.model.FcmTokenEntry;
import com.lanvevan.tracker.model.UserEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.utils.VersionUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Sign in with account and password. Also the target of every session error.
 */
public class LoginActivity extends BaseActivity {

    private EditText mAccountEt;
    private EditText mPasswordEt;
    /**
     * Read from "isCanBack". When false, Back closes every activity of the task instead of going
     * back.
     */
    private boolean isCanBack = true;
    /**
     * Set by each version reply, replacing any earlier one.
     */
    private VersionUtils versionUtils = null;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_login);
        isCanBack = getIntent().getBooleanExtra("isCanBack", true);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getString(R.string.login_title));
        mAccountEt = (EditText) findViewById(R.id.et_account);
        mPasswordEt = (EditText) findViewById(R.id.et_password);
        // The last account signed in is offered again.
        mAccountEt.setText(mShareDataUser.getString("uid", ""));
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        if (getIntent().getBooleanExtra("checkversion", false)) {
            checkVersion();
        }
    }

    private void login() {
        // Only the account is trimmed; spaces in the password are kept and hashed.
        String account = mAccountEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showShortToast(getString(R.string.login_empty));
            return;
        }
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", account);
        // Only the hash is sent. handleLoginSuccess later reads this same hash back from the
        // request parameters to save it.
        params.put("passwd", md5(password));
        // "1" is the automatic login of WelcomeActivity; this one is typed.
        params.put("auto", "0");
        FcmTokenEntry fcmtoken = FcmUtil.getToken(mShareData);
        params.put("oldfcmtoken", fcmtoken.getOldToken());
        params.put("newfcmtoken", fcmtoken.getNewToken());
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlUserLogin, params));
    }

    private void checkVersion() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The server compares this full version name with the latest one.
        params.put("version", CommonUtils.getWholeAppVersionName(this));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCheckAppVersion, params));
    }

    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams params) {
        super.onResponse(s, call, response, params);
        // This also runs for the version check, which shows no dialog. A failed version check
        // shows the same error toast as a failed login.
        hideProgressDialog();
        if (HttpUtils.getResultByJson(s) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlUserLogin)) {
            handleLoginSuccess(s, params);
        } else if (params.getUrl().equals(Constants.Urls.urlCheckAppVersion)) {
            AppUpdataEntry entry = mGson.fromJson(s, AppUpdataEntry.class);
            // An empty record means no newer version; VersionUtils then shows nothing.
            String version = entry.getRecord() != null ? entry.getRecord().getVersion() : "";
            // The download link comes from stored settings, and the reply's version is passed as a
            // one-item list.
            versionUtils = new VersionUtils(this, SettingsUtil.getApplink(mShareData), Collections.singletonList(version));
            versionUtils.downloadNewVersion(entry);
        }
    }

    /**
     * The same saves and routing as WelcomeActivity.handleLoginSuccess, plus the per-user
     * permission flags.
     */
    private void handleLoginSuccess(String s, HttpPackageParams params) {
        // The reply is parsed into UserEntry, and the unit settings are saved from it first.
        UserEntry entry = mGson.fromJson(s, UserEntry.class);
        SettingsUtil.saveUserUnitSettings(entry, mShareData);
        // The password saved is the MD5 from the request parameters, not the typed text.
        mShareDataUser.saveLoginAccount(params.getParams().get("username"), params.getParams().get("passwd"), true, true);
        mShareData.setString("uid", params.getParams().get("username"));
        mShareDataUser.setInt("customertype", entry.getRecord().getCustomertype());
        mShareDataUser.setBoolean("CanFeedback", entry.getRecord().isCanfeedback());
        mShareDataUser.setBoolean("CanImportDevice", entry.getRecord().isCanimportdevice());
        mShareDataUser.setBoolean("CanMoveImportPoint", entry.getRecord().isCanmoveimportpoint());
        // Device accounts keep their device fields; every other account type keeps customer
        // fields.
        if (entry.getRecord().getCustomertype() == Constants.ConfigUser.AccountTypeDevice) {
            mShareDataUser.setString("imei", entry.getRecord().getImei());
            mShareDataUser.setString("devicename", entry.getRecord().getDevicename());
            mShareDataUser.setLong("deviceid", entry.getRecord().getDeviceid());
        } else {
            mShareDataUser.setLong("customerid", entry.getRecord().getCustomerid());
            mShareDataUser.setString("name", entry.getRecord().getName());
            mShareDataUser.setString("phone", entry.getRecord().getPhone());
            mShareDataUser.setString("address", entry.getRecord().getAccount());
            mShareDataUser.setString("telephone", entry.getRecord().getTelephone());
            mShareDataUser.setString("email", entry.getRecord().getEmail());
            mShareDataUser.setString("contact", entry.getRecord().getContact());
            mShareDataUser.setBoolean("hasChild", entry.getRecord().getHaschild());
            mShareDataUser.setInt("type", entry.getRecord().getType());
        }
        // Runs after all the saves above, so the application's account info is built from the new
        // values; DeviceActivity later reads the device id from it.
        GpsApplication.getInstance().iniAccountInfo();

        //简单密码的MD5，需先修改密码
        if ("e1eaefff2b0db057ead93db2a5259b52".equals(params.getParams().get("passwd"))) {
            // The account is already saved but "isLogin" stays unset. ChangeSimplePasswordActivity
            // sets it once a new password is accepted.
            startActivity(new Intent(this, ChangeSimplePasswordActivity.class));
            finish();
            return;
        }
        mShareData.setBoolean("isLogin", true);
        if (entry.getRecord().getCustomertype() == Constants.ConfigUser.AccountTypeDevice) {
            Intent intent = MapUtil.buildIntentByMap(this, MapUtil.DevicePage);
            // Device accounts open their own device page with no back control, as
            // ChangeSimplePasswordActivity does too.
            intent.putExtra("mShowBack", false);
            startActivity(intent);
        } else {
            startActivity(MapUtil.buildIntentByMap(this, MapUtil.MainPage));
        }
        // Finishing removes the login screen from the back stack.
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!isCanBack) {
            // After a logout Back must not return to the signed-in screens.
            finishAffinity();
            return;
        }
        // When going back is allowed, the default handling applies.
        super.onBackPressed();
    }

    /**
     * Lower-case hex MD5 of the text, as the server expects passwords.
     */
    public static String md5(String text) {
        try {
            // The text is encoded as UTF-8 before hashing, so the same password always gives the
            // same hash.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0–255 before formatting: byte -1 becomes 255
                // and prints "ff". %02x pads to two digits, so 10 prints "0a", and the result is
                // always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a standard algorithm of the Java platform, so this is not expected to happen;
            // it is rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
