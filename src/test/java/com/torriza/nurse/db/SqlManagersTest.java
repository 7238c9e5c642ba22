/*
 * Checks the app's local storage under Robolectric. Hospitals, cities, pushed notices and pushed
 * orders are inserted through the static SQL managers and read back through their queries.
 * PageCache pages are written to files under Constant.CACHE_FILE_PATH, and one of those files is
 * removed by hand. An EAppointment is written to a Parcel and read back. The factory methods at
 * the end fill only the fields these queries and checks use.
 */
package com.torriza.nurse.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.torriza.nurse.Constant;
import com.torriza.nurse.cache.PageCache;
import com.torriza.nurse.entity.EAppointment;
import com.torriza.nurse.entity.ECity;
import com.torriza.nurse.entity.EHospital;
import com.torriza.nurse.entity.EOrderAction;
import com.torriza.nurse.entity.push.ENoticeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqlManagersTest {

	@Test
	public void hospitalsAreFoundByIdNameAndCity() {
		HospitalSqlManager.insert(Arrays.asList(hospital(12, "协和医院", 110), hospital(13, "同仁医院", 120)));
		assertEquals("协和医院", HospitalSqlManager.queryNameById(12));
		assertEquals("协和医院 地址", HospitalSqlManager.queryById(12).address);
		// A missing id gives an empty string here, while queryByName returns null on a miss.
		assertEquals("", HospitalSqlManager.queryNameById(99));
		assertEquals(13, HospitalSqlManager.queryByName("同仁医院").code);
		assertNull(HospitalSqlManager.queryByName("无此医院"));
		// getAll takes a city code: only hospital 13 has cityCode 120.
		List<EHospital> inCity = HospitalSqlManager.getAll(120);
		assertEquals(1, inCity.size());
		assertEquals("同仁医院", inCity.get(0).name);
	}

	@Test
	public void citiesAreFoundByNameAndCode() {
		CitySqlManager.insert(Arrays.asList(city(110, "北京"), city(120, "天津")));
		assertEquals(110, CitySqlManager.queryByName("北京").code);
		assertEquals("天津", CitySqlManager.queryByCode(120).name);
		// deleteByName returns the number of rows it removed.
		assertEquals(1, CitySqlManager.deleteByName("北京"));
		assertNull(CitySqlManager.queryByName("北京"));
	}

	@Test
	public void noticesCountUnreadByTypeAndAreMarkedRead() {
		NoticeSqlManager.insert(notice(30000, 100, "旧通知"));
		NoticeSqlManager.insert(notice(30000, 200, "新通知"));
		// A notice of another type counts in the total for all types but not in the count for type
		// 30000.
		NoticeSqlManager.insert(notice(10200, 150, "协和医院&张三&2017-07-14 10:40&5001"));
		assertEquals(2, NoticeSqlManager.getUnreadNum(30000));
		assertEquals(3, NoticeSqlManager.getUnreadNum());
		// Of the two type-30000 notices, the one with date 200 is returned as the latest.
		assertEquals("新通知", NoticeSqlManager.queryLastestNotice(30000).message);

		// Marking type 30000 as read leaves the type-10200 notice unread, so the total goes from 3
		// to 1.
		NoticeSqlManager.updateToRead(30000);
		assertEquals(0, NoticeSqlManager.getUnreadNum(30000));
		assertEquals(1, NoticeSqlManager.getUnreadNum());
		// getAll lists the newest first, so the older notice (date 100) is at index 1.
		assertEquals("旧通知", NoticeSqlManager.getAll(30000).get(1).message);
	}

	@Test
	public void pushedOrdersAreKeptNewestFirstAndFoundByOrderId() {
		// An order with orderid 0 is refused with -1 and not stored; the count of 2 below confirms
		// it.
		assertEquals(-1, OrderSqlManager.insert(order(0, 50)));
		OrderSqlManager.insert(order(5001, 100));
		OrderSqlManager.insert(order(5002, 200));
		assertEquals(2, OrderSqlManager.getNumbers());
		// Sorted by otime, newest first: 5002 (otime 200) comes before 5001 (otime 100).
		ArrayList<EOrderAction> all = OrderSqlManager.getAll();
		assertEquals(5002, all.get(0).orderid);
		assertEquals("套餐5001", OrderSqlManager.queryById(5001).mealName);

		// deleteById takes the row id, not the orderid.
		assertEquals(1, OrderSqlManager.deleteById(all.get(0).id));
		assertEquals(1, OrderSqlManager.getNumbers());
		assertNull(OrderSqlManager.queryById(5002));
	}

	@Test
	public void cachedPagesAreReadInOrderPastAnExpiredOne() throws Exception {
		// The anonymous subclass picks the cache directory name, and the test reads the same
		// directory as CACHE_FILE_PATH plus that name.
		PageCache pages = new PageCache(1024 * 1024, 16) {
			public String getCachePath() {
				return "comments";
			}
		};
		pages.putFirstPage("p0");
		pages.addPage("p1");
		pages.addPage("p2");
		pages.addPage("p3");
		// The file for p1 is found by its content, because its name is not known; the match is on
		// a trailing newline followed by the page text.
		for (File f : new File(Constant.CACHE_FILE_PATH + "comments").listFiles()) {
			if (new String(Files.readAllBytes(f.toPath()), "UTF-8").endsWith("\np1")) {
				f.delete();
			}
		}
		assertEquals("p0", pages.getFirstPage());
		// getNextPage skips the missing p1 and goes on to p2, and it returns null after p3.
		assertEquals("p2", pages.getNextPage());
		assertEquals("p3", pages.getNextPage());
		assertNull(pages.getNextPage());
	}

	@Test
	public void anAppointmentKeepsItsReportAndFollowUpThroughAParcel() {
		EAppointment sent = new EAppointment();
		sent.needReport = 1;
		sent.reportAddr = "门诊楼";
		sent.needFuZhenHao = 1;
		sent.invoiceAddr = "发票地址";
		Parcel p = Parcel.obtain();
		sent.writeToParcel(p, 0);
		// Rewinds to the start; without this, createFromParcel would read from the end of the
		// written data.
		p.setDataPosition(0);
		EAppointment received = EAppointment.CREATOR.createFromParcel(p);
		// One list compares all four fields in a single assert and shows every value if it fails.
		assertEquals(Arrays.asList(1, "门诊楼", 1, "发票地址"), Arrays.asList(received.needReport, received.reportAddr, received.needFuZhenHao, received.invoiceAddr));
	}

	private static EHospital hospital(int code, String name, int city) {
		EHospital h = new EHospital();
		h.code = code;
		h.name = name;
		// The address is derived from the name, so a row read back can be checked against name
		// plus " 地址".
		h.address = name + " 地址";
		h.cityCode = city;
		return h;
	}

	private static ECity city(int code, String name) {
		ECity c = new ECity();
		c.code = code;
		c.name = name;
		return c;
	}

	private static ENoticeEntity notice(int type, long date, String message) {
		ENoticeEntity n = new ENoticeEntity();
		n.msgtype = type;
		n.date = date;
		n.message = message;
		return n;
	}

	private static EOrderAction order(long orderid, long otime) {
		EOrderAction o = new EOrderAction();
		o.orderid = orderid;
		o.otime = otime;
		o.hospital = 12;
		// mealName carries the orderid, so a result from queryById shows which row came back.
		o.mealName = "套餐" + orderid;
		return o;
	}
}
