/*
 * Builds the navigation drawer: a fixed Live, Movies and Settings list, the signed-in user's name
 * and picture, and a login/logout button. The host activity must implement
 * OnDrawerItemSelectedListener. onAttach stores the host as the callback, and onCreateView builds
 * the item list and reads the login flags from shared preferences. onActivityCreated then binds
 * the list and header views using those values. Item taps and the button both report a
 * NavigationItem through that one callback.
 */
package com.norvivio.worldondemand.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.norvivio.worldondemand.app.PremiumLoginActivity;
import com.norvivio.worldondemand.app.R;
import com.norvivio.worldondemand.app.adapter.NavigationItemListAdapter;
import com.norvivio.worldondemand.app.entity.NavigationItem;

import java.util.ArrayList;

public class DrawerFragment extends Fragment {

	public static final String CATEGORY_TYPE = "category_type";
	public static final String CATEGORY_PREFIX = "category_prefix";

	private static final String TAG = DrawerFragment.class.getName();

	/**
	 * Set in onAttach, so it is available before any list or button click can fire.
	 */
	OnDrawerItemSelectedListener mCallback;

	private ArrayList<NavigationItem> navigationItemList;
	
	private ProfilePictureView profilePictureView;
	private ImageView facebookImage;
	private ImageView twitterImage;
	private ImageView userImageView;
	private TextView userNameView;
	private SharedPreferences prefs;
	private int loginStatus;
	private int loginType;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Rebuilt on every view creation; its order fixes click positions, e.g. a tap on row 1
		// reports the Movies item.
		navigationItemList = new ArrayList<NavigationItem>();
		navigationItemList.add(new NavigationItem("Live",
				LiveChannelFragment.class, R.drawable.hover_tv));
		navigationItemList.add(new NavigationItem("Movies",
				MoviesListFragment.class, R.drawable.hover_movies));
		prefs = getActivity().getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE);
    	// Defaults of 0 apply when nothing is stored, which the header check treats as logged out.
    	loginStatus = prefs.getInt("LOGIN_STATUS", 0);
    	loginType = prefs.getInt("LOGIN_TYPE", 0);
		navigationItemList.add(new NavigationItem("Settings", SettingsFragment.class, R.drawable.hover_settings));
		return inflater.inflate(R.layout.activity_drawer_fragment, container,
				false);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView lv = (ListView) getView().findViewById(R.id.navigationItemList);
		NavigationItemListAdapter adapter = new NavigationItemListAdapter(getActivity(), R.layout.navigation_list_item, navigationItemList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new NavigationItemClickListener());
		userImageView = (ImageView) getView().findViewById(R.id.userImage);
		userNameView = (TextView) getView().findViewById(R.id.userName);
		profilePictureView = (ProfilePictureView) getView().findViewById(R.id.profile_pic);
		Button loginControlButton = (Button) getView().findViewById(R.id.loginControlImageButton);
		// User details show only when LOGIN_STATUS is 1 and a non-zero LOGIN_TYPE is stored. Type
		// 1 loads the profile picture for SUBSCRIBER_ID in place of the plain image, and any other
		// type removes the image from the layout. Otherwise the layout's default button text
		// stays.
		if(loginStatus == 1 && loginType != 0){
			userNameView.setText(prefs.getString("USERNAME", ""));
			if (loginType == 1) {
				profilePictureView.setProfileId(prefs.getString("SUBSCRIBER_ID", ""));
				userImageView.setVisibility(View.INVISIBLE);
				profilePictureView.setVisibility(View.VISIBLE);
			} else {
				userImageView.setVisibility(View.GONE);
			}
			loginControlButton.setText("LOGOUT");
		}
		
		loginControlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears every key in the preferences file, logged in or not; commit writes
				// synchronously, so the login screen reached next reads empty values.
				SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE).edit();
		    	editor.clear();
		    	editor.commit();
		    	
		    	// Wraps PremiumLoginActivity in a NavigationItem so the host handles it like a
		    	// drawer choice.
		    	mCallback.onNavigationItemSelected(new NavigationItem("Login", PremiumLoginActivity.class));
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			mCallback = (OnDrawerItemSelectedListener) activity;
		}
		catch(ClassCastException cce){
			// Rethrown with the activity name, so a host lacking the interface fails at attach
			// time instead of on the first click.
			throw new ClassCastException(activity.toString() + " must implement OnDrawerItemSelectedListener");
		}
		
	}
	
	public interface OnDrawerItemSelectedListener{
		public void onNavigationItemSelected(NavigationItem navItem);
	}

	private class NavigationItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mCallback.onNavigationItemSelected(navigationItemList.get(position));
		}
		
	}
}
