/*
 * Draws a dashed vertical line across a time bar at the current clock time. setStartEnd stores the
 * hour range, and both it and onLayout call calculateBarX. That method maps the current hour and
 * minute to an x position within the measured width and invalidates. onDraw then paints the
 * dashes, and draws nothing while barX is 0 or less.
 */
package se.peldalor.android.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

import se.garlelia.constants.BarConstants;

public class TimeBarBackgroundTime extends View {
	
	public TimeBarBackgroundTime(Context context) {
		super(context);
	}
	
	public TimeBarBackgroundTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor sets the translucent black fill, while the one-argument
		// constructor keeps Paint's defaults.
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(100);
	}
	
	@Override  
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(barX>0) {
			// dashed vertical line marking the current time
			float barDashHeight=BarConstants.BAR_DASH_HEIGHT;
			float heightEachRect=(float) barDashHeight/2;
			int y=0;
			// Each pass skips half a dash height, draws one dash of full height, then skips a full
			// dash height, until y passes the view height.
			while(y<getHeight()) {
				y+=heightEachRect;
				canvas.drawRect(barX,y,barX+BarConstants.CURRENT_TIME_LINE_WIDTH,(int)(y+barDashHeight),paint);
				y+=barDashHeight;
			}
		}
	}
	
	public void setStartEnd(int start,int end) {
		this.startHr=start;
		this.endHr=end;
		calculateBarX();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);		
		calculateBarX();
	}
	
	private void calculateBarX() {
		// Returns without moving barX when start equals end, which includes the state before
		// setStartEnd, since both fields start at 0.
		if(startHr==endHr) return;
		int measuredW=getMeasuredWidth();
		Calendar calendar = Calendar.getInstance();
		int hrs=calendar.get(Calendar.HOUR_OF_DAY);
		int minute=calendar.get(Calendar.MINUTE);
		// When the range itself starts past 24, the clock hour is moved down by 24 instead.
		if(startHr>24)
			hrs-=24;
		// A range that crosses midnight puts the hours after midnight past 24.
		else if(endHr>24 && hrs<startHr)
			hrs+=24;
		// Each hour gets an equal column, with the end hour included. For example, startHr 6,
		// endHr 18 and width 1300 give a step of 1300/13 = 100, and at 9:30 barX = 3*100 + 50 + 50
		// = 400.
		int step=measuredW/(endHr-startHr+1);
		int minuteStep=step*minute/60;
		barX=(hrs-startHr)*step+minuteStep;
		// The half-step shift lines the bar up with the column centres, which is where
		// TimeBarHeader draws its hour labels.
		barX+=step/2;
		invalidate();
	}
	
	private Paint paint = new Paint();
	private int startHr;
	private int endHr;
	private int barX;
}
