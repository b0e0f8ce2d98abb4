/*
 * Pairs a template id, starting at -1, with its name.
 */
package se.peldalor.android.objects;

public class OrderTemplate {
    public int mId;
    public String mName;

    public OrderTemplate() {
        mId = -1;
        mName = "";
    }
}
