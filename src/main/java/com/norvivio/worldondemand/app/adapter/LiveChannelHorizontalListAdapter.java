package com.norvivio.worldondemand.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvivio.worldondemand.app.R;
import com.norvivio.worldondemand.app.entity.Content;

import java.util.ArrayList;

/**
 * One logo per channel or movie (channel_item, movie_item, channel_grid_item: channel_logo).
 */
public class LiveChannelHorizontalListAdapter extends ArrayAdapter<Content> {

    private Context context;
    private int resourceId;

    public LiveChannelHorizontalListAdapter(Context context, int textViewResourceId, ArrayList<Content> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView logoView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, parent, false);
            logoView = (ImageView) convertView.findViewById(R.id.channel_logo);
            convertView.setTag(logoView);
        } else {
            logoView = (ImageView) convertView.getTag();
        }

        UrlImageViewHelper.setUrlDrawable(logoView, getItem(position).getContentLogo(), R.drawable.placeholder_logo);
        return convertView;
    }
}
