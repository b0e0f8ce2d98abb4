/*
 * Detects horizontal swipes on a view. ACTION_DOWN records the start point, and each ACTION_MOVE
 * measures the horizontal travel from it. Once that travel passes 50 pixels, the listener calls
 * swipeRight or swipeLeft on the callback given to the constructor, which may be null.
 */
package se.peldalor.android.listeners;

import android.view.MotionEvent;
import android.view.View;

public class RowSwipeListener implements View.OnTouchListener {

	public interface SwipeListener{
		void swipeRight();
		void swipeLeft();
	}
	
	private View view;
	private int position; 
	private float downX;
	private float downY;
	private static final int MIN_DISTANCE = 50;
	private SwipeListener swipeListener;

	public RowSwipeListener(SwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
        float currentX;
        float currentY;
        float deltaX;
        
        switch(event.getAction()) {
              case MotionEvent.ACTION_DOWN:
            	downX = event.getX();
            	downY = event.getY();
            	// Returning false leaves the down event to the view's own handling. Move events
            	// reach this listener only if something in that chain consumes the down.
            	return false;
              case MotionEvent.ACTION_MOVE:
            	currentX = event.getX();
            	currentY = event.getY();
            	// Positive means the finger moved left. For example, a down at 200 and a move to
            	// 260 give -60, which counts as a right swipe.
            	deltaX = downX - currentX;
            	
            	// The test is strictly greater, so a travel of exactly 50 does not count. Each
            	// later move event past the threshold calls the callback again.
            	if (Math.abs(deltaX) > MIN_DISTANCE) {
            		if (deltaX < 0){
            			//right swipe
            			if (swipeListener != null) swipeListener.swipeRight();
            			return true;
            		} else if (deltaX > 0){
            			//left swipe
            			if (swipeListener != null) swipeListener.swipeLeft();
            			return true;
            		}
            	}
            	
            	return false;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            	return false;
            case MotionEvent.ACTION_OUTSIDE:
            default:
              return false;
        }
    }
}
