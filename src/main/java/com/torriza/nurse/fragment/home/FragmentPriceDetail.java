/*
 * Shows an order's price breakdown, parsed from a JSON string stored in the fragment arguments
 * under "JSON". The parsed paytype picks one of two view stubs. Paytype 1 or 2 inflates the fee
 * layout, which fillFee fills; any other value inflates the no-fee layout, which fillUnFee fills.
 * Both paths then set the service-time row. Leaving by back first reloads the home calendar's free
 * days.
 */
package com.torriza.nurse.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.torriza.nurse.R;
import com.torriza.nurse.entity.EPriceDetail;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.torriza.nurse.util.GetPublicData;
import com.torriza.nurse.util.OrderUtil;
import com.mylib.BaseActivity;
import com.mylib.log.SysPrint;
import com.mylib.util.ParseJson;

public class FragmentPriceDetail extends MyBaseFragment {

	private View view;
	private EPriceDetail order;

	private TextView tvName;
	private TextView tvServiceTime;
	private TextView tvPrice;
	private TextView tvDiscount;
	private TextView tvLessMoney;
	private TextView tvPayType;
	private TextView tvTotalTime;
	private TextView tvOverTimeLen;
	private TextView tvOverTimeMoney;
	private TextView tvRealMoney;
	private TextView tvPayedMoney;
	private TextView tvNeedMoney;

	private TextView tvCheckinFee;
	private TextView tvCheckinFeeType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.view_pay, container, false);
			// Without arguments, or with JSON that does not parse, the empty layout is returned
			// and initView is skipped.
			if (getArguments() != null) {
				order = ParseJson.json2Object(
						getArguments().getString("JSON"),
						EPriceDetail.class);
				if (order != null) {
					initView();
				}
			}
		} else {
			removeFromParent(view);
		}
		return view;
	}

	@Override
	public void initTitle() {
		if (mActivity == null) {
			SysPrint.out("Fragment activity is null");
		} else {
			hideBottomView();
			mActivity.setTitle("清单");
			setLeftIsBack();
			mActivity.setRightVisibility(View.GONE);
			// The handler reloads free days under the home calendar's tag, clears itself, then
			// calls back().
			mActivity.setOnBackPressedListener(new BaseActivity.OnBackPressedListener() {

				@Override
				public void onBackPressed() {
					GetPublicData.getFreeTime(FragmentHomeMain.TAG_CALENDAR);
					mActivity.setOnBackPressedListener(null);
					back();
				}
			});
		}
	}

	private void initView() {
		// A ViewStub can be inflated only once; initView runs only for a freshly inflated view, so
		// each stub is inflated at most once.
		if (order.paytype == 1 || order.paytype == 2) {
			// 有费用信息
			ViewStub stub = (ViewStub) view.findViewById(R.id.stub_fee);
			stub.inflate();

			tvName = (TextView) view.findViewById(R.id.meal_name);
			tvPrice = (TextView) view.findViewById(R.id.meal_price);
			tvDiscount = (TextView) view.findViewById(R.id.meal_discount);
			tvLessMoney = (TextView) view.findViewById(R.id.less_money);
			tvTotalTime = (TextView) view.findViewById(R.id.totaltime_len);
			tvOverTimeLen = (TextView) view.findViewById(R.id.overtime_len);
			tvOverTimeMoney = (TextView) view.findViewById(R.id.overtime_money);
			tvRealMoney = (TextView) view.findViewById(R.id.real_money);
			tvPayedMoney = (TextView) view.findViewById(R.id.payed_money);
			tvNeedMoney = (TextView) view.findViewById(R.id.need_money);
			fillFee();
		} else {
			// 无费用信息
			ViewStub stub = (ViewStub) view.findViewById(R.id.stub_unfee);
			stub.inflate();

			tvPayType = (TextView) view.findViewById(R.id.pay_type);
			tvCheckinFee = (TextView) view.findViewById(R.id.checkin_fee);
			tvCheckinFeeType = (TextView) view
					.findViewById(R.id.checkin_fee_type);
			fillUnFee();
		}
		tvServiceTime = (TextView) view.findViewById(R.id.service_time);
		tvServiceTime.setText(order.getStartTime() + " - "
				+ order.getEndTime());
	}

	private void fillFee() {
		tvName.setText(order.mealName);
		tvPrice.setText(OrderUtil.formatMoney(order.price));
		tvDiscount.setText(OrderUtil.formatDiscount(order.discount));
		tvLessMoney.setText(OrderUtil.formatMoney(order.reduce));
		// totalTime and overtimeLen are multiplied by 60 before formatting, so they are handled as
		// minutes: 95 becomes 5700 s, shown as 01:35:00.
		tvTotalTime.setText(formatSeconds(order.totalTime * 60));
		tvOverTimeLen.setText(formatSeconds(order.overtimeLen * 60));
		tvOverTimeMoney.setText(OrderUtil.formatMoney(order.overtimeMoney));
		tvRealMoney.setText(OrderUtil.formatMoney(order.money));
		tvPayedMoney.setText(OrderUtil.formatMoney(order.payedMoney));
		tvNeedMoney.setText(OrderUtil.formatMoney(order.needMoney));
	}

	private void fillUnFee() {
		// 支付方式
		if (order.paytype == 1) {
			tvPayType.setText("线上支付");
		} else if (order.paytype == 2) {
			tvPayType.setText("线下支付");
		} else if (order.paytype == 4) {
			tvPayType.setText("会员卡支付");
		} else if (order.paytype == 3) {
			tvPayType.setText("集团支付");
		}
		// 登记费信息
		tvCheckinFee.setText(OrderUtil.formatMoney(order.regprice));
		// A way value other than 10000 or 20000 leaves the fee-type text unchanged.
		if (order.way == 10000) {
			tvCheckinFeeType.setText("垫付");
		} else if (order.way == 20000) {
			tvCheckinFeeType.setText("代收");
		}
	}

	/**
	 * Hours are not wrapped at 24, and each part is padded to two digits: 90061 s gives hour 25,
	 * then 61 s left gives min 1 and sec 1, shown as 25:01:01.
	 */
	private String formatSeconds(long secs) {
		// 格式化为 hh:mm:ss
		int hour = (int) (secs / 3600);
		int min = (int) ((secs - (hour * 3600)) / 60);
		int sec = (int) (secs % 60);
		String time;
		time = (hour < 10 ? ("0" + hour) : hour) + ":";// 时
		time += (min < 10 ? ("0" + min) : min) + ":";// 分
		time += (sec < 10 ? ("0" + sec) : sec);// 秒
		return time;
	}
}
