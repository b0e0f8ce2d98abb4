/*
 * Lets the user adjust quantities of order rows passed in through the intent, pick one target
 * order, and send a copy or move request for those rows. onCreate reads the extras and builds a
 * two-group expandable list: group 0 holds the rows and group 1 holds the filtered target orders.
 * It then requests the candidate orders, and both network calls report back through response().
 * The inner adapter reads the activity fields mOrderRows, mFilteredOrders, mSelectedOrder and
 * mFilterOrdersText directly, so every change to them is followed by notifyDataSetChanged.
 * Selecting an order enables the save button, and deselecting it or filtering it out disables it
 * again.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Vector;

import se.peldalor.android.objects.CopyMoveOrder;
import se.peldalor.android.objects.CopyMoveOrderRow;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_Search;

/**
 * Acts as the NetComWrapper listener for both of its requests, the order fetch and the copy/move,
 * so all results arrive in response().
 */
public class CopyMoveOrderRowsActivity extends GarleLiaActivity implements NetComWrapper.NetComWrapperListener {
    private ExpandableListView mListView;
    private ExpandableListAdapter mAdapter;
    private v4_ActionButton mSaveButton;
    private int mOrderId; //Order id from the order we want to copy/move order rows off
    /**
     * Compared by reference against entries of mFilteredOrders, both in the click handler and when
     * the checkbox is drawn; null means no target is chosen.
     */
    private CopyMoveOrder mSelectedOrder;
    private ArrayList<CopyMoveOrderRow> mOrderRows;
    /**
     * Set when save sends a request and cleared in response() for any COPY_MOVE_ORDER_ROWS
     * outcome, so only one copy/move request is in flight at a time.
     */
    private boolean mIsCopyMoving;
    /**
     * A value of 1 selects the copy title and any other value the move title; the value is passed
     * to copyMoveOrderRows unchanged.
     */
    private int mActionType;
    /**
     * Full list from the last successful GET_COPY_MOVE_ORDERS response; the adapter never reads it
     * directly.
     */
    private Vector<CopyMoveOrder> mOrders;
    /**
     * Subset of mOrders that group 1 displays and that child positions in group 1 index into.
     */
    private Vector<CopyMoveOrder> mFilteredOrders;
    /**
     * Updated on every keystroke in the header search, but only applied to the list when search is
     * clicked.
     */
    private String mFilterOrdersText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.copymoveorderrows);

        setChildContext(CopyMoveOrderRowsActivity.this);

        Bundle extras = getIntent().getExtras();
        // Without extras the fields keep their defaults: mOrderRows stays null, mActionType 0
        // gives the move title, and mOrderId stays 0.
        if (extras != null) {
            // The quantity dialog writes into these row objects, and the save handler reads the
            // same objects, so edited quantities are what get sent.
            mOrderRows = extras.containsKey("OrderRows") ? (ArrayList<CopyMoveOrderRow>) extras.getSerializable("OrderRows") : new ArrayList<CopyMoveOrderRow>();
            // A missing ActionType defaults to 2, which shows the move title because only 1
            // selects copy.
            mActionType = extras.containsKey("ActionType") ? extras.getInt("ActionType") : 2;
            mOrderId = extras.containsKey("OrderId") ? extras.getInt("OrderId") : -1;
        }

        if (mActionType == 1) {
            setToolbarTitle(getString(R.string.orderdetails_copy_orderrows));
        } else {
            setToolbarTitle(getString(R.string.orderdetails_move_orderrows));
        }

        mFilteredOrders = new Vector<>();
        mOrders = new Vector<>();
        mFilterOrdersText = "";
        mSelectedOrder = null;
        mIsCopyMoving = false;

        mAdapter = new ExpandableListAdapter(CopyMoveOrderRowsActivity.this);
        mListView = (ExpandableListView) this.findViewById(R.id.copymoveorderrows_list);
        mSaveButton = (v4_ActionButton) this.findViewById(R.id.copymoveorderrows_save_button);

        //Set and init adapter
        mListView.setAdapter(mAdapter);
        // Consuming every group click stops the headers from collapsing, so together with
        // expandGroup below both groups stay open.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        //Expand groups, do not allow collapse.
        mListView.expandGroup(0);
        mListView.expandGroup(1);
        mListView.setGroupIndicator(null);
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
                // Group 0 children are order rows; tapping one opens a dialog to edit that row's
                // quantity.
                if (groupPosition == 0) {
                    //Show alert, display edit input where we can change the quantity
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
                    alertDialog.setMessage(getString(R.string.copymoveorderrows_choose_amount));

                    final EditText input = new EditText(v.getContext());
                    // The bounds check only guards the prefill; with no matching row the field
                    // simply starts empty.
                    if (mOrderRows != null && mOrderRows.size() > childPosition) {
                        input.setText(Utility.formatDouble(mOrderRows.get(childPosition).mQuantity));
                    }

                    // 6 = EditorInfo.IME_ACTION_DONE
                    input.setImeOptions(6);
                    // The signed decimal keyboard lets negative values through, and they are
                    // stored as typed.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_NORMAL);
                    alertDialog.setView(input);

                    Utility.toggleSoftKeyboard(true, CopyMoveOrderRowsActivity.this);

                    alertDialog.setPositiveButton(getString(R.string.generic_ok), (dialog, which) ->
                    {
                        Utility.toggleSoftKeyboard(false, CopyMoveOrderRowsActivity.this);

                        String text = input.getText().toString();
                        try {
                            // Commas become dots so "2,5" parses as 2.5; unparseable text,
                            // including an empty field, sets the quantity to 0 instead of keeping
                            // the old value.
                            text = text.trim().replace(",", ".");
                            mOrderRows.get(childPosition).mQuantity = Double.parseDouble(text);
                        } catch (Exception e) {
                            mOrderRows.get(childPosition).mQuantity = 0;
                        }

                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    });

                    alertDialog.setNegativeButton(getString(R.string.generic_cancel), (dialog, which) ->
                    {
                        Utility.toggleSoftKeyboard(false, CopyMoveOrderRowsActivity.this);
                    });

                    alertDialog.show();
                } else { //Order was clicked
                    // Tapping the selected order again deselects it; selection is by object
                    // identity, so it survives refiltering while the same object is still in the
                    // list.
                    if (mFilteredOrders != null && mFilteredOrders.size() > 0) {
                        CopyMoveOrder o = mFilteredOrders.elementAt(childPosition);
                        if (mSelectedOrder == o) {
                            //Toggle
                            mSelectedOrder = null;
                            mSaveButton.setEnabled(false);
                        } else {
                            mSelectedOrder = o;
                            mSaveButton.setEnabled(true);
                        }
                    }

                    if(mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }

                return false;
            }
        });
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        mSaveButton.setListener(() ->
        {
            // The mIsCopyMoving check ignores repeated taps until response() clears the flag.
            if (mSelectedOrder != null && !mIsCopyMoving) {
                //We are going to copy to/move to the selected order from the rows
                mIsCopyMoving = true;
                NetComWrapper netWrapper = new NetComWrapper(CopyMoveOrderRowsActivity.this, CopyMoveOrderRowsActivity.this);
                netWrapper.mNetWrapper.setShowProgressDialog(true);

                // For rows with ids 12 and 15 this builds "12[#]q1[##]15[#]q2", each q formatted
                // by doubleToWebserviceStringFourDecimals, with the separator only between
                // entries; a null or empty row list sends an empty string.
                String orderRows = ""; //orderrowId[#]quantity[##]orderrowId[#]quantity[##] ..
                if (mOrderRows != null) {
                    for (int i = 0; i < mOrderRows.size(); i++) {
                        CopyMoveOrderRow r = mOrderRows.get(i);
                        orderRows += r.mOrderRowId;
                        orderRows += "[#]";
                        orderRows += Utility.doubleToWebserviceStringFourDecimals(r.mQuantity);

                        if (i != mOrderRows.size() - 1) {
                            orderRows += "[##]";
                        }
                    }
                }

                // Arguments are the source order, the chosen target order, the encoded rows and
                // the action type.
                netWrapper.copyMoveOrderRows(mOrderId, mSelectedOrder.mOrderId, orderRows, mActionType);
            }
        });

        //Get available copy/move orders.
        NetComWrapper netWrapper = new NetComWrapper(CopyMoveOrderRowsActivity.this, CopyMoveOrderRowsActivity.this);
        // The result comes back in response() as GET_COPY_MOVE_ORDERS and fills mOrders before the
        // first filter pass.
        netWrapper.mNetWrapper.setShowProgressDialog(true);
        netWrapper.getCopyMoveOrders();
    }

    /**
     * Rebuilds mFilteredOrders from mOrders with a case-insensitive substring match on mOrderNbr;
     * for example, filter "ab" keeps "XAB-1", and an empty filter keeps every order.
     */
    private void filterOrders() {
        if (mAdapter == null) {
            return;
        }

        // A null order list from the server is replaced by empty lists so the adapter shows no
        // orders.
        if (mOrders == null) {
            mOrders = new Vector<>();
            mFilteredOrders = new Vector<>();
            mAdapter.notifyDataSetChanged();
            return;
        }

        mFilteredOrders = new Vector<>();
        for (CopyMoveOrder order : mOrders) {
            if (TextUtils.isEmpty(mFilterOrdersText) || order.mOrderNbr.toLowerCase().contains(mFilterOrdersText.toLowerCase())) {
                mFilteredOrders.add(order);
            }
        }

        // Drops a selection that the new filter hides, so save can never target an order that is
        // no longer visible.
        if (mSelectedOrder != null && !mFilteredOrders.contains(mSelectedOrder)) {
            mSelectedOrder = null;
            mSaveButton.setEnabled(false);
        }

        mAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void response(NetComWrapperResponse object) {
        // Responses that arrive after the activity is destroyed are ignored.
        if (mDestroyed) {
            return;
        }

        // The flag is cleared before the outcome is checked, so a failed or rejected request still
        // lets the user press save again.
        if (object.mRequestType == NetComWrapper.RequestType.COPY_MOVE_ORDER_ROWS) {
            mIsCopyMoving = false;
        }

        if (object.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
            // A SUCCESS carrying a non-empty error message only shows the message; no data is
            // applied and the activity stays open.
            if (object.mErrorMessage != null && !object.mErrorMessage.equals("")) {
                Toast.makeText(this, object.mErrorMessage, Toast.LENGTH_SHORT).show();
            } else {
                if (object.mRequestType == NetComWrapper.RequestType.GET_COPY_MOVE_ORDERS) {
                    mOrders = (Vector<CopyMoveOrder>) object.mResponseObject;
                    filterOrders();
                } else if (object.mRequestType == NetComWrapper.RequestType.COPY_MOVE_ORDER_ROWS) {
                    Intent intent = new Intent();
                    intent.putExtra("Executed", true); //Just set something so that we can check result and know that action was executed, copied or moved
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else if (object.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
            // An expired session sends the user to the login selection instead of showing an
            // error.
            Utility.openLoginSelection(CopyMoveOrderRowsActivity.this);
        } else {
            Toast.makeText(this, getString(R.string.generic_loading_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always shows exactly two groups, the rows to copy or move and the target orders, both backed
     * by fields of the enclosing activity.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mInflater;

        public ExpandableListAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (groupPosition == 0) {
                if (mOrderRows != null && mOrderRows.size() > childPosition) {
                    return mOrderRows.get(childPosition);
                }
            } else if (groupPosition == 1) {
                if (mFilteredOrders != null && mFilteredOrders.size() > childPosition) {
                    return mFilteredOrders.elementAt(childPosition);
                }
            }

            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition * childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition == 0) {
                if (mOrderRows != null) {
                    return mOrderRows.size();
                }
            } else if (groupPosition == 1) {
                if (mFilteredOrders != null) {
                    return mFilteredOrders.size();
                }
            }

            return 0;
        }

        /**
         * Using the group position as the view type keeps recycled views within their own group,
         * so the tag casts in getChildView always match the holder type.
         */
        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (groupPosition == 0) {
                //This is an orderrow
                OrderRowViewHolder holder;

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.copymoveorderrows_orderrow_item, null);
                    holder = new OrderRowViewHolder();
                    holder.mName = (BaseTextView) convertView.findViewById(R.id.copymoveorderrows_orderrow_item_name);
                    holder.mNumber = (BaseTextView) convertView.findViewById(R.id.copymoveorderrows_orderrow_item_number);
                    holder.mQuantity = (BaseTextView) convertView.findViewById(R.id.copymoveorderrows_orderrow_item_quantity);
                    holder.mQuantityTitle = (BaseTextView) convertView.findViewById(R.id.copymoveorderrows_orderrow_item_quantity_title);
                    holder.mDividerBottom = (View) convertView.findViewById(R.id.copymoveorderrows_orderrow_bottom_divider);
                    convertView.setTag(holder);
                } else {
                    holder = (OrderRowViewHolder) convertView.getTag();
                }

                // An empty row stands in when the position is out of range, so binding never reads
                // a null row.
                CopyMoveOrderRow row = new CopyMoveOrderRow();
                if (mOrderRows != null && mOrderRows.size() > childPosition) {
                    row = mOrderRows.get(childPosition);
                }

                holder.mDividerBottom.setVisibility(childPosition == mOrderRows.size() - 1 ? View.GONE : View.VISIBLE);
                holder.mName.setText(row.mProductName);

                // Rows with a product id above 0 show number and quantity with a bold name; other
                // rows show only the name in normal weight.
                if (row.mProductId > 0) {
                    holder.mQuantityTitle.setVisibility(View.VISIBLE);
                    holder.mQuantity.setVisibility(View.VISIBLE);
                    holder.mNumber.setVisibility(View.VISIBLE);
                    holder.mName.setTypeface(null, Typeface.BOLD);

                    holder.mNumber.setText(row.mProductNr);
                    holder.mQuantity.setText(Utility.formatDouble(row.mQuantity));
                } else {
                    // INVISIBLE keeps the quantity's space in the layout, while GONE collapses the
                    // number line.
                    holder.mQuantityTitle.setVisibility(View.INVISIBLE);
                    holder.mQuantity.setVisibility(View.INVISIBLE);
                    holder.mNumber.setVisibility(View.GONE);
                    holder.mName.setTypeface(null, Typeface.NORMAL);

                    holder.mNumber.setText("");
                    holder.mQuantity.setText("");
                }
            } else {
                //This is an order to copy/move to
                OrderViewHolder holder;

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.copymoveorderrows_order_item, null);
                    holder = new OrderViewHolder();
                    holder.mCheckBoxImg = (ImageView) convertView.findViewById(R.id.copymoveorderrows_order_item_checkbox);
                    holder.mText = (BaseTextView) convertView.findViewById(R.id.copymoveorderrows_order_item_text);
                    convertView.setTag(holder);
                } else {
                    holder = (OrderViewHolder) convertView.getTag();
                }

                // An empty order stands in when the position is out of range.
                CopyMoveOrder order = new CopyMoveOrder();
                if (mFilteredOrders != null && mFilteredOrders.size() > childPosition) {
                    order = mFilteredOrders.get(childPosition);
                }

                holder.mText.setText(order.mOrderNbr);
                // The checkbox uses reference equality, matching how the click handler stores the
                // selection.
                if (mSelectedOrder == order) {
                    holder.mCheckBoxImg.setImageResource(R.drawable.checkbox_square_checked_black_new_large);
                } else {
                    holder.mCheckBoxImg.setImageResource(R.drawable.checkbox_square_unchecked_black_new_large);
                }
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.copymoveorderrows_list_header, null);
                holder = new GroupViewHolder();
                holder.mText = (BaseTextView) convertView.findViewById(R.id.txt_header_title);
                holder.mDividerTop = (View) convertView.findViewById(R.id.header_top_divider);
                holder.mSearch = (v4_Search) convertView.findViewById(R.id.header_search);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // Only the orders header shows the search field; the rows header hides it and detaches
            // its listener.
            if (groupPosition == 0) {
                holder.mDividerTop.setVisibility(View.GONE);
                holder.mText.setText(getString(R.string.copymoveorderrows_selected_articles));

                holder.mSearch.setListener(null);
                holder.mSearch.setVisibility(View.GONE);
            } else {
                holder.mDividerTop.setVisibility(View.VISIBLE);
                holder.mText.setText(getString(R.string.copymoveorderrows_select_order));

                // The listener is removed before the text is restored and attached again
                // afterwards, so setText runs with no listener attached.
                holder.mSearch.setListener(null);
                holder.mSearch.setVisibility(View.VISIBLE);
                // The text is only reset when it differs, so rebinding the header does not
                // overwrite identical input.
                if (!holder.mSearch.getText().equals(mFilterOrdersText)) {
                    holder.mSearch.setText(mFilterOrdersText);
                }
                holder.mSearch.setListener(new v4_Search.SearchInputListener() {
                    @Override
                    public void searchClicked(String text) {
                        filterOrders();
                    }

                    @Override
                    public void clearClicked() {
                    }

                    @Override
                    public void textChanged(String text) {
                        // Typing only records the text; filterOrders runs when search is clicked,
                        // and clearing does nothing here.
                        mFilterOrdersText = text;
                    }
                });
            }

            return convertView;
        }

        /**
         * Caches header views in the row's tag so a recycled header skips findViewById.
         */
        private class GroupViewHolder {
            BaseTextView mText;
            View mDividerTop;
            v4_Search mSearch;
        }

        /**
         * Caches the order row views; getChildView toggles their visibility depending on whether
         * the row has a product.
         */
        private class OrderRowViewHolder {
            BaseTextView mName;
            BaseTextView mNumber;
            BaseTextView mQuantity;
            BaseTextView mQuantityTitle;
            View mDividerBottom;
        }

        /**
         * Caches the order label and the checkbox image that shows whether this order is the
         * selected target.
         */
        private class OrderViewHolder {
            BaseTextView mText;
            ImageView mCheckBoxImg;
        }
    }
}
