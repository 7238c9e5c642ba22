/*
 * Shows the locally stored order actions as a list in which each row can be ignored or grabbed.
 * The first onCreateView builds the list, fills the adapter from OrderSqlManager and marks those
 * rows read; later calls reuse the cached view without reloading. Ignore posts its request,
 * deletes the stored row and drops the list item at once. Knock shows a progress dialog, posts its
 * request and deletes the stored row; the shared requestListener then dismisses the dialog, shows
 * a toast and removes the item at the position it receives in obj.
 */
package com.torriza.nurse.fragment.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.torriza.nurse.Constant;
import com.torriza.nurse.R;
import com.torriza.nurse.adapter.MyBaseAdapter;
import com.torriza.nurse.db.HospitalSqlManager;
import com.torriza.nurse.db.OrderSqlManager;
import com.torriza.nurse.entity.EHospital;
import com.torriza.nurse.entity.EOrderAction;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.order.PckOrderOper;
import com.torriza.nurse.util.GetPublicData;
import com.mylib.fragment.BaseFragment;
import com.mylib.log.SysPrint;
import com.mylib.util.DateUtil;
import com.mylib.util.ToastUtils;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class FragmentKnockOrders extends MyBaseFragment{
	public final static String TAG_LOAD_HOSPITAL = "tag_load_hospital";
	/**
	 * Inflated once and kept, so the list and adapter survive while the fragment's view is torn
	 * down and rebuilt.
	 */
	private View view;
	private ListView listview;
	private MyAdapter adapter;
	private ArrayList<EOrderAction> datas;
	
	public FragmentKnockOrders() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first call inflates, wires the list and loads data. Later calls detach the cached
		// view from its previous parent, because a view can have only one parent, and return it
		// without reloading.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_knock_orders, container,
					false);
			initView();
			loadData();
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
			mActivity.setTitle("未抢订单");
			mActivity.setRightVisibility(View.GONE);
			setLeftIsBack();
			// The listener unregisters itself before calling back(), so a second back press does
			// not run it again.
			setOnBackListener(new BaseFragment.OnBackListener() {

				@Override
				public void onBack() {
					mIsBacked = true;
					setOnBackListener(null);
					back();
				}
			});
		}
	}


	/**
	 * Reads all stored rows synchronously, then marks them read, so opening this screen counts as
	 * having seen them.
	 */
	private void loadData(){
		adapter.setData(OrderSqlManager.getAll());
		OrderSqlManager.updateToRead();
	}

	private void initView(){
		listview = (ListView) view.findViewById(R.id.listview_ordrs);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		// The layout's empty view is shown whenever the adapter has no rows.
		listview.setEmptyView(view.findViewById(R.id.emptyview));
	}
	
	class  MyAdapter extends MyBaseAdapter<EOrderAction>{

		final String preBTime = "陪诊日期：";
		/**
		 * Out-of-range positions are ignored silently, so a stale position from a list that has
		 * already shrunk does nothing.
		 */
		public void remove(int position){
			if(position < 0 || position >= getCount()){
				return;
			}
			list.remove(position);
			notifyDataSetChanged();
			
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(mActivity, R.layout.item_order_knock,
						null);
				holder.name = (TextView) view.findViewById(R.id.patient_name);
				holder.imgSex = (ImageView) view.findViewById(R.id.icon_sex);
				holder.imgType = (ImageView) view.findViewById(R.id.icon_type);
				holder.name = (TextView) view.findViewById(R.id.patient_name);
				holder.hospital =(TextView) view.findViewById(R.id.patient_hospital);
				holder.btime = (TextView) view.findViewById(R.id.patient_date);
				holder.btnIngore = (Button) view.findViewById(R.id.btn_ingore);
				holder.btnKnock = (Button) view.findViewById(R.id.btn_knock);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final EOrderAction item = list.get(position);
			holder.name.setText(item.name);
			// The icons follow row parity, not item data: even rows get the female icon with the
			// type icon shown, odd rows the male icon with it hidden. Both branches set visibility
			// because a recycled row keeps its last state.
			if(position%2 == 0){
				holder.imgSex.setImageResource(R.drawable.sex_female);
				holder.imgType.setVisibility(View.VISIBLE);
				holder.imgType.setImageResource(R.drawable.ic_istake);
			}else{
				holder.imgSex.setImageResource(R.drawable.sex_man);
				holder.imgType.setVisibility(View.GONE);
			}
			
			// A hospital id with no local match clears the text, so a recycled row does not keep
			// the previous hospital name.
			EHospital h = HospitalSqlManager.queryById(item.hospital);
			// When the hospital id is not found locally, the hospital text is cleared.
			if(h != null){
				holder.hospital.setText(h.name);
			}else{
				holder.hospital.setText("");
			}
			// btime is in seconds and is widened to milliseconds with a long literal; for example
			// 1,700,000,000 × 1000 would overflow an int.
			String strDate = DateUtil.getFormatDate(item.btime*1000L, 8, "yyyy-MM-dd HH:mm");
			holder.btime.setText(preBTime + strDate);
			
			// Ignore does not wait for the server: the stored row and the list item go right away.
			// Its response falls into the listener's default branch, so no toast or second removal
			// follows.
			holder.btnIngore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PckOrderOper order = new PckOrderOper();
					order.orderid = item.orderid;
					// position is the one captured when this row was bound; the listener reads it
					// back from obj.
					HttpUtil.post(null, order.getUrl(), order.toIngoreJson(), requestListener, Constant.HTTP_ACTION_ORDER_INGORE,position );
					OrderSqlManager.deleteById(item.id);
					remove(position);
				}
			});
			
			// Knock deletes the stored row immediately but leaves the list item. The item is
			// removed in onSuccess whether the server accepted the grab or not, while onError only
			// shows a toast.
			holder.btnKnock.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showProgressDialog();
					PckOrderOper order = new PckOrderOper();
					order.orderid = item.orderid;
					HttpUtil.post(null, order.getUrl(), order.toKnockJson(), requestListener, Constant.HTTP_ACTION_ORDER_KNOCK,position );
					OrderSqlManager.deleteById(item.id);
				}
			});
			
			return view;
		}
		class ViewHolder {
			TextView name;
			ImageView imgSex;
			ImageView imgType;
			TextView hospital;
			TextView btime;
			Button btnIngore;
			Button btnKnock;
		}
		
	} 
	/**
	 * Shared by both buttons, but only the knock action is acted on; every other action id is
	 * ignored.
	 */
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
		
		@Override
		public void onSuccess(String response, String url, int actionId,Object obj) {
			dismissProgressDialog();
			switch (actionId) {
			case Constant.HTTP_ACTION_ORDER_KNOCK:
				// On success, an event with the tag home_main_tag_refres_order asks the home
				// screen to refresh its orders, and free time is reloaded before the toast. Any
				// other response is reported as the order already being taken.
				if (HttpUtil.isResponseOK(null, response)) {
					EventBus.getDefault().post("", "home_main_tag_refres_order");
					GetPublicData.getFreeTime("all");
					ToastUtils.showText(getActivity(), "抢单成功", Toast.LENGTH_LONG, true);
				}else{
					ToastUtils.showText(getActivity(), "手慢了，订单已被抢", Toast.LENGTH_LONG, true);
				}
				if(obj != null){
					// obj is unboxed as an Integer position; a null obj leaves the list unchanged.
					int position = (Integer) obj;
					adapter.remove(position);
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onRequest() {
		}
		
		@Override
		public void onError(String errorMsg, String url, int actionId,Object obj) {
			// The dialog is dismissed on errors too; the item stays in the list because only
			// onSuccess removes it.
			dismissProgressDialog();
			switch (actionId) {
			case Constant.HTTP_ACTION_ORDER_KNOCK:
				ToastUtils.showText(getActivity(), "手慢了，订单已被抢", Toast.LENGTH_LONG, true);
				break;
			default:
				break;
			}
		}
	};
}
