/*
 * A sort selector that shows the name of the current SortingItem and opens a PopupMenu of all item
 * names when tapped. Nothing works until setup runs: it stores the items and the listener,
 * installs the tap handler and selects an initial identifier. setSorting is the only path that
 * changes the selection, whether called directly or from a menu pick. It updates the shown name
 * and the stored identifier, then notifies the listener. Menu picks are matched back to items by
 * comparing names, ignoring case.
 */
package se.peldalor.android.v4_widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import java.util.List;

import se.peldalor.android.R;

public class v4_Sorting extends LinearLayout {

    private Context mContext;
    private int mCurrentIdentifier;
    private SortingListener mListener;
    private List<SortingItem> mSortingItems;
    private BaseTextView mSortingText;
    private LinearLayout mRoot;

    public v4_Sorting(Context context, AttributeSet attrs) {
        super(context, attrs);
        init( context);
    }

    public v4_Sorting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = mInflater.inflate(R.layout.sorting, this);

        mRoot = root.findViewById(R.id.sorting_root);
        mSortingText = root.findViewById(R.id.sorting_text);

        // Stays 0 until setSorting finds a matching item, so it is also returned when setup was
        // never called.
        mCurrentIdentifier = 0;
    }

    public void setSorting(int identifier) {
        // An identifier that matches no item leaves the state unchanged and notifies no one. When
        // identifiers repeat, the first matching item wins.
        if (mSortingItems == null) return;
        for (SortingItem item : mSortingItems) {
            if (item.getIdentifier() != identifier) continue;

            mCurrentIdentifier = item.getIdentifier();
            mSortingText.setText(item.getName());
            // The listener is called even when the identifier is already the current one, and this
            // includes the initial call from setup.
            if (mListener != null) mListener.sortingItemSelected(item.getIdentifier());
            return;
        }
    }

    public int getCurrentIdentifier() {
        return mCurrentIdentifier;
    }

    public void setup(SortingListener listener, List<SortingItem> sortingItems) {
        // An empty list is ignored. Otherwise the first item's identifier is preselected.
        if(sortingItems.size() == 0) return;
        setup(listener, sortingItems, sortingItems.get(0).getIdentifier());
    }

    public void setup(SortingListener listener, List<SortingItem> sortingItems, int initialSelectedIdentifier) {
        // For an empty list, the earlier items, listener and tap handler all stay in place.
        if(sortingItems.size() == 0) return;
        mSortingItems = sortingItems;
        mListener = listener;

        mRoot.setOnClickListener(view -> {
            // The popup is rebuilt on every tap from mSortingItems and anchored to the text view.
            PopupMenu popup = new PopupMenu(mContext, mSortingText);
            for(SortingItem item : mSortingItems)
                popup.getMenu().add(item.getName());
            popup.setOnMenuItemClickListener(menuItem -> {
                for(SortingItem item : mSortingItems){
                    // Menu entries carry only titles, so the pick is found by name, ignoring case.
                    // Two items whose names differ only in case both resolve to the first one.
                    if(item.getName().equalsIgnoreCase(menuItem.getTitle().toString())){
                        setSorting(item.getIdentifier());
                        return true;
                    }
                }
                return false;
            });
            popup.show();
        });

        setSorting(initialSelectedIdentifier);
    }

    public interface SortingListener {
        void sortingItemSelected(int identifier);
    }

    public static class SortingItem {
        private int mId;
        private String mName;
        private SortingDirection mDirection;

        public SortingItem(int id, String name, SortingDirection direction) {
            mId = id;
            mName = name;
            mDirection = direction;
        }

        public int getIdentifier() {
            return mId;
        }

        public String getName() {
            // A null name becomes an empty string, so neither the menu title nor equalsIgnoreCase
            // ever gets null.
            return mName == null ? "" : mName;
        }

        public SortingDirection getDirection() {
            return mDirection;
        }
    }

    public enum SortingDirection {
        UNDEFINED, ASCENDING, DESCENDING
    }
}
