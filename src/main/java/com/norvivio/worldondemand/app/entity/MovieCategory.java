package com.norvivio.worldondemand.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Movie sub-category, parcelled as name, prefix, id (MoviesListFragment sets only the name).
 */
public class MovieCategory implements Parcelable, Category{
    private String categoryName;
    private String categoryPrefix;
    private int categoryId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryName);
        dest.writeString(categoryPrefix);
        dest.writeInt(categoryId);
    }

    public static final Parcelable.Creator<MovieCategory> CREATOR
            = new Parcelable.Creator<MovieCategory>() {
        public MovieCategory createFromParcel(Parcel in) {
            return new MovieCategory(in);
        }

        public MovieCategory[] newArray(int size) {
            return new MovieCategory[size];
        }
    };

    public MovieCategory(){}

    /**
     * Reads name, prefix, id, the same order writeToParcel used.
     */
    private MovieCategory(Parcel in){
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
        sb.append("MovieCategory[").append("\n\tName: ").append(categoryName)
                .append("\n\tPrefix: ").append(categoryPrefix).append("\n\tId: ").append(categoryId).append("\n]");
        return sb.toString();
    }
}
