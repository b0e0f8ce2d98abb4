/*
 * Static display helpers: converting dp to pixels with the system display metrics, formatting a
 * start and end time as zero-padded hh:mm - hh:mm, and picking a color from an hour count in bands
 * of two hours.
 */
package se.peldalor.android.objects;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class Util {

	public static float convertDpToPixel(float dp){
	    Resources resources = Resources.getSystem();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // 160 dpi is the density where one dp equals one pixel, so at 480 dpi, 10 dp gives 30 px.
	    float px = dp * (metrics.densityDpi / 160f);
	    // The result is rounded to a whole number but returned as a float.
	    return Math.round(px);
	}
	
	public static String getFormatedTime(int startHr,int startMin,int endHr,int endMin) {		
		StringBuffer sb=new StringBuffer();
			// Only values below 10 get a leading zero, so 9, 5, 17, 0 gives 09:05 - 17:00.
			sb.append(startHr<10?"0"+startHr:startHr);
			sb.append(":");
			sb.append(startMin<10?"0"+startMin:startMin);
			sb.append(" - ");
			sb.append(endHr<10?"0"+endHr:endHr);
			sb.append(":");
			sb.append(endMin<10?"0"+endMin:endMin);			
	    return sb.toString();	
	}

	/**
	 * Below 4 and above 13 each have one color, and 4 through 13 map in pairs, so every int lands
	 * in one of the branches.
	 */
	public static int getPreferredColor(int hrs) {
		if(hrs<4) return Color.rgb(193, 37, 82);
		if(hrs>13) return Color.rgb(255, 102, 0);
		switch(hrs) {
		case 4:
		case 5:		return Color.rgb(245, 199, 0);
		case 6:		
		case 7:		return Color.rgb(106, 150, 31);
		case 8:
		case 9:		return Color.rgb(179, 100, 53);
		case 10:
		case 11:	return Color.rgb(192, 255, 140);
		case 12:
		case 13:	return Color.rgb(255, 140, 157);
		default:
			throw new IllegalArgumentException();		
		}
	}
	
	/**
	 * Uses the same color table as the int overload, so the two must be changed together.
	 */
	public static int getPreferredColor(float start,float end) {
		// The span is truncated toward zero, so 8.0 to 13.9 gives 5 and the 4-5 hour color, and an
		// end before the start gives a negative span and the under-4 color.
		int hrs=(int)(end-start);
		if(hrs<4) return Color.rgb(193, 37, 82);
		if(hrs>13) return Color.rgb(255, 102, 0);
		switch(hrs) {
		case 4:
		case 5:		return Color.rgb(245, 199, 0);
		case 6:		
		case 7:		return Color.rgb(106, 150, 31);
		case 8:
		case 9:		return Color.rgb(179, 100, 53);
		case 10:
		case 11:	return Color.rgb(192, 255, 140);
		case 12:
		case 13:	return Color.rgb(255, 140, 157);
		default:
			throw new IllegalArgumentException();		
		}
	}
}
