/*
 * One order row offered for copy or move: row id, product number, name and id, and quantity. It is
 * Serializable with a fixed version id taken from a shared constant, and each setter simply
 * assigns its field.
 */
package se.peldalor.android.objects;

import java.io.Serializable;

public class CopyMoveOrderRow implements Serializable {

    private static final long serialVersionUID = Defines.SERIALIZABLE_COPY_MOVE_ORDER_ROW;

    public int mOrderRowId;
    public String mProductNr;
    public String mProductName;
    public double mQuantity;
    public int mProductId;

    /**
     * The row id starts at -1 but the product id starts at 0, so the two unset markers differ.
     */
    public CopyMoveOrderRow() {
        mOrderRowId = -1;
        mProductNr = "";
        mProductName = "";
        mQuantity = 0;
        mProductId = 0;
    }

    public void setmOrderRowId(int mOrderRowId) {
        this.mOrderRowId = mOrderRowId;
    }

    public void setmProductNr(String mProductNr) {
        this.mProductNr = mProductNr;
    }

    public void setmProductName(String mProductName) {
        this.mProductName = mProductName;
    }

    public void setmQuantity(double mQuantity) {
        this.mQuantity = mQuantity;
    }

    public void setmProductId(int mProductId) {
        this.mProductId = mProductId;
    }
}
