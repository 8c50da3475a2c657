/*
 * Supplies one image cell per LiveChannel and loads each channel's logo from its URL. getCount and
 * getView both read the list given to the constructor. Cells are inflated from that layout id and
 * keep their image view in a tagged holder. A placeholder drawable is shown while a logo loads,
 * and also when the loader throws.
 */
package com.norvivio.worldondemand.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvivio.worldondemand.app.R;
import com.norvivio.worldondemand.app.entity.LiveChannel;

import java.util.ArrayList;

public class ChannelGalleryAdapter extends ArrayAdapter<LiveChannel> {

    private Context context;
    private ArrayList<LiveChannel> channelList;
    private int resourceId;
        
    public ChannelGalleryAdapter(Context context, int textViewResourceId, ArrayList<LiveChannel> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.resourceId = textViewResourceId;
        this.channelList = objects;
    }
    
    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false resolves the cell's layout parameters
            // against the parent without adding the cell to it; the adapter view adds the cell
            // itself.
            convertView = inflater.inflate(resourceId, parent, false);
            
            holder = new Holder();
            holder.imageView = (ImageView)convertView.findViewById(R.id.gallery_image_view);
            convertView.setTag(holder);
        }
        else{
            holder = (Holder)convertView.getTag();
        }
        
        LiveChannel currentChannel = channelList.get(position);
        
        try{
            // The third argument is the drawable shown until the logo at the channel's URL has
            // been loaded.
            UrlImageViewHelper.setUrlDrawable(holder.imageView, currentChannel.getContentLogo(), R.drawable.placeholder_logo);
        }
        catch(Exception e){
            // Any exception from the loader falls back to the same placeholder, so the cell does
            // not keep the image of the channel it showed before.
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_logo));
        }
        
        
        return convertView;
    }

    private class Holder {
        private ImageView imageView;
    }
    

}
