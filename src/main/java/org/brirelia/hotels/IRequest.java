/*
 * Contract for objects that produce their content as a JSONObject through build().
 */
package org.brirelia.hotels;

import org.json.JSONObject;

public interface IRequest {
	JSONObject build();
}
