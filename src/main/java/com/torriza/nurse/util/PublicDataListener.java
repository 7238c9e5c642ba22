/*
 * Handles the responses to the requests sent by GetPublicData, routing on the action id. City and
 * hospital responses replace their local tables. A login response stores the account and cookie
 * and then starts the chat login. Free-date responses are filtered to today onward and posted on
 * EventBus from a background thread. Request start and errors are ignored.
 */
package com.torriza.nurse.util;

import com.android.http.RequestManager;
import com.torriza.nurse.Constant;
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
            case Constant.HTTP_ACTION_GET_CITY:
                if (HttpUtil.isResponseOK(null, json)) {
                    ECityCheck version = ParseJson.json2Object(json, ECityCheck.class);
                    // The table is replaced only when a non-empty list arrives; an unparsable or
                    // empty response keeps the old rows. Deleting before inserting keeps rows from
                    // being duplicated.
                    if (version != null && version.list != null && version.list.size() > 0) {
                        CitySqlManager.deleteAll();
                        CitySqlManager.insert(version.list);
                        SysPrint.out("dzb query citys:"+CitySqlManager.getAll().size());
                    }
                }

                break;
            case Constant.HTTP_ACTION_GET_HOSPITAL:
                if (HttpUtil.isResponseOK(null, json)) {
                    EHospitalCheck version = ParseJson.json2Object(json, EHospitalCheck.class);
                    // Same replace-only-on-data rule as the city list.
                    if (version != null && version.list != null && version.list.size() > 0) {
                        HospitalSqlManager.deleteAll();
                        HospitalSqlManager.insert(version.list);
                    }
                }
                break;

            case Constant.HTTP_ACTION_LOGIN:
                if (HttpUtil.isResponseOK(null, json)) {
                    EAccount account = ParseJson.json2Object(json, EAccount.class);
                    if (account != null) {
                        MyApplication.setAccount(account);
                        // Screens are notified before the cookie is saved and before the chat
                        // login starts.
                        EventBus.getDefault().post("", "FragmentOrderMain_tag_load_hospital");
                        EventBus.getDefault().post("", "home_main_tag_login");

                        PreferenceUtil.saveString(MyApplication.getInstance(), "Cookie", account.cookie);
                        // imLogin reads the account that was set just above.
                        GetPublicData.imLogin();
                    }
                }
                break;
            case Constant.HTTP_ACTION_GET_FREEDATE:
                // Parsing and filtering run on a new thread, so the EventBus posts come from that
                // thread rather than the caller's.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (HttpUtil.isResponseOK(null, json)) {
                            ECalendarList list = ParseJson.json2Object(json, ECalendarList.class);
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
                                    // The value all sends the list to both calendar tags. Any
                                    // other obj is cast to String and used as the tag; a
                                    // non-String obj throws ClassCastException, the catch absorbs
                                    // it, and nothing is posted.
                                    if("all".equals(obj)) {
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
