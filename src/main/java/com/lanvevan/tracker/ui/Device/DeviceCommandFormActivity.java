/*
 * Shows a form of up to five text inputs built from a command description passed in the launching
 * intent, and sends that command with the typed values to a device. Pressing the send text posts
 * deviceid, the upper-cased command and a JSON object of field values. The reply carries a command
 * id, whose status is then polled once a second. A status of 5 ends polling and shows the device's
 * response in a dialog, while running out of attempts shows a timeout dialog. mLoadStatusCount is
 * the state shared between the send step and the poll steps.
 */
package com.lanvevan.tracker.ui.Device;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CmdListEntry;
import com.lanvevan.tracker.model.CmdStatusEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.JsonUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 表单命令
 */
public class DeviceCommandFormActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DeviceMoveActivity";
    /**
     * Zero means no device id was passed in, and querySendCommand then sends nothing.
     */
    private int deviceId = 0;
    private String deviceName;
    /**
     * Command description from the intent: its formdata list decides which rows are shown and
     * which JSON keys are sent. iniView and querySendCommand dereference it, so it must be set
     * before they run.
     */
    private CmdListEntry.RecordBean commandBean = null;
    public View mTabsBackView;
    /**
     * The five group arrays are parallel: index i of each holds the label, input, clear button,
     * row container and required marker of the same form row.
     */
    private TextView[] tvInputGroup = null;
    private EditText[] etInputGroup = null;
    private ImageView[] ivDeleteGroup = null;
    private RelativeLayout[] rlyGroup = null;
    private TextView[] tvStarGroup = null;
    /**
     * Number of status requests made for the current command. It is reset on send and on a final
     * answer, and compared against mLoadStatusCountMax to decide when polling stops.
     */
    private int mLoadStatusCount = 0;
    private final int mLoadStatusCountMax = 20;

    private RelativeLayout rly1, rly2, rly3, rly4, rly5;
    private TextView tvInput1, tvInput2, tvInput3, tvInput4, tvInput5;
    private EditText etInput1, etInput2, etInput3, etInput4, etInput5;
    private ImageView ivDel1, ivDel2, ivDel3, ivDel4, ivDel5;
    private TextView tvStar1, tvStar2, tvStar3, tvStar4, tvStar5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the fields already hold their values when the
        // base class's creation runs. Without extras, deviceId stays 0 and commandBean stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deviceId = bundle.getInt("deviceid", 0);
            deviceName = bundle.getString("devicename", "");
            commandBean = (CmdListEntry.RecordBean) bundle.getSerializable("commandbean");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_command_form);
        TextView mTabsTitleText = (TextView) findViewById(R.id.tabs_title);
        mTabsTitleText.setText(commandBean.getDisplay());

        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.send));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        setOnClickByView(findViewById(R.id.tabs_right_tv));

        rly1 = (RelativeLayout) findViewById(R.id.rly_cmd_input1);
        rly2 = (RelativeLayout) findViewById(R.id.rly_cmd_input2);
        rly3 = (RelativeLayout) findViewById(R.id.rly_cmd_input3);
        rly4 = (RelativeLayout) findViewById(R.id.rly_cmd_input4);
        rly5 = (RelativeLayout) findViewById(R.id.rly_cmd_input5);
        tvInput1 = (TextView) findViewById(R.id.tv_cmd_input1);
        tvInput2 = (TextView) findViewById(R.id.tv_cmd_input2);
        tvInput3 = (TextView) findViewById(R.id.tv_cmd_input3);
        tvInput4 = (TextView) findViewById(R.id.tv_cmd_input4);
        tvInput5 = (TextView) findViewById(R.id.tv_cmd_input5);
        etInput1 = (EditText) findViewById(R.id.et_cmd_input1);
        etInput2 = (EditText) findViewById(R.id.et_cmd_input2);
        etInput3 = (EditText) findViewById(R.id.et_cmd_input3);
        etInput4 = (EditText) findViewById(R.id.et_cmd_input4);
        etInput5 = (EditText) findViewById(R.id.et_cmd_input5);
        ivDel1 = (ImageView) findViewById(R.id.iv_del1);
        ivDel2 = (ImageView) findViewById(R.id.iv_del2);
        ivDel3 = (ImageView) findViewById(R.id.iv_del3);
        ivDel4 = (ImageView) findViewById(R.id.iv_del4);
        ivDel5 = (ImageView) findViewById(R.id.iv_del5);
        tvStar1 = (TextView) findViewById(R.id.tv_redstar1);
        tvStar2 = (TextView) findViewById(R.id.tv_redstar2);
        tvStar3 = (TextView) findViewById(R.id.tv_redstar3);
        tvStar4 = (TextView) findViewById(R.id.tv_redstar4);
        tvStar5 = (TextView) findViewById(R.id.tv_redstar5);

        // Gathering the views into arrays lets the loops below address row i by index.
        etInputGroup = new EditText[]{etInput1, etInput2, etInput3, etInput4, etInput5};
        ivDeleteGroup = new ImageView[]{ivDel1, ivDel2, ivDel3, ivDel4, ivDel5};
        rlyGroup = new RelativeLayout[]{rly1, rly2, rly3, rly4, rly5};
        tvStarGroup = new TextView[]{tvStar1, tvStar2, tvStar3, tvStar4, tvStar5};
        tvInputGroup = new TextView[]{tvInput1, tvInput2, tvInput3, tvInput4, tvInput5};

        // show the delete button only while the input has text
        for (int i = 0; i < etInputGroup.length; i++) {
            // Each watcher captures its own row's clear button, so typing in one field never
            // toggles another row's button.
            final ImageView ivDelete = ivDeleteGroup[i];
            etInputGroup[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        ivDelete.setVisibility(View.GONE);
                    } else {
                        ivDelete.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Row i of the layout is bound to formdata entry i, so formdata may hold at most five
        // entries. Rows past its size are left as the layout defines them.
        CmdListEntry.RecordBean.FormdataBean data;
        for (int i = 0; i < commandBean.getFormdata().size(); i++) {
            data = commandBean.getFormdata().get(i);
            rlyGroup[i].setVisibility(View.VISIBLE);
            tvInputGroup[i].setText(data.getTitle());
            // INVISIBLE rather than GONE keeps the star's space in the row when a field is
            // optional.
            if (data.isRequire()) {
                tvStarGroup[i].setVisibility(View.VISIBLE);
            } else {
                tvStarGroup[i].setVisibility(View.INVISIBLE);
            }
            etInputGroup[i].setHint(data.getTip());
        }

        for (int i = 0; i < ivDeleteGroup.length; i++) {
            // Clicking a clear button empties its own input, which fires that row's watcher and
            // hides the button again.
            final int tmp = i;
            final EditText et = etInputGroup[tmp];
            ivDeleteGroup[tmp].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et.setText("");
                }
            });
        }

    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }

    public void onTitleRightTextListener(View v) {
        querySendCommand();
    }

    private void querySendCommand() {
        // An empty command string stops the send with a toast, while a zero deviceId stops it
        // without any message.
        if (TextUtils.isEmpty(commandBean.getCmd())) {
            showShortToast(getStrByResId(R.string.inputCommand));
            return;
        }
        if (deviceId == 0) return;
        mProgressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceid", "" + deviceId);
        // The command is upper-cased before sending, so a lower-case cmd from the description goes
        // out in capitals.
        map.put("cmd", commandBean.getCmd().toUpperCase());
        try {
            JSONObject jsonObjectParam = new JSONObject();
            // Each entry is keyed by the field's form name and takes the trimmed text of the input
            // in the same row, so two fields produce a two-key object. Empty inputs are sent as
            // empty strings.
            for (int i = 0; i < commandBean.getFormdata().size(); i++) {
                jsonObjectParam.put(commandBean.getFormdata().get(i).getFormname(), etInputGroup[i].getText().toString().trim());
            }
            map.put("param", jsonObjectParam.toString());
        } catch (Exception e) {
            // When building the JSON throws, the toast is shown and the request still goes out,
            // without a param entry.
            showLongToast("Parameter error:" + e.getMessage());
        }
        // Resetting the counter here gives each newly sent command its full allowance of status
        // polls.
        mLoadStatusCount = 0;
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSendcmd, map));
    }

    private void queryCommandStatus(String cmdid) {
        // The count rises when each request is made, before its reply, so onResponse sees how many
        // status requests have already gone out.
        mLoadStatusCount++;
        HashMap<String, String> map = new HashMap<>();
        map.put("cmdid", cmdid);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCmdStatus, map));
    }

    @Override
    public void onResponse(String json, Call call, Response response, final HttpPackageParams packageParams) {
        super.onResponse(json, call, response, packageParams);
        // Any non-success result code, whether from sending or from polling, ends the flow: the
        // progress dialog closes and the code's message is toasted.
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            hideProgressDialog();
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
            return;
        }
        if (packageParams.getUrl().equals(Constants.Urls.urlSendcmd)) {
            // A record of -1 means no command id came back, so nothing is polled. Otherwise the
            // record is the id passed to the status query.
            if (JsonUtil.getIntByKey("record", json) == -1) {
                hideProgressDialog();
                return;
            }
            queryCommandStatus(ItStringUtil.safeToString(JsonUtil.getIntByKey("record", json)));
        } else if (packageParams.getUrl().equals(Constants.Urls.urlCmdStatus)) {
            final CmdStatusEntry cmdStatusEntry = mGson.fromJson(json, CmdStatusEntry.class);
            if (cmdStatusEntry == null) return;
            // Status 5 is treated as answered, and every other status keeps polling.
            if (cmdStatusEntry.getRecord().getStatus() == 5) {
                hideProgressDialog();
                if (isFinishing()) return;
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(getString(R.string.info));
                dialog.setLeftBtnGone();
                dialog.setContent(cmdStatusEntry.getRecord().getResponse());
                dialog.showDialog();
                mLoadStatusCount = 0;
                hideProgressDialog();
            } else {
                // poll the command status once per second until answered or the limit is reached
                if (mLoadStatusCount <= mLoadStatusCountMax) {
                    // With a limit of 20, the first status request runs at count 1 and a retry is
                    // posted after each reply up to count 20. That allows at most 21 status
                    // requests over about 20 seconds before the timeout branch runs. etInput1 only
                    // serves to run the retry on the UI thread one second later.
                    etInput1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The chain stops once the user has left the screen.
                            if (isFinishing()) return;
                            // The command id is taken from the params of the request just
                            // answered, so every retry queries the same id.
                            queryCommandStatus(ItStringUtil.safeToString(packageParams.getParams().get("cmdid")));
                        }
                    }, 1000);
                } else {
                    // The counter is not reset on timeout; the next send resets it.
                    hideProgressDialog();
                    if (isFinishing()) return;
                    CustomDialog dialog = new CustomDialog(this);
                    dialog.setContent(getString(R.string.responseTimeout));
                    dialog.showDialog();
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tabs_back:
                myFinish(etInput1, this);
                break;
            // The right title text is the send button wired up in iniView.
            case R.id.tabs_right_tv:
                querySendCommand();
                break;
        }
    }
}
