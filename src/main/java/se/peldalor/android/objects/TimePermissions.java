/*
 * Set of five permission flags, all fixed by the constructor and read through one getter each.
 * With no setters, changing a permission means building a new instance.
 */
package se.peldalor.android.objects;

public class TimePermissions {
	/**
	 * Arguments map in order to the five fields, and since all are booleans, a swapped pair still
	 * compiles.
	 */
	public TimePermissions(boolean editAbsRequest,boolean editAbs,boolean editExp,boolean restSched,boolean includeAdditionalEmployess) {
		mEditAbsenceRequest=editAbsRequest;mEditAbsence=editAbs;mEditExpense=editExp;
		mRestoreToSchedule=restSched;mIncludeAdditionalEmployees=includeAdditionalEmployess;
	}
	
	public boolean getEditAbsenceRequest() {
		return mEditAbsenceRequest;
	}
	public boolean getEditAbsence() {
		return mEditAbsence;	
	}
	public boolean getEditExpense() {
		return mEditExpense;
	}
	public boolean getRestoreToSchedule() {
		return mRestoreToSchedule;
	}
	public boolean getIncludeAdditionalEmployees() {
		return mIncludeAdditionalEmployees;
	}
	
	private boolean mEditAbsenceRequest;
	private boolean mEditAbsence;
	private boolean mEditExpense;
	private boolean mRestoreToSchedule;
	private boolean mIncludeAdditionalEmployees;
}
