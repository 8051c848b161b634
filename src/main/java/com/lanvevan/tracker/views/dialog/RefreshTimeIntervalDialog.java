/*
 * Shows a centered dialog with a title and six refresh-interval rows, and reports the chosen
 * interval through a listener when Done is pressed. iniData inflates the layout, writes the title
 * and pairs each row with an interval value by array index; clicking a row selects it and clears
 * the rest. No row is preselected, so callers set one with setInterval before showDialog sizes and
 * shows the window. getInterval maps the selected row back to its value, falling back to 10 when
 * none is selected, and the listener has to be set before Done is pressed.
 */
package com.lanvevan.tracker.views.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

/**
 * 刷新间隔控件
 */
public class RefreshTimeIntervalDialog extends BaseCustomDialog implements View.OnClickListener {

	private int mWidth = 0;

	private TextView mDoneTv;

	private TextView mUnDoneTv;

	private View dialogView;

	private LinearLayout mContentView;

	private Context context;

	/**
	 * When true, Done leaves the dialog open and tapping outside no longer cancels it, but the
	 * cancel button still dismisses.
	 */
	private boolean noDismiss = false;

	private RelativeLayout rlyClose;
	private RelativeLayout rly10s;
	private RelativeLayout rly30s;
	private RelativeLayout rly1min;
	private RelativeLayout rly3min;
	private RelativeLayout rly5min;

	private TextView tvTitle;

	/**
	 * Parallel to intervalOptions: the row at index i stands for intervalOptions[i], so both
	 * arrays must keep the same length and order.
	 */
	private RelativeLayout[] options;

	private int[] intervalOptions;

	/**
	 * Only the (Context, String) constructor sets this; the other constructors leave it null when
	 * iniData writes it into the header.
	 */
	private String title;

	/**
	 * 是否可以点击
	 */
	private boolean canClick = true;


	/**
	 * dialog button事件监听
	 */
	public interface IntervalDialogListener {
		/**
		 * dialog 事件回调
		 *
		 * @param interval
		 */
		void onClick(int interval);
	}

	private IntervalDialogListener mDialogListener;

	/**
	 * 设置button事件监听器
	 *
	 * @param mDialogLisTener
	 */
	public void setmDialogLisTener(IntervalDialogListener mDialogLisTener) {
		this.mDialogListener = mDialogLisTener;
	}

	public RefreshTimeIntervalDialog(Context baseContext, int theme) {
		super(baseContext, theme);
		this.context = baseContext;
		iniData();
	}

	/**
	 * Title is stored before iniData because iniData copies it into the header only once.
	 */
	public RefreshTimeIntervalDialog(Context context, String title) {
		super(context, R.style.mbasedialog_style);
		this.context = context;
		this.title = title;
		iniData();
	}

	public RefreshTimeIntervalDialog(Context context, boolean noDismiss) {
		super(context, R.style.mbasedialog_style);
		this.context = context;
		this.noDismiss = noDismiss;
		iniData();
	}

	protected RefreshTimeIntervalDialog(Context context, boolean cancelable,
								DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		iniData();
	}

