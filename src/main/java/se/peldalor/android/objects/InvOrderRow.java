/*
 * Serializable record linking an order id and number to its customer and project details. The
 * constructor starts ids at 0 and strings as empty rather than null.
 */
package se.peldalor.android.objects;

import java.io.Serializable;

public class InvOrderRow implements Serializable {

    public int mOrderId;
    public String mOrderNumber;
    public String mCustomerName;
    public String mCustomerNumber;
    public int mProjectId;
    public String mProjectNumber;
    public String mProjectName;

    public InvOrderRow() {
        super();
        mOrderId = 0;
        mOrderNumber = "";
        mCustomerName = "";
        mCustomerNumber = "";
        mProjectId = 0;
        mProjectNumber = "";
        mProjectName = "";
    }
}
