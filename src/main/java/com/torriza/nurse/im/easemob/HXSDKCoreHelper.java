/*
 * Turns IM SDK connection and message events into app behavior. initListener registers one global
 * event listener; new and offline messages go to handleMessage, which acts only on text messages
 * from "admin". It strips the txt:"..." wrapper, Base64-decodes the rest into JSON and switches on
 * msgtype to open the knock-order screen, store orders or notices, or raise notifications.
 * Connection callbacks set MyApplication.isIMConnected and post a status string on the
 * "tag_status" EventBus tag. A connection conflict logs the user out and shows a kickoff notice.
 */
package com.torriza.nurse.im.easemob;

import android.content.Intent;
import android.util.Base64;

import com.torriza.nurse.Constant;
import com.torriza.nurse.KnockOrderActivity;
import com.torriza.nurse.MainActivity;
import com.torriza.nurse.MyApplication;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.db.NoticeSqlManager;
import com.torriza.nurse.db.OrderSqlManager;
import com.torriza.nurse.entity.EHospital;
import com.torriza.nurse.entity.EOrder;
import com.torriza.nurse.entity.EOrderAction;
import com.torriza.nurse.entity.push.BasePushEntity;
import com.torriza.nurse.entity.push.ENoticeEntity;
import com.torriza.nurse.im.easemob.controller.HXSDKHelper;
import com.torriza.nurse.util.PreferenceUtil;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.easemob.util.EasyUtils;
import com.mylib.util.DateUtil;
import com.mylib.util.PackageUtil;
import com.mylib.util.ParseJson;

import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * @className: HXSDKCoreHelper
 * @classDescription: 核心分支，action中的分支还可以具体化
 */
public class HXSDKCoreHelper extends HXSDKHelper {
    /**
     * EMEventListener
     */
    protected EMEventListener eventListener = null;
    private static final String TAG  = "HXSDKCoreHelper";
    /**
     * Runs the base listener setup first, then registers this class's message event listener.
     */
    @Override
    protected void initListener() {
        super.initListener();
        initEventListener();
    }
    @Override
    protected void onConnectionConflict() {
        // Logs out and blanks the saved "LoginMM" preference before deciding how to tell the user.
        MyApplication.getInstance().logout(true,null);

        PreferenceUtil.saveString(appContext, "LoginMM", "");
        // 显示下线提示
        if(EasyUtils.isAppRunningForeground(appContext)){
            String topActivityName = PackageUtil.getTopActivityName(MyApplication.getInstance());
            // A dialog is shown only when the top activity belongs to this package; if the app is
            // in the foreground but another package is on top, nothing is shown.
            if(topActivityName != null && topActivityName.startsWith(PackageUtil.getPackageName(appContext))) {
                Intent intent = new Intent(MyApplication.getInstance(),MainActivity.class);
                intent.putExtra(Constant.INTENT_TYPE_NAME, Constant.INTENT_TYPE_KICKOFF);
                intent.putExtra("kickoffText", "您的账号在另一台设备上登录");
                // NEW_TASK is required because the activity is started from the application
                // context, not from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getInstance().startActivity(intent);
            }
        }else{
            EMLog.d(TAG, "app is running in backgroud");
            // In the background, a kickoff notification is raised with a null message instead of
            // opening a screen.
            HXSDKHelper.getInstance().getNotifier().onNewMsg(null, Constant.PUSH_TYPE_KICKOFF);
        }

    }

    @Override
    protected void onConnectionConnected() {
        super.onConnectionConnected();
        // The flag and the "成功"/"断开" posts on tag_status let subscribers follow the connection
        // state.
        MyApplication.isIMConnected = true;
        EventBus.getDefault().post("成功", "tag_status");
    }

    @Override
    protected void onConnectionDisconnected(int error) {
        super.onConnectionDisconnected(error);
        MyApplication.isIMConnected = false;
        EventBus.getDefault().post("断开", "tag_status");
    }

