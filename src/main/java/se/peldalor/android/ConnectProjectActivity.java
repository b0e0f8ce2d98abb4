/*
 * Lets the user pick one project for the order being edited, held in the shared OrderEdit from
 * Data, and then either saves the whole order with that project or changes only the project on it.
 * Projects come from a server search by the order's customer and the search field's text, run as a
 * background task whose result replaces the list the adapter draws. Tapping a row toggles a single
 * selected id, and both save tasks send it through getSelectedId. The AddProject and ChangeProject
 * intent flags choose the save path; with neither set, the save button does nothing.
 */
package se.peldalor.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import se.peldalor.android.objects.OrderEdit;
import se.peldalor.android.objects.Project;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_Search;

public class ConnectProjectActivity extends GarleLiaActivity {

	/**
	 * 0 means no selection; this holds the last tapped row's id even if a later search no longer
	 * contains that project, which getSelectedId checks.
	 */
	private int mSelectedProjectId;
	
	private ListView mListView;
	private v4_Search mProjectSearch;

	/**
	 * The adapter reads this field directly, so after it is replaced notifyDataSetChanged must be
	 * called for the list to redraw.
	 */
	private Vector<Project> mProjects;
	private EfficientAdapter mAdapter;
	

	/**
	 * Read once in onCreate; when null, searching shows the missing-order message and saving shows
	 * the saving-failed message.
	 */
	private OrderEdit mOrderEdit;
	
