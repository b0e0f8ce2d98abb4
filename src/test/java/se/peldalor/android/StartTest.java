/*
 * Checks that a stored session with start module 4 opens the customer list with the customer Acme
 * Bygg AB.
 */
package se.peldalor.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void storedSessionOpensTheStartModule() {
        CustomersActivity customers = signIn(4, CustomersActivity.class);
        assertTrue(shows(customers, "Acme Bygg AB"));
    }
}
