/*
 * Drives the app's dialogs on a live Robolectric Activity by clicking their views by id and
 * sending an outside touch, then checks what they report and whether they stay shown. Every
 * listener appends to the shared mGot list, so each section ends by asserting the whole ordered
 * sequence of reports. The helper methods build, wire and show a dialog and return it, so that
 * setters such as setUnit or setInterval run on a dialog that is already showing, just before the
 * click.
 */
package com.lanvevan.tracker.views.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvevan.tracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity mActivity;
    /**
     * JUnit makes a new instance for each test, so the list starts empty; within one test it is
     * cleared by hand between sections.
     */
    private final List<Object> mGot = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // its window.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void click(Dialog d, int id) {
        // performClick returns true only when a click listener is attached, so the assertion also
        // fails for a view that has no handler.
        assertTrue(d.findViewById(id).performClick());
    }

    private static void touchOutside(Dialog d) {
        // The ACTION_OUTSIDE action is what marks a touch outside the dialog window; the zero
        // coordinates are not examined by the assertions.
        d.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
    }

    @Test
    public void customDialogReportsDoneCancelContentAndOutsideTouch() {
        CustomDialog d = new CustomDialog(mActivity);
        d.setmDialogLisTener(mGot::add);
        d.showDialog();
        // A tap on the content reports 2 (the first entry of the list below) but leaves the dialog
        // open.
        click(d, R.id.tv_content);
        assertTrue(d.isShowing());
        click(d, R.id.tv_done);
        assertFalse(d.isShowing());

        d.showDialog();
        click(d, R.id.tv_undone);
        assertFalse(d.isShowing());
        d.showDialog();
        touchOutside(d);
        assertFalse(d.isShowing());
        // Traced in order: content 2, done 1, undone 0, outside touch -2.
        assertEquals(Arrays.asList(2, 1, 0, -2), mGot);

        // canClick false: done does nothing
        mGot.clear();
        d.setCanClick(false);
        d.showDialog();
        click(d, R.id.tv_done);
        assertTrue(d.isShowing());
        assertTrue(mGot.isEmpty());

        // noDismiss: buttons report but stay open; content and outside touches are ignored
        CustomDialog kept = new CustomDialog(mActivity, true);
        kept.setmDialogLisTener(mGot::add);
        kept.showDialog();
        click(kept, R.id.tv_done);
        click(kept, R.id.tv_content);
        touchOutside(kept);
        assertTrue(kept.isShowing());
        assertEquals(Arrays.asList(1), mGot);
    }

    @Test
    public void customEditDialogHandsBackTheTextAsTyped() {
        CustomEditDialog d = new CustomEditDialog(mActivity);
        d.setmDialogLisTener((tag, text) -> mGot.add(tag + ":" + text));
        d.setEditTxt("Home");
        d.showDialog();
        // The caret sits after the preset text: "Home" has 4 characters.
        assertEquals(4, ((EditText) d.findViewById(R.id.edit_text)).getSelectionStart());
        click(d, R.id.tv_done);
        assertFalse(d.isShowing());

        // no check on empty input: done hands back ""
        d.setEditTxt("");
        d.showDialog();
        click(d, R.id.tv_done);
        d.setEditTxt("x");
        d.showDialog();
        click(d, R.id.tv_undone);
        d.showDialog();
        touchOutside(d);
        // Traced: done with "Home" gives "1:Home", done on empty text gives "1:", undone after
        // typing "x" gives "0:" without the text, and the outside touch gives "-2:".
        assertEquals(Arrays.asList("1:Home", "1:", "0:", "-2:"), mGot);
    }

    @Test
    public void customArmDialogStaysOpenOnDoneAndConvertsArabicDigits() {
        CustomArmDialog d = new CustomArmDialog(mActivity);
        d.setmDialogLisTener((tag, text) -> mGot.add(tag + ":" + text));
        d.showDialog();
        assertEquals("KM/H", ((TextView) d.findViewById(R.id.tv_unit)).getText().toString());
        ((EditText) d.findViewById(R.id.edit_text)).setText("120");
        click(d, R.id.tv_done);
        assertTrue(d.isShowing());

        // The default locale is restored in finally, so the Arabic locale cannot leak into later
        // tests in the same JVM even when the click fails.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("ar"));
            // The Arabic-Indic digits for one, two and zero are set on the already-open dialog;
            // the done report expects them back as ASCII "120".
            d.setEditTxt("\u0661\u0662\u0660");
            click(d, R.id.tv_done);
        } finally {
            Locale.setDefault(saved);
        }
        click(d, R.id.tv_undone);
        assertFalse(d.isShowing());
        // Both done clicks report 120 and keep the dialog open; undone reports no text and closes
        // it.
        assertEquals(Arrays.asList("1:120", "1:120", "0:"), mGot);
    }

    private MileageUnitDialog mileage() {
        MileageUnitDialog d = new MileageUnitDialog(mActivity);
        d.setmDialogLisTener(mGot::add);
        d.showDialog();
        return d;
    }

    private PressureUnitDialog pressure() {
        PressureUnitDialog d = new PressureUnitDialog(mActivity);
        d.setmDialogLisTener(mGot::add);
        d.showDialog();
        return d;
    }

    private RefreshTimeIntervalDialog interval() {
        RefreshTimeIntervalDialog d = new RefreshTimeIntervalDialog(mActivity, "Monitor interval");
        d.setmDialogLisTener(mGot::add);
        d.showDialog();
        return d;
    }

    @Test
    public void unitAndIntervalDialogsHandBackTheChosenRow() {
        // A dialog shown with nothing set reports 1, and an unknown unit of 7 also reports 1.
        click(mileage(), R.id.tv_done);                    // km preselected
        click(mileage().setUnit(2), R.id.tv_done);
        click(mileage().setUnit(7), R.id.tv_done);         // unknown -> km
        MileageUnitDialog m = mileage().setUnit(2);
        // The km row taps over the preset unit 2, so done reports 1; cancelling adds nothing to
        // the list.
        click(m, R.id.rly_dialog_km);
        click(m, R.id.tv_done);
        MileageUnitDialog cancelled = mileage();
        click(cancelled, R.id.tv_undone);
        assertFalse(cancelled.isShowing());
        assertEquals(Arrays.asList(1, 2, 1, 1), mGot);

        mGot.clear();
        PressureUnitDialog p = pressure();
        click(p, R.id.tv_done);                            // psi preselected
        click(pressure().setUnit(2), R.id.tv_done);
        click(pressure().setUnit(0), R.id.tv_done);        // anything else -> kPa
        p = pressure();
        click(p, R.id.rly_dialog_bar);
        click(p, R.id.rly_dialog_kpa);
        click(p, R.id.tv_done);
        // Traced: default 1, setUnit(2) gives 2, setUnit(0) gives 3, and tapping bar then kPa
        // leaves the last tap, 3.
        assertEquals(Arrays.asList(1, 2, 3, 3), mGot);

        mGot.clear();
        RefreshTimeIntervalDialog t = interval();
        assertEquals("Monitor interval",
                ((TextView) t.findViewById(R.id.tv_timeintervaltitle)).getText().toString());
        click(t, R.id.tv_done);                            // nothing selected -> 10
        click(interval().setInterval(0), R.id.tv_done);    // close
        click(interval().setInterval(45), R.id.tv_done);   // not offered -> 10
        t = interval().setInterval(60);
        click(t, R.id.rly_refresh_5min);
        click(t, R.id.tv_done);
        assertFalse(t.isShowing());
        // Traced: no selection gives 10, interval 0 gives 0, the unoffered 45 gives 10, and the
        // 5-minute row tapped over a preset 60 gives 300, which is 5 × 60.
        assertEquals(Arrays.asList(10, 0, 10, 300), mGot);
    }
}
