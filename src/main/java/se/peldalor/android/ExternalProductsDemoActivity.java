/*
 * Lets the user search products by text and lists the results, each with an optional image that is
 * fetched lazily. A search runs doSearch, which replaces mProducts with the server's list, clears
 * mDownloadingImages and refreshes the adapter. EfficientAdapter reads mProducts by position and
 * starts a downloadImage task for any row whose product has a URL but no cached drawable. That
 * task stores the drawable on the product and refreshes the list again. Tapping a row opens the
 * price search screen for that product in demo mode.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.SysProduct;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_Search;

public class ExternalProductsDemoActivity extends GarleLiaActivity {

	/**
	 * Created once in onCreate and rebound through notifyDataSetChanged; its row count and items
	 * come straight from mProducts.
	 */
	private EfficientAdapter mAdapter;
	/**
	 * Replaced by reference on each successful search rather than changed in place, so positions
	 * handed out earlier still index the list they were taken from.
	 */
	private Vector<SysProduct> mProducts;
	/**
	 * Holds row positions as decimal strings, for example "3", marking rows whose image download
	 * has already started; downloadImage reads and adds to it, doSearch empties it.
	 */
	private Vector<String> mDownloadingImages;
	
	
	// ############################################################################
	// Activity methods
	// ############################################################################
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.externalproductsdemo);
		setChildContext(this);
    	setToolbarTitle(getString(R.string.externalproductsearch_pricespreads_title));
    	showLeftMenuIcon();

		// SET LAYOUT
		ListView list = (ListView)findViewById(R.id.productlist_demo);
		mAdapter = new EfficientAdapter(this);
		mProducts = new Vector<SysProduct>();
		mDownloadingImages = new Vector<String>(); 
		list.setAdapter(mAdapter);
		
		v4_Search mSearch = findViewById(R.id.productlist_search); 
		mSearch.setListener(new v4_Search.SearchInputListener() {
			
			public void searchClicked(String val) {
				// Trimming first means input made only of spaces counts as empty and only shows
				// the toast.
				val = val.trim();
				if (TextUtils.isEmpty(val)) {
					Toast.makeText(ExternalProductsDemoActivity.this, R.string.externalproductsearch_searchempty, Toast.LENGTH_LONG).show();
				} else {
					// Each search builds a new task that carries its own query string.
					new doSearch(val).executeWithFreshToken(getApplicationContext());
				}				
			}
			
			public void clearClicked() {}

			public void textChanged(String val) {}
		});
		
		list.setOnItemClickListener((parent, view, position, id) -> {
			Intent i = new Intent(ExternalProductsDemoActivity.this, ExternalProductPriceSearchActivity.class);
			// The clicked position indexes mProducts directly, because getCount and getItem also
			// read that list, so rows and products line up.
			i.putExtra("SysProductId", mProducts.elementAt(position).mSysProductId);
			i.putExtra("ProductNr", mProducts.elementAt(position).mProductNr);
			// These two flags tell the price screen to show sales prices and that it was opened
			// from this demo list.
			i.putExtra("ShowSalesPrice", true);
			i.putExtra("FromDemo", true);
			ExternalProductsDemoActivity.this.startActivity(i);
		});
		
		/* Default hide softkeyboard when activity starts up. */
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void onPause() {
		super.onPause();
	}
	
	// #######################################################################
	// ###		CLASS LISTADAPTER
	// #######################################################################
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mProducts.size();
        }

        public SysProduct getItem(int position) {
            return mProducts.get(position);
        }

        public long getItemId(int position) {
            // The row position doubles as its id, so ids are only stable until the next search
            // replaces the list.
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @param position	position of item
         * @param convertView A view we can reuse
         * @param parent The parent that this view will eventually be attached to
         * @return A view corresponding to the data at the specified position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // When convertView is not null, we can reuse it directly
            if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.externalproductsearch_item_demo, null);

                // Creates a ViewHolder and store references to the child views we want to bind data to.
                holder = new ViewHolder();
                holder.mProductNr = (BaseTextView) convertView.findViewById(R.id.productnr);
                holder.mNameInfo = (BaseTextView) convertView.findViewById(R.id.name_info);
                holder.mProductNrInfo = (BaseTextView) convertView.findViewById(R.id.productnr_info);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
            	holder = (ViewHolder) convertView.getTag(); /* Get the ViewHolder back to get fast access to the TextView and the ImageView.*/
            }

            // Bind the data efficiently with the holder.
            SysProduct prod = (SysProduct)mProducts.get(position);
            // Rows whose product has no URL hide the image view entirely, so no space is left for
            // an image.
            if (TextUtils.isEmpty(prod.mUrl)) {
				holder.mImageView.setVisibility(View.GONE);
			} else {
				holder.mImageView.setVisibility(View.VISIBLE);  		  	                				
			}
            
            holder.mNameInfo.setText(getString(R.string.externalproductsearch_name));
            holder.mNameInfo.setText(prod.mName);		
            holder.mProductNr.setText(getString(R.string.editorderrow_productnr));
			holder.mProductNrInfo.setText(prod.mProductNr);                
			// Clearing first stops a recycled row from showing the previous product's picture
			// while this row's download is pending.
			holder.mImageView.setImageDrawable(null);
			// Downloads only when nothing is cached and a URL exists; otherwise the cached
			// drawable is bound, or null for a hidden view. For example, a row at position 4 with
			// a URL and no image starts a task with "4" and that URL.
			if (prod.mImage == null && !TextUtils.isEmpty(prod.mUrl))
				new downloadImage().executeWithFreshToken(getApplicationContext(), String.valueOf(position), prod.mUrl);
			else
				holder.mImageView.setImageDrawable(prod.mImage);  

            return convertView;
        }

        class ViewHolder {
        	BaseTextView mNameInfo, mProductNr, mProductNrInfo;
            ImageView mImageView;
        }
    }

	// ############################################################################
	// INTERNAL CLASS - Search products
	// ############################################################################
    private class doSearch extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {     	
    	CustomDialog mProgress;
    	String mQuery;

    	public doSearch(String query) {
    		this.mQuery = query;
    	}
    	
    	protected void onPreExecute() {
    		mProgress = Utility.createProgressDialog(getChildContext(), getChildContext().getString(R.string.externalproductsearch_fetchingproducts), false, true);
    		mProgress.show();
    	}

    	@Override
		protected NetComResponse doInBackground(Integer... params) {
    		NetCom nc = new NetCom(ExternalProductsDemoActivity.this);
    		return nc.searchExternalProductsDemo(TextUtils.isEmpty(mQuery) ? "" : mQuery);
		}

    	@Override
    	protected void onPostExecute(NetComResponse result) {
        	// Returns before dismissing the dialog or touching the list once mDestroyed is set.
        	if (mDestroyed) return;
    		if (mProgress != null)
				mProgress.dismiss();
    		
    		if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
    			// On success the response object is cast to the product list; the adapter sees it
    			// only after the refresh below.
    			mProducts = (Vector<SysProduct>) result.mResponseObject;
    			// Positions refer to the new result list, so earlier downloads no longer apply
    			mDownloadingImages.clear();
    			mAdapter.notifyDataSetChanged();
    		} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
				Toast.makeText(getApplicationContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
    		else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
    			Utility.openLoginSelection(ExternalProductsDemoActivity.this);
			else if (!result.mResponseText.equals(""))
				Toast.makeText(ExternalProductsDemoActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(ExternalProductsDemoActivity.this, R.string.externalproductsearch_fetchingproductsfailed, Toast.LENGTH_LONG).show();
    	}
    }

    // #######################################################################################
 	// ###### DOWNLOAD IMAGE      #######
 	// #######################################################################################
     private class downloadImage extends AsyncTaskWithFreshToken<String, Void, Boolean> {
     	/**
     	 * The field is initialised when getView constructs the task, so it keeps the list that was
     	 * current then, even if a later search swaps mProducts.
     	 */
     	private final Vector<SysProduct> mList = mProducts;
     	
     	protected void onPreExecute() {}

     	@Override
 		protected Boolean doInBackground(String... params) {  
 			try {
 				String listNr = params[0];
 				String StringURL = params[1].toString();
 				
 				/* Before we download the image, we first check if it is downloading or not, because the
 				 * AsyncTask is called for every ListItem every time we scroll.*/
 				boolean found = false;
 				// Linear scan of the started positions; setting i to the size ends the loop after
 				// the first match.
 				for (int i = 0; i < mDownloadingImages.size(); i++) {
 					if (mDownloadingImages.get(i).equals(listNr)) {
 						found = true;
 						i = mDownloadingImages.size();
 					}	
 				}
 				if (!found) {
 					// The position is marked before downloading so tasks started for the same row
 					// while this one runs return false without fetching.
 					mDownloadingImages.add(listNr);
 	 				URL url = new URL(StringURL);
 	 				InputStream is = (InputStream) url.getContent();
 	 				Drawable d = Drawable.createFromStream(is, "");
 	 				// Caches the drawable on the product so that later getView calls bind it
 	 				// without downloading again. The position refers to the list that was shown
 	 				// when this task was created.
 	 				mList.get(Integer.valueOf(listNr)).mImage = d;
 	 				// True only when this task fetched and stored an image, which is the only case
 	 				// where the list is refreshed.
 	 				return true;
 				} else return false;
 			} catch(Exception e) {
 				// Any failure, such as a malformed URL or a read error, returns false; a position
 				// already marked stays marked, so later tasks for that row skip it until the next
 				// search clears the set.
 				return false;
 			}
 		}

     	@Override
     	protected void onPostExecute(Boolean result) {
         	if (mDestroyed) return;
         	// A refresh makes getView run again and bind the now cached drawable.
         	if (result) mAdapter.notifyDataSetChanged();
     	}
     } 
    
}
