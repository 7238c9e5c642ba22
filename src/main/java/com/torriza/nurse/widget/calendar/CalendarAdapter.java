/*
 * Builds the cells of one month's grid. The constructor works out how many blank cells come before
 * the 1st and how many days the month has. getItem maps a position to a day, and getView fills a
 * cell built by ViewHolder with the day, its colours, the lunar tip and the three half-day marks
 * looked up in the list given to setFreeDate. CalendarView creates one adapter per shown month and
 * calls the package-private setters to change the selection or the tips.
 */
package com.torriza.nurse.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mylib.util.DateUtil;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.torriza.nurse.R;
import com.torriza.nurse.entity.ECalendar;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The days of one month for CalendarView's grid, Sunday first: blank cells before the 1st, then a
 * cell per day with its number, the lunar day when tips are shown, and a mark for each free
 * half-day (morning, afternoon, night), in the order colour when an order holds it.
 */
public class CalendarAdapter extends BaseAdapter {

	private Context context;
	private int year;
	private int month;
	private int offset;
	private int daysInMonth;
	private int today;
	private int selectedDay;
	private boolean showTip;
	private ArrayList<ECalendar> freeDates;

	/**
	 * today and selectedDay are days of this month, 0 when not in it.
	 */
	public CalendarAdapter(Context context, int year, int month, int today, int selectedDay,
			boolean showTip) {
		this.context = context;
		this.year = year;
		this.month = month;
		this.today = today;
		this.selectedDay = selectedDay;
		this.showTip = showTip;
		Calendar c = Calendar.getInstance();
		// clear() resets the time fields so only the date set next counts.
		c.clear();
		c.set(year, month - 1, 1);
		// With Sunday as column 0, offset is the weekday of the 1st; for example, a month starting
		// on Wednesday gives 4 - 1 = 3 blank cells.
		offset = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Marks the free half-days of this month from the list (null clears the marks). */
	public void setFreeDate(ArrayList<ECalendar> list) {
		freeDates = list;
		notifyDataSetChanged();
	}

	/** The free-day entry of a day of this month, or null. */
	public ECalendar getFreeDate(int day) {
		// Blank cells pass day 0, which never matches.
		if (freeDates == null || day <= 0) {
			return null;
		}
		// An entry matches when its daytime equals this DateUtil value for the date exactly; the
		// first match in the list wins.
		long seconds = DateUtil.getSeconds(year, month, day);
		for (ECalendar item : freeDates) {
			if (item != null && item.daytime == seconds) {
				return item;
			}
		}
		return null;
	}

	void setSelectedDay(int day) {
		selectedDay = day;
		notifyDataSetChanged();
	}

	void setShowTip(boolean showTip) {
		this.showTip = showTip;
		notifyDataSetChanged();
	}

	/** The grid position of a day of this month. */
	int getPosition(int day) {
		return offset + day - 1;
	}

	@Override
	public int getCount() {
		// For example, offset 3 and 31 days give 34 cells; the last row is left short rather than
		// filled with blanks.
		return offset + daysInMonth;
	}

	/** The day of the month at this position; 0 for the blank cells. */
	@Override
	public Integer getItem(int position) {
		int day = position - offset + 1;
		// For example, with offset 3, position 10 is day 8, and positions 0-2 give 0.
		return day >= 1 && day <= daysInMonth ? day : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position) > 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Cells are recycled, so every branch below must reset each field it touches, or a blank
		// cell would keep an earlier day's text, colour or marks.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = holder.build();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int day = getItem(position);
		if (day == 0) {
			holder.tvDay.setText("");
			holder.tvTip.setVisibility(View.GONE);
			holder.marks.setVisibility(View.INVISIBLE);
			convertView.setBackgroundColor(Color.TRANSPARENT);
			return convertView;
		}
		holder.tvDay.setText(String.valueOf(day));
		holder.tvDay.setTextColor(context.getResources().getColor(
				day == today ? R.color.ToDayText : R.color.Text));
		convertView.setBackgroundColor(day == selectedDay ? context.getResources().getColor(
				R.color.selection) : Color.TRANSPARENT);
		if (showTip) {
			Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
			// The first day of a lunar month shows the month name with 月; other days show the
			// lunar day name.
			holder.tvTip.setText(lunar.getDay() == 1 ? lunar.getMonthInChinese() + "月"
					: lunar.getDayInChinese());
			holder.tvTip.setVisibility(View.VISIBLE);
		} else {
			holder.tvTip.setVisibility(View.GONE);
		}
		ECalendar free = getFreeDate(day);
		holder.marks.setVisibility(View.VISIBLE);
		// A half-day with no entry, or one neither free nor ordered, gets an invisible mark that
		// still keeps its slot, so the three marks stay in place.
		holder.mark(holder.morning, free != null && free.morning == 1, free != null && free.morder > 0);
		holder.mark(holder.afternoon, free != null && free.afternoon == 1, free != null && free.aorder > 0);
		holder.mark(holder.night, free != null && free.night == 1, free != null && free.norder > 0);
		return convertView;
	}

	class ViewHolder {
		TextView tvDay;
		TextView tvTip;
		LinearLayout marks;
		View morning;
		View afternoon;
		View night;

		private int dp(int value) {
			// Adding 0.5 before the int cast rounds to the nearest pixel; for example, dp(6) at
			// density 2.75 is 16.5 + 0.5, giving 17.
			return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
		}

		View build() {
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setPadding(0, dp(4), 0, dp(4));
			// Each cell is fixed at 52dp, so all rows have the same height whatever they show.
			cell.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, dp(52)));
			tvDay = new TextView(context);
			tvDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tvDay.setGravity(Gravity.CENTER);
			cell.addView(tvDay);
			tvTip = new TextView(context);
			tvTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tvTip.setTextColor(context.getResources().getColor(R.color.tempColor));
			tvTip.setGravity(Gravity.CENTER);
			cell.addView(tvTip);
			marks = new LinearLayout(context);
			marks.setOrientation(LinearLayout.HORIZONTAL);
			marks.setGravity(Gravity.CENTER);
			morning = addMark();
			afternoon = addMark();
			night = addMark();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = dp(2);
			cell.addView(marks, lp);
			return cell;
		}

		private View addMark() {
			View mark = new View(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
			lp.leftMargin = dp(1);
			lp.rightMargin = dp(1);
			marks.addView(mark, lp);
			return mark;
		}

		/** Free: a mark, in the order colour when an order holds the half-day. */
		void mark(View mark, boolean free, boolean ordered) {
			// An ordered half-day shows the order colour even when it is not marked free.
			if (free || ordered) {
				mark.setBackgroundResource(ordered ? R.drawable.circle_order : R.drawable.circle_free);
				mark.setVisibility(View.VISIBLE);
			} else {
				mark.setVisibility(View.INVISIBLE);
			}
		}
	}
}
