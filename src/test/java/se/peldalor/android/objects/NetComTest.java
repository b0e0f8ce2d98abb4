/*
 * Exercises both backend clients and the reply parser. NetCom is called synchronously and returns
 * a NetComResponse whose mResponse reports success, failure, session-out or network failure.
 * NetComWrapper delivers a NetComWrapperResponse to a listener after the call returns, so its
 * tests wait until the listener has been called. The parser tests pass literal XML straight to
 * NetComParser, with no network involved.
 */
package se.peldalor.android.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.ksoap2.serialization.SoapPrimitive;
import org.robolectric.Robolectric;

import se.peldalor.android.AppTestBase;
import se.peldalor.backend.BackendStandIn;

/** The two clients against the backend stand-in, and the reply parser's reading rules. */
public class NetComTest extends AppTestBase {

    /**
     * Runs before each test and puts the backend's address and namespace into the shared Data
     * singleton.
     */
    @Before
    public void address() {
        Data.getInstance().mSpecifiedWSAddress = backend.address();
        Data.getInstance().mWSNamespace = BackendStandIn.NAMESPACE;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void replyIsParsedAndRequestCarriesTheFixedParameters() {
        // getModules(1, 100, 10) is parsed into a Vector of 22 modules, the last of which has id
        // 20.
        NetComResponse response = new NetCom(app).getModules(1, 100, 10);
        assertEquals(NetComResponse.NetComEnum.SUCCESS, response.mResponse);
        Vector<Module> modules = (Vector<Module>) response.mResponseObject;
        assertEquals(22, modules.size());
        assertEquals(20, modules.lastElement().mId);

        // The backend records each call's parameters and headers. The request carries the fixed
        // version, culture code and device type, the SOAP action is the namespace followed by the
        // operation name, and this call has no authorization header.
        BackendStandIn.Call call = backend.lastCall("GetModules");
        assertEquals("1", call.params.get("userId"));
        assertEquals("32.0", call.params.get("version"));
        assertEquals("en-US", call.params.get("cultureCode"));
        assertEquals("Android", call.headers.get("devicetype"));
        assertEquals(BackendStandIn.NAMESPACE + "GetModules", call.headers.get("soapaction"));
        assertNull(call.headers.get("authorization"));
    }

    @Test
    public void failureStatusAndNetworkErrorsAreTold() {
        // A refused call ends as FAILURE and keeps the server's text in mResponseText.
        backend.refuseNext("GetModules", "No modules for this role");
        NetComResponse refused = new NetCom(app).getModules(1, 100, 10);
        assertEquals(NetComResponse.NetComEnum.FAILURE, refused.mResponse);
        assertEquals("No modules for this role", refused.mResponseText);

        // A 406 status maps to SESSION_OUT rather than to a general failure.
        backend.failNext("GetModules", 406);
        assertEquals(NetComResponse.NetComEnum.SESSION_OUT, new NetCom(app).getModules(1, 100, 10).mResponse);

        // With the backend stopped the connection itself fails, which is reported separately as
        // FAILURE_NETWORK.
        backend.stop();
        assertEquals(NetComResponse.NetComEnum.FAILURE_NETWORK, new NetCom(app).getModules(1, 100, 10).mResponse);
    }

    @Test
    public void onlineCallsNeedAndSendTheAccessToken() {
        // Once the app is set online with no access token given, the call ends as SESSION_OUT
        // without reaching the backend, which therefore records no call.
        Utility.setIsOnline(app, true);
        assertEquals(NetComResponse.NetComEnum.SESSION_OUT, new NetCom(app).getModules(1, 100, 10).mResponse);
        assertTrue(backend.calls().isEmpty());

        // After a token is stored, the same call succeeds and sends the token as a Bearer
        // authorization header.
        Data.getInstance().mAccessToken = "demo-access-token";
        assertEquals(NetComResponse.NetComEnum.SUCCESS, new NetCom(app).getModules(1, 100, 10).mResponse);
        assertEquals("Bearer demo-access-token", backend.lastCall("GetModules").headers.get("authorization"));
    }

    @Test
    public void wrapperHandsResultsAndErrorsToItsListener() {
        // The wrapper is given a started activity, and Data is given a user before the startup
        // request is made.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Data.getInstance().mUser = new User(1, 100, 10, "1", false, 0, "");
        ArrayList<NetComWrapperResponse> responses = new ArrayList<>();

        // startup() hands its result to the listener later, so the test waits for it. The response
        // names the request type STARTUP and holds the parsed Startup object.
        new NetComWrapper(activity, responses::add).startup();
        waitUntil(() -> responses.size() == 1);
        assertEquals(NetComWrapperResponse.NetComWrapperEnum.SUCCESS, responses.get(0).mResponse);
        assertEquals(NetComWrapper.RequestType.STARTUP, responses.get(0).mRequestType);
        assertEquals(1, ((Startup) responses.get(0).mResponseObject).mSuccess);

        // Every wrapper call adds one response to the same list, so the list index shows which
        // call answered. A refusal arrives as FAILURE, with the server's text in mErrorMessage.
        backend.refuseNext("Startup", "Account locked");
        new NetComWrapper(activity, responses::add).startup();
        waitUntil(() -> responses.size() == 2);
        assertEquals(NetComWrapperResponse.NetComWrapperEnum.FAILURE, responses.get(1).mResponse);
        assertEquals("Account locked", responses.get(1).mErrorMessage);

        // A 406 status reaches the listener as SESSION_OUT.
        backend.failNext("Startup", 406);
        new NetComWrapper(activity, responses::add).startup();
        waitUntil(() -> responses.size() == 3);
        assertEquals(NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT, responses.get(2).mResponse);
    }

    /**
     * Wraps a literal XML string in the primitive type that the parse methods take as their reply.
     */
    private static SoapPrimitive reply(String xml) {
        return new SoapPrimitive(xml);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void parserReadsListsNestedObjectsDatesAndIntBooleans() {
        NetComParser parser = new NetComParser();

        ArrayList<DelegateHistoryRow> rows = (ArrayList<DelegateHistoryRow>) parser.parseGetUserDelegateHistory(app,
                new NetComResponse(), reply("<DelegateHistoryRows><DelegateHistoryRow><HeadId>7</HeadId>"
                        + "<DateFrom>2026-12-14</DateFrom><DateTo></DateTo><IsDeleted>true</IsDeleted></DelegateHistoryRow>"
                        + "<DelegateHistoryRow><HeadId>8</HeadId></DelegateHistoryRow></DelegateHistoryRows>")).mResponseObject;
        // A list reply yields one row per element. The date text is read as a Date, an empty
        // DateTo becomes null, and a missing IsDeleted reads as false.
        assertEquals(2, rows.size());
        Calendar from = Calendar.getInstance();
        from.setTime(rows.get(0).mDateFrom);
        assertEquals(14, from.get(Calendar.DAY_OF_MONTH));
        assertNull(rows.get(0).mDateTo);
        assertTrue(rows.get(0).mIsDeleted);
        assertFalse(rows.get(1).mIsDeleted);

        // parseStartup reads from a byte stream rather than from a SOAP primitive.
        NetComWrapperResponse startup = parser.parseStartup(new NetComWrapperResponse(), new ByteArrayInputStream(
                "<Startup><Success>1</Success><UAH>1</UAH></Startup>".getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, ((Startup) startup.mResponseObject).mSuccess);

        MessageBox box = (MessageBox) parser.parseGetMessageBox(new NetComResponse(),
                reply("<MessageBox><Success>false</Success><CanOverride>1</CanOverride><Title>Work rules</Title></MessageBox>")).mResponseObject;
        // Booleans are read in both word and number form: "false" gives false and "1" gives true.
        assertFalse(box.mSuccess);
        assertTrue(box.mCanOverride);
        assertEquals("Work rules", box.mTitle);

        // Text that is not XML makes the parse end as FAILURE, where one might expect it to throw.
        assertEquals(NetComResponse.NetComEnum.FAILURE, parser.parseGetModules(new NetComResponse(), reply("not xml")).mResponse);
    }
}
