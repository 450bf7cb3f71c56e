/*
 * Fetches an image from a URL off the UI thread and shows it in an ImageView, either as a circular
 * drawable or as the plain bitmap. doInBackground opens and decodes the stream, and onPostExecute
 * then picks the form on the UI thread from the circular flag given at construction.
 */
package com.jallabex.seamregram;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the image at a URL into an ImageView: the profile picture round (circular true), a post
 * page as it is.
 */
public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
    private ImageView imageView;
    private boolean circular;

    public LoadImageTask(ImageView imageView, boolean circular) {
        this.imageView = imageView;
        this.circular = circular;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is read. An empty argument array throws inside the resource
        // declaration, and the catch below turns that into null.
        try (InputStream inputStream = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap, from a failed fetch or an undecodable stream, leaves whatever the view
        // already shows.
        if (bitmap == null) return;
        if (circular) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
            drawable.setCircular(true);
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }
}
