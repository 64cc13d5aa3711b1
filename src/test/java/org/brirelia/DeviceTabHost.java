package org.brirelia;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The framework's own TabHost, for the tests of screens that read their tab indicators back from
 * the TabWidget (TabWidget.getChildTabViewAt): Robolectric's TabHost shadow keeps the tabs in a
 * list of its own and leaves the TabWidget empty. With these shadows (which implement nothing)
 * the real TabHost and TabSpec run, as on a device. Used through
 * @Config(shadows = {DeviceTabHost.class, DeviceTabHost.Spec.class}).
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

    /** The framework's own TabSpec (Robolectric's shadow only records the indicator). */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
