/*
 * Wraps a classifieds web API: each public method builds a relative path, usually with a query
 * string, and picks an HTTP verb. It passes both, with an optional request-body object and a
 * result object, to the single ServiceBase held in b, then casts what comes back. Yes/no
 * operations read the reply through its string form. Two methods instead fetch the raw text with
 * requestGet and keep both a typed object and a JSONObject. Search filters from SearchParameters
 * are flattened either into a query string by getSearchQuery or into a save object by
 * getSearchParamsAsJson.
 */
package com.ixbelio.android.sahibinden.Service;

import android.app.Activity;

import com.ixbelio.android.sahibinden.Classes.AutoCompleteResponse;
import com.ixbelio.android.sahibinden.Classes.Categories;
import com.ixbelio.android.sahibinden.Classes.CategoryInfo;
import com.ixbelio.android.sahibinden.Classes.CategorySearchMeta;
import com.ixbelio.android.sahibinden.Classes.CategorySearchMetaAndJson;
import com.ixbelio.android.sahibinden.Classes.Cities;
import com.ixbelio.android.sahibinden.Classes.ClassifiedDetail;
import com.ixbelio.android.sahibinden.Classes.Classifieds;
import com.ixbelio.android.sahibinden.Classes.Countries;
import com.ixbelio.android.sahibinden.Classes.Districts;
import com.ixbelio.android.sahibinden.Classes.Messages;
import com.ixbelio.android.sahibinden.Classes.PagingParams;
import com.ixbelio.android.sahibinden.Classes.RadioSelection;
import com.ixbelio.android.sahibinden.Classes.RangeInfo;
import com.ixbelio.android.sahibinden.Classes.SaveSearchResult;
import com.ixbelio.android.sahibinden.Classes.SearchClassifiedResult;
import com.ixbelio.android.sahibinden.Classes.SearchDetail;
import com.ixbelio.android.sahibinden.Classes.SearchDetailAndJson;
import com.ixbelio.android.sahibinden.Classes.SearchParameters;
import com.ixbelio.android.sahibinden.Classes.Searches;
import com.ixbelio.android.sahibinden.Classes.SessionData;
import com.ixbelio.android.sahibinden.Classes.Towns;
import com.ixbelio.android.sahibinden.Classes.Transactions;
import com.ixbelio.android.sahibinden.Classes.User;
import com.ixbelio.android.sahibinden.Classes.UserFavoriteClassifieds;
import com.ixbelio.android.sahibinden.Classes.UserFavoriteList;
import com.ixbelio.android.sahibinden.Classes.UserSummary;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Services {

	String Url;

	public ServiceBase b;

	/**
	 * Every call of this instance goes through the one ServiceBase built here from the activity
	 * and session data.
	 */
	public Services(Activity act, SessionData sd) {
		b = new ServiceBase(act, sd);
	}

	public Categories getCategories() {
		return (Categories)b.getResult("categories", new CategoriesParams(), new Categories(), "get");
	}

	/**
	 * Sends the same new CategoriesParams as getCategories; only the id in the path and the result
	 * type differ.
	 */
	public CategoryInfo getCategoryDetail(String categoryId) {
		return (CategoryInfo)b.getResult("categories/" + categoryId, new CategoriesParams(), new CategoryInfo(), "get");
	}

	/**
	 * A null catId requests plain "categories" with no parent filter; catId 5 gives
	 * "categories?parentId=5".
	 */
	public Categories getChildCategories(String catId) {
		String query = "categories";
		if (catId != null)
			query += "?parentId=" + catId;
		return (Categories)b.getResult(query, new CategoriesParams(), new Categories(), "get");
	}

	/**
	 * Only the phrase is URL-encoded; the other values go in as given, each prefixed with "&".
	 * Phrase "red car", category 3 and size 10 give
	 * "autocomplete?partialPhrase=red+car&categoryId=3&size=10".
	 */
	public AutoCompleteResponse getAutoComplete(AutoCompleteParameters parameters) {
		String params = ((parameters.getPartialPhrase() != null) ? "partialPhrase=" + encode(parameters.getPartialPhrase()) : "");
		params += ((parameters.getCategoryId() != null) ? "&categoryId=" + parameters.getCategoryId() : "");
		params += ((parameters.getSize() != null) ? "&size=" + parameters.getSize() : "");

		AutoCompleteResponse response = (AutoCompleteResponse)b.getResult("searchSuggestions/autocomplete?" + params, null, new AutoCompleteResponse(), "get");
		return response;
	}

	public CategorySearchMetaAndJson getCategorySearchMeta(String categoryId) {
		CategorySearchMetaParameters searchMetaParams = new CategorySearchMetaParameters();
		searchMetaParams.setSearchType("DETAILED");

		// The raw response is fetched once and parsed twice below, into the typed class and into a
		// JSONObject. Each parse fails on its own, so the returned pair can hold either, both or
		// neither.
		String result = b.requestGet("categorySearchMeta/?category=" + categoryId, searchMetaParams);
		CategorySearchMeta searchMeta = null;

		try {
			searchMeta = (CategorySearchMeta)b.getJsontoClass(new CategorySearchMeta(), result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		CategorySearchMetaAndJson searchMetaAndJson = new CategorySearchMetaAndJson();
		searchMetaAndJson.setC(searchMeta);

		try {
			JSONObject jObject = new JSONObject(result);
			searchMetaAndJson.setJson(jObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return searchMetaAndJson;
	}

	public boolean updateClassified(String classifiedId, String status) {
		UpdateClassifiedParams params = new UpdateClassifiedParams();
		params.status = status;

		Object o = b.getResult("my/classifieds/" + classifiedId, params, null, "put");
		// The reply is read through its string form: null becomes "null" and so false, and only a
		// value printing as "true" in any letter case gives true.
		boolean result = Boolean.parseBoolean(String.valueOf(o));

		return result;
	}

	public Countries getCountries() {
		Countries countries = (Countries)b.getResult("countries", null, new Countries(), "get");
		return countries;
	}

	/**
	 * Location lookups form a chain: a country id yields cities, a city id yields towns, a town id
	 * yields districts, and each id goes straight into the path.
	 */
	public Cities getCities(String countryId) {
		Cities cities = (Cities)b.getResult("countries/" + countryId + "/cities", null, new Cities(), "get");
		return cities;
	}

	public Towns getTowns(String cityId) {
		Towns towns = (Towns)b.getResult("cities/" + cityId + "/towns", null, new Towns(), "get");
		return towns;
	}

	public Districts getDistricts(String townId) {
		Districts districts = (Districts)b.getResult("towns/" + townId + "/districts", null, new Districts(), "get");
		return districts;
	}

	public SearchDetailAndJson getFavoriteSearchDetail(String searchId) {
		CategorySearchMetaParameters searchMetaParams = new CategorySearchMetaParameters();
		searchMetaParams.setSearchType("DETAILED");

		// Unlike getCategorySearchMeta, no parameter object is sent here; the language flag is
		// part of the path.
		String result = b.requestGet("my/favorites/searches/" + searchId + "?language=tr", null);
		SearchDetail searchDetail = null;

		try {
			searchDetail = (SearchDetail)b.getJsontoClass(new SearchDetail(), result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SearchDetailAndJson searchDetailAndJson = new SearchDetailAndJson();
		searchDetailAndJson.setC(searchDetail);

		// With no answer (null) the JSON stays unset, as for an unreadable one.
		try {
			JSONObject jObject = new JSONObject(result);
			searchDetailAndJson.setJson(jObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return searchDetailAndJson;
	}

	public SearchClassifiedResult getClassifieds(SearchParameters parameters) {
		// The whole filter set becomes the query string, and no body is sent.
		SearchClassifiedResult classifieds = (SearchClassifiedResult)b.getResult("classifieds/search?" + getSearchQuery(parameters), null, new SearchClassifiedResult(), "get");

		return classifieds;
	}

	/**
	 * The result always starts with "language=tr", so every later piece can begin with "&". Fixed
	 * keys come first, then checks, radios and ranges in that order. The three lists must not be
	 * null, because they are iterated directly. Only the query text is URL-encoded.
	 */
	private String getSearchQuery(SearchParameters parameters) {
		String radios = "";
		for (RadioSelection radio : parameters.getRadio_List()) {
			radios += "&" + radio.getParameterName() + "=" + radio.getSelectedValue();
		}

		String checks = "";
		for (String check : parameters.getCheckList()) {
			// Each checked option is sent as name=true, for example "&photo=true".
			checks += "&" + check + "=true";
		}

		String ranges = "";
		for (RangeInfo range : parameters.getRange_List()) {
			// One range gives two keys: name "m2" with min 50 and max 120 becomes
			// "&m2_min=50&m2_max=120".
			ranges += "&" + range.getName() + "_min=" + range.getMin() + "&" + range.getName() + "_max=" + range.getMax();
		}

		String params = "language=tr";
		params += ((parameters.getCategory() != null) ? "&category=" + parameters.getCategory() : "");
		params += ((parameters.getCountry() != null) ? "&address_country=" + parameters.getCountry().getId() : "");
		params += ((parameters.getCity() != null) ? "&address_city=" + parameters.getCity().getId() : "");
		params += ((parameters.getTown() != null) ? "&address_town=" + parameters.getTown().getId() : "");
		params += ((parameters.getDistrict() != null) ? "&address_district=" + parameters.getDistrict().getId() : "");
		params += ((parameters.getMin() != null) ? "&price_min=" + parameters.getMin() : "");
		params += ((parameters.getMax() != null) ? "&price_max=" + parameters.getMax() : "");
		params += ((parameters.getCurrencyType() != null) ? "&price_currency=" + parameters.getCurrencyType() : "");
		params += ((parameters.getUserId() != null) ? "&userId=" + parameters.getUserId() : "");
		// Empty query text is dropped rather than sent as an empty value.
		params += (((parameters.getQueryText() != null) && (parameters.getQueryText().length() > 0)) ? "&query_text=" + encode(parameters.getQueryText()) : "");
		params += ((parameters.getQueryText_type() != null) ? "&queryText_type=" + parameters.getQueryText_type() : "");
		// Paging size and offset are either both present or both absent, since both depend on
		// getP().
		params += ((parameters.getP() != null) ? "&pagingSize=" + parameters.getP().getPagingSize() : "");
		params += ((parameters.getP() != null) ? "&pagingOffset=" + parameters.getP().getPagingOffset() : "");
		params += ((parameters.getDistanceMax() != null) ? "&geoLocation_geoDistance_max=" + parameters.getDistanceMax() : "");
		params += ((parameters.getLat() != null) ? "&geoLocation_latitude=" + parameters.getLat() : "");
		params += ((parameters.getLon() != null) ? "&geoLocation_longitude=" + parameters.getLon() : "");
		params += checks;
		params += radios;
		params += ranges;

		return params;
	}

	/**
	 * Typed text as a query value: spaces, "&", "=" and "+" reach the server as typed.
	 */
	private static String encode(String text) {
		// UTF-8 is a charset every Java platform must support, so the IllegalStateException branch
		// is not expected to run.
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Copies the same filters as getSearchQuery into a SearchParamsForSave but leaves out checks,
	 * radios and ranges. It turns the paging numbers into strings and stores empty query text as
	 * "" instead of dropping it. Each "x != null ? x : null" simply passes x through.
	 */
	public static SearchParamsForSave getSearchParamsAsJson(SearchParameters parameters) {
		SearchParamsForSave params = new SearchParamsForSave();
		params.setAddress_city(parameters.getCity() != null ? parameters.getCity().getId() : null);
		params.setAddress_country(parameters.getCountry() != null ? parameters.getCountry().getId() : null);
		params.setAddress_district(parameters.getDistrict() != null ? parameters.getDistrict().getId() : null);
		params.setAddress_town(parameters.getTown() != null ? parameters.getTown().getId() : null);
		params.setCategory(parameters.getCategory() != null ? parameters.getCategory() : null);
		params.setGeoLocation_geoDistance_max(parameters.getDistanceMax() != null ? parameters.getDistanceMax() : null);
		params.setGeoLocation_latitude(parameters.getLat() != null ? parameters.getLat() : null);
		params.setGeoLocation_longitude(parameters.getLon() != null ? parameters.getLon() : null);
		params.setPagingOffset(parameters.getP() != null ? String.valueOf(parameters.getP().getPagingOffset()) : null);
		params.setPagingSize(parameters.getP() != null ? String.valueOf(parameters.getP().getPagingSize()) : null);
		params.setPrice_currency(parameters.getCurrencyType() != null ? parameters.getCurrencyType() : null);
		params.setPrice_max(parameters.getMax() != null ? parameters.getMax() : null);
		params.setPrice_min(parameters.getMin() != null ? parameters.getMin() : null);
		params.setQuery_text(((parameters.getQueryText() != null) && (parameters.getQueryText().length() > 0)) ? parameters.getQueryText() : "");
		params.setQueryText_type(parameters.getQueryText_type() != null ? parameters.getQueryText_type() : null);
		params.setUserId(parameters.getUserId() != null ? parameters.getUserId() : null);

		return params;
	}

	public void getDeviceProfile() {
		DeviceProfileParams d = new DeviceProfileParams();
		d.setAppVersion("1.0");
		d.setOsName("android");
		d.setOsVersion("2.1");
		d.setDeviceType("android");
		d.setDeviceId("YOUR_DEVICE_ID");
		d.setProtocolVersion("2.1");
		// This second call overrides the "1.0" set above, so the profile is sent with app version
		// 2.1.
		d.setAppVersion("2.1");

		// Unlike the other calls, this passes the Categories class itself rather than an instance,
		// and the result is discarded.
		b.getResult("device/profile", d, Categories.class, "post");
	}

	public void getCurrencies() {
		// Sends an empty DeviceProfileParams with a GET and discards the result.
		b.getResult("payment/currencies", new DeviceProfileParams(), Categories.class, "get");
	}

	public String sendMessage(SendMessageParams messsage) {
		// A new empty String is passed in the result slot, and the reply is cast back to String.
		String response = (String)b.getResult("my/messages/outgoing", messsage, new String(), "post");

		return response;
	}

	public boolean deleteMessage(String folder, String messageId) {
		// Uses the same path as getMessageBody; only the verb differs, DELETE here and GET there.
		Object o = b.getResult("my/messages/" + folder + "/" + messageId, null, null, "delete");
		boolean result = Boolean.parseBoolean(String.valueOf(o));

		return result;
	}

	public String getMessageBody(String folder, String messageId) {
		String body = (String)b.getResult("my/messages/" + folder + "/" + messageId, null, new String(), "get");
		return body;
	}

	public UserFavoriteList getFavoriteSellers() {
		return (UserFavoriteList)b.getResult("my/favorites/sellers?language=tr", null, new UserFavoriteList(), "get");
	}

	public boolean addFavoriteSeller(String userId) {
		// The favourite add, remove and check calls pass true in the result slot and read the
		// reply through its string form, as updateClassified does.
		Object o = b.getResult("my/favorites/sellers/" + userId, null, true, "put");
		boolean result = Boolean.parseBoolean(String.valueOf(o));
		return result;
	}

	public boolean removeFavoriteSeller(String userId) {
		Object o = b.getResult("my/favorites/sellers/" + userId, null, true, "delete");
		boolean result = Boolean.parseBoolean(String.valueOf(o));

		return result;
	}

	public boolean addFavoriteClassified(String classifiedId) {
		Object o = b.getResult("my/favorites/classifieds/" + classifiedId, null, true, "put");
		boolean result = Boolean.parseBoolean(String.valueOf(o));

		return result;
	}

	public boolean removeFavoriteClassified(String classifiedId) {
		Object o = b.getResult("my/favorites/classifieds/" + classifiedId, null, true, "delete");
		boolean result = Boolean.parseBoolean(String.valueOf(o));
		return result;
	}

	public boolean removeFavoriteSearch(String favoriteSearchId) {
		Object o = b.getResult("my/favorites/searches/" + favoriteSearchId, null, true, "delete");
		boolean result = Boolean.parseBoolean(String.valueOf(o));
		return result;
	}

	public boolean addFavoriteSearch(SearchParameters params, String title) {
		SearchParamsForSave2 f = new SearchParamsForSave2();
		f.setTitle(title);

		// The search filters travel in the query string built by getSearchQuery, while the POST
		// body carries only the title. Any non-null result counts as success.
		SaveSearchResult o = (SaveSearchResult)b.getResult("my/favorites/searches?" + getSearchQuery(params), f, new SaveSearchResult(), "post");

		return o != null;
	}

	public boolean checkFavoriteSeller(String userId) {
		Object o = b.getResult("my/favorites/sellers/check/" + userId, null, true, "get");
		boolean result = Boolean.parseBoolean(String.valueOf(o));
		return result;
	}

	public Messages getMessages(String folder, PagingParams p) {
		String params = "my/messages/" + folder;
		// Without paging no query string is added; size 20 and offset 40 append
		// "?pagingSize=20&pagingOffset=40". The favourites and transactions lists below follow the
		// same rule.
		params += ((p != null) ? "?pagingSize=" + p.getPagingSize() : "");
		params += ((p != null) ? "&pagingOffset=" + p.getPagingOffset() : "");

		Messages messages = (Messages)b.getResult(params, null, new Messages(), "get");

		return messages;
	}

	public Classifieds getMyClassifieds(Boolean active, Boolean secureTrade, PagingParams p) {
		// active is always in the query, so the paging keys here start with "&". secureTrade is
		// added only when it is not null.
		String params = "my/classifieds?active=" + active + ((secureTrade != null) ? "&secureTrade=" + secureTrade : "");
		params += ((p != null) ? "&pagingSize=" + p.getPagingSize() : "");
		params += ((p != null) ? "&pagingOffset=" + p.getPagingOffset() : "");

		Classifieds classifieds = (Classifieds)b.getResult(params, null, new Classifieds(), "get");
		return classifieds;
	}

	public UserFavoriteClassifieds getFavoriteClassifieds(PagingParams p) {
		String params = "my/favorites/classifieds";
		params += ((p != null) ? "?pagingSize=" + p.getPagingSize() : "");
		params += ((p != null) ? "&pagingOffset=" + p.getPagingOffset() : "");

		UserFavoriteClassifieds favorites = (UserFavoriteClassifieds)b.getResult(params, null, new UserFavoriteClassifieds(), "get");
		return favorites;
	}

	public Transactions getTransactions(String operationType, PagingParams p) {
		String params = "my/transactions/" + operationType;
		params += ((p != null) ? "?pagingSize=" + p.getPagingSize() : "");
		params += ((p != null) ? "&pagingOffset=" + p.getPagingOffset() : "");

		Transactions transactions = (Transactions)b.getResult(params, null, new Transactions(), "get");
		return transactions;
	}

	public ClassifiedDetail getClassifiedDetails(String id) {
		ClassifiedDetail detail = (ClassifiedDetail)b.getResult("classifieds/" + id + "?language=tr", null, new ClassifiedDetail(), "get");
		return detail;
	}

	public Searches getFavoriteSearches() {
		Searches searches = (Searches)b.getResult("my/favorites/searches", null, new Searches(), "get");
		return searches;
	}

	public UserSummary getMySummary() {
		UserSummary summary = (UserSummary)b.getResult("my/summary", null, new UserSummary(), "get");
		return summary;
	}

	public User login(LoginParams d) {
		// The password is sent as the upper-case SHA-1 of username + password + username
		String password = b.SHA1(d.getUsername() + d.getPassword() + d.getUsername()).toUpperCase();
		// The hash replaces the password inside the caller's LoginParams, so passing the same
		// object to login again would hash the hash.
		d.setPassword(password);

		User user = (User)b.getResult("login", d, new User(), "post");

		return user;
	}

	public boolean logout() {
		// Here the reply is cast straight to Boolean, rather than parsed from its string form as
		// in the other yes/no calls.
		boolean loggedOut = (Boolean)b.getResult("logout", null, null, "get");
		return loggedOut;
	}

}
