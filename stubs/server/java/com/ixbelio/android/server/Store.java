/*
 * Stand-in for the app's own HTTP server, which cannot be had here: the data and the rules behind
 * its answers. The data is read from a JSON file (see ClassifiedsServer); every answer is computed
 * from it and from the request, and changes (sessions, favorites, messages, publish state) are
 * kept in memory only.
 */
package com.ixbelio.android.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.Collator;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** The server's data and the logic of every call. Callers hold its lock (the methods are synchronized). */
public class Store {

	/** A failure answered as {"error": {"code", "message"}}. */
	public static class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final String code;
		public final int status;

		public ApiError(String code, int status, String message) {
			super(message);
			this.code = code;
			this.status = status;
		}
	}

	/** Wrong username or password. */
	static ApiError wrongLogin() { return new ApiError("1000", 401, "Wrong username or password"); }
	/** No session token, or one that is not (or no longer) valid. */
	static ApiError noSession() { return new ApiError("1001", 401, "No valid session"); }
	static ApiError notFound(String what) { return new ApiError("2000", 404, "Not found: " + what); }
	static ApiError invalid(String why) { return new ApiError("3000", 400, "Invalid request: " + why); }

	// ---- the data file, as Gson maps it ----

	static class Data {
		List<Cat> categories = new ArrayList<>();
		List<Place> places = new ArrayList<>();
		List<Usr> users = new ArrayList<>();
		Map<String, ElementDef> elements = new LinkedHashMap<>();
		Map<String, List<String>> searchMeta = new LinkedHashMap<>();
		List<Ad> classifieds = new ArrayList<>();
		List<Msg> messages = new ArrayList<>();
		Map<String, Fav> favorites = new LinkedHashMap<>();
		List<Deal> deals = new ArrayList<>();
		Map<String, List<String>> baskets = new LinkedHashMap<>();
	}

	static class Cat { String id, parent, title, icon; }

	static class Place { String id, label; List<Place> children = new ArrayList<>(); }

	static class Usr { String id, username, password, firstname, lastname, mobilePhone, registrationDate; }

	static class ElementDef {
		String label, inputType, minValue, maxValue;
		boolean multiSelect;
		List<Map<String, String>> enumValues = new ArrayList<>();
	}

	static class Feature { String label; Map<String, Boolean> items = new LinkedHashMap<>(); }

	static class Ad {
		String id, title, category, currency, place, seller, date, expiry, status, description, cargoPayment;
		double price, shippingEstimate;
		double[] geo;
		int views, mainImage, stock;
		boolean secureTrade;
		List<String> images = new ArrayList<>(), flags = new ArrayList<>();
		Map<String, String> attrs = new LinkedHashMap<>();
		List<Feature> features = new ArrayList<>();
	}

	static class Msg {
		String id, from, to, subject, date, classifiedId, body;
		boolean unread, important;
		List<String> deletedBy = new ArrayList<>();
	}

	static class Fav {
		List<String> classifieds = new ArrayList<>(), sellers = new ArrayList<>();
		List<Saved> searches = new ArrayList<>();
	}

	static class Saved { String id, title; Map<String, String> query = new LinkedHashMap<>(); }

	static class Deal {
		String id, classifiedId, seller, buyer, currency, date, status;
		double price;
		List<String> commentedBy = new ArrayList<>();
	}

	// ---- state ----

	static final Locale TR = new Locale("tr", "TR");
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
	/** Price currencies as the app sends them ("1".."4") and as the data holds them. */
	static final List<String> CURRENCIES = Arrays.asList("TL", "USD", "EUR", "GBP");
	/** Fixed rates to TL, used only to sort by price across currencies. */
	static final Map<String, Double> TO_TL = Map.of("TL", 1.0, "USD", 1.8, "EUR", 2.3, "GBP", 2.8);
	static final List<String> SORTINGS = Arrays.asList("date_desc", "date_asc", "price_asc", "price_desc");
	static final Map<String, String> SORT_LABELS = Map.of("date_desc", "Tarih (yeniden eskiye)", "date_asc",
			"Tarih (eskiden yeniye)", "price_asc", "Fiyat (ucuzdan pahalıya)", "price_desc", "Fiyat (pahalıdan ucuza)");

	private final Path file;
	private final String imageBase;
	private Data data;
	private final Map<String, Cat> cats = new LinkedHashMap<>();
	private final Map<String, List<Cat>> children = new HashMap<>();
	private final Map<String, Place> places = new HashMap<>();
	private final Map<String, Place> placeParent = new HashMap<>();
	private final Map<String, Usr> users = new LinkedHashMap<>();
	private final Map<String, Ad> ads = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private int nextId;

	/** Reads the data file; imageBase is the server's address for photo URLs, e.g. http://127.0.0.1:8089 */
	public Store(Path file, String imageBase) throws IOException {
		this.file = file;
		this.imageBase = imageBase;
		reset();
	}

	/** Reloads the data file, dropping every change and session. */
	public synchronized void reset() throws IOException {
		try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(r, Data.class);
		}
		cats.clear(); children.clear(); places.clear(); placeParent.clear(); users.clear(); ads.clear(); sessions.clear();
		for (Cat c : data.categories) {
			cats.put(c.id, c);
			children.computeIfAbsent(c.parent, k -> new ArrayList<>()).add(c);
		}
		indexPlaces(data.places, null);
		for (Usr u : data.users) users.put(u.id, u);
		for (Ad a : data.classifieds) ads.put(a.id, a);
		nextId = 1000;
		for (Msg m : data.messages) nextId = Math.max(nextId, num(m.id) + 1);
		for (Fav f : data.favorites.values())
			for (Saved s : f.searches) nextId = Math.max(nextId, num(s.id) + 1);
	}

	private void indexPlaces(List<Place> list, Place parent) {
		for (Place p : list) {
			places.put(p.id, p);
			if (parent != null) placeParent.put(p.id, parent);
			if (p.children != null) indexPlaces(p.children, p);
		}
	}

	private static int num(String s) {
		try { return Integer.parseInt(s); } catch (Exception e) { return 0; }
	}

	private String newId() { return String.valueOf(nextId++); }

	static String now() { return DATE.format(Instant.now()); }

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	// ---- sessions ----

	/** The user id of a valid token, or null. */
	public synchronized String userOf(String token) {
		return token == null ? null : sessions.get(token);
	}

	public synchronized Object login(JsonObject body) {
		String username = str(body, "username"), hash = str(body, "password");
		if (username == null || hash == null) throw wrongLogin();
		for (Usr u : users.values()) {
			if (u.username.equalsIgnoreCase(username) && sha1(username + u.password + username).equalsIgnoreCase(hash)) {
				String token = UUID.randomUUID().toString().replace("-", "");
				sessions.put(token, u.id);
				return obj("user", userInfo(u), "token", token);
			}
		}
		throw wrongLogin();
	}

	public synchronized Object logout(String token) {
		if (sessions.remove(token == null ? "" : token) == null) throw noSession();
		return true;
	}

	static String sha1(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02X", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String str(JsonObject o, String name) {
		return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
	}

	// ---- users ----

	private Usr user(String id) {
		Usr u = users.get(id);
		if (u == null) throw notFound("user " + id);
		return u;
	}

	Map<String, Object> userInfo(Usr u) {
		int deals = 0;
		for (Deal d : data.deals) if (u.id.equals(d.seller) || u.id.equals(d.buyer)) deals++;
		return obj("id", u.id, "username", u.username, "firstname", u.firstname, "lastname", u.lastname,
				"mobilePhone", u.mobilePhone, "registrationDate", u.registrationDate, "transactionCount", deals);
	}

	private Map<String, Object> userInfoOrNull(String id) {
		return id == null || !users.containsKey(id) ? null : userInfo(users.get(id));
	}

	// ---- categories ----

	private Cat cat(String id) {
		Cat c = id == null ? null : cats.get(id);
		if (c == null) throw notFound("category " + id);
		return c;
	}

	private Map<String, Object> catInfo(Cat c) {
		return obj("categoryId", c.id, "title", c.title, "hasChildren", String.valueOf(children.containsKey(c.id)), "iconName", c.icon);
	}

	public synchronized Object categories(String parentId) {
		if (parentId != null && !parentId.isEmpty()) cat(parentId);
		List<Object> list = new ArrayList<>();
		for (Cat c : children.getOrDefault(parentId == null || parentId.isEmpty() ? null : parentId, Collections.emptyList()))
			list.add(catInfo(c));
		return obj("c", list);
	}

	public synchronized Object category(String id) {
		return catInfo(cat(id));
	}

	/** Root first, down to the category itself. */
	private List<Cat> path(String id) {
		List<Cat> p = new ArrayList<>();
		for (Cat c = cats.get(id); c != null; c = c.parent == null ? null : cats.get(c.parent)) p.add(0, c);
		return p;
	}

	private List<Object> breadcrumb(String id) {
		List<Object> list = new ArrayList<>();
		for (Cat c : path(id)) list.add(obj("id", Integer.parseInt(c.id), "label", c.title));
		return list;
	}

	private boolean isUnder(String catId, String ancestor) {
		for (Cat c : path(catId)) if (c.id.equals(ancestor)) return true;
		return false;
	}

	// ---- places ----

	public synchronized Object countries() {
		return obj("countries", labels(data.places));
	}

	/** Children of a place at the given depth (1 cities of a country, 2 towns of a city, 3 districts of a town). */
	public synchronized Object placeChildren(String id, int depth, String key) {
		Place p = places.get(id);
		if (p == null || depth(p) != depth - 1) throw notFound(key + " of " + id);
		return obj(key, labels(p.children));
	}

	private int depth(Place p) {
		int d = 0;
		for (Place q = placeParent.get(p.id); q != null; q = placeParent.get(q.id)) d++;
		return d;
	}

	private static List<Object> labels(List<Place> list) {
		List<Object> out = new ArrayList<>();
		if (list != null) for (Place p : list) out.add(obj("id", p.id, "label", p.label));
		return out;
	}

	/** Country first, down to the place itself. */
	private List<Place> placePath(String id) {
		List<Place> p = new ArrayList<>();
		for (Place q = places.get(id); q != null; q = placeParent.get(q.id)) p.add(0, q);
		return p;
	}

	private String location(Ad a) {
		List<Place> p = placePath(a.place);
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < p.size(); i++) sb.append(i > 1 ? " / " : "").append(p.get(i).label);
		if (!p.isEmpty() && !"1".equals(p.get(0).id)) sb.append(" (").append(p.get(0).label).append(")");
		return sb.toString();
	}

	// ---- classifieds ----

	private Ad ad(String id) {
		Ad a = id == null ? null : ads.get(id);
		if (a == null) throw notFound("classified " + id);
		return a;
	}

	private String imageUrl(Ad a, int i, boolean large) {
		return imageBase + "/images/" + a.id + "_" + (i + 1) + (large ? "_large" : "") + ".png";
	}

	/** The colour of a photo name "ID_N" or "ID_N_large", or null. */
	public synchronized String imageColour(String name) {
		String[] p = name.split("_");
		Ad a = ads.get(p[0]);
		if (a == null || p.length < 2 || p.length > 3 || (p.length == 3 && !p[2].equals("large"))) return null;
		int i = num(p[1]) - 1;
		return i >= 0 && i < a.images.size() ? a.images.get(i) : null;
	}

	private int mainIndex(Ad a) {
		return a.mainImage >= 0 && a.mainImage < a.images.size() ? a.mainImage : 0;
	}

	Map<String, Object> summary(Ad a) {
		return obj("id", a.id, "title", a.title, "price", a.price, "currency", a.currency,
				"imageUrl", a.images.isEmpty() ? null : imageUrl(a, mainIndex(a), false), "flags", a.flags,
				"categoryBreadcrumb", breadcrumb(a.category), "expiryDate", a.expiry, "status", a.status);
	}

	private int favoriteCount(Ad a) {
		int n = 0;
		for (Fav f : data.favorites.values()) if (f.classifieds.contains(a.id)) n++;
		return n;
	}

	public synchronized Object detail(String id, String userId) {
		Ad a = ad(id);
		List<Object> images = new ArrayList<>();
		for (int i = 0; i < a.images.size(); i++)
			images.add(obj("main", i == mainIndex(a), "normal", imageUrl(a, i, false), "large", imageUrl(a, i, true)));
		List<Object> sections = new ArrayList<>();
		List<Object> main = new ArrayList<>();
		for (String name : meta(rootOf(a.category))) {
			ElementDef e = data.elements.get(name);
			String v = a.attrs.get(name);
			if (e == null || v == null) continue;
			if (e.inputType.equals("RANGE")) main.add(obj("label", e.label, "value", v));
			else if (!e.inputType.equals("CHECKBOX")) main.add(obj("label", e.label, "value", enumLabels(e, v)));
		}
		sections.add(obj("id", "main", "label", "İlan Bilgileri", "formatting", "default", "attributes", main));
		int n = 0;
		for (Feature f : a.features) {
			List<Object> attrs = new ArrayList<>();
			for (Map.Entry<String, Boolean> it : f.items.entrySet())
				attrs.add(obj("label", it.getKey(), "value", String.valueOf(Boolean.TRUE.equals(it.getValue()))));
			sections.add(obj("id", "features" + (++n), "label", f.label, "formatting", "condensed", "attributes", attrs));
		}
		Fav fav = userId == null ? null : data.favorites.get(userId);
		return obj("id", a.id, "title", a.title, "price", a.price, "currency", a.currency, "location", location(a),
				"classifiedDate", a.date, "description", a.description, "categoryBreadcrumb", breadcrumb(a.category),
				"images", images, "sections", sections, "seller", userInfoOrNull(a.seller),
				"isFavorite", fav != null && fav.classifieds.contains(a.id), "status", a.status);
	}

	private String enumLabels(ElementDef e, String ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(","))
			for (Map<String, String> ev : e.enumValues)
				if (id.equals(ev.get("id"))) sb.append(sb.length() > 0 ? ", " : "").append(ev.get("label"));
		return sb.toString();
	}

	// ---- search meta ----

	private String rootOf(String catId) {
		List<Cat> p = path(catId);
		return p.isEmpty() ? null : p.get(0).id;
	}

	private List<String> meta(String rootId) {
		List<String> m = rootId == null ? null : data.searchMeta.get(rootId);
		return m != null ? m : data.searchMeta.getOrDefault("default", Collections.emptyList());
	}

	private static boolean blank(String s) {
		return s == null || s.isEmpty() || s.equals("null");
	}

	/** The category's search meta (that of its main category); with no category, the general one. */
	public synchronized Object searchMeta(String category) {
		if (!blank(category)) cat(category);
		return obj("sections", Collections.singletonList(obj("elements", elements(blank(category) ? null : category, null))));
	}

	private List<Object> elements(String category, Map<String, String> saved) {
		List<Object> out = new ArrayList<>();
		for (String name : meta(category == null ? null : rootOf(category))) {
			ElementDef e = data.elements.get(name);
			if (e == null) continue;
			Map<String, Object> el = obj("name", name, "label", e.label, "inputType", e.inputType, "multiSelect", e.multiSelect,
					"minValue", e.minValue, "maxValue", e.maxValue, "enumValues", e.enumValues);
			if (saved != null) el.put("defaultValue", defaultValue(name, e, saved));
			out.add(el);
		}
		return out;
	}

	/** A saved search's value for one element; the category's is [[breadcrumb]]. */
	private List<Object> defaultValue(String name, ElementDef e, Map<String, String> q) {
		List<Object> v = new ArrayList<>();
		switch (e.inputType) {
		case "CATEGORY":
			v.add(blank(q.get("category")) || !cats.containsKey(q.get("category")) ? new ArrayList<>() : breadcrumb(q.get("category")));
			break;
		case "QUERY_TEXT":
			if (!blank(q.get("query_text"))) v.add(q.get("query_text"));
			break;
		case "CHECKBOX":
			if ("true".equals(q.get(name))) v.add("true");
			break;
		case "RANGE":
			String min = q.get(name + "_min"), max = q.get(name + "_max");
			if (name.equals("price")) {
				min = q.get("price_min");
				max = q.get("price_max");
			}
			if (min != null || max != null) {
				v.add(min);
				v.add(max);
				if (name.equals("price")) v.add(currency(q.get("price_currency")));
			}
			break;
		case "ADDRESS":
			List<Object> chain = new ArrayList<>();
			for (String k : new String[] { "address_country", "address_city", "address_town", "address_district" })
				if (places.containsKey(q.get(k))) chain.add(obj("id", q.get(k), "label", places.get(q.get(k)).label));
			if (!chain.isEmpty()) v.add(chain);
			break;
		default:
			if (!blank(q.get(name))) {
				List<Object> chosen = new ArrayList<>();
				List<String> ids = Arrays.asList(q.get(name).split(","));
				for (Map<String, String> ev : e.enumValues) if (ids.contains(ev.get("id"))) chosen.add(ev);
				v.add(chosen);
			}
		}
		return v;
	}

	// ---- search ----

	/** Lower case with Turkish rules, dotted and dotless i made one, for case-insensitive matching. */
	static String fold(String s) {
		return s == null ? "" : s.toLowerCase(TR).replace('ı', 'i');
	}

	static String text(String html) {
		return html == null ? "" : html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replace("&amp;", "&");
	}

	static String currency(String c) {
		if (blank(c)) return "TL";
		if (c.length() == 1 && c.charAt(0) >= '1' && c.charAt(0) <= '4') return CURRENCIES.get(c.charAt(0) - '1');
		String up = c.toUpperCase(Locale.ROOT);
		if (up.equals("TRY") || up.equals("YTL")) return "TL";
		if (!CURRENCIES.contains(up)) throw invalid("price_currency " + c);
		return up;
	}

	/** A number, or null for an absent, empty or "null" value; 3000 for other text. */
	static Double number(String name, String v) {
		if (blank(v)) return null;
		try {
			return Double.valueOf(v.trim());
		} catch (NumberFormatException e) {
			throw invalid(name + "=" + v);
		}
	}

	static int paging(Map<String, String> q, String name, int dflt, int min, int max) {
		Double d = number(name, q.get(name));
		if (d == null) return dflt;
		if (d < min) throw invalid(name + "=" + q.get(name));
		return (int) Math.min(max, d.doubleValue());
	}

	private boolean matches(Ad a, Map<String, String> q) {
		if (!blank(q.get("category")) && !isUnder(a.category, q.get("category"))) return false;
		if (!blank(q.get("userId")) && !q.get("userId").equals(a.seller)) return false;
		List<String> where = new ArrayList<>();
		for (Place p : placePath(a.place)) where.add(p.id);
		for (String k : new String[] { "address_country", "address_city", "address_town", "address_district" })
			if (!blank(q.get(k)) && !where.contains(q.get(k))) return false;
		String query = q.get("query_text");
		if (!blank(query)) {
			boolean titleOnly = "title".equalsIgnoreCase(q.get("queryText_type"));
			String hay = fold(a.title + (titleOnly ? "" : " " + text(a.description)));
			if (!query.trim().equals(a.id))
				for (String w : fold(query).trim().split("\\s+"))
					if (!hay.contains(w)) return false;
		}
		Double min = number("price_min", q.get("price_min")), max = number("price_max", q.get("price_max"));
		if (max != null && max <= 0) max = null; // the app sends max 0 when only a minimum was typed
		if (min != null && min <= 0) min = null;
		if (min != null || max != null) {
			if (!a.currency.equals(currency(q.get("price_currency")))) return false;
			if (min != null && a.price < min) return false;
			if (max != null && a.price > max) return false;
		}
		Double dist = number("geoLocation_geoDistance_max", q.get("geoLocation_geoDistance_max"));
		Double lat = number("geoLocation_latitude", q.get("geoLocation_latitude"));
		Double lon = number("geoLocation_longitude", q.get("geoLocation_longitude"));
		if (dist != null && lat != null && lon != null && (a.geo == null || a.geo.length < 2 || meters(lat, lon, a.geo[0], a.geo[1]) > dist))
			return false;
		for (Map.Entry<String, String> p : q.entrySet()) {
			String name = p.getKey(), v = p.getValue();
			ElementDef e = data.elements.get(name);
			if (e != null && e.inputType.equals("CHECKBOX")) {
				if ("true".equalsIgnoreCase(v) && !checked(a, name)) return false;
			} else if (e != null && (e.inputType.equals("RADIO") || e.inputType.equals("COMBO") || e.inputType.equals("LIST"))) {
				if (!blank(v) && !Arrays.asList(v.split(",")).contains(a.attrs.get(name))) return false;
			} else if (name.endsWith("_min") || name.endsWith("_max")) {
				String base = name.substring(0, name.length() - 4);
				ElementDef r = data.elements.get(base);
				if (r == null || !r.inputType.equals("RANGE") || base.equals("price")) continue;
				Double bound = number(name, v);
				if (bound == null) continue;
				Double have = a.attrs.containsKey(base) ? number(base, a.attrs.get(base)) : null;
				if (have == null || (name.endsWith("_min") ? have < bound : have > bound)) return false;
			}
		}
		return true;
	}

	private static boolean checked(Ad a, String name) {
		if (name.equals("hasPhoto")) return !a.images.isEmpty();
		for (String f : a.flags) if (f.equalsIgnoreCase(name)) return true;
		return "true".equalsIgnoreCase(a.attrs.get(name));
	}

	/** Great-circle distance in meters. */
	static double meters(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static Comparator<Ad> sorter(String sorting) {
		Comparator<Ad> byDate = Comparator.comparing((Ad a) -> a.date);
		Comparator<Ad> byPrice = Comparator.comparingDouble((Ad a) -> a.price * TO_TL.getOrDefault(a.currency, 1.0));
		Comparator<Ad> c;
		switch (sorting) {
		case "date_asc": c = byDate; break;
		case "price_asc": c = byPrice.thenComparing(byDate.reversed()); break;
		case "price_desc": c = byPrice.reversed().thenComparing(byDate.reversed()); break;
		default: c = byDate.reversed();
		}
		return c.thenComparing((Ad a) -> a.id);
	}

	private static Map<String, Object> page(List<?> all, int offset, int size, List<Object> into) {
		for (int i = offset; i < all.size() && i < offset + size; i++) into.add(all.get(i));
		return obj("pagingSize", size, "totalResults", all.size(), "pagingOffset", offset);
	}

	public synchronized Object search(Map<String, String> q) {
		String sorting = blank(q.get("sorting")) ? "date_desc" : q.get("sorting");
		if (!SORTINGS.contains(sorting)) throw invalid("sorting " + sorting);
		if (!blank(q.get("category")) && !cats.containsKey(q.get("category"))) throw notFound("category " + q.get("category"));
		int size = paging(q, "pagingSize", 20, 1, 500), offset = paging(q, "pagingOffset", 0, 0, Integer.MAX_VALUE);
		List<Ad> found = new ArrayList<>();
		for (Ad a : ads.values()) if ("active".equals(a.status) && matches(a, q)) found.add(a);
		found.sort(sorter(sorting));
		List<Object> rows = new ArrayList<>();
		Map<String, Object> paging = page(found, offset, size, new ArrayList<>());
		for (int i = offset; i < found.size() && i < offset + size; i++) rows.add(summary(found.get(i)));
		List<Object> sortings = new ArrayList<>();
		for (String s : SORTINGS) sortings.add(obj("id", s, "label", SORT_LABELS.get(s)));
		return obj("classifieds", rows, "paging", paging, "sortingInfo", sortings, "currentSortingId", sorting, "lastUpdateTime", now());
	}

	// ---- suggestions ----

	public synchronized Object autocomplete(Map<String, String> q) {
		String phrase = q.get("partialPhrase");
		if (blank(phrase) || phrase.trim().isEmpty()) throw invalid("partialPhrase");
		String want = fold(phrase.trim()).replaceAll("\\s+", " ");
		int size = paging(q, "size", 10, 1, 100);
		String within = blank(q.get("categoryId")) ? null : q.get("categoryId");
		if (within != null) cat(within);
		Map<String, Integer> count = new HashMap<>();
		int words = want.split(" ").length;
		for (Ad a : ads.values()) {
			if (!"active".equals(a.status) || (within != null && !isUnder(a.category, within))) continue;
			List<String> w = new ArrayList<>();
			for (String t : a.title.split("\\s+")) {
				t = t.replaceAll("^[\\p{Punct}&&[^']]+|[\\p{Punct}&&[^']]+$", "");
				if (!t.isEmpty()) w.add(t.toLowerCase(TR));
			}
			Set<String> seen = new HashSet<>();
			for (int i = 0; i + words <= w.size(); i++) {
				String cand = String.join(" ", w.subList(i, i + words));
				if (fold(cand).startsWith(want) && seen.add(cand)) count.merge(cand, 1, Integer::sum);
			}
		}
		Collator tr = Collator.getInstance(TR);
		List<String> phrases = new ArrayList<>(count.keySet());
		phrases.sort((x, y) -> count.get(x).equals(count.get(y)) ? tr.compare(x, y) : count.get(y) - count.get(x));
		List<Object> ph = new ArrayList<>();
		for (String p : phrases.subList(0, Math.min(size, phrases.size()))) ph.add(obj("phrase", p));
		List<Object> cs = new ArrayList<>();
		for (Cat c : cats.values()) {
			if (cs.size() >= size || !fold(c.title).contains(want) || (within != null && !isUnder(c.id, within))) continue;
			StringBuilder name = new StringBuilder();
			for (Cat p : path(c.id)) name.append(name.length() > 0 ? " > " : "").append(p.title);
			cs.add(obj("categoryId", Integer.parseInt(c.id), "name", name.toString()));
		}
		return obj("phraseSuggestions", ph, "categorySuggestions", cs);
	}

	// ---- my area ----

	private Fav fav(String userId) {
		return data.favorites.computeIfAbsent(userId, k -> new Fav());
	}

	public synchronized Object summary(String userId) {
		int unread = 0, cargo = 0, approval = 0, comments = 0;
		for (Msg m : data.messages) if (userId.equals(m.to) && m.unread && !m.deletedBy.contains(userId)) unread++;
		for (Deal d : data.deals) {
			if (userId.equals(d.seller) && "waitingCourierInformationFromSeller".equals(d.status)) cargo++;
			if (userId.equals(d.buyer) && "waitingCourierInformationApprovalFromBuyer".equals(d.status)) approval++;
			if ((userId.equals(d.seller) || userId.equals(d.buyer)) && "paidToSeller".equals(d.status) && !d.commentedBy.contains(userId))
				comments++;
		}
		return obj("messageCount", unread, "basketCount", data.baskets.getOrDefault(userId, Collections.emptyList()).size(),
				"sellerCargoWaitingCount", cargo, "buyerApprovalWaitingCount", approval, "commentWaitingCount", comments);
	}

	public synchronized Object myClassifieds(String userId, Map<String, String> q) {
		String active = q.get("active"), secure = q.get("secureTrade");
		List<Ad> mine = new ArrayList<>();
		for (Ad a : ads.values()) {
			if (!userId.equals(a.seller)) continue;
			if (!blank(active) && Boolean.parseBoolean(active) != "active".equals(a.status)) continue;
			if (!blank(secure) && Boolean.parseBoolean(secure) != a.secureTrade) continue;
			mine.add(a);
		}
		mine.sort(sorter("date_desc"));
		List<Object> rows = new ArrayList<>();
		Map<String, Object> paging = page(mine, paging(q, "pagingOffset", 0, 0, Integer.MAX_VALUE), paging(q, "pagingSize", 20, 1, 500), rows);
		for (int i = 0; i < rows.size(); i++) {
			Ad a = (Ad) rows.get(i);
			Map<String, Object> m = summary(a);
			m.put("favoriteCount", favoriteCount(a));
			m.put("viewCount", a.views);
			m.put("secureTrade", a.secureTrade);
			if (a.secureTrade) {
				m.put("stockAmount", a.stock);
				m.put("cargoPayment", a.cargoPayment);
				m.put("shippingEstimate", a.shippingEstimate);
			}
			rows.set(i, m);
		}
		return obj("classifieds", rows, "paging", paging);
	}

	public synchronized Object updateClassified(String userId, String id, JsonObject body) {
		Ad a = ads.get(id);
		if (a == null || !userId.equals(a.seller)) throw notFound("classified " + id + " of the user");
		String status = str(body, "status");
		if ("passive".equals(status)) {
			if (!"active".equals(a.status)) throw invalid("classified " + id + " is not published");
		} else if ("active".equals(status)) {
			if (!"passive".equals(a.status) && !"expired".equals(a.status)) throw invalid("classified " + id + " cannot be published");
			if (a.expiry == null || a.expiry.compareTo(now()) < 0) a.expiry = DATE.format(Instant.now().plus(30, ChronoUnit.DAYS));
		} else
			throw invalid("status " + status);
		a.status = status;
		return true;
	}

	public synchronized Object transactions(String userId, String kind, Map<String, String> q) {
		if (!kind.equals("bought") && !kind.equals("sold")) throw invalid("transactions " + kind);
		List<Deal> list = new ArrayList<>();
		for (Deal d : data.deals) if (userId.equals(kind.equals("bought") ? d.buyer : d.seller)) list.add(d);
		list.sort(Comparator.comparing((Deal d) -> d.date).reversed());
		List<Object> rows = new ArrayList<>();
		page(list, paging(q, "pagingOffset", 0, 0, Integer.MAX_VALUE), paging(q, "pagingSize", 20, 1, 500), rows);
		for (int i = 0; i < rows.size(); i++) {
			Deal d = (Deal) rows.get(i);
			Ad a = ads.get(d.classifiedId);
			rows.set(i, obj("id", d.classifiedId, "title", a == null ? "" : a.title, "price", d.price, "currency", d.currency,
					"imageUrl", a == null || a.images.isEmpty() ? null : imageUrl(a, mainIndex(a), false),
					"categoryBreadcrumb", a == null ? null : breadcrumb(a.category), "status", d.status, "date", d.date));
		}
		return obj("transactions", rows);
	}

	// ---- favorites ----

	public synchronized Object favoriteClassifieds(String userId, Map<String, String> q) {
		List<Ad> list = new ArrayList<>();
		for (String id : fav(userId).classifieds) if (ads.containsKey(id)) list.add(ads.get(id));
		List<Object> rows = new ArrayList<>();
		Map<String, Object> paging = page(list, paging(q, "pagingOffset", 0, 0, Integer.MAX_VALUE), paging(q, "pagingSize", 20, 1, 500), rows);
		rows.replaceAll(a -> summary((Ad) a));
		return obj("classifieds", rows, "paging", paging);
	}

	public synchronized Object addFavoriteClassified(String userId, String id) {
		ad(id);
		if (!fav(userId).classifieds.contains(id)) fav(userId).classifieds.add(0, id);
		return true;
	}

	public synchronized Object removeFavoriteClassified(String userId, String id) {
		if (!fav(userId).classifieds.remove(id)) throw notFound("favorite classified " + id);
		return true;
	}

	public synchronized Object favoriteSellers(String userId) {
		List<Object> list = new ArrayList<>();
		for (String id : fav(userId).sellers) if (users.containsKey(id)) list.add(userInfo(users.get(id)));
		return obj("sellers", list);
	}

	public synchronized Object addFavoriteSeller(String userId, String id) {
		user(id);
		if (userId.equals(id)) throw invalid("a user cannot favorite himself");
		if (!fav(userId).sellers.contains(id)) fav(userId).sellers.add(id);
		return true;
	}

	public synchronized Object removeFavoriteSeller(String userId, String id) {
		if (!fav(userId).sellers.remove(id)) throw notFound("favorite seller " + id);
		return true;
	}

	public synchronized Object checkFavoriteSeller(String userId, String id) {
		user(id);
		return fav(userId).sellers.contains(id);
	}

	public synchronized Object favoriteSearches(String userId) {
		List<Object> list = new ArrayList<>();
		for (Saved s : fav(userId).searches) list.add(obj("id", s.id, "title", s.title));
		return obj("searches", list);
	}

	private Saved saved(String userId, String id) {
		for (Saved s : fav(userId).searches) if (s.id.equals(id)) return s;
		throw notFound("favorite search " + id);
	}

	/** The saved search as its category's search meta, each element carrying the saved value as defaultValue. */
	public synchronized Object favoriteSearch(String userId, String id) {
		Saved s = saved(userId, id);
		String category = blank(s.query.get("category")) || !cats.containsKey(s.query.get("category")) ? null : s.query.get("category");
		return obj("id", s.id, "title", s.title, "searchMeta",
				obj("sections", Collections.singletonList(obj("elements", elements(category, s.query)))));
	}

	public synchronized Object addFavoriteSearch(String userId, Map<String, String> q, JsonObject body) {
		String title = str(body, "title");
		if (title == null || title.trim().isEmpty()) throw invalid("title");
		Saved s = new Saved();
		s.id = newId();
		s.title = title.trim();
		for (Map.Entry<String, String> e : q.entrySet())
			if (!blank(e.getValue()) && !Arrays.asList("language", "pagingSize", "pagingOffset").contains(e.getKey()))
				s.query.put(e.getKey(), e.getValue());
		fav(userId).searches.add(s);
		return obj("favoriteSearchId", s.id);
	}

	public synchronized Object removeFavoriteSearch(String userId, String id) {
		fav(userId).searches.remove(saved(userId, id));
		return true;
	}

	// ---- messages ----

	private boolean inFolder(Msg m, String userId, String folder) {
		if (m.deletedBy.contains(userId)) return false;
		return folder.equals("inbox") ? userId.equals(m.to) : userId.equals(m.from);
	}

	private static String folder(String f) {
		if (!f.equals("inbox") && !f.equals("sent")) throw invalid("folder " + f);
		return f;
	}

	public synchronized Object messages(String userId, String folder, Map<String, String> q) {
		folder(folder);
		List<Msg> list = new ArrayList<>();
		for (Msg m : data.messages) if (inFolder(m, userId, folder)) list.add(m);
		list.sort(Comparator.comparing((Msg m) -> m.date).thenComparing(m -> num(m.id)).reversed());
		List<Object> rows = new ArrayList<>();
		Map<String, Object> paging = page(list, paging(q, "pagingOffset", 0, 0, Integer.MAX_VALUE), paging(q, "pagingSize", 20, 1, 500), rows);
		for (int i = 0; i < rows.size(); i++) {
			Msg m = (Msg) rows.get(i);
			List<String> flags = new ArrayList<>();
			if (folder.equals("inbox") && m.unread) flags.add("NEW");
			if (m.important) flags.add("IMPORTANT");
			rows.set(i, obj("id", m.id, "subject", m.subject, "messageDate", m.date, "flags", flags,
					"senderUser", userInfoOrNull(m.from), "recipientUser", userInfoOrNull(m.to), "classifiedId", m.classifiedId));
		}
		return obj("messages", rows, "paging", paging);
	}

	private Msg message(String userId, String folder, String id) {
		folder(folder);
		for (Msg m : data.messages) if (m.id.equals(id) && inFolder(m, userId, folder)) return m;
		throw notFound("message " + id + " in " + folder);
	}

	/** The body (HTML); reading it from the inbox marks it read. */
	public synchronized Object messageBody(String userId, String folder, String id) {
		Msg m = message(userId, folder, id);
		if (folder.equals("inbox")) m.unread = false;
		return m.body;
	}

	public synchronized Object deleteMessage(String userId, String folder, String id) {
		message(userId, folder, id).deletedBy.add(userId);
		return true;
	}

	public synchronized Object sendMessage(String userId, JsonObject body) {
		String text = str(body, "message"), to = str(body, "toUser"), classifiedId = str(body, "classifiedId"), subject = str(body, "subject");
		if (text == null || text.trim().isEmpty()) throw invalid("empty message");
		if (blank(to)) throw invalid("toUser");
		user(to);
		if (!blank(classifiedId)) ad(classifiedId);
		Msg m = new Msg();
		m.id = newId();
		m.from = userId;
		m.to = to;
		m.classifiedId = blank(classifiedId) ? null : classifiedId;
		m.subject = !blank(subject) ? subject : m.classifiedId != null ? ads.get(m.classifiedId).title : "Mesaj";
		m.date = now();
		m.unread = true;
		m.body = "<p>" + text.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>") + "</p>";
		data.messages.add(m);
		return m.id;
	}
}
