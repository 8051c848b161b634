/*
 * Models the device list reply as a server time, a list of groups and a flat list of devices, each
 * device pointing at its group by groupid rather than being nested in it. DataBean gives setters
 * to its position and status fields, so a newer reading can be written into an existing device
 * object in place, while its identity fields and a few others such as overspeed, onlinetime and
 * expiretime have getters only. Every field starts at its Java default, so an absent value reads
 * as null, 0 or false.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a customer's devices with their last positions (and of the monitor poll): the groups,
 * the devices and the server time their status is computed against.
 */
public class CustomerDeviceAdnGpsEntry {
    private RecordBean record;

    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        /**
         * servertime has a setter, so it can be replaced after the record is built; it reads 0
         * when absent.
         */
        private long servertime;
        /**
         * A device's group is found by matching DataBean.groupid against GroupsBean.groupid; a
         * device whose groupid matches no group has no entry to attach to here.
         */
        private List<GroupsBean> groups;
        private List<DataBean> data;

        public long getServertime() { return servertime; }
        public void setServertime(long servertime) { this.servertime = servertime; }
        public List<GroupsBean> getGroups() { return groups; }
        public List<DataBean> getData() { return data; }

        public static class GroupsBean {
            private int groupid;
            private String name;
            /**
             * open is a primitive boolean with a setter, so each group starts closed unless the
             * data sets it, and it can be toggled after parsing.
             */
            private boolean open;

            public int getGroupid() { return groupid; }
            public void setGroupid(int groupid) { this.groupid = groupid; }
            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public boolean isOpen() { return open; }
            public void setOpen(boolean open) { this.open = open; }
        }

        /**
         * Serializable together with DriverinfoBean, so a whole device with its driver can go
         * through Java serialization; temperaturelist needs a serializable list instance for that
         * to succeed.
         */
        public static class DataBean implements Serializable {
            /**
             * deviceid through icontype have getters only, so these fields cannot change after the
             * object is built; deviceid and groupid are ints.
             */
            private int deviceid;
            private String devicename;
            private String devicetype;
            private String imei;
            private String carnumber;
            private int groupid;
            private int icontype;
            private boolean validate;
            /**
             * gpstime, systime and hearttime are separate long timestamps, each with its own
             * setter; nothing here keeps them in any order relative to each other.
             */
            private long gpstime;
            private long systime;
            private long hearttime;
            /**
             * lat and lng read 0.0 when absent, which is also a real coordinate, so an absent
             * position cannot be told from one at 0,0 by value alone.
             */
            private double lat;
            private double lng;
            private double speed;
            private int course;
            /**
             * overspeed has no setter, unlike speed, so an in-place update leaves it at the value
             * first read.
             */
            private int overspeed;
            private int status;
            /**
             * Each of these status ints pairs with a long time field: accstatus with acctime,
             * airconditionstatus with airconditiontime, engineidlestatus with engineidlestarttime;
             * they are set separately, so updating a status does not touch its time.
             */
            private int accstatus;
            private long acctime;
            /**
             * battery, temperature, fuel and fuelpercentage are strings rather than numbers, so
             * their text is kept as delivered and any parsing is left to the reader.
             */
            private String battery;
            private int chargestatus;
            private int defencestatus;
            private int doorstatus;
            private double externalpower;
            private int oilpowerstatus;
            private String temperature;
            private int airconditionstatus;
            private long airconditiontime;
            private int hasobddata;
            private String fuel;
            private String fuelpercentage;
            private int engineidlestatus;
            private long engineidlestarttime;
            private double odometer;
            /**
             * temperaturelist is a list of strings kept apart from the single temperature string;
             * setting one does not change the other.
             */
            private List<String> temperaturelist;
            /**
             * driverinfo is null when the data has no driver object; its setter replaces the whole
             * DriverinfoBean.
             */
            private DriverinfoBean driverinfo;
            private long onlinetime;
            private long expiretime;
            private String vehiclepicture;