	public void setNoDismiss(boolean noDismiss) {
		this.noDismiss = noDismiss;
	}

	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
	}

    void iniData() {
		mWidth = DipUtil.getWindowWidth(context);

		//加载dialog view
		LayoutInflater inflate = LayoutInflater.from(context);
		dialogView = inflate.inflate(R.layout.dialog_time_interval, null);

		mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
		mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);

		tvTitle = dialogView.findViewById(R.id.tv_timeintervaltitle);
		tvTitle.setText(title);

		mContentView = dialogView.findViewById(R.id.content_view);

		rlyClose = dialogView.findViewById(R.id.rly_refresh_close);
		rly10s = dialogView.findViewById(R.id.rly_refresh_10s);
		rly30s = dialogView.findViewById(R.id.rly_refresh_30s);
		rly1min = dialogView.findViewById(R.id.rly_refresh_1min);
		rly3min = dialogView.findViewById(R.id.rly_refresh_3min);
		rly5min = dialogView.findViewById(R.id.rly_refresh_5min);


		options = new RelativeLayout[]{rlyClose, rly10s, rly30s, rly1min, rly3min, rly5min};
		// Values by row: close is 0, 10s is 10, 30s is 30, 1min is 60, 3min is 180 and 5min is
		// 300.
		intervalOptions = new int[]{0, 10, 30, 60, 180, 300};

		for (int i = 0; i < options.length; i++) {
			// Compares row IDs, so the row matching the clicked view is selected and every other
			// row is deselected, leaving exactly one selection.
			options[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int j = 0; j < options.length; j++) {
						if (v.getId() == options[j].getId()) {
							v.setSelected(true);
						} else {
							options[j].setSelected(false);
						}
					}
				}
			});
		}

		mDoneTv.setOnClickListener(this);
		mUnDoneTv.setOnClickListener(this);

		Window window = getWindow();
		// No row is selected here, so until setInterval or a click, Done reports the fallback 10.
		window.setGravity(Gravity.CENTER);

	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public void showDialog() {
		// Multiplies before dividing, so a 1080 pixel wide window gives a 972 pixel dialog.
		ViewGroup.LayoutParams dialogParams = new ViewGroup.LayoutParams(mWidth * 9 / 10,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(dialogView, dialogParams);
		setCanceledOnTouchOutside(true);
		setCancelable(true);

		show();
		// Touch-outside cancelling is switched off only after show, so noDismiss overrides the
		// true value set just above.
		if(noDismiss){
			setCanceledOnTouchOutside(false);
		}
	}

	@Override
	public void onClick(View v) {
		// When canClick is false Done returns before both the callback and any dismiss. Cancel
		// dismisses at once, even with noDismiss set; after a Done callback the dialog closes
		// unless noDismiss is true.
		if (v.getId() == R.id.tv_done) {
			if (!canClick) {
				return;
			}
			mDialogListener.onClick(getInterval());
		} else if (v.getId() == R.id.tv_undone) {
			dismiss();
		}
		if (noDismiss) {
			return;
		}
		dismiss();
	}



	@Override
	protected void onTouchOutside() {
		super.onTouchOutside();
	}
	
	/**
	 * 添加自定义View
	 * @param view
	 * @return
	 */
	public RefreshTimeIntervalDialog addViewToContentView(View view) {
		mContentView.addView(view);
		return this;
	}

	public RefreshTimeIntervalDialog setInterval(int interval) {
		// Clearing first drops any earlier selection; a value missing from intervalOptions leaves
		// every row cleared, so setInterval(45) makes Done report 10.
		clearAll();
		for (int i = 0; i < intervalOptions.length; i++) {
			if (interval == intervalOptions[i]) {
				options[i].setSelected(true);
			}
		}
		return this;
	}

	private void clearAll() {
		for (int i = 0; i < options.length; i++) {
			options[i].setSelected(false);
		}
	}

	private int getInterval() {
		// The first selected row in array order wins; with none selected the result is 10, the
		// same value the 10s row carries.
		for (int i = 0; i < options.length; i++) {
			if (options[i].isSelected()) {
				return intervalOptions[i];
			}
		}
		return 10;
	}



	/**
	 * 添加内容文本
	 * @param s
	 * @return
	 */
	public RefreshTimeIntervalDialog addTextViewToContentView(String s) {
		TextView tv = new TextView(context);
		tv.setTextColor(context.getResources().getColor(R.color.text_black));		
		tv.setText(s);
		mContentView.addView(tv);
		
		// addView gives the new TextView default LinearLayout params, so this cast holds only
		// after the add; the 10 dip top margin is set on those attached params.
		LinearLayout.LayoutParams tvmsgParam = (LinearLayout.LayoutParams)tv.getLayoutParams();
		tvmsgParam.topMargin = DipUtil.dip2px(context, 10);
		return this;
	}
	
	/**
	 * 右边按钮
	 * @param s
	 * @return
	 */
	public RefreshTimeIntervalDialog setRightBtnText(String s) {
		mDoneTv.setText(ItStringUtil.safeToString(s));
		return this;
	}

	public TextView getmDoneTv() {
		return mDoneTv;
	}

	/**
	 * 左边按钮
	 * @param s
	 * @return
	 */
	public RefreshTimeIntervalDialog setLeftBtn(String s) {
		mUnDoneTv.setText(ItStringUtil.safeToString(s));
		return this;
	}

	/**
	 * 隐藏左边按钮
	 * @return
	 */
	public RefreshTimeIntervalDialog setLeftBtnGone() {
		mUnDoneTv.setVisibility(View.GONE);
		return this;
	}


}
