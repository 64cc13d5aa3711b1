package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.brirelia.web.params.RestUrls;

/**
 * Sign-in area of the stand-in backend: social sign-in and sign-up, e-mail sign-in and sign-up,
 * the device's push id, the company code and whether the user is banned. The secrets are checked the way the app builds
 * them (WMFAuth, LoginFragment, EmailLoginFragment, SignUpFragment, EnterCodeFragment); a
 * successful sign-in answers {"id": user id, "token": the user's token}.
 */
final class AuthHandler {

    /** WMFAuth: secret = md5(AUTH_SALT + social id + network key); the body names no user. */
    private static final String AUTH_SALT = "SECRET_SALT_PLACEHOLDER";
    /** LoginFragment.registerUser: secret = md5("brirelia" + social id + network key). */
    private static final String REGISTER_SALT = "brirelia";
    /** EmailLoginFragment: secret = md5("2event" + email + md5(password)). */
    private static final String EMAIL_LOGIN_SALT = "2event";
    /** SignUpFragment: secret = md5(SIGNUP_SALT + email + md5(password)). */
    private static final String SIGNUP_SALT = "YOUR_SIGNUP_SALT";

    /** LoginType keys and the profile member that keeps the account (twitter keeps a link). */
    private static final int FACEBOOK = 1;
    private static final int VK = 2;
    private static final int GPLUS = 3;
    private static final int TWITTER = 4;

    private final Store store;

    AuthHandler(Store store) {
        this.store = store;
    }

    void register(BackendServer server) {
        server.on("POST", RestUrls.AUTHINTICATE, this::socialSignIn);
        server.on("POST", RestUrls.REGISTER_USER, this::socialSignUp);
        server.on("POST", RestUrls.AUTHINTICATE_BY_EMAIL, this::emailSignIn);
        server.on("POST", RestUrls.REGISTER_USER_BY_EMAIL, this::emailSignUp);
        server.on("POST", RestUrls.PUSH_REG_ID, this::pushId);
        server.on("POST", RestUrls.COMPANY_CODE, this::companyCode);
        server.on("GET", RestUrls.IS_BANED, this::banned);
    }

    /** {secret, app_name, device_type}: the user whose social account gives that secret, else 404. */
    private void socialSignIn(BackendServer.Call call) throws IOException {
        String secret = Store.text(call.body(), "secret");
        Store.User found = null;
        synchronized (store) {
            for (Store.User user : store.users()) {
                for (Store.Social social : user.socials) {
                    if (secret != null && secret.equalsIgnoreCase(Store.md5(AUTH_SALT + social.id + social.net))) {
                        found = user;
                    }
                }
            }
        }
        if (found != null) {
            call.send(200, signedIn(found));
        } else {
            call.error(404, "Unknown account");
        }
    }

    /**
     * {soc_id, soc_net, soc_token, secret, first_name, last_name, email, avatar, device_type,
     * app_name}: creates the user of that social account (an account already known signs in).
     */
    private void socialSignUp(BackendServer.Call call) throws IOException {
        JsonObject body = call.body();
        String socialId = Store.text(body, "soc_id", "socId");
        String net = Store.text(body, "soc_net", "socNet");
        String secret = Store.text(body, "secret");
        if (socialId == null || net == null || !net.trim().matches("\\d+") || secret == null) {
            call.error(400, "soc_id, soc_net and secret are required");
            return;
        }
        if (!secret.equalsIgnoreCase(Store.md5(REGISTER_SALT + socialId + net.trim()))) {
            call.error(403, "Wrong secret");
            return;
        }
        int network = Integer.parseInt(net.trim());
        Store.User user;
        synchronized (store) {
            user = store.userBySocial(network, socialId);
            if (user == null) {
                JsonObject profile = new JsonObject();
                profile.addProperty("first_name", Store.text(body, "first_name", "firstName"));
                profile.addProperty("last_name", Store.text(body, "last_name", "lastName"));
                profile.addProperty("email", Store.text(body, "email"));
                profile.addProperty("avatar_url", Store.text(body, "avatar", "avatar_url"));
                if (network == FACEBOOK) {
                    profile.addProperty("facebook", socialId);
                } else if (network == VK) {
                    profile.addProperty("vk", socialId);
                } else if (network == GPLUS) {
                    profile.addProperty("gplus", "https://plus.google.com/" + socialId);
                } else if (network == TWITTER) {
                    // the app signs in to Twitter with the profile link (TwitterLoginCallback)
                    profile.addProperty("twitter", socialId);
                }
                user = store.addUser(profile);
                user.socials.add(new Store.Social(network, socialId));
            }
        }
        call.send(200, signedIn(user));
    }

