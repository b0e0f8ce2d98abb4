package se.peldalor.android.Views.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view to sign on with a finger. Each touch stroke is recorded into a path and drawn in black;
 * getSignatureBitmap gives the strokes on a white background.
 */
public class SignaturePad extends View {

    /**
     * Told when the first stroke starts, when a stroke is finished and when the pad is cleared.
     */
    public interface OnSignedListener {
        void onStartSigning();

        void onSigned();

        void onClear();
    }

    /**
     * All strokes share one path, so clear is the only way to remove any of them.
     */
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint();
    /**
     * Stays true until the first ACTION_DOWN after construction or clear; onStartSigning fires
     * only on that down.
     */
    private boolean mIsEmpty = true;
    private OnSignedListener mOnSignedListener;

    public SignaturePad(Context context) {
        this(context, null);
    }

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // 3 dp, for example 9 px at density 3. getSignatureBitmap uses the same paint, so the
        // exported strokes have this pixel width too.
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
    }

    public void setOnSignedListener(OnSignedListener listener) {
        mOnSignedListener = listener;
    }

    /**
     * Removes all strokes.
     */
    public void clear() {
        mPath.reset();
        mIsEmpty = true;
        invalidate();
        if (mOnSignedListener != null) {
            mOnSignedListener.onClear();
        }
    }

    /**
     * The strokes drawn on a white bitmap the size of the pad.
     */
    public Bitmap getSignatureBitmap() {
        // createBitmap throws for a zero width or height, as happens before the first layout. Such
        // a pad gives a 1x1 white bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(mPath, mPaint);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled pad consumes nothing, so the touch goes on to other views.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // The action is masked, so a second finger's pointer down and up fall to default and are
        // not consumed. getX and getY give the first pointer only.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a surrounding drawer or scroll view from taking the stroke.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mIsEmpty && mOnSignedListener != null) {
                    mOnSignedListener.onStartSigning();
                }
                mPath.moveTo(x, y);
                // A dot for a tap without movement.
                mPath.lineTo(x + 0.1f, y);
                mIsEmpty = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched points since the last event; without them a fast stroke becomes a few
                // straight segments.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // onSigned fires at the end of every stroke, not only the first.
                mPath.lineTo(x, y);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (mOnSignedListener != null) {
                    mOnSignedListener.onSigned();
                }
                break;
            // A cancelled stroke stays in the path, and onSigned is not called for it.
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                // Returning false leaves other actions to the parent.
                return false;
        }
        // Every handled event redraws the whole pad.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }
}
