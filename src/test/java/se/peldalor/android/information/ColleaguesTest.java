/*
 * Checks the colleague list: which contact actions its dialog offers, searching and the default
 * order, and how load failures are handled. choose finds a colleague by scanning the adapter, taps
 * that row, picks an action from the dialog that appears, and returns the intent the screen
 * started, so the call, sms and mail cases are checked through the intent's data and extras. The
 * failure tests set up the refusal or the HTTP failure before signing in, so that the first list
 * load is the one that fails.
 */
package se.peldalor.android.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.ColleaguesActivity;
import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.R;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.v4_widgets.v4_Search;

public class ColleaguesTest extends AppTestBase {

    private Intent choose(ColleaguesActivity screen, String name, int action) {
        ListView list = screen.findViewById(R.id.colleagueslist);
        // The scan goes on until the name matches, so choose must only be given a name that the
        // list shows.
        int position = 0;
        while (!name.equals(((Employee) list.getAdapter().getItem(position)).mEmployeeName))
            position++;
        list.performItemClick(null, position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The action index depends on the colleague: the number of relative entries moves the sms
        // and mail choices along, as the test's own comments describe.
        dialog.getListView().performItemClick(null, action, action);
        // getNextStartedActivity consumes the intent, so each call to choose sees only the
        // activity it started itself.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void listsColleaguesAndOffersCallSmsAndMail() {
        ColleaguesActivity screen = signIn(Defines.ModuleColleagues, ColleaguesActivity.class);
        assertTrue(shows(screen, "Anna Andersson"));
        assertTrue(shows(screen, "Bertil Berg"));
        // Anna has two closest relatives: call, relative 1, relative 2, sms, email.
        assertEquals("tel:070-1234501", choose(screen, "Anna Andersson", 0).getDataString());
        assertEquals("tel:070-5550102", choose(screen, "Anna Andersson", 2).getDataString());
        assertEquals("smsto:070-1234501", choose(screen, "Anna Andersson", 3).getDataString());
        assertEquals("anna@example.com", choose(screen, "Anna Andersson", 4).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Bertil has one relative: sms is the third choice.
        assertEquals("smsto:070-1234502", choose(screen, "Bertil Berg", 2).getDataString());
    }

    @Test
    public void searchMatchesNameOrNumberAndSortsByTheChosenOrder() {
        ColleaguesActivity screen = signIn(Defines.ModuleColleagues, ColleaguesActivity.class);
        assertTrue(shows(screen, "Bertil Berg"));
        ListView list = screen.findViewById(R.id.colleagueslist);
        ((v4_Search) screen.findViewById(R.id.colleagues_search)).setText("1002");
        assertEquals(1, list.getAdapter().getCount());
        ((v4_Search) screen.findViewById(R.id.colleagues_search)).setText("  ANNA ");
        assertEquals("Anna Andersson", ((Employee) list.getAdapter().getItem(0)).mEmployeeName);
        ((v4_Search) screen.findViewById(R.id.colleagues_search)).setText("");
        // First name ascending is the default order.
        assertEquals("Anna Andersson", ((Employee) list.getAdapter().getItem(0)).mEmployeeName);
        assertEquals("Bertil Berg", ((Employee) list.getAdapter().getItem(1)).mEmployeeName);
    }

    @Test
    public void showsTheServersFailureText() {
        backend.refuseNext("GetEmployeeList", "No access to colleagues");
        signIn(Defines.ModuleColleagues, ColleaguesActivity.class);
        waitUntil(() -> "No access to colleagues".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No access to colleagues", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredSessionGoesToLoginSelection() {
        // An HTTP 406 answer to the list load sends the user to login selection instead of showing
        // an error text.
        backend.failNext("GetEmployeeList", 406);
        signIn(Defines.ModuleColleagues, ColleaguesActivity.class);
        assertEquals(LoginSelectionActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
