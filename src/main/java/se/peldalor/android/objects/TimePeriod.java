/*
 * Plain holder for a named time period with its start and stop dates kept as strings; the id
 * starts at -1.
 */
package se.peldalor.android.objects;

public class TimePeriod {
	public TimePeriod() {
		mTimePeriodId=-1;mName="";mDateStart="";mDateStop="";mShowAsDefault=false;
	}
	
	public int mTimePeriodId;
	public String mName;
	public String mDateStart;
	public String mDateStop;
	public boolean mShowAsDefault;	
}
