/*
 * Renders the full details of one order passed under "EORDER". If arguments are present,
 * onCreateView starts the detail request before initView binds the widgets that requestListener
 * later writes to. initView shows the id at once and reveals the check-in section when istake is
 * 1. On success the listener does four things: it resolves city and hospital codes through the
 * local database, turns codes into labels, toggles the invoice and check-in sections, and appends
 * one row per track. Tapping the check-in phone dials the shown number.
 */
package com.torriza.nurse.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.torriza.nurse.Constant;
import com.torriza.nurse.R;
import com.torriza.nurse.db.CitySqlManager;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.entity.ECity;
import com.torriza.nurse.entity.EHospital;
import com.torriza.nurse.entity.EOrder;
import com.torriza.nurse.entity.EOrderDetail;
import com.torriza.nurse.entity.ETrack;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.order.PckOrderOper;
import com.torriza.nurse.util.OrderUtil;
import com.mylib.log.SysPrint;
import com.mylib.util.DateUtil;
import com.mylib.util.ParseJson;
import com.mylib.util.PhoneNumberUtil;

import java.util.Collections;

/**
 * Shows one order. The order id comes from the passed EOrder at once, and the remaining fields are
 * filled when the detail request sent with HTTP_ACTION_ORDER_DETAIL answers.
 */
