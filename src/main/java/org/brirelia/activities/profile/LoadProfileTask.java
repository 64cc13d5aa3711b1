package org.brirelia.activities.profile;

/**
 * The profile loader as this package's screens name it: the same task as
 * {@link org.brirelia.profile.api.LoadProfileTask}, which reads the profile of the id given to
 * setUserId from the server (POST PROFILE_INFO) and reports it, or null, to onResult off the UI
 * thread.
 */
public abstract class LoadProfileTask extends org.brirelia.profile.api.LoadProfileTask {
}
