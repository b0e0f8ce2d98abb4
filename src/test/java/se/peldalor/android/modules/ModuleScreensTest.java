/*
 * Opens the state analysis, presence and balance screens straight after sign-in and checks what
 * each shows and which parameters the backend received; each screen must be an ActivityEx. The
 * last test covers failures. A refused state analysis shows the refusal text as a toast, and a
 * presence fetch that fails with status 406 leads to the login selection screen.
 */
package se.peldalor.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.BalanceActivity;
import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.StateAnalysisActivity;
import se.peldalor.android.TimeStampActivity;
import se.peldalor.android.ActivityEx;
import se.peldalor.android.objects.Defines;

/** State analysis (12), presence (18) and balances (21): the screens the drawer opens. */
public class ModuleScreensTest extends AppTestBase {

    @Test
    public void stateAnalysisShowsTheServersText() {
        StateAnalysisActivity screen = signIn(Defines.ModuleStateAnalysis, StateAnalysisActivity.class);
        assertTrue(screen instanceof ActivityEx);
        assertTrue(shows(screen, "Orders: 3 open, 1 ready to invoice."));
        // The screen text is asserted first, so the request has already been made when its
        // parameters are read.
        assertEquals("10", backend.lastCall("GetStateAnalysis").params.get("companyId"));
    }

    @Test
    public void presenceListsWhoStampedAndWhoIsMissing() {
        TimeStampActivity screen = signIn(Defines.ModuleTimeStamp, TimeStampActivity.class);
        assertTrue(screen instanceof ActivityEx);
        assertTrue(shows(screen, "Anna Andersson"));
        assertTrue(shows(screen, "Bertil Berg"));
        assertTrue(shows(screen, "In 7:58"));
        assertTrue(shows(screen, "(Main entrance)"));
        assertTrue(shows(screen, "Cecilia Carlsson"));
        assertTrue(shows(screen, "Missing, starts 8:00"));
    }

    @Test
    public void balancesFetchTheEmployeeThenItsAccumulators() {
        BalanceActivity screen = signIn(Defines.ModuleBalance, BalanceActivity.class);
        assertTrue(screen instanceof ActivityEx);
        assertTrue(shows(screen, "Vacation days"));
        assertTrue(shows(screen, "Flex time"));
        assertTrue(shows(screen, "3:30"));
        // The accumulators are asked for with employee 1001, so the employee has to be known
        // before that call.
        assertEquals("1001", backend.lastCall("GetAccumulators").params.get("employeeId"));
    }

    @Test
    public void failuresShowTheServersTextOrSendToLogin() {
        backend.refuseNext("GetStateAnalysis", "No analysis for this role");
        signIn(Defines.ModuleStateAnalysis, StateAnalysisActivity.class);
        // The toast comes only once the background call ends, so the test waits for it before
        // asserting.
        waitUntil(() -> "No analysis for this role".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No analysis for this role", ShadowToast.getTextOfLatestToast());

        backend.failNext("GetTimeStampAttendance", 406);
        // A fresh presence screen is started with an empty intent, so its fetch is the one that
        // meets the queued 406 failure.
        TimeStampActivity presence = start(TimeStampActivity.class, new android.content.Intent());
        follow(LoginSelectionActivity.class);
    }
}
