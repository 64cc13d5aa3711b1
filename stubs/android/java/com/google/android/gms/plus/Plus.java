/*
 * Stand-in for Google Play services' Plus: the Google+ sign-in APIs answering from the device's
 * Google account in Android's AccountManager (Robolectric's ShadowAccountManager can feed it); no
 * Google servers.
 */
package com.google.android.gms.plus;

import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * The signed-in user is the first account of type "com.google" in AccountManager. Connecting a
 * client that uses API fails with SIGN_IN_REQUIRED (and no resolution) when the device has none.
 * The user's profile comes from that account's user data (AccountManager.getUserData) under the
 * keys "id", "given_name", "family_name", "image_url", "about_me" and "birthday"; without "id" the
 * id is a number derived from the account name, without "given_name" the part of the account name
 * before '@'.
 */
public final class Plus {

    /** The account type AccountManager lists Google accounts under. */
    static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static final int SUCCESS = 0;
    private static final int API_NOT_CONNECTED = 17;

    public static final Api API = new Api("Plus.API") {
        @Override
        protected int checkAvailability(Context context) {
            return googleAccount(context) != null ? ConnectionResult.SUCCESS : ConnectionResult.SIGN_IN_REQUIRED;
        }
    };

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient client) {
            android.accounts.Account account = connectedAccount(client);
            return account != null ? account.name : null;
        }
    };

    /**
     * getCurrentPerson answers from the account as described above. loadVisible succeeds with no
     * people: the stand-in knows nobody's circles.
     */
    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            android.accounts.Account account = connectedAccount(client);
            if (account == null) {
                return null;
            }
            return new AccountPerson(AccountManager.get(client.getContext()), account);
        }

        @Override
        public PendingResult<LoadPeopleResult> loadVisible(final GoogleApiClient client, String pageToken) {
            return new PendingResult<LoadPeopleResult>() {
                @Override
                protected LoadPeopleResult compute() {
                    if (!client.hasConnectedApi(API)) {
                        return createFailedResult(new Status(API_NOT_CONNECTED, "GoogleApiClient is not connected to Plus.API"));
                    }
                    return peopleResult(new Status(SUCCESS));
                }

                @Override
                protected LoadPeopleResult createFailedResult(Status status) {
                    return peopleResult(status);
                }
            };
        }
    };

    private Plus() {
    }

    private static People.LoadPeopleResult peopleResult(final Status status) {
        return new People.LoadPeopleResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        };
    }

    static android.accounts.Account googleAccount(Context context) {
        try {
            // In the real Plus, the account and profile come from Google's servers after sign-in.
            // Here they are read only from AccountManager, and a SecurityException from
            // getAccountsByType counts as having no account.
            android.accounts.Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
            return accounts.length > 0 ? accounts[0] : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    private static android.accounts.Account connectedAccount(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient must be connected.");
        }
        if (!client.hasConnectedApi(API)) {
            throw new IllegalStateException("GoogleApiClient is not configured to use Plus.API");
        }
        return googleAccount(client.getContext());
    }

    private static final class AccountPerson implements Person {
        private final String id;
        private final String givenName;
        private final String familyName;
        private final String imageUrl;
        private final String aboutMe;
        private final String birthday;

        AccountPerson(AccountManager manager, android.accounts.Account account) {
            String storedId = manager.getUserData(account, "id");
            String storedGivenName = manager.getUserData(account, "given_name");
            String storedFamilyName = manager.getUserData(account, "family_name");
            int at = account.name.indexOf('@');
            this.id = storedId != null ? storedId : numericId(account.name);
            this.givenName = storedGivenName != null ? storedGivenName : (at > 0 ? account.name.substring(0, at) : account.name);
            this.familyName = storedFamilyName != null ? storedFamilyName : "";
            this.imageUrl = manager.getUserData(account, "image_url");
            this.aboutMe = manager.getUserData(account, "about_me");
            this.birthday = manager.getUserData(account, "birthday");
        }

        /** A stable 21-digit number made from the account name. */
        private static String numericId(String accountName) {
            try {
                // The real id is assigned by Google's servers; here it is made on the device. The
                // first 8 bytes of the SHA-256 of the name are read as an unsigned number, which
                // has at most 20 digits because 2^64−1 has 20. It is zero-padded to 20 digits and
                // a leading 1 is added, always giving 21.
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(accountName.getBytes(Charset.forName("UTF-8")));
                BigInteger number = new BigInteger(1, Arrays.copyOf(digest, 8));
                return "1" + String.format("%020d", number);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Name getName() {
            return new Name() {
                @Override
                public String getGivenName() {
                    return givenName;
                }

                @Override
                public String getFamilyName() {
                    return familyName;
                }
            };
        }

        @Override
        public Image getImage() {
            return new Image() {
                @Override
                public String getUrl() {
                    return imageUrl;
                }
            };
        }

        @Override
        public String getAboutMe() {
            return aboutMe;
        }

        @Override
        public String getBirthday() {
            return birthday;
        }
    }
}
