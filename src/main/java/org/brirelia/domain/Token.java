/*
 * Pulls the token string out of a JSON object response.
 */
package org.brirelia.domain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Token {

	private static final String TOKEN = "token";
	
	/**
	 * Returns null for null or empty input, for JSON that is not an object, and when the token key
	 * is missing or JSON null. Otherwise it returns the value as a string.
	 */
	public static String parseToken(String json) {
		String token = null;
		if(json == null || json.length() == 0) {
			return null;
		}
		JsonParser parser = new JsonParser();
		JsonElement tradeElement = parser.parse(json);

		if (tradeElement.isJsonObject()) {
			JsonObject obj = tradeElement.getAsJsonObject();
			
			if(obj.has(TOKEN)) {
				JsonElement temp = obj.get(TOKEN);
				if(!temp.isJsonNull()) {
					token = obj.get(TOKEN).getAsString();
				}
			}
		}
		return token;
	}
	
}
