/*
 * Live channel record implementing Content, where the Content category slot stores the channel
 * language and the stream URL sits outside the interface behind getChannelUrl and setChannelUrl.
 * Instances are filled through setters after the no-argument constructor, and writeToParcel
 * together with the private Parcel constructor carries all five fields across components.
 */
package com.norvivio.worldondemand.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveChannel implements Parcelable, Content{

    private int channelId;
    private String channelName;
    private String channelLogo;
    private String channelLang;
    private String channelUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as one int and then four strings, and the Parcel constructor reads
        // them back in this same order, so a new field must be added at the same place in both.
        dest.writeInt(channelId);
        dest.writeString(channelName);
        dest.writeString(channelLogo);
        dest.writeString(channelLang);
        dest.writeString(channelUrl);
    }

    /**
     * Android looks this field up under the name CREATOR to rebuild instances, and
     * createFromParcel delegates to the private constructor.
     */
    public static final Parcelable.Creator<LiveChannel> CREATOR
            = new Parcelable.Creator<LiveChannel>() {
        public LiveChannel createFromParcel(Parcel in) {
            return new LiveChannel(in);
        }

        public LiveChannel[] newArray(int size) {
            return new LiveChannel[size];
        }
    };

    public LiveChannel(){}

    private LiveChannel(Parcel in){
        channelId = in.readInt();
        channelName = in.readString();
        channelLogo = in.readString();
        channelLang = in.readString();
        channelUrl = in.readString();
    }

    public void setContentId(int inChannelId){
        channelId = inChannelId;
    }

    public void setContentName(String inChannelName){
        channelName = inChannelName;
    }

    @Override
    public void setContentLogo(String inChannelLogo){
        channelLogo = inChannelLogo;
    }

    /**
     * Maps the interface's category onto channelLang, so getContentCategory returns a language
     * string for channels.
     */
    @Override
    public void setContentCategory(String inChannelLang){
        channelLang = inChannelLang;
    }

    @Override
    public void setContentDescription(String desc) {

    }

    public int getContentId(){
        return channelId;
    }

    @Override
    public String getContentName(){
        return channelName;
    }

    @Override
    public String getContentLogo(){
        return channelLogo;
    }

    public String getContentCategory(){
        return channelLang;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    @Override
    public String getContentDescription() {
        return null;
    }

    /**
     * Builds a multi-line summary of the name, id, logo and language.
     */
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("Channel[").append("\n\tName: ").append(channelName)
                .append("\n\tId: ").append(channelId)
                .append("\n\tLogo: ").append(channelLogo)
                .append("\n\tLang: ").append(channelLang).append("\n]");
        return sb.toString();
    }
}
