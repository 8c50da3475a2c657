package com.norvivio.worldondemand.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvivio.worldondemand.app.R;
import com.norvivio.worldondemand.app.entity.Content;
import com.norvivio.worldondemand.app.entity.Movie;

public class MovieDetailsFragment extends Fragment {

	private static final String ARG_MOVIE = "movie";

	private Movie movie;
	public static TextView tvMovieTitle;
	public static TextView tvMovieDesc;
	public static TextView tvMovieCategory;
	public Content content;
	int flag;

	// This method creates an instance of this fragment, supplying the content,
	// as an argument.
	public static MovieDetailsFragment create(Content movie,int flag) {
		// Create new fragment
		MovieDetailsFragment fragment = new MovieDetailsFragment();
		fragment.content = movie;
		// Attach argument
		Bundle args = new Bundle();
		// onCreate casts this back to Movie, so callers must pass a Movie instance even though the
		// parameter type is Content.
		args.putParcelable(ARG_MOVIE, movie);

		args.putInt("flag", flag);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get argument info and set values for this screen.
		movie = (Movie) this.getArguments().getParcelable(ARG_MOVIE);
		// read back from the arguments too, so a page restored after the process ends keeps its content
		content = getArguments().getParcelable(ARG_MOVIE);
		flag = getArguments().getInt("flag", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_movie_details, container, false);

		// These views are static fields, so they always point at the views of the most recently
		// created instance.
		tvMovieTitle = (TextView) rootView.findViewById(R.id.movieTitle);
		tvMovieDesc = (TextView) rootView.findViewById(R.id.movieDescription);
		tvMovieCategory = (TextView) rootView.findViewById(R.id.movieCategory);

		// flag 0 shows the content, otherwise the movie, both from the arguments
		if (flag == 0) {
			tvMovieTitle.setText(content.getContentName());
			tvMovieDesc.setText(content.getContentDescription());
			tvMovieCategory.setText(content.getContentCategory());
		} else {
			tvMovieTitle.setText(movie.getContentName());
			tvMovieDesc.setText(movie.getContentDescription());
			tvMovieCategory.setText(movie.getContentCategory());
		}
		return rootView;
	}
}
