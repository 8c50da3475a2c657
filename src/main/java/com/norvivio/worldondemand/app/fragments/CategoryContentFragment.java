/*
 * Shows one category's content items in a grid and forwards taps to the host activity. One of the
 * two factory methods packs the item list, subscriber, position and a type flag into the fragment
 * arguments. onCreate reads them back, and onCreateView picks the live-channel or movie adapter
 * from the flag before wiring the click listener. A live-channel tap passes the item to
 * LiveTVPlayer, while a movie tap drives MovieDetailsActivity, the enclosing pager's adapter and
 * MovieDetailsFragment's shared text views.
 */
package com.norvivio.worldondemand.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.norvivio.worldondemand.app.R;
import com.norvivio.worldondemand.app.adapter.LiveChannelHorizontalListAdapter;
import com.norvivio.worldondemand.app.adapter.MoviesHorizontalListAdapter;
import com.norvivio.worldondemand.app.adapter.RelatedPagerAdapter;
import com.norvivio.worldondemand.app.LiveTVPlayer;
import com.norvivio.worldondemand.app.MovieDetailsActivity;
import com.norvivio.worldondemand.app.entity.Content;

import java.util.ArrayList;

public class CategoryContentFragment extends Fragment {

	/**
	 * Type flag stored under ARG_TYPE; wherever it is tested, any value other than
	 * TYPE_LIVE_CHANNEL takes the movie path.
	 */
	private static final int TYPE_LIVE_CHANNEL = 0;
	private static final int TYPE_MOVIE = 1;
	/**
	 * Argument keys written by both factory methods and read back in onCreate; a key changed in
	 * one place but not the other yields null lists or zero values.
	 */
	private static final String ARG_CONTENT = "content";
	private static final String ARG_SUBSCRIBER = "subscriber";
	private static final String ARG_POSITION = "position";
	private static final String ARG_TYPE = "type";
	private GridView gridView;
	private ArrayList<Content> mContentList;
	private String mSubscriber;
	private int mPosition;
	private String subscriber;
	private int mType;

	/**
	 * Live channel variant. The host activity must be a LiveTVPlayer, since item clicks
	 * cast to it.
	 */
	public static CategoryContentFragment create(
			ArrayList<Content> channelList, String subscriber, int position) {
		CategoryContentFragment catFragment = new CategoryContentFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList(ARG_CONTENT, channelList);
		args.putString(ARG_SUBSCRIBER, subscriber);
		args.putInt(ARG_POSITION, position);
		args.putInt(ARG_TYPE, TYPE_LIVE_CHANNEL);
		catFragment.setArguments(args);
		return catFragment;
	}

	/**
	 * Movie variant. The host activity must be a MovieDetailsActivity.
	 */
	public static CategoryContentFragment createMovieFragment(
			ArrayList<Content> movieList, String subscriber, int position) {
		CategoryContentFragment catFragment = new CategoryContentFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList(ARG_CONTENT, movieList);
		args.putString(ARG_SUBSCRIBER, subscriber);
		args.putInt(ARG_POSITION, position);
		args.putInt(ARG_TYPE, TYPE_MOVIE);
		catFragment.setArguments(args);
		return catFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments exist only for instances built through create or createMovieFragment, and the
		// framework restores them when the fragment is recreated, so the list survives rotation
		// without instance state.
		mContentList = getArguments().getParcelableArrayList(ARG_CONTENT);
		mSubscriber = getArguments().getString(ARG_SUBSCRIBER);
		mPosition = getArguments().getInt(ARG_POSITION);
		mType = getArguments().getInt(ARG_TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(
				R.layout.fragment_category_content, container, false);

		// Kept in a field because setupRelatedContent attaches the click listener to it, so it
		// must be assigned before that call.
		gridView = (GridView) viewGroup.findViewById(R.id.relatedGrid);
		ArrayAdapter<Content> adapter;
		// The adapter is chosen once per view creation from mType, and the click listener checks
		// the same flag, so the adapter and the click handling agree.
		if (mType == TYPE_LIVE_CHANNEL) {

			adapter = new LiveChannelHorizontalListAdapter(getActivity(),
					R.layout.channel_grid_item, mContentList);

		} else {

			adapter = new MoviesHorizontalListAdapter(getActivity(),
					R.layout.channel_grid_item, mContentList);

		}
		gridView.setAdapter(adapter);
		setupRelatedContent();
		return viewGroup;

	}

	private void setupRelatedContent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes mContentList directly, the same list the adapter shows. The
				// movie branch saves the playback position before loading the new item, so the
				// saved position belongs to the item being replaced.
				if (mType == TYPE_LIVE_CHANNEL) {

					((LiveTVPlayer) getActivity())
							.loadSelectedContent(mContentList.get(position));

				} else {
					((MovieDetailsActivity) getActivity())
							.savePlaybackPosition();
					((MovieDetailsActivity) getActivity())
							.loadSelectedContent(mContentList.get(position));
					((RelatedPagerAdapter) ((ViewPager) getView().getParent())
							.getAdapter()).curContent = mContentList.get(position);
					MovieDetailsFragment.create(mContentList.get(position), 0);
					// The static text views of MovieDetailsFragment are written directly, so they
					// must already be bound to a visible details view when a movie is tapped; the
					// pager adapter's curContent is updated just above, so other pages see the
					// same item.
					MovieDetailsFragment.tvMovieTitle.setText(mContentList
							.get(position).getContentName());
					MovieDetailsFragment.tvMovieCategory.setText(mContentList
							.get(position).getContentCategory());
					MovieDetailsFragment.tvMovieDesc.setText(mContentList.get(
							position).getContentDescription());
				}
			}
		});
	}

}
