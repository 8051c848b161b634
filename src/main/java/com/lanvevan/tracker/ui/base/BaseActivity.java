/*
 * Base for the app's AppCompat activities. onCreate builds the per-screen helpers (two preference
 * stores, a waiting dialog, an OkgoUtil, a lenient Gson and an ApiNetwork that calls back into
 * this activity), then runs the iniData and iniView hooks and applies the saved app locale, which
 * onResume applies again. Subclasses override the hooks and the onResponse/onError callbacks; the
 * base onError closes the waiting dialog and may show a network-error toast. The short and long
 * toast helpers share one timestamp, so a message arriving within two seconds of the last one
 * shown is dropped.
 */
package com.lanvevan.tracker.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.common.ShareDataUser;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.OkgoUtil;
import com.lanvevan.tracker.net.OnStringCallback;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LanguageUtil;
import com.lanvevan.tracker.views.dialog.WaitingDialog;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

public class BaseActivity extends AppCompatActivity implements OnStringCallback {
    public ShareDataUser mShareDataUser = null;
    public ShareData mShareData;
    public OkgoUtil mOkgoUtil;
    public WaitingDialog mProgressDialog;
    public Gson mGson;
    protected ApiNetwork apiNetwork;
    private Toast mToast = null;
    /**
     * Time in milliseconds of the last toast let through by showShortToast or showLongToast; 0
     * means none has been shown yet, which lets the first message pass unconditionally.
     */
    long time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each lifecycle callback logs the local class name plus the method name read from frame 2
        // of the current stack trace.
        Log.e("生命周期:", getLocalClassName() + "进入" + Thread.currentThread().getStackTrace()[2].getMethodName());
        mShareDataUser = new ShareDataUser(this);
        mShareData = new ShareData(this);
        mProgressDialog = new WaitingDialog(this, R.style.mbasedialog_style);
        mOkgoUtil = new OkgoUtil();
        // Lenient parsing, object-valued map keys written as key/value arrays, and null fields
        // kept in the output; BaseFragment and BaseFragmentActivity build the same configuration.
        mGson = new GsonBuilder().setLenient().enableComplexMapKeySerialization().serializeNulls().create();
        // Must come after mOkgoUtil and mProgressDialog are created, since ApiNetwork receives
        // both, along with this activity as its response/error callback.
        apiNetwork = new ApiNetwork(mOkgoUtil, this, mProgressDialog);
        iniData();
        iniView();
        // Runs after iniView, so any resource a subclass resolves inside iniView still uses the
        // configuration in effect before this call.
        switchLanguage();
    }

    protected void switchLanguage() {
        Resources resources = getResources();//获得res资源对象
        int appLocale = mShareData.getInt("AppLocale", 0);
        Locale locale = LanguageUtil.getCustomizedLocale(appLocale);
        Configuration config = resources.getConfiguration();//获得设置对象
        config.locale = locale;
        // Changes the configuration of this activity's Resources in place, so strings loaded
        // afterwards come from the chosen locale; text already set on views is not refreshed by
        // this call.
        resources.updateConfiguration(config, resources.getDisplayMetrics());//重新更新设置
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("生命周期:", getLocalClassName() + "进入" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("生命周期:", getLocalClassName() + "进入--" + Thread.currentThread().getStackTrace()[2].getMethodName());
        // Re-applied on every resume, so a language saved while another screen was in front takes
        // effect when this one comes back.
        switchLanguage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("生命周期:", getLocalClassName() + "进入" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("生命周期:", getLocalClassName() + "进入" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("生命周期:", getLocalClassName() + "进入" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * 初始化数据
     * iniData
     */
    protected void iniData() {

    }

    /**
     * 初始化布局
     * iniView
     */
    protected void iniView() {

    }

    /**
     * 吐出短时间Toast，2秒内只显示一次
     *
     * @param msg
     */
    public void showShortToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        synchronized (msg) {
            if (time == 0) {
                time = System.currentTimeMillis();
            } else {
                // Example: a toast at t=10000 sets time; a call at 11500 (difference 1500) returns
                // silently; one at 12100 (difference 2100) resets time to 12100 and shows.
                if ((System.currentTimeMillis() - time < 2000L)) {
                    return;
                }
                time = System.currentTimeMillis();
            }
            if (mToast != null) {
                mToast.setText(msg);
                mToast.setDuration(Toast.LENGTH_SHORT);
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 吐出长时间的Toast，2秒内只显示一次
     *
     * @param msg
     */
    public void showLongToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        synchronized (msg) {
            if (time == 0) {
                time = System.currentTimeMillis();
            } else {
                // time is shared with showShortToast, so a long toast within two seconds of a
                // short one is dropped too, and the reverse.
                if ((System.currentTimeMillis() - time < 2000L)) {
                    return;
                }
                time = System.currentTimeMillis();
            }
            if (mToast != null) {
                mToast.setText(msg);
                mToast.setDuration(Toast.LENGTH_SHORT);
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 隐藏加载条
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called explicitly after the default back handling, so back ends this activity
        // even when super only popped a fragment back stack entry.
        this.finish();
    }

    public void onTitleLeftListener(View view) {
        onBackPressed();
    }

    /**
     * 获取String资源
     *
     * @param resId
     * @return
     */
    public String getStrByResId(int resId) {
        return ItStringUtil.safeToString(getResources().getString(resId));
    }

    @Override
    public void onResponse(String content, Call call, Response response, HttpPackageParams params) {

    }

    /**
     * 关闭当前页面
     * myFinish
     *
     * @param editText
     * @param context
     */
    protected void myFinish(EditText editText, Context context) {
        CommonUtils.hideKeyboard(context);
        // Finishing is posted 200 ms later on the EditText's queue, giving the keyboard time to
        // close before the activity goes away.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseActivity.this.finish();
            }
        }, 200);
    }

    @Override
    public void onError(Call call, Response response, Exception e, HttpPackageParams params) {
        hideProgressDialog();
        // The toast branch is taken only when the URL equals urlUserLogin and differs from each of
        // the six other listed URLs.
        if (!params.getUrl().equals(Constants.Urls.urlMonitor) && !params.getUrl().equals(Constants.Urls.urlDeviceTrack)
                && !params.getUrl().equals(Constants.Urls.urlProtrackAddress) && !params.getUrl().equals(Constants.Urls.urlUnreadAlarmNumber)
                && !params.getUrl().equals(Constants.Urls.urlMessageUnreadCount) && !params.getUrl().equals(Constants.Urls.urlGoogleAddress)
                && params.getUrl().equals(Constants.Urls.urlUserLogin)) {
            // Only timeouts, socket errors, unresolved hosts and connect failures produce the
            // netError message; other exceptions stay silent here.
            if (e instanceof SocketTimeoutException || e instanceof SocketException || e instanceof UnknownHostException || e instanceof ConnectException) {
                showLongToast(getString(R.string.netError));
            }
        }
    }
}
