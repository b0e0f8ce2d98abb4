/*
 * Order id and number for a copy or move, Serializable with a fixed version id.
 */
package se.peldalor.android.objects;

import java.io.Serializable;

public class CopyMoveOrder  implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable as long as this shared constant
     * does not change.
     */
    private static final long serialVersionUID = Defines.SERIALIZABLE_COPY_MOVE_ORDER;

    public int mOrderId;
    public String mOrderNbr;

    public CopyMoveOrder() {
        mOrderId = -1;
        mOrderNbr = "";
    }

    public void setmOrderId(int mOrderId) {
        this.mOrderId = mOrderId;
    }

    public void setmOrderNbr(String mOrderNbr) {
        this.mOrderNbr = mOrderNbr;
    }
}
