/*
 * Builds a vertical list with one row per category. Each row holds the category's title and a
 * horizontal list of its channels. Two parallel lists drive it: row i takes its title from the
 * name list and its map key from the prefix list, so both lists must have the same order and the
 * same length. A tap on a channel in any row is cast to LiveChannel and passed to the fragment
 * given to the constructor, which must implement the nested listener.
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
import com.norvivio.worldondemand.app.R;
import com.norvivio.worldondemand.app.entity.Content;
import com.norvivio.worldondemand.app.entity.LiveChannel;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveChannelListAdapter extends ArrayAdapter<String> {
    
    private final static String TAG = "LiveChannelListAdapter";

    private Context context;
    private int rowResourceId;
    private ArrayList<String> categoryList;
    private ArrayList<String> categoryPrefixList;
    private HashMap<String, ArrayList<Content>> channelContent;
    private OnChannelItemSelectedListener mCallback;

    /**
     * Receives the LiveChannel tapped in any category row.
     */
    public interface OnChannelItemSelectedListener{
         public void setOnChannelItemSelected(LiveChannel content);
    }
    
    public LiveChannelListAdapter(Context context, int textViewResourceId, ArrayList<String> categoryNameList, ArrayList<String> categoryPrefix, HashMap<String, ArrayList<Content>> objects, Fragment fragment) {
        super(context, textViewResourceId);
        this.context = context;
        this.rowResourceId = textViewResourceId;
        this.categoryList = categoryNameList;
        this.channelContent = objects;
        this.categoryPrefixList = categoryPrefix;
        
        // If the fragment does not implement the listener, this throws ClassCastException at
        // construction rather than on the first tap.
        mCallback = (OnChannelItemSelectedListener) fragment;
    }
    
    @Override
    public int getCount() {
        // The count follows the name list. The prefix list is indexed with the same positions, so
        // a shorter prefix list makes getView throw.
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
        
        
        String categoryKey = categoryPrefixList.get(position);
        // A key that is missing from the map gives null here, and that null is passed on to the
        // inner adapter as its list.
        ArrayList<Content> categoryChannelList = channelContent.get(categoryKey);
        String categoryName = categoryList.get(position);
        
        


        holder.categoryName.setText(categoryName);
        // A new inner adapter is built on every bind, so a recycled row is pointed at this
        // category's channels while its horizontal list view is reused through the holder.
        LiveChannelHorizontalListAdapter listAdapter = new LiveChannelHorizontalListAdapter(context, R.layout.channel_item, categoryChannelList);
        holder.hListView.setAdapter(listAdapter);
        
        // The listener is also reattached on every bind. It reads the tapped item from the inner
        // list's adapter, so it needs no reference to this row's category.
        holder.hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every item in the map's Content lists must be a LiveChannel, or this cast
                // throws.
                LiveChannel channel = (LiveChannel) parent.getItemAtPosition(position);
                mCallback.setOnChannelItemSelected(channel);
                
            }
            
            
        });
      
        
        return row;
    }
    
    private class ViewHolder{
        TextView categoryName;
        HorizontalListView hListView;
    }

}
