package se.peldalor.android.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.CustomersActivity;
import se.peldalor.android.EditCustomerActivity;
import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.R;
import se.peldalor.android.v4_widgets.v4_Search;

/** Customer list (module 4): grid with field settings, local search, opening a card. */
public class CustomersTest extends AppTestBase {

    @Test
    public void listFiltersLocallyAndOpensTheTappedCustomer() {
        CustomersActivity customers = signIn(4, CustomersActivity.class);
        assertTrue(shows(customers, "Acme Bygg AB"));
        assertTrue(shows(customers, "Nordic Fastigheter AB"));
        assertTrue(shows(customers, "Customer no.: 2001"));
        ListView list = customers.findViewById(R.id.customers_list);
        assertEquals(3, list.getAdapter().getCount());

        ((v4_Search) customers.findViewById(R.id.customers_search)).setText("göteborg");
        // The search filters in the app: no request is checked for, and "göteborg" leaves only
        // Nordic Fastigheter AB.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(shows(customers, "Nordic Fastigheter AB"));

        // The row position is one of the filtered list.
        list.performItemClick(null, 0, 0);
        Intent card = nextStartedActivity();
        assertEquals(EditCustomerActivity.class.getName(), card.getComponent().getClassName());
        // Position 0 of the filtered list is Nordic Fastigheter AB, id 2002, and not the first row
        // of the full list.
        assertEquals(2002, card.getIntExtra("CustomerId", 0));

        ((v4_Search) customers.findViewById(R.id.customers_search)).setText("  ");
        // A search of only spaces counts as empty and brings all three back.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void serverFailureTextIsShown() {
        backend.refuseNext("GetCustomersGrid", "Customer register locked");
        CustomersActivity customers = signIn(4, CustomersActivity.class);
        waitUntil(() -> "Customer register locked".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Customer register locked", ShadowToast.getTextOfLatestToast());
        // After the refusal, the list stays empty.
        assertEquals(0, ((ListView) customers.findViewById(R.id.customers_list)).getAdapter().getCount());
    }

    @Test
    public void expiredSessionOpensTheLogin() {
        // The field settings come before the grid; failing them with 406 opens login selection.
        backend.failNext("GetCustomerGridFieldSettings", 406);
        signIn(4, CustomersActivity.class);
        Intent next = nextStartedActivity();
        assertEquals(LoginSelectionActivity.class.getName(), next.getComponent().getClassName());
        // The grid is never asked for once the settings failed.
        assertTrue(backend.calls().stream().noneMatch(c -> c.operation.equals("GetCustomersGrid")));
    }
}
