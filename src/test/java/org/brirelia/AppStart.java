/*
 * Walks the app's screens in a Robolectric test. It resolves the launcher activity from the
 * package manager, then repeatedly builds the current activity, lets its main-looper work run in
 * settle, and records it in show. The next intent comes from the shadow application's queue of
 * started activities. The walk stops when no activity was started or after MAX_SCREENS screens.
 * settle is public and static so other tests can use it.
 */
package org.brirelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.BackendServer;

/**
 * The start command (README): starts the stand-ins, launches the manifest's launcher activity
 * under Robolectric the way Android does (the Application first), follows each activity the app
 * starts, and for each screen prints its class, title and visible texts and writes a PNG to
 * target/screens/. Not part of the default test run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Caps the walk so an app that keeps starting activities still ends.
     */
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        // Only the first launcher match is used. Setting the class makes the intent explicit, so
        // getComponent is non-null on the first pass.
        intent.setClassName(app, launchers.get(0).activityInfo.name);
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity from create through resume to visible, and passing the
            // intent lets the activity read its extras.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            show(activity, screen);
            // getNextStartedActivity removes the intent from the queue, unlike the peek in settle,
            // so each started activity is followed once.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Runs the main looper until the background work the screen started has answered. */
    public static void settle() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long quietSince = System.currentTimeMillis();
        // Hard limit of 15 s on the whole wait, however busy the looper stays.
        long deadline = quietSince + 15000;
        while (System.currentTimeMillis() < deadline) {
            // Busy is checked before idle() runs the queued work, so a pass that found work counts
            // as activity and restarts the quiet timer.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (startsScreen(shadowOf(app).peekNextStartedActivity())
                    || System.currentTimeMillis() - quietSince > 1500) {
                return;
            }
            // The pause gives background threads time to post their results to the main looper.
            Thread.sleep(50);
        }
    }

    /**
     * A permission request is Android's dialog over the screen, not a screen the app moves to:
     * the wait goes on for the work the screen started.
     */
    private static boolean startsScreen(Intent next) {
        return next != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction());
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("screen " + screen + ": " + activity.getClass().getName()
                + "\n  title: " + activity.getTitle() + "\n  texts: " + texts);
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        // A root that has not been laid out has zero size, and createBitmap rejects a zero width
        // or height, so it is measured to exactly 480×800 and laid out first.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE (INVISIBLE or GONE) is skipped together with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts are collected; empty texts are
        // left out.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
