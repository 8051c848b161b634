/*
 * Lists support contacts and acts on the one tapped, according to its type. iniView reads the
 * cached reply first and only requests the support-call endpoint when that string is empty. Both
 * paths end in showRecords, which parses the JSON into mData. For a phone entry the number waits
 * in mPhone across the permission request, so realCall can dial it whether the permission was
 * already held or granted later.
 */
package com.lanvevan.tracker.ui.customer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.SupportCallAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.SupportCallEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.utils.SettingsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The support contacts, from the supportcallList reply cached by MeFragment (queried when there
 * is none). A tap calls, texts, mails or copies the contact by its Constants.SupportCallType.
 */
public class SupportCallActivity extends BaseActivity {
    private List<SupportCallEntry.RecordBean> mData;
    private SupportCallAdapter mAdapter;
    /**
     * Set on every phone tap before the permission check, so the permission callback dials the
     * number that was tapped last.
     */
    private String mPhone;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_title_list);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.supportCall));
        mData = new ArrayList<>();
        mAdapter = new SupportCallAdapter(mData, this);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mData directly, because the adapter is built on the same list.
                contact(mData.get(position));
            }
        });

        String supportInfo = SettingsUtil.getSupportCall(mShareData);
        if (TextUtils.isEmpty(supportInfo)) {
            mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSupportCall, new HashMap<String, String>()));
        } else {
            showRecords(supportInfo);
        }
    }

    private void showRecords(String json) {
        SupportCallEntry entry = mGson.fromJson(json, SupportCallEntry.class);
        // Malformed JSON or a reply without records leaves the list unchanged.
        if (entry == null || entry.getRecord() == null) return;
        mData.clear();
        mData.addAll(entry.getRecord());
        mAdapter.notifyDataSetChanged();
    }

    private void contact(SupportCallEntry.RecordBean bean) {
        // content feeds every branch below: the dialled number, the smsto: or mailto: address, or
        // the clipboard text. Example: an SMS entry with content 12345 becomes the URI
        // smsto:12345.
        String content = ItStringUtil.safeToString(bean.getContent());
        Intent intent = null;
        switch (bean.getType()) {
            case Constants.SupportCallType.PHONE:
                mPhone = content;
                if (PermissionUtil.checkPermission(this, Manifest.permission.CALL_PHONE)) {
                    // The permission is already granted, so this dials at once; otherwise
                    // onRequestPermissionsResult dials once the user answers.
                    realCall();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                            Constants.PermissionRequestCode.CALL_PHONE);
                }
                break;
            case Constants.SupportCallType.SMS:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + content));
                break;
            case Constants.SupportCallType.EMAIL:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + content));
                break;
            // Any type other than phone, SMS or email falls back to copying the content and
            // confirming with a toast.
            default:
                CommonUtils.setClipboard(this, content);
                showShortToast(getStrByResId(R.string.copied));
                break;
        }
        // resolveActivity returns null when no installed app can handle the intent; in that case
        // nothing is started, which avoids ActivityNotFoundException.
        if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void realCall() {
        // ACTION_CALL places the call directly and needs CALL_PHONE, so it is only reached after
        // the permission check or a grant.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhone));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.PermissionRequestCode.CALL_PHONE) {
            // An empty grantResults array, as when the request is cancelled, counts as a denial
            // and shows the permission hint.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                realCall();
            } else {
                showShortToast(getStrByResId(R.string.permissionhint));
            }
        }
    }

    @Override
    public void onResponse(String response, Call call, Response okResponse, HttpPackageParams params) {
        super.onResponse(response, call, okResponse, params);
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlSupportCall)) {
            // Parsed by the same showRecords as the cached string; the reply is not stored in the
            // cache here.
            showRecords(response);
        }
    }
}
