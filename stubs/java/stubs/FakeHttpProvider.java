/*
 * Stand-in glue, not app code: registers Robolectric's FakeHttp (shadows-httpclient 4.10.3, whose
 * classes the build unpacks onto the test class path without their service file) with Robolectric
 * 4.18.1, whose ShadowProvider resets through reset(ClassTracker).
 */
package stubs;

import java.util.Collection;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.shadows.httpclient.Shadows;

public class FakeHttpProvider implements ShadowProvider {
    private final Shadows fakeHttp = new Shadows();

    @Override
    public void reset(ClassTracker classTracker) {
        fakeHttp.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return fakeHttp.getProvidedPackageNames();
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return fakeHttp.getShadows();
    }
}
