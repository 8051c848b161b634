/*
 * Base for screens that extend androidx FragmentActivity rather than AppCompatActivity: onCreate
 * builds the same helper set as BaseActivity, with this activity as the ApiNetwork callback, and
 * each lifecycle callback logs its entry. Unlike BaseActivity, it has no iniData/iniView hooks and
 * no locale switch, so subclasses set up their own views after super.onCreate. onError hides the
 * waiting dialog and may show a network-error toast through the throttled showShortToast.
 */
package com.lanvevan.tracker.ui.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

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
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.dialog.WaitingDialog;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Response;

public class BaseFragmentActivity extends FragmentActivity implements OnStringCallback {
    public TextView mTabsTitleTv;
    public View mTabsBackTv;
    public View mTabsRightTv;
    protected ApiNetwork apiNetwork;
    public OkgoUtil mOkgoUtil;
    public WaitingDialog mProgressDialog;
    public Gson mGson;
    public ShareDataUser mShareDataUser = null;
    private Toast mToast = null;
    public ShareData mShareData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the local class name and the method name from frame 2 of the current stack trace,
        // at error level.
        Log.e("生命周期:", getLocalClassName() + "进入" + Thread.currentThread().getStackTrace()[2].getMethodName());
        mShareDataUser = new ShareDataUser(this);
        mShareData = new ShareData(this);
        mProgressDialog = new WaitingDialog(this, R.style.mbasedialog_style);
        mOkgoUtil = new OkgoUtil();
        mGson = new GsonBuilder().setLenient().enableComplexMapKeySerialization().serializeNulls().create();
        // Created last because ApiNetwork takes mOkgoUtil and mProgressDialog, which must already
        // exist.
        apiNetwork = new ApiNetwork(mOkgoUtil, this, mProgressDialog);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("生命周期:", getLocalClassName() + "进入" + Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No language switch on resume here, so the locale is whatever the app configuration
        // already holds.
        Log.e("生命周期:", getLocalClassName() + "进入--" + Thread.currentThread().getStackTrace()[2].getMethodName());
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
     * Millisecond time of the last toast let through; 0 means none yet, so the first message
     * always passes.
     */
    long time = 0;

    /**
     * 吐出短时间Toast，2秒内只显示一次
     *
     * @param msg
     */
    public void showShortToast(String msg) {
        // A null or empty message returns here, so it never uses up the throttle window (and
        // msg, the lock object, is never null).
        if (ItStringUtil.isEmpty(msg)) {
            return;
        }
        synchronized (msg) {
            if (time == 0) {
                time = System.currentTimeMillis();
            } else {
                // Within 2000 ms of the last accepted toast the message is dropped, not queued;
                // e.g. with time 5000, a call at 6999 is dropped, while a call at 7000 shows and
                // stores 7000.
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
     * 隐藏加载条
     */
    public void hideProgressDialog() {
        // Does nothing when the dialog is absent or already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onResponse(String content, Call call, Response response, HttpPackageParams params) {

    }

    @Override
    public void onError(Call call, Response response, Exception e, HttpPackageParams params) {
        // Dismissed for every failed request before the URL is examined.
        hideProgressDialog();
        // Entered only when the URL equals urlUserLogin and differs from each of the six excluded
        // URLs.
        if (!params.getUrl().equals(Constants.Urls.urlMonitor) && !params.getUrl().equals(Constants.Urls.urlDeviceTrack)
                && !params.getUrl().equals(Constants.Urls.urlProtrackAddress) && !params.getUrl().equals(Constants.Urls.urlUnreadAlarmNumber)
                && !params.getUrl().equals(Constants.Urls.urlMessageUnreadCount) && !params.getUrl().equals(Constants.Urls.urlGoogleAddress)
                && params.getUrl().equals(Constants.Urls.urlUserLogin)) {
            // Of the failures, only timeouts, socket errors, unresolved hosts and connect failures
            // trigger netError; since it goes through showShortToast, it is skipped within two
            // seconds of a previous toast.
            if (e instanceof SocketTimeoutException || e instanceof SocketException || e instanceof UnknownHostException || e instanceof ConnectException) {
                showShortToast(getString(R.string.netError));
            }
        }
    }
}
