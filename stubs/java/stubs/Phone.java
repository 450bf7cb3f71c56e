/*
 * Stand-in for the phone's own part, not app code: Robolectric is the phone, and this does what
 * its system would do around the app. It starts the activity an intent resolves to (launcher,
 * share, or what the app itself asked to start) and gives its window the focus, runs the main
 * thread until the app's background work is done, gives the app a media store
 * (MediaStoreProvider), gives a TextureView on screen its surface as the renderer would,
 * installs a plain package entry for the Instagram app, and takes screenshots.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

public class Phone {
    public static final String INSTAGRAM = "com.instagram.android";
    private static ActivityController<? extends Activity> current;

    public static PackageManager packageManager() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    /** Starts the app from its launcher icon. */
    public static Activity launch() {
        return start(packageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Shares a text to the app, as another app's share sheet would. */
    public static Activity share(String text) {
        return start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Starts the activity that the intent resolves to and runs it until it is idle. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        if (ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) == null) {
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        }
        ResolveInfo info = packageManager().resolveActivity(intent, 0);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            current = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
        return current.get();
    }

    /** The last started activity's lifecycle, to leave it (pause) and come back (resume). */
    public static ActivityController<? extends Activity> current() {
        return current;
    }

    /** A user's tap on a view, and what the app does until it is idle again. */
    public static void tap(View view) {
        view.performClick();
        settle();
    }

    /** Starts the app's own activity that the given one asked for last, or returns null. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : start(next);
    }

    /** Runs the main thread until no background thread runs the app's code and nothing is queued. */
    public static void settle() {
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            // A frame's time passes, so layout passes and posted work run as on a phone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (current != null) giveSurfaces(current.get().getWindow().getDecorView());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            quiet = appWorking() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
    }

    private static boolean appWorking() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.jallabex.")) return true;
            }
        }
        return false;
    }

    private static void giveSurfaces(View view) {
        if (view instanceof TextureView) {
            TextureView texture = (TextureView) view;
            if (texture.isShown() && !texture.isAvailable() && texture.getSurfaceTextureListener() != null
                    && texture.getTag() == null) {
                texture.setTag(new SurfaceTexture(false));
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(
                        (SurfaceTexture) texture.getTag(), texture.getWidth(), texture.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) giveSurfaces(group.getChildAt(i));
        }
    }

    /** A plain package entry for the Instagram app, with a launcher activity. */
    public static void installInstagram() {
        ComponentName main = new ComponentName(INSTAGRAM, INSTAGRAM + ".Main");
        shadowOf(packageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Writes what a window shows to a PNG file. */
    public static void screenshot(View decor, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
