/*
 * Static helpers for file checks, the external storage path, lenient integer parsing and fetching
 * a URL's body as a String with Apache HttpClient. Failures come back as null, 0 or false instead
 * of exceptions, and download errors are logged through DebugLog.elog together with the URL.
 */
package com.jallabex.seamregram.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class YouFrameUtils {
	public static final boolean isDirectory( String pDirPath) {
		if(pDirPath == null) return false;
		File f = new File( pDirPath);
		return f.isDirectory();
	}
	
	public static final void createDirectory( String pDirPath) {
		if(pDirPath == null) return;
		File f = new File( pDirPath);
		// mkdir creates only the last path element, so the parent must already exist; its result
		// is not checked.
		if ( ! f.isDirectory() )
			f.mkdir();
	}

    /**
     * Only null and the zero-length string count as empty; a single space does not.
     */
    public static boolean isEmpty(String pszText) {
        if ( pszText == null || pszText.isEmpty() )
            return true;

        return false;
    }

    public static String getStoragePath() {
        String pvStorageDir = "";

        try{
            pvStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch ( Exception e ) {
            e.printStackTrace();

            // When the storage lookup throws, fixed mount points are tried in order by usable
            // space, ending with /mnt/sdcard even if it has none.
            if (( new File("/storage/emulated/0")).getUsableSpace() > 0 )
                return "/storage/emulated/0" ;
            else if (( new File("/mnt/internal_sd")).getUsableSpace() > 0 )
                return "/mnt/internal_sd" ;
            else return "/mnt/sdcard" ;
        }

        return pvStorageDir;
    }

    public static int getSafeInteger(String pszText) {
        int pvResult = 0;
        try{
            // Non-numeric text, null, and values past the int range such as 2147483648 all give 0.
            pvResult = Integer.parseInt( pszText);
        } catch ( Exception e ) { }

        return pvResult;
    }

    public static String downloadString(String pszUrl) {
        URL pvURL;
        try {
            pvURL = new URL( pszUrl );
        } catch (MalformedURLException e) {
            DebugLog.elog("downloadString() " + e.toString() + "," + pszUrl);
            return null;
        }

        // The text is parsed as a URL here and converted to a URI in the overload; either failure
        // gives null.
        return downloadString( pvURL, pszUrl);
    }

    public static String downloadString(URL pSrc, String pszUrl) {
        HttpGet pvRequest;
        try {
            pvRequest = new HttpGet(pSrc.toURI());
        } catch (URISyntaxException e) {
            DebugLog.elog("downloadString() " + e.toString() + "," + pszUrl);
            return null;
        }

        HttpClient pvClient = new DefaultHttpClient();
        HttpResponse pvResponse;

        try {
            pvResponse = pvClient.execute(pvRequest);
        } catch (ClientProtocolException e) {
            DebugLog.elog("downloadString() " + e.toString() + "," + pszUrl);
            return null;
        } catch (Exception e) {
            DebugLog.elog("downloadString() " + e.toString() + "," + pszUrl);
            return null;
        }

        if (pvResponse == null) {
            DebugLog.elog("downloadString() " + "response == null" + "," + pszUrl);
            return null;
        }

        // The check looks for the text 200 in the status line, such as HTTP/1.1 200 OK; a status
        // line without it gives null.
        String code = pvResponse.getStatusLine().toString();
        if (!code.contains("200")) {
            DebugLog.elog("downloadString() " + "status = " + code + "," + pszUrl);
            return null;
        }

        HttpEntity responseEntity = pvResponse.getEntity();
        BufferedHttpEntity httpEntity;
        try {
            // Buffering reads the whole body into memory before it is copied out.
            httpEntity = new BufferedHttpEntity(responseEntity);
        } catch (IOException e) {
            DebugLog.elog("downloadString() " + e.toString() + "," + pszUrl);
            return null;
        }

        String result = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            httpEntity.writeTo(baos);
            // Bytes are decoded with the platform default charset, not one named in the response.
            result = new String(baos.toByteArray());
            baos.flush();
            baos.close();
        } catch (FileNotFoundException e) {
            DebugLog.elog("downloadString() " + e.toString() + "," + pszUrl);
        } catch (IOException e) {
            DebugLog.elog("downloadString() " + e.toString() + "," + pszUrl);
        }

        return result;
    }

    public static final boolean FileExists( String pPathFile) {
        if(pPathFile == null) return false;
        return new File( pPathFile).exists();
    }

    public static final void removeFile( String pPathFile) {
        if(pPathFile == null) return;
        if( FileExists( pPathFile) ) new File( pPathFile).delete();
    }
}
