/*
 * Holds one device's alert settings read from a reply, kept in the single RecordBean under record,
 * where each int switch reads 1 for on and 0 for off and the value fields hold the thresholds.
 * Only the nested bean has setters, so edits are made on the bean that getRecord returns; the
 * outer object cannot be changed through its own methods.
 */
package com.lanvevan.tracker.model;

/**
 * Reply of a device's alert settings: switches (1 on, 0 off) and their thresholds; the idle and
 * parking thresholds are in minutes.
 */
public class DeviceAlertSettingsEntry {
    /**
     * No setter or constructor assigns this field, so getRecord returns null until something
     * outside the class fills it.
     */
    private RecordBean record;

    public RecordBean getRecord() { return record; }

    /**
     * A switch absent from the reply keeps the Java default 0, which reads as off; the String
     * fields keep null.
     */
    public static class RecordBean {
        private int speeding;
        /**
         * The speeding threshold is text, unlike the int parking and idle thresholds, so a numeric
         * comparison needs parsing first, e.g. "80" to 80.
         */
        private String speedingvalue;
        private int accon;
        private int accoff;
        private int dooropen;
        private int doorclose;
        private int oilsteal;
        private int refuel;
        private int parking;
        private int parkingvalue;
        private int accidle;
        private int accidlevalue;
        private int offline;
        private int restricteddriving;
        private String restricteddrivingtime;

        /**
         * speeding, parking and accidle have getters but no setters, so only their thresholds can
         * be changed through this bean, not these three switches.
         */
        public int getSpeeding() { return speeding; }
        public String getSpeedingvalue() { return speedingvalue; }
        public void setSpeedingvalue(String speedingvalue) { this.speedingvalue = speedingvalue; }
        public int getAccon() { return accon; }
        public void setAccon(int accon) { this.accon = accon; }
        public int getAccoff() { return accoff; }
        public void setAccoff(int accoff) { this.accoff = accoff; }
        public int getDooropen() { return dooropen; }
        public void setDooropen(int dooropen) { this.dooropen = dooropen; }
        public int getDoorclose() { return doorclose; }
        public void setDoorclose(int doorclose) { this.doorclose = doorclose; }
        public int getOilsteal() { return oilsteal; }
        public void setOilsteal(int oilsteal) { this.oilsteal = oilsteal; }
        public int getRefuel() { return refuel; }
        public void setRefuel(int refuel) { this.refuel = refuel; }
        public int getParking() { return parking; }
        public int getParkingvalue() { return parkingvalue; }
        public void setParkingvalue(int parkingvalue) { this.parkingvalue = parkingvalue; }
        public int getAccidle() { return accidle; }
        public int getAccidlevalue() { return accidlevalue; }
        public void setAccidlevalue(int accidlevalue) { this.accidlevalue = accidlevalue; }
        public int getOffline() { return offline; }
        public void setOffline(int offline) { this.offline = offline; }
        public int getRestricteddriving() { return restricteddriving; }
        public void setRestricteddriving(int restricteddriving) { this.restricteddriving = restricteddriving; }
        public String getRestricteddrivingtime() { return restricteddrivingtime; }
        public void setRestricteddrivingtime(String restricteddrivingtime) { this.restricteddrivingtime = restricteddrivingtime; }
    }
}
