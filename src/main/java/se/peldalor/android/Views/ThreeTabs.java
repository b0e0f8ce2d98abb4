/*
 * Shows three tab labels over three content containers, with one tab highlighted and only its
 * container visible. setViews supplies the content views, label texts and start tab. After that,
 * each tab tap reselects that tab and then tells the optional listener, even if the tab was
 * already selected. The selection lives in mSelectedTab, which stays null until setViews or a tap
 * sets it.
 */
package se.peldalor.android.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.peldalor.android.R;

public class ThreeTabs extends LinearLayout {
    public interface ThreeTabsInterface {
        void tabClicked(ThreeTabsViews tabClicked);
    }
    /**
     * Identifies a tab by position. It is also the value passed to the listener and returned by
     * getSelectedTab.
     */
    public enum ThreeTabsViews {LEFT, MIDDLE, RIGHT}

    private ThreeTabsInterface mListener;

    private ThreeTabsViews mSelectedTab;

    private TextView mTabLeft;
    private TextView mTabMiddle;
    private TextView mTabRight;
    private LinearLayout mContentLeft;
    private LinearLayout mContentMiddle;
    private LinearLayout mContentRight;


    public ThreeTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tabs_three, this);

        mTabLeft = (TextView) findViewById(R.id.tab_left);
        mTabMiddle = (TextView) findViewById(R.id.tab_middle);
        mTabRight = (TextView) findViewById(R.id.tab_right);

        mContentLeft = (LinearLayout) findViewById(R.id.tab_left_content);
        mContentMiddle = (LinearLayout) findViewById(R.id.tab_middle_content);
        mContentRight = (LinearLayout) findViewById(R.id.tab_right_content);

        // The selection is applied before the listener runs, so getSelectedTab inside the callback
        // already returns the tapped tab.
        mTabLeft.setOnClickListener(view -> {
            setSelectedTab(ThreeTabsViews.LEFT);
            if (mListener != null) mListener.tabClicked(ThreeTabsViews.LEFT);
        });
        mTabMiddle.setOnClickListener(view -> {
            setSelectedTab(ThreeTabsViews.MIDDLE);
            if (mListener != null) mListener.tabClicked(ThreeTabsViews.MIDDLE);
        });
        mTabRight.setOnClickListener(view -> {
            setSelectedTab(ThreeTabsViews.RIGHT);
            if (mListener != null) mListener.tabClicked(ThreeTabsViews.RIGHT);
        });
    }

    public ThreeTabsViews getSelectedTab() {
        return this.mSelectedTab;
    }

    public void setListener(ThreeTabsInterface listener) {
        this.mListener = listener;
    }

    /**
     * Adds the given views to the containers as extra children, so calling it again appends more
     * views next to the earlier ones. startTab then sets the initial highlight and visible
     * content.
     */
    public void setViews(ThreeTabsViews startTab,View left, View middle, View right, String lText, String mText, String rText) {
        mContentLeft.addView(left);
        mContentMiddle.addView(middle);
        mContentRight.addView(right);

        mTabLeft.setText(lText);
        mTabMiddle.setText(mText);
        mTabRight.setText(rText);

        setSelectedTab(startTab);
    }

    /**
     * Restyles all three tabs on every call. The selected tab gets the dusty_orange background and
     * White text; the others get white_three and warm_grey_two. Unselected containers are GONE so
     * they take no space; for example, MIDDLE shows only mContentMiddle. A null argument leaves no
     * tab highlighted and all content hidden.
     */
    private void setSelectedTab(ThreeTabsViews selectedTab) {
        this.mSelectedTab = selectedTab;
        mTabLeft.setBackgroundResource(selectedTab == ThreeTabsViews.LEFT ? R.color.dusty_orange : R.color.white_three);
        mTabMiddle.setBackgroundResource(selectedTab == ThreeTabsViews.MIDDLE ? R.color.dusty_orange : R.color.white_three);
        mTabRight.setBackgroundResource(selectedTab == ThreeTabsViews.RIGHT ? R.color.dusty_orange : R.color.white_three);
        mTabLeft.setTextColor(selectedTab == ThreeTabsViews.LEFT ? getResources().getColor(R.color.White) : getResources().getColor(R.color.warm_grey_two));
        mTabMiddle.setTextColor(selectedTab == ThreeTabsViews.MIDDLE ? getResources().getColor(R.color.White) : getResources().getColor(R.color.warm_grey_two));
        mTabRight.setTextColor(selectedTab == ThreeTabsViews.RIGHT ? getResources().getColor(R.color.White) : getResources().getColor(R.color.warm_grey_two));
        mContentLeft.setVisibility(selectedTab == ThreeTabsViews.LEFT ? View.VISIBLE : View.GONE);
        mContentMiddle.setVisibility(selectedTab == ThreeTabsViews.MIDDLE ? View.VISIBLE : View.GONE);
        mContentRight.setVisibility(selectedTab == ThreeTabsViews.RIGHT ? View.VISIBLE : View.GONE);
    }
}
