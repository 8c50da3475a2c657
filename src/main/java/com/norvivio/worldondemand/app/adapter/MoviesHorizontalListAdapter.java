package com.norvivio.worldondemand.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvivio.worldondemand.app.R;
import com.norvivio.worldondemand.app.entity.Content;

import java.util.ArrayList;

/**
 * Logo and title per movie (movie_item: movie_logo, movie_title). In channel_grid_item the logo is
 * channel_logo and there is no title.
 */
public class MoviesHorizontalListAdapter extends ArrayAdapter<Content> {

    private Context context;
    private int resourceId;

    public MoviesHorizontalListAdapter(Context context, int textViewResourceId, ArrayList<Content> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, parent, false);
            holder = new Holder();
            holder.logoView = (ImageView) convertView.findViewById(R.id.movie_logo);
            if (holder.logoView == null) {
                holder.logoView = (ImageView) convertView.findViewById(R.id.channel_logo);
            }
            holder.titleView = (TextView) convertView.findViewById(R.id.movie_title);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Content movie = getItem(position);
        if (holder.titleView != null) {
            holder.titleView.setText(movie.getContentName());
        }
        UrlImageViewHelper.setUrlDrawable(holder.logoView, movie.getContentLogo(), R.drawable.placeholder_logo);
        return convertView;
    }

    private class Holder {
        private ImageView logoView;
        private TextView titleView;
    }
}
