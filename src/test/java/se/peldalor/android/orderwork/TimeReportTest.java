/*
 * Tests time reporting from the order hub: editing an existing row, adding one from the menu when
 * the server refuses, and the route for non-professional users, where the tap goes to the Flutter
 * side instead of a native screen. Saves are checked through the parameters of the last
 * SaveTimeRow call.
 */
package se.peldalor.android.orderwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;

import java.util.List;
import java.util.Map;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.EditTimeRowActivity;
import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.R;

public class TimeReportTest extends OrderHub {

    @Test
    public void editATimeRowOfTheOrder() {
        OrderDetailsActivity hub = openOrder();
        expand(hub, R.string.orderdetails_timereporting, "Time worked: 4:00");
        tap(hub, "Time worked: 4:00");
        EditTimeRowActivity edit = follow(EditTimeRowActivity.class);
        assertTrue(shows(edit, "Work"));
        type(edit, R.id.edittimerow_external_note_et, "Outlets in room 2 and 3");
        press(edit, R.id.save);
        // The check waits until the request is recorded and the screen is closing.
        waitUntil(() -> backend.lastCall("SaveTimeRow") != null && edit.isFinishing());
        assertEquals("11001", backend.lastCall("SaveTimeRow").params.get("dayId"));
        // The row's 4:00 from the list goes out as 4 × 60 = 240 minutes.
        assertEquals("240", backend.lastCall("SaveTimeRow").params.get("workTimeInMinutes"));
        assertEquals("Outlets in room 2 and 3", backend.lastCall("SaveTimeRow").params.get("note"));
    }

    @Test
    public void addTimeFromTheMenuAndTheServerRefuses() {
        OrderDetailsActivity hub = openOrder();
        menu(hub, R.string.menu_createtimerow);
        EditTimeRowActivity edit = follow(EditTimeRowActivity.class);
        assertTrue(shows(edit, "Work"));
        press(edit, R.id.picktimeworked);
        Dialog picker = dialog();
        ((NumberPicker) picker.findViewById(R.id.numberpicker_hours)).setValue(2);
        ((NumberPicker) picker.findViewById(R.id.numberpicker_minutes)).setValue(30);
        // Hours 2 and minutes 30 give 2 × 60 + 30 = 150 minutes, sent as both work and invoice
        // time.
        button(picker, DialogInterface.BUTTON_POSITIVE);
        // Only the next save is refused; the server's message is expected back as a toast.
        backend.refuseNext("SaveTimeRow", "The order is locked for time reporting.");
        press(edit, R.id.save);
        waitUntil(() -> "The order is locked for time reporting.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("The order is locked for time reporting.", ShadowToast.getTextOfLatestToast());
        // A new row has no day yet, so dayId goes out as 0.
        assertEquals("0", backend.lastCall("SaveTimeRow").params.get("dayId"));
        assertEquals("150", backend.lastCall("SaveTimeRow").params.get("workTimeInMinutes"));
        assertEquals("150", backend.lastCall("SaveTimeRow").params.get("invoiceTimeInMinutes"));

        press(edit, R.id.save);
        // A second save press after the refusal shows this alert instead of another toast.
        assertEquals(edit.getString(R.string.edittimerow_savingtimerowfinish), alert());
    }

    @Test
    public void otherUsersReportTimeInTheFlutterRoute() {
        // false stores the user as non-professional, which hands the time row tap to Flutter.
        OrderDetailsActivity hub = openOrder(false);
        expand(hub, R.string.orderdetails_timereporting, "Time worked: 4:00");
        tap(hub, "Time worked: 4:00");
        // The tap sends a method call on the native channel of the cached Flutter engine; the last
        // sent call is the one this tap caused.
        MethodCall call = last(FlutterEngineCache.getInstance().get("GarleLiaFlutterEngine").getDartExecutor()
                .sentCalls("online.garlelia.go/native"));
        assertEquals("OrderTimeRegistration", call.method);
        Map<?, ?> args = (Map<?, ?>) call.arguments;
        assertEquals("5001", args.get("OrderId"));
        assertEquals("11101", args.get("Id"));
        assertEquals("401", args.get("TCId"));
        assertEquals("08:00", args.get("Start"));
    }

    private static MethodCall last(List<MethodCall> calls) {
        // Throws when no call was sent, which fails the test.
        return calls.get(calls.size() - 1);
    }
}
