/*
 * The start command, not app code: runs the app on the phone stand-in (Robolectric) as a user
 * would, and writes a screenshot of what is on screen. Run through Maven (see README):
 *   -Dlink=URL     share this link to the app instead of opening it from the launcher
 *   -Dtap=a,b      then tap these views, by id name, on the screen showing, in order
 *   -Dscreenshot=F where the PNG goes
 * The Instagram server stand-in serves the posts; the Instagram app is a plain package entry.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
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

        for (String name : System.getProperty("tap", "").split(",")) {
            if (name.isEmpty()) continue;
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View view = activity.findViewById(id);
            System.out.println("tap " + name + (view == null ? ": not on screen" : ""));
            if (view != null) Phone.tap(view);
            for (Intent sent = Shadows.shadowOf(activity).getNextStartedActivity(); sent != null;
                 sent = Shadows.shadowOf(activity).getNextStartedActivity()) {
                System.out.println("sent: " + sent + " " + sent.getExtras());
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        File file = Phone.screenshot(activity, new File(System.getProperty("screenshot", "target/screen.png")));
        System.out.println("screen: " + activity.getClass().getSimpleName() + ", screenshot written to " + file.getAbsolutePath());
    }
}
