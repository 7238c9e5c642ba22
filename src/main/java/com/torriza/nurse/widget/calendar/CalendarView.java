/*
 * Builds a row of seven weekday labels above a seven-column grid and keeps today's date as well as
 * the current year, month and day. The current month is shown through a fresh CalendarAdapter.
 * Month moves recompute the current month and report the old and new months. A tap on a day
 * records it as the clicked day, highlights it, and reports its date and the start of that day to
 * the listener.
 */
package com.torriza.nurse.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torriza.nurse.R;
import com.torriza.nurse.entity.ECalendar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A month grid under a row of week days. It starts at today's month with today as the current
 * day; preMonth() and nextMonth() move a month (the day is kept, or the month's last day when
 * shorter), a tap on a day makes it the current day. Each month gets its own CalendarAdapter, so
 * the free days are set again after each month change.
 */
public class CalendarView extends LinearLayout implements AdapterView.OnItemClickListener {

	public interface OnCalendarChangeListener {
		/** A day was tapped; month 1-12, millis the start of that day. */
		public void onClickListener(int year, int month, int day, long millis);

		/** The shown month changed from oldMonth to newMonth (1-12). */
		public void onCalendarChanged(int year, int newMonth, int oldMonth);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private GridView gridView;
	private CalendarAdapter adapter;
	private OnCalendarChangeListener listener;
	private boolean showTip = true;

	/**
	 * All months here are 1-12, while java.util.Calendar counts months from 0, hence the -1 and +1
	 * where the two meet.
	 */
	private int todayYear, todayMonth, todayDay;
	private int currentYear, currentMonth, currentDay;
	/** The tapped date, 0 before any tap. */
	private int clickYear, clickMonth, clickDay;
	private ECalendar clickECalendar;

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		// today in Beijing time, the day that DateUtil and the server count in
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		todayYear = today.get(Calendar.YEAR);
		todayMonth = today.get(Calendar.MONTH) + 1;
		todayDay = today.get(Calendar.DAY_OF_MONTH);
		currentYear = todayYear;
		currentMonth = todayMonth;
		currentDay = todayDay;

		LinearLayout week = new LinearLayout(getContext());
		week.setOrientation(HORIZONTAL);
		for (String name : WEEK) {
			TextView tv = new TextView(getContext());
			tv.setText(name);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			tv.setTextColor(getResources().getColor(R.color.label_text));
			int pad = (int) (6 * getResources().getDisplayMetrics().density);
			tv.setPadding(0, pad, 0, pad);
			// Width 0 with weight 1 gives the seven labels equal widths, matching the grid's seven
			// columns.
			week.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		gridView = new FullGridView(getContext());
		gridView.setId(R.id.gridview);
		gridView.setNumColumns(7);
		// A transparent selector leaves the background the adapter sets on the selected day as the
		// only highlight.
		gridView.setSelector(android.R.color.transparent);
		gridView.setOnItemClickListener(this);
		addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		showMonth();
	}

	/** A new adapter for the current month. */
	private void showMonth() {
		// Today is marked only while its own month is shown; the same goes for the tapped day,
		// whose year stays 0 before any tap so it matches no month.
		int today = currentYear == todayYear && currentMonth == todayMonth ? todayDay : 0;
		int selected = currentYear == clickYear && currentMonth == clickMonth ? clickDay : 0;
		adapter = new CalendarAdapter(getContext(), currentYear, currentMonth, today, selected,
				showTip);
		gridView.setAdapter(adapter);
	}

	private void moveMonth(int delta) {
		int oldMonth = currentMonth;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(currentYear, currentMonth - 1, 1);
		// add rolls the year over; for example, December plus 1 gives January of the next year.
		c.add(Calendar.MONTH, delta);
		currentYear = c.get(Calendar.YEAR);
		currentMonth = c.get(Calendar.MONTH) + 1;
		// For example, from 31 January, nextMonth gives 28 February in a common year.
		currentDay = Math.min(currentDay, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		showMonth();
		// The listener hears of the change only after the new adapter is set, so it can read
		// getCurrentCalendarAdapter() for the new month.
		if (listener != null) {
			listener.onCalendarChanged(currentYear, currentMonth, oldMonth);
		}
	}

	public void preMonth() {
		moveMonth(-1);
	}

	public void nextMonth() {
		moveMonth(1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int day = adapter.getItem(position);
		// Taps on the blank cells before the 1st give 0 and are ignored.
		if (day == 0) {
			return;
		}
		currentDay = day;
		clickYear = currentYear;
		clickMonth = currentMonth;
		clickDay = day;
		// Null when the adapter has no free-day list or no entry for this day.
		clickECalendar = adapter.getFreeDate(day);
		adapter.setSelectedDay(day);
		if (listener != null) {
			listener.onClickListener(currentYear, currentMonth, day,
					getCurrentCalendar().getTimeInMillis());
		}
	}

	public void setOnCalendarChangeListener(OnCalendarChangeListener listener) {
		this.listener = listener;
	}

	/** Whether the days show their lunar day under the number. */
	public void setShowTip(boolean showTip) {
		// Kept in the field as well, so the adapters of later months start with the same setting.
		this.showTip = showTip;
		adapter.setShowTip(showTip);
	}

	public int getCurrentYear() {
		return currentYear;
	}

	/** 1-12. */
	public int getCurrentMonth() {
		return currentMonth;
	}

	public int getCurrentDay() {
		return currentDay;
	}

	/** The start of the current day. */
	public Calendar getCurrentCalendar() {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time, so the result is midnight of the current day in the device's
		// default time zone.
		c.clear();
		c.set(currentYear, currentMonth - 1, currentDay);
		return c;
	}

	/** The adapter of the shown month. */
	public CalendarAdapter getCurrentCalendarAdapter() {
		return adapter;
	}

	/** The free-day entry of the last tapped day, null when that day has none. */
	public ECalendar getClickECalendar() {
		return clickECalendar;
	}

	/** The screen holding the calendar is gone: no more calls to its listener. */
	public void onDetach() {
		listener = null;
	}

	/** A grid as tall as all its rows, so it shows whole inside a scrolling screen. */
	static class FullGridView extends GridView {

		FullGridView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Asking for an AT_MOST height this large lets the grid measure all its rows; shifting
			// by 2 keeps the size within the bits MeasureSpec leaves beside the mode.
			super.onMeasure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}
}
