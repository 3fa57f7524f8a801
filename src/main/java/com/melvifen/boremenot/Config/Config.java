/*
 * Keeps app-wide user, content and state values as public static fields that any class can read or
 * overwrite. Each one starts from its initializer when the class loads.
 */
package com.melvifen.boremenot.Config;

public class Config {

    public static String userName = "";
    public static String email ="";
    public static String googleUserId ="";

    public static String country="";

    public static String title = "";
    public static String content = "";
    public static String imageUrl = "";
    public static String gameUrl = "";

    public static String challengeDetail="Press 'Increase Score' to play and beat your opponents.";

    public static boolean firstRun = true;
    public static boolean isSignedIn=false;

    public static boolean fromNotif = false;
    public static boolean fetchedAll = false;
    /**
     * Only uid has no initializer, so it stays null until something assigns it.
     */
    public static String uid;
}
