package com.norvivio.worldondemand.app.util;

import com.norvivio.worldondemand.app.entity.YoutubeCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the category catalog:
 * {"sections":[{"name":"...","items":[{"id":..,"title":"...","thumbnail":"..."}]}]}.
 * The lists stay empty when the reply cannot be read.
 */
public class CategoryParser {

    private static final String TAG = "CategoryParser";

    private String json;
    private List<String> categoryHeaderList = new ArrayList<String>();
    private HashMap<String, List<YoutubeCategory>> categoryNameList =
            new HashMap<String, List<YoutubeCategory>>();
    private HashMap<String, List<String>> categoryList = new HashMap<String, List<String>>();

    public CategoryParser(String json) {
        this.json = json;
    }

    public void parse() {
        try {
            JSONArray sections = new JSONObject(json).getJSONArray("sections");
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                String name = section.getString("name");
                JSONArray items = section.getJSONArray("items");
                List<YoutubeCategory> categories = new ArrayList<YoutubeCategory>();
                List<String> titles = new ArrayList<String>();
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    YoutubeCategory category = new YoutubeCategory(item.getString("id"),
                            item.getString("title"), item.getString("thumbnail"));
                    categories.add(category);
                    titles.add(category.getTitle());
                }
                categoryHeaderList.add(name);
                categoryNameList.put(name, categories);
                categoryList.put(name, titles);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /** Section names, in order. */
    public List<String> getCategoryHeaderList() {
        return categoryHeaderList;
    }

    /** Section name to its items. */
    public HashMap<String, List<YoutubeCategory>> getCategoryNameList() {
        return categoryNameList;
    }

    /** Section name to its items' titles. */
    public HashMap<String, List<String>> getCategoryList() {
        return categoryList;
    }
}
