/*
 * Carries a saved search as plain strings: category, address, price range, user, query, paging and
 * geolocation. Each getter and setter stores and returns its value as given, with no parsing or
 * checks. Numeric values such as prices, paging numbers and coordinates therefore stay text, and
 * any unset field is null.
 */
package com.ixbelio.android.sahibinden.Service;

import java.io.Serializable;

/**
 * Implements Serializable with no explicit serialVersionUID, so Java derives one from the class's
 * shape. Adding, removing or renaming fields changes it, and copies serialized earlier then fail
 * to read.
 */
public class SearchParamsForSave implements Serializable {

    /**
     * Fields are package-private, so code in this package can read and write them without going
     * through the accessors.
     */
    String category;
    String address_country;
    String address_city;
    String address_town;
    String address_district;
    /**
     * The price bounds and the currency are kept as text. Nothing here checks that min does not
     * exceed max, or that either is a number.
     */
    String price_min;
    String price_max;
    String price_currency;
    String userId;
    String query_text;
    String queryText_type;
    /**
     * Paging size and offset are strings, so any arithmetic on them needs parsing first.
     */
    String pagingSize;
    String pagingOffset;
    /**
     * The distance and the coordinates are unchecked strings, and they stay null until set.
     */
    String geoLocation_geoDistance_max;
    String geoLocation_latitude;
    String geoLocation_longitude;


    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAddress_country() {
        return address_country;
    }

    public void setAddress_country(String address_country) {
        this.address_country = address_country;
    }

    public String getAddress_city() {
        return address_city;
    }

    public void setAddress_city(String address_city) {
        this.address_city = address_city;
    }

    public String getAddress_town() {
        return address_town;
    }

    public void setAddress_town(String address_town) {
        this.address_town = address_town;
    }

    public String getAddress_district() {
        return address_district;
    }

    public void setAddress_district(String address_district) {
        this.address_district = address_district;
    }

    public String getPrice_min() {
        return price_min;
    }

    public void setPrice_min(String price_min) {
        this.price_min = price_min;
    }

    public String getPrice_max() {
        return price_max;
    }

    public void setPrice_max(String price_max) {
        this.price_max = price_max;
    }

    public String getPrice_currency() {
        return price_currency;
    }

    public void setPrice_currency(String price_currency) {
        this.price_currency = price_currency;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getQuery_text() {
        return query_text;
    }

    public void setQuery_text(String query_text) {
        this.query_text = query_text;
    }

    public String getQueryText_type() {
        return queryText_type;
    }

    public void setQueryText_type(String queryText_type) {
        this.queryText_type = queryText_type;
    }

    public String getPagingSize() {
        return pagingSize;
    }

    public void setPagingSize(String pagingSize) {
        this.pagingSize = pagingSize;
    }

    public String getPagingOffset() {
        return pagingOffset;
    }

    public void setPagingOffset(String pagingOffset) {
        this.pagingOffset = pagingOffset;
    }

    public String getGeoLocation_geoDistance_max() {
        return geoLocation_geoDistance_max;
    }

    public void setGeoLocation_geoDistance_max(String geoLocation_geoDistance_max) {
        this.geoLocation_geoDistance_max = geoLocation_geoDistance_max;
    }

    public String getGeoLocation_latitude() {
        return geoLocation_latitude;
    }

    public void setGeoLocation_latitude(String geoLocation_latitude) {
        this.geoLocation_latitude = geoLocation_latitude;
    }

    public String getGeoLocation_longitude() {
        return geoLocation_longitude;
    }

    public void setGeoLocation_longitude(String geoLocation_longitude) {
        this.geoLocation_longitude = geoLocation_longitude;
    }


}
