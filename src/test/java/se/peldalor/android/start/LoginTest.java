package se.peldalor.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.MenuStartActivity;

public class LoginTest extends SignInBase {

    @Test
    public void passwordLoginOpensTheStartMenu() throws Exception {
        LoginSelectionActivity selection = launchToLoginSelection().get();
        passwordLogin(selection, credentials().getProperty("password"));
        MenuStartActivity menu = follow(MenuStartActivity.class);
        assertEquals("anna", backend.lastCall("Login").params.get("loginName"));
        assertTrue(shows(menu, "Customers"));
    }

    @Test
    public void ssoLoginOpensTheStartMenu() throws Exception {
        ssoLogin(launchToLoginSelection());
        MenuStartActivity menu = follow(MenuStartActivity.class);
        assertEquals("Bearer demo-access-token", backend.lastCall("LoginNew").headers.get("authorization"));
        assertTrue(shows(menu, "Customers"));
    }
}
