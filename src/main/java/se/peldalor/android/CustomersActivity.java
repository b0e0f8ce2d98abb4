/*
 * Shows a searchable list of customers fetched from the server, and opens the customer edit screen
 * for a tapped row or for a new customer. Each onResume runs doGetCustomersGrid. That task first
 * loads the grid field settings into the shared Data singleton if they are not there yet, then
 * fetches the customer rows. A successful fetch fills mCustomers, and filterSearch copies the
 * matching rows into mCustomersSearch, which is the only list EfficientAdapter reads. The adapter
 * uses the same field settings to decide which texts each row shows.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.CustomerGrid;
import se.peldalor.android.objects.CustomerGridFieldSettings;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_Search;
import se.peldalor.android.v4_widgets.v4_Search.SearchInputListener;

public class CustomersActivity extends GarleLiaActivity
{	
	//Toolbar menu item ids
	private final int TOOLBARMENUITEM_ADD = 1;
	
	//Object variables
	private v4_Search												mSearch;
	/**
	 * Every customer from the last successful fetch; filterSearch reads from it but never changes
	 * it.
	 */
	private Vector<CustomerGrid> 	   								mCustomers;
	/**
	 * The filtered rows currently shown. The adapter's count, items and ids all come from this
	 * list, so list positions index into it rather than into mCustomers.
	 */
	private Vector<CustomerGrid>									mCustomersSearch;
	private EfficientAdapter										mAdapter;

	@Override   
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		super.setContentView(R.layout.customers);		
		setChildContext(this);
		
		//Title
	    setToolbarTitle(getString(R.string.customers_title));
	    
	    //Left menu
	    setChildContext(this);
	    showLeftMenuIcon();
	    
	    //Right menu
	    ArrayList<ToolbarMenuItem> toolbarMenu = new ArrayList<>();
	    // The single right-hand toolbar item, matched by its id in ToolBarMenuListener.
	    toolbarMenu.add(new ToolbarMenuItem(TOOLBARMENUITEM_ADD,R.drawable.btn_plus_white));
	    setToolbarMenuItems(toolbarMenu);
	    setOnToolbarMenuItemClickListener(new ToolBarMenuListener());
	    
	    //Find views
	    ListView lstCustomers = (ListView)findViewById(R.id.customers_list);
	    mSearch = (v4_Search)findViewById(R.id.customers_search);

	    //Visual setup
	    mAdapter = new EfficientAdapter(this);
	    
	    //Other setup
	    mCustomers = new Vector<>();
	    mCustomersSearch = new Vector<>();
	    // Every text change refilters the list at once; clear and search clicks do nothing here.
	    mSearch.setListener(new SearchInputListener()
	    {
			@Override
			public void clearClicked()
			{}
			
			@Override
			public void textChanged(String text)
			{ filterSearch(text); }

			@Override
			public void searchClicked(String text)
			{}
		});
	    
	    //Events
	    lstCustomers.setAdapter(mAdapter);
	    // The position goes through the adapter, so a tap resolves to the filtered row shown at
	    // that place, not to the same index in mCustomers.
	    lstCustomers.setOnItemClickListener((parent, v, pos, id) -> editCustomer(pos));

	    //Keep the soft keyboard hidden
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, so the list is fetched again each time the activity returns to the
		// front, for example after the edit screen closes.
		new doGetCustomersGrid().executeWithFreshToken(getApplicationContext());
	}
		
	private void editCustomer(int position)
	{
		CustomerGrid customer = mAdapter.getItem(position);
		Intent i = new Intent(getChildContext(),EditCustomerActivity.class);
		// The edit screen receives only the id; the add item sends -1 in the same extra.
		i.putExtra("CustomerId", customer.mCustomerId);
		startActivity(i);
	}
	
	/**
	 * Rebuilds mCustomersSearch from mCustomers for the given text and redraws the list. Blank or
	 * whitespace-only text shows everything. Otherwise a customer is kept when any of the listed
	 * fields contains the trimmed text, ignoring case.
	 */
	private void filterSearch(String text)
	{
		mCustomersSearch.clear();
		
		// The blank case assigns a fresh clone, so the vector cleared above is replaced rather
		// than refilled.
		if (text.trim().equals(""))
			mCustomersSearch = (Vector<CustomerGrid>)mCustomers.clone();
		else
		{
			// The search text is lowercased once here, so each field only needs lowercasing on its
			// own side.
			text = text.trim().toLowerCase();
			// Discounts are numbers, so they are turned into strings with the decimal point
			// replaced by a comma. A discount of 12.5 becomes "12,5", which matches the search
			// "12,5" or "2,5" but not "12.5".
			for (CustomerGrid customer : mCustomers)
			{
				//Compare stringvalues
				if (customer.mCellPhone.toLowerCase().contains(text) ||
						customer.mContactPerson.toLowerCase().contains(text) ||
						customer.mCurrencyName.toLowerCase().contains(text) ||
						customer.mCustomerName.toLowerCase().contains(text) ||
						customer.mCustomerNr.toLowerCase().contains(text) ||
						customer.mDA1PostalAddress.toLowerCase().contains(text) ||
						customer.mDA1PostalCode.toLowerCase().contains(text) ||
						customer.mDeliveryAddress1.toLowerCase().contains(text) ||
						String.valueOf(customer.mDiscountArticles).toLowerCase().replace(".", ",").contains(text) ||
						String.valueOf(customer.mDiscountServices).toLowerCase().replace(".", ",").contains(text) ||
						customer.mEmailAddress.toLowerCase().contains(text) ||
						customer.mFax.toLowerCase().contains(text) ||
						customer.mHomePhone.toLowerCase().contains(text) ||
						customer.mIAPostalAddress.toLowerCase().contains(text) ||
						customer.mIAPostalCode.toLowerCase().contains(text) ||
						customer.mInvoiceAddress.toLowerCase().contains(text) ||
						customer.mNote.toLowerCase().contains(text) ||
						customer.mOrganisationNr.toLowerCase().contains(text) ||
						customer.mPaymentConditionName.toLowerCase().contains(text) ||
						customer.mReference.toLowerCase().contains(text) ||
						customer.mSalesPriceListName.toLowerCase().contains(text) ||
						customer.mStandardWholeSellerName.toLowerCase().contains(text) ||
						customer.mVatNr.toLowerCase().contains(text) ||
						customer.mVatTypeName.toLowerCase().contains(text) ||
						customer.mWorkPhone.toLowerCase().contains(text))
					mCustomersSearch.add(customer);
			}
		}
		
		// Needed in both branches, since getCount and getItem read mCustomersSearch directly.
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Only the add item is acted on; it opens the same edit screen as a row tap, but with
	 * CustomerId -1 instead of a customer's id.
	 */
	private class ToolBarMenuListener implements OnToolbarMenuItemClickListener
	{
		@Override
		public void onToolbarMenuItemClick(ToolbarMenuItem item)
		{
			if (item.getItemId() == TOOLBARMENUITEM_ADD)
			{
				Intent i = new Intent(getChildContext(),EditCustomerActivity.class);
				i.putExtra("CustomerId", -1);
				startActivity(i);
			}
		}
	}
	
	/**
	 * List adapter over mCustomersSearch that reuses row views, keeping a ViewHolder in each
	 * view's tag.
	 */
	private class EfficientAdapter extends BaseAdapter
	{
	    private LayoutInflater mInflater;

	    public EfficientAdapter (Context context)
	    { mInflater = LayoutInflater.from(context); }

	    @Override
		public int getCount()
	    { return mCustomersSearch.size(); }

	    @Override
		public CustomerGrid getItem(int position)
	    { return mCustomersSearch.get(position); }

	    /**
	     * The row id is the customer id, not the position.
	     */
	    @Override
		public long getItemId(int position)
	    { return getItem(position).mCustomerId; }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        // A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById() on each row.
	        ViewHolder holder;

	        // When convertView is not null, we can reuse it directly, there is no need to reinflate it.
	        // We only inflate a new View when the view supplied by ListView is null.
	        if (convertView == null)
	        {
	            convertView = mInflater.inflate(R.layout.customers_item, null);

	            // Creates a ViewHolder and store references to the children views we want to bind data to.
	            holder = new ViewHolder();
	            holder.mCustomerNr = (BaseTextView)convertView.findViewById(R.id.customernr);
	            holder.mCustomerName = (BaseTextView)convertView.findViewById(R.id.customername);
	            holder.mOrganisationNr = (BaseTextView)convertView.findViewById(R.id.organisationnr);
	            holder.mReference = (BaseTextView)convertView.findViewById(R.id.reference);
	            holder.mDeliveryAddress = (BaseTextView)convertView.findViewById(R.id.deliveryaddress);
	            holder.mInvoiceAddress = (BaseTextView)convertView.findViewById(R.id.invoiceaddress);
	            convertView.setTag(holder);
	        }
	        else
	        { holder = (ViewHolder)convertView.getTag(); }

	        //Set visibility
	        holder.mCustomerNr.setVisibility(View.GONE);
	        // A recycled row may still show fields from its previous customer, so all six are
	        // hidden first and only the enabled ones are turned back on below.
	        holder.mCustomerName.setVisibility(View.GONE);
	        holder.mOrganisationNr.setVisibility(View.GONE);
	        holder.mReference.setVisibility(View.GONE);
	        holder.mDeliveryAddress.setVisibility(View.GONE);
	        holder.mInvoiceAddress.setVisibility(View.GONE);
	        
	        // Bind the data
	        CustomerGrid customer = getItem(position);
	        // Each field is shown only when its flag in the shared grid field settings is set;
	        // with every flag off, the row stays empty. In this class, rows only arrive from a
	        // grid fetch that runs after the settings exist.
	        if (Data.getInstance().mCustomerGridFieldSettings.mCustomerNr)
	        { holder.mCustomerNr.setText(getString(R.string.customers_customernr)+": "+customer.mCustomerNr);holder.mCustomerNr.setVisibility(View.VISIBLE); }
	        // The name is shown bare, unlike the other five fields, which get a localized label
	        // prefix.
	        if (Data.getInstance().mCustomerGridFieldSettings.mCustomerName)
	        { holder.mCustomerName.setText(customer.mCustomerName);holder.mCustomerName.setVisibility(View.VISIBLE); }
	        if (Data.getInstance().mCustomerGridFieldSettings.mOrganisationNr)
	        { holder.mOrganisationNr.setText(getString(R.string.customers_organisationnr)+": "+customer.mOrganisationNr);holder.mOrganisationNr.setVisibility(View.VISIBLE); }
	        if (Data.getInstance().mCustomerGridFieldSettings.mReference)
	        { holder.mReference.setText(getString(R.string.customers_reference)+": "+customer.mReference);holder.mReference.setVisibility(View.VISIBLE); }
	        if (Data.getInstance().mCustomerGridFieldSettings.mDeliveryAddress1)
	        { holder.mDeliveryAddress.setText(getString(R.string.customers_deliveryaddress1)+": "+customer.mDeliveryAddress1);holder.mDeliveryAddress.setVisibility(View.VISIBLE); }
	        if (Data.getInstance().mCustomerGridFieldSettings.mInvoiceAddress)
	        { holder.mInvoiceAddress.setText(getString(R.string.customers_invoiceaddress)+": "+customer.mInvoiceAddress);holder.mInvoiceAddress.setVisibility(View.VISIBLE); }

	        return convertView;
	    }

	    private class ViewHolder
	    {
	        BaseTextView mCustomerNr;
	        BaseTextView mCustomerName;
	        BaseTextView mOrganisationNr;
	        BaseTextView mReference;
	        BaseTextView mDeliveryAddress;
	        BaseTextView mInvoiceAddress;
	    }
	}

	/**
	 * Loads the field settings if needed, then the customer grid, and reports the outcome on the
	 * UI thread.
	 */
	private class doGetCustomersGrid extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>
	{
		private CustomDialog		mProgress;
		
		@Override
		protected void onPreExecute()
		{
			//Create and show a progress dialog
			mProgress = Utility.createProgressDialog(CustomersActivity.this, getString(R.string.customers_fetchingcustomers), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... values)
		{
			boolean sessionOut = false;
			
			// Settings are fetched only while the singleton has none, so later resumes skip this
			// request.
			if (Data.getInstance().mCustomerGridFieldSettings == null)
			{
				//Fetch the customer grid field settings
				NetComResponse result = new NetCom(CustomersActivity.this).getCustomerGridFieldSettings(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
				
				if (result.mResponse == NetComEnum.SUCCESS)
					Data.getInstance().mCustomerGridFieldSettings = ((CustomerGridFieldSettings)result.mResponseObject);
				else if (result.mResponse == NetComEnum.SESSION_OUT)
					sessionOut = true;
			}
			
			// The grid is requested only when settings exist. A missing-settings case caused by
			// SESSION_OUT is passed on as SESSION_OUT, so the login selection opens; any other
			// settings failure becomes a plain FAILURE.
			if (Data.getInstance().mCustomerGridFieldSettings != null)
				return new NetCom(CustomersActivity.this).getCustomersGrid(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
			else if (sessionOut)
			{
				NetComResponse response = new NetComResponse();
				response.mResponse = NetComEnum.SESSION_OUT;
				return response;
			}
			else
			{
				NetComResponse response = new NetComResponse();
				response.mResponse = NetComEnum.FAILURE;
				return response;
			}
		}

		@Override
		protected void onPostExecute(NetComResponse result)
		{
			// If the activity was destroyed while the task ran, nothing is touched, not even the
			// dialog.
			if (mDestroyed)
				return;
			
			mProgress.dismiss();
			
			// Network errors and session timeouts get their own handling. Other failures show the
			// server's text when it is non-empty, or else a generic failure message.
			if (result.mResponse == NetComEnum.SUCCESS)
			{
				Vector<CustomerGrid> customers = (Vector<CustomerGrid>)result.mResponseObject;

				// Each list gets its own copy of the fetched rows, so refiltering one never
				// changes the other.
				mCustomers = (Vector<CustomerGrid>)customers.clone();
				mCustomersSearch = (Vector<CustomerGrid>)customers.clone();
				// Reapplies whatever is already in the search box, so a refetch keeps the current
				// filter.
				filterSearch(mSearch.getText());
			}
			else if (result.mResponse == NetComEnum.FAILURE_NETWORK)
				Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			else if (result.mResponse == NetComEnum.SESSION_OUT)
				Utility.openLoginSelection(CustomersActivity.this);
			else if (!result.mResponseText.equals(""))
				Toast.makeText(getChildContext(), result.mResponseText, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getChildContext(), R.string.customers_fetchingcustomersfailed, Toast.LENGTH_LONG).show();
		}
	}
}
