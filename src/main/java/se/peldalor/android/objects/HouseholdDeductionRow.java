/*
 * Mutable record of one household deduction row, combining applicant details, an amount and a
 * deduction type id with its text.
 */
package se.peldalor.android.objects;

public class HouseholdDeductionRow {
    public int mId;
    public String mPropertyLbl;
    public String mSocialSecNr;
    public String mName;
    /**
     * A boxed Double, so it can hold null if assigned; the constructor starts it at 0.0.
     */
    public Double mAmount;
    public String mApartmentNr;
    public String mOrgNr;
    public int mHouseHoldDeductionTypeId;
    public String mHouseHoldDeductionTypeText;

    public HouseholdDeductionRow() {
        mId = 0;
        mPropertyLbl = "";
        mSocialSecNr = "";
        mName = "";
        mAmount = 0.0;
        mApartmentNr = "";
        mOrgNr = "";
        mHouseHoldDeductionTypeId = 0;
        mHouseHoldDeductionTypeText = "";
    }
}
