/*
 * Signs in fresh before each test through the splash screen. It clears the started-activity queue,
 * then opens the user's own profile and its editor from the Edit button. One test edits the hobby
 * (via the drop-down suggestion), the position and the city, saves, and checks both the profile
 * screen and the profile posted back from the server. The other blanks the last name and checks
 * that the editor refuses to save and that the stored profile keeps its last name.
 */
package org.brirelia.activities.profile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.SplashActivity;
import org.brirelia.profile.model.Profile;
import org.brirelia.transport.SearchCitiesEditView;
import org.brirelia.web.params.RestUrls;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendServer;

/** The profile editor, opened from one's own profile screen. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileFragmentTest {

    /**
     * Runs once before the class's tests, so sign-in, tag lists, the city search and the save
     * reach a server.
     */
    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // a new install: no tag list loaded yet (UserPreferences keeps its settings across tests)
        UserPreferences.setIsLoadingBusiness(false);
        UserPreferences.setIsLoadingCountries(false);
        UserPreferences.setIsLoadingHobby(false);
        // authenticate sets up the credentials and building SplashActivity runs the sign-in; the
        // settle lets its loads finish.
        MainScreen.authenticate("taras.melnyk@example.com", "lviv-coffee-42");
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppStart.settle();
        // Drops what the splash screen started, so activities started in the tests are not mixed
        // with it.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** His profile screen, as the drawer header opens it, and the editor from its Edit button. */
    private static ProfileFragmentActivity openEditor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileFragmentActivity.class);
        // The signed-in user's own id, which makes the screen show its Edit button.
        intent.putExtra("key_profile_id", UserPreferences.getUserId());
        ProfileFragmentActivity activity = Robolectric.buildActivity(ProfileFragmentActivity.class, intent).setup().get();
        AppStart.settle();
        activity.findViewById(R.id.profile_edit_button).performClick();
        AppStart.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragments_content) instanceof EditProfileFragment);
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void editedProfileIsSavedAndShown() throws Exception {
        ProfileFragmentActivity activity = openEditor();
        View root = activity.getWindow().getDecorView();
        assertEquals("Taras", text(root, R.id.edit_profile_first_name));
        // The editor shows the business tags as one comma-terminated string.
        assertEquals("IT,Software,", text(root, R.id.edit_profile_business));

        // a hobby from the list the server keeps, picked after typing its start
        MultiAutoCompleteTextView hobby = (MultiAutoCompleteTextView) root.findViewById(R.id.edit_profile_hobby);
        hobby.requestFocus();
        // Appending text triggers the suggestion filter; the settle lets the server's hobby list
        // arrive before the adapter is read.
        hobby.append("Sai");
        AppStart.settle();
        ListAdapter offered = hobby.getAdapter();
        assertEquals(1, offered.getCount());
        assertEquals("Sailing", offered.getItem(0));
        // the user taps the row in the drop-down (its window has no focus under Robolectric)
        hobby.showDropDown();
        // mPopup is the drop-down's private field in the platform's AutoCompleteTextView; it is
        // read by reflection because the popup cannot be tapped through its window here.
        ListPopupWindow dropDown = ReflectionHelpers.getField(hobby, "mPopup");
        dropDown.performItemClick(0);
        // The pick replaces the typed "Sai" and is followed by the separator, the same format as
        // the business field.
        assertEquals("Chess,Hiking,Sailing,", hobby.getText().toString());

        // a new position, a city found by the search
        ((EditText) root.findViewById(R.id.edit_profile_position)).setText("Team lead");
        SearchCitiesEditView city = (SearchCitiesEditView) root.findViewById(R.id.edit_profile_city);
        city.setText("Odesa");
        // Advancing the main looper 500 ms runs the delayed city search; the settle waits for its
        // results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppStart.settle();
        // A non-null city means one was chosen from the search results, not just typed.
        assertNotNull(city.getCity());

        root.findViewById(R.id.edit_profile_save).performClick();
        AppStart.settle();

        // back on the profile, with what was saved
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(EditProfileFragment.class.getName()));
        // The job line joins the position and the company with ", ".
        assertEquals("Team lead, Lvivtech", text(root, R.id.profile_job));
        assertEquals("Odesa", text(root, R.id.profile_city));
        // and on the server
        Map<String, Object> request = new HashMap<>();
        request.put("user_id", UserPreferences.getUserId());
        // Posts the user_id with the token to PROFILE_INFO and parses the JSON reply, reading the
        // profile as the server now holds it.
        JSONObject saved = new JSONObject(BaseApplication.poster.makeHttpPost(request, RestUrls.PROFILE_INFO, UserPreferences.getToken()));
        assertEquals("Team lead", saved.getString("position"));
        // The server returns hobbies joined by ", " with no trailing separator, unlike the
        // editor's text.
        assertEquals("Chess, Hiking, Sailing", saved.getString("hobby"));
        // The chosen city's name comes back under the "name" key.
        assertEquals("Odesa", saved.getString("name"));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        ProfileFragmentActivity activity = openEditor();
        View root = activity.getWindow().getDecorView();
        EditText lastName = (EditText) root.findViewById(R.id.edit_profile_last_name);
        // Two spaces count as empty, so the check trims before testing.
        lastName.setText("  ");
        root.findViewById(R.id.edit_profile_save).performClick();
        AppStart.settle();

        // getError returns a CharSequence; String.valueOf turns it into a String for comparison,
        // and no error becomes "null", which fails the assertion.
        assertEquals(activity.getString(R.string.please_enter_empty_fields_), String.valueOf(lastName.getError()));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(EditProfileFragment.class.getName()));
        Profile stored = ((org.brirelia.profile.model.ProfileProxy) org.brirelia.model.Model.instance()
                .getProxy("profile.proxy")).getProfile();
        // The profile held by the proxy still has the old last name, so a refused save changes
        // nothing stored.
        assertEquals("Melnyk", stored.getLastName());
    }
}
