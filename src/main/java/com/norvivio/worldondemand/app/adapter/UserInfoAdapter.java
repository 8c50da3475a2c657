/*
 * Shows UserInfo key and value pairs as rows, and the last row uses a layout that adds an edit
 * button. Two view types are declared, and the last position reports type 1, so the list recycles
 * the button row separately from the plain rows. The button calls the hosting activity's community
 * update, so the activity passed in must be an AccountActivity.
 */
package com.norvivio.worldondemand.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norvivio.worldondemand.app.AccountActivity;
import com.norvivio.worldondemand.app.R;
import com.norvivio.worldondemand.app.entity.UserInfo;

import java.util.ArrayList;

public class UserInfoAdapter extends ArrayAdapter<UserInfo> {

    private int resId;
    private Context context;
    private ArrayList<UserInfo> userInfoList;
    private Activity activity;
    private final int communityRowId = R.layout.account_info_and_button;
    
    public UserInfoAdapter(Context context, int resource, ArrayList<UserInfo> data, Activity activity) {
        // No items go to the superclass; the count and the items both come from the list kept
        // here.
        super(context, resource);
        this.activity = activity;
        this.context = context;
        userInfoList = data;
        resId = resource;
    }
    
    @Override
    public int getCount() {
        return userInfoList.size();
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values getItemViewType returns: 0 for plain rows
        // and 1 for the last row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 items, position 3 is type 1 and positions 0 to 2 are type 0. With a single item,
        // its only row is the button row.
        return position == userInfoList.size() - 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        
        if(convertView == null){
            holder = new HolderView();
            
            // The layout is chosen by whether the position is the last one. The list recycles a
            // view only for a row of the same view type, so a recycled view has the right layout.
            if(position == userInfoList.size() - 1){
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.account_info_and_button, null);
                holder.button = (Button)convertView.findViewById(R.id.edit);
                // The listener is set only when the row is inflated. A recycled button row keeps
                // the listener, which works because it does not depend on position. The cast to
                // AccountActivity runs on click, so a different activity fails only when the
                // button is pressed.
                holder.button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((AccountActivity)activity).handleCommunityUpdate();
                    }
                });
            }
            else{
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(resId, null);
            }

            // Both layouts must provide these two ids, because they are looked up the same way for
            // either row type.
            holder.keyView = (TextView)convertView.findViewById(R.id.info_key_view);
            holder.valueView = (TextView)convertView.findViewById(R.id.info_value_view);
     
            convertView.setTag(holder);
        }
        else{
            holder = (HolderView)convertView.getTag();
        }
        
        // Key and value are rebound on every call, so a recycled row always shows the current
        // entry.
        UserInfo info = userInfoList.get(position);
        holder.keyView.setText(info.getUserKey());
        holder.valueView.setText(info.getUserKeyValue());
        
        return convertView;
    }
    
    private class HolderView{
        public TextView  keyView;
        public TextView  valueView;
        public Button button;
    }

}
