/*
 * Robolectric tests of signing in from the launcher with a password or through SSO, of the SSO
 * session kept across a restart, and of signing out. The password tests check the Login call, the
 * server's toast and the user stored in Data; the SSO tests check the bearer token sent with
 * LoginNew and Startup. The restart case clears Data and AuthManager.instance before rebuilding
 * SplashScreenActivity, and the sign-out case follows the browser round trip back to the login
 * selection.
 */
package se.peldalor.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.HandleLogoutCallbackActivity;
import se.peldalor.android.LoginActivity;
import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.MenuStartActivity;
import se.peldalor.android.R;
import se.peldalor.android.SettingsActivity;
import se.peldalor.android.SplashScreenActivity;
import se.peldalor.android.appauth.AuthManager;
import se.peldalor.android.objects.Data;

/** The two ways to sign in from the launcher, the SSO session after a restart and its sign-out. */
public class LoginTest extends SignInBase {

    @Test
    public void passwordLoginOpensTheStartMenu() throws Exception {
        // The right password from credentials() signs in as anna and opens the start menu.
        passwordLogin(launchToLoginSelection().get(), credentials().getProperty("password"));
        MenuStartActivity menu = follow(MenuStartActivity.class);
        assertEquals("anna", backend.lastCall("Login").params.get("loginName"));
        assertTrue(shows(menu, "Customers"));
    }

    @Test
    public void wrongPasswordShowsTheServersText() throws Exception {
        // A wrong password shows the server's message and leaves no user stored in Data.
        passwordLogin(launchToLoginSelection().get(), "wrong");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        assertNull(Data.getInstance().mUser);
    }

    @Test
    public void emptyFieldsAreRefused() {
        // The professional button opens LoginActivity; pressing login on the empty form toasts the
        // empty server address and makes no backend call.
        launchToLoginSelection().get().findViewById(R.id.btn_professional).performClick();
        LoginActivity login = follow(LoginActivity.class);
        login.findViewById(R.id.login).performClick();
        assertEquals(app.getString(R.string.login_serveraddressempty), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.calls().isEmpty());
    }

    @Test
    public void ssoLoginWhoseUserInfoFailsShowsTheAuthError() throws Exception {
        ssoLogin(launchToLoginSelection());
        // the sign-in service is gone once the code is exchanged: the user info cannot be read
        awaitBackgroundTasks();
        // Stopping the sign-in service and clearing the signin field keeps it from being reused.
        signin.stop();
        signin = null;
        assertTrue(toasted(app.getString(R.string.session_login_auth_error)));
        // The auth error toast must appear and LoginNew must never be called.
        assertNull(backend.lastCall("LoginNew"));
    }

    @Test
    public void ssoLoginOpensTheStartMenuAndSignsOutInTheBrowser() throws Exception {
        ssoLogin(launchToLoginSelection());
        MenuStartActivity menu = follow(MenuStartActivity.class);
        // LoginNew must carry the access token from the sign-in service as a bearer header.
        assertEquals("Bearer demo-access-token", backend.lastCall("LoginNew").headers.get("authorization"));
        assertTrue(shows(menu, "Customers"));

        // a restart keeps the SSO session: the stored token goes with Startup
        Data.removeInstance();
        // With the in-memory Data and AuthManager cleared, the Startup header can only come from
        // the stored token.
        AuthManager.instance = null;
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        expect(MenuStartActivity.class);
        assertEquals("Bearer demo-access-token", backend.lastCall("Startup").headers.get("authorization"));

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Logging out calls Logout and then opens the browser sign-out, played back by
        // playBrowser.
        settings.get().findViewById(R.id.settings_logout).performClick();
        waitUntil(() -> backend.lastCall("Logout") != null);
        playBrowser();
        // The callback activity is built with the intent the browser round trip started.
        Robolectric.buildActivity(HandleLogoutCallbackActivity.class, expect(HandleLogoutCallbackActivity.class)).setup();
        // The settings screen is restarted with the intent it was sent, which leads on to the
        // login selection.
        settings.pause().stop().newIntent(expect(SettingsActivity.class)).restart().start().resume();
        expect(LoginSelectionActivity.class);
        assertNull(Data.getInstance().mUser);
        // After sign-out, no user remains in Data and the stored AuthState preference is gone.
        assertNull(app.getSharedPreferences("AuthStateValue", 0).getString("AuthState", null));
    }
}
