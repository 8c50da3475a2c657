package com.caltelix.nitvadnetwork.nitvad;

// one served ad: its image (ad) and its click url
public class NitvAds {

    private String url;
    private String ad;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }
}
