/*
 * Wraps two nested ad-setting objects that Gson reads from the lowercase keys nitv and admob. The
 * getters and setters only pass these objects through, and either one stays null when its key is
 * absent.
 */
package com.norvivio.worldondemand.app.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Adset {

    @SerializedName("nitv")
    @Expose
    private Nitv nitv;
    @SerializedName("admob")
    @Expose
    private Admob admob;

    /**
     * 
     * @return
     *     The nitv
     */
    public Nitv getNitv() {
        return nitv;
    }

    /**
     * 
     * @param nitv
     *     The nitv
     */
    public void setNitv(Nitv nitv) {
        this.nitv = nitv;
    }

    /**
     * 
     * @return
     *     The admob
     */
    public Admob getAdmob() {
        return admob;
    }

    /**
     * 
     * @param admob
     *     The admob
     */
    public void setAdmob(Admob admob) {
        this.admob = admob;
    }

}
