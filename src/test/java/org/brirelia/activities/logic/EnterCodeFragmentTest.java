package org.brirelia.activities.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.core.EncryptUtils;
import org.brirelia.profile.model.Profile;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/**
 * A signed-in user types the company's access code. No screen of the app shows
 * EnterCodeFragment yet; LoginFragmentActivity, which implements its OnSuccessCodeListener, hosts
 * it here the way BaseActivity shows a fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterCodeFragmentTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void theRightCodeLetsTheUserIn() throws Exception {
        LoginFragmentActivity login = showEnterCode("sofia.marchenko@example.com", "sunflower-fields");
        enterCode(login, "HARBOUR16");

        assertEquals(View.VISIBLE, login.findViewById(R.id.success_auth_message).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.enter_password_field).getVisibility());
        assertEquals(EncryptUtils.MD5("2event_3456_HARBOUR16"), UserPreferences.getCompanyCode());
        // the message stays three seconds, then the profile loads and the main screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppStart.settle();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Sofia", ((Profile) main.getParcelableExtra("PROFILE_TAG")).getFirstName());
        assertTrue(main.getBooleanExtra("IS_FIRST_LOGIN", false));
    }

    /** A server error carries no message; the main screen still opens. */
    @Test
    public void aProfileTheServerFailsStillLetsTheUserIn() throws Exception {
        LoginFragmentActivity login = showEnterCode("sofia.marchenko@example.com", "sunflower-fields");
        enterCode(login, "HARBOUR16");
        // an id the server knows no profile for: it answers 404
        UserPreferences.setUserId("999");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppStart.settle();

        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        LoginFragmentActivity login = showEnterCode("sofia.marchenko@example.com", "sunflower-fields");
        enterCode(login, "HARBOUR61");

        assertEquals(login.getString(R.string.invalid_company_code), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.enter_password_field).getVisibility());
        assertNull(UserPreferences.getCompanyCode());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aBannedUserIsToldSo() throws Exception {
        LoginFragmentActivity login = showEnterCode("maksym.shevchuk@example.com", "kharkiv-2016");
        enterCode(login, "HARBOUR16");

        assertEquals(View.VISIBLE, login.findViewById(R.id.not_success_auth_message).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.success_auth_message).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppStart.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * The user signed in with e-mail earlier (token and id kept) and entered no code yet (the
     * preferences are static, so one test's code would outlive it), then the code screen.
     */
    private static LoginFragmentActivity showEnterCode(String email, String password) throws Exception {
        UserPreferences.setCompanyCode(null);
        MainScreen.authenticate(email, password);

        LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
        login.replaceFragment(EnterCodeFragment.getInstance(login), true);
        AppStart.settle();
        return login;
    }

    private static void enterCode(LoginFragmentActivity login, String code) throws Exception {
        ((EditText) login.findViewById(R.id.company_code)).setText(code);
        login.findViewById(R.id.enter_code_ok).performClick();
        AppStart.settle();
    }
}
