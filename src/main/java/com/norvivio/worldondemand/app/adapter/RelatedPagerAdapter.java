/*
 * Feeds a view pager with one fragment per category and chooses the page mapping from the simple
 * class name of the hosting activity. Under the details activity, category pages look up their
 * content by category name and get the movie-specific fragment. In any other activity, pages match
 * categories one to one and look up content by category prefix. getItem, getCount and getPageTitle
 * each repeat the same class-name test, so all three agree on the offset.
 */
package com.norvivio.worldondemand.app.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norvivio.worldondemand.app.entity.Category;
import com.norvivio.worldondemand.app.entity.Content;
import com.norvivio.worldondemand.app.fragments.CategoryContentFragment;
import com.norvivio.worldondemand.app.fragments.MovieDetailsFragment;
import com.norvivio.worldondemand.app.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pager of category pages. Under MovieDetailsActivity, page 0 is the movie details and each
 * category moves one page to the right.
 */
public class RelatedPagerAdapter extends FragmentStatePagerAdapter {

    private final static String TAG = "RelatedpagerAdapter";

    /**
     * The movie of the details page. A related-page tap replaces it, so a rebuilt details page
     * shows the movie that is playing.
     */
    public Content curContent;
    private HashMap<String, ArrayList<Content>> content;
    private final ArrayList<Category> categories;
    private final Activity activity;
    private final String subscriber;

    public RelatedPagerAdapter(FragmentManager fm, Activity activity,
            HashMap<String, ArrayList<Content>> content,
            ArrayList<Category> categories, Content curContent,
            String subscriber) {
        super(fm);

        this.content = content;
        this.categories = categories;
        this.activity = activity;
        this.curContent = curContent;
        this.subscriber = subscriber;
        Logger.d(TAG, "S: " + subscriber);
    }

    @Override
    public Fragment getItem(int position) {

        // Only the simple class name is compared. An activity of any other class, including a
        // subclass, takes the else branch and gets no details page.
        if ("MovieDetailsActivity"
                .equals(activity.getClass().getSimpleName())) {
            if (position == 0)
                return MovieDetailsFragment.create(curContent, 1);
            // With three categories the count is 4, and page 2 reads categories.get(1) and fetches
            // its content from the map by that category's name.
            return CategoryContentFragment.createMovieFragment(
                    content.get(categories.get(position - 1)
                            .getCategoryName()), subscriber, position);
        } else {

            // This branch keys the map by category prefix, not by name, so whichever map is passed
            // in must use the key this activity expects.
            return CategoryContentFragment.create(
                    content.get(categories.get(position).getCategoryPrefix()),
                    subscriber, position);
        }
    }

    @Override
    public int getCount() {

        if ("MovieDetailsActivity"
                .equals(activity.getClass().getSimpleName())) {

            // The extra page is the details page at index 0.
            return categories.size() + 1;
        } else {
            return categories.size();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if ("MovieDetailsActivity"
                .equals(activity.getClass().getSimpleName())) {
            if (position == 0)
                return "Movie Info".toUpperCase();
            // toUpperCase without an argument uses the device's default locale.
            return categories.get(position - 1).getCategoryName()
                    .toUpperCase();

        } else {

            return categories.get(position).getCategoryName().toUpperCase();
        }
    }
}
