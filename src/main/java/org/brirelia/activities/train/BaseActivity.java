/*
 * A deprecated base for train screens. On create it builds an image loader and takes the database
 * manager from the application. On each resume it marks the home footer item selected and fills
 * the avatar and name header from stored user preferences. Subclasses reach the loader, the
 * database manager and the name view through protected fields.
 */
package org.brirelia.activities.train;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import org.brirelia.BaseApplication;
import org.brirelia.ImageLoader;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.db.DatabaseManager;

@Deprecated
public class BaseActivity extends org.brirelia.activities.BaseActivity {

    protected TextView txtUserName;
    protected ImageLoader mImageLoader;
    protected DatabaseManager mDatabaseManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = new ImageLoader(this);
        // The cast requires the application to be a BaseApplication, otherwise it throws
        // ClassCastException.
        mDatabaseManager = ((BaseApplication)getApplicationContext()).getDatabaseManager();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every subclass layout must contain footer_home, because the lookup result is used
        // without a null check.
        findViewById(R.id.footer_home).setSelected(true);
        ImageView imUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);

        // Layouts without an avatar view, or users with no stored avatar URL, skip image loading.
        if ((imUserAvatar != null) && (UserPreferences.getUserAvatarUrl() != null)) {
            mImageLoader.DisplayImage(UserPreferences.getUserAvatarUrl(), (ImageView)findViewById(R.id.imgUserAvatar));
        }

        txtUserName = (TextView)findViewById(R.id.txtUserTitle);
        if (txtUserName != null) {
            if ( (UserPreferences.getUserFirstName() != null) && (UserPreferences.getUserLastName() != null)) {
                // Last name comes first, so a last name of Smith and a first name of Anna shows
                // "Smith Anna".
                txtUserName.setText(UserPreferences.getUserLastName() + " " + UserPreferences.getUserFirstName());
            }
        }
    }
}
