package se.peldalor.android.objects;

/**
 * A deviation cause as used by time blocks. An id of -1 and an empty name mean unset, and every
 * flag defaults to false.
 */
public class DeviationCause {
	
	/** DeviationCauseId - Deviation cause id field (int). */
	public int mDeviationCauseId = -1;
	
	/** DeviationCauseName - Deviation cause name field (String). */
	public String mDeviationCauseName = "";
	
	/** mIsPresence - Deviation cause is a presence cause (bool). */
	public boolean mIsPresence = false;
	
	/** mIsAbsence - Deviation cause is an absence cause (bool). */
	public boolean mIsAbsence = false;

	/** mIsOWH - Deviation cause OWH flag (bool). */
	public boolean mIsOWH = false;

	/** mIsVP - Deviation cause VP flag (bool). */
	public boolean mIsVP = false;

	/** mSC - Deviation cause SC flag (bool). */
	public boolean mSC = false;
	
	/** mMandatoryNote - Deviation cause requires a note (bool). */
	public boolean mMandatoryNote = false;

}
