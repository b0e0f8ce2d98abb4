/*
 * Covers supplier invoice attestation: the list, one invoice's details, attesting or rejecting it,
 * the server refusing an answer, an expired session, the block-payment Flutter page, the e-invoice
 * and the image, changing an accounting row, and editing or adding cost transfers. openFirst
 * always leads into the details screen through a controller kept in a field, so a test can pause
 * and resume that screen to make it reload. Each sub-screen is started from the intent the
 * previous screen fired. Where a result has to go back, it is handed over with receiveResult, and
 * each save is then checked through the last recorded call's parameters.
 */
package se.peldalor.android.invoices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import se.peldalor.android.AppTestBase;
import se.peldalor.android.FInvoiceActivity;
import se.peldalor.android.InvCertAccounting;
import se.peldalor.android.InvCertActivity;
import se.peldalor.android.InvCertDetailsActivity;
import se.peldalor.android.InvConnectOrderProject;
import se.peldalor.android.InvSearchOrderActivity;
import se.peldalor.android.InvSearchProjectActivity;
import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.PdfViewerActivity;
import se.peldalor.android.R;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.v4_UserInput;

/** Supplier-invoice certification (module 11): the invoices waiting for my attest and one invoice's details. */
public class InvCertTest extends AppTestBase {

    /**
     * Kept from openFirst so that blockPaymentOpensTheFlutterPageAndReloadsAfterAChange can pause
     * and resume the details screen.
     */
    private ActivityController<InvCertDetailsActivity> controller;

