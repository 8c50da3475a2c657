/*
 * Fetches and shows ads for an ad unit id. A status request decides whether ads are on and how
 * often a banner refreshes; an ad request then returns an image URL and a click URL. The ad is
 * shown either in a fullscreen dialog or in a caller-supplied ImageView. Both public entry points
 * check the static statusCheck flag and the cached adStatus, so the status request repeats until
 * one succeeds, and later calls on any instance reuse its result. Banners refresh through one
 * static Timer that keeps launching getAds, and tapping an ad resolves an action link that
 * openPlaystore opens.
 */
package com.caltelix.nitvadnetwork.nitvad;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.caltelix.nitvadnetwork.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

// FullscreenAd and Bannerad class
public class NettvAdUtil {

    /**
     * Static so a new banner schedule can cancel the one started earlier; timerContext records
     * which Context created it.
     */
    private static Timer timer;
    /**
     * Held weakly so the recorded Context can still be garbage-collected; callAsynchronousTask
     * compares it with its own context.
     */
    private static WeakReference<Context> timerContext;

    private static final String TAG_URL = "url";
    private static final String TAG_AD = "ad";
    private static final String TAG_DELAY = "delayTime";
    private static final String TAG_STATUS = "status";
    private final String BASE_URL = "https://ads.example/adserve/api/app/v1/";
    private static final String BASE_AD_STATUS = "adunitstatus?auid=";
    private static final String TAG = "NettvAdUtil";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_FAILURE = "failure";
    private static final String TAG_BANNER = "banner";
    private static final String TAG_FULL = "full";
    private static final String TAG_ACTION = "action";
    /**
     * While true, every setFullScreenAd or setBannerAd call fetches the unit status first;
     * getAdStatus.onPostExecute clears it once a non-null status exists.
     */
    public static boolean statusCheck = true;
    /**
     * Shared by every instance and not keyed by auId, so a status fetched for one unit is reused
     * for any other.
     */
    private static AdStatus adStatus;
    private OnAdStatusListener onAdStatusListener; // for callback
    private ImageView imageView;

    private Context context;

    public NettvAdUtil(Context context) {
        this.context = context;
    }

    // fullscreen ad
    public void setFullScreenAd(String auId) {

        String adstatusurl = BASE_URL + BASE_AD_STATUS + auId;
        // Query parameters are fixed apart from auId and the package name, e.g. auId 42 in package
        // com.x gives ad?auid=42&d=1&s=mobile&pkg=com.x&app=debug relative to BASE_URL.
        String url = BASE_URL + "ad?" + "auid=" + auId + "&" + "d=1" + "&" + "s=mobile" + "&" + "pkg=" + context.getPackageName() + "&" + "app=debug";

        // Three cases: status unknown means fetch it, and onPostExecute then loads the ad; known
        // and enabled means load at once; known and disabled means report failure. If statusCheck
        // is false but adStatus is null, nothing happens.
        if (statusCheck) {
            new getAdStatus(TAG_FULL, auId).execute(adstatusurl);

        } else if (adStatus != null && adStatus.isStatus()) {
            new getAds(TAG_FULL).execute(url);

        } else if (adStatus != null && !adStatus.isStatus() && onAdStatusListener != null)
            onAdStatusListener.onNitvAdFailure(TAG_FAILURE);


    }


    // bannerad
    public void setBannerAd(String auId, ImageView imageView) {
        // Kept on the instance for loadBanner, so calling setBannerAd again on the same object
        // retargets any refresh already running.
        this.imageView = imageView;
        String adstatusurl = BASE_URL + BASE_AD_STATUS + auId;
        String url = BASE_URL + "ad?" + "auid=" + auId + "&" + "d=1" + "&" + "s=mobile" + "&" + "pkg=" + context.getPackageName() + "&" + "app=debug";


        if (statusCheck) {
            new getAdStatus(TAG_BANNER, auId).execute(adstatusurl);
        } else if (adStatus != null && adStatus.isStatus()) {

            // Unlike the fullscreen path, this starts a repeating refresh with delayTime as its
            // period instead of a single fetch.
            callAsynchronousTask(adStatus.getDelayTime(), url, TAG_BANNER);

        } else if (adStatus != null && !adStatus.isStatus() && onAdStatusListener != null)
            onAdStatusListener.onNitvAdFailure(TAG_FAILURE);


    }


