package com.melvifen.boremenot.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the game list response: {"results": [game, ...]}.
 */
public class AllData {

    @SerializedName("results")
    @Expose
    private List<Game> results;

    /**
     * Null when the response has no "results" key, as Gson then leaves the field unset.
     */
    public List<Game> getResults() {
        return results;
    }
}
