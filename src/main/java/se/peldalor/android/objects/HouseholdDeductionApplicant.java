/*
 * Serializable record of one deduction applicant's id and text details. The constructor sets the
 * id to 0 and every string to empty, so no field starts as null.
 */
package se.peldalor.android.objects;

import java.io.Serializable;

public class HouseholdDeductionApplicant implements Serializable {
    public int mApplicantId;
    public String mApplicantPropertyLbl;
    public String mApplicantSocialSecNr;
    public String mApplicantName;
    public String mApplicantApartmentNr;
    public String mApplicantOrgNr;

    public HouseholdDeductionApplicant() {
        mApplicantId = 0;
        mApplicantPropertyLbl = "";
        mApplicantSocialSecNr = "";
        mApplicantName = "";
        mApplicantApartmentNr = "";
        mApplicantOrgNr = "";
    }
}
