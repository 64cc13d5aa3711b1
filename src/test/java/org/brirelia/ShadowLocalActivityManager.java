/*
 * Replaces LocalActivityManager with a map from tab id to Robolectric ActivityController.
 * startActivity keeps a live child for a SINGLE_TOP Intent of the same class; otherwise it
 * destroys the old child and builds a new one through launch, and in both cases marks the child as
 * current on the parent ActivityGroup. destroyActivity, getActivity, getCurrentActivity and
 * removeAllActivities all work on that map and on currentId. The static helpers signedInTab and
 * openTab drive a tab from the test side and reach this manager through the TabActivity's
 * getLocalActivityManager.
 */
package org.brirelia;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.brirelia.activities.MainTabActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part for the legacy tab screens (TabActivity, ActivityGroup): on a device the
 * ActivityThread runs an ActivityGroup's children, here Robolectric builds them. Each child is
 * created, started and resumed (not made visible: its window's decor view is shown inside the
 * group, as LocalActivityManager does) with the group as its parent. Use with
 * {@code @Config(shadows = ShadowLocalActivityManager.class)}; Robolectric's own TabHost shadow
 * keeps a tab's Intent without starting it, so {@link #openTab} does that part of TabHost.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    /**
     * Insertion-ordered, so removeAllActivities destroys the children in the order they were
     * started.
     */
    private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
    /** Olena signs in (MainScreen.signIn), the tabbed home starts, and the tab at index opens; returns its group. */
    public static Activity signedInTab(int index) throws Exception {
        // The order matters: sign-in stores the session before MainTabActivity is built, and each
        // settle lets queued work finish before the next step.
        MainScreen.signIn();
        TabActivity tabs = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)).setup().get();
        AppStart.settle();
        Activity group = openTab(tabs, index);
        AppStart.settle();
        return group;
    }

    /**
     * Selects the tab at index and starts its content Intent in the tab activity's manager, as
     * TabHost's IntentContentStrategy does, and shows its window in the tab's content; returns the tab's activity (its group).
     */
    public static Activity openTab(TabActivity tabs, int index) {
        TabHost host = tabs.getTabHost();
        // The content Intent is read back from the current TabSpec on Robolectric's TabHost shadow
        // after selection.
        host.setCurrentTab(index);
        TabHost.TabSpec spec = Shadows.shadowOf(host).getCurrentTabSpec();
        Intent content = Shadows.shadowOf(spec).getContentAsIntent();
        // The tab's tag also serves as the manager id, so reopening the same tab reaches the same
        // entry in children.
        View screen = tabs.getLocalActivityManager().startActivity(spec.getTag(), content).getDecorView();
        // A decor view that is already in the tab content, as with a reused child, is not added
        // again; addView throws for a view that already has a parent.
        if (screen.getParent() == null) {
            ((ViewGroup) tabs.findViewById(android.R.id.tabcontent)).addView(screen, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Read back through the manager so the result is whichever child is now stored under the
        // tag.
        return tabs.getLocalActivityManager().getActivity(spec.getTag());
    }

    /**
     * The real LocalActivityManager; its private mParent, the owning group, is read by reflection
     * whenever it is needed.
     */
    @RealObject
    private LocalActivityManager real;
    /**
     * Id of the child started last; cleared when that child is destroyed.
     */
    private String currentId;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> controller = children.get(id);
        // Reuse needs all four: an existing child, not finishing, of the same class as the
        // Intent's component, with FLAG_ACTIVITY_SINGLE_TOP set. The child then gets onNewIntent
        // and keeps its state; reopening a tab without the flag destroys and recreates it.
        if (controller != null && !controller.get().isFinishing()
                && controller.get().getClass().getName().equals(intent.getComponent().getClassName())
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            controller.newIntent(intent);
        } else {
            if (controller != null) {
                // The old child is destroyed through destroyActivity, which also clears currentId
                // if it was current, before the new one is stored under the same id.
                destroyActivity(id, true);
            }
            controller = launch(intent);
            children.put(id, controller);
        }
        currentId = id;
        Activity parent = ReflectionHelpers.getField(real, "mParent");
        if (parent instanceof ActivityGroup) {
            // The group's shadow is told the new current child, so the group's current-activity
            // query returns this child.
            Shadows.shadowOf((ActivityGroup) parent).setCurrentActivity(controller.get());
        }
        // The child's window is returned so the caller can take its decor view, as openTab does.
        return controller.get().getWindow();
    }

    private ActivityController<? extends Activity> launch(Intent intent) {
        try {
            // A class name that cannot be loaded becomes an IllegalArgumentException; a class that
            // is not an Activity fails in asSubclass with a ClassCastException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity parent = ReflectionHelpers.getField(real, "mParent");
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // the child is attached with its group as parent before it is created
            ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
            Shadows.shadowOf(controller.get()).setParent(parent);
            controller.create();
            // Written again after create, so the child still has its group as parent during start
            // and resume, whatever create left there.
            ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
            // No saved state is passed, so every launch produces a fresh child.
            controller.start().postCreate(null).resume();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected Window destroyActivity(String id, boolean finish) {
        // Removed first, so a second destroy of the same id returns null and does nothing.
        ActivityController<? extends Activity> controller = children.remove(id);
        if (controller == null) {
            return null;
        }
        // The window is taken before destruction and returned, so a caller can still detach its
        // view.
        Window window = controller.get().getWindow();
        // The finish flag is not consulted; the child always goes through pause, stop and destroy.
        controller.pause().stop().destroy();
        // Only the removal of the current child clears the group's current activity.
        if (id.equals(currentId)) {
            currentId = null;
            Activity parent = ReflectionHelpers.getField(real, "mParent");
            if (parent instanceof ActivityGroup) {
                Shadows.shadowOf((ActivityGroup) parent).setCurrentActivity(null);
            }
        }
        return window;
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> controller = children.get(id);
        return controller == null ? null : controller.get();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return currentId == null ? null : getActivity(currentId);
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }

    @Implementation
    protected void removeAllActivities(boolean finishing) {
        // Copied to an array first, because destroyActivity removes entries from the map, which
        // would break iteration over the live key set.
        for (String id : children.keySet().toArray(new String[0])) {
            destroyActivity(id, finishing);
        }
    }
}