	/**
	 * Intent flags; AddProject saves the full order, ChangeProject sends only the new project id.
	 */
	private boolean mAddProject;
	private boolean mChangeProject;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.connectproject);
		
		setChildContext(this);
		setToolbarTitle(getString(R.string.orderdetails_connect_project));
		
		mListView = (ListView) findViewById(R.id.connectproject_listview);
		mProjectSearch = (v4_Search) findViewById(R.id.connectproject_search);
		
		mAdapter = new EfficientAdapter(this);
		mProjects = new Vector<>();
		
		mOrderEdit = Data.getInstance().mOrderEdit;
		
		// get data from intent

		Bundle savedData = getIntent().getExtras();
		if(savedData != null){
			// Missing keys fall back to 0 and false, the same as having no extras at all.
			mSelectedProjectId = savedData.containsKey("ProjectId") ? savedData.getInt("ProjectId") : 0;
			mAddProject = savedData.containsKey("AddProject") ? savedData.getBoolean("AddProject") : false;
			mChangeProject = savedData.containsKey("ChangeProject") ? savedData.getBoolean("ChangeProject") : false;
		} else {
			mSelectedProjectId = 0;
			mAddProject = false;
			mChangeProject = false;
		}

		mListView.setAdapter(mAdapter);
		
		// Tapping toggles the selection: with 5 selected, tapping the row with id 5 sets 0, while
		// tapping the row with id 7 sets 7; redrawing then moves the checkbox.
		mListView.setOnItemClickListener((parent, view, position, id) -> {
			Project tempContact = mAdapter.getItem(position);
			
			if(tempContact == null)
				mSelectedProjectId = 0;
			else
				mSelectedProjectId = mSelectedProjectId != tempContact.mProjectId ? tempContact.mProjectId : 0;
			
			mAdapter.notifyDataSetChanged();
		});

		mProjectSearch.setListener(new v4_Search.SearchInputListener(){

			@Override
			public void textChanged(String text) {
			}

			// Only this callback starts a search; typing and clearing leave the list unchanged.
			@Override
			public void searchClicked(String text) {
				new getProjectsBySearch().executeWithFreshToken(getApplicationContext());
			}

			@Override
			public void clearClicked() {}
			
		});
		
		((v4_ActionButton) findViewById(R.id.connectproject_save_btn))
				.setListener(() -> {
					// AddProject is tested first, so if both flags are set the full order save
					// runs and the project change is skipped.
					if(mAddProject){
						if(mOrderEdit != null)
							new doSaveOrder().executeWithFreshToken(getApplicationContext());
						else
							Toast.makeText(ConnectProjectActivity.this, R.string.orderedit_savingfailed,
									Toast.LENGTH_SHORT).show();
					} else if(mChangeProject){
						if(mOrderEdit != null)
							new changeProjectOnOrder().executeWithFreshToken(getApplicationContext());
						else
							Toast.makeText(ConnectProjectActivity.this, R.string.orderedit_savingfailed,
									Toast.LENGTH_SHORT).show();
					}
				});
		
		// Setup a base project search
		if(Utility.getIsProfessional(this)) {
			// Professional users get no search field, and projects are loaded at once using
			// whatever text the hidden field holds.
			mProjectSearch.setVisibility(View.GONE);
			new getProjectsBySearch().executeWithFreshToken(getApplicationContext());
		}
	}
	
	/**
	 * Returns the selected id only if it is among the loaded projects, else 0; with 12 selected
	 * but a search that returned ids 3 and 8, this gives 0, so a selection from an earlier result
	 * is not sent.
	 */
	private int getSelectedId(){
		if(mProjects == null)
			return 0;
		
		int id = 0;
		for(Project o:mProjects){
			if(o.mProjectId == mSelectedProjectId){
				id = mSelectedProjectId;
				break;
			}
		}
		
		return id;
	}
	
	/**
	 * Reads the activity's mProjects and mSelectedProjectId on every call, so it shows whatever
	 * list and selection are current.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context c) {
			super();
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return mProjects != null ? mProjects.size() : 0;
		}

		@Override
		public Project getItem(int pos) {
			// Positions at or past the end give null instead of throwing, and getView and the
			// click handler treat null as an empty row.
			return mProjects != null && mProjects.size() > pos ? mProjects.get(pos) : null;
		}

		/**
		 * Returns the project id of the row, or 0 if there is no such row.
		 */
		@Override
		public long getItemId(int pos) {
			return mProjects != null && mProjects.size() > pos ? mProjects.get(pos).mProjectId : 0;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.connectproject_row, null);

				// Creates a ViewHolder and store references to the children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.mName = (BaseTextView) convertView
						.findViewById(R.id.connectprojectrow_name);

				holder.mNumber = (BaseTextView) convertView
						.findViewById(R.id.connectprojectrow_number);
				holder.mCheckBoxImg = (ImageView) convertView
						.findViewById(R.id.connectprojectrow_checkbox);
				
				
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			Project curObj = getItem(pos);

			// A recycled row may still hold another project's text and checkbox, so each is reset
			// and the checkbox hidden.
			if(curObj == null){
				holder.mName.setText("");
				holder.mNumber.setText("");
				holder.mCheckBoxImg.setImageResource(R.drawable.checkbox_square_unchecked_black_new_large);
				holder.mCheckBoxImg.setVisibility(View.GONE);
				return convertView;
			}
			
			holder.mCheckBoxImg.setVisibility(View.VISIBLE);
			
			// Sets the text
			holder.mName.setText(curObj.mName);
			holder.mNumber.setText(curObj.mNr);
			
			// The check mark compares against the raw mSelectedProjectId, so it is set again on
			// every bind and follows each toggle.
			if(mSelectedProjectId == curObj.mProjectId)
				holder.mCheckBoxImg.setImageResource(R.drawable.checkbox_square_checked_black_new_large);
			else
				holder.mCheckBoxImg.setImageResource(R.drawable.checkbox_square_unchecked_black_new_large);

			return convertView;
		}

		private class ViewHolder {
			BaseTextView mName;
			BaseTextView mNumber;
			ImageView mCheckBoxImg;

		}
	}
	
	/**
	 * Takes no input parameters; the customer comes from mOrderEdit and the query from the search
	 * field, read when the task runs.
	 */
	private class getProjectsBySearch extends AsyncTaskWithFreshToken<String, Void, NetComResponse> {

		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(ConnectProjectActivity.this, getString(R.string.generic_loading),
					true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(String... paramString) {
			NetCom netCom = new NetCom(ConnectProjectActivity.this);
			// Runs on a background thread; without an order being edited there is no customer to
			// search, so null is returned and shown as a failure. The query text is trimmed before sending.
			if (mOrderEdit == null)
				return null;
			return netCom.getProjectsBySearch(mOrderEdit.mCustomerId,mProjectSearch.getText().trim());
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			// Once the activity is destroyed the task returns here, before its dialog or any toast
			// is touched.
			if (mDestroyed)
				return;

			mProgress.dismiss();
			if (response == null) {
				Toast.makeText(ConnectProjectActivity.this, R.string.orderedit_missingorder, Toast.LENGTH_LONG).show();
				return;
			}
			// Make sure we have a valid response
			if (response.mResponse == NetComEnum.SUCCESS) {
				// The response object is cast to a list of projects and replaces the old list; the
				// selected id is kept, and getSelectedId drops it if the project is gone.
				mProjects = (Vector<Project>) response.mResponseObject;
				mAdapter.notifyDataSetChanged();
			} else if (response.mResponse == NetComEnum.FAILURE_NETWORK)
				Toast.makeText(ConnectProjectActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG)
						.show();
			else if (response.mResponse == NetComEnum.SESSION_OUT) {
				// An expired session sends the user to login selection instead of showing an
				// error.
				Utility.openLoginSelection(ConnectProjectActivity.this);
			} else
				if(!response.mResponseText.equals("")) {
					Toast.makeText(ConnectProjectActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ConnectProjectActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
				}
		}

	}
	
	/**
	 * Sends every field of mOrderEdit back to the server unchanged, apart from the project id
	 * chosen on this screen.
	 */
	private class doSaveOrder extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(ConnectProjectActivity.this, getString(R.string.generic_loading),
					false, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... paramString) {
			NetCom netCom = new NetCom(ConnectProjectActivity.this);
			
			// Only started after the save handler has checked that mOrderEdit is not null, and
			// getSelectedId runs here on the background thread.
			return netCom.saveOrder(mOrderEdit.mOrderId,				// OrderId
									mOrderEdit.mCustomerId,				// CustomerId
									mOrderEdit.mInternalText,			// InternalText
									mOrderEdit.mLabel,					// Label
									mOrderEdit.mHeadText,				// HeadText
									mOrderEdit.mOurReference, 			// OurReference
									mOrderEdit.mVatTypeId,				// VatTypeId
									mOrderEdit.mSalesPriceListId,		// SalesPriceListId
									mOrderEdit.mCurrencyId,				// CurrencyId
									mOrderEdit.mDeliveryAddressId,		// DeliveryAddressId
									mOrderEdit.mInvoiceAddressId,		// InvoiceAddressId
									mOrderEdit.mWholeSellerId, 			// WholeSellerCustomerId
									mOrderEdit.mYourReference, 			// YourReference 
									getSelectedId(),  					// ProjectId 
									mOrderEdit.mDeliveryDate, 			// DeliveryDate
									mOrderEdit.mOrderTypeId); 			// OrderTypeId
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			if (mDestroyed)
				return;

			mProgress.dismiss();

			// The response is used without a null check, unlike the search task, which handles
			// null.
			if (response.mResponse == NetComEnum.SUCCESS) {
				Toast.makeText(ConnectProjectActivity.this, R.string.orderedit_saved,
						Toast.LENGTH_LONG).show();
				// Closing the screen only on success keeps the selection on screen for another try
				// after a failure.
				finish();
			} else if (response.mResponse == NetComEnum.FAILURE_NETWORK)
				Toast.makeText(ConnectProjectActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT)
						.show();
			else if (response.mResponse == NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(ConnectProjectActivity.this);
			} else
				if(!response.mResponseText.equals("")) {
					Toast.makeText(ConnectProjectActivity.this, response.mResponseText, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ConnectProjectActivity.this, R.string.orderedit_savingfailed,
							Toast.LENGTH_SHORT).show();
					}
		}
	}

	/**
	 * Changes only the order's project, sending the order id and the checked project id, which is
	 * 0 when no loaded project is selected.
	 */
	private class changeProjectOnOrder extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(ConnectProjectActivity.this, getString(R.string.generic_loading),
					false, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... paramString) {
			NetCom netCom = new NetCom(ConnectProjectActivity.this);

			// mOrderEdit was checked for null in the save handler before this task was started.
			return netCom.changeProjectOnOrder(mOrderEdit.mOrderId, getSelectedId());
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			if (mDestroyed)
				return;

			mProgress.dismiss();

			if (response.mResponse == NetComEnum.SUCCESS) {
				Toast.makeText(ConnectProjectActivity.this, R.string.orderedit_saved,
						Toast.LENGTH_LONG).show();
				// As with the full save, the screen closes only after the server confirms the
				// change.
				finish();
			} else if (response.mResponse == NetComEnum.FAILURE_NETWORK)
				Toast.makeText(ConnectProjectActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT)
						.show();
			else if (response.mResponse == NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(ConnectProjectActivity.this);
			} else
				if(!response.mResponseText.equals("")) {
					Toast.makeText(ConnectProjectActivity.this, response.mResponseText, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ConnectProjectActivity.this, R.string.orderedit_savingfailed,
							Toast.LENGTH_SHORT).show();
					}
		}
	}
}
