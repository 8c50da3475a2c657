package com.norvivio.worldondemand.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvivio.worldondemand.app.R;
import com.norvivio.worldondemand.app.entity.Content;

import java.util.ArrayList;

/**
 * Logo and title per movie (movie_item: channel_logo, movie_title). channel_grid_item has no title.
 */
public class MoviesHorizontalListAdapter extends LiveChannelHorizontalListAdapter {

    public MoviesHorizontalListAdapter(Context context, int textViewResourceId, ArrayList<Content> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView titleView = (TextView) view.findViewById(R.id.movie_title);
        if (titleView != null) {
            titleView.setText(getItem(position).getContentName());
        }
        return view;
    }
}