    /**
     * {secret, app_name, device_type}: the user whose e-mail and password give the secret. The
     * app retries a failed sign-in with secret = md5(password); that signs in only the one user
     * with that password. Else 404, which the app shows as "user not found".
     */
    private void emailSignIn(BackendServer.Call call) throws IOException {
        String secret = Store.text(call.body(), "secret");
        Store.User found = null;
        List<Store.User> samePassword = new ArrayList<>();
        synchronized (store) {
            for (Store.User user : store.users()) {
                if (secret == null || user.passwordHash == null || user.email() == null) {
                    continue;
                }
                if (secret.equalsIgnoreCase(Store.md5(EMAIL_LOGIN_SALT + user.email() + user.passwordHash))) {
                    found = user;
                } else if (secret.equalsIgnoreCase(user.passwordHash)) {
                    samePassword.add(user);
                }
            }
        }
        if (found == null && samePassword.size() == 1) {
            found = samePassword.get(0);
        }
        if (found != null) {
            call.send(200, signedIn(found));
        } else {
            call.error(404, "User not found");
        }
    }

    /** {secret, first_name, last_name, email, password (md5), device_type, app_name}. */
    private void emailSignUp(BackendServer.Call call) throws IOException {
        JsonObject body = call.body();
        String firstName = Store.text(body, "first_name", "firstName");
        String lastName = Store.text(body, "last_name", "lastName");
        String email = Store.text(body, "email");
        String password = Store.text(body, "password");
        String secret = Store.text(body, "secret");
        if (blank(firstName) || blank(lastName) || blank(email) || blank(password) || secret == null) {
            call.error(400, "First name, last name, e-mail and password are required");
            return;
        }
        if (!secret.equalsIgnoreCase(Store.md5(SIGNUP_SALT + email + password))) {
            call.error(403, "Wrong secret");
            return;
        }
        Store.User user;
        synchronized (store) {
            if (store.userByEmail(email) != null) {
                call.error(409, "The e-mail " + email + " is already registered");
                return;
            }
            JsonObject profile = new JsonObject();
            profile.addProperty("first_name", firstName);
            profile.addProperty("last_name", lastName);
            profile.addProperty("email", email);
            user = store.addUser(profile);
            user.passwordHash = password;
        }
        call.send(200, signedIn(user));
    }

    /** {reg_id, app}: kept for the signed-in user, or unowned when sent before sign-in. */
    private void pushId(BackendServer.Call call) throws IOException {
        String pushId = Store.text(call.body(), "reg_id");
        if (blank(pushId)) {
            call.error(400, "reg_id is required");
            return;
        }
        Store.User owner = store.userByToken(call.token());
        store.registerPushId(pushId, Store.text(call.body(), "app"), owner);
        JsonObject answer = new JsonObject();
        answer.addProperty("reg_id", pushId);
        answer.addProperty("user_id", owner == null ? null : owner.id);
        call.send(200, answer);
    }

    /**
     * {id: company id, password: MD5("2event_" + id + "_" + code)} from a signed-in user: makes
     * the user a member of the company.
     */
    private void companyCode(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        Store.Company company = store.company(Store.text(call.body(), "id"));
        if (company == null) {
            call.error(404, "Unknown company");
            return;
        }
        String password = Store.text(call.body(), "password");
        if (password == null || !password.equalsIgnoreCase(Store.md5("2event_" + company.id + "_" + company.code))) {
            call.error(403, "Wrong company code");
            return;
        }
        synchronized (store) {
            user.companies.add(company.id);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", company.id);
        answer.addProperty("name", company.name);
        call.send(200, answer);
    }

    /** The signed-in user's standing: {"status": 1} when allowed, 0 when banned. */
    private void banned(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject answer = new JsonObject();
        synchronized (store) {
            answer.addProperty("status", user.banned ? 0 : 1);
        }
        call.send(200, answer);
    }

    /** Hands out the user's token; the user's XMPP account signs in with it from now on. */
    private static JsonObject signedIn(Store.User user) {
        Prosody.register(user.id, user.token);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", user.id);
        answer.addProperty("token", user.token);
        return answer;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
