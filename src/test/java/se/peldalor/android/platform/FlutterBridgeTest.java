/*
 * Exercises both directions of the method channel on the cached Flutter engine: calls the app
 * sends before opening a Flutter module, and calls Dart sends to get user data or open native
 * screens. Each test signs in and then stores the user as non-professional before any channel
 * traffic.
 */
package se.peldalor.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.CustomersActivity;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Utility;

public class FlutterBridgeTest extends AppTestBase {

    private static final String CHANNEL = "online.garlelia.go/native";

    private CustomersActivity signInNonProfessional() {
        CustomersActivity customers = signIn(Defines.ModuleCustomers, CustomersActivity.class);
        app.getSharedPreferences("TypeOfLogin", Context.MODE_PRIVATE).edit().putBoolean("IsProfessional", false).commit();
        return customers;
    }

    private DartExecutor dart() {
        return FlutterEngineCache.getInstance().get("GarleLiaFlutterEngine").getDartExecutor();
    }

    @Test
    public void flutterModuleOpensOnlyWhenDartRepliesSuccess() {
        CustomersActivity customers = signInNonProfessional();
        // answer sets Dart's reply to the module call; with a null reply no activity is started.
        dart().answer("InformationsModule", null);
        Utility.goToModuleId(customers, Defines.ModuleInformation, true);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Only the reply "success" lets the module open in a FlutterActivity.
        dart().answer("InformationsModule", "success");
        Utility.goToModuleId(customers, Defines.ModuleInformation, true);
        Intent next = shadowOf(customers).getNextStartedActivity();
        assertEquals(FlutterActivity.class.getName(), next.getComponent().getClassName());
        MethodCall last = dart().sentCalls(CHANNEL).get(dart().sentCalls(CHANNEL).size() - 1);
        assertEquals("InformationsModule", last.method);
    }

    @Test
    public void dartGetsTheUserAndOpensNativeModules() {
        CustomersActivity customers = signInNonProfessional();
        Object[] reply = new Object[1];
        // Captures the reply; error and notImplemented are stored as strings so the assertion
        // message shows which path ran.
        MethodChannel.Result result = new MethodChannel.Result() {
            public void success(Object o) { reply[0] = o; }
            public void error(String c, String m, Object d) { reply[0] = "error"; }
            public void notImplemented() { reply[0] = "notImplemented"; }
        };
        dart().deliverFromDart(CHANNEL, new MethodCall("getUser", null), result);
        // The reply is JSON text; only this fragment with the user's ids is checked.
        assertTrue(String.valueOf(reply[0]), String.valueOf(reply[0]).contains("\"userId\":1,\"companyId\":10,\"roleId\":100"));

        dart().deliverFromDart(CHANNEL, new MethodCall("getModules", null), result);
        assertTrue(String.valueOf(reply[0]), String.valueOf(reply[0]).contains("\"Modules\""));

        // The argument string is passed through as the MailText extra of the mail screen.
        dart().deliverFromDart(CHANNEL, new MethodCall("goToSendMail", "Evacuated: 2"), result);
        Intent mail = shadowOf(customers).getNextStartedActivity();
        assertEquals("se.peldalor.android.ComposeMailActivity", mail.getComponent().getClassName());
        assertEquals("Evacuated: 2", mail.getStringExtra("MailText"));

        // A module id sent from Dart opens the same native screen as the app's own module
        // navigation, here settings.
        dart().deliverFromDart(CHANNEL, new MethodCall("goToModuleId", Defines.ModuleSettings), result);
        assertEquals("se.peldalor.android.SettingsActivity", shadowOf(customers).getNextStartedActivity().getComponent().getClassName());
    }
}
