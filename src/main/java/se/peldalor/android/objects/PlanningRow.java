/*
 * Holds one planning row (shift type, start and stop dates, estimated and remaining time, and
 * priority) and implements Parcelable, so it can be written to and rebuilt from an Android Parcel.
 * writeToParcel and readFromParcel handle the seven fields in the same order, and CREATOR rebuilds
 * instances through the Parcel constructor. The getters and setters only read and write the public
 * fields.
 */
package se.peldalor.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class PlanningRow implements Parcelable {
    public int mShiftTypeId;
    public String mShiftTypeName;
    public String mStartDate;
    public String mStopDate;
    public int mEstimatedTime;
    public int mRemainingTime;
    public String mPriority;

    /**
     * Package-private, so code outside this package cannot create an empty row this way.
     */
    PlanningRow() {
        mShiftTypeId = 0;
        mShiftTypeName = "";
        mStartDate = "";
        mStopDate = "";
        mEstimatedTime = 0;
        mRemainingTime = 0;
        mPriority = "";
    }

    public PlanningRow(Parcel source) {
        this.readFromParcel(source);

    }

    /**
     * Reads must follow writeToParcel exactly: an int, three strings, two ints, then a string.
     * Changing the order on only one side shifts every later read, so fields after the change
     * would get values written for other fields.
     */
    private void readFromParcel(Parcel source) {
        mShiftTypeId = source.readInt();
        mShiftTypeName = source.readString();
        mStartDate = source.readString();
        mStopDate = source.readString();
        mEstimatedTime = source.readInt();
        mRemainingTime = source.readInt();
        mPriority = source.readString();

    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(mShiftTypeId);
        dest.writeString(mShiftTypeName);
        dest.writeString(mStartDate);
        dest.writeString(mStopDate);
        dest.writeInt(mEstimatedTime);
        dest.writeInt(mRemainingTime);
        dest.writeString(mPriority);
    }

    /**
     * Parcelable needs this public static CREATOR field; newArray only allocates an array of nulls
     * of the requested size.
     */
    public static final Parcelable.Creator<PlanningRow> CREATOR = new Parcelable.Creator<PlanningRow>() {
        public PlanningRow createFromParcel(Parcel in) {
            return new PlanningRow(in);
        }

        public PlanningRow[] newArray(int size) {
            return new PlanningRow[size];
        }
    };

    public int getmShiftTypeId() {
        return mShiftTypeId;
    }

    public void setmShiftTypeId(int mShiftTypeId) {
        this.mShiftTypeId = mShiftTypeId;
    }

    public String getmShiftTypeName() {
        return mShiftTypeName;
    }

    public void setmShiftTypeName(String mShiftTypeName) {
        this.mShiftTypeName = mShiftTypeName;
    }

    public String getmStartDate() {
        return mStartDate;
    }

    public void setmStartDate(String mStartDate) {
        this.mStartDate = mStartDate;
    }

    public String getmStopDate() {
        return mStopDate;
    }

    public void setmStopDate(String mStopDate) {
        this.mStopDate = mStopDate;
    }

    public int getmEstimatedTime() {
        return mEstimatedTime;
    }

    public void setmEstimatedTime(int mEstimatedTime) {
        this.mEstimatedTime = mEstimatedTime;
    }

    public int getmRemainingTime() {
        return mRemainingTime;
    }

    public void setmRemainingTime(int mRemainingTime) {
        this.mRemainingTime = mRemainingTime;
    }

    public String getmPriority() {
        return mPriority;
    }

    public void setmPriority(String mPriority) {
        this.mPriority = mPriority;
    }
}
