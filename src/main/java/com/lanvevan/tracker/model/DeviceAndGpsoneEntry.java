/*
 * Carries one device with its last known position and status, all inside the RecordBean held in
 * record. The bean and its DriverinfoBean are Serializable while the outer class is not, so it is
 * the bean that can be serialized and passed on. Setters exist only for the device id, name, car
 * number, icontype, optimistic and the lat/lng pair; every status and time field is read-only.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of deviceAndGpsone (and of the track poll): one device with its last position. speed -9
 * means the device was never online.
 */
public class DeviceAndGpsoneEntry {
    /**
     * Never assigned in this class; getRecord returns null until the field is filled from outside.
     */
    private RecordBean record;

    public RecordBean getRecord() { return record; }

    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or
     * removing a field makes earlier serialized copies fail to read back.
     */
    public static class RecordBean implements Serializable {
        private int deviceid;
        private String devicename;
        private String imei;
        private String carnumber;
        private String simcard;
        private int icontype;
        private int optimistic;
        private int overspeed;
        private boolean validate;
        private boolean hastirepressure;
        private boolean hastirealarm;
        private int hasobddata;
        private String vehiclepicture;
        /**
         * The time fields are plain longs with no conversion here; each defaults to 0 if never
         * set.
         */
        private long servertime;
        private long onlinetime;
        private long expiretime;
        private long gpstime;
        private long systime;
        private long hearttime;
        /**
         * lat and lng default to 0.0 when missing, which is a real point on the map, so a zero
         * pair alone does not prove the position is unknown.
         */
        private double lat;
        private double lng;
        /**
         * speed is a double, so the never-online marker is tested as speed == -9; -9.0 is held
         * exactly in floating point, so that equality test matches it.
         */
        private double speed;
        private int course;
        private int accstatus;
        private long acctime;
        /**
         * battery, temperature, fuel and fuelpercentage are text, so they must be parsed before
         * any arithmetic; the other readings are already numbers.
         */
        private String battery;
        private int chargestatus;
        private int defencestatus;
        private int doorstatus;
        private double externalpower;
        private int oilpowerstatus;
        private String temperature;
        /**
         * Declared as List, which is not itself Serializable; serializing the bean succeeds only
         * when the list object stored here is of a serializable class.
         */
        private List<String> temperaturelist;
        private int airconditionstatus;
        private long airconditiontime;
        private String fuel;
        private String fuelpercentage;
        private int engineidlestatus;
        private double odometer;
        /**
         * Stays null if never set; DriverinfoBean must remain Serializable or serializing the
         * enclosing bean fails with NotSerializableException.
         */
        private DriverinfoBean driverinfo;

        public int getDeviceid() { return deviceid; }
        public void setDeviceid(int deviceid) { this.deviceid = deviceid; }
        public String getDevicename() { return devicename; }
        public void setDevicename(String devicename) { this.devicename = devicename; }
        public String getImei() { return imei; }
        public String getCarnumber() { return carnumber; }
        public void setCarnumber(String carnumber) { this.carnumber = carnumber; }
        public String getSimcard() { return simcard; }
        public int getIcontype() { return icontype; }
        public void setIcontype(int icontype) { this.icontype = icontype; }
        public int getOptimistic() { return optimistic; }
        public void setOptimistic(int optimistic) { this.optimistic = optimistic; }
        public int getOverspeed() { return overspeed; }
        public boolean isValidate() { return validate; }
        public boolean isHastirepressure() { return hastirepressure; }
        public boolean isHastirealarm() { return hastirealarm; }
        public int getHasobddata() { return hasobddata; }
        public String getVehiclepicture() { return vehiclepicture; }
        public long getServertime() { return servertime; }
        public long getOnlinetime() { return onlinetime; }
        public long getExpiretime() { return expiretime; }
        public long getGpstime() { return gpstime; }
        public long getSystime() { return systime; }
        public long getHearttime() { return hearttime; }
        public double getLat() { return lat; }
        public void setLat(double lat) { this.lat = lat; }
        public double getLng() { return lng; }
        public void setLng(double lng) { this.lng = lng; }
        public double getSpeed() { return speed; }
        public int getCourse() { return course; }
        public int getAccstatus() { return accstatus; }
        public long getAcctime() { return acctime; }
        public String getBattery() { return battery; }
        public int getChargestatus() { return chargestatus; }
        public int getDefencestatus() { return defencestatus; }
        public int getDoorstatus() { return doorstatus; }
        public double getExternalpower() { return externalpower; }
        public int getOilpowerstatus() { return oilpowerstatus; }
        public String getTemperature() { return temperature; }
        public List<String> getTemperaturelist() { return temperaturelist; }
        public int getAirconditionstatus() { return airconditionstatus; }
        public long getAirconditiontime() { return airconditiontime; }
        public String getFuel() { return fuel; }
        public String getFuelpercentage() { return fuelpercentage; }
        public int getEngineidlestatus() { return engineidlestatus; }
        public double getOdometer() { return odometer; }
        public DriverinfoBean getDriverinfo() { return driverinfo; }

        public static class DriverinfoBean implements Serializable {
            private String id;
            private String name;

            public String getId() { return id; }
            public String getName() { return name; }
        }
    }
}
