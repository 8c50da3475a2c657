/*
 * Holds one JSON object that Gson fills by reflection, binding each field to a snake_case key
 * through SerializedName. Besides an integer priority, it stores four strings, one interstitial
 * and one banner value per platform, and each has a Boolean status flag of its own. The accessors
 * only read and write the fields, so any key missing from the input leaves its field null.
 */
package com.norvivio.worldondemand.app.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Nitv {

    /**
     * Boxed Integer, so an absent priority stays null instead of 0.
     */
    @SerializedName("priority")
    @Expose
    private Integer priority;
    /**
     * The key string must match the input exactly, spelling included, while renaming the Java
     * field does no harm because SerializedName, not the field name, drives the matching.
     */
    @SerializedName("android_interestial")
    @Expose
    private String androidInterestial;
    /**
     * Boxed Boolean rather than boolean, so a missing key yields null, not false, and unboxing it
     * directly would throw NullPointerException.
     */
    @SerializedName("android_interestial_status")
    @Expose
    private Boolean androidInterestialStatus;
    /**
     * Expose only takes effect if the Gson instance is built with
     * excludeFieldsWithoutExposeAnnotation; without that, fields are mapped regardless.
     */
    @SerializedName("android_banner")
    @Expose
    private String androidBanner;
    @SerializedName("android_banner_status")
    @Expose
    private Boolean androidBannerStatus;
    /**
     * The iOS fields mirror the Android ones key for key, so the values for both platforms arrive
     * in the same object.
     */
    @SerializedName("ios_interestial")
    @Expose
    private String iosInterestial;
    @SerializedName("ios_interestial_status")
    @Expose
    private Boolean iosInterestialStatus;
    @SerializedName("ios_banner")
    @Expose
    private String iosBanner;
    @SerializedName("ios_banner_status")
    @Expose
    private Boolean iosBannerStatus;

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
     *     The androidInterestial
     */
    public String getAndroidInterestial() {
        return androidInterestial;
    }

    /**
     * 
     * @param androidInterestial
     *     The android_interestial
     */
    public void setAndroidInterestial(String androidInterestial) {
        this.androidInterestial = androidInterestial;
    }

    /**
     * 
     * @return
     *     The androidInterestialStatus
     */
    public Boolean getAndroidInterestialStatus() {
        // Returns the boxed flag as stored, which is null when the key was absent.
        return androidInterestialStatus;
    }

    /**
     * 
     * @param androidInterestialStatus
     *     The android_interestial_status
     */
    public void setAndroidInterestialStatus(Boolean androidInterestialStatus) {
        this.androidInterestialStatus = androidInterestialStatus;
    }

    /**
     * 
     * @return
     *     The androidBanner
     */
    public String getAndroidBanner() {
        return androidBanner;
    }

    /**
     * 
     * @param androidBanner
     *     The android_banner
     */
    public void setAndroidBanner(String androidBanner) {
        this.androidBanner = androidBanner;
    }

    /**
     * 
     * @return
     *     The androidBannerStatus
     */
    public Boolean getAndroidBannerStatus() {
        // Null when android_banner_status was absent from the input.
        return androidBannerStatus;
    }

    /**
     * 
     * @param androidBannerStatus
     *     The android_banner_status
     */
    public void setAndroidBannerStatus(Boolean androidBannerStatus) {
        this.androidBannerStatus = androidBannerStatus;
    }

    /**
     * 
     * @return
     *     The iosInterestial
     */
    public String getIosInterestial() {
        return iosInterestial;
    }

    /**
     * 
     * @param iosInterestial
     *     The ios_interestial
     */
    public void setIosInterestial(String iosInterestial) {
        this.iosInterestial = iosInterestial;
    }

    /**
     * 
     * @return
     *     The iosInterestialStatus
     */
    public Boolean getIosInterestialStatus() {
        return iosInterestialStatus;
    }

    /**
     * 
     * @param iosInterestialStatus
     *     The ios_interestial_status
     */
    public void setIosInterestialStatus(Boolean iosInterestialStatus) {
        this.iosInterestialStatus = iosInterestialStatus;
    }

    /**
     * 
     * @return
     *     The iosBanner
     */
    public String getIosBanner() {
        return iosBanner;
    }

    /**
     * 
     * @param iosBanner
     *     The ios_banner
     */
    public void setIosBanner(String iosBanner) {
        this.iosBanner = iosBanner;
    }

    /**
     * 
     * @return
     *     The iosBannerStatus
     */
    public Boolean getIosBannerStatus() {
        return iosBannerStatus;
    }

    /**
     * 
     * @param iosBannerStatus
     *     The ios_banner_status
     */
    public void setIosBannerStatus(Boolean iosBannerStatus) {
        this.iosBannerStatus = iosBannerStatus;
    }

}
