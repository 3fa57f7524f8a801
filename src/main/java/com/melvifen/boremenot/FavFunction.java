/*
 * Keeps a list of favourites in a JSON file in the app's external files directory and places
 * home-screen shortcuts. The file holds one object whose "favourites" array contains objects
 * matched by their "link" value. Adding and removing each read the whole file through
 * getStringFromFile, change the array in memory and overwrite the file through writeJsonFile. The
 * shortcut methods register a dynamic shortcut whose id is its name and ask the launcher to pin it
 * on API 26 and above; older versions send the launcher's install broadcast.
 */
package com.melvifen.boremenot;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavFunction {
    /**
     * The last icon built by addShortcut: the given bitmap scaled to 128 by 128 pixels, replaced
     * on every call.
     */
    Bitmap scaledIcon = null;
    /**
     * Set when addToFavorite finds the link already saved; each call starts again from false.
     */
    Boolean alreadyFav = false;
    /**
     * Used to find the external files directory, to get ShortcutManager and to send the install
     * broadcast.
     */
    Context mContext;
    /**
     * The intent the most recent addShortcut call attached to its shortcut; every call overwrites
     * it.
     */
    Intent dynamicIntent = null;
    private Vector<CardContainer> cards;

    public FavFunction(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Appends one entry unless an entry with an equal link is already stored, and returns true in
     * both cases. It returns false only when creating the file or reading, parsing or building the
     * JSON throws; write errors are caught inside writeJsonFile, so they still give true. The
     * entry stores the keys name, link, imageurl, type and packagename.
     */
    public boolean addToFavorite(String imageUrl, String link, String name, String type, String packageName) {
        alreadyFav = false;
        try {
            File file = new File(mContext.getExternalFilesDir("/app/"), "racingfavourites.json");
            JSONObject jsonObject = null;

            JSONArray favourites= new JSONArray();
            if (file.exists()) {
                Log.i("Object", "file exists");
                String jsonData = getStringFromFile(file.toString());
                // getStringFromFile adds a newline after each line, so an empty file gives length
                // 0 and one blank line gives length 1; both count as no favourites rather than
                // being parsed, which would throw.
                if(jsonData.length()>1) {
                    jsonObject = new JSONObject(jsonData);
                    favourites = jsonObject.getJSONArray("favourites");
                }
                // The loop does not stop at the first match, so the result is the same however
                // many entries share the link.
                for (int i = 0; i < favourites.length(); i++) {
                    JSONObject anotherData = favourites.getJSONObject(i);
                    String returned = anotherData.getString("link");
                    if (returned.equals(link)) {
                        alreadyFav = true;
                        Log.i("Object", alreadyFav.toString());
                    }
                }
            } else {
                // A newly created file is empty; the write below fills it with the first entry.
                file.createNewFile();
            }

            if (!alreadyFav) {
                JSONObject newJSON = new JSONObject();
                newJSON.put("name", name);
                newJSON.put("link", link);
                newJSON.put("imageurl", imageUrl);
                newJSON.put("type", type);
                newJSON.put("packagename", packageName);
                favourites.put(newJSON);
                JSONObject finJSON = new JSONObject();
                finJSON.put("favourites", favourites);
                Log.i("Objectno", finJSON.toString());
                // Overwrites the whole file with the full array including the new entry, so an
                // array of two entries is written back as three.
                writeJsonFile(file, (finJSON.toString()));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
return false;
    }

    /**
     * Removes entries whose link equals link, rewrites the file and returns the array position at
     * which a match was last found. It returns -1 when nothing matched or when an exception was
     * thrown, for example when the file does not exist and getStringFromFile throws.
     */
    public int removeFromFavorite(String link) {
        try {
            File file = new File(mContext.getExternalFilesDir("/app/"), "racingfavourites.json");
            JSONObject jsonObject = null;
            JSONArray favourites= new JSONArray();
                String jsonData = getStringFromFile(file.toString());
                if(jsonData.length()>1) {
                    jsonObject = new JSONObject(jsonData);
                    favourites = jsonObject.getJSONArray("favourites");
                }
                int index=-1;
                for (int i = 0; i < favourites.length(); i++) {
                    JSONObject anotherData = favourites.getJSONObject(i);
                    String returned = anotherData.getString("link");
                    if (returned.equals(link)) {
                        // JSONArray.remove exists only from API 19 (KITKAT); older devices get a
                        // rebuilt array without position i from RemoveJSONArray.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            favourites.remove(i);
                        } else {
                            favourites=RemoveJSONArray(favourites,i);
                        }
                        index=i;
                    }
                }
                    // The file is written back even when nothing matched, as a single object
                    // holding the favourites array.
                    JSONObject newJSON=new JSONObject();
                    newJSON.put("favourites",favourites);
                    writeJsonFile(file, (newJSON.toString()));
return index; 
        }
        catch (Exception e){e.printStackTrace();}
return -1; 
    }

    /**
     * Returns a new array with every element of jsarr except the one at pos, in the same order;
     * jsarr itself is not changed. A pos outside 0 to length-1 copies everything, so pos 5 on a
     * three-element array returns all three. If get throws, the elements copied before it are
     * returned.
     */
    public static JSONArray RemoveJSONArray(JSONArray jsarr, int pos) {
        JSONArray res = new JSONArray();
        try {
            for (int i = 0; i < jsarr.length(); i++) {
                if (i != pos)
                    res.put(jsarr.get(i));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }


    /**
     * Places a home-screen shortcut, labelled name and shown with bmp scaled to 128 by 128, that
     * opens ShopWebview with link as the SHOP_URL extra. It always returns true; whether the
     * shortcut appears is up to the launcher.
     */
    public boolean addShortcut(String name, String link, String imgUrl, Bitmap bmp) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //for the build version greater than equal to 26 "api version 26"

            dynamicIntent = new Intent(mContext, ShopWebview.class).setAction(Intent.ACTION_VIEW);
            dynamicIntent.putExtra("SHOP_URL", link);
            ShortcutManager shortcutManager = mContext.getSystemService(ShortcutManager.class);
            scaledIcon = Bitmap.createScaledBitmap(bmp, 128, 128, false);

            //setDynamicShortcuts replaces the app's dynamic shortcuts with this one
            shortcutManager.setDynamicShortcuts(Arrays.asList(new ShortcutInfo.Builder(mContext, name)
                    .setShortLabel(name)
                    .setLongLabel(name)
                    .setIcon(Icon.createWithBitmap(scaledIcon))
                    .setIntent(dynamicIntent)
                    .build()));

            //request pinning only if the launcher supports pinned shortcuts
            if (shortcutManager.isRequestPinShortcutSupported()) {
                //pin the shortcut registered above under the same id
                ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(mContext, name).build();

                Intent pinnedShortcutCallbackIntent =
                        shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                PendingIntent.getBroadcast(
                        mContext, 0, pinnedShortcutCallbackIntent, 0);

                //asks the launcher to pin the shortcut
                shortcutManager.requestPinShortcut(pinShortcutInfo,
                        null);
            }
        } else {
            // this will be called if the build version is less than api version 26

            dynamicIntent = new Intent(mContext, ShopWebview.class);
            // Launchers before API 26 take a shortcut from a broadcast: EXTRA_SHORTCUT_INTENT is
            // what a tap starts, and the name and bitmap icon travel as extras.
            dynamicIntent.setAction(Intent.ACTION_VIEW);
            dynamicIntent.putExtra("SHOP_URL", link);

            Intent installer = new Intent();
            installer.putExtra(Intent.EXTRA_SHORTCUT_INTENT, dynamicIntent);
            installer.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            scaledIcon = Bitmap.createScaledBitmap(bmp, 128, 128, false);
            installer.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaledIcon);
            // Only launchers that listen for this action handle it; sendBroadcast gives no result
            // back, so the method still returns true.
            installer.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            mContext.sendBroadcast(installer);
        }

        return true;

    }


    /**
     * Follows the same steps as the four-argument overload, but type chooses the target. A null
     * type, "game" or the literal text "null" opens webViewActivity2 with the image url, link and
     * name. Any other type opens MainTabActivity with FROM_SHORTCUT set to true, plus the type and
     * package name. Always returns true.
     */
    public boolean addShortcut(String name, String link, String imgUrl, String type, String packageName, Bitmap bmp) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //for the build version greater than equal to 26 "api version 26"

            if (type == null || type.equals("game") || type.equals("null")) {
                dynamicIntent = new Intent(mContext, webViewActivity2.class).setAction(Intent.ACTION_VIEW);
                dynamicIntent.putExtra("IMAGE_URL", imgUrl);
                dynamicIntent.putExtra("WEB_LINK", link);
                dynamicIntent.putExtra("GAME_NAME", name);
            } else {
                dynamicIntent = new Intent(mContext, MainTabActivity.class).setAction(Intent.ACTION_VIEW);
                dynamicIntent.putExtra("FROM_SHORTCUT", true);
                dynamicIntent.putExtra("GAME_NAME", name);
                dynamicIntent.putExtra("WEB_LINK", link);
                dynamicIntent.putExtra("IMAGE_URL", imgUrl);
                dynamicIntent.putExtra("GAME_TYPE", type);
                dynamicIntent.putExtra("GAME_PACKAGE_NAME", packageName);
            }

            // Both type branches above end here, so the shortcut's label and icon do not depend on
            // type.
            ShortcutManager shortcutManager = mContext.getSystemService(ShortcutManager.class);
            scaledIcon = Bitmap.createScaledBitmap(bmp, 128, 128, false);

            //setDynamicShortcuts replaces the app's dynamic shortcuts with this one
            shortcutManager.setDynamicShortcuts(Arrays.asList(new ShortcutInfo.Builder(mContext, name)
                    .setShortLabel(name)
                    .setLongLabel(name)
                    .setIcon(Icon.createWithBitmap(scaledIcon))
                    .setIntent(dynamicIntent)
                    .build()));

            //request pinning only if the launcher supports pinned shortcuts
            if (shortcutManager.isRequestPinShortcutSupported()) {
                //pin the shortcut registered above under the same id
                ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(mContext, name).build();

                Intent pinnedShortcutCallbackIntent =
                        shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                PendingIntent.getBroadcast(
                        mContext, 0, pinnedShortcutCallbackIntent, 0);

                //asks the launcher to pin the shortcut
                shortcutManager.requestPinShortcut(pinShortcutInfo,
                        null);
            }
        } else {
            // this will be called if the build version is less than api version 26

            Intent installer;
            // The same type test as in the API 26 branch, so both paths start the same activity
            // with the same extras.
            if (type == null || type.equals("game") || type.equals("null")) {
                dynamicIntent = new Intent(mContext, webViewActivity2.class);
                dynamicIntent.setAction(Intent.ACTION_VIEW);
                dynamicIntent.putExtra("IMAGE_URL", imgUrl);
                dynamicIntent.putExtra("WEB_LINK", link);
                dynamicIntent.putExtra("GAME_NAME", name);
            } else {
                dynamicIntent = new Intent(mContext, MainTabActivity.class);
                dynamicIntent.setAction(Intent.ACTION_VIEW);
                dynamicIntent.putExtra("FROM_SHORTCUT", true);
                dynamicIntent.putExtra("GAME_NAME", name);
                dynamicIntent.putExtra("WEB_LINK", link);
                dynamicIntent.putExtra("IMAGE_URL", imgUrl);
                dynamicIntent.putExtra("GAME_TYPE", type);
                dynamicIntent.putExtra("GAME_PACKAGE_NAME", packageName);
            }
            installer = new Intent();
            installer.putExtra(Intent.EXTRA_SHORTCUT_INTENT, dynamicIntent);
            installer.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            // The icon is scaled here too, so scaledIcon holds the last icon on both paths.
            scaledIcon = Bitmap.createScaledBitmap(bmp, 128, 128, false);
            installer.putExtra(Intent.EXTRA_SHORTCUT_ICON, (scaledIcon));
            installer.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            mContext.sendBroadcast(installer);
        }

        return true;

    }


    /**
     * Replaces the file's contents with json, creating the file if it is missing; opening the
     * FileWriter with append set to false truncates the old text. IOExceptions are printed and not
     * rethrown, so callers cannot tell that a write failed. Closing in finally flushes the
     * buffered text to the file.
     */
    public static void writeJsonFile(File file, String json) {
        BufferedWriter bufferedWriter = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(file, false);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(json);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the whole file as text through convertStreamToString; opening a missing path throws
     * FileNotFoundException, which the favourite methods catch.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Reads line by line using the default charset and appends "\n" after each line. Line endings
     * therefore become "\n", and the last line gets one even if the file had none; for example
     * "a\r\nb" becomes "a\nb\n".
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    public static int favAndShort(){
        return 45;
    }
}
