/*
 * Searches an external product catalogue by text and lists the matches, loading each product image
 * lazily as rows are drawn. Results either arrive in the intent as a parcelable list or come from
 * doSearch, which replaces mProducts; the adapter reads mProducts and starts downloadImage for
 * rows whose image is still missing. Tapping a row marks the product in the Data singleton and
 * opens ExternalProductPriceSearchActivity. When this screen resumes and finds a marked product
 * plus a marked price, or a selected product, it finishes with RESULT_OK and isCallFinish true;
 * Back finishes with isCallFinish false.
 */
package se.peldalor.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.SysProduct;
import se.peldalor.android.objects.SysProductList;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_Search;

public class ExternalProductSearchActivity extends GarleLiaActivity {
    private Vector<SysProduct> mProducts;
    private ListView mProductList;
    private EfficientAdapter mAdapter;
    private int mOrderId;
    /**
     * Holds row positions, as strings, whose download has started; it is cleared after each
     * successful search so positions from the old results do not block the new ones.
     */
    private Vector<String> mDownloadingImages;
    /**
     * Holds the last query; it is replaced only after a successful search, from the trimmed search
     * box text.
     */
    private String mProductSearchString;
    private boolean mShowSalesPrice;
    private v4_Search mSearchProduct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.externalproductsearch);
        setChildContext(this);
        setToolbarTitle(getString(R.string.externalproductsearch_title));
        mSearchProduct = findViewById(R.id.productlist_search);

        mProductList = findViewById(R.id.productlist);

        mProducts = new Vector<>();
        mDownloadingImages = new Vector<>();

        Bundle extras = getIntent().getExtras();

        mOrderId = extras == null || !extras.containsKey("OrderId") ? -1 : extras.getInt("OrderId");
        mProductSearchString = extras == null || !extras.containsKey("Query") ? "" : extras.getString("Query");
        // False when there are no extras or no such key.
        mShowSalesPrice = extras != null && (extras.containsKey("ShowSalesPrice") ? extras.getBoolean("ShowSalesPrice") : false);

        // Only a non-null, non-empty QueryList replaces the empty vector, so an empty list still
        // lets the automatic search at the end of onCreate run.
        if((extras != null) &&extras.containsKey("QueryList")){
            SysProductList queryList = extras.getParcelable("QueryList");
            if((queryList != null) &&(queryList.getSysProductList()!= null) &&(queryList.getSysProductList().size()>0))
                mProducts = queryList.getSysProductList();
        }

        // Cleared so onResume does not finish because of a mark left from an earlier visit.
        Data.getInstance().mExternalProductSearchMarked = null;

        mAdapter = new EfficientAdapter(this);
        mProductList.setAdapter(mAdapter);
        mSearchProduct.setText(mProductSearchString);

        mProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // This mark, together with the price mark the price screen may leave, is what
                // onResume checks on return.
                Data.getInstance().mExternalProductSearchMarked = mAdapter.getItem(position);
                Intent i = new Intent(ExternalProductSearchActivity.this, ExternalProductPriceSearchActivity.class);
                i.putExtra("OrderId", mOrderId);
                i.putExtra("SysProductId", Data.getInstance().mExternalProductSearchMarked.mSysProductId);
                i.putExtra("ProductNr", Data.getInstance().mExternalProductSearchMarked.mProductNr);
                i.putExtra("ShowSalesPrice", mShowSalesPrice);
                startActivity(i);
            }
        });
        mSearchProduct.setListener(new v4_Search.SearchInputListener() {

            @Override
            public void searchClicked(String value) {
                // A query that is empty or only whitespace shows a toast and makes no network
                // call.
                String query = value.trim();

                if (query.equals("")) {
                    Toast.makeText(ExternalProductSearchActivity.this, R.string.externalproductsearch_searchempty, Toast.LENGTH_LONG).show();
                } else {
                    new doSearch().executeWithFreshToken(getApplicationContext(), mOrderId, query);
                }
            }

            @Override
            public void textChanged(String value) {

            }

            @Override
            public void clearClicked() {
            }
        });

        // Searches automatically only when a query was passed and no preloaded list arrived, so
        // results delivered through QueryList are not fetched again.
        if (!mProductSearchString.equals("") && (mProducts.size() <= 0))
            new doSearch().executeWithFreshToken(getApplicationContext(), mOrderId, mProductSearchString);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Hides the keyboard when a touch ends outside the focused text field
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch, so the keyboard logic runs only when an EditText had
        // focus before the touch and some view still has focus after it.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates. Example: a
            // view with left 10 sitting at screen x 110, touched at raw x 300, gives x = 300 + 10
            // - 110 = 200, which is then compared with its left and right edges.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only a finger lift outside the field hides the keyboard and drops focus; touches
            // inside keep typing possible.
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                getWindow().getCurrentFocus().clearFocus();
            }
        }
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both marks set means the price screen returned a chosen price but no invoice product, so
        // the marks are promoted to selected and cleared before finishing. mProductSearchSelected
        // set means the price screen resolved an invoice product. Otherwise the screen stays open.
        if((Data.getInstance().mExternalProductSearchMarked != null)&&(Data.getInstance().mExternalProductPriceSearchMarked != null)){
            Data.getInstance().mExternalProductPriceSearchSelected = Data.getInstance().mExternalProductPriceSearchMarked;
            Data.getInstance().mExternalProductSearchSelected = Data.getInstance().mExternalProductSearchMarked;
            Data.getInstance().mExternalProductPriceSearchMarked = null;
            Data.getInstance().mExternalProductSearchMarked = null;
            finishSaveData();
        } else if(Data.getInstance().mProductSearchSelected != null)
            finishSaveData();
    }

    private class doSearch extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(ExternalProductSearchActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Object... args) {
            // args[0] is the order id, parsed back from its string form; args[1] is the query.
            return new NetCom(ExternalProductSearchActivity.this).searchExternalProducts(Integer.parseInt(args[0].toString()), args[1].toString());
        }

        @Override
        protected void onPostExecute(final NetComResponse result) {
            if(mDestroyed)
                return;
            mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                @SuppressWarnings("unchecked")
                Vector<SysProduct> sysproducts = (Vector<SysProduct>) result.mResponseObject;
                // Same shallow clone as in the price screen; the old download ids are cleared
                // because positions now point into the new list.
                mProducts = (Vector<SysProduct>) sysproducts.clone();
                mDownloadingImages.clear();
                mProductSearchString = mSearchProduct.getText().trim();
                mAdapter.notifyDataSetChanged();
            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(ExternalProductSearchActivity.this, R.string.generic_networkerror,  Toast.LENGTH_LONG).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(ExternalProductSearchActivity.this);
            } else {
                if(!result.mResponseText.equals(""))
                    Toast.makeText(ExternalProductSearchActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(ExternalProductSearchActivity.this, R.string.externalproductsearch_fetchingproductsfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Downloads one row's image; the parameters are the row position as a string and the URL.
     * mList is captured at creation, so the drawable lands in the list shown then, even if a
     * search replaces mProducts meanwhile.
     */
    private class downloadImage extends AsyncTaskWithFreshToken<String, Void, Boolean> {
        private final Vector<SysProduct> mList = mProducts;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String[] helper) {
            try {
                String id = helper[0];
                String url = helper[1].toString();
                boolean downloading = false;
                // Linear scan for the position; setting i to the size ends the loop once a match
                // is found.
                for (int i = 0; i < mDownloadingImages.size(); i++) {
                    if (mDownloadingImages.get(i).equals(id)) {
                        i = mDownloadingImages.size();
                        downloading = true;
                    }
                }
                if (!downloading) {
                    // Ids are removed only when a new search replaces the results, so a failed
                    // download is not retried until then.
                    mDownloadingImages.add(id);
                    // Any exception here, such as a network error, a bad URL or content that is
                    // not a stream, returns false and no refresh happens.
                    InputStream is = (InputStream) new URL(url).getContent();
                    @SuppressWarnings("deprecation")
                    Drawable d = Drawable.createFromStream(is, "");
                    // The image is stored on the product at that position of the list that was
                    // shown when this task was created.
                    mList.get(Integer.valueOf(id)).mImage = d;
                    return true;
                }
                else
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(mDestroyed)
                return;
            // Only a successful download refreshes the list, so getView runs again and shows the
            // stored drawable.
            if (result) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends the result to the activity returned by getChildContext() when it is non-null,
     * otherwise to this one; isCallFinish tells the caller whether a choice was made.
     */
    private void setResult(boolean isCallFinish) {
        Intent retIntent = new Intent();
        retIntent.putExtra("isCallFinish", isCallFinish);
        if (getChildContext() == null) {
            setResult(Activity.RESULT_OK, retIntent);
        } else {
            getChildContext().setResult(Activity.RESULT_OK, retIntent);
        }
    }

    private void finishSaveData() {
        // The result is set before finish() so the caller receives it.
        setResult(true);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed(), which finishes the activity and so delivers false to
        // the caller.
        setResult(false);
        super.onBackPressed();
    }

    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mProducts.size();
        }

        @Override
        public SysProduct getItem(int position) {
            return mProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).mSysProductId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.externalproductsearch_item, null);

                holder = new ViewHolder();
                holder.mProductNr = convertView.findViewById(R.id.productnr);
                holder.mNameInfo = convertView.findViewById(R.id.name_info);
                holder.mProductNrInfo = convertView.findViewById(R.id.productnr_info);
                holder.mImageView = convertView.findViewById(R.id.image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final SysProduct p = getItem(position);

            // Rows without an image URL hide the image view entirely.
            if(p.mUrl.equals(""))
                holder.mImageView.setVisibility(View.GONE);
            else
                holder.mImageView.setVisibility(View.VISIBLE);

            holder.mNameInfo.setText(p.mName);
            holder.mProductNr.setText(ExternalProductSearchActivity.this.getString(R.string.editorderrow_productnr));
            holder.mProductNrInfo.setText(p.mProductNr);


            // Cleared first so a recycled row does not show the previous row's image while its own
            // is downloading.
            holder.mImageView.setImageDrawable(null);
            // When the image is loaded, or there is no URL (the view is hidden then), a tap opens
            // it full screen. Otherwise a download starts each time the row is drawn, and
            // mDownloadingImages filters out repeats for the same position.
            if ((p.mImage != null)||(p.mUrl.equals(""))) {
                holder.mImageView.setImageDrawable(p.mImage);
                holder.mImageView.setOnClickListener(v -> {
                    Intent intent = new Intent(ExternalProductSearchActivity.this, FullScreenImageActivity.class);
                    // The drawable is handed to the full-screen activity through the Data
                    // singleton, not through the intent.
                    Data.getInstance().mLargeImageDrawable = p.mImage;
                    ExternalProductSearchActivity.this.startActivity(intent);

                });

            } else
                new downloadImage().executeWithFreshToken(getApplicationContext(), String.valueOf(position), p.mUrl);
            return convertView;
        }

        private class ViewHolder {
            BaseTextView mProductNr;
            ImageView mImageView;
            BaseTextView mNameInfo;
            BaseTextView mProductNrInfo;
        }
    }
}
