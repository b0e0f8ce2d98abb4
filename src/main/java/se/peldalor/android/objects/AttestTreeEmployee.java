/*
 * Read-only record of one employee in an attest tree: the constructor fills every field, and the
 * getters only read them, turning a null string into an empty one.
 */
package se.peldalor.android.objects;

public class AttestTreeEmployee {

    private int mId;
    private String mName;
    private String mFirstname;
    private String mLastname;
    private String mEmpNr;
    private String mAdditionalAccountIds;
    private boolean mIsAttested;
    private boolean mSelected;

    /**
     * The selected flag comes third, before the name parts, unlike the field order; isAttested is
     * the last argument.
     */
    public AttestTreeEmployee(int id, String name, boolean selected, String firstname, String lastname, String EmpNr, String additionalAccountIds, boolean isAttested) {
        mId = id;
        mName = name;
        mFirstname = firstname;
        mLastname = lastname;
        mEmpNr = EmpNr;
        mAdditionalAccountIds = additionalAccountIds;
        mIsAttested = isAttested;
        mSelected = selected;
    }

    public int getId(){
        return mId;
    }

    /**
     * A null name gives an empty string, so callers can concatenate or display it without
     * checking.
     */
    public String getName(){
        return mName!=null ? mName : "";
    }

    public String getFirstname(){
        return mFirstname!=null ? mFirstname : "";
    }

    public String getLastname(){
        return mLastname!=null ? mLastname : "";
    }

    public String getEmployeeNr(){
        return mEmpNr!=null ? mEmpNr : "";
    }

    public String getAdditionalAccountIds(){
        return mAdditionalAccountIds!=null ? mAdditionalAccountIds : "";
    }

    public boolean getIsAttested(){
        return mIsAttested;
    }

    public boolean getSelected(){
        return mSelected;
    }
}
