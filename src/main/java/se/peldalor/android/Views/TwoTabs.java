/*
 * Shows two tab labels over two content containers, with the selected tab highlighted and only its
 * container visible. setViews supplies the content, the labels and the start tab. Each tap
 * reselects the tapped tab and then notifies the optional listener, even when the tab was already
 * selected. mSelectedTab stays null until setViews or a tap sets it.
 */
package se.peldalor.android.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.peldalor.android.R;

public class TwoTabs extends LinearLayout {
    public interface TwoTabsInterface {
        void tabClicked(TwoTabsViews tabClicked);
    }
    /**
     * Names a tab by side; this is what the listener receives and getSelectedTab returns.
     */
    public enum TwoTabsViews {LEFT, RIGHT}

    private TwoTabsInterface mListener;

    private TwoTabsViews mSelectedTab;

    private TextView mTabLeft;
    private TextView mTabRight;
    private LinearLayout mContentLeft;
    private LinearLayout mContentRight;


    public TwoTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tabs_two, this);

        mTabLeft = (TextView) findViewById(R.id.tab_left);
        mTabRight = (TextView) findViewById(R.id.tab_right);

        mContentLeft = (LinearLayout) findViewById(R.id.tab_left_content);
        mContentRight = (LinearLayout) findViewById(R.id.tab_right_content);

        // Restyling happens before the callback, so the listener sees the new selection through
        // getSelectedTab.
        mTabLeft.setOnClickListener(view -> {
            setSelectedTab(TwoTabsViews.LEFT);
            if (mListener != null) mListener.tabClicked(TwoTabsViews.LEFT);
        });
        mTabRight.setOnClickListener(view -> {
            setSelectedTab(TwoTabsViews.RIGHT);
            if (mListener != null) mListener.tabClicked(TwoTabsViews.RIGHT);
        });
    }

    public TwoTabsViews getSelectedTab() {
        return this.mSelectedTab;
    }

    public void setListener(TwoTabsInterface listener) {
        this.mListener = listener;
    }

    /**
     * Appends left and right as extra children of the containers, so a second call adds views next
     * to the first ones. The start tab is applied last.
     */
    public void setViews(TwoTabsViews startTab,View left, View right, String lText, String rText) {
        mContentLeft.addView(left);
        mContentRight.addView(right);

        mTabLeft.setText(lText);
        mTabRight.setText(rText);

        setSelectedTab(startTab);
    }

    /**
     * The selected side gets the dusty_orange background, White text and a VISIBLE container. The
     * other side gets white_three, warm_grey_two and a GONE container. With null, both containers
     * are hidden and neither tab is highlighted.
     */
    private void setSelectedTab(TwoTabsViews selectedTab) {
        this.mSelectedTab = selectedTab;
        mTabLeft.setBackgroundResource(selectedTab == TwoTabsViews.LEFT ? R.color.dusty_orange : R.color.white_three);
        mTabRight.setBackgroundResource(selectedTab == TwoTabsViews.RIGHT ? R.color.dusty_orange : R.color.white_three);
        mTabLeft.setTextColor(selectedTab == TwoTabsViews.LEFT ? getResources().getColor(R.color.White) : getResources().getColor(R.color.warm_grey_two));
        mTabRight.setTextColor(selectedTab == TwoTabsViews.RIGHT ? getResources().getColor(R.color.White) : getResources().getColor(R.color.warm_grey_two));
        mContentLeft.setVisibility(selectedTab == TwoTabsViews.LEFT ? View.VISIBLE : View.GONE);
        mContentRight.setVisibility(selectedTab == TwoTabsViews.RIGHT ? View.VISIBLE : View.GONE);
    }
}
