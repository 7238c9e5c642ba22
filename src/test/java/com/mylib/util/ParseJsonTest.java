/*
 * Checks ParseJson.json2Object against server reply texts. Keys land in entity fields with other
 * names, nested arrays become lists of entities, and text that does not parse gives null.
 */
package com.mylib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torriza.nurse.entity.BaseEntity;
import com.torriza.nurse.entity.EHospital;
import com.torriza.nurse.entity.EHospitalCheck;
import com.torriza.nurse.entity.EOrderDetail;

import org.junit.Test;

public class ParseJsonTest {

	@Test
	public void parsesTheHospitalListReply() {
		EHospitalCheck check = ParseJson.json2Object("{\"cmd\":33619973,\"result\":0,\"version\":\"3\","
				+ "\"hospitals\":[{\"id\":12,\"detail\":\"北京协和医院\",\"shortname\":\"协和\","
				+ "\"address\":\"东单北大街1号\",\"city\":110}]}", EHospitalCheck.class);
		assertEquals("3", check.version);
		EHospital h = check.list.get(0);
		// The reply's "id" lands in code, "detail" in name, "city" in cityCode and "hospitals" in
		// list.
		assertEquals(12, h.code);
		assertEquals("北京协和医院", h.name);
		assertEquals("协和", h.shortname);
		assertEquals("东单北大街1号", h.address);
		assertEquals(110, h.cityCode);
	}

	@Test
	public void parsesTheOrderDetailReply() {
		EOrderDetail d = ParseJson.json2Object("{\"cmd\":33751047,\"result\":0,\"orderid\":5001,"
				+ "\"status\":7,\"phone\":\"13800000001\",\"address\":\"门诊大厅\",\"city\":110,"
				+ "\"btime\":1500000000,\"urgentphone\":\"13900000002\",\"bill\":1,\"detail\":\"发票地址\","
				+ "\"title\":\"某公司\",\"tracks\":[{\"text\":\"已到达\",\"dtime\":1500000600}]}",
				EOrderDetail.class);
		assertEquals(5001, d.orderid);
		assertEquals(7, d.status);
		assertEquals("13800000001", d.phone);
		assertEquals("门诊大厅", d.address);
		assertEquals(110, d.city);
		// Here "detail" and "title" land in invoiceAddr and invoiceName, so the same key can map
		// to different fields in different entities.
		assertEquals("13900000002", d.urgent);
		assertEquals("发票地址", d.invoiceAddr);
		assertEquals("某公司", d.invoiceName);
		assertEquals("已到达", d.tracks.get(0).text);
	}

	@Test
	public void givesNullWhenTheTextDoesNotParse() {
		// Neither a non-JSON reply nor null throws; each gives null, so callers must test the
		// result.
		assertNull(ParseJson.json2Object("<html>502</html>", BaseEntity.class));
		assertNull(ParseJson.json2Object(null, BaseEntity.class));
	}
}
