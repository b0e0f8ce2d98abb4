/*
 * Plain holder for one deviation cause, with its id, its name, a default time code id and seven
 * flags. The flags start false and both ids start at -1.
 */
package se.peldalor.android.objects;

public class TimeRegistrationDeviationCause {
	public TimeRegistrationDeviationCause() {
		mDeviationCauseId=-1;mDeviationCauseName="";mVP=false;mOWH=false;mIsPresence=false;mIsAbsence=false;
		mNotChargeable=false;mSelectChild=false;mMandatoryTime=false;mDefaultTimeCodeId=-1;
	}
	
	public int mDeviationCauseId;
	public String mDeviationCauseName;
	public boolean mVP;
	public boolean mOWH;
	/**
	 * mIsPresence and mIsAbsence are separate fields, and nothing here keeps them from both being
	 * true.
	 */
	public boolean mIsPresence;
	public boolean mIsAbsence;
	public boolean mNotChargeable;
	public boolean mSelectChild;
	public boolean mMandatoryTime;
	public int mDefaultTimeCodeId;
}
