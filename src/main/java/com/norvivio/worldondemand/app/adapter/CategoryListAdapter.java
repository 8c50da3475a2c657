/*
 * Binds each LiveCategory in a list to a row that shows only its category name. Rows are inflated
 * from the layout id given to the constructor, and each row carries a tagged holder so a recycled
 * row skips the view lookup. The same list goes to the superclass, so the count it reports matches
 * the list getView reads.
 */
package com.norvivio.worldondemand.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvivio.worldondemand.app.R;
import com.norvivio.worldondemand.app.entity.LiveCategory;

import java.util.ArrayList;

public class CategoryListAdapter extends ArrayAdapter<LiveCategory> {
    
    private Context context;
    private int rowResourceId;
    private ArrayList<LiveCategory> categoryList;

    public CategoryListAdapter(Context context, int textViewResourceId, ArrayList<LiveCategory> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.rowResourceId = textViewResourceId;
        this.categoryList = objects;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with no parent means the root layout parameters of the row layout are not
            // resolved against the list.
            row = inflater.inflate(rowResourceId, null);
            
            holder = new ViewHolder();
            holder.categoryNameView = (TextView) row.findViewById(R.id.category_name_view);
            row.setTag(holder);
        }
        else{
            holder = (ViewHolder) row.getTag();
        }
        
        // The name is set on every call, for new and recycled rows alike, so a reused row never
        // keeps the previous category's text.
        LiveCategory category = categoryList.get(position);
        holder.categoryNameView.setText(category.getCategoryName());
        
        return row;
    } 
    
    private class ViewHolder{
        TextView categoryNameView;  
    }
}
