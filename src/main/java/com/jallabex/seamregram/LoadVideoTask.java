/*
 * Downloads one video URL on a background thread into the public DCIM folder and, on success, adds
 * the saved path to MainUtility's shared video-path list. doInBackground returns the full file
 * path, or null on a malformed URL, an I/O error, a too-slow transfer or an already complete file.
 * onPostExecute runs on the main thread and hands on only non-null results.
 */
package com.jallabex.seamregram;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.jallabex.seamregram.utils.YouFrameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class LoadVideoTask extends AsyncTask<String, String, String> {
    String fileName;

    private Context context;

    /**
     * The context is used only by insertToMediaStore to reach the content resolver.
     */
    public LoadVideoTask(Context context){
        this.context = context;
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        // A failed download gives null and keeps no path, so nothing missing is shared.
        if (result != null) MainUtility.saveVidPath(result);
    }

    @Override
    protected String doInBackground(String... sUrl) {
        String feedUrl = sUrl[0];
        // The name is the current millisecond time, so runs started in different milliseconds
        // write different files.
        fileName = System.currentTimeMillis() + ".mp4";
        String storagePath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator;

        URL url = null;
        try {
            url = new URL(feedUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        try {
            URLConnection connection = url.openConnection();
            connection.connect();
            // getContentLength returns -1 when the server sends no length, and an existing file's
            // length is never -1, so that file is then always replaced.
            long lengthOfFile = connection.getContentLength();
            File checkFile = new File(storagePath + fileName);
            if (checkFile.exists()) {
                // A file of the same size counts as already downloaded and returns null, so no
                // path is saved. A size mismatch deletes the file and the download starts again.
                if (lengthOfFile == checkFile.length()) {
                    return null;
                }
                checkFile.delete();
            }
            if (YouFrameUtils.FileExists(storagePath+fileName)) {
                YouFrameUtils.removeFile(storagePath+fileName);
            }

            // download the file
            InputStream input = url.openStream();
            FileOutputStream output = new FileOutputStream(storagePath + fileName);

            byte data[] = new byte[1024];
            long total = 0;
            long timeStart = System.currentTimeMillis();
            long lastIndex = 0;
            long curIndex = 0;
            int count = 0;
            count = input.read(data);
            while (count != -1) {
                total += count;
                output.write(data, 0, count);

                // every 10 seconds, abort if the average speed fell below 100 KB per 10 seconds
                curIndex = (System.currentTimeMillis() - timeStart) / 10000;

                // curIndex counts whole 10-second windows since the start. For example, at 25 s it
                // is 2, so at least 204800 bytes (200 KB) must have arrived. The check runs once
                // each time the window number changes.
                if (lastIndex != curIndex) {
                    // An aborted transfer closes both streams and leaves the partial file on disk.
                    if ((total) < (100*curIndex*1024)) {
                        input.close();
                        output.close();
                        return null;
                    }
                    lastIndex = curIndex;
                }

                count = input.read(data);
            }

            input.close();
            output.close();
        } catch (IOException e) {
            Log.d("Error....", e.toString());
            return null;
        }

        // Reached only after read returns -1, which means the whole stream was written.
        return storagePath + fileName;
    }

    /**
     * Adds path as a video row in external storage's media store and returns the Uri the resolver
     * gives back, which may be null.
     */
    private Uri insertToMediaStore(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        ContentResolver resolver = context.getContentResolver();
        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
