/*
 * Pairs an integer id with a display value; toString returns only the value.
 */
package se.peldalor.android.objects;

public class MySchemaSpinnerItems {
    public int mId;
    public String mValue;

    public MySchemaSpinnerItems(int id, String value) {
        this.mId = id;
        this.mValue = value;
    }

    public String toString() {
        return mValue;
    }
}
