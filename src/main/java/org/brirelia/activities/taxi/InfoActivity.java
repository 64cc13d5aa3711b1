/*
 * Shows one taxi order with its destination and the list of companions, and lets the user delete
 * the group, leave it, call a companion or message them. The order number comes from the
 * "order_number" extra if present, otherwise from UserPreferences; 0 means there is no order and
 * sends the user back to HomeActivity. Companions are fetched on a worker thread as maps of string
 * fields ("owner", "user_id", "name", "comment", "avatar", "phone_number") and turned into rows by
 * fillScreen. Deleting or leaving fires the REST call in the background and at once clears the
 * stored order and district, then returns home without waiting for the result.
 */
package org.brirelia.activities.taxi;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.List;
import java.util.Map;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.PrivateActivity;
import org.brirelia.web.params.RestUrls;

public class InfoActivity extends BaseActivity {

    protected static final String TAG = InfoActivity.class.getSimpleName();

    /**
     * 0 means no order; every path that ends the order writes 0 back to preferences.
     */
    private int mOrderNumber = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_info);

        // An explicit extra takes precedence over the stored order number.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("order_number")) {
            mOrderNumber = getIntent().getExtras().getInt("order_number");
        } else {
            mOrderNumber = UserPreferences.getTaxiOrderNumber();
        }

        if(mOrderNumber == 0) {
            // если заказ удален то вернемся на иниц екран
            Intent mIntent = new Intent(this, HomeActivity.class);
            startActivity(mIntent);
            finish();
            return;
        }

        // For example, a station label plus district "North" gives "<station label> - North".
        String destanation = getResources().getString(R.string.taxi_station) + " - " + UserPreferences.getTaxiDistrictName();

        ((TextView) findViewById(R.id.txtDestenation)).setText(destanation);

        // Loaded on a worker thread; the screen fills when the companions arrive.
        new AsyncTask<Void, Void, List<Map<String, String>>>() {
            @Override
            protected List<Map<String, String>> doInBackground(Void... params) {
                // Uses the field set in onCreate, which is non-zero here because a zero order
                // returns earlier.
                return BaseApplication.poster.taxiOrderCompanions(mOrderNumber);
            }

            @Override
            protected void onPostExecute(List<Map<String, String>> companions) {
                // пустой список попутчиков означает, что заказ удален
                if (companions.size() == 0) {
                    // This takes the same path as leaving the group: the cancel call is sent,
                    // preferences are cleared and HomeActivity starts; fillScreen still runs but
                    // adds no rows for an empty list.
                    onRemoveCompanion(null);
                }

                fillScreen(companions);
            }
        }.execute();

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

    public void onSendPm(View v) {
        Intent mIntent = new Intent(this, PrivateActivity.class);
        // The tag holds the companion's user_id, set in fillScreen, and identifies who the private
        // chat is with.
        mIntent.putExtra("key_chat_private_with", v.getTag().toString());
        startActivity(mIntent);
    }

    public void onRemoveTaxiGroup(View v) {

        // The order number is appended to the URL path with a trailing slash, e.g. order 42 gives
        // the base URL plus "42/". The call runs on a worker thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                BaseApplication.poster.deleteTaxiOrder(RestUrls.DELETE_TAXI_ORDER + mOrderNumber + "/");
                return null;
            }
        }.execute();


        // Preferences are cleared right away rather than after the request, so HomeActivity sees
        // order number 0 whatever the server replies.
        UserPreferences.setTaxiOrderNumber(0);
        UserPreferences.setTaxiDistrictName("");

        Intent mIntent = new Intent(this, HomeActivity.class);
        startActivity(mIntent);
        finish();

    }

    public void onRemoveCompanion(View v) {

        // REST call, on a worker thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Same URL shape as the delete call; for example, order 42 gives CANCEL_TAXI_JOIN
                // followed by "42/".
                BaseApplication.poster.cancelTaxiJoin(RestUrls.CANCEL_TAXI_JOIN + mOrderNumber + "/");
                return null;
            }
        }.execute();

        UserPreferences.setTaxiOrderNumber(0);
        UserPreferences.setTaxiDistrictName("");

        Intent mIntent = new Intent(this, HomeActivity.class);
        startActivity(mIntent);
        finish();
    }

    private void fillScreen(List<Map<String, String>> companions) {

        LinearLayout companionsRootList = (LinearLayout) findViewById(R.id.viewCompanionsList);
        int countCompanions = companions.size();


        // The owner row is checked against the current user: if the user owns the order, no row is
        // added for them and the delete-group icon is shown instead; every other companion gets an
        // inflated row.
        for (int i = 0; i < countCompanions; i++) {
            final Map<String, String> companion = companions.get(i);

            // The owner flag arrives as the string "1", and user ids are compared as strings.
            if (companion.get("owner").equals("1") && companion.get("user_id").equals(UserPreferences.getUserId())) {
                findViewById(R.id.imgDeleteTaxiGroup).setVisibility(View.VISIBLE);
            } else {
                View companionView = LayoutInflater.from(this).inflate(R.layout.item_list_companion, null);
                ((TextView) companionView.findViewById(R.id.txtName)).setText(companion.get("name"));
                ((TextView) companionView.findViewById(R.id.txtComment)).setText(companion.get("comment"));


                ImageView imgCompanionAvatar = (ImageView) companionView.findViewById(R.id.imgCompanionAvatar);
                // The avatar field is a relative path that is joined to a fixed media base URL.
                mImageLoader.DisplayImage("http://api2.server.example/media/" + companion.get("avatar"), imgCompanionAvatar);

                companionView.findViewById(R.id.imgPhone).setTag(companion.get("phone_number"));
                companionView.findViewById(R.id.imgPhone).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the phone number from the map captured for this row, not from the
                        // view's tag.
                        String uri = "tel:" + companion.get("phone_number");
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(uri));
                        startActivity(intent);
                    }
                });

                // The user's own row is found by matching the first name cached by HomeActivity;
                // that row shows the remove icon, a white background and the disabled phone icon.
                if (companion.get("name").equals(UserPreferences.getUserFirstName())) {

                    companionView.findViewById(R.id.imgRemoveCompanion).setVisibility(View.VISIBLE);
                    companionView.findViewById(R.id.viewCompanion).setBackgroundColor(Color.WHITE);
                    companionView.findViewById(R.id.imgPhone).setBackgroundDrawable(getResources().getDrawable(R.drawable.taxi_phone_icon_disable));
                } else {

                    companionView.findViewById(R.id.imgRemoveCompanion).setVisibility(View.INVISIBLE);
                    companionView.findViewById(R.id.viewCompanion).setBackgroundColor(Color.TRANSPARENT);
                    companionView.findViewById(R.id.imgPhone).setBackgroundDrawable(getResources().getDrawable(R.drawable.taxi_phone_icon));
                }

                companionView.findViewById(R.id.imgPm).setTag(companion.get("user_id"));

                // The message button is hidden on the user's own row, matched this time by user id
                // rather than name.
                if (UserPreferences.getUserId().equals(companion.get("user_id"))) {
                    companionView.findViewById(R.id.imgPm).setVisibility(View.INVISIBLE);
                } else {
                    companionView.findViewById(R.id.imgPm).setVisibility(View.VISIBLE);
                }


                // Rows are appended to the container without clearing it first; fillScreen is only
                // reached from the task started in onCreate.
                companionsRootList.addView(companionView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

}
