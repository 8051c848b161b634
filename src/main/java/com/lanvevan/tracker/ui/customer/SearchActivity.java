/*
 * Runs a search screen that looks up either customers or devices by a typed key, with two tab
 * labels choosing which kind is searched. The chosen kind lives in searchType, which sets the tab
 * styling and the input hint and is sent with each request. A search starts from the keyboard
 * search action, the title-bar button or a tab switch, and posts the key and type to the search
 * URL. onResponse parses the reply by the type the request carried and fills the matching list.
 * Tapping a customer result stores it app-wide and closes the screen; tapping a device result
 * opens that device's functions screen.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.SearchCustomerAdapter;
import com.lanvevan.tracker.adapter.SearchDeviceAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.SearchCustomerResultEntry;
import com.lanvevan.tracker.model.SearchDeviceResultEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Device.DeviceFunctionsActivity;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Handles clicks for the two tab labels, the title-bar search button and the back icon through the
 * onClick switch below.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener{

    protected EditText etSearchContent;
    private TextView tvSearchCustomer;
    private TextView tvSearchDevice;
    protected ListView mListviewCustomer;
    protected ListView mListviewDevice;

    private View line;
    private TextView tvNodata;
    private LinearLayout llyResult;

    /**
     * Empty lists handed to the adapters at construction; after the first reply each adapter's
     * data is swapped for the matching result list below.
     */
    private ArrayList<SearchCustomerResultEntry.RecordBean> mCustomerList;
    private ArrayList<SearchDeviceResultEntry.RecordBean> mDeviceList;
    private SearchCustomerAdapter customerAdapter;
    private SearchDeviceAdapter deviceAdapter;

    /**
     * Hold the latest reply's records; the item click handlers index these by list position, so
     * they must stay in step with what each adapter shows.
     */
    private ArrayList<SearchCustomerResultEntry.RecordBean> mCustomerResultList;
    private ArrayList<SearchDeviceResultEntry.RecordBean> mDeviceResultList;


    /**
     * Which kind of search is active; it defaults to device when no "searchtype" extra is given.
     */
    private int searchType = Constants.SearchType.Device;
    /**
     * Shortest trimmed key, in characters, that may be sent to the server.
     */
    private final int MIN_SEARCH_KEY = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The requested tab is read from the extras before super.onCreate runs; a missing bundle
        // or key leaves the device default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            searchType = bundle.getInt("searchtype",Constants.SearchType.Device);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void iniView(){
        super.iniView();
        // The title-bar text field doubles as the search input.
        etSearchContent = (EditText)findViewById(R.id.tabs_title);
        ((TextView)findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.search));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back).setVisibility(View.VISIBLE);

        tvSearchCustomer = (TextView) findViewById(R.id.tv_typecustomer);
        tvSearchDevice = (TextView) findViewById(R.id.tv_typedevice);
        etSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The keyboard's search action runs the query; returning false for any other action leaves
        // it to the default editor handling.
        etSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch(actionId){

                    case EditorInfo.IME_ACTION_SEARCH:
                        querySearch();
                        return true;
                    default:
                        return false;
                }

            }

        });


        mCustomerList = new ArrayList<>();
        mDeviceList = new ArrayList<>();

        customerAdapter = new SearchCustomerAdapter(this,mCustomerList);
        deviceAdapter = new SearchDeviceAdapter(this,mDeviceList);

        mCustomerResultList = new ArrayList<>();
        mDeviceResultList = new ArrayList<>();

        mListviewCustomer = (ListView)findViewById(R.id.listview_customer);
        mListviewDevice = (ListView)findViewById(R.id.listview_device);
        tvNodata = (TextView)findViewById(R.id.tv_nodata);
        tvNodata.setVisibility(View.GONE);
        line = findViewById(R.id.horizontalline);
        line.setVisibility(View.GONE);

        setOnClickByView(findViewById(R.id.tv_typecustomer));
        setOnClickByView(findViewById(R.id.tv_typedevice));
        setOnClickByView(findViewById(R.id.tabs_right_tv));
        setOnClickByView(findViewById(R.id.iv_back));
        mListviewCustomer.setAdapter(customerAdapter);
        mListviewCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the last customer reply; the chosen id and name become
                // the app-wide account, and then this screen is closed.
                SearchCustomerResultEntry.RecordBean recordBean = mCustomerResultList.get(position);
                GpsApplication.getInstance().setmCustomAccountInfo(recordBean.getId(),false, ItStringUtil.safeToString(recordBean.getName()));
                GpsApplication.getInstance().FinishActivityByClass(SearchActivity.class);
            }
        });
        mListviewDevice.setAdapter(deviceAdapter);
        mListviewDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen device id is recorded app-wide and also passed, with its name, to the
                // device functions screen; this screen stays on the back stack.
                SearchDeviceResultEntry.RecordBean recordBean = mDeviceResultList.get(position);
                GpsApplication.getInstance().setAccDeviceId(recordBean.getId());
                Intent intent = new Intent(SearchActivity.this, DeviceFunctionsActivity.class);
                intent.putExtra("deviceid",recordBean.getId());
                intent.putExtra("devicename",recordBean.getName());
                startActivity(intent);
            }
        });

        // Applies the tab style for the starting type so that the tabs and the hint match
        // searchType from the start.
        if (searchType == Constants.SearchType.Customer){
            setSearchCustomerStyle();
        }else {
            setSearchDeviceStyle();
        }
    }

    public void setOnClickByView(View view){
        view.setOnClickListener(this);
    }


    /**
     * Marks the customer tab as selected with the filled border and white text, greys out the
     * device tab and switches the hint; searchType is set here, so later queries use the customer
     * type.
     */
    private void setSearchCustomerStyle(){
        searchType = Constants.SearchType.Customer;
        tvSearchCustomer.setBackgroundResource(R.drawable.view_textview_border);
        tvSearchCustomer.setTextColor(getResources().getColor(R.color.white));
        tvSearchDevice.setBackgroundResource(R.drawable.view_textview_border_unselect);
        tvSearchDevice.setTextColor(getResources().getColor(R.color.main_color));
        setHint();
    }

    protected void setSearchDeviceStyle(){
        searchType = Constants.SearchType.Device;
        tvSearchCustomer.setBackgroundResource(R.drawable.view_textview_border_unselect);
        tvSearchCustomer.setTextColor(getResources().getColor(R.color.main_color));
        tvSearchDevice.setBackgroundResource(R.drawable.view_textview_border);
        tvSearchDevice.setTextColor(getResources().getColor(R.color.white));
        setHint();
    }

    /**
     * The hint tells the user which fields the active type matches on.
     */
    private void setHint(){
        if (searchType == Constants.SearchType.Customer){
            etSearchContent.setHint(getStrByResId(R.string.accountAndName));
        }else {
            etSearchContent.setHint(getStrByResId(R.string.nameImeiSim));
        }
    }

    /**
     * Sends a search for the trimmed key. For example, " a " trims to "a", which is shorter than
     * MIN_SEARCH_KEY, so only a toast appears and no request goes out. The request's "type" is
     * searchType as a string; onResponse reads this same value back to choose the parser.
     */
    protected void querySearch(){
        String sKey = etSearchContent.getText().toString().trim();
        if (!TextUtils.isEmpty(sKey) && sKey.length() >= MIN_SEARCH_KEY) {

        }else {
            showShortToast(getStrByResId(R.string.inputLen2));
            return;
        }
        // The progress dialog stays up until onResponse hides it.
        mProgressDialog.show();
        HashMap params = new HashMap();
        params.put("key", sKey);
        params.put("type", searchType + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSearch, params));
    }


    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);

        hideProgressDialog();
        // Any result code other than success is shown as a localized error from ErrorUtil, and the
        // lists are left as they were.
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json),this));
            return;
        }

        if (params.getUrl().equals(Constants.Urls.urlSearch)){
            // Both markers are hidden first, so that only the refresh below decides whether the
            // no-data text or the divider shows.
            tvNodata.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            // The JSON is parsed by the type it was sent with, even if the user switched tabs
            // since.
            if ("1".equals(params.getParams().get("type"))){
                SearchCustomerResultEntry searchCustomerEntry = mGson.fromJson(json, SearchCustomerResultEntry.class);
                if (searchCustomerEntry == null){
                    return;
                }
                refreshCustomerResult(searchCustomerEntry);
            }else {
                SearchDeviceResultEntry searchDeviceEntry = mGson.fromJson(json,SearchDeviceResultEntry.class);
                if (searchDeviceEntry == null){
                    return;
                }
                refreshDevice(searchDeviceEntry);
            }
        }
    }

    /**
     * Shows the device list in place of the customer list and loads it with the new records. An
     * empty reply shows the no-data text; otherwise the divider line appears.
     */
    private void refreshDevice(SearchDeviceResultEntry searchDeviceEntry){
        mListviewCustomer.setVisibility(View.GONE);
        mListviewDevice.setVisibility(View.VISIBLE);
        mDeviceResultList.clear();
        mDeviceResultList.addAll(searchDeviceEntry.getRecord());
        // The adapter is pointed at the result list itself, so clearing and refilling it on the
        // next reply changes the adapter's data directly.
        deviceAdapter.mData = mDeviceResultList;
        deviceAdapter.notifyDataSetChanged();

        if (mDeviceResultList.size() == 0){
            tvNodata.setVisibility(View.VISIBLE);
        }else {
            line.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The customer counterpart of refreshDevice: it shows only the customer list, loads the new
     * records and shows either the no-data text or the divider line.
     */
    private void refreshCustomerResult(SearchCustomerResultEntry searchCustomerEntry){
        mListviewCustomer.setVisibility(View.VISIBLE);
        mListviewDevice.setVisibility(View.GONE);

        mCustomerResultList.clear();
        mCustomerResultList.addAll(searchCustomerEntry.getRecord());

        if (mCustomerResultList.size() == 0){
            tvNodata.setVisibility(View.VISIBLE);
        }else {
            line.setVisibility(View.VISIBLE);
        }

        customerAdapter.mData = mCustomerResultList;
        customerAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Switching tabs searches again only when the field already holds enough characters,
            // so shorter text changes the tab without the too-short toast that querySearch would
            // show.
            case R.id.tv_typecustomer:
                setSearchCustomerStyle();
                if (etSearchContent.getText().toString().trim().length() >= MIN_SEARCH_KEY){
                    querySearch();
                }
                break;
            case R.id.tv_typedevice:
                setSearchDeviceStyle();
                if (etSearchContent.getText().toString().trim().length() >= MIN_SEARCH_KEY){
                    querySearch();
                }
                break;
            // The title-bar button always calls querySearch, so a short key here does show the
            // toast.
            case R.id.tabs_right_tv:
                querySearch();
                break;
            case R.id.iv_back:
                myFinish(etSearchContent,this);
                break;
        }
    }
}
