/*
 * Common contract for listed items with an id, name, logo, category and description, implemented
 * by LiveChannel and Movie. As a Parcelable subtype, each implementer must write and rebuild its
 * own fields.
 */
package com.norvivio.worldondemand.app.entity;

import android.os.Parcelable;

public interface Content extends Parcelable{

    public static final String CHANNEL_ID = "id";
    public static final String CHANNEL_NAME = "title";
    public static final String CHANNEL_LOGO = "logo";

    public void setContentId(int inContentId);
    public void setContentName(String inContentName);
    public void setContentLogo(String inContentLogo);
    public void setContentCategory(String inContentCategory);
    public void setContentDescription(String inContentDescription);

    public int getContentId();
    public String getContentName();
    public String getContentLogo();
    public String getContentCategory();
    public String getContentDescription();
}
