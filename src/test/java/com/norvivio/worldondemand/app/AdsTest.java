/*
 * Exercises the NITV ad library's banner and full-screen ads against the stub server's ad data.
 * The banner cases start MainActivity with the ad codes that start-up would set. They check that a
 * tap opens the store page, that a switched-off unit gives way to an AdMob view, and that
 * refreshing stops once a banner is replaced or its activity is destroyed. The full-screen cases
 * show the ad dialog through a status listener that records each callback. They check closing,
 * clicking through to the store, and failures reported on the main thread while the server is
 * stopped.
 */
package com.norvivio.worldondemand.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltelix.nitvadnetwork.nitvad.NettvAdUtil;
import com.caltelix.nitvadnetwork.nitvad.OnAdStatusListener;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class AdsTest extends ContentAppTest {

    /** The ad set of start-up with NITV's banner ahead, its status not yet checked. */
    private static ActivityController<MainActivity> mainWithNitvBanner(String unit) {
        ((WODApplication) RuntimeEnvironment.getApplication()).setNitvBannerAd(true);
        // These are static fields that outlive a test, so each banner test sets all of them
        // itself.
        SplashScreenActivity.adCodeNitvBanner = unit;
        SplashScreenActivity.adCodeAdMobBanner = "ca-app-pub-0000000000000000/1000000001";
        NettvAdUtil.statusCheck = true;
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void nitvBannerTapOpensTheAdvertisedStorePage() throws Exception {
        MainActivity a = mainWithNitvBanner("nitv-banner-1").get();
        final ImageView banner = (ImageView) a.findViewById(R.id.nitvAdImageView);
        waitFor(() -> banner.hasOnClickListeners());
        banner.performClick();
        // The store link comes from the stub server's data for this unit.
        assertEquals("market://details?id=com.example.bannergame", nextStarted(a).getDataString());
        // While the NITV banner shows, nothing is added to the AdMob container.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.gad_bottom)).getChildCount());
    }

    @Test
    public void switchedOffNitvUnitFallsBackToTheAdMobBanner() throws Exception {
        MainActivity a = mainWithNitvBanner("nitv-off-1").get();
        final ViewGroup layout = (ViewGroup) a.findViewById(R.id.gad_bottom);
        // With this unit switched off, an AdMob AdView is added as the container's first child and
        // the NITV image never gets a click listener.
        waitFor(() -> layout.getChildAt(0) instanceof AdView);
        assertFalse(a.findViewById(R.id.nitvAdImageView).hasOnClickListeners());
    }

    @Test
    public void nitvBannerStopsRefreshingOnceReplacedOrItsScreenIsDestroyed() throws Exception {
        JsonObject data = (JsonObject) ReflectionHelpers.getStaticField(StubServer.class, "data");
        // Shortening the first ad unit's delayTime to 100 puts about ten refreshes inside settle's
        // roughly one second, so a refresh that kept running would change the listener.
        data.getAsJsonArray("ad_units").get(0).getAsJsonObject().addProperty("delayTime", 100);
        ActivityController<MainActivity> c = mainWithNitvBanner("nitv-banner-1");
        final ImageView banner = (ImageView) c.get().findViewById(R.id.nitvAdImageView);
        waitFor(() -> banner.hasOnClickListeners());
        final ImageView second = new ImageView(c.get()); // the screen sets its banner again
        // A second NettvAdUtil sets the same unit on another image, replacing the first banner.
        new NettvAdUtil(c.get()).setBannerAd("nitv-banner-1", second);
        waitFor(() -> second.hasOnClickListeners());
        // The first banner must stop refreshing once it is replaced, and the second must stop once
        // the activity is destroyed.
        assertStopsRefreshing(banner);
        c.pause().stop().destroy();
        assertStopsRefreshing(second);
    }

    /** The banner's click listener, set on each load, stays the same over ten refresh periods. */
    private static void assertStopsRefreshing(ImageView banner) throws Exception {
        settle(); // a load in flight may still land
        // Each load sets a new click listener, so the same instance after a second settle means no
        // load has landed.
        View.OnClickListener last = shadowOf(banner).getOnClickListener();
        settle();
        assertSame(last, shadowOf(banner).getOnClickListener());
    }

    /** Runs the main looper while background calls go on, for about a second. */
    private static void settle() throws Exception {
        // Each pass idles the main looper's clock by 50 ms through waitFor and then sleeps 50 ms
        // of real time, so 20 passes run about one second.
        for (int i = 0; i < 20; i++) {
            waitFor(() -> true);
            Thread.sleep(50);
        }
    }

    /** The library on activity a, its callbacks' statuses added to results as they come on the main thread. */
    private static NettvAdUtil fullScreenAds(Activity a, final List<String> results) {
        NettvAdUtil ads = new NettvAdUtil(a);
        ads.onNitvAdListener(new OnAdStatusListener() {
            public void onNitvAdSuccess(String status) {
                results.add(status);
            }

            public void onNitvAdFailure(String status) {
                // A failure delivered on another thread is recorded as "off the main thread", so
                // the final list shows it.
                results.add(Looper.myLooper() == Looper.getMainLooper() ? status : "off the main thread");
            }
        });
        return ads;
    }

    @Test
    public void fullScreenAdClosesOrClicksThroughToTheStore() throws Exception {
        NettvAdUtil.statusCheck = true;
        System.clearProperty("http.proxyHost"); // the ad server is reached over https alone
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<String>();
        NettvAdUtil ads = fullScreenAds(a, results);
        // The first request shows the ad dialog and reports success.
        ads.setFullScreenAd("nitv-full-1");
        waitFor(() -> results.size() == 1);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertEquals("[success]", results.toString());
        // Cancelling closes the dialog without starting any activity.
        ad.findViewById(R.id.cancelAd).performClick();
        assertFalse(ad.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        ads.setFullScreenAd("nitv-full-1");
        waitFor(() -> results.size() == 2);
        ad = ShadowDialog.getLatestDialog();
        // Tapping the ad image closes the dialog and opens the advertised store page.
        ad.findViewById(R.id.fullscreenAd).performClick();
        assertFalse(ad.isShowing());
        assertEquals("market://details?id=com.example.fullgame", nextStarted(a).getDataString());
    }

    @Test
    public void failedAdRequestsReportFailureOnTheMainThreadAndLaterRequestsStillWork() throws Exception {
        NettvAdUtil.statusCheck = true;
        // Clearing the library's cached adStatus forces the status to be fetched again on the next
        // request.
        ReflectionHelpers.setStaticField(NettvAdUtil.class, "adStatus", null);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<String>();
        NettvAdUtil ads = fullScreenAds(a, results);
        // While the server is stopped, requests fail and must still report failure through the
        // listener.
        StubServer.stop();
        ads.setFullScreenAd("nitv-full-1"); // the first status request fails
        waitFor(() -> results.size() == 1);
        StubServer.start();
        ads.setFullScreenAd("nitv-full-1"); // the status is asked again
        waitFor(() -> results.size() == 2);
        StubServer.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.fullscreenAd).performClick(); // its request fails
        ads.setFullScreenAd("nitv-full-1"); // its ad request fails, run after the click's on the serial executor
        waitFor(() -> results.size() == 3);
        // Each request yields exactly one callback, in request order, and the failed click starts
        // nothing.
        assertEquals("[failure, success, failure]", results.toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
