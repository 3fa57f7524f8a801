/*
 * Holds one shop record parsed by Gson, with plain getters and setters. Each field carries the
 * JSON key it maps to: name, link, thumb, thumbbig and cashback fill shopName, shopLink,
 * imageLink, bigImageLink and cashback.
 */
package com.melvifen.boremenot.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Shop {

    @SerializedName("name")
    @Expose
    private String shopName;

    @SerializedName("link")
    @Expose
    private String shopLink;

    @SerializedName("thumb")
    @Expose
    private String imageLink;

    @SerializedName("thumbbig")
    @Expose
    private String bigImageLink;

    @SerializedName("cashback")
    @Expose
    private boolean cashback;


    /**
     * Gson does not call this constructor when parsing. With no no-argument constructor, it
     * creates instances without running any constructor, so keys missing from the JSON leave the
     * strings null and cashback false.
     */
    public Shop(String shopName, String shopLink, String imageLink, String bigImageLink, boolean cashback) {
        this.shopName = shopName;
        this.shopLink = shopLink;
        this.imageLink = imageLink;
        this.bigImageLink = bigImageLink;
        this.cashback = cashback;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopLink() {
        return shopLink;
    }

    public void setShopLink(String shopLink) {
        this.shopLink = shopLink;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getBigImageLink() {
        return bigImageLink;
    }

    public void setBigImageLink(String bigImageLink) {
        this.bigImageLink = bigImageLink;
    }

    public boolean isCashback() {
        return cashback;
    }

    public void setCashback(boolean cashback) {
        this.cashback = cashback;
    }
}
