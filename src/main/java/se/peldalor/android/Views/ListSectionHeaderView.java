/*
 * Builds a collapsible list section header: a title bar with an optional add button and arrow, and
 * below it a container that shows caller-supplied row views only while expanded. Layout attributes
 * set the initial title, add-button visibility, arrow visibility and expanded flag. setRows hands
 * over the rows. Each tap on the header root flips mExpanded, swaps the arrow, rebuilds the rows
 * container and reports the new state. Row taps, the add button and toggles are reported through
 * three separate listeners, and any of them may be null.
 */
package se.peldalor.android.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import se.peldalor.android.R;
import se.peldalor.android.v4_widgets.BaseTextView;

public class ListSectionHeaderView extends LinearLayout {
    /**
     * Receives the position of the tapped row in the list passed to setRows.
     */
    public interface ListSectionHeaderViewRowClickListener {
        void rowClicked(int index);
    }
    /**
     * Called after each header tap with the expanded state the tap just switched to.
     */
    public interface ListSectionHeaderViewToggleListener {
        void toggle(boolean visible);
    }
    public interface ListSectionHeaderViewCreateNewListener {
        void createNew();
    }

    private Context mContext;
    private ListSectionHeaderViewRowClickListener mListenerRowClick;
    private ListSectionHeaderViewToggleListener mListenerToggle;
    private ListSectionHeaderViewCreateNewListener mListenerCreateNew;

    private LinearLayout mRoot;
    private View mDividerTop;
    private ImageView mAddButtonImageView;
    private ImageView mToggleImageView;
    private BaseTextView mTitleTextView;
    private LinearLayout mRowsRoot;
    private View mDividerBottom;

    /**
     * Whether rows are shown. It is false after init unless the layout's expanded attribute sets
     * it, and each header tap flips it.
     */
    private boolean mExpanded;

    /**
     * Holds the list from the last setRows call by reference, not as a copy, so each rebuild reads
     * it again.
     */
    private List<View> mRows;

    public ListSectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ListSectionHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Inflates the layout into this view and caches its children. Styles are applied only after
     * the fields are filled, because setStyles calls setters that use them.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.listsectionheaderview, this);

        mRoot = (LinearLayout) view.findViewById(R.id.listsectionheader_root);
        mDividerTop = view.findViewById(R.id.listsectionheader_divider_top);
        mDividerBottom = view.findViewById(R.id.listsectionheader_divider_bottom);
        mAddButtonImageView = (ImageView) view.findViewById(R.id.listsectionheader_add_button);
        mTitleTextView = (BaseTextView) view.findViewById(R.id.listsectionheader_title);
        mToggleImageView = (ImageView) view.findViewById(R.id.listsectionheader_rows_toggle_button);
        mRowsRoot = (LinearLayout) view.findViewById(R.id.listsectionheader_rows_root);

        mExpanded = false;
        mRows = new ArrayList<View>();

        setStyles(context, attrs);

        setClickListeners();
    }

    /**
     * Reads attributes by their index in the list_Section_Header styleable: 0 is the add-button
     * mode, 1 the expanded flag (default false), 2 the title and 3 whether the arrow is shown
     * (default true). The expanded flag is read before setToggleButtonVisible runs, so the arrow
     * drawable matches it. The rows container itself is not rebuilt here.
     */
    private void setStyles(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.list_Section_Header, 0, 0);
        try {
            String title = a.getString(2);
            int addButton = a.getInt(0, 0);
            boolean toggleButton = a.getBoolean(3, true);
            this.mExpanded = a.getBoolean(1, false);

            // Add-button mode 1 hides the button but keeps its space, and 2 removes it from the
            // layout. Mode 0 or any other value shows it.
            switch (addButton) {
                case 1: {
                    setAddButtonVisibility(View.INVISIBLE);
                    break;
                }
                case 2: {
                    setAddButtonVisibility(View.GONE);
                    break;
                }
                default: {
                    setAddButtonVisibility(View.VISIBLE);
                    break;
                }
            }
            setToggleButtonVisible(toggleButton);
            setTitle(title);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            a.recycle();
        }
    }

    /**
     * Clears and hides the container first, so a collapsed header, or a null or empty list, leaves
     * it empty and GONE. Removing all children also detaches the rows, so the same View objects
     * can be added again on the next rebuild, since a view can have only one parent. Each row's
     * click listener is reset with its current index; for example, the third row reports 2.
     */
    private void updateRows() {
        mRowsRoot.setVisibility(View.GONE);
        mRowsRoot.removeAllViews();
        if (mExpanded) {
            if (mRows != null && mRows.size() != 0) {
                mRowsRoot.setVisibility(View.VISIBLE);
                for (int i = 0; i < mRows.size(); i++) {
                    View row = mRows.get(i);
                    mRowsRoot.addView(row);
                    final int index = i;
                    row.setOnClickListener(v -> {
                        if (mListenerRowClick != null) mListenerRowClick.rowClicked(index);
                    });
                }
            }
        }
    }

    private void setClickListeners() {
        // The state flips first, then the arrow, the rows and the listener are updated in that
        // order, so the listener runs after the rows are already shown or removed.
        mRoot.setOnClickListener(v -> {
            mExpanded = !mExpanded;
            mToggleImageView.setImageDrawable(ContextCompat.getDrawable(mContext, mExpanded ? R.drawable.expand_arrow_up : R.drawable.expand_arrow_down));
            updateRows();
            if (mListenerToggle != null) mListenerToggle.toggle(mExpanded);
        });
        mAddButtonImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenerCreateNew != null) {
                    mListenerCreateNew.createNew();
                }
            }
        });
    }

    public void setListenerToggle(ListSectionHeaderViewToggleListener listenerToggle) {
        mListenerToggle = listenerToggle;
    }

    public void setListenerCreateNew(ListSectionHeaderViewCreateNewListener listenerCreateNew) {
        mListenerCreateNew = listenerCreateNew;
    }

    public void setListenerRowClick(ListSectionHeaderViewRowClickListener listenerRowClick) {
        mListenerRowClick = listenerRowClick;
    }

    /**
     * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setAddButtonVisibility(int visibility) {
        mAddButtonImageView.setVisibility(visibility);
    }

    /**
     * Also redraws the arrow to match mExpanded: up when expanded, down when collapsed.
     */
    public void setToggleButtonVisible(boolean visible) {
        mToggleImageView.setImageDrawable(ContextCompat.getDrawable(mContext, mExpanded ? R.drawable.expand_arrow_up : R.drawable.expand_arrow_down));
        mToggleImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setTopDividerVisible(boolean visible) {
        mDividerTop.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBottomDividerVisible(boolean visible) {
        mDividerBottom.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies the visibility to the inflated root instead of calling the superclass, so this
     * view's own visibility stays as it was.
     */
    @Override
    public void setVisibility(int visibility) {
        mRoot.setVisibility(visibility);
    }

    /**
     * Replaces the rows and rebuilds at once. While the header is collapsed the rows are only
     * stored, and they appear on the next expanding tap.
     */
    public void setRows(ArrayList<View> rows) {
        this.mRows = rows;
        updateRows();
    }
}
