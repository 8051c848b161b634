/*
 * Shows a centered dialog in which the user picks kilometres or miles and confirms with Done. Each
 * constructor runs iniData, which inflates the layout, wires the two option rows so that clicking
 * one selects it and clears the other, and preselects kilometres. Callers may then chain setUnit,
 * text or view additions and button labels before showDialog sizes and shows the window. On Done,
 * getUnit reads which row is selected and hands that unit to the listener, which has to be set
 * before Done is pressed.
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
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

/**
 * 里程单位选择控件
 */
public class MileageUnitDialog extends BaseCustomDialog implements View.OnClickListener {

	/**
	 * Screen width read once in iniData; showDialog makes the dialog nine tenths of it wide.
	 */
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

	private RelativeLayout rlyKm;

	private RelativeLayout rlyMile;

	/**
	 * Both option rows in one array so the row click handler can clear every row except the
	 * clicked one.
	 */
	private RelativeLayout[] rlyOptions;

	/**
	 * 是否可以点击
	 */
	private boolean canClick = true;


	/**
	 * dialog button事件监听
	 */
	public interface MileageUnitDialogListener {
		/**
		 * dialog 事件回调
		 *
		 * @param unit
		 */
		void onClick(int unit);
	}

	private MileageUnitDialogListener mDialogLisTener;

	/**
	 * 设置button事件监听器
	 *
	 * @param mDialogLisTener
	 */
	public void setmDialogLisTener(MileageUnitDialogListener mDialogLisTener) {
		this.mDialogLisTener = mDialogLisTener;
	}

	public MileageUnitDialog(Context baseContext, int theme) {
		super(baseContext, theme);
		this.context = baseContext;
		iniData();
	}

	public MileageUnitDialog(Context context) {
		super(context, R.style.mbasedialog_style);
		this.context = context;
		iniData();
	}

	public MileageUnitDialog(Context context, boolean noDismiss) {
		super(context, R.style.mbasedialog_style);
		this.context = context;
		this.noDismiss = noDismiss;
		iniData();
	}

	protected MileageUnitDialog(Context context, boolean cancelable,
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

    /**
     * Builds the whole view tree once per instance, so setUnit and the add methods can be called
     * right after construction, before showDialog.
     */
    void iniData() {
		mWidth = DipUtil.getWindowWidth(context);

		//加载dialog view
		LayoutInflater inflate = LayoutInflater.from(context);
		dialogView = inflate.inflate(R.layout.dialog_mileageunit, null);

		mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
		mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);

		mContentView = (LinearLayout) dialogView.findViewById(R.id.content_view);

		rlyKm = dialogView.findViewById(R.id.rly_dialog_km);
		rlyMile = dialogView.findViewById(R.id.rly_dialog_mile);

		rlyOptions = new RelativeLayout[]{rlyKm, rlyMile};

		for (int i = 0; i < rlyOptions.length; i++) {
			// Compares row IDs, so the row matching the clicked view is selected and every other
			// row is deselected, leaving exactly one selection.
			rlyOptions[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int j = 0; j < rlyOptions.length; j++) {
						if (v.getId() == rlyOptions[j].getId()) {
							v.setSelected(true);
						} else {
							rlyOptions[j].setSelected(false);
						}
					}
				}
			});
		}

		mDoneTv.setOnClickListener(this);
		mUnDoneTv.setOnClickListener(this);

		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		// Kilometres stays the choice until setUnit or a click changes it.
		rlyKm.setSelected(true);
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
			mDialogLisTener.onClick(getUnit());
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
	public MileageUnitDialog addViewToContentView(View view) {
		mContentView.addView(view);
		return this;
	}

	public MileageUnitDialog setUnit(int unit) {
		// Only the MILE constant selects miles; any other value, known or not, selects kilometres.
		if (Constants.MileageUnit.MILE == unit) {
			rlyMile.setSelected(true);
			rlyKm.setSelected(false);
		} else {
			rlyMile.setSelected(false);
			rlyKm.setSelected(true);
		}
		return this;
	}


	private int getUnit() {
		// Miles are checked first, so a state with neither row selected reports KM.
		if (rlyMile.isSelected()) {
			//英里
			return Constants.MileageUnit.MILE;
		} else {
			return Constants.MileageUnit.KM;
		}
	}



	/**
	 * 添加内容文本
	 * @param s
	 * @return
	 */
	public MileageUnitDialog addTextViewToContentView(String s) {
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
	public MileageUnitDialog setRightBtnText(String s) {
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
	public MileageUnitDialog setLeftBtn(String s) {
		mUnDoneTv.setText(ItStringUtil.safeToString(s));
		return this;
	}

	/**
	 * 隐藏左边按钮
	 * @return
	 */
	public MileageUnitDialog setLeftBtnGone() {
		mUnDoneTv.setVisibility(View.GONE);
		return this;
	}


}
