/*
 * Holds the last known location for a platform-specific locator, whose subclasses supply
 * initLocationOption, start and stop. Subclasses store results through the setters. setCity also
 * saves the city under "location_city" so that getCity can read it back later, with "北京" as the
 * default. addLocFinishedListener adds each listener once and asks for a new fix; onLocFinished is
 * not called in this class.
 */
package com.torriza.nurse.map;

import android.text.TextUtils;

import com.torriza.nurse.MyApplication;
import com.torriza.nurse.util.PreferenceUtil;
import com.mylib.log.SysPrint;

import java.util.ArrayList;

public abstract class BaseLocUtil {
    /**
     * Static, so all instances share it; a chosen city here overrides the located city in
     * getCity() unless realLoc is true.
     */
    public static String selectedCity = "";
    private boolean isStart = false;
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String country = "";
    private String city = "";
    private String district = "";
    private String province = "";
    private String street = "";

    /**
     * 声明LocFinishedListener对象
     */
    protected ArrayList<LocFinishedListener> locFinishedListeners = new ArrayList<>();

    public void init(){
        initLocationOption();
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
        // Without an application instance the city is kept only in memory and not saved.
        if(MyApplication.getInstance() != null) {
            PreferenceUtil.saveString(MyApplication.getInstance(), "location_city", city);
        }
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return  getCity(false);
    }

    public String getCity(boolean realLoc) {
        String cty = "";
        // Example: with selectedCity "上海", getCity() returns "上海" and getCity(true) returns the
        // located city. An empty city is reloaded from preferences and cached in the field.
        if(realLoc || TextUtils.isEmpty(selectedCity)) {
            if(TextUtils.isEmpty(city) && MyApplication.getInstance() != null) {
                city = PreferenceUtil.getString(MyApplication.getInstance(), "location_city",
                        "北京");
            }
            cty = city;
        } else {
            cty = selectedCity;
        }
        return cty;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public abstract void initLocationOption();
    public abstract void start();
    public abstract void stop();

    /**
     * 定位结束监听器（定位完成后使用）
     */
    public interface LocFinishedListener {
        void onLocFinished();
    }

     public void addLocFinishedListener(LocFinishedListener locFinishedListener) {
         if(locFinishedListeners == null) {
             locFinishedListeners = new ArrayList<>();
         }
         boolean exist = false;
         // contains uses equals, so a duplicate is neither added again nor allowed to trigger
         // start().
         if(locFinishedListeners.contains(locFinishedListener)) {
             exist = true;
         }
         if(!exist) {
             locFinishedListeners.add(locFinishedListener);
             // Every newly added listener calls start(), even if location is already running.
             start();    //请求定位
             SysPrint.out("dev loc listener ++++++++:" + locFinishedListener.toString());
         } else {
             SysPrint.out("dev loc listener has exist:" + locFinishedListener.toString());
         }
         SysPrint.out("dev loc listeners:" + locFinishedListeners.size());
     }

     public void removeLocFinishedListener(LocFinishedListener locFinishedListener) {
         if(locFinishedListeners != null) {
             // Removing a listener, even the last one, does not call stop().
             if(locFinishedListeners.contains(locFinishedListener)) {
                 locFinishedListeners.remove(locFinishedListener);
                 SysPrint.out("dev loc listener -------:" + locFinishedListener.toString());
             }
             SysPrint.out("dev loc listeners:" + locFinishedListeners.size());
         }
     }

    public boolean isStart() {
        return isStart;
    }

    /**
     * Only a flag: in this class, start() and stop() do not change it; LocManager sets it after
     * starting.
     */
    public void setStart(boolean start) {
        isStart = start;
    }
}
