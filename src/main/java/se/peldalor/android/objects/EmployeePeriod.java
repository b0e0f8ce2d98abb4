/*
 * Holds one employee's row for a period. The constructor stores its values unchanged, and defaults
 * are applied only when reading. Most string getters turn null into an empty string, while getAACC
 * returns its value as stored. getASC converts the stored status colour text into a colour int,
 * falling back when the text is missing or cannot be read.
 */
package se.peldalor.android.objects;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

/**
 * data holder for employee period item
 */
public class EmployeePeriod {

    private int mEmpId;
    private String mEmpName;
    private String mASC;
    private String mWS;
    private boolean mHWOS;
    private boolean mHWIS;
    private boolean mHAT;
    private boolean mHST;
    private boolean mHW;
    private boolean mHasExpense;
    private String mFirstname;
    private String mLastname;
    private String mEmpNr;
    private boolean mIA;
    private boolean mIsAttestTodo;
    private String mAACC;

    /**
     * The fifth argument is hwis and the sixth is hwos, the reverse of the field order above;
     * passing the values in field order would swap these two flags.
     */
    public EmployeePeriod(int empID, String empName, String asc, String ws, boolean hwis, boolean hwos, boolean hat, boolean hst, boolean hw, String firstname, String lastname, String empNr, boolean ia, String aacc, boolean isHasExpense, boolean isAttestTodo) {
        mEmpId = empID;
        mEmpName = empName;
        mASC = asc;
        mWS = ws;
        mHWOS = hwos;
        mHWIS = hwis;
        mHAT = hat;
        mHST = hst;
        mHW = hw;
        mFirstname = firstname;
        mLastname = lastname;
        mEmpNr = empNr;
        mIA = ia;
        mAACC = aacc;
        mHasExpense = isHasExpense;
        mIsAttestTodo = isAttestTodo;
    }

    public int getEmpId() {
        return mEmpId;
    }

    public String getEmpName() {
        return mEmpName != null ? mEmpName : "";
    }

    /**
     * A null or empty string falls back to "#FFFFFF", which gives opaque white. Text that
     * Color.parseColor cannot read is logged and yields 0, which as an ARGB int is fully
     * transparent.
     */
    public int getASC() {
        int colorCode;
        try {
            colorCode = Color.parseColor(!TextUtils.isEmpty(mASC) ? mASC : "#FFFFFF");
        } catch (Exception e) {
            Log.e("Error", "EmployeePeriod failed to parse status color");
            colorCode = 0;
        }

        return colorCode;
    }

    /**
     * Returns the stored warnings text, or an empty string when none was given.
     */
    public String getWarnings() {
        return mWS != null ? mWS : "";
    }

    public boolean getHWOS() {
        return mHWOS;
    }

    public boolean getHWIS() {
        return mHWIS;
    }

    public boolean getHAT() {
        return mHAT;
    }

    public boolean getHST() {
        return mHST;
    }

    public boolean getHasExpense() {
        return mHasExpense;
    }

    public boolean getHW() {
        return mHW;
    }

    public String getFirstname() {
        return mFirstname != null ? mFirstname : "";
    }

    public String getLastname() {
        return mLastname != null ? mLastname : "";
    }

    public String getEmpNr() {
        return mEmpNr != null ? mEmpNr : "";
    }

    public boolean getIA() {
        return mIA;
    }

    public boolean getIsAttestTodo() {
        return mIsAttestTodo;
    }

    /**
     * Unlike the other string getters, this one returns null when null was passed in.
     */
    public String getAACC() {
        return mAACC;
    }

}
