/*
 * Lets the logged-in account move annual and lifelong card counts to a chosen sub-customer, plus
 * new-card counts when the stored "CanMoveImportPoint" flag is set. The screen is built in
 * iniView, which wires the input fields and requests card balances for the logged-in account and
 * for the current target. The done action runs queryMoveChargeCard, which validates the four
 * counts and posts them. onResponse handles both the balance replies and the move reply, telling
 * the two balance replies apart by the customerid they were sent with. Picking a customer goes
 * through SubCustomerListActivity and onActivityResult, which resets the target fields and
 * refreshes the display.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CardBalanceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class CardMoveActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "CardMoveActivity";

    /**
     * Zero means no target customer is chosen; both the move validation and the balance query
     * treat 0 as "nothing to do".
     */
    private int targetCustomerId = 0;
    private String targetCustomerName;
    private String targetAccount;
    /**
     * Only type 1 may receive a move; any other value blocks the submit and shows a warning when
     * its balance arrives.
     */
    private int targetCustomerType = 1;
    /**
     * Last balance reply for the target, kept so showTargetCustomerBalance can redraw it; it stays
     * null until the first target balance returns.
     */
    private CardBalanceEntry targetBalanceEntry;

    /**
     * etNumber1 and etNumber2 are bound only when showMoveNewcard is true and stay null otherwise,
     * so every use of them sits behind that flag.
     */
    private EditText etNumber1, etNumber2, etNumber3, etNumber4;
    private ImageView mDel1, mDel2, mDel3, mDel4;

    private EditText etRemark;
    private ImageView mDelRemark;

    private TextView tvTargetCustomer, tvMyBalance, tvCustomerBalance;
    private boolean showMoveNewcard;
    public View mTabsBackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the target fields already hold their values
        // before any base-class setup runs; missing extras leave id 0 and type 1.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            targetCustomerId = extras.getInt("customerid", 0);
            targetCustomerName = extras.getString("customername", "");
            targetAccount = extras.getString("customeraccount", "");
            targetCustomerType = extras.getInt("customertype", 1);
        }

        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        // The flag is read before any view is bound because it decides whether the new-card fields
        // and their delete icons are looked up at all.
        showMoveNewcard = mShareDataUser.getBoolean("CanMoveImportPoint", false);

        setContentView(R.layout.activity_card_move);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.transferCard));

        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        ((TextView) findViewById(R.id.tabs_right_tv)).setVisibility(View.VISIBLE);


        tvTargetCustomer = (TextView) findViewById(R.id.tv_target_customer_name);
        tvCustomerBalance = (TextView) findViewById(R.id.tv_customerbalance);
        tvMyBalance = (TextView) findViewById(R.id.tv_mybalance);

        if (showMoveNewcard) {
            etNumber1 = (EditText) findViewById(R.id.et_cardnumber_newcard);
            etNumber2 = (EditText) findViewById(R.id.et_cardnumber_newcardlifelong);
            mDel1 = (ImageView) findViewById(R.id.iv_cardnumber_del1);
            mDel2 = (ImageView) findViewById(R.id.iv_cardnumber_del2);
        }
        etNumber3 = (EditText) findViewById(R.id.et_cardnumber_annualcard);
        etNumber4 = (EditText) findViewById(R.id.et_cardnumber_lifelongcard);
        etRemark = (EditText) findViewById(R.id.et_remark);

        mDel3 = (ImageView) findViewById(R.id.iv_cardnumber_del3);
        mDel4 = (ImageView) findViewById(R.id.iv_cardnumber_del4);
        mDelRemark = (ImageView) findViewById(R.id.iv_remark_del);

        mTabsBackView = findViewById(R.id.tabs_back);

        setOnClickByView(mTabsBackView);

        setOnClickByView(findViewById(R.id.rly_targetcustomer));

        if (showMoveNewcard) {
            // Each field gets two listeners that share one rule: its delete icon shows only while
            // the field has focus and holds text. The text watcher covers typing and clearing, and
            // the focus listener covers moving in and out, so the icon hides when focus leaves a
            // non-empty field.
            etNumber1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (s.length() > 0 && etNumber1.hasFocus()) {
                        mDel1.setVisibility(View.VISIBLE);
                    } else {
                        mDel1.setVisibility(View.GONE);
                    }
                }
            });

            etNumber1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && ((EditText) v).getText().length() > 0) {
                        mDel1.setVisibility(View.VISIBLE);
                    } else {
                        mDel1.setVisibility(View.GONE);
                    }
                }
            });


            etNumber2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (s.length() > 0 && etNumber2.hasFocus()) {
                        mDel2.setVisibility(View.VISIBLE);
                    } else {
                        mDel2.setVisibility(View.GONE);
                    }
                }
            });
            etNumber2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && ((EditText) v).getText().length() > 0) {
                        mDel2.setVisibility(View.VISIBLE);
                    } else {
                        mDel2.setVisibility(View.GONE);
                    }
                }
            });

        }

        etNumber3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && etNumber3.hasFocus()) {
                    mDel3.setVisibility(View.VISIBLE);
                } else {
                    mDel3.setVisibility(View.GONE);
                }
            }
        });

        etNumber3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && ((EditText) v).getText().length() > 0) {
                    mDel3.setVisibility(View.VISIBLE);
                } else {
                    mDel3.setVisibility(View.GONE);
                }
            }
        });

        etNumber4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0 && etNumber4.hasFocus()) {
                    mDel4.setVisibility(View.VISIBLE);
                } else {
                    mDel4.setVisibility(View.GONE);
                }
            }
        });

        etNumber4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && ((EditText) v).getText().length() > 0) {
                    mDel4.setVisibility(View.VISIBLE);
                } else {
                    mDel4.setVisibility(View.GONE);
                }
            }
        });

        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0 && etRemark.hasFocus()) {
                    mDelRemark.setVisibility(View.VISIBLE);
                } else {
                    mDelRemark.setVisibility(View.GONE);
                }
            }
        });

        etRemark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && ((EditText) v).getText().length() > 0) {
                    mDelRemark.setVisibility(View.VISIBLE);
                } else {
                    mDelRemark.setVisibility(View.GONE);
                }
            }
        });

        // Initial focus goes to the first visible count field, because the new-card rows are
        // hidden when the flag is off.
        if (showMoveNewcard) {
            etNumber1.requestFocus();
        } else {
            etNumber3.requestFocus();
        }

        // updateUI requests the target's balance, skipping it when no target is set, and the next
        // line requests the logged-in account's own balance. Both replies come back through
        // onResponse.
        updateUI();

        queryCardBalance(GpsApplication.getInstance().getLoginAccountInfo().getCustomerid());
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    /**
     * The handlers below take a View so they match the click-handler signature; each delete
     * handler just empties its field, and the text watcher then hides the icon.
     */
    public void onTitleRightTextListener(View v) {
        queryMoveChargeCard();
    }

    public void onDelCardNum1Listener(View v) {
        etNumber1.setText("");
    }

    public void onDelCardNum2Listener(View v) {
        etNumber2.setText("");
    }

    public void onDelCardNum3Listener(View v) {
        etNumber3.setText("");
    }

    public void onDelCardNum4Listener(View v) {
        etNumber4.setText("");
    }

    public void onDelRemarkListener(View v) {
        etRemark.setText("");
    }

    /**
     * Runs a fixed chain of checks, each one showing a toast and returning on failure: target
     * chosen, target type 1, at least one visible field non-empty, every field digits only, and at
     * least one count above zero. Empty fields pass the digit check because TextUtils.isDigitsOnly
     * returns true for an empty string. Example with the flag off: annual "" and lifelong "3"
     * pass, because 3 > 0. Annual "0" and lifelong "00" fail, because both parse to 0.
     */
    private void queryMoveChargeCard() {
        String etStr3 = etNumber3.getText().toString().trim();
        String etStr4 = etNumber4.getText().toString().trim();

        String etStr1 = null;
        String etStr2 = null;
        if (showMoveNewcard) {
            etStr1 = etNumber1.getText().toString().trim();
            etStr2 = etNumber2.getText().toString().trim();
        } else {
            // With the new-card rows hidden, these start empty so the checks below skip them and
            // they are later sent as "0".
            etStr1 = "";
            etStr2 = "";
        }

        if (targetCustomerId == 0) {
            showShortToast(getStrByResId(R.string.selectCustomer));
            return;
        }

        if (targetCustomerType != 1) {
            showShortToast(getStrByResId(R.string.code20044));
            return;
        }

        if (showMoveNewcard) {
            if (TextUtils.isEmpty(etStr1) && TextUtils.isEmpty(etStr2) && TextUtils.isEmpty(etStr3) && TextUtils.isEmpty(etStr4)) {
                showShortToast(getStrByResId(R.string.inputNum));
                return;
            }
        } else {
            if (TextUtils.isEmpty(etStr3) && TextUtils.isEmpty(etStr4)) {
                showShortToast(getStrByResId(R.string.inputNum));
                return;
            }
        }
        if (showMoveNewcard) {
            if (!TextUtils.isDigitsOnly(etStr1)) {
                showShortToast(getStrByResId(R.string.invalidNumber) + ":" + etStr1);
                return;
            }

            if (!TextUtils.isDigitsOnly(etStr2)) {
                showShortToast(getStrByResId(R.string.invalidNumber) + ":" + etStr2);
                return;
            }

        }

        if (!TextUtils.isDigitsOnly(etStr3)) {
            showShortToast(getStrByResId(R.string.invalidNumber) + ":" + etStr3);
            return;
        }

        if (!TextUtils.isDigitsOnly(etStr4)) {
            showShortToast(getStrByResId(R.string.invalidNumber) + ":" + etStr4);
            return;
        }

        if (showMoveNewcard) {
            if ((TextUtils.isEmpty(etStr1) || Integer.parseInt(etStr1) <= 0) && (TextUtils.isEmpty(etStr2) || Integer.parseInt(etStr2) <= 0) && (TextUtils.isEmpty(etStr3) || Integer.parseInt(etStr3) <= 0) && (TextUtils.isEmpty(etStr4) || Integer.parseInt(etStr4) <= 0)) {
                showShortToast(getStrByResId(R.string.invalidNumber));
                return;
            }
        } else {
            if ((TextUtils.isEmpty(etStr3) || Integer.parseInt(etStr3) <= 0) && (TextUtils.isEmpty(etStr4) || Integer.parseInt(etStr4) <= 0)) {
                showShortToast(getStrByResId(R.string.invalidNumber));
                return;
            }
        }

        // Empty fields become "0" only after validation, so the request always carries all four
        // counts, including the two hidden new-card ones.
        if (TextUtils.isEmpty(etStr1)) {
            etStr1 = "0";
        }
        if (TextUtils.isEmpty(etStr2)) {
            etStr2 = "0";
        }

        if (TextUtils.isEmpty(etStr3)) {
            etStr3 = "0";
        }

        if (TextUtils.isEmpty(etStr4)) {
            etStr4 = "0";
        }

        // The move reply is matched in onResponse by its URL, urlMovePointAllType; the remark is
        // sent trimmed and may be empty.
        mProgressDialog.show();

        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("importnumber", etStr1);
        mHashMap.put("lifelongimportnumber", etStr2);
        mHashMap.put("yearchargenumber", etStr3);
        mHashMap.put("lifelongchargenumber", etStr4);
        mHashMap.put("customerid", targetCustomerId + "");
        mHashMap.put("remark", etRemark.getText().toString().trim());
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMovePointAllType, mHashMap));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Refreshes the target name, shows or hides the two new-card rows to match the flag, and
     * requests the target's balance. It is called on first setup and after each customer pick.
     */
    private void updateUI() {
        showCustomerName();
        Log.e(TAG, "updateUI: " + showMoveNewcard);
        if (showMoveNewcard) {
            findViewById(R.id.rly_newcard).setVisibility(View.VISIBLE);
            findViewById(R.id.rly_newcardlifelong).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rly_newcard).setVisibility(View.GONE);
            findViewById(R.id.rly_newcardlifelong).setVisibility(View.GONE);
        }

        queryCardBalance(targetCustomerId);
    }

    private void showCustomerName() {
        // With an account the label reads as name(account), for example "Shop(acc01)"; without one
        // it is the name alone, and with no target it is blank.
        if (targetCustomerId > 0) {
            String name = targetCustomerName;
            if (!TextUtils.isEmpty(targetAccount))
                name = String.format("%s(%s)", name, targetAccount);
            tvTargetCustomer.setText(name);
        } else {
            tvTargetCustomer.setText("");
        }
    }

    /**
     * A customerid of 0 sends no request and shows no progress dialog. The id is sent as text, and
     * onResponse compares that text with the logged-in id to decide whose balance came back.
     */
    private void queryCardBalance(long customerid) {
        if (customerid == 0)
            return;

        mProgressDialog.show();
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("customerid", customerid + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCardBalance, mHashMap));
    }

    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Back leaves through myFinish with etNumber3 as the view argument. Tapping the target row
        // opens the sub-customer list for a result that onActivityResult reads.
        switch (v.getId()) {
            case R.id.tabs_back:
                myFinish(etNumber3, this);
                break;

            case R.id.rly_targetcustomer:
                Intent intent = new Intent(this, SubCustomerListActivity.class);
                startActivityForResult(intent, REQUESTCODE_TARGETCUSTOMER);
                break;
            default:
                break;
        }

    }

    /**
     * Request code that onActivityResult matches to recognise the reply from
     * SubCustomerListActivity.
     */
    private final static int REQUESTCODE_TARGETCUSTOMER = 1;


    @Override
    public void onResponse(String jsonStr, Call call, Response response, final HttpPackageParams params) {
        // Every reply first hides the progress dialog, then stops with a toast for any result code
        // other than NET_SUCCESS_CODE. ErrorUtil turns that code into the toast text.
        super.onResponse(jsonStr, call, response, params);

        hideProgressDialog();
        if (HttpUtils.getResultByJson(jsonStr) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(jsonStr), this));
            return;
        }

        // On a successful move the summary is built from the field texts as typed, so an empty
        // field shows blank rather than the "0" that was sent. Closing the dialog finishes the
        // activity.
        if (params.getUrl().equals(Constants.Urls.urlMovePointAllType)) {
            StringBuilder sb = new StringBuilder();

            sb.append(String.format("%s:%s", getStrByResId(R.string.aimCustomer), targetCustomerName));

            if (showMoveNewcard) {
                sb.append(String.format("\n%s:%s", getStrByResId(R.string.newCard), etNumber1.getText()));
                sb.append(String.format("\n%s:%s", getStrByResId(R.string.newCardLifelong), etNumber2.getText()));
            }
            sb.append(String.format("\n%s:%s", getStrByResId(R.string.annualCard), etNumber3.getText()));
            sb.append(String.format("\n%s:%s", getStrByResId(R.string.lifeLongCard), etNumber4.getText()));
            CustomDialog mDialog = new CustomDialog(this);
            mDialog.setTitle(getString(R.string.success)).setLeftBtnGone().setContent(sb.toString());
            mDialog.setmDialogLisTener(new CustomDialog.CustomDialogLisTener() {
                @Override
                public void onClick(int which) {
                    CardMoveActivity.this.finish();
                    CardMoveActivity.this.finish();
                }
            });
            mDialog.showDialog();

        } else if (params.getUrl().equals(Constants.Urls.urlCardBalance)) {
            // A null parse result is ignored, leaving both balance labels as they were.
            CardBalanceEntry mCardBalanceEntry = mGson.fromJson(jsonStr, CardBalanceEntry.class);
            if (mCardBalanceEntry == null)
                return;

            // The logged-in account's own balance is shown separately from the target customer's
            if ((GpsApplication.getInstance().getLoginAccountInfo().getCustomerid() + "").equals(params.getParams().get("customerid"))) {

                // Own balance reads "label:" followed by comma-separated type(count) pairs, with
                // the new-card pairs first only when the flag is on.
                // ItStringUtil.cardNumberToString formats each count.
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("%s:", getStrByResId(R.string.myAsset)));
                if (showMoveNewcard) {
                    sb.append(String.format("%s(%s),%s(%s),", getStrByResId(R.string.newCard), ItStringUtil.cardNumberToString(mCardBalanceEntry.getRecord().getImportpoint()), getStrByResId(R.string.newCardLifelong), ItStringUtil.cardNumberToString(mCardBalanceEntry.getRecord().getZsimportpoint())));
                }
                sb.append(String.format("%s(%s),%s(%s)", getStrByResId(R.string.annualCard), ItStringUtil.cardNumberToString(mCardBalanceEntry.getRecord().getYearrechargepoint()), getStrByResId(R.string.lifeLongCard), ItStringUtil.cardNumberToString(mCardBalanceEntry.getRecord().getZsrechargepoint())));

                tvMyBalance.setText(sb);
            } else {
                // Anything not matching the logged-in id is taken as the current target's balance.
                // The type warning repeats here so a non-type-1 pick is flagged as soon as its
                // balance arrives.
                targetBalanceEntry = mCardBalanceEntry;
                if (targetCustomerType != 1) {
                    showShortToast(getStrByResId(R.string.code20044));
                }

                showTargetCustomerBalance();
            }
        }
    }

    /**
     * Shows blank before any target balance has arrived, and "N/A" when either the annual or
     * lifelong count is -1. Otherwise it uses the same type(count) layout as the own-balance line
     * but without the leading label.
     */
    private void showTargetCustomerBalance() {
        if (targetBalanceEntry == null) {
            tvCustomerBalance.setText("");
        } else {
            if (targetBalanceEntry.getRecord().getYearrechargepoint() == -1 || targetBalanceEntry.getRecord().getZsrechargepoint() == -1) {
                tvCustomerBalance.setText("N/A");
            } else {
                StringBuilder sb = new StringBuilder();
                if (showMoveNewcard) {
                    sb.append(String.format("%s(%s),%s(%s),", getStrByResId(R.string.newCard), ItStringUtil.cardNumberToString(targetBalanceEntry.getRecord().getImportpoint()), getStrByResId(R.string.newCardLifelong), ItStringUtil.cardNumberToString(targetBalanceEntry.getRecord().getZsimportpoint())));
                }
                sb.append(String.format("%s(%s),%s(%s)", getStrByResId(R.string.annualCard), ItStringUtil.cardNumberToString(targetBalanceEntry.getRecord().getYearrechargepoint()), getStrByResId(R.string.lifeLongCard), ItStringUtil.cardNumberToString(targetBalanceEntry.getRecord().getZsrechargepoint())));
                tvCustomerBalance.setText(sb);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code and a non-null Intent are checked, not resultCode. Missing extras
        // reset the id to 0 and the type to 1. The earlier targetBalanceEntry stays in place until
        // the new balance reply replaces it.
        if (requestCode == REQUESTCODE_TARGETCUSTOMER && data != null) {
            targetCustomerId = data.getIntExtra("customerid", 0);
            targetCustomerName = data.getStringExtra("customername");
            targetAccount = data.getStringExtra("customeraccount");
            targetCustomerType = data.getIntExtra("customertype", 1);

            // Updates the label and requests the new target's balance; the target balance text is
            // redrawn only when that reply arrives.
            updateUI();
        }
    }

    @Override
    public void finish() {
        // The application-wide chosen customer is cleared to 0 and an empty name on every finish,
        // whether it comes from the success dialog or from any other path that calls finish.
        GpsApplication.getInstance().setChoosedCustomer(0L, "");
        super.finish();
    }
}
