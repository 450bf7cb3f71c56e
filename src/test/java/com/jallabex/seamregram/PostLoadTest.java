/*
 * Robolectric tests of loading a post into the edit screen from the local HTTP server. They cover
 * the caption, owner, date, profile picture, pages and dots, and the media kept in MainUtility for
 * sharing. Each test shares a link to MainActivity and follows it to PostEditActivity; the server
 * answers with either the post JSON or a page carrying window._sharedData. The video tests check
 * that the static ViewPagerAdapter.mediaPlayer plays only the shown page and is paused or released
 * when the screen is left or another post opens. open and bitmapOf are reused by the message and
 * share tests.
 */
package com.jallabex.seamregram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.InstagramServer;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class PostLoadTest {
    /**
     * Base URL of the served media; the arFinal entries below must start with it.
     */
    static final String MEDIA = "http://localhost:" + InstagramServer.PORT + "/media/";

    @Before
    public void startServer() throws Exception {
        InstagramServer.start();
    }

    /** Shares the post's link to the app and follows it to the edit screen. */
    static PostEditActivity open(String code) {
        // The ?igshid=x query is kept in the link, so loading has to cope with it.
        return (PostEditActivity) Phone.follow(Phone.share("https://www.instagram.com/p/" + code + "/?igshid=x"));
    }

    static Bitmap bitmapOf(ImageView view) {
        // Throws ClassCastException if the view holds another drawable type, such as the round
        // profile picture's RoundedBitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void singleImagePostShowsOwnerCaptionAndOnePage() {
        PostEditActivity edit = open("SampleImage");

        assertEquals("sample.owner", edit.txtProfile.getText().toString());
        assertEquals("Jan 01, 2021", edit.txtDate.getText().toString());
        // The caption joins the tag and owner line, the bracketed value, a -- separator and the
        // post text, with blank lines between them.
        assertEquals("#regrambyseam @sample.owner\n[2500000000000000001]\n\n--\n\nA red square, the single image post.",
                edit.txtPost.getText().toString());
        // The profile picture takes the circular path, and its drawable still holds the
        // 64-pixel-wide source bitmap.
        assertEquals(64, ((RoundedBitmapDrawable) edit.imgProfile.getDrawable()).getBitmap().getWidth());
        assertEquals(1, edit.viewPager.getAdapter().getCount());
        // A single page hides the dots.
        assertEquals(View.INVISIBLE, edit.layoutDots.getVisibility());
        ImageView page = edit.viewPager.getChildAt(0).findViewById(R.id.imgPost);
        assertEquals(320, bitmapOf(page).getHeight());
        // The downloaded image is kept for sharing at its full 320-pixel width.
        assertEquals(1, MainUtility.getImgBitmap().size());
        assertEquals(320, MainUtility.getImgBitmap().get(0).getWidth());
    }

    @Test
    public void pagePostIsReadFromWindowSharedData() {
        PostEditActivity edit = open("SamplePage");

        assertEquals("page.owner", edit.txtProfile.getText().toString());
        assertEquals("Apr 01, 2021", edit.txtDate.getText().toString());
        // arFinal lists the post's media URLs in display order.
        assertEquals(Arrays.asList(MEDIA + "image3.png"), edit.instagramData.arFinal);
    }

    @Test
    public void unknownPostLeavesScreenAsItIs() {
        PostEditActivity edit = open("NoSuchPost");

        // The server answers an unknown code with 404, so no caption is filled in, no adapter is
        // set, and the screen stays open.
        assertEquals("", edit.txtPost.getText().toString());
        assertNull(edit.viewPager.getAdapter());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void videoPostIsSizedPlayedAndDownloaded() throws Exception {
        PostEditActivity edit = open("SampleVideo");

        View texture = edit.viewPager.getChildAt(0).findViewById(R.id.textureView);
        assertEquals(View.VISIBLE, texture.getVisibility());
        // The texture view's height keeps the video's 320:240 shape; for example, a width of 640
        // gives 480.
        assertEquals(texture.getLayoutParams().width * 240 / 320, texture.getLayoutParams().height);
        MediaPlayer player = ViewPagerAdapter.mediaPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // The only video starts at once and loops.
        assertTrue(player.isLooping());
        assertEquals(1, MainUtility.getVidPath().size());
        File video = new File(MainUtility.getVidPath().get(0));
        // The video is saved under DCIM, byte for byte as the server holds it.
        assertTrue(video.getParent().endsWith("DCIM"));
        assertArrayEquals(Files.readAllBytes(new File(InstagramServer.ROOT, "media/video1.mp4").toPath()),
                Files.readAllBytes(video.toPath()));
    }

    @Test
    public void eachVideoPageIsSizedAndOnlyTheShownOnePlays() {
        PostEditActivity edit = open("SampleVideos");
        View first = edit.viewPager.getChildAt(0).findViewById(R.id.textureView);
        // Every video page is sized, and this check uses the measured size rather than the layout
        // params.
        assertEquals(first.getWidth() * 240 / 320, first.getHeight());
        MediaPlayer player = ViewPagerAdapter.mediaPlayer;

        edit.viewPager.setCurrentItem(2);
        Phone.settle();
        // Moving to page 2 ends the first page's player and puts a newly started one in the static
        // field.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ViewPagerAdapter.mediaPlayer).getState());
    }

    @Test
    public void multiPostKeepsItemOrderAndDotsFollowPage() {
        PostEditActivity edit = open("SampleMulti");

        assertEquals(Arrays.asList(MEDIA + "image2.png", MEDIA + "video1.mp4", MEDIA + "image3.png"),
                edit.instagramData.arFinal);
        assertEquals(3, edit.viewPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, edit.layoutDots.getVisibility());
        assertEquals(3, edit.layoutDots.getChildCount());
        // Dot colours are compared by one pixel, and lit and unlit must differ for the later
        // checks to mean anything.
        int lit = bitmapOf((ImageView) edit.layoutDots.getChildAt(0)).getPixel(5, 5);
        int unlit = bitmapOf((ImageView) edit.layoutDots.getChildAt(2)).getPixel(5, 5);
        assertTrue(lit != unlit);

        edit.viewPager.setCurrentItem(2);
        Phone.settle();
        assertEquals(lit, bitmapOf((ImageView) edit.layoutDots.getChildAt(2)).getPixel(5, 5));
        assertEquals(unlit, bitmapOf((ImageView) edit.layoutDots.getChildAt(0)).getPixel(5, 5));
        // The post's two images and one video are each kept once.
        assertEquals(2, MainUtility.getImgBitmap().size());
        assertEquals(1, MainUtility.getVidPath().size());
    }

    @Test
    public void leavingPausesVideoAndNewPostReleasesIt() {
        open("SampleVideo");
        MediaPlayer player = ViewPagerAdapter.mediaPlayer;

        // Pausing the activity pauses the video, and resuming plays it again.
        Phone.current().pause();
        assertFalse(player.isPlaying());
        Phone.current().resume();
        assertTrue(player.isPlaying());

        // Opening another post releases the old player and clears the static field.
        open("SampleImage");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(ViewPagerAdapter.mediaPlayer);
    }
}
