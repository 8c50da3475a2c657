/*
 * Plays a live TV channel stream in a SurfaceView, with a pager of related channels below it and
 * banner and interstitial ads around it. onCreate reads the chosen channel and the channel and
 * category lists from the launching Intent. A LiveChannelLoaderTask then downloads a JSON reply,
 * and its link field goes to loadStreamVideo; the MediaPlayer prepares asynchronously, and
 * onPrepared starts playback and closes the loading dialog. For login type 2 the link request goes
 * out at once; for other types it is sent when an interstitial ad closes or fails to load. Cast
 * session callbacks move playback to a receiver through loadRemoteMedia, and a Timer hides the
 * controller five seconds after playback starts.
 */
package com.norvivio.worldondemand.app;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.norvivio.worldondemand.app.adapter.RelatedPagerAdapter;
import com.norvivio.worldondemand.app.chromecast.ExpandedControlsActivity;
import com.norvivio.worldondemand.app.entity.Category;
import com.norvivio.worldondemand.app.entity.Content;
import com.norvivio.worldondemand.app.entity.LiveChannel;
import com.norvivio.worldondemand.app.mediacontroller.VideoControllerView;
import com.norvivio.worldondemand.app.util.AdUtil;
import com.norvivio.worldondemand.app.util.DownloadUtil;
import com.norvivio.worldondemand.app.util.Logger;
import com.norvivio.worldondemand.app.util.MultiLoginUtil;
import com.norvivio.worldondemand.app.util.RelatedContentSelectionResponder;
import com.norvivio.worldondemand.app.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own SurfaceHolder callback, MediaPlayer listener and
 * VideoControllerView.MediaPlayerControl. The controller therefore drives the current `player`
 * through the control methods further down, and those methods read the field each time, so they
 * follow the player whenever a channel switch replaces it.
 */
