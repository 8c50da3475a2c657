/*
 * An ArrayAdapter for LiveChannel items that keeps its own reference to the list passed in and
 * reports that list's size as its count. Views come from the ArrayAdapter defaults, so each row
 * shows the channel's toString in the given layout, whose root must be a TextView.
 */
package com.norvivio.worldondemand.app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.norvivio.worldondemand.app.entity.LiveChannel;

import java.util.ArrayList;

public class RelatedChannelGridViewAdapter extends ArrayAdapter<LiveChannel> {

    
    private Context context;
    private ArrayList<LiveChannel> channelList;
    private int resId;
    
    public RelatedChannelGridViewAdapter(Context context, int textViewResourceId, ArrayList<LiveChannel> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.resId = textViewResourceId;
        this.channelList = objects;
    }
    
    @Override
    public int getCount() {
        return channelList.size();
    }

}