    /** Signs in to module 11 and opens the first invoice of the list. */
    private InvCertDetailsActivity openFirst() {
        InvCertActivity list = signIn(11, InvCertActivity.class);
        assertTrue(shows(list, "Nordic El-Supply AB"));
        shadowOf((ListView) list.findViewById(R.id.invcert_list)).performItemClick(0);
        Intent intent = nextStartedActivity();
        assertEquals(InvCertDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The details screen is built from the exact intent the list fired, so the invoice id it
        // carries is what the view call later sends.
        controller = Robolectric.buildActivity(InvCertDetailsActivity.class, intent).setup();
        InvCertDetailsActivity details = controller.get();
        assertTrue(shows(details, "Stockholm"));
        return details;
    }

    static void tap(View view) {
        // Composite widgets take the click on an inner view. When firstClickable finds none, the
        // view itself is clicked.
        View clickable = firstClickable(view);
        (clickable != null ? clickable : view).performClick();
    }

    /** Taps the first clickable view around the shown text. */
    void tapText(Activity screen, String text) {
        assertTrue(shows(screen, text));
        View view = textView(screen.getWindow().getDecorView(), text);
        // Text rows often have no listener of their own, so the walk goes up through the parents
        // until it reaches the first view that handles clicks.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }

    @Test
    public void listsInvoicesAndShowsDetails() {
        InvCertDetailsActivity details = openFirst();
        assertTrue(shows(details, "Demo Grossist AB"));
        assertTrue(shows(details, "Office supplies"));
        assertTrue(shows(details, "P-100 Office renovation"));
        // The details are loaded for invoice 9501, the first row of the list.
        assertEquals("9501", backend.lastCall("GetSupplierInvoiceAttestWorkFlowView").params.get("invoiceId"));
    }

    @Test
    public void attestsWithComment() {
        InvCertDetailsActivity details = openFirst();
        ((v4_UserInput) details.findViewById(R.id.invcertdetails_comment)).setText("Looks right");
        // The yes button sends answer "true" along with the typed comment, and the no button sends
        // "false".
        tap(details.findViewById(R.id.invcertdetails_attest_yes));
        waitUntil(details::isFinishing);
        Map<String, String> sent = backend.lastCall("SaveAttestWorkFlowAnswer").params;
        assertEquals("9501", sent.get("invoiceId"));
        assertEquals("true", sent.get("answer"));
        assertEquals("Looks right", sent.get("comment"));
        // Besides the invoice id, the answer carries the workflow head id and row id, which the
        // details screen got from its view call.
        assertEquals("9701", sent.get("attestWorkFlowHeadId"));
        assertEquals("9711", sent.get("attestWorkFlowRowId"));
    }

    @Test
    public void serverRefusesTheAnswer() {
        InvCertDetailsActivity details = openFirst();
        // The refusal is queued after the details have loaded, so only the answer call is refused.
        backend.refuseNext("SaveAttestWorkFlowAnswer", "Invoice already attested");
        tap(details.findViewById(R.id.invcertdetails_attest_no));
        waitUntil(() -> "Invoice already attested".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Invoice already attested", ShadowToast.getTextOfLatestToast());
        assertEquals("false", backend.lastCall("SaveAttestWorkFlowAnswer").params.get("answer"));
    }

    @Test
    public void expiredSessionOpensTheLogin() {
        InvCertActivity list = signIn(11, InvCertActivity.class);
        assertTrue(shows(list, "Demo Grossist AB"));
        // Only the details load fails, with HTTP 406, after the list has loaded normally.
        backend.failNext("GetSupplierInvoiceAttestWorkFlowView", 406);
        shadowOf((ListView) list.findViewById(R.id.invcert_list)).performItemClick(1);
        // The details screen has to be started for its load to fail; it then sends the user to the
        // login selection screen.
        follow(InvCertDetailsActivity.class);
        assertEquals(LoginSelectionActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blockPaymentOpensTheFlutterPageAndReloadsAfterAChange() throws Exception {
        InvCertDetailsActivity details = openFirst();
        tap(details.findViewById(R.id.invcertdetails_blockpayment));
        // The block-payment button sends a route call to Flutter instead of starting a native
        // activity; the last call on the native channel is that route.
        var executor = FlutterEngineCache.getInstance().get("GarleLiaFlutterEngine").getDartExecutor();
        List<MethodCall> calls = executor.sentCalls("online.garlelia.go/native");
        MethodCall route = calls.get(calls.size() - 1);
        assertEquals("InvoiceBlockPayment", route.method);
        assertEquals("9501", ((Map<?, ?>) route.arguments).get("InvoiceId"));

        int before = backend.calls().size();
        // The next view answer is the stored XML with PaymentBlocked set to true and the comment
        // "Disputed", so the reload can be seen on screen.
        backend.answerNext("GetSupplierInvoiceAttestWorkFlowView", data("GetSupplierInvoiceAttestWorkFlowView")
                .replace("<PaymentBlocked>false</PaymentBlocked><PaymentBlockedComment>", "<PaymentBlocked>true</PaymentBlocked><PaymentBlockedComment>Disputed"));
        // This acts as Dart telling native code that data changed; the reply is dropped through
        // NoResult.
        executor.deliverFromDart("online.garlelia.go/native", new MethodCall("flutterUpdatedData", null), new NoResult());
        // The screen reloads when it resumes after the change message, so the pause and resume
        // make it fetch the modified answer.
        controller.pause().resume();
        assertTrue(shows(details, "Disputed"));
        // A reload is also confirmed by the number of recorded calls growing.
        assertTrue(backend.calls().size() > before);
    }

    @Test
    public void opensTheEInvoice() {
        InvCertDetailsActivity details = openFirst();
        tap(details.findViewById(R.id.invcertdetails_finvoice));
        FInvoiceActivity einvoice = follow(FInvoiceActivity.class);
        android.webkit.WebView web = einvoice.findViewById(R.id.finvoice_webview);
        // The e-invoice HTML loads asynchronously into the WebView, so the test waits until
        // content has been loaded with a base URL.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Demo Grossist AB"));
        assertEquals("9551", backend.lastCall("GetFinVoiceHTML").params.get("fInvoiceEdiEntryId"));
    }

    @Test
    public void opensTheInvoiceImage() {
        InvCertDetailsActivity details = openFirst();
        tap(details.findViewById(R.id.invcertdetails_image));
        // The invoice image opens in the PDF viewer, at a path built from the invoice id 9501.
        Intent pdf = nextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(pdf.getStringExtra("PdfUrl").endsWith("/files/invoices/9501.pdf"));
    }

    @Test
    public void changesTheAccountOfAnAccountingRow() {
        InvCertDetailsActivity details = openFirst();
        tapText(details, "4010 Material");
        InvCertAccounting accounting = follow(InvCertAccounting.class);
        assertTrue(shows(accounting, "4010 Material"));
        assertTrue(shows(accounting, "10 Stockholm"));
        // Every dimension but the first offers an empty choice first.
        RecyclerView accounts = accounting.findViewById(R.id.invcertaccounting_accounts_filter_recyclerview);
        // Opening dimension 2 lists 4 choices and dimension 1 lists 3; by the comment above,
        // dimension 2 puts an empty choice first.
        tap(accounting.findViewById(R.id.invcertaccounting_dim2));
        waitUntil(() -> accounts.getAdapter().getItemCount() > 0);
        assertEquals(4, accounts.getAdapter().getItemCount());
        accounting.findViewById(R.id.invcertaccounting_accounts_filter_close).performClick();
        tap(accounting.findViewById(R.id.invcertaccounting_dim1));
        waitUntil(() -> accounts.getAdapter().getItemCount() > 0);
        // The filter has to be closed before dimension 1 is opened, otherwise the other
        // dimension's list would still be showing.
        assertEquals(3, accounts.getAdapter().getItemCount());
        tapText(accounting, "Office supplies");
        tap(accounting.findViewById(R.id.invcertaccounting_save));
        waitUntil(accounting::isFinishing);
        Map<String, String> sent = backend.lastCall("SaveSupplierAccountRow").params;
        assertEquals("9501", sent.get("invoiceId"));
        assertEquals("9801", sent.get("rowId"));
        // Picking "Office supplies" changes only dimension 1, to 6110, while dimension 2 keeps the
        // 10 it was opened with.
        assertEquals("6110", sent.get("dim1AccountId"));
        assertEquals("10", sent.get("dim2AccountId"));
        assertEquals(Activity.RESULT_OK, shadowOf(accounting).getResultCode());
    }

    @Test
    public void editsACostTransfer() {
        InvCertDetailsActivity details = openFirst();
        tapText(details, "P-100 Office renovation");
        InvConnectOrderProject transfer = follow(InvConnectOrderProject.class);
        assertTrue(shows(transfer, "101 Acme Bygg AB"));
        // Re-invoicing adds the supplement charge as a percentage of the amount.
        ((v4_UserInput) transfer.findViewById(R.id.invconnectorderproject_amount_input)).setText("2000");
        // Typing 2000 as the amount gives a sum of 2200, which means the supplement here is 10
        // percent, formatted with two decimals and grouping.
        assertEquals(Utility.doubleToStringTwoDecimalsGrouped(2200),
                ((v4_UserInput) transfer.findViewById(R.id.invconnectorderproject_sum_input)).getText());
        tap(transfer.findViewById(R.id.invconnectorderproject_save_button));
        waitUntil(transfer::isFinishing);
        Map<String, String> sent = backend.lastCall("SaveSupplierInvoiceCostTransfer").params;
        assertEquals("9601", sent.get("recordId"));
        // The amount is sent as a double in string form, so 2000 goes out as "2000.0".
        assertEquals("2000.0", sent.get("amount"));
        assertEquals("9501", sent.get("invoiceId"));
    }

    @Test
    public void connectsANewCostTransferToAProjectAndOrder() {
        InvCertDetailsActivity details = openFirst();
        tap(details.findViewById(R.id.invcertdetails_add_costtransfer));
        InvConnectOrderProject transfer = follow(InvConnectOrderProject.class);
        tap(transfer.findViewById(R.id.invconnectorderproject_selection_connectproject));

        tap(transfer.findViewById(R.id.invconnectorderproject_project_search));
        InvSearchProjectActivity projects = follow(InvSearchProjectActivity.class);
        tap(projects.findViewById(R.id.invsearchproject_search_button));
        tapText(projects, "Service agreement");
        tap(projects.findViewById(R.id.invsearchproject_savebutton));
        // The project search runs as a separate activity, and its result reaches the transfer
        // screen only through receiveResult.
        shadowOf(transfer).receiveResult(projects.getIntent(), shadowOf(projects).getResultCode(), shadowOf(projects).getResultIntent());
        assertTrue(shows(transfer, "P-101 Service agreement"));

        tap(transfer.findViewById(R.id.invconnectorderproject_project_order_search));
        InvSearchOrderActivity orders = follow(InvSearchOrderActivity.class);
        // Once a project has been chosen, the order search is limited to it and sends that project
        // id, 3002.
        assertEquals("3002", backend.lastCall("SearchOrder").params.get("projectId"));
        tapText(orders, "Nordic Fastigheter AB");
        tap(orders.findViewById(R.id.invsearchorder_savebutton));
        shadowOf(transfer).receiveResult(orders.getIntent(), shadowOf(orders).getResultCode(), shadowOf(orders).getResultIntent());
        assertTrue(shows(transfer, "102 Nordic Fastigheter AB"));

        ((v4_UserInput) transfer.findViewById(R.id.invconnectorderproject_sum_input)).setText("300");
        tap(transfer.findViewById(R.id.invconnectorderproject_save_button));
        waitUntil(transfer::isFinishing);
        Map<String, String> sent = backend.lastCall("SaveSupplierInvoiceCostTransfer").params;
        // Connecting to a project and an order sends record type "2", together with both ids.
        assertEquals("2", sent.get("recordType"));
        assertEquals("5002", sent.get("orderId"));
        assertEquals("3002", sent.get("projectId"));
        assertEquals("300.0", sent.get("amount"));
        assertTrue(transfer.isFinishing());
    }

    private static String data(String operation) throws java.io.IOException {
        // Reads the saved XML answer for an operation from stubs/backend/data, relative to the
        // working directory, so the test can change it before queuing it.
        return java.nio.file.Files.readString(java.nio.file.Path.of("stubs/backend/data", operation + ".xml"));
    }

    /**
     * A channel reply that ignores success, error and notImplemented alike, for calls whose answer
     * the test does not check.
     */
    static class NoResult implements MethodChannel.Result {
        public void success(Object result) {}
        public void error(String code, String message, Object details) {}
        public void notImplemented() {}
    }
}
