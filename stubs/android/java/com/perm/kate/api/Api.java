/*
 * Stand-in for the Kate VK API's Api (com.perm.kate.api): the VK client the app signs in and
 * shares with. This build reaches no VK server, so every call fails with an IOException, which the
 * app's callers treat as a failed VK request.
 */
package com.perm.kate.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class Api {

    private final String accessToken;
    private final String appId;

    /**
     * @param accessToken the user's VK token (may be null when nobody signed in with VK)
     * @param appId       the VK application id
     */
    public Api(String accessToken, String appId) {
        this.accessToken = accessToken;
        this.appId = appId;
    }

    /**
     * Would load the profiles of the given users with the given comma-separated fields.
     *
     * @throws IOException always: VK cannot be reached
     */
    public ArrayList<User> getProfiles(Collection<Long> userIds, Collection<String> screenNames, String fields,
                                       String nameCase, String captchaKey, String captchaSid) throws IOException {
        throw unreachable("users.get");
    }

    /**
     * Would post the message with the attachments (links or VK media ids) on the owner's wall and
     * return the new post's id.
     *
     * @throws IOException always: VK cannot be reached
     */
    public long createWallPost(long ownerId, String message, Collection<String> attachments, String export,
                               boolean servicesOnly, boolean fromGroup, boolean signed, Double latitude,
                               Double longitude, Long publishDate, String captchaKey) throws IOException {
        throw unreachable("wall.post");
    }

    private IOException unreachable(String method) {
        return new IOException("VK method " + method + " for app " + appId + " cannot be called: this build "
                + "reaches no VK server" + (accessToken == null ? " (and no VK token is stored)" : ""));
    }
}