    /**
     * set global EMEventListener
     */
    protected void initEventListener() {
        eventListener = new EMEventListener() {
            @Override
            public void onEvent(EMNotifierEvent event) {
                // message stays null when the event data is not a single EMMessage, as with the
                // offline batch list; handleMessage then returns false at once.
                EMMessage message = null;
                if(event.getData() instanceof EMMessage){
                    message = (EMMessage)event.getData();
                    EMLog.d(TAG, "receive the event : " + event.getEvent() + ",id : " + message.getMsgId());
                }
                switch (event.getEvent()) {
                    case EventNewMessage:
                        handleMessage(message, false);
                        break;
                    case EventOfflineMessage:
                        // A single offline message is handled like a live one and may open the
                        // knock screen. For a larger batch, one alert with -1 is sent, then each
                        // message is handled with isOffline true. Example: 3 messages give one
                        // alert, and any new orders among them are inserted into the order table.
                        List<EMMessage> list = (List<EMMessage>) event.getData();
                        if (list != null && list.size() > 0) {
                            if (list.size() ==1) {
                                handleMessage(list.get(0), false);
                            } else {
                                HXSDKHelper.getInstance().getNotifier().sendAlertNotification(-1);
                                int size = list.size();
                                for (int i = 0; i < size; i++) {
                                    handleMessage(list.get(i), true);
                                }
                            }
                        }
                        break;
                    case EventDeliveryAck:
                        break;
                    case EventReadAck:
                        break;
                    case EventConversationListChanged:
                        break;
                    default:
                        break;
                }
            }
        };
        // Each call registers the listener held in eventListener with the chat manager.
        EMChatManager.getInstance().registerEventListener(eventListener);
    }

