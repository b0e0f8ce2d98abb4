/*
 * Holds one shift assigned to an order: priority, order id and number, customer, project,
 * description, estimated and remaining time, shift and shift type, and start and stop.
 */
package se.peldalor.android.objects;

public class OrderShiftAssignment {
    public int mPriority;
    public int mOrderId;
    public int mOrderNr;
    public String mCustomer;
    public String mProject;
    public String mDesc;
    public int mEstimatedTime;
    public int mRemainingTime;
    public int mShiftId;
    public int mShiftTypeId;
    public String mShiftTypeName;
    public String mStart;
    public String mStop;
    public boolean mShiftTypeIsMandatory;

    public OrderShiftAssignment() {
        mPriority = 0;
        mOrderId = -1;
        mOrderNr = -1;
        // Unlike most types here, the text fields start null rather than empty, so callers must
        // check for null before using them.
        mCustomer = null;
        mProject = null;
        mDesc = null;
        mEstimatedTime = -1;
        mRemainingTime = -1;
        mShiftId = -1;
        mShiftTypeId = -1;
        mShiftTypeName = null;
        mStart = null;
        mStop = null;
        mShiftTypeIsMandatory = false;
    }
}
