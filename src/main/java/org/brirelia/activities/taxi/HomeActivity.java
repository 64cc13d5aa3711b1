/*
 * Shows the signed-in user's profile on the taxi home screen and lets the user create or join a
 * shared taxi group, but only while a current check-in exists. The check-in is read from the
 * database once in onCreate, and the profile is fetched by a background task that fills the views
 * through populateScreen. onResume uses the check-in and the stored taxi order number to choose
 * whether the warning or the My Taxi button is shown. Group screens open as children of the
 * enclosing TabGroupActivity, while My Taxi opens InfoActivity as a normal activity.
 */
package org.brirelia.activities.taxi;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.brirelia.BaseApplication;
import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.TrainUtils;
import org.brirelia.UserPreferences;
import org.brirelia.activities.AboutActivity;
import org.brirelia.activities.TabGroupActivity;
import org.brirelia.profile.model.Profile;

public class HomeActivity extends BaseActivity {

    protected static final String TAG = AboutActivity.class.getSimpleName();

    protected TextView txtYears;
    protected TextView txtDescription;

    /**
     * Set once in onCreate and not re-read in onResume, so a check-in made or removed while this
     * instance lives is not seen until the activity is recreated.
     */
    private Checkin mCurrentCheckin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_home);

        mCurrentCheckin = ((BaseApplication) getApplicationContext()).getDatabaseManager().getCheckins().getCurrentCheckin();

        // The profile request runs off the main thread, and the views are only filled in
        // onPostExecute; a null profile leaves the layout unchanged.
        new ReceiveAndPopulateScreenTask().execute(UserPreferences.getUserId());
    }

    @Override
    protected void onResume() {
        super.onResume();

        findViewById(R.id.footer_taxi).setSelected(true);
        // There are three states: with no check-in, both views are hidden; with a check-in and
        // order number 0 (no order, the value InfoActivity resets to), the warning shows; with a
        // check-in and an order, the My Taxi button shows.
        if (mCurrentCheckin == null) {
            findViewById(R.id.viewWarning).setVisibility(View.GONE);
            findViewById(R.id.btnMyTaxi).setVisibility(View.GONE);
        } else {
            if (UserPreferences.getTaxiOrderNumber() == 0) {
                findViewById(R.id.btnMyTaxi).setVisibility(View.GONE);
                findViewById(R.id.viewWarning).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.btnMyTaxi).setVisibility(View.VISIBLE);
                findViewById(R.id.viewWarning).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tracking Analytical
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.reportActivityStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();

        // Tracking Analytical
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.reportActivityStop(this);

    }

    public void onMakeGroup(View v) {

        if (mCurrentCheckin == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkin_not_exists), Toast.LENGTH_SHORT).show();
        } else {
            Intent mIntent = new Intent(this, CreateGroupActivity.class);
            // The cast assumes this activity is hosted inside a TabGroupActivity; starting the
            // screen as its child keeps it inside the current tab.
            TabGroupActivity parentActivity = (TabGroupActivity) getParent();
            parentActivity.startChildActivity(CreateGroupActivity.class.getName(), mIntent);
        }

    }

    public void onConnectToGroup(View v) {

        if (mCurrentCheckin == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkin_not_exists), Toast.LENGTH_SHORT).show();
        } else {
            Intent mIntent = new Intent(this, SharedGroupsActivity.class);
            TabGroupActivity parentActivity = (TabGroupActivity) getParent();
            parentActivity.startChildActivity(SharedGroupsActivity.class.getName(), mIntent);
        }

    }

    public void onMyTaxi(View v) {

        // No order_number extra is passed, so InfoActivity falls back to the order number stored
        // in UserPreferences.
        Intent mIntent = new Intent(this, org.brirelia.activities.taxi.InfoActivity.class);
        startActivity(mIntent);
    }

    public void onIndividTaxi(View v) {
        TrainUtils.callQRTaxi(this);
    }

    private class ReceiveAndPopulateScreenTask extends AsyncTask<String, Void, Profile> {

        @Override
        protected Profile doInBackground(String... params) {

            // params[0] is the user id passed to execute in onCreate.
            return BaseApplication.poster.getProfile(params[0]);
        }

        @Override
        protected void onPostExecute(Profile profile) {
            if (profile != null) {

                populateScreen(profile);
            }
        }
    }

    private void populateScreen(Profile profile) {
        TextView txtUserTitle = (TextView) findViewById(R.id.txtUserTitle);
        txtUserTitle.setText(profile.getFirstName() + " " + profile.getLastName());

        TextView txtCompany = (TextView) findViewById(R.id.txtCompany);
        txtCompany.setText(profile.getCompany());

        TextView txtPosition = (TextView) findViewById(R.id.txtPosition);
        txtPosition.setText(profile.getPosition());

        TextView txtActivity = (TextView) findViewById(R.id.txtActivity);
        txtActivity.setText(profile.getActivity());

        TextView txtPhone = (TextView) findViewById(R.id.txtPhone);
        txtPhone.setText(profile.getPhone());

        // The phone number is kept as the button's tag, and the click listener reads it when the
        // button is tapped rather than capturing the profile.
        findViewById(R.id.btnMakeCall).setTag(profile.getPhone());
        findViewById(R.id.btnMakeCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For example, phone 5551234 gives "tel:5551234"; ACTION_DIAL opens the dialer
                // with the number filled in but does not place the call.
                String uri = "tel:" + view.getTag().toString();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });

        // The avatar loads only for a non-null, non-empty URL; otherwise the image view keeps
        // whatever the layout set.
        if (profile.getAvatarUrl() != null && !profile.getAvatarUrl().equals("")) {

            ImageView imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
            mImageLoader.DisplayImage(profile.getAvatarUrl(), imgUserAvatar);
        }

        if (profile.getPhone() != null && !profile.getPhone().equals("")) {
            findViewById(R.id.phoneView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.phoneView).setVisibility(View.GONE);
        }

        // The names are cached in preferences; InfoActivity compares each companion's name against
        // this first name to find the user's own row.
        UserPreferences.setUserFirstName(profile.getFirstName());
        UserPreferences.setUserLastName(profile.getLastName());

    }
}
