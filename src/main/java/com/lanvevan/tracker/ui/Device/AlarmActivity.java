/*
 * Shows one device's alarm list with pull-down refresh, pull-up paging, delete by long press, and
 * menu actions to mark all alarms read or delete them all. Every request goes through the
 * inherited mOkgoUtil with the activity as listener. All replies come back to onResponse, which
 * tells them apart by URL and request parameters. Paging uses the receive time of the last loaded
 * alarm as the cursor, with "0" meaning the first page; a first-page reply replaces mData, while
 * later pages append to it. Each resume triggers a refresh.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.ArmListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.ArmListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.views.pulltorefresh.OnDownUpListener;
import com.lanvevan.tracker.views.pulltorefresh.PullToRefreshHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 警报
 * 
 */
public class AlarmActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "AlarmActivity";
	private ArmListAdapter mAdapter = null;
	private List<ArmListEntry.RecordBean> mData;

	private PullToRefreshHelper mPullToRefreshHelper;
	private PtrClassicFrameLayout mPtrFrame;

	/**
	 * Sent as count; a reply with fewer records than this turns further paging off in onResponse.
	 */
	private int mOnePageCount = 30;
	private int deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The id comes from the "deviceid" extra; a missing bundle, a missing key or 0 falls back
		// to the logged-in account's device id.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) deviceId = bundle.getInt("deviceid", 0);
		if (deviceId==0) deviceId = (int) GpsApplication.getInstance().getAccInfo().getDeviceid();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void iniData() {
		super.iniData();
	}

	@Override
	protected void iniView() {
		setContentView(R.layout.fragment_arm);
		((TextView)findViewById(R.id.tabs_title)).setText(getString(R.string.alarm));
		((TextView)findViewById(R.id.tabs_right_tv)).setVisibility(View.GONE);
		mData = new ArrayList<>();
		mAdapter = new ArmListAdapter(mData, this);

		mTabsRightView = findViewById(R.id.tabs_right);
		mTabsRightView.setVisibility(View.VISIBLE);
		((ImageView)mTabsRightView).setImageResource(R.drawable.operation);
		setOnClickByView(mTabsRightView);
		setOnClickByView(findViewById(R.id.tv_readall));
		setOnClickByView(findViewById(R.id.tv_deleteall));
		setOnClickByView(findViewById(R.id.rly_readall));
		setOnClickByView(findViewById(R.id.rly_deleteall));

		// Holds the read-all and delete-all menu; the title-bar button and taps on the panel
		// itself toggle it.
		rlyOperation = (RelativeLayout)findViewById(R.id.rly_alarmoperation);
		setOnClickByView(rlyOperation);

		iniPullToRefresh();

	}

	public void setOnClickByView(View view) {
		if (view == null) {
			return;
		}
		view.setOnClickListener(this);
	}

	private RelativeLayout rlyOperation = null;
	private View mTabsRightView;


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rly_alarmoperation:
			case R.id.tabs_right:
			case R.id.tabs_right1:
				if (rlyOperation.getVisibility() == View.VISIBLE) rlyOperation.setVisibility(View.GONE);
				else rlyOperation.setVisibility(View.VISIBLE);

				break;

			case R.id.tv_readall:
			case R.id.rly_readall:
				queryReadAllAlarms();
				// The panel closes right after the read-all request is sent; delete-all closes it
				// in deleteAllAlarms once the confirmation dialog is shown.
				rlyOperation.setVisibility(View.GONE);
				break;

			case R.id.tv_deleteall:
			case R.id.rly_deleteall:
				deleteAllAlarms();
				break;
		}
		
	}

	private void deleteAllAlarms(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getStrByResId(R.string.deleteAllAlarmTip));

		builder.setTitle(getStrByResId(R.string.message));
		builder.setPositiveButton(getStrByResId(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				queryDeleteAll();
			}
		});
		builder.setNegativeButton(getStrByResId(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
		rlyOperation.setVisibility(View.GONE);
	}

	private void queryDeleteAll() {
		mProgressDialog.show();
		HashMap<String, String> params = new HashMap<>();
		// "-1" in alarmids is a special value that onResponse matches exactly to reload the list
		// after this request.
		params.put("alarmids", "-1");
		params.put("deviceid", ItStringUtil.safeToString(deviceId));
		mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeleteAlarm, params));
		return;
	}

	private void iniPullToRefresh() {
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		ListView rotateHeadListView = (ListView) findViewById(R.id.rotate_header_list_view);

		rotateHeadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mData directly because mData is the adapter's backing list; the
				// two stay aligned only if each change to mData is followed by
				// notifyDataSetChanged.
				ArmListEntry.RecordBean model = mData.get(position);
				Intent intent = MapUtil.buildIntentByMap(AlarmActivity.this, MapUtil.AlarmDetailPage);
				intent.putExtra("id", model.getAlarmid());
				intent.putExtra("customerid", model.getCustomerid());
				startActivity(intent);
			}
		});

		rotateHeadListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final ArmListEntry.RecordBean alarm = mData.get(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(AlarmActivity.this);
				builder.setMessage(getStrByResId(R.string.deleteAlarmTip));
				builder.setTitle(getStrByResId(R.string.message));
				builder.setPositiveButton(getStrByResId(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row is removed locally as soon as the user confirms, without waiting
						// for the server, using the position captured at long-press time; single
						// deletes do not reload the list.
						queryDeleteAlarm(alarm.getAlarmid());
						mData.remove(position);
						mAdapter.notifyDataSetChanged();
					}
				});
				builder.setNegativeButton(getStrByResId(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
				return true;
			}
		});

		mPullToRefreshHelper = new PullToRefreshHelper(mPtrFrame,
				new OnDownUpListener() {
					@Override
					public void onDown() {
						Log.e(TAG, "进入下拉刷新......");
						loadData(ItStringUtil.safeToString(0));
					}

					@Override
					public void onUp() {
						Log.e(TAG, "进入上滑加载......");
						// The last item's receive time becomes the fromtime sent to the server. An
						// empty list sends "0" instead, which onResponse treats as a first page
						// and so replaces the list.
						if (mData.size() > 0) {
							loadData(ItStringUtil.safeToString(mData.get(
									mData.size() - 1).getReceivetime()));
						} else {
							loadData(ItStringUtil.safeToString(0));
						}
					}
				});

        rotateHeadListView.setAdapter(mAdapter);
        // Load-more stays hidden until the first reply arrives, and onResponse turns it on.
        mPullToRefreshHelper.showMore(false);
	}

	/**
	 * The fromTime argument is sent as fromtime. "0" means the first page, and any other value
	 * appends to the list.
	 */
	private void loadData(String fromTime) {
		HashMap<String, String> params = new HashMap<>();
		params.put("fromtime", fromTime);
		params.put("count", "" + mOnePageCount);
		params.put("datatype", "1");
		params.put("deviceid", ItStringUtil.safeToString(deviceId));
		mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlAlarmList, params));
	}

	/**
	 * Sends an empty parameter map, unlike the list and delete requests, which include deviceid.
	 */
	private void queryReadAllAlarms() {
		mProgressDialog.show();
		HashMap<String, String> params = new HashMap<>();
		mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlClearallalarm, params));
		return;
	}

	private void queryDeleteAlarm(final long[] alarmId) {
		if (alarmId==null||alarmId.length==0) return;

		// Joins the ids with commas, so {5, 9, 12} becomes "5,9,12"; null and empty arrays were
		// already rejected, so no request is made for them.
		StringBuilder alarmids = new StringBuilder();
		for (int i=0; i<alarmId.length; i++){
			alarmids.append(alarmId[i]);
			if (i<alarmId.length-1)alarmids.append(",");
		}

		mProgressDialog.show();
		HashMap<String, String> params = new HashMap<>();
		params.put("alarmids", alarmids.toString());
		mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeleteAlarm, params));
	}
	private void queryDeleteAlarm(final long alarmId) {
		queryDeleteAlarm(new long[]{ alarmId});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the detail page reloads the list; no list
		// request is made before the first resume.
		mPullToRefreshHelper.autoRefresh();
	}

	@Override
	public void onTitleLeftListener(View v) {
		onBackPressed();
	}
	public void onTitleRightTextListener(View v) {
	}

	@Override
	public void onResponse(String response, Call okhttp3_request, Response okhttp3_response, HttpPackageParams params) {
		super.onResponse(response, okhttp3_request, okhttp3_response,params);
		// Runs for every reply, including delete and read-all, so any reply stops the refresh
		// indicator, enables load-more and hides the progress dialog.
		mPullToRefreshHelper.refreshComplete();
		mPullToRefreshHelper.showMore(true);
		hideProgressDialog();
		// Non-success codes show the mapped message and stop here, so a failed delete-all or
		// read-all does not reload; session-error codes never arrive here, because OkgoUtil
		// redirects them to the login screen.
		if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
			showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
			return;
		}

		if (params.getUrl().equals(Constants.Urls.urlAlarmList)){
			ArmListEntry entry = mGson.fromJson(response, ArmListEntry.class);
			if (entry == null || entry.getRecord() == null) return;
			// A fromtime of "0" marks a first page (from pull-down, resume, or the reload after a
			// bulk action) and replaces mData; any other cursor appends.
			if (params.getParams().get("fromtime").equals("0")) {
				mData.clear();
				mData.addAll(entry.getRecord());
				mAdapter.notifyDataSetChanged();
			} else {
				if (entry.getRecord().size() > 0) {
					mData.addAll(entry.getRecord());
					mAdapter.notifyDataSetChanged();
				}
			}
			// With 30 per page, 30 records keep paging on and 12 turn it off; an empty later page
			// also turns it off.
			if (entry.getRecord().size() < mOnePageCount) {
				mPullToRefreshHelper.setMore(false);
			} else {
				mPullToRefreshHelper.setMore(true);
			}
		}

		// Only the delete-all request reloads here; single deletes were already applied locally.
		if (params.getUrl().equals(Constants.Urls.urlDeleteAlarm) && "-1".equals(params.getParams().get("alarmids"))) {
			loadData("0");
		}

		if (params.getUrl().equals(Constants.Urls.urlClearallalarm)){
			loadData(ItStringUtil.safeToString(0));
		}

	}
}
