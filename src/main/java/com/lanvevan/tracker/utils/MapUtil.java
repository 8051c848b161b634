/*
 * Turns a page constant into an Intent for the matching activity and switches a Google Maps map
 * between street, hybrid, terrain and NorskTopokart display. choseGoogleMapType moves one step
 * along the cycle STREET → HYBRID → TERRAIN → NorskTopokart → STREET, applies the new type to the
 * map and saves it through SettingsUtil. The NorskTopokart step is skipped when no overlay is
 * passed. showMap applies a stored type without moving it or saving it. Both methods hide the tile
 * overlay first, so it stays visible only when the NorskTopokart branch, or the default branch,
 * turns it back on. getNorskTopokartTileProvider builds the URL tile source used for that overlay.
 */
package com.lanvevan.tracker.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.ui.Device.DeviceActivity;
import com.lanvevan.tracker.ui.Device.EfenceDetialActivity;
import com.lanvevan.tracker.ui.common.MainActivity;
import com.lanvevan.tracker.ui.customer.ArmDetailActivity;
import com.lanvevan.tracker.ui.customer.CutomerEfenceDetailActivity;
import com.lanvevan.tracker.ui.customer.PoiDetialActivity;

import java.net.MalformedURLException;
import java.net.URL;

public class MapUtil {
    /**
     * Page ids 1 to 6 accepted by buildIntentByMap; any other value makes it return null.
     */
    public static final int MainPage = 1;
    public static final int DevicePage = 2;
    public static final int EfenceDetailPage = 3;
    public static final int AlarmDetailPage = 4;
    public static final int CustomerEfenceDetailPage = 5;
    public static final int PoiDetail = 6;

    /**
     * The activity is the Intent's context. An unknown page falls to the default branch and
     * returns null, so callers must check the result before starting it.
     */
    public static Intent buildIntentByMap(final Activity activity, final int page) {
        Intent intent = null;
        ShareData shareData = new ShareData(activity);
        shareData.getString("AppMap", Constants.Config.MAP_TYPE_GOOGLE);
        switch (page) {
            case MainPage:
                intent = new Intent(activity, MainActivity.class);
                break;
            case DevicePage:
                intent = new Intent(activity, DeviceActivity.class);
                break;
            case EfenceDetailPage:
                intent = new Intent(activity, EfenceDetialActivity.class);
                break;
            case AlarmDetailPage:
                intent = new Intent(activity, ArmDetailActivity.class);
                break;
            case CustomerEfenceDetailPage:
                intent = new Intent(activity, CutomerEfenceDetailActivity.class);
                break;
            case PoiDetail:
                intent = new Intent(activity, PoiDetialActivity.class);
                break;
            default:
                break;
        }
        return intent;
    }

    /**
     * Takes the current type and returns the next one, already applied and saved. For example,
     * HYBRID sets MAP_TYPE_TERRAIN and returns TERRAIN. NorskTopokart has no case of its own, so
     * it falls to the default branch and wraps to STREET.
     */
    public static int choseGoogleMapType(ShareData shareData, int type, GoogleMap googleMap, TileOverlay tileOverlay) {
        int result = 0;
        // The overlay is hidden before every switch, so a type that does not re-enable it ends up
        // without tiles drawn over the base map.
        if (tileOverlay != null) {
            tileOverlay.setVisible(false);
        }
        switch (type) {
            /**
             * MAP_TYPE_NORMAL:普通模式
             * MAP_TYPE_SATELLITE：卫星模式
             * MAP_TYPE_HYBRID：混合模式
             * MAP_TYPE_TERRAIN：地形模式
             * MAP_TYPE_NONE：没有瓦片显示
             */
            case Constants.GoogleMapType.STREET:
                result = Constants.GoogleMapType.HYBRID;
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case Constants.GoogleMapType.HYBRID:
                result = Constants.GoogleMapType.TERRAIN;
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case Constants.GoogleMapType.TERRAIN:
                // The overlay draws over a NORMAL base map. Without an overlay the NorskTopokart
                // step is skipped and the cycle wraps straight to STREET.
                if (tileOverlay != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    tileOverlay.setVisible(true);
                    result = Constants.GoogleMapType.NorskTopokart;
                } else {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    result = Constants.GoogleMapType.STREET;
                }
                break;
            // Reached by NorskTopokart and by any unrecognised value, which closes the cycle back
            // to STREET.
            default:
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                result = Constants.GoogleMapType.STREET;
                break;
        }
        // Saving here is what lets getChoseGoogleMapType restore this choice later.
        SettingsUtil.setChoseGoogleMapType(shareData, result);
        return result;
    }

    /**
     * 根据类型显示地图
     */
    public static void showMap(int type, GoogleMap googleMap, TileOverlay tileOverlay) {
        // Unlike choseGoogleMapType, the given type is applied as it is and nothing is saved.
        if (tileOverlay != null) {
            tileOverlay.setVisible(false);
        }
        switch (type) {
            case Constants.GoogleMapType.STREET://普通模式
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case Constants.GoogleMapType.HYBRID://混合模式
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case Constants.GoogleMapType.TERRAIN://地形模式
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case Constants.GoogleMapType.NorskTopokart: //挪威地图

                // NorskTopokart is a NORMAL base map with the overlay shown; with no overlay it
                // looks the same as STREET.
                if (tileOverlay != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    tileOverlay.setVisible(true);
                } else {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            // An unrecognised type is handled exactly like NorskTopokart.
            default:
                if (tileOverlay == null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    tileOverlay.setVisible(true);
                }

                break;
        }
    }

    /**
     * The returned provider serves 256 by 256 tiles. For each tile it fills the zoom, x and y
     * placeholders of the format string, and it returns null when the URL cannot be built.
     */
    public static TileProvider getNorskTopokartTileProvider() {
        String formatUrl = "https://opencache.statkart.no/gatekeeper/gk/gk.open_gmaps?layers=norgeskart_bakgrunn&zoom=%d&x=%d&y=%d";
        return new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                try {
                    // The format string takes zoom first, so z is passed before x and y. For
                    // example, tile (3, 5) at zoom 4 formats as zoom=4&x=3&y=5.
                    return new URL(String.format(formatUrl, z, x, y));
                } catch (MalformedURLException e) {
                    Log.e("MapUtil", "use noway map tile exception", e);
                }
                return null;
            }
        };
    }
}
