/*
 * Entry screen that turns a copied or shared post URL into a launch of PostEditActivity, and
 * otherwise sends the user to the external app. Text shared with ACTION_SEND goes straight to
 * startRegram. When the window gains focus, a plain-text clip that contains the checked URL prefix
 * is used once, and the old_url preference keeps the last one so the same clip does not reopen the
 * editor. When focus is lost below Android 10, a clipboard listener posts a notification for new
 * matching clips. The button asks for storage permission before openInstagram runs.
 */
package com.jallabex.seamregram;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class MainActivity extends AppCompatActivity {

    @BindView(R.id.btnOpenIG)
    Button btnOpenIG;

    ClipboardManager clipboard;
    /**
     * Compared with the denied count in onRequestPermissionsResult; nothing in this class changes
     * it from 0.
     */
    int nPermissionDeniedCountNoMoreShow = 0;
    ClipboardManager.OnPrimaryClipChangedListener mPrimaryChangeListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        public void onPrimaryClipChanged() {
            // Concatenating with an empty string turns a null clip text into the text "null", so
            // indexOf below never receives null.
            String primaryClip = "" + clipboard.getPrimaryClip().getItemAt(0).getText();
            // This only posts a notification. The clip is not stored, so the editor opens later
            // through the focus check or the notification.
            if (primaryClip.indexOf("https://www.instagram.com") > -1) {
                showNotifications();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only plain-text shares are handled; any other launch just shows the layout.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent); // Handle text being sent
            }
        }
    }

    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            startRegram(sharedText);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // getStringPreference returns an empty string for a missing key. The very first focus
            // gain therefore only sets first_load, and clipboard checks start from the second
            // gain.
            if (MainUtility.getStringPreference(this, "first_load").length() < 1) {
                MainUtility.setStringPreferences(this, "first_load", "false");
            } else {
                clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The empty branches skip a clipboard with no clip and a clip whose description is
                // not plain text.
                if (!clipboard.hasPrimaryClip()) {
                } else if (!(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
                } else {
                    String primaryClip = "" + clipboard.getPrimaryClip().getItemAt(0).getText();
                    if (primaryClip.indexOf("https://www.instagram.com") > -1) {
                        // A clip equal to the stored one returns without launching, so coming back
                        // with an unchanged clipboard does not reopen the editor.
                        if (primaryClip.equals(MainUtility.getStringPreference(this, "old_url"))) return;
                        MainUtility.setStringPreferences(this, "old_url", primaryClip);
                        // refreshUrl reads the primary clip again instead of reusing primaryClip.
                        refreshUrl();
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Registered once, however often the focus is lost.
            clipboard.removePrimaryClipChangedListener(mPrimaryChangeListener);
            clipboard.addPrimaryClipChangedListener(mPrimaryChangeListener);
        }
    }

    /**
     * From Android 6, a missing write-storage grant starts a request with code 1000, whose answer
     * arrives in onRequestPermissionsResult. Otherwise the app opens at once. The method returns
     * true on every path.
     */
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storage = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (storage != PackageManager.PERMISSION_GRANTED) {
                //If the write storage permission has NOT been granted, request it
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1000);
            } else {
                openInstagram(this, "com.instagram.android");
            }
        } else {
            openInstagram(this, "com.instagram.android");
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1000: {
                boolean isAllow = false;
                int count = 0;
                // Each granted entry opens the app and each denied entry is counted. isAllow ends
                // true when at least one entry was denied.
                for (int i=0; i<grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isAllow = true;
                        count++;
                    } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        openInstagram(this, "com.instagram.android");
                    }
                }
                // Any denial shows the permission alert dialog with the same message.
                if (isAllow) {
                    if (this.nPermissionDeniedCountNoMoreShow == count) {
                        alertCommonMsgForPermission(getString(R.string.alert_permission));
                    } else {
                        alertCommonMsgForPermission(getString(R.string.alert_permission));
                    }
                }
                return;
            }
        }
    }

    public void alertCommonMsgForPermission(String message) {
        // Builds a dialog with no title from view_alertmessage; its close button only dismisses
        // it.
        final Dialog alertDlg = new Dialog(this, R.style.Dialog);
        alertDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDlg.setContentView(R.layout.view_alertmessage);

        ImageButton btnClose = (ImageButton) alertDlg.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDlg.dismiss();
            }
        });

        if (alertDlg.isShowing()) return;

        alertDlg.show();
    }

    @OnClick(R.id.btnOpenIG)
    public void onClickEvent(View view) {
        if (view.getId() == R.id.btnOpenIG) {
            checkPermission();
        }
    }

    /**
     * Starts the package's launcher intent. If there is none, for example when the package is not
     * installed, it starts a market store details view for that package instead. Either way this
     * activity then finishes.
     */
    public void openInstagram(Context context, String packageName) {
        Intent intent =
                context.
                        getPackageManager().
                        getLaunchIntentForPackage(packageName);

        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        // NEW_TASK lets startActivity work even when the given context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        finish();
    }

    public void refreshUrl() {
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        String primaryClip = "" + clipboard.getPrimaryClip().getItemAt(0).getText();
        startRegram(primaryClip);
    }

    /**
     * Stores the URL under post_url before starting PostEditActivity, then closes this screen. A
     * null URL does nothing.
     */
    public void startRegram(String url) {
        if (url == null) return;
        MainUtility.setStringPreferences(this, "post_url", url);
        startActivity(new Intent(this, PostEditActivity.class));
        finish();
    }

    public void showNotifications() {
        Intent intent = new Intent(this, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The same PendingIntent serves both the tap on the body and the action button.
        // FLAG_ONE_SHOT lets it fire only once, and CLEAR_TOP reuses an existing MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.seam_logo)
                        .setContentTitle(getString(R.string.noti_title))
                        .setContentText(getString(R.string.noti_content))
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .addAction(R.drawable.seam_logo, getString(R.string.noti_regram), pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists updates that channel instead of
            // adding another, so repeating this for each notification does no harm.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(getString(R.string.app_name));
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
