/*
 * Builds the app's dialogs from XML layouts, none of which share state. Each factory inflates a
 * layout and replaces its texts only with non-empty values, so the layout defaults stay otherwise.
 * It attaches the caller's click listeners, wraps the view in a Dialog styled dialog_common and
 * sizes it from the screen width. The Dialog is returned unshown, so callers must call show() and,
 * except for the knock dialog, dismiss it themselves. The order summary factory also drops invalid
 * orders, posts the freed morning/afternoon slots on EventBus and can return null when nothing is
 * left to show.
 */
package com.torriza.nurse.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.torriza.nurse.Constant;
import com.torriza.nurse.R;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.entity.ECalendar;
import com.torriza.nurse.entity.EOrder;
import com.mylib.util.DeviceUtil;
import com.mylib.util.PackageUtil;

import java.util.List;

import org.simple.eventbus.EventBus;

public class DialogUtil {

    /**
     * 得到自定义的进度框
     */
    public static Dialog createLoadingDialog(Activity context, boolean cancelable) {
        // Passes a null message, so the tip text defined in the layout is kept.
        return createLoadingDialog(context, null, cancelable);
    }

    /**
     * 得到自定义的进度框
     */
    public static Dialog createLoadingDialog(Activity context, String msg, boolean cancelable) {
        // 得到布局填充器
        LayoutInflater inflater = LayoutInflater.from(context);
        // 填充布局
        View view = inflater.inflate(R.layout.dialog_loading, null);
        // 加载布局
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
        // A null or empty msg leaves the layout's tip text in place rather than blanking it.
        if (!TextUtils.isEmpty(msg)) {
            tipTextView.setText(msg);
        }

        // 创建自定义样式的Dialog
        Dialog loadingDialog = new Dialog(context, R.style.dialog_common);

        // 设置是否可以取消
        loadingDialog.setCancelable(cancelable);
        // Touching outside never closes the loading dialog; only the back key can, and only when
        // cancelable is true.
        loadingDialog.setCanceledOnTouchOutside(false);
        // 设置布局
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // The content view is the inner dialog_view LinearLayout, stretched to fill the dialog
        // window.
        return loadingDialog;
    }

    /**
     * 应用升级dialog
     */
    public static Dialog createUpgradeDialog(Activity context, String version, String size, String content,
            boolean isForce, View.OnClickListener okClickListener, View.OnClickListener cancelClickListener) {
        // 得到布局填充器
        LayoutInflater inflater = LayoutInflater.from(context);
        // 填充布局
        View view = inflater.inflate(R.layout.dialog_app_upgrade, null);
        // 加载布局
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
        // The force label is only ever made visible here; when isForce is false its visibility is
        // left as the layout defines it.
        if (isForce) {
            view.findViewById(R.id.tv_force).setVisibility(View.VISIBLE);
        }
        TextView tvVer = (TextView) view.findViewById(R.id.tv_version);
        TextView tvSize = (TextView) view.findViewById(R.id.tv_size);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        // Version, size and content are each replaced only when non-empty, so a missing value
        // shows the layout's text.
        if (!TextUtils.isEmpty(version)) {
            tvVer.setText(version);
        }
        if (!TextUtils.isEmpty(size)) {
            tvSize.setText(size);
        }
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
        // Neither button dismisses the dialog itself, and setCancelable(false) blocks the back
        // key, so the listeners must call dismiss().
        view.findViewById(R.id.btn_update).setOnClickListener(okClickListener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(cancelClickListener);
        // 创建自定义样式的Dialog
        Dialog loadingDialog = new Dialog(context, R.style.dialog_common);
        // 设置是否可以取消
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // The dialog is 80% of the screen width, truncated to int; for example, 1080 px gives 864
        // px.
        int w = DeviceUtil.getScreenW(context);
        // 设置布局
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams((int) (w * 0.8), LayoutParams.WRAP_CONTENT));
        return loadingDialog;
    }

    /**
     * Shows a fixed layout sized to its content. The dialog cannot be cancelled and closes only
     * when btn_submit is pressed.
     */
    public static Dialog createKnockDialog(final Activity context) {
        // 得到布局填充器
        LayoutInflater inflater = LayoutInflater.from(context);
        // 填充布局
        View view = inflater.inflate(R.layout.view_knock_order, null);
        // 创建自定义样式的Dialog
        final Dialog dialog = new Dialog(context, R.style.dialog_common);
        // 设置是否可以取消
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // 设置布局
        dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The listener captures the final dialog, which is why it is declared final above.
        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        return dialog;
    }

