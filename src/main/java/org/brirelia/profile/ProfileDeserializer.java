/*
 * Gson deserializer that turns a profile JSON object into a model Profile, copying each value that
 * is present and not JSON null through the matching setter. Top-level keys are read without an
 * absence check, so the input must be a JSON object carrying every key from USER_ID through HOBBY
 * and a social key, each of which may hold null. Inside location and social, every key is
 * optional: a missing or null entry leaves that Profile field as new Profile() set it.
 */
package org.brirelia.profile;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.brirelia.profile.model.Profile;

public class ProfileDeserializer implements JsonDeserializer<Profile> {

	/**
	 * Keys local to this class: LOCATION repeats the text of ProfileContract.LOCATION, and SOCIAL
	 * names the object holding the network links.
	 */
	private final String LOCATION = "location";
	private final String SOCIAL = "social";

	@Override
	public Profile deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
		// The cast requires an object at the root; an array or primitive fails with
		// ClassCastException before any field is read.
		JsonObject profileObject = (JsonObject) json;

		Profile profile = new Profile();
		// Pattern for each top-level field: the key must exist, a JSON null value is skipped, and
		// anything else is converted. getAsString also accepts numbers, so an id sent as 42
		// becomes "42".
		if (!profileObject.get(ProfileContract.USER_ID).isJsonNull()) {
			profile.setId(profileObject.get(ProfileContract.USER_ID).getAsString());
		}

		if (!profileObject.get(ProfileContract.FIRST_NAME).isJsonNull()) {
			profile.setFirstName(profileObject.get(ProfileContract.FIRST_NAME).getAsString());
		}

		if (!profileObject.get(ProfileContract.LAST_NAME).isJsonNull()) {
			profile.setLastName(profileObject.get(ProfileContract.LAST_NAME).getAsString());
		}

		if (!profileObject.get(ProfileContract.AVATAR_URL).isJsonNull()) {
			profile.setAvatarUrl(profileObject.get(ProfileContract.AVATAR_URL).getAsString());
		}

		if (!profileObject.get(ProfileContract.COMPANY).isJsonNull()) {
			profile.setCompany(profileObject.get(ProfileContract.COMPANY).getAsString());
		}

		if (!profileObject.get(ProfileContract.POSITION).isJsonNull()) {
			profile.setPosition(profileObject.get(ProfileContract.POSITION).getAsString());
		}

		if (!profileObject.get(ProfileContract.STATUS).isJsonNull()) {
			profile.setStatus(profileObject.get(ProfileContract.STATUS).getAsString());
		}

		if (!profileObject.get(ProfileContract.HELP).isJsonNull()) {
			profile.setHelp(profileObject.get(ProfileContract.HELP).getAsString());
		}

		// Converted with getAsLong; a non-numeric string here throws NumberFormatException out of
		// deserialize, as does one for sex with getAsInt.
		if (!profileObject.get(ProfileContract.BIRTHDAY).isJsonNull()) {
			profile.setBirthday(profileObject.get(ProfileContract.BIRTHDAY).getAsLong());
		}

		if (!profileObject.get(ProfileContract.SEX).isJsonNull()) {
			profile.setSex(profileObject.get(ProfileContract.SEX).getAsInt());
		}

		if (!profileObject.get(ProfileContract.TAGS).isJsonNull()) {
			profile.setTags(profileObject.get(ProfileContract.TAGS).getAsString());
		}

		if (!profileObject.get(ProfileContract.COUNTRIES).isJsonNull()) {
			profile.setCountries(profileObject.get(ProfileContract.COUNTRIES).getAsString());
		}

		if (!profileObject.get(ProfileContract.HOBBY).isJsonNull()) {
			profile.setHobby(profileObject.get(ProfileContract.HOBBY).getAsString());
		}

		// Unlike the keys above, location may be absent or null, and each key inside is checked
		// for absence first. For example, {"id": 5, "name": null} sets city id 5 and leaves the
		// city name unset.
		if (null != profileObject.get(LOCATION) &&
				!profileObject.get(LOCATION).isJsonNull()) {

			JsonObject location = (JsonObject) profileObject.get(LOCATION);

			if (null != location.get(ProfileContract.CITY_ID)) {
				if (!location.get(ProfileContract.CITY_ID).isJsonNull()) {
					profile.setCityId(location.get(ProfileContract.CITY_ID).getAsInt());
				}
			}

			if (null != location.get(ProfileContract.CITY)) {
				if (!location.get(ProfileContract.CITY).isJsonNull()) {
					profile.setCity(location.get(ProfileContract.CITY).getAsString());
				}
			}

			if (null != location.get(ProfileContract.COUNTRY_ID)) {
				if (!location.get(ProfileContract.COUNTRY_ID).isJsonNull()) {
					profile.setCountryId(location.get(ProfileContract.COUNTRY_ID).getAsInt());
				}
			}

			if (null != location.get(ProfileContract.COUNTRY_NAME)) {
				if (!location.get(ProfileContract.COUNTRY_NAME).isJsonNull()) {
					profile.setCountryName(location.get(ProfileContract.COUNTRY_NAME).getAsString());
				}
			}

			if (null != location.get(ProfileContract.COUNTRY_CODE)) {
				if (!location.get(ProfileContract.COUNTRY_CODE).isJsonNull()) {
					profile.setmContryCode(location.get(ProfileContract.COUNTRY_CODE).getAsString());
				}
			}

		}

		// social is fetched without an absence check, so the key has to be present; a JSON null
		// value skips all four links.
		JsonElement social = profileObject.get(SOCIAL);
		if (!social.isJsonNull()) {
			JsonObject socialObject = (JsonObject) social;
			if (!socialObject.isJsonNull()) {

				// Each link needs both checks: get returns Java null for a missing key and a
				// JsonNull for an explicit null.
				if (socialObject.get(ProfileContract.FACEBOOK) != null && (!socialObject.get(ProfileContract.FACEBOOK).isJsonNull())) {
					profile.setFacebook(socialObject.get(ProfileContract.FACEBOOK).getAsString());
				}

				if (socialObject.get(ProfileContract.GPLUSE) != null && (!socialObject.get(ProfileContract.GPLUSE).isJsonNull())) {
					profile.setGPlus(socialObject.get(ProfileContract.GPLUSE).getAsString());
				}

				if (socialObject.get(ProfileContract.VK) != null && (!socialObject.get(ProfileContract.VK).isJsonNull())) {
					profile.setVk(socialObject.get(ProfileContract.VK).getAsString());
				}

				if (socialObject.get(ProfileContract.TWITTER) != null && (!socialObject.get(ProfileContract.TWITTER).isJsonNull())) {
					profile.setTwitter(socialObject.get(ProfileContract.TWITTER).getAsString());
				}

			}
		}

		return profile;
	}
}
