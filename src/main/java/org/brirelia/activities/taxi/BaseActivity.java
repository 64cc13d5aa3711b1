/*
 * Adds to the app's base activity what the taxi screens share: an ImageLoader made for each
 * activity, the application's DatabaseManager, and in onResume the footer tab state plus the
 * user's avatar and name. Subclasses set their layout after super.onCreate, so the views are
 * looked up in onResume and may each be absent from a given layout.
 */
package org.brirelia.activities.taxi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.brirelia.BaseApplication;
import org.brirelia.ImageLoader;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.db.DatabaseManager;

/**
 * Kept for the legacy shared-taxi activities of this package (the taxi tab of the tab group); it
 * adds an image loader, the shared database manager and the user header to the base activity.
 */
@Deprecated
public class BaseActivity extends org.brirelia.activities.BaseActivity {

    protected TextView txtUserName;
    protected ImageLoader mImageLoader;
    protected DatabaseManager mDatabaseManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = new ImageLoader(this);
        // Requires the application object to be a BaseApplication; the cast fails otherwise.
        mDatabaseManager = ((BaseApplication) getApplicationContext()).getDatabaseManager();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks the taxi tab in the footer when the layout has one.
        View footer = findViewById(R.id.footer_taxi);
        if (footer != null) {
            footer.setSelected(true);
        }

        // Both the avatar view and the URL are optional; the image loads only when both exist.
        ImageView imUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
        if (imUserAvatar != null && UserPreferences.getUserAvatarUrl() != null) {
            mImageLoader.DisplayImage(UserPreferences.getUserAvatarUrl(), imUserAvatar);
        }

        // Kept in a field for subclasses; it is null when the layout has no such view.
        txtUserName = (TextView) findViewById(R.id.txtUserTitle);
        // The name is shown only when both parts are set, as last name then first name.
        if (txtUserName != null && UserPreferences.getUserFirstName() != null
                && UserPreferences.getUserLastName() != null) {
            // When either part is missing nothing is written, and the view keeps its previous
            // text.
            txtUserName.setText(UserPreferences.getUserLastName() + " " + UserPreferences.getUserFirstName());
        }
    }
}
