/*
 * Hosts the app's navigation drawer and its content area. onCreate reads LAUNCH_KEY to choose
 * whether Live or Movies appears first. When the network check passes, it loads DrawerFragment
 * into the drawer, wires an ActionBarDrawerToggle, and sends that first choice through
 * onNavigationItemSelected, the same handler drawer clicks use. That handler matches the item name
 * without regard to case and either swaps a fragment into content_frame or starts another
 * activity. onContentSelected sends logged-out users to LoginActivity and otherwise opens the
 * movie or channel player, passing the lists as extras; the Cast context is set up on every
 * onCreate, online or not.
 */
package com.norvivio.worldondemand.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import com.facebook.CallbackManager;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvivio.worldondemand.app.entity.Category;
import com.norvivio.worldondemand.app.entity.Content;
import com.norvivio.worldondemand.app.entity.LiveChannel;
import com.norvivio.worldondemand.app.entity.Movie;
import com.norvivio.worldondemand.app.entity.NavigationItem;
import com.norvivio.worldondemand.app.fragments.DrawerFragment;
import com.norvivio.worldondemand.app.fragments.LiveChannelFragment;
import com.norvivio.worldondemand.app.fragments.MoviesListFragment;
import com.norvivio.worldondemand.app.fragments.SettingsFragment;
import com.norvivio.worldondemand.app.util.ContentSelectionResponder;
import com.norvivio.worldondemand.app.util.Links;
import com.norvivio.worldondemand.app.util.Logger;
import com.norvivio.worldondemand.app.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements DrawerFragment.OnDrawerItemSelectedListener,
                                                        ContentSelectionResponder {
    private static final String TAG = "MainActivity";

    private int initState = 0;

    // declare drawer layout
    private DrawerLayout mDrawerLayout;
    /**
     * Frame holding DrawerFragment; it is the view passed to isDrawerOpen and closeDrawer.
     */
    private FrameLayout mDrawerView;
    /**
     * Title shown while the drawer is closed; onNavigationItemSelected sets it to the chosen
     * section or to the app name.
     */
    private CharSequence mTitle;
    /**
     * Title shown while the drawer is open, taken once from the activity title.
     */
    private CharSequence mDrawerTitle;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Receives every activity result forwarded from onActivityResult.
     */
    private CallbackManager callbackManager;
    /**
     * Launch section read from the intent; any value other than LAUNCH_LIVE_TV ends up showing
     * Movies.
     */
    private int curFragment;
    /**
     * Intent extra callers set to pick the first section; when it is absent, LAUNCH_LIVE_TV is
     * used.
     */
    public static final String LAUNCH_KEY = "LAUNCH_KEY";

    public static final int LAUNCH_LIVE_TV = 0;
    /**
     * Equals 1.
     */
    public static final int LAUNCH_MOVIE = LAUNCH_LIVE_TV + 1;
    /**
     * Kept in a field so the button listeners can dismiss it; replaced each time
     * displayFacebookLikeView runs.
     */
    private Dialog dialog;

    // Chromecast session.
    private CastContext mCastContext;
    /**
     * The session current at creation, or null when nothing is being cast.
     */
    private CastSession mCastSession;
    // Menu item to cast the video.
    private MenuItem mediaRouteMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation_drawer);

        // which section to show first
        curFragment = getIntent().getIntExtra(LAUNCH_KEY, LAUNCH_LIVE_TV);
        callbackManager = CallbackManager.Factory.create();

        // check if there is internet connection
        if(NetworkUtil.isInternetAvailable(this)) {
            // clear image cache
            UrlImageViewHelper.cleanup(getApplicationContext(), DateUtils.HOUR_IN_MILLIS);

            // set the app title and drawer title
            mTitle = mDrawerTitle = getTitle();

            // this is the drawer on far left side
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            // load the drawer fragment list item
            loadDrawerFragment(0);
            // findViewById returns null when the inflated layout has no drawer_layout view; then
            // no shadow, action bar toggle or drawer listener is set up.
            if (mDrawerLayout != null) {
                // set a custom shadow that overlays the main content when the drawer opens
                mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
                // enable ActionBar app icon to behave as action to
                // toggle nav drawer
                final ActionBar actionBar = getSupportActionBar();
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                // ActionBarDrawerToggle ties together the proper interactions
                // between the sliding drawer and the action bar app icon
                mDrawerToggle = new ActionBarDrawerToggle(
                        this,                  /* host Activity */
                        mDrawerLayout,         /* DrawerLayout object */
                        R.string.drawer_open,  /* "open drawer" description for accessibility */
                        R.string.drawer_close  /* "close drawer" description for accessibility */
                ) {
                    public void onDrawerClosed(View view) {
                        super.onDrawerClosed(view);
                        // Closing shows the chosen section's title and opening shows mDrawerTitle;
                        // invalidateOptionsMenu makes the system call onPrepareOptionsMenu again.
                        actionBar.setTitle(mTitle);
                        // refresh the options menu
                        invalidateOptionsMenu();
                    }

                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        actionBar.setTitle(mDrawerTitle);
                        // refresh the options menu
                        invalidateOptionsMenu();
                    }
                };
                // open the drawer initially
                mDrawerLayout.openDrawer(Gravity.LEFT);
                //set the drawer listener
                mDrawerLayout.setDrawerListener(mDrawerToggle);

                // Drawer view
                mDrawerView = (FrameLayout) findViewById(R.id.headline_fragment);
            }

            // display initial content
            if (curFragment == LAUNCH_LIVE_TV) {
                // Uses the same handler as drawer clicks, so the content fragment is placed and
                // the drawer, opened just above, is closed again; mDrawerView is already assigned
                // at this point.
                onNavigationItemSelected(new NavigationItem("Live", LiveChannelFragment.class));
            }
            else {
                onNavigationItemSelected(new NavigationItem("Movies", MoviesListFragment.class));
            }

        }

        // for chromecast
        mCastContext = CastContext.getSharedInstance(this);
        mCastContext.registerLifecycleCallbacksBeforeIceCreamSandwich(this, savedInstanceState);
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mDrawerToggle is only created when mDrawerLayout is non-null, so this one check guards
        // both.
        if (mDrawerLayout != null)
            // Sync the toggle state after onRestoreInstanceState has occurred.
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerLayout != null)
            // Pass any configuration change to the drawer toggles
            mDrawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ActionBarDrawerToggle will take care of this.
        return (mDrawerLayout != null && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mDrawerLayout != null){
            boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerView);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true lets the menu be shown; no menu resource is inflated here.
        return true;
    }

    /**
     * Load the drawer list fragment into the drawer
     */
    private void loadDrawerFragment(int position) {
        Fragment fragment = new DrawerFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace removes whatever fragment was in headline_fragment; commit is asynchronous, so
        // the fragment attaches after this method returns.
        fragmentManager.beginTransaction()
                .replace(R.id.headline_fragment, fragment).commit();

        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    public void onNavigationItemSelected(NavigationItem navigationItem) {
        // Reset to the app name first, so names that start an activity, or match nothing, leave
        // that as the title.
        mTitle = getResources().getString(R.string.app_name);
        String item = navigationItem.getNavigationName();
        Logger.d(TAG, item);
        Fragment fragment = null;
        Bundle args = new Bundle();
        // Matching ignores case, so the "Live" item built in onCreate matches here; only live,
        // movies and settings produce a fragment, while the other branches start activities and
        // leave fragment null.
        if("live".equalsIgnoreCase(item)){
            fragment = new LiveChannelFragment();
            mTitle = item;
        } else if("movies".equalsIgnoreCase(item)){
            fragment = new MoviesListFragment();
            mTitle = item;
        } else if("settings".equalsIgnoreCase(item)){
            fragment = new SettingsFragment();
            mTitle = item;
        } else if("login".equalsIgnoreCase(item)){
            launchView(navigationItem.getNavigationTargetClass());
        } else if("subscribe".equalsIgnoreCase(item)){
            Intent intent = new Intent(this, SimpleWebViewActivity.class);
            intent.putExtra("LINK_TO_LOAD", Links.getLink(this, R.string.subscription_link));
            startActivity(intent);
        } else if("renew".equalsIgnoreCase(item)){
            Intent intent = new Intent(this, SimpleWebViewActivity.class);
            intent.putExtra("LINK_TO_LOAD", Links.getLink(this, R.string.login_link));
            startActivity(intent);
        }

        if (fragment != null) {
            fragment.setArguments(args);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment).commit();
        }

        // Runs whichever branch matched, including an unknown name, so a selection always closes
        // the drawer when one exists.
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mDrawerView);
    }

    /**
     * Opens the player for the selected content, or the login screen when the user is not logged in
     */
    @Override
    public void onContentSelected(Content content, ArrayList<Content> contentList, ArrayList<Category> categoryList, HashMap<String, ArrayList<Content>> allContent, Context con, int loginStatus) {
        // Activities are started from the passed Context con, not from this activity; content that
        // is neither a Movie nor a LiveChannel opens nothing.
        if (loginStatus == 0) {
            //display login activity
            Intent loginIntent = new Intent(con, LoginActivity.class);
            con.startActivity(loginIntent);
        }
        else {
            //display content
            if (content instanceof Movie) {
                Intent movieIntent = new Intent(con, MovieDetailsActivity.class);
                movieIntent.putExtra("shouldStart", true);
                movieIntent.putExtra("selected_movie", (Movie) content);
                // The two targets use different extra keys, lower case here and upper case for
                // channels, and the map is sent as a Serializable extra; receivers must read the
                // matching names.
                movieIntent.putParcelableArrayListExtra("category_movie_list", contentList);
                movieIntent.putParcelableArrayListExtra("category_list", categoryList);
                movieIntent.putExtra("all_content_list", allContent);
                con.startActivity(movieIntent);
            } else if (content instanceof LiveChannel) {
                Intent channelIntent = new Intent(con, LiveTVPlayer.class);
                channelIntent.putExtra("shouldStart", true);
                channelIntent.putExtra("SELECTED_CHANNEL", (LiveChannel) content);
                channelIntent.putParcelableArrayListExtra("CHANNEL_LIST", contentList);
                channelIntent.putParcelableArrayListExtra("CATEGORY_LIST", categoryList);
                channelIntent.putExtra("ALL_CONTENT_LIST", allContent);
                con.startActivity(channelIntent);
            }
        }
    }

    private void launchView(Class clazz) {
        Intent intent = new Intent(this, clazz);
        // Only PremiumLoginActivity gets task-clearing flags, so this activity is dropped behind
        // it; other targets open on top of the current stack.
        if (clazz.equals(PremiumLoginActivity.class))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void toggleDrawer() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }


    public void displayFacebookLikeView() {
        // A new dialog is built on every call, replacing the one held in the field.
        dialog = new Dialog(this);
        Button closeButton, likeButton, alreadyLiked;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fb_like_dialog);
        // Back and outside touches do not close it, so one of the three buttons must be pressed.
        dialog.setCancelable(false);
        closeButton = (Button) dialog.findViewById(R.id.closeButton);
        likeButton = (Button) dialog.findViewById(R.id.likeFbButton);
        alreadyLiked =(Button) dialog.findViewById(R.id.alreadyLikedButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that the prompt was closed and when, as milliseconds since the epoch.
                SharedPreferences.Editor editor = getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("FACEBOOK_CANCELED", true);
                editor.putLong("FACEBOOK_CANCELED_DATE", Calendar.getInstance().getTimeInMillis());
                // commit writes synchronously before the dialog goes away.
                editor.commit();
                dialog.dismiss();
            }
        });
        likeButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses, stores FACEBOOK_LIKED and then opens the Facebook page; alreadyLiked
                // stores the same flag without opening anything.
                dialog.dismiss();
                getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE).edit()
                        .putBoolean("FACEBOOK_LIKED", true).commit();
                displayFacebookPage();
            }
        });
        alreadyLiked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE).edit();
                editor.putBoolean("FACEBOOK_LIKED", true);
                editor.commit();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the forwarded result, the drawer is closed, whichever activity returned.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mDrawerView);
        }
    }

    public void displayFacebookPage() {
        Intent facebookIntent;

        try {
            // getPackageInfo throws when the checked package is not installed, and the catch below
            // then switches to the web address.
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000"));
        } catch (Exception e) {
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
        }
        startActivity(facebookIntent);
    }
}
