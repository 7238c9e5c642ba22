/*
 * Notice hub with two entries, system notices and order-cancel notices, each showing its latest
 * message, time and unread count. loadDataFromDB reads these from NoticeSqlManager every time
 * onCreateView returns the view, including when the user comes back from a list. Tapping an entry
 * hides its badge and opens FragmentNoticOrderCancel with a title and a notice type in the bundle,
 * and that fragment lists the notices of that type and marks them read.
 */
package com.torriza.nurse.fragment.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torriza.nurse.Constant;
import com.torriza.nurse.R;
import com.torriza.nurse.db.NoticeSqlManager;
import com.torriza.nurse.entity.push.ENoticeEntity;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.mylib.fragment.BaseFragment;
import com.mylib.fragment.FragmentUtil;
import com.mylib.log.SysPrint;
import com.mylib.util.DateUtil;
import com.mylib.widget.MessageItemView;

public class FragmentNotices extends MyBaseFragment implements
		View.OnClickListener {

	private View view;
	private MessageItemView itemSystem, itemOrderCancel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my_notice, container,
					false);
			initView();
		} else {
			removeFromParent(view);
		}
		// Runs outside the if so the entries are refreshed each time the view is returned, not
		// only when it is first inflated.
		loadDataFromDB();
		return view;
	}

	@Override
	public void initTitle() {
		if (mActivity == null) {
			SysPrint.out("Fragment activity is null");
			return;
		}
		hideBottomView();
		mActivity.setTitle(R.string.notice);
		mActivity.setRightVisibility(View.GONE);
		setLeftIsBack();
		setOnBackListener(new BaseFragment.OnBackListener() {
			@Override
			public void onBack() {
				mIsBacked = true;
				setOnBackListener(null);
				back();
			}
		});
	}

	private void initView() {
		itemSystem = (MessageItemView)view.findViewById(R.id.item_system);
		itemOrderCancel = (MessageItemView)view.findViewById(R.id.item_order_cancel);
		itemSystem.setOnClickListener(this);
		itemOrderCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = null;
		Class<? extends Fragment> fragmentClass = null;
		switch (v.getId()) {
		case R.id.item_system:
			fragmentClass = FragmentNoticOrderCancel.class;
			bundle = new Bundle();
			bundle.putString("TITLE", getResources().getString(R.string.notice_system));
			// 系统通知类型
			bundle.putInt("TYPE", Constant.PUSH_TYPE_ACTIVE);
			// The badge is hidden as soon as the entry is tapped, before the opened list marks
			// these notices read.
			itemSystem.setBadgeVisibility(View.GONE);
			break;
		case R.id.item_order_cancel:
			fragmentClass = FragmentNoticOrderCancel.class;
			bundle = new Bundle();
			bundle.putString("TITLE", getResources().getString(R.string.notice_order_cancel));
			// 订单取消通知类型
			bundle.putInt("TYPE", Constant.PUSH_TYPE_ORDER_CANCEL);
			itemOrderCancel.setBadgeVisibility(View.GONE);
			break;
		}

		if (null != fragmentClass) {
			// The bundle carries "TITLE" and "TYPE", the keys FragmentNoticOrderCancel reads.
			FragmentUtil.turnToFragment(mFragmentManager, fragmentClass,
					null, R.id.my_layout, bundle);
		}
	}

	private void loadDataFromDB(){
		ENoticeEntity system = NoticeSqlManager.queryLastestNotice(Constant.PUSH_TYPE_ACTIVE);
		// When no notice of this type is stored, the entry keeps its layout defaults.
		if(null != system){
			int unReadNum = NoticeSqlManager.getUnreadNum(Constant.PUSH_TYPE_ACTIVE);
			// The badge text is set only for a positive count, e.g. 3 unread notices show "3".
			if(unReadNum > 0){
				itemSystem.setBadgeText(""+unReadNum);
			}
			itemSystem.setSubTitle(system.message);
			// Seconds are converted to milliseconds before formatting, e.g. 120 becomes 120000.
			itemSystem.setTime(DateUtil.getFormatDate(system.date * 1000L, 8, "yyyy-MM-dd HH:mm"));			
		}
		
		ENoticeEntity orderCancel = NoticeSqlManager.queryLastestNotice(Constant.PUSH_TYPE_ORDER_CANCEL);
		if(null != orderCancel){
			int unReadNum = NoticeSqlManager.getUnreadNum(Constant.PUSH_TYPE_ORDER_CANCEL);
			if(unReadNum > 0){
				itemOrderCancel.setBadgeText(""+unReadNum);
			}
			
			String message = orderCancel.message;
			// Empty messages leave the subtitle unchanged; otherwise each '&' becomes a space, so
			// "a&b" shows as "a b", whereas the list screen turns it into a line break.
			if(!TextUtils.isEmpty(message)){
				itemOrderCancel.setSubTitle(message.replace("&", " "));
			}
			itemOrderCancel.setTime(DateUtil.getFormatDate(orderCancel.date * 1000L, 8, "yyyy-MM-dd HH:mm"));	
		}
	}
}
