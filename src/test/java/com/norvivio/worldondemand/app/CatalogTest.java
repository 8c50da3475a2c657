/*
 * Checks the category browser of ContentDetailView, whose sections load from the stub server,
 * expand on a click and close each other. It also binds one row each of three adapters directly,
 * without any screen, to check what they put into their views.
 */
package com.norvivio.worldondemand.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivio.worldondemand.app.MainVideoActivity.YoutubeItem;
import com.norvivio.worldondemand.app.adapter.CategoryListAdapter;
import com.norvivio.worldondemand.app.adapter.RelatedChannelGridViewAdapter;
import com.norvivio.worldondemand.app.adapter.VideoArrayAdapter;
import com.norvivio.worldondemand.app.entity.LiveCategory;
import com.norvivio.worldondemand.app.entity.LiveChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CatalogTest extends AppTest {

    private static String text(ExpandableListAdapter adapter, int group, int child) {
        // A negative child index selects the group itself; both groups and children are maps whose
        // "name" is the shown text.
        Object item = child < 0 ? adapter.getGroup(group) : adapter.getChild(group, child);
        return ((Map<?, ?>) item).get("name").toString();
    }

    @Test
    public void categoryBrowserShowsTheCatalogSectionsOneExpandedAtATime() throws Exception {
        ContentDetailView a = Robolectric.buildActivity(ContentDetailView.class).setup().get();
        final ExpandableListView sections = (ExpandableListView) a.findViewById(R.id.ex_listview);
        // The sections load asynchronously, so the adapter stays null until the server's reply is
        // handled.
        waitFor(() -> sections.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = sections.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        assertEquals("News Sports Music",
                text(adapter, 0, -1) + " " + text(adapter, 1, -1) + " " + text(adapter, 2, -1));
        assertEquals("World News 24 Business Today", text(adapter, 0, 0) + " " + text(adapter, 0, 1));

        // Group 0 sits at flat position 0, so this click expands News.
        sections.performItemClick(null, 0, 0);
        assertTrue(sections.isGroupExpanded(0));
        long sports = ExpandableListView.getPackedPositionForGroup(1);
        // With News expanded, its two children take flat positions 1 and 2, so Sports is at
        // position 3; getFlatListPosition does this count.
        sections.performItemClick(null, sections.getFlatListPosition(sports), 0);
        assertTrue(sections.isGroupExpanded(1));
        // Expanding Sports collapses News, leaving a single group open.
        assertFalse(sections.isGroupExpanded(0));
    }

    @Test
    public void unusedAdaptersBindTheirItemsIntoTheirRows() {
        Context c = RuntimeEnvironment.getApplication();
        ListView parent = new ListView(c);
        YoutubeItem video = new YoutubeItem("Evening Bulletin", "http://media-portal.example/apps/img/v1.png");
        VideoArrayAdapter videos = new VideoArrayAdapter(c, R.layout.video_list_item,
                new ArrayList<YoutubeItem>(Arrays.asList(video)));
        assertEquals(1, videos.getCount());
        android.view.View row = videos.getView(0, null, parent);
        assertEquals("Evening Bulletin", ((TextView) row.findViewById(R.id.video_title)).getText().toString());
        // The logo URL leads to a drawable being set on the row's image.
        assertNotNull(((ImageView) row.findViewById(R.id.video_logo)).getDrawable());

        LiveCategory news = new LiveCategory();
        news.setCategoryName("News");
        row = new CategoryListAdapter(c, R.layout.category_list_item, new ArrayList<LiveCategory>(Arrays.asList(news)))
                .getView(0, null, parent);
        assertEquals("News", ((TextView) row.findViewById(R.id.category_name_view)).getText().toString());

        LiveChannel channel = new LiveChannel();
        channel.setContentName("World News 24");
        RelatedChannelGridViewAdapter channels = new RelatedChannelGridViewAdapter(c,
                android.R.layout.simple_list_item_1, new ArrayList<LiveChannel>(Arrays.asList(channel)));
        // Bound with simple_list_item_1, the row is itself a TextView that shows the channel's
        // toString().
        assertEquals(channel.toString(), ((TextView) channels.getView(0, null, parent)).getText().toString());
    }
}