    // class to get AdStatus
    public class getAdStatus extends AsyncTask<String, Void, AdStatus> {

        /**
         * from picks banner or fullscreen handling once the status arrives; auId is used to
         * rebuild the ad URL in onPostExecute.
         */
        String from, auId;

        public getAdStatus(String from, String auId) {

            this.from = from;
            this.auId = auId;
        }

        @Override
        protected AdStatus doInBackground(String... strings) {
            Log.d(TAG, "doInBackground adStatus: string[0] " + strings[0]);
            HttpHandler httpHandler = new HttpHandler();
            //Making a request to url and getting response
            String jsonStr = httpHandler.makeServiceCall(strings[0]);


            // Expects a JSON object with a boolean status and an int delayTime; a null response or
            // a missing key lands in the catch.
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                boolean status = jsonObject.getBoolean(TAG_STATUS);
                int delayTime = jsonObject.getInt(TAG_DELAY);
                Log.d(TAG, "doInBackground: staus and delayTime " + status + "  " + delayTime);
                // The cached status is replaced only after a fully successful parse.
                adStatus = new AdStatus();
                adStatus.setStatus(status);
                adStatus.setDelayTime(delayTime);
                return adStatus;


            } catch (Exception e) {
                e.printStackTrace();

                // Falls back to whatever status was cached earlier, or null if none was ever
                // parsed.
                return adStatus;

            }

        }

