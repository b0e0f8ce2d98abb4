/*
 * Covers the price spreads screen and the time-stamp terminal module. A search sends its text to
 * the backend and lists the matching products. Clicking a product opens the prices per wholesaler
 * for its product id, and an empty search is refused with a toast before any call is made. For
 * terminals, the answer to GetTimeTerminalsForUser decides the outcome: no terminal gives a toast,
 * one opens its address in a browser, and several open the terminals list.
 */
package se.peldalor.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.CustomersActivity;
import se.peldalor.android.ExternalProductPriceSearchActivity;
import se.peldalor.android.ExternalProductsDemoActivity;
import se.peldalor.android.R;
import se.peldalor.android.TimeStampTerminalsActivity;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Utility;

/** Price spreads (14): search, then prices per wholesaler; time-stamp terminals (22): none, one, several. */
public class PricesAndTerminalsTest extends AppTestBase {

    private ExternalProductsDemoActivity priceSpreads() {
        return signIn(Defines.ModuleExternalProducts, ExternalProductsDemoActivity.class);
    }

    private static void search(ExternalProductsDemoActivity screen, String text) {
        EditText field = screen.findViewById(R.id.search_input_et);
        field.setText(text);
        // Firing the IME search action on the field, as the keyboard's search key would, is what
        // starts the search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void priceSpreadsSearchThenPricesPerWholesaler() {
        ExternalProductsDemoActivity screen = priceSpreads();
        search(screen, "socket");
        assertTrue(shows(screen, "Socket outlet 1-way, white"));
        assertEquals("socket", backend.lastCall("SearchExternalProductsDemo").params.get("search"));

        ListView list = screen.findViewById(R.id.productlist_demo);
        // Clicks position 0 with id 0, the first product found.
        list.performItemClick(null, 0, 0);
        ExternalProductPriceSearchActivity prices = follow(ExternalProductPriceSearchActivity.class);
        assertTrue(shows(prices, "Demo Grossist AB"));
        assertTrue(shows(prices, "Nordic El-Supply AB"));
        assertTrue(shows(prices, "89"));
        assertEquals("7101", backend.lastCall("SearchExternalProductPricesDemo").params.get("sysProductId"));
    }

    @Test
    public void priceSpreadsEmptySearchIsRefused() {
        ExternalProductsDemoActivity screen = priceSpreads();
        search(screen, "");
        assertEquals(screen.getString(R.string.externalproductsearch_searchempty), ShadowToast.getTextOfLatestToast());
        // No search call may reach the backend for an empty text.
        assertNull(backend.lastCall("SearchExternalProductsDemo"));
    }

    @Test
    public void terminalsNoneOneOrSeveral() {
        CustomersActivity customers = signIn(Defines.ModuleCustomers, CustomersActivity.class);

        // An empty StampTerminals element means the user has no terminal.
        backend.answerNext("GetTimeTerminalsForUser", "<StampTerminals></StampTerminals>");
        Utility.goToModuleId(customers, Defines.ModuleTimeStampTerminal, false);
        String none = customers.getString(R.string.timestamp_no_terminals_found);
        waitUntil(() -> none.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(none, ShadowToast.getTextOfLatestToast());

        backend.answerNext("GetTimeTerminalsForUser", "<StampTerminals><StampTerminal><TerminalName>Main entrance</TerminalName>"
                + "<TerminalUrlStr>https://example.com/terminal/1</TerminalUrlStr></StampTerminal></StampTerminals>");
        Utility.goToModuleId(customers, Defines.ModuleTimeStampTerminal, false);
        // With a single terminal no list screen opens; the next started activity is the view
        // intent for its address.
        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/terminal/1", browser.getDataString());

        // Nothing is queued this time, so the backend's usual answer is used, which the assertions
        // show holds at least two terminals.
        Utility.goToModuleId(customers, Defines.ModuleTimeStampTerminal, false);
        TimeStampTerminalsActivity terminals = follow(TimeStampTerminalsActivity.class);
        assertTrue(shows(terminals, "Main entrance"));
        assertTrue(shows(terminals, "Warehouse"));
    }
}
