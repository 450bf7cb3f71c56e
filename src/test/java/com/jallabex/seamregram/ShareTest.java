/*
 * Robolectric tests of the Share button and the overlay flag on the edit screen, with the
 * Instagram package installed unless a test removes it. For an image post, Share sends a saved
 * image: either layoutContent captured with the profile overlay, or the downloaded picture when
 * the overlay is off. A video is sent as the MediaStore row of its downloaded file. A multi-item
 * post saves every item and then offers a dialog that opens the app. The helpers read back what
 * was sent through the content resolver.
 */
package com.jallabex.seamregram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.InstagramServer;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Saved media is read back through the application's content resolver.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void start() throws Exception {
        InstagramServer.start();
        Phone.installInstagram();
    }

    /** Taps Share and returns what was sent to the Instagram app. */
    private static Intent share(PostEditActivity edit) {
        Phone.tap(edit.findViewById(R.id.btnShare));
        // Returns null when the tap started nothing, which the failure tests rely on.
        return shadowOf(edit).getNextStartedActivity();
    }

    private Bitmap saved(Uri uri) throws Exception {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static int colour(ImageButton button) {
        // One pixel stands for the button's colour, so point (10, 10) must lie inside its drawn
        // image.
        return PostLoadTest.bitmapOf(button).getPixel(10, 10);
    }

    @Test
    public void flagButtonsShowAndHideOverlay() {
        PostEditActivity edit = PostLoadTest.open("SampleImage");
        int on = colour(edit.btnShowFlag);
        int off = colour(edit.btnNoFlag);
        // The two buttons start in different states, with the show button lit.
        assertNotEquals(on, off);

        // Hiding the overlay swaps the two buttons' colours.
        Phone.tap(edit.btnNoFlag);
        assertEquals(View.INVISIBLE, edit.layoutProfile.getVisibility());
        assertEquals(on, colour(edit.btnNoFlag));
        assertEquals(off, colour(edit.btnShowFlag));

        Phone.tap(edit.btnShowFlag);
        assertEquals(View.VISIBLE, edit.layoutProfile.getVisibility());
        assertEquals(on, colour(edit.btnShowFlag));
        assertEquals(off, colour(edit.btnNoFlag));

        // A video post hides both flag buttons and the overlay.
        PostEditActivity video = PostLoadTest.open("SampleVideo");
        assertEquals(View.INVISIBLE, video.btnShowFlag.getVisibility());
        assertEquals(View.INVISIBLE, video.btnNoFlag.getVisibility());
        assertEquals(View.INVISIBLE, video.layoutProfile.getVisibility());
    }

    @Test
    public void imageWithOverlayIsCapturedSavedAndSentWithCaption() throws Exception {
        PostEditActivity edit = PostLoadTest.open("SampleImage");
        int[] before = new int[2], after = new int[2];
        // The content's window position is taken before and after sharing, so the capture must not
        // move it.
        edit.layoutContent.getLocationInWindow(before);

        Intent sent = share(edit);
        edit.layoutContent.getLocationInWindow(after);
        assertEquals("the post stays below the top bar", before[1], after[1]);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals(Phone.INSTAGRAM, sent.getPackage());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap image = saved(uri);
        // The saved image has exactly the content layout's size, which shows it was captured from
        // the screen.
        assertEquals(edit.layoutContent.getWidth(), image.getWidth());
        assertEquals(edit.layoutContent.getHeight(), image.getHeight());
        ClipboardManager clipboard = edit.getSystemService(ClipboardManager.class);
        // The caption goes to the clipboard as plain text, and a toast says so.
        assertEquals(edit.txtPost.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(edit.getString(R.string.post_copy_to_board), ShadowToast.getTextOfLatestToast());

        // A second share sends the same Uri as the first.
        assertEquals(uri, share(edit).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void imageWithoutOverlayIsTheDownloadedOne() throws Exception {
        PostEditActivity edit = PostLoadTest.open("SampleImage");
        Phone.tap(edit.btnNoFlag);

        // Without the overlay the shared image is the downloaded 320-pixel square.
        Bitmap image = saved(share(edit).getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(320, image.getWidth());
        assertEquals(320, image.getHeight());

        // Showing the flag again switches back to capturing.
        Phone.tap(edit.btnShowFlag);
        Bitmap captured = saved(share(edit).getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(edit.layoutContent.getHeight(), captured.getHeight());
    }

    @Test
    public void videoIsSentAsItsDownloadedFilesMediaRow() {
        PostEditActivity edit = PostLoadTest.open("SampleVideo");

        Intent sent = share(edit);
        assertEquals("video/*", sent.getType());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri must resolve to a MediaStore row whose DATA column is the downloaded file's
        // path.
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(MainUtility.getVidPath().get(0), row.getString(0));
        }
    }

    @Test
    public void multiPostSavesEveryItemThenOffersInstagram() {
        // After one share on a first opening and two on a second, exactly three Uris remain, one
        // for each item.
        share(PostLoadTest.open("SampleMulti"));
        PostEditActivity edit = PostLoadTest.open("SampleMulti");
        share(edit);
        share(edit);

        assertEquals(3, MainUtility.multiMediaUri.size());
        // The Uris keep the item order: image, video, image.
        assertTrue(MainUtility.getMultiMediaUri(0).toString().contains("images"));
        assertTrue(MainUtility.getMultiMediaUri(1).toString().contains("video"));
        assertTrue(MainUtility.getMultiMediaUri(2).toString().contains("images"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows once the items are saved, and close dismisses it.
        Phone.tap(dialog.findViewById(R.id.btnClose));
        assertFalse(dialog.isShowing());

        share(edit);
        dialog = ShadowDialog.getLatestDialog();
        // The dialog's share button closes it and launches the app with ACTION_MAIN.
        Phone.tap(dialog.findViewById(R.id.btnShare));
        assertFalse(dialog.isShowing());
        Intent opened = shadowOf(edit).getNextStartedActivity();
        assertEquals(Phone.INSTAGRAM, opened.getComponent().getPackageName());
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
    }

    @Test
    public void mediaTheServerNoLongerHasIsNeitherKeptNorShared() {
        PostEditActivity edit = PostLoadTest.open("SampleGone");
        // Both pages are built, but no media is kept, so sharing below starts nothing, saves no
        // Uri and shows no dialog.
        assertEquals(2, edit.viewPager.getAdapter().getCount());
        assertTrue(MainUtility.getImgBitmap().isEmpty());
        assertTrue(MainUtility.getVidPath().isEmpty());

        assertNull(share(edit));
        assertTrue(MainUtility.multiMediaUri.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutInstagramSharingOpensNothing() {
        // Robolectric's package manager keeps a package's activity unless it is removed first.
        shadowOf(Phone.packageManager()).removeActivity(Phone.packageManager().getLaunchIntentForPackage(Phone.INSTAGRAM).getComponent());
        shadowOf(Phone.packageManager()).removePackage(Phone.INSTAGRAM);
        // checkActivities(true) makes startActivity fail for any intent that no installed activity
        // resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        PostEditActivity edit = PostLoadTest.open("SampleImage");
        // The share still copies the caption and shows the toast, but nothing is started.
        assertNull(share(edit));
        assertEquals(edit.getString(R.string.post_copy_to_board), ShadowToast.getTextOfLatestToast());

        PostEditActivity multi = PostLoadTest.open("SampleMulti");
        share(multi);
        // The multi-post dialog's share button opens nothing either.
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnShare));
        assertNull(shadowOf(multi).getNextStartedActivity());
    }

    @Test
    public void storagePermissionResultSharesOrShowsAlert() {
        PostEditActivity edit = PostLoadTest.open("SampleImage");
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // A storage denial shows the alert and sends nothing, while a grant shares straight to the
        // Instagram package.
        edit.onRequestPermissionsResult(1000, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(edit).getNextStartedActivity());

        edit.onRequestPermissionsResult(1000, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Phone.INSTAGRAM, shadowOf(edit).getNextStartedActivity().getPackage());
    }

    @Test
    public void backReturnsToEntryScreen() {
        PostEditActivity edit = PostLoadTest.open("SampleImage");

        // Back starts MainActivity and finishes the edit screen.
        Phone.tap(edit.findViewById(R.id.btnBack));

        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }
}
