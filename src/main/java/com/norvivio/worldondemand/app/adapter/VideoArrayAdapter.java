/*
 * Lists YoutubeItem entries as rows with a title and a thumbnail loaded from each item's URL. The
 * superclass gets no items, so getCount and getView read the list given to the constructor and log
 * the count and each bound item. Rows are inflated from the constructor's layout id and keep their
 * views in a tagged holder.
 */
package com.norvivio.worldondemand.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvivio.worldondemand.app.MainVideoActivity.YoutubeItem;
import com.norvivio.worldondemand.app.R;

import java.util.ArrayList;

public class VideoArrayAdapter extends ArrayAdapter<YoutubeItem>{
    private static final String TAG = "VideoArrayAdapter";
    private Context context;
    private int resourceId;
    private ArrayList<YoutubeItem> youtubeListItem;
    public VideoArrayAdapter(Context context, int textViewResourceId,ArrayList<YoutubeItem> youtubeListItem) {
        // No items go to the superclass; getCount is overridden to use the list kept here.
        super(context, textViewResourceId);
        this.context = context;
        this.resourceId = textViewResourceId;
        this.youtubeListItem = youtubeListItem;
        Log.d(TAG, "Testing Adapter");
    }
    
    @Override
    public int getCount() {
    	// The count is logged on every call.
    	Log.d(TAG, "Count: "+ youtubeListItem.size());
        return youtubeListItem.size();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        
        if(row == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resourceId, null);
            
            holder = new ViewHolder();
            holder.titleView = (TextView)row.findViewById(R.id.video_title);
            
            holder.thumbnailView = (ImageView) row.findViewById(R.id.video_logo);
            row.setTag(holder);
        }
        else{
            holder = (ViewHolder)row.getTag();
        }
        
        // The position must be below the size that getCount reported.
        YoutubeItem video = youtubeListItem.get(position); 
        Log.d(TAG, position+" "+video.toString());
        
        // The title is set on every bind, so a recycled row shows the current video's title.
        holder.titleView.setText(video.getTitle());
        
        // thumbnail is cached for one hour
        try{
            Log.d(TAG, video.getThumbUrl());
            // The last argument works out to 60 × 60 × 1000 = 3,600,000 milliseconds. The
            // placeholder is shown until the image arrives.
            UrlImageViewHelper.setUrlDrawable(holder.thumbnailView, video.getThumbUrl(), R.drawable.placeholder_logo, 60*60*1000);
        }
        catch(Exception e){
            // On failure the stack trace is printed and the image view is left as it was.
            e.printStackTrace();
        }
        return row;
    }
    
    private class ViewHolder{
        TextView titleView;
        ImageView thumbnailView;
    }
}
