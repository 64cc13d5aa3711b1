package org.brirelia.activities.event.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.activities.event.search.map.tabs.EventRows;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.taxi.service.SendUserLocationGeoService;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/** C1, C2, C12: the event screen, as a signed-in user opens it from the main screen's event list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class EventDetailsActivityTest {

    private EventDetailsActivity activity;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void explore() throws Exception {
        open("Kyiv Tech Summit 2027");
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("EXPLORE " + texts);
    }

    /**
     * Signs in, opens the main screen and taps the event in the company's list; the event screen
     * binds the location service, which Android creates for the binding (Robolectric leaves it to
     * the test).
     */
    private void open(String name) throws Exception {
        Intent mainIntent = MainScreen.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        AppStart.settle();
        Intent intent = EventRows.tap(main, name);
        assertEquals(EventDetailsActivity.class.getName(), intent.getComponent().getClassName());
        ServiceController<SendUserLocationGeoService> service = Robolectric.buildService(SendUserLocationGeoService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SendUserLocationGeoService.class),
                service.get().onBind(null));
        service.create();
        activity = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        AppStart.settle();
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
