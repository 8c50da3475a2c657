/*
 * Plays a selected movie in a VideoView, with related titles paged below it, and fetches the
 * stream link from the server before playback starts. Start-up reads login and device data from
 * shared preferences. When LOGIN_TYPE is 2 the link is requested at once; otherwise an
 * interstitial ad is loaded first, and its close or load failure triggers the request.
 * MovieLoaderTask downloads the JSON reply off the main thread and passes the link to
 * loadStreamVideo, which offers to resume from a position kept in preferences and saved on every
 * pause. Orientation changes switch between a third-height portrait player and a full-screen
 * landscape one, and a multi-login check runs from onResume to onPause when LOGIN_STATUS is 1 and
 * LOGIN_TYPE is 2.
 */
package com.norvivio.worldondemand.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.norvivio.worldondemand.app.adapter.RelatedPagerAdapter;
import com.norvivio.worldondemand.app.entity.Category;
import com.norvivio.worldondemand.app.entity.Content;
import com.norvivio.worldondemand.app.entity.Movie;
import com.norvivio.worldondemand.app.util.AdUtil;
import com.norvivio.worldondemand.app.util.DownloadUtil;
import com.norvivio.worldondemand.app.util.Logger;
import com.norvivio.worldondemand.app.util.MultiLoginUtil;
import com.norvivio.worldondemand.app.util.RelatedContentSelectionResponder;
import com.norvivio.worldondemand.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RelatedContentSelectionResponder and passes itself as this to RelatedPagerAdapter, so
 * a title picked in the pager can come back through loadSelectedContent and replace the playing
 * movie in place.
 */
