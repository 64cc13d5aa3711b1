/*
 * Hosts EditProfileFragment in the fragments_content container. It reads no intent extra and
 * leaves loading, saving and closing to the fragment.
 */
package org.brirelia.activities.profile;

import android.os.Bundle;

import org.brirelia.R;
import org.brirelia.activities.profile.fragment.EditProfileFragment;
import org.brirelia.core.BaseFragmentActivity;
import org.brirelia.utils.L;

/**
 * The profile editor as a screen of its own, for the legacy tab screens. They pass
 * "key_profile_id" = "-1", the signed-in user, whose profile is the only one that can be edited.
 * The screen closes when the editor is saved or skipped.
 */
public class EditActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit_activity);
        // Added only on the first create; after recreation the fragment manager brings the editor
        // back.
        if (savedInstanceState == null) {
            // Not on the back stack: closing the editor finishes this screen.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragments_content, EditProfileFragment.newInstance(),
                            EditProfileFragment.class.getName())
                    .commit();
        }
    }

    @Override
    public void onFragmentInteraction(int event, Bundle data) {
        // The editor sends no codes.
        L.d("ignored fragment interaction " + event);
    }
}
