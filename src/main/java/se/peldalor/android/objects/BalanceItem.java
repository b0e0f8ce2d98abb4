/*
 * A name and value pair of strings, both empty rather than null by default.
 */
package se.peldalor.android.objects;

public class BalanceItem {

    public String mName;
    public String mValue;

    public BalanceItem(){
        mName = "";
        mValue = "";
    }
}
