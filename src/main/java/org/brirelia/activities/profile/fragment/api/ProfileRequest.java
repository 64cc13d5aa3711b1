/*
 * Request body for the profile call; Gson writes profilId under the key user_id and companyId
 * under companyId.
 */
package org.brirelia.activities.profile.fragment.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class ProfileRequest {

    @SerializedName("user_id")
    @Expose(serialize = true)
    String profilId;

    @SerializedName("companyId")
    @Expose(serialize = true)
    String companyId;

    public ProfileRequest(String userId, String companyId) {
        this.profilId = userId;
        this.companyId = companyId;
    }
}
