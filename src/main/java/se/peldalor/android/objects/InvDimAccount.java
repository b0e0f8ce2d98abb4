/*
 * Holds an account's id, name, number and dimension number; the constructor sets the id to 0 and
 * makes every string empty.
 */
package se.peldalor.android.objects;

public class InvDimAccount {

    public int mAccId;
    public String mAccName;
    public String mAccNr;
    public String mDimNr;

    public InvDimAccount() {
        super();
        mAccId = 0;
        mAccName = "";
        mAccNr = "";
        mDimNr = "";
    }
}
