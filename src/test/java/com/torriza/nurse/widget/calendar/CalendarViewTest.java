/*
 * Tests CalendarView, its per-month CalendarAdapter and the Calendar widget that wraps it, under
 * Robolectric. The listener records each onCalendarChanged call as {year, newMonth, oldMonth} and
 * each tap as {year, month, day, millis}. Tests move between months with nextMonth and preMonth or
 * with the widget's buttons, and tap a cell by finding the position whose item equals the day.
 * They then compare the view's current date, its adapter and the recorded events with
 * java.util.Calendar arithmetic. The view counts months from 1 and Calendar from 0, hence the ±1
 * throughout.
 */
package com.torriza.nurse.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.GridView;

import com.mylib.util.DateUtil;
import com.torriza.nurse.R;
import com.torriza.nurse.entity.ECalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

	private Context context;
	private CalendarView view;
	private List<int[]> changes = new ArrayList<int[]>();
	private List<long[]> clicks = new ArrayList<long[]>();

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		view = new CalendarView(context);
		listen(view);
	}

	/**
	 * Also used on the widget's inner view, so both kinds of test fill the same two lists.
	 */
	private void listen(CalendarView calendarView) {
		calendarView.setOnCalendarChangeListener(new CalendarView.OnCalendarChangeListener() {
			@Override
			public void onClickListener(int year, int month, int day, long millis) {
				clicks.add(new long[] { year, month, day, millis });
			}

			@Override
			public void onCalendarChanged(int year, int newMonth, int oldMonth) {
				changes.add(new int[] { year, newMonth, oldMonth });
			}
		});
	}

	/** Taps the cell of this day of the shown month. */
	private void tap(CalendarView calendarView, int day) {
		GridView grid = (GridView) calendarView.findViewById(R.id.gridview);
		CalendarAdapter adapter = calendarView.getCurrentCalendarAdapter();
		for (int position = 0; position < adapter.getCount(); position++) {
			if (adapter.getItem(position) == day) {
				grid.performItemClick(adapter.getView(position, null, grid), position, position);
				return;
			}
		}
		throw new AssertionError("no cell for day " + day);
	}

	@Test
	public void startsAtTodayAndMovesByMonths() {
		// The view is expected to start at today's date in GMT+8, not in the JVM's default zone.
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		assertEquals(today.get(Calendar.YEAR), view.getCurrentYear());
		assertEquals(today.get(Calendar.MONTH) + 1, view.getCurrentMonth());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), view.getCurrentDay());

		CalendarAdapter first = view.getCurrentCalendarAdapter();
		view.nextMonth();
		Calendar next = (Calendar) today.clone();
		// Moving to day 1 before adding a month makes DAY_OF_WEEK below the weekday of the next
		// month's first day.
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		assertEquals(next.get(Calendar.YEAR), view.getCurrentYear());
		assertEquals(next.get(Calendar.MONTH) + 1, view.getCurrentMonth());
		assertEquals(1, changes.size());
		assertEquals(next.get(Calendar.YEAR), changes.get(0)[0]);
		assertEquals(next.get(Calendar.MONTH) + 1, changes.get(0)[1]);
		assertEquals(today.get(Calendar.MONTH) + 1, changes.get(0)[2]);
		// each month has its own adapter, holding that month's days after its first weekday
		assertNotSame(first, view.getCurrentCalendarAdapter());
		// The cell count is the blank cells before the 1st plus the days in the month. For
		// example, a 30-day month starting on a Wednesday (DAY_OF_WEEK 4) has 3 + 30 = 33 cells.
		assertEquals(next.get(Calendar.DAY_OF_WEEK) - 1 + next.getActualMaximum(Calendar.DAY_OF_MONTH),
				view.getCurrentCalendarAdapter().getCount());

		// Two steps back from the next month lands one month before today. Together with the
		// earlier step, that makes three change events.
		view.preMonth();
		view.preMonth();
		Calendar previous = (Calendar) today.clone();
		previous.set(Calendar.DAY_OF_MONTH, 1);
		previous.add(Calendar.MONTH, -1);
		assertEquals(previous.get(Calendar.YEAR), view.getCurrentYear());
		assertEquals(previous.get(Calendar.MONTH) + 1, view.getCurrentMonth());
		assertEquals(3, changes.size());

		// twelve months on is the same month of the next year
		for (int i = 0; i < 12; i++) {
			view.nextMonth();
		}
		assertEquals(previous.get(Calendar.YEAR) + 1, view.getCurrentYear());
		assertEquals(previous.get(Calendar.MONTH) + 1, view.getCurrentMonth());
		// the kept day never passes the month's end
		assertTrue(view.getCurrentDay() <= view.getCurrentCalendar().getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void aTapGivesTheDayAndItsFreeEntry() {
		int year = view.getCurrentYear();
		int month = view.getCurrentMonth();
		// The matching entry is added to the list after another one, so the match cannot simply be
		// the first element.
		ECalendar free = new ECalendar();
		free.daytime = DateUtil.getSeconds(year, month, 10);
		free.morning = 1;
		free.morder = 77;
		ECalendar other = new ECalendar();
		other.daytime = DateUtil.getSeconds(year, month, 20);
		other.afternoon = 1;
		ArrayList<ECalendar> list = new ArrayList<ECalendar>();
		list.add(other);
		list.add(free);
		view.getCurrentCalendarAdapter().setFreeDate(list);

		tap(view, 10);
		// clear() leaves local midnight in the default zone, so the millis reported for a tap is
		// the start of the tapped day, with the month made 0-based.
		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(year, month - 1, 10);
		assertEquals(1, clicks.size());
		assertEquals(year, clicks.get(0)[0]);
		assertEquals(month, clicks.get(0)[1]);
		assertEquals(10, clicks.get(0)[2]);
		assertEquals(start.getTimeInMillis(), clicks.get(0)[3]);
		assertSame(free, view.getClickECalendar());
		assertEquals(10, view.getCurrentDay());
		assertEquals(10, view.getCurrentCalendar().get(Calendar.DAY_OF_MONTH));
		assertEquals(month - 1, view.getCurrentCalendar().get(Calendar.MONTH));

		// a day with no entry gives none
		tap(view, 11);
		assertEquals(11, clicks.get(1)[2]);
		assertNull(view.getClickECalendar());

		// a new month starts without free days until they are set again
		view.nextMonth();
		tap(view, 10);
		assertNull(view.getClickECalendar());
		// Setting the same list on the next month still finds nothing on day 10, because both
		// entries are dated in the earlier month. Entries match by full date, not by day number
		// alone.
		view.getCurrentCalendarAdapter().setFreeDate(list);
		tap(view, 10);
		assertNull(view.getClickECalendar());
		view.preMonth();
		view.getCurrentCalendarAdapter().setFreeDate(list);
		tap(view, 20);
		assertSame(other, view.getClickECalendar());

		// a null list clears the entries
		view.getCurrentCalendarAdapter().setFreeDate(null);
		tap(view, 20);
		assertNull(view.getClickECalendar());
	}

	@Test
	public void blankCellsBeforeTheFirstAreNotDays() {
		// The grid starts on Sunday, so the number of blank cells equals the 1st's weekday minus
		// SUNDAY. For example, a 1st on a Tuesday gives 3 - 1 = 2 blanks, at positions 0 and 1,
		// and day 1 at position 2.
		CalendarAdapter adapter = view.getCurrentCalendarAdapter();
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		for (int position = 0; position < offset; position++) {
			assertEquals(0, (int) adapter.getItem(position));
		}
		assertEquals(1, (int) adapter.getItem(offset));
	}

	@Test
	public void theCalendarWidgetsButtonsMoveTheMonth() {
		com.torriza.nurse.widget.Calendar widget = new com.torriza.nurse.widget.Calendar(context);
		CalendarView calendarView = widget.getCalendarView();
		listen(calendarView);
		int month = calendarView.getCurrentMonth();
		widget.findViewById(R.id.next_month).performClick();
		// The modulo wraps December to January: 12 % 12 + 1 = 1.
		assertEquals(month % 12 + 1, calendarView.getCurrentMonth());
		widget.findViewById(R.id.pre_month).performClick();
		widget.findViewById(R.id.pre_month).performClick();
		// Two steps back from the next month is one before the start. For example, a start of 1
		// gives (1 + 10) % 12 + 1 = 12, and a start of 3 gives 13 % 12 + 1 = 2.
		assertEquals((month + 10) % 12 + 1, calendarView.getCurrentMonth());
		assertEquals(3, changes.size());
	}
}
