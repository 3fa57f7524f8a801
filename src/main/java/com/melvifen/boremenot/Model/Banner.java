package com.melvifen.boremenot.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one banner: the page it opens and its small and big images.
 */
public class Banner {

    @SerializedName("link")
    @Expose
    private String link;

    @SerializedName("thumb")
    @Expose
    private String thumb;

    /**
     * The JSON key is "thumbbig", all lower case. SliderAdapter loads this big image into each
     * slider page, while thumb is the small one.
     */
    @SerializedName("thumbbig")
    @Expose
    private String thumbBig;

    public Banner(String link, String thumb, String thumbBig) {
        this.link = link;
        this.thumb = thumb;
        this.thumbBig = thumbBig;
    }

    public String getLink() {
        return link;
    }

    public String getThumb() {
        return thumb;
    }

    public String getThumbBig() {
        return thumbBig;
    }
}