    /**
     * 提示确认框
     */
    public static Dialog createTipDialog(Activity context, String message, String okStr, String cancelStr,
            View.OnClickListener okClickListener, View.OnClickListener cancelClickListener) {
        // 得到布局填充器
        LayoutInflater inflater = LayoutInflater.from(context);
        // 填充布局
        View view = inflater.inflate(R.layout.dialog_confirm, null);
        // Same pattern as the upgrade dialog. The message and both button labels fall back to the
        // layout text when null or empty.
        TextView tvMsg = (TextView) view.findViewById(R.id.message);
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        if (!TextUtils.isEmpty(message)) {
            tvMsg.setText(message);
        }
        if (!TextUtils.isEmpty(okStr)) {
            btnOk.setText(okStr);
        }
        if (!TextUtils.isEmpty(cancelStr)) {
            btnCancel.setText(cancelStr);
        }

        // A null listener leaves the button without a click action, and the dialog itself stays
        // open.
        btnOk.setOnClickListener(okClickListener);
        btnCancel.setOnClickListener(cancelClickListener);
        // 创建自定义样式的Dialog
        Dialog loadingDialog = new Dialog(context, R.style.dialog_common);
        // 设置是否可以取消
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Uses the same 80% width rule; a 720 px screen gives 576 px.
        int w = DeviceUtil.getScreenW(context);
        // 设置布局
        loadingDialog.setContentView(view, new LinearLayout.LayoutParams((int) (w * 0.8), LayoutParams.WRAP_CONTENT));
        return loadingDialog;
    }

    /**
     * 网络异常
     */
    public static Dialog createNetDialog(Activity context, View.OnClickListener okClickListener,
            View.OnClickListener cancelClickListener) {
        // 得到布局填充器
        LayoutInflater inflater = LayoutInflater.from(context);
        // 填充布局
        View view = inflater.inflate(R.layout.dialog_net, null);
        // The texts come entirely from the dialog_net layout; only the two listeners are supplied.
        view.findViewById(R.id.btn_ok).setOnClickListener(okClickListener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(cancelClickListener);
        // 创建自定义样式的Dialog
        Dialog loadingDialog = new Dialog(context, R.style.dialog_common);
        // 设置是否可以取消
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        int w = DeviceUtil.getScreenW(context);
        DeviceUtil.getScreenH(context);
        // 设置布局
        loadingDialog.setContentView(view, new LinearLayout.LayoutParams((int) (w * 0.8), LayoutParams.WRAP_CONTENT));
        return loadingDialog;
    }

    /**
     * Lists one day's active orders. Returns null when any argument is missing or the list is
     * empty, when PackageUtil.isTheSameActivity is false for this context, or when every order in
     * the list is invalid.
     */
    public static Dialog createOrderAbstractDialog(Activity context, List<EOrder> list, ECalendar day) {
        if (context == null || list == null || list.size() == 0 || day == null) {
            return null;
        }
        if (!PackageUtil.isTheSameActivity(context)) {
            return null;
        }
        // 得到布局填充器
        LayoutInflater inflater = LayoutInflater.from(context);
        // 填充布局
        View view = inflater.inflate(R.layout.dialog_calendar_order, null);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.view_group);

        // The flag records whether any invalid order was seen, so the slot-refresh event is posted
        // at most once, after the loop.
        boolean resetFreeTime = false;
        // Starts with the day's morning and afternoon order ids. An id zeroed below marks that
        // half-day as freed for the receiver of the event.
        long orderIds[] = new long[] { day.morder, day.aorder };
        int invalidOrderCnt = 0;
        // Null entries are skipped but still count toward list.size(). For example, [null,
        // canceled] gives invalidOrderCnt 1 of 2, so a dialog with no rows is returned.
        for (EOrder order : list) {
            if (order == null) {
                continue;
            }
            // An order is shown only if its raw status is below ORDER_STATUS_CANCELED and is not
            // ORDER_STATUS_FINISHERROR. Unlike getOrderStatusName, this test does not mask the
            // status to 8 bits.
            if (order.status < Constant.ORDER_STATUS_CANCELED && order.status != Constant.ORDER_STATUS_FINISHERROR) {
                View itemView = View.inflate(context, R.layout.item_order_abstract, null);
                TextView tvOrderNumber = (TextView) itemView.findViewById(R.id.order_number);
                TextView tvOrderDate = (TextView) itemView.findViewById(R.id.order_date);
                TextView tvOrderHospital = (TextView) itemView.findViewById(R.id.order_hospital);
                TextView tvOrderAppointDate = (TextView) itemView.findViewById(R.id.order_appoint_date);
                TextView tvOrderType = (TextView) itemView.findViewById(R.id.order_type);
                TextView tvOrderStatus = (TextView) itemView.findViewById(R.id.order_status);

                // Concatenating with an empty string turns the numeric id into text.
                tvOrderNumber.setText(order.orderid + "");
                tvOrderDate.setText(order.getOrderDate());
                // The hospital name is looked up in the local hospital table by id.
                tvOrderHospital.setText(HospitalSqlManager.queryNameById(order.hospital));
                tvOrderAppointDate.setText(order.getAppointDate());
                tvOrderType.setText(order.mealName);
                tvOrderStatus.setText(OrderUtil.getOrderStatusName(order.status));

                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // An 8 px bottom margin separates consecutive order rows.
                params.setMargins(0, 0, 0, 8);
                ll.addView(itemView, params);
            } else {
                // 已失效的订单释放对应的上午/下午时段
                if (day.morder == order.orderid) {
                    // Only the first matching slot is cleared. An invalid order that matches
                    // neither slot is still counted as invalid but leaves both ids unchanged.
                    orderIds[0] = 0;
                } else if (day.aorder == order.orderid) {
                    orderIds[1] = 0;
                }
                invalidOrderCnt++;
                resetFreeTime = true;
            }
        }

        // The event fires even when the method then returns null because every order was invalid.
        if (resetFreeTime) {
            EventBus.getDefault().post(orderIds, "home_main_tag_refres_freetime");
        }

        // No dialog is created when every entry was invalid, so nothing appears for a day whose
        // orders all ended.
        if (invalidOrderCnt == list.size()) {
            return null;
        }

        // 创建自定义样式的Dialog
        Dialog loadingDialog = new Dialog(context, R.style.dialog_common);
        // 设置是否可以取消
        loadingDialog.setCancelable(true);
        // Unlike the other dialogs, this summary closes on the back key or on a touch outside.
        loadingDialog.setCanceledOnTouchOutside(true);
        // This dialog is wider, at 90% of the screen; for example, 1080 px gives 972 px.
        int w = DeviceUtil.getScreenW(context);
        // 设置布局
        loadingDialog.setContentView(view, new LinearLayout.LayoutParams((int) (w * 0.9), LayoutParams.WRAP_CONTENT));
        return loadingDialog;
    }
    
