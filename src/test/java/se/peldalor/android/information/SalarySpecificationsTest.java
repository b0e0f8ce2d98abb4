/*
 * Tests salary specifications: choosing a specification asks for the user name and password again
 * and opens the PDF only after the backend has accepted them. A refused password shows the
 * server's text, and users who are not professionals get the Flutter module from the splash
 * screen. openWithPassword taps a list row, fills in the login dialog that appears and confirms
 * it.
 */
package se.peldalor.android.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.PdfViewerActivity;
import se.peldalor.android.R;
import se.peldalor.android.SalarySpecificationsActivity;
import se.peldalor.android.SplashScreenActivity;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class SalarySpecificationsTest extends AppTestBase {

    private void openWithPassword(SalarySpecificationsActivity screen, int position, String password) {
        ListView list = screen.findViewById(R.id.salaryspecificationslist);
        list.performItemClick(null, position, position);
        // Tapping a row opens a login dialog rather than the document, and the newest dialog is
        // taken to be that one.
        Dialog login = ShadowDialog.getLatestDialog();
        ((v4_UserInput) login.findViewById(R.id.salaryspec_login_username)).setText(" anna ");
        ((v4_UserInput) login.findViewById(R.id.salaryspec_login_password)).setText(password);
        // As with the other action buttons, the click goes to the inner button_action_root view.
        login.findViewById(R.id.salaryspec_login_btn_ok).findViewById(R.id.button_action_root).performClick();
    }

    @Test
    public void opensASpecificationAfterThePasswordIsCheckedAgain() {
        SalarySpecificationsActivity screen = signIn(Defines.ModuleSalarySpecifications, SalarySpecificationsActivity.class);
        assertTrue(shows(screen, "Salary specification, current month"));
        assertTrue(shows(screen, "Salary specification, previous month"));
        openWithPassword(screen, 1, "secret");
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The user name was typed with spaces around it and is sent trimmed as "anna", while the
        // password is sent exactly as typed.
        assertEquals("anna", backend.lastCall("ValidateLogin").params.get("loginName"));
        assertEquals("secret", backend.lastCall("ValidateLogin").params.get("password"));
        Intent pdf = shadowOf(screen).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        // The second row, at position 1, opens the file with id 6102.
        assertTrue(pdf.getStringExtra("PdfUrl").endsWith("/files/6102.pdf"));
    }

    @Test
    public void aRefusedPasswordShowsTheServersText() {
        SalarySpecificationsActivity screen = signIn(Defines.ModuleSalarySpecifications, SalarySpecificationsActivity.class);
        assertTrue(shows(screen, "Salary specification, current month"));
        // The stand-in answers a wrong password with its failure text.
        openWithPassword(screen, 0, "wrong");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        // Once the password is refused the specification itself is never fetched.
        assertEquals(null, backend.lastCall("GetSalarySpecification"));
    }

    @Test
    public void otherUsersGetTheFlutterModule() {
        storeSession(Defines.ModuleSalarySpecifications);
        app.getSharedPreferences("TypeOfLogin", Context.MODE_PRIVATE).edit().putBoolean("IsProfessional", false).commit();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The last-call helper from InformationTest is reused, and it returns an empty call until
        // Flutter has been sent something.
        waitUntil(() -> "SalarySpecificationsModule".equals(InformationTest.lastFlutterCall().method));
        assertEquals("SalarySpecificationsModule", InformationTest.lastFlutterCall().method);
    }
}
