/*
 * Holds the fields of one fetched post: author, date, message, and the image, video and combined
 * URL lists. The static id and postid are shared by every instance.
 */
package com.jallabex.seamregram;

import java.util.ArrayList;

public class InstagramData {
    public String date = null;
    public String username = null;
    public String profilePicUrl = null;
    public String postId = null;
    public String message = null;
    public ArrayList<String> arImage = new ArrayList<>();
    public ArrayList<String> arVideo = new ArrayList<>();
    public ArrayList<String> arFinal = new ArrayList<>();
    public static String id = null;
    public static String postid = null;
    boolean showFlag = true;
}
