/*
 * Signs in to the customers module, switches to the evacuation module and checks that the native
 * side told the Flutter engine to show that module. It then plays a goToSendMail call arriving
 * from Dart with the list text. A mail compose screen must open carrying that text, the evacuation
 * flag and the evacuation menu title.
 */
package se.peldalor.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import org.junit.Test;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.ComposeMailActivity;
import se.peldalor.android.CustomersActivity;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Utility;

/** Evacuation list (23): the Flutter route, and goToSendMail from Dart opening a mail with the list. */
public class EvacuationTest extends AppTestBase {

    @Test
    public void evacuationRouteThenSendTheListByMail() {
        CustomersActivity customers = signIn(Defines.ModuleCustomers, CustomersActivity.class);
        Utility.goToModuleId(customers, Defines.ModuleEvacuation, false);

        // The engine is looked up in the Flutter engine cache by its key; the last call sent on
        // the native channel is the route just chosen.
        DartExecutor dart = FlutterEngineCache.getInstance().get("GarleLiaFlutterEngine").getDartExecutor();
        List<MethodCall> calls = dart.sentCalls("online.garlelia.go/native");
        assertEquals("EvacuationModule", calls.get(calls.size() - 1).method);

        // A one-element array lets the anonymous result record its outcome, since a local captured
        // by an inner class must be effectively final.
        String[] answer = new String[1];
        dart.deliverFromDart("online.garlelia.go/native", new MethodCall("goToSendMail", "Present: Anna Andersson, Bertil Berg"),
                new MethodChannel.Result() {
                    public void success(Object o) { answer[0] = "success"; }
                    public void error(String code, String message, Object details) { answer[0] = "error"; }
                    public void notImplemented() { answer[0] = "notImplemented"; }
                });
        // This is checked right after delivery, so the handler must have answered before
        // deliverFromDart returns.
        assertEquals("success", answer[0]);
        ComposeMailActivity mail = follow(ComposeMailActivity.class);
        assertTrue(mail.getIntent().getBooleanExtra("EvacuationList", false));
        assertTrue(shows(mail, "Present: Anna Andersson, Bertil Berg"));
        assertTrue(shows(mail, mail.getString(se.peldalor.android.R.string.menu_evacuation)));
    }
}
