/*
 * Builds a shared taxi order for the current check-in and sends it in the background. onCreate
 * loads the check-in from the database, closing when there is none, prefills the phone and starts
 * LoadDistrictsTask for the arrival station. That task fills mDistricts and the spinner adapter in
 * the same order, so a spinner position indexes both. The create button checks the form and runs
 * CreateOrderTask; on success it stores the order number, district and phone in UserPreferences
 * and hands the number to openOrder.
 */
package org.brirelia.activities.taxi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.TabGroupActivity;
import org.brirelia.taxi.District;

/**
 * Creates a legacy shared taxi order from the station of the current check-in to a district of the
 * arrival city. The districts come from the server; the last entry ("-") lets the user type a
 * district. A created order is remembered in the preferences and shown on InfoActivity.
 */
public class CreateGroupActivity extends BaseActivity {

    protected static final String TAG = CreateGroupActivity.class.getSimpleName();

    /**
     * Id of the list entry that stands for a district the user types in.
     */
    private static final String OWN_DISTRICT_ID = "-";

    private Checkin mCurrentCheckin;
    /**
     * Parallel to mDistrictAdapter: entry i of one is entry i of the other, and LoadDistrictsTask
     * refills both together.
     */
    private final List<District> mDistricts = new ArrayList<District>();
    private ArrayAdapter<String> mDistrictAdapter;
    private Spinner mDistrictSpinner;
    private EditText mOwnDistrict;
    private EditText mPhone;
    private EditText mCompanions;
    private EditText mComment;
    private Button mCreateBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_create_group);

        mCurrentCheckin = mDatabaseManager.getCheckins().getCurrentCheckin();
        // An order always starts from a check-in, so the screen closes without one.
        if (mCurrentCheckin == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkin_not_exists), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ((TextView) findViewById(R.id.txtTaxiRoute)).setText(String.format("%s - %s",
                mCurrentCheckin.getDepartStation(), mCurrentCheckin.getArriveStation()));

        mDistrictSpinner = (Spinner) findViewById(R.id.spinnerDistrict);
        mOwnDistrict = (EditText) findViewById(R.id.editOwnDistrict);
        mPhone = (EditText) findViewById(R.id.editPhone);
        mCompanions = (EditText) findViewById(R.id.editCompanions);
        mComment = (EditText) findViewById(R.id.editComment);
        mCreateBtn = (Button) findViewById(R.id.btnCreateGroup);

        // Prefilled with the stored phone number, which a successful order also updates.
        mPhone.setText(UserPreferences.getPhoneNumber());

        mDistrictAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>());
        mDistrictAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDistrictSpinner.setAdapter(mDistrictAdapter);
        mDistrictSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The typed-district field shows only while the chosen entry has the "-" id.
                boolean ownDistrict = OWN_DISTRICT_ID.equals(mDistricts.get(position).getId());
                mOwnDistrict.setVisibility(ownDistrict ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mOwnDistrict.setVisibility(View.GONE);
            }
        });

        mCreateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateGroup(v);
            }
        });

        // The arrival station is sent as the place whose districts are listed.
        new LoadDistrictsTask().execute(mCurrentCheckin.getArriveStation());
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

    public void onCreateGroup(View v) {
        // The position is -1 before any district has loaded, so the form cannot be sent until the
        // list arrives.
        int position = mDistrictSpinner.getSelectedItemPosition();
        if (position < 0 || position >= mDistricts.size()) {
            makeToast(R.string.taxi_group_fill_fields);
            return;
        }
        District district = mDistricts.get(position);
        // For the "-" entry the typed text becomes the district name, while the id sent stays "-".
        String districtName = OWN_DISTRICT_ID.equals(district.getId())
                ? mOwnDistrict.getText().toString().trim()
                : district.getName();
        String phone = mPhone.getText().toString().trim();
        // District and phone are required; companions and comment may be empty.
        if (TextUtils.isEmpty(districtName) || TextUtils.isEmpty(phone)) {
            makeToast(R.string.taxi_group_fill_fields);
            return;
        }
        String companions = mCompanions.getText().toString().trim();
        if (TextUtils.isEmpty(companions)) {
            // Empty companions are sent as "0" free places.
            companions = "0";
        }
        // Disabled while the request runs so a second tap cannot send a duplicate order;
        // onPostExecute enables it again.
        mCreateBtn.setEnabled(false);
        new CreateOrderTask().execute(district.getId(), districtName, phone, companions,
                mComment.getText().toString().trim());
    }

    private void makeToast(int resId) {
        Toast.makeText(getApplicationContext(), getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the order screen inside the tab group when there is one.
     */
    private void openOrder(int orderNumber) {
        Intent intent = new Intent(this, InfoActivity.class);
        intent.putExtra("order_number", orderNumber);
        // Inside the tab group the order screen is pushed on the group's own stack and this screen
        // stays; otherwise it is started normally and this screen closes.
        if (getParent() instanceof TabGroupActivity) {
            ((TabGroupActivity) getParent()).startChildActivity(InfoActivity.class.getName(), intent);
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * params[0] is the arrival city.
     */
    private class LoadDistrictsTask extends AsyncTask<String, Void, List<District>> {

        @Override
        protected List<District> doInBackground(String... params) {
            // Runs on a worker thread; the result reaches the UI thread in onPostExecute.
            return BaseApplication.poster.getDistricts(params[0]);
        }

        @Override
        protected void onPostExecute(List<District> districts) {
            // A result that arrives after the screen started closing is dropped.
            if (isFinishing()) {
                return;
            }
            mDistricts.clear();
            mDistrictAdapter.clear();
            for (District district : districts) {
                mDistricts.add(district);
                mDistrictAdapter.add(district.getName());
            }
            mDistrictAdapter.notifyDataSetChanged();
        }
    }

    /**
     * params: district id, district name, phone, free places, comment. The result is the order
     * number, 0 when the order was not created.
     */
    private class CreateOrderTask extends AsyncTask<String, Void, Integer> {

        private String mDistrictName;
        private String mPhoneNumber;

        @Override
        protected Integer doInBackground(String... params) {
            // Kept for onPostExecute, which stores them only if the order is created.
            mDistrictName = params[1];
            mPhoneNumber = params[2];
            // The check-in's arrival and departure stations go first, then the form values in the
            // order they were passed.
            return BaseApplication.poster.createTaxiOrder(mCurrentCheckin.getArriveStation(),
                    mCurrentCheckin.getDepartStation(), params[0], params[1], params[2], params[3], params[4]);
        }

        @Override
        protected void onPostExecute(Integer orderNumber) {
            mCreateBtn.setEnabled(true);
            // Both null and 0 mean the order was not created; the form stays filled for another
            // try.
            if (orderNumber != null && orderNumber != 0) {
                UserPreferences.setTaxiOrderNumber(orderNumber);
                UserPreferences.setTaxiDistrictName(mDistrictName);
                UserPreferences.setPhoneNumber(mPhoneNumber);
                openOrder(orderNumber);
            } else {
                makeToast(R.string.taxi_group_not_created);
            }
        }
    }
}