    /**
     * Reuses the dialog_net layout but replaces the title, message and button labels with the
     * kick-off texts. It cannot be cancelled, so one of the two listeners must close it.
     */
    public static Dialog createKickOffDialog(Activity context, String msg, View.OnClickListener okClickListener,
            View.OnClickListener cancelClickListener) {
        // 得到布局填充器
        LayoutInflater inflater = LayoutInflater.from(context);
        // 填充布局
        View view = inflater.inflate(R.layout.dialog_net, null);
        Button btnOk = (Button)view.findViewById(R.id.btn_ok);
        Button btnCancel = (Button)view.findViewById(R.id.btn_cancel);
        TextView tvMsg = (TextView)view.findViewById(R.id.message);
        TextView tvTitle = (TextView)view.findViewById(R.id.title);
        tvTitle.setText(R.string.kickoff_title);
        // The message is set without an empty check, unlike the other factories.
        tvMsg.setText(msg);
        
        btnOk.setText(R.string.relogin);
        btnCancel.setText(R.string.exit);
        btnOk.setOnClickListener(okClickListener);
        btnCancel.setOnClickListener(cancelClickListener);
        // 创建自定义样式的Dialog
        Dialog loadingDialog = new Dialog(context, R.style.dialog_common);
        // 设置是否可以取消
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        int w = DeviceUtil.getScreenW(context);
        DeviceUtil.getScreenH(context);
        // 设置布局
        loadingDialog.setContentView(view, new LinearLayout.LayoutParams((int) (w * 0.8), LayoutParams.WRAP_CONTENT));
        return loadingDialog;
    }

    /**
     * Shows the group service name and note in a dialog that can be dismissed by back or by an
     * outside touch.
     */
    public static Dialog createGroupInfofDialog(Activity context, String serviceName, String note) {
        // 得到布局填充器
        LayoutInflater inflater = LayoutInflater.from(context);
        // 填充布局
        View view = inflater.inflate(R.layout.dialog_group_info, null);
        TextView tvName = (TextView)view.findViewById(R.id.tv_service_name);
        TextView tvNote = (TextView)view.findViewById(R.id.tv_service_note);
        // A null serviceName shows the bare label; a null note shows the label followed by 无.
        tvName.setText(serviceName == null ? "服务名义：" : "服务名义：" + serviceName);
        tvNote.setText(note == null ? "备注信息：无" : "备注信息：" + note);
        Dialog loadingDialog = new Dialog(context, R.style.dialog_common);
        // 设置是否可以取消
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        int w = DeviceUtil.getScreenW(context);
        DeviceUtil.getScreenH(context);
        // 设置布局
        loadingDialog.setContentView(view, new LinearLayout.LayoutParams((int) (w * 0.8), LayoutParams.WRAP_CONTENT));
        return loadingDialog;
    }
}
