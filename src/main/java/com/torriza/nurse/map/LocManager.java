/*
 * Static front for one BaseLocUtil. init stores it, sets its options, starts it and marks it
 * started. Before init, or after init(null), the getters return 0.0 or "" instead of throwing.
 */
package com.torriza.nurse.map;

public class LocManager {

    private static BaseLocUtil mLoc;
    public static void init(BaseLocUtil loc) {
        mLoc = loc;
        if(mLoc != null) {
            mLoc.init();
            mLoc.start();
            mLoc.setStart(true);
        }
    }

    public static double getLatitude() {
        return mLoc == null ? 0.0 : mLoc.getLatitude();
    }

    public static double getLongitude() {
        return mLoc == null ? 0.0 : mLoc.getLongitude();
    }

    public static String getCountry() {
        return mLoc == null ? "" : mLoc.getCountry();
    }

    public static String getProvince() {
        return mLoc == null ? "" : mLoc.getProvince();
    }

    public static String getCity() {
        return  mLoc == null ? "" : mLoc.getCity();
    }

    public static String getDistrict() {
        return mLoc == null ? "" : mLoc.getDistrict();
    }

    public static String getStreet() {
        return mLoc == null ? "" : mLoc.getStreet();
    }
}
