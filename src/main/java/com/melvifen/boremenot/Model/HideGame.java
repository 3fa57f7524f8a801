package com.melvifen.boremenot.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the hide-game response; GridAdapter toasts it through String.valueOf.
 */
public class HideGame {

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * Returns message itself, so the result is null when the response has no "message" key.
     */
    @Override
    public String toString() {
        return message;
    }
}
