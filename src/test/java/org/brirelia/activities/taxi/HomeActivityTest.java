package org.brirelia.activities.taxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.ShadowLocalActivityManager;
import org.brirelia.UserPreferences;
import org.brirelia.activities.TaxiGroupActivity;
import org.brirelia.activities.chat.ChatPartner;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * The shared taxi from the station: on the train to Lviv she opens the taxi tab (the tab
 * group rooted at the taxi home) and makes a group from Lviv's station to her district.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = ShadowLocalActivityManager.class)
public class HomeActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void makesAGroupFromTheStationAndTakesItDown() throws Exception {
        TaxiGroupActivity group = openTaxiTab();
        HomeActivity home = (HomeActivity) group.getCurrentActivity();
        assertEquals("Olena Kovalenko", ((TextView) home.findViewById(R.id.txtUserTitle)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.viewWarning).getVisibility());

        home.findViewById(R.id.btnMakeGroup).performClick();
        AppStart.settle();
        CreateGroupActivity create = (CreateGroupActivity) group.getCurrentActivity();
        assertEquals("Kyiv - Lviv", ((TextView) create.findViewById(R.id.txtTaxiRoute)).getText().toString());
        Spinner districts = (Spinner) create.findViewById(R.id.spinnerDistrict);
        // Lviv's districts and the entry for her own
        assertEquals(4, districts.getCount());
        districts.setSelection(1);
        ((EditText) create.findViewById(R.id.editPhone)).setText("+380672143381");
        ((EditText) create.findViewById(R.id.editCompanions)).setText("2");
        create.findViewById(R.id.btnCreateGroup).performClick();
        AppStart.settle();

        InfoActivity info = (InfoActivity) group.getCurrentActivity();
        assertEquals(info.getString(R.string.taxi_station) + " - Halytskyi",
                ((TextView) info.findViewById(R.id.txtDestenation)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.imgDeleteTaxiGroup).getVisibility());
        assertEquals(0, ((ViewGroup) info.findViewById(R.id.viewCompanionsList)).getChildCount());

        info.findViewById(R.id.imgDeleteTaxiGroup).performClick();
        assertEquals(0, UserPreferences.getTaxiOrderNumber());
        // the server hears of it from a worker thread
        int order = info.getIntent().getIntExtra("order_number", 0);
        ChatPartner.await("the group's removal", () -> BaseApplication.poster.taxiOrderCompanions(order).isEmpty());
        assertEquals(0, BaseApplication.poster.taxiOrderCompanions(order).size());
    }

    /**
     * Signed in, on the train to Lviv now (her check-in as the train screen stores it), she opens
     * the taxi tab.
     */
    static TaxiGroupActivity openTaxiTab() throws Exception {
        MainScreen.signIn();
        long now = System.currentTimeMillis() / 1000L;
        ((BaseApplication) RuntimeEnvironment.getApplication()).getDatabaseManager().getCheckins()
                .addItem("091K", "Kyiv", "Lviv", now - 3600, now + 3 * 3600, "Kyiv", "Lviv", 5101, 1, 3);
        TaxiGroupActivity group = Robolectric.buildActivity(TaxiGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaxiGroupActivity.class)).setup().get();
        AppStart.settle();
        // the screens the sign-in started on their own (AppStart.settle stops at one)
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        return group;
    }
}
