package com.lanvevan.tracker.ui.dealer;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;

/**
 * Sells a list of IMEIs to a target customer, given as the customerid extra or picked: DeviceBatchMoveActivity with the sale request.
 */
public class DeviceBatchSellActivity extends DeviceBatchMoveActivity {

    /**
     * Only the title and the request differ from moving. The parent's response check uses url(),
     * so it follows.
     */
    @Override
    protected int titleId() {
        return R.string.sellDevices;
    }

    @Override
    protected String url() {
        return Constants.Urls.urlBatchSellDevices;
    }
}
