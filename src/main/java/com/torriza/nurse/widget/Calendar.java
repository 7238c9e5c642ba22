/*
 * Wraps a CalendarView in an inflated layout with previous-month and next-month buttons and a
 * title label. Each constructor stores the context and calls init, which inflates the layout and
 * then looks up the child views. Clicks on the two buttons are forwarded to the calendar's month
 * navigation. The title is set once from the calendar's current year and month, and afterwards
 * changes only through setTitle.
 */
package com.torriza.nurse.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriza.nurse.R;
import com.torriza.nurse.widget.calendar.CalendarView;

public class Calendar extends RelativeLayout implements View.OnClickListener {

	private Context mContext;
	private TextView tvPreMonth;
	private TextView tvNextMonth;
	private TextView tvDateTitle;
	private CalendarView calendarView;

	public Calendar(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public Calendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public Calendar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/** 初始化 */
	private void init() {
		View view = View.inflate(mContext, R.layout.view_calendar, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(view, lp);
		// initView must run after addView, because findViewById searches this layout's children
		// and finds nothing before the inflated view is attached.
		initView();
	}

	private void initView() {
		tvPreMonth = (TextView) findViewById(R.id.pre_month);
		tvNextMonth = (TextView) findViewById(R.id.next_month);
		tvDateTitle = (TextView) findViewById(R.id.tv_month);
		calendarView = (CalendarView) findViewById(R.id.calendarview);
		tvPreMonth.setOnClickListener(this);
		tvNextMonth.setOnClickListener(this);
		
		// The title shows the year, then the month, each with its Chinese suffix; the month
		// buttons below do not refresh it.
		tvDateTitle.setText(calendarView.getCurrentYear() + "年 " + calendarView.getCurrentMonth() + "月");
	}

	public void setTitle(String title) {
		// A null title is ignored and the previous text is kept.
		if (null != title) {
			tvDateTitle.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		// The click is routed by view id; only the two month buttons register this listener.
		switch (v.getId()) {
		case  R.id.pre_month :
			calendarView.preMonth();
			break;
		case R.id.next_month : 
			calendarView.nextMonth();
			break;
			default :
				break;
		}
	}
	
	public CalendarView getCalendarView() {
		return calendarView;
	}

}
