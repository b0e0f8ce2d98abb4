/*
 * An AppCompatEditText that can draw a suffix string just after its typed text, and uses its own
 * cursor drawable on Android Q and later. setSuffix accepts a suffix only when the field has one
 * line. onDraw measures the current text with a private TextPaint, whose color and size are copied
 * in onFinishInflate, and draws the suffix 4dp beyond it.
 */
package se.peldalor.android.v4_widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;

import se.peldalor.android.R;
import se.peldalor.android.objects.Utility;

public class BaseEditText extends AppCompatEditText {

    private TextPaint  mTextPaint;
    private String     mSuffix;
    private Context    mContext;

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BaseEditText(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // A separate paint for the suffix. Its color and size are set only in onFinishInflate,
        // which runs only for inflated views, so views built in code keep the paint defaults.
        mTextPaint = new TextPaint();
        mSuffix = "";
        // setTextCursorDrawable exists only from API 29, so older versions keep the default
        // cursor.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextCursorDrawable(AppCompatResources.getDrawable(context, R.drawable.text_cursor_drawable));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextPaint.setColor(getCurrentTextColor());
        mTextPaint.setTextSize(getTextSize());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!TextUtils.isEmpty(mSuffix)) {
            // The x position is left padding plus the measured width of the text. For example,
            // 16px padding and text measuring 50px gives 66, and the 4dp offset is then added.
            int xPosition = (getText() == null) ? getPaddingLeft() : (int) mTextPaint.measureText(getText().toString()) + getPaddingLeft();
            float xSuffixOffset = Utility.convertDpToPx(mContext, 4.0F);
            canvas.drawText(mSuffix, xPosition + xSuffixOffset, getBaseline(), mTextPaint);
        }
    }

    /**
     * Sets a suffix to be drawn in the text-field
     * Note: This is only possible for single-line edit-texts
     * @param suffix the suffix to paint after any text
     */
    public void setSuffix(String suffix) {
        // Calls on multi-line fields are ignored and keep the previous suffix, since the x
        // position assumes the text sits on one line.
        if(getMaxLines() == 1) {
            mSuffix = suffix;
        }
    }
}
