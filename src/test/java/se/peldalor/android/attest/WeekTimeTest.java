package se.peldalor.android.attest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.R;
import se.peldalor.android.SelectOrderRegisterTimeActivity;
import se.peldalor.android.WeekTimeActivity;

/** Week time (module 13): the week's time sheet, copying a day or a week, picking an order. */
public class WeekTimeTest extends AttestAreaTestBase {

    @Test
    public void weekTimeSheetPerDay() {
        WeekTimeActivity screen = signIn(13, WeekTimeActivity.class);
        // The sheet opens on today, which is the date its rows are fetched for.
        assertEquals(LocalDate.now().toString(), sent("GetTimeSheetRows").get("date"));
        // Week total 1200 minutes.
        assertTrue(shows(screen, "20:00"));

        // The day tabs switch the rows shown; Monday shows one customer.
        screen.findViewById(R.id.weekview_montab).performClick();
        assertTrue(shows(screen, "101 Acme Bygg AB"));
        // The row's note.
        screen.findViewById(R.id.weektime_notes_btn_click).performClick();
        // The note button shows the row's note in a dialog, which the negative button closes.
        assertEquals("Cable pulling, floor 2", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Tuesday shows two customers' rows.
        screen.findViewById(R.id.weekview_tuetab).performClick();
        assertTrue(shows(screen, "102 Nordic Fastigheter AB"));
        assertTrue(shows(screen, "101 Acme Bygg AB"));

        // The next week, on the same weekday (Tuesday).
        String nextTuesday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusDays(8).toString();
        // Monday of this week plus 8 days is next week's Tuesday, since the screen keeps the
        // weekday it shows; tapping next week asks for that date.
        screen.findViewById(R.id.nextweek).performClick();
        waitUntil(() -> nextTuesday.equals(backend.lastCall("GetTimeSheetInfo").params.get("date")));
        assertEquals(nextTuesday, backend.lastCall("GetTimeSheetInfo").params.get("date"));
    }

    /** Opens the copy panel from the toolbar's action menu and confirms the copy. */
    private void copy(WeekTimeActivity screen, int menuText) {
        // Toolbar item 1 opens the action menu whose entries are found by their text.
        toolbarItem(screen, 1);
        tapText(screen.getWindow().getDecorView(), screen.getString(menuText));
        tap(screen.findViewById(R.id.weektime_copy_done_button));
        // The copy asks for confirmation; the positive button sends it.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void copyADayAndAWeekOrShowTheServersText() {
        WeekTimeActivity screen = signInNotProfessional(13, WeekTimeActivity.class);
        assertTrue(shows(screen, "102 Nordic Fastigheter AB"));
        // For this user the rows come from the project time blocks, fetched from today.
        assertEquals(LocalDate.now().toString(), sent("GetProjectTimeBlocks").get("fromTime"));

        copy(screen, R.string.weektimeoverview_actmenu_copy_day);
        Map<String, String> day = sent("CopyProjectTimeBlocksDate");
        assertEquals(LocalDate.now().toString(), day.get("fromDate"));
        // A day copy goes from the day shown to the next day.
        assertEquals(LocalDate.now().plusDays(1).toString(), day.get("toDate"));
        // The screen moves to the day copied to.
        waitUntil(() -> LocalDate.now().plusDays(1).toString().equals(backend.lastCall("GetTimeSheetInfo").params.get("date")));

        copy(screen, R.string.weektimeoverview_actmenu_copy_week);
        Map<String, String> week = sent("CopyProjectTimeBlocksWeek");
        // The screen moved to tomorrow after the day copy, so the week copy starts there.
        assertTrue(week.get("fromDate"), week.get("fromDate").startsWith(LocalDate.now().plusDays(1).toString()));
        // It goes to the same weekday one week on, today plus 8.
        assertTrue(week.get("toDate"), week.get("toDate").startsWith(LocalDate.now().plusDays(8).toString()));

        // The server's failure text.
        backend.refuseNext("CopyProjectTimeBlocksDate", "The day is attested.");
        // The refused copy's text from the server is shown as a toast.
        copy(screen, R.string.weektimeoverview_actmenu_copy_day);
        waitUntil(() -> "The day is attested.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("The day is attested.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickAnOrderToRegisterTimeOn() {
        WeekTimeActivity screen = signInNotProfessional(13, WeekTimeActivity.class);
        // For this user, toolbar item 0 opens the order picker.
        toolbarItem(screen, 0);
        SelectOrderRegisterTimeActivity select = follow(SelectOrderRegisterTimeActivity.class);
        assertTrue(shows(select, "103"));
        // Taps order 102 out of the shown orders, then goes on with the next button.
        tapText(select.getWindow().getDecorView(), "102");
        tap(select.findViewById(R.id.selectorderregistertime_btn_next));

        // The calls sent on the channel from the engine cached under this name.
        List<MethodCall> calls = FlutterEngineCache.getInstance().get("GarleLiaFlutterEngine")
                .getDartExecutor().sentCalls("online.garlelia.go/native");
        // The last call is the one the next button made.
        MethodCall route = calls.get(calls.size() - 1);
        assertEquals("OrderTimeRegistration", route.method);
        // Order 102 is sent to the route with OrderId "5002".
        assertEquals("5002", ((Map<?, ?>) route.arguments).get("OrderId"));
    }

    @Test
    public void expiredSessionOpensTheLogin() {
        storeSession(13);
        backend.failNext("GetTimeSheetInfo", 406);
        WeekTimeActivity screen = signIn(13, WeekTimeActivity.class);
        // The 406 opens login selection and closes the week time screen.
        assertEquals(LoginSelectionActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
