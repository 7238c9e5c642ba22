/*
 * Drives the home screen: a scroll view with up to two running-order panels and a month calendar
 * of free days. Data arrives two ways: HTTP posts answered through the shared requestListener,
 * which switches on action id, and EventBus messages by tag. Those messages trigger reloads on
 * login or refresh, reset the screen on logout, and deliver the free-day list. The inflated view
 * is kept and reused, so initView and the first loads run only when it is first created.
 * freeCalendars is shared by the calendar adapter, the upload in refreshAndUploadFreeTime and
 * month changes.
 */
package com.torriza.nurse.fragment.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.torriza.nurse.Constant;
import com.torriza.nurse.MyApplication;
import com.torriza.nurse.R;
import com.torriza.nurse.ServiceStandardActivity;
import com.torriza.nurse.entity.EBaseOrderList;
import com.torriza.nurse.entity.ECalendar;
import com.torriza.nurse.entity.EOrderList;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.msgedit.PckFreeDate;
import com.torriza.nurse.net.pck.order.PckCalendarOrder;
import com.torriza.nurse.net.pck.order.PckHomeOrder;
import com.torriza.nurse.util.DialogUtil;
import com.torriza.nurse.util.GetPublicData;
import com.torriza.nurse.widget.TimerOrder;
import com.torriza.nurse.widget.calendar.CalendarView;
import com.mylib.fragment.FragmentUtil;
import com.mylib.util.ParseJson;

