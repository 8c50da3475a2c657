/*
 * Binds NavigationItem entries to rows that show a title and, where the row layout has one, a logo
 * taken from a drawable resource id. Rows are inflated from the constructor's layout id and carry
 * a tagged holder, so recycled rows skip the view lookups. The list given to the constructor is
 * the superclass's data and is also what getCount and getView read.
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
import com.norvivio.worldondemand.app.entity.NavigationItem;

import java.util.ArrayList;

public class NavigationItemListAdapter extends ArrayAdapter<NavigationItem> {

    private ArrayList<NavigationItem> navigationItemList;
    private Context context;
    private int resId;

    public NavigationItemListAdapter(Context context, int textViewResourceId, ArrayList<NavigationItem> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.navigationItemList = objects;
        this.resId = textViewResourceId;
    }
    
    @Override
    public int getCount() {
        return navigationItemList.size();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        
        if(convertView == null){
            holder = new Holder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resId, parent, false);
            
            holder.navigationTitle = (TextView)convertView.findViewById(R.id.navigationTitle);
            // findViewById returns null when the inflated layout has no view with this id, so this
            // adapter also works with row layouts that lack a logo.
            holder.logoView = (ImageView)convertView.findViewById(R.id.navigation_item_logo_view);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder)convertView.getTag();
        }
        
        NavigationItem currentItem = navigationItemList.get(position);
        // The title view has no null check, so every row layout used with this adapter must
        // contain it.
        holder.navigationTitle.setText(currentItem.getNavigationName());
        
        // Only layouts without a logo view skip this step.
        if(holder.logoView != null){
            // The logo is set on every bind, so a recycled row never keeps the logo of the
            // previous item.
            holder.logoView.setImageResource(currentItem.getLogoId());
        }
        
        return convertView;
    }
    
    private class Holder{
        private TextView navigationTitle;
        private ImageView logoView;
    }
    

}
