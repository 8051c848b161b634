package com.lanvevan.tracker.ui.dealer;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;

/**
 * Sells one device (the deviceid extra) to a picked customer: DeviceMoveActivity with the sale request.
 */
public class DeviceSellActivity extends DeviceMoveActivity {

    /**
     * Only the title and the request URL differ from DeviceMoveActivity.
     */
    @Override
    protected int titleId() {
        return R.string.sellDevice;
    }

    @Override
    protected String url() {
        return Constants.Urls.urlSellDevice;
    }
}
