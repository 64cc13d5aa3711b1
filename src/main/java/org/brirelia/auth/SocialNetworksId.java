/*
 * Maps each supported social network to a fixed numeric code returned by getRequestString:
 * Facebook 1, VKontakte 2, Google Plus 3, Twitter 4.
 */
package org.brirelia.auth;

public enum SocialNetworksId {
    FACEBOOK{
        @Override
        public Number getRequestString() { return 1; }},
    VKONTAKTE{
        @Override
        public Number getRequestString() { return 2; }},
    GOOGLE_PLUS{
        @Override
        public Number getRequestString() { return 3; }},
    TWITTER{
        @Override
        public Number getRequestString() { return 4; }};

    public abstract Number getRequestString();
}
