/*
 * Shows live-TV categories as a two-level expandable list. onCreate binds the list view, starts
 * CategoryLoader on a fixed catalog URL and then installs the listeners. The loader downloads text
 * on a worker thread, then on the main thread parses it and builds an adapter of section headers
 * and category titles. The header and child lists it stores are the same ones the click listener
 * reads. No rows exist until the adapter is set, so clicks always find those lists filled. An
 * expand listener collapses the previously recorded group, so at most one section stays open.
 */
package com.norvivio.worldondemand.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.norvivio.worldondemand.app.entity.YoutubeCategory;
import com.norvivio.worldondemand.app.util.CategoryParser;
import com.norvivio.worldondemand.app.util.DownloadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentDetailView extends Activity {

    private static final String TAG = "ContentDetailView";
    /**
     * Group last recorded as open. Java starts it at 0, so the first expansion of any other group
     * collapses group 0, which does nothing if group 0 is closed.
     */
    private int expandedSectionPosition;

    private ExpandableListView expandableListView;

    private List<String> listDataHeader;
    /**
     * Maps each header title to its list of category titles, filled from the parser once loading
     * finishes.
     */
    private HashMap<String, List<String>> listDataChild;

    private List<String> categoryHeaderList;
    /**
     * Per header, the parsed category objects; the rows show the plain titles from
     * categoryStringList instead.
     */
    private HashMap<String, List<YoutubeCategory>> categoryNameList;
    private HashMap<String, List<String>> categoryStringList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_detail);

        expandableListView = (ExpandableListView) findViewById(R.id.ex_listview);

        new CategoryLoader().execute("http://tvcatalog.example/json/categories.jsp?type=live");

        // Keep only one section expanded at a time
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: group 0 is open and the user expands group 2, so group 0 is collapsed
                // and 2 is recorded. Expanding the recorded group again changes nothing.
                if (expandedSectionPosition >= 0 && expandedSectionPosition != groupPosition) {
                    expandableListView.collapseGroup(expandedSectionPosition);
                    expandedSectionPosition = groupPosition;
                }
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {
                String title = listDataHeader.get(groupPosition);
                // The child text is looked up by header name, the same way the adapter rows were
                // built. Returning false leaves the click to the list's default handling.
                Log.d(TAG, "Section " + title + " Child: " + listDataChild.get(title).get(childPosition));
                return false;
            }
        });
    }

    /**
     * The download runs off the main thread; onPostExecute runs back on the main thread, where
     * views and the adapter may be changed.
     */
    private class CategoryLoader extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... urls) {
            Log.d(TAG, urls[0]);
            DownloadUtil dUtil = new DownloadUtil(urls[0]);
            return dUtil.downloadStringContent();
        }

        protected void onPostExecute(String result) {
            CategoryParser parser = new CategoryParser(result);
            parser.parse();
            categoryHeaderList = parser.getCategoryHeaderList();
            categoryNameList = parser.getCategoryNameList();
            categoryStringList = parser.getCategoryList();
            // The display lists point at the parser's own lists, so clicks read exactly what the
            // rows show.
            listDataHeader = categoryHeaderList;
            listDataChild = categoryStringList;

            // One group row a section header, one child row a category title.
            List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
            List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
            // Group i and children entry i come from the same header, so group and child indices
            // line up.
            for (String header : listDataHeader) {
                groups.add(Collections.singletonMap("name", header));
                List<Map<String, String>> items = new ArrayList<Map<String, String>>();
                for (String item : listDataChild.get(header)) {
                    items.add(Collections.singletonMap("name", item));
                }
                children.add(items);
            }
            // The single key "name" is bound to text1 in both row layouts, so a header "News"
            // shows as a group row reading News.
            String[] from = {"name"};
            int[] to = {android.R.id.text1};
            expandableListView.setAdapter(new SimpleExpandableListAdapter(ContentDetailView.this,
                    groups, android.R.layout.simple_expandable_list_item_1, from, to,
                    children, android.R.layout.simple_list_item_1, from, to));
        }
    }

}
