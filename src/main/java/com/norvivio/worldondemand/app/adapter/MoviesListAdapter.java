/*
 * Builds a vertical list with one row per Category. Each row shows the category name and a
 * horizontal strip of that category's movies. The category name serves as both the row title and
 * the key into the map of content lists, so the map must be keyed by name. A tap on a movie casts
 * it to Movie and hands it to the fragment given to the constructor, which must implement the
 * nested listener.
 */
package com.norvivio.worldondemand.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.norvivio.worldondemand.app.MainActivity;
import com.norvivio.worldondemand.app.R;
import com.norvivio.worldondemand.app.entity.Category;
import com.norvivio.worldondemand.app.entity.Content;
import com.norvivio.worldondemand.app.entity.Movie;

import java.util.ArrayList;
import java.util.HashMap;

public class MoviesListAdapter extends ArrayAdapter<String> {
    
    private final static String TAG = "LiveChannelListAdapter";

    private Context context;
    private MainActivity mResponder;
    private int rowResourceId;
    private ArrayList<Category> categoryList;
    private HashMap<String, ArrayList<Content>> channelContent;
    private OnChannelItemSelectedListener mCallback;

    /**
     * Receives the Movie tapped in any category row.
     */
    public interface OnChannelItemSelectedListener{
         public void setOnChannelItemSelected(Movie movie);
    }
    
    public MoviesListAdapter(Context context, int textViewResourceId, ArrayList<Category> categories, HashMap<String, ArrayList<Content>> objects, Fragment fragment) {
        // The superclass gets no items, and getCount reads the category list directly.
        super(context, textViewResourceId);
        this.context = context;
        this.rowResourceId = textViewResourceId;
        this.categoryList = categories;
        this.channelContent = objects;
        
        // This throws ClassCastException here if the fragment does not implement this adapter's
        // own listener type. That type is separate from the listener in LiveChannelListAdapter,
        // even though the two share a method name.
        mCallback = (OnChannelItemSelectedListener) fragment;
    }
    
    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(rowResourceId, null);
            
            holder = new ViewHolder();
            holder.categoryName = (TextView) row.findViewById(R.id.category_name);
            holder.hListView = (HorizontalListView) row.findViewById(R.id.live_channel_horizontal_listview); 
            
            row.setTag(holder);
        }
        else {
            holder = (ViewHolder)row.getTag();
        }
        
        
        String categoryKey = categoryList.get(position).getCategoryName();
        // A category name with no entry in the map gives null, which is passed on to the inner
        // adapter as its list.
        ArrayList<Content> categoryMovieList = channelContent.get(categoryKey);
        
        holder.categoryName.setText(categoryKey);
        // A new inner adapter is built on every bind, so a recycled row shows this category's
        // movies.
        MoviesHorizontalListAdapter listAdapter = new MoviesHorizontalListAdapter(context, R.layout.movie_item, categoryMovieList);
        holder.hListView.setAdapter(listAdapter);
        
        holder.hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every item in the content lists must be a Movie, or this cast throws.
                Movie movie = (Movie) parent.getItemAtPosition(position);
                mCallback.setOnChannelItemSelected(movie);
                
            }
            
            
        });
      
        
        return row;
    }
    
    private class ViewHolder{
        TextView categoryName;
        HorizontalListView hListView;
    }

}
