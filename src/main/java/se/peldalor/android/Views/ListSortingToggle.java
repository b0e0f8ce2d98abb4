/*
 * Provides a tappable sort button that cycles NONE, ASC, DESC and back to NONE, showing a matching
 * arrow icon, background and text color for each state. Taps go through toggleSortOrder and the
 * private two-argument setSortOrder, which redraws and, only when the order really changed,
 * notifies the listener set by init. The public setSortOrder redraws without any callback. init
 * attaches the listener and label after construction.
 */
package se.peldalor.android.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import se.peldalor.android.R;

public class ListSortingToggle extends LinearLayout {
    /**
     * NONE means no sorting is applied; the constructor starts in this state.
     */
    public enum SortOrder {NONE, ASC, DESC}

    public interface SortOrderListener {
        void sortOrderChanged(SortOrder sortOrder);
    }

    private Context mContext;
    private SortOrderListener mListener;

    private LinearLayout mRootView;
    private TextView mText;
    private ImageView mSortOrderStateImg;

    private SortOrder mSortOrder;

    public ListSortingToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.toggle_sortorder, this);
        mRootView = (LinearLayout) findViewById(R.id.toggle_sortorder_root);
        mText = (TextView) findViewById(R.id.toggle_sortorder_text);
        mSortOrderStateImg = (ImageView) findViewById(R.id.toggle_sortorder_state_image);

        // mSortOrder is still null here, so this first call redraws the NONE look. emit is false,
        // so no listener fires.
        setSortOrder(SortOrder.NONE);
        findViewById(R.id.toggle_sortorder_root).setOnClickListener(v -> toggleSortOrder());
    }


    /**
     * Sets the listener and the label. Until it is called, taps still cycle the state but no one
     * is notified.
     */
    public void init(SortOrderListener listener, String text) {
        mListener = listener;
        ((TextView) findViewById(R.id.toggle_sortorder_text)).setText(text);
    }

    public SortOrder getSortOrder() {
        return this.mSortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        setSortOrder(sortOrder, false);
    }

    /**
     * changed is computed before the assignment, so setting ASC while already ASC redraws but does
     * not notify, even with emit true. ASC and DESC share the orange background and text color and
     * differ only in the arrow image.
     */
    private void setSortOrder(SortOrder sortOrder, boolean emit) {
        boolean changed = this.mSortOrder != sortOrder;
        this.mSortOrder = sortOrder;
        switch (this.mSortOrder) {
            case NONE: {
                mSortOrderStateImg.setImageResource(R.drawable.order_default_up_down_arrow);

                if (mContext != null) {
                    mRootView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rectangle_warm_grey));
                    mText.setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
                }
                break;
            }
            case ASC: {
                mSortOrderStateImg.setImageResource(R.drawable.order_selected_up_arrow);

                if (mContext != null) {
                    mRootView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rectangle_dusty_orange));
                    mText.setTextColor(ContextCompat.getColor(mContext, R.color.dusty_orange));
                }
                break;
            }
            case DESC: {
                mSortOrderStateImg.setImageResource(R.drawable.order_selected_down_arrow);

                if (mContext != null) {
                    mRootView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rectangle_dusty_orange));
                    mText.setTextColor(ContextCompat.getColor(mContext, R.color.dusty_orange));
                }
                break;
            }
            default: {
                break;
            }
        }
        if (emit && changed) {
            if (mListener != null) mListener.sortOrderChanged(this.mSortOrder);
        }
    }

    /**
     * Moves one step per tap. Each step differs from the current order, so a set listener is told
     * on every tap.
     */
    private void toggleSortOrder() {
        switch (this.mSortOrder) {
            case NONE: {
                setSortOrder(SortOrder.ASC, true);
                break;
            }
            case ASC: {
                setSortOrder(SortOrder.DESC, true);
                break;
            }
            case DESC: {
                setSortOrder(SortOrder.NONE, true);
                break;
            }
            default: {
                break;
            }
        }
    }

}