public class FragmentOrderDetail extends MyBaseFragment implements
		View.OnClickListener {
	/**
	 * Cached so that widgets are bound and the request is sent only on first creation.
	 */
	private View view;
	private TextView orderid;
	private TextView city;
	private TextView hospital;
	private TextView date;
	private TextView orderfrom;
	private TextView servicename;
	private TextView servicenote;
	private TextView PeiZhenType;
	private TextView payType;
	private TextView invoiceTitle;
	private TextView invoiceAddr;
	private TextView patientName;
	private TextView patientPhone;
	private TextView patientIdentityId;
	private TextView usertype;
	private TextView emergencyPhone;
	private TextView meetAddr;
	private TextView needInvoice;

	private LinearLayout trackGroup;

	private EOrder eOrder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_order_detail, container,
					false);
			// Without arguments, no request is made and eOrder stays null, so only the empty
			// layout shows.
			if (getArguments() != null) {
				eOrder = (EOrder) getArguments().getSerializable("EORDER");
				getDetail();
			}
			initView();
		} else {
			removeFromParent(view);
		}

		return view;
	}

	@Override
	public void initTitle() {
		if (mActivity == null) {
			SysPrint.out("Fragment activity is null");
			return;
		}
		hideBottomView();
		mActivity.setTitle("订单详情");
		setLeftIsBack();
		mActivity.setRightVisibility(View.INVISIBLE);
	}

	private void initView() {
		orderid = (TextView) view.findViewById(R.id.tv_orderid);
		city = (TextView) view.findViewById(R.id.tv_city);
		hospital = (TextView) view.findViewById(R.id.tv_hospital);
		date = (TextView) view.findViewById(R.id.tv_date);
		orderfrom = (TextView) view.findViewById(R.id.tv_from);
		usertype = (TextView) view.findViewById(R.id.tv_usertype);
		servicename = (TextView) view.findViewById(R.id.tv_service_name);
		servicenote = (TextView) view.findViewById(R.id.tv_service_note);

		PeiZhenType = (TextView) view.findViewById(R.id.tv_peizhen_type);
		payType = (TextView) view.findViewById(R.id.pay_type);
		needInvoice = (TextView) view.findViewById(R.id.invoice_tv);
		invoiceTitle = (TextView) view.findViewById(R.id.et_invoice_name);
		invoiceAddr = (TextView) view.findViewById(R.id.et_invoice_addr);
		patientName = (TextView) view.findViewById(R.id.tv_username);
		patientPhone = (TextView) view.findViewById(R.id.tv_user_phone);
		patientIdentityId = (TextView) view.findViewById(R.id.tv_identity_id);
		emergencyPhone = (TextView) view.findViewById(R.id.tv_emergency_phone);
		meetAddr = (TextView) view.findViewById(R.id.et_meet_addr);
		trackGroup = (LinearLayout) view.findViewById(R.id.layout_track);

		checkinSrc = (TextView) view.findViewById(R.id.tv_take_type);
		checkinName = (TextView) view.findViewById(R.id.tv_checkin_name);
		checkinPhone = (TextView) view.findViewById(R.id.tv_checkin_phone);
		// The check-in phone is the only clickable field. Its fields are declared at the end of
		// the class.
		checkinPhone.setOnClickListener(this);
		checkinFee = (TextView) view.findViewById(R.id.tv_checkin_fee);
		checkinFeeType = (TextView) view.findViewById(R.id.tv_checkin_fee_type);
		checkinNotes = (TextView) view.findViewById(R.id.tv_checkin_notes);

		if (eOrder != null) {
			orderid.setText(eOrder.orderid+"");
			// Any other istake value leaves the check-in section at its layout default.
			if (eOrder.istake == 1) {
				view.findViewById(R.id.layout_checkin).setVisibility(View.VISIBLE);
			}
		}
	}

	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onRequest() {

		}

		@Override
		public void onSuccess(String result, String url, int id, Object obj) {
			// This is the id that getDetail passes with its request. Responses with any other id
			// are ignored.
			switch (id) {
			case Constant.HTTP_ACTION_ORDER_DETAIL:
				/**
				 * 获取订单详情
				 */
				if( HttpUtil.isResponseOK(mActivity, result) ){
					EOrderDetail eOrderDetail = ParseJson.json2Object(result, EOrderDetail.class);
					if( eOrderDetail != null ){
						// An unknown city code or hospital id leaves that text as it was.
						ECity c = CitySqlManager.queryByCode(eOrderDetail.city);
						if( c != null ){
							city.setText(c.name);
						}

						EHospital h = HospitalSqlManager.queryById(eOrderDetail.hospital);
						if( h != null ){
							hospital.setText(h.name);
						}

						// btime is in seconds. A null result leaves the text unchanged.
						String strDate = DateUtil.getFormatDate(eOrderDetail.btime*1000,
								8 , "yyyy-MM-dd HH:mm");
						if( strDate != null ){
							date.setText(strDate);
						}
						
						orderfrom.setText(OrderUtil.getOrderFrom(eOrderDetail.from));
						
						usertype.setText(OrderUtil.getUserType(eOrderDetail.userfrom));
						servicename.setText(eOrderDetail.pretendname);
						servicenote.setText(eOrderDetail.remarks);
						// Shows the package name followed by the formatted money in full-width
						// parentheses.
						PeiZhenType.setText(eOrderDetail.mealName + "（" + OrderUtil.formatMoney(eOrderDetail.money) + "）" );
						// A pay type that matches none of the four constants leaves payType
						// unchanged.
						if ( eOrderDetail.paytype == Constant.PAY_TYPE_ONLINE ){
							payType.setText("线上支付");
						}
						else if ( eOrderDetail.paytype == Constant.PAY_TYPE_OFFLINE ){
							payType.setText("线下支付");
						}
						else if ( eOrderDetail.paytype == Constant.PAY_TYPE_CARD ){
							payType.setText("会员卡支付");
						}
						else if ( eOrderDetail.paytype == Constant.PAY_TYPE_GROUP ){
							payType.setText("集团支付");
						}

						// When bill is not 1, the invoice title and address keep their layout
						// visibility.
						if( eOrderDetail.bill == 1 ){
							needInvoice.setText("是");
							invoiceTitle.setVisibility(View.VISIBLE);
							invoiceAddr.setVisibility(View.VISIBLE);
							invoiceTitle.setText("发票抬头:" + eOrderDetail.invoiceName);
							invoiceAddr.setText("邮寄地址:" + eOrderDetail.invoiceAddr);
						}else{
							needInvoice.setText("否");
						}
						
						patientName.setText(eOrderDetail.name);
						patientPhone.setText(eOrderDetail.phone);
						patientIdentityId.setText(eOrderDetail.identify);
						emergencyPhone.setText(eOrderDetail.urgent);
						meetAddr.setText(eOrderDetail.address);
						if( eOrderDetail.istake == 1 ){
							// This also reveals the section when the order from the arguments did
							// not have istake set.
							view.findViewById(R.id.layout_checkin).setVisibility(View.VISIBLE);

							// Any codesrc other than 10000 or 20000 leaves the source label and
							// the contact fields as they were.
							if( eOrderDetail.codesrc == 10000 ){
								checkinSrc.setText("医院窗口");
								checkinName.setVisibility(View.GONE);
								checkinPhone.setVisibility(View.GONE);
							}else if( eOrderDetail.codesrc == 20000 ){
								checkinSrc.setText("个人票源");
								checkinName.setVisibility(View.VISIBLE);
								checkinPhone.setVisibility(View.VISIBLE);
								checkinName.setText(eOrderDetail.codename);
								checkinPhone.setText(eOrderDetail.codephone);
							}

							checkinFee.setText(OrderUtil.formatMoney(eOrderDetail.regprice));

							// Only pricetype 10000 shows "是". Any other value shows "否".
							if( eOrderDetail.pricetype == 10000 ){
								checkinFeeType.setText("是");
							}else{
								checkinFeeType.setText("否");
							}

							checkinNotes.setText(eOrderDetail.regremark);
						}
						
						if (eOrderDetail.tracks != null) {
							// Reverses the received list in place, so rows appear in the opposite
							// order. Example: tracks [A, B, C] become rows C, B, A from top to
							// bottom.
							Collections.reverse(eOrderDetail.tracks);
							for (int i = 0; i < eOrderDetail.tracks.size(); i++) {
								ETrack track = eOrderDetail.tracks.get(i);
								// Null entries are skipped without adding a row.
								if (track != null) {
									try {
										// This local view shadows the field. Each row is inflated
										// without a parent and given full width when added.
										View view = View.inflate(mActivity,
												R.layout.view_track, null);
										TextView title = (TextView) view
												.findViewById(R.id.track_title);
										TextView time = (TextView) view
												.findViewById(R.id.track_time);
										title.setText(track.text);
										// dtime is in seconds; 1000L keeps the multiplication in
										// long.
										time.setText(DateUtil
												.getFormatDate(
														track.dtime * 1000L,
														8,
														"yyyy-MM-dd HH:mm"));
										LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
										trackGroup.addView(view, lp);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onError(String msg, String url, int id, Object obj) {
			// Only the progress bar is hidden. The fields keep whatever initView put there.
			mActivity.hideProgressBar();
		}
	};

	/**
	 * Reads eOrder.orderid, so eOrder must be set first. HTTP_ACTION_ORDER_DETAIL is the id that
	 * onSuccess switches on.
	 */
	private void getDetail() {
		/**
		 * 获取订单详情
		 */
		PckOrderOper pck = new PckOrderOper();
		pck.orderid = eOrder.orderid;
		HttpUtil.post(mActivity, pck.getUrl(), pck.toDetailJson(), requestListener, Constant.HTTP_ACTION_ORDER_DETAIL);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_checkin_phone:
			// Dials whatever text is shown, which the listener sets to codephone only when codesrc
			// is 20000.
			PhoneNumberUtil.call(mActivity, checkinPhone.getText().toString());
			break;
		}
	}

	private TextView checkinSrc;
	private TextView checkinName;
	private TextView checkinPhone;
	private TextView checkinFee;
	private TextView checkinFeeType;
	private TextView checkinNotes;
}
