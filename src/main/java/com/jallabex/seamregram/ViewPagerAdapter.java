/*
 * Supplies ViewPager pages for the URLs in instagramData.arFinal, showing each one as an image or,
 * when the URL contains "mp4", as a looping video. For a video page, instantiateItem reads the
 * video size through setVideoScale and schedules updateTextureViewSize to fit the texture to the
 * page width. It then waits for the texture's surface before play starts a MediaPlayer. The
 * surface, the static player and the view fields are shared across pages and hold the latest
 * instance, so each new video releases the one before it.
 */
package com.jallabex.seamregram;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;

public class ViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    String videoPath = null;

    /**
     * Static and replaced on every play call, which releases the one before, so it holds only the
     * latest player.
     */
    public static MediaPlayer mediaPlayer;
    private TextureView textureView;
    /** Filled with the video height reported by the metadata. */
    private float vidHeight;

    /** Filled with the video width reported by the metadata. */
    private float vidWidth;
    /**
     * Wraps the texture of the page whose surface became available most recently; it is released
     * and replaced when another page's surface arrives.
     */
    private Surface mSurface;
   /**
    * These fields hold the most recently instantiated page; the posted size runnable keeps its own
    * page's views, taken when it is posted.
    */
   View view, viewStandard;
   ImageView imgPost;
    InstagramData instagramData;
    ImageButton  btnPlay;
    LayoutInflater layoutInflater;

    public ViewPagerAdapter(Context mContext, InstagramData instagramData) {
        this.mContext = mContext;
        this.layoutInflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.instagramData = instagramData;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages, so the pager shows nothing instead of failing.
        if(instagramData.arFinal != null)
            return instagramData.arFinal.size();
        else
            return 0;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison
        // matches a page to its key.
        return view == ((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged, so changed URLs always reach the pages.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        view = layoutInflater.inflate(R.layout.pagerview_image, container, false);

         imgPost = (ImageView) view.findViewById(R.id.imgPost);
         btnPlay = (ImageButton)view.findViewById(R.id.btnPlay);
         textureView = (TextureView)view.findViewById(R.id.textureView);
         viewStandard = view.findViewById(R.id.viewStandard);

        // A URL containing "mp4" anywhere counts as video: "a/clip.mp4" is played as video, while
        // "a/photo.jpg" is loaded as an image.
        if(instagramData.arFinal.get(position).indexOf("mp4") == -1) {
            imgPost.setVisibility(View.VISIBLE);
            new LoadImageTask(imgPost, false).execute(instagramData.arFinal.get(position));
            Log.d("SEAM_D", "position = " + position);
            textureView.setVisibility(View.INVISIBLE);
        } else {
            imgPost.setVisibility(View.GONE);
            videoPath = instagramData.arFinal.get(position);
            textureView.setVisibility(View.VISIBLE);

            // Must run before updateTextureViewSize, which divides the fields this sets. A video
            // that can't be read or has no size leaves its page unsized and not played.
            try {
                setVideoScale(position);

                updateTextureViewSize();

                // The listener captures position, so each page's callback plays its own URL even
                // after the shared fields move on to a later page.
                textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        // Playback starts only once the surface exists, since the player renders
                        // into it. The previous page's surface is released.
                        if (mSurface != null) mSurface.release();
                        mSurface = new Surface(surface);

                        play(position);
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        // Returning false tells TextureView not to release the SurfaceTexture
                        // itself.
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void play(final int position) {
        try {
            if (mediaPlayer != null) mediaPlayer.release();
             mediaPlayer = new MediaPlayer();

            mediaPlayer.reset();
            mediaPlayer.setDataSource(instagramData.arFinal.get(position));
            mediaPlayer.setSurface(mSurface);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });
            // prepareAsync returns at once, and start and looping happen only in this callback
            // once the source is ready, so the video repeats until the player is released.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                    player.setLooping(true);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    // Returning false makes MediaPlayer call the completion listener after an
                    // error, and that listener does nothing.
                    return false;
                }
            });
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Update texture view size.
     */
    public void updateTextureViewSize() {

        final ViewGroup.LayoutParams params = textureView.getLayoutParams();

        // height / width of the video
        final float videoRatio = vidHeight / vidWidth;
        final View page = view;
        final TextureView texture = textureView;
        // Posting defers the sizing until the page has been laid out, when its measured width is
        // known.
        view.findViewById(R.id.viewStandard).post(new Runnable() {
            @Override
            public void run() {
                int videoWidth = page.getMeasuredWidth();
                params.width = videoWidth;
                // Height follows the video's shape: a 1080x1920 video gives a ratio of 1920/1080 ≈
                // 1.778, so a page 720 pixels wide gets a texture 1280 pixels high.
                params.height = (int) (videoWidth * videoRatio);
                texture.setLayoutParams(params);
            }
        });


    }

    /**
     * Set Video size.
     */
    public void setVideoScale(int position) {
        try {
            MediaMetadataRetriever media = new MediaMetadataRetriever();


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                media.setDataSource(instagramData.arFinal.get(position), new HashMap<String, String>());
            else
                media.setDataSource(instagramData.arFinal.get(position));

            // extractMetadata returns strings, and Integer.valueOf throws if a key is absent. The
            // ints are stored as floats so the later ratio division is not truncated.
            vidWidth = Integer.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            vidHeight = Integer.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            media.release();
        } catch (Throwable e) {
            // Rethrowing unchanged lets checked exceptions reach instantiateItem's catch without a
            // throws clause on this method.
            throw sneakyThrow(e);
        }
    }

    /** Rethrows any throwable unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is; the declared
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
