/*
 * Holds a boolean flag and a country name that Gson fills from the JSON keys shopflag and
 * countryname, with a getter and setter for each.
 */
package com.melvifen.boremenot.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShoppingFlag {

    @SerializedName("shopflag")
    @Expose
    private boolean shopFlag;


    /**
     * If either key is missing from the JSON, countryName stays null and shopFlag stays false.
     */
    @SerializedName("countryname")
    @Expose
    private String countryName=null;

    public ShoppingFlag(boolean shopFlag, String countryName) {
        this.shopFlag = shopFlag;
        this.countryName = countryName;
    }

    public boolean isShopFlag() {
        return shopFlag;
    }

    public void setShopFlag(boolean shopFlag) {
        this.shopFlag = shopFlag;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
