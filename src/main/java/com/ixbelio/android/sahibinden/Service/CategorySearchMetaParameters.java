/*
 * Holds two string values, searchType and triggersRefresh, each with a getter and setter; neither
 * value is parsed or checked here.
 */
package com.ixbelio.android.sahibinden.Service;

public class CategorySearchMetaParameters {

    String searchType;
    String triggersRefresh;

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public String getTriggersRefresh() {
        return triggersRefresh;
    }

    public void setTriggersRefresh(String triggersRefresh) {
        this.triggersRefresh = triggersRefresh;
    }
}
