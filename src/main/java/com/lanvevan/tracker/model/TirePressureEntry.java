package com.lanvevan.tracker.model;

import java.util.List;

/**
 * Reply of tirepressuredetail: one entry per tyre. pressure is in kPa, temperature in degrees
 * Celsius; status 0 is normal, 1 high pressure, 2 low pressure, 3 high temperature, 4 leak.
 */
public class TirePressureEntry {
    /**
     * The list may be null when not filled.
     */
    private List<RecordBean> record;

    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        /**
         * The tyre index is its own field and need not equal the row's position in the list.
         */
        private int index;
        private double pressure;
        private double temperature;
        /**
         * Values outside 0 to 4 have no meaning given here.
         */
        private int status;

        public int getIndex() { return index; }
        public double getPressure() { return pressure; }
        public double getTemperature() { return temperature; }
        public int getStatus() { return status; }
    }
}
