package com.lanvevan.tracker.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.lanvevan.tracker.model.CustomAccountEntry;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open activities, the top one, and the signed-in account.
 */
public class GpsApplication extends Application {
    /**
     * Set in onCreate, so getInstance and getTempDataPath return or use null before the
     * application is created.
     */
    private static GpsApplication mInstance;

    /**
     * The activity currently in front, or null when none is.
     */
    public static Context mTopContext;

    /**
     * How many times the monitor and device list have loaded the current customer; they reload
     * while it is below 2.
     */
    public static int mLoadCount = 0;

    /**
     * Folder for downloaded files, ending with '/'.
     */
    public static String downloadFilePath;

    /**
     * Set when the dealer home should reload its summary on return.
     */
    public boolean needRefreshHome = false;

    /**
     * The signed-in account; its device id is the device chosen last.
     */
    public CustomAccountEntry mAccountInfo;

    /**
     * The customer whose devices are shown; the signed-in account until another one is picked.
     */
    private CustomAccountEntry mCustomAccountInfo;

    private long mChoosedCustomerId;
    private String mChoosedCustomerName;

    /**
     * Holds activities from onActivityCreated until onActivityDestroyed, in creation order.
     */
    private final List<Activity> mActivities = new ArrayList<>();

    public static GpsApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Stays set through pause and stop; it is cleared only when that same activity is
                // destroyed.
                mTopContext = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
                if (mTopContext == activity) {
                    mTopContext = null;
                }
            }
        });

        // Built on external storage under STORE_FOLDER. mkdirs creates any missing parents and
        // leaves an existing folder as it is.
        downloadFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + Constants.Config.STORE_FOLDER + "/download/";
        new File(downloadFilePath).mkdirs();

        // Must run before any screen uses ImageLoader, because the shared instance has no
        // configuration until init.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Runs last, after mInstance is set, so the account is loaded before the first activity
        // reads it.
        iniAccountInfo();
    }

    /**
     * Folder for temporary files such as a cropped photo, ending with '/'.
     */
    public static String getTempDataPath() {
        // Under the app cache directory, which the system may clear, so files here must be treated
        // as disposable.
        File dir = new File(mInstance.getCacheDir(), "temp");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Finishes every open activity of the given class.
     */
    public void FinishActivityByClass(Class<?> cls) {
        // Loops over a copy so that onActivityDestroyed removing entries cannot disturb the
        // iteration. Exact class match only, so subclasses are not finished.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every open activity except those of the given class.
     */
    public void FinishActivityWithout(Class<?> cls) {
        // Loops over a copy for the same reason. Exact class match, so subclasses of cls are
        // finished too.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity.getClass() != cls) {
                activity.finish();
            }
        }
    }

    /**
     * Reads the signed-in account from ShareDataUser, as the login saved it, and makes it the
     * current customer again.
     */
    public void iniAccountInfo() {
        mAccountInfo = getLoginAccountInfo();
        // Cleared so that getCustomAccInfo rebuilds the current customer from the account just
        // read.
        mCustomAccountInfo = null;
    }

    public CustomAccountEntry getAccInfo() {
        // Reloads from storage after setmAccountInfoNull, so this never returns null.
        if (mAccountInfo == null) {
            iniAccountInfo();
        }
        return mAccountInfo;
    }

    /**
     * The signed-in account as stored at login: a device login (customer type 9) has its device's
     * id and name, any other login its customer id, name and whether it has sub-customers.
     */
    public CustomAccountEntry getLoginAccountInfo() {
        // Every missing key falls back to 0, "" or false, so a fresh entry is always returned,
        // even before any login.
        ShareDataUser user = new ShareDataUser(this);
        CustomAccountEntry entry = new CustomAccountEntry();
        if (user.getInt("customertype", 0) == Constants.ConfigUser.AccountTypeDevice) {
            entry.setDeviceid(user.getLong("deviceid", 0));
            entry.setDevicename(user.getString("devicename", ""));
        } else {
            entry.setCustomerid(user.getLong("customerid", 0));
            // A customer's name is stored in the devicename field, and getCustomAccInfo reads it
            // from there.
            entry.setDevicename(user.getString("name", ""));
            entry.setHaschild(user.getBoolean("hasChild", false));
        }
        return entry;
    }

    /**
     * Remembers the device chosen last.
     */
    public void setAccDeviceId(long deviceId) {
        // Changes only the in-memory entry. It is not saved, so iniAccountInfo or
        // setmAccountInfoNull discards it.
        getAccInfo().setDeviceid(deviceId);
    }

    public CustomAccountEntry getCustomAccInfo() {
        if (mCustomAccountInfo == null) {
            // Copies only the customer id, the child flag and the name. The device id stays on the
            // signed-in account.
            CustomAccountEntry account = getAccInfo();
            setmCustomAccountInfo(account.getCustomerid(), account.getHaschild(), account.getDevicename());
        }
        return mCustomAccountInfo;
    }

    /**
     * Makes the given customer the one whose devices are shown.
     */
    public void setmCustomAccountInfo(long customerId, boolean hasChild, String name) {
        // A new entry each time, so anyone holding the previous one keeps its old values.
        CustomAccountEntry entry = new CustomAccountEntry();
        entry.setCustomerid(customerId);
        entry.setHaschild(hasChild);
        entry.setDevicename(name);
        mCustomAccountInfo = entry;
    }

    public void setmCustomAccountInfoNull() {
        // The next getCustomAccInfo falls back to the signed-in account.
        mCustomAccountInfo = null;
    }

    public void setmAccountInfoNull() {
        mAccountInfo = null;
    }

    /**
     * The customer picked as the target of a card move; 0 and "" clear it.
     */
    public void setChoosedCustomer(long customerId, String customerName) {
        mChoosedCustomerId = customerId;
        mChoosedCustomerName = customerName;
    }
}
