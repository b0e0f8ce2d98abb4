/*
 * Lets the user look up products by number for an order, list the hits with optional prices and
 * lazily loaded thumbnails, and pick one. Searches run in doSearch through NetCom, the adapter
 * reads mProducts directly, and downloadImage tasks attach images to products and refresh the
 * adapter. The pick is handed back through the shared Data singleton, while the result intent
 * carries no extras. An imported product without a positive price, or an empty search result,
 * leads to ExternalProductSearchActivity. That screen's returned query, list and finish flag are
 * cached here and sent back on the next external search.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.Product;
import se.peldalor.android.objects.ProductList;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.SysProductList;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_Search;

public class ProductSearchActivity extends GarleLiaActivity {
	
	/**
	 * Current hits. Each successful search replaces this with a clone, and downloadImage compares
	 * it by identity to notice that a newer search replaced it.
	 */
	private Vector<Product> mProducts;
	/**
	 * Row positions, as decimal strings, whose images were already requested for the current
	 * mProducts. Cleared on each successful search because the positions refer to the old list.
	 */
	private Vector<String> mDownloadingImages;
	/**
	 * Last list returned by the external search screen, sent back to it when it is reopened for
	 * the same query.
	 */
	private SysProductList mExternalSearchedProducts;
	private EfficientAdapter mAdapter;
	private ListView mProductList;
	private v4_Search mSearch; 
	private int mOrderId;

	private String mProductSearch;
	/**
	 * Query last used on the external search screen. A different query makes performExternalSearch
	 * send a null list so that screen starts over.
	 */
	private String mExternalSearch;
	private boolean mShowSalesPrice;
	private int requestCodeExternalProductSearch = 1001;
	/**
	 * Set from the external screen's result. When false, setResult only reports RESULT_OK and
	 * leaves the activity open.
	 */
	private boolean isCallFinish = true;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		super.setContentView(R.layout.productsearch);
		
		setChildContext(this);
		setToolbarTitle(getString(R.string.productsearch_title));
		
	    Bundle extras = getIntent().getExtras();

	    mProductList = (ListView)findViewById(R.id.productsearch_listview);
	    mSearch = (v4_Search)findViewById(R.id.productsearch_search);

		mProducts = new Vector<Product>();
		mExternalSearchedProducts = new SysProductList();

		mDownloadingImages = new Vector<String>();

		// Missing extras fall back to order -1, empty queries and hidden prices.
		mOrderId = (extras != null && extras.containsKey("OrderId")) ? extras.getInt("OrderId") : -1;
		mProductSearch = (extras != null && extras.containsKey("Query")) ? extras.getString("Query") : "";
		mExternalSearch = (extras != null && extras.containsKey("QueryExternal")) ? extras.getString("QueryExternal") : "";
		mShowSalesPrice = (extras != null && extras.containsKey("ShowSalesPrice")) ? extras.getBoolean("ShowSalesPrice") : false;
		
		// A preloaded list is used only when it holds at least one product; otherwise mProducts
		// stays the empty Vector created above.
		if(extras != null && extras.containsKey("QueryList")){
			ProductList products = extras.getParcelable("QueryList");
			if( products != null){
				if( products.getProducts() != null && products.getProducts().size() > 0){
					mProducts = products.getProducts();
				}
			}
		}
		
		// This replaces the empty default, so a null stored under the key leaves
		// mExternalSearchedProducts null.
		if(extras != null && extras.containsKey("QueryListExternal")) {
			mExternalSearchedProducts = extras.getParcelable("QueryListExternal");
		}

		// Clear chosen product.
		Data.getInstance().mProductSearchMarked = null;
		
		mAdapter = new EfficientAdapter(this);
		mProductList.setAdapter(mAdapter);

		mSearch.setText(mProductSearch);
		mProductList.setOnItemClickListener((l, v, position, id) -> {
			Product product = mAdapter.getItem(position);

			// An imported product with no positive price is not selected here; its number goes to
			// the external search instead. For example, price 0 with isImported set opens the
			// external screen with that product number as the query.
			if (product.getmPrice() <= 0 && product.isImported) {
				Data.getInstance().mProductSearchSelected = null;
				performExternalSearch(product.getmProductNr());
			} else {
				// Mark chosen product.
				Data.getInstance().mProductSearchMarked = null;
				Data.getInstance().mProductSearchSelected = mAdapter.getItem(position);

				// clear external search
				Data.getInstance().mExternalProductPriceSearchMarked = null;
				Data.getInstance().mExternalProductPriceSearchSelected = null;
				Data.getInstance().mExternalProductSearchMarked = null;
				Data.getInstance().mExternalProductSearchSelected = null;

				// The chosen product stays in Data; the result intent itself is empty.
				finishSaveData();
			}
		});

		mSearch.setListener(new v4_Search.SearchInputListener() {
			
			@Override
			public void searchClicked(String productNr) {
				// Surrounding whitespace is dropped, so a query of only spaces gets the
				// empty-search toast instead of a request.
				String nr = productNr.trim();
				if(nr.equals("")){
					Toast.makeText(ProductSearchActivity.this, R.string.productsearch_searchempty, Toast.LENGTH_LONG).show();
				} else {
					new doSearch().executeWithFreshToken(getApplicationContext(),mOrderId, nr);
				}
			}
								
			@Override
			public void clearClicked() {
				//Do nothing.
			}
			@Override
			public void textChanged(String productNr) {
				//Do nothing.
			}
		});
		// A query passed in without a preloaded list is searched at once, so the screen opens with
		// hits.
		if(!TextUtils.isEmpty(mProductSearch) && mProducts.size() <= 0){
			new doSearch().executeWithFreshToken(getApplicationContext(), mOrderId, mProductSearch);
		}
	}

	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override     
	public boolean dispatchTouchEvent(MotionEvent event) { 
		View v = getCurrentFocus(); 
		boolean ret = super.dispatchTouchEvent(event); 

		if ( v instanceof EditText && getCurrentFocus() != null) { 
			View w = getCurrentFocus(); 
			int[] scrcoords = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Converts the raw screen point into the field's parent coordinates: the offset inside
			// the field plus the field's left edge. Example: with left 10, the field at screen x
			// 110 and a touch at raw x 300, x is 300 + 10 - 110 = 200, past a right edge of 150,
			// so ACTION_UP closes the keyboard.
			float x = event.getRawX() + w.getLeft() - scrcoords[0]; 
			float y = event.getRawY() + w.getTop() - scrcoords[1]; 
			if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) ) { 
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
				getWindow().getCurrentFocus().clearFocus();
			} 
		} 
		return ret; 
	}
	
	/**
	 * Reports RESULT_OK through the child context when one is set (onCreate sets it to this
	 * activity). It then finishes unless the external screen cleared isCallFinish.
	 */
	private void setResult(){
		Intent i = new Intent();
		if(getChildContext() == null){
			setResult(RESULT_OK, i);
		}else{
			getChildContext().setResult(RESULT_OK, i);
		}
		if(isCallFinish)
			finish();
	}

	private void finishSaveData(){
		setResult();
		finish();
	}
	
	/**
	 * setResult may already have called finish; super.onBackPressed still runs afterwards.
	 */
	public void onBackPressed() {
		setResult();
		super.onBackPressed();
	}




	/**
	 * Only the two buttons close the dialog. Yes passes null, so performExternalSearch falls back
	 * to mProductSearch, which doSearch has already set to the current field text by the time the
	 * button is pressed.
	 */
	private void promptForExternalSearch(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.prompt_to_search_external));
		builder.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setPositiveButton(getString(R.string.generic_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				performExternalSearch(null);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * The query is productNr when given, otherwise mProductSearch, otherwise empty. The cached
	 * external list goes along only when no external query is stored or it equals the chosen
	 * query. For example, mExternalSearch "A1" with query "B2" sends a null list.
	 */
	private void performExternalSearch(String productNr){
		Intent i = new Intent(this, ExternalProductSearchActivity.class);
		i.putExtra("OrderId",mOrderId);

		if(productNr != null && productNr.length() > 0){
			i.putExtra("Query",productNr);
			if(mExternalSearch != null && mExternalSearch.length() > 0 && !mExternalSearch.equals(productNr)){
				i.putExtra("QueryList", (Parcelable) null);
			}else{
				i.putExtra("QueryList",mExternalSearchedProducts);
			}
		}else{
			if(mProductSearch != null && mProductSearch.length() > 0){
				i.putExtra("Query",mProductSearch);
				if(mExternalSearch != null && mExternalSearch.length() > 0 && !mExternalSearch.equals(mProductSearch)){
					i.putExtra("QueryList", (Parcelable) null);
				}else{
					i.putExtra("QueryList",mExternalSearchedProducts);
				}
			}else{
				i.putExtra("Query","");
				i.putExtra("QueryList", (Parcelable) null);
			}
		}

		i.putExtra("ShowSalesPrice",mShowSalesPrice);
		// The answer arrives in onActivityResult under requestCodeExternalProductSearch.
		startActivityForResult(i, requestCodeExternalProductSearch);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with a true Executed flag closes this screen directly.
		if(requestCode == 1 && resultCode == RESULT_OK && data != null && data.getBooleanExtra("Executed", false)){
			finish();
		}else if(requestCode == requestCodeExternalProductSearch && data != null){
			if(data.hasExtra("ExternalSearchString"))
				mExternalSearch = data.getStringExtra("ExternalSearchString");
			if(data.getExtras() != null && data.hasExtra("ExternalSearchList"))
				mExternalSearchedProducts = (SysProductList) data.getParcelableExtra("ExternalSearchList");
			if(data.getExtras() != null && data.hasExtra("isCallFinish"))
				isCallFinish = data.getBooleanExtra("isCallFinish", true);
			setResult();
		}
	}
	/**
	 * Runs a product search for an order while a progress dialog shows. Its arguments are the
	 * order id, parsed back to an int from its string form, and then the query text.
	 */
	private class doSearch extends AsyncTaskWithFreshToken<Object,Void,NetComResponse>{
		
		private CustomDialog mProgress;
		
		@Override
		protected void onPreExecute(){			
			mProgress = Utility.createProgressDialog(ProductSearchActivity.this, false, false);
			mProgress.show();
		}
		@Override
		protected NetComResponse doInBackground(Object... args) {
			return new NetCom(ProductSearchActivity.this).searchProducts(Integer.parseInt(args[0].toString()), args[1].toString());
		}
		@Override
		protected void onPostExecute(NetComResponse response) {
			// Once the activity is destroyed, the task returns before touching any view.
			if(mDestroyed){
				return;
			}

			mProgress.dismiss();
			if(response.mResponse == NetComResponse.NetComEnum.SUCCESS){
				@SuppressWarnings("unchecked")
				Vector<Product> products = (Vector<Product>) response.mResponseObject;
				// The clone gives mProducts a new reference, so pending downloadImage tasks for
				// the previous list drop their images.
				mProducts = (Vector<Product>)products.clone();
				mDownloadingImages.clear();
				if(mProducts == null || mProducts.size() == 0){
					// An empty result offers the external search; the refresh below still runs and
					// shows no rows.
					promptForExternalSearch();
				}
				// The field text, not the task argument, becomes the stored query that later
				// external searches reuse.
				mProductSearch = mSearch.getText().trim();
				mAdapter.notifyDataSetChanged();

			}else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(ProductSearchActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			}else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(ProductSearchActivity.this);
			}else{
				// Other failures show the server's text when there is any, else a generic failure
				// message.
				if(!response.mResponseText.equals(""))
					Toast.makeText(ProductSearchActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(ProductSearchActivity.this, R.string.productsearch_fetchingproductsfailed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Reads mProducts straight from the activity, so notifyDataSetChanged must follow every change
	 * to it.
	 */
	private class EfficientAdapter extends BaseAdapter{
	    private LayoutInflater mInflater;
	    
	    public EfficientAdapter(Context context) {
	        // Cache the LayoutInflate to avoid asking for a new one each time.
	        mInflater = LayoutInflater.from(context);
	    }
	    
		@Override
		public int getCount() {
			return mProducts.size();
		}

		@Override
		public Product getItem(int position) {
			return mProducts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are product ids, not positions.
			return getItem(position).mProductId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// New rows are inflated and their child views cached in a ViewHolder tag; recycled
			// rows reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.productsearch_item, null);

				holder = new ViewHolder();
				holder.mProductNr = (BaseTextView) convertView.findViewById(R.id.productnr);
				holder.mPrice = (BaseTextView) convertView.findViewById(R.id.price);
				holder.mPriceInfo = (BaseTextView) convertView.findViewById(R.id.price_info);
				holder.mNameInfo = (BaseTextView) convertView.findViewById(R.id.name_info);
				holder.mProductNrInfo = (BaseTextView) convertView.findViewById(R.id.productnr_info);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Product product = getItem(position);

			if(product.mUrl.equals("")) {
				holder.mImageView.setVisibility(View.GONE);
			} else {
				holder.mImageView.setVisibility(View.VISIBLE);
			}



			holder.mNameInfo.setText(product.mName);
			holder.mProductNr.setText(getString(R.string.editorderrow_productnr));
			holder.mProductNrInfo.setText(product.mProductNr);

			holder.mPrice.setText(getString(R.string.productsearch_price));

			// Clears any image left from the row's previous product before this product's image is
			// known.
			holder.mImageView.setImageDrawable(null);


			// A price shows only when prices are enabled and the price is not -1. Otherwise the
			// field is blanked so a recycled row shows no old price.
			if (mShowSalesPrice && product.mPrice != -1) {
				holder.mPriceInfo.setText(Utility.formatDouble(product.mPrice));
			} else {
				holder.mPriceInfo.setText("");
			}
			
			// A missing image with a URL starts a download keyed by row position. When it lands,
			// the refresh calls getView again, and the else branch shows the image and opens it
			// full-screen through Data.mLargeImageDrawable on tap.
			if(product.mImage == null && !product.mUrl.equals("")){
				new downloadImage().executeWithFreshToken(getApplicationContext(),String.valueOf(position), product.mUrl);
				
				
			}else{
				holder.mImageView.setImageDrawable(product.mImage);
				holder.mImageView.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                Intent intent = new Intent(ProductSearchActivity.this, FullScreenImageActivity.class);
		                Data.getInstance().mLargeImageDrawable = product.mImage;
		                ProductSearchActivity.this.startActivity(intent);
		            }
		        });
			}
			return convertView;
		}
		
		private class ViewHolder{
			BaseTextView mProductNr;
			BaseTextView mPrice;
			BaseTextView mPriceInfo;
			BaseTextView mNameInfo;
			BaseTextView mProductNrInfo;
			ImageView mImageView;
		}
 
	}
	//Downloads product images and refreshes the list when one is loaded
	private class downloadImage extends AsyncTaskWithFreshToken<String,Void,Boolean>{

		/**
		 * Captured when getView creates the task, so onPostExecute can tell whether a newer search
		 * replaced mProducts in the meantime.
		 */
		private final Vector<Product> mList = mProducts;
		private Drawable mDrawable;
		private String mPosition;

		@Override
		protected void onPreExecute(){

		}
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				// Positions, not URLs, identify downloads, so two rows with the same URL download
				// twice. A position stays in mDownloadingImages after a failed download, so that
				// row is not retried until the next search.
				String position = args[0];
				mPosition = position;
				String mURL = args[1].toString();
				boolean fileAlreadyDownloading= false;
				// Setting i to the size ends the loop at the first match.
				for(int i = 0; i < mDownloadingImages.size();i++){
					if(mDownloadingImages.get(i).equals(position)){
						i = mDownloadingImages.size();
						fileAlreadyDownloading = true;
					}
				}

				if(!fileAlreadyDownloading){
					mDownloadingImages.add(position);
					java.net.URL thumb_u = new java.net.URL(mURL);
					Drawable thumb_d = Drawable.createFromStream((InputStream) thumb_u.getContent(), "");
					// The image is kept here and placed on the product on the UI thread, only if
					// the list is still the one the request was made for. Any exception returns false.
					mDrawable = thumb_d;
					return true;
				}else{
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean downloaded) {
			if(mDestroyed){
				return;
			}
			if(downloaded){
				// References are compared, not contents, so only the exact list the download
				// started for receives the image.
				if(mList == mProducts){
					mProducts.get(Integer.valueOf(mPosition)).mImage = mDrawable;
				}else{
					// mPosition is a String, so Vector.remove(Object) removes by equality rather
					// than by index.
					mDownloadingImages.remove(mPosition);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
