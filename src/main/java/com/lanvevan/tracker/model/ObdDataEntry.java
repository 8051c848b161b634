/*
 * Holds one OBD reply in three parts: a single WorkingdataBean of live readings, a list of
 * PiddataBean entries each with a pid, name and value, and a list of DtcdataBean codes with their
 * names. All fields are read-only and none is assigned here, so each part stays null, and each
 * number 0, until it is filled from outside. An absent list is therefore null rather than empty,
 * and both cases need checking.
 */
package com.lanvevan.tracker.model;

import java.util.List;

/**
 * Reply of the OBD data: the working data, the PID values and the trouble codes.
 */
public class ObdDataEntry {
    private WorkingdataBean workingdata;
    private List<PiddataBean> piddata;
    private List<DtcdataBean> dtcdata;

    public WorkingdataBean getWorkingdata() { return workingdata; }
    public List<PiddataBean> getPiddata() { return piddata; }
    public List<DtcdataBean> getDtcdata() { return dtcdata; }

    public static class WorkingdataBean {
        private long lastestupdatetime;
        /**
         * remainfuel, remainpower and engineload are text while the other readings are numbers, so
         * these three must be parsed before being compared or summed.
         */
        private String remainfuel;
        private String remainpower;
        private double totalfuelconsumer;
        private double environmenttemperature;
        private String engineload;
        private double vehiclespeed;
        private double totalmileage;
        private double instantfuleconsumer;
        private double voltage;
        private double tripmileage;
        private int rpm;
        private double coolanttemperature;
        private double tripfuelconsumer;

        public long getLastestupdatetime() { return lastestupdatetime; }
        public String getRemainfuel() { return remainfuel; }
        public String getRemainpower() { return remainpower; }
        public double getTotalfuelconsumer() { return totalfuelconsumer; }
        public double getEnvironmenttemperature() { return environmenttemperature; }
        public String getEngineload() { return engineload; }
        public double getVehiclespeed() { return vehiclespeed; }
        public double getTotalmileage() { return totalmileage; }
        public double getInstantfuleconsumer() { return instantfuleconsumer; }
        public double getVoltage() { return voltage; }
        public double getTripmileage() { return tripmileage; }
        public int getRpm() { return rpm; }
        public double getCoolanttemperature() { return coolanttemperature; }
        public double getTripfuelconsumer() { return tripfuelconsumer; }
    }

    public static class PiddataBean {
        private String pid;
        private String name;
        /**
         * value is always text whatever the pid, so any numeric use means parsing it according to
         * the pid it sits beside.
         */
        private String value;

        public String getPid() { return pid; }
        public String getName() { return name; }
        public String getValue() { return value; }
    }

    /**
     * Each entry pairs the code with its name as sent, so labels come from the reply itself.
     */
    public static class DtcdataBean {
        private String dtc;
        private String name;

        public String getDtc() { return dtc; }
        public String getName() { return name; }
    }
}