        @Override
        protected void onPostExecute(AdStatus adStatus) {
            super.onPostExecute(adStatus);

            // Any non-null result, even a stale cached one, turns status checking off for all
            // later calls; null leaves it on so the next call retries.
            statusCheck = adStatus == null;
            String url = BASE_URL + "ad?" + "auid=" + auId + "&" + "d=1" + "&" + "s=mobile" + "&" + "pkg=" + context.getPackageName() + "&" + "app=debug";
            Log.d(TAG, "onPostExecute: adstatus url " + url);

            try {

                // This parameter shadows the static field; it is the value doInBackground
                // returned.
                if (adStatus != null && adStatus.isStatus()) {
                    if (from.equals(TAG_BANNER)) {

                        callAsynchronousTask(adStatus.getDelayTime(), url, from);

                    } else
                        new getAds(from).execute(url);


                } else if (onAdStatusListener != null)
                    onAdStatusListener.onNitvAdFailure(TAG_FAILURE);


            } catch (Exception e) {

                e.printStackTrace();


            }

        }
    }

    /**
     * Runs the task at once (delay 0) and then every bannerTimer milliseconds, and each run
     * launches a new getAds. Timer.schedule throws IllegalArgumentException when the period is
     * zero or negative.
     */
    public void callAsynchronousTask(int bannerTimer, String url, String from) {
        // The old shared timer is cancelled only when it was created for this same Context; a
        // timer from another Context keeps running and only its reference is replaced.
        if (timer != null && timerContext.get() == context)
            timer.cancel();
        timer = new Timer();
        timerContext = new WeakReference<Context>(context);
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "run: inside asynchronour");
                // Once the hosting Activity is destroyed, this task cancels itself so no more
                // requests start for it.
                if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                    cancel();
                    return;
                }
                new getAds(from).execute(url);

            }
        };
        // For example, delayTime 30000 fetches immediately and then every 30 seconds.
        timer.schedule(doAsynchronousTask, 0, bannerTimer);
    }


    // class to get image and url from server
    public class getAds extends AsyncTask<String, Void, NitvAds> {
        String from;

        public getAds(String from) {
            this.from = from;
        }

        @Override
        protected NitvAds doInBackground(String... strings) {
            HttpHandler httpHandler = new HttpHandler();
            //Making a request to url and getting response
            String jsonStr = httpHandler.makeServiceCall(strings[0]);
            Log.d(TAG, "doInBackground getAds: getAds bhitra ko hit garni url " + strings[0]);
            // Expects JSON with a url (click target) and an ad (image address); any network or
            // parse error returns null, which onPostExecute reports as failure.
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String url = jsonObject.getString(TAG_URL);
                String image = jsonObject.getString(TAG_AD);
                Log.d(TAG, "doInBackground: getAds ad " + image);
                NitvAds nitvAds = new NitvAds();
                nitvAds.setUrl(url);
                nitvAds.setAd(image);
                return nitvAds;


            } catch (Exception e) {
                e.printStackTrace();

                return null;

            }

        }

        @Override
        protected void onPostExecute(NitvAds nitvAds) {
            super.onPostExecute(nitvAds);
            // A null result only triggers the failure callback; otherwise from decides whether the
            // ad goes to the dialog or the banner view.
            if (nitvAds == null) {
                if (onAdStatusListener != null)
                    onAdStatusListener.onNitvAdFailure(TAG_FAILURE);

            } else if (from.equals(TAG_FULL) && from.equals(TAG_BANNER)) {
                Log.d(TAG, "onPostExecute: fullscreen and banner");
                loadFullScreen(nitvAds);
                loadBanner(nitvAds);

            } else if (from.equals(TAG_FULL)) {
                Log.d(TAG, "onPostExecute: fullscreen");
                loadFullScreen(nitvAds);

            } else if (from.equals(TAG_BANNER)) {
                Log.d(TAG, "onPostExecute: banner");
                loadBanner(nitvAds);
            }

        }
    }

    // loads fullscreen ad
    public void loadFullScreen(final NitvAds nitvAds) {
        // Ion loads the image asynchronously, so the dialog is shown and success is reported
        // before the image arrives.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.fullscreendialog);
        final ImageView fullscreenAd = dialog.findViewById(R.id.fullscreenAd);
        ImageView cancelAd = dialog.findViewById(R.id.cancelAd);

        try {

            Ion.with(fullscreenAd).load(nitvAds.getAd());
            dialog.show();
            // An exception from loading, showing or this callback is only printed; the click
            // listeners below are still attached.
            onAdStatusListener.onNitvAdSuccess(TAG_SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Tapping the image closes the dialog and then resolves the ad's click URL to an action
        // link.
        fullscreenAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new onFullScreenClick().execute(nitvAds.getUrl());
            }
        });

        // Closing through the cancel view sends no listener callback.
        cancelAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // class called when fullscreen click
    public class onFullScreenClick extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            HttpHandler httpHandler = new HttpHandler();
            //Making a request to url and getting response
            String jsonStr = httpHandler.makeServiceCall(strings[0]);
            String action = null;
            try {
                // The click URL must return JSON with an action string; on any failure null is
                // returned and onPostExecute opens nothing.
                JSONObject jsonObject = new JSONObject(jsonStr);
                action = jsonObject.getString(TAG_ACTION);
                return action;


            } catch (Exception e) {
                e.printStackTrace();


                return action;


            }

        }

        @Override
        protected void onPostExecute(String action) {
            super.onPostExecute(action);
            if (action != null)
                openPlaystore(action);
        }
    }


    // loads banner ad
    public void loadBanner(final NitvAds nitvAds) {

        try {

            // The placeholder shows while Ion loads, and each banner refresh replaces the image in
            // the same view.
            Ion.with(imageView)
                    .placeholder(R.drawable.white_background)
                    .load(nitvAds.getAd());

            // Each refresh installs a new listener bound to that refresh's ad, so a tap always
            // follows the latest ad.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new onFullScreenClick().execute(nitvAds.getUrl());
                }
            });

            onAdStatusListener.onNitvAdSuccess(TAG_SUCCESS);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // sets the listener for ad success and failure callbacks
    public void onNitvAdListener(OnAdStatusListener onAdStatusListener) {
        this.onAdStatusListener = onAdStatusListener;
    }

    // opens the Play Store app, falling back to the web page if it is not present
    public void openPlaystore(String playstoreUrl) {
        // Declared outside the try so the catch can reuse the extracted id.
        String idString = null;
        try {
            Uri uri = Uri.parse(playstoreUrl);
            // A URL carrying an id query parameter is treated as an app listing, e.g. a URL ending
            // ?id=com.app opens a market details intent for com.app.
            idString = uri.getQueryParameter("id");
            if (idString != null) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + Uri.encode(idString))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                // Without an id, only http and https links are handed to a viewer; any other
                // scheme is just logged.
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    Log.d(TAG, "openPlaystore: unsupported url " + playstoreUrl);
                }
            }
        } catch (ActivityNotFoundException anfe) {
            // Reached when no installed app handles the intent; the same id is then opened as a
            // web listing.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + Uri.encode(idString)))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        }
    }

    /**
     * Tells callers whether the next ad request will fetch the unit status first.
     */
    public static boolean getAdStatus() {

        return statusCheck;

    }


}
