/*
 * Drives the availability request screen through several flows: sending from the form opened on
 * the shown day, listing and editing sent requests, and deleting them, either in selection mode or
 * from an opened request. It also covers the error paths. The sent list holds two requests, 13001
 * and the read-only 13002, and rows are clicked with those ids. Backend replies are shaped
 * beforehand with refuseNext or failNext, and results are read from recorded calls and the latest
 * toast.
 */
package se.peldalor.android.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.InterestRequestsActivity;
import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.R;

/** Availability ("interest") requests: send, list, edit and delete. */
public class AvailabilityRequestsTest extends ScheduleTestBase {

    /** The day timeline's actions menu opens the request form on the shown day. */
    private InterestRequestsActivity openFromTheSchedule() {
        actMenu(dayTimeline(), text(R.string.schema_menu_availability));
        return follow(InterestRequestsActivity.class);
    }

    private ListView sentList(InterestRequestsActivity requests) {
        // Switching to the sent tab loads the list; the wait needs both rows laid out because
        // tests click them by child view.
        click(requests.findViewById(R.id.interest_request_tabs), text(R.string.generic_sent_previously));
        ListView list = requests.findViewById(R.id.sentreqlist);
        waitUntil(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        return list;
    }

    @Test
    public void availabilityIsSentForTheShownDay() {
        InterestRequestsActivity requests = openFromTheSchedule();
        press(requests.findViewById(R.id.newrequest_sendavailable));
        waitUntil(() -> backend.lastCall("SaveInterestRequest") != null);
        java.util.Map<String, String> sent = backend.lastCall("SaveInterestRequest").params;
        // The timeline shows today, so the form defaults to today, and the test expects the hours
        // 08:00 to 17:00.
        assertEquals(LocalDate.now() + "T08:00:00", sent.get("dateFrom"));
        assertEquals(LocalDate.now() + "T17:00:00", sent.get("dateTo"));
        waitUntil(() -> text(R.string.requestinterest_newsaved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text(R.string.requestinterest_newsaved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sentRequestIsListedAndEdited() {
        InterestRequestsActivity requests = openFromTheSchedule();
        ListView list = sentList(requests);
        assertTrue(shows(requests, text(R.string.requestinterest_notavailable)));
        // The row's id, 13001, is passed as the item id, and the request is then loaded into the
        // form.
        list.performItemClick(list.getChildAt(0), 0, 13001);
        waitUntil(() -> backend.lastCall("GetInterestRequest") != null);
        assertEquals("13001", backend.lastCall("GetInterestRequest").params.get("interestRequestId"));
        assertTrue(shows(requests, "Can take an extra shift"));

        // Sending from the edit form updates the same request, with available set to false.
        press(requests.findViewById(R.id.editrequest_sendnotavailable));
        waitUntil(() -> backend.lastCall("SaveInterestRequest") != null);
        assertEquals("13001", backend.lastCall("SaveInterestRequest").params.get("interestRequestId"));
        assertEquals("false", backend.lastCall("SaveInterestRequest").params.get("available"));
    }

    @Test
    public void selectedRequestsAreDeleted() {
        InterestRequestsActivity requests = openFromTheSchedule();
        ListView list = sentList(requests);
        // After the first toolbar item, a row click selects the row for deletion instead of
        // opening it.
        toolbarItem(requests, 0);
        list.performItemClick(list.getChildAt(0), 0, 13001);
        press(requests.findViewById(R.id.sentreq_deletebtn));
        waitUntil(() -> backend.lastCall("DeleteInterestRequest") != null);
        assertEquals("13001", backend.lastCall("DeleteInterestRequest").params.get("interestRequestId"));
    }

    @Test
    public void readOnlyRequestIsNotSelectedForDeletion() {
        InterestRequestsActivity requests = openFromTheSchedule();
        ListView list = sentList(requests);
        toolbarItem(requests, 0);
        // Clicking the read-only row leaves nothing selected, so delete only shows a toast and
        // sends no call.
        list.performItemClick(list.getChildAt(1), 1, 13002);
        press(requests.findViewById(R.id.sentreq_deletebtn));
        assertEquals(text(R.string.requestinterest_nothingselected), ShadowToast.getTextOfLatestToast());
        assertEquals(null, backend.lastCall("DeleteInterestRequest"));
    }

    @Test
    public void cancelledSelectionIsNotDeletedLater() {
        InterestRequestsActivity requests = openFromTheSchedule();
        ListView list = sentList(requests);
        toolbarItem(requests, 0);
        list.performItemClick(list.getChildAt(0), 0, 13001);
        // Cancel clears the selection, so selection mode opened again starts empty.
        press(requests.findViewById(R.id.sentreq_cancelbtn));
        toolbarItem(requests, 0);
        press(requests.findViewById(R.id.sentreq_deletebtn));
        assertEquals(text(R.string.requestinterest_nothingselected), ShadowToast.getTextOfLatestToast());
        assertEquals(null, backend.lastCall("DeleteInterestRequest"));
    }

    @Test
    public void openedRequestIsDeleted() {
        // The schedule's availability lists open a request by its id (see ScheduleViewsTest).
        dayTimeline();
        // Started by id, the first toolbar item asks for confirmation before deleting, and the
        // screen closes after the delete.
        InterestRequestsActivity request = start(InterestRequestsActivity.class, new Intent().putExtra("InterestRequestId", 13001));
        assertTrue(shows(request, "Can take an extra shift"));
        toolbarItem(request, 0);
        AlertDialog confirm = dialog(AlertDialog.class);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> backend.lastCall("DeleteInterestRequest") != null);
        assertEquals("13001", backend.lastCall("DeleteInterestRequest").params.get("interestRequestId"));
        waitUntil(request::isFinishing);
        assertTrue(request.isFinishing());
    }

    @Test
    public void adminMustGiveANote() {
        dayTimeline();
        // As admin for another employee, a send without a note is refused before any call.
        InterestRequestsActivity request = start(InterestRequestsActivity.class,
                new Intent().putExtra("IsAdmin", true).putExtra("EmployeeId", 1002));
        press(request.findViewById(R.id.newrequest_sendavailable));
        assertEquals(text(R.string.generic_field_input_field_missing_data), ShadowToast.getTextOfLatestToast());
        assertEquals(null, backend.lastCall("SaveInterestRequest"));
    }

    @Test
    public void refusedRequestShowsTheServersText() {
        InterestRequestsActivity requests = openFromTheSchedule();
        // refuseNext makes the next save fail with this message, which the screen shows as a
        // toast.
        backend.refuseNext("SaveInterestRequest", "The period is already planned");
        press(requests.findViewById(R.id.newrequest_sendnotavailable));
        waitUntil(() -> "The period is already planned".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The period is already planned", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredSessionReturnsToTheLogin() {
        InterestRequestsActivity requests = openFromTheSchedule();
        // A 406 failure of the list load, which switching tab sets off, sends the app back to the
        // login selection.
        backend.failNext("GetInterestRequests", 406);
        click(requests.findViewById(R.id.interest_request_tabs), text(R.string.generic_sent_previously));
        assertEquals(LoginSelectionActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
