/*
 * A segmented tab bar that inflates one tab view per Tab into a horizontal root, gives the tabs
 * weights summing to 1, and tracks one selected tab. Each tab view's tag holds its Tab identifier.
 * updateSelectedTab parses that tag back to set mSelectedTabId and notify the TabsListener. It
 * also restyles every tab with a left, middle or right background chosen by position. Tab clicks,
 * setSelectedTabId and the initial selection in setup all pass through updateSelectedTab, so each
 * of them calls the listener.
 */
package se.peldalor.android.v4_widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import se.peldalor.android.R;

public class v4_Tabs extends LinearLayout {

    private Context mContext;
    /**
     * Stays -1 until setup selects a tab.
     */
    private int mSelectedTabId;
    private TabsListener mListener;
    private LinearLayout mRoot;
    /**
     * Kept in the same order as the Tab list, because position decides which edge backgrounds a
     * tab gets.
     */
    private ArrayList<View> mTabViews;

    public v4_Tabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public v4_Tabs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setListener(TabsListener listener) {
        mListener = listener;
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        mSelectedTabId = -1;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = mInflater.inflate(R.layout.tabs, this);

        mRoot = root.findViewById(R.id.tabs_root);
    }

    private void updateSelectedTab(View tabView) {
        // Does nothing before setup has built the tab views.
        if (mTabViews == null) return;
        for (int i = 0; i < mTabViews.size(); i++) {
            View view = mTabViews.get(i);
            LinearLayout layout = view.findViewById(R.id.tab_root);
            BaseTextView text = view.findViewById(R.id.tab_title);

            if (view == tabView) {
                // setup stores the identifier as an Integer tag, and toString followed by parseInt
                // recovers it.
                mSelectedTabId = Integer.parseInt(tabView.getTag().toString());
                // The listener is called on every selection, including selecting the current tab
                // again and the initial selection made by setup.
                if (mListener != null)
                    mListener.tabClicked(mSelectedTabId);
                text.setTextColor(ContextCompat.getColor(mContext, R.color.v4_text_tab_selected));
                // The first tab gets the left shape and the last gets the right shape; all others
                // get the middle shape. A single tab has index 0, so it takes the left shape.
                if (i == 0)
                    layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.v4_bg_tab_selected_left));
                else if (i == mTabViews.size() - 1)
                    layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.v4_bg_tab_selected_right));
                else
                    layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.v4_bg_tab_selected_middle));

            } else {
                text.setTextColor(ContextCompat.getColor(mContext, R.color.v4_text_tab_unselected));
                if (i == 0)
                    layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.v4_bg_tab_unselected_left));
                else if (i == mTabViews.size() - 1)
                    layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.v4_bg_tab_unselected_right));
                else
                    layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.v4_bg_tab_unselected_middle));
            }
        }
    }

    public void setup(TabsListener listener, List<Tab> tabs) {
        // Selects identifier 0 by default. If no tab has identifier 0, setup does nothing.
        setup(listener, tabs, 0);
    }

    public void setup(TabsListener listener, List<Tab> tabs, int defaultTabId) {
        // An empty list, or a defaultTabId found in no tab, returns before anything is built and
        // leaves the bar unchanged. Otherwise pos stops at the first tab with that identifier.
        if (tabs.size() == 0) return;
        int pos;
        for (pos = 0; pos < tabs.size(); pos++)
            if (tabs.get(pos).getIdentifier() == defaultTabId) break;
        if (pos == tabs.size()) return;

        mListener = listener;
        mTabViews = new ArrayList<>();

        // For example, 3 tabs give each tab about 0.3333.
        float sectionWeight = (1f / (float) tabs.size());

        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);

            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The tab is inflated without a parent. addView below gives it default LinearLayout
            // parameters, which is why the cast to LinearLayout.LayoutParams works.
            @SuppressLint("InflateParams") final LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.tab, null);
            layout.setTag(tab.getIdentifier());
            mRoot.addView(layout);
            mTabViews.add(layout);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            if(i == tabs.size()-1){ // Calculate rest

                // The last tab takes the remainder so the weights sum to 1. With 3 tabs, that is 1
                // - 2 × 0.3333 = 0.3334.
                params.weight = 1f - (float)(tabs.size()-1) * sectionWeight;
            } else params.weight = sectionWeight;
            layout.setLayoutParams(params);

            BaseTextView text = layout.findViewById(R.id.tab_title);
            text.setText(tab.getTitle());

            LinearLayout tabRoot = layout.findViewById(R.id.tab_root);
            // The click is taken on the inner tab_root but passes the captured outer layout, which
            // updateSelectedTab compares by reference with the stored views. Clicks are ignored
            // while there is no listener.
            tabRoot.setOnClickListener(view -> {
                if (mListener == null) return;
                updateSelectedTab(layout);
            });
        }

        updateSelectedTab(mTabViews.get(pos));
    }

    public int getSelectedTabId(){
        return mSelectedTabId;
    }

    public void setSelectedTabId(int tabId){
        if (mTabViews == null) return;
        for (View view : mTabViews) {
            // The first view whose tag matches is selected; an unknown identifier changes nothing.
            if (Integer.parseInt(view.getTag().toString()) == tabId) {
                updateSelectedTab(view);
                return;
            }
        }
    }

    public interface TabsListener {
        void tabClicked(int newTabId);
    }

    public static class Tab {
        private int mIdentifier;
        private String mTitle;

        public Tab(String title, int identifier) {
            mIdentifier = identifier;
            mTitle = title;
        }

        public int getIdentifier() {
            return mIdentifier;
        }

        public String getTitle() {
            return mTitle;
        }
    }
}
