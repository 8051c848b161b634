package com.lanvevan.tracker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanvevan.tracker.R;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap does not change the state by
 * itself: it asks the OnStateChangedListener (toggleToOn when off, toggleToOff when on), which
 * sets the state with setOpened or toggleSwitch. Without a listener a tap flips the state.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    private boolean mOpened = false;
    private OnStateChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so taps reach performClick.
        setClickable(true);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    /**
     * Sets the state without asking the listener.
     */
    public void setOpened(boolean opened) {
        mOpened = opened;
        invalidate();
    }

    /**
     * Same as setOpened; called by listeners to apply the state a tap asked for.
     */
    public void toggleSwitch(boolean opened) {
        setOpened(opened);
    }

    @Override
    public boolean performClick() {
        // super runs any click listener and the accessibility event before the state logic.
        boolean handled = super.performClick();
        if (!isEnabled()) {
            // A disabled switch neither asks the listener nor changes state.
            return handled;
        }
        if (mListener == null) {
            setOpened(!mOpened);
        } else if (mOpened) {
            mListener.toggleToOff(this);
        } else {
            mListener.toggleToOn(this);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // 48x28dp is the wrap_content size. resolveSize keeps an exact size the parent asks for
        // and caps the default at a limit.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Half the height, so the track ends are semicircles and the thumb touches both edges.
        float radius = height / 2;
        mRect.set(0, 0, width, height);
        mPaint.setColor(mOpened ? getResources().getColor(R.color.main_color) : Color.LTGRAY);
        if (!isEnabled()) {
            // Set after setColor, because setColor resets alpha. The next setColor restores full
            // alpha, so the thumb stays opaque.
            mPaint.setAlpha(128);
        }
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        float thumbX = mOpened ? width - radius : radius;
        // The thumb is inset 2dp from the track edge.
        canvas.drawCircle(thumbX, radius, radius - 2 * getResources().getDisplayMetrics().density, mPaint);
    }
}
