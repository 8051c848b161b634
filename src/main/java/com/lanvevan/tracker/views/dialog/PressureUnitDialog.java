/*
 * Shows a centered dialog for choosing a pressure unit among psi, bar and kPa, and reports the
 * choice through a listener when Done is pressed. Each constructor runs iniData, which inflates
 * the layout, labels each row as a name followed by its unit in parentheses, wires the three rows
 * so that a click selects one and clears the others, and preselects psi. Callers can chain
 * setUnit, content additions and button labels before showDialog sizes and shows the window.
 * getUnit turns the selected row back into a unit constant for the callback, and the listener has
 * to be set before Done is pressed.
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
 * 压力单位选择控件
 */
public class PressureUnitDialog extends BaseCustomDialog implements View.OnClickListener {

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

	private RelativeLayout rlyBar;

	private RelativeLayout rlyKpa;

	private RelativeLayout rlyPsi;

	/**
	 * Order here only serves the exclusive-selection loop; setUnit and getUnit address the rows by
	 * field, not by index.
	 */
	private RelativeLayout[] rlyOptions;

	private TextView tvBar;

	private TextView tvKpa;

	private TextView tvPsi;

	/**
	 * 是否可以点击
	 */
	private boolean canClick = true;


	/**
	 * dialog button事件监听
	 */
	public interface PressureUnitDialogListener {
		/**
		 * dialog 事件回调
		 *
		 * @param op
		 */
		void onClick(int op);
	}

	private PressureUnitDialogListener mDialogLisTener;

	/**
	 * 设置button事件监听器
	 *
	 * @param mDialogLisTener
	 */
	public void setmDialogLisTener(PressureUnitDialogListener mDialogLisTener) {
		this.mDialogLisTener = mDialogLisTener;
	}

	public PressureUnitDialog(Context baseContext, int theme) {
		super(baseContext, theme);
		this.context = baseContext;
		iniData();
	}

	public PressureUnitDialog(Context context) {
		super(context, R.style.mbasedialog_style);
		this.context = context;
		iniData();
	}

	public PressureUnitDialog(Context context, boolean noDismiss) {
		super(context, R.style.mbasedialog_style);
		this.context = context;
		this.noDismiss = noDismiss;
		iniData();
	}

	protected PressureUnitDialog(Context context, boolean cancelable,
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
     * Builds the view tree once per instance, so setUnit and the add methods work right after
     * construction, before showDialog.
     */
    void iniData() {
		mWidth = DipUtil.getWindowWidth(context);

		//加载dialog view
		LayoutInflater inflate = LayoutInflater.from(context);
		dialogView = inflate.inflate(R.layout.dialog_pressureunit, null);

		mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
		mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);

		mContentView = (LinearLayout) dialogView.findViewById(R.id.content_view);

		rlyPsi = (RelativeLayout) dialogView.findViewById(R.id.rly_dialog_psi);
		rlyBar = (RelativeLayout) dialogView.findViewById(R.id.rly_dialog_bar);
		rlyKpa = (RelativeLayout) dialogView.findViewById(R.id.rly_dialog_kpa);

		tvPsi = (TextView) dialogView.findViewById(R.id.tv_title_psi);
		tvBar = (TextView) dialogView.findViewById(R.id.tv_title_barbar);
		tvKpa = (TextView) dialogView.findViewById(R.id.tv_title_kpa);

		// Each label joins two string resources as "name(unit)", so changing either resource
		// changes the row title.
		tvPsi.setText(String.format("%s(%s)", context.getString(R.string.psi), context.getString(R.string.psiUnit)));
		tvBar.setText(String.format("%s(%s)", context.getString(R.string.bar), context.getString(R.string.barUnit)));
		tvKpa.setText(String.format("%s(%s)", context.getString(R.string.KPa), context.getString(R.string.kpaUnit)));

		rlyOptions = new RelativeLayout[]{rlyPsi, rlyBar, rlyKpa};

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
		// Psi stays the choice until setUnit or a click changes it.
		rlyPsi.setSelected(true);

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
	public PressureUnitDialog addViewToContentView(View view) {
		mContentView.addView(view);
		return this;
	}

	public PressureUnitDialog setUnit(int unit) {
		// PSI and BAR each have a branch; any other value, including an unknown one, selects kPa.
		// Every branch sets all three rows, so exactly one ends selected.
		if (Constants.PressureUnit.PSI == unit) {
			rlyBar.setSelected(false);
			rlyPsi.setSelected(true);
			rlyKpa.setSelected(false);
		} else if (Constants.PressureUnit.BAR == unit) {
			rlyBar.setSelected(true);
			rlyPsi.setSelected(false);
			rlyKpa.setSelected(false);
		} else {
			rlyBar.setSelected(false);
			rlyPsi.setSelected(false);
			rlyKpa.setSelected(true);
		}
		return this;
	}


	private int getUnit() {
		// Checks bar, then kPa, and falls back to PSI, so a state with no row selected also
		// reports PSI.
		if (rlyBar.isSelected()) {
			//bar
			return Constants.PressureUnit.BAR;
		} else if (rlyKpa.isSelected()) {
			return Constants.PressureUnit.KPA;
		} else {
			return Constants.PressureUnit.PSI;
		}
	}



	/**
	 * 添加内容文本
	 * @param s
	 * @return
	 */
	public PressureUnitDialog addTextViewToContentView(String s) {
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
	public PressureUnitDialog setRightBtnText(String s) {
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
	public PressureUnitDialog setLeftBtn(String s) {
		mUnDoneTv.setText(ItStringUtil.safeToString(s));
		return this;
	}

	/**
	 * 隐藏左边按钮
	 * @return
	 */
	public PressureUnitDialog setLeftBtnGone() {
		mUnDoneTv.setVisibility(View.GONE);
		return this;
	}


}
