package se.peldalor.android.orders;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.R;

public class OrderDetailsTest extends OrdersTestBase {

    @Test
    public void detailsShowHeadAndRows() {
        OrderDetailsActivity details = openOrder();
        assertTrue(shows(details, "Replace the socket outlets"));
        tapGroup(details, R.id.customlist, "Articles");
        System.out.println("TEXTS\n" + texts(details));
        assertTrue(shows(details, "Cable 3x1.5"));
        assertTrue(shows(details, "Socket outlet"));
    }
}
