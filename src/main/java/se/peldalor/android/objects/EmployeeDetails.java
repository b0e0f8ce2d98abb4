/*
 * Holds one employee's contact details in public mutable fields. They are grouped as identity,
 * postal address, mobile, email and two closest-relative slots, each slot having an id, a value, a
 * name, a relation and a secret flag. The constructor sets every string to an empty string and
 * both secret flags to false. A new instance can therefore be read without null checks until code
 * assigns a field.
 */
package se.peldalor.android.objects;

/**
 * data holder for employee detailed data
 */
public class EmployeeDetails {

    public String mId;
    public String mNr;
    public String mFirstName;
    public String mLastName;

    public String mAddressId;
    public String mAddress;
    public String mPostalCode;
    public String mPostalAddress;

    public String mMobileId;
    public String mMobile;

    public String mEmailId;
    public String mEmail;

    public String mClosestRelativeOneId;
    public String mClosestRelativeOne;
    public String mClosestRelativeOneName;
    public String mClosestRelativeOneRelation;
    public boolean mClosestRelativeOneIsSecret;

    public String mClosestRelativeTwoId;
    public String mClosestRelativeTwo;
    public String mClosestRelativeTwoName;
    public String mClosestRelativeTwoRelation;
    public boolean mClosestRelativeTwoIsSecret;

    public EmployeeDetails() {
        mId = "";
        mNr = "";
        mFirstName = "";
        mLastName = "";

        mAddressId = "";
        mAddress = "";
        mPostalCode = "";
        mPostalAddress = "";

        mMobileId = "";
        mMobile = "";

        mEmailId = "";
        mEmail = "";

        mClosestRelativeOneId = "";
        mClosestRelativeOne = "";
        mClosestRelativeOneName = "";
        mClosestRelativeOneRelation = "";
        mClosestRelativeOneIsSecret = false;
        mClosestRelativeTwoId = "";
        mClosestRelativeTwo = "";
        mClosestRelativeTwoName = "";
        mClosestRelativeTwoRelation = "";
        mClosestRelativeTwoIsSecret = false;
    }

}
