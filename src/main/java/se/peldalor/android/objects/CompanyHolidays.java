/*
 * Wraps a package-private list of holiday strings that is empty on creation.
 */
package se.peldalor.android.objects;

import java.util.ArrayList;

public class CompanyHolidays {
	
	ArrayList<String> Holiday;
	
	public CompanyHolidays() {
		Holiday = new ArrayList<String>();
	}
}
