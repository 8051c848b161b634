/*
 * Checks MarkerIconUtil's static lookups with fixed inputs: map markers and list icons by device
 * state and type, whether a marker rotates, and the alarm, report, direction, POI and file
 * resources. It runs without a test runner and compares resource ids only.
 */
package com.lanvevan.tracker.utils;

import static com.lanvevan.tracker.utils.MarkerIconUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvevan.tracker.R;

import org.junit.Test;

public class MarkerIconUtilTest {

    @Test
    public void markerIconsFollowTypeAndState() {
        // car: static, idling, moving, overspeed, offline
        assertEquals(R.drawable.marker_car_stop, getMarkerImgId(2, 22, 0, 0));
        // Arguments are state, type, accStatus and engineStatus: state 1 is offline, 2 static, 3
        // moving and 5 overspeed, and type 22 is a car; engineStatus 1 turns a static car's stop
        // icon into the idle icon.
        assertEquals(R.drawable.marker_car_engineidle, getMarkerImgId(2, 22, 0, 1));
        assertEquals(R.drawable.marker_car_run, getMarkerImgId(3, 22, 0, 1));
        assertEquals(R.drawable.marker_car_over, getMarkerImgId(5, 22, 0, 0));
        assertEquals(R.drawable.marker_car_offline, getMarkerImgId(1, 22, 0, 0));
        assertEquals(R.drawable.marker_pet_moving, getMarkerImgId(3, 13, 0, 0));
        assertEquals(R.drawable.marker_arrow_static_flat, getMarkerImgId(2, 20, 0, 0));
        // types 29/30 read accStatus when static
        assertEquals(R.drawable.marker_sjj_green, getMarkerImgId(2, 29, 1, 0));
        // For type 29 while static, accStatus 1 gives green, and accStatus 0 with engineStatus 1
        // gives blue.
        assertEquals(R.drawable.marker_sjj_blue, getMarkerImgId(2, 29, 0, 1));
        // 12 and unknown types share the default set
        assertEquals(R.drawable.marker_default_stop, getMarkerImgId(2, 12, 0, 0));
        // Unknown type 99 with state 0 falls to the default offline marker.
        assertEquals(R.drawable.marker_default_offline, getMarkerImgId(0, 99, 0, 0));

        // Of the types shown, only the moving car icon rotates on the map.
        assertFalse(deviceIconNeedRotateOnMap(11, R.drawable.marker_persion_run));
        assertFalse(deviceIconNeedRotateOnMap(13, R.drawable.marker_pet_moving));
        assertFalse(deviceIconNeedRotateOnMap(99, R.drawable.marker_default_stop));
        assertTrue(deviceIconNeedRotateOnMap(22, R.drawable.marker_car_run));
    }

    @Test
    public void listIconsFollowTypeAndState() {
        assertEquals(R.drawable.device_car_engineidle, getStatusImgId(2, 22, 0, 1));
        // Overspeed shows in the list as the car's stop icon, unlike the overspeed marker on the
        // map.
        assertEquals(R.drawable.device_car_stop, getStatusImgId(5, 22, 0, 0));
        assertEquals(R.drawable.device_persion_run, getStatusImgId(3, 11, 0, 0));
        // pet, like its map marker, checks engineStatus only while static
        assertEquals(R.drawable.device_pet_engineidle, getStatusImgId(2, 13, 0, 1));
        assertEquals(R.drawable.device_pet_moving, getStatusImgId(3, 13, 0, 1));
        // State 0 gives the unavailable icon for a pet and the unselect icon for an unknown type.
        assertEquals(R.drawable.device_pet_unavailable, getStatusImgId(0, 13, 0, 0));
        assertEquals(R.drawable.device_wjj_green, getStatusImgId(2, 30, 1, 0));
        assertEquals(R.drawable.device_car_unselect, getStatusImgId(0, 99, 0, 0));

        // The one-argument form gives a type's normal icon; getStatusNoVaImgId gives the offline
        // icon for arrows and unselect for pets.
        assertEquals(R.drawable.device_persion_normal, getStatusImgId(11));
        assertEquals(R.drawable.device_arrow_static, getStatusImgId(20));
        assertEquals(R.drawable.device_car_normal, getStatusImgId(99));
        assertEquals(R.drawable.device_arrow_offline, getStatusNoVaImgId(20));
        assertEquals(R.drawable.device_car_unselect, getStatusNoVaImgId(13));
    }

    @Test
    public void alarmReportDirectionPoiAndFileLookups() {
        // Alarm types index ALARMS: 1 and the last index map to their own texts, while the array
        // length and -1 both fall back to the unknown text.
        assertEquals(R.string.sosAlarm, getArmTxtIdByType(1));
        assertEquals(R.string.doorcloseAlarm, getArmTxtIdByType(ALARMS.length - 1));
        assertEquals(R.string.unknownAlarm, getArmTxtIdByType(ALARMS.length));
        assertEquals(R.string.unknownAlarm, getArmTxtIdByType(-1));
        assertEquals(R.drawable.arm_sos, getArmIconByType(1));
        // Icons go up to type 18, and 19 gives the unknown icon.
        assertEquals(R.drawable.arm_disassemble, getArmIconByType(18));
        assertEquals(R.drawable.arm_unknow, getArmIconByType(19));

        // Report types 1 to 17 have names, while 0 and 18 fall back to the plain report text.
        assertEquals(R.string.runOverview, getReportTypeDisplay(1));
        assertEquals(R.string.alarmDetail, getReportTypeDisplay(17));
        assertEquals(R.string.report, getReportTypeDisplay(0));
        assertEquals(R.string.report, getReportTypeDisplay(18));

        // North ends between 22 and 23 degrees and starts again between 337 and 338; a negative
        // heading also gives north.
        assertEquals(R.string.north, getDirectionResId(22));
        assertEquals(R.string.northeast, getDirectionResId(23));
        assertEquals(R.string.south, getDirectionResId(180));
        assertEquals(R.string.northwest, getDirectionResId(337));
        assertEquals(R.string.north, getDirectionResId(338));
        assertEquals(R.string.north, getDirectionResId(-90));

        // POI icons run from 1 to 12, and 13 falls back to icon 1.
        assertEquals(R.drawable.icon_poi_2, getPoiIcon(2));
        assertEquals(R.drawable.icon_poi_12, getPoiIcon(12));
        assertEquals(R.drawable.icon_poi_1, getPoiIcon(13));
        // File type 2 is PDF, while 1 and 7 both give the Excel icon.
        assertEquals(R.drawable.icon_file_pdf, getFileIcon(2));
        assertEquals(R.drawable.icon_file_excel, getFileIcon(1));
        assertEquals(R.drawable.icon_file_excel, getFileIcon(7));
    }
}
