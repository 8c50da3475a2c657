/*
 * Plain category record that can travel between Android components: writeToParcel flattens the
 * name, prefix and id, and CREATOR rebuilds the object through the private Parcel constructor. The
 * public no-argument constructor leaves the fields null and 0 until the setters fill them.
 */
package com.norvivio.worldondemand.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveCategory implements Parcelable, Category{
    private String categoryName;
    private String categoryPrefix;
    private int categoryId;

    @Override
    public int describeContents() {
        // Zero flags that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order name, prefix, id must match the reads in the Parcel constructor, or values
        // land in the wrong fields.
        dest.writeString(categoryName);
        dest.writeString(categoryPrefix);
        dest.writeInt(categoryId);
    }

    /**
     * Android looks up this static field by the name CREATOR when unparcelling, and newArray only
     * sizes an empty typed array.
     */
    public static final Parcelable.Creator<LiveCategory> CREATOR
            = new Parcelable.Creator<LiveCategory>() {
        public LiveCategory createFromParcel(Parcel in) {
            return new LiveCategory(in);
        }

        public LiveCategory[] newArray(int size) {
            return new LiveCategory[size];
        }
    };

    public LiveCategory(){}

    private LiveCategory(Parcel in){
        categoryName = in.readString();
        categoryPrefix = in.readString();
        categoryId = in.readInt();
    }

    @Override
    public void setCategoryName(String inCategoryName){
        categoryName = inCategoryName;
    }

    @Override
    public void setCategoryPrefix(String inCategoryPrefix){
        categoryPrefix = inCategoryPrefix;
    }

    @Override
    public void setCategoryId(int inCategoryId){
        categoryId = inCategoryId;
    }

    @Override
    public String getCategoryName(){
        return categoryName;
    }

    @Override
    public String getCategoryPrefix(){
        return categoryPrefix;
    }

    @Override
    public int getCategoryId(){
        return categoryId;
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("LiveCategory[").append("\n\tName: ").append(categoryName)
                .append("\n\tPrefix: ").append(categoryPrefix).append("\n\tId: ").append(categoryId).append("\n]");
        return sb.toString();
    }
}
