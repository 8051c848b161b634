package com.lanvevan.tracker.utils;

import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.OkgoUtil;
import com.lanvevan.tracker.net.OnStringCallback;
import com.lanvevan.tracker.views.dialog.WaitingDialog;

import java.util.HashMap;

/**
 * Requests shared by several screens. Each shows the waiting dialog and sends through the
 * screen's OkgoUtil; the reply reaches the screen's onResponse, told apart by these URLs, and the
 * screen hides the dialog.
 */
public class ApiNetwork {
    /**
     * Screens compare params.getUrl() with these exact strings, so a changed constant changes the
     * matching as well.
     */
    public static final String urlCustomerFences = Constants.Config.RootUrl + "method=customerGeofenceList";
    public static final String urlCustomerCreateFence = Constants.Config.RootUrl + "method=newCustomerGeofence";
    public static final String urlCustomerEditFence = Constants.Config.RootUrl + "method=editCustomerGeofence";
    public static final String urlEfenceBindDevices = Constants.Config.RootUrl + "method=geofenceBindDevices";
    public static final String urlEfenceBindDevicesUpdate = Constants.Config.RootUrl + "method=updateGeofenceBindDevices";
    public static final String urlDeviceBindFences = Constants.Config.RootUrl + "method=deviceBindGeofences";
    public static final String urlDeviceBindFencesUpdate = Constants.Config.RootUrl + "method=updateDeviceBindGeofences";
    public static final String urlLogout = Constants.Config.RootUrl + "method=logout";
    public static final String urlReportTaskList = Constants.Config.RootUrl + "method=reportTaskList";
    public static final String urlNewReportTask = Constants.Config.RootUrl + "method=newReportTask";
    public static final String urlReportFileList = Constants.Config.RootUrl + "method=reportFileList";

    private OkgoUtil mOkgoUtil;
    private OnStringCallback mListener;
    private WaitingDialog mWaitingDialog;

    /**
     * The waiting dialog is used only by requests that go through send; logout never touches it.
     */
    public ApiNetwork(OkgoUtil okgoUtil, OnStringCallback listener, WaitingDialog waitingDialog) {
        mOkgoUtil = okgoUtil;
        mListener = listener;
        mWaitingDialog = waitingDialog;
    }

    /**
     * Shown before sending; only the listener's onResponse hides it, so every request sent here
     * needs a reply handler that hides it.
     */
    private void send(String url, HashMap<String, String> params) {
        mWaitingDialog.show();
        mOkgoUtil.loadData(mListener, new HttpPackageParams(url, params));
    }

    /**
     * The geofences of a customer.
     */
    public void queryCustomerFences(long customerId, String mapType) {
        HashMap<String, String> params = new HashMap<>();
        // Ids go as decimal text.
        params.put("customerid", String.valueOf(customerId));
        params.put("maptype", mapType);
        send(urlCustomerFences, params);
    }

    /**
     * Creates a geofence; the reply carries the new "geofenceid".
     *
     * @param geofenceParam "lng,lat,radius" for a circle, "lng,lat;lng,lat;..." for a polygon
     * @param speed         speed limit in km/h, "" for none
     * @param usetimes      "H:mm,H:mm;H:mm,H:mm;H:mm,H:mm", the three active periods
     */
    public void newGeofence(long customerId, String name, int geofenceType, String geofenceParam,
                            String speed, String usetimes, String mapType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("customerid", String.valueOf(customerId));
        params.put("geofencename", name);
        params.put("geofencetype", String.valueOf(geofenceType));
        params.put("geofenceparam", geofenceParam);
        // An empty string is sent as it is and means no speed limit.
        params.put("speed", speed);
        params.put("usetimes", usetimes);
        params.put("maptype", mapType);
        send(urlCustomerCreateFence, params);
    }

    /**
     * Saves an existing geofence; the parameters are those of newGeofence plus its colour.
     */
    public void updateGeofence(long geofenceId, String name, int geofenceType, String geofenceParam,
                               String color, String speed, String usetimes, String mapType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("geofenceid", String.valueOf(geofenceId));
        params.put("geofencename", name);
        params.put("geofencetype", String.valueOf(geofenceType));
        params.put("geofenceparam", geofenceParam);
        // Only editing sends a colour; a new geofence is created without one.
        params.put("color", color);
        params.put("speed", speed);
        params.put("usetimes", usetimes);
        params.put("maptype", mapType);
        send(urlCustomerEditFence, params);
    }

    /**
     * Deletes a geofence (Urls.urlDeleteefence).
     */
    public void deleteEfence(long geofenceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("geofenceid", String.valueOf(geofenceId));
        // This URL comes from Constants.Urls, so screens must match the reply against that
        // constant, not one of this class.
        send(Constants.Urls.urlDeleteefence, params);
    }

    /**
     * The devices that may be bound to a geofence, each with its enter, exit and speed flags.
     */
    public void queryGeofenceBindDevices(long geofenceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("geofenceid", String.valueOf(geofenceId));
        send(urlEfenceBindDevices, params);
    }

    /**
     * Saves which devices alert on entering, leaving and speeding in a geofence; each list is
     * comma-separated device ids.
     */
    public void updateGeofenceBindDevices(long geofenceId, String inIds, String outIds, String speedIds) {
        HashMap<String, String> params = new HashMap<>();
        params.put("geofenceid", String.valueOf(geofenceId));
        // The three lists are independent, so one id may appear in more than one.
        params.put("inids", inIds);
        params.put("outids", outIds);
        params.put("speedids", speedIds);
        send(urlEfenceBindDevicesUpdate, params);
    }

    /**
     * The geofences that may be bound to a device, each with its enter, exit and speed flags.
     */
    public void queryDeviceBindGeofences(long deviceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", String.valueOf(deviceId));
        send(urlDeviceBindFences, params);
    }

    /**
     * Saves on which geofences a device alerts on entering, leaving and speeding; each list is
     * comma-separated geofence ids.
     */
    public void updateDeviceBindGeofences(long deviceId, String inIds, String outIds, String speedIds) {
        // Mirrors updateGeofenceBindDevices, with the roles of device and geofence swapped.
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", String.valueOf(deviceId));
        params.put("inids", inIds);
        params.put("outids", outIds);
        params.put("speedids", speedIds);
        send(urlDeviceBindFencesUpdate, params);
    }

    /**
     * Ends the session and unregisters the push tokens. Sent without the waiting dialog, because
     * the screen closes at once.
     */
    public void logout(String oldFcmToken, String newFcmToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("oldfcmtoken", oldFcmToken);
        params.put("newfcmtoken", newFcmToken);
        // Goes straight to OkgoUtil, skipping send, so no dialog is shown and none is left for the
        // closing screen to hide.
        mOkgoUtil.loadData(mListener, new HttpPackageParams(urlLogout, params));
    }
}
