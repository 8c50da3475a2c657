/*
 * Contract for a category with a name, a prefix and an integer id that must also be Parcelable, so
 * implementers can travel inside Intents.
 */
package com.norvivio.worldondemand.app.entity;

import android.os.Parcelable;

public interface Category extends Parcelable{
    public void setCategoryName(String inCategoryName);
    public void setCategoryPrefix(String inCategoryPrefix);
    public void setCategoryId(int inCategoryId);

    public String getCategoryName();
    public String getCategoryPrefix();
    public int getCategoryId();
}
