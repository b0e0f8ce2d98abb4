/*
 * Holds an order type id and name behind getters and setters; getName returns an empty string when
 * the name has been set to null.
 */
package se.peldalor.android.objects;

public class OrderType {
    private int mOrderTypeId;
    private String mOrderTypeName;

    public OrderType() {
        mOrderTypeId = 0;
        mOrderTypeName = "";
    }

    public void setId(int id) {
        mOrderTypeId = id;
    }

    public int getId() {
        return mOrderTypeId;
    }

    public void setName(String name) {
        mOrderTypeName = name;
    }

    public String getName() {
        return mOrderTypeName != null ? mOrderTypeName : "";
    }
}
