/*
 * Pop-up shown for a pushed order, letting the user grab or ignore it. onCreate clears the stored
 * orders and fills the views from intent extras, looking up the hospital by id. Submit shows a
 * loading dialog and posts a grab request; on success it posts an EventBus refresh and reloads
 * free time. Every outcome closes the screen. Ignore posts its request and closes at once, and
 * Back is disabled so one of the two buttons must be used.
 */
package com.torriza.nurse;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.db.OrderSqlManager;
import com.torriza.nurse.entity.EHospital;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.order.PckOrderOper;
import com.torriza.nurse.util.DialogUtil;
import com.torriza.nurse.util.GetPublicData;
import com.mylib.util.DateUtil;
import com.mylib.util.ToastUtils;

import org.simple.eventbus.EventBus;

/**
 * 抢单界面
 * 
 */
public class KnockOrderActivity extends Activity implements View.OnClickListener {

	private Dialog dialog;
	private TextView tvHospital;
	private TextView tvDate;
	private TextView tvTime;
	private TextView tvType;
	private TextView tvCount;
	/**
	 * Read from the "orderid" extra, defaulting to 0, and sent with both the grab and ignore
	 * requests.
	 */
	private long orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears all stored orders every time the pop-up opens.
		OrderSqlManager.deleteAll();
		setContentView(R.layout.view_knock_order);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		tvHospital = (TextView) findViewById(R.id.tv_hospital);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvCount = (TextView) findViewById(R.id.tv_count);
		
		try {
			int count = getIntent().getIntExtra("PushCount", 0);
			tvCount.setText(count+"人抢单");
			orderid = getIntent().getLongExtra("orderid", 0); 
			// If the hospital id is not found, the hospital field is left at its layout default.
			EHospital h = HospitalSqlManager.queryById(getIntent().getIntExtra("hospital", 0));
			if (h != null) {
				tvHospital.setText(h.name);
			}
			// btime is multiplied by 1000 before formatting, and the pattern's single space lets
			// the result split into a date part and a time part.
			String strDate = DateUtil.getFormatDate(1000 * getIntent().getLongExtra("btime", 0),8,"yyyy-MM-dd HH:mm");
			if (strDate != null) {
				String[] d = strDate.split(" ");
				if (d != null && d.length == 2) {
					tvDate.setText(d[0]);
					tvTime.setText(d[1]);
				}
			}
			tvType.setText(getIntent().getStringExtra("mealName"));
			dialog = DialogUtil.createLoadingDialog(KnockOrderActivity.this, "订单提交中...", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
	}

	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onRequest() {
		}

		@Override
		public void onSuccess(String response, String url, int actionId,
				Object obj) {
			dialog.dismiss();
			switch (actionId) {
			case Constant.HTTP_ACTION_ORDER_KNOCK:// 抢单
				// Passes null rather than this activity as the context.
				if (HttpUtil.isResponseOK(null, response)) {
					// The empty-string event goes to subscribers of the refresh-order tag.
					EventBus.getDefault().post("", "home_main_tag_refres_order");//更新定单列表
					GetPublicData.getFreeTime("all");//更新可约时间
					finish();
					ToastUtils.showText(KnockOrderActivity.this, "抢单成功", Toast.LENGTH_LONG, true);
				} else {
					ToastUtils.showText(KnockOrderActivity.this, "手慢了，订单已被抢", Toast.LENGTH_LONG, true);
					finish();
				}
				break;
			}
		}

		@Override
		public void onError(String errorMsg, String url, int actionId,
				Object obj) {
			// Any grab error is shown as the order having been taken.
			switch (actionId) {
			case Constant.HTTP_ACTION_ORDER_KNOCK:// 抢单
				ToastUtils.showText(KnockOrderActivity.this, "手慢了，订单已被抢", Toast.LENGTH_LONG, true);
				finish();
				break;
			}
			dialog.dismiss();
		}
	};

	@Override
	public void onClick(View v) {
		// A new packet is built for each click and carries only the order id.
		PckOrderOper pckOrder = new PckOrderOper();
		pckOrder.orderid = orderid;
		switch (v.getId()) {
		case R.id.btn_cancel://忽略
			// Closes without waiting for the reply; no case handles this action id, so its
			// callbacks only dismiss the dialog.
			HttpUtil.post(null, pckOrder.getUrl(), pckOrder.toIngoreJson(), requestListener, Constant.HTTP_ACTION_ORDER_INGORE);
			finish();
			break;
		case R.id.btn_submit://提交抢单指令
			dialog.show();
			HttpUtil.post(null, pckOrder.getUrl(), pckOrder.toKnockJson(), requestListener, Constant.HTTP_ACTION_ORDER_KNOCK);
			break;
		default:
			break;
		}
	}
}
