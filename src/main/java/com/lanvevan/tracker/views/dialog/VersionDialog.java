/*
 * Shows a new-version notice whose title, note lines and button text are filled by chained setters
 * before showDialog. Button taps and outside touches are each turned into one Constants operation
 * code for an optional listener. Every tap closes the dialog except update while forceUpdate is
 * set. In that case cancel still closes it, unless setLeftBtnGone has hidden the cancel button.
 */
package com.lanvevan.tracker.views.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.List;

/**
 * New-version notice: title, the release notes one per line, and update/cancel buttons. Reports
 * Constants.DialogOperationDone for update, DialogOperationCancel for cancel and
 * DialogOperationClickSpace for an outside touch. A forced update stays open after the update
 * button.
 */
public class VersionDialog extends BaseCustomDialog implements View.OnClickListener {

    private Context context;
    private int mWidth = 0;
    private TextView mTitleTv;
    private TextView mContent;
    private TextView mDoneTv;
    private TextView mUnDoneTv;
    private View dialogView;

    /**
     * Read on each update tap, so it can be set before or after showDialog; false lets update
     * close the dialog.
     */
    private boolean forceUpdate = false;

    public VersionDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        iniData();
    }

    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_version, null);
        mTitleTv = (TextView) dialogView.findViewById(R.id.tv_title);
        mContent = (TextView) dialogView.findViewById(R.id.tv_content);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);
        getWindow().setGravity(Gravity.CENTER);
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void showDialog() {
        // Four fifths of the screen width, e.g. 1080 px gives 864 px.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, layoutParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        show();
    }

    public interface CustomDialogLisTener {
        void onClick(int which);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_done) {
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(Constants.DialogOperationDone);
            }
            // Returning here skips dismiss, so the notice stays up after a forced update tap and
            // can be tapped again.
            if (forceUpdate) {
                return;
            }
        } else if (view.getId() == R.id.tv_undone) {
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(Constants.DialogOperationCancel);
            }
        }
        // Reached by cancel and by an update tap that is not forced; the listener has already been
        // told.
        dismiss();
    }

    @Override
    protected void onTouchOutside() {
        // The base class handles the touch first; the listener then hears the outside-touch code.
        super.onTouchOutside();
        if (mDialogLisTener != null) {
            mDialogLisTener.onClick(Constants.DialogOperationClickSpace);
        }
    }

    public VersionDialog setTitle(String title) {
        mTitleTv.setText(ItStringUtil.safeToString(title));
        return this;
    }

    /**
     * Shows each entry on its own line.
     */
    public VersionDialog setContent(List<String> details) {
        StringBuilder sb = new StringBuilder();
        // A newline goes only between entries: ["a", "b", "c"] becomes three lines with no
        // trailing break, and an empty list clears the text. The list must not be null, as size()
        // is called on it.
        for (int i = 0; i < details.size(); i++) {
            if (i > 0) {
                sb.append("\n");
            }
            sb.append(details.get(i));
        }
        mContent.setText(sb.toString());
        return this;
    }

    public VersionDialog setRightBtnText(String text) {
        mDoneTv.setText(ItStringUtil.safeToString(text));
        return this;
    }

    public VersionDialog setLeftBtnGone() {
        // GONE also removes the button's space from the layout, not only its drawing.
        mUnDoneTv.setVisibility(View.GONE);
        return this;
    }

    private CustomDialogLisTener mDialogLisTener;

    public void setmDialogLisTener(CustomDialogLisTener mDialogLisTener) {
        this.mDialogLisTener = mDialogLisTener;
    }
}
