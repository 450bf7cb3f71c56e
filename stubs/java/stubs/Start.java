/*
 * The start command, not app code: runs the app on the phone stand-in (Robolectric) as a user
 * would, and writes a screenshot of what is on screen. Run through Maven (see README):
 *   -Dlink=URL     share this link to the app instead of opening it from the launcher
 *   -Dtap=a,b=text then tap these views, by id name, on the dialog or screen showing, in
 *                  order; name=text types the text into that field instead
 *   -Dscreenshot=F where the PNG goes
 * The Instagram server stand-in serves the posts; the Instagram app is a plain package entry.
 */
package stubs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        InstagramServer.start();
        Phone.installInstagram();
        String link = System.getProperty("link", "");
        Activity activity = link.isEmpty() ? Phone.launch() : Phone.share(link);
        for (Activity next = Phone.follow(activity); next != null; next = Phone.follow(next)) activity = next;

        for (String step : System.getProperty("tap", "").split(",")) {
            if (step.isEmpty()) continue;
            String name = step.split("=")[0];
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
                    ? dialog.findViewById(id) : activity.findViewById(id);
            System.out.println((step.contains("=") ? "type " : "tap ") + step + (view == null ? ": not on screen" : ""));
            if (view instanceof EditText && step.contains("=")) ((EditText) view).setText(step.substring(name.length() + 1));
            else if (view != null) Phone.tap(view);
            for (Intent sent = Shadows.shadowOf(activity).getNextStartedActivity(); sent != null;
                 sent = Shadows.shadowOf(activity).getNextStartedActivity()) {
                System.out.println("sent: " + sent + " " + sent.getExtras());
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        File file = new File(System.getProperty("screenshot", "target/screen.png"));
        Phone.screenshot(activity.getWindow().getDecorView(), file);
        System.out.println("screen: " + activity.getClass().getSimpleName() + ", screenshot written to " + file.getAbsolutePath());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            File shot = new File(file.getPath().replace(".png", "-dialog.png"));
            Phone.screenshot(dialog.getWindow().getDecorView(), shot);
            System.out.println("a dialog shows over it, screenshot written to " + shot.getAbsolutePath());
        }
    }
}
