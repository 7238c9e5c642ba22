/*
 * Main tabbed screen holding three fragment tabs and a bottom tab bar, plus a banner for network,
 * login and push-connection state. onCreateView subscribes to the event bus, handles a kick-off or
 * knock intent (or else starts auto-login), requests city and hospital data, builds the views and
 * copies assets. Tab switches hide the old fragment and show the new one in one transaction, and
 * `index` always names the visible tab. Badge and banner updates arrive as tagged event-bus posts.
 * Back presses go first to the current tab's fragment, then need a second press within 2.5 seconds
 * to leave.
 */
package com.torriza.nurse;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.nurse.db.NoticeSqlManager;
import com.torriza.nurse.db.OrderSqlManager;
import com.torriza.nurse.map.BaseLocUtil;
import com.torriza.nurse.map.baidu.BaiduLocationUtil;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.util.DialogUtil;
import com.torriza.nurse.util.GetPublicData;
import com.torriza.nurse.util.PreferenceUtil;
import com.torriza.nurse.widget.ChangeColorText;
import com.mylib.fragment.BaseFragment;
import com.mylib.fragment.FragmentTab;
import com.mylib.util.AssetCopyer;
import com.mylib.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainActivity extends MyBaseActivity implements View.OnClickListener {
	public static final String TAG_BADGE_MY_UPDATE = "tag_notice_my_update";
	public static final String TAG_BADGE_MY_SHOW = "tag_notice_my_show";
	public static final String TAG_BADGE_MY_HIDE = "tag_notice_my_hide";
	public static final String TAG_STATUS = "tag_status";

	public static BaseFragment curFragment = null;
	private FragmentTransaction transaction;
	private FragmentTab[] fragments;
	/**
	 * Parallel to tabIds: entry i is the fragment container for tab button i.
	 */
	private int[] fragmentIds = { R.id.content_0, R.id.content_1, R.id.content_2 };
	private int[] tabIds = { R.id.tab_0, R.id.tab_1, R.id.tab_2 };
	
	private View buttomView;
	private Animation showAnimation;
	private Animation hideAnimation;
	private List<ChangeColorText> mTabIndicators = new ArrayList<ChangeColorText>();
	private View badgeMy;
	private View imNetView;
	private TextView imNetViewTip;
	/**
	 * Index of the visible tab; selectTab reads it as the tab to hide before overwriting it.
	 */
	private int index = 0;
	/**
	 * Time of the last back press that showed the exit hint; 0 means none yet.
	 */
	private long exitTime = 0;
	private Dialog dialog;

	@Override
	protected void onCreateView() {
		super.onCreateView();
		// Registered before login and data requests start, so the status and badge tags posted
		// later reach this activity; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		BaiduLocationUtil.getInstance().addLocFinishedListener(
				locFinishedListener);
		// 如果是被踢下线的intent，则不处理自动登录操作
		if (!handleIntent()) {
			System.out.println("dzb xxxxxx im onCreateView()");
			GetPublicData.autoLogin();
		}
		// 获取服务器数据
		GetPublicData.getCityData();
		GetPublicData.getHospitalData();

		// Must precede initView, which finds every view and fragment in this layout.
		setContent(R.layout.activity_main);
		transaction = getSupportFragmentManager().beginTransaction();
		initView();
		// index is still 0 here, so this returns at once; the initial tab was already set up by
		// initView hiding the others.
		selectTab(index);

		registerReceiver(new String[] { "com.huarenbang.mainactivity.register" });
		
		
		AssetCopyer copyer = new AssetCopyer(this);
		try {
			// A failed copy is only printed; startup goes on.
			copyer.copy();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (imNetView != null) {
			// The old listener is cleared first so only the not-logged-in state leaves the banner
			// clickable.
			imNetView.setOnClickListener(null);
			if (HttpUtil.isConnect(MainActivity.this)) {
				if (!MyApplication.hasLoginWithNull()) {
					imNetView.setVisibility(View.VISIBLE);
					if (imNetViewTip != null)
						imNetViewTip.setText("未登录");
					imNetView.setClickable(true);
					imNetView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(MainActivity.this,
									LoginActivity.class));
						}
					});
				} else {
					updateMyBadge("");
					// Logged in: the banner stays only while the push connection flag is false.
					if (MyApplication.isIMConnected) {
						imNetView.setVisibility(View.GONE);
					} else {
						imNetViewTip.setText("推送服务连接中...");
						imNetView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// No network takes priority over login state.
				imNetView.setVisibility(View.VISIBLE);
				if (imNetViewTip != null)
					imNetViewTip.setText("网络连接不可用");
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault() != null) {
			EventBus.getDefault().unregister(this);
		}
		BaiduLocationUtil.getInstance().removeLocFinishedListener(locFinishedListener);
	}

	@Subscriber(tag = MainActivity.TAG_STATUS)
	private void onNetConnectNotify(String content) {
		if (imNetView != null) {
			imNetView.setOnClickListener(null);
			if (HttpUtil.isConnect(MyApplication.getInstance())) {
				if (!MyApplication.hasLoginWithNull()) {
					imNetView.setVisibility(View.VISIBLE);
					if (imNetViewTip != null)
						imNetViewTip.setText("未登录");
					imNetView.setClickable(true);
					imNetView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(MainActivity.this,
									LoginActivity.class));
						}
					});
				} else {
					updateMyBadge("");
					if (content != null && content.contains("成功")) {
						imNetView.setVisibility(View.GONE);
					} else {
						imNetViewTip.setText("推送服务连接中...");
						imNetView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				imNetView.setVisibility(View.VISIBLE);
				if (imNetViewTip != null)
					imNetViewTip.setText("网络连接不可用");
			}
		}
	}

	@Subscriber(tag = MainActivity.TAG_BADGE_MY_UPDATE)
	private void updateMyBadge(String content) {
		// Example: 0 orders and 2 unread notices shows the badge; it hides only when both counts
		// are 0.
		if (OrderSqlManager.getNumbers() == 0
				&& NoticeSqlManager.getUnreadNum() == 0) {
			hideBadgeMy("");
		} else {
			showBadgeMy("");
		}
	}

	@Subscriber(tag = MainActivity.TAG_BADGE_MY_SHOW)
	private void showBadgeMy(String content) {
		badgeMy.setVisibility(View.VISIBLE);
	}

	@Subscriber(tag = MainActivity.TAG_BADGE_MY_HIDE)
	private void hideBadgeMy(String content) {
		badgeMy.setVisibility(View.GONE);
	}

	/**
	 * Removes itself after the first location result, so it fires once; onDestroy also removes it
	 * in case no result ever came.
	 */
	private BaseLocUtil.LocFinishedListener locFinishedListener = new BaseLocUtil.LocFinishedListener() {

		@Override
		public void onLocFinished() {
			BaiduLocationUtil.getInstance().removeLocFinishedListener(
					locFinishedListener);
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to each top-level fragment's children, to the last non-null child
		// only, scanning from the end of the list; the break stops after that one.
		List<Fragment> list = getSupportFragmentManager().getFragments();

		for (Fragment fragment : list) {
			List<Fragment> children = fragment.getChildFragmentManager()
					.getFragments();
			if (children == null)
				continue;
			for (int i = 1; i <= children.size(); i++) {
				Fragment child = children.get(children.size() - i);
				if (child != null) {
					child.onActivityResult(requestCode, resultCode, data);
					break;
				}

			}
		}
	}

	/** 初始化视图 */
	private void initView() {
		badgeMy = findViewById(R.id.tab_2_notice);
		imNetView = findViewById(R.id.view_im_net_connect);
		imNetViewTip = (TextView) imNetView.findViewById(R.id.tv_im_net_tip);
		buttomView = findViewById(android.R.id.tabhost);
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);

		int tabCount = tabIds.length;
		// fragments[i] is found by fragmentIds[i], so both arrays must keep the same length and
		// order as tabIds.
		fragments = new FragmentTab[tabCount];
		transaction = getSupportFragmentManager().beginTransaction();

		for (int i = 0; i < tabCount; i++) {
			fragments[i] = (FragmentTab) getSupportFragmentManager()
					.findFragmentById(fragmentIds[i]);
			// Every tab except the current one (0 at startup) is hidden in a single transaction.
			if (i != index) {
				transaction.hide(fragments[i]);
			}

			ChangeColorText tab = (ChangeColorText) findViewById(tabIds[i]);
			// Only the first indicator starts lit, which matches index being 0 at this point.
			if (i == 0) {
				tab.setIconAlpha(1.0f);
			}
			mTabIndicators.add(tab);
			tab.setOnClickListener(this);
		}
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
		// This broadcast restarts auto-login without recreating the activity.
		if ("com.huarenbang.mainactivity.register".equals(intent.getAction())) {
			System.out.println("dzb xxxxxx im handleReceiver()");
			GetPublicData.autoLogin();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_0:
			selectTab(0);
			break;
		case R.id.tab_1:
			// Without a login, hasLogin opens LoginActivity and the current tab stays selected.
			if(MyApplication.hasLogin(MainActivity.this)) {
				selectTab(1);
			}
			break;
		case R.id.tab_2:
			selectTab(2);
			break;
		}
	}

	/** 选择某一button */
	public void selectTab(int index) {
		// Reselecting the visible tab does nothing, so its fragment is not reset to its home page.
		if (this.index == index)
			return;

		transaction = getSupportFragmentManager().beginTransaction();
		fragments[index].toHomeFragment();
		// Hides the tab still named by this.index, which is why the field is updated only at the
		// end.
		transaction.hide(fragments[this.index]);
		transaction.show(fragments[index]);
		// State-loss commits let a switch happen even after the activity state has been saved,
		// without throwing.
		transaction.commitAllowingStateLoss();

		fragments[index].setTitle();
		// All indicators go dark, then the chosen one is lit.
		resetOtherTabs();

		mTabIndicators.get(index).setIconAlpha(1.0f);

		this.index = index;
	}

	/**
	 * 重置其他的TabIndicator的颜色
	 */
	private void resetOtherTabs() {
		for (int i = 0; i < mTabIndicators.size(); i++) {
			mTabIndicators.get(i).setIconAlpha(0f);
		}
	}

	/** 显示底部视图 */
	public void showBottomView() {
		// The animation runs only on a real change, so repeated calls don't replay it.
		if (buttomView.getVisibility() != View.VISIBLE) {
			buttomView.startAnimation(showAnimation);
			buttomView.setVisibility(View.VISIBLE);
		}
	}

	/** 隐藏底部视图 */
	public void hideBottomView() {
		if (buttomView.getVisibility() == View.VISIBLE) {
			buttomView.startAnimation(hideAnimation);
			buttomView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// A fragment that handles back itself (returns true) stops here; otherwise isLeave decides
		// whether to exit.
		if (!fragments[index].back() && isLeave()) {
			MyApplication.locked = true;
			super.onBackPressed();
		}
	}

	private boolean isLeave() {
		// Example: press at 10000 ms shows the hint and stores 10000; a press at 11500 (1500 ≤
		// 2500) exits; a press at 13000 instead shows the hint again and restarts the window.
		if (System.currentTimeMillis() - exitTime > 2500) {
			ToastUtils.showText(this, R.string.logout_hint, Toast.LENGTH_SHORT, true, -1);
			exitTime = System.currentTimeMillis();
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// handleIntent reads getIntent(), so without this the older intent would be handled again.
		setIntent(intent);
		handleIntent();
	}

	private boolean handleIntent() {
		boolean result = false;
		Intent intent = getIntent();
		// -1 when the extra is missing, which matches neither case and returns false.
		int type = intent.getIntExtra(Constant.INTENT_TYPE_NAME, -1);
		switch (type) {
		case Constant.INTENT_TYPE_KNOCK:
			// Reuses the incoming intent with its extras, sending it on to KnockOrderActivity; the
			// result stays false, so auto-login still runs.
			intent.setClass(this, KnockOrderActivity.class);
			startActivity(intent);
			break;
		case Constant.INTENT_TYPE_KICKOFF:// 多点登录
			final String msg = intent.getStringExtra("kickoffText");
			// The listeners read the dialog field when clicked, which is after it has been
			// assigned below.
			dialog = DialogUtil.createKickOffDialog(MainActivity.this, msg,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirm: posts logout, clears the saved auto-login value, drops the
							// in-memory account, and opens the login screen.
							dialog.dismiss();
							EventBus.getDefault().post("",
									"home_main_tag_logout");
							// 清空自动登录数据
							PreferenceUtil.saveString(
									MainActivity.this,
									"LoginMM", "");
							MyApplication.setAccount(null);
							startActivity(new Intent(
									MainActivity.this,
									LoginActivity.class));
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Dismiss: closes this screen instead of logging in again.
							finish();
						}
					});
			dialog.show();
			result = true;
			break;
		}
		return result;
	}
}
