/*
 * Robolectric tests of e-mail sign-up, reached through openSignUp: the e-mail sign-in form from
 * EmailLoginFragmentTest, the address typed, then the sign-up button, after which SignUpFragment
 * must fill fragments_content. Tests type into that fragment and press accept. A complete form
 * opens the main screen with the new profile. An empty field is marked with an error and nothing
 * starts, and an address the server already has yields its message as a toast.
 */
package org.brirelia.activities.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.brirelia.AppStart;
import org.brirelia.R;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.profile.model.Profile;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** Signing up with e-mail from the e-mail sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpFragmentTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void signsUpAndOpensMainWithTheNewProfile() throws Exception {
        LoginFragmentActivity login = openSignUp("dmytro.savchenko@example.com");
        // The address typed on the sign-in form is carried into the sign-up form.
        assertEquals("dmytro.savchenko@example.com", text(login, R.id.emailField));
        type(login, R.id.firstName, "Dmytro");
        type(login, R.id.lastName, "Savchenko");
        type(login, R.id.passwordField, "odesa-sea-2016");
        login.findViewById(R.id.acceptChanges).performClick();
        // Sign-up is a server round trip; settling waits for it before the queue is read.
        AppStart.settle();

        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Profile profile = main.getParcelableExtra("PROFILE_TAG");
        assertEquals("Dmytro", profile.getFirstName());
        assertEquals("Savchenko", profile.getLastName());
        assertTrue(main.getBooleanExtra("IS_FIRST_LOGIN", false));
    }

    @Test
    public void anEmptyFieldIsMarkedAndNothingIsSent() throws Exception {
        // The e-mail stays empty and the last name is never typed; the test checks only that the
        // last name field carries the error.
        LoginFragmentActivity login = openSignUp("");
        type(login, R.id.firstName, "Dmytro");
        type(login, R.id.passwordField, "odesa-sea-2016");
        login.findViewById(R.id.acceptChanges).performClick();
        AppStart.settle();

        EditText lastName = (EditText) login.findViewById(R.id.lastName);
        assertEquals(login.getString(R.string.please_enter_empty_fields_), lastName.getError().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRegisteredEmailGetsTheServersMessage() throws Exception {
        LoginFragmentActivity login = openSignUp("olena.kovalenko@example.com");
        type(login, R.id.firstName, "Olena");
        type(login, R.id.lastName, "Kovalenko");
        type(login, R.id.passwordField, "another-password");
        login.findViewById(R.id.acceptChanges).performClick();
        AppStart.settle();

        // The toast text is the assert's message, and it only needs to contain the server's
        // sentence, not equal it.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
                .contains("olena.kovalenko@example.com is already registered"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The sign-in screen's e-mail button, the e-mail typed, then "Sign up". */
    private static LoginFragmentActivity openSignUp(String email) throws Exception {
        LoginFragmentActivity login = EmailLoginFragmentTest.openEmailSignIn();
        type(login, R.id.emailField, email);
        login.findViewById(R.id.signUpButton).performClick();
        AppStart.settle();
        // Fails early if the button did not swap in the sign-up form, before any field is typed.
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fragments_content) instanceof SignUpFragment);
        return login;
    }

    private static void type(LoginFragmentActivity login, int field, String text) {
        // Fields are looked up under the view of the fragment now in fragments_content rather than
        // the whole activity; a fragment with no view yet would throw here.
        EditText view = (EditText) login.getSupportFragmentManager().findFragmentById(R.id.fragments_content)
                .getView().findViewById(field);
        view.setText(text);
    }

    private static String text(LoginFragmentActivity login, int field) {
        // Same lookup as type, reading the field back as a String.
        return ((EditText) login.getSupportFragmentManager().findFragmentById(R.id.fragments_content)
                .getView().findViewById(field)).getText().toString();
    }
}
