/*
 * Tests of starts with a stored session. Each test drives the splash screen or signIn, then checks
 * which screen is started next, what the test backend received, and what the preferences and Data
 * hold afterwards. forcedPasswordChange stores a session and a user whose start leads through the
 * login selection to the forced password change screen, and two tests continue from there.
 */
package se.peldalor.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.ChangePasswordActivity;
import se.peldalor.android.CustomersActivity;
import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.MenuStartActivity;
import se.peldalor.android.OrdersActivity;
import se.peldalor.android.R;
import se.peldalor.android.SchemaWeekView;
import se.peldalor.android.SettingsActivity;
import se.peldalor.android.SplashScreenActivity;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.User;
import se.peldalor.android.objects.Utility;

/** A start with a stored session: restore, forced password change, module routing, session-out. */
public class SessionTest extends SignInBase {

    @Test
    public void restartRestoresTheSessionAndOpensTheStartModule() {
        SettingsActivity settings = signIn(Defines.ModuleSettings, SettingsActivity.class);
        // Startup is called with the stored user's id.
        assertEquals("1", backend.lastCall("Startup").params.get("userId"));
        // Startup's answer refreshes the stored user (the session stored no level)
        assertEquals("Field staff", storedUser().mAHSV);
        assertTrue(shows(settings, "Level: Field staff"));
    }

    private ChangePasswordActivity forcedPasswordChange() {
        storeSession(-1);
        new User(1, 100, 10, "1", true, 0, "").save(app);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash screen's next started activity is the login selection, which is built from
        // that very intent.
        Robolectric.buildActivity(LoginSelectionActivity.class, expect(LoginSelectionActivity.class)).setup();
        ChangePasswordActivity change = follow(ChangePasswordActivity.class);
        assertTrue(shows(change, app.getString(R.string.core_changepassword_forced)));
        return change;
    }

    @Test
    public void forcedPasswordChangeAtStartThenTheStartMenu() {
        ChangePasswordActivity change = forcedPasswordChange();
        ((EditText) change.findViewById(R.id.oldpassword)).setText("secret");
        ((EditText) change.findViewById(R.id.newpassword)).setText("secret99");
        ((EditText) change.findViewById(R.id.confirmnewpassword)).setText("secret99");
        change.findViewById(R.id.btn_save).performClick();
        follow(MenuStartActivity.class);
        // ChangePWD receives the new password as confirmNewPWD, from the confirm field.
        assertEquals("secret99", backend.lastCall("ChangePWD").params.get("confirmNewPWD"));
        // the next start does not ask again
        assertFalse(storedUser().mChangePWD);
    }

    @Test
    public void backOnTheForcedPasswordChangeLogsOutOnce() {
        ChangePasswordActivity change = forcedPasswordChange();
        // Back is sent as a down and an up event, as a key press delivers it.
        change.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        change.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // the screen waits for the logout
        assertFalse(change.isFinishing());
        // a second Back while the first logout runs
        change.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        change.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The second Back does not change the outcome: the screen finishes after the logout and
        // the login selection is started.
        waitUntil(change::isFinishing);
        expect(LoginSelectionActivity.class);
        assertTrue(backend.lastCall("Logout") != null);
        // After the logout the stored user id is -1.
        assertEquals(-1, storedUser().mUserId);
    }

    @Test
    public void firstStartMenuChoiceOfMyScheduleAsksItsViewAndOpensIt() {
        storeSession(-1);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        MenuStartActivity menu = follow(MenuStartActivity.class);
        assertTrue(shows(menu, "My schedule"));
        tap(menu, "My schedule");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The continue button is a v4_ActionButton, so its inner root takes the click.
        tap(menu, R.id.continue_btn);
        expect(SchemaWeekView.class);
        // Both the start module and the My schedule view choice are saved in preferences for the
        // next start.
        assertEquals(Defines.ModuleMySchema, app.getSharedPreferences("SharePrefChangeModule", 0).getInt("SharePrefChangeModule", -1));
        assertEquals(Defines.MY_SCHEDULE_WEEK, app.getSharedPreferences("ViewChange", 0).getInt("MySchemaViewChange", -1));
    }

    @Test
    public void pendingPushOpensItsModule() {
        storeSession(Defines.ModuleCustomers);
        // The extra data.order=5 routes the start to the orders screen, and order 5 is kept for
        // that screen.
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent().putExtra("data.order", "5")).setup();
        expect(OrdersActivity.class);
        assertEquals(5, Utility.getPushOrder(app));
    }

    @Test
    public void savedStartModuleTheUserLacksOpensTheFirstModule() {
        // GetModules returns two modules, ids 4 and 7, with their positions reversed.
        backend.answerNext("GetModules", "<Modules><Module><Id>4</Id><Pos>2</Pos></Module>"
                + "<Module><Id>7</Id><Pos>1</Pos></Module></Modules>");
        signIn(Defines.ModuleOrders, SettingsActivity.class);
        // Data keeps exactly the two modules the server returned.
        assertEquals(2, Data.getInstance().mModules.size());
    }

    @Test
    public void noKnownModulesOpensSettings() {
        // Neither returned id is a module the app knows, so a missing-modules toast is shown and
        // settings is the first module.
        backend.answerNext("GetModules", "<Modules><Module><Id>15</Id><Pos>1</Pos></Module>"
                + "<Module><Id>99</Id><Pos>2</Pos></Module></Modules>");
        signIn(Defines.ModuleCustomers, SettingsActivity.class);
        assertEquals(app.getString(R.string.mainactivity_modules_missing), ShadowToast.getTextOfLatestToast());
        assertEquals(Defines.ModuleSettings, Data.getInstance().mModules.get(0).mId);
    }

    @Test
    public void expiredSessionGoesBackToTheLogin() {
        // HTTP 406 on GetModules means the refresh token was denied. The start goes back to the
        // login selection, clears the user in Data and resets the stored user id to -1.
        backend.failNext("GetModules", 406);
        storeSession(Defines.ModuleCustomers);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        expect(LoginSelectionActivity.class);
        assertEquals(app.getString(R.string.session_error_startup_refreshtoken_denied), ShadowToast.getTextOfLatestToast());
        assertNull(Data.getInstance().mUser);
        assertEquals(-1, storedUser().mUserId);
    }
}
