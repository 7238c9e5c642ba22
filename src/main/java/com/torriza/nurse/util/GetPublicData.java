/*
 * Issues shared background requests for the city and hospital lists, auto-login and free dates.
 * All of them go through HttpUtil with one shared PublicDataListener, which routes each response
 * by the action id passed here. Nothing is returned; the results arrive as local table writes and
 * EventBus posts made by that listener. A successful login response makes the listener call
 * imLogin, so the account is set before the chat login reads it.
 */
package com.torriza.nurse.util;

import com.android.http.RequestManager;
import com.torriza.nurse.Constant;
import com.torriza.nurse.MyApplication;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.authorize.PckLogin;
import com.torriza.nurse.net.pck.msgedit.PckGetFreeDate;
import com.torriza.nurse.net.pck.version.PckCityList;
import com.torriza.nurse.net.pck.version.PckHospitalList;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import org.simple.eventbus.EventBus;

public class GetPublicData {
    /**
     * A single listener instance serves every request; the action id argument is what selects the
     * handling branch.
     */
    private static RequestManager.RequestListener requestListener = new PublicDataListener();

    public static void getCityData() {
        PckCityList city = new PckCityList();
        HttpUtil.post(null, city.getUrl(), city.toJson(), requestListener, Constant.HTTP_ACTION_GET_CITY);
    }

    /**
     * Same as getCityData() except that the version field is set in the request body; the
     * no-argument form leaves it at its default.
     */
    public static void getCityData(String version) {
        PckCityList city = new PckCityList();
        city.version = version;
        HttpUtil.post(null, city.getUrl(), city.toJson(), requestListener, Constant.HTTP_ACTION_GET_CITY);
    }

    public static void getHospitalData() {
        PckHospitalList hospital = new PckHospitalList();
        HttpUtil.post(null, hospital.getUrl(), hospital.toJson(), requestListener, Constant.HTTP_ACTION_GET_HOSPITAL);
    }

    public static void getHospitalData(String version) {
        PckHospitalList hospital = new PckHospitalList();
        hospital.version = version;
        HttpUtil.post(null, hospital.getUrl(), hospital.toJson(), requestListener, Constant.HTTP_ACTION_GET_HOSPITAL);
    }
    
    public static void autoLogin() {
        System.out.println("dzb xxxxxx im autoLogin()");
        // An empty stored password means no saved login, so the method returns without sending a
        // request.
        String pwd = PreferenceUtil.getString(MyApplication.getInstance(), "LoginMM", "");
        if ("".equals(pwd)) {
            return;
        }
        PckLogin pck = new PckLogin();
        pck.name = PreferenceUtil.getString(MyApplication.getInstance(), "LoginAccount", "");
        pck.passwd = pwd;
        HttpUtil.post(null, pck.getUrl(), pck.toJson(), requestListener, Constant.HTTP_ACTION_LOGIN);
    }
    
    /**
     * Reads the chat credentials from MyApplication.getAccount(), so an account must already be
     * set, as the login response handler does before calling this. The outcome is posted under the
     * tag_status tag as 成功 or 失败; progress is ignored.
     */
    public static void imLogin() {
        System.out.println("dzb xxxxxx im imLogin()");
        // 登陆到聊天服务器
        EMChatManager.getInstance().login(MyApplication.getAccount().imVoipAccount, MyApplication.getAccount().imViopPwd, new EMCallBack() {// 回调
                    @Override
                    public void onSuccess() {
                        EventBus.getDefault().post("成功","tag_status");
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, String message) {
                        EventBus.getDefault().post("失败","tag_status");
                    }
                });
    }
    
    /**
     * The refreshTag travels as the request's extra object and later becomes the EventBus tag for
     * the filtered days; the value all sends them to both calendar tags.
     */
    public static void getFreeTime(String refreshTag) {
        PckGetFreeDate pck = new PckGetFreeDate();
        HttpUtil.post(null, pck.getUrl(), pck.toJson(), requestListener, Constant.HTTP_ACTION_GET_FREEDATE, refreshTag);
    }
}
