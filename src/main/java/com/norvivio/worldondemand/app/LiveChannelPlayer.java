/*
 * Plays a live channel and lets the user switch among channels passed in the starting intent. For
 * each channel it asks link_live_channel.jsp for a stream link, using a query hashed from the
 * shared keys and params. LiveChannelLoaderTask parses the JSON reply and either hands "url" to
 * loadStreamVideo or shows an error dialog that finishes the activity with RESULT_CANCELED. Login
 * type 2 requests the first channel at once; other types first load an interstitial ad and make
 * the request when it closes or fails to load. When login status is 1 and type is 2, a
 * MultiLoginUtil check runs; it is stopped in onPause and onDestroy and restarted in onResume.
 */
package com.norvivio.worldondemand.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norvivio.worldondemand.app.adapter.ChannelGalleryAdapter;
import com.norvivio.worldondemand.app.entity.LiveChannel;
import com.norvivio.worldondemand.app.util.DownloadUtil;
import com.norvivio.worldondemand.app.util.Logger;
import com.norvivio.worldondemand.app.util.MultiLoginUtil;
import com.norvivio.worldondemand.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class LiveChannelPlayer extends Activity {

    private static final String TAG = "LiveChannelPlayer";
    /**
     * Intent extra keys the caller fills in. The current-channel extra has to be present, because
     * onCreate calls toString and getContentId on it without a null check.
     */
    public static final String CHANNEL_LIST = "CHANNEL_LIST";
    public static final String CURRENT_CHANNEL = "SELECTED_CHANNEL";
    private SharedPreferences prefs;
    private VideoView videoView;
    private ListView channelGalleryView;
    private ArrayList<LiveChannel> liveChannelList;
    /**
     * Tracks whether the channel list is hidden. It starts true, matching the GONE visibility set
     * in onCreate, and both the touch listener and the menu key toggle it.
     */
    private boolean channelGalleryHidden;
    private AlertDialog alertDialog;
    private InterstitialAd interstitial;
    /**
     * Both are read once from prefs in onCreate and default to 0. They decide the userid form in
     * the channel URL, whether an ad is shown, and whether the multi-login check runs.
     */
    private int loginType, loginStatus;
    private MultiLoginUtil multiLoginUtil;
    /**
     * keys lists which params entries Util.hashQueryString uses. params["chid"] has to name the
     * channel being requested when each hash is built, which is why setChannelParam runs before
     * every switch.
     */
    ArrayList<String> keys;
    HashMap<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livetv_player);
        channelGalleryHidden = true;

        prefs = getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", MODE_PRIVATE);
        loginType = prefs.getInt("LOGIN_TYPE", 0);
        loginStatus = prefs.getInt("LOGIN_STATUS", 0);
        Logger.i(TAG, loginType + " and " + loginStatus);

        // multiple login check
        if (loginStatus == 1 && loginType == 2) {
            multiLoginUtil = new MultiLoginUtil(this);
            multiLoginUtil.setupMultipleLogin();
            multiLoginUtil.startMultiLoginCheck();
        }

        // This single loading dialog is reused on every channel switch. It is dismissed when the
        // video is prepared, on a playback error, or when the server refuses the channel or its
        // reply fails.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Loading...");
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();

        // Declared final so the listeners below can use it. An empty string is used if no
        // subscriber is stored.
        final String subscriber = prefs.getString("SUBSCRIBER_ID", "");
        Logger.d(TAG, "Subscriber " + subscriber);
        Intent intent = getIntent();
        final LiveChannel currentChannel = intent.getParcelableExtra(CURRENT_CHANNEL);
        Logger.d(TAG, currentChannel.toString());

        videoView = (VideoView) findViewById(R.id.liveVideoView);

        liveChannelList = intent
                .getParcelableArrayListExtra(CHANNEL_LIST);

        Logger.w(TAG, liveChannelList.toString());

        channelGalleryView = (ListView) findViewById(R.id.live_channel_gallery_listview);
        channelGalleryView.setVisibility(View.GONE);

        keys = new ArrayList<String>();
        keys.add("dev");
        keys.add("chid");
        params = new HashMap<String, String>();
        params.put("dev", prefs.getString("DEVICE_KEY", ""));
        params.put("chid", "" + currentChannel.getContentId());
        // The adapter is attached only when the list has entries; otherwise the gallery has no
        // items to click.
        ChannelGalleryAdapter adapter = new ChannelGalleryAdapter(this,
                R.layout.horizontal_list_item_gallery, liveChannelList);

        if (liveChannelList != null && liveChannelList.size() > 0)
            channelGalleryView.setAdapter(adapter);

        channelGalleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position indexes liveChannelList directly, because the adapter was built on
                // that same list.
                LiveChannel ch = liveChannelList.get(position);
                // The shared loading dialog is shown again and the current video paused while the
                // new link loads. setChannelParam runs before the URL string is built, so the hash
                // covers the new chid.
                alertDialog.show();
                videoView.pause();
                setChannelParam(ch.getContentId());
                // Type-2 users send the subscriber id as userid. Other users send it after "14+",
                // so subscriber "abc" gives "userid=14+abc". Switching channels never shows an ad.
                if (loginType == 2) {
                    new LiveChannelLoaderTask()
                            .execute(Util.getBaseUrl()
                                    + "v2/link_live_channel.jsp?chid="
                                    + ch.getContentId()
                                    + "&userid="
                                    + subscriber
                                    + "&uid="
                                    + prefs.getString("DEVICE_KEY", "")
                                    + "&"
                                    + Util.hashQueryString(
                                    keys,
                                    params,
                                    prefs.getLong(
                                            "SERVER_TIME_OFFSET",
                                            0)));
                } else {
                    Logger.d(TAG, "SUB2: " + subscriber);
                    new LiveChannelLoaderTask()
                            .execute(Util.getBaseUrl()
                                    + "v2/link_live_channel.jsp?chid="
                                    + ch.getContentId()
                                    + "&userid=14+"
                                    + subscriber
                                    + "&uid="
                                    + prefs.getString("DEVICE_KEY", "")
                                    + "&"
                                    + Util.hashQueryString(
                                    keys,
                                    params,
                                    prefs.getLong(
                                            "SERVER_TIME_OFFSET",
                                            0)));
                }
            }
        });

        // check if user is subscriber or not
        if (loginType == 2) {
            // For the first channel, params["chid"] already holds currentChannel's id, set above.
            new LiveChannelLoaderTask()
                    .execute(Util.getBaseUrl()
                            + "v2/link_live_channel.jsp?chid="
                            + currentChannel.getContentId()
                            + "&userid="
                            + subscriber
                            + "&uid="
                            + prefs.getString("DEVICE_KEY", "")
                            + "&"
                            + Util.hashQueryString(keys, params, prefs.getLong("SERVER_TIME_OFFSET",
                            0)));
        } else {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);

            // onAdLoaded shows the ad as soon as it is ready. The channel request waits for
            // onAdClosed, so the loading dialog stays up until the ad is closed.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    displayInterstitial();
                }

                @Override
                public void onAdClosed() {
                    Logger.d(TAG, "SUB: " + subscriber);
                    new LiveChannelLoaderTask()
                            .execute(Util.getBaseUrl()
                                    + "v2/link_live_channel.jsp?chid="
                                    + currentChannel.getContentId()
                                    + "&userid=14+"
                                    + subscriber
                                    + "&uid="
                                    + prefs.getString("DEVICE_KEY", "")
                                    + "&"
                                    + Util.hashQueryString(
                                    keys,
                                    params,
                                    prefs.getLong(
                                            "SERVER_TIME_OFFSET", 0)));
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Without an ad the channel is requested at once, as after a closed ad.
                    onAdClosed();
                }
            });
        }

        // Only ACTION_DOWN toggles the list. Returning true consumes every touch on the video
        // view.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (channelGalleryHidden) {
                        Logger.i(TAG, "VISIBLE");
                        channelGalleryView.setVisibility(View.VISIBLE);
                        channelGalleryHidden = false;
                    } else {
                        Logger.i(TAG, "INVISIBLE");
                        channelGalleryView.setVisibility(View.GONE);
                        channelGalleryHidden = true;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Called from onAdLoaded, and shows the ad only if it reports itself as loaded.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Updates the chid that the next Util.hashQueryString call will hash.
     */
    private void setChannelParam(int chid) {
        params.put("chid", "" + chid);
    }

    /**
     * Fetches the link reply with a GET in the background and acts on it on the UI thread. A new
     * instance is created for each request.
     */
    private class LiveChannelLoaderTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            DownloadUtil dUtil = new DownloadUtil(urls[0]);
            Logger.d(TAG, "Channel Link Fetch: " + urls[0]);
            return dUtil.downloadStringContent();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject root = new JSONObject(result);
                // Playback starts only when "validate" is true and "expired" is false. Otherwise
                // the server's "info" text is shown. A missing field of any kind goes to the
                // JSONException branch.
                if (root.getBoolean("validate") && !root.getBoolean("expired")) {
                    String link = root.getString("url");
                    Logger.d(TAG, link);
                    // The shared loading dialog is passed along, so it is dismissed when the
                    // stream is prepared or fails.
                    loadStreamVideo(link, alertDialog);
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                            LiveChannelPlayer.this);
                    dialogBuilder.setMessage(root.getString("info"))
                            .setTitle("Error");
                    dialogBuilder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    Intent returnIntent = new Intent();
                                    setResult(RESULT_CANCELED, returnIntent);
                                    finish();
                                }
                            });
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                    // The loading dialog is dismissed only after the error dialog is on screen.
                    // Pressing OK finishes with RESULT_CANCELED.
                    alertDialog.dismiss();
                }

            } catch (JSONException je) {
                je.printStackTrace();
                // A failed download ("") or a reply without the expected fields ends as a video
                // error does.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                        LiveChannelPlayer.this);
                dialogBuilder.setMessage("Error loading video").setTitle("Error");
                dialogBuilder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                setResult(RESULT_CANCELED, new Intent());
                                finish();
                            }
                        });
                dialogBuilder.create().show();
                alertDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The parameter has the same name as the field and receives the same shared dialog. Each call
     * sets new prepared and error listeners on the view, replacing those from an earlier channel.
     */
    private void loadStreamVideo(String streamLink, final AlertDialog alertDialog) {
        try {

            videoView.setVideoURI(Uri.parse(streamLink));
            videoView.requestFocus();
            videoView
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Playback starts only once the stream is prepared, and the loading
                            // dialog closes at the same moment.
                            videoView.start();
                            alertDialog.dismiss();
                        }
                    });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                            LiveChannelPlayer.this);
                    dialogBuilder.setMessage("Error loading video").setTitle(
                            "Error");
                    dialogBuilder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    Intent returnIntent = new Intent();
                                    setResult(RESULT_CANCELED, returnIntent);
                                    finish();
                                }
                            });
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                    alertDialog.dismiss();
                    // Returning true tells the player the error was handled, so the view does not
                    // show its own error dialog.
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback stops and the view reference is dropped when the activity is destroyed.
        videoView.stopPlayback();
        videoView = null;

        // stop multiLoginTimer
        if (loginStatus == 1 && loginType == 2) {
            // This is non-null here because onCreate created it under the same condition.
            multiLoginUtil.stopMultiLoginCheck();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stop multiLoginTimer
        if (loginStatus == 1 && loginType == 2) {
            multiLoginUtil.stopMultiLoginCheck();
            Logger.d(TAG, "Timer stopped");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // restart multiLoginTimer
        if (loginStatus == 1 && loginType == 2) {
            // onResume recreates the util if it is missing, sets up its timer if none is set, and
            // then starts the check again after onPause stopped it.
            if (multiLoginUtil == null) {
                multiLoginUtil = new MultiLoginUtil(this);
            }
            if (!multiLoginUtil.isTimerSet())
                multiLoginUtil.setupMultipleLogin();

            multiLoginUtil.startMultiLoginCheck();
            Logger.d(TAG, "Timer re-started");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (channelGalleryHidden) {
                    channelGalleryView.setVisibility(View.VISIBLE);
                    channelGalleryHidden = false;
                } else {
                    Logger.i(TAG, "should make invisible");
                    // The menu key hides the list with INVISIBLE, which keeps its layout space,
                    // while a touch on the video hides it with GONE.
                    channelGalleryView.setVisibility(View.INVISIBLE);
                    channelGalleryHidden = true;
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
