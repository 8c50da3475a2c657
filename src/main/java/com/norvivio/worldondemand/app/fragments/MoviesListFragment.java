/*
 * Shows movies grouped by category in a vertical list, downloading them once and reusing the built
 * adapter afterwards. onActivityCreated reads the login values from shared preferences, finds the
 * list view and loads a banner ad. onStart then picks a URL from the login type and runs
 * MovieListLoader, whose onPostExecute parses the JSON into categoryList and movieContent and sets
 * the adapter. The adapter calls back setOnChannelItemSelected, which hands the chosen movie, the
 * movies of its category and all categories to MainActivity.onContentSelected.
 */
package com.norvivio.worldondemand.app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.FacebookSdk;
import com.norvivio.worldondemand.app.MainActivity;
import com.norvivio.worldondemand.app.R;
import com.norvivio.worldondemand.app.SplashScreenActivity;
import com.norvivio.worldondemand.app.WODApplication;
import com.norvivio.worldondemand.app.adapter.MoviesListAdapter;
import com.norvivio.worldondemand.app.entity.Category;
import com.norvivio.worldondemand.app.entity.Content;
import com.norvivio.worldondemand.app.entity.Movie;
import com.norvivio.worldondemand.app.entity.MovieCategory;
import com.norvivio.worldondemand.app.util.DownloadUtil;
import com.norvivio.worldondemand.app.util.Logger;
import com.norvivio.worldondemand.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoviesListFragment extends Fragment implements
		MoviesListAdapter.OnChannelItemSelectedListener {

	private static final String TAG = "LiveChannelFragment";

	private ListView vListView;
	private MoviesListAdapter adapter;
	private MainActivity mResponder;

	/**
	 * Maps each category name from the response's sub_cat array to the movies listed under that
	 * name; filled only by MovieListLoader.
	 */
	private HashMap<String, ArrayList<Content>> movieContent;
	/**
	 * Category names in sub_cat order, kept in step with the keys of movieContent.
	 */
	private ArrayList<Category> categoryList;

	private SharedPreferences prefs;

	private int loginStatus;
	private int loginType;
	private WODApplication mainApplication;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.live_channel_vertical_list,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mResponder = new MainActivity();

		prefs = getActivity().getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS",
				Context.MODE_PRIVATE);

		// Both values default to 0 when not stored; loginType decides in onStart which list URL is
		// fetched, and loginStatus is passed on with each selection.
		loginStatus = prefs.getInt("LOGIN_STATUS", 0);
		loginType = prefs.getInt("LOGIN_TYPE", 0);

		vListView = (ListView) getView().findViewById(
				R.id.live_channel_vertical_listview);

		// The application object is reached through the Facebook SDK's context and cast to
		// WODApplication, whose flag chooses between the Nitv banner (with the AdMob code also
		// passed) and the plain AdMob banner.
		mainApplication = (WODApplication) FacebookSdk.getApplicationContext();
		LinearLayout adLinlay = (LinearLayout) getView().findViewById(R.id.gad_bottom);
		ImageView nitvAdImageView = (ImageView) getView().findViewById(
				R.id.nitvAdImageView);
		if (mainApplication.isNitvBannerAd()) {
			mainApplication.loadNitvBannerAd(getActivity(), adLinlay,
					SplashScreenActivity.adCodeNitvBanner,
					SplashScreenActivity.adCodeAdMobBanner, nitvAdImageView);
		} else {
			mainApplication.loadAdMobBannerAd(getActivity(), adLinlay,
					SplashScreenActivity.adCodeAdMobBanner);
		}

		vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				Logger.d(TAG, "Position: " + pos);
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
		// prefs and loginType are already set here because the fragment lifecycle runs
		// onActivityCreated before onStart. The adapter field outlives the view, so a later
		// onStart reuses it on the new list instead of downloading again; after a failed load it
		// stays null, so the next onStart retries.
		if (adapter == null) {

			String linkToLoad = Util.getBaseUrl();
			// login type 2 loads the full movie list with the device key
			if (loginType==2)
				linkToLoad += "list_movies.jsp?key=" + prefs.getString("DEVICE_KEY", "")
						+ "&v=" + Util.getCurrentTime();
			else
				linkToLoad += "list_free_movies.jsp?v="
						+Util.getCurrentTime();

			new MovieListLoader().execute(linkToLoad);
		} else {
			Logger.d(TAG, "Loading from cache");
			vListView.setAdapter(adapter);

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void onMovieItemSelected(Movie movie) {
		Logger.d(TAG, movie.toString());
	}

	@Override
	public void setOnChannelItemSelected(Movie movie) {

		// The list passed is the one stored under the movie's category string; if that string is
		// not one of the sub_cat keys, get returns null.
		mResponder.onContentSelected(movie,
				movieContent.get(movie.getContentCategory()), categoryList,
				movieContent, getActivity(), loginStatus);

	}

	private class MovieListLoader extends AsyncTask<String, Void, String> {

		private AlertDialog alertDialog;

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; the whole response body comes back as one string for
			// onPostExecute.
			DownloadUtil dUtil = new DownloadUtil(params[0]);

			return dUtil.downloadStringContent();
		}

		@Override
		protected void onPreExecute() {
			// The dialog is cancelable, so the user can close it while the download keeps running.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("Loading movies...");
			builder.setCancelable(true);
			alertDialog = builder.create();
			alertDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				JSONObject root = new JSONObject(result);

				JSONArray categoryNameJsonArray = root.getJSONArray("sub_cat");
				movieContent = new HashMap<String, ArrayList<Content>>();
				categoryList = new ArrayList<Category>();

				JSONObject movieListJsonObject = root.getJSONObject("content");

				// Only names in sub_cat that are also keys of content become categories, so
				// sub_cat ["Drama","Comedy"] with content holding only Drama yields one category;
				// a repeated name is added twice to categoryList while its map entry is replaced.
				for (int i = 0; i < categoryNameJsonArray.length(); i++) {
					String key = categoryNameJsonArray.getString(i);
					if (movieListJsonObject.has(key)) {
						Category cat = new MovieCategory();
						cat.setCategoryName(key);
						categoryList.add(cat);

						ArrayList<Content> movieList = new ArrayList<Content>();

						JSONArray movieListJsonArray = movieListJsonObject
								.getJSONArray(key);
						for (int k = 0; k < movieListJsonArray.length(); k++) {
							JSONObject movieItem = movieListJsonArray
									.getJSONObject(k);
							Content movie = new Movie();
							movie.setContentId(movieItem.getInt("id"));
							movie.setContentName(movieItem.getString("title"));
							// Spaces in the logo path are encoded, so "a b.png" becomes
							// "a%20b.png".
							movie.setContentLogo(movieItem.getString("logo")
									.replace(" ", "%20"));
							movie.setContentDescription(movieItem
									.getString("description"));
							movie.setContentCategory(movieItem
									.getString("sub_category_name"));
							movieList.add(movie);
						}
						movieContent.put(key, movieList);
					}
				}

				adapter = new MoviesListAdapter(getActivity(),
						R.layout.movie_horizontal_list, categoryList,
						movieContent, MoviesListFragment.this);
				vListView.setAdapter(adapter);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Placed after the try so the dialog closes whether or not parsing succeeded.
			alertDialog.dismiss();

		}
	}

}
