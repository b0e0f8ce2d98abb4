/*
 * Holds an account's order, name and id as strings, each starting empty.
 */
package se.peldalor.android.objects;

public class OrderRowAccount {
    public String mAccountOrder;
    public String mName;
    public String mAccountId;

    public OrderRowAccount() {
        mAccountOrder = "";
        mName = "";
        mAccountId = "";
    }
}
