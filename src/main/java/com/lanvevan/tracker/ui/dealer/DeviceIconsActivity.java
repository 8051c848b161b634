/*
 * Lets the user pick a device icon type from a grid of twenty icons, laid out as four rows of
 * five, and returns the choice to the caller. The current type arrives as the icontype extra.
 * initializeIcons builds the mappings between type and grid position, plus the highlighted and
 * dimmed drawables. updateIconLly then draws the grid with only the chosen position highlighted. A
 * tap on an icon, the back key, the left title control or the back tab each end in setTheResult,
 * which sends the current type under icontype and finishes.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 选择设备图标的Activity
 */

public class DeviceIconsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DeviceIconsActivity";
    public View mTabsBackView;

    private LinearLayout mIconLly1;
    private LinearLayout mIconLly2;
    private LinearLayout mIconLly3;
    private LinearLayout mIconLly4;

    /**
     * Passed to setResult as the result code, so callers receive this value rather than RESULT_OK.
     */
    public static final int PAGE_CODE = Constants.PageCode.DeviceIcons;

    /**
     * Maps an icon type to its grid position; indexIconMap holds the reverse, and both must stay
     * in step with the two drawable lists.
     */
    private HashMap<Integer, Integer> iconIndexMap;
    private HashMap<Integer, Integer> indexIconMap;

    /**
     * Drawables per grid position: mSelectIcons supplies the chosen icon and mGrayIcons every
     * other one.
     */
    private List<Integer> mSelectIcons;
    private List<Integer> mGrayIcons;

    /**
     * The type returned to the caller; it starts as the incoming extra and changes only when a tap
     * with a valid position arrives.
     */
    private int choseIconType = Constants.IconType.IconTypePerson;
    /**
     * Grid position of the highlighted icon.
     */
    private int index = 0;

    @Override
    protected void iniData() {
        super.iniData();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the extra is absent, the person type is used.
        choseIconType = getIntent().getExtras().getInt("icontype", Constants.IconType.IconTypePerson);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniView() {
        // The layout is set here, not in iniData, so the title and the findViewById calls below
        // resolve against it.
        setContentView(R.layout.activity_deviceicons);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.icon));

        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);

        iconIndexMap = new HashMap<>();
        indexIconMap = new HashMap<>();
        mSelectIcons = new ArrayList<>();
        mGrayIcons = new ArrayList<>();

        initializeIcons();

        mIconLly1 = (LinearLayout) findViewById(R.id.icon_lly1);
        mIconLly2 = (LinearLayout) findViewById(R.id.icon_lly2);
        mIconLly3 = (LinearLayout) findViewById(R.id.icon_lly3);
        mIconLly4 = (LinearLayout) findViewById(R.id.icon_lly4);

        // A type with no grid position highlights position 0, but choseIconType keeps the incoming
        // value, so leaving without a tap returns the caller's original type unchanged.
        Integer chosenIndex = iconIndexMap.get(choseIconType);
        if(chosenIndex == null){
            index = 0;
        }else{
            index = chosenIndex;
        }

        updateIconLly(index);
    }

    /**
     * All four collections are indexed by grid position. Entry i in mSelectIcons and mGrayIcons is
     * the highlighted and dimmed drawable for the type at indexIconMap.get(i). Adding an icon
     * means adding it at the same position in all four. For example, type 33 maps to position 8,
     * and position 8 is the ship drawable in both lists.
     */
    void initializeIcons() {
        iconIndexMap.put(Constants.IconType.IconTypePerson, 0);
        iconIndexMap.put(Constants.IconType.IconTypeDefault, 1);
        iconIndexMap.put(Constants.IconType.IconTypeCzc, 2);
        iconIndexMap.put(Constants.IconType.IconTypeCar, 3);
        iconIndexMap.put(Constants.IconType.IconTypeMoto, 4);
        iconIndexMap.put(Constants.IconType.IconTypeSmallHc, 5);
        iconIndexMap.put(Constants.IconType.IconTypeBigHc, 6);
        iconIndexMap.put(Constants.IconType.IconTypeDb, 7);
        iconIndexMap.put(Constants.IconType.IconTypeShip, 8);
        iconIndexMap.put(Constants.IconType.IconTypeJbc, 9);
        iconIndexMap.put(Constants.IconType.IconTypeChache, 10);
        iconIndexMap.put(Constants.IconType.IconTypeShengjiangji, 11);
        iconIndexMap.put(Constants.IconType.IconTypeWajueji, 12);
        iconIndexMap.put(Constants.IconType.IconTypePet, 13);
        iconIndexMap.put(Constants.IconType.IconTypeArrow, 14);
        iconIndexMap.put(Constants.IconType.IconTypeSuv, 15);
        iconIndexMap.put(Constants.IconType.IconTypePika, 16);
        iconIndexMap.put(Constants.IconType.IconTypeMianbaoche, 17);
        iconIndexMap.put(Constants.IconType.IconTypeVan, 18);
        iconIndexMap.put(Constants.IconType.IconTypeTuoche, 19);

        indexIconMap.put(0, Constants.IconType.IconTypePerson);
        indexIconMap.put(1, Constants.IconType.IconTypeDefault);
        indexIconMap.put(2, Constants.IconType.IconTypeCzc);
        indexIconMap.put(3, Constants.IconType.IconTypeCar);
        indexIconMap.put(4, Constants.IconType.IconTypeMoto);
        indexIconMap.put(5, Constants.IconType.IconTypeSmallHc);
        indexIconMap.put(6, Constants.IconType.IconTypeBigHc);
        indexIconMap.put(7, Constants.IconType.IconTypeDb);
        indexIconMap.put(8, Constants.IconType.IconTypeShip);
        indexIconMap.put(9, Constants.IconType.IconTypeJbc);
        indexIconMap.put(10, Constants.IconType.IconTypeChache);
        indexIconMap.put(11, Constants.IconType.IconTypeShengjiangji);
        indexIconMap.put(12, Constants.IconType.IconTypeWajueji);
        indexIconMap.put(13, Constants.IconType.IconTypePet);
        indexIconMap.put(14, Constants.IconType.IconTypeArrow);
        indexIconMap.put(15, Constants.IconType.IconTypeSuv);
        indexIconMap.put(16, Constants.IconType.IconTypePika);
        indexIconMap.put(17, Constants.IconType.IconTypeMianbaoche);
        indexIconMap.put(18, Constants.IconType.IconTypeVan);
        indexIconMap.put(19, Constants.IconType.IconTypeTuoche);

        mSelectIcons.add(R.drawable.device_persion_normal);
        mSelectIcons.add(R.drawable.device_default_normal);
        mSelectIcons.add(R.drawable.device_czc_normal);
        mSelectIcons.add(R.drawable.device_car_normal);
        mSelectIcons.add(R.drawable.device_noto_normal);
        mSelectIcons.add(R.drawable.device_hc_small_normal);
        mSelectIcons.add(R.drawable.device_hc_big_normal);
        mSelectIcons.add(R.drawable.device_db_normal);
        mSelectIcons.add(R.drawable.device_ship_normal);
        mSelectIcons.add(R.drawable.device_jbc_blue);
        mSelectIcons.add(R.drawable.device_cc_blue);
        mSelectIcons.add(R.drawable.device_sjj_blue);
        mSelectIcons.add(R.drawable.device_wjj_blue);
        mSelectIcons.add(R.drawable.device_pet_stop);
        mSelectIcons.add(R.drawable.device_arrow_static);
        mSelectIcons.add(R.drawable.device_suv_static_flat);
        mSelectIcons.add(R.drawable.device_pickup_static_flat);
        mSelectIcons.add(R.drawable.device_mpv_static_flat);
        mSelectIcons.add(R.drawable.device_van_static_flat);
        mSelectIcons.add(R.drawable.device_trailer_static_flat);

        mGrayIcons.add(R.drawable.device_persion_gray);
        mGrayIcons.add(R.drawable.device_default_gray);
        mGrayIcons.add(R.drawable.device_czc_gray);
        mGrayIcons.add(R.drawable.device_car_gray);
        mGrayIcons.add(R.drawable.device_noto_gray);
        mGrayIcons.add(R.drawable.device_hc_small_gray);
        mGrayIcons.add(R.drawable.device_hc_big_gray);
        mGrayIcons.add(R.drawable.device_db_gray);
        mGrayIcons.add(R.drawable.device_ship_gray);
        mGrayIcons.add(R.drawable.device_jbc_gray);
        mGrayIcons.add(R.drawable.device_cc_gray);
        mGrayIcons.add(R.drawable.device_sjj_gray);
        mGrayIcons.add(R.drawable.device_wjj_gray);
        mGrayIcons.add(R.drawable.device_pet_gray);
        mGrayIcons.add(R.drawable.device_arrow_disable_flat);
        mGrayIcons.add(R.drawable.device_suv_disable_flat);
        mGrayIcons.add(R.drawable.device_pickup_disable_flat);
        mGrayIcons.add(R.drawable.device_mpv_disable_flat);
        mGrayIcons.add(R.drawable.device_van_disable_flat);
        mGrayIcons.add(R.drawable.device_trailer_disable_flat);
    }

    /**
     * Position i goes to row i / 5 at column i % 5. For example, position 12 falls in the third
     * row (positions 10 to 14) at child 12 − 10 = 2, and positions 15 to 19 all go to the fourth
     * row.
     */
    void updateIconLly(int checkedIndex) {
        for (int i = 0; i < mSelectIcons.size(); i++) {
            ImageView img = null;
            if (i < 5) {
                img = (ImageView) mIconLly1.getChildAt(i);
            } else if (i >= 5 && i < 10) {
                img = (ImageView) mIconLly2.getChildAt(i - 5);
            } else if (i >= 10 && i < 15) {
                img = (ImageView) mIconLly3.getChildAt(i - 10);
            } else {
                img = (ImageView) mIconLly4.getChildAt(i - 15);
            }

            // A row with fewer children than expected stops the redraw here, so later positions
            // keep their previous image and tag.
            if (img == null) {
                return;
            }

            // The tag stores the grid position, which onSelectListener reads back on a tap.
            img.setTag(i);
            if (i == checkedIndex) {
                img.setImageResource(mSelectIcons.get(i));
            } else {
                img.setImageResource(mGrayIcons.get(i));
            }
        }
    }

    /**
     * Reads the tapped icon's position from its tag and ignores any value outside 0 to size − 1,
     * which is 0 to 19 with twenty icons. For example, a tag of 3 sets choseIconType to the car
     * type, highlights position 3 and then returns that type through onBackPressed.
     */
    public void onSelectListener(View v) {
        final int iTag = ItStringUtil.safeToInt(v.getTag().toString());
        if (iTag >= 0 && iTag <= mSelectIcons.size() - 1) {
            index = iTag;
            choseIconType = indexIconMap.get(index);
            updateIconLly(iTag);
            this.onBackPressed();
        }
    }

    /**
     * Sends the type back under the same icontype key used for the incoming extra, then finishes
     * the screen.
     */
    private void setTheResult(int iconType) {
        Intent intent = new Intent();
        intent.putExtra("icontype", iconType);
        setResult(PAGE_CODE, intent);
        finish();
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The left title control takes the same path as the back key.
     */
    @Override
    public void onTitleLeftListener(View view) {
        onBackPressed();
    }

    /**
     * super is not called; setTheResult finishes the activity itself, so every back press returns
     * the current type.
     */
    @Override
    public void onBackPressed() {
        setTheResult(choseIconType);
    }

    /**
     * Only the back tab is handled; clicks from any other view are ignored here.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tabs_back){
            setTheResult(choseIconType);
        }
    }

    /**
     * Hides the progress dialog and shows the mapped error text for any non-success result; a
     * success result changes nothing on this screen.
     */
    @Override
    public void onResponse(String stringResult, Call call, Response response, HttpPackageParams params) {
        super.onResponse(stringResult, call, response, params);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(stringResult) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(stringResult), this));
        }
    }
}
