/*
 * Edits the per-account posting values of one order row and then saves the row. onCreate reads the
 * row's price, ids, quantities, delivery flags and texts from intent extras, then wires up the
 * list and the save button. Each onResume fetches account settings, and `response` then fetches
 * the row's stored accounts, copies matching account ids onto the settings and refreshes the list.
 * Tapping a row edits that setting's account id in place. Saving picks the selected product from
 * the shared Data singleton and sends everything through doSaveOrderRow, which closes the activity
 * on success.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AccountSetting;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.OrderRowAccount;
import se.peldalor.android.objects.Product;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.SysProduct;
import se.peldalor.android.objects.SysProductPrice;
import se.peldalor.android.objects.Utility;

public class PostingActivity  extends GarleLiaActivity implements NetComWrapper.NetComWrapperListener {

	private double mRowPrice;
	private int mRowOrderId;
	private int mRowOrderRowId;
	private double mRowQuantity;
	private double mQuantityToInvoice;
	private boolean mFinalDelivery;
	private String mDeliveryNote;
	private String mText;
    private ListView mListView;
    private EfficientAdapter mAdapter;
    private Vector<AccountSetting> mAccountSettings;        
    private Vector<OrderRowAccount> mOrderRowAccounts;
    private Button mSaveBtn;    
    private boolean mSPartDelivery;    
    /**
     * Stays -1 when no "stockId" extra is given; it is read by doSaveOrderRow as the last argument
     * of saveOrderRow rather than passed through the task parameters.
     */
    private int mStockId = -1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        super.setContentView(R.layout.posting);
        
        setChildContext(this);
        setToolbarTitle(getString(R.string.posting_title));

        Bundle extras = getIntent().getExtras();
        
        // Each missing extra gets a fallback: -1 for price, order id and both quantities, 0 for
        // the order row id, false for both flags and an empty string for the two texts.
        mRowPrice = extras != null && extras.containsKey("Price") ? extras.getDouble("Price") : -1;
        mRowOrderId = extras != null && extras.containsKey("OrderId") ? extras.getInt("OrderId") : -1;
        mRowOrderRowId = extras != null && extras.containsKey("OrderRowId") ? extras.getInt("OrderRowId") : 0;
        mRowQuantity = extras != null && extras.containsKey("Quantity") ? extras.getDouble("Quantity") : -1;
        mQuantityToInvoice = extras != null && extras.containsKey("QuantityToInvoice") ? extras.getDouble("QuantityToInvoice") : -1;
		mFinalDelivery = extras != null && extras.containsKey("FinalDelivery") ? extras.getBoolean("FinalDelivery") : false;
		mSPartDelivery = extras != null && extras.containsKey("SPartDelivery") ? extras.getBoolean("SPartDelivery") : false;
		mDeliveryNote = extras != null && extras.containsKey("DeliveryNote") ? extras.getString("DeliveryNote") : "";
		mText = extras != null && extras.containsKey("Text") ? extras.getString("Text") : "";

		mStockId = extras != null && extras.containsKey("stockId") ? extras.getInt("stockId") : -1;

        mListView = (ListView) findViewById(R.id.postinglist);	
        mSaveBtn = (Button) findViewById(R.id.save_btn);

        // Starts empty so the adapter reports zero rows until the first response arrives. The
        // response swaps in a new vector, and the adapter follows it because it reads this field
        // on every call instead of keeping its own reference.
        mAccountSettings = new Vector<AccountSetting>();
        mAdapter = new EfficientAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setCacheColorHint(getResources().getColor(android.R.color.transparent));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {            	
				// Opens the keyboard for the dialog's input field; both dialog buttons close it
				// again.
				Utility.toggleSoftKeyboard(true, PostingActivity.this);
				final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setTitle("");
				builder.setMessage(mAccountSettings.elementAt(position).mHeading);
				
				final EditText input = new EditText(view.getContext());
				builder.setView(input);
				// Pre-filled with the setting's current account id, so OK with no change keeps the
				// old value.
				input.setText(mAccountSettings.elementAt(position).mAccountId);
				input.setSingleLine(true);
				
				builder.setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {        			
						String account = input.getText().toString();
						// Writes straight into the setting object shared with the adapter and
						// stringForSaving. Nothing is sent to the server until the save button is
						// pressed.
						mAccountSettings.elementAt(position).mAccountId = account;
						mAdapter.notifyDataSetChanged();
						Utility.toggleSoftKeyboard(false, PostingActivity.this);
					}
				});

				builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Utility.toggleSoftKeyboard(false, PostingActivity.this);
					}
				});

				builder.show();
			}

		});        
        
        mSaveBtn.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View arg0) {   
            	
            	// The selection is read from the Data singleton at click time. An external
            	// product, which needs both sysProduct and its price, takes priority over an
            	// internal product. If neither is present, the click does nothing.
            	Product product = Data.getInstance().mProductSearchSelected;
            	SysProduct sysProduct = Data.getInstance().mExternalProductSearchSelected;
                SysProductPrice sysProductPrice = Data.getInstance().mExternalProductPriceSearchSelected;
                
                // An empty formatted price is sent as 0. Otherwise commas become dots before
                // parsing, so "12,5" is sent as 12.5.
                String rowPrice = Utility.formatDouble(mRowPrice);
                
                if (sysProduct != null && sysProductPrice != null) {
                	if (!rowPrice.equals("")) {                                                                              
                    	// External product branch: product id is 0, and the system product id and
                    	// wholeseller id are filled in. Argument order must match params[0..12] in
                    	// doInBackground.
                    	new doSaveOrderRow().executeWithFreshToken(getApplicationContext(), 
                        	mRowOrderId, mRowOrderRowId, 0, sysProduct.mSysProductId, sysProductPrice.mWholesellerId, 
                        	mRowQuantity, Double.parseDouble(rowPrice.replace(",",".")), mText, stringForSaving(), mQuantityToInvoice, mFinalDelivery, mDeliveryNote, mSPartDelivery);
                	}
                	else {
                    	new doSaveOrderRow().executeWithFreshToken(getApplicationContext(), 
                        	mRowOrderId, mRowOrderRowId, 0, sysProduct.mSysProductId, sysProductPrice.mWholesellerId, 
                        	mRowQuantity, Double.parseDouble("0"), mText, stringForSaving(), mQuantityToInvoice, mFinalDelivery, mDeliveryNote, mSPartDelivery);
                	}
                }
                else {
                	if (product != null) {
                		if (!rowPrice.equals("")) {
                        	// Internal product branch: the product id is set, and the system
                        	// product id and wholeseller id are both 0.
                        	new doSaveOrderRow().executeWithFreshToken(getApplicationContext(), 
                            	mRowOrderId, mRowOrderRowId, product.mProductId, 0, 0, 
                            	mRowQuantity, Double.parseDouble(rowPrice.replace(",",".")), mText, stringForSaving(), mQuantityToInvoice, mFinalDelivery, mDeliveryNote, mSPartDelivery);
                        }
                		else {
                        	new doSaveOrderRow().executeWithFreshToken(getApplicationContext(), 
                            	mRowOrderId, mRowOrderRowId, product.mProductId, 0, 0, 
                            	mRowQuantity, Double.parseDouble("0"), mText, stringForSaving(), mQuantityToInvoice, mFinalDelivery, mDeliveryNote, mSPartDelivery);
                		}
                	}
                }
            }
        });              
        
    }    

    @Override
	public void onResume() {
		super.onResume();
		      
		// Runs on every resume, so settings are fetched again. The fetched vector replaces
		// mAccountSettings, which drops dialog edits that were not yet saved.
		NetComWrapper netComWrapper = new NetComWrapper(this, this);
		netComWrapper.mNetWrapper.setShowProgressDialog(true);
		netComWrapper.getAccountSettings();	         
    } 
    
    @Override
    public void response(NetComWrapperResponse ncr) {
        // Responses that arrive after the activity is destroyed are ignored.
        if (mDestroyed)
            return;

		if (ncr.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
            // The two requests are chained: order row accounts are requested only after settings
            // arrive, so the merge below always has settings to merge into.
            if (ncr.mRequestType == NetComWrapper.RequestType.GET_ACCOUNT_SETTINGS) {
                mAccountSettings = (Vector<AccountSetting>) ncr.mResponseObject;
                NetComWrapper netComWrapper = new NetComWrapper(this, this);
        		netComWrapper.mNetWrapper.setShowProgressDialog(true);
        		netComWrapper.getOrderRowAccounts(mRowOrderId, mRowOrderRowId);
            }
            else if (ncr.mRequestType == NetComWrapper.RequestType.GET_ORDER_ROW_ACCOUNTS) {
                mOrderRowAccounts = (Vector<OrderRowAccount>) ncr.mResponseObject;
                // Matches settings to row accounts by mAccountOrder with equals. If two row
                // accounts share an order, the later one wins; settings with no match keep their
                // fetched id. For example, settings with orders "1" and "2" and one row account
                // with order "2" and id "3010" give "3010" only to the second setting.
                for (int i = 0 ; i < mAccountSettings.size() ; i++) {
                	for (int j = 0 ; j < mOrderRowAccounts.size() ; j++) {
                		if (mAccountSettings.elementAt(i).mAccountOrder.equals(mOrderRowAccounts.elementAt(j).mAccountOrder)) {
                			mAccountSettings.elementAt(i).mAccountId = mOrderRowAccounts.elementAt(j).mAccountId; 
                		}
                	}
                }
                mAdapter.notifyDataSetChanged();
            }
        }        
		else if (ncr.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
			// An expired session sends the user to login selection instead of showing a toast.
			Utility.openLoginSelection(this);
		}
		else {
            // A server-supplied message is shown before the generic network or loading texts;
            // other response kinds with an empty message show nothing.
            if (!ncr.mErrorMessage.equals(""))
                Toast.makeText(this, ncr.mErrorMessage, Toast.LENGTH_LONG)
                        .show();
            else if (ncr.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK)
                Toast.makeText(this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            else if (ncr.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE)
                Toast.makeText(this, R.string.generic_loading_failed, Toast.LENGTH_SHORT).show();
        }
    }
	
    
    /**
     * Shows one row per account setting, with its heading and current account id; position doubles
     * as the item id.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mAccountSettings.size();
        }

        @Override
        public Object getItem(int position) {
            return mAccountSettings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to reinflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.posting_item, null);

                // Creates a ViewHolder and store references to the two children views
                // we want to bind data to.
                holder = new ViewHolder();
                // The holder is stored as the view's tag so recycled rows skip the lookups.
                holder.mHeading = (TextView) convertView.findViewById(R.id.heading);
                holder.mAccountId = (TextView) convertView.findViewById(R.id.accountid);
                
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            holder.mHeading.setText(mAccountSettings.elementAt(position).mHeading);
            holder.mAccountId.setText(mAccountSettings.elementAt(position).mAccountId);
            
            return convertView;
        }

        private class ViewHolder {
            TextView mHeading;
            TextView mAccountId;            
        }
    }	
    
    /**
     * Saves the order row off the main thread. Parameters are positional and untyped:
     * doInBackground turns each back into its type through toString, so the caller's order must
     * match indexes 0 to 12.
     */
    private class doSaveOrderRow extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {

        private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {			
			// The dialog is created before the request starts and dismissed in onPostExecute.
			mProgress = Utility.createProgressDialog(PostingActivity.this, getString(R.string.editorderrow_savingorderrow), true, true);

			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... params) {
            // Index 2 is the product id, 3 the system product id and 4 the wholeseller id; exactly
            // one product kind is non-zero, as set by the save click handler.
            return new NetCom(PostingActivity.this).saveOrderRow(
					Integer.parseInt(params[0].toString()),
					Integer.parseInt(params[1].toString()), 
					Integer.parseInt(params[2].toString()),
					Integer.parseInt(params[3].toString()), 
					Integer.parseInt(params[4].toString()), 
					Double.parseDouble(params[5].toString()),
					Double.parseDouble(params[6].toString()), 
					params[7].toString(),
					params[8].toString(),
					Double.parseDouble(params[9].toString()),
                    Boolean.parseBoolean(params[10].toString()),
                    params[11].toString(),
					Boolean.parseBoolean(params[12].toString()), mStockId);				
		}

		@Override
        protected void onPostExecute(NetComResponse result) {
            // Returns before dismissing the progress dialog when the activity has been destroyed.
            if (mDestroyed)
                return;
			
			mProgress.dismiss();
			
			// Only success closes the activity; on every failure the user stays here with their
			// edits intact and can retry.
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {							
				Toast.makeText(PostingActivity.this, getString(R.string.editorderrow_savingorderrowfinish), Toast.LENGTH_SHORT).show();
				finish();
			}
            else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
                Toast.makeText(PostingActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
                Utility.openLoginSelection(PostingActivity.this);
            else
			if (!result.mResponseText.equals(""))
				Toast.makeText(PostingActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(PostingActivity.this, R.string.editorderrow_savingorderrowfailed, Toast.LENGTH_LONG).show();
		}        
                
    }	
    
    /**
     * Serializes the settings as order[#]id pairs joined by [##], with no separator after the last
     * pair. For example, orders "1","2" with ids "3010","" give "1[#]3010[##]2[#]". An empty list
     * gives "".
     */
    private String stringForSaving() {
    	String returnValue = "";
    	
    	for (int i = 0 ; i < mAccountSettings.size() ; i++) {
    		returnValue += mAccountSettings.elementAt(i).mAccountOrder;
    		returnValue += "[#]";
    		returnValue += mAccountSettings.elementAt(i).mAccountId;
    		if (i != mAccountSettings.size()-1)
    			returnValue += "[##]";
    	}
    	
    	return returnValue;
    }    
    
}
