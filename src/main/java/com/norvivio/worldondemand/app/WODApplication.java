package com.norvivio.worldondemand.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caltelix.nitvadnetwork.nitvad.NettvAdUtil;
import com.caltelix.nitvadnetwork.nitvad.OnAdStatusListener;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdView;
import com.norvivio.worldondemand.app.util.AdUtil;
import com.norvivio.worldondemand.app.util.Logger;

/**
 * The application: initialises the Facebook SDK, holds the ad networks chosen at start-up
 * (SplashScreenActivity) and loads banners into the screens' ad layouts.
 */
public class WODApplication extends Application {

    private static final String TAG = "WODApplication";

    private boolean nitvBannerAd;
    private boolean adMobBannerAd;
    private boolean nitvFullAd;
    private boolean adMobFullAd;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public boolean isNitvBannerAd() {
        return nitvBannerAd;
    }

    public void setNitvBannerAd(boolean nitvBannerAd) {
        this.nitvBannerAd = nitvBannerAd;
    }

    public void setAdMobBannerAd(boolean adMobBannerAd) {
        this.adMobBannerAd = adMobBannerAd;
    }

    public void setNitvFullAd(boolean nitvFullAd) {
        this.nitvFullAd = nitvFullAd;
    }

    public void setAdMobFullAd(boolean adMobFullAd) {
        this.adMobFullAd = adMobFullAd;
    }

    /**
     * Puts an AdMob banner of that unit into the layout (in place of an earlier one) and loads it.
     */
    public void loadAdMobBannerAd(Context context, LinearLayout adLayout, String adUnit) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnit);
        adLayout.removeAllViews();
        adLayout.addView(adView);
        adView.loadAd(AdUtil.getAdRequest());
    }

    /**
     * Shows the NITV banner of nitvUnit in the image view; when NITV fails the AdMob banner of
     * adMobUnit is loaded into the layout on the main thread.
     */
    public void loadNitvBannerAd(final Context context, final LinearLayout adLayout, String nitvUnit,
            final String adMobUnit, ImageView imageView) {
        NettvAdUtil nettvAdUtil = new NettvAdUtil(context);
        nettvAdUtil.onNitvAdListener(new OnAdStatusListener() {
            @Override
            public void onNitvAdSuccess(String status) {
                Logger.d(TAG, "NITV banner: " + status);
            }

            @Override
            public void onNitvAdFailure(String status) {
                Logger.d(TAG, "NITV banner: " + status + ", AdMob instead");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadAdMobBannerAd(context, adLayout, adMobUnit);
                    }
                });
            }
        });
        nettvAdUtil.setBannerAd(nitvUnit, imageView);
    }
}
