/*
 * Downloads the live-channel catalogue and shows it as a vertical list of horizontal channel rows,
 * alongside an update check and a banner ad. onActivityCreated shows a loading dialog, restores
 * any saved reply and starts UpdateTask. onStart then either downloads through LiveChannelLoader,
 * choosing the endpoint from the stored login type, or re-parses the saved reply.
 * populateChannelList turns the reply into category names, prefixes and a per-prefix channel map,
 * which the list adapter and the ContentSelectionResponder host both use. The raw reply is saved
 * with the instance state, so a recreated screen skips the download.
 */
package com.norvivio.worldondemand.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.norvivio.worldondemand.app.MainActivity;
import com.norvivio.worldondemand.app.PremiumLoginActivity;
import com.norvivio.worldondemand.app.R;
import com.norvivio.worldondemand.app.SplashScreenActivity;
import com.norvivio.worldondemand.app.WODApplication;
import com.norvivio.worldondemand.app.adapter.LiveChannelListAdapter;
import com.norvivio.worldondemand.app.entity.Category;
import com.norvivio.worldondemand.app.entity.Content;
import com.norvivio.worldondemand.app.entity.LiveCategory;
import com.norvivio.worldondemand.app.entity.LiveChannel;
import com.norvivio.worldondemand.app.util.ContentSelectionResponder;
import com.norvivio.worldondemand.app.util.DownloadUtil;
import com.norvivio.worldondemand.app.util.Logger;
import com.norvivio.worldondemand.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveChannelFragment extends Fragment implements
		LiveChannelListAdapter.OnChannelItemSelectedListener {

	private static final String TAG = "LiveChannelFragment";
	private WODApplication mainApplication;
	private static final String CHANNEL_ID = "id";
	private static final String CHANNEL_NAME = "title";
	private static final String CHANNEL_LOGO = "logo";
	/**
	 * The lang value becomes the channel's category, which setOnChannelItemSelected uses as a key
	 * into channelContent; channelContent is keyed by prefix, so the lookup finds the row only
	 * when lang matches a prefix.
	 */
	private static final String CHANNEL_LANG = "lang";
	private boolean showLikeDialog;
	private ContentSelectionResponder mResponder;
	private SharedPreferences prefs;
	private int loginStatus;
	private int loginType;
	private ArrayList<Category> liveCategoryList;
	private AlertDialog alertDialog;
	/**
	 * Raw channel-list reply; null means onStart must download, and a non-null value is saved
	 * under "json" and re-parsed on the next start.
	 */
	private String jsonString;
	/**
	 * Maps each prefix from prefix_order to its channels; categoryNameList and prefixList are
	 * parallel lists indexed the same way.
	 */
	private HashMap<String, ArrayList<Content>> channelContent;
	private ArrayList<String> categoryNameList;
	private JSONArray prefixJsonArray;
	private JSONObject channelListJsonObject;
	private ArrayList<String> prefixList;
	private ListView vListView;
	private String appVersion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.live_channel_vertical_list, container,
				false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		showLikeDialog = false;
		super.onActivityCreated(savedInstanceState);
		prefs = getActivity().getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS",
				Context.MODE_PRIVATE);
		loginStatus = prefs.getInt("LOGIN_STATUS", 0);
		loginType = prefs.getInt("LOGIN_TYPE", 0);
		// This loading dialog shows only when the list is downloaded, as no loader runs for a
		// restored reply. It is dismissed when the channel loader finishes, or in onPause.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Loading Channels...");
		builder.setCancelable(true);
		alertDialog = builder.create();
		if (savedInstanceState == null || savedInstanceState.getString("json") == null) {
			alertDialog.show();
		}
		if (savedInstanceState != null) {

			jsonString = savedInstanceState.getString("json");

		}
		try {
			// If the package lookup fails, appVersion stays null and the update query sends the
			// text "null" as the version.
			appVersion = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The update check runs on every activity creation, even when a channel reply was
		// restored, and independently of the channel download.
		new UpdateTask().execute(Util.getBaseUrl()
				+ "v2/update_info.jsp?version=" + appVersion
				+ "&platform=android&pkg=" + getActivity().getPackageName());
		vListView = (ListView) getView().findViewById(
				R.id.live_channel_vertical_listview);

		// The application object is reached through the Facebook SDK's stored context and cast, so
		// that context must be the WODApplication instance.
		mainApplication = (WODApplication) FacebookSdk
				.getApplicationContext();
		LinearLayout adLinlay = (LinearLayout) getView().findViewById(
				R.id.gad_bottom);
		ImageView nitvAdImageView = (ImageView) getView().findViewById(
				R.id.nitvAdImageView);

		// The application decides which ad network serves the bottom banner; the Nitv path also
		// receives the AdMob code.
		if (mainApplication.isNitvBannerAd()) {
			mainApplication.loadNitvBannerAd(getActivity(), adLinlay,
					SplashScreenActivity.adCodeNitvBanner,
					SplashScreenActivity.adCodeAdMobBanner, nitvAdImageView);

		} else {
			mainApplication.loadAdMobBannerAd(getActivity(), adLinlay,
					SplashScreenActivity.adCodeAdMobBanner);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mResponder = (ContentSelectionResponder) activity;
		} catch (ClassCastException cce) {
			throw new ClassCastException(activity.toString()
					+ " must implement ContentSelectionResponder");
		}
	}

	private class UpdateTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Logger.d(TAG, params[0]);
			DownloadUtil dUtil = new DownloadUtil(params[0]);
			return dUtil.downloadStringContent();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The screen was left before the reply came.
			if (getActivity() == null) {
				return;
			}

			// An empty reply restarts MainActivity in a fresh task and finishes this activity. A
			// reply without update_required throws JSONException and shows problem 1001.
			if (!"".equals(result)) {
				try {
					JSONObject root = new JSONObject(result);
					boolean updateRequired = root.getBoolean("update_required");
					if (updateRequired) {
						String updateMessage = root
								.getString("update_message");
						updater(updateRequired, updateMessage);

					}
				} catch (JSONException e) {
					Logger.e(TAG, "JSONException " + e.getMessage());
					Toast.makeText(getActivity(),
							"Encountered a problem 1001", Toast.LENGTH_LONG)
							.show();
				} catch (Exception e) {
					Logger.e(TAG, "Exception " + e.getMessage());
					Toast.makeText(getActivity(),
							"Encountered a problem 1002", Toast.LENGTH_LONG)
							.show();
				}

			} else {

				Intent intent = new Intent(getActivity(),
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				getActivity().finish();
			}
		}
	}

	/**
	 * Does nothing when updateDecide is false. Otherwise it shows a dialog that back presses and
	 * outside taps cannot dismiss, only its two buttons.
	 */
	public void updater(boolean updateDecide, String message) {

		if (updateDecide) {
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
					getActivity());
			builder.setTitle("Update Available");
			builder.setMessage(message);
			builder.setCancelable(false);
			builder.setPositiveButton("Update",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog,
										final int which) {
							String appPackageName = getActivity()
									.getPackageName();
							try {
								// The store app's market link is tried first; when no app handles
								// it, ActivityNotFoundException falls back to the web store page.
								getActivity()
										.startActivity(
												new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("market://details?id="
																+ appPackageName)));
							} catch (ActivityNotFoundException anfe) {
								getActivity()
										.startActivity(
												new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("https://play.google.com/store/apps/details?id="
																+ appPackageName)));
							}
							dialog.dismiss();

						}
					});

			builder.setNegativeButton("Not Now",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
										final int which) {
							dialog.dismiss();
						}
					});
			android.support.v7.app.AlertDialog alertDialog = builder
					.create();
			alertDialog.show();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.i(TAG, "Hash present: "
				+ prefs.contains("USER_PASS_HASH"));
		if (jsonString == null) {
			Logger.i(TAG, "onstart");
			String linkToLoad = Util.getBaseUrl();
			// Stored offset, passed to both query hashing helpers; 0 when none is stored.
			long offset = prefs.getLong("SERVER_TIME_OFFSET", 0);
			Logger.d(TAG, "Offset: " + offset);
			ArrayList<String> keys = new ArrayList<String>();
			keys.add("dev");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("dev", prefs.getString("DEVICE_KEY", ""));
			// Endpoint by LOGIN_TYPE: 2 uses the live-channel list and 3 the free list, both with
			// user id, device key and a signed dev parameter. Any other value, including the
			// default 0, requests the free list with only the offset-based query.
			if (loginType == 2) {

				linkToLoad += "v2/list_live_channels.jsp?"
						+ "userid="
						+ prefs.getString("SUBSCRIBER_ID", "")
						+ "&uid="
						+ prefs.getString("DEVICE_KEY", "")
						+ "&"
						+ Util.hashQueryString(keys, params, offset);
			} else if (loginType == 3) {
				linkToLoad += "v2/list_free_channels.jsp?"
						+ "userid="
						+ prefs.getString("SUBSCRIBER_ID", "")
						+ "&uid="
						+ prefs.getString("DEVICE_KEY", "")
						+ "&"
						+ Util.hashQueryString(keys, params, offset);
			} else {
				Logger.d(TAG, prefs.getString("DEVICE_KEY", ""));
				linkToLoad += "v2/list_free_channels.jsp?"
						+ Util.haseQueryString(offset);
			}
			Logger.i(TAG, "Link To Load " + linkToLoad);
			new LiveChannelLoader().execute(linkToLoad);
		} else {
			// A kept reply is parsed again without network access, so the rows reappear after
			// rotation or a return to the screen.
			Logger.i(TAG, "onstart else" + jsonString);
			try {
				populateChannelList();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Logger.i(TAG, "onstart exception");
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved while the download is pending or after a failed parse, so a recreated
		// screen downloads again.
		if (jsonString != null) {
			outState.putString("json", jsonString);
		}
	}

	private void loadListView() {
		// The fragment passes itself as the row click listener, so taps come back through
		// setOnChannelItemSelected.
		LiveChannelListAdapter adapter = new LiveChannelListAdapter(getActivity(),
				R.layout.live_channel_horizontal_list, categoryNameList,
				prefixList, channelContent, this);

		vListView.setAdapter(adapter);
	}

	private class LiveChannelLoader extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Logger.d(TAG, "Param " + params[0]);
			DownloadUtil dUtil = new DownloadUtil(params[0]);
			Logger.d(TAG, params[0]);
			// Whitespace around the reply is stripped before JSON parsing.
			return dUtil.downloadStringContent().trim();
		}

		@Override
		protected void onPostExecute(String result) {
			// The screen was left before the reply came.
			if (getActivity() == null) {
				return;
			}
			try {
				// Stored before parsing, as populateChannelList reads it. A reply that fails to
				// parse is dropped, so the next start downloads again.
				jsonString = result;
				Logger.d(TAG, "Result: " + result);
				populateChannelList();
			} catch (JSONException e) {
				jsonString = null;
				e.printStackTrace();
				Toast.makeText(getActivity(), "Encountered a problem 1003",
						Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				jsonString = null;
				e.printStackTrace();
				Toast.makeText(getActivity(), "Encountered a problem 1004",
						Toast.LENGTH_LONG).show();
			}
			// The dialog is dismissed whether parsing succeeded or failed; after onPause the field
			// is null and this step is skipped.
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			Log.d(TAG, "Count: "
					+ prefs.getInt("OPEN_COUNT", 0));
			// The like prompt shows only when the open count is exactly 5 and no like is recorded,
			// e.g. counts of 4 or 6 skip it; displayFacebookLikeDialog casts the host to
			// MainActivity.
			if (prefs.getInt("OPEN_COUNT", 0) == 5
					&& !prefs.getBoolean("FACEBOOK_LIKED", false)) {
				displayFacebookLikeDialog();
			}

		}

	}

	private void populateChannelList() throws JSONException {
		JSONObject root = new JSONObject(jsonString);
		boolean hasSuccess = false;
		try {
			// A missing or non-boolean success field leaves hasSuccess false, which takes the
			// normal list path.
			hasSuccess = root.getBoolean("success");
		} catch (Exception ex) {
			// hasSuccess already set to false
		}

		// A "success" flag in the response marks an error reply
		if (!hasSuccess) {
			// getBoolean throws when validate is absent, and the JSONException reaches the caller.
			boolean validate = root.getBoolean("validate");
			if (validate) {
				// Do the list iteration
				categoryNameList = new ArrayList<String>();
				JSONArray categoryNameJsonArray = root
						.getJSONArray("prefix_name");
				for (int i = 0; i < categoryNameJsonArray.length(); i++) {
					categoryNameList.add(categoryNameJsonArray.getString(i));
				}
				prefixJsonArray = root.getJSONArray("prefix_order");
				channelListJsonObject = root.getJSONObject("channel_list");

				channelContent = new HashMap<String, ArrayList<Content>>();
				prefixList = new ArrayList<String>();
				// Every prefix in prefix_order must have an array under that key in channel_list.
				// For example, prefix_order [a, b] yields prefixList [a, b] and channelContent {a:
				// [...], b: [...]}.
				for (int i = 0; i < prefixJsonArray.length(); i++) {
					String key = prefixJsonArray.getString(i);
					ArrayList<Content> liveChannelList = new ArrayList<Content>();
					JSONArray channelListJsonArray = channelListJsonObject
							.getJSONArray(key);
					for (int k = 0; k < channelListJsonArray.length(); k++) {
						JSONObject channelItem = channelListJsonArray
								.getJSONObject(k);
						Content channel = new LiveChannel();
						channel.setContentId(channelItem.getInt(CHANNEL_ID));
						channel.setContentName(channelItem
								.getString(CHANNEL_NAME));
						channel.setContentLogo(channelItem.getString(
								CHANNEL_LOGO).replace(" ", "%20"));
						channel.setContentCategory(channelItem
								.getString(CHANNEL_LANG));
						liveChannelList.add(channel);
					}
					channelContent.put(key, liveChannelList);
					prefixList.add(key);
				}

				liveCategoryList = new ArrayList<Category>();
				if (liveCategoryList == null) {
					liveCategoryList = new ArrayList<Category>();
				}
				// Category i takes prefixList.get(i), so prefix_name may not have more entries
				// than prefix_order; extra names raise IndexOutOfBoundsException, which the
				// callers catch as a general Exception.
				for (int i = 0; i < categoryNameList.size(); i++) {
					LiveCategory lc = new LiveCategory();
					lc.setCategoryName(categoryNameList.get(i));

					lc.setCategoryPrefix(prefixList.get(i));

					liveCategoryList.add(lc);
				}
				loadListView();
			} else {
				// When validate is false, the server's info text is shown and any earlier adapter
				// stays in place.
				Toast.makeText(getContext(),
						root.getString("info"),
						Toast.LENGTH_LONG).show();
			}
		} else {
			// update UI with error message
			Toast.makeText(getContext(),
					root.getString("reason"), Toast.LENGTH_LONG)
					.show();
			// A true success flag shows the reason and opens the login screen in a new task,
			// clearing the current one.
			Intent intent = new Intent(getActivity(),
					PremiumLoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);

		}
	}

	private void displayFacebookLikeDialog() {
		((MainActivity) getActivity()).displayFacebookLikeView();
	}

	@Override
	public void setOnChannelItemSelected(LiveChannel channel) {
		Logger.i(TAG, channel.getContentCategory());

		// The tapped channel's row is looked up by its category; the full category list, the
		// channel map and the login status go along for the host to use.
		mResponder.onContentSelected(channel,
				channelContent.get(channel.getContentCategory()),
				liveCategoryList, channelContent, getActivity(),
				loginStatus);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		// Set to null after pause so the loader's dismiss call is skipped; the dialog is created
		// again only in onActivityCreated.
		alertDialog = null;
	}
}
