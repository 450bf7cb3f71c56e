/*
 * Fetches one Instagram post on a background thread, pulls its owner, caption, timestamp, counts
 * and media URLs out of the post JSON, and publishes them through static fields of MainUtility.
 * startParseInstagramPostThread is the entry point: it runs onParseInstagramPostThread and then
 * sends the Handler IGMN_PARSE_SUCCEEDED or IGMN_PARSE_FAILED. Parsing reduces the input to a post
 * code, downloads with YouFrameUtils.downloadString, and hands the text to
 * getPostPageJsonFromHtml, which accepts a JSON reply or an HTML page. The message carries no
 * data, so the handler has to read the MainUtility fields after a success code.
 */
package com.jallabex.seamregram.utils;

import android.os.Handler;

import com.jallabex.seamregram.MainUtility;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstagramManager {
    public static final String TAG = "IGM";
    /**
     * Message codes sent as Message.what to the caller's Handler when parsing ends.
     */
    public static final int IGMN_PARSE_SUCCEEDED = 2001;
    public static final int IGMN_PARSE_FAILED = 2002;

    public static final String IG_URL = "instagram.com";

    private static InstagramManager mInstance = null;
    /**
     * Creates the shared instance lazily under the class lock, so concurrent first calls still
     * build only one; the instance holds no state of its own.
     */
    public static InstagramManager getInstance() {
        synchronized ( InstagramManager.class ) {
            if ( mInstance == null ) {
                mInstance = new InstagramManager();
            }
        }
        return mInstance;
    }

    /**
     * Parses srcUrl on a new thread and reports the outcome to handler, while the call itself
     * returns at once. Any Exception from parsing, including IOException, is logged and counted as
     * a failure, so the handler gets a failure message rather than none.
     */
    public void startParseInstagramPostThread(final String srcUrl, final Handler handler) {
        Thread thread = new Thread( new Runnable() {
                @Override
                public void run() {
                    boolean pvCmd_Result = false;
                    try {
                        pvCmd_Result = onParseInstagramPostThread( srcUrl );
                    } catch (Exception e) {
                        DebugLog.elog("onParseInstagramPostThread() " + e.toString());
                    }

                    // With a null handler the result is dropped, though on success the MainUtility
                    // fields have still been written.
                    if( handler != null )
                        handler.sendEmptyMessage( pvCmd_Result ? IGMN_PARSE_SUCCEEDED : IGMN_PARSE_FAILED);
                }
            });
        thread.setPriority( Thread.MIN_PRIORITY);
        thread.start();
    }

    private boolean onParseInstagramPostThread(String srcUrl) throws IOException {
        if(YouFrameUtils.isEmpty( srcUrl))
            return false;

        String msPostCode = "";

        final String csPostRoot = "instagram.com/p/";
        int pvPos_Src = srcUrl.indexOf( csPostRoot );
        if ( pvPos_Src != -1 ) {
            msPostCode = srcUrl.substring(pvPos_Src + csPostRoot.length());
        }
        else
            msPostCode = srcUrl;

        int pvPos_End = msPostCode.indexOf( "/" );
        if ( pvPos_End != -1 ) {
            msPostCode = msPostCode.substring( 0, pvPos_End);
        }

        pvPos_End = msPostCode.indexOf( "?" );
        if ( pvPos_End != -1 ) {
            msPostCode = msPostCode.substring( 0, pvPos_End);
        }

        pvPos_End = msPostCode.indexOf( "&" );
        if ( pvPos_End != -1 ) {
            msPostCode = msPostCode.substring( 0, pvPos_End);
        }

        // An empty code, for example from a link ending in instagram.com/p/, stops here before any
        // network request.
        if(YouFrameUtils.isEmpty( msPostCode)) {
            DebugLog.elog("onParseInstagramPostThread() " + "Failed to parse Code !!!! " + srcUrl);
            return false;
        }

        String pvResponse = "";
        // The ?__a=1 address is tried first; when it yields null or an empty body the plain post
        // page is fetched instead, and getPostPageJsonFromHtml copes with either kind of text.
        String pvTargetUrl = "https://www.instagram.com/p/" + msPostCode + "/?__a=1";
        pvResponse = YouFrameUtils.downloadString( pvTargetUrl);
        if(YouFrameUtils.isEmpty( pvResponse)) {
            pvTargetUrl = "https://www.instagram.com/p/" + msPostCode + "/";
            pvResponse = YouFrameUtils.downloadString(pvTargetUrl);
        }

        JSONObject pvJSON_PostPage = getPostPageJsonFromHtml(msPostCode, pvResponse);
        if( pvJSON_PostPage == null ) {
            DebugLog.elog("onParseInstagramPostThread() " + "Failed to Load JSON !!!! ");
            return false;
        }

        String msContent_ID         = null;
        String msContent_DateTaken  = null;
        String msContent_OwnerID    = null;
        String msContent_OwnerName  = null;
        String msContent_OwnerPhoto = null;
        String msContent_Caption    = null;
        int mnContent_LikeCount     = 0;
        int mnContent_CommentCount  = 0;
        ArrayList< String > maContent_Photos = new ArrayList<String>();
        ArrayList< String > maContent_Videos = new ArrayList<String>();
        ArrayList< String > maContent_All= new ArrayList<String>();

        // All values are read as strings: org.json getString turns numbers and booleans into text,
        // so taken_at_timestamp arrives as digits and is_video as "true" or "false". A missing key
        // leaves the field null.
        msContent_ID         = JSONParser.getJsonStringValue( pvJSON_PostPage, "id");
        msContent_DateTaken  = JSONParser.getJsonStringValue( pvJSON_PostPage, "taken_at_timestamp");
        msContent_OwnerID    = JSONParser.getJsonStringValue( pvJSON_PostPage, "owner", "id");
        msContent_OwnerName  = JSONParser.getJsonStringValue( pvJSON_PostPage, "owner", "username");
        msContent_OwnerPhoto = JSONParser.getJsonStringValue( pvJSON_PostPage, "owner", "profile_pic_url");

        // The caption is the text of the first caption edge's node; with no edges it stays null.
        JSONObject pvJSON_Caption = JSONParser.getJsonObject(pvJSON_PostPage, "edge_media_to_caption");
        if( pvJSON_Caption != null ) {
            JSONArray  pvJSON_Array_CaptionEdges = JSONParser.getJsonObjectArray(pvJSON_Caption, "edges");
            if( pvJSON_Array_CaptionEdges != null && pvJSON_Array_CaptionEdges.length() > 0 )
                msContent_Caption = JSONParser.getJsonStringValue( JSONParser.getJsonObjectAt(pvJSON_Array_CaptionEdges, 0), "node", "text");
        }

        // A post with edge_sidecar_to_children has several items: each child whose node __typename
        // is GraphVideo, in any letter case, adds its video_url, and every other child, including
        // one with no type, adds its display_url. Duplicate URLs are skipped per list, and
        // maContent_All keeps the children's order with photos and videos mixed.
        JSONObject pvJSON_Children = JSONParser.getJsonObject(pvJSON_PostPage, "edge_sidecar_to_children");
        if( pvJSON_Children != null ) {
            JSONArray  pvJSON_Array_ChildrenEdges = JSONParser.getJsonObjectArray(pvJSON_Children, "edges");
            if( pvJSON_Array_ChildrenEdges != null && pvJSON_Array_ChildrenEdges.length() > 0 ) {
                for ( int vi = 0; vi < pvJSON_Array_ChildrenEdges.length(); ++vi ) {
                    JSONObject pvItem = JSONParser.getJsonObjectAt( pvJSON_Array_ChildrenEdges, vi );
                    if ( pvItem != null ) {
                        if ("GraphVideo".equalsIgnoreCase(JSONParser.getJsonStringValue(pvItem, "node", "__typename"))) {
                            String pvContent_VideoUrl = JSONParser.getJsonStringValue(pvItem, "node", "video_url");
                            if ( ! YouFrameUtils.isEmpty(pvContent_VideoUrl) && ! maContent_Videos.contains(pvContent_VideoUrl)) {
                                maContent_Videos.add(pvContent_VideoUrl);
                                maContent_All.add(pvContent_VideoUrl);
                            }
                        }
                        else {
                            String pvContent_ImageUrl = JSONParser.getJsonStringValue(pvItem, "node", "display_url");
                            if ( ! YouFrameUtils.isEmpty(pvContent_ImageUrl) && ! maContent_Photos.contains(pvContent_ImageUrl)) {
                                maContent_Photos.add(pvContent_ImageUrl);
                                maContent_All.add(pvContent_ImageUrl);
                            }
                        }
                    }
                }
            }
        }
        else {
            // Without children the post has one item, picked by is_video; an empty URL leaves both
            // lists empty, which still counts as a successful parse.
            if ("true".equals(JSONParser.getJsonStringValue(pvJSON_PostPage, "is_video"))) {
                String pvContent_VideoUrl = JSONParser.getJsonStringValue(pvJSON_PostPage, "video_url" );
                if ( ! YouFrameUtils.isEmpty(pvContent_VideoUrl)) {
                    maContent_Videos.add(pvContent_VideoUrl);
                    maContent_All.add(pvContent_VideoUrl);
                }
            }
            else {
                String pvContent_ImageUrl = JSONParser.getJsonStringValue(pvJSON_PostPage, "display_url");
                if ( ! YouFrameUtils.isEmpty(pvContent_ImageUrl)) {
                    maContent_Photos.add(pvContent_ImageUrl);
                    maContent_All.add(pvContent_ImageUrl);
                }
            }
        }

        // The full comment count is preferred and the preview count is the fallback; non-numeric
        // text becomes 0 through getSafeInteger, and a missing count leaves the initial 0. Likes
        // follow the same pattern below.
        String msTemp = JSONParser.getJsonStringValue( pvJSON_PostPage, "edge_media_to_comment", "count");
        if( YouFrameUtils.isEmpty( msTemp)) msTemp = JSONParser.getJsonStringValue( pvJSON_PostPage, "edge_media_preview_comment", "count");
        if( ! YouFrameUtils.isEmpty( msTemp)) mnContent_CommentCount = YouFrameUtils.getSafeInteger( msTemp);

        msTemp = JSONParser.getJsonStringValue( pvJSON_PostPage, "edge_liked_by", "count");
        if( YouFrameUtils.isEmpty( msTemp)) msTemp = JSONParser.getJsonStringValue( pvJSON_PostPage, "edge_media_preview_like", "count");
        if( ! YouFrameUtils.isEmpty( msTemp)) mnContent_LikeCount = YouFrameUtils.getSafeInteger( msTemp);

        DebugLog.elog("onParseInstagramPostThread() " + "\n"
                + msContent_ID + "," + msContent_DateTaken + ","
                + "\n"
                + msContent_OwnerID + "," + msContent_OwnerName + "," + msContent_OwnerPhoto + ","
                + "\n"
                + msContent_Caption + "," + "\n"
                + maContent_Photos + ","
                + maContent_Videos + "," + "\n"
                + mnContent_CommentCount + "," + mnContent_LikeCount);

        MainUtility.mUsername = msContent_OwnerName;
        MainUtility.mProfilePicUrl = msContent_OwnerPhoto;
        MainUtility.mDate = msContent_DateTaken;
        MainUtility.mMessage = msContent_Caption;
        MainUtility.mArImage = maContent_Photos;
        MainUtility.mArVideo = maContent_Videos;
        MainUtility.postid = msContent_ID;

        // A carousel with one photo and one video gives two entries, so mArMulti is set and the
        // multi flag is true; with one entry or none only the flag is cleared and mArMulti keeps
        // whatever it held before.
        if(maContent_All.size() > 1) {
            MainUtility.mArMulti = maContent_All;
            MainUtility.setMultiContents(true);
        }
        else
            MainUtility.setMultiContents(false);

        return true;
    }

    /**
     * Returns the graphql.shortcode_media object of the post, or null. The response is first
     * parsed whole as JSON; if that fails it is treated as HTML, the embedded page JSON is cut out
     * and entry_data.PostPage[0] becomes the page object. Both paths then require graphql and
     * shortcode_media, and each missing step is logged with the post code.
     */
    private JSONObject getPostPageJsonFromHtml(String pCode, String pResponse) {
        try {
            if (YouFrameUtils.isEmpty(pResponse)) {
                DebugLog.elog("getPostPageJsonFromHtml() " + "response NULL " + pCode);
                return null;
            }

            JSONObject pJSON_PostPage = JSONParser.getJsonObject(pResponse);
            if (pJSON_PostPage == null) {
                String pJsonResponse = getJsonResponseFromHtml(pResponse);
                if(! YouFrameUtils.isEmpty(pJsonResponse)) {
                    JSONObject pvJSON_Page = JSONParser.getJsonObject(pJsonResponse);
                    // If the extracted text does not parse, pvJSON_Page is null here and this
                    // lookup throws, which the catch below turns into a null result.
                    pvJSON_Page = JSONParser.getJsonObject(pvJSON_Page, "entry_data");
                    if(pvJSON_Page != null) {
                        JSONArray pvJSON_Array_PostPage = JSONParser.getJsonObjectArray(pvJSON_Page, "PostPage");
                        if (pvJSON_Array_PostPage != null && pvJSON_Array_PostPage.length() > 0)
                            pJSON_PostPage = JSONParser.getJsonObjectAt(pvJSON_Array_PostPage, 0);
                        else
                            pJSON_PostPage = null;
                    }
                }

                if (pJSON_PostPage == null) {
                    DebugLog.elog("getPostPageJsonFromHtml() " + "Failed to Load JSON PostPage !!!! " + pCode);
                    return null;
                }
            }

            JSONObject pvJSON_Graphql = JSONParser.getJsonObject(pJSON_PostPage, "graphql");
            if (pvJSON_Graphql == null) {
                DebugLog.elog("getPostPageJsonFromHtml() " + "Failed to Load JSON graphql !!!! " + pCode);
                return null;
            }

            JSONObject pvJSON_ShortCodeMedia = JSONParser.getJsonObject(pvJSON_Graphql, "shortcode_media");
            if (pvJSON_ShortCodeMedia == null) {
                DebugLog.elog("getPostPageJsonFromHtml() " + "Failed to Load JSON shortcode_media !!!! " + pCode);
                return null;
            }

            return pvJSON_ShortCodeMedia;
        } catch (Exception e) {
            DebugLog.elog("getPostPageJsonFromHtml() " + e.toString());
        }

        return null;
    }

    /**
     * Cuts the JSON assigned to window._sharedData out of a page, from the first { after that
     * marker up to the last } before the next </script>. For window._sharedData =
     * {"a":1};</script> it returns {"a":1}, dropping the trailing semicolon. A missing marker,
     * brace or closing script tag gives null.
     */
    private String getJsonResponseFromHtml(String pResponse) {
        if(YouFrameUtils.isEmpty( pResponse))
            return null;

        final String csSharedDataRoot = "window._sharedData";
        int pvPos_Src = pResponse.indexOf( csSharedDataRoot );
        if ( pvPos_Src == -1 )
            return null;

        int pvPos_Begin = pResponse.indexOf( "{", pvPos_Src);
        if ( pvPos_Begin == -1 )
            return null;

        int pvPos_End = pResponse.indexOf( "</script>", pvPos_Begin);
        if ( pvPos_End == -1 )
            return null;

        pvPos_End = pResponse.lastIndexOf( "}", pvPos_End);
        if ( pvPos_End == -1 )
            return null;

        return pResponse.substring( pvPos_Begin, pvPos_End + 1);
    }
}
