/*
 * Checks under Robolectric that the manifest makes Activity the launcher and sets its network
 * security config. It also checks that four Activity subclasses each open with a window that has
 * no title and whose fullscreen flag and translucency match the pair given for it. Each subclass
 * is built through setup(), and then its window and its theme are inspected.
 */
package com.jalsatix.ragdoll.playground;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Window;
import android.view.WindowManager;

import com.jalsatix.ragdoll.playground.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    @Test
    public void launcherIsActivityAndNetworkSecurityConfigIsTheManifests() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent's component comes from the manifest's launcher entry, so the test
        // compares class names rather than instances.
        assertEquals(Activity.class.getName(), context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
        assertEquals(R.xml.network_security_config, context.getApplicationInfo().networkSecurityConfigRes);
    }

    @Test
    public void eachActivityStartsWithTheWindowOfItsTheme() {
        this.assertWindow(ActivityNoTitleBar.class, false, false);
        this.assertWindow(ActivityNoTitleBarFullcreen.class, true, false);
        this.assertWindow(ActivityTranslucentNoTitleBar.class, false, true);
        this.assertWindow(ActivityTranslucentNoTitleBarFullscreen.class, true, true);
    }

    private void assertWindow(Class<? extends Activity> type, boolean fullscreen, boolean translucent) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        Window window = activity.getWindow();
        // Translucency is read from the theme's windowIsTranslucent attribute, not from the
        // window, and counts as false when the theme leaves it unset.
        TypedArray style = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        String name = type.getSimpleName();
        // The simple class name is the assertion message, so a failure names the activity whose
        // window differs.
        assertEquals(name, true, window.hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(name, fullscreen, (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(name, translucent, style.getBoolean(0, false));
    }
}
