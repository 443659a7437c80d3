/*
 * The backend replacement (stubs/server): the XML-over-HTTP backend the app talks to at
 * api.carfinder.example:9090, and the Google geocoding service it calls on port 80, both on
 * 127.0.0.1. Every reply is computed from backend-data.txt, the request and the state kept here
 * (anonymous uids, users, orders, feedback). It also serves the pictures and the .apk the app
 * downloads, drawn and packed on request.
 */
package cn.jalvetix.carfinder.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {
	public static final int PORT = 9090;
	public static final int GEOCODING_PORT = 80;
	static final String BASE = "http://api.carfinder.example:" + PORT;

	private static final String RUNNING = "carfinder.backend.running";

	final BackendData data;
	private HttpServer api;
	private HttpServer geocoding;
	private int nextUid = 100001;
	private int nextOrder = 1;
	final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();

	BackendServer() throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("/backend-data.txt");
		data = new BackendData(in);
		for (String[] seeded : data.all("user")) {
			Map<String, String> u = addUser(seeded[1], seeded[2]);
			u.put("name", seeded[3]);
			u.put("score", seeded[4]);
		}
	}

	/**
	 * Starts the server once per process. Each test sandbox loads this class anew, so a system
	 * property, which all of them share, tells whether one already runs.
	 */
	public static synchronized void start() throws IOException {
		if (System.getProperty(RUNNING) == null) {
			BackendServer server = new BackendServer();
			server.api = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.api.createContext("/", server.new ApiHandler());
			server.api.start();
			server.geocoding = HttpServer.create(new InetSocketAddress("127.0.0.1", GEOCODING_PORT), 0);
			server.geocoding.createContext("/maps/api/geocode/json", server.new GeocodingHandler());
			server.geocoding.start();
			System.setProperty(RUNNING, "true");
		}
	}

	// ---------------------------------------------------------------- transport

	private class ApiHandler implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			byte[] body;
			String type = "text/xml; charset=UTF-8";
			if (path.startsWith("/img/")) {
				body = picture(path);
				type = "image/png";
			} else if (path.startsWith("/apk/")) {
				body = apk(path);
				type = "application/vnd.android.package-archive";
			} else {
				Map<String, String> params = form(exchange);
				body = answer(path, params).getBytes("UTF-8");
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		String query = exchange.getRequestURI().getRawQuery();
		return decode(bytes.toString("UTF-8") + (query == null ? "" : "&" + query));
	}

	static Map<String, String> decode(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(key, value);
		}
		return params;
	}

	/** The reply envelope: code, optional uid and version attributes, message first. */
	static class Reply {
		String code = "0";
		String message;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final StringBuilder body = new StringBuilder();

		Reply fail(String text) {
			code = "1";
			message = text;
			return this;
		}

		Reply add(String name, String text) {
			body.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append('>');
			return this;
		}

		Reply open(String name, String... attributes) {
			body.append('<').append(name);
			for (int i = 0; i + 1 < attributes.length; i += 2) {
				body.append(' ').append(attributes[i]).append("=\"").append(esc(attributes[i + 1])).append('"');
			}
			body.append('>');
			return this;
		}

		Reply text(String text) {
			body.append(esc(text));
			return this;
		}

		Reply close(String name) {
			body.append("</").append(name).append('>');
			return this;
		}

		/** A name/value item, as the price and detail lists take them. */
		Reply pair(String name, String value) {
			return open("item").add("name", name).add("value", value).close("item");
		}

		String xml() {
			StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data code=\"").append(code).append('"');
			for (Map.Entry<String, String> a : attrs.entrySet()) {
				s.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
			}
			s.append('>');
			if (message != null) {
				s.append("<message>").append(esc(message)).append("</message>");
			}
			return s.append(body).append("</data>").toString();
		}
	}

	static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	synchronized String answer(String uri, Map<String, String> p) {
		Reply r = new Reply();
		if (uri.equals("/cf/cache/cityversion")) cityVersion(r, p);
		else if (uri.equals("/cf/city/list")) cityList(r);
		else if (uri.equals("/cf/replaceDrive/city/list")) replaceDriveCityList(r);
		else if (uri.equals("/cf/replaceDrive/serviceType/list")) serviceTypes(r);
		else if (uri.equals("/cf/user/login")) login(r, p);
		else if (uri.equals("/cf/user/register")) register(r, p);
		else if (uri.equals("/cf/user/gainactivecode")) gain(r, p);
		else if (uri.equals("/cf/user/gainpwd")) gain(r, p);
		else if (uri.equals("/cf/user/changepwd")) changePassword(r, p);
		else if (uri.equals("/cf/user/update")) updateUser(r, p);
		else if (uri.equals("/cf/common/submitFeedBack")) feedback(r, p, "feedback");
		else if (uri.equals("/cf/cooperation/submit")) feedback(r, p, "message");
		else if (uri.equals("/cf/common/recommendationList")) apps(r);
		else if (uri.equals("/cf/common/promotionList")) promotions(r);
		else if (uri.equals("/cf/activity/list")) activities(r, p);
		else if (uri.equals("/cf/cache/carmodelversion")) r.attrs.put("version", data.version("cars"));
		else if (uri.equals("/cf/carmodel/list")) carModels(r);
		else if (uri.equals("/cf/carmodel/modelpricelist")) modelPriceList(r, p);
		else if (uri.equals("/cf/store/priceListsForCar")) storePriceLists(r, p, p.get("store_id"), null);
		else if (uri.equals("/cf/carmodel/priceListsForCar")) storePriceLists(r, p, null, p.get("model_id"));
		else if (uri.equals("/cf/store/list")) stores(r, p);
		else if (uri.equals("/cf/store/carmodel")) storeCarModel(r, p);
		else if (uri.equals("/cf/order/feeinfo")) feeInfo(r, p);
		else if (uri.equals("/cf/order/submit")) submitOrder(r, p);
		else if (uri.equals("/cf/order/list")) orderList(r, p);
		else if (uri.equals("/cf/order/detail")) orderDetail(r, p);
		else if (uri.equals("/cf/order/cancel") || uri.equals("/cf/replaceDrive/order/cancel")) cancelOrder(r, p);
		else if (uri.equals("/cf/replaceDrive/carmodel/list")) replaceDriveCarModels(r, p);
		else if (uri.equals("/cf/replaceDrive/order/feeInfo")) replaceDriveFeeInfo(r, p);
		else if (uri.equals("/cf/replaceDrive/order/submit")) replaceDriveSubmit(r, p);
		else if (uri.equals("/cf/replaceDrive/order/detail")) replaceDriveOrderDetail(r, p);
		else if (uri.equals("/cf/driveRule/detail")) driveRule(r, p);
		else if (uri.equals("/cf/payment/channels")) paymentChannels(r, p);
		else if (uri.equals("/cf/payment/token")) paymentToken(r, p);
		else r.fail("unknown uri " + uri);
		return r.xml();
	}

	// ---------------------------------------------------------------- cities

	private void cityVersion(Reply r, Map<String, String> p) {
		String uid = p.get("uid");
		if (empty(uid)) {
			uid = String.valueOf(nextUid++);
		}
		r.attrs.put("uid", uid);
		r.attrs.put("version", data.version("cities"));
	}

	private void cityList(Reply r) {
		List<String[]> cities = data.all("city");
		r.attrs.put("version", data.version("cities"));
		r.open("cityList", "count", String.valueOf(cities.size()));
		for (String[] c : cities) {
			openCity(r, c).close("city");
		}
		r.close("cityList");
	}

	/** Opens a city element from a city or rdcity record, which share their fields. */
	private static Reply openCity(Reply r, String[] c) {
		return r.open("city", "id", c[1]).add("name", c[2]).add("spell", c[3]).add("homeService", c[4]).add("hotIndex", c[5])
				.add("latitude", c[6]).add("longitude", c[7]);
	}

	private void replaceDriveCityList(Reply r) {
		List<String[]> cities = data.all("rdcity");
		r.open("cityList", "count", String.valueOf(cities.size()));
		for (String[] c : cities) {
			openCity(r, c);
			areas(r, "planeArea", data.where("airport", 1, c[1]));
			areas(r, "ordinaryArea", data.where("area", 1, c[1]));
			r.close("city");
		}
		r.close("cityList");
	}

	private static void areas(Reply r, String block, List<String[]> areas) {
		r.open(block);
		for (String[] a : areas) {
			r.open("area").add("id", a[2]).add("name", a[3]).close("area");
		}
		r.close(block);
	}

	private void serviceTypes(Reply r) {
		List<String[]> types = data.all("servicetype");
		r.open("serviceTypeList", "count", String.valueOf(types.size()));
		for (String[] t : types) {
			r.open("serviceType", "id", t[1]).add("name", t[2]).close("serviceType");
		}
		r.close("serviceTypeList");
	}

	// ---------------------------------------------------------------- users

	private Map<String, String> userById(String uid) {
		for (Map<String, String> u : users.values()) {
			if (u.get("uid").equals(uid)) {
				return u;
			}
		}
		return null;
	}

	private void login(Reply r, Map<String, String> p) {
		Map<String, String> u = users.get(p.get("cellphone"));
		if (u == null || !u.get("pwd").equals(p.get("pwd"))) {
			r.fail("手机号或密码错误");
			return;
		}
		r.open("user", "id", u.get("uid")).add("loginName", u.get("cellphone")).add("name", u.get("name"))
				.add("gender", u.get("gender")).add("email", u.get("email")).add("cellPhone", u.get("phone"))
				.add("paperType", u.get("paper_type")).add("paperNo", u.get("paper_no"))
				.add("drivingIssueDate", u.get("driving_issue_date")).open("score")
				.add("availableScore", u.get("score")).add("checkedScore", u.get("score")).add("checkingScore", "0")
				.close("score").close("user");
	}

	private void register(Reply r, Map<String, String> p) {
		String cellphone = p.get("cellphone");
		if (empty(cellphone) || empty(p.get("pwd"))) {
			r.fail("手机号和密码不能为空");
		} else if (!p.get("pwd").equals(p.get("cpwd"))) {
			r.fail("两次输入的密码不一致");
		} else if (users.containsKey(cellphone)) {
			r.fail("该手机号已注册");
		} else {
			Map<String, String> u = addUser(cellphone, p.get("pwd"));
			r.attrs.put("uid", u.get("uid"));
			r.add("uid", u.get("uid"));
		}
	}

	/** A new user with no score; the login key is also its phone until an update gives another. */
	private Map<String, String> addUser(String cellphone, String pwd) {
		Map<String, String> u = new HashMap<String, String>();
		u.put("uid", String.valueOf(nextUid++));
		u.put("cellphone", cellphone);
		u.put("phone", cellphone);
		u.put("pwd", pwd);
		u.put("gender", "1");
		u.put("paper_type", "43");
		u.put("score", "0");
		users.put(cellphone, u);
		return u;
	}

	/** Resending the activation code and sending a forgotten password both need the account. */
	private void gain(Reply r, Map<String, String> p) {
		if (users.containsKey(p.get("login_name"))) {
			r.add("gain", "Y");
		} else {
			r.fail("该手机号未注册").add("gain", "N");
		}
	}

	private void changePassword(Reply r, Map<String, String> p) {
		Map<String, String> u = userById(p.get("uid"));
		if (u == null || !u.get("pwd").equals(p.get("old_pwd"))) {
			r.fail("原密码错误").add("update", "N");
		} else if (empty(p.get("new_pwd")) || !p.get("new_pwd").equals(p.get("new_cpwd"))) {
			r.fail("两次输入的新密码不一致").add("update", "N");
		} else {
			u.put("pwd", p.get("new_pwd"));
			r.add("update", "Y");
		}
	}

	private void updateUser(Reply r, Map<String, String> p) {
		Map<String, String> u = userById(p.get("uid"));
		if (u == null || !u.get("pwd").equals(p.get("pwd"))) {
			r.fail("用户不存在或密码错误").add("update", "N");
			return;
		}
		for (String key : new String[] { "name", "gender", "email", "paper_type", "paper_no", "driving_issue_date" }) {
			if (p.containsKey(key)) {
				u.put(key, p.get(key));
			}
		}
		if (p.containsKey("cellphone")) {
			u.put("phone", p.get("cellphone"));
		}
		r.add("update", "Y");
	}

	/** Stores feedback or a cooperation message; the feedback text comes before "[contact]". */
	private void feedback(Reply r, Map<String, String> p, String textKey) {
		String text = p.get(textKey);
		if (empty(text) || text.replaceFirst("\\[[^\\[]*\\]$", "").trim().length() == 0) {
			r.fail("内容不能为空").add("feedback", "N");
			return;
		}
		feedback.add(p);
		r.add("feedback", "Y");
	}

	// ---------------------------------------------------------------- content

	private void apps(Reply r) {
		r.open("apps", "type", "1");
		for (String[] a : data.all("app")) {
			r.open("app").add("name", a[2]).add("logo", BASE + "/img/app" + a[1] + ".png").add("url", BASE + "/apk/app" + a[1] + ".apk")
					.add("price", a[4]).add("desc", a[3]).add("index", a[1]).close("app");
		}
		r.close("apps");
	}

	private void promotions(Reply r) {
		r.open("promotions");
		for (String[] a : data.all("promotion")) {
			r.open("promotion", "id", a[1], "isWebView", a[2]).add("title", a[3]).add("body", a[4])
					.add("banner", BASE + "/img/promotion" + a[1] + ".png").add("link", BASE + "/promotion/" + a[1])
					.add("ended", a[5]).close("promotion");
		}
		r.close("promotions");
	}

	/** Activities of the vendor ("0" or absent is any) whose day minimum the period meets. */
	private void activities(Reply r, Map<String, String> p) {
		String vendor = p.get("vendor_id");
		int days = days(p.get("rent_time"), p.get("return_time"));
		List<String[]> found = new ArrayList<String[]>();
		for (String[] a : data.all("activity")) {
			boolean anyVendor = empty(vendor) || "0".equals(vendor);
			if ((anyVendor || a[2].equals(vendor)) && (days == 0 || days >= Integer.parseInt(a[5]))) {
				found.add(a);
			}
		}
		r.open("activities", "count", String.valueOf(found.size()));
		for (String[] a : found) {
			r.open("activity").add("activityId", a[1]).add("vendorId", a[2]).add("name", a[3]).add("description", a[4]).close("activity");
		}
		r.close("activities");
	}

	// ---------------------------------------------------------------- stores, models, prices

	private void stores(Reply r, Map<String, String> p) {
		List<String[]> stores = data.where("store", 2, String.valueOf(p.get("city_id")));
		r.open("storeList", "count", String.valueOf(stores.size()));
		for (String[] s : stores) {
			r.open("store", "id", s[1]).add("name", s[4]).add("shortName", s[5]).add("address", s[6]).add("openTime", s[7])
					.add("trafficGuide", s[8]).add("img", BASE + "/img/store" + s[1] + ".png").add("longitude", s[10])
					.add("latitude", s[9]).add("vendorId", s[3]).add("vendorName", data.find("vendor", 1, s[3])[2]).close("store");
		}
		r.close("storeList");
	}

	private void carModels(Reply r) {
		List<String[]> models = data.all("model");
		r.open("carModelList", "count", String.valueOf(models.size()));
		for (String[] m : models) {
			r.open("carModel", "id", m[1]).add("modelName", m[2]).add("brandId", m[3]).add("brandName", m[4]).add("coachCount", m[5])
					.add("img", BASE + "/img/model" + m[1] + ".png").add("deliveryCapacity", m[6]).add("oilVolume", m[7])
					.add("gear", m[8]).add("seating", m[9]).add("description", m[10]).close("carModel");
		}
		r.close("carModelList");
	}

	static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/** Whole rental days between the two times, at least 1; 0 when either is missing. */
	static int days(String start, String end) {
		if (empty(start) || empty(end)) {
			return 0;
		}
		try {
			long ms = TIME.parse(end).getTime() - TIME.parse(start).getTime();
			return (int) Math.max(1, (ms + 86399999L) / 86400000L);
		} catch (ParseException e) {
			return 0;
		}
	}

	/** The price line of store and model that applies to a rental of that many days, or null. */
	String[] price(String storeId, String modelId, int days) {
		String[] best = null;
		for (String[] pr : data.where("price", 1, storeId)) {
			if (pr[2].equals(modelId) && Integer.parseInt(pr[3]) <= Math.max(days, 1)
					&& (best == null || Integer.parseInt(pr[3]) > Integer.parseInt(best[3]))) {
				best = pr;
			}
		}
		return best;
	}

	static final int MAX_RENTAL_DAYS = 90;

	/** Refuses a quote for a rental longer than the stores take, and says so. */
	static boolean tooLong(Reply r, int days) {
		if (days > MAX_RENTAL_DAYS) {
			r.fail("租期不能超过" + MAX_RENTAL_DAYS + "天");
			return true;
		}
		return false;
	}

	private void modelPriceList(Reply r, Map<String, String> p) {
		int days = days(p.get("start_datetime"), p.get("end_datetime"));
		if (tooLong(r, days)) {
			return;
		}
		List<String[]> stores = data.where("store", 2, String.valueOf(p.get("city_id")));
		int count = 0;
		Reply items = new Reply();
		for (String[] m : data.all("model")) {
			int min = Integer.MAX_VALUE, max = 0, offers = 0;
			for (String[] s : stores) {
				String[] pr = price(s[1], m[1], days);
				if (pr != null) {
					offers++;
					min = Math.min(min, Math.min(Integer.parseInt(pr[4]), Integer.parseInt(pr[5])));
					max = Math.max(max, Math.max(Integer.parseInt(pr[4]), Integer.parseInt(pr[5])));
				}
			}
			if (offers > 0) {
				count++;
				items.open("carModel", "id", m[1]).add("minPrice", String.valueOf(min)).add("maxPrice", String.valueOf(max))
						.add("offerNum", String.valueOf(offers)).close("carModel");
			}
		}
		r.open("carModelList", "count", String.valueOf(count));
		r.body.append(items.body);
		r.close("carModelList");
	}

	/** The store's models (storeId given) or the city's stores of a model (modelId given). */
	private void storePriceLists(Reply r, Map<String, String> p, String storeId, String modelId) {
		int days = days(p.get("start_datetime"), p.get("end_datetime"));
		if (tooLong(r, days)) {
			return;
		}
		List<String[]> lines = new ArrayList<String[]>();
		for (String[] s : data.where("store", 2, String.valueOf(p.get("city_id")))) {
			if (storeId != null && !s[1].equals(storeId)) {
				continue;
			}
			for (String[] m : data.all("model")) {
				if (modelId != null && !m[1].equals(modelId)) {
					continue;
				}
				String[] pr = price(s[1], m[1], days);
				if (pr != null) {
					lines.add(new String[] { s[1], m[1], s[3], pr[4], pr[5] });
				}
			}
		}
		r.open("storeCarModelList", "count", String.valueOf(lines.size()));
		for (String[] l : lines) {
			String[] v = data.find("vendor", 1, l[2]);
			int online = Integer.parseInt(l[3]), store = Integer.parseInt(l[4]);
			r.open("storeCarModel").add("storeId", l[0]).add("modelId", l[1]).add("limitMileage", v[5])
					.add("overMileFeePerMile", v[6]).add("overTimeFeePerHour", v[7])
					.add("minPrice", String.valueOf(Math.min(online, store))).add("maxPrice", String.valueOf(Math.max(online, store)))
					.add("preAuthFee", v[4]).add("serviceFee", v[8]).add("insuranceFeePerDay", v[9]).add("hasInventory", "Y")
					.add("refund", v[10]).open("otherPrice").pair("预授权", v[4] + "元").pair("限里程", v[5] + "公里/天")
					.pair("保险", v[9] + "元/天").pair("服务费", v[8] + "元").close("otherPrice").close("storeCarModel");
		}
		r.close("storeCarModelList");
	}

	private void storeCarModel(Reply r, Map<String, String> p) {
		int days = days(p.get("start_datetime"), p.get("end_datetime"));
		String[] pr = price(p.get("store_id"), p.get("model_id"), days);
		String[] v = data.find("vendor", 1, String.valueOf(p.get("vendor_id")));
		if (pr == null || v == null) {
			r.fail("该门店暂无此车型报价");
			return;
		}
		r.open("storeCarModel").add("storeId", pr[1]).open("rentPrice")
				.open("item", "type", "1").add("name", "在线预付").add("value", pr[4] + "元/天").add("note", "在线支付").close("item")
				.open("item", "type", "2").add("name", "门店现付").add("value", pr[5] + "元/天").add("note", "到店支付").close("item")
				.close("rentPrice").open("otherPrice")
				.open("item").add("name", "预授权").add("value", v[4] + "元").add("note", "取车时冻结").close("item")
				.open("item").add("name", "服务费").add("value", v[8] + "元").add("note", "每单").close("item")
				.close("otherPrice").open("valueAddedServices");
		for (String[] s : data.where("service", 1, v[1])) {
			r.open("service", "id", s[2]).add("name", s[3]).add("description", s[4] + "元/天").open("values", "type", s[5])
					.open("option", "value", "1").text("需要").close("option").close("values").close("service");
		}
		r.close("valueAddedServices").close("storeCarModel");
	}

	/** The fee lines of a self-drive booking; the last one is the total. */
	List<String[]> fees(Map<String, String> p) {
		List<String[]> fees = new ArrayList<String[]>();
		int days = days(p.get("start_datetime"), p.get("end_datetime"));
		String[] pr = price(p.get("rent_store_id"), p.get("model_id"), days);
		String[] store = data.find("store", 1, String.valueOf(p.get("rent_store_id")));
		if (pr == null || store == null) {
			return fees;
		}
		String vendor = store[3];
		int total = days * Integer.parseInt("2".equals(p.get("order_type")) ? pr[5] : pr[4]);
		fees.add(new String[] { "租金(" + days + "天)", total + "元" });
		for (String[] s : data.where("service", 1, vendor)) {
			if ("mandatory".equals(s[5]) || p.containsKey(s[2])) {
				int fee = days * Integer.parseInt(s[4]);
				total += fee;
				fees.add(new String[] { s[3], fee + "元" });
			}
		}
		int service = Integer.parseInt(data.find("vendor", 1, vendor)[8]);
		total += service;
		fees.add(new String[] { "服务费", service + "元" });
		String[] activity = data.find("activity", 1, String.valueOf(p.get("coupon_product")));
		if (activity != null && activity[2].equals(vendor) && days >= Integer.parseInt(activity[5])) {
			total -= Integer.parseInt(activity[6]);
			fees.add(new String[] { activity[3], "-" + activity[6] + "元" });
		}
		fees.add(new String[] { "合计", total + "元" });
		return fees;
	}

	private void feeInfo(Reply r, Map<String, String> p) {
		List<String[]> fees = fees(p);
		if (fees.isEmpty()) {
			r.fail("该门店暂无此车型报价");
			return;
		}
		String[] rent = data.find("store", 1, p.get("rent_store_id"));
		String[] ret = data.find("store", 1, String.valueOf(p.get("return_store_id")));
		String[] v = data.find("vendor", 1, rent[3]);
		r.open("orderDetail").add("rentStoreId", rent[1]).add("rentCityId", rent[2]).add("returnStoreId", p.get("return_store_id"))
				.add("returnCityId", ret == null ? rent[2] : ret[2]).add("modelId", p.get("model_id")).add("limitMileage", v[5])
				.add("preAuthFee", v[4]).add("refund", v[10]).open("orderFee");
		for (int i = 0; i < fees.size(); i++) {
			r.open("item", "id", String.valueOf(i + 1)).add("name", fees.get(i)[0]).add("value", fees.get(i)[1]).close("item");
		}
		r.close("orderFee").close("orderDetail");
	}

	// ---------------------------------------------------------------- orders

	private Map<String, String> newOrder(String prefix, Map<String, String> p) {
		Map<String, String> o = new HashMap<String, String>(p);
		o.put("id", prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%03d", nextOrder++));
		o.put("bookTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		o.put("status", "0");
		orders.add(o);
		return o;
	}

	Map<String, String> order(String id) {
		for (Map<String, String> o : orders) {
			if (o.get("id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	private void submitOrder(Reply r, Map<String, String> p) {
		List<String[]> fees = fees(p);
		if (fees.isEmpty()) {
			r.fail("该门店暂无此车型报价");
			return;
		}
		if (empty(p.get("user_name")) || empty(p.get("user_cellphone"))) {
			r.fail("请填写租车人姓名和手机");
			return;
		}
		String[] rent = data.find("store", 1, p.get("rent_store_id"));
		String[] v = data.find("vendor", 1, rent[3]);
		Map<String, String> o = newOrder("O", p);
		o.put("driveType", "0");
		o.put("productId", "0");
		o.put("productName", "自驾租车");
		o.put("vendorId", v[1]);
		o.put("vendorName", v[2]);
		o.put("vendorPhone", v[3]);
		o.put("payMethod", "2".equals(p.get("order_type")) ? "2" : "1");
		o.put("payStatus", "2".equals(p.get("order_type")) ? "0" : "1");
		o.put("totalAmount", fees.get(fees.size() - 1)[1].replace("元", ""));
		o.put("fees", join(fees));
		r.open("order", "id", o.get("id")).add("extOrderNo", "V" + o.get("id")).add("vendorId", v[1]).add("vendorName", v[2])
				.add("vendorPhone", v[3]).add("payMethod", o.get("payMethod")).close("order");
	}

	static String join(List<String[]> pairs) {
		StringBuilder s = new StringBuilder();
		for (String[] pair : pairs) {
			s.append(pair[0]).append('\t').append(pair[1]).append('\n');
		}
		return s.toString();
	}

	static List<String[]> split(String joined) {
		List<String[]> pairs = new ArrayList<String[]>();
		if (joined != null) {
			for (String line : joined.split("\n")) {
				if (line.length() > 0) {
					pairs.add(line.split("\t", 2));
				}
			}
		}
		return pairs;
	}

	private boolean ownedBy(Map<String, String> o, Map<String, String> p) {
		String uid = p.get("uid"), cellphone = p.get("cellphone");
		return (!empty(uid) && uid.equals(o.get("uid"))) || (!empty(cellphone)
				&& (cellphone.equals(o.get("user_cellphone")) || cellphone.equals(o.get("payerCellPhone"))));
	}

	private void orderList(Reply r, Map<String, String> p) {
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : orders) {
			if (ownedBy(o, p)) {
				mine.add(o);
			}
		}
		Collections.reverse(mine);
		r.open("orderList", "count", String.valueOf(mine.size()));
		for (Map<String, String> o : mine) {
			boolean self = "0".equals(o.get("driveType"));
			String[] store = self ? data.find("store", 1, o.get("rent_store_id")) : null;
			String[] model = self ? data.find("model", 1, o.get("model_id")) : null;
			r.open("order", "id", o.get("id")).add("extOrderNo", "V" + o.get("id")).add("vendorId", o.get("vendorId"))
					.add("vendorName", o.get("vendorName")).add("rentStoreName", self ? store[5] : o.get("getOnArea_detail"))
					.add("isValid", "Y").add("rentStoreShortName", self ? store[5] : o.get("getOnArea_detail"))
					.add("carModelName", self ? model[2] : o.get("carsName")).add("driveType", o.get("driveType"))
					.add("productId", o.get("productId")).add("productName", o.get("productName"))
					.add("storeLng", self ? store[10] : o.get("geton_longitude")).add("storeLat", self ? store[9] : o.get("geton_latitude"))
					.add("rentTime", self ? o.get("start_datetime") : o.get("getOntime"))
					.add("returnTime", self ? o.get("end_datetime") : o.get("getOffTime")).add("bookTime", o.get("bookTime"))
					.add("status", o.get("status")).add("payStatus", o.get("payStatus")).add("totalAmount", o.get("totalAmount"))
					.close("order");
		}
		r.close("orderList");
	}

	private void orderDetail(Reply r, Map<String, String> p) {
		Map<String, String> o = order(p.get("order_id"));
		if (o == null || !"0".equals(o.get("driveType"))) {
			r.fail("订单不存在");
			return;
		}
		String[] rent = data.find("store", 1, o.get("rent_store_id"));
		String[] ret = data.find("store", 1, o.get("return_store_id"));
		if (ret == null) {
			ret = rent;
		}
		String[] m = data.find("model", 1, o.get("model_id"));
		String[] v = data.find("vendor", 1, rent[3]);
		r.open("order", "id", o.get("id")).add("custName", o.get("user_name")).add("cellPhone", o.get("user_cellphone"))
				.add("extOrderNo", "V" + o.get("id")).add("vendorId", v[1]).add("vendorName", v[2]).add("vendorPhone", v[3])
				.add("rentTime", o.get("start_datetime")).add("rentStoreId", rent[1]).add("rentStoreName", rent[5])
				.add("rentCityId", rent[2]).add("rentCityName", data.find("city", 1, rent[2])[2])
				.add("returnTime", o.get("end_datetime")).add("returnStoreId", ret[1]).add("returnStoreName", ret[5])
				.add("returnCityId", ret[2]).add("returnCityName", data.find("city", 1, ret[2])[2]).add("modelId", m[1])
				.add("modelName", m[2]).add("coachCount", m[5]).add("deliveryCapacity", m[6]).add("oilVolume", m[7])
				.add("gear", m[8]).add("seating", m[9]).add("limitMileage", v[5]).add("preAuthFee", v[4]).add("refund", v[10])
				.add("payMethod", o.get("payMethod")).add("status", o.get("status")).add("payStatus", o.get("payStatus"))
				.add("bookTime", o.get("bookTime")).open("orderFee");
		List<String[]> fees = split(o.get("fees"));
		for (int i = 0; i < fees.size(); i++) {
			r.open("item", "id", String.valueOf(i + 1)).add("name", fees.get(i)[0]).add("value", fees.get(i)[1]).add("note", "")
					.close("item");
		}
		r.close("orderFee").close("order");
	}

	/** Only a booked order that is not paid can be cancelled. */
	private void cancelOrder(Reply r, Map<String, String> p) {
		Map<String, String> o = order(p.get("order_id"));
		if (o == null) {
			r.fail("订单不存在");
		} else if (!"0".equals(o.get("status"))) {
			r.fail("订单当前状态不能取消");
		} else if ("2".equals(o.get("payStatus"))) {
			r.fail("订单已支付，不能取消");
		} else {
			o.put("status", "3");
		}
	}

	// ---------------------------------------------------------------- chauffeur

	private String[] replaceDriveCity(String id) {
		return data.find("rdcity", 1, String.valueOf(id));
	}

	/** The chauffeur price of a model: per day, per hour or the airport price, by service type. */
	private int replaceDrivePrice(String[] model, Map<String, String> p) {
		String type = String.valueOf(p.get("serviceType_id"));
		if (type.equals("3") || type.equals("4")) {
			return Integer.parseInt(model[7]);
		}
		int days = parse(p.get("days")), hours = parse(p.get("hours"));
		return days > 0 ? days * Integer.parseInt(model[5]) : Math.max(hours, 1) * Integer.parseInt(model[6]);
	}

	static int parse(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private void replaceDriveCarModels(Reply r, Map<String, String> p) {
		if (replaceDriveCity(p.get("city_id")) == null || data.find("servicetype", 1, String.valueOf(p.get("serviceType_id"))) == null) {
			r.fail("该城市暂不提供此项服务");
			return;
		}
		String[] vendor = data.all("rdvendor").get(0);
		List<String[]> models = data.where("rdmodel", 1, vendor[1]);
		r.open("vendorInfo").add("id", vendor[1]).add("name", vendor[2]).close("vendorInfo");
		r.open("carModelList", "count", String.valueOf(models.size()));
		for (String[] m : models) {
			r.open("carModel").add("modelId", m[2]).add("bookStatus", "Y").add("modelImgUrl", BASE + "/img/rdmodel" + m[2] + ".png")
					.open("modelInfo").pair("车型", m[3]).pair("车辆", m[4]).close("modelInfo")
					.open("charge").pair("价格", replaceDrivePrice(m, p) + "元").pair("退款", "司机出发前免费取消").close("charge")
					.open("otherCharge").pair("超时费", m[8]).pair("超公里费", m[9]).pair("路桥费", "实报实销").pair("时限", m[10])
					.close("otherCharge").close("carModel");
		}
		r.close("carModelList");
	}

	private String[] replaceDriveModel(Map<String, String> p) {
		for (String[] m : data.where("rdmodel", 1, String.valueOf(p.get("vendor_id")))) {
			if (m[2].equals(p.get("modelId"))) {
				return m;
			}
		}
		return null;
	}

	private void replaceDriveFeeInfo(Reply r, Map<String, String> p) {
		String[] m = replaceDriveModel(p);
		if (m == null) {
			r.fail("该车型暂不可预订");
			return;
		}
		int price = replaceDrivePrice(m, p);
		r.open("detailCharge").pair("基础费用", price + "元").pair("乘车人数", parse(p.get("passengerCount")) + "人")
				.pair("合计", price + "元").close("detailCharge");
	}

	private void replaceDriveSubmit(Reply r, Map<String, String> p) {
		String[] m = replaceDriveModel(p);
		String[] type = data.find("servicetype", 1, String.valueOf(p.get("serviceType_id")));
		if (m == null || type == null) {
			r.fail("该车型暂不可预订");
			return;
		}
		if (empty(p.get("payerName")) || "0".equals(p.get("payerName")) || empty(p.get("payerCellPhone"))) {
			r.fail("请填写预订人姓名和手机");
			return;
		}
		String[] vendor = data.find("rdvendor", 1, p.get("vendor_id"));
		Map<String, String> o = newOrder("RO", p);
		o.put("driveType", "1");
		o.put("productId", type[1]);
		o.put("productName", type[2]);
		o.put("vendorId", vendor[1]);
		o.put("vendorName", vendor[2]);
		o.put("groupName", m[3]);
		o.put("carsName", m[4]);
		o.put("payMethod", "1");
		o.put("payStatus", "1");
		o.put("totalAmount", String.valueOf(replaceDrivePrice(m, p)));
		r.open("order", "id", o.get("id")).add("vendorId", vendor[1]).add("vendorName", vendor[2]).add("vendorPhone", vendor[3])
				.add("payMethod", "1").close("order");
	}

	private void replaceDriveOrderDetail(Reply r, Map<String, String> p) {
		Map<String, String> o = order(p.get("order_id"));
		if (o == null || "0".equals(o.get("driveType"))) {
			r.fail("订单不存在");
			return;
		}
		r.open("order", "id", o.get("id")).add("vendorName", o.get("vendorName")).add("groupName", o.get("groupName"))
				.add("carsName", o.get("carsName")).add("payMethod", o.get("payMethod")).add("bookTime", o.get("bookTime"))
				.add("status", o.get("status")).add("payStatus", o.get("payStatus"))
				.open("addressAndTime").pair("上车时间", o.get("getOntime")).pair("上车地点", o.get("getOnArea_detail"))
				.pair("送达地点", o.get("getOffArea_detail")).close("addressAndTime")
				.open("detailCharge").pair("费用", o.get("totalAmount") + "元").close("detailCharge")
				.open("personnalInfo").pair("预订人", o.get("payerName") + " " + o.get("payerCellPhone"))
				.pair("乘车人", o.get("passengerName") + " " + o.get("passengerCellPhone")).close("personnalInfo")
				.open("additionalInfo").pair("备注", o.get("memo")).close("additionalInfo").close("order");
	}

	private void driveRule(Reply r, Map<String, String> p) {
		String[] rule = data.find("rule", 1, String.valueOf(p.get("rule_id")));
		if (rule == null) {
			r.fail("没有该服务条款");
			return;
		}
		r.add("ruleId", rule[1]).add("ruleName", rule[2]).add("ruleVendorId", p.get("vendor_id")).add("ruleDesc", rule[3]);
	}

	// ---------------------------------------------------------------- payment

	private void paymentChannels(Reply r, Map<String, String> p) {
		if (empty(p.get("uid"))) {
			r.fail("请先登录");
			return;
		}
		boolean registered = userById(p.get("uid")) != null;
		r.open("paymentChannels");
		for (String[] c : data.all("channel")) {
			if (registered || c[3].equals("all")) {
				r.open("paymentChannel", "id", c[1]).add("priority", c[2]).close("paymentChannel");
			}
		}
		r.close("paymentChannels");
	}

	/** Payment information for an unpaid order of the user, on the channel asked for. */
	private void paymentToken(Reply r, Map<String, String> p) {
		Map<String, String> o = order(p.get("order_id"));
		String channel = p.get("channel");
		if (o == null || !"1".equals(o.get("payStatus")) || !"0".equals(o.get("status"))) {
			r.fail("订单不需要支付");
			return;
		}
		if (data.find("channel", 1, String.valueOf(channel)) == null) {
			r.fail("不支持的支付方式");
			return;
		}
		String tradeNo = "T" + o.get("id");
		String token = Integer.toHexString((o.get("id") + channel + p.get("uid")).hashCode());
		r.open("channel", "paymentChannel", channel).close("channel").open("arguments", "paymentChannel", channel)
				.add("token", token).add("tradeNo", tradeNo).close("arguments").add("countTime", "900")
				.add("orderStatus", o.get("status")).add("xml", "<pay><tradeNo>" + tradeNo + "</tradeNo><amount>"
						+ o.get("totalAmount") + "</amount></pay>");
	}

	// ---------------------------------------------------------------- files

	/** A plain picture, its colour taken from its name. */
	static byte[] picture(String path) throws IOException {
		BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A small archive standing for the app's package. */
	static byte[] apk(String path) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		zip.write(("<manifest package=\"example" + path.replaceAll("\\W", ".") + "\"/>").getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- geocoding

	private class GeocodingHandler implements HttpHandler {
		/**
		 * Only the JSON output path is served, while Google's geocoding service also answers
		 * /maps/api/geocode/xml. Parameters such as key, language and region are decoded into q
		 * but never read. So no key is checked and replies are never localised, whereas Google
		 * refuses a request without a valid key with REQUEST_DENIED.
		 */
		public void handle(HttpExchange exchange) throws IOException {
			Map<String, String> q = decode(exchange.getRequestURI().getRawQuery());
			byte[] body = geocode(q).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** The places whose name or address the address holds, or the nearest to latlng. */
	String geocode(Map<String, String> q) {
		List<String[]> found = new ArrayList<String[]>();
		// Reverse lookup always yields exactly one result here: the place with the least squared
		// difference in degrees from latlng, however far away it lies. Google instead returns the
		// addresses found at that point, usually several, from most to least specific. Example:
		// with places at 39.90,116.40 and 39.95,116.30, latlng 39.91,116.39 scores
		// 0.0001+0.0001=0.0002 against 0.0016+0.0081=0.0097, so the first place is returned.
		if (q.containsKey("latlng")) {
			String[] ll = q.get("latlng").split(",");
			double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
			String[] nearest = null;
			double best = Double.MAX_VALUE;
			for (String[] pl : data.all("place")) {
				double d = Math.pow(lat - Double.parseDouble(pl[5]), 2) + Math.pow(lng - Double.parseDouble(pl[6]), 2);
				if (d < best) {
					best = d;
					nearest = pl;
				}
			}
			found.add(nearest);
		} else {
			// Forward lookup does not parse the address. A place matches when its name (field 1)
			// and the address contain one another, or when the address lies within its joined
			// locality, sublocality and route fields (2, 3, 4); all matches come back in file
			// order. An empty address matches nothing and gives ZERO_RESULTS here, where Google
			// answers INVALID_REQUEST. A missing one is searched as the text "null".
			String address = String.valueOf(q.get("address"));
			for (String[] pl : data.all("place")) {
				if (address.length() > 0 && (address.contains(pl[1]) || pl[1].contains(address) || (pl[2] + pl[3] + pl[4]).contains(address))) {
					found.add(pl);
				}
			}
		}
		// Only OK and ZERO_RESULTS are ever produced; Google can also answer INVALID_REQUEST,
		// REQUEST_DENIED, OVER_QUERY_LIMIT and UNKNOWN_ERROR.
		StringBuilder json = new StringBuilder("{\"status\":\"").append(found.isEmpty() ? "ZERO_RESULTS" : "OK").append("\",\"results\":[");
		for (int i = 0; i < found.size(); i++) {
			String[] pl = found.get(i);
			// Every result has the same five address components, the last always the same fixed
			// country, and a bare location. Google's results also carry place_id,
			// geometry.location_type and a viewport, and their components vary with the place. The
			// formatted address here joins locality, sublocality, route and name with no
			// separators.
			json.append(i > 0 ? "," : "").append("{\"address_components\":[")
					.append(component(pl[1], "point_of_interest")).append(',').append(component(pl[4], "route")).append(',')
					.append(component(pl[3], "sublocality")).append(',').append(component(pl[2], "locality")).append(',')
					.append(component("中国", "country")).append("],\"formatted_address\":\"").append(pl[2]).append(pl[3])
					.append(pl[4]).append(pl[1]).append("\",\"geometry\":{\"location\":{\"lat\":").append(pl[5]).append(",\"lng\":")
					.append(pl[6]).append("}},\"types\":[\"point_of_interest\"]}");
		}
		return json.append("]}").toString();
	}

	/**
	 * long_name and short_name are always equal here, while Google often gives an abbreviated
	 * short_name.
	 */
	private static String component(String name, String type) {
		return "{\"long_name\":\"" + name + "\",\"short_name\":\"" + name + "\",\"types\":[\"" + type + "\"]}";
	}
}
