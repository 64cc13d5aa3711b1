/*
 * Sign-in and clean-up helpers for main-screen tests. authAnswer posts a hashed secret to the
 * server's e-mail sign-in endpoint; authenticate stores the returned token and id in
 * UserPreferences; signIn then runs SplashActivity and returns the Intent it started. awaitSaves
 * waits for leftover SaveEventsThread threads and drains the single-thread pool, and is meant to
 * run before the screens and the database close.
 */
package org.brirelia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.brirelia.activities.SplashActivity;
import org.brirelia.activities.event.async.SaveEventsThread;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.core.EncryptUtils;
import org.brirelia.web.params.RestUrls;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * For the tests of the main screen: the way a signed-in user reaches it, and the end of the
 * background work its screens leave running.
 */
public final class MainScreen {

    /**
     * Static helpers only; never instantiated.
     */
    private MainScreen() {
    }

    /**
     * Olena (olena.kovalenko@example.com, user 101 of the seed, company 3456) signs in by e-mail
     * as EmailLoginFragment does, then the launcher (SplashActivity) loads her profile; returns the
     * Intent it starts: MainActivity with PROFILE_TAG.
     */
    public static Intent signIn() throws Exception {
        return signIn("olena.kovalenko@example.com", "spring-meetup");
    }

    /** The same for another user of the seed. */
    public static Intent signIn(String email, String password) throws Exception {
        // The credentials are stored before the launcher is built, so SplashActivity finds a
        // signed-in user during setup.
        authenticate(email, password);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Work the launcher queued during setup gets its chance to run before the started Intent
        // is read.
        AppStart.settle();
        // getNextStartedActivity removes the Intent it returns; a second call would return the
        // next start or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Signs the user in by e-mail as EmailLoginFragment does: the token and the user id the
     * server gives are kept in UserPreferences.
     */
    public static void authenticate(String email, String password) throws Exception {
        // Throws JSONException if the reply lacks token or id.
        JSONObject auth = authAnswer(email, password);
        UserPreferences.setToken(auth.getString("token"));
        UserPreferences.setUserId(auth.getString("id"));
    }

    /**
     * The server's answer to that e-mail sign-in (token and id), kept nowhere: for another user,
     * who is not the app's.
     */
    public static JSONObject authAnswer(String email, String password) throws Exception {
        Map<String, Object> body = new HashMap<>();
        // The password is hashed first, then the fixed prefix, the e-mail and that hash are hashed
        // together; only this secret is sent, never the plain password.
        body.put("secret", EncryptUtils.md5Custom("2event" + email + EncryptUtils.md5Custom(password)));
        // The whole reply string must be a single JSON object, or the constructor throws.
        return new JSONObject(BaseApplication.poster.makeHttpPost(body, RestUrls.AUTHINTICATE_BY_EMAIL, null));
    }

    /**
     * Waits for the event saves the screens started on their own threads (SaveEventsThread, the
     * single-thread pool): on a device they outlive the screen; here they must end before the
     * test's database is closed.
     */
    public static void awaitSaves() throws Exception {
        AppStart.settle();
        // The screens keep no handle to their save threads, so the threads are found by type among
        // all live threads. Each join waits at most 20 s and returns silently if that time runs
        // out.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SaveEventsThread) {
                thread.join(TimeUnit.SECONDS.toMillis(20));
            }
        }
        // An empty task on a single-thread pool can only run after everything queued before it, so
        // waiting on its Future drains that queue. get throws TimeoutException after 20 s.
        ExecutorServiceUtil.getSingleThreadPoolService().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(20, TimeUnit.SECONDS);
    }
}
