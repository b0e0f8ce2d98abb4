/*
 * Shows the invoices awaiting the user's attest in a list, and tapping a row opens a details
 * screen for that invoice. Each time the screen resumes, a background task fetches the invoices
 * using a fresh token. On success it replaces the contents of the shared mInvoices vector and
 * tells the adapter to redraw. On failure it shows a toast or returns to login selection. The
 * adapter reads the same vector for its count, items, ids and rows. The vector is changed only in
 * onPostExecute, on the UI thread, and each change is followed by notifyDataSetChanged.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.AttestInvoice;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;

public class InvCertActivity extends GarleLiaActivity {
    /**
     * Backs both the list and the click handler. It is created empty in onCreate, so the list
     * shows no rows until the first successful response replaces its contents.
     */
    private Vector<AttestInvoice> mInvoices;

    private EfficientAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.invcert);
        setChildContext(this);

        showLeftMenuIcon();
        setToolbarTitle(getString(R.string.invcert_title));

        final ListView list = (ListView) findViewById(R.id.invcert_list);

        mInvoices = new Vector<>();
        mAdapter = new EfficientAdapter(this);
        list.setAdapter(mAdapter);
        // The click position indexes mInvoices directly, which holds because adapter positions are
        // positions in this same vector. The details screen receives both the invoice id and the
        // whole invoice object.
        list.setOnItemClickListener((arg0, arg1, position, id) -> {
            Intent i = new Intent(InvCertActivity.this, InvCertDetailsActivity.class);
            i.putExtra("InvoiceId", mInvoices.elementAt(position).mInvoiceId);
            i.putExtra("AttestInvoice", mInvoices.elementAt(position));
            startActivity(i);
        });
    }

    @Override
    public void onResume() {
        // Fetching here rather than in onCreate reloads the list every time the activity comes
        // back to the foreground, for example after returning from the details screen.
        super.onResume();

        // Fetch the invoices awaiting the user's attest
        new getSupplierInvoicesAttestWorkFlowMyActive().executeWithFreshToken(this.getApplicationContext(), new Integer[]{});
    }

    /**
     * Async task used to fetch supplier invoices attest workflow my active from service
     */
    private class getSupplierInvoicesAttestWorkFlowMyActive extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            // The dialog is created and shown before the request starts, and is dismissed in
            // onPostExecute once a result arrives.
            mProgress = Utility.createProgressDialog(getChildContext(), getString(R.string.generic_loading), false, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... unused) {
            NetCom netCom = new NetCom(InvCertActivity.this);
            return netCom.getSupplierInvoicesAttestWorkFlowMyActive();
        }

        @Override
        protected void onPostExecute(NetComResponse netComResponse) {
            // If the activity was destroyed while the request ran, the method returns before
            // touching the dialog, the vector or any toast.
            if (mDestroyed) return;

            mProgress.dismiss();

            if (netComResponse.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // Clearing before adding replaces the list instead of appending, so repeated
                // fetches on resume never duplicate rows. An empty result leaves an empty list.
                // The unchecked cast relies on a successful response carrying a Vector of
                // AttestInvoice.
                mInvoices.removeAllElements();
                mInvoices.addAll((Vector<AttestInvoice>) netComResponse.mResponseObject);

                mAdapter.notifyDataSetChanged();
            } else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (netComResponse.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(InvCertActivity.this);
            } else {
                // A non-empty message from the server is shown as is. Otherwise the screen's own
                // fetch-failed text is used.
                if (!netComResponse.mResponseText.equals("")) {
                    Toast.makeText(getChildContext(), netComResponse.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getChildContext(), R.string.invcert_fetch_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * EfficientAdapter used in list to show invoices
     */

    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The number of items in the list is determined by the number of invoices
         */
        public int getCount() {
            return mInvoices.size();
        }

        public AttestInvoice getItem(int position) {
            return mInvoices.get(position);
        }

        public long getItemId(int position) {
            // The invoice id serves as the row id, so the id given to item listeners is the
            // invoice id rather than the position.
            return getItem(position).mInvoiceId;
        }

        /**
         * Holds the child views of one inflated row and is stored as the row's tag, so a recycled
         * row skips the findViewById lookups.
         */
        private class ViewHolder {
            BaseTextView mInvoiceNr;
            BaseTextView mSupplier;
            BaseTextView mText;
            BaseTextView mCurrency;
            BaseTextView mAttestComments;
            BaseTextView mAmount;
            BaseTextView mExpiryDate;
            BaseTextView mInvoiceDate;
            ImageView mPaymentBlockedImg;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() n each row.

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.invcert_row, null);

                // Creates a ViewHolder and store references to the children views we want to bind data.
                holder = new ViewHolder();

                holder.mInvoiceNr = (BaseTextView) convertView.findViewById(R.id.invcert_row_invoicenr);
                holder.mSupplier = (BaseTextView) convertView.findViewById(R.id.invcert_row_supplier);

                holder.mText = (BaseTextView) convertView.findViewById(R.id.invcert_row_text);
                holder.mCurrency = (BaseTextView) convertView.findViewById(R.id.invcert_row_currency);
                holder.mAttestComments = (BaseTextView) convertView.findViewById(R.id.invcert_row_attestcomments);
                holder.mAmount = (BaseTextView) convertView.findViewById(R.id.invcert_row_amount);
                holder.mExpiryDate = (BaseTextView) convertView.findViewById(R.id.invcert_row_expirydate);
                holder.mInvoiceDate = (BaseTextView) convertView.findViewById(R.id.invcert_row_invoicedate);

                holder.mPaymentBlockedImg = (ImageView) convertView.findViewById(R.id.invcert_row_paymentblocked_img);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }

            AttestInvoice invoice = getItem(position);

            holder.mInvoiceNr.setText(getString(R.string.invcert_row_invoicenr) + ": " + invoice.mInvoiceNr);

            holder.mSupplier.setText(invoice.mSupplier);
            holder.mText.setText(getString(R.string.invcert_row_text) + ": " + invoice.mText);
            holder.mCurrency.setText(getString(R.string.invcert_row_currency) + ": " + invoice.mCurrency);
            try {
                // The amount string is parsed and then shown with two decimals and grouping. If
                // parsing or formatting throws, the catch falls back to the raw string exactly as
                // received.
                double dAmount = Utility.stringToDouble(invoice.mAmount);
                holder.mAmount.setText(getString(R.string.invcert_row_amount) + ": " + Utility.doubleToStringTwoDecimalsGrouped(dAmount));
            } catch(Exception e) {
                holder.mAmount.setText(getString(R.string.invcert_row_amount) + ": " + invoice.mAmount);
            }
            // Both dates go through DateUtil with this activity as context, so their display
            // format is decided there rather than by the raw strings.
            holder.mExpiryDate.setText(getString(R.string.invcert_row_expirydate) + ": " + DateUtil.lDateFromDateStr(InvCertActivity.this, invoice.mExpiryDate));
            holder.mInvoiceDate.setText(getString(R.string.invcert_row_invoicedate) + ": " + DateUtil.lDateFromDateStr(InvCertActivity.this, invoice.mInvoiceDate));
            // Rows are recycled, so both branches set the comments view explicitly. Without
            // clearing and hiding it, a row reused for an invoice without comments would still
            // show the previous invoice's comments. Null or empty comments hide the view.
            if (!TextUtils.isEmpty(invoice.mAttestComments)) {
                holder.mAttestComments.setVisibility(View.VISIBLE);
                holder.mAttestComments.setText(getString(R.string.invcert_row_attestcomments) + ": " + invoice.mAttestComments);
            } else {
                holder.mAttestComments.setText("");
                holder.mAttestComments.setVisibility(View.GONE);
            }

            // The tint and visibility are set on every bind for the same recycling reason. The
            // blocked icon appears only for invoices whose mPaymentBlocked is true.
            holder.mPaymentBlockedImg.setColorFilter(ContextCompat.getColor(InvCertActivity.this, R.color.v4_icon_non_interactive));
            holder.mPaymentBlockedImg.setVisibility(invoice.mPaymentBlocked ? View.VISIBLE : View.GONE);

            return convertView;
        }
    }
}
