/*
 * Lets the user pick one order from a searchable list and then opens time registration for it.
 * onResume asks NetComWrapper for the orders when none are loaded, and GetOrderListener stores
 * them in mOrders with a full copy in mOrdersFiltered, which is the list the adapter shows. Typing
 * in the search box rebuilds mOrdersFiltered by order number, tapping a row toggles
 * mSelectedOrder, and after each such change updateNextBtn enables the next button exactly when an
 * order is selected. The next button opens EditTimeRowActivity or a Flutter route depending on
 * Utility.getIsProfessional, and a result for request code 1 closes this screen.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Vector;

import se.peldalor.android.objects.CopyMoveOrder;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_Search;

public class SelectOrderRegisterTimeActivity extends GarleLiaActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectorderregistertime);
        setChildContext(this);
        setToolbarTitle(getString(R.string.selectorderregistertime_title));

        // Both vectors start empty so the adapter's getCount works before the server answers.
        mOrders = new Vector<CopyMoveOrder>();
        mOrdersFiltered = new Vector<CopyMoveOrder>();
        mFiltering = false;

        // The adapter reads mOrdersFiltered, so it is created only after that vector exists.
        mListAdapter = new ListAdapter(this);
        ((ListView) findViewById(R.id.selectorderregistertime_listview)).setAdapter(mListAdapter);

        mSearch = (v4_Search) findViewById(R.id.selectorderregistertime_search);

        mNextBtn = (v4_ActionButton) findViewById(R.id.selectorderregistertime_btn_next);
        // Must run after mSearch is assigned, since it sets the listener on that view.
        initializeFilter();

        mNextBtn.setListener(new v4_ActionButton.ButtonClickListener() {
            @Override
            public void onClick() {
                // With no order selected a press does nothing; the button is also disabled in that
                // state.
                if(mSelectedOrder != null) {
                    if (Utility.getIsProfessional(SelectOrderRegisterTimeActivity.this)) {
                        Intent editTime = new Intent(SelectOrderRegisterTimeActivity.this, EditTimeRowActivity.class);
                        editTime.putExtra("OrderId", mSelectedOrder.mOrderId);
                        editTime.putExtra("ProjectTimeBlockId", 0);
                        editTime.putExtra("CallingSourceIsMenu", true);
                        // Request code 1 is the value onActivityResult checks to close this screen
                        // once the edit screen returns.
                        startActivityForResult(editTime, 1);
                    } else {
                        HashMap<String, String> orderIdArg = new HashMap<>();
                        // The route arguments are a string map, so the numeric order id is
                        // converted with String.valueOf.
                        orderIdArg.put("OrderId", String.valueOf(mSelectedOrder.mOrderId));
                        goToFlutterRoute(SelectOrderRegisterTimeActivity.this, Defines.FlutterRoute.ORDER_TIME_REGISTRATION, orderIdArg, 0);
                    }
                }
            }
        });
    }

    /**
     * Loads only when the list is empty, so a server answer with zero orders triggers a new fetch
     * on every resume, while a filled list is just redrawn.
     */
    public void onResume()
    {
        super.onResume();

        if (mOrders == null || mOrders.size() == 0)
        {
            NetComWrapper netWrapper = new NetComWrapper(this, new GetOrderListener());
            netWrapper.mNetWrapper.setShowProgressDialog(true);
            netWrapper.getCopyMoveOrders();
        }
        else
        {
            mListAdapter.notifyDataSetChanged();
        }

        // Runs on every resume so the button matches the selection kept from before pausing.
        updateNextBtn();
    }

    private void initializeFilter()
    {
        // Only textChanged does any work, so the list is refiltered on each keystroke.
        mSearch.setListener(new v4_Search.SearchInputListener() {
            @Override
            public void searchClicked(String searchString) {//unused event
            }

            @Override
            public void clearClicked() {//unused event
            }

            @Override
            public void textChanged(String searchString) {
                // mFiltering skips a nested textChanged that arrives while a filter pass and its
                // redraw are still running.
                if (!mFiltering) {
                    mFiltering = true;

                    SelectOrderRegisterTimeActivity.this.filterOrders(searchString);
                    mListAdapter.notifyDataSetChanged();
                    updateNextBtn();

                    mFiltering = false;
                }
            }
        });
    }

    /**
     * Rebuilds mOrdersFiltered from mOrders for the given text and clears mSelectedOrder if the
     * selected order is no longer visible.
     */
    private void filterOrders(String searchString)
    {
        if (mOrders == null)
        {
            mOrders = new Vector<CopyMoveOrder>();
        }

        if (mOrdersFiltered == null)
        {
            mOrdersFiltered = new Vector<CopyMoveOrder>();
        }

        mOrdersFiltered.clear();

        // Blank or whitespace-only text shows every order; the shallow clone gives mOrdersFiltered
        // its own vector so a later clear cannot empty mOrders.
        if (searchString.trim().equals(""))
        {
            mOrdersFiltered = (Vector<CopyMoveOrder>) mOrders.clone();
        }
        else
        {
            // Case-insensitive substring match on the order number: "ab" keeps "AB-12" and "xab"
            // but drops "A-B".
            String filter = searchString.trim().toLowerCase();

            for (CopyMoveOrder order : mOrders)
            {
                if (order.mOrderNbr.toLowerCase().contains(filter))
                {
                    mOrdersFiltered.add(order);
                }
            }
        }

        // Selection is matched by order id, not by reference; for example, with order 12 selected,
        // typing text that hides order 12 sets the selection to null and textChanged then disables
        // the button.
        boolean selectedExist = false;
        if(mSelectedOrder != null) {
            for (CopyMoveOrder order : mOrdersFiltered) {
                if (order.mOrderId == mSelectedOrder.mOrderId) {
                    selectedExist = true;
                }
            }
        }
        if(!selectedExist)
            mSelectedOrder = null;
    }

    private void updateNextBtn()
    {
        if(mSelectedOrder != null)
            mNextBtn.setEnabled(true);
        else
            mNextBtn.setEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Finishes for request code 1 whatever resultCode the edit screen returned.
        if (requestCode == 1)
        {
            finish();
        }
    }

    /**
     * Receives the order list fetched in onResume and fills both lists on success.
     */
    private class GetOrderListener implements NetComWrapper.NetComWrapperListener
    {
        @Override
        public void response(NetComWrapperResponse response)
        {
            if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS)
            {
                // A SUCCESS that still carries a non-empty error message is shown as a toast and
                // the lists stay unchanged.
                if (response.mErrorMessage == null || response.mErrorMessage.equals(""))
                {
                    mOrders = (Vector<CopyMoveOrder>) response.mResponseObject;

                    // The shown list is reset to all orders even if search text is already
                    // entered; it is filtered again only on the next text change.
                    mOrdersFiltered = (Vector<CopyMoveOrder>) mOrders.clone();

                    mListAdapter.notifyDataSetChanged();
                }
                else
                {
                    // A duration of 0 is the value of Toast.LENGTH_SHORT.
                    Toast.makeText(SelectOrderRegisterTimeActivity.this, response.mErrorMessage, 0).show();
                }
            }
            else if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT)
            {
                // An expired session sends the user to the login selection.
                Utility.openLoginSelection(SelectOrderRegisterTimeActivity.this);
            }
            else
            {
                Toast.makeText(SelectOrderRegisterTimeActivity.this, getString(R.string.generic_loading_failed), 0).show();
            }
        }
    }

    /**
     * Shows mOrdersFiltered as rows with a checkbox image and makes each row a single-selection
     * toggle.
     */
    public class ListAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public ListAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount()
        {
            return mOrdersFiltered.size();
        }

        public Object getItem(int position)
        {
            return mOrdersFiltered.get(position);
        }

        public long getItemId(int position)
        {
            // The row id is the order id.
            return mOrdersFiltered.get(position).mOrderId;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view's tag instead of calling
            // findViewById again.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.row_selectorderregistertime, null);
                holder = new ViewHolder();
                holder.mRoot = (LinearLayout) convertView.findViewById(R.id.row_selectorderregistertime_root);
                holder.mText = (BaseTextView) convertView.findViewById(R.id.row_selectorderregistertime_text);
                holder.mCheckboxImg = (ImageView) convertView.findViewById(R.id.row_selectorderregistertime_checkbox_img);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            final CopyMoveOrder order = mOrdersFiltered.get(position);

            // The checked image is chosen by comparing order ids, so it stays correct after the
            // lists are replaced.
            if(mSelectedOrder != null && mSelectedOrder.mOrderId == order.mOrderId)
                holder.mCheckboxImg.setImageResource(R.drawable.checkbox_square_checked_black_new_large);
            else
                holder.mCheckboxImg.setImageResource(R.drawable.checkbox_square_unchecked_black_new_large);


            holder.mText.setText(order.mOrderNbr);

            // Tapping the selected order clears the selection, and tapping any other order
            // replaces it; the full redraw then unchecks the previously selected row.
            holder.mRoot.setOnClickListener(v -> {
                if(mSelectedOrder!=null && mSelectedOrder.mOrderId == order.mOrderId)
                    mSelectedOrder = null;
                else
                    mSelectedOrder = order;

                notifyDataSetChanged();

                updateNextBtn();
            });

            return convertView;
        }

        private class ViewHolder
        {
            public LinearLayout mRoot;
            public BaseTextView mText;
            public ImageView mCheckboxImg;
        }
    }

    /**
     * mOrders holds every order from the server, and mOrdersFiltered holds the subset currently
     * shown.
     */
    private Vector<CopyMoveOrder> mOrders;
    private Vector<CopyMoveOrder> mOrdersFiltered;

    private v4_Search mSearch;
    private boolean mFiltering;

    private ListAdapter mListAdapter;
    /**
     * The single chosen order, or null; filterOrders and the row click keep it consistent with the
     * visible list.
     */
    private CopyMoveOrder mSelectedOrder;

    private v4_ActionButton mNextBtn;
}
