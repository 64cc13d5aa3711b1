package org.brirelia.useractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.transport.api.entities.People;
import org.brirelia.utils.GsonUtils;
import org.brirelia.web.params.RestUrls;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/** F2: a train the user checked in to, with its fellow passengers (code 111 of the main screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class TrainDetailsFragmentTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void showsTheTrainAndItsPassengersWhoOpenTheirProfiles() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainScreen.signIn()).setup().get();
        AppStart.settle();
        // her check-ins, as the transport list of "My activity" has them (GetCheckinsJSONRequest)
        List<Checkin> checkins = GsonUtils.getGson(false).fromJson(
                BaseApplication.poster.makeHttpGet(RestUrls.CHECK_IN, UserPreferences.getToken()),
                new TypeToken<List<Checkin>>() {
                }.getType());
        Bundle bundle = new Bundle();
        bundle.putSerializable("checkin", checkins.get(0));
        main.onFragmentInteraction(111, bundle);
        AppStart.settle();

        TrainDetailsFragment details = (TrainDetailsFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TrainDetailsFragment.class.getName());
        assertEquals("743K Kyiv - Lviv", ((TextView) details.getView().findViewById(R.id.tvTrainNumber)).getText().toString());
        assertTrue(((TextView) details.getView().findViewById(R.id.tvDateDepart)).getText().length() > 0);
        ListView list = (ListView) details.getView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        People iryna = (People) list.getAdapter().getItem(list.getHeaderViewsCount() + 1);
        assertEquals("Iryna", iryna.getFirstName());

        list.performItemClick(null, list.getHeaderViewsCount() + 1, list.getAdapter().getItemId(list.getHeaderViewsCount() + 1));
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("103", profile.getStringExtra("key_profile_id"));
    }
}
