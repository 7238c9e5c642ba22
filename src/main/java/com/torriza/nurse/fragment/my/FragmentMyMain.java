/*
 * The "my" tab page keeps its view after the first inflate and returns it on later onCreateView
 * calls. The name, head picture and two badges are refreshed in onResume, in initTitle, and
 * whenever an EventBus post tagged TAG_BADGE_MY_SHOW arrives. Badge counts come from the notice
 * and order tables. Tapping an entry opens the matching fragment in my_layout, and most entries
 * first pass a login check.
 */
package com.torriza.nurse.fragment.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.nurse.MainActivity;
import com.torriza.nurse.MyApplication;
import com.torriza.nurse.R;
import com.torriza.nurse.db.NoticeSqlManager;
import com.torriza.nurse.db.OrderSqlManager;
import com.torriza.nurse.entity.EAccount;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.mylib.fragment.FragmentUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 我的：护士的姓名、头像，以及消息、未抢订单、评价、医院、推荐码、设置各入口。
 */
public class FragmentMyMain extends MyBaseFragment implements View.OnClickListener {

	private View view;
	private ImageView imgHead;
	private TextView tvName;
	private TextView badgeNotice, badgeKnock;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The registration lasts until onDestroy, so tagged posts reach updateBadge for as long as
		// the fragment exists.
		EventBus.getDefault().register(this);
		// The view is kept in a field and reused. On later calls it is detached from its old
		// parent so it can be returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my_home, container, false);
			imgHead = (ImageView) view.findViewById(R.id.img_head);
			tvName = (TextView) view.findViewById(R.id.tv_name);
			// Each item layout holds its own badge view, so the lookup is scoped to that item.
			badgeNotice = (TextView) view.findViewById(R.id.item_notice).findViewById(R.id.badge);
			badgeKnock = (TextView) view.findViewById(R.id.item_knock).findViewById(R.id.badge);
			int[] items = { R.id.item_notice, R.id.item_knock, R.id.item_comment,
					R.id.item_hospital, R.id.item_mycode, R.id.item_setting };
			for (int id : items) {
				view.findViewById(id).setOnClickListener(this);
			}
		} else {
			removeFromParent(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUser();
		// The empty string only fills the parameter of the event method; its value is never read.
		updateBadge("");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void initTitle() {
		showBottomView();
		mActivity.setTitle(R.string.tab_my);
		mActivity.setLeftVisibility(View.GONE);
		mActivity.setLeftIconVisibility(View.GONE);
		mActivity.setRightVisibility(View.GONE);
		updateUser();
		updateBadge("");
		// 从消息、未抢订单返回时，底部“我的”的角标随之更新
		if (isVisible()) {
			EventBus.getDefault().post("", MainActivity.TAG_BADGE_MY_UPDATE);
		}
	}

	private void updateUser() {
		if (view == null) {
			return;
		}
		// The login check runs before getAccount is used. Without a login, the default text and
		// icon replace any earlier picture.
		if (MyApplication.hasLoginWithNull()) {
			EAccount account = MyApplication.getAccount();
			tvName.setText(account.name);
			// An empty headUrl leaves whatever picture the view already shows.
			if (!TextUtils.isEmpty(account.headUrl)) {
				MyApplication.displayImage(account.headUrl, imgHead);
			}
		} else {
			tvName.setText("未登录");
			imgHead.setImageResource(R.drawable.icon_user);
		}
	}

	/**
	 * Reached both by EventBus posts tagged TAG_BADGE_MY_SHOW and by direct calls; the String
	 * parameter carries nothing that is used.
	 */
	@SuppressWarnings("unused")
	@Subscriber(tag = MainActivity.TAG_BADGE_MY_SHOW)
	private void updateBadge(String msg) {
		if (view == null) {
			return;
		}
		showCount(badgeNotice, NoticeSqlManager.getUnreadNum());
		showCount(badgeKnock, OrderSqlManager.getNumbers());
	}

	private void showCount(TextView badge, int count) {
		badge.setText(String.valueOf(count));
		// A count of zero or less hides the badge.
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Stays null for any other id and whenever a login check returns false, so nothing opens.
		Class<? extends Fragment> fragmentClass = null;
		switch (v.getId()) {
		case R.id.item_notice:
			fragmentClass = FragmentNotices.class;
			break;
		case R.id.item_knock:
			if (MyApplication.hasLogin(mActivity)) {
				fragmentClass = FragmentKnockOrders.class;
			}
			break;
		case R.id.item_comment:
			if (MyApplication.hasLogin(mActivity)) {
				fragmentClass = FragmentMyComments.class;
			}
			break;
		case R.id.item_hospital:
			if (MyApplication.hasLogin(mActivity)) {
				fragmentClass = FragmentMyHospitals.class;
			}
			break;
		case R.id.item_mycode:
			if (MyApplication.hasLogin(mActivity)) {
				fragmentClass = FragmentMyCode.class;
			}
			break;
		case R.id.item_setting:
			// Settings, like notices, opens without a login check.
			fragmentClass = FragmentMySetting.class;
			break;
		}
		if (fragmentClass != null) {
			FragmentUtil.turnToFragment(mFragmentManager, fragmentClass, null,
					R.id.my_layout, null);
		}
	}
}
