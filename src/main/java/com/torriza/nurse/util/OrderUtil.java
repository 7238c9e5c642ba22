package com.torriza.nurse.util;

import android.content.Intent;

import com.torriza.nurse.KnockOrderActivity;
import com.torriza.nurse.MyApplication;
import com.torriza.nurse.db.OrderSqlManager;
import com.torriza.nurse.entity.EOrderAction;

import java.util.List;

public class OrderUtil {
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
		if (status != -1) {
			status &= 0xFF;
		}
		String msg = "";
		switch (status) {
		case 1: // 未付款
			msg = "未付款";
			break;
		case 3:
			msg = "分配中";
			break;
		case 4: // 未开始
			msg = "未开始";
			break;
		case 5: // 换人中
			msg = "换人中";
			break;
		case 6: // 已就位
            msg = "已就位";
            break;
		case 7: // 已开始
			msg = "已开始";
			break;
		case 8: // 暂停中
			msg = "暂停中";
			break;
		case 9: // 已取消
			msg = "已取消";
			break;
		case 10: // 已完成
			msg = "已完成";
			break;
		case -1: // 出错
			msg = "出错";
			break;
		}
		return msg;
	}

	public static String getSupervision(int evaluate) {
		String str = "非常满意";
		switch (evaluate) {
		case 10000:
			str = "非常满意";
			break;
		case 20000:
			str = "满意";
			break;
		case 30000:
			str = "一般";
			break;
		}

		return str;
	}

	public static void showPushOrders() {
		if (MyApplication.hasLoginWithNull()) {
			List<EOrderAction> list = OrderSqlManager.getAll();
			if (list != null && list.size() > 0) {
				for (EOrderAction order : list) {
					if (order == null) {
						continue;
					}
					Intent intent = new Intent(MyApplication.getInstance(), KnockOrderActivity.class);
					intent.putExtra("INTENT_TYPE_NAME", 10);
					intent.putExtra("orderid", order.orderid);
					intent.putExtra("hospital", order.hospital);
					intent.putExtra("btime", order.btime);
					intent.putExtra("mealName", order.mealName);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MyApplication.getInstance().startActivity(intent);
				}
			}
		}
	}

	public static String getOrderFrom(final int orderFrom) {
		String str = "";
		switch (orderFrom) {
		case 1001:
			str = "Android";
			break;
		case 1002:
			str = "iOS";
			break;
		case 2001:
			str = "微信";
			break;
		case 3001:
			str = "网站";
			break;
		case 4001:
			str = "客服";
			break;
		}
		return str;
	}
	
	public static String getUserType(final int type) {
		switch (type) {
		case 0:
			return "个体用户";
		case 20000:
			return "平台用户";
		case 30000:
			return "集团用户";
		}
		return "";
	}
}
