/*
 * Movie record implementing Content where, unlike a channel, the category and description slots
 * each hold a field of their own. The no-argument constructor plus the setters build an instance,
 * and writeToParcel together with the private Parcel constructor carries the five fields between
 * Android components.
 */
package com.norvivio.worldondemand.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Movie implements Parcelable, Content{

    /**
     * Key names for the category and description values, alongside CHANNEL_ID, CHANNEL_NAME and
     * CHANNEL_LOGO inherited from Content.
     */
    public static final String MOVIE_CATEGORY = "sub_category_name";
    public static final String MOVIE_DESCRIPTION = "description";
    private int movieId;
    private String movieName;
    private String movieLogo;
    private String movieDescription;
    public String movieCategory;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as id, name, logo, description, category, and the Parcel constructor must read
        // in exactly this order or the description and category strings would swap.
        dest.writeInt(movieId);
        dest.writeString(movieName);
        dest.writeString(movieLogo);
        dest.writeString(movieDescription);
        dest.writeString(movieCategory);
    }

    /**
     * Static CREATOR that Android requires to rebuild a Movie from a Parcel; it delegates to the
     * private constructor.
     */
    public static final Parcelable.Creator<Movie> CREATOR
            = new Parcelable.Creator<Movie>() {
        public Movie createFromParcel(Parcel in) {
            return new Movie(in);
        }

        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };

    public Movie(){}

    private Movie(Parcel in){
        movieId = in.readInt();
        movieName = in.readString();
        movieLogo = in.readString();
        movieDescription = in.readString();
        movieCategory = in.readString();
    }

    public void setContentId(int inmovieId){
        movieId = inmovieId;
    }

    public void setContentName(String inmovieName){
        movieName = inmovieName;
    }


    @Override
    public void setContentLogo(String inmovieLogo){
        movieLogo = inmovieLogo;
    }

    @Override
    public void setContentDescription(String inmovieDescription){
        movieDescription = inmovieDescription;
    }

    public void setContentCategory(String inmovieCategory){
        movieCategory = inmovieCategory;
    }

    @Override
    public String getContentDescription() {
        return movieDescription;
    }

    @Override
    public int getContentId(){
        return movieId;
    }

    @Override
    public String getContentName(){
        return movieName;
    }

    @Override
    public String getContentLogo(){
        return movieLogo;
    }
    public String getContentCategory(){
        return movieCategory;
    }

    /**
     * Builds a multi-line summary of all five fields.
     */
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("Channel[").append("\n\tName: ").append(movieName)
                .append("\n\tId: ").append(movieId)
                .append("\n\tLogo: ").append(movieLogo)
                .append("\n\tDescription: ").append(movieDescription)
                .append("\n\tCategory: ").append(movieCategory).append("\n]");
        return sb.toString();
    }
}