@SuppressLint("DefaultLocale") public class MovieDetailsActivity extends AppCompatActivity implements
    RelatedContentSelectionResponder {
  public final static String CURRENT_MOVIE = "selected_movie";

  /**
   * Intent extra keys read in onCreate: the movie is a Parcelable, the two lists are Parcelable
   * array lists and the category-to-contents map is a Serializable HashMap.
   */
  public final static String CATEGORY_MOVIE_LIST = "category_movie_list";
  public final static String CATEGORY_LIST = "category_list";
  public final static String ALL_CONTENT_LIST = "all_content_list";
  private static final String TAG = "MovieDetailsActivity";
  /**
   * Both limits are in milliseconds, matching MediaPlayer positions: 300000 ms is 5 minutes and
   * 480000 ms is 8 minutes.
   */
  private static final int FIRST_MINUTES_TO_IGNORE = 300000;
  private static final int LAST_MINUTES_TO_IGNORE = 480000;

  private VideoView videoView;
  private RelativeLayout mainContainer;

  private int loginType;
  private int loginStatus;
  /**
   * Server time offset read from SERVER_TIME_OFFSET, -10 when absent, and passed to every
   * Util.hashQueryString call.
   */
  private long offset;
  private PagerAdapter mPagerAdapter;
  private ViewPager pager;
  private Movie currentMovie;
  private PagerTabStrip mPagerTabStrip;
  /**
   * contents of the selected movie's category.
   */
  private ArrayList<Content> moviesList;
  /**
   * Map containing contents which are mapped to their categories
   */
  private HashMap<String, ArrayList<Content>> allMoviesContent;
  /**
   * list of movie categories.
   */
  private ArrayList<Category> movieCategoryList;
  private WODApplication mainApplication;
  private AdView mAdViewBottom;

  private AlertDialog alertDialog;
  private CustomMediaController controller;

  /**
   * Portrait player height, fixed in onCreate as a third of the screen height and restored by
   * setPortraitLayout.
   */
  private int height;
  private MultiLoginUtil multiLoginUtil;
  private InterstitialAd interstitial;

  /**
   * Cached so getTitlebarHeight can read the visible display frame.
   */
  private View decorView;

  private SharedPreferences prefs;
  /**
   * Single editor kept for the activity; savePlaybackPosition commits through it.
   */
  private SharedPreferences.Editor editor;

  ImageView nitvAdImageView;
  LinearLayout adLinlay;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.movie_details);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    decorView = getWindow().getDecorView();

    DisplayMetrics displaymetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    // Integer division, so a 1920-pixel-high screen gives a 640-pixel player.
    height = displaymetrics.heightPixels / 3;

    mainContainer = (RelativeLayout) findViewById(R.id.main_container);

    prefs = getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS",
        Context.MODE_PRIVATE);
    editor = prefs.edit();
    loginType = prefs.getInt("LOGIN_TYPE", 0);
    loginStatus = prefs.getInt("LOGIN_STATUS", 0);
    // Loading dialog shown before any request; it is closed through the delayed dismissDialog once
    // the video prepares or an error dialog appears, and shown again by loadSelectedContent.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("Loading...");
    builder.setCancelable(true);
    alertDialog = builder.create();
    alertDialog.show();

    // The same status-and-type test guards the stop calls in onPause and onDestroy, so
    // multiLoginUtil exists whenever those calls run.
    if (loginStatus == 1 && loginType == 2) {
      multiLoginUtil = new MultiLoginUtil(this);
      multiLoginUtil.setupMultipleLogin();
      multiLoginUtil.startMultiLoginCheck();
    }

    String subscriber = prefs.getString("SUBSCRIBER_ID", "");

    offset = prefs.getLong("SERVER_TIME_OFFSET", -10L);

    // unpacking bundles

    currentMovie = getIntent().getParcelableExtra(CURRENT_MOVIE);
    // The movie extra must be present, or getContentName throws a NullPointerException here.
    getSupportActionBar().setTitle(currentMovie.getContentName());

    moviesList = getIntent().getParcelableArrayListExtra(CATEGORY_MOVIE_LIST);
    movieCategoryList = getIntent().getParcelableArrayListExtra(CATEGORY_LIST);
    // Unchecked cast; the extra must have been put as this exact map type.
    allMoviesContent =
        (HashMap<String, ArrayList<Content>>) getIntent().getSerializableExtra(ALL_CONTENT_LIST);

    videoView = (VideoView) findViewById(R.id.videoViewSmall);
    videoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
    pager = (ViewPager) findViewById(R.id.relatedMoviesPager);
    mPagerTabStrip = (PagerTabStrip) findViewById(R.id.related_pager_title_strip);
    mPagerTabStrip.setTabIndicatorColorResource(R.color.tab_strip_selected_indicator);

    // The adapter gets the whole category map, the category list, the current movie and the
    // subscriber id.
    mPagerAdapter =
        new RelatedPagerAdapter(getSupportFragmentManager(), this, allMoviesContent,
            movieCategoryList, currentMovie, subscriber);
    pager.setAdapter(mPagerAdapter);

    // The controller is anchored to the video view and drives it; the same controller is attached
    // again in loadStreamVideo.
    controller = new CustomMediaController(this, CustomMediaController.PLAYER_MOVIES);
    controller.setAnchorView(videoView);
    controller.setMediaPlayer(videoView);

    // For login type 2 no ad is shown and the link is requested at once.
    if (loginType == 2) {
      // The keys list fixes the order of the hashed parameters and the map holds their values; the
      // hash output is appended as the last part of the query.
      ArrayList<String> keys = new ArrayList<String>();
      keys.add("dev");
      keys.add("chid");
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("dev", prefs.getString("DEVICE_KEY", ""));
      params.put("chid", currentMovie.getContentId() + "");

      new MovieLoaderTask().execute(Util.getBaseUrl() + "v2/link_movie.jsp?chid="
          + currentMovie.getContentId() + "&userid=" + subscriber + "&uid="
          + prefs.getString("DEVICE_KEY", "") + "&"
          + Util.hashQueryString(keys, params, offset));
    } else {
      // For every other login type playback waits on the ad: the link is requested only when the
      // interstitial is closed or fails to load.
      interstitial = new InterstitialAd(this);

      interstitial.setAdUnitId(AdUtil.getInterstitialAd());

      AdRequest adRequest = AdUtil.getAdRequest();

      interstitial.loadAd(adRequest);

      interstitial.setAdListener(new AdListener() {
        public void onAdLoaded() {
          displayInterstitial();
        }

        @Override
        public void onAdClosed() {
          ArrayList<String> keys = new ArrayList<String>();
          keys.add("dev");
          keys.add("chid");
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("dev", prefs.getString("DEVICE_KEY", ""));
          params.put("chid", currentMovie.getContentId() + "");

          // Unlike the type 2 request, userid here carries the literal 14+ in front of the
          // subscriber id.
          new MovieLoaderTask().execute(Util.getBaseUrl()
              + "v2/link_movie.jsp?chid=" + currentMovie.getContentId()
              + "&userid=" + "14+" + subscriber + "&uid="
              + prefs.getString("DEVICE_KEY", "") + "&"
              + Util.hashQueryString(keys, params, offset));
        }

        // A failed ad still issues the same link request, so the movie loads without an ad.
        @Override
        public void onAdFailedToLoad(int errorCode) {
          // one of the ways to handle display video on error codes
          ArrayList<String> keys = new ArrayList<String>();
          keys.add("dev");
          keys.add("chid");
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("dev", prefs.getString("DEVICE_KEY", ""));
          params.put("chid", currentMovie.getContentId() + "");

          new MovieLoaderTask().execute(Util.getBaseUrl()
              + "v2/link_movie.jsp?chid=" + currentMovie.getContentId()
              + "&userid=" + "14+" + subscriber + "&uid="
              + prefs.getString("DEVICE_KEY", "") + "&"
              + Util.hashQueryString(keys, params, offset));
        }
      });
    }

    // Loading Ad banner
    mainApplication = ((WODApplication) getApplicationContext());
    adLinlay = (LinearLayout) findViewById(R.id.gad_bottom);
    nitvAdImageView = (ImageView) findViewById(R.id.nitvAdImageView);

    // The banner comes either from the application's own banner loader, which also receives the
    // AdMob code, or from AdMob alone.
    if (mainApplication.isNitvBannerAd()) {
      mainApplication.loadNitvBannerAd(this, adLinlay, SplashScreenActivity.adCodeNitvBanner,
          SplashScreenActivity.adCodeAdMobBanner, nitvAdImageView);
    } else {
      mainApplication.loadAdMobBannerAd(this, adLinlay, SplashScreenActivity.adCodeAdMobBanner);
    }

    // onConfigurationChanged does not run for the starting orientation, so an activity opened in
    // landscape switches to full screen here.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      Logger.d(TAG, "is in landscape");
      controller.setVideoState(CustomMediaController.VIDEO_FULLSCREEN);
      setFullscreenLayout();
    }
  }

  /**
   * The action bar's home arrow just finishes the activity, returning to whatever started it.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    int id = item.getItemId();

    if (id == android.R.id.home) {
      finish();
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  /**
   * Full-screen layout: the status bar, action bar, banner and banner image are hidden, and the
   * video is sized to the whole display.
   */
  private void setFullscreenLayout() {
    View decorView = getWindow().getDecorView();
    // Hide the status bar.
    int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
    decorView.setSystemUiVisibility(uiOptions);

    getSupportActionBar().hide();
    mainContainer.setBackgroundColor(getResources().getColor(R.color.black_background));
    adLinlay.setVisibility(LinearLayout.INVISIBLE);
    nitvAdImageView.setVisibility(ImageView.INVISIBLE);

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    RelativeLayout.LayoutParams params = (LayoutParams) videoView.getLayoutParams();
    params.height = metrics.heightPixels;
    // Width is widened by the title bar height. With a 56-pixel bar on a 1920x1080 display, width
    // becomes 1976 and the top margin is (56*1080/1920)/2 = 31/2 = 15 pixels in integer
    // arithmetic.
    params.width = metrics.widthPixels + getTitlebarHeight();
    params.setMargins(0, ((getTitlebarHeight() * metrics.heightPixels) / metrics.widthPixels) / 2, 0,
        0);
    videoView.setLayoutParams(params);

    controller.setVideoState(CustomMediaController.VIDEO_FULLSCREEN);
  }

  /**
   * Reverses setFullscreenLayout: system UI, action bar and banner views return, and the video
   * goes back to full width at the stored third height.
   */
  private void setPortraitLayout() {

    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    getSupportActionBar().show();
    // clear the fullscreen window flag
    getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    mainContainer.setBackgroundColor(getResources().getColor(R.color.white_background));
    adLinlay.setVisibility(LinearLayout.VISIBLE);
    nitvAdImageView.setVisibility(LinearLayout.VISIBLE);
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    RelativeLayout.LayoutParams params = (LayoutParams) videoView.getLayoutParams();

    params.width = LayoutParams.MATCH_PARENT;
    params.height = height;
    params.setMargins(0, 0, 0, 0);
    Logger.i(TAG, params.height + " ");
    videoView.setLayoutParams(params);
    controller.setVideoState(CustomMediaController.VIDEO_NOT_FULLSCREEN);
  }

  /**
   * Only landscape and portrait change the layout; for any orientation the banner is then
   * reloaded.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      setFullscreenLayout();

    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      setPortraitLayout();
    }
    // renewAd runs after the layout switch and hides the banner again in landscape, so it stays
    // hidden after the reload.
    renewAd();
  }

  /**
   * Shows the interstitial only if it has finished loading; otherwise the call does nothing.
   */
  public void displayInterstitial() {
    if (interstitial.isLoaded()) {
      interstitial.show();
    }
  }

  /**
   * Points the video view at the stream link and sets up start, resume prompt and error handling;
   * playback starts only once the media is prepared.
   */
  private void loadStreamVideo(String streamLink) {
    try {

      videoView.setVideoURI(Uri.parse(streamLink));
      videoView.setMediaController(controller);
      videoView.requestFocus();
      videoView.setOnPreparedListener(new OnPreparedListener() {
        @SuppressLint("NewApi") @Override public void onPrepared(MediaPlayer mp) {
          // make controller re-anchor each time the video size changes
          mp.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
            @Override public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
              controller.setAnchorView(videoView);
            }
          });

          String store = prefs.getString("PLAYBACK_TIME_STORE", "");

          if (!"".equals(store)) {
            // Reads the saved position in milliseconds for this content id from the shared store
            // string.
            final int playPosition = Util.getPlaybackPosition(currentMovie.getContentId(), store);

            Log.d(TAG, "Position: " + playPosition);

            // Resume is offered only past the first 5 minutes and more than 8 minutes before the
            // end. For a 100-minute film (6,000,000 ms) saved at 1,200,000 ms, 4,800,000 ms
            // remain, so the prompt appears; saved at 5,700,000 ms, only 300,000 remain and
            // playback starts from the beginning.
            if (playPosition > FIRST_MINUTES_TO_IGNORE
                && mp.getDuration() - playPosition > LAST_MINUTES_TO_IGNORE) {
              Logger.i(TAG, "Should prompt to resume");
              final CustomDialogBuilder builder =
                  new CustomDialogBuilder(MovieDetailsActivity.this, true);
              builder.setDialogButtonText("Resume", "Start Over");
              builder.setDialogMessage(currentMovie.getContentName(),
                  getResources().getString(R.string.resume_message));
              builder.setPositiveButtonAction(new View.OnClickListener() {
                @Override public void onClick(View v) {
                  videoView.seekTo(playPosition);
                  videoView.start();
                  builder.dismiss();
                }
              });
              builder.setNegativeButtonAction(new View.OnClickListener() {
                @Override public void onClick(View v) {
                  videoView.start();
                  builder.dismiss();
                }
              });
              builder.show();
            } else {
              videoView.start();
            }
          } else {
            videoView.start();
          }

          // Whichever path starts playback, the loading dialog closes 3 seconds after preparation.
          dismissDialog(alertDialog);

        }
      });

      // A playback error closes the loading dialog and shows an error dialog whose OK returns
      // RESULT_CANCELED and finishes the activity.
      videoView.setOnErrorListener(new OnErrorListener() {
        @Override public boolean onError(MediaPlayer mp, int what, int extra) {
          AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MovieDetailsActivity.this);

          dialogBuilder.setMessage("Error loading video").setTitle("Error");

          // Finish activity once OKAY button is clicked

          dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              if (dialog != null) {
                dismissDialog(dialog);
              }
              Intent returnIntent = new Intent();
              setResult(RESULT_CANCELED, returnIntent);
              finish();
            }
          });

          AlertDialog dialog = dialogBuilder.create();
          dismissDialog(alertDialog);
          dialog.show();

          // Returning true marks the error as handled, so MediaPlayer does not go on to call a
          // completion listener.
          return true;
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * This will get height of the title, later will be used as a guide to change dimension of the
   * video view upon switching to fullscreen mode. Provided the case that the video view is not
   * matching up the height of screen width.
   *
   * @return height of the title bar
   */
  private int getTitlebarHeight() {
    Rect rectangle = new Rect();

    // rectangle.top is the top of the visible display frame, used here as the status bar height.
    decorView.getWindowVisibleDisplayFrame(rectangle);

    int statusBarHeight = rectangle.top;

    int contentViewTop = getWindow().findViewById(android.R.id.content).getTop();

    // Content view top minus that frame top gives the space above the content, which callers treat
    // as the title bar height.
    return contentViewTop - statusBarHeight;
  }

  /**
   * Only requests the orientation; the layout itself changes in onConfigurationChanged when the
   * new orientation arrives.
   */
  public void toggleFullScreen(int videoState) {

    if (videoState == CustomMediaController.VIDEO_FULLSCREEN) {
      Logger.d(TAG, "changing to landscape orientation");
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  @Override public void loadSelectedContent(Content content) {

    String subscriber = prefs.getString("SUBSCRIBER_ID", "");
    // Picking the movie that is already playing only shows a toast.
    if (content.getContentId() != currentMovie.getContentId()) {
      // load new movie
      currentMovie = (Movie) content;

      alertDialog.show();

      // The old stream is paused while the new link is fetched; it keeps its source until
      // loadStreamVideo replaces it.
      videoView.pause();

      if (loginType == 2) {
        ArrayList<String> keys = new ArrayList<String>();
        keys.add("dev");
        keys.add("chid");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("dev", prefs.getString("DEVICE_KEY", ""));
        params.put("chid", currentMovie.getContentId() + "");

        new MovieLoaderTask().execute(Util.getBaseUrl() + "v2/link_movie.jsp?chid="
            + currentMovie.getContentId() + "&userid=" + subscriber + "&uid="
            + prefs.getString("DEVICE_KEY", "") + "&"
            + Util.hashQueryString(keys, params, offset));
      } else {
        // A fresh interstitial is made for each selection, repeating the ad-first flow from
        // onCreate.
        interstitial = new InterstitialAd(this);

        interstitial.setAdUnitId(AdUtil.getInterstitialAd());

        AdRequest adRequest = AdUtil.getAdRequest();

        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
          public void onAdLoaded() {
            displayInterstitial();
          }

          public void onAdClosed() {
            ArrayList<String> keys = new ArrayList<String>();
            keys.add("dev");
            keys.add("chid");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("dev", prefs.getString("DEVICE_KEY", ""));
            params.put("chid", currentMovie.getContentId() + "");

            new MovieLoaderTask().execute(Util.getBaseUrl()
                + "v2/link_movie.jsp?chid=" + currentMovie.getContentId()
                + "&userid=" + "14+" + subscriber + "&uid="
                + prefs.getString("DEVICE_KEY", "") + "&"
                + Util.hashQueryString(keys, params, offset));
          }

          public void onAdFailedToLoad(int errorCode) {
            // one of the ways to handle display video on error codes
            ArrayList<String> keys = new ArrayList<String>();
            keys.add("dev");
            keys.add("chid");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("dev", prefs.getString("DEVICE_KEY", ""));
            params.put("chid", currentMovie.getContentId() + "");

            new MovieLoaderTask().execute(Util.getBaseUrl()
                + "v2/link_movie.jsp?chid=" + currentMovie.getContentId()
                + "&userid=" + "14+" + subscriber + "&uid="
                + prefs.getString("DEVICE_KEY", "") + "&"
                + Util.hashQueryString(keys, params, offset));
          }
        });
      }
      Log.d(TAG, currentMovie.getContentName());
      // Only the action bar title changes here; the video changes when the link request completes.
      getSupportActionBar().setTitle(currentMovie.getContentName());

    } else {
      // in case the user is clicking the same movie that is already playing
      Toast.makeText(this, "Your movie is already playing.", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Playback stops and the view reference is dropped; the multi-login timer is stopped under the
   * same condition that started it.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    videoView.stopPlayback();
    videoView = null;
    if (loginStatus == 1 && loginType == 2) {
      multiLoginUtil.stopMultiLoginCheck();
    }
  }

  @Override protected void onPause() {
    super.onPause();
    // The position is saved on every pause, so it is current when the movie is next opened.
    savePlaybackPosition();

    Logger.d(TAG, "PAUSE");
    if (loginStatus == 1 && loginType == 2) {
      multiLoginUtil.stopMultiLoginCheck();
      Logger.d(TAG, "Timer stopped");
    }
  }

  @Override protected void onResume() {
    super.onResume();
    if (loginStatus == 1 && loginType == 2) {
      // create a new instance of the util object in case of destruction
      if (multiLoginUtil == null) {
        multiLoginUtil = new MultiLoginUtil(this);
      }
      // determine whether to setup a new timer or just re-start the current
      // timer
      if (multiLoginUtil.isTimerSet() == false) {
        multiLoginUtil.setupMultipleLogin();
      }
      multiLoginUtil.startMultiLoginCheck();
      Logger.d(TAG, "Timer re-started");
    }
  }

  /**
   * Merges the current position in milliseconds for the current content id into the
   * PLAYBACK_TIME_STORE string, which loadStreamVideo reads back.
   */
  public void savePlaybackPosition() {
    int playPosition = videoView.getCurrentPosition();
    String playbackStore = prefs.getString("PLAYBACK_TIME_STORE", "");
    playbackStore = Util.addPlaybackPosition(playPosition, currentMovie.getContentId(), playbackStore);

    // An empty result is not written, so the stored string is never overwritten with nothing.
    if (!"".equals(playbackStore)) {
      editor.putString("PLAYBACK_TIME_STORE", playbackStore);
      editor.commit();
    }

  }

  /**
   * auto-dismisses a dialog in 3 secs
   *
   * @param dialog the dialog to dismiss
   */
  private void dismissDialog(final AlertDialog dialog) {
    // The Handler is bound to the calling thread's looper, here the main thread, and the dialog
    // closes 3000 ms after the call.
    final Handler handler = new Handler();

    handler.postDelayed(new Runnable() {
      @Override public void run() {
        dialog.dismiss();
      }
    }, 3 * 1000);
  }

  /**
   * Overload for the DialogInterface passed to button callbacks, with the same 3-second delay.
   */
  private void dismissDialog(final DialogInterface dialog) {
    final Handler handler = new Handler();

    handler.postDelayed(new Runnable() {
      @Override public void run() {
        dialog.dismiss();
      }
    }, 3 * 1000);
  }

  /**
   * Fetches the link reply off the main thread; params[0] is the full signed URL and only that
   * element is used.
   */
  private class MovieLoaderTask extends AsyncTask<String, Void, String> {

    @Override protected String doInBackground(String... params) {
      DownloadUtil dUtil = new DownloadUtil(params[0]);
      Logger.d(TAG, params[0]);
      return dUtil.downloadStringContent();
    }

    @Override protected void onPostExecute(String result) {

      Logger.i(TAG, result);
      try {
        JSONObject root = new JSONObject(result);
        // The reply is a JSON object with a boolean success and either a link to stream or an info
        // message to show.
        if (root.getBoolean("success")) {
          String link = root.getString("link");
          Logger.d(TAG, link);
          loadStreamVideo(link);
        } else {

          // A refused link shows the server's info text; OK returns RESULT_CANCELED and finishes
          // the activity.
          AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MovieDetailsActivity.this);

          dialogBuilder.setMessage(root.getString("info")).setTitle("Error");

          // Finish activity once OKAY button is clicked

          dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              if (dialog != null) {
                dismissDialog(dialog);
              }
              Intent returnIntent = new Intent();
              setResult(RESULT_CANCELED, returnIntent);
              finish();
            }
          });
          AlertDialog dialog = dialogBuilder.create();
          dialog.show();
          dismissDialog(alertDialog);

        }
      } catch (JSONException je) {
        je.printStackTrace();
        showLinkError();
      } catch (Exception e) {
        e.printStackTrace();
        showLinkError();
      }
    }
  }

  /**
   * A failed link request or an unreadable reply: the loading dialog closes and the error dialog's
   * OK finishes the activity, as for a refused link.
   */
  private void showLinkError() {
    new AlertDialog.Builder(this).setMessage("Error loading video").setTitle("Error")
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
          }
        }).show();
    dismissDialog(alertDialog);
  }

  /**
   * Looks up the banner views again and reloads the banner the same way as onCreate, then hides
   * both views in landscape to match the full-screen layout.
   */
  private void renewAd() {
    mainApplication = ((WODApplication) getApplicationContext());
    adLinlay = (LinearLayout) findViewById(R.id.gad_bottom);
    nitvAdImageView = (ImageView) findViewById(R.id.nitvAdImageView);

    if (mainApplication.isNitvBannerAd()) {
      mainApplication.loadNitvBannerAd(this, adLinlay, SplashScreenActivity.adCodeNitvBanner,
          SplashScreenActivity.adCodeAdMobBanner, nitvAdImageView);
    } else {
      mainApplication.loadAdMobBannerAd(this, adLinlay, SplashScreenActivity.adCodeAdMobBanner);
    }

    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      adLinlay.setVisibility(LinearLayout.INVISIBLE);
      nitvAdImageView.setVisibility(ImageView.INVISIBLE);
    }
  }
}
