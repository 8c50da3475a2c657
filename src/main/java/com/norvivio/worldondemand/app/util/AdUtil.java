package com.norvivio.worldondemand.app.util;

import com.google.android.gms.ads.AdRequest;
import com.norvivio.worldondemand.app.SplashScreenActivity;

public class AdUtil {

    /**
     * The AdMob interstitial unit of the ad set loaded at start-up.
     */
    public static String getInterstitialAd() {
        return SplashScreenActivity.adCodeAdMobFull;
    }

    public static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }
}
