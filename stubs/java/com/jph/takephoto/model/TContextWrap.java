// Stand-in for TakePhoto's TContextWrap (com.jph.takephoto), which no registry here serves: wraps
// the activity that asks for permissions and receives the results.
package com.jph.takephoto.model;

import android.app.Activity;

public class TContextWrap {
    private final Activity activity;

    private TContextWrap(Activity activity) {
        this.activity = activity;
    }

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}
