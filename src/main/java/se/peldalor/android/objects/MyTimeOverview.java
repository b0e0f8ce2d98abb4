/*
 * Holds a user's time summary for one period: formatted presence, absence and standby totals,
 * expense totals, attest flags, period messages and several detail lists. The constructor sets
 * every string to empty and every list to a new empty ArrayList, so a fresh instance can be shown
 * or iterated without null checks. The nested PeriodMessage and PresenceAbsenceDetails are inner,
 * not static, classes, so each one belongs to an enclosing MyTimeOverview.
 */
package se.peldalor.android.objects;

import java.util.ArrayList;

public class MyTimeOverview {
    public String mPresenceInsideScheduleTime;
    public String mPresenceOutsideScheduleTime;
    public String mAbsenceTime;
    public String mStandbyTime;

    public int mTotalExpenseRows;
    public double mTotalExpenseAmount;

    public boolean mIsPeriodAttest;
    public boolean mShowMarkDoneButton;

    public ArrayList<PeriodMessage> mPeriodMessages;
    public ArrayList<PresenceAbsenceDetails> mPADPIST;
    public ArrayList<PresenceAbsenceDetails> mPADPOST;
    public ArrayList<PresenceAbsenceDetails> mPADAT;
    public ArrayList<PresenceAbsenceDetails> mPADST;
    public ArrayList<PresenceAbsenceDetails> mPADEXPENSES;

    public int mAbsenceRequestsCount;

    public MyTimeOverview() {
        mPresenceInsideScheduleTime = "";
        mPresenceOutsideScheduleTime = "";
        mAbsenceTime = "";
        mStandbyTime = "";
        mTotalExpenseRows = 0;
        mTotalExpenseAmount = 0;
        mIsPeriodAttest = false;
        mShowMarkDoneButton = false;

        mPeriodMessages = new ArrayList<>();
        mPADPIST = new ArrayList<>();
        mPADPOST = new ArrayList<>();
        mPADAT = new ArrayList<>();
        mPADST = new ArrayList<>();
        mPADEXPENSES = new ArrayList<>();

        mAbsenceRequestsCount = 0;
    }

    /**
     * Represents a message for the user during a period.
     */
    public class PeriodMessage {
        public boolean mIsWarn;
        public String mColor;
        public String mMessage;

        /**
         * Because PeriodMessage is a non-static inner class, creating one needs an enclosing
         * instance, as in overview.new PeriodMessage().
         */
        public PeriodMessage() {
            mIsWarn = false;
            mColor = "";
            mMessage = "";
        }
    }

    /**
     * Represents absence and presence details for a period.
     */
    public class PresenceAbsenceDetails {
        public String mId;
        public String mValue;
        public int mType;

        /**
         * As with PeriodMessage, building one needs an enclosing MyTimeOverview; mId here is a
         * string starting empty, and mType starts at 0.
         */
        public PresenceAbsenceDetails() {
            mId = "";
            mValue = "";
            mType = 0;
        }
    }
}
