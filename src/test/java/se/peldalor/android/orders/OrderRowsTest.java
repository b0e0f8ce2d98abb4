/*
 * Exercises adding and editing order rows through Robolectric. A product row can be picked from
 * product search, from a wholesaler's price list or by a scanned barcode; the tests also cover a
 * row's account posting and a text row. Results are checked through the parameters that
 * SaveOrderRow or the searches received. The row screen is kept as an ActivityController. returnTo
 * can then pass a finished screen's result back and pause and resume the row screen, which is how
 * the chosen product reaches it. Scripted answers are queued with answerNext before the tap that
 * makes the call.
 */
package se.peldalor.android.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.EditOrderRowActivity;
import se.peldalor.android.EditTextRowActivity;
import se.peldalor.android.ExternalProductPriceSearchActivity;
import se.peldalor.android.ExternalProductSearchActivity;
import se.peldalor.android.FullScreenImageActivity;
import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.PostingActivity;
import se.peldalor.android.ProductSearchActivity;
import se.peldalor.android.R;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class OrderRowsTest extends OrdersTestBase {

    /**
     * The controller is kept because returnTo needs it to resume the row screen after a search
     * returns.
     */
    private ActivityController<EditOrderRowActivity> addArticle() {
        OrderDetailsActivity details = openOrder();
        menu(details, 0, details.getString(R.string.menu_createorderrow));
        return followWithController(EditOrderRowActivity.class);
    }

    /** Opens the order's product row "Cable 3x1.5". */
    private EditOrderRowActivity cableRow() {
        // An existing row is reached by expanding the order's products group and tapping the row
        // by name.
        OrderDetailsActivity details = openOrder();
        tapGroup(details, R.id.customlist, details.getString(R.string.orderdetails_products));
        tap(details, "Cable 3x1.5");
        return follow(EditOrderRowActivity.class);
    }

    /**
     * The cast fails if the id belongs to a view that is not a v4_UserInput.
     */
    private static String text(android.app.Activity activity, int inputId) {
        return ((v4_UserInput) activity.findViewById(inputId)).getText();
    }

    /** Hands a finished screen's result back to the one that started it and brings that to front. */
    private static void returnTo(ActivityController<?> caller, Intent started, android.app.Activity finished) {
        // The finished screen must have called finish, so its result code and intent are set.
        assertTrue(finished.isFinishing());
        shadowOf(caller.get()).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Pausing and then resuming runs the caller's resume path after the result, as when it
        // comes back to the front.
        caller.pause().resume();
    }

    @Test
    public void addArticleFromProductSearchWithImageAndStock() {
        ActivityController<EditOrderRowActivity> rowScreen = addArticle();
        EditOrderRowActivity row = rowScreen.get();
        ((v4_UserInput) row.findViewById(R.id.editorderrow_search_input)).setText("cable");
        // The picture's address lies beside the service endpoint, so the test backend serves the
        // image for the loader to fetch.
        String image = backend.address().replace("service.asmx", "files/products/el-100.png");
        backend.answerNext("SearchProducts", "<Products>"
                + "<Product><ProductId>7001</ProductId><ProductNr>EL-100</ProductNr><Name>Cable 3x1.5</Name><Price>12.5</Price><Unit>m</Unit><Url>" + image + "</Url><IsImported>false</IsImported></Product>"
                + "<Product><ProductId>7004</ProductId><ProductNr>EL-101</ProductNr><Name>Cable 3x2.5</Name><Price>18</Price><Unit>m</Unit><Url></Url><IsImported>false</IsImported></Product>"
                + "</Products>");
        // The search button starts ProductSearchActivity. It is started here from that intent so
        // the same intent can route its result back later.
        tapButton(row, R.id.editorderrow_search_button);
        Intent searchIntent = nextStartedActivity();
        ProductSearchActivity search = start(ProductSearchActivity.class, searchIntent);
        assertTrue(shows(search, "Cable 3x2.5"));
        assertEquals("cable", backend.lastCall("SearchProducts").params.get("search"));
        // The reply's price 12.5 is shown with two decimals.
        assertTrue(shows(search, "12.50"));

        // the product's picture opens full screen
        ImageView picture = search.findViewById(R.id.image);
        // The image loads in the background, so the tap waits for both a drawable and a click
        // listener.
        waitUntil(() -> picture.getDrawable() != null && picture.hasOnClickListeners());
        picture.performClick();
        FullScreenImageActivity full = follow(FullScreenImageActivity.class);
        assertNotNull(((ImageView) full.findViewById(R.id.fullscreenimage)).getDrawable());

        tapRow(search.findViewById(R.id.productsearch_listview), "Cable 3x1.5");
        returnTo(rowScreen, searchIntent, search);
        assertEquals("Cable 3x1.5", text(row, R.id.freetext));
        assertEquals("12.50", text(row, R.id.price));
        // Picking the product asks GetProductStockInfo for 7001. The stock field fills with a name
        // and an amount only once that answer arrives.
        waitUntil(() -> text(row, R.id.txt_storage_loc).equals("Main stock (120)"));
        assertEquals("7001", backend.lastCall("GetProductStockInfo").params.get("productId"));

        // another stock is chosen
        tapInput(row, R.id.txt_storage_loc);
        // Choosing the van stock in the dialog also fills its shelf place, Box 2.
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_edit_order), "Van (8)");
        assertEquals("Box 2", text(row, R.id.txt_shelf_place));

        ((v4_UserInput) row.findViewById(R.id.quantity)).setText("3");
        tapButton(row, R.id.save);
        waitUntil(() -> backend.lastCall("SaveOrderRow") != null);
        Map<String, String> sent = backend.lastCall("SaveOrderRow").params;
        assertEquals("5001", sent.get("orderId"));
        assertEquals("0", sent.get("orderRowId"));
        assertEquals("7001", sent.get("productId"));
        // quantity is sent as 3.0, and amount as 12.5 rather than the shown 12.50.
        assertEquals("3.0", sent.get("quantity"));
        assertEquals("12.5", sent.get("amount"));
        assertEquals("2", sent.get("stockId"));
        waitUntil(() -> row.getString(R.string.editorderrow_savingorderrowfinish).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addArticleFromWholesalerPrices() {
        ActivityController<EditOrderRowActivity> rowScreen = addArticle();
        EditOrderRowActivity row = rowScreen.get();
        // This button switches the search to wholesaler products before the search runs.
        tapButton(row, R.id.btn_search_external);
        ((v4_UserInput) row.findViewById(R.id.editorderrow_search_input)).setText("outlet");
        tapButton(row, R.id.editorderrow_search_button);
        Intent externalIntent = nextStartedActivity();
        // The external search is kept as a controller because it has to be resumed after the price
        // screen finishes.
        ActivityController<ExternalProductSearchActivity> externalScreen = launchFor(ExternalProductSearchActivity.class, externalIntent);
        ExternalProductSearchActivity external = externalScreen.get();
        assertTrue(shows(external, "Socket outlet 1-way, white"));
        assertEquals("outlet", backend.lastCall("SearchExternalProducts").params.get("search"));

        tapRow(external.findViewById(R.id.productlist), "Socket outlet 2-way, white");
        ExternalProductPriceSearchActivity prices = follow(ExternalProductPriceSearchActivity.class);
        assertTrue(shows(prices, "Nordic El-Supply AB"));
        assertTrue(shows(prices, "94.50"));
        assertEquals("7101", backend.lastCall("SearchExternalProductPrices").params.get("sysProductId"));
        tapRow(prices.findViewById(R.id.pricelist), "Nordic El-Supply AB");
        // Tapping a supplier fetches the product with wholesaler id 2 and then finishes the price
        // screen.
        waitUntil(prices::isFinishing);
        assertEquals("2", backend.lastCall("GetInvoiceProductFromSys").params.get("sysWholeSellerId"));

        // Pausing and resuming lets the external search act on the price choice. returnTo then
        // requires that it has finished.
        externalScreen.pause().resume();
        returnTo(rowScreen, externalIntent, external);
        assertEquals("Socket outlet", text(row, R.id.editorderrow_search_input));
        // The row takes 89.50, not the 94.50 shown in the price list.
        assertEquals("89.50", text(row, R.id.price));
        ((v4_UserInput) row.findViewById(R.id.quantity)).setText("2");
        tapButton(row, R.id.save);
        waitUntil(() -> backend.lastCall("SaveOrderRow") != null);
        assertEquals("7002", backend.lastCall("SaveOrderRow").params.get("productId"));
        assertEquals("89.5", backend.lastCall("SaveOrderRow").params.get("amount"));
    }

    @Test
    public void scannedBarcodeFindsTheProduct() throws Exception {
        // Camera permission is granted before the row screen opens so the scanner can start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<EditOrderRowActivity> rowScreen = addArticle();
        EditOrderRowActivity row = rowScreen.get();
        tapToolbarItem(row, 0);

        // the camera's frames reach the detector, which hands what it reads to the screen's processor
        Field detectorField = EditOrderRowActivity.class.getDeclaredField("barcodeDetector");
        detectorField.setAccessible(true);
        Detector<?> detector = (Detector<?>) detectorField.get(row);
        // The processor is set after the scanner opens, so the test waits for it.
        waitUntil(() -> processorOf(detector) != null);
        Detector.Processor<Barcode> processor = processorOf(detector);
        assertNotNull("the scanner has no processor", processor);
        Barcode barcode = new Barcode();
        barcode.displayValue = "7310001000011";
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, barcode);
        backend.answerNext("SearchProducts", "<Products><Product><ProductId>7001</ProductId><ProductNr>EL-100</ProductNr><Name>Cable 3x1.5</Name><Price>12.5</Price><Unit>m</Unit><Url></Url><IsImported>false</IsImported></Product></Products>");
        // The same code is fed in six frames. assertNull checks lastCall only for frames 0 to 4,
        // so no search may go out before the sixth; the wait below then expects one.
        for (int frame = 0; frame < 6; frame++) {
            processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
            assertNull("searched before the code was read steadily", frame < 5 ? backend.lastCall("SearchProducts") : null);
        }
        waitUntil(() -> backend.lastCall("SearchProducts") != null);
        assertEquals("7310001000011", backend.lastCall("SearchProducts").params.get("search"));
        waitUntil(() -> text(row, R.id.freetext).equals("Cable 3x1.5"));
        assertEquals("7310001000011", text(row, R.id.editorderrow_search_input));
        assertEquals("12.50", text(row, R.id.price));
    }

    @SuppressWarnings("unchecked")
    private static Detector.Processor<Barcode> processorOf(Detector<?> detector) {
        try {
            for (Field f : Detector.class.getDeclaredFields())
                if (f.getType() == Detector.Processor.class) {
                    f.setAccessible(true);
                    return (Detector.Processor<Barcode>) f.get(detector);
                }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    @Test
    public void postingWithoutAConnectionShowsTheNetworkError() {
        EditOrderRowActivity row = cableRow();
        // With no active network, the posting screen still opens and the generic network error is
        // expected as a toast.
        goOffline();
        tapToolbarItem(row, 0);
        follow(PostingActivity.class);
        assertTrue(toasted(app.getString(R.string.generic_networkerror)));
    }

    @Test
    public void accountPostingOfARow() {
        EditOrderRowActivity row = cableRow();
        // The existing row's quantity 50 is shown with two decimals.
        assertEquals("50.00", text(row, R.id.quantity));
        tapToolbarItem(row, 0);
        PostingActivity posting = follow(PostingActivity.class);
        assertTrue(shows(posting, "Cost centre"));
        assertTrue(shows(posting, "20"));
        assertEquals("5101", backend.lastCall("GetOrderRowAccounts").params.get("orderRowId"));

        tapRow(posting.findViewById(R.id.postinglist), "Cost centre");
        Dialog dialog = latestDialog();
        EditText account = find(dialog.getWindow().getDecorView(), EditText.class);
        account.setText("30");
        // The new account 30 replaces the cost centre's account. Saving then finishes the posting
        // screen once SaveOrderRow is sent.
        press(DialogInterface.BUTTON_POSITIVE);
        posting.findViewById(R.id.save_btn).performClick();
        waitUntil(posting::isFinishing);
        Map<String, String> sent = backend.lastCall("SaveOrderRow").params;
        assertEquals("5101", sent.get("orderRowId"));
        assertEquals("7001", sent.get("productId"));
        // Entries are joined by [##], and each entry's two parts by [#]: 1 with 4010, then 2 with
        // the new 30.
        assertEquals("1[#]4010[##]2[#]30", sent.get("accounts"));
    }

    @Test
    public void addTextRow() {
        OrderDetailsActivity details = openOrder();
        menu(details, 0, details.getString(R.string.menu_createtextrow));
        EditTextRowActivity textRow = follow(EditTextRowActivity.class);
        tapButton(textRow, R.id.edittextrow_save_btn);
        // Saving with empty free text only shows a toast; SaveOrderRow is never called.
        assertEquals(textRow.getString(R.string.edittextrow_freetextempty), ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastCall("SaveOrderRow"));

        ((v4_UserInput) textRow.findViewById(R.id.freetext)).setText("Bring a ladder.");
        tapButton(textRow, R.id.edittextrow_save_btn);
        // A successful save shows a dialog, and its negative button then closes the screen.
        assertTrue(dialogShows(textRow.getString(R.string.edittextrow_savingtextrowfinish)));
        Map<String, String> sent = backend.lastCall("SaveOrderRow").params;
        assertEquals("5001", sent.get("orderId"));
        assertEquals("0", sent.get("orderRowId"));
        assertEquals("Bring a ladder.", sent.get("text"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(textRow.isFinishing());
    }
}
