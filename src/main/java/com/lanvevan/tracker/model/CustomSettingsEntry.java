/*
 * Holds the customer settings as five ints read through getters only; each reads 0 when absent,
 * and distance, capacity, temperature and pressure are codes whose meaning belongs to the callers.
 */
package com.lanvevan.tracker.model;

/**
 * Reply of getCustomerSettings: the customer's unit settings and engine idle time.
 */
public class CustomSettingsEntry {
    private RecordBean record;

    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private int distance;
        private int capacity;
        private int temperature;
        private int pressure;
        private int accidle;

        public int getDistance() { return distance; }
        public int getCapacity() { return capacity; }
        public int getTemperature() { return temperature; }
        public int getPressure() { return pressure; }
        public int getAccidle() { return accidle; }
    }
}
