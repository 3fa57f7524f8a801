/*
 * Holds one card's six string fields and lets Android pass it between components as a Parcelable.
 * writeToParcel writes the fields in a fixed order and the Parcel constructor reads them back in
 * that same order, so the two must be changed together.
 */
package com.melvifen.boremenot;

import android.os.Parcel;
import android.os.Parcelable;

public class CardContainer implements Parcelable {
    String name;
    String link;
    String imageurl;
    String type;
    String packageName;
    String gameId;


    public CardContainer(String name, String link, String imageUrl, String type,String packageName,String gameId ) {
        this.name =name;
        this.link = link;
        this.imageurl = imageUrl;
        this.type = type;
        this.packageName=packageName;
        this.gameId=gameId;
    }
    /**
     * Reads the strings in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field on one side only shifts every later value into the wrong field.
     */
    protected CardContainer(Parcel in) {
        name = in.readString();
        link = in.readString();
        imageurl = in.readString();
        type = in.readString();
        packageName=in.readString();
        gameId=in.readString();
    }

    /**
     * Android looks up this field by the name CREATOR when unparcelling, so it must stay public,
     * static and final.
     */
    public static final Creator<CardContainer> CREATOR = new Creator<CardContainer>() {
        @Override
        public CardContainer createFromParcel(Parcel in) {
            return new CardContainer(in);
        }

        @Override
        public CardContainer[] newArray(int size) {
            return new CardContainer[size];
        }

        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(link);
            dest.writeString(imageurl);
            dest.writeString(type);
            dest.writeString(packageName);
            dest.writeString(gameId);
        }
}
