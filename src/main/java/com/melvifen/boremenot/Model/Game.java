package com.melvifen.boremenot.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one game of AllData; each field maps to the JSON key named in its SerializedName.
 */
public class Game {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("link")
    @Expose
    private String link;

    @SerializedName("thumb")
    @Expose
    private String thumb;

    @SerializedName("type")
    @Expose
    private String type;

    /**
     * The JSON key is "packagename", all lower case. The Java field can be renamed freely, but the
     * SerializedName must keep matching the server's key.
     */
    @SerializedName("packagename")
    @Expose
    private String packageName;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getThumb() {
        return thumb;
    }

    public String getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }
}