            public int getDeviceid() { return deviceid; }
            public String getDevicename() { return devicename; }
            public String getDevicetype() { return devicetype; }
            public String getImei() { return imei; }
            public String getCarnumber() { return carnumber; }
            public int getGroupid() { return groupid; }
            public int getIcontype() { return icontype; }
            public boolean isValidate() { return validate; }
            public void setValidate(boolean validate) { this.validate = validate; }
            public long getGpstime() { return gpstime; }
            public void setGpstime(long gpstime) { this.gpstime = gpstime; }
            public long getSystime() { return systime; }
            public void setSystime(long systime) { this.systime = systime; }
            public long getHearttime() { return hearttime; }
            public void setHearttime(long hearttime) { this.hearttime = hearttime; }
            public double getLat() { return lat; }
            public void setLat(double lat) { this.lat = lat; }
            public double getLng() { return lng; }
            public void setLng(double lng) { this.lng = lng; }
            public double getSpeed() { return speed; }
            public void setSpeed(double speed) { this.speed = speed; }
            public int getCourse() { return course; }
            public void setCourse(int course) { this.course = course; }
            public int getOverspeed() { return overspeed; }
            public int getStatus() { return status; }
            public void setStatus(int status) { this.status = status; }
            public int getAccstatus() { return accstatus; }
            public void setAccstatus(int accstatus) { this.accstatus = accstatus; }
            public long getAcctime() { return acctime; }
            public void setAcctime(long acctime) { this.acctime = acctime; }
            public String getBattery() { return battery; }
            public void setBattery(String battery) { this.battery = battery; }
            public int getChargestatus() { return chargestatus; }
            public void setChargestatus(int chargestatus) { this.chargestatus = chargestatus; }
            public int getDefencestatus() { return defencestatus; }
            public void setDefencestatus(int defencestatus) { this.defencestatus = defencestatus; }
            public int getDoorstatus() { return doorstatus; }
            public void setDoorstatus(int doorstatus) { this.doorstatus = doorstatus; }
            public double getExternalpower() { return externalpower; }
            public void setExternalpower(double externalpower) { this.externalpower = externalpower; }
            public int getOilpowerstatus() { return oilpowerstatus; }
            public void setOilpowerstatus(int oilpowerstatus) { this.oilpowerstatus = oilpowerstatus; }
            public String getTemperature() { return temperature; }
            public void setTemperature(String temperature) { this.temperature = temperature; }
            public int getAirconditionstatus() { return airconditionstatus; }
            public void setAirconditionstatus(int airconditionstatus) { this.airconditionstatus = airconditionstatus; }
            public long getAirconditiontime() { return airconditiontime; }
            public void setAirconditiontime(long airconditiontime) { this.airconditiontime = airconditiontime; }
            public int getHasobddata() { return hasobddata; }
            public void setHasobddata(int hasobddata) { this.hasobddata = hasobddata; }
            public String getFuel() { return fuel; }
            public void setFuel(String fuel) { this.fuel = fuel; }
            public String getFuelpercentage() { return fuelpercentage; }
            public void setFuelpercentage(String fuelpercentage) { this.fuelpercentage = fuelpercentage; }
            public int getEngineidlestatus() { return engineidlestatus; }
            public void setEngineidlestatus(int engineidlestatus) { this.engineidlestatus = engineidlestatus; }
            public long getEngineidlestarttime() { return engineidlestarttime; }
            public void setEngineidlestarttime(long engineidlestarttime) { this.engineidlestarttime = engineidlestarttime; }
            public double getOdometer() { return odometer; }
            public void setOdometer(double odometer) { this.odometer = odometer; }
            public List<String> getTemperaturelist() { return temperaturelist; }
            public void setTemperaturelist(List<String> temperaturelist) { this.temperaturelist = temperaturelist; }
            public DriverinfoBean getDriverinfo() { return driverinfo; }
            public void setDriverinfo(DriverinfoBean driverinfo) { this.driverinfo = driverinfo; }
            public long getOnlinetime() { return onlinetime; }
            public long getExpiretime() { return expiretime; }
            public String getVehiclepicture() { return vehiclepicture; }

            /**
             * Driver id and name, both strings with getters only.
             */
            public static class DriverinfoBean implements Serializable {
                private String id;
                private String name;

                public String getId() { return id; }
                public String getName() { return name; }
            }
        }
    }
}
