/*
 * Turns a VK login result into a stored account and user profile. loadUserProfile reads the token,
 * email and user id from the Intent extras and saves them as an Account. It then runs
 * LoadVkProfileTask with them. On success, saveLoginPreference restores the Account and copies the
 * profile into UserPreferences, then reports LoginType.VK to the callback. On error, the saved
 * account is reset and the callback's onError runs. saveLoginPreference restores with the context
 * given to setContext, not the one passed to call.
 */
package org.brirelia.activities.logic.api;

import android.content.Context;
import android.content.Intent;

import com.perm.kate.api.User;

import org.brirelia.UserPreferences;
import org.brirelia.activities.logic.LoginType;
import org.brirelia.utils.L;
import org.brirelia.vkontakte.Account;

public class VkLoginCallback extends LoginCallback<User> {
	private String userEmail;
	private Context context;

	@Override
	public void saveLoginPreference(User user) {
		L.d(user.toString());

		Account account = new Account();
		account.restore(context);

		L.e("============ " + userEmail);

		// The stored id comes from the restored Account rather than from the User object.
		UserPreferences.setVkontakteUserId(account.user_id + "");
		UserPreferences.setUserFirstName(user.first_name);
		UserPreferences.setUserLastName(user.last_name);
		UserPreferences.setUserAvatarUrl(user.photo_big);
		// About and birthday are cleared to empty strings on every VK login.
		UserPreferences.setUserAbout("");
		UserPreferences.setUserBirthday("");
        UserPreferences.setEmail(userEmail);

		L.d(user.toString());
		// A callback interface is optional, so a login without one still saves the preferences.
		if (getCallbackInterface() != null) {
			getCallbackInterface().onComplete(LoginType.VK);
		}
	}

	public void call(Intent data, Context context) {
		loadUserProfile(data, context);
	}

	public void loadUserProfile(final Intent data, final Context context) {
		final Account account = new Account();
		account.access_token = data.getStringExtra("token");
		account.user_email = data.getStringExtra("user_email");
		// A missing user_id extra gives 0.
		account.user_id = data.getLongExtra("user_id", 0);
        // Kept in the field because saveLoginPreference runs later and has only the User to work
        // from.
        setUserEmail(data.getStringExtra("user_email"));

		L.d("account.access_token present: " + (account.access_token != null));
		L.d("account.user_id: " + account.user_id);
		L.d("email: " + data.getStringExtra("email"));
		account.save(context);

		LoadVkProfileTask lvpt = new LoadVkProfileTask() {
			@Override
			protected void onResult(User result) {
				saveLoginPreference(result);
			}

			@Override
			protected void onError(Exception ex) {
				super.onError(ex);
				// Clears the account saved above, so a failed profile load leaves no stored token.
				account.reset(context);
				if (getCallbackInterface() != null) {
					getCallbackInterface().onError();
				}
			}
		};
		lvpt.setAccessToken(account.access_token);
		lvpt.setUserId(account.user_id);
		lvpt.execute();
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
