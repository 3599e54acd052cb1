/*
 * Gathers every choice of a search in one Serializable object: category and its path, place, price
 * range and currency, seller, query text, paging, location radius, and the values of checkbox,
 * single-choice and range elements. Two lookups scan radio_List and range_List in order and return
 * the first entry whose name matches ignoring case, so a later duplicate is never found.
 * Everything stored here must stay Serializable for the Bundle transfer between screens.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything a search is made of, carried between the search screens in Bundles. The check,
 * radio, range and category lists start empty so they can be walked and added to at once.
 */
public class SearchParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The selected category id as text. The path leading to it is kept in categoriList.
	 */
	private String category;
	/**
	 * The chosen category path, top level first.
	 */
	private List<CategoryInfo> categoriList = new ArrayList<CategoryInfo>();
	/**
	 * Place choices narrow from country down to district. Each is an IdLabel subtype, so both its
	 * id and its label are kept.
	 */
	private Country country;
	private City city;
	private Town town;
	private District district;
	/**
	 * Price bounds as text, read together with currencyType.
	 */
	private String min;
	private String max;
	/**
	 * Price currency code as sent: "1" TL, "2" USD, "3" EUR, "4" GBP.
	 */
	private String currencyType;
	/**
	 * Only this seller's classifieds.
	 */
	private String userId;
	private String queryText;
	private String queryText_type;
	/**
	 * Paging of the result list, null until set.
	 */
	private PagingParams p;
	/**
	 * Meters around lat/lon.
	 */
	private String distanceMax;
	/**
	 * Text coordinates of the centre that distanceMax is measured from.
	 */
	private String lat;
	private String lon;
	private String location;
	/**
	 * Names of the CHECKBOX elements that are on, sent as name=true.
	 */
	private List<String> checkList = new ArrayList<String>();
	/**
	 * One RadioSelection per single-choice parameter. getRadioSelectionFromName returns the first
	 * match, so a second entry with the same name stays unseen.
	 */
	private List<RadioSelection> radio_List = new ArrayList<RadioSelection>();
	/**
	 * One RangeInfo per RANGE element, looked up by getRangeFromName.
	 */
	private List<RangeInfo> range_List = new ArrayList<RangeInfo>();

	/**
	 * Returns the selection for this parameter name (case ignored), or null.
	 */
	public RadioSelection getRadioSelectionFromName(String name) {
		// A null list occurs only after setRadio_List(null). Both that and a null name give null
		// instead of throwing.
		if (name == null || radio_List == null)
			return null;
		// Null entries are skipped. The argument is the receiver of equalsIgnoreCase, so a null
		// parameterName simply fails to match. For example, "Sorting" finds an entry stored as
		// "sorting".
		for (RadioSelection radio : radio_List) {
			if (radio != null && name.equalsIgnoreCase(radio.getParameterName()))
				return radio;
		}
		return null;
	}

	/**
	 * Returns the range for this element name (case ignored), or null.
	 */
	public RangeInfo getRangeFromName(String name) {
		// Same guards as the radio lookup: a null name or a null list gives null.
		if (name == null || range_List == null)
			return null;
		for (RangeInfo range : range_List) {
			// Null entries and entries with a null name are skipped, and "price" matches a range
			// stored as "PRICE".
			if (range != null && name.equalsIgnoreCase(range.getName()))
				return range;
		}
		return null;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<CategoryInfo> getCategoriList() {
		return categoriList;
	}

	public void setCategoriList(List<CategoryInfo> categoriList) {
		this.categoriList = categoriList;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public Town getTown() {
		return town;
	}

	public void setTown(Town town) {
		this.town = town;
	}

	public District getDistrict() {
		return district;
	}

	public void setDistrict(District district) {
		this.district = district;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getQueryText() {
		return queryText;
	}

	public void setQueryText(String queryText) {
		this.queryText = queryText;
	}

	public String getQueryText_type() {
		return queryText_type;
	}

	public void setQueryText_type(String queryText_type) {
		this.queryText_type = queryText_type;
	}

	public PagingParams getP() {
		return p;
	}

	public void setP(PagingParams p) {
		this.p = p;
	}

	public String getDistanceMax() {
		return distanceMax;
	}

	public void setDistanceMax(String distanceMax) {
		this.distanceMax = distanceMax;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public List<String> getCheckList() {
		return checkList;
	}

	public void setCheckList(List<String> checkList) {
		this.checkList = checkList;
	}

	public List<RadioSelection> getRadio_List() {
		return radio_List;
	}

	public void setRadio_List(List<RadioSelection> radio_List) {
		this.radio_List = radio_List;
	}

	public List<RangeInfo> getRange_List() {
		return range_List;
	}

	public void setRange_List(List<RangeInfo> range_List) {
		this.range_List = range_List;
	}
}
