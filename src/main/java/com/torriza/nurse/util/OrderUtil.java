/*
 * Turns order fields into display strings and relaunches pending pushed orders. The formatters are
 * pure switches over Constant codes that return an empty or default string for unknown codes.
 * showPushOrders reads the local order-action table and starts one KnockOrderActivity per stored
 * row.
 */
package com.torriza.nurse.util;

import android.content.Intent;

import com.torriza.nurse.Constant;
import com.torriza.nurse.KnockOrderActivity;
import com.torriza.nurse.MyApplication;
import com.torriza.nurse.db.OrderSqlManager;
import com.torriza.nurse.entity.EOrderAction;

import java.util.List;

public class OrderUtil {
	/**
	 * The amount is in hundredths of a yuan, and a zero last digit is dropped. For example, 1250
	 * gives ￥12.5, 1205 gives ￥12.05, 1000 gives ￥10.0, and any value of zero or less gives ￥0.0.
	 */
	public static String formatMoney(int value) {
		if (value <= 0) {
			return "￥0.0";
		}
		int yuan = value / 100;
		int jiao = (value - (yuan * 100)) / 10;
		int fen = ((value - (yuan * 100) - (jiao * 10)) % 10);
		if (fen == 0) {
			return "￥" + yuan + "." + jiao;
		} else {
			return "￥" + yuan + "." + jiao + fen;
		}
	}

	/**
	 * Both 0 and 100 mean no discount and give 无; any other value is shown as given, so 85 gives
	 * 85折.
	 */
	public static String formatDiscount(int value) {
		if (value == 0 || value == 100) {
			return "无";
		} else {
			return value + "折";
		}
	}

	/**
	 * 订单状态名称，只取状态码的低8位
	 */
	public static String getOrderStatusName(int status) {
		// FINISHERROR is exempt from masking and is matched as-is; any other code keeps only its
		// low 8 bits, so 0x0102 is matched as 0x02. Unmatched codes give an empty string.
		if (status != Constant.ORDER_STATUS_FINISHERROR) {
			status &= 0xFF;
		}
		String msg = "";
		switch (status) {
		case Constant.ORDER_STATUS_NOPAY: // 未付款
			msg = "未付款";
			break;
		case Constant.ORDER_STATUS_APPOINTING:
			msg = "分配中";
			break;
		case Constant.ORDER_STATUS_NOTSTART: // 未开始
			msg = "未开始";
			break;
		case Constant.ORDER_STATUS_REPLACE: // 换人中
			msg = "换人中";
			break;
		case Constant.ORDER_STATUS_READYED: // 已就位
            msg = "已就位";
            break;
		case Constant.ORDER_STATUS_STARTED: // 已开始
			msg = "已开始";
			break;
		case Constant.ORDER_STATUS_PAUSE: // 暂停中
			msg = "暂停中";
			break;
		case Constant.ORDER_STATUS_CANCELED: // 已取消
			msg = "已取消";
			break;
		case Constant.ORDER_STATUS_COMPLETE: // 已完成
			msg = "已完成";
			break;
		case Constant.ORDER_STATUS_FINISHERROR: // 出错
			msg = "出错";
			break;
		}
		return msg;
	}

	public static String getSupervision(int evaluate) {
		// The default also covers unrecognised values, so any unknown evaluation reads as 非常满意.
		String str = "非常满意";
		switch (evaluate) {
		case Constant.SUPERVISION_PERFECT:
			str = "非常满意";
			break;
		case Constant.SUPERVISION_GOOD:
			str = "满意";
			break;
		case Constant.SUPERVISION_NORMAL:
			str = "一般";
			break;
		}

		return str;
	}

	public static void showPushOrders() {
		// Does nothing unless logged in. Each stored action starts its own activity, so several
		// rows open several screens.
		if (MyApplication.hasLoginWithNull()) {
			List<EOrderAction> list = OrderSqlManager.getAll();
			if (list != null && list.size() > 0) {
				for (EOrderAction order : list) {
					if (order == null) {
						continue;
					}
					Intent intent = new Intent(MyApplication.getInstance(), KnockOrderActivity.class);
					intent.putExtra(Constant.INTENT_TYPE_NAME, Constant.INTENT_TYPE_KNOCK);
					intent.putExtra("orderid", order.orderid);
					intent.putExtra("hospital", order.hospital);
					intent.putExtra("btime", order.btime);
					intent.putExtra("mealName", order.mealName);
					// NEW_TASK is required because the activity is started from the application
					// context, not from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MyApplication.getInstance().startActivity(intent);
				}
			}
		}
	}

	/**
	 * Unknown sources give an empty string.
	 */
	public static String getOrderFrom(final int orderFrom) {
		String str = "";
		switch (orderFrom) {
		case Constant.ORDER_FROM_Android:
			str = "Android";
			break;
		case Constant.ORDER_FROM_iOS:
			str = "iOS";
			break;
		case Constant.ORDER_FROM_WeChat:
			str = "微信";
			break;
		case Constant.ORDER_FROM_Web:
			str = "网站";
			break;
		case Constant.ORDER_FROM_400:
			str = "客服";
			break;
		}
		return str;
	}
	
	/**
	 * Unknown user types give an empty string.
	 */
	public static String getUserType(final int type) {
		switch (type) {
		case Constant.USER_TYPE_GE:
			return "个体用户";
		case Constant.USER_TYPE_PLAT:
			return "平台用户";
		case Constant.USER_TYPE_GROUP:
			return "集团用户";
		}
		return "";
	}
}
