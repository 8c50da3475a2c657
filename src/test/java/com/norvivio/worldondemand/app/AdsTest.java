package com.norvivio.worldondemand.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltelix.nitvadnetwork.nitvad.NettvAdUtil;
import com.caltelix.nitvadnetwork.nitvad.OnAdStatusListener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AdsTest extends ContentAppTest {

    /** The ad set of start-up with NITV's banner ahead, its status not yet checked. */
    private static MainActivity mainWithNitvBanner(String unit) {
        ((WODApplication) RuntimeEnvironment.getApplication()).setNitvBannerAd(true);
        SplashScreenActivity.adCodeNitvBanner = unit;
        SplashScreenActivity.adCodeAdMobBanner = "ca-app-pub-0000000000000000/1000000001";
        NettvAdUtil.statusCheck = true;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void nitvBannerTapOpensTheAdvertisedStorePage() throws Exception {
        MainActivity a = mainWithNitvBanner("nitv-banner-1");
        final ImageView banner = (ImageView) a.findViewById(R.id.nitvAdImageView);
        waitFor(() -> banner.hasOnClickListeners());
        banner.performClick();
        assertEquals("market://details?id=com.example.bannergame", nextStarted(a).getDataString());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.gad_bottom)).getChildCount());
    }

    @Test
    public void switchedOffNitvUnitFallsBackToTheAdMobBanner() throws Exception {
        MainActivity a = mainWithNitvBanner("nitv-off-1");
        final ViewGroup layout = (ViewGroup) a.findViewById(R.id.gad_bottom);
        waitFor(() -> layout.getChildAt(0) instanceof AdView);
        assertFalse(a.findViewById(R.id.nitvAdImageView).hasOnClickListeners());
    }

    @Test
    public void fullScreenAdClosesOrClicksThroughToTheStore() throws Exception {
        NettvAdUtil.statusCheck = true;
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<String>();
        NettvAdUtil ads = new NettvAdUtil(a);
        ads.onNitvAdListener(new OnAdStatusListener() {
            public void onNitvAdSuccess(String status) {
                results.add(status);
            }

            public void onNitvAdFailure(String status) {
                results.add(status);
            }
        });
        ads.setFullScreenAd("nitv-full-1");
        waitFor(() -> results.size() == 1);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertEquals("[success]", results.toString());
        ad.findViewById(R.id.cancelAd).performClick();
        assertFalse(ad.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        ads.setFullScreenAd("nitv-full-1");
        waitFor(() -> results.size() == 2);
        ad = ShadowDialog.getLatestDialog();
        ad.findViewById(R.id.fullscreenAd).performClick();
        assertFalse(ad.isShowing());
        assertEquals("market://details?id=com.example.fullgame", nextStarted(a).getDataString());
    }
}
