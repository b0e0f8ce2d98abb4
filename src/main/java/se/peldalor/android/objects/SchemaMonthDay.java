/*
 * One cell of a month grid: the day number, whether it is today or in the shown month, and the
 * week label text.
 */
package se.peldalor.android.objects;

public class SchemaMonthDay {
	public int mDay;
	public boolean mIsToday;
	public boolean mIsThisMonth;
	public String mWeekText;

	public SchemaMonthDay(int day, boolean isToday, boolean isThisMonth, String weekText) {
		mDay = day;
		mIsToday = isToday;
		mIsThisMonth = isThisMonth;
		mWeekText = weekText;
	}
}
