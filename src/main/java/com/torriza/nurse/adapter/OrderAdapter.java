/*
 * Binds each EOrder in the list to an order row, reusing inflated rows through a ViewHolder kept
 * in the view tag. Binding reads the hospital name from the local database, formats dates and
 * money, and turns the packed status code into a label. For completed orders a button is shown
 * that opens FragmentOrderAddCase in order_layout, with the order passed under "EOrder". An
 * exception thrown while binding is printed, and the row is returned partly filled.
 */
package com.torriza.nurse.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.nurse.Constant;
import com.torriza.nurse.R;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.entity.EHospital;
import com.torriza.nurse.entity.EOrder;
import com.torriza.nurse.fragment.order.FragmentOrderAddCase;
import com.torriza.nurse.util.OrderUtil;
import com.mylib.fragment.FragmentUtil;

import java.util.ArrayList;

public class OrderAdapter extends MyBaseAdapter<EOrder>{
	private Context context;
	private FragmentManager fragmentManager;
	public OrderAdapter(Context context,FragmentManager fragmentManager){
		this.context = context;
		this.fragmentManager = fragmentManager;
		// Starts with an empty list so getView and the counts work before any orders are added.
		list = new ArrayList<EOrder>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row; a recycled row gets its holder back
		// from the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_order, null);
			holder.orderDate = (TextView) convertView.findViewById(R.id.tv_order_date);
			holder.patientName = (TextView) convertView.findViewById(R.id.patient_name);
			holder.sex = (ImageView) convertView.findViewById(R.id.icon_sex);
			holder.isTake = (ImageView) convertView.findViewById(R.id.icon_istake);
			holder.patientHospital = (TextView)convertView.findViewById(R.id.patient_hospital);
			holder.patientDate = (TextView)convertView.findViewById(R.id.patient_date);
			holder.price = (TextView)convertView.findViewById(R.id.order_money);
			holder.status = (TextView)convertView.findViewById(R.id.status);
			holder.serviceName = (TextView)convertView.findViewById(R.id.tv_service_name);
			holder.orderFrom = (TextView)convertView.findViewById(R.id.tv_from);
			holder.btnOper = (Button)convertView.findViewById(R.id.btn_oper);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		try{
			EOrder item = list.get(position);
			if(item!=null){

				if(item.sex == Constant.SEX_UNKNOW){
					holder.sex.setVisibility(View.GONE);
				}
				if(item.sex == Constant.SEX_MAN){
					holder.sex.setVisibility(View.VISIBLE);
					holder.sex.setImageResource(R.drawable.sex_man);
				}else if (item.sex == Constant.SEX_FEMAL){
					holder.sex.setVisibility(View.VISIBLE);
					holder.sex.setImageResource(R.drawable.sex_female);
				}
					
				if(item.istake == 1){
					holder.isTake.setVisibility(View.VISIBLE);
				}else{
					holder.isTake.setVisibility(View.GONE);
				}			
				// An empty source name clears the text instead of showing the label with nothing
				// after it.
				String fromName = OrderUtil.getOrderFrom(item.from);
				if(TextUtils.isEmpty(fromName)){
					holder.orderFrom.setText("");
				}else{
					holder.orderFrom.setText("订单来源:"+fromName);
				}
				if(TextUtils.isEmpty(item.pretendname)){
					holder.serviceName.setText("");
				}else{
					holder.serviceName.setText("服务名义:"+item.pretendname);
				}
				
				holder.patientName.setText(item.name);
				// The hospital is looked up on each bind, and an unknown id shows an empty name.
				EHospital hos = HospitalSqlManager.queryById(item.hospital);
				holder.patientHospital.setText(hos==null?"":hos.name);
				holder.patientDate.setText(item.getAppointDate());
				holder.orderDate.setText(item.getOrderDate());
				holder.price.setText(OrderUtil.formatMoney(item.money));
				// Hidden first because a recycled row may still show the button from a completed
				// order; only the complete case below makes it visible.
				holder.btnOper.setVisibility(View.GONE);
				
				String status = "";
				// bit 0x200 marks a finished order; the low byte holds the state
				if(item.status != -1 && (item.status&0x200)==512){
					status = "结束";
				}else{
					// -1 is passed through unchanged, because -1 & 0xff would give 255.
					switch (item.status == -1 ? -1 : item.status&0xff) {
					case Constant.ORDER_STATUS_FINISHERROR:
						status = "出错";
						break;
					case Constant.ORDER_STATUS_NOTSTART:
						status = "未开始";
						break;
					case Constant.ORDER_STATUS_NOPAY:
						status = "未付款";
						break;
					case Constant.ORDER_STATUS_APPOINTING:
						status = "分配中";
						break;
					case Constant.ORDER_STATUS_STARTED:
						status = "已开始";
						break;	
					case Constant.ORDER_STATUS_PAUSE:
						status = "暂停中";
						break;
					case Constant.ORDER_STATUS_CANCELED:
						status = "已取消";
						break;
					case Constant.ORDER_STATUS_REPLACE:
						status = "换人中";
						break;
					case Constant.ORDER_STATUS_READYED:
						status = "已就位";
						break;
					case Constant.ORDER_STATUS_COMPLETE:
						status = "已完成";
						holder.btnOper.setVisibility(View.VISIBLE);
						// A new listener is set on every bind, so the button always acts on the
						// order at this row's current position.
						holder.btnOper.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v) {
								Bundle args = new Bundle();
								args.putSerializable("EOrder", getItem(position));
								FragmentUtil.turnToFragment(fragmentManager, FragmentOrderAddCase.class, null, R.id.order_layout, args);
							}
						});
						break;
					default:
						break;
					}				
				}
				holder.status.setText(status);
			}		
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return convertView;
	}	
	/**
	 * Caches the row's child views so findViewById runs only when a row is inflated.
	 */
	class ViewHolder{
		TextView orderDate;
		TextView orderFrom;
		TextView patientName;
		TextView patientHospital;
		TextView patientDate;
		TextView serviceName;
		ImageView sex;
		ImageView isTake;
		TextView price;
		TextView status;
		Button btnOper;
	}
}
