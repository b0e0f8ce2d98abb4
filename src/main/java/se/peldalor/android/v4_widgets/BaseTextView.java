/*
 * A text view on AppCompatTextView whose three constructors each pass their arguments to the
 * matching parent constructor, then call the shared init().
 */
package se.peldalor.android.v4_widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BaseTextView extends AppCompatTextView {

    public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseTextView(Context context) {
        super(context);
        init();
    }

    /**
     * Empty, so the view behaves as a plain AppCompatTextView.
     */
    private void init() {
    }
}
