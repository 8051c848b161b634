/*
 * Shows the signed-in customer's profile for editing and lets the user replace the portrait
 * picture. The profile arrives as a UserInfoEntry intent extra; its record fills the edit fields.
 * The title bar's right text posts the five editable fields. Tapping the portrait checks storage
 * permissions, then has TakePhoto pick a gallery image and crop it into a temp file whose path is
 * kept in picPath. A successful pick uploads that file. Every network reply comes back through
 * onResponse, which branches on the request URL, and after a portrait upload it fetches the
 * profile again to show the new picture.
 */
package com.lanvevan.tracker.ui.customer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.common.ImageOptions;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.UserInfoEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.IDGenerator;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.PermissionManager.TPermissionType;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 *  用户信息界面
 * */
public class CustomerEditActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {
    /**
     * Profile passed in by the caller; replaced by the freshly fetched profile after a portrait
     * upload, though only the portrait view is refreshed from it.
     */
    private UserInfoEntry userInfoEntry = null;
    private DeviceAndGpsoneEntry.RecordBean bean = null;
    private EditText mAccountEtl, mNameEtl, mContactEtl, mPhoneEtl, mEmailEtl, mAddressEtl;
    private HashMap<String, String> mParams = null;
    private ImageView portraitImageView;
    /**
     * File Uri that TakePhoto writes the cropped picture to; built from picPath in choosePicture.
     */
    private Uri photoUri;
    /**
     * Created lazily by getTakePhoto; always read through that method so it exists before use.
     */
    private TakePhoto takePhoto;
    /**
     * Holds a TakePhoto call whose permission check returned WAIT, so handlePermissionsResult can
     * resume it once the user answers.
     */
    private InvokeParam invokeParam;
    /**
     * Absolute path of the temp crop file; saved in onSaveInstanceState and restored in onCreate
     * so takeSuccess still finds the file if the activity was recreated while the gallery was
     * open.
     */
    private String picPath;
    /**
     * Tells this activity's own storage request apart from TakePhoto's in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_ALBUM_REQUEST_CODE = 3;
    /**
     * Filled in iniView with the five editable fields, in the same order as delArray: index i
     * pairs a field with its clear button, e.g. index 2 pairs mPhoneEtl with customer_phone_del,
     * so both must keep matching length and order.
     */
    private ArrayList<View> viewArray = new ArrayList<>();
    private int[] delArray = {R.id.customer_name_del, R.id.customer_contact_del, R.id.customer_phone_del, R.id.customer_email_del, R.id.customer_address_del};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TakePhoto must see the saved state so it can restore its own pending-pick state.
        getTakePhoto().onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            picPath = savedInstanceState.getString("picPath");
        }
    }

    @Override
    protected void iniData() {
        super.iniData();
        // If the extra is missing the activity finishes, because setupParams reads this entry's
        // record.
        userInfoEntry = (UserInfoEntry) getIntent().getSerializableExtra("UserInfoEntry");
        if (userInfoEntry == null) {
            finish();
        }
        mParams = new HashMap<>();
    }

    @Override
    protected void iniView() {
        super.iniView();
        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_customer_edit);
        ((TextView) (findViewById(R.id.tabs_title))).setText(getString(R.string.profile));
        ((TextView) (findViewById(R.id.tabs_right_tv))).setText(getString(R.string.save));
        ((TextView) (findViewById(R.id.tabs_right_tv))).setVisibility(View.VISIBLE);
        // The account field is filled but not put in viewArray, so it gets no clear button and is
        // not sent on save.
        mAccountEtl = (EditText) findViewById(R.id.customer_account);
        mNameEtl = (EditText) findViewById(R.id.customer_name);
        mContactEtl = (EditText) findViewById(R.id.customer_contact);
        mPhoneEtl = (EditText) findViewById(R.id.customer_phone);
        mEmailEtl = (EditText) findViewById(R.id.customer_email);
        mAddressEtl = (EditText) findViewById(R.id.customer_address);
        portraitImageView = (ImageView) findViewById(R.id.iv_header);
        viewArray.add(mNameEtl);
        viewArray.add(mContactEtl);
        viewArray.add(mPhoneEtl);
        viewArray.add(mEmailEtl);
        viewArray.add(mAddressEtl);
        // Listeners go on before setupParams fills the fields; the setText calls fire
        // afterTextChanged while the fields have no focus, so every clear button starts hidden.
        initDelButton();
        setupParams();
    }

    /**
     * Save handler for the title bar's right text; the progress dialog shown here is hidden in
     * onResponse.
     */
    public void onTitleRightTextListener(View view) {
            mProgressDialog.show();
            saveCustomerInfo();
    }

    /**
     * override it to support takephoto
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getTakePhoto().onSaveInstanceState(outState);
        outState.putString("picPath", picPath);
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Binding through TakePhotoInvocationHandler routes TakePhoto calls through invoke()
            // below, so each call is permission-checked first.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    public void onPratraitListener(View view) {
        onChoosePicClickListener();
    }

    /**
     * Sends name, contact, phone, email and address to the profile-edit URL; safeToString is
     * applied to each field's text.
     */
    private void saveCustomerInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("customername", ItStringUtil.safeToString(mNameEtl.getText()));
        map.put("contact", ItStringUtil.safeToString(mContactEtl.getText()));
        map.put("phone", ItStringUtil.safeToString(mPhoneEtl.getText()));
        map.put("email", ItStringUtil.safeToString(mEmailEtl.getText()));
        map.put("address", ItStringUtil.safeToString(mAddressEtl.getText()));
        mOkgoUtil.loadData(CustomerEditActivity.this, new HttpPackageParams(Constants.Urls.urlEditMyprofile, map));
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams params) {
        super.onResponse(result, call, response, params);
        // The dialog is hidden for every reply, whichever request it answers.
        hideProgressDialog();

        if (params.getUrl().equals(Constants.Urls.urlEditPortrait)) {
            showShortToast(getStrByResId(R.string.uploadSuccess));
            //重新请求 更新本地
            HashMap<String, String> map = new HashMap<>();
            // Refetches the profile with no parameters so the new portrait URL can be shown.
            mOkgoUtil.loadData(CustomerEditActivity.this, new HttpPackageParams(Constants.Urls.urlMyprofile, map));
        } else if (params.getUrl().equals(Constants.Urls.urlEditMyprofile)) {
            showShortToast(getStrByResId(R.string.saveSuccess));
        } else if (params.getUrl().equals(Constants.Urls.urlMyprofile)) {
            // Replaces the entry from the JSON; only the portrait view is redrawn, and the text
            // fields keep what the user typed.
            userInfoEntry = mGson.fromJson(result, UserInfoEntry.class);
            if (userInfoEntry != null && userInfoEntry.getRecord() != null) {

                ImageLoader.getInstance().displayImage(ItStringUtil.safeToString(userInfoEntry.getRecord().getPortrait()), portraitImageView, ImageOptions.getHeaderOptions( 20));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto gets the activity result first so it can finish the pick-and-crop flow and
        // call takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置信息
     */
    private void setupParams() {
        // Requires userInfoEntry and its record to be non-null; copies the portrait and each text
        // field into the views.
        ImageLoader.getInstance().displayImage(ItStringUtil.safeToString(userInfoEntry.getRecord().getPortrait()), portraitImageView, ImageOptions.getHeaderOptions(20));
        mAccountEtl.setText(userInfoEntry.getRecord().getAccount());
        mNameEtl.setText(userInfoEntry.getRecord().getCustomername());
        mContactEtl.setText(userInfoEntry.getRecord().getContact());
        mPhoneEtl.setText(userInfoEntry.getRecord().getPhone());
        mEmailEtl.setText(userInfoEntry.getRecord().getEmail());
        mAddressEtl.setText(userInfoEntry.getRecord().getAddress());
    }

    private void initDelButton() {
        for (int i = 0; i < viewArray.size(); i++) {
            final EditText editText = (EditText) viewArray.get(i);
            // delArray[i] is the clear button for viewArray.get(i).
            final ImageView delButton = (ImageView) findViewById(delArray[i]);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // A clear button shows only while its field is focused and not empty; losing
                    // focus always hides it.
                    if (hasFocus) {
                        if (((EditText) view).getText().length() > 0) {
                            delButton.setVisibility(View.VISIBLE);
                        } else {
                            delButton.setVisibility(View.GONE);
                        }
                    } else {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });

            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same rule as the focus listener, checked after every edit, so typing the
                    // first character shows the button and deleting the last one hides it.
                    if (s.length() > 0 && editText.hasFocus()) {
                        delButton.setVisibility(View.VISIBLE);
                    } else {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });
            delButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Clearing the text fires afterTextChanged with length 0, which hides this
                    // button again.
                    editText.setText("");
                }
            });
        }
    }

    private void uploadPortrait(File file) {
        mProgressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        // Uploads the file as multipart field "portrait" with no other parameters; the reply is
        // handled in onResponse under urlEditPortrait.
        mOkgoUtil.sendPostPhotoRequest(CustomerEditActivity.this, file, new HttpPackageParams(Constants.Urls.urlEditPortrait, map), "portrait");
    }

    //====================================获取照片==================================================//

    /**
     * 通过SD卡获得照片
     */
    public void onChoosePicClickListener() {
        // Both storage permissions are asked for together; the result comes back in
        // onRequestPermissionsResult with PERMISSION_ALBUM_REQUEST_CODE.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        //检查权限
        if (PermissionUtil.checkPermission(this, perms)) {
            choosePicture();
        } else {
            ActivityCompat.requestPermissions(this, perms, PERMISSION_ALBUM_REQUEST_CODE);
        }
    }

    /**
     * 相册选择照片
     */
    private void choosePicture() {
        // Each pick gets a new temp file name, so an earlier crop is never overwritten.
        picPath = getPicPath();

        photoUri = Uri.fromFile(new File(picPath));
        CropOptions.Builder builder = new CropOptions.Builder();
        // Forces a square crop scaled to 300 by 300 pixels.
        builder.setAspectX(1).setAspectY(1).setOutputX(300).setOutputY(300);
        // Uses TakePhoto's built-in cropper for the crop.
        builder.setWithOwnCrop(true);

        // The outcome arrives asynchronously in takeSuccess, takeFail or takeCancel.
        getTakePhoto().onPickFromGalleryWithCrop(photoUri, builder.create());
    }

    private String getPicPath() {
        // A UUID plus ".jpg" under the app's temp data directory; picPath is set here and the same
        // path is returned.
        String fileName = IDGenerator.getDefaultUUID() + ".jpg";
        picPath = GpsApplication.getTempDataPath() + fileName;;
        return GpsApplication.getTempDataPath() + fileName;
    }


    @Override
    public void takeSuccess(TResult result) {
        LogUtil.e(result.toString());
        boolean success = true;
        // Uploads only if the crop file exists at picPath; the TResult is only logged.
        File file = new File(picPath);
        success = success & file.exists();
        if (success) {
            uploadPortrait(file);
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // A failed pick is only logged; the user gets no message.
        LogUtil.e(result.toString() + msg);
    }

    @Override
    public void takeCancel() {
        LogUtil.e("取消");
    }

    @Override
    public TPermissionType invoke(InvokeParam invokeParam) {
        // TakePhoto asks here before running a call; on WAIT the call is stored so it can resume
        // after the permission dialog.
        TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(CustomerEditActivity.this), invokeParam.getMethod());
        if (TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // TakePhoto's own pending call is settled first; this uses invokeParam stored by invoke().
        PermissionManager.TPermissionType type = PermissionManager.
                onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);

        // Only the first grant result is checked, which is WRITE_EXTERNAL_STORAGE given the order
        // in onChoosePicClickListener.
        if (requestCode == PERMISSION_ALBUM_REQUEST_CODE) {//相册的特殊处理。
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePicture();
            } else {
                showMissingPermissionDialog();
            }
        }

    }

    /**
     * Shown when the album permissions are refused; the positive button opens this app's system
     * settings page.
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        builder.setMessage(getString(R.string.permissionhint));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.show();
    }

    /**
     * 　启动应用的设置
     */
    public void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" Uri selects this app's details page in system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
