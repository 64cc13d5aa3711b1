/*
 * Callback that receives a Profile used as a member search filter.
 */
package org.brirelia.activities.members.interfaces;

import org.brirelia.profile.model.Profile;

public interface OnSearchMembersListener {

void onSearch(Profile filter);

}
