package com.torriza.nurse.util;

import com.android.http.RequestManager;
import com.torriza.nurse.MyApplication;
import com.torriza.nurse.db.CitySqlManager;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.entity.EAccount;
import com.torriza.nurse.entity.ECalendar;
import com.torriza.nurse.entity.ECalendarList;
import com.torriza.nurse.entity.ECityCheck;
import com.torriza.nurse.entity.EHospitalCheck;
import com.torriza.nurse.net.HttpUtil;
import com.mylib.log.SysPrint;
import com.mylib.util.DateUtil;
import com.mylib.util.ParseJson;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

class PublicDataListener implements RequestManager.RequestListener {

    @Override
    public void onRequest() {

    }

    @Override
    public void onSuccess(final String json, String method, int actionId, final Object obj) {
        switch (actionId) {
            case 106:
                String cJson = json;
                if (HttpUtil.isResponseOK(null, cJson)) {
                    ECityCheck version = ParseJson.json2Object(cJson, ECityCheck.class);
                    if (version != null && version.list != null && version.list.size() > 0) {
                        CitySqlManager.deleteAll();
                        CitySqlManager.insert(version.list);
                        SysPrint.out("dzb query citys:"+CitySqlManager.getAll().size());
                    }
                }

                break;
            case 105:
                String hJson = json;
                if (HttpUtil.isResponseOK(null, hJson)) {
                    EHospitalCheck version = ParseJson.json2Object(hJson, EHospitalCheck.class);
                    if (version != null && version.list != null && version.list.size() > 0) {
                        HospitalSqlManager.deleteAll();
                        HospitalSqlManager.insert(version.list);
                    }
                }
                break;

            case 203:
                String lJson = json;
                if (HttpUtil.isResponseOK(null, lJson)) {
                    EAccount account = ParseJson.json2Object(lJson, EAccount.class);
                    if (account != null) {
                        MyApplication.setAccount(account);
                        EventBus.getDefault().post("", "FragmentOrderMain_tag_load_hospital");
                        EventBus.getDefault().post("", "home_main_tag_login");

                        PreferenceUtil.saveString(MyApplication.getInstance(), "Cookie", account.cookie);
                        GetPublicData.imLogin();
                    }
                }
                break;
            case 402:
                final String fJson = json;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (HttpUtil.isResponseOK(null, fJson)) {
                            ECalendarList list = ParseJson.json2Object(fJson, ECalendarList.class);
                            if (list != null && list.days != null) {
                                // 只保留今天及以后的日期
                                long curSecs = DateUtil.getTodaySeconds();
                                ArrayList<ECalendar> days = new ArrayList<ECalendar>();
                                for(ECalendar item : list.days) {
                                    if(item.daytime >= curSecs) {
                                        days.add(item);
                                    }
                                }
                                try {
                                    if("all".equals((String) obj)) {
                                        EventBus.getDefault().post(days, "home_main_free_calendar");
                                        EventBus.getDefault().post(days, "free_edit_free_calendar");
                                    } else {
                                        EventBus.getDefault().post(days, (String)obj);
                                    }
                                }catch(Exception e) {
                                }
                            }
                        }

                    }
                }).start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(String errorMsg, String method, int actionId, Object obj) {

    }

}
