/*
 * Tests the create-order screen that is reached from the orders list. A customer is searched for
 * and picked, then a project of that customer is chosen, and creating sends SaveOrder with orderId
 * 0 and opens the new order's details. openCreateOrder waits for the template request so that
 * later steps do not run ahead of the screen's loading. tapRow clicks through the list's
 * item-click path so that the list's own listener runs. The screen is opened both with and without
 * the professional flag that openOrders takes.
 */
package se.peldalor.android.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.CreateOrderActivity;
import se.peldalor.android.EditCustomerActivity;
import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.OrdersActivity;
import se.peldalor.android.R;

public class CreateOrderTest extends OrdersTestBase {

    /**
     * Opens the screen with the professional flag set.
     */
    private CreateOrderActivity openCreateOrder() {
        return openCreateOrder(true);
    }

    private CreateOrderActivity openCreateOrder(boolean professional) {
        OrdersActivity orders = openOrders(professional);
        assertTrue(shows(orders, "Lund Elservice"));
        // The second toolbar item leads to the create-new entry.
        tapToolbarItem(orders, 1);
        tap(orders, orders.getString(R.string.orders_createnew));
        CreateOrderActivity create = follow(CreateOrderActivity.class);
        // The screen requests templates when it opens, and waiting for that call keeps later steps
        // from running ahead of it.
        waitUntil(() -> backend.lastCall("GetOrderTemplates") != null);
        return create;
    }

    /**
     * Waits until a row shows the given text, then clicks that row's position with
     * performItemClick so the list's item listener runs as it would on a tap, and lets pending
     * work settle.
     */
    private void tapRow(CreateOrderActivity create, int listId, String text) {
        ListView list = create.findViewById(listId);
        waitUntil(() -> find(list, text) != null);
        int position = list.getPositionForView(find(list, text));
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        settle();
    }

    @Test
    public void createOrderForCustomerProjectAndTemplate() {
        CreateOrderActivity create = openCreateOrder();
        // the templates arrive after the screen opens; until then the field offers only the empty one
        waitUntil(() -> {
            tapInput(create, R.id.createorder_template_input);
            if (offers("Installation"))
                return true;
            latestDialog().dismiss();
            return false;
        });
        // pick chooses from the dialog that was left open by the tap that found the entry.
        pick("Installation");
        ((se.peldalor.android.v4_widgets.v4_UserInput) create.findViewById(R.id.createorder_comment)).setText(" Replace the lights ");

        // The typed search text is sent as it is.
        search(create, R.id.createorder_search_customer, "a");
        waitUntil(() -> backend.lastCall("SearchCustomers") != null);
        assertEquals("a", backend.lastCall("SearchCustomers").params.get("search"));
        tapRow(create, R.id.customerlist, "Nordic Fastigheter AB");
        // Continue moves on to the project list, which is requested for the picked customer 2002.
        // Choosing a project and then creating sends the order.
        tapButton(create, R.id.createorder_continue_btn);
        tapRow(create, R.id.projectslist, "Service agreement");
        assertEquals("2002", backend.lastCall("GetProjectsBySearch").params.get("customerId"));
        tapButton(create, R.id.createorder_project_create_btn);

        // The new order opens in the details screen as id 5001, even though the request sent
        // orderId 0, and carries a flag marking it as just created.
        Intent next = nextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5001, next.getIntExtra("OrderId", 0));
        assertTrue(next.getBooleanExtra("OrderJustCreated", false));
        java.util.Map<String, String> sent = backend.lastCall("SaveOrder").params;
        assertEquals("0", sent.get("orderId"));
        assertEquals("2002", sent.get("customerId"));
        // The spaces around the comment are trimmed before it is sent.
        assertEquals("Replace the lights", sent.get("internalText"));
        assertEquals("3002", sent.get("projectId"));
        // The template Installation is sent as id 5902.
        assertEquals("5902", sent.get("templateId"));
    }

    @Test
    public void newCustomerIsPickedForTheOrder() {
        // Opens the screen without the professional flag.
        CreateOrderActivity create = openCreateOrder(false);
        // Creating a customer starts the customer editor, with a flag saying it was started from
        // order creation.
        tapButton(create, R.id.createorder_create_customer);
        Intent editor = nextStartedActivity();
        assertEquals(EditCustomerActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("FromCreateOrder", false));
        // the customer editor saved the new customer and hands back its id
        shadowOf(create).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("CustomerId", 2001));
        // The returned id makes the screen load that customer and show it as its name followed by
        // the id in brackets.
        waitUntil(() -> backend.lastCall("GetCustomerEdit") != null);
        assertEquals("2001", backend.lastCall("GetCustomerEdit").params.get("customerId"));
        assertTrue(shows(create, "Acme Bygg AB (2001)"));
        tapButton(create, R.id.createorder_continue_btn);
        // Continuing then searches projects for the new customer 2001.
        assertEquals("2001", backend.lastCall("GetProjectsBySearch").params.get("customerId"));
    }

    @Test
    public void createWithoutCustomerIsRefused() {
        CreateOrderActivity create = openCreateOrder();
        search(create, R.id.createorder_search_customer, "a");
        // The second tap on the same row leaves no customer chosen. The hidden continue button and
        // the refused create below both show this.
        tapRow(create, R.id.customerlist, "Acme Bygg AB");
        tapRow(create, R.id.customerlist, "Acme Bygg AB");
        assertEquals(android.view.View.GONE, create.findViewById(R.id.createorder_continue_btn).getVisibility());
        // Creating with no customer only shows a toast, and no SaveOrder request is sent.
        tapButton(create, R.id.createorder_create_btn);
        assertEquals(create.getString(R.string.createorder_customerempty), ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastCall("SaveOrder"));
    }
}
