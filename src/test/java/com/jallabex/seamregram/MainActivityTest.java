/*
 * Robolectric tests of the entry screen: how it treats launcher starts, shared text, the clipboard
 * and the open-Instagram button. Each test drives MainActivity through the Phone helpers and
 * checks the string preferences written, the next activity started and whether the screen
 * finishes. The clipboard tests depend on launch order. The first launch only sets first_load to
 * "false". A later launch opens the edit screen for a copied link and records the clip in old_url,
 * and a further launch with the same clip opens nothing.
 */
package com.jallabex.seamregram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The clipboard tests look for this post link inside longer clip text as well as on its own.
     */
    private static final String LINK = "https://www.instagram.com/p/SampleImage/";
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);

    /**
     * Reads through the app's own helper; the tests expect an unset key to read as "".
     */
    private String preference(String key) {
        return MainUtility.getStringPreference(app, key);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next started
     * activity, and null means nothing further was started.
     */
    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launcherStartsEntryScreenWithBoundButton() {
        MainActivity main = (MainActivity) Phone.launch();

        // The field must be the very view from the layout, because other tests tap main.btnOpenIG
        // to reach the click handler.
        assertSame(main.findViewById(R.id.btnOpenIG), main.btnOpenIG);
        assertFalse(main.isFinishing());
    }

    @Test
    public void sharedLinkIsSavedAndOpensEditScreen() {
        Activity main = Phone.share(LINK);

        assertEquals(LINK, preference("post_url"));
        // A shared link is stored under post_url, hands over to the edit screen, and the entry
        // screen finishes.
        assertEquals(PostEditActivity.class.getName(), nextStarted(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void otherIntentOnlyShowsScreen() {
        // The same text sent with type image/png is not taken as a shared link: nothing is saved
        // and the screen stays open.
        Activity main = Phone.start(new Intent(Intent.ACTION_SEND).setType("image/png")
                .setClassName(app, MainActivity.class.getName()).putExtra(Intent.EXTRA_TEXT, LINK));

        assertEquals("", preference("post_url"));
        assertNull(nextStarted(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void copiedLinkOpensEditScreenOnceAfterFirstLaunch() {
        // The link follows other words, and the asserts below show that the whole clip text is
        // stored, not just the URL.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "look " + LINK));

        Activity first = Phone.launch();
        // The first launch only marks first_load and ignores the clip.
        assertEquals("false", preference("first_load"));
        assertNull(nextStarted(first));

        Activity second = Phone.launch();
        assertEquals(PostEditActivity.class.getName(), nextStarted(second));
        assertEquals("look " + LINK, preference("old_url"));
        assertEquals("look " + LINK, preference("post_url"));

        // A third launch with the clip unchanged starts nothing, so a clip is acted on once.
        assertNull(nextStarted(Phone.launch()));
    }

    @Test
    public void copiedClipWithoutTextLinkIsIgnored() {
        // This launch uses up the first-load step so that the launches below read the clipboard.
        Phone.launch();
        // A URI clip carries no text, and the plain text below has no link; neither starts
        // anything or sets post_url.
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse(LINK)));
        assertNull(nextStarted(Phone.launch()));

        clipboard.setPrimaryClip(ClipData.newPlainText("text", "no link here"));
        assertNull(nextStarted(Phone.launch()));
        assertEquals("", preference("post_url"));
    }

    @Test
    public void copiedInstagramLinkPostsRegramNotification() {
        Phone.launch();
        MainActivity main = (MainActivity) Phone.launch();
        // The test registers the activity's listener itself, and each setPrimaryClip below reaches
        // it.
        clipboard.addPrimaryClipChangedListener(main.mPrimaryChangeListener);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        clipboard.setPrimaryClip(ClipData.newPlainText("text", "no link here"));
        // Text without a link posts no notification.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        clipboard.setPrimaryClip(ClipData.newPlainText("link", LINK));
        // getNotification(0) looks the notification up by id, so the app posts it with id 0.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.noti_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.noti_content), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.noti_regram), notification.actions[0].title.toString());
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // The channel named by the string resource must exist at high importance for this lookup
        // to pass.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel(notification.getChannelId()).getImportance());
    }

    @Test
    public void openInstagramAsksForStorageThenShowsAlertOrStorePage() {
        MainActivity main = (MainActivity) Phone.launch();
        // Without storage permission the tap requests it with request code 1000 and leaves the
        // screen open.
        Phone.tap(main.btnOpenIG);

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertEquals(STORAGE[0], request.requestedPermissions[0]);
        assertFalse(main.isFinishing());
        // Earlier intents are dropped so that the store intent below is the next one read.
        shadowOf(main).clearNextStartedActivities();

        // A denial shows an alert dialog, and its close button dismisses it.
        main.onRequestPermissionsResult(1000, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        Phone.tap(alert.findViewById(R.id.btnClose));
        assertFalse(alert.isShowing());

        // A grant with no Instagram package installed opens its store page through a market: URI
        // and finishes the screen.
        main.onRequestPermissionsResult(1000, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.instagram.android", store.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void openInstagramWithStorageGrantedStartsInstalledApp() {
        // With the permission granted up front and the package installed, a tap launches the app
        // with ACTION_MAIN and finishes.
        shadowOf(app).grantPermissions(STORAGE);
        Phone.installInstagram();
        MainActivity main = (MainActivity) Phone.launch();

        Phone.tap(main.btnOpenIG);

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Phone.INSTAGRAM, opened.getComponent().getPackageName());
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
        assertTrue(main.isFinishing());
    }
}