public class LiveTVPlayer extends AppCompatActivity implements
ActionBar.OnNavigationListener, RelatedContentSelectionResponder,
SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener,
VideoControllerView.MediaPlayerControl, MediaPlayer.OnCompletionListener{
	/**
	 * Bottom banner container. It is hidden in landscape, shown again in portrait, and filled
	 * again by renewAd on each configuration change.
	 */
	LinearLayout adLinlay;
	private View decorView;
	private RelativeLayout mainContainer;
	ImageView nitvAdImageView;

    /**
     * Keys of the Intent extras read in onCreate: the channel to play, the channel list, the
     * category list and a map of content lists that goes unchanged to the pager adapter.
     */
    public static final String CURRENT_CHANNEL = "SELECTED_CHANNEL";
    public static final String CHANNEL_LIST = "CHANNEL_LIST";
    public static final String CATEGORY_LIST = "CATEGORY_LIST";
    public static final String ALL_CONTENT_LIST = "ALL_CONTENT_LIST";
    
    private static final String TAG = "LIVETVPlayer";
    
    /**
     * Last stream link taken from a successful server reply. buildMediaInfo uses it as the Cast
     * content ID, so it stays null until the first successful reply arrives.
     */
    public String channelLink;
    public String subscriber;

    /**
     * Channel now shown or being loaded. loadSelectedContent replaces it, and onPrepared,
     * buildMediaInfo and the request URLs all read it.
     */
    private LiveChannel currentChannel;
    private HashMap<String, ArrayList<Content>> allChannelContent;
    private ArrayList<Content> liveChannelList;
    private ArrayList<Category> liveCategoryList;
    
    private VideoControllerView mController;
    private FrameLayout surfaceContainer;
    private ViewPager pager;
    private MediaPlayer player;
    private PagerAdapter mPagerAdapter;
    private PagerTabStrip mPagerTabStrip;
    private int prevIndex;
    
    private SurfaceView videoSurface;
    private SurfaceHolder videoHolder;

    private MultiLoginUtil multiLoginUtil;
    private SharedPreferences prefs;
    private AlertDialog alertDialog;

	/**
	 * Video height in portrait: one third of the screen height measured once in onCreate, which
	 * setPortraitLayout restores.
	 */
	private int height;
    /**
     * True while landscape is in effect or requested. onCreate sets it when the activity starts in
     * landscape, and toggleFullScreen flips it.
     */
    private boolean fullScreen=false;
    
    /**
     * Read from shared preferences. Login type 2 requests the link directly, other types go
     * through an interstitial first, and status 1 together with type 2 turns on the multi-login
     * checks.
     */
    private int loginType,loginStatus;
    
    /**
     * Parameter names and values handed to Util.hashQueryString for the signed v2 requests.
     * setChannelParam updates the chid value on a channel switch, so the hash is built from the
     * new channel id.
     */
    ArrayList<String> keys;
	HashMap<String, String> params;
    private WODApplication mainApplication;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    private CastSession mCastSession;
    private CastContext mCastContext;
    private MenuItem mediaRouteMenuItem;
    /**
     * Created on the main thread when the activity is constructed, so HideControllersTask can post
     * view changes back from the Timer thread.
     */
    private final Handler mHandler = new Handler();
    private boolean onApplicationReady = false;
    private boolean mControllersVisible;
    /**
     * Timer for the controller auto-hide. A cancelled java.util.Timer cannot schedule again, so
     * startControllersTimer always creates a new one.
     */
    private Timer mControllersTimer;
    private Timer mSeekbarTimer;
    /**
     * Local state used by updatePlayButton and updatePlaybackLocation, and by the Cast connect
     * handler to decide whether to hand playback over.
     */
    private PlaybackState mPlaybackState;
    private PlaybackLocation mLocation;
    private SessionManager mSessionManager;


    //Interstitial ads code
    private InterstitialAd interstitial;


    /**
     * Builds the screen, reads the launch extras, starts the link request for the chosen channel
     * and wires up Cast. The CURRENT_CHANNEL extra must be present, because its name is read
     * straight away for the title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tvplayer);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        decorView = getWindow().getDecorView();
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	// For example, a 1920-pixel-tall display gives a video height of 640 pixels.
    	height = displaymetrics.heightPixels / 3;

        mainContainer = (RelativeLayout) findViewById(R.id.main_container);
        prefs = this.getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE);
        loginType = prefs.getInt("LOGIN_TYPE", 0);
        loginStatus=prefs.getInt("LOGIN_STATUS", 0);
        // The loading dialog stays open until onPrepared or an error closes it.
        // setCancelable(true) lets the back key close it earlier.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Loading...");
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();


        subscriber = prefs.getString("SUBSCRIBER_ID", "");

        Logger.d(TAG, "Subscriber: " + subscriber);

        currentChannel = (LiveChannel) getIntent().getParcelableExtra(CURRENT_CHANNEL);

        getSupportActionBar().setTitle(currentChannel.getContentName());

        // Multi-login checks run only for status 1 with type 2. onPause and onDestroy test the
        // same condition before they touch multiLoginUtil.
        if (loginStatus==1 && loginType==2)
		{
			multiLoginUtil = new MultiLoginUtil(this);
			multiLoginUtil.setupMultipleLogin();
			multiLoginUtil.startMultiLoginCheck();
		}

        surfaceContainer = (FrameLayout) findViewById(R.id.videoSurfaceContainer);
        // Fixes the video area to one third of the screen height; setFullscreenLayout and
        // setPortraitLayout later change these same layout params.
        surfaceContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				height));

        pager = (ViewPager) findViewById(R.id.relatedContentPager);
        mPagerTabStrip = (PagerTabStrip) findViewById(R.id.related_pager_title_strip);
        mPagerTabStrip.setTabIndicatorColorResource(R.color.tab_strip_selected_indicator);

		videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
        videoHolder = videoSurface.getHolder();
        // Registering the callback lets surfaceCreated attach the new surface to the player once
        // the surface exists.
        videoHolder.addCallback(this);
        // Returns false so the touch still reaches other listeners after it has brought the
        // controller back.
        videoSurface.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!mControllersVisible)
					updateControllersVisibility(true);
				return false;
			}
		});
		
		mainApplication = (WODApplication)getApplicationContext();
		adLinlay = (LinearLayout)findViewById(R.id.gad_bottom);
		nitvAdImageView = (ImageView) findViewById(R.id.nitvAdImageView);
		// The application decides which banner network fills the bottom area.
		if(mainApplication.isNitvBannerAd()){
			mainApplication.loadNitvBannerAd(this,
					adLinlay, SplashScreenActivity.adCodeNitvBanner,
					SplashScreenActivity.adCodeAdMobBanner,nitvAdImageView);
		}else{
			mainApplication.loadAdMobBannerAd(this,
					adLinlay, SplashScreenActivity.adCodeAdMobBanner);
		}
		
		// Created without a data source; loadStreamVideo gives it the stream once the server reply
		// arrives.
		player = new MediaPlayer();

		mController = new VideoControllerView(this);
        
        liveChannelList = getIntent().getParcelableArrayListExtra(CHANNEL_LIST);
        liveCategoryList = getIntent().getParcelableArrayListExtra(CATEGORY_LIST);
        allChannelContent = (HashMap<String, ArrayList<Content>>) getIntent().getSerializableExtra(ALL_CONTENT_LIST);

        prevIndex = 0;
        String curChannelCategory = currentChannel.getContentCategory();
        // Finds the pager page of the current channel's category. For example, with category
        // prefixes A, B and C and a channel in B, ix ends at 1. When no prefix matches, ix ends
        // equal to the number of categories.
        int ix=0;
        for(Category category: liveCategoryList){
            if(category.getCategoryPrefix().equals(curChannelCategory)){
                break;
            }
            ix++;
        }
        Logger.i(TAG, "ix: " + ix);
        
        // The signed request hashes these two parameters, device key and channel id, together with
        // the stored server time offset.
        keys = new ArrayList<String>();
		keys.add("dev");
		keys.add("chid");
		
		params = new HashMap<String, String>();
		params.put("dev", prefs.getString("DEVICE_KEY", ""));
		params.put("chid", currentChannel.getContentId()+"");
		Logger.i(TAG, params.toString());

        // The pager is set up only when a non-empty channel list was passed; otherwise it stays
        // without an adapter.
        if(liveChannelList!=null && liveChannelList.size()>0){
            mPagerAdapter = new RelatedPagerAdapter(getSupportFragmentManager(), this,
                    allChannelContent, liveCategoryList, currentChannel, subscriber);
            pager.setAdapter(mPagerAdapter);
            pager.setCurrentItem(ix, true);
        }
        
        // Type 2 asks the v2 endpoint for the link straight away and then chooses the starting
        // state: Cast if a session is connected, local playing if the shouldStart extra is true,
        // otherwise idle.
        if (loginType==2)
		{
			new LiveChannelLoaderTask().execute(
					Util.getBaseUrl() + "v2/link_live_channel.jsp?chid="
							+ currentChannel.getContentId() +"&userid="+subscriber+"&uid="+ prefs.getString("DEVICE_KEY", "")+"&"+
							Util.hashQueryString(keys,params,
		    						prefs.getLong("SERVER_TIME_OFFSET",0)));
			
			boolean shouldStartPlayback;
			// Defaults to false when the extra is absent, which leads to the idle branch.
			shouldStartPlayback = getIntent().getBooleanExtra("shouldStart", false);
			Logger.d(TAG, "shouldStartPlayback " + shouldStartPlayback);
			if (mCastSession != null && mCastSession.isConnected()) {
				player.stop();
				updatePlaybackLocation(PlaybackLocation.REMOTE);
				loadRemoteMedia(0, true);
			} else if (shouldStartPlayback) {
				mPlaybackState = PlaybackState.PLAYING;
				updatePlaybackLocation(PlaybackLocation.LOCAL);
				updatePlayButton(mPlaybackState);
				player.start();
				startControllersTimer();
			} else {
				if (mCastSession != null && mCastSession.isConnected()) {
					updatePlaybackLocation(PlaybackLocation.REMOTE);
				} else {
					updatePlaybackLocation(PlaybackLocation.LOCAL);
				}
				mPlaybackState = PlaybackState.IDLE;
				updatePlayButton(mPlaybackState);
			}
 			
		}else{
			// Other login types request the link only from the ad callbacks. When an ad loads, it
			// is shown and the stream waits until the user closes it; when loading fails, the
			// request is sent at once.
			interstitial = new InterstitialAd(this);
	        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	        AdRequest adRequest = AdUtil.getAdRequest();
	        interstitial.loadAd(adRequest);
	        interstitial.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
	              displayInterstitial();
	            }
	            
	            @Override
	            public void onAdClosed(){
	            	new LiveChannelLoaderTask().execute(
          					Util.getBaseUrl() + "v2/link_live_channel.jsp?chid="
          						+ currentChannel.getContentId() +"&userid=14+"+subscriber+"&uid="+ prefs.getString("DEVICE_KEY", "")+"&"+
          						Util.hashQueryString(keys,params,
		    								prefs.getLong("SERVER_TIME_OFFSET",0)));
	            }
	            
	            @Override
	            public void onAdFailedToLoad(int errorCode)
	            {
	            	// The failure path calls the older endpoint with channel_id, a time value and
	            	// the device key instead of the hashed query string.
	            	new LiveChannelLoaderTask().execute(
	    					Util.getBaseUrl() + "link_live_channel.jsp?channel_id="
	    							+ currentChannel.getContentId() + "&userid=14+"+subscriber+
	    							"&t="+Util.getCurrentTime()+"&key=" + prefs.getString("DEVICE_KEY", ""));
	            }
	            
	        });
		}
        
        // An activity started in landscape goes straight to the full-screen layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	        Logger.d(TAG,"is in landscape");

	        fullScreen=true;
		    setFullscreenLayout();
	    }
        // The listener must exist before onResume registers it with the session manager, and
        // onResume runs after onCreate.
        setupCastListener();
        mCastContext = CastContext.getSharedInstance(this);
        mCastContext.registerLifecycleCallbacksBeforeIceCreamSandwich(this,savedInstanceState);
        // Picks up a Cast session that is already running so later checks can see it.
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
    }



    /**
     * Adds the Cast button to the inflated menu so the user can pick a receiver.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.navigation_drawer, menu);
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                menu,
                R.id.media_route_menu_item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow simply closes this player.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning false leaves action-bar navigation events unhandled.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        return false;
    }

    /**
     * Called when a related channel is picked. Picking the channel that is already current only
     * shows a toast. Otherwise the old player is stopped and released, a new one is attached to
     * the existing surface, and the link request is sent again with the same login-type split as
     * onCreate.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void loadSelectedContent(Content content) {
        final String subscriber = prefs.getString("SUBSCRIBER_ID", "");
        Logger.d(TAG, "S4: " + subscriber);
        if (content.getContentId() != currentChannel.getContentId()) {
            currentChannel = (LiveChannel) content;
            // Must run before the request below so the hashed query covers the new channel id.
            setChannelParam(currentChannel.getContentId());
            Log.d(TAG, currentChannel.toString());
            player.stop();
            player.release();

            // The surface already exists, so the new player is attached to it here rather than
            // waiting for surfaceCreated.
            player = new MediaPlayer();
			player.setDisplay(videoHolder);
            
            videoHolder = videoSurface.getHolder();
            videoHolder.addCallback(this);
            // Reopens the loading dialog, which onPrepared or an error closes again.
            alertDialog.show();
            
            if (loginType==2)
			{
            	new LiveChannelLoaderTask().execute(
    					Util.getBaseUrl() + "v2/link_live_channel.jsp?chid="
    							+ currentChannel.getContentId() +"&userid="+ subscriber +"&uid="+ prefs.getString("DEVICE_KEY", "")+"&"+
    							Util.hashQueryString(keys,params,
    		    						prefs.getLong("SERVER_TIME_OFFSET",0)));
			}else{
				// Here both ad outcomes send the signed v2 request, unlike the fallback endpoint
				// used in onCreate.
				interstitial = new InterstitialAd(this);
		        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		        AdRequest adRequest = new AdRequest.Builder().build();
		        interstitial.loadAd(adRequest);
		        interstitial.setAdListener(new AdListener() {
		            @Override
		            public void onAdLoaded() {
		              displayInterstitial();
		            }
		            
		            @Override
		            public void onAdClosed(){
		            	new LiveChannelLoaderTask().execute(
		            			Util.getBaseUrl() + "v2/link_live_channel.jsp?chid="
        							+ currentChannel.getContentId() +"&userid=14+"+subscriber+"&uid="+ prefs.getString("DEVICE_KEY", "")+"&"+
        							Util.hashQueryString(keys,params,
	    								prefs.getLong("SERVER_TIME_OFFSET",0)));
		            }
		            
		            @Override
		            public void onAdFailedToLoad(int errorCode)
		            {
		            	new LiveChannelLoaderTask().execute(
		            			Util.getBaseUrl() + "v2/link_live_channel.jsp?chid="
        							+ currentChannel.getContentId() +"&userid=14+"+subscriber+"&uid="+ prefs.getString("DEVICE_KEY", "")+"&"+
        							Util.hashQueryString(keys,params,
        		    						prefs.getLong("SERVER_TIME_OFFSET",0)));
		            }
		        });
			}
			
                       
        } else {
            Toast.makeText(this, "This channel is already playing", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Keeps the hashed parameter set in step with the channel being requested.
     */
    private void setChannelParam(int chid) {
		params.put("chid",chid+"");
	}
    
    /**
     * The state is set to PLAYING before preparation finishes, which hides the loading dialog and
     * starts the controller auto-hide timer. setDataSource is valid only on a player in the idle
     * state, so each new link needs a fresh MediaPlayer. An exception shows the same error dialog
     * as a playback error.
     */
    private void loadStreamVideo(String streamLink) {
        try {
        	mPlaybackState = PlaybackState.PLAYING;
            updatePlaybackLocation(PlaybackLocation.LOCAL);
            updatePlayButton(mPlaybackState);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
        	player.setDataSource(this, Uri.parse(streamLink));
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            player.setOnCompletionListener(this);
            // Returns at once; onPrepared or onError follows on the main thread when preparation
            // finishes.
            player.prepareAsync(); 
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (SecurityException e) {
            e.printStackTrace();
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IOException e) {
            e.printStackTrace();
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Touches that no view consumes bring the controller back. Returning false leaves the event
     * otherwise unhandled.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		mController.show();
		return false;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
		Logger.i(TAG, "Surface changed");
	}

	/**
	 * Attaches the new surface to whichever player is current at this moment.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		Logger.i(TAG, "Surface created");
		player.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		Log.d(TAG, "Surface destroyed");
	}

	/**
	 * The controller is bound and anchored only once the stream is ready, so its position and
	 * duration reads reach a prepared player.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		mController.setMediaPlayer(this);
        mController.setAnchorView(surfaceContainer);
		player.start();
		// Resets the title, since a channel switch may have replaced currentChannel.
		getSupportActionBar().setTitle(currentChannel.getContentName());
		alertDialog.dismiss();
	}

	/**
	 * Shows an error dialog whose OK button returns RESULT_CANCELED and finishes the activity. It
	 * is also called directly from the catch blocks with MEDIA_ERROR_UNKNOWN. Returning true tells
	 * MediaPlayer the error was handled, so it does not also call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{	
		Logger.i(TAG,what+" "+extra);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Error loading video").setTitle("Error");
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog close is delayed by three seconds, but finish runs right away.
				if(dialog!=null)
					dismissDialog(dialog);
				Intent returnIntent=new Intent();
        	    setResult(RESULT_CANCELED, returnIntent);
        	    finish();		
			}
		});
        AlertDialog dialog = builder.create();
        dialog.show();

	    return true;
	}
	
	/**
	 * A live stream reaching its end only logs; no restart is attempted.
	 */
	@Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    	Log.d(TAG, "setOnCompletionListener()");
    }

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		mController.setAnchorView(surfaceContainer);
	}
	
	/**
	 * Hides the status bar, action bar and ads and stretches the video container across the
	 * display. Width is the display width plus the title bar height, and the top margin is that
	 * height scaled by height over width and halved with integer division. For example, 56 with
	 * 1080 by 1920 gives 56*1080/1920 = 31, then 15.
	 */
	private void setFullscreenLayout(){
		View decorView = getWindow().getDecorView();
		// Hide the status bar.
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
		// Hide the action bar.
		getSupportActionBar().hide();
		
        mainContainer.setBackgroundColor(getResources().getColor(R.color.black_background));
        adLinlay.setVisibility(LinearLayout.INVISIBLE);
        nitvAdImageView.setVisibility(LinearLayout.INVISIBLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
        params.height = metrics.heightPixels;
        params.width = metrics.widthPixels+getTitlebarHeight();

        params.setMargins(0, (getTitlebarHeight()*metrics.heightPixels/metrics.widthPixels)/2, 0, 0);
        surfaceContainer.setLayoutParams(params);
	}
	
	/**
	 * Reverses setFullscreenLayout: the system UI and action bar are visible again, the ads are
	 * visible, and the container returns to full width, the saved height and zero margins.
	 */
	private void setPortraitLayout(){
		View decorView = getWindow().getDecorView();
		// Show the status bar.
		int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
		decorView.setSystemUiVisibility(uiOptions);
		// Show the action bar.
		getSupportActionBar().show();
		// setFlags with a zero value and the FLAG_FULLSCREEN mask clears that flag.
		getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mainContainer.setBackgroundColor(getResources().getColor(R.color.white_background));
		
		adLinlay.setVisibility(LinearLayout.VISIBLE);
		nitvAdImageView.setVisibility(LinearLayout.VISIBLE);

		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
        params.setMargins(0, 0, 0, 0);
        Logger.i(TAG, height+" ");
        surfaceContainer.setLayoutParams(params);
	}
	
	/**
	 * Reloads the banner on every configuration change, then switches layout by orientation.
	 * Orientations other than landscape and portrait leave the layout as it is.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		renewAd();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setFullscreenLayout();
		} 
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			Logger.i(TAG, "IN PORTRAIT");
            setPortraitLayout();                
		}
	}
	
	/**
	 * Shows the interstitial only if it has finished loading; otherwise nothing happens.
	 */
	public void displayInterstitial() {
	    if (interstitial.isLoaded()) {
	      interstitial.show();
	    }
	}
	
	/**
	 * Treats the top of the visible display frame as the status bar height and subtracts it from
	 * the top of the content view. For example, a content top of 136 and a frame top of 80 give
	 * 56.
	 */
	private int getTitlebarHeight() {
	    Rect rectangle= new Rect();
	    decorView.getWindowVisibleDisplayFrame(rectangle);
	    int statusBarHeight= rectangle.top;        
	    int contentViewTop= 
	    getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
	    return contentViewTop - statusBarHeight;
	}
	
	/**
	 * Stops the controller timer and releases the player. Multi-login checks stop under the same
	 * condition that started them.
	 */
	@Override
	protected void onDestroy() 
	{
        Log.d(TAG, "onDestroy() is called");
        stopControllersTimer();
       	stopTrickplayTimer();
        super.onDestroy();
		player.stop();
		player.release();
		
		if (loginStatus==1 && loginType==2)
				multiLoginUtil.stopMultiLoginCheck();
	}
	
	/**
	 * Cast session events are ignored while paused; onResume registers the listener again.
	 */
	@Override
	protected void onPause() 
	{
        super.onPause();
        mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);

		if (loginStatus==1 && loginType==2)
		{
				multiLoginUtil.stopMultiLoginCheck();
				Logger.d(TAG, "Timer stopped");
		}
	}
	
	/**
	 * The Cast listener is registered and the playback location refreshed before super.onResume.
	 * The multi-login helper is created if missing and set up again only when its timer is not
	 * already set.
	 */
	@Override
	protected void onResume() 
	{
        mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
        if (mCastSession != null && mCastSession.isConnected()) {
            updatePlaybackLocation(PlaybackLocation.REMOTE);
        } else {
            updatePlaybackLocation(PlaybackLocation.LOCAL);
        }
        super.onResume();

		if (loginStatus==1 && loginType==2)
		{
				if (multiLoginUtil == null)
					multiLoginUtil = new MultiLoginUtil(this);
				if (!multiLoginUtil.isTimerSet())
					multiLoginUtil.setupMultipleLogin();
				multiLoginUtil.startMultiLoginCheck();
				Logger.d(TAG, "Timer re-started");
		}
	}
	
	/**
	 * Runs on the Timer thread, so the view changes are posted to mHandler to run on the main
	 * thread.
	 */
	private class HideControllersTask extends TimerTask {
		@Override
		public void run() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					updateControllersVisibility(false);
					mControllersVisible = false;
				}
			});
		}
	}
	
	/**
	 * Downloads the link reply on a background thread and handles it on the main thread. A success
	 * reply must carry a link; a failure reply carries its message in info or reason.
	 */
	private class LiveChannelLoaderTask extends AsyncTask<String, Void, String> 
	{
		@Override
		protected String doInBackground(String... urls) 
		{
			DownloadUtil dUtil = new DownloadUtil(urls[0]);
			Logger.d(TAG, urls[0]);
			// Surrounding whitespace is trimmed so the JSON parser gets only the object text.
			return dUtil.downloadStringContent().trim();
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			Logger.i(TAG, "Result: " + result);
	    	try 
	    	{
	    		// A reply that is not JSON, or that lacks success or link, throws JSONException
	    		// and ends in the generic video error dialog.
	    		JSONObject root = new JSONObject(result);
	    		boolean success = root.getBoolean("success");
	    		if (success) 
	    		{
		    		String link = root.getString("link");
		    		Logger.d(TAG, link);

		            // point the player to selected channel content link
		            channelLink = link;
		            loadStreamVideo(link);
	    		}
	    		else
	    		{
	    			AlertDialog.Builder builder = new AlertDialog.Builder(LiveTVPlayer.this);
	    			String msg;
	    			// "info" is preferred and "reason" is the fallback. If neither is present, the
	    			// JSONException is caught below and shows the video error dialog.
	    			try {
	    				msg = root.getString("info");
	    			} catch (Exception e) {
	    				msg = root.getString("reason");
	    			}
		            builder.setMessage(msg).setTitle("Error");
		            builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(dialog!=null)
								dismissDialog(dialog);
							Intent returnIntent=new Intent();
			        	    setResult(RESULT_CANCELED, returnIntent);
			        	    finish();
						}
					});
		            AlertDialog dialog = builder.create();
				    dialog.show();
		            // The loading dialog closes three seconds after the error dialog appears.
		            dismissDialog(alertDialog);
	    		}
			} 
	    	catch (JSONException je) 
	    	{
	    		je.printStackTrace();
	    		// The loading dialog closes at once here, before the generic error dialog is
	    		// shown.
	    		alertDialog.dismiss();
	    		onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			} 
	    	catch (Exception e) 
	    	{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts the dismiss three seconds later on a Handler tied to the calling thread's looper.
	 * Calls made with an AlertDialog value pick this overload because it is the more specific one.
	 */
	@SuppressWarnings("deprecation")
	private void dismissDialog(final AlertDialog dialog){//Cancel dialog after delay
		  Handler handler = new Handler(); 
		    handler.postDelayed(new Runnable() { 
		         public void run() { 	          
		        	 dialog.dismiss();		        	 
		         } 
		    }, 3000); 
	}
	
	/**
	 * Same three-second delayed dismiss for the DialogInterface handed to button click listeners.
	 */
	private void dismissDialog(final DialogInterface dialog){//Cancel dialog after delay
		  Handler handler = new Handler(); 
		    handler.postDelayed(new Runnable() { 
		         public void run() { 	          
		        	 dialog.dismiss();		        	 
		         } 
		    }, 3000); 
	}


    /**
     * The controller always offers pause and both seek directions, and it always reads a buffer
     * percentage of 0.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Position, duration, playing state, pause, seek and start all go straight to the current
     * player.
     */
    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void seekTo(int i) {
        player.seekTo(i);

    }

    @Override
    public void start() {
        Logger.i(TAG, "Started");
        player.start();
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Requesting an orientation also locks the activity to it. The layout change itself follows in
     * onConfigurationChanged.
     */
    @Override
    public void toggleFullScreen() {
        Logger.d(TAG, "Toggle Fullscreen");
        if (isFullScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fullScreen=false;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            fullScreen=true;
        }
    }
	
	/**
	 * Looks up the banner views again and reloads the banner. In landscape the banner stays
	 * invisible so it does not cover the full-screen video.
	 */
	private void renewAd(){
		mainApplication = (WODApplication) getApplicationContext();
		adLinlay = (LinearLayout)findViewById(R.id.gad_bottom);
		nitvAdImageView = (ImageView) findViewById(R.id.nitvAdImageView);
		if(mainApplication.isNitvBannerAd()){
			mainApplication.loadNitvBannerAd(this, adLinlay,
					SplashScreenActivity.adCodeNitvBanner,
					SplashScreenActivity.adCodeAdMobBanner,nitvAdImageView);
		}else{
			mainApplication.loadAdMobBannerAd(this, adLinlay,SplashScreenActivity.adCodeAdMobBanner);
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			adLinlay.setVisibility(LinearLayout.INVISIBLE);
			nitvAdImageView.setVisibility(LinearLayout.INVISIBLE);
		}
	}

    /**
     * Local playback states that decide dialog, surface and controller visibility in
     * updatePlayButton.
     */
    public enum PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    /**
     * Whether video plays on this device or on a Cast receiver.
     */
    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    
    /**
     * Session starts and resumes hand playback to the receiver. Ended and failed sessions go to
     * onApplicationDisconnected, and the remaining events are ignored.
     */
    private void setupCastListener() {
    	mSessionManagerListener = new SessionManagerListener<CastSession>() {
    		
    		@Override
    		public void onSessionEnded(CastSession session, int error) {
    			Logger.d(TAG,"onSessionEnded");
    			onApplicationDisconnected();
    		}

    		@Override
    		public void onSessionResumed(CastSession session, boolean wasSuspended) {
    			onApplicationConnected(session);
    		}

    		@Override

    		public void onSessionResumeFailed(CastSession session, int error) {
    			onApplicationDisconnected();
    		}

    		@Override
    		public void onSessionStarted(CastSession session, String sessionId) {
    			onApplicationConnected(session);
    		}

    		@Override
    		public void onSessionStartFailed(CastSession session, int error) {
    			onApplicationDisconnected();
    		}

    		@Override

    		public void onSessionStarting(CastSession session) {
    		}

    		@Override

    		public void onSessionEnding(CastSession session) {
    		}

    		@Override
    		public void onSessionResuming(CastSession session, String sessionId) {
    		}

    		@Override

    		public void onSessionSuspended(CastSession session, int reason) {
    		}

    		// When the stream is playing locally, the player pauses and the channel is cast from
    		// position 0 with autoplay; the early return skips the button update. In every other
    		// state playback is marked idle and remote.
    		private void onApplicationConnected(CastSession castSession) {
    			mCastSession = castSession;

    			if (currentChannel != null) {
    				Logger.d(TAG,"current channel not null");
    				if (mPlaybackState == PlaybackState.PLAYING) {
    					Logger.d(TAG,"mPlaybackstate playing");
    					player.pause();
    					loadRemoteMedia(0, true);
    					return;
    				} 
    				else 
    				{
    					mPlaybackState = PlaybackState.IDLE;
    					updatePlaybackLocation(PlaybackLocation.REMOTE);
    				}
    			}
    			updatePlayButton(mPlaybackState);
    			invalidateOptionsMenu();
    		}

    		private void onApplicationDisconnected() {
    			Logger.d(TAG, "onApplicationDisconnected");
    		}
    	};
    }
    
    /**
     * The controller is hidden while a Cast session is connected or connecting. IDLE also hides
     * the controller and the video surface, PLAYING shows the surface again, and BUFFERING shows
     * the loading dialog.
     */
    private void updatePlayButton(PlaybackState state) {
        Log.d(TAG, "Controls: PlayBackState: " + state);
        // A session that is still connecting also counts, so the local controller hides as soon as
        // a receiver is being joined.
        boolean isConnected = (mCastSession != null)
                && (mCastSession.isConnected() || mCastSession.isConnecting());
        mController.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        switch (state) {
            case PLAYING:
            	alertDialog.hide();
            	videoSurface.setVisibility(View.VISIBLE);
                break;
            case IDLE:
            	mController.setVisibility(View.GONE);
            	videoSurface.setVisibility(View.INVISIBLE);
                break;
            case PAUSED:
            	alertDialog.hide();
                break;
            case BUFFERING:
            	alertDialog.show();
                break;
            default:
                break;
        }

    }
    
    /**
     * Locally, the auto-hide timer runs only while playing or buffering and is stopped otherwise.
     * For a remote location the timer stops and the controller hides.
     */
    private void updatePlaybackLocation(PlaybackLocation location) {
        mLocation = location;
        if (location == PlaybackLocation.LOCAL) {
            if (mPlaybackState == PlaybackState.PLAYING
                    || mPlaybackState == PlaybackState.BUFFERING) {
            	startControllersTimer();
            } else {
            	stopControllersTimer();
            }
        } else {
            stopControllersTimer();
            updateControllersVisibility(false);
        }
    }

    /**
     * Cancels any pending hide but keeps the Timer reference; a later start replaces it.
     */
    private void stopControllersTimer() {
    	Logger.d(TAG, "stopControllersTimer");
        if (mControllersTimer != null) {
        	mControllersTimer.cancel();
        }
    }
    
    private void stopTrickplayTimer() {
        Log.d(TAG, "Stopped TrickPlay Timer");
    }
    
    /**
     * Any pending hide is cancelled first. When not casting, the controller hides 5000 ms later
     * unless this is called again in the meantime.
     */
    private void startControllersTimer() {
        if (mControllersTimer != null) {
        	mControllersTimer.cancel();
        }
        // end Timer if cast is playing
        if(mLocation!=PlaybackLocation.REMOTE){
        	Logger.d(TAG, "startControllersTimer");
        	mControllersTimer = new Timer();
        	mControllersTimer.schedule(new HideControllersTask(), 5000);
        }
    }
    
    /**
     * Showing also brings back the action bar, while hiding leaves the action bar as it is.
     */
    private void updateControllersVisibility(boolean show) {
        if (show) {
            getSupportActionBar().show();
            mController.setVisibility(View.VISIBLE);
        } else {
        	mController.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Returns silently when there is no session or media client. A one-shot listener opens the
     * expanded Cast controls on the first status update and then removes itself.
     */
    private void loadRemoteMedia(int position, boolean autoPlay) {
        if (mCastSession == null) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                Intent intent = new Intent(LiveTVPlayer.this, ExpandedControlsActivity.class);
                startActivity(intent);
                remoteMediaClient.removeListener(this);
            }

            @Override
            public void onMetadataUpdated() {
            }

            @Override
            public void onQueueStatusUpdated() {
            }

            @Override
            public void onPreloadStatusUpdated() {
            }

            @Override
            public void onSendingRemoteMediaRequest() {
            }

			@Override
			public void onAdBreakStatusUpdated() {
			}
        });
        remoteMediaClient
                .load(buildMediaInfo(), autoPlay, position);
    }
    
    /**
     * Describes the live stream for the receiver: channelLink as content ID, live stream type, the
     * HLS MIME type, and movie-type metadata holding the channel name and logo image.
     */
    private MediaInfo buildMediaInfo() {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, currentChannel.getContentName());
        movieMetadata.addImage(new WebImage(Uri.parse(currentChannel.getContentLogo())));
        Logger.d(TAG,"url "+channelLink);

        return new MediaInfo.Builder(channelLink)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType("application/x-mpegurl")
                .setMetadata(movieMetadata)
                .build();
    }
}
