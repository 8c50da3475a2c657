/*
 * Builds the settings menu from the stored login type and opens the activity of whichever entry is
 * tapped. onCreateView fills settingsItemList and hands that same list to a
 * NavigationItemListAdapter, so the click listener can look items up by position. The listener
 * builds an Intent for the item's target class and adds extras chosen by the item's display name.
 */
package com.norvivio.worldondemand.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvivio.worldondemand.app.AboutActivity;
import com.norvivio.worldondemand.app.AccountActivity;
import com.norvivio.worldondemand.app.HelpActivity;
import com.norvivio.worldondemand.app.R;
import com.norvivio.worldondemand.app.SimpleWebViewActivity;
import com.norvivio.worldondemand.app.adapter.NavigationItemListAdapter;
import com.norvivio.worldondemand.app.entity.NavigationItem;
import com.norvivio.worldondemand.app.util.Links;

import java.util.ArrayList;

public class SettingsFragment extends Fragment {

	private final String TAG = "com.norvivio.worldondemand.app.fragments.SettingsFragment";

	private ArrayList<NavigationItem> settingsItemList;
	private ListView settingsListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.settings_main, container,
				false);

		settingsListView = (ListView) rootView.findViewById(R.id.settingsList);

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE);

		prefs.getInt("LOGIN_STATUS", 0);
		int loginType = prefs.getInt("LOGIN_TYPE", 0);

		settingsItemList = new ArrayList<NavigationItem>();

		// only logged-in account types get the account entry
		if (loginType == 2 || loginType == 3 || loginType == 1) {
			settingsItemList.add(new NavigationItem(
					"Account",
					AccountActivity.class));
		}

		settingsItemList.add(new NavigationItem(
				"Privacy Policy",
				SimpleWebViewActivity.class));
		settingsItemList.add(new NavigationItem("Help", HelpActivity.class));
		settingsItemList.add(new NavigationItem("About", AboutActivity.class));

		NavigationItemListAdapter adapter = new NavigationItemListAdapter(
				getActivity(), R.layout.settings_list_item, settingsItemList);
		settingsListView.setAdapter(adapter);
		settingsListView.setOnItemClickListener(new SettingItemClickListener());

		return rootView;
	}

	private class SettingItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {

			// pos indexes settingsItemList directly because the adapter was built from this same
			// list in the same order.
			NavigationItem item = settingsItemList.get(pos);

			Intent intent = new Intent(getActivity(),
					item.getNavigationTargetClass());

			// Extras are chosen by comparing display names, so renaming an entry in onCreateView
			// must be matched here or its extra is no longer added.
			if ("Privacy Policy".equals(
					item.getNavigationName())) {
				// The privacy page gets a relative file name as LINK_TO_LOAD rather than a link
				// read through Links.
				intent.putExtra("LINK_TO_LOAD", "privacy.html");
			} else if ("Subscribe"
					.equals(item.getNavigationName())) {
				intent.putExtra("LINK_TO_LOAD",
						Links.getLink(getActivity(), R.string.subscription_link));
			} else if ("Renew"
					.equals(item.getNavigationName())) {
				intent.putExtra("LINK_TO_LOAD",
						Links.getLink(getActivity(), R.string.login_link));
			} else if ("Packages"
					.equals(item.getNavigationName())) {
				intent.putExtra("LINK_TO_LOAD",
						Links.getLink(getActivity(), R.string.package_link));
			} else if ("Contact Us"
					.equals(item.getNavigationName())) {
				intent.putExtra("LINK_TO_LOAD",
						Links.getLink(getActivity(), R.string.contact_link));
			} else if ("Help"
					.equals(item.getNavigationName())) {
				// Help receives no link, only a from extra set to settings.
				intent.putExtra("from", "settings");
			}

			getActivity().startActivity(intent);

		}
	}

}
