/*
 * Lists community names as rows, each with a text view and an image view that is hidden on every
 * bind. The superclass gets no items, so getCount and getView read only the list kept here. Each
 * bound image view is tagged with its position plus 1000, which gives every row's image view a
 * distinct tag; for position 2 the tag is 1002.
 */
package com.norvivio.worldondemand.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivio.worldondemand.app.R;

import java.util.List;

public class CommunitySelectionAdapter extends ArrayAdapter<String> {

    private Context context;
    private int rowResourceId;
    private List<String> communities;
    private String userCommunity;
    
    public CommunitySelectionAdapter(Context context, int textViewResourceId, List<String> communities) {
        // No items are handed to ArrayAdapter, so its own list stays empty. getCount is overridden
        // to report the size of the communities list instead.
        super(context, textViewResourceId);
        this.context = context;
        this.rowResourceId = textViewResourceId;
        this.communities = communities;
    }
    
    @Override
    public int getCount() {
        return communities.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        
        if(row == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(rowResourceId, null);
            
            holder = new ViewHolder();
            holder.textView = (TextView) row.findViewById(R.id.communityName);
            
            holder.imageView = (ImageView) row.findViewById(R.id.communitySelection);
            row.setTag(holder);
        }
        else{
            holder = (ViewHolder) row.getTag();
        }
        
        String community = communities.get(position);
       
        holder.textView.setText(community);
        // This resets the image view on every bind, so a reused view never keeps the visibility it
        // had for another position. INVISIBLE still reserves the view's space, so the text does
        // not shift.
        holder.imageView.setVisibility(View.INVISIBLE);
        // The tag is rewritten on every bind because a recycled view may still carry the tag of
        // another position.
        holder.imageView.setTag(position + 1000);
        return row;
    }
    
    private class ViewHolder{
        TextView textView;
        ImageView imageView;
        
    }
    

}
