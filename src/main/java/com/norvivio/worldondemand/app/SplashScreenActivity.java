/*
 * Shows the start-up screen with the app version, counts launches by logged-in users and, on the
 * first launch, opens HelpActivity instead of continuing. On later launches a Handler waits three
 * seconds, then, if a connection is reported, TimestampFetchTask downloads the server timestamp
 * and ad set, saves the clock offset and passes an Adset to setAdsToApplication, which picks one
 * ad network per ad kind on WODApplication. Only after that is the saved login revalidated by
 * LOGIN_TYPE through LoginTask or FacebookLoginTask, or MainActivity opened directly. The tasks
 * share the prefs and editor fields and the login values read in onCreate, and every screen opened
 * here is started in a cleared new task.
 */
package com.norvivio.worldondemand.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivio.worldondemand.app.entity.Admob;
import com.norvivio.worldondemand.app.entity.Adset;
import com.norvivio.worldondemand.app.entity.Banner;
import com.norvivio.worldondemand.app.entity.Interstitial;
import com.norvivio.worldondemand.app.entity.Nitv;
import com.norvivio.worldondemand.app.util.DownloadUtil;
import com.norvivio.worldondemand.app.util.Logger;
import com.norvivio.worldondemand.app.util.NetworkUtil;
import com.norvivio.worldondemand.app.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to implement behavior for the Splashscreen activity.
 * This class will be used to check if the login status in the shared preference, if available, the
 * login data will be posted to the server and login task will be performed.
 * Application will load the Main activity if there is no logged in status.
 */

public class SplashScreenActivity extends Activity {

    /** Constant for the tag */
    private static final String TAG = "SplashScreenActivity";

    /**
     * Opened in onCreate on the app's private preference file; every task reads login state and
     * stored credentials from it.
     */
    private SharedPreferences prefs;
    /**
     * One editor held for the activity's life; tasks put values on it and then hand it to
     * Util.saveUserData.
     */
    private SharedPreferences.Editor editor;

    /**
     * 1 means a user is logged in; read once in onCreate, so LoginTask writing LOGIN_STATUS later
     * does not change this field.
     */
    private int loginStatus;
    /**
     * Chooses the revalidation path in TimestampFetchTask: 1 goes to FacebookLoginTask, 2 and 3 to
     * LoginTask, any other value straight to MainActivity.
     */
    private int loginType;

    private ProgressBar mProgressBar;
    private TextView tvVersion;
    /**
     * Created only in the non-first-launch branch, so it stays null when HelpActivity is opened,
     * which is why onDestroy checks it.
     */
    private Handler handler;

    public static String timeStampUrl;

    /**
     * The smaller priority wins when both networks enable the same ad kind; on equal values the
     * admob side is chosen.
     */
    public  static int nitvPriority;
    public static int admobPriority;

    /**
     * Set by setAdsToApplication from the fetched ad set; being public and static, these values
     * are reachable from other classes and outlive this activity instance.
     */
    public  static boolean nitvBannerStatus;
    public  static boolean nitvFullStatus;

    public static boolean admobBannerStatus;
    public static boolean admobFullStatus;

    /**
     * The ad-code strings are written twice per fetch, first while TimestampFetchTask parses and
     * again in setAdsToApplication with the same values.
     */
    public static String adCodeAdMobBanner;
    public static String adCodeAdMobFull;
    public static String adCodeNitvBanner;
    public static String adCodeNitvFull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        mProgressBar.setVisibility(View.VISIBLE);

