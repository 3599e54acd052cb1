package com.ixbelio.android.sahibinden.Helpers;

import com.ixbelio.android.sahibinden.Classes.CategoryBreadcrumb;
import com.ixbelio.android.sahibinden.Classes.CategoryInfo;
import com.ixbelio.android.sahibinden.Classes.SearchDetailAndJson;
import com.ixbelio.android.sahibinden.Classes.SearchParameters;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json dan searchParams a dönüştüren class.
 */
public class ConvertToSearch {

    SearchParameters params;
    SearchDetailAndJson searchDetail;

    /**
     * The parameters object is created once per converter and filled only when getSearchParams
     * runs.
     */
    public ConvertToSearch(SearchDetailAndJson searchDetail) {
        this.searchDetail = searchDetail;
        params = new SearchParameters();
    }

    /**
     * Each call runs setSelectedCategory again, so a second call appends the breadcrumb entries to
     * the category list a second time.
     */
    public SearchParameters getSearchParams() {
        setSelectedCategory();

        return params;
    }

    /**
     * varsayılan kategori değerini alır ve search params e atar.
     * [0] indisteki "defaultValue": [
     */
    private void setSelectedCategory() {
        // Drops the last character, then the last '['. For [[{"id":1},{"id":2}]] this gives
        // [{"id":1},{"id":2}], as long as no '[' appears inside the objects.
        String catss = getDefaultJsonString(0);
        // An answer without the value (an error, or no answer) leaves the category unset.
        if (catss == null)
            return;
        catss = catss.substring(0, catss.length() - 1);
        catss = catss.substring(0, catss.lastIndexOf("[")) + catss.substring(catss.lastIndexOf("[") + 1, catss.length());

        CategoryBreadcrumb[] cats = new CategoryBreadcrumb[0];

        Gson gson = new Gson();
        // The empty array only supplies the CategoryBreadcrumb[] type to Gson.
        CategoryBreadcrumb[] categories = gson.fromJson(catss, cats.getClass());
        for (CategoryBreadcrumb categoryBreadcrumb : categories) {
            CategoryInfo c = new CategoryInfo();
            c.setCategoryId(String.valueOf(categoryBreadcrumb.getId()));
            c.setTitle(categoryBreadcrumb.getLabel());
            params.getCategoriList().add(c);
        }


        // The last, deepest entry becomes the search category; an empty breadcrumb leaves it unset.
        if (categories.length > 0)
            params.setCategory(String.valueOf(categories[categories.length - 1].getId()));
    }

    /**
     * Reads response.searchMeta.sections[0].elements[i].defaultValue. When there is no answer, or a
     * step of that path is missing or of another type, it logs and returns null.
     */
    private String getDefaultJsonString(int i) {
        JSONObject obj = null;
        JSONArray sectionArray = null;
        JSONArray elementArray = null;
        JSONArray jsonDefObj = null;
        String defaultJsonObj = null;
        try {
            obj = searchDetail.getJson().getJSONObject("response");
            obj = obj.getJSONObject("searchMeta");
            sectionArray = obj.getJSONArray("sections");
            obj = (JSONObject) sectionArray.get(0);
            elementArray = obj.getJSONArray("elements");
            obj = (JSONObject) elementArray.get(i);
            jsonDefObj = obj.getJSONArray("defaultValue");
            defaultJsonObj = jsonDefObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultJsonObj;
    }
}
