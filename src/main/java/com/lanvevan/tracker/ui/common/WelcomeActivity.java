/*
 * Splash screen that decides where the app opens. onCreate reads optional push extras ("type",
 * "alarmid", "id") into fields and may start a configuration request. When Google Play services
 * are available, onResume calls goToMain, which posts a delayed routine. That routine opens an
 * alarm or message detail, opens the login screen, or starts an automatic login request. Replies
 * to the configuration and login requests arrive in onResponse or onError, which tell them apart
 * by URL, and the activity finishes itself after starting the next screen.
 */
package com.lanvevan.tracker.ui.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.fcm.FcmUtil;
import com.lanvevan.tracker.model.ConfigurationEntry;
import com.lanvevan.tracker.model.FcmTokenEntry;
import com.lanvevan.tracker.model.UserEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Login.ChangeSimplePasswordActivity;
import com.lanvevan.tracker.ui.Login.LoginActivity;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.customer.ArmDetailActivity;
import com.lanvevan.tracker.ui.customer.MessageDetialActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.utils.SettingsUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class WelcomeActivity extends BaseActivity {
    private static final String TAG = "WelcomeActivity";

    /**
     * Set by the first run of the delayed routine, and only the intent built during that run
     * carries the "checkversion" extra. An automatic login starts its screen later from
     * handleLoginSuccess, so that screen gets no such extra.
     */
    private boolean hasCheckedVersion;
    /**
     * messageType, alarmId and messageId hold the push extras parsed in onCreate, with 0 meaning
     * none. goToMain clears them after use, so a later resume does not reopen the same detail
     * screen.
     */
    private int messageType = 0;
    private long alarmId = 0L;
    private long messageId = 0L;
    /**
     * Runs the delayed runnables on the main thread; onPause clears all of them.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            Log.i(TAG, "###########type=" + bundle.getString("type"));
            Log.i(TAG, "###########alertid=" + bundle.getString("alarmid"));

            try {
                // Extras arrive as strings and each is parsed only when non-empty, so a bundle
                // without "type" leaves messageType at 0 and sends goToMain down the login path.
                if (!TextUtils.isEmpty(bundle.getString("type")))
                    messageType = Integer.parseInt(bundle.getString("type"));
                if (!TextUtils.isEmpty(bundle.getString("alarmid")))
                    alarmId = Long.parseLong(bundle.getString("alarmid"));
                if (!TextUtils.isEmpty(bundle.getString("id")))
                    messageId = Long.parseLong(bundle.getString("id"));
            } catch (Exception e) {
                // A non-numeric value stops the remaining parsing; messageType and alarmId fall
                // back to 0, which drops the push routing.
                Log.e(TAG, "Exception=" + e.getMessage(), e);
                messageType = 0;
                alarmId = 0;
            }
        }
        // Runs on every creation, before the Play services check, so the configuration can refresh
        // even while a Play services dialog is shown.
        queryConfiguration();
    }

    @Override
    protected void onResume() {
        super.onResume();

        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        int result = googleApi.isGooglePlayServicesAvailable(this);
        // Only a SUCCESS result leads on to the next screen.
        if (result == ConnectionResult.SUCCESS) {
            goToMain();
        } else if (googleApi.isUserResolvableError(result)) {
            // 2404 and 2405 are the request codes passed to the library's error dialog. Cancelling
            // this dialog closes the splash screen.
            googleApi.getErrorDialog(this, result, 2404, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            }).show();
            // The splash also finishes itself three seconds later, whether or not the user acts on
            // the dialog.
            finishDelayed();
        } else {
            // Non-resolvable case: the dialog has no cancel listener and no timed finish, so the
            // splash stays open behind it.
            googleApi.getErrorDialog(this, result, 2405).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume posts the delayed start (or finish) again.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The routing runs one second later on mHandler and checks in this order. An alarm push with
     * alarmId > 0 opens ArmDetailActivity with extra "id", and a message push with messageId > 0
     * opens MessageDetialActivity with "messageId". Otherwise a saved login with a stored password
     * triggers queryLoginByMd5Passwd, and anything else opens LoginActivity. For example, type
     * ALARM with alarmid "42" opens ArmDetailActivity with id 42.
     */
    private void goToMain() {
        Runnable r = new Runnable() {
            public void run() {
                Intent intent = null;
                if (messageType == Constants.PushMessageType.ALARM && alarmId > 0) {
                    intent = new Intent(WelcomeActivity.this, ArmDetailActivity.class);
                    intent.putExtra("id", alarmId);
                    messageType = 0;
                    alarmId = 0L;
                    messageId = 0L;
                } else if (messageType == Constants.PushMessageType.MESSAGE && messageId > 0) {
                    intent = new Intent(WelcomeActivity.this, MessageDetialActivity.class);
                    intent.putExtra("messageId", messageId);
                    messageType = 0;
                    messageId = 0L;
                } else {
                    // isLogin is cleared on a rejected login in onResponse. It is set true only
                    // after a successful login that needs no password change.
                    boolean isLogin = mShareData.getBoolean("isLogin", false);
                    if (!isLogin) {
                        intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    } else {
                        String username = mShareData.getString("uid", null);
                        String password = null;
                        // The password is read from mShareDataUser only when that store's "uid"
                        // equals the saved uid. Otherwise it stays null and the login screen
                        // opens.
                        if (!TextUtils.isEmpty(username)) {
                            for (int i = 0; i < Constants.Config.MaxLoginAccount; i++) {
                                String uid = mShareDataUser.getString("uid", "");
                                if (!ItStringUtil.isEmpty(uid) && username.equals(uid)) {
                                    password = mShareDataUser.getString("password", null);
                                    break;
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                            // Asynchronous: the next screen is started later from
                            // handleLoginSuccess or from the error handlers, so intent stays null
                            // here.
                            queryLoginByMd5Passwd(username, password);
                        } else {
                            intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                        }
                    }
                }
                if (!hasCheckedVersion) {
                    hasCheckedVersion = true;
                    if (intent != null) {
                        intent.putExtra("checkversion", hasCheckedVersion);
                    }
                }
                // A null intent means a login request is in flight; the activity stays open to
                // receive its reply.
                if (intent != null) {
                    startActivity(intent);
                    finish();
                }
            }
        };
        mHandler.postDelayed(r, 1000);
    }

    /**
     * Posted on mHandler, so onPause cancels it together with any pending goToMain routine.
     */
    private void finishDelayed() {
        Runnable r = new Runnable() {
            public void run() {
                WelcomeActivity.this.finish();
            }
        };
        mHandler.postDelayed(r, 3000);
    }

    /**
     * The saved time changes only in handleConfiguration after a reply with a record, so a failed
     * or rejected request is retried on the next launch.
     */
    private void queryConfiguration() {
        long lastConfigTime = SettingsUtil.getGeocodingConfigTime(mShareData);
        long interval = System.currentTimeMillis() - lastConfigTime;
        if (interval < Constants.CONFIG_RELOAD_INTERVAL) {
            //距上次查询不足4小时，无需查询配置信息
            return;
        }
        HashMap<String, String> iniparams = new HashMap<String, String>();
        // Sent with an empty parameter map; onResponse handles the reply under urlConfiguration.
        mOkgoUtil.loadData(WelcomeActivity.this, new HttpPackageParams(Constants.Config.urlConfiguration, iniparams));
    }

    /**
     * Sends the stored password value as "passwd" with "auto" set to "1". It also sends the old
     * and new FCM tokens that FcmUtil reads from mShareData.
     */
    private void queryLoginByMd5Passwd(String username, String password) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("passwd", password);
        params.put("auto", "1");

        FcmTokenEntry fcmtoken = FcmUtil.getToken(mShareData);
        Log.i(TAG, "##Fcm Token=" + fcmtoken.toString());
        params.put("oldfcmtoken", fcmtoken.getOldToken());
        params.put("newfcmtoken", fcmtoken.getNewToken());

        mOkgoUtil.loadData(WelcomeActivity.this, new HttpPackageParams(Constants.Urls.urlUserLogin, params));
    }


    /**
     * Both requests share this callback and are routed by params.getUrl(). A non-success code on
     * the login request shows the mapped error as a toast, clears isLogin and opens LoginActivity.
     */
    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams params) {
        super.onResponse(s, call, response, params);
        hideProgressDialog();

        if (HttpUtils.getResultByJson(s) != Constants.Config.NET_SUCCESS_CODE) {
            // The configuration is optional: its failure keeps the sign-in going.
            if (params.getUrl().equals(Constants.Config.urlConfiguration)) {
                return;
            }
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            mShareData.setBoolean("isLogin", false);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        if (params.getUrl().equals(Constants.Urls.urlUserLogin)) {
            handleLoginSuccess(s, params);
        } else if (params.getUrl().equals(Constants.Config.urlConfiguration)) {
            Log.i(TAG, "#####CONFIG=" + s);
            handleConfiguration(s);
        }
    }

    /**
     * Saves the unit settings, the account and the uid, then the fields for the account's
     * customertype. Device accounts store imei, devicename and deviceid, other accounts store
     * customer details, and both branches call iniAccountInfo after saving.
     */
    private void handleLoginSuccess(String s, HttpPackageParams params) {
        UserEntry entry = mGson.fromJson(s, UserEntry.class);
        SettingsUtil.saveUserUnitSettings(entry, mShareData);
        // The username and password saved here come from the request parameters that were sent,
        // not from the reply.
        mShareDataUser.saveLoginAccount(params.getParams().get("username"), params.getParams().get("passwd"), true, true);
        mShareData.setString("uid", params.getParams().get("username"));
        mShareDataUser.setInt("customertype", entry.getRecord().getCustomertype());
        if (entry.getRecord().getCustomertype() == Constants.ConfigUser.AccountTypeDevice) {
            //定位终端
            mShareDataUser.setString("imei", entry.getRecord().getImei());
            mShareDataUser.setString("devicename", entry.getRecord().getDevicename());
            mShareDataUser.setLong("deviceid", entry.getRecord().getDeviceid());
            GpsApplication.getInstance().iniAccountInfo();
        } else {
            //非定位终端
            mShareDataUser.setLong("customerid", entry.getRecord().getCustomerid());
            mShareDataUser.setString("name", entry.getRecord().getName());
            mShareDataUser.setString("phone", entry.getRecord().getPhone());

            mShareDataUser.setString("address", entry.getRecord().getAccount());
            mShareDataUser.setString("telephone", entry.getRecord().getTelephone());
            mShareDataUser.setString("email", entry.getRecord().getEmail());
            mShareDataUser.setString("contact", entry.getRecord().getContact());
            mShareDataUser.setBoolean("hasChild", entry.getRecord().getHaschild());
            mShareDataUser.setInt("type", entry.getRecord().getType());
            GpsApplication.getInstance().iniAccountInfo();
        }

        //简单密码的MD5，需先修改密码
        if ("e1eaefff2b0db057ead93db2a5259b52".equals(params.getParams().get("passwd"))) {
            startActivity(new Intent(this, ChangeSimplePasswordActivity.class));
            finish();
        } else {
            mShareData.setBoolean("isLogin", true);
            // Device accounts open the device map page with "mShowBack" false; other accounts open
            // the main map page. Both intents are built by MapUtil.buildIntentByMap.
            if (entry.getRecord().getCustomertype() == Constants.ConfigUser.AccountTypeDevice) {
                Intent intent_location_device = MapUtil.buildIntentByMap(this, MapUtil.DevicePage);
                intent_location_device.putExtra("mShowBack", false);
                startActivity(intent_location_device);
                finish();
            } else {
                startActivity(MapUtil.buildIntentByMap(this, MapUtil.MainPage));
                finish();
            }
        }
    }

    /**
     * A reply without a record changes nothing, including the saved time, so queryConfiguration
     * asks again on the next launch.
     */
    private void handleConfiguration(String s) {
        ConfigurationEntry entry = mGson.fromJson(s, ConfigurationEntry.class);
        if (entry != null && entry.getRecord() != null) {
            SettingsUtil.setGeocodingArea(mShareData, entry.getRecord().getArea());
            SettingsUtil.setGeocodingGoogleKeys(mShareData, entry.getRecord().getGooglegeocodingkey());
            // Writing the time here starts the reload interval that queryConfiguration checks.
            SettingsUtil.setGeocodingConfigTime(mShareData, System.currentTimeMillis());

            SettingsUtil.setShowDemo(mShareData, entry.getRecord().isShowdemo());
            SettingsUtil.setDemoAccount(mShareData, entry.getRecord().getDemoaccount());
            SettingsUtil.setDemoPasswdMd5(mShareData, entry.getRecord().getDemopwdmd5());
            SettingsUtil.setApplink(mShareData, entry.getRecord().getApplink());
        }
    }

    /**
     * Transport failures of the configuration request are ignored. A failed login goes straight to
     * LoginActivity and, unlike a rejected login in onResponse, leaves isLogin unchanged.
     */
    @Override
    public void onError(Call call, Response response, Exception e, HttpPackageParams params) {
        super.onError(call, response, e, params);
        if (params.getUrl().equals(Constants.Config.urlConfiguration)) {
            return;
        }
        //异常直接跳转到登陆界面
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
