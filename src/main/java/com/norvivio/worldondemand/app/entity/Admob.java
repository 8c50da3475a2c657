/*
 * Holds one JSON object that Gson fills by reflection: an integer priority and two nested objects,
 * each bound to its key by SerializedName, so a key missing from the input leaves its field null.
 */
package com.norvivio.worldondemand.app.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Admob {

    @SerializedName("priority")
    @Expose
    private Integer priority;
    /**
     * The keys Banner and Interstitial are capitalised, unlike priority, and Gson matches names by
     * exact case, so a lower-case key in the input would leave the field null.
     */
    @SerializedName("Banner")
    @Expose
    private Banner banner;
    @SerializedName("Interstitial")
    @Expose
    private Interstitial interstitial;

    /**
     * 
     * @return
     *     The priority
     */
    public Integer getPriority() {
        return priority;
    }

    /**
     * 
     * @param priority
     *     The priority
     */
    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    /**
     * 
     * @return
     *     The banner
     */
    public Banner getBanner() {
        return banner;
    }

    /**
     * 
     * @param banner
     *     The Banner
     */
    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    /**
     * 
     * @return
     *     The interstitial
     */
    public Interstitial getInterstitial() {
        return interstitial;
    }

    /**
     * 
     * @param interstitial
     *     The Interstitial
     */
    public void setInterstitial(Interstitial interstitial) {
        this.interstitial = interstitial;
    }

}