    /**
     * 自定义的消息处理逻辑
     *
     * @param message 消息message
     *
     * @return 是否为推送的json消息
     */
    private boolean handleMessage(EMMessage message, boolean isOffline) {
        // Returns true once an admin text message passes the wrapper check, even if decoding or
        // parsing fails later.
        boolean isJsonMsg = false;
        if(message == null) {
            return isJsonMsg;
        }

        if(message.getBody() == null) {
            return isJsonMsg;
        }

        String from = message.getFrom();
        if(from != null) {
            // Only messages from the literal sender "admin" are treated as push payloads; all
            // others return false.
            if("admin".equals(from)) {
                if(message.getBody() == null) {
                    return isJsonMsg;
                }
				// The body text is expected as txt:"<payload>". txt:"" is 6 characters, so a body
				// must be at least 7 characters long, which rejects an empty payload.
				String msg = message.getBody().toString();
				if (msg == null || msg.length() <= "txt:\"\"".length() || !msg.startsWith("txt:")) {
				    return isJsonMsg;
                }
				// Drops the 5-character prefix txt:" and the closing quote. Example: txt:"P"
				// becomes P.
				msg = msg.substring("txt:\"".length(), msg.length() - 1);
                isJsonMsg = true;
                try {
                    // Malformed Base64 throws IllegalArgumentException, which the outer catch
                    // logs; the method still returns true.
                    String str = new String(Base64.decode(msg.getBytes(), Base64.DEFAULT));
                    // This first parse is used only for msgtype; each branch parses the same JSON
                    // string again into its own class.
                    BasePushEntity entity = ParseJson.json2Object(str, BasePushEntity.class);
                    if(entity == null) {
                        return isJsonMsg;
                    }

                    switch (entity.msgtype) {
                        case Constant.PUSH_TYPE_ORDER_NEW:
                            try{
                                EOrderAction orderAction = ParseJson.json2Object(str, EOrderAction.class);
                                // With no application instance, the top activity cannot be
                                // checked, so only a notification is raised.
                                if (MyApplication.getInstance() == null) {
                                    // 弹出新订单提示框
                                    HXSDKHelper.getInstance().getNotifier().sendKnockNotification(appContext, orderAction);
                                    break;
                                }
                                String name = PackageUtil
                                        .getTopActivityName(MyApplication
                                                .getInstance());
                                // The app counts as in front only when the top activity's name
                                // starts with this package name; otherwise a knock notification is
                                // raised.
                                if (name != null
                                        && name.startsWith(PackageUtil
                                        .getPackageName(appContext))) {
                                    if (orderAction == null) {
                                        return isJsonMsg;
                                    }

                                    // Offline orders are stored and a tag_notice_my_show refresh
                                    // is posted, so a batch does not open one screen per message.
                                    if(isOffline) {
                                        OrderSqlManager.insert(orderAction);
                                        EventBus.getDefault().post("", "tag_notice_my_show");
                                    } else {
                                        // Live orders open KnockOrderActivity with the order id,
                                        // hospital, time, meal name and push count as extras.
                                        Intent intent = new Intent(MyApplication.getInstance(),
                                                KnockOrderActivity.class);
                                        intent.putExtra(Constant.INTENT_TYPE_NAME,
                                                Constant.INTENT_TYPE_KNOCK);
                                        if (orderAction != null) {
                                            intent.putExtra("orderid", orderAction.orderid);
                                            intent.putExtra("hospital",
                                                    orderAction.hospital);
                                            intent.putExtra("btime", orderAction.btime);
                                            intent.putExtra("mealName",
                                                    orderAction.mealName);
                                            intent.putExtra("PushCount",
                                                    orderAction.pushcount);
                                        }
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        MyApplication.getInstance().startActivity(
                                                intent);
                                    }
                                }else{
                                    // 弹出新订单提示框
                                    HXSDKHelper.getInstance().getNotifier().sendKnockNotification(appContext, orderAction);
                                }
                            } catch (Exception e) {
                                // Failures in the new-order branch are logged here and do not
                                // reach the outer catch.
                                e.printStackTrace();
                            }
                            break;
                    case Constant.PUSH_TYPE_ORDER_CANCEL:
                        // The alert is raised before parsing, so it fires even when the notice or
                        // order JSON cannot be parsed.
                        HXSDKHelper.getInstance().getNotifier().sendAlertNotification(entity.msgtype);
                        ENoticeEntity cancelNotice = ParseJson.json2Object(str, ENoticeEntity.class);
                        if (cancelNotice != null) {
                            // The notice is stored only if the JSON parses both as a notice and as
                            // an order; the order fields supply the notice text.
                            EOrder order = ParseJson.json2Object(str, EOrder.class);
                            if (order != null) {
                                cancelNotice.message = getOrderMessage(order);
                                NoticeSqlManager.insert(cancelNotice);

                                String name = PackageUtil.getTopActivityName(MyApplication.getInstance());
                                // The notice is saved either way, but the refresh event is posted
                                // only when this app's activity is on top.
                                if (name != null && name.startsWith(PackageUtil.getPackageName(appContext))) {
                                    EventBus.getDefault().post("", "tag_notice_my_show");
                                }
                            }
                        }
                        break;
                    case Constant.PUSH_TYPE_ACTIVE:
                        HXSDKHelper.getInstance().getNotifier().sendAlertNotification(entity.msgtype);
                        ENoticeEntity activeNotice = ParseJson.json2Object(str, ENoticeEntity.class);
                        if (activeNotice != null) {
                            // Activity notices are stored, and the refresh is posted whenever
                            // parsing succeeds, with no top-activity check.
                            NoticeSqlManager.insert(activeNotice);
                            EventBus.getDefault().post("", "tag_notice_my_show");
                        }
                        break;
                    default:
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isJsonMsg;
    }

    /**
     * Builds "&"-separated notice text from the hospital name (looked up locally by id), patient
     * name, visit date and order id. Example: if the hospital is not found, the text starts with
     * "&患者:".
     */
    private String getOrderMessage(EOrder order) {
        StringBuilder sb = new StringBuilder();
        EHospital hospital = HospitalSqlManager.queryById(order.hospital);
        if (hospital != null) {
            sb.append(hospital.name);
        }
        sb.append("&患者:").append(order.name);
        // btime is in seconds; times 1000 gives milliseconds.
        String strDate = DateUtil.getFormatDate(order.btime*1000, 8, "yyyy-MM-dd HH:mm");
        sb.append("&陪诊日期:").append(strDate);
        sb.append("&订单编号:").append(order.orderid);
        return sb.toString();
    }

}
