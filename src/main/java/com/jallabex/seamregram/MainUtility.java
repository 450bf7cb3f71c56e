/*
 * A static store shared across screens. It wraps one named SharedPreferences file for strings and
 * indexed string lists, and holds static lists of bitmaps, downloaded video paths and media-store
 * Uris plus flags for the current post. Lists grow through add and are emptied by the init
 * methods, so callers clear them before a new post. Nothing here is synchronized.
 */
package com.jallabex.seamregram;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MainUtility {
    public static final String PREFERENCES_NAME = "seam_preference";
    public static final String FIRST_COPY_URL = "first_copy_url";
    private static final String DEFAULT_VALUE_STRING = "";

    public static String mUsername;
    public static String mProfilePicUrl;
    public static String mDate;
    public static String mMessage;
    public static ArrayList<String> mArImage;
    public static ArrayList<String> mArVideo = new ArrayList<>();
    public static ArrayList<String> mArMulti = new ArrayList<>();
    public static ArrayList<Bitmap> imgBitmap = new ArrayList<>();
    public static ArrayList<String> vidPath = new ArrayList<>();
    public static ArrayList<Uri> imgMediaUri = new ArrayList<>();
    public static ArrayList<Uri> vidMediaUri = new ArrayList<>();
    public static ArrayList<Uri> multiMediaUri = new ArrayList<>();
    public static String id = null;
    public static String postid = null;
    private static boolean originalPost = false;
    public static String tempVidPath = null;
    private static boolean multiContents = false;

    public static String getDate(String timeStamp) {
        Date date;
        String dateFormat = "MMM dd, yyyy";

        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(dateFormat, Locale.US);
        long now = Long.parseLong(timeStamp);
        // The input is seconds, multiplied by 1000 because Date takes milliseconds. A non-numeric
        // string throws NumberFormatException, and formatting uses the device's default time zone.
        now = now * 1000L;
        date = new Date(now);
        return sdf.format(date);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setStringPreferences(Context context, String key, String value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        // commit writes synchronously, so the value is stored before the method returns.
        edit.commit();
    }

    public static String getStringPreference(Context context, String key) {
        return getPreferences(context).getString(key, DEFAULT_VALUE_STRING);
    }

    /**
     * Each element is stored under key plus its index, so key "img" with two items gives img0 and
     * img1. The count goes under the single key post_num, which every list key shares. Entries
     * beyond a shorter later list stay in the file but are no longer read.
     */
    public static void setArrayPreferences(Context context, String key, ArrayList<String> value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("post_num",value.size());
        for(int i=0; i<value.size(); i++) {
            edit.putString(key + i, value.get(i));
        }
        edit.commit();
    }

    /**
     * Reads post_num entries under this key. A missing entry comes back as an empty string, and a
     * count of 0 gives an empty list.
     */
    public static ArrayList<String> getArrayPreference(Context context, String key) {
        ArrayList<String> urls = new ArrayList<>();
        SharedPreferences prefs = getPreferences(context);
        int url_num = prefs.getInt("post_num",0);
        for(int i=0; i<url_num; i++) {
            urls.add(prefs.getString(key + i, DEFAULT_VALUE_STRING));
        }
        return urls;
    }

    public static void setImgBitmap(Bitmap bit) {
        // Caps the bitmaps at the number of image URLs. mArImage must be set first, or this throws
        // NullPointerException.
        if (imgBitmap.size() < mArImage.size()) {
            imgBitmap.add(bit);
        }
    }

    public static ArrayList<Bitmap> getImgBitmap() {
        return imgBitmap;
    }

    public static void initImgBitmap() {
        // Removing the list's own elements from itself empties it.
        imgBitmap.removeAll(imgBitmap);
    }

    public static void saveVidPath(String path) {
        vidPath.add(path);
    }

    public static ArrayList<String> getVidPath() {
        return vidPath;
    }

    public static void initVidPath() {
        vidPath.removeAll(vidPath);
    }

    public static void setMultiContents(boolean option) {
        multiContents = option;
    }

    public static boolean getMultiContents() {
        return multiContents;
    }

    public static void setOriginalPost(boolean post) { originalPost = post; }

    public static boolean getOriginalPost() {
        return originalPost;
    }

    public static void setImageMediaUri(Uri uri) {
        imgMediaUri.add(uri);
    }

    public static Uri getImageMediaUri(int i) {
        // Throws IndexOutOfBoundsException for an index that was never added; the same holds for
        // the video and multi getters.
        return imgMediaUri.get(i);
    }

    public static void initImageMediaUri() {
        imgMediaUri.removeAll(imgMediaUri);
    }

    public static void setVideoMediaUri(Uri uri) {
        vidMediaUri.add(uri);
    }

    public static Uri getVideoMediaUri(int i) {
        return vidMediaUri.get(i);
    }

    public static void initVideoMediaUri() {
        vidMediaUri.removeAll(vidMediaUri);
    }

    public static void setMultiMediaUri(Uri uri) {
        multiMediaUri.add(uri);
    }

    public static Uri getMultiMediaUri(int i) {
        return multiMediaUri.get(i);
    }

    public static void initMultiMediaUri() {
        multiMediaUri.removeAll(multiMediaUri);
    }
}
