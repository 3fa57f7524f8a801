package com.melvifen.boremenot.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the deals and native ads responses: {"banners": [banner, ...]}.
 */
public class AllBanners {

    @SerializedName("banners")
    @Expose
    private List<Banner> bannerList;

    /**
     * Null when the response has no "banners" key, as Gson then leaves the field unset.
     */
    public List<Banner> getBannerList() {
        return bannerList;
    }
}
