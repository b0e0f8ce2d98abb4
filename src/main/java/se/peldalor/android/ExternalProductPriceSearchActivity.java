/*
 * Shows the wholesaler price offers for one external product and lets the user pick one to turn
 * into an invoice product. onCreate reads the order id, product id, product number and display
 * flags from the intent extras. onResume starts doSearch, which replaces the mPrices vector that
 * the adapter reads. Tapping a row stores it in mSelectedPrice and runs GetInvoiceProductFromSys,
 * which writes the outcome into the Data singleton and finishes, so the calling screen reads the
 * choice from there. In demo mode rows are not clickable and the unit column is hidden.
 */
package se.peldalor.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.Product;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.SysProductPrice;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;

public class ExternalProductPriceSearchActivity extends GarleLiaActivity {
    /**
     * Starts as an empty vector because the adapter calls size() on it before the first search
     * returns; doSearch later swaps in a whole new vector rather than editing this one.
     */
    private Vector<SysProductPrice> mPrices;
    /**
     * Set by the row click just before GetInvoiceProductFromSys starts; the background call reads
     * its product id and wholeseller id.
     */
    private SysProductPrice mSelectedPrice;
    private ListView mPriceList;
    private EfficientAdapter mAdapter;
    private int mSysProductId;
    private String mProductNr;
    private boolean mFromDemo;
    private int mOrderId;
    private boolean mShowSalesPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.externalproductpricesearch);
        setChildContext(this);
        Bundle extras = getIntent().getExtras();
        mAdapter = new EfficientAdapter(this);

        // Stays -1 when there are no extras or the key is absent; the value goes unchanged into
        // both network calls.
        mOrderId = (extras == null || !extras.containsKey("OrderId") ? -1 : extras.getInt("OrderId"));

        mPriceList = findViewById(R.id.pricelist);

        mPriceList.setDrawingCacheEnabled(false);

        mPrices = new Vector<>();

        mSysProductId = (extras == null)||(!extras.containsKey("SysProductId")) ? -1 : extras.getInt("SysProductId");
        mProductNr = (extras == null)||(!extras.containsKey("ProductNr"))?"":extras.getString("ProductNr");
        mFromDemo = (extras == null)||(!extras.containsKey("FromDemo"))?false:extras.getBoolean("FromDemo");
        mShowSalesPrice = (extras == null)||(!extras.containsKey("ShowSalesPrice"))?false:extras.getBoolean("ShowSalesPrice");

        // Cleared on entry so that the calling screen only sees a price marked during this visit,
        // not one left from an earlier one.
        Data.getInstance().mExternalProductPriceSearchMarked = null;

        mPriceList.setAdapter(mAdapter);
        // Only outside demo mode are rows clickable; demo price spreads are view only.
        if (!mFromDemo) {
            setToolbarTitle(getString(R.string.externalproductpricesearch_title));

            mPriceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    mSelectedPrice = mAdapter.getItem(position);
                    new GetInvoiceProductFromSys().executeWithFreshToken(ExternalProductPriceSearchActivity.this);
                }
            });
        } else {
            setToolbarTitle(getString(R.string.externalproductsearch_pricespreads_title));

            // INVISIBLE rather than GONE keeps the header's space, and getView also leaves the
            // unit text empty in demo mode.
            findViewById(R.id.pricelist_header_unit).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resolves the chosen price, identified by its product id and wholeseller id, into a Product
     * for the current user, role, company and order.
     */
    private class GetInvoiceProductFromSys  extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(ExternalProductPriceSearchActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Object... arg0) {
            return new NetCom(ExternalProductPriceSearchActivity.this).getInvoiceProductFromSys(Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId, mSelectedPrice.mSysProductId, mSelectedPrice.mWholesellerId);
        }

        @Override
        protected void onPostExecute(final NetComResponse result) {
            // Once the activity is destroyed the UI is left alone, and the dialog is not
            // dismissed.
            if(mDestroyed)
                return;
            mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // A non-null product with a nonzero mProductId becomes mProductSearchSelected, and
                // every external marked and selected field is cleared, so the caller sees only
                // that product; otherwise the price itself is left marked for the caller to
                // promote.
                if ((result.mResponseObject != null) && (((Product)result.mResponseObject).mProductId != 0)){

                    Data.getInstance().mProductSearchMarked = null;
                    Data.getInstance().mProductSearchSelected = (Product)result.mResponseObject;
                    Data.getInstance().mExternalProductPriceSearchMarked = null;
                    Data.getInstance().mExternalProductPriceSearchSelected = null;
                    Data.getInstance().mExternalProductSearchMarked = null;
                    Data.getInstance().mExternalProductSearchSelected = null;

                    finish();
                }
                else{
                    Data.getInstance().mExternalProductPriceSearchMarked = mSelectedPrice;
                    finish();
                }
            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(ExternalProductPriceSearchActivity.this, R.string.generic_networkerror,  Toast.LENGTH_LONG).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(ExternalProductPriceSearchActivity.this);
            } else {
                // Server text is shown when present, otherwise a generic fetch failure message.
                if(!result.mResponseText.equals(""))
                    Toast.makeText(ExternalProductPriceSearchActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(ExternalProductPriceSearchActivity.this, R.string.externalproductpricesearch_fetchingpricesfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the prices are fetched again whenever the screen comes back;
        // the ids travel as Objects and are parsed back from strings in doInBackground.
        new doSearch().executeWithFreshToken(getApplicationContext(), mOrderId, mSysProductId, mProductNr);
    }

    private class doSearch extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(ExternalProductPriceSearchActivity.this, getString(R.string.externalproductpricesearch_fetchingprices), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Object... args) {
            // The normal path parses args back, e.g. an order id of -1 becomes "-1" and then -1
            // again; the demo path ignores args and reads the fields directly.
            if (!mFromDemo)
                return new NetCom(ExternalProductPriceSearchActivity.this).searchExternalProductPrices(Integer.valueOf(args[0].toString()),
                        Integer.valueOf(args[1].toString()), args[2].toString());
            else
                return new NetCom(ExternalProductPriceSearchActivity.this).searchExternalProductPricesDemo(mSysProductId, mProductNr);
        }

        @Override
        protected void onPostExecute(final NetComResponse result) {
            if(mDestroyed)
                return;
            mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                @SuppressWarnings("unchecked")
                Vector<SysProductPrice> sysproducts = (Vector<SysProductPrice>) result.mResponseObject;
                // The shallow clone gives the list its own vector while the price objects
                // themselves are shared with the response.
                mPrices = (Vector<SysProductPrice>) sysproducts.clone();
                mAdapter.notifyDataSetChanged();
            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(ExternalProductPriceSearchActivity.this, R.string.generic_networkerror,  Toast.LENGTH_LONG).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(ExternalProductPriceSearchActivity.this);
            } else {
                if(!result.mResponseText.equals(""))
                    Toast.makeText(ExternalProductPriceSearchActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(ExternalProductPriceSearchActivity.this, R.string.externalproductpricesearch_fetchingpricesfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mPrices.size();
        }

        @Override
        public SysProductPrice getItem(int position) {
            return mPrices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from mSysProductId, so rows for the same product can share an id; the click
            // listener uses the position instead.
            return getItem(position).mSysProductId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and their text views cached in a ViewHolder tag; recycled
            // rows reuse them.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.externalproductpricesearch_item, null);

                holder = new ViewHolder();
                holder.mPrice = convertView.findViewById(R.id.price);
                holder.mWholeseller = convertView.findViewById(R.id.wholeseller);
                holder.mUnit = convertView.findViewById(R.id.unit);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SysProductPrice p = getItem(position);

            // A price appears only when sales prices are enabled and mCustomerPrice is not -1. The
            // else branch must clear the text, or a recycled row would keep the previous row's
            // price.
            if(mShowSalesPrice && p.mCustomerPrice != -1)
                holder.mPrice.setText(Utility.formatDouble(p.mCustomerPrice));
            else
                holder.mPrice.setText("");
            holder.mWholeseller.setText(p.mWholeseller);
            // Unit is blank in demo mode, matching the hidden header column.
            holder.mUnit.setText(!mFromDemo ? p.mPurchaseUnit : "");

            return convertView;
        }

        private class ViewHolder {
            BaseTextView mPrice;
            BaseTextView mWholeseller;
            BaseTextView mUnit;
        }
    }
}
