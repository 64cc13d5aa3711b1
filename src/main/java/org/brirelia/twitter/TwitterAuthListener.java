package org.brirelia.twitter;

/**
 * Result of {@link TwitterApp#authorize()}, delivered on the main thread.
 */
public interface TwitterAuthListener {

    /**
     * @param screenName the screen name of the user who signed in
     */
    void onComplete(String screenName);

    /**
     * @param message a message saying why the sign-in failed or was cancelled
     */
    void onError(String message);
}
