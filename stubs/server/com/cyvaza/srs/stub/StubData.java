/*
 * Stub server (test side): a replacement for the app's backend behind R.string.baseUrl, which
 * cannot be had. This class holds the in-memory data (seeded from stubs/server/seed.json) and
 * answers every /api/<group>/<name>.json call the app makes, computing each reply from the
 * current state. Written from the app's call sites; see StubServer for the HTTP side.
 */
package com.cyvaza.srs.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StubData {

	static final int PAGE_SIZE = 6;
	static final double DEFAULT_LNG = 121.41458, DEFAULT_LAT = 31.237103;

	/** An uploaded file part of a multipart request. */
	static final class Upload {
		final String filename;
		final byte[] bytes;

		Upload(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	/** Thrown by handlers for a failed call; becomes {code, message}. */
	static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final StubServer server;
	private final Random random = new Random();
	List<JSONObject> areas, cates, stores, goods, comments, posters, actives, users, addresses;
	final List<JSONObject> collections = new ArrayList<JSONObject>(), carts = new ArrayList<JSONObject>(),
			orders = new ArrayList<JSONObject>(), serviceOrders = new ArrayList<JSONObject>(),
			feedbacks = new ArrayList<JSONObject>();
	final Map<String, String> tokens = new HashMap<String, String>(); // token -> user id
	final Map<String, String> verifyCodes = new HashMap<String, String>(); // mobile -> unused code
	final Map<String, String> lastCodes = new HashMap<String, String>(); // mobile -> last code sent
	JSONObject version;
	private int nextId, tradeSeq;

	StubData(StubServer server, JSONObject seed) throws JSONException {
		this.server = server;
		areas = list(seed, "areas");
		cates = list(seed, "cates");
		stores = list(seed, "stores");
		goods = list(seed, "goods");
		comments = list(seed, "comments");
		posters = list(seed, "posters");
		actives = list(seed, "actives");
		users = list(seed, "users");
		addresses = list(seed, "addresses");
		version = seed.getJSONObject("version");
		nextId = seed.getInt("next_id");
	}

	private static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = seed.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	/* ------------------------------------------------------------------ dispatch */

	/** Answers /api/{name}.json (name like "user/login") with the {code, message, data} envelope. */
	synchronized JSONObject call(String name, Map<String, String> p, Map<String, Upload> files) {
		JSONObject r = new JSONObject();
		try {
			Object[] res = dispatch(name, p, files);
			r.put("code", "200");
			r.put("message", res[1]);
			r.put("data", res[0]);
		} catch (Fail f) {
			put(r, "code", f.code);
			put(r, "message", f.getMessage());
			put(r, "data", "");
		} catch (Exception e) {
			e.printStackTrace();
			put(r, "code", "500");
			put(r, "message", "服务器错误");
			put(r, "data", "");
		}
		return r;
	}

	private static final List<String> AUTH_CALLS = Arrays.asList("user/info", "user/change_name", "user/change_avater",
			"user/feedback", "user/address_list", "user/add_address", "user/delete_address", "user/default_address",
			"user/cancel_default_address", "user/collection_list", "user/add_collection", "user/delete_collection",
			"appraise/add_comment", "order/add_cart", "order/get_cart_lists", "order/delete_cart", "order/buy_goods",
			"order/create_order", "order/settle_order", "order/goods_order_lists", "order/goods_order_details",
			"order/order_comment_lists", "order/delete_order", "order/add_service_order", "order/service_order_lists",
			"order/service_order_details", "order/delete_service_order");

	private Object[] dispatch(String n, Map<String, String> p, Map<String, Upload> f) throws Exception {
		// calls that need no login
		if (n.equals("user/send_verify")) return sendVerify(p);
		if (n.equals("user/register")) return register(p);
		if (n.equals("user/login")) return login(p);
		if (n.equals("user/rember")) return rember(p);
		if (n.equals("user/logout")) return logout(p);
		if (n.equals("user/if_collection")) return ifCollection(p);
		if (n.equals("common/area_lists")) return ok(areaLists(), "获取成功");
		if (n.equals("common/get_poster")) return getPoster(p);
		if (n.equals("common/active_lists")) return activeLists(p);
		if (n.equals("common/get_version")) return getVersion();
		if (n.equals("content/get_cates")) return getCates(p);
		if (n.equals("content/get_store_lists")) return storeLists(p);
		if (n.equals("content/get_store_details")) return storeDetails(p);
		if (n.equals("content/get_lists")) return goodsLists(p);
		if (n.equals("content/get_menu")) return getMenu(p);
		if (n.equals("content/get_details")) return goodsDetails(p);
		if (n.equals("content/get_hot_goods")) return hotGoods(p);
		if (n.equals("appraise/comment_lists")) return commentLists(p);
		// calls that send user_id and token
		if (!AUTH_CALLS.contains(n)) throw new Fail("404", "接口不存在");
		JSONObject u = auth(p);
		if (n.equals("user/info")) return info(u);
		if (n.equals("user/change_name")) return changeName(u, p);
		if (n.equals("user/change_avater")) return changeAvater(u, f);
		if (n.equals("user/feedback")) return feedback(u, p, f);
		if (n.equals("user/address_list")) return addressList(u, p);
		if (n.equals("user/add_address")) return addAddress(u, p);
		if (n.equals("user/delete_address")) return deleteAddress(u, p);
		if (n.equals("user/default_address")) return defaultAddress(u, p, true);
		if (n.equals("user/cancel_default_address")) return defaultAddress(u, p, false);
		if (n.equals("user/collection_list")) return collectionList(u, p);
		if (n.equals("user/add_collection")) return addCollection(u, p);
		if (n.equals("user/delete_collection")) return deleteCollection(u, p);
		if (n.equals("appraise/add_comment")) return addComment(u, p);
		if (n.equals("order/add_cart")) return addCart(u, p);
		if (n.equals("order/get_cart_lists")) return cartLists(u);
		if (n.equals("order/delete_cart")) return deleteCart(u, p);
		if (n.equals("order/buy_goods")) return buyGoods(u, p);
		if (n.equals("order/create_order")) return createOrder(u, p);
		if (n.equals("order/settle_order")) return settleOrder(u, p);
		if (n.equals("order/goods_order_lists")) return orderLists(u, p);
		if (n.equals("order/goods_order_details")) return orderDetails(u, p);
		if (n.equals("order/order_comment_lists")) return orderCommentLists(u, p);
		if (n.equals("order/delete_order")) return deleteOrder(u, p);
		if (n.equals("order/add_service_order")) return addServiceOrder(u, p);
		if (n.equals("order/service_order_lists")) return serviceOrderLists(u, p);
		if (n.equals("order/service_order_details")) return serviceOrderDetails(u, p);
		if (n.equals("order/delete_service_order")) return deleteServiceOrder(u, p);
		throw new IllegalStateException(n);
	}

	/* ------------------------------------------------------------------ users */

	private Object[] sendVerify(Map<String, String> p) throws Exception {
		String mobile = arg(p, "mobile");
		if (!mobile.matches("1\\d{10}")) throw new Fail("400", "手机号格式不正确");
		String code = String.valueOf(100000 + random.nextInt(900000));
		verifyCodes.put(mobile, code);
		lastCodes.put(mobile, code);
		// SMS gateway stand-in: the message goes to the server log
		System.out.println("[StubServer] SMS to " + mobile + ": 您的验证码是" + code);
		return ok(new JSONObject(), "验证码已发送");
	}

	private void useCode(String mobile, String verify) throws Fail {
		String code = verifyCodes.get(mobile);
		if (code == null || !code.equals(verify)) throw new Fail("400", "验证码错误");
		verifyCodes.remove(mobile);
	}

	private Object[] register(Map<String, String> p) throws Exception {
		String mobile = arg(p, "mobile"), password = arg(p, "password");
		if (!mobile.matches("1\\d{10}")) throw new Fail("400", "手机号格式不正确");
		if (password.length() == 0) throw new Fail("400", "请输入密码");
		if (userBy(mobile) != null) throw new Fail("400", "该手机号已注册");
		useCode(mobile, arg(p, "verify"));
		JSONObject u = new JSONObject();
		u.put("id", nextId++);
		u.put("mobile", mobile);
		u.put("username", mobile);
		u.put("password", password);
		u.put("nickname", "用户" + mobile.substring(7));
		u.put("point", 0);
		u.put("avater", "");
		users.add(u);
		return ok(session(u), "注册成功");
	}

	private Object[] login(Map<String, String> p) throws Exception {
		String name = p.containsKey("mobile") ? arg(p, "mobile") : arg(p, "username");
		JSONObject u = userBy(name);
		if (u == null) throw new Fail("400", "用户不存在");
		if (!u.getString("password").equals(arg(p, "password"))) throw new Fail("400", "密码错误");
		return ok(session(u), "登录成功");
	}

	private JSONObject session(JSONObject u) throws JSONException {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.getString("id"));
		JSONObject d = new JSONObject();
		d.put("user_id", u.getString("id"));
		d.put("token", token);
		return d;
	}

	private Object[] rember(Map<String, String> p) throws Exception {
		String mobile = arg(p, "mobile"), password = arg(p, "new_password");
		JSONObject u = userBy(mobile);
		if (u == null) throw new Fail("400", "该手机号未注册");
		if (password.length() == 0) throw new Fail("400", "请输入新密码");
		useCode(mobile, arg(p, "verify"));
		u.put("password", password);
		return ok(new JSONObject(), "密码修改成功");
	}

	private Object[] logout(Map<String, String> p) throws Exception {
		String uid = arg(p, "user_id");
		if (uid.length() == 0 || !tokens.containsValue(uid)) throw new Fail("400", "请登录");
		tokens.values().removeAll(Collections.singleton(uid));
		return ok(new JSONObject(), "退出成功");
	}

	private JSONObject auth(Map<String, String> p) throws Exception {
		String owner = tokens.get(arg(p, "token"));
		JSONObject u = owner == null || !owner.equals(arg(p, "user_id")) ? null : byId(users, owner);
		if (u == null) throw new Fail("400", "请登录");
		return u;
	}

	private Object[] info(JSONObject u) throws Exception {
		JSONObject d = new JSONObject();
		d.put("user_id", u.getString("id"));
		d.put("mobile", u.getString("mobile"));
		d.put("nickname", u.getString("nickname"));
		d.put("point", u.getInt("point"));
		d.put("avater", u.getString("avater").length() > 0 ? u.getString("avater") : img("avatar_" + u.getString("id")));
		return ok(d, "获取成功");
	}

	private Object[] changeName(JSONObject u, Map<String, String> p) throws Exception {
		String name = arg(p, "name").trim();
		if (name.length() == 0) throw new Fail("400", "昵称不能为空");
		u.put("nickname", name);
		JSONObject d = new JSONObject();
		d.put("nickname", name);
		return ok(d, "修改成功");
	}

	private Object[] changeAvater(JSONObject u, Map<String, Upload> f) throws Exception {
		Upload up = f.get("avater");
		if (up == null) throw new Fail("400", "请选择头像");
		u.put("avater", server.storeUpload("avater/" + u.getString("id") + "_", up));
		JSONObject d = new JSONObject();
		d.put("avater", u.getString("avater"));
		return ok(d, "上传成功");
	}

	private Object[] feedback(JSONObject u, Map<String, String> p, Map<String, Upload> f) throws Exception {
		String text = arg(p, "feedback");
		Upload up = f.get("image");
		if (text.trim().length() == 0 && up == null) throw new Fail("400", "请填写反馈内容");
		JSONObject fb = new JSONObject();
		fb.put("id", nextId++);
		fb.put("user_id", u.getString("id"));
		fb.put("feedback", text);
		fb.put("image", up == null ? "" : server.storeUpload("feedback/" + u.getString("id") + "_", up));
		fb.put("addtime", now());
		feedbacks.add(fb);
		return ok(idData(fb), "提交成功");
	}

	/* ------------------------------------------------------------------ addresses */

	private Object[] addressList(JSONObject u, Map<String, String> p) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : mine(addresses, u)) {
			JSONObject r = copy(a, "id", "name", "mobile", "address", "default", "city_id");
			JSONObject area = byId(areas, a.getString("city_id"));
			boolean top = area == null || area.getString("parent_id").equals("0");
			r.put("parent", top ? "" : byId(areas, area.getString("parent_id")).getString("name"));
			r.put("child", area == null ? "" : area.getString("name"));
			rows.add(r);
		}
		Collections.reverse(rows); // newest first, the default one on top
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("default").compareTo(a.optString("default"));
			}
		});
		return ok(page(rows, p), "获取成功");
	}

	private Object[] addAddress(JSONObject u, Map<String, String> p) throws Exception {
		if (arg(p, "name").trim().length() == 0 || arg(p, "address").trim().length() == 0)
			throw new Fail("400", "请填写收货人和地址");
		JSONObject a = new JSONObject();
		a.put("id", nextId++);
		a.put("user_id", u.getString("id"));
		a.put("name", arg(p, "name"));
		a.put("mobile", arg(p, "mobile"));
		a.put("city_id", arg(p, "city_id"));
		a.put("address", arg(p, "address"));
		a.put("default", mine(addresses, u).isEmpty() ? "yes" : "no");
		addresses.add(a);
		return ok(idData(a), "添加成功");
	}

	private Object[] deleteAddress(JSONObject u, Map<String, String> p) throws Exception {
		addresses.remove(mineById(addresses, u, arg(p, "id"), "地址不存在"));
		return ok(new JSONObject(), "删除成功");
	}

	private Object[] defaultAddress(JSONObject u, Map<String, String> p, boolean set) throws Exception {
		JSONObject a = set ? mineById(addresses, u, arg(p, "id"), "地址不存在") : null;
		for (JSONObject x : mine(addresses, u)) {
			x.put("default", "no");
		}
		if (a != null) a.put("default", "yes");
		return ok(new JSONObject(), "设置成功");
	}

	/* ------------------------------------------------------------------ collections */

	private JSONObject collected(JSONObject u, String storeId) throws JSONException {
		for (JSONObject c : mine(collections, u)) {
			if (c.getString("store_id").equals(storeId)) return c;
		}
		return null;
	}

	private Object[] ifCollection(Map<String, String> p) throws Exception {
		// anonymous browsing (empty user_id/token) is just "not collected"
		if (arg(p, "user_id").length() == 0 || arg(p, "token").length() == 0) throw new Fail("400", "未收藏");
		JSONObject c = collected(auth(p), arg(p, "store_id"));
		if (c == null) throw new Fail("400", "未收藏");
		return ok(idData(c), "已收藏");
	}

	private Object[] addCollection(JSONObject u, Map<String, String> p) throws Exception {
		JSONObject s = store(arg(p, "store_id"));
		JSONObject c = collected(u, s.getString("id"));
		if (c == null) {
			c = new JSONObject();
			c.put("id", nextId++);
			c.put("user_id", u.getString("id"));
			c.put("store_id", s.getString("id"));
			collections.add(c);
		}
		return ok(idData(c), "收藏成功");
	}

	private Object[] deleteCollection(JSONObject u, Map<String, String> p) throws Exception {
		String id = arg(p, "id");
		JSONObject c = byId(mine(collections, u), id);
		if (c == null) c = collected(u, id); // the store pages send the store id
		if (c == null) throw new Fail("400", "收藏不存在");
		collections.remove(c);
		return ok(new JSONObject(), "删除成功");
	}

	private Object[] collectionList(JSONObject u, Map<String, String> p) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : mine(collections, u)) {
			JSONObject s = store(c.getString("store_id"));
			JSONObject r = idData(c);
			r.put("store_id", s.getString("id"));
			r.put("name", s.getString("name"));
			r.put("lng", s.getDouble("lng"));
			r.put("lat", s.getDouble("lat"));
			int num = 0;
			for (JSONObject x : collections) {
				if (x.getString("store_id").equals(s.getString("id"))) num++;
			}
			r.put("num", num);
			r.put("score", score(s)[0]);
			r.put("sum", monthSales(s));
			r.put("image", image("store_" + s.getString("id")));
			rows.add(0, r);
		}
		return ok(page(rows, p), "获取成功");
	}

	/* ------------------------------------------------------------------ common */

	private JSONArray areaLists() throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject a : areas) {
			if (!a.getString("parent_id").equals("0")) continue;
			JSONObject top = copy(a, "id", "name", "parent_id", "level");
			JSONArray sub = new JSONArray();
			// a top-level city (name ends with 市) can be picked itself: its own entry with parent_id 0
			if (a.getString("name").endsWith("市")) sub.put(copy(a, "id", "level", "name", "parent_id"));
			for (JSONObject c : areas) {
				if (c.getString("parent_id").equals(a.getString("id"))) sub.put(copy(c, "id", "level", "name", "parent_id"));
			}
			top.put("sublevel", sub);
			out.put(top);
		}
		return out;
	}

	private Object[] getPoster(Map<String, String> p) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject x : posters) {
			if (!x.getString("spaceid").equals(arg(p, "spaceid"))) continue;
			JSONObject r = copy(x, "id", "spaceid", "store_id", "title");
			r.put("image", image("poster_" + x.getString("id")));
			out.put(r);
		}
		return ok(out, "获取成功");
	}

	private Object[] activeLists(Map<String, String> p) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : actives) {
			if (!a.getString("catid").equals(arg(p, "catid"))) continue;
			JSONObject r = copy(a, "id", "catid", "store_id", "title", "date", "description");
			r.put("url", server.baseUrl() + "/page/active/" + a.getString("id") + ".html");
			r.put("image", image("active_" + a.getString("id")));
			rows.add(r);
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("date").compareTo(a.optString("date"));
			}
		});
		return ok(page(rows, p), "获取成功");
	}

	/** The page a WebView shows for an activity's url. */
	synchronized String activePage(String id) throws JSONException {
		JSONObject a = byId(actives, id);
		if (a == null) return null;
		JSONObject s = byId(stores, a.getString("store_id"));
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(a.getString("title"))
				+ "</title></head><body><h2>" + html(a.getString("title")) + "</h2><p>" + html(a.getString("date"))
				+ (s == null ? "" : " · " + html(s.getString("name"))) + "</p><img src=\"" + img("active_" + id)
				+ "\" width=\"100%\"><p>" + html(a.getString("description")) + "</p></body></html>";
	}

	private Object[] getVersion() throws Exception {
		JSONObject d = copy(version, "version_code", "version_name", "description");
		d.put("url", server.baseUrl() + "/download/52bianli_" + version.getString("version_name") + ".apk");
		return ok(d, "获取成功");
	}

	/* ------------------------------------------------------------------ catalogue */

	private Object[] getCates(Map<String, String> p) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject c : cates) {
			if (c.getString("parentid").equals(arg(p, "catid"))) out.put(copy(c, "catid", "catname"));
		}
		return ok(out, "获取成功");
	}

	/** True if category c is cat or lies below it. */
	private boolean inCate(String c, String cat) throws JSONException {
		for (int i = 0; c != null && i < 10; i++) {
			if (c.equals(cat)) return true;
			JSONObject x = null;
			for (JSONObject y : cates) {
				if (y.getString("catid").equals(c)) x = y;
			}
			c = x == null ? null : x.getString("parentid");
		}
		return false;
	}

	/** True if area a is area or lies below it. */
	private boolean inArea(String a, String area) throws JSONException {
		for (int i = 0; a != null && i < 10; i++) {
			if (a.equals(area)) return true;
			JSONObject x = byId(areas, a);
			a = x == null ? null : x.getString("parent_id");
		}
		return false;
	}

	/** A store is in a category by its own catid or by the category of any of its goods. */
	private boolean storeInCate(JSONObject s, String cat) throws JSONException {
		if (inCate(s.getString("catid"), cat)) return true;
		for (JSONObject g : goods) {
			if (g.getString("store_id").equals(s.getString("id")) && inCate(g.getString("catid"), cat)) return true;
		}
		return false;
	}

	private Object[] storeLists(Map<String, String> p) throws Exception {
		final double lng = num(p.get("lng"), DEFAULT_LNG), lat = num(p.get("lat"), DEFAULT_LAT);
		String area = arg(p, "area_id"), cat = arg(p, "catid");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : stores) {
			if (area.length() > 0 && !inArea(s.getString("area_id"), area)) continue;
			if (cat.length() > 0 && !storeInCate(s, cat)) continue;
			JSONObject r = new JSONObject();
			r.put("store_id", s.getString("id"));
			r.put("store_name", s.getString("name"));
			r.put("catid", s.getString("catid"));
			r.put("score", score(s)[0]);
			r.put("month_sales", monthSales(s));
			r.put("delivery_time", s.getString("delivery_time"));
			r.put("delivery_price", s.getInt("delivery_price"));
			r.put("address", s.getString("address"));
			r.put("lng", s.getDouble("lng"));
			r.put("lat", s.getDouble("lat"));
			r.put("distance", Math.round(km(lng, lat, s.getDouble("lng"), s.getDouble("lat")) * 100) / 100.0);
			r.put("image", image("store_" + s.getString("id")));
			rows.add(r);
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(a.optDouble("distance"), b.optDouble("distance"));
			}
		});
		// IndexXxspActivity asks for all stores at once with the key "nums " (trailing space)
		int size = (int) num(p.containsKey("nums ") ? p.get("nums ") : p.get("nums"), 0);
		JSONObject d = page(rows, p.get("page"), size > 0 ? size : PAGE_SIZE);
		return ok(d, "获取成功");
	}

	private Object[] storeDetails(Map<String, String> p) throws Exception {
		JSONObject s = store(arg(p, "store_id"));
		JSONObject d = copy(s, "delivery_time", "delivery_price", "business_hours", "address", "phone", "description",
				"lng", "lat", "catid");
		d.put("store_id", s.getString("id"));
		d.put("name", s.getString("name"));
		d.put("name ", s.getString("name"));
		Object[] sc = score(s);
		d.put("score", sc[0]);
		d.put("score_number", sc[1]);
		d.put("month_sales", monthSales(s));
		String postage = "配送费" + yuan(s.getInt("freight")) + "元"
				+ (s.getInt("free_over") > 0 ? "，满" + yuan(s.getInt("free_over")) + "元免配送费" : "")
				+ "，配送范围：" + areaName(s.getString("area_id"));
		d.put("postage", postage);
		d.put("postage ", postage);
		d.put("image", image("store_" + s.getString("id")));
		return ok(d, "获取成功");
	}

	private Object[] goodsLists(Map<String, String> p) throws Exception {
		List<String> ids = split(arg(p, "store_id"));
		String menu = arg(p, "menu_name"), cat = arg(p, "catid");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String sid : ids) {
			for (JSONObject g : goods) {
				if (!g.getString("store_id").equals(sid)) continue;
				if (menu.length() > 0 && !g.getString("menu_name").equals(menu)) continue;
				if (cat.length() > 0 && !inCate(g.getString("catid"), cat)) continue;
				rows.add(goodsRow(g, "id", "catid", "store_id", "title", "money", "menu_name"));
			}
		}
		return ok(page(rows, p), "获取成功");
	}

	private Object[] getMenu(Map<String, String> p) throws Exception {
		JSONObject s = store(arg(p, "store_id"));
		List<String> seen = new ArrayList<String>();
		JSONArray out = new JSONArray();
		for (JSONObject g : goods) {
			String m = g.getString("menu_name");
			if (g.getString("store_id").equals(s.getString("id")) && !seen.contains(m)) {
				seen.add(m);
				out.put(new JSONObject().put("menu_name", m));
			}
		}
		return ok(out, "获取成功");
	}

	private Object[] goodsDetails(Map<String, String> p) throws Exception {
		JSONObject g = goodsById(arg(p, "id"));
		JSONObject d = goodsRow(g, "id", "catid", "store_id", "title", "description", "money", "menu_name");
		d.put("number", g.getInt("stock"));
		d.put("sales", sales(g));
		d.put("store_name", store(g.getString("store_id")).getString("name"));
		return ok(d, "获取成功");
	}

	private Object[] hotGoods(Map<String, String> p) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : goods) {
			if (!inCate(g.getString("catid"), arg(p, "catid"))) continue;
			JSONObject r = goodsRow(g, "id", "title", "money", "store_id");
			r.put("nums", sales(g));
			rows.add(r);
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("nums") - a.optInt("nums");
			}
		});
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.size() && i < 3; i++) {
			out.put(rows.get(i));
		}
		return ok(out, "获取成功");
	}

	private Object[] commentLists(Map<String, String> p) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : comments) {
			if (c.getString("goods_id").equals(arg(p, "id"))) rows.add(0, copy(c, "id", "score", "username", "content", "addtime"));
		}
		return ok(page(rows, "1", Math.max(rows.size(), 1)), "获取成功");
	}

	private Object[] addComment(JSONObject u, Map<String, String> p) throws Exception {
		JSONObject g = goodsById(arg(p, "id"));
		double score = num(p.get("score"), -1);
		if (score < 0 || score > 5) throw new Fail("400", "评分无效");
		JSONObject c = new JSONObject();
		c.put("id", nextId++);
		c.put("goods_id", g.getString("id"));
		c.put("user_id", u.getString("id"));
		c.put("username", u.getString("nickname"));
		c.put("score", score);
		c.put("content", arg(p, "content"));
		c.put("addtime", now());
		comments.add(c);
		return ok(idData(c), "评论成功");
	}

	/** {score, score_number} of a store: the average of its goods' comments, else its seeded score. */
	private Object[] score(JSONObject s) throws JSONException {
		double sum = 0;
		int n = 0;
		for (JSONObject c : comments) {
			JSONObject g = byId(goods, c.getString("goods_id"));
			if (g != null && g.getString("store_id").equals(s.getString("id"))) {
				sum += c.getDouble("score");
				n++;
			}
		}
		return new Object[] { n == 0 ? s.getDouble("score") : Math.round(sum / n * 10) / 10.0, n };
	}

	/** Seeded sales plus the quantities of settled orders. */
	private int sales(JSONObject g) throws JSONException {
		int n = g.getInt("sales");
		for (JSONObject o : orders) {
			if (!o.getBoolean("settled")) continue;
			JSONArray items = o.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				if (items.getJSONObject(i).getString("id").equals(g.getString("id"))) n += items.getJSONObject(i).getInt("nums");
			}
		}
		return n;
	}

	private int monthSales(JSONObject s) throws JSONException {
		int n = s.getInt("month_sales");
		for (JSONObject g : goods) {
			if (g.getString("store_id").equals(s.getString("id"))) n += sales(g) - g.getInt("sales");
		}
		return n;
	}

	/* ------------------------------------------------------------------ cart and orders */

	/** Reads a JSON array param [{"id":"..","nums":".."}] into goods id -> quantity (n > 0 only). */
	private Map<String, Integer> goodsParam(String json) throws Fail {
		Map<String, Integer> m = new LinkedHashMap<String, Integer>();
		try {
			JSONArray a = new JSONArray(json);
			for (int i = 0; i < a.length(); i++) {
				JSONObject x = a.getJSONObject(i);
				int n = Integer.parseInt(x.getString("nums").trim());
				String id = goodsById(x.getString("id")).getString("id");
				if (n > 0) m.put(id, (m.containsKey(id) ? m.get(id) : 0) + n);
			}
		} catch (JSONException e) {
			throw new Fail("400", "参数错误");
		} catch (NumberFormatException e) {
			throw new Fail("400", "参数错误");
		}
		if (m.isEmpty()) throw new Fail("400", "请选择商品");
		return m;
	}

	private Object[] addCart(JSONObject u, Map<String, String> p) throws Exception {
		for (Map.Entry<String, Integer> e : goodsParam(arg(p, "cartinfo")).entrySet()) {
			JSONObject row = null;
			for (JSONObject c : mine(carts, u)) {
				if (c.getString("goods_id").equals(e.getKey())) row = c;
			}
			if (row == null) {
				row = new JSONObject();
				row.put("id", nextId++);
				row.put("user_id", u.getString("id"));
				row.put("goods_id", e.getKey());
				row.put("nums", 0);
				carts.add(row);
			}
			row.put("nums", row.getInt("nums") + e.getValue());
		}
		JSONObject d = new JSONObject();
		d.put("count", mine(carts, u).size());
		return ok(d, "添加成功");
	}

	private Object[] cartLists(JSONObject u) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject c : mine(carts, u)) {
			JSONObject g = goodsById(c.getString("goods_id"));
			JSONObject r = goodsRow(g, "id", "store_id", "title", "money");
			r.put("cart_id", c.getString("id"));
			r.put("store_name", store(g.getString("store_id")).getString("name"));
			r.put("number", c.getInt("nums"));
			out.put(r);
		}
		return ok(out, "获取成功");
	}

	private Object[] deleteCart(JSONObject u, Map<String, String> p) throws Exception {
		int n = 0;
		for (String id : split(arg(p, "cart_ids"))) {
			JSONObject c = byId(mine(carts, u), id);
			if (c != null && carts.remove(c)) n++;
		}
		if (n == 0) throw new Fail("400", "购物车中没有该商品");
		return ok(new JSONObject(), "删除成功");
	}

	/** Makes an unsettled order of goods id -> quantity, priced from the seeded goods and stores. */
	private JSONObject makeOrder(JSONObject u, Map<String, Integer> items, List<String> cartIds) throws Exception {
		JSONObject o = new JSONObject();
		Map<String, Integer> perStore = new LinkedHashMap<String, Integer>();
		JSONArray lines = new JSONArray();
		int total = 0, count = 0;
		for (Map.Entry<String, Integer> e : items.entrySet()) {
			JSONObject g = goodsById(e.getKey());
			JSONObject line = goodsRow(g, "id", "title", "money", "store_id");
			int amount = g.getInt("money") * e.getValue();
			line.put("nums", e.getValue());
			line.put("amount", amount);
			lines.put(line);
			String sid = g.getString("store_id");
			perStore.put(sid, (perStore.containsKey(sid) ? perStore.get(sid) : 0) + amount);
			total += amount;
			count += e.getValue();
		}
		int freight = 0;
		for (Map.Entry<String, Integer> e : perStore.entrySet()) {
			JSONObject s = store(e.getKey());
			boolean free = s.getInt("free_over") > 0 && e.getValue() >= s.getInt("free_over");
			freight += free ? 0 : s.getInt("freight");
		}
		o.put("trade_sn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++tradeSeq));
		o.put("user_id", u.getString("id"));
		o.put("store_id", perStore.keySet().iterator().next());
		o.put("items", lines);
		o.put("cart_ids", new JSONArray(cartIds));
		o.put("nums", count);
		o.put("goods_total", total);
		o.put("freight", freight);
		o.put("money", total + freight);
		o.put("addtime", now());
		o.put("status", "0");
		o.put("settled", false);
		for (String k : new String[] { "payment", "delivery_time", "invoice_head", "invoice_body", "usernote",
				"contactname", "address", "telephone" }) {
			o.put(k, "");
		}
		orders.add(o);
		return o;
	}

	private static JSONArray goodsInfo(JSONObject o) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray items = o.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			out.put(copy(items.getJSONObject(i), "id", "title", "nums", "money", "amount", "image"));
		}
		return out;
	}

	private Object[] buyGoods(JSONObject u, Map<String, String> p) throws Exception {
		JSONObject o = makeOrder(u, goodsParam(arg(p, "goods")), new ArrayList<String>());
		JSONObject d = new JSONObject();
		d.put("trade_sn", o.getString("trade_sn"));
		d.put("post", o.getInt("freight"));
		d.put("sump", o.getInt("goods_total"));
		d.put("allp", o.getInt("money"));
		d.put("goods_info", goodsInfo(o));
		return ok(d, "下单成功");
	}

	private Object[] createOrder(JSONObject u, Map<String, String> p) throws Exception {
		Map<String, Integer> items = new LinkedHashMap<String, Integer>();
		List<String> ids = new ArrayList<String>();
		for (String id : split(arg(p, "cart_ids"))) {
			JSONObject c = byId(mine(carts, u), id);
			if (c == null) continue;
			String g = c.getString("goods_id");
			items.put(g, (items.containsKey(g) ? items.get(g) : 0) + c.getInt("nums"));
			ids.add(id);
		}
		if (items.isEmpty()) throw new Fail("400", "请选择商品");
		JSONObject o = makeOrder(u, items, ids);
		JSONObject d = new JSONObject();
		d.put("trade_sn", o.getString("trade_sn"));
		d.put("freight", o.getInt("freight"));
		d.put("amount_total", o.getInt("goods_total"));
		d.put("money_total", o.getInt("money"));
		d.put("goods_info", goodsInfo(o));
		return ok(d, "下单成功");
	}

	private JSONObject order(JSONObject u, Map<String, String> p) throws Exception {
		for (JSONObject o : mine(orders, u)) {
			if (o.getString("trade_sn").equals(arg(p, "trade_sn"))) return o;
		}
		throw new Fail("400", "订单不存在");
	}

	private Object[] settleOrder(JSONObject u, Map<String, String> p) throws Exception {
		JSONObject o = order(u, p);
		for (String k : new String[] { "payment", "delivery_time", "invoice_head", "invoice_body", "usernote",
				"contactname", "address", "telephone" }) {
			o.put(k, arg(p, k));
		}
		// online payment services are not rebuilt: such an order stays unpaid ("0")
		o.put("status", arg(p, "payment").equals("货到付款") ? "1" : "0");
		o.put("settled", true);
		JSONArray cartIds = o.getJSONArray("cart_ids");
		for (int i = 0; i < cartIds.length(); i++) {
			JSONObject c = byId(carts, cartIds.getString(i));
			if (c != null) carts.remove(c);
		}
		JSONObject d = new JSONObject();
		d.put("trade_sn", o.getString("trade_sn"));
		d.put("status", o.getString("status"));
		return ok(d, "提交成功");
	}

	private Object[] orderLists(JSONObject u, Map<String, String> p) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : mine(orders, u)) {
			JSONObject r = copy(o, "trade_sn", "store_id", "money", "nums", "addtime", "status", "payment");
			r.put("store_name", store(o.getString("store_id")).getString("name"));
			r.put("image", image("store_" + o.getString("store_id")));
			rows.add(0, r);
		}
		return ok(page(rows, p), "获取成功");
	}

	private Object[] orderDetails(JSONObject u, Map<String, String> p) throws Exception {
		JSONObject o = order(u, p);
		JSONObject s = store(o.getString("store_id"));
		JSONObject d = copy(o, "trade_sn", "store_id", "addtime", "money", "nums", "freight", "goods_total", "status",
				"contactname", "address", "telephone", "delivery_time", "payment", "invoice_head", "invoice_body", "usernote");
		d.put("store_name", s.getString("name"));
		d.put("store_address", s.getString("address"));
		d.put("store_phone", s.getString("phone"));
		d.put("business_hours", s.getString("business_hours"));
		d.put("image", image("store_" + s.getString("id")));
		JSONArray lines = new JSONArray();
		JSONArray items = o.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			JSONObject l = copy(it, "id", "title", "amount", "money");
			l.put("number", it.getInt("nums"));
			lines.put(l);
		}
		d.put("goods_info", lines);
		return ok(d, "获取成功");
	}

	private Object[] orderCommentLists(JSONObject u, Map<String, String> p) throws Exception {
		JSONObject o = order(u, p);
		JSONObject d = new JSONObject();
		d.put("trade_sn", o.getString("trade_sn"));
		d.put("store_name", store(o.getString("store_id")).getString("name"));
		JSONArray lines = new JSONArray();
		JSONArray items = o.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			lines.put(copy(items.getJSONObject(i), "id", "title", "image"));
		}
		d.put("goods_info", lines);
		return ok(d, "获取成功");
	}

	private Object[] deleteOrder(JSONObject u, Map<String, String> p) throws Exception {
		orders.remove(order(u, p));
		return ok(new JSONObject(), "删除成功");
	}

	/* ------------------------------------------------------------------ service orders */

	private static final String[] SERVICE_KEYS = { "type", "title", "contactname", "telephone", "address", "usernote",
			"service_time" };

	private Object[] addServiceOrder(JSONObject u, Map<String, String> p) throws Exception {
		JSONObject o = new JSONObject();
		o.put("id", nextId++);
		o.put("user_id", u.getString("id"));
		for (String k : SERVICE_KEYS) {
			o.put(k, arg(p, k));
		}
		o.put("addtime", now());
		o.put("status", "0");
		serviceOrders.add(o);
		return ok(idData(o), "预约成功");
	}

	private Object[] serviceOrderLists(JSONObject u, Map<String, String> p) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : mine(serviceOrders, u)) {
			rows.add(0, copy(o, "id", "type", "title", "contactname", "service_time", "addtime", "status"));
		}
		return ok(page(rows, p), "获取成功");
	}

	private Object[] serviceOrderDetails(JSONObject u, Map<String, String> p) throws Exception {
		JSONObject o = mineById(serviceOrders, u, arg(p, "id"), "订单不存在");
		JSONObject d = copy(o, SERVICE_KEYS);
		d.put("id", o.getString("id"));
		d.put("addtime", o.getLong("addtime"));
		d.put("status", o.getString("status"));
		return ok(d, "获取成功");
	}

	private Object[] deleteServiceOrder(JSONObject u, Map<String, String> p) throws Exception {
		serviceOrders.remove(mineById(serviceOrders, u, arg(p, "id"), "订单不存在"));
		return ok(new JSONObject(), "删除成功");
	}

	/* ------------------------------------------------------------------ helpers */

	private static Object[] ok(Object data, String message) {
		return new Object[] { data, message };
	}

	private static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String arg(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	private static double num(String s, double dflt) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static List<String> split(String s) {
		List<String> l = new ArrayList<String>();
		for (String x : s.split(",")) {
			if (x.trim().length() > 0) l.add(x.trim());
		}
		return l;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String yuan(int fen) {
		return fen % 100 == 0 ? String.valueOf(fen / 100) : String.format("%.2f", fen / 100.0);
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static double km(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Copies the named keys that exist. */
	private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			if (from.has(k)) o.put(k, from.get(k));
		}
		return o;
	}

	private static JSONObject idData(JSONObject o) throws JSONException {
		return new JSONObject().put("id", o.getString("id"));
	}

	private JSONObject goodsRow(JSONObject g, String... keys) throws JSONException {
		JSONObject r = copy(g, keys);
		r.put("image", image("goods_" + g.getString("id")));
		return r;
	}

	private String img(String name) {
		return server.baseUrl() + "/img/" + name + ".png";
	}

	private JSONObject image(String name) throws JSONException {
		JSONObject i = new JSONObject();
		i.put("img_path", img(name));
		i.put("thumb_path", img(name + "_s"));
		return i;
	}

	/** {total_page, total_record, page, list} of one page; an empty or bad page means 1. */
	private static JSONObject page(List<JSONObject> rows, Map<String, String> p) throws JSONException {
		return page(rows, p.get("page"), PAGE_SIZE);
	}

	private static JSONObject page(List<JSONObject> rows, String pageParam, int size) throws JSONException {
		int pg = (int) num(pageParam, 1);
		if (pg < 1) pg = 1;
		JSONArray list = new JSONArray();
		for (int i = (pg - 1) * size; i < rows.size() && i < pg * size; i++) {
			list.put(rows.get(i));
		}
		JSONObject d = new JSONObject();
		d.put("total_page", Math.max(1, (rows.size() + size - 1) / size));
		d.put("total_record", rows.size());
		d.put("page", pg);
		d.put("list", list);
		return d;
	}

	static JSONObject byId(List<JSONObject> l, String id) throws JSONException {
		for (JSONObject o : l) {
			if (o.getString("id").equals(id)) return o;
		}
		return null;
	}

	private static List<JSONObject> mine(List<JSONObject> l, JSONObject u) throws JSONException {
		List<JSONObject> m = new ArrayList<JSONObject>();
		for (Iterator<JSONObject> it = l.iterator(); it.hasNext();) {
			JSONObject o = it.next();
			if (o.getString("user_id").equals(u.getString("id"))) m.add(o);
		}
		return m;
	}

	private static JSONObject mineById(List<JSONObject> l, JSONObject u, String id, String missing) throws Exception {
		JSONObject o = byId(mine(l, u), id);
		if (o == null) throw new Fail("400", missing);
		return o;
	}

	private JSONObject userBy(String name) throws JSONException {
		for (JSONObject u : users) {
			if (name.length() > 0 && (u.getString("mobile").equals(name) || u.getString("username").equals(name))) return u;
		}
		return null;
	}

	private JSONObject store(String id) throws Exception {
		JSONObject s = byId(stores, id);
		if (s == null) throw new Fail("400", "店铺不存在");
		return s;
	}

	private JSONObject goodsById(String id) throws Fail {
		try {
			JSONObject g = byId(goods, id);
			if (g != null) return g;
		} catch (JSONException e) {
			// falls through
		}
		throw new Fail("400", "商品不存在");
	}

	private String areaName(String id) throws JSONException {
		JSONObject a = byId(areas, id);
		return a == null ? "" : a.getString("name");
	}
}
