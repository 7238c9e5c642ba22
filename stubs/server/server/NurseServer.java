/*
 * A working stand-in for the escort-nurse app's own back-end, which cannot be had: the four modules
 * under /nurse/1/ (authorize, order, msgedit, version) that the app POSTs its packets to (JSON with
 * cmd, imei, version and the packet's fields), answering with cmd, result (0 = success, else an
 * error code) and the fields of the app's entity classes under their JSON names. JDK HttpServer
 * bound to 127.0.0.1 on a free port, Gson, in-memory state seeded from stubs/server/data.json.
 * Times are seconds since 1970, money in fen. Used by the start command and the tests.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class NurseServer {
	public static final String DATA = "stubs/server/data.json";

	// result codes of refusals
	public static final int BAD_REQUEST = 0x1010001;	// unknown command or unreadable body
	public static final int PHONE_KNOWN = 0x4010001;	// apply: the phone is already known
	public static final int LOGIN_WRONG = 0x4010002;	// login: wrong phone or password
	public static final int OLD_PWD_WRONG = 0x4010003;	// change password: the old one does not match
	public static final int PHONE_UNKNOWN = 0x4010004;	// auth code: no account has this phone
	public static final int CODE_WRONG = 0x4010005;		// reset password: phone and code do not match
	public static final int NO_ORDER = 0x3010001;		// no such order of this nurse
	public static final int BAD_STEP = 0x3010002;		// the order's status does not allow the step
	public static final int TAKEN = 0x3010003;			// grab: the order has a nurse already
	public static final int HOSPITAL_BUSY = 0x3010004;	// remove hospital: it has open orders
	public static final int NO_SESSION = 0x7010002;		// no live session (HttpUtil.isResponseOK: expired account)

	private static final String[] MODULES = { "", "version", "authorize", "order", "msgedit" };
	private static final List<String> INTERNAL = Arrays.asList("nurse", "served", "since", "stime", "casebook", "ignored");
	private static final ZoneId ZONE = ZoneId.of("GMT+8");	// the app shows times and days in Beijing time

	private HttpServer http;
	private final Random random = new Random();
	private final long start = System.currentTimeMillis() / 1000;
	private JsonObject version;
	private final Map<Integer, JsonObject> cities = new LinkedHashMap<Integer, JsonObject>();
	private final Map<Integer, JsonObject> hospitals = new LinkedHashMap<Integer, JsonObject>();
	private final Map<Integer, JsonObject> packages = new HashMap<Integer, JsonObject>();
	private final Map<String, JsonObject> accounts = new LinkedHashMap<String, JsonObject>();
	private final Map<Long, JsonObject> orders = new LinkedHashMap<Long, JsonObject>();
	private final List<JsonObject> comments = new ArrayList<JsonObject>();
	private final Map<String, JsonArray> freeDays = new HashMap<String, JsonArray>();
	private final Map<String, String> sessions = new HashMap<String, String>();	// cookie -> phone
	private final Map<String, String> authCodes = new HashMap<String, String>();
	private final List<JsonObject> applications = new ArrayList<JsonObject>();
	private final List<String> feedback = new ArrayList<String>();

	/** Seeds the state from {@link #DATA} (relative to the project root) and serves it on a free port. */
	public static NurseServer start() throws IOException {
		NurseServer s = new NurseServer();
		s.seed(JsonParser.parseString(new String(Files.readAllBytes(new File(DATA).toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject());
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		for (int i = 1; i < MODULES.length; i++) {
			s.http.createContext("/nurse/1/" + MODULES[i], s::handle);
		}
		s.http.start();
		return s;
	}

	/** The root to store as http_url_root, e.g. http://127.0.0.1:40123 */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	// ---- a look at the state, for the start command and the tests ----

	public synchronized List<JsonObject> applications() {
		return new ArrayList<JsonObject>(applications);
	}

	public synchronized List<String> feedback() {
		return new ArrayList<String>(feedback);
	}

	/** The order as stored (with its nurse, tracks and case record "casebook"), or null. */
	public synchronized JsonObject order(long orderid) {
		JsonObject o = orders.get(orderid);
		return o == null ? null : o.deepCopy();
	}

	public synchronized int orderStatus(long orderid) {
		return orders.get(orderid).get("status").getAsInt();
	}

	/** The account as stored (with passwd and hospitals), or null. */
	public synchronized JsonObject account(String phone) {
		JsonObject a = accounts.get(phone);
		return a == null ? null : a.deepCopy();
	}

	/** The nurse's stored free days (daytime, morning, afternoon, night). */
	public synchronized JsonArray freeDays(String phone) {
		JsonArray days = freeDays.get(phone);
		return days == null ? new JsonArray() : days.deepCopy();
	}

	/** The last auth code given out for the phone, or null. */
	public synchronized String authCode(String phone) {
		return authCodes.get(phone);
	}

	/** Sets the newest app version that the upgrade check answers. */
	public synchronized void setVersion(String newest, boolean force) {
		version.addProperty("version", newest);
		version.addProperty("force", force ? 1 : 0);
	}

	/** The JSON of the IM push (msgtype 10100) that offers the waiting order to the nurses. */
	public synchronized String pushJson(long orderid) {
		JsonObject o = pub(orders.get(orderid), false);
		o.addProperty("id", (int) orderid);
		o.addProperty("msgtype", 10100);
		o.addProperty("date", now());
		o.addProperty("pushcount", orders.get(orderid).has("pushcount") ? orders.get(orderid).get("pushcount").getAsInt() : 1);
		return o.toString();
	}

	// ---- seeding ----

	private void seed(JsonObject data) {
		version = data.getAsJsonObject("version");
		for (JsonElement e : data.getAsJsonArray("cities")) {
			cities.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("hospitals")) {
			hospitals.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("packages")) {
			packages.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("accounts")) {
			accounts.put(e.getAsJsonObject().get("phone").getAsString(), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("orders")) {
			JsonObject o = e.getAsJsonObject();
			int status = o.get("status").getAsInt();
			long btime = o.has("min") ? start + o.remove("min").getAsLong() * 60
					: dayStart(o.get("day").getAsInt()) + o.remove("hour").getAsLong() * 3600;
			o.remove("day");
			long otime = btime - 2 * 86400 - 3600;
			JsonObject h = hospitals.get(o.get("hospital").getAsInt());
			JsonObject p = packages.get(o.get("packageid").getAsInt());
			int reduce = o.has("reduce") ? o.get("reduce").getAsInt() : 0;
			o.addProperty("btime", btime);
			o.addProperty("otime", otime);
			o.addProperty("city", h.get("city").getAsInt());
			o.addProperty("address", h.get("address").getAsString());
			o.addProperty("packagename", p.get("name").getAsString());
			o.addProperty("price", p.get("price").getAsInt());
			o.addProperty("money", p.get("price").getAsInt() - reduce);
			o.add("tracks", new JsonArray());
			track(o, "用户下单，等待分配护理", otime);
			if (o.has("nurse")) {
				track(o, "护理已接单", otime + 600);
			}
			if (status == 6 || status == 7 || status == 8 || status == 10) {
				track(o, "护理已到达会面地点", btime - 600);
			}
			if (status == 7 || status == 8 || status == 10) {
				track(o, "开始服务", btime);
				o.addProperty("stime", btime);
				o.addProperty("since", status == 7 ? btime : 0);
				o.addProperty("served", status == 8 ? o.remove("served").getAsLong() * 60 : 0);
			}
			if (status == 8) {
				track(o, "暂停服务", btime + o.get("served").getAsLong());
			} else if (status == 10) {
				track(o, "服务结束", btime + 3 * 3600);
			} else if (status == 9) {
				track(o, "订单已取消", otime + 3600);
			}
			orders.put(o.get("orderid").getAsLong(), o);
		}
		long cid = 9001;
		for (JsonElement e : data.getAsJsonArray("comments")) {
			JsonObject c = e.getAsJsonObject();
			JsonArray names = c.getAsJsonArray("names"), texts = c.getAsJsonArray("texts");
			for (int i = 0; i < c.get("count").getAsInt(); i++) {
				JsonObject m = new JsonObject();
				m.addProperty("nurse", c.get("nurse").getAsString());
				m.addProperty("orderid", cid++);
				m.addProperty("userid", 7000 + i % names.size());
				m.addProperty("name", names.get(i % names.size()).getAsString());
				m.addProperty("text", texts.get(i % texts.size()).getAsString());
				m.addProperty("stars", 10 - (i % 3) * 2);
				JsonArray sup = new JsonArray();
				sup.add(10000 * (1 + i % 3));
				m.add("supervision", sup);
				m.addProperty("otime", start - (i + 1) * 86400L);
				m.addProperty("btime", start - (i + 2) * 86400L);
				comments.add(m);
			}
		}
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("free").entrySet()) {
			JsonArray days = new JsonArray();
			for (JsonElement d : e.getValue().getAsJsonArray()) {
				JsonArray a = d.getAsJsonArray();
				days.add(day(dayStart(a.get(0).getAsInt()), a.get(1).getAsInt(), a.get(2).getAsInt(), a.get(3).getAsInt()));
			}
			freeDays.put(e.getKey(), days);
		}
	}

	private static long dayStart(int offset) {
		return LocalDate.now(ZONE).plusDays(offset).atStartOfDay(ZONE).toEpochSecond();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static JsonObject day(long daytime, int morning, int afternoon, int night) {
		JsonObject d = new JsonObject();
		d.addProperty("daytime", daytime);
		d.addProperty("morning", morning);
		d.addProperty("afternoon", afternoon);
		d.addProperty("night", night);
		return d;
	}

	private static void track(JsonObject order, String text, long dtime) {
		JsonObject t = new JsonObject();
		t.addProperty("text", text);
		t.addProperty("dtime", dtime);
		order.getAsJsonArray("tracks").add(t);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		JsonObject out;
		try {
			JsonObject in = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8)).getAsJsonObject();
			int cmd = in.get("cmd").getAsInt();
			out = new JsonObject();
			out.addProperty("cmd", cmd);
			out.addProperty("result", 0);
			int module = (cmd >> 16) & 0xff;
			if (module >= MODULES.length || !ex.getRequestURI().getPath().endsWith("/" + MODULES[module])) {
				out.addProperty("result", BAD_REQUEST);
			} else {
				synchronized (this) {
					String phone = session(ex.getRequestHeaders().getFirst("Cookie"));
					if (phone == null && (module >= 3 || cmd == 0x2020005)) {
						out.addProperty("result", NO_SESSION);
					} else {
						out.addProperty("result", reply(cmd, in, phone, out));
					}
				}
			}
		} catch (RuntimeException e) {
			System.out.println("[NurseServer] bad request: " + e);
			out = new JsonObject();
			out.addProperty("result", BAD_REQUEST);
		}
		byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private String session(String cookie) {
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				if (sessions.containsKey(part.trim())) {
					return sessions.get(part.trim());
				}
			}
		}
		return null;
	}

	/** Does the command's work on the state, fills the reply, and returns its result code. */
	private int reply(int cmd, JsonObject in, String phone, JsonObject out) {
		JsonObject account = phone == null ? null : accounts.get(phone);
		JsonObject order = in.has("orderid") ? orders.get(in.get("orderid").getAsLong()) : null;
		if (order != null && cmd != 0x203000A && cmd != 0x2030009 && !phone.equals(str(order, "nurse"))) {
			order = null;	// only the nurse's own orders, except the waiting ones to grab or ignore
		}
		switch (cmd) {
		case 0x2010001: // upgrade check: EVersion
			for (Map.Entry<String, JsonElement> e : version.entrySet()) {
				out.add(e.getKey(), e.getValue());
			}
			out.addProperty("url", url() + "/nurse/1/version/nurse-" + str(version, "version") + ".apk");
			return 0;
		case 0x2010005: // hospitals: EHospitalCheck
			out.addProperty("version", "1.0.0.1");
			out.add("hospitals", list(hospitals.values()));
			return 0;
		case 0x2010006: // cities: ECityCheck
			out.addProperty("version", "1.0.0.1");
			out.add("areas", list(cities.values()));
			return 0;

		case 0x2020002: { // apply
			String p = str(in, "phone");
			for (JsonObject a : applications) {
				if (p.equals(str(a, "phone"))) {
					return PHONE_KNOWN;
				}
			}
			if (accounts.containsKey(p)) {
				return PHONE_KNOWN;
			}
			JsonObject a = in.deepCopy();
			a.remove("cmd");
			a.remove("imei");
			a.remove("version");
			applications.add(a);
			return 0;
		}
		case 0x2020003: { // login: EAccount with its Cookie
			JsonObject a = accounts.get(str(in, "name"));
			if (a == null || !str(a, "passwd").equalsIgnoreCase(str(in, "passwd"))) {
				return LOGIN_WRONG;
			}
			String cookie = "sid=" + UUID.randomUUID().toString().replace("-", "");
			sessions.put(cookie, str(a, "phone"));
			for (Map.Entry<String, JsonElement> e : a.entrySet()) {
				if (!"passwd".equals(e.getKey())) {
					out.add(e.getKey(), e.getValue().deepCopy());
				}
			}
			out.addProperty("Cookie", cookie);
			return 0;
		}
		case 0x2020004: // logout
			sessions.values().removeIf(phone == null ? v -> false : phone::equals);
			return 0;
		case 0x2020005: // change password
			if (!str(account, "passwd").equalsIgnoreCase(str(in, "old"))) {
				return OLD_PWD_WRONG;
			}
			account.addProperty("passwd", str(in, "new"));
			return 0;
		case 0x2020006: { // auth code for a reset
			String p = str(in, "phone");
			if (!accounts.containsKey(p)) {
				return PHONE_UNKNOWN;
			}
			String code = String.format("%06d", random.nextInt(1000000));
			authCodes.put(p, code);
			System.out.println("[NurseServer] auth code for " + p + ": " + code);
			return 0;
		}
		case 0x2020007: { // reset password
			String p = str(in, "phone");
			if (!accounts.containsKey(p) || !str(in, "authcode").equals(authCodes.get(p))) {
				return CODE_WRONG;
			}
			accounts.get(p).addProperty("passwd", str(in, "new"));
			authCodes.remove(p);
			return 0;
		}

		case 0x2030001: { // order list: EOrderList
			int hospital = num(in, "hospital"), section = num(in, "section"), status = num(in, "status"), city = num(in, "city");
			List<JsonObject> found = new ArrayList<JsonObject>();
			int total = 0, finish = 0, money = 0;
			for (JsonObject o : orders.values()) {
				int s = num(o, "status");
				if (phone.equals(str(o, "nurse")) && (hospital == 0 || num(o, "hospital") == hospital)
						&& (section == 0 || num(o, "btime") >= dayStart(-section))
						&& (status == 0 || s == status || (status == 8 && s >= 4 && s <= 8))
						&& (city == 0 || city == 10000 || num(o, "city") == city)) {
					found.add(pub(o, false));
					total += s == 9 ? 0 : 1;
					finish += s == 10 ? 1 : 0;
					money += s == 10 ? num(o, "money") : 0;
				}
			}
			found.sort((a, b) -> Long.compare(b.get("btime").getAsLong(), a.get("btime").getAsLong()));
			out.add("orders", page(found, num(in, "index"), num(in, "number")));
			out.addProperty("totalOrders", total);
			out.addProperty("totalFinish", finish);
			out.addProperty("totalMoney", money);
			return 0;
		}
		case 0x203000B: { // the nurse's current orders: EOrderList
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject o : orders.values()) {
				if (phone.equals(str(o, "nurse")) && open(o)) {
					found.add(pub(o, false));
				}
			}
			found.sort((a, b) -> Long.compare(a.get("btime").getAsLong(), b.get("btime").getAsLong()));
			out.add("orders", page(found, 0, num(in, "number")));
			return 0;
		}
		case 0x203000E: { // orders by ids: EBaseOrderList
			JsonArray list = new JsonArray();
			for (JsonElement id : in.getAsJsonArray("orderids")) {
				JsonObject o = orders.get(id.getAsLong());
				if (o != null && phone.equals(str(o, "nurse"))) {
					list.add(pub(o, false));
				}
			}
			out.add("message", list);
			return 0;
		}
		case 0x2030007: // detail: EOrderDetail
			if (order == null) {
				return NO_ORDER;
			}
			for (Map.Entry<String, JsonElement> e : pub(order, true).entrySet()) {
				out.add(e.getKey(), e.getValue());
			}
			return 0;
		case 0x2030003: // arrive
			return step(order, 4, 6, "护理已到达会面地点");
		case 0x2030004: { // start
			int r = step(order, 6, 7, "开始服务");
			if (r == 0) {
				order.addProperty("stime", now());
				order.addProperty("since", now());
				order.addProperty("served", 0);
			}
			return r;
		}
		case 0x203000C: { // pause
			int r = step(order, 7, 8, "暂停服务");
			if (r == 0) {
				order.addProperty("served", served(order));
				order.addProperty("since", 0);
			}
			return r;
		}
		case 0x203000D: { // resume
			int r = step(order, 8, 7, "继续服务");
			if (r == 0) {
				order.addProperty("since", now());
			}
			return r;
		}
		case 0x2030005: // end: the EPriceDetail price list
			if (order == null) {
				return NO_ORDER;
			}
			if (num(order, "status") != 7 && num(order, "status") != 8) {
				return BAD_STEP;
			}
			endOrder(order, out);
			return 0;
		case 0x203000A: // grab
			if (order == null || num(order, "status") != 3) {
				return order == null ? NO_ORDER : TAKEN;
			}
			order.addProperty("nurse", phone);
			order.addProperty("status", 4);
			track(order, "护理已接单", now());
			return 0;
		case 0x2030009: // ignore
			if (order == null) {
				return NO_ORDER;
			}
			if (!order.has("ignored")) {
				order.add("ignored", new JsonArray());
			}
			order.getAsJsonArray("ignored").add(phone);
			return 0;
		case 0x2030006: { // add a case record to a finished order
			if (order == null) {
				return NO_ORDER;
			}
			if (num(order, "status") != 10) {
				return BAD_STEP;
			}
			JsonObject c = in.deepCopy();
			c.remove("cmd");
			c.remove("imei");
			c.remove("version");
			order.add("casebook", c);
			track(order, "已填写病历记录", now());
			return 0;
		}

		case 0x2040001: { // save free days, replacing the nurse's
			JsonArray days = new JsonArray();
			for (JsonElement e : in.getAsJsonArray("days")) {
				JsonObject d = e.getAsJsonObject();
				days.add(day(d.get("daytime").getAsLong(), num(d, "morning"), num(d, "afternoon"), num(d, "night")));
			}
			freeDays.put(phone, days);
			return 0;
		}
		case 0x2040002: // free days with the nurse's orders on them: ECalendarList
			out.add("days", calendar(phone));
			return 0;
		case 0x2040005: { // comments: ECommentList
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject c : comments) {
				if (phone.equals(str(c, "nurse"))) {
					mine.add(c);
				}
			}
			out.add("comms", page(mine, num(in, "index"), num(in, "number")));
			return 0;
		}
		case 0x204000A: // feedback
			feedback.add(str(in, "text"));
			return 0;
		case 0x204000B: { // add service hospitals
			JsonArray mine = account.getAsJsonArray("hospitals");
			for (JsonElement e : in.getAsJsonArray("hospitals")) {
				int id = num(e.getAsJsonObject(), "hospitalid");
				if (hospitals.containsKey(id) && indexOf(mine, id) < 0) {
					JsonObject h = new JsonObject();
					h.addProperty("hospital", id);
					h.addProperty("type", 1);
					mine.add(h);
				}
			}
			return 0;
		}
		case 0x204000C: { // remove service hospitals
			JsonArray mine = account.getAsJsonArray("hospitals");
			for (JsonElement e : in.getAsJsonArray("hospitals")) {
				if (busy(phone, num(e.getAsJsonObject(), "hospitalid"))) {
					return HOSPITAL_BUSY;
				}
			}
			for (JsonElement e : in.getAsJsonArray("hospitals")) {
				int i = indexOf(mine, num(e.getAsJsonObject(), "hospitalid"));
				if (i >= 0) {
					mine.remove(i);
				}
			}
			return 0;
		}
		case 0x204000D: { // service hospitals: EServiceHospitalList
			JsonArray list = new JsonArray();
			for (JsonElement e : account.getAsJsonArray("hospitals")) {
				JsonObject h = hospitals.get(num(e.getAsJsonObject(), "hospital"));
				JsonObject s = new JsonObject();
				s.addProperty("hospitalid", num(h, "id"));
				s.addProperty("name", str(h, "detail"));
				s.addProperty("shortname", str(h, "shortname"));
				s.addProperty("address", str(h, "address"));
				s.addProperty("busy", busy(phone, num(h, "id")) ? 1 : 0);
				s.addProperty("cityid", num(h, "city"));
				list.add(s);
			}
			out.add("hospitals", list);
			return 0;
		}
		default:
			return BAD_REQUEST;
		}
	}

	// ---- orders ----

	private static boolean open(JsonObject o) {
		int s = num(o, "status");
		return s == 4 || s == 6 || s == 7 || s == 8;
	}

	private boolean busy(String phone, int hospital) {
		for (JsonObject o : orders.values()) {
			if (phone.equals(str(o, "nurse")) && num(o, "hospital") == hospital && open(o)) {
				return true;
			}
		}
		return false;
	}

	private static int step(JsonObject order, int from, int to, String text) {
		if (order == null) {
			return NO_ORDER;
		}
		if (num(order, "status") != from) {
			return BAD_STEP;
		}
		order.addProperty("status", to);
		track(order, text, now());
		return 0;
	}

	/** Seconds served so far: the paused stretches plus the running one. */
	private static long served(JsonObject o) {
		long since = o.has("since") ? o.get("since").getAsLong() : 0;
		return (o.has("served") ? o.get("served").getAsLong() : 0) + (since > 0 ? now() - since : 0);
	}

	/** Ends the service and prices it by the package: the base price covers its minutes, each started hour over costs timeoutprice. */
	private void endOrder(JsonObject o, JsonObject out) {
		JsonObject p = packages.get(num(o, "packageid"));
		long minutes = (served(o) + 59) / 60;
		long over = Math.max(0, minutes - num(p, "minutes"));
		int overMoney = (int) ((over + 59) / 60) * num(p, "timeoutprice");
		int reduce = num(o, "reduce");
		int money = num(p, "price") + overMoney - reduce;
		int payed = num(o, "paytype") == 1 ? num(o, "money") : 0;
		o.addProperty("served", served(o));
		o.addProperty("since", 0);
		o.addProperty("status", 10);
		o.addProperty("money", money);
		track(o, "服务结束", now());
		out.addProperty("stime", o.get("stime").getAsLong());
		out.addProperty("etime", now());
		out.addProperty("atime", minutes);
		out.addProperty("packageid", num(p, "id"));
		out.addProperty("packagename", str(p, "name"));
		out.addProperty("price", num(p, "price"));
		out.addProperty("timeoutprice", num(p, "timeoutprice"));
		out.addProperty("timeout", over);
		out.addProperty("timeoutmoney", overMoney);
		out.addProperty("discount", 0);
		out.addProperty("reduce", reduce);
		out.addProperty("money", money);
		out.addProperty("upmoney", payed);
		out.addProperty("downmoney", money - payed);
		out.addProperty("paytype", num(o, "paytype"));
		out.addProperty("regprice", num(o, "regprice"));
		out.addProperty("way", num(o, "codesrc") == 20000 ? 20000 : 10000);
	}

	/** The order under its reply names, without the server's own fields; countdown = served milliseconds. */
	private static JsonObject pub(JsonObject o, boolean tracks) {
		JsonObject r = o.deepCopy();
		for (String k : INTERNAL) {
			r.remove(k);
		}
		if (!tracks) {
			r.remove("tracks");
		}
		int s = num(o, "status");
		r.addProperty("countdown", s == 7 || s == 8 ? served(o) * 1000 : 0);
		return r;
	}

	private static JsonArray page(List<JsonObject> all, int index, int number) {
		JsonArray a = new JsonArray();
		for (int i = Math.max(index, 0); i < all.size() && i < index + number; i++) {
			JsonObject o = all.get(i).deepCopy();
			o.remove("nurse");
			a.add(o);
		}
		return a;
	}

	/** The nurse's free days, each slot that holds one of the nurse's orders marked and carrying its id. */
	private JsonArray calendar(String phone) {
		Map<Long, JsonObject> days = new LinkedHashMap<Long, JsonObject>();
		if (freeDays.containsKey(phone)) {
			for (JsonElement e : freeDays.get(phone)) {
				days.put(e.getAsJsonObject().get("daytime").getAsLong(), e.getAsJsonObject().deepCopy());
			}
		}
		for (JsonObject o : orders.values()) {
			if (phone.equals(str(o, "nurse")) && num(o, "status") != 9) {
				ZonedDateTime t = Instant.ofEpochSecond(o.get("btime").getAsLong()).atZone(ZONE);
				long daytime = t.toLocalDate().atStartOfDay(ZONE).toEpochSecond();
				if (!days.containsKey(daytime)) {
					days.put(daytime, day(daytime, 0, 0, 0));
				}
				String slot = t.getHour() < 12 ? "morning" : t.getHour() < 18 ? "afternoon" : "night";
				days.get(daytime).addProperty(slot, 1);
				days.get(daytime).addProperty(slot.substring(0, 1) + "order", o.get("orderid").getAsLong());
			}
		}
		JsonArray a = new JsonArray();
		for (JsonObject d : days.values()) {
			d.addProperty("all", num(d, "morning") + num(d, "afternoon") + num(d, "night"));
			a.add(d);
		}
		return a;
	}

	// ---- JSON helpers ----

	private static JsonArray list(Iterable<JsonObject> items) {
		JsonArray a = new JsonArray();
		for (JsonObject o : items) {
			a.add(o.deepCopy());
		}
		return a;
	}

	private static int indexOf(JsonArray nurseHospitals, int id) {
		for (int i = 0; i < nurseHospitals.size(); i++) {
			if (num(nurseHospitals.get(i).getAsJsonObject(), "hospital") == id) {
				return i;
			}
		}
		return -1;
	}

	private static int num(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
	}

	private static String str(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}
}
