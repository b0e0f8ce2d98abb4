/*
 * A LinearLayout that shows a list of ActMenuItem rows in a RecyclerView, with two buttons that
 * hide it. Callers set an ActMenuInterface, then call showActionsViewWithMenuItems, which swaps in
 * the list, refreshes the adapter and makes the view visible. Tapping a row hides the view and
 * passes the item to the callback. The inner adapter reads the outer mMenuItems directly, so the
 * list is the only data the two share.
 */
package se.peldalor.android.v4_widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.peldalor.android.R;
import se.peldalor.android.objects.ActMenuItem;

public class ActionsMenuView extends LinearLayout {

    /**
     * Holds the reference passed to showActionsViewWithMenuItems. Later changes to that list by
     * the caller appear after the adapter is notified again.
     */
    private ArrayList<ActMenuItem> mMenuItems;
    private ActMenuInterface mActMenuCallback;
    private MenuItemsAdapter mAdapter;

    public interface ActMenuInterface {
        void actMenuItemClicked(ActMenuItem actMenuItem);
    }

    public ActionsMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionsMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mAdapter = new MenuItemsAdapter();
        // Stays null until the first show, and the adapter reports zero rows for null.
        mMenuItems = null;
        mActMenuCallback = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children to this LinearLayout, so view is
        // this view.
        View view = inflater.inflate(R.layout.actionsmenuview, this);
        ((ImageButton) view.findViewById(R.id.actionsview_header_close_button)).setColorFilter(ContextCompat.getColor(context, R.color.v4_icon));
        RecyclerView recyclerView = view.findViewById(R.id.actionsview_recyclerview);
        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        view.findViewById(R.id.actionsview_close_button).setOnClickListener(v -> hideActionsView());
        view.findViewById(R.id.actionsview_header_close_button).setOnClickListener(v -> hideActionsView());
        // The list is still null here, so this produces an empty list.
        mAdapter.notifyDataSetChanged();
    }

    public void setActMenuInterface(ActMenuInterface actMenuInterface) {
        mActMenuCallback = actMenuInterface;
    }

    /**
     * Only GONE counts as hidden, so INVISIBLE returns false.
     */
    public boolean isHidden() {
        return (getVisibility() == View.GONE);
    }

    public void hideActionsView() {
        setVisibility(View.GONE);
    }

    public void showActionsViewWithMenuItems(ArrayList<ActMenuItem> menuItems) {
        mMenuItems = menuItems;
        // The whole list is replaced, so every row is rebound rather than updated item by item.
        mAdapter.notifyDataSetChanged();
        setVisibility(View.VISIBLE);
    }

    private class MenuItemsAdapter extends RecyclerView.Adapter<MenuItemsAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.actionsmenuview_row, parent, false);
            return new ViewHolder(row);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            // A null list or an index beyond the list yields null, which binds an empty row that
            // ignores clicks.
            ActMenuItem menuItem = (mMenuItems != null && i < mMenuItems.size()) ? mMenuItems.get(i) : null;
            final ActMenuItem itemToSend = menuItem;
            viewHolder.mRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view is hidden before the callback runs, so a callback that shows the
                    // view again with new items is not undone by this click.
                    if(itemToSend != null && mActMenuCallback != null) {
                        hideActionsView();
                        mActMenuCallback.actMenuItemClicked(itemToSend);
                    }
                }
            });
            if(menuItem == null) {
                // Row views are recycled, so an empty row must clear its text and image, or the
                // previous item's content would remain.
                viewHolder.mText.setText("");
                viewHolder.mImage.setImageDrawable(null);
            } else {
                viewHolder.mText.setText(menuItem.mText);
                viewHolder.mImage.setImageDrawable(menuItem.mDrawable);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, which is the state before the first show.
            return (mMenuItems == null) ? 0 : mMenuItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            BaseTextView          mText;
            ImageView             mImage;
            LinearLayout          mRoot;
            /**
             * Finds the row's root, text and image once, so binding does not search the layout
             * again.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                mRoot     = itemView.findViewById(R.id.actionsview_row_root);
                mText     = itemView.findViewById(R.id.actionsview_row_text);
                mImage    = itemView.findViewById(R.id.actionsview_row_image);
            }
        }

    }
}
