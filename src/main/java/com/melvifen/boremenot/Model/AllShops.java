package com.melvifen.boremenot.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the shop list response: {"shops": [shop, ...]}.
 */
public class AllShops {

    @SerializedName("shops")
    @Expose
    private List<Shop> shopsList;

    /**
     * Null when the response has no "shops" key, as Gson then leaves the field unset.
     */
    public List<Shop> getShopsList() {
        return shopsList;
    }
}