        // A failure reading package info only leaves the version label unset; start-up carries on.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText("v " + version);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /** Initialize the shared preference for storing the persistent data */
        prefs = getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE);
        // This file and this editor are shared by all three tasks.
        editor = prefs.edit();

        Logger.i(TAG, "Splashscreen Loaded");

        // Read before the delay, so the posted runnable and every task see the values as they were
        // at launch.
        loginStatus = prefs.getInt("LOGIN_STATUS", 0);
        loginType = prefs.getInt("LOGIN_TYPE", 0);

        // Only logged-in launches are counted; commit writes synchronously before any routing
        // begins.
        if (loginStatus == 1) {
            //count how many times a logged in user opened the app
            int openCount = prefs.getInt("OPEN_COUNT", 0);
            editor.putInt("OPEN_COUNT", openCount + 1);
            editor.commit();
        }

        // The flag defaults to false, so help opens on the first launch. It is set to true before
        // HelpActivity starts, so the next launch takes the normal path.
        // This branch starts no timestamp fetch or login check.
        boolean helpDisplayed = prefs.getBoolean("USER_HELP_DISPLAY", false);
        if (!helpDisplayed) {
            // This local editor shadows the field; both write to the same preference file.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("USER_HELP_DISPLAY", true);
            editor.commit();
            mProgressBar.setVisibility(View.INVISIBLE);
            Intent intent = new Intent(SplashScreenActivity.this, HelpActivity.class);
            intent.putExtra("from", "splash");
            // NEW_TASK with CLEAR_TASK replaces the whole task, so pressing back in help does not
            // return to the splash.
            intent.setFlags
                    (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        } else {
            // Runs on the main thread after 3000 ms; if no connection is reported at that moment,
            // no task starts and the progress bar keeps showing.
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    if (NetworkUtil.isInternetAvailable(SplashScreenActivity.this)) {
                        Logger.i(TAG, "Logged in status: " + loginStatus +
                                " and type: " + loginType);
                        new TimestampFetchTask().execute(Util.getBaseUrl() + "v2/timestamp.jsp?pkg=" +
                                getPackageName());
                    }
                }
            };

            handler = new Handler();
            handler.postDelayed(runnable, 3000L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash within the delay cancels the pending start-up.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Method to load the main activity.
     */
    private void loadMainActivity() {
        // Hides the spinner, opens MainActivity as the only activity of a new task and finishes
        // the splash.
        mProgressBar.setVisibility(View.INVISIBLE);

        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * Copies the ad set into the static fields, then for each ad kind marks at most one network
     * active on WODApplication. Example: both banners enabled with nitv priority 1 and admob 2
     * gives 1 < 2, so the nitv banner is set true and admob false; with 2 and 2 admob is chosen.
     * If neither side is enabled, no setter runs and the application's flags keep their earlier
     * values.
     */
    public void setAdsToApplication(Adset response){
        // The cast needs WODApplication to be the app's application class; otherwise a
        // ClassCastException is thrown here.
        WODApplication mainApplication = (WODApplication)getApplicationContext();

            // These reads sit outside the try below, so any exception they raise reaches
            // TimestampFetchTask's handler and shows problem 1002.
            nitvPriority = response.getNitv().getPriority();
            admobPriority = response.getAdmob().getPriority();

            nitvBannerStatus = response.getNitv().getAndroidBannerStatus();
            nitvFullStatus = response.getNitv().getAndroidInterestialStatus();

            admobBannerStatus = response.getAdmob().getBanner().getStatus();
            admobFullStatus = response.getAdmob().getInterstitial().getStatus();

            adCodeAdMobBanner = response.getAdmob().getBanner().getName();
            adCodeAdMobFull = response.getAdmob().getInterstitial().getName();

            adCodeNitvBanner = response.getNitv().getAndroidBanner();
            adCodeNitvFull = response.getNitv().getAndroidInterestial();

          try {

              if (nitvBannerStatus && admobBannerStatus) {
                  if (nitvPriority < admobPriority) {
                      mainApplication.setNitvBannerAd(true);
                      mainApplication.setAdMobBannerAd(false);
                  } else {

                      mainApplication.setAdMobBannerAd(true);
                      mainApplication.setNitvBannerAd(false);
                  }
              } else {

                  // With only one side enabled, that side is chosen whatever the priorities are.
                  if (nitvBannerStatus && !admobBannerStatus) {
                      mainApplication.setNitvBannerAd(true);
                      mainApplication.setAdMobBannerAd(false);
                      Logger.d(TAG, "ADS NITV LOADED");
                  } else if (!nitvBannerStatus && admobBannerStatus) {
                      Logger.d(TAG, "ADS ADMOB LOADED");
                      mainApplication.setAdMobBannerAd(true);
                      mainApplication.setNitvBannerAd(false);
                  }

              }


              // The full-screen choice applies the same rule independently, so banner and
              // full-screen ads may come from different networks.
              if (nitvFullStatus && admobFullStatus) {

                  if (nitvPriority < admobPriority) {

                      mainApplication.setNitvFullAd(true);
                      mainApplication.setAdMobFullAd(false);

                  } else {

                      mainApplication.setAdMobFullAd(true);
                      mainApplication.setNitvFullAd(false);


                  }

              } else {

                  if (nitvFullStatus && !admobFullStatus) {

                      mainApplication.setNitvFullAd(true);
                      mainApplication.setAdMobFullAd(false);

                  } else if (!nitvFullStatus && admobFullStatus) {

                      mainApplication.setAdMobFullAd(true);
                      mainApplication.setNitvFullAd(false);


                  }

              }
          }catch (Exception e){

            e.printStackTrace();
          }


    }


    /**
     * Class to perform the facebook login authentication.
     */
    private class FacebookLoginTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread; the reply is trimmed before onPostExecute parses it as
            // JSON.
            DownloadUtil dUtil = new DownloadUtil(params[0]);
            return dUtil.downloadStringContent().trim();
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject root = new JSONObject(result);
                boolean status = root.getBoolean("validate");
                if (status) {
                    // The offset is server time minus local time in milliseconds, the same value
                    // TimestampFetchTask stores.
                    long serverTimestamp = root.getLong("timestamp");
                    //storing the time difference between current time and server time
                    long localTimestamp = Calendar.getInstance().getTimeInMillis();
                    long offset = serverTimestamp - localTimestamp;
                    Logger.i(TAG, serverTimestamp + " " + localTimestamp + " " + offset);
                    editor.putLong("SERVER_TIME_OFFSET", offset);

                    editor.putString("SESSION_KEY", root.getString("session_id"));
                    editor.putString("USERNAME", root.getString("username"));
                    editor.putString("USER_EMAIL", root.getString("email"));
                    editor.putString("USER_PASS_HASH", root.getString("hash"));
                    editor.putString("SUBSCRIBER_ID", root.getString("subscriber_id"));
                    editor.putString("DEVICE_KEY", root.getString("key"));
                    editor.putString("USER_INFO", root.getString("info"));
                    /**Saving into preferences*/
                    Util.saveUserData(editor);

                    //Need community selection
                    if ("".equals(root.getString("community")) || root.getString("community") == null) {
                        Logger.i(TAG, "Error: No community");
                        Intent intent = new Intent(SplashScreenActivity.this, CommunitySelectionActivity.class);
                        intent.putExtra("source","login");
                        intent.setFlags
                                (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // CLEAR_TASK removes the splash from the task even though finish is not
                        // called in this branch.
                        startActivity(intent);
                    }
                    //Has community, take the user to the main screen
                    else {
                        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                        intent.setFlags
                                (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } else {
                    // user's account is inactive
                    Toast.makeText(SplashScreenActivity.this, "Your account is inactive", Toast.LENGTH_SHORT).show();
                    //needs login
                    Intent intent =  new Intent(SplashScreenActivity.this, PremiumLoginActivity.class);
                    intent.setFlags
                            (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mProgressBar.setVisibility(View.INVISIBLE);
                // A missing or mistyped key in the reply ends here with problem 1001 and no next
                // screen.
                Toast.makeText(SplashScreenActivity.this, "Encountered a problem 1001", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                mProgressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(SplashScreenActivity.this, "Encountered a problem 1002", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Class to perform the AsyncTask to login user.
     * This class post the data to server and retrieve the response.
     */
    private class LoginTask extends AsyncTask<String, Void, String> {

        /**
         * Builds the form body from stored credentials: type 2 sends the username and the hash as
         * h, any other type the email and the hash as hash; token, attempt=1 and platform go with
         * all of them.
         */
        @Override
        protected String doInBackground(String... params) {
            Logger.d(TAG, params[0]);
            /** Get the download util and get the response */
            DownloadUtil dUtil = new DownloadUtil(params[0]);

            /** Get the username or email based on the login type */
            String user;
            if (loginType == 2) {
                user = prefs.getString("USERNAME", "");
            } else {
                user = prefs.getString("USER_EMAIL", "");
            }

            // The capacity of 2 is only a sizing hint; five pairs are added.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("user", user));
            Logger.e(TAG, prefs.getString("USERNAME", ""));
            nameValuePairs.add(new BasicNameValuePair("token", prefs.getString("DEVICE_KEY", "")));
            nameValuePairs.add(new BasicNameValuePair("attempt", "1"));
            if (loginType == 2) {
                nameValuePairs.add(new BasicNameValuePair("h", prefs.getString("USER_PASS_HASH", "")));
            } else {
                nameValuePairs.add(new BasicNameValuePair("hash", prefs.getString("USER_PASS_HASH", "")));
            }
            nameValuePairs.add(new BasicNameValuePair("platform", "ANDROID"));
            String result = dUtil.postDataAndGetStringResponse(nameValuePairs);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty reply skips validation and opens MainActivity with the stored login state
            // left as it is.
            if (!"".equals(result)) {
                try {
                    JSONObject root = new JSONObject(result);
                    boolean status = root.getBoolean("validate");
                    if (status) {
                        // user_status 1 is an active user; any other value shows the server's info
                        // text in UserMessageActivity with reason 2012.
                        int userStatus = root.getInt("user_status");
                        HashMap<String, String> userData = new HashMap<String, String>();
                        userData.put("USERNAME", root.getString("username"));
                        userData.put("SUBSCRIBER_ID", root.getString("subscriber_id"));
                        userData.put("DEVICE_KEY", root.getString("key"));
                        userData.put("SESSION_KEY", root.getString("session_id"));
                        userData.put("MULTI_LOGIN_CHECK_INTERVAL", root.getString("multiple_login_check"));
                        userData.put("USER_INFO", root.getString("info"));
                        long serverTimestamp = root.getLong("timestamp");
                        //storing the time difference between current time and server time
                        long localTimestamp = Calendar.getInstance().getTimeInMillis();
                        long offset = serverTimestamp - localTimestamp;
                        Logger.i(TAG, serverTimestamp + " " + localTimestamp + " " + offset);
                        editor.putLong("SERVER_TIME_OFFSET", offset);
                        //Storing the user logged in status
                        editor.putInt("LOGIN_STATUS", 1);
                        // LOGIN_TYPE is written as 2 and overwritten with 3 below for free logins,
                        // so the stored type matches the one used at launch for types 2 and 3.
                        editor.putInt("LOGIN_TYPE", 2);
                        editor.putLong("USER_LOGIN_MILLIS", Calendar.getInstance().getTimeInMillis());
                        editor.putString("USER_COMMUNITY", root.getString("community"));
                        if (loginType == 3) {
                            editor.putString("USER_EMAIL", root.getString("email"));
                            editor.putInt("LOGIN_TYPE", 3);
                        }
                        // buildUserData's returned editor replaces the shared field, so the save
                        // below and any later puts use that result.
                        editor = Util.buildUserData(userData, editor);
                        /**Saving into preferences*/
                        Util.saveUserData(editor);
                        if (userStatus == 1) {
                            if ("".equals(root.getString("community")) ||
                                    root.getString("community") == null) {
                                Logger.i(TAG, "Error: No community");
                                Intent intent = new Intent(SplashScreenActivity.this,
                                        CommunitySelectionActivity.class);
                                intent.putExtra("source", "login");
                                intent.setFlags
                                        (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            else {
                                loadMainActivity();
                            }
                        }
                        else {
                            Intent intent = new Intent(SplashScreenActivity.this,
                                    UserMessageActivity.class);
                            intent.setFlags
                                    (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("MESSAGE_DATA", root.getString("info"));
                            intent.putExtra
                                    ("MESSAGE_REASON", 2012);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // A missing expired key leaves false and returns to PremiumLoginActivity
                        // with the info text as a toast; true opens UserMessageActivity with
                        // reason 2011.
                        boolean isExpired = false;
                        try { //flag is not received when license is not expired
                            //expired == true -> license is expired
                            isExpired = root.getBoolean("expired");
                        } catch (JSONException e) {
                        }
                        if (isExpired) {
                            Log.d(TAG, root.getString("info"));
                            Intent intent = new Intent(SplashScreenActivity.this,
                                    UserMessageActivity.class);
                            intent.putExtra("MESSAGE_DATA", root.getString("info"));
                            intent.setFlags
                                    (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra
                                    ("MESSAGE_REASON", 2011);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(SplashScreenActivity.this, root.getString("info"), Toast.LENGTH_LONG).show();
                            Intent intent =  new Intent(SplashScreenActivity.this, PremiumLoginActivity.class);
                            intent.setFlags
                                    (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // Unlike the handlers in the other tasks, these leave the progress bar visible
                    // while showing the coded toast.
                    Logger.e(TAG, "JSONException " + e.getMessage());
                    Toast.makeText(SplashScreenActivity.this, "Encountered a problem 1001", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Logger.e(TAG, "Exception " + e.getMessage());
                    Toast.makeText(SplashScreenActivity.this, "Encountered a problem 1002", Toast.LENGTH_LONG).show();
                }
            } else {
                Intent intent = new Intent(SplashScreenActivity.this,MainActivity.class);
                intent.setFlags
                        (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * First network step after the delay: stores the clock offset, parses and applies the ad set,
     * then chooses the login check. Example: a server timestamp of 10,500 and a local time of
     * 10,000 give an offset of 500 ms saved as SERVER_TIME_OFFSET.
     */
    private class TimestampFetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Logger.d(TAG, "time stamp fetch " +
                    params[0]);
            DownloadUtil dUtil = new DownloadUtil(params[0]);
            return dUtil.downloadStringContent().trim();
        }
        @Override
        protected void onPostExecute(String result) {
            Logger.d(TAG, "Result: " + result);
            try {
                JSONObject root = new JSONObject(result);
                long serverTimestamp = root.getLong("timestamp");
                //storing the time difference between current time and server time
                long localTimestamp = Calendar.getInstance().getTimeInMillis();
                long offset = serverTimestamp - localTimestamp;
                Logger.i(TAG, "" + serverTimestamp + " " +
                        localTimestamp + " " + offset);
                editor.putLong("SERVER_TIME_OFFSET", offset);
                // Util.saveUserData is called before the ad set is parsed, so a later parse
                // failure does not prevent this call.
                Util.saveUserData(editor);

                // Any missing key or wrong type in the ad set throws before the login dispatch
                // below. The problem is shown as a toast, and no next screen is opened.
                JSONObject jsonObjectAdset= root.getJSONObject("adset");


                // Keys must match the server's spelling, including android_interestial and the
                // capitalized Interstitial and Banner.
                JSONObject jsonObjectNitv= jsonObjectAdset.getJSONObject("nitv");

                // The ad codes go straight into the static fields, while the statuses and
                // priorities go into locals; the nitvBannerStatus local shadows the static one,
                // which setAdsToApplication sets later.
                adCodeNitvBanner = jsonObjectNitv.getString("android_banner");
                int priorityNitvAd = jsonObjectNitv.getInt("priority");
                boolean nitvBannerStatus = jsonObjectNitv.getBoolean("android_banner_status");
                boolean nitvInterestialStatus = jsonObjectNitv.getBoolean("android_interestial_status");
                adCodeNitvFull = jsonObjectNitv.getString("android_interestial");

                JSONObject jsonObjectAdMob= jsonObjectAdset.getJSONObject("admob");
                int priorityAdMob = jsonObjectAdMob.getInt("priority");

                JSONObject jsonObjectAdmobInter = jsonObjectAdMob.getJSONObject("Interstitial");
                boolean adMobInterStatus = jsonObjectAdmobInter.getBoolean("status");

                adCodeAdMobFull = jsonObjectAdmobInter.getString("name");

                JSONObject jsonObjectAdmobBanner = jsonObjectAdMob.getJSONObject("Banner");
                boolean adMobBannerStatus = jsonObjectAdmobBanner.getBoolean("status");

                adCodeAdMobBanner = jsonObjectAdmobBanner.getString("name");

                // The parsed values are packed into an Adset so setAdsToApplication reads them
                // through the entity getters.
                Adset adset = new Adset();

                Nitv nitv =  new Nitv();
                Logger.d(TAG, "NITVADUNIT: "+adCodeNitvBanner +"  "+adCodeNitvFull);
                nitv.setAndroidBanner(adCodeNitvBanner);
                nitv.setAndroidBannerStatus(nitvBannerStatus);
                nitv.setAndroidInterestial(adCodeNitvFull);
                nitv.setAndroidInterestialStatus(nitvInterestialStatus);
                nitv.setPriority(priorityNitvAd);
                Logger.d(TAG, "NITVADUNIT: "+adCodeAdMobBanner +"  "+adCodeAdMobFull);
                Admob admob = new Admob();
                Banner banner = new Banner();
                banner.setStatus(adMobBannerStatus);
                banner.setName(adCodeAdMobBanner);
                Interstitial interstitial = new Interstitial();
                interstitial.setStatus(adMobInterStatus);
                interstitial.setName(adCodeAdMobFull);

                admob.setPriority(priorityAdMob);
                admob.setBanner(banner);
                admob.setInterstitial(interstitial);

                adset.setNitv(nitv);
                adset.setAdmob(admob);

                setAdsToApplication(adset);

                // Each branch either starts a second network task, with the splash staying visible
                // until it routes, or opens MainActivity at once.
                if (loginStatus == 1) {
                    //authenticate the user using API
                    if (loginType == 2) {
                        final String premiumLoginUrl = Util.getBaseUrl() + "v2/validateuser.jsp";
                        new LoginTask().execute(premiumLoginUrl);
                    }
                    //need to authenticate the apps login
                    else if (loginType == 3) {
                        final String freeLoginUrl =
                                Util.getBaseUrl() + "v2/validatefreeuser.jsp";
                        new LoginTask().execute(freeLoginUrl);

                    } else if (loginType == 1) {
                        // Type 1 sends the stored subscriber id and session key as the query
                        // parameters u and s rather than posting credentials.
                        final String facebookLoginUrl = Util.getBaseUrl() +
                                "v2/autologin_free_user.jsp?u=" +
                                prefs.getString("SUBSCRIBER_ID", "") + "&s=" +
                                prefs.getString("SESSION_KEY", "");
                        new FacebookLoginTask().execute(facebookLoginUrl);
                    }
                    else {
                        loadMainActivity();
                    }
                }
                else {
                    loadMainActivity();
                }
            } catch (JSONException e) {
                // Both handlers hide the spinner and stop on the splash with a coded toast: 1001
                // for a JSON problem, 1002 for any other exception.
                e.printStackTrace();
                mProgressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(SplashScreenActivity.this, "Encountered a problem 1001", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                mProgressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(SplashScreenActivity.this, "Encountered a problem 1002", Toast.LENGTH_LONG).show();
            }
        }
    }
}
