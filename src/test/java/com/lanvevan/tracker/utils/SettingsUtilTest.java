/*
 * Checks how SettingsUtil stores and reads back preferences through a ShareData built on the
 * Robolectric application. The first test covers value rules: a range-checked map type, string
 * setters that skip null, a key chosen from a comma-separated list, and a forced-update record
 * that clearing the ignored version also drops. The second test feeds Gson-parsed login and
 * customer-settings replies into the two saveUserUnitSettings overloads. It checks which fields
 * overwrite the stored units and which leave them as they were.
 */
package com.lanvevan.tracker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.model.AppUpdataEntry;
import com.lanvevan.tracker.model.CustomSettingsEntry;
import com.lanvevan.tracker.model.UserEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Robolectric runner supplies an Android application, so ShareData gets a Context in a plain
 * JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsUtilTest {

    private ShareData sp;

    @Before
    public void setUp() {
        // Robolectric builds a new application for each test, so values stored by one test are not
        // seen by the other.
        sp = new ShareData(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storedValuesReadBackWithTheirRules() {
        // map type: 1..4 kept, anything else gives the default
        SettingsUtil.setChoseGoogleMapType(sp, 3);
        assertEquals(3, SettingsUtil.getChoseGoogleMapType(sp));
        SettingsUtil.setChoseGoogleMapType(sp, 5);
        // The 3 stored just before does not come back, so an out-of-range value does not keep the
        // previous one; the read gives the default.
        assertEquals(1, SettingsUtil.getChoseGoogleMapType(sp));

        // string setters ignore null; one key is picked from the stored list
        SettingsUtil.setGeocodingGoogleKeys(sp, "k1,k2");
        SettingsUtil.setGeocodingGoogleKeys(sp, null);
        assertEquals("k1,k2", SettingsUtil.getGeocodingGoogleKeys(sp));
        // Twenty draws make a pick outside the split list likely to show, but they do not prove
        // that both keys are ever chosen.
        for (int i = 0; i < 20; i++) {
            // The key is the failure message, so a failing run shows the value that was returned.
            String key = SettingsUtil.getGeocodingOneGoogleKey(sp);
            assertTrue(key, "k1".equals(key) || "k2".equals(key));
        }
        SettingsUtil.setGeocodingArea(sp, "EU");
        SettingsUtil.setGeocodingArea(sp, null);
        assertEquals("EU", SettingsUtil.getGeocodingArea(sp));

        // forced update record round-trips; a null ignored version drops it
        AppUpdataEntry update = new Gson().fromJson(
                "{\"record\":{\"version\":\"2.1.0\",\"forceupdate\":1}}", AppUpdataEntry.class);
        // The record (version 2.1.0, forceupdate 1) is parsed with Gson, so the model classes need
        // no setters here.
        SettingsUtil.setForceUpdateVersionInfo(sp, update);
        assertEquals("2.1.0", SettingsUtil.getForceUpdateVersionInfo(sp).getRecord().getVersion());
        SettingsUtil.setIgnoredNewVersion(sp, null);
        assertNull(SettingsUtil.getForceUpdateVersionInfo(sp));
        // The record is stored again so that the null at the next line is checked against a
        // present record, not the empty state left behind.
        SettingsUtil.setForceUpdateVersionInfo(sp, update);
        SettingsUtil.setForceUpdateVersionInfo(sp, null);
        assertNull(SettingsUtil.getForceUpdateVersionInfo(sp));
    }

    @Test
    public void unitSettingsFromLoginAndCustomerRecords() {
        // Presets (volume 2, temperature 2, idle 5) make the reply's capacity 0 and temperature -1
        // visible as no-ops, and its accidle 0 visible as a real overwrite of 5.
        SettingsUtil.setVolumeUnit(sp, 2);
        SettingsUtil.setTemperatureUnit(sp, 2);
        SettingsUtil.setEngineIdle(sp, 5);
        Gson gson = new Gson();

        // login reply: only positive units overwrite, idle 0 is stored, expire flag always written
        SettingsUtil.saveUserUnitSettings(gson.fromJson("{\"record\":{\"settings\":{\"distance\":2,"
                + "\"capacity\":0,\"temperature\":-1,\"pressure\":3,\"accidle\":0,\"showDeviceExpire\":true}}}",
                UserEntry.class), sp);
        // Traced: distance 2 gives 2, capacity 0 keeps 2, temperature -1 keeps 2, pressure 3 gives
        // 3, and accidle 0 replaces 5 with 0.
        assertEquals(2, SettingsUtil.getMileageUnit(sp));
        assertEquals(2, SettingsUtil.getVolumeUnit(sp));
        assertEquals(2, SettingsUtil.getTemperatureUnit(sp));
        assertEquals(3, SettingsUtil.getPressureUnit(sp));
        assertEquals(0, SettingsUtil.getEngineIdle(sp));
        assertTrue(SettingsUtil.isShowExpireTips(sp));

        // a login record without settings changes nothing
        SettingsUtil.saveUserUnitSettings(gson.fromJson("{\"record\":{}}", UserEntry.class), sp);
        assertEquals(2, SettingsUtil.getMileageUnit(sp));
        assertTrue(SettingsUtil.isShowExpireTips(sp));

        // customer settings: same rules, negative idle kept, expire flag untouched
        SettingsUtil.saveUserUnitSettings(gson.fromJson("{\"record\":{\"distance\":1,\"capacity\":3,"
                + "\"temperature\":1,\"pressure\":0,\"accidle\":-1}}", CustomSettingsEntry.class), sp);
        // Traced: distance 1, capacity 3 and temperature 1 overwrite; pressure 0 leaves 3; accidle
        // -1 leaves the idle at the 0 stored by the login step; and the expire flag stays true
        // because this record type carries none.
        assertEquals(1, SettingsUtil.getMileageUnit(sp));
        assertEquals(3, SettingsUtil.getVolumeUnit(sp));
        assertEquals(1, SettingsUtil.getTemperatureUnit(sp));
        assertEquals(3, SettingsUtil.getPressureUnit(sp));
        assertEquals(0, SettingsUtil.getEngineIdle(sp));
        assertTrue(SettingsUtil.isShowExpireTips(sp));
    }
}
