/*
 * Draws the hour labels above a time bar, one column for each hour from startHr through endHR.
 * setStartEnd stores the range and the column count hrRange, then requests layout. onMeasure
 * widens the view either to MIN_BLOCK_WIDTH per hour or to the display width left after padding
 * and the employee-name column, whichever is larger. onDraw walks the columns, and drawTime writes
 * each label. Touch events are not consumed.
 */
package se.peldalor.android.objects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import se.garlelia.constants.BarConstants;
import se.peldalor.android.R;

public class TimeBarHeader extends View {
	
	public TimeBarHeader(Context context) {
		super(context);
		initPaint();
	}

	public TimeBarHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void drawTime(Canvas canvas,int hour) {
		// This centres the text vertically: with ascent -30 and descent 10, textH is 20, so the
		// baseline goes 10 below the column centre.
		float textH=(textPaint.descent()-textPaint.ascent())/2;
		float offset=textH-textPaint.descent();
		// Odd hours are drawn transparent, so only every other hour shows.
		if(hour%2==0)
			textPaint.setColor(Color.GRAY);
		else 
			textPaint.setColor(Color.TRANSPARENT);
		
		RectF r=new RectF(rectangle.left,rectangle.top,rectangle.right,rectangle.bottom);
		
		// The x position is the column centre, using the same integer column width as onDraw.
		canvas.drawText(String.valueOf(hour), rectangle.left+getWidth()/hrRange/2,
				r.centerY()+offset, textPaint);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int hrs=endHR-startHr;
		// Stopping here when end is not after start also keeps the division by hrRange below from
		// running while hrRange is 0 or 1.
		if(hrs<=0)
			return;
		int widthEach=getWidth()/hrRange;
		int d=startHr;
		paint.setColor(Color.GRAY);		
		int left=0;
		int right=0;
		for(int pos=startHr;pos<=endHR;pos++,d++) {
			right+=widthEach;
			rectangle.set(left, 0, right, getHeight());			
			drawTime(canvas,d);
			left=right;
			// After label 24 is drawn, d is set to 0 and the loop's d++ makes the next label 1, so
			// a range from 20 to 28 is labelled 20, 21, 22, 23, 24, 1, 2, 3, 4.
			if(d==24)
				d=0;
		}		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		paint.setTextSize(getHeight());
	}
	
	public void setStartEnd(int start,int end) {
		this.startHr=start;
		this.endHR=end;		
		// hrRange is set only here, so onDraw and drawTime depend on setStartEnd having been
		// called.
		hrRange=endHR-startHr+1;
		requestLayout();		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: with a display 1080 px wide, padding 16 and a name column of 200, the space
		// left is 1080 - (48 + 200) = 832. That wins whenever the hour blocks need less, and the
		// height is always HEADER_HEIGHT.
		int hours=endHR-startHr+1;
		int w=hours*BarConstants.MIN_BLOCK_WIDTH;
		int pad=(int)getResources().getDimension(R.dimen.employee_day_layout_padding);
		int emplName=(int)getResources().getDimension(R.dimen.employee_name_width);
		int maxW=w;
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int displayWidth = metrics.widthPixels;
		int use=displayWidth-(pad*3+emplName);
		if(w<use)
			maxW=use;		
		setMeasuredDimension(maxW, BarConstants.HEADER_HEIGHT);
	}
	
	private void initPaint() {
		textPaint = new TextPaint();
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(BarConstants.HEADER_TEXT_HEIGHT);
		paint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	}
	
	@Override  
	public boolean onTouchEvent(MotionEvent event) {   
		return false;
	}
	
	private Paint paint;
	private TextPaint textPaint;
	private int startHr;
	private int endHR;
	private RectF rectangle = new RectF();
	private int hrRange;
}
