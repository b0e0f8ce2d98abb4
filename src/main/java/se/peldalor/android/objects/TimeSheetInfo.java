/*
 * Plain holder for the summary of a week's time sheet. For each weekday and for the whole week it
 * keeps work and invoice sums, the schedule, and the work and invoice differences, along with an
 * expenses flag and count. All day and week values are preformatted strings that start empty, so
 * nothing here adds them up or checks them.
 */
package se.peldalor.android.objects;

public class TimeSheetInfo {
	public TimeSheetInfo() {
		mShowExpenses=false;mExpensesCount=0;
		mMonSumInv="";mMonSumWork="";mMonSchedule="";mMonDiffInv="";mMonDiffWork="";
		mTueSumInv="";mTueSumWork="";mTueSchedule="";mTueDiffInv="";mTueDiffWork="";
		mWedSumInv="";mWedSumWork="";mWedSchedule="";mWedDiffInv="";mWedDiffWork="";
		mThuSumInv="";mThuSumWork="";mThuSchedule="";mThuDiffInv="";mThuDiffWork="";
		mFriSumInv="";mFriSumWork="";mFriSchedule="";mFriDiffInv="";mFriDiffWork="";
		mSatSumInv="";mSatSumWork="";mSatSchedule="";mSatDiffInv="";mSatDiffWork="";
		mSunSumInv="";mSunSumWork="";mSunSchedule="";mSunDiffInv="";mSunDiffWork="";
		mWeekSumInv="";mWeekSumWork="";mWeekSumSchedule="";mWeekSumDiffInv="";mWeekSumDiffWork="";
	}
	
	public boolean mShowExpenses;
	public int mExpensesCount;
	/**
	 * Every weekday has the same five fields in the same order: work sum, invoice sum, schedule,
	 * work difference and invoice difference.
	 */
	public String mMonSumWork;
	public String mMonSumInv;
	public String mMonSchedule;
	public String mMonDiffWork;
	public String mMonDiffInv;
	public String mTueSumWork;
	public String mTueSumInv;
	public String mTueSchedule;
	public String mTueDiffWork;
	public String mTueDiffInv;
	public String mWedSumWork;
	public String mWedSumInv;
	public String mWedSchedule;
	public String mWedDiffWork;
	public String mWedDiffInv;
	public String mThuSumWork;
	public String mThuSumInv;
	public String mThuSchedule;
	public String mThuDiffWork;
	public String mThuDiffInv;
	public String mFriSumWork;
	public String mFriSumInv;
	public String mFriSchedule;
	public String mFriDiffWork;
	public String mFriDiffInv;
	public String mSatSumWork;
	public String mSatSumInv;
	public String mSatSchedule;
	public String mSatDiffWork;
	public String mSatDiffInv;
	public String mSunSumWork;
	public String mSunSumInv;
	public String mSunSchedule;
	public String mSunDiffWork;
	public String mSunDiffInv;
	/**
	 * The week fields carry Sum in all five names, including schedule and differences, unlike the
	 * matching day fields such as mMonSchedule and mMonDiffWork.
	 */
	public String mWeekSumWork;
	public String mWeekSumInv;	
	public String mWeekSumSchedule;
	public String mWeekSumDiffWork;
	public String mWeekSumDiffInv;
}