import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FragmentHomeMain extends MyBaseFragment implements View.OnClickListener {

	public static final String TAG_LOGIN = "home_main_tag_login";
	public static final String TAG_LOGOUT = "home_main_tag_logout";
	public static final String TAG_REFRES_ORDER = "home_main_tag_refres_order";
	public static final String TAG_REFRES_FREETIME = "home_main_tag_refres_freetime";
	public static final String TAG_CALENDAR = "home_main_free_calendar";

	private ScrollView view;

	private FragmentTransaction transaction;
	// 日历相关视图、数据
	private View titleCalendar;
	private TextView tvDate;
	private ImageView calendarEdit;
	private CalendarView calendarView;
	/**
	 * Free-day entries after filter has removed repeated daytimes; updateFreeTime replaces the
	 * whole list, and it is reapplied to the adapter after each month change.
	 */
	private ArrayList<ECalendar> freeCalendars = new ArrayList<ECalendar>();
	// 日历订单正在加载
	private boolean lockCalendarOrderLoad = false;
	// 刷新订单
	private ImageView imgRefreshOrder;
	// 无订单view
	private TextView emptyOrder;
	// 已付款未完成服务订单标题
	private TextView titleOrder;
	// 已付款未完成服务订单内容
	private TimerOrder order1Content;
	/**
	 * The first order of the home-order response goes to order1Content and the second to
	 * order2Content.
	 */
	private TimerOrder order2Content;

	private View layoutOrder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		// The view outlives the fragment's view cycle, so a revisit only detaches it from its old
		// parent; returning a view that still has a parent to a new container would throw
		// IllegalStateException.
		if (view == null) {
			view = (ScrollView) inflater.inflate(R.layout.fragment_home_main,
					container, false);
			initView();
			// Signed-out users get no requests here; the login event runs the same two loads
			// later.
			if (MyApplication.hasLoginWithNull()) {
				loadOrders();
				GetPublicData.getFreeTime(TAG_CALENDAR);
			}
		} else {
			removeFromParent(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		// Panels hidden by logout, or because fewer than two orders came back, are not resumed;
		// onPause uses the same visibility test.
		if (MyApplication.hasLoginWithNull()) {
			if (order1Content != null
					&& order1Content.getVisibility() == View.VISIBLE) {
				order1Content.onResume();
			}
			if (order2Content != null
					&& order2Content.getVisibility() == View.VISIBLE) {
				order2Content.onResume();
			}
		}
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (calendarView != null) {
			calendarView.onDetach();
		}
	};

	@Override
	public void onPause() {
		if (order1Content != null
				&& order1Content.getVisibility() == View.VISIBLE) {
			order1Content.onPause();
		}
		if (order2Content != null
				&& order2Content.getVisibility() == View.VISIBLE) {
			order2Content.onPause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreateView.
		EventBus.getDefault().unregister(this);
	}

	@SuppressWarnings("unused")
	@Subscriber(tag = TAG_LOGIN)
	private void login(String msg) {
		loadOrders();
		GetPublicData.getFreeTime(TAG_CALENDAR);
	}

	@SuppressWarnings("unused")
	@Subscriber(tag = TAG_LOGOUT)
	private void logout(String msg) {
		// Returns the screen to its signed-out look. emptyOrder has no null check, so this relies
		// on initView having run.
		if (order1Content != null) {
			order1Content.setVisibility(View.GONE);
		}
		if (order2Content != null) {
			order2Content.setVisibility(View.GONE);
		}
		emptyOrder.setVisibility(View.VISIBLE);
		freeCalendars.clear();
		// filter passes null straight through, so freeCalendars becomes null and the adapter is
		// given null.
		updateFreeTime(null);
	}

	@SuppressWarnings("unused")
	@Subscriber(tag = TAG_REFRES_FREETIME)
	private void refreshAndUploadFreeTime(long[] orderid) {
		if (orderid == null || orderid.length < 2) {
			return;
		}
		ECalendar clickCalendar = calendarView.getClickECalendar();
		for (ECalendar calendar : freeCalendars) {
			if (calendar.daytime == clickCalendar.daytime) {
				calendar.morder = orderid[0];
				calendar.aorder = orderid[1];
			}
		}
		updateFreeTime(freeCalendars);
		PckFreeDate pck = new PckFreeDate();
		pck.days = freeCalendars;
		// The whole list is uploaded, not just the changed day. This action id has no case in
		// requestListener, so its response is dropped.
		HttpUtil.post(null, pck.getUrl(), pck.toJson(), requestListener, Constant.HTTP_ACTION_UPLOAD_FREEDATE);
	}

	/**
	 * Assigns every view field that the listener, the subscribers and onClick use later, so it
	 * must run right after inflation and before any request is answered.
	 */
	private void initView() {
		view.findViewById(R.id.title_fwgf).setOnClickListener(this);
		view.findViewById(R.id.tv_month_pre).setOnClickListener(this);
		view.findViewById(R.id.tv_month_next).setOnClickListener(this);

		titleOrder = (TextView) view.findViewById(R.id.title_order);
		layoutOrder = view.findViewById(R.id.layout_order);
		order1Content = (TimerOrder) view.findViewById(R.id.order_1);
		order2Content = (TimerOrder) view.findViewById(R.id.order_2);
		// The two TimerOrder panels get distinct prefixes.
		order1Content.setSavePre("order1Content_");
		order2Content.setSavePre("order2Content_");
		titleOrder.setOnClickListener(this);
		emptyOrder = (TextView) view.findViewById(R.id.empty_order);
		imgRefreshOrder = (ImageView) view.findViewById(R.id.tv_refresh);
		imgRefreshOrder.setOnClickListener(this);

		titleCalendar = view.findViewById(R.id.title_calendar);
		tvDate = (TextView) view.findViewById(R.id.tv_date);
		calendarEdit = (ImageView) view.findViewById(R.id.title_2_edit);
		calendarView = (CalendarView) view.findViewById(R.id.calendarview);

		titleCalendar.setOnClickListener(this);
		calendarEdit.setOnClickListener(this);

		calendarView.setClickable(true);
		calendarView.setShowTip(false);
		calendarView
				.setOnCalendarChangeListener(new CalendarView.OnCalendarChangeListener() {
					@Override
					public void onClickListener(int year, int month, int day,
							long mills) {
						// Collects the clicked day's non-zero order ids in the order morder,
						// aorder, norder; a day with none sends nothing. Example: morder 5, aorder
						// 0, norder 9 posts [5, 9].
						ECalendar clickCalendar = calendarView
								.getClickECalendar();
						if (clickCalendar != null) {
							PckCalendarOrder pck = new PckCalendarOrder();
							pck.orderids = new ArrayList<Long>();
							if (clickCalendar.morder > 0) {
								pck.orderids.add(clickCalendar.morder);
							}
							if (clickCalendar.aorder > 0) {
								pck.orderids.add(clickCalendar.aorder);
							}
							if (clickCalendar.norder > 0) {
								pck.orderids.add(clickCalendar.norder);
							}
							if (pck.orderids.size() > 0 && !lockCalendarOrderLoad) {
								// While a day's orders load, other taps send nothing. This flag is
								// cleared again in both onSuccess and onError for this action.
								lockCalendarOrderLoad = true;
								HttpUtil.post(null, pck.getUrl(), pck.toJson(),
										requestListener, Constant.HTTP_ACTION_ORDER_BASE_INFO);
							}
						}
					}

					@Override
					public void onCalendarChanged(int year, int newMonth,
							int oldMonth) {
						// The label is year-MM: month 3 shows as 03, month 11 as 11. Free days are
						// then reapplied to whichever adapter is current after the change.
						tvDate.setText(year
								+ "-"
								+ (newMonth < 10 ? ("0" + newMonth) : newMonth));
						calendarView.getCurrentCalendarAdapter().setFreeDate(
								freeCalendars);
					}
				});
		// Sets the first label with the same year-MM format used in onCalendarChanged.
		tvDate.setText(calendarView.getCurrentYear()
				+ "-"
				+ (calendarView.getCurrentMonth() < 10 ? ("0" + calendarView
						.getCurrentMonth()) : calendarView.getCurrentMonth()));
	}

	@Override
	public void initTitle() {
		// The reused view keeps its old scroll offset, so it is scrolled back to the top each time
		// the title is set up.
		showBottomView();
		mActivity.setTitle(R.string.app_name);
		mActivity.setLeftVisibility(View.GONE);
		mActivity.setLeftIconVisibility(View.GONE);
		mActivity.setRightVisibility(View.GONE);
		view.scrollTo(0, 0);
	}

	private void loadOrders() {
		PckHomeOrder pck = new PckHomeOrder();
		// This action fills the order panels in onSuccess. Unlike the calendar requests, it passes
		// the activity to HttpUtil.post.
		HttpUtil.post(mActivity, pck.getUrl(), pck.toJson(), requestListener,
				Constant.HTTP_ACTION_ORDER_HOME);
	}

	@Override
	public void onClick(View v) {
		// Only the edit icon opens a fragment; the other cases act directly and leave
		// fragmentClass null.
		Class<? extends Fragment> fragmentClass = null;
		switch (v.getId()) {
		case R.id.tv_refresh:
			if (MyApplication.hasLoginWithNull()) {
				loadOrders();
			}
			break;
		case R.id.title_fwgf:
			startActivity(new Intent(getActivity(), ServiceStandardActivity.class));
			break;
		case R.id.title_2_edit:
			// The login check for the editor uses hasLogin with the activity, unlike the refresh
			// case.
			if (MyApplication.hasLogin(mActivity)) {
				fragmentClass = FragmentFreeTimeEdit.class;
			}
			break;
		case R.id.tv_month_pre:
			calendarView.preMonth();
			break;
		case R.id.tv_month_next:
			calendarView.nextMonth();
			break;
		default:
			break;
		}
		if (fragmentClass != null) {
			FragmentUtil.turnToFragment(mFragmentManager, fragmentClass, null,
					R.id.home_layout, null);
		}
	}

	@SuppressWarnings("unused")
	@Subscriber(tag = TAG_REFRES_ORDER)
	private void refreshOrder(String msg) {
		loadOrders();
		GetPublicData.getFreeTime(TAG_CALENDAR);
	}

	/**
	 * refresh free calendar info
	 */
	@SuppressWarnings("unused")
	@Subscriber(tag = TAG_CALENDAR)
	private void updateFreeTime(ArrayList<ECalendar> list) {
		freeCalendars = filter(list);
		calendarView.getCurrentCalendarAdapter().setFreeDate(freeCalendars);
	}

	/**
	 * Keeps the first entry for each daytime and preserves list order: daytimes [A, B, A] give [A,
	 * B]. Null and lists of zero or one element come back as the same object, and any exception
	 * returns the unfiltered input.
	 */
	private ArrayList<ECalendar> filter(ArrayList<ECalendar> list) {
		ArrayList<ECalendar> result = new ArrayList<ECalendar>();
		HashMap<Long, ECalendar> map = new HashMap<Long, ECalendar>();
		if (list == null || list.size() <= 1) {
			result = list;
		} else {
			try {
				for (ECalendar eCalendar : list) {
					if (!map.containsKey(eCalendar.daytime)) {
						map.put(eCalendar.daytime, eCalendar);
						result.add(eCalendar);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = list;
			}
		}
		return result;
	}

	/**
	 * Shared by every post in this class. Action ids other than ORDER_HOME and ORDER_BASE_INFO
	 * match no case in either switch.
	 */
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onRequest() {
		}

		@Override
		public void onError(String result, String url, int actionId, Object obj) {
			// The progress bar is hidden for every failed action.
			mActivity.hideProgressBar();
			switch (actionId) {
			case Constant.HTTP_ACTION_ORDER_HOME:
				// A failed reload keeps panels already on screen; the empty text appears only when
				// neither panel is visible.
				if (order1Content.getVisibility() != View.VISIBLE
						&& order2Content.getVisibility() != View.VISIBLE) {
					emptyOrder.setVisibility(View.VISIBLE);
				}
				break;
			case Constant.HTTP_ACTION_ORDER_BASE_INFO:// 获取日历上的订单信息
				lockCalendarOrderLoad = false;
				break;
			}
		}

		@Override
		public void onSuccess(String result, String url, int actionId, Object obj) {
			switch (actionId) {
			case Constant.HTTP_ACTION_ORDER_BASE_INFO:// 获取日历上的订单信息
				lockCalendarOrderLoad = false;
				if (HttpUtil.isResponseOK(null, result)) {
					EBaseOrderList orderList = ParseJson.json2Object(result,
							EBaseOrderList.class);
					if (orderList != null && orderList.list != null
							&& orderList.list.size() > 0) {
						Dialog dialog = DialogUtil.createOrderAbstractDialog(
								mActivity, orderList.list,
								calendarView.getClickECalendar());
						// isVisible stops the dialog from appearing if the user has left this
						// screen while the request ran.
						if (dialog != null && isVisible()) {
							dialog.show();
						}
					}
				}
				break;
			// 获取自己订单数据
			case Constant.HTTP_ACTION_ORDER_HOME:
				if (HttpUtil.isResponseOK(mActivity, result)) {
					EOrderList list = ParseJson.json2Object(result,
							EOrderList.class);
					if (list != null && list.list != null) {
						// The first panel always gets true as its last fillData argument and the
						// second gets false.
						if (list.list.size() == 1) {
							emptyOrder.setVisibility(View.GONE);
							order1Content.setVisibility(View.VISIBLE);
							order2Content.setVisibility(View.GONE);
							order1Content.setActivity(mActivity);
							order1Content.fillData(mFragmentManager,
									list.list.get(0), true);
							// Returning here skips the empty-state code after the switch.
							return;

						} else if (list.list.size() >= 2) {
							emptyOrder.setVisibility(View.GONE);
							order1Content.setVisibility(View.VISIBLE);
							order2Content.setVisibility(View.VISIBLE);
							order1Content.setActivity(mActivity);
							order2Content.setActivity(mActivity);
							order1Content.fillData(mFragmentManager,
									list.list.get(0), true);
							order2Content.fillData(mFragmentManager,
									list.list.get(1), false);
							// 点击一个订单标题时收起另一个订单
							order1Content
									.setOnTitleClickListener(new TimerOrder.OnTitleClickListener() {

										@Override
										public void onClick() {
											// 第一个被点击
											order2Content.hideContent();
										}
									});
							order2Content
									.setOnTitleClickListener(new TimerOrder.OnTitleClickListener() {

										@Override
										public void onClick() {
											order1Content.hideContent();
										}
									});
							return;
						}
					}
				}
				// 显示无订单
				emptyOrder.setVisibility(View.VISIBLE);
				order1Content.setVisibility(View.GONE);
				order2Content.setVisibility(View.GONE);
				break;
			}
		}
	};

}
