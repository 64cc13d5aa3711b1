package org.brirelia.activities.event.fragment.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.activities.event.api.BoughtTicketJSONRequest;
import org.brirelia.activities.event.api.EventTicket;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.utils.GsonUtils;
import org.json.JSONArray;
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
 * C11, the bought tickets: the user's tickets to an event, as the event screen loads them
 * (AboutEventFragment.loadTickets, BoughtTicketJSONRequest) and opens them ("my tickets":
 * MyBoughtTicketsFragment with "EVENT_TICKET_TAG"), each with its QR code. The event screen is not
 * joined yet, so the test does its two steps and shows the page over the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MyBoughtTicketsFragmentTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void theUsersTicketsShowWithTheirQrCodes() throws Exception {
        Intent main = MainScreen.signIn();
        final List<EventTicket> tickets = new ArrayList<>();
        Volley.newRequestQueue(RuntimeEnvironment.getApplication()).add(new BoughtTicketJSONRequest("1001",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<EventTicket> parsed = GsonUtils.getGson().fromJson(response.toString(),
                                new TypeToken<List<EventTicket>>() {
                                }.getType());
                        tickets.addAll(parsed);
                    }
                }, null));
        AppStart.settle();
        assertEquals(2, tickets.size());

        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        AppStart.settle();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EVENT_TICKET_TAG", new ArrayList<>(tickets));
        MyBoughtTicketsFragment page = MyBoughtTicketsFragment.newInstance(bundle);
        screen.addFragment(page, true);
        AppStart.settle();

        ListView list = (ListView) page.getView().findViewById(R.id.myTicketsList);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        AppStart.settle();
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("Olena Kovalenko", ((TextView) first.findViewById(R.id.ownerName)).getText().toString());
        assertEquals("300 Uah", ((TextView) first.findViewById(R.id.costTicket)).getText().toString());
        assertEquals("Standard", ((TextView) first.findViewById(R.id.placeInfo)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) first.findViewById(R.id.QRCode)).getDrawable()).getBitmap());
    }
}
