/*
 * Robolectric tests of the order list screen, each signing in as user 1 and driving it as a user
 * would: search, the sort popup, swiping a row to star it, the toolbar and switch filters, a
 * launch from a push payload and two backend failures. They check the rows shown, read through
 * customers() in screen order, and the parameters of the latest GetOrdersGrid request the backend
 * recorded. Failures are primed on the backend before sign-in, so they hit the list's first load.
 */
package se.peldalor.android.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.OrdersActivity;
import se.peldalor.android.R;
import se.peldalor.android.SplashScreenActivity;
import se.peldalor.android.objects.Utility;

public class OrdersListTest extends OrdersTestBase {

    /** The customers of the rows the list shows, top to bottom. */
    private List<String> customers(OrdersActivity orders) {
        // Only rows laid out as child views are read, so all rows must fit on screen, which the
        // tall screen of the base class allows. The "Customer: " label is stripped so the result
        // compares with plain names.
        ListView list = orders.findViewById(R.id.orderlist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.orders_row_header_customername)).getText().toString().replace("Customer: ", ""));
        return names;
    }

    @Test
    public void listSearchSortAndFavourite() {
        OrdersActivity orders = signIn(1, OrdersActivity.class);
        assertTrue(shows(orders, "Lund Elservice"));
        // The default order is Acme Bygg, Nordic Fastigheter, Lund Elservice.
        assertEquals(List.of("Acme Bygg AB", "Nordic Fastigheter AB", "Lund Elservice"), customers(orders));

        // search: the list keeps the orders whose fields hold the text
        ((TextView) orders.findViewById(R.id.orders_search).findViewById(R.id.search_input_et)).setText("göteborg");
        // The filter is applied after the text changes, so the test waits for a single row before
        // checking that it is Nordic's.
        waitUntil(() -> customers(orders).size() == 1);
        assertEquals(List.of("Nordic Fastigheter AB"), customers(orders));
        ((TextView) orders.findViewById(R.id.orders_search).findViewById(R.id.search_input_et)).setText("");

        // sort: customer, descending
        orders.findViewById(R.id.orders_sort).findViewById(R.id.sorting_root).performClick();
        // The search was cleared first so that all three orders get sorted. The option is picked
        // by its title through the listener the popup shadow records, so the position of the entry
        // in the menu does not matter.
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++)
            if (popup.getMenu().getItem(i).getTitle().toString().equals(orders.getString(R.string.sorting_customer_desc)))
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
        waitUntil(() -> customers(orders).get(0).equals("Nordic Fastigheter AB"));
        assertEquals(List.of("Nordic Fastigheter AB", "Lund Elservice", "Acme Bygg AB"), customers(orders));

        // favourite: back on the default sort, a starred order comes first and is remembered
        orders.findViewById(R.id.orders_sort).findViewById(R.id.sorting_root).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        // Entry 0 brings back Acme, Nordic, Lund, so child 2 below is Lund's row.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        waitUntil(() -> customers(orders).get(0).equals("Acme Bygg AB"));
        View lund = ((ListView) orders.findViewById(R.id.orderlist)).getChildAt(2);
        swipeLeft(lund.findViewById(R.id.orders_row_header));
        // Lets the swipe finish on the main looper before the revealed favourite button is tapped.
        settle();
        lund.findViewById(R.id.swipe_favourite_img).performClick();
        waitUntil(() -> customers(orders).get(0).equals("Lund Elservice"));
        // The starred order moves to the top and the other two keep their default order.
        assertEquals(List.of("Lund Elservice", "Acme Bygg AB", "Nordic Fastigheter AB"), customers(orders));
        // The star outlives the screen in shared preferences, whose entry holds the order id 5003.
        assertEquals("5003", app.getSharedPreferences("OrderDetailsFavourites", 0).getString("OrderDetailsFavourites110010", ""));
    }

    @Test
    public void myOrdersAndMarkedReadyToggles() {
        OrdersActivity orders = signIn(1, OrdersActivity.class);
        assertTrue(shows(orders, "Lund Elservice"));
        // The first load asks for all orders, not only the user's, and hides orders marked ready.
        assertEquals("false", backend.lastCall("GetOrdersGrid").params.get("showMyOrders"));
        assertEquals("true", backend.lastCall("GetOrdersGrid").params.get("hideStatusOrderReady"));

        // Toolbar item 1 holds the my-orders entry, and choosing it reloads the list with
        // showMyOrders true. Afterwards the same menu offers show-all-orders instead.
        tapToolbarItem(orders, 1);
        tap(orders, orders.getString(R.string.orders_showmyorders));
        waitUntil(() -> "true".equals(backend.lastCall("GetOrdersGrid").params.get("showMyOrders")));
        assertEquals("true", backend.lastCall("GetOrdersGrid").params.get("showMyOrders"));
        tapToolbarItem(orders, 1);
        assertTrue(shows(orders, orders.getString(R.string.orders_showallorders)));

        ((SwitchCompat) orders.findViewById(R.id.orders_show_orders_done_switch)).performClick();
        waitUntil(() -> "false".equals(backend.lastCall("GetOrdersGrid").params.get("hideStatusOrderReady")));
        assertEquals("false", backend.lastCall("GetOrdersGrid").params.get("hideStatusOrderReady"));
    }

    @Test
    public void pushedOrderOpensDirectly() {
        storeSession(1);
        // The "data.order" extra carries the pushed order's id as a string, as a push payload
        // would.
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class).putExtra("data.order", "5002")).setup();
        follow(OrdersActivity.class);
        Intent next = nextStartedActivity();
        // The list opens the order at once and passes the id as an int extra.
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5002, next.getIntExtra("OrderId", 0));
        // Afterwards getPushOrder returns -1 rather than 5002, so the pushed id is not kept.
        assertEquals(-1, Utility.getPushOrder(app));
    }

    @Test
    public void serverFailureTextIsShown() {
        // The server's own refusal text is what the toast must show.
        backend.refuseNext("GetOrdersGrid", "The order register is locked");
        OrdersActivity orders = signIn(1, OrdersActivity.class);
        waitUntil(() -> "The order register is locked".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The order register is locked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredSessionOpensLogin() {
        // A 406 status on the list request sends the app to the login selection screen, and follow
        // checks that this is the next started activity.
        backend.failNext("GetOrdersGrid", 406);
        signIn(1, OrdersActivity.class);
        follow(LoginSelectionActivity.class);
    }
}
