/*
 * Lets the user mark morning, afternoon and night as free on days up to 15 days ahead, then
 * submits the list. The free days arrive by EventBus under TAG_CALENDAR, are de-duplicated by day
 * and drawn on the calendar. Tapping a day loads its slots into the three boxes, and toggling a
 * box edits curECalendar and adds it to or removes it from freeCalendars. Submitting posts
 * freeCalendars; on success the list is re-posted under another tag and the fragment pops.
 */
package com.torriza.nurse.fragment.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.torriza.nurse.Constant;
import com.torriza.nurse.MyApplication;
import com.torriza.nurse.R;
import com.torriza.nurse.entity.ECalendar;
import com.torriza.nurse.entity.ENurseHospital;
import com.torriza.nurse.fragment.MyBaseFragment;
import com.torriza.nurse.net.HttpUtil;
import com.torriza.nurse.net.pck.msgedit.PckFreeDate;
import com.torriza.nurse.util.GetPublicData;
import com.torriza.nurse.widget.Calendar;
import com.torriza.nurse.widget.calendar.CalendarView;
import com.torriza.nurse.widget.calendar.util.CalendarUtil;
import com.mylib.log.SysPrint;
import com.mylib.util.DateUtil;
import com.mylib.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FragmentFreeTimeEdit extends MyBaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public static final String TAG_CALENDAR = "free_edit_free_calendar";

	/** 可编辑的最大范围：15天的秒数 */
	private static final long MAX_DAY = 1296000L;

	private View view;
	/**
	 * True while the code itself calls setChecked, so onCheckedChanged ignores those changes and
	 * leaves curECalendar alone.
	 */
	private boolean isLoadData = false;
	private Calendar calendar;
	private TextView tvNongli;
	private CalendarView calendarView;
	private CheckBox cbMorning, cbAfternoon, cbNight;

	/** 当天时间转成时间戳格式  的秒 */
	private long curSec;
	/** 当前选择的日期信息 */
	private ECalendar curECalendar;
	/** 空闲时间列表 */
	private ArrayList<ECalendar> freeCalendars = new ArrayList<ECalendar>();
	/**
	 * This Handler is bound to the thread that creates the fragment; updateFreeTime uses it to run
	 * UI work later.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 注册订阅者
		EventBus.getDefault().register(this);
		if (view == null) {
			view = inflater
					.inflate(R.layout.fragment_time_edit, container, false);
			initView();
			// The free days are requested once per inflated view; the reply comes back
			// asynchronously in updateFreeTime.
			GetPublicData.getFreeTime(FragmentFreeTimeEdit.TAG_CALENDAR);
		} else {
			removeFromParent(view);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void initTitle() {
		if (mActivity == null) {
			SysPrint.out("Fragment activity is null");
			return;
		}
		hideBottomView();
		mActivity.setTitle("时间编辑");
		setLeftIsBack();

		mActivity.setRightName("提交");
		mActivity.setOnRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog();
				PckFreeDate pck = new PckFreeDate();
				pck.days = freeCalendars;
				// Sends all of freeCalendars. The action id routes the reply in requestListener.
				HttpUtil.post(mActivity, pck.getUrl(), pck.toJson(),
						requestListener, Constant.HTTP_ACTION_UPLOAD_FREEDATE);

			}
		});
	}

	private void initView() {
		calendar = (Calendar) view.findViewById(R.id.layout_date);
		calendarView = calendar.getCalendarView();

		tvNongli = (TextView) view.findViewById(R.id.tv_nongli_value);
		cbMorning = (CheckBox) view.findViewById(R.id.cb_morning);
		cbAfternoon = (CheckBox) view.findViewById(R.id.cb_afternoon);
		cbNight = (CheckBox) view.findViewById(R.id.cb_night);
		cbMorning.setOnCheckedChangeListener(this);
		cbAfternoon.setOnCheckedChangeListener(this);
		cbNight.setOnCheckedChangeListener(this);
		// 计算当前时间秒数，是从1970年到现在的
		curSec = DateUtil.getSeconds(calendarView.getCurrentYear(),
				calendarView.getCurrentMonth(), calendarView.getCurrentDay());
		// curECalendar starts as an empty entry for today, so box changes made before any tap
		// apply to today.
		curECalendar = new ECalendar();
		curECalendar.daytime = curSec;

		CalendarUtil util = new CalendarUtil(
				calendarView.getCurrentCalendar());
		tvNongli.setText(util.getDay() + "  "+ util.getSelectDayChinaCalendarMsg());

		calendarView
				.setOnCalendarChangeListener(new CalendarView.OnCalendarChangeListener() {
					@Override
					public void onClickListener(int year, int month, int day,
							long mills) {
						CalendarUtil util = new CalendarUtil(
								calendarView.getCurrentCalendar());
						tvNongli.setText(util.getDay() + "  "
								+ util.getSelectDayChinaCalendarMsg());

						long selSec = DateUtil.getSeconds(year, month, day);
						// Only the distance ahead is limited, so any earlier day passes with a
						// negative difference. For example, with today at 1,000,000 s, a day at
						// 2,296,000 s (exactly 15 days later) is allowed and the day after is
						// refused.
						if (selSec - curSec <= MAX_DAY) {
							// isLoadData keeps the setChecked calls below from writing into the
							// entry. curECalendar is cleared so the null check after the loop
							// shows whether the day was found.
							isLoadData = true;
							curECalendar = null;
							// The boxes are enabled first. A slot that is free and has a nonzero
							// order field is disabled again below, so it can't be unchecked.
							cbMorning.setEnabled(true);
							cbAfternoon.setEnabled(true);
							cbNight.setEnabled(true);
							// 在空闲时间列表中找到日信息
							for (ECalendar item : freeCalendars) {
								if (item.daytime == DateUtil.getSeconds(year, month, day)) {
									curECalendar = item;
									cbMorning.setChecked(false);
									cbAfternoon.setChecked(false);
									cbNight.setChecked(false); 
									if (curECalendar.morning == 1) {
										cbMorning.setChecked(true);
										if (curECalendar.morder != 0) {
											cbMorning.setEnabled(false);
										}
									}
									if (curECalendar.afternoon == 1) {
										cbAfternoon.setChecked(true);
										if (curECalendar.aorder != 0) {
											cbAfternoon.setEnabled(false);
										}
									}
									if (curECalendar.night == 1) {
										cbNight.setChecked(true);
										if (curECalendar.norder != 0) {
											cbNight.setEnabled(false);
										}
									}
									break;
								}
							}
							
							// A day not in the list gets a fresh entry. It joins freeCalendars
							// only when a box is checked.
							if (curECalendar == null) {
								curECalendar = new ECalendar();
								curECalendar.daytime = DateUtil.getSeconds(year,
										month, day);
								cbMorning.setChecked(false);
								cbAfternoon.setChecked(false);
								cbNight.setChecked(false);
							}

							isLoadData = false;
						} else {
							ToastUtils.showText(mActivity, "只能编辑15天之内的空闲时间", Toast.LENGTH_LONG,
									true);
							// A day out of range has its boxes disabled and cleared under
							// isLoadData. curECalendar stays on the day selected before.
							cbMorning.setEnabled(false);
							cbAfternoon.setEnabled(false);
							cbNight.setEnabled(false);
							isLoadData = true;
							cbMorning.setChecked(false);
							cbAfternoon.setChecked(false);
							cbNight.setChecked(false); 
							isLoadData = false;
						}
					}

					@Override
					public void onCalendarChanged(int year, int newMonth,
							int oldMonth) {
						calendar.setTitle(year + "年 " + newMonth + "月");
						calendarView.getCurrentCalendarAdapter().setFreeDate(
								freeCalendars);
					}
				});
		calendarView.getCurrentMonth();
	}

	/** 接收空闲时间日历列表EventBus数据后的回调方法
	 * @param list 空闲时间日历列表  */
	@Subscriber(tag = "free_edit_free_calendar")
	private void updateFreeTime(final ArrayList<ECalendar> list) {
		// After a 400 ms delay on the handler's thread, the received list replaces freeCalendars
		// whole, so earlier local edits are lost.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				freeCalendars = filter(list);
				calendarView.getCurrentCalendarAdapter().setFreeDate(freeCalendars);
				
				// The selected day is matched in the unfiltered list, and its entry is adopted.
				// The boxes are only set, never cleared, here. isLoadData is not raised, so each
				// setChecked that changes a box also runs onCheckedChanged.
				if (list != null) {
					for (ECalendar item : list) {
						if (item.daytime == curECalendar.daytime) {
							curECalendar = item;
							if (item.morning == 1) {
								cbMorning.setChecked(true);
								if (item.morder != 0) {
									cbMorning.setEnabled(false);
								}
							}
							if (item.afternoon == 1) {
								cbAfternoon.setChecked(true);
								if (item.aorder != 0) {
									cbAfternoon.setEnabled(false);
								}
							}
							if (item.night == 1) {
								cbNight.setChecked(true);
								if (item.norder != 0) {
									cbNight.setEnabled(false);
								}
							}
							isLoadData = false;
							break;
						}
					}
				}
			}
		}, 400);
	}
	
	/** 过滤日历数据，去掉同一天的重复项 */
	private ArrayList<ECalendar> filter(ArrayList<ECalendar> list) {
		ArrayList<ECalendar> result = new ArrayList<ECalendar>();
		HashMap<Long, ECalendar> map = new HashMap<Long, ECalendar>();
		// A null or one-item list is returned as is, so the result can be the caller's own list
		// object.
		if (list==null||list.size()<=1){
			return list;
		}
		try {
			// The first entry for each daytime wins and order is kept. For example, [A@d1, B@d2,
			// C@d1] gives [A, B].
			for (ECalendar item:list){
				if (!map.containsKey(item.daytime)){
					map.put(item.daytime,  item);
					result.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isLoadData) {
			switch (buttonView.getId()) {
			case R.id.cb_morning:
				if (isChecked) {
					curECalendar.morning = 1;
				} else {
					curECalendar.morning = 0;
				}
				break;
			case R.id.cb_afternoon:
				if (isChecked) {
					curECalendar.afternoon = 1;
				} else {
					curECalendar.afternoon = 0;
				}

				break;
			case R.id.cb_night:
				if (isChecked) {
					curECalendar.night = 1;
				} else {
					curECalendar.night = 0;
				}
				break;
			}

			if (freeCalendars == null) {
				freeCalendars = new ArrayList<ECalendar>();
			}
			// A day with at least one free slot is added only once, because of contains(). It is
			// tagged with the account's first hospital code when the account has hospitals.
			if ((curECalendar.morning == 1 || curECalendar.afternoon == 1 || curECalendar.night == 1) 
					&& !freeCalendars.contains(curECalendar)) {
				ArrayList<ENurseHospital> hs = MyApplication.getAccount().hospitals;
				if (hs != null && hs.size() > 0) {
					curECalendar.hospital = hs.get(0).code;
				}
				freeCalendars.add(curECalendar);
			}
			calendarView.getCurrentCalendarAdapter().setFreeDate(
					freeCalendars);
			// A day whose three slots are all 0 is dropped from the list, so it is not submitted.
			if (curECalendar.morning == 0 && curECalendar.afternoon == 0 && curECalendar.night == 0) {
				freeCalendars.remove(curECalendar);
			}
		}
	}

	/** 提交空闲时间的请求监听 */
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onSuccess(String response, String url, int actionId,
				Object obj) {
			dismissProgressDialog();
			switch (actionId) {
			// On an OK response, the submitted list is posted under the home_main_free_calendar
			// tag before the fragment pops.
			case Constant.HTTP_ACTION_UPLOAD_FREEDATE: // 提交空闲时间
				if (HttpUtil.isResponseOK(mActivity, response)) {
					EventBus.getDefault().post(freeCalendars, "home_main_free_calendar");
					back();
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
		public void onError(String errorMsg, String url, int actionId,
				Object obj) {
			// An error only clears the dialog and the progress bar, so the screen stays open with
			// the edits kept.
			dismissProgressDialog();
			mActivity.hideProgressBar();
			switch (actionId) {

			default:
				break;
			}

		}

	};
}
