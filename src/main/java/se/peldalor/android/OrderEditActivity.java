/*
 * Lets the user edit the header fields of the order held in the Data singleton and save them to
 * the server. onCreate hides every input and starts doGetNeededData, which loads the customer's
 * delivery addresses, invoice addresses and contact lists, along with shared lookup lists and
 * field settings. When that load succeeds, its onPostExecute shows only the fields the settings
 * enable and fills them from mOrderEdit. Pickers and text listeners write the user's choices
 * straight into mOrderEdit. Saving runs doSaveWorkDesc first and, only when it succeeds,
 * doSaveOrder, which closes the activity once the server accepts the order.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.ContactPerson;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.DeliveryAddress;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import se.peldalor.android.objects.OrderEdit;
import se.peldalor.android.objects.OrderEditFieldSettings;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

/**
 * Screen for one order. All network work runs in the three inner tasks, and their onPostExecute
 * methods read and write this activity's fields on the UI thread.
 */
public class OrderEditActivity extends GarleLiaActivity {

	/**
	 * Same object as Data.getInstance().mOrderEdit, so every change made here is also seen through
	 * the singleton. When it is null, no load is started and every field stays hidden.
	 */
	private OrderEdit mOrderEdit;
	/**
	 * Delivery addresses for the order's customer. Null means not loaded, or loading failed. After
	 * a successful load, index 0 holds the synthetic "write address" entry whose id is
	 * LIST_OPTION_WRITE_ID.
	 */
	private Vector <DeliveryAddress> mDeliveryAddresses;
	/**
	 * Contact persons loaded with the customer id and shown in the our-reference picker. Null
	 * means not loaded. After a successful load, index 0 holds the synthetic "write reference"
	 * entry.
	 */
	private Vector <ContactPerson> mOurContacts;
	/**
	 * Customer references loaded with the order and customer ids and shown in the your-reference
	 * picker. Null means not loaded. After a successful load, index 0 holds the synthetic "write
	 * reference" entry.
	 */
	private Vector <ContactPerson> mCustomerContacts;
	/**
	 * Id given to the synthetic first entry of the three lists above. The pickers detect that
	 * entry by its display text, not by this id.
	 */
	private final String LIST_OPTION_WRITE_ID = "-1";
	
	private v4_ActionButton mSaveBtn;
	private v4_ActionButton mSearchCustomerBtn;
	
	private v4_UserInput mCustomerInput;
	private v4_UserInput mOrderTypeInput;
	private v4_UserInput mVatTypeInput;
	private v4_UserInput mSalesPriceListInput;
	private v4_UserInput mHouseHoldDecuctionInput;
	
	private v4_UserInput mInvoiceLabelInput;
	private v4_UserInput mInvoiceInternalTextInput;
	private v4_UserInput mCurrencyInput;
	private v4_UserInput mDeliveryAddressInput;
	private v4_UserInput mInvoiceAddressInput;
	private v4_UserInput mInvoiceOurReferenceInput;
	private v4_UserInput mInvoiceYourReferenceInput;
	
	private v4_UserInput mAmountInput;
	private v4_UserInput mWholeSellerInput;
	private v4_UserInput mDeliveryDateInput;

	private v4_UserInput mWorkDescInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.orderedit);
		setChildContext(this);
		setToolbarTitle(getString(R.string.orderedit_title));
		
		// Takes the order prepared elsewhere. The activity works on the shared instance rather
		// than on a copy.
		mOrderEdit = Data.getInstance().mOrderEdit;
		// The three per-customer lists start as null so that doGetNeededData fetches all of them
		// on its first run.
		mCustomerContacts = null;
		mOurContacts= null;
		mDeliveryAddresses = null;
		mSaveBtn = (v4_ActionButton) this.findViewById(R.id.orderedit_save_btn);
		mSearchCustomerBtn = (v4_ActionButton) this.findViewById(R.id.orderedit_search_customer_btn);
		mCustomerInput = (v4_UserInput)this.findViewById(R.id.orderedit_customer_input);
		mOrderTypeInput = (v4_UserInput) this.findViewById(R.id.orderedit_ordertype_input);
		mVatTypeInput = (v4_UserInput)this.findViewById(R.id.orderedit_vattype_input);
		mSalesPriceListInput = (v4_UserInput)this.findViewById(R.id.orderedit_salespricelist_input);
		mHouseHoldDecuctionInput = (v4_UserInput)this.findViewById(R.id.orderedit_housededuction_input);
		
		mInvoiceLabelInput = (v4_UserInput)this.findViewById(R.id.orderedit_invoicelabel_input);
		mInvoiceInternalTextInput = (v4_UserInput)this.findViewById(R.id.orderedit_invoiceinternaltext_input);
		mCurrencyInput = (v4_UserInput) this.findViewById(R.id.orderedit_currency_input);
		mDeliveryAddressInput = (v4_UserInput)this.findViewById(R.id.orderedit_deliveryaddress_input);
		mInvoiceAddressInput = (v4_UserInput)this.findViewById(R.id.orderedit_invoiceaddress_input);
		mInvoiceOurReferenceInput = (v4_UserInput) this.findViewById(R.id.orderedit_invoiceourreference_input);
		mInvoiceYourReferenceInput = (v4_UserInput) this.findViewById(R.id.orderedit_invoiceyourreference_input);
		mAmountInput = (v4_UserInput) this.findViewById(R.id.orderedit_amount_input);
		mWholeSellerInput = (v4_UserInput) this.findViewById(R.id.orderedit_wseller_input);
		mDeliveryDateInput = (v4_UserInput) this.findViewById(R.id.orderedit_deliverydate_input);
		mWorkDescInput = (v4_UserInput) this.findViewById(R.id.orderedit_workdesc_input);
		
		/*********************** GET NEEDED DATA FROM SERVER ***********************/
		if (mOrderEdit != null) {
			(new doGetNeededData()).executeWithFreshToken(getApplicationContext());
		}
		else {
			// Without an order no load runs. Every field and both buttons are hidden below, so the
			// screen shows only this toast.
			Toast.makeText(this, R.string.orderedit_missingorder, Toast.LENGTH_LONG).show();
		}
		
		/******************************* SET UI ***********************************/
		mSaveBtn.setVisibility(View.GONE);
		// Every input starts hidden. The load task's onPostExecute makes visible only those that
		// the field settings allow, so a failed load leaves the form empty.
		mSearchCustomerBtn.setVisibility(View.GONE);
		mWorkDescInput.setVisibility(View.GONE);
		mCustomerInput.setVisibility(View.GONE);
		mOrderTypeInput.setVisibility(View.GONE);
		mVatTypeInput.setVisibility(View.GONE);
		mSalesPriceListInput.setVisibility(View.GONE);
		mHouseHoldDecuctionInput.setVisibility(View.GONE);
		mInvoiceLabelInput.setVisibility(View.GONE);
		mInvoiceInternalTextInput.setVisibility(View.GONE);
		mCurrencyInput.setVisibility(View.GONE);
		mDeliveryAddressInput.setVisibility(View.GONE);
		mInvoiceAddressInput.setVisibility(View.GONE);
		mInvoiceOurReferenceInput.setVisibility(View.GONE);
		mInvoiceYourReferenceInput.setVisibility(View.GONE);
		mAmountInput.setVisibility(View.GONE);
		mWholeSellerInput.setVisibility(View.GONE);
		mDeliveryDateInput.setVisibility(View.GONE);
		
		// Opens the customer editor for the order's current customer id. It uses startActivity, so
		// nothing here waits for a result or reloads afterwards.
		mCustomerInput.setListener(() -> {
				clearCurrentFocus();
				Intent intent = new Intent(OrderEditActivity.this, EditCustomerActivity.class);
				intent.putExtra("CustomerId", mOrderEdit.mCustomerId);
				startActivity(intent);
		});

		// Lets the user pick another customer. A changed customer invalidates the address and
		// contact lists, so the result handler clears them and reloads.
		mSearchCustomerBtn.setListener(() -> {
			clearCurrentFocus();
			Intent intent = new Intent(OrderEditActivity.this, OrderEditSearchCustomerActivity.class);
			launchActivity(intent, new ActivityLauncherListener() {
				public void onActivityResult(ActivityResult result) {
					// A cancelled or null result leaves the order untouched.
					if ( result != null && result.getResultCode() == RESULT_OK) {
							String customerName = "";
							int customerId = 0;
							// Any failure while reading the extras leaves customerId at 0, and the
							// check below treats 0 as no choice.
							try {
								Intent intent = result.getData();
								if (intent != null && intent.hasExtra("CustomerName") && intent.hasExtra("CustomerId")) {
									customerName = intent.getStringExtra("CustomerName");
									customerId = intent.getIntExtra("CustomerId", 0);
								}
							}
							catch (Exception ex) {}
							// Acts only on a real change. For example, if the order has customer
							// 17 and the picker returns 17 or 0, nothing happens; if it returns
							// 42, the order takes customer 42 and the lists are reloaded.
							if (mOrderEdit != null && customerId != 0 && customerId != mOrderEdit.mCustomerId) {
								mOrderEdit.mCustomer = customerName;
								mOrderEdit.mCustomerId = customerId;
								mCustomerInput.setText(mOrderEdit.mCustomer);
								// Addresses and head text belonged to the previous customer. Id
								// "0" is the same value doSaveOrder uses when no known address is
								// chosen.
								mOrderEdit.mDeliveryAddressId = "0";
								mOrderEdit.mDeliveryAddress = "";
								mOrderEdit.mHeadText = "";
								mOrderEdit.mInvoiceAddressId = "0";
								mOrderEdit.mInvoiceAddress = "";
								// The reload shows mOrderEdit again, so the typed work description goes there first.
								mOrderEdit.mWorkDesc = mWorkDescInput.getTextTrimmed();
								// Null lists make doGetNeededData fetch them again with the new
								// mCustomerId. Invoice addresses are refetched on every run
								// regardless.
								mDeliveryAddresses = null;
								mOurContacts = null;
								mCustomerContacts = null;
								(new doGetNeededData()).executeWithFreshToken(getApplicationContext());
							}
					}
				}
			});
		});

		// Order type picker. Its list is loaded only for non-professional users, and the field is
		// shown only for them.
		mOrderTypeInput.setListener(() -> {
				clearCurrentFocus();
				// Nothing to offer until the order types have been loaded.
				if(Data.getInstance().mOrderTypes == null) {
					return;
				}

				CharSequence[] items = null;
				// An empty list leaves items null, so no dialog is shown.
				if (Data.getInstance().mOrderTypes.size() > 0) {
					items = new CharSequence[Data.getInstance().mOrderTypes.size()];
					for (int i = 0; i < Data.getInstance().mOrderTypes.size(); i++) {
						items[i] = Data.getInstance().mOrderTypes.get(i).getName();
					}
				}
				if (items != null && items.length > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(OrderEditActivity.this);
					builder.setTitle(getString(R.string.orderedit_ordertype));
					final CharSequence[] listItems = items;
					// The dialog reports only the index of the chosen name. The loop maps that
					// name back to the list to get the id, and with duplicate names the first
					// match wins.
					builder.setItems(items, (dialog, which) -> {
						CharSequence tempname = listItems[which];

						/* Check internal list and set id */
						for (int i = 0; i < Data.getInstance().mOrderTypes.size(); i++) {
							if (Data.getInstance().mOrderTypes.get(i).getName().equals(tempname.toString())) {
								mOrderEdit.mOrderTypeId = Data.getInstance().mOrderTypes.get(i).getId();
								mOrderTypeInput.setText(Data.getInstance().mOrderTypes.get(i).getName());
								break;
							}
						}
					});
					builder.create().show();
				}
		});

		// VAT type picker. It follows the same pattern, storing the id in mOrderEdit and the name
		// in the field.
		mVatTypeInput.setListener(() -> {
			clearCurrentFocus();
			CharSequence[] items = null;
			// Reads the list loaded by doGetNeededData. This field becomes visible only after a
			// load that succeeded with mVatTypes set.
			if (Data.getInstance().mVatTypes.size() > 0) {
				items = new CharSequence[Data.getInstance().mVatTypes.size()];
				for (int i = 0; i < Data.getInstance().mVatTypes.size(); i++ ) {
					items[i] = Data.getInstance().mVatTypes.get(i).mVatTypeName;
				}
			}
			if (items != null && items.length > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderEditActivity.this);
				builder.setTitle(getString(R.string.customers_vattype));
				final CharSequence[] listItems = items;
				builder.setItems(items, (dialog, which) -> {
					CharSequence tempname = listItems[which];

					/* Check internal list and set id */
					for (int i = 0; i < Data.getInstance().mVatTypes.size(); i++ ) {
						if (Data.getInstance().mVatTypes.get(i).mVatTypeName.equals(tempname.toString())) {
							mOrderEdit.mVatTypeId = Data.getInstance().mVatTypes.get(i).mVatTypeId;
							mVatTypeInput.setText(tempname.toString());
							break;
						}
					}
				});
				builder.create().show();
			}
		});

		// Sales price list picker. It stores the chosen list's id in mOrderEdit and shows its
		// name.
		mSalesPriceListInput.setListener(() -> {
			clearCurrentFocus();
			CharSequence[] items = null;
			// This list is non-null whenever the field is visible, because a successful load
			// requires mPriceLists.
			if (Data.getInstance().mPriceLists.size() > 0) {
				items = new CharSequence[Data.getInstance().mPriceLists.size()];
				for (int i = 0; i < Data.getInstance().mPriceLists.size(); i++) {
					items[i] = Data.getInstance().mPriceLists.get(i).mPriceListName;
				}
			}
			if (items != null && items.length > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderEditActivity.this);
				builder.setTitle(getString(R.string.orderedit_salespricelist));

				final CharSequence[] listItems = items;
				builder.setItems(items, (dialog, which) -> {
					CharSequence tempname = listItems[which];

					/* Check internal list and set id */
					for (int i = 0; i < Data.getInstance().mPriceLists.size(); i++) {
						if (Data.getInstance().mPriceLists.get(i).mPriceListName.equals(tempname.toString())) {
							mOrderEdit.mSalesPriceListId = Data.getInstance().mPriceLists.get(i).mPriceListId;
							mSalesPriceListInput.setText(tempname.toString());
							break;
						}
					}
				});
				builder.create().show();
			}
		});

		// Each text change is copied into mOrderEdit, so doSaveOrder sends whatever the field
		// holds at save time.
		mInvoiceLabelInput.setTextInputTextChangeListener((label) -> {
			mOrderEdit.mLabel = label;
		});

		// Internal text follows the same live copy into mOrderEdit as the label does.
		mInvoiceInternalTextInput.setTextInputTextChangeListener((internaltext) -> {
			mOrderEdit.mInternalText = internaltext;
		});

		// Currency picker. It stores the chosen currency's id and shows its name.
		mCurrencyInput.setListener(() -> {
			clearCurrentFocus();
			CharSequence[] items = null;
			if (Data.getInstance().mCurrencies.size() > 0) {
				items = new CharSequence[Data.getInstance().mCurrencies.size()];
				for (int i = 0; i < Data.getInstance().mCurrencies.size(); i++) {
					items[i] = Data.getInstance().mCurrencies.get(i).mCurrencyName;
				}
			}
			if (items != null && items.length > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderEditActivity.this);
				builder.setTitle(getString(R.string.customers_currency));

				final CharSequence[] listItems = items;
				builder.setItems(items, (dialog, which) -> {
					CharSequence tempname = listItems[which];
					/* Check internal list and set id */
					for (int i = 0; i < Data.getInstance().mCurrencies.size(); i++) {
						if (Data.getInstance().mCurrencies.get(i).mCurrencyName.equals(tempname.toString())) {
							mOrderEdit.mCurrencyId = Data.getInstance().mCurrencies.get(i).mCurrencyId;
							mCurrencyInput.setText(tempname.toString());
							break;
						}
					}
				});
				builder.create().show();
			}
		});

		// Choosing the write option turns the dropdown off so the user can type. Losing focus
		// turns it back on, so the next tap opens the picker again.
		mDeliveryAddressInput.setOnFocusChangeListener((View view, boolean withFocus) -> {
			if (!withFocus) {
				mDeliveryAddressInput.setShowDropDown(true);
			}
		});

		// Delivery address picker. It stores no id here; doSaveOrder.onPreExecute derives the id,
		// address and head text from the field's text at save time.
		mDeliveryAddressInput.setListener(() -> {
			clearCurrentFocus();
			CharSequence[] items = null;
			// mDeliveryAddresses is null if the load did not succeed, also while a customer change
			// reloads it; the picker then does nothing.
			if (mDeliveryAddresses != null && mDeliveryAddresses.size() > 0) {
				items = new CharSequence[mDeliveryAddresses.size()];
				for (int i = 0; i < mDeliveryAddresses.size(); i++) {
					items[i] = mDeliveryAddresses.get(i).mDeliveryAddress;
				}
			}
			// A non-null items array always has at least one entry, because it is built only when
			// the list size is above zero.
			if (items != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderEditActivity.this);
				builder.setTitle(getString(R.string.orderedit_deliveryaddress));

				final CharSequence[] listItems = items;
				builder.setItems(items, (dialog, which) -> {
					CharSequence tempname = listItems[which];

					/* Check internal list and set text, or let the user write a new address */
					for (int i = 0; i < mDeliveryAddresses.size(); i++) {
						if (mDeliveryAddresses.get(i).mDeliveryAddress.equals(tempname.toString())) {
							// The synthetic first entry switches the field to free typing and
							// focuses it instead of copying its label into the field.
							if (tempname.toString().equals(getString(R.string.orderedit_write_address))) {
								mDeliveryAddressInput.setShowDropDown(false);
								mDeliveryAddressInput.requestFocus();
							} else {
								// Only the display text changes here. mOrderEdit is updated from
								// this text when saving.
								mDeliveryAddressInput.setText(tempname.toString());
							}
							break;
						}
					}
				});
				builder.create().show();
			}
		});


		// Invoice address picker. It stores the chosen address id in mOrderEdit and shows the
		// address text.
		mInvoiceAddressInput.setListener(() -> {
			clearCurrentFocus();
			CharSequence[] items = null;
			// The field is visible only after a load that succeeded, and such a load always
			// refills mInvoiceAddresses for the current customer.
			if (Data.getInstance().mInvoiceAddresses.size() > 0) {
				items = new CharSequence[Data.getInstance().mInvoiceAddresses.size()];
				for (int i = 0; i < Data.getInstance().mInvoiceAddresses.size(); i++ ) {
					items[i] = Data.getInstance().mInvoiceAddresses.get(i).mInvoiceAddress;
				}
			}
			if (items != null && items.length > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderEditActivity.this);
				builder.setTitle(getString(R.string.orderedit_invoiceaddress));
				final CharSequence[] listItems = items;
				builder.setItems(items, (dialog, which) -> {
					CharSequence tempname = listItems[which];

					/* Check internal list and set id */
					for (int i = 0; i < Data.getInstance().mInvoiceAddresses.size(); i++ ) {
						if (Data.getInstance().mInvoiceAddresses.get(i).mInvoiceAddress.equals(tempname.toString())) {
							mOrderEdit.mInvoiceAddressId = Data.getInstance().mInvoiceAddresses.get(i).mInvoiceAddressId;
							mInvoiceAddressInput.setText(tempname.toString());
							break;
						}
					}
				});
				builder.create().show();
			}
		});

		// Typed text goes into mOrderEdit as the user types. The picker below also writes this
		// field directly.
		mInvoiceOurReferenceInput.setTextInputTextChangeListener((ourReference) -> {
			mOrderEdit.mOurReference = ourReference;
		});

		// Restores picker mode after free typing, in the same way as the delivery address field.
		mInvoiceOurReferenceInput.setOnFocusChangeListener((View view, boolean withFocus) -> {
			if (!withFocus) {
				mInvoiceOurReferenceInput.setShowDropDown(true);
			}
		});

		// Our-reference picker built from mOurContacts. Nothing happens while that list is null.
		mInvoiceOurReferenceInput.setListener(() -> {
			clearCurrentFocus();
			CharSequence[] items = null;
			if (mOurContacts != null && mOurContacts.size() > 0) {
				items = new CharSequence[mOurContacts.size()];
				for (int i = 0; i < mOurContacts.size(); i++) {
					items[i] = mOurContacts.get(i).mContactPersonName;
				}
			}
			if (items != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderEditActivity.this);
				builder.setTitle(getString(R.string.orderedit_invoiceourreference));

				final CharSequence[] listItems = items;
				builder.setItems(items, (dialog, which) -> {
					CharSequence tempname = listItems[which];

					/* Check internal list and set text, or let the user write a new reference */
					for (int i = 0; i < mOurContacts.size(); i++) {
						if (mOurContacts.get(i).mContactPersonName.equals(tempname.toString())) {
							// The synthetic "write reference" entry switches to free typing
							// instead of being stored as a name.
							if (tempname.toString().equals(getString(R.string.orderedit_write_reference))) {
								mInvoiceOurReferenceInput.setShowDropDown(false);
								mInvoiceOurReferenceInput.requestFocus();
							} else {
								mInvoiceOurReferenceInput.setText(tempname.toString());
								// Stores the picked name itself, so mOrderEdit holds it whether or
								// not setText reaches the text change listener.
								mOrderEdit.mOurReference = tempname.toString();
							}
							break;
						}
					}
				});
				builder.create().show();
			}
		});

		// Live copy of the typed your-reference text into mOrderEdit.
		mInvoiceYourReferenceInput.setTextInputTextChangeListener((yourReference) -> {
			mOrderEdit.mYourReference = yourReference;
		});

		mInvoiceYourReferenceInput.setOnFocusChangeListener((View view, boolean withFocus) -> {
			if (!withFocus) {
				mInvoiceYourReferenceInput.setShowDropDown(true);
			}
		});

		// Your-reference picker built from mCustomerContacts. A successful load does not require
		// this list, so it may be null here, and then the tap does nothing.
		mInvoiceYourReferenceInput.setListener(() -> {
			clearCurrentFocus();
			CharSequence[] items = null;
			if (mCustomerContacts != null && mCustomerContacts.size() > 0) {
				items = new CharSequence[mCustomerContacts.size()];
				for (int i = 0; i < mCustomerContacts.size(); i++) {
					items[i] = mCustomerContacts.get(i).mContactPersonName;
				}
			}
			if (items != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderEditActivity.this);
				builder.setTitle(getString(R.string.orderedit_invoiceyourreference));

				final CharSequence[] listItems = items;
				builder.setItems(items, (dialog, which) -> {
					CharSequence tempname = listItems[which];

					/* Check internal list and set text, or let the user write a new reference */
					for (int i = 0; i < mCustomerContacts.size(); i++) {
						if (mCustomerContacts.get(i).mContactPersonName.equals(tempname.toString())) {
							// Both reference lists use the same "write reference" label for their
							// synthetic entry.
							if (tempname.toString().equals(getString(R.string.orderedit_write_reference))) {
								mInvoiceYourReferenceInput.setShowDropDown(false);
								mInvoiceYourReferenceInput.requestFocus();
							} else {
								mInvoiceYourReferenceInput.setText(tempname.toString());
								mOrderEdit.mYourReference = tempname.toString();
							}
							break;
						}
					}
				});
				builder.create().show();
			}
		});

		// Wholesaler picker. Unlike the other pickers it stores both the name and the id in
		// mOrderEdit.
		mWholeSellerInput.setListener(() -> {
			clearCurrentFocus();
			CharSequence[] items = null;
			if (Data.getInstance().mWholeSellers.size() > 0) {
				items = new CharSequence[Data.getInstance().mWholeSellers.size()];
				for (int i = 0; i < Data.getInstance().mWholeSellers.size(); i++) {
					items[i] = Data.getInstance().mWholeSellers.get(i).mWholeSellerName;
				}
			}
			if (items != null && items.length > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderEditActivity.this);
				builder.setTitle(getString(R.string.orderedit_wholeseller));

				final CharSequence[] listItems = items;
				builder.setItems(items, (dialog, which) -> {
					CharSequence tempname = listItems[which];

					/* Check internal list and set id */
					for (int i = 0; i < Data.getInstance().mWholeSellers.size(); i++) {
						if (Data.getInstance().mWholeSellers.get(i).mWholeSellerName.equals(tempname.toString())) {
							mWholeSellerInput.setText(tempname.toString());
							mOrderEdit.mWholeSellerName = Data.getInstance().mWholeSellers.get(i).mWholeSellerName;
							mOrderEdit.mWholeSellerId = Data.getInstance().mWholeSellers.get(i).mWholeSellerId;
							break;
						}
					}
				});
				builder.create().show();
			}
		});

		// Opens a date picker set to the order's delivery date. The stored string is read as
		// year-month-day parts separated by "-".
		mDeliveryDateInput.setListener(() -> {
			clearCurrentFocus();
			int year;
			int month;
			int day;
			try {
				String tempDate = DateUtil.dateFromDateStr(OrderEditActivity.this, mOrderEdit.mDeliveryDate);
				String[] strings = tempDate.split("-");
				year = Integer.parseInt(strings[0]);
				// Calendar and the picker count months from 0. For example, a month part of "03"
				// parses to 3 and becomes 2.
				month = Integer.parseInt(strings[1]) - 1;
				day = Integer.parseInt(strings[2]);
			} catch (Exception e) {
				Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}
			// The picker reports a zero-based month. For example, month 2 and day 5 become "03"
			// and "05" after adding one to the month and padding to two digits.
			DeviceDatePicker dateDialog = new DeviceDatePicker(OrderEditActivity.this, (actyear, actmonth, actday) -> {
				String strYear = String.valueOf(actyear);
				String strMonth = String.valueOf(actmonth + 1);
				if (strMonth.length() < 2) strMonth = "0"+strMonth;
				String strDay = String.valueOf(actday);
				if (strDay.length() < 2) strDay = "0"+strDay;
				// This yyyy-mm-dd text is what doSaveOrder sends as the delivery date.
				String yyyymmdd = strYear + "-" + strMonth + "-" + strDay;

				mDeliveryDateInput.setDayDateStr(yyyymmdd);
				mOrderEdit.mDeliveryDate = yyyymmdd;

		}, year, month, day);
			dateDialog.show();
		});

		/* Click listener for save button */
		mSaveBtn.setListener(() -> (new doSaveWorkDesc()).executeWithFreshToken(getApplicationContext()));
	}
	
	/**
	 * Fetches, off the UI thread, everything the form needs and then fills the form. Per-customer
	 * lists are fetched only while null, except invoice addresses, which are fetched on every run.
	 * Shared lookup lists in Data are fetched once and reused while they stay non-null.
	 */
	private class doGetNeededData extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        
    	/**
    	 * Shown in onPreExecute and dismissed in onPostExecute, unless the activity has been
    	 * destroyed by then.
    	 */
    	private CustomDialog mProgress;
    	
    	@Override
        protected void onPreExecute() {
        	/* Progress dialog */
        	mProgress = Utility.createProgressDialog(OrderEditActivity.this, getString(R.string.orderedit_fetchingorder), true, true);
        	mProgress.show();
        }

        /**
         * Each block asks the server only for data that is still missing. A SESSION_OUT reply sets
         * needsRefresh, and any other failure leaves the value null. The final checks then turn
         * the collected state into one response.
         */
        protected NetComResponse doInBackground(Integer... params) {
        	NetCom mNetCommunication = null;
            boolean needsRefresh = false;
            
            // Skipped after the first successful load, until a customer change sets the list back
            // to null.
            if (mDeliveryAddresses == null) {
            	mNetCommunication = new NetCom(OrderEditActivity.this);
        		NetComResponse result1 = mNetCommunication.getDeliveryAddress(Data.getInstance().mUser.mUserId, 
        				Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderEdit.mCustomerId);
        		
	        	if (result1.mResponse == NetComEnum.SUCCESS) {
	        		mDeliveryAddresses = (Vector <DeliveryAddress>) result1.mResponseObject;
	        	
	        		if (mDeliveryAddresses != null) {
	        			/* Add extra option first for write new delivery address */
	        			DeliveryAddress tempAddress = new DeliveryAddress();
	        			tempAddress.mDeliveryAddress = getString(R.string.orderedit_write_address);
	        			tempAddress.mDeliveryAddressId = LIST_OPTION_WRITE_ID;
	        			// Inserting at index 0 puts the write option first in the picker, ahead of
	        			// the server's addresses.
	        			mDeliveryAddresses.insertElementAt(tempAddress, 0);
	        		}
	        		
	        	}
	        	else if (result1.mResponse == NetComEnum.SESSION_OUT){
	        		needsRefresh = true;
	        	}
            }

            // Invoice addresses are fetched with the customer id. Clearing them makes every run
            // fetch them again for the current customer.
            Data.getInstance().mInvoiceAddresses = null;

            if (Data.getInstance().mInvoiceAddresses == null) {
	    		mNetCommunication = new NetCom(OrderEditActivity.this);
	    		NetComResponse result2 = mNetCommunication.getInvoiceAddress(Data.getInstance().mUser.mUserId, 
	    				Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderEdit.mCustomerId);
           	
	        	if (result2.mResponse == NetComEnum.SUCCESS) {
	        		Data.getInstance().mInvoiceAddresses = (Vector) result2.mResponseObject;
	        	}
	        	else if (result2.mResponse == NetComEnum.SESSION_OUT){
	        		needsRefresh = true;
	        	}
        	}
        	
            // Contacts use the same null-means-fetch rule and get the same synthetic first entry
            // as the addresses.
            if (mOurContacts == null) {
	    		mNetCommunication = new NetCom(OrderEditActivity.this);
	    		NetComResponse result3 = mNetCommunication.getContactPersons(Data.getInstance().mUser.mUserId, 
	    				Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderEdit.mCustomerId);

	        	if (result3.mResponse == NetComEnum.SUCCESS) {
	        		mOurContacts = (Vector <ContactPerson>) result3.mResponseObject;
	    			
		    		if (mOurContacts != null) {
	        			/* Add extra option first for write new reference */
		    			ContactPerson tempPerson = new ContactPerson();
		    			tempPerson.mContactPersonName = getString(R.string.orderedit_write_reference);
		    			tempPerson.mContactPersonId = LIST_OPTION_WRITE_ID;
		    			mOurContacts.insertElementAt(tempPerson, 0);
		    		}
	        		
	        	}
	        	else if (result3.mResponse == NetComEnum.SESSION_OUT){
	        		needsRefresh = true;
	        	}
            }

    		if (mCustomerContacts == null) {
	    		mNetCommunication = new NetCom(OrderEditActivity.this);
	    		// Unlike the other per-customer calls, this one also passes the order id.
	    		NetComResponse result4 = mNetCommunication.getCustomerReferences(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
						Data.getInstance().mUser.mCompanyId, mOrderEdit.mOrderId, mOrderEdit.mCustomerId);

	        	if (result4.mResponse == NetComEnum.SUCCESS) {
	        		mCustomerContacts = (Vector <ContactPerson>) result4.mResponseObject;
	        		
	    			if (mCustomerContacts != null) {
	        			/* Add extra option first for write new reference */
	    				ContactPerson tempPerson = new ContactPerson();
	    				tempPerson.mContactPersonName = getString(R.string.orderedit_write_reference);
	    				tempPerson.mContactPersonId = LIST_OPTION_WRITE_ID;
	    				mCustomerContacts.insertElementAt(tempPerson, 0);
	    			}
	
	        	}
	        	else if (result4.mResponse == NetComEnum.SESSION_OUT){
	        		needsRefresh = true;
	        	}
    		}

        	/* Field settings */
	    	if (Data.getInstance().mOrderEditFieldSettings == null) {
	    		// Field settings are shared in Data. They decide which inputs onPostExecute makes
	    		// visible.
	    		NetCom mNetCommunication1 = new NetCom(OrderEditActivity.this);
	    		NetComResponse result = mNetCommunication1.getOrderEditFieldSettings(
	                    Data.getInstance().mUser.mUserId,
	                    Data.getInstance().mUser.mRoleId,
	                    Data.getInstance().mUser.mCompanyId);
	            if (result.mResponse == NetComEnum.SUCCESS) {
	            	Data.getInstance().mOrderEditFieldSettings = (OrderEditFieldSettings) result.mResponseObject;
	            }
	            else if (result.mResponse == NetComEnum.SESSION_OUT) {
	            	needsRefresh = true;
	            }
	    	}

			// Stays true for professional users, so the missing order type list does not block
			// success for them.
			boolean haveOrderTypes = true;
			if (!Utility.getIsProfessional(OrderEditActivity.this)) {
				if (Data.getInstance().mOrderTypes == null) {
					haveOrderTypes = false;
				}

				if (!haveOrderTypes) {
					// Fetched only for non-professional users while the shared list is still null.
					NetCom mNetCommunication1 = new NetCom(OrderEditActivity.this);
					NetComResponse result = mNetCommunication1.getOrderTypes(Data.getInstance().mUser.mUserId,
							Data.getInstance().mUser.mRoleId,
							Data.getInstance().mUser.mCompanyId);
					if (result.mResponse == NetComEnum.SUCCESS) {
						Data.getInstance().mOrderTypes = (ArrayList) result.mResponseObject;
						haveOrderTypes = true;
					} else if (result.mResponse == NetComEnum.SESSION_OUT) {
						needsRefresh = true;
					}
				}
			}

            // The VAT types, payment conditions, currencies, price lists and wholesalers below are
            // all shared lists in Data. Each is fetched only while it is null and kept for later
            // runs.
            if (Data.getInstance().mVatTypes == null) {
	    		NetCom mNetCommunication1 = new NetCom(OrderEditActivity.this);
	    		NetComResponse result = mNetCommunication1.getVatTypes(Data.getInstance().mUser.mUserId,
	                    Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
	            if (result.mResponse == NetComEnum.SUCCESS) {
	            	Data.getInstance().mVatTypes = (Vector) result.mResponseObject;
	            }
	            else if (result.mResponse == NetComEnum.SESSION_OUT) {
	            	needsRefresh = true;
	            }
            }
            
            // Payment conditions are required for success, although no field on this screen uses
            // them.
            if (Data.getInstance().mPaymentConditions == null) {
            	NetCom mNetCommunication1 = new NetCom(OrderEditActivity.this);
	    		NetComResponse result = mNetCommunication1.getPaymentConditions(Data.getInstance().mUser.mUserId,
	                    Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
	            if (result.mResponse == NetComEnum.SUCCESS) {
	            	Data.getInstance().mPaymentConditions = (Vector) result.mResponseObject;
	            }
	            else if (result.mResponse == NetComEnum.SESSION_OUT) {
	            	needsRefresh = true;
	            }
	    	}
            
            if (Data.getInstance().mCurrencies == null) {
            	NetCom mNetCommunication1 = new NetCom(OrderEditActivity.this);
	    		NetComResponse result = mNetCommunication1.getCurrencies(Data.getInstance().mUser.mUserId,
	                    Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
	            if (result.mResponse == NetComEnum.SUCCESS) {
	            	Data.getInstance().mCurrencies = (Vector) result.mResponseObject;
	            }
	            else if (result.mResponse == NetComEnum.SESSION_OUT) {
	            	needsRefresh = true;
	            }
            }
            
            if (Data.getInstance().mPriceLists == null) {
            	NetCom mNetCommunication1 = new NetCom(OrderEditActivity.this);
	    		NetComResponse result = mNetCommunication1.getPriceLists(Data.getInstance().mUser.mUserId,
	                    Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
	            if (result.mResponse == NetComEnum.SUCCESS) {
	            	Data.getInstance().mPriceLists = (Vector) result.mResponseObject;
	            }
	            else if (result.mResponse == NetComEnum.SESSION_OUT) {
	            	needsRefresh = true;
	            }
            }
            
            if (Data.getInstance().mWholeSellers == null) {
            	NetCom mNetCommunication1 = new NetCom(OrderEditActivity.this);
	    		NetComResponse result = mNetCommunication1.getWholeSellers(Data.getInstance().mUser.mUserId,
	                    Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
	            if (result.mResponse == NetComEnum.SUCCESS) {
	            	Data.getInstance().mWholeSellers = (Vector) result.mResponseObject;
	            }
	            else if (result.mResponse == NetComEnum.SESSION_OUT) {
	            	needsRefresh = true;
	            }
            }
            
            /* All needed data present counts as success even if some call needed a refresh */
            NetComResponse result = new NetComResponse();
            // Success depends on the listed values being present, not on which calls ran.
            // mCustomerContacts is not part of this check.
            if (Data.getInstance().mOrderEditFieldSettings != null &&
            		mDeliveryAddresses != null &&
            		Data.getInstance().mInvoiceAddresses != null &&
            		mOurContacts != null &&
            		Data.getInstance().mVatTypes != null &&
            		Data.getInstance().mPaymentConditions != null &&
            		Data.getInstance().mCurrencies != null &&
            		Data.getInstance().mPriceLists != null &&
            		Data.getInstance().mWholeSellers != null &&
					haveOrderTypes) {
            	result.mResponse = NetComEnum.SUCCESS;
            }
            else if (needsRefresh) {
        		result.mResponse = NetComEnum.SESSION_OUT;
            }
            else {
            	result.mResponse = NetComEnum.FAILURE;
            }
            
            return result;
        }
        
        @Override 
        protected void onPostExecute(NetComResponse result) {
        	
        	// Returns before touching any view once mDestroyed is set, which also leaves the
        	// progress dialog undismissed.
        	if (mDestroyed) return;
        	
        	/* Progress dialog */
        	mProgress.dismiss();
        	
        	if (result.mResponse == NetComEnum.SUCCESS) {
        		// A closed order gets no save button, and every editable field below is disabled
        		// for it.
        		mSaveBtn.setVisibility(mOrderEdit.mClosed ? View.GONE : View.VISIBLE);

        		/* Customer */
        		if (Data.getInstance().mOrderEditFieldSettings.mCustomer) {
	        		// Shows the customer name from mOrderEdit. After a customer change this is the
	        		// name returned by the search.
	        		mCustomerInput.setText(mOrderEdit.mCustomer);
	        		mCustomerInput.setVisibility(View.VISIBLE);
	        		mCustomerInput.setEnabled(!mOrderEdit.mClosed);
	        		// The change-customer button needs both the order's permission flag and an
	        		// open order.
	        		mSearchCustomerBtn.setVisibility(mOrderEdit.mShowChangeCustomer &&
							!mOrderEdit.mClosed ? View.VISIBLE : View.GONE);
	        	}
	        	else {
	        		mCustomerInput.setVisibility(View.GONE);
					mSearchCustomerBtn.setVisibility(View.GONE);
	        	}

				/* Ordertype */
				if (!Utility.getIsProfessional(OrderEditActivity.this)) {
					// Shown for non-professional users without checking the field settings; for
					// professional users it stays hidden from onCreate.
					mOrderTypeInput.setText(mOrderEdit.mOrderTypeName);
					mOrderTypeInput.setVisibility(View.VISIBLE);
					mOrderTypeInput.setEnabled(!mOrderEdit.mClosed);
				}

				/* Vat */
				if (Data.getInstance().mOrderEditFieldSettings.mVatType) {
					mVatTypeInput.setText(mOrderEdit.mVatTypeName);
					mVatTypeInput.setVisibility(View.VISIBLE);
					mVatTypeInput.setEnabled(!mOrderEdit.mClosed);
				}
				else {
					mVatTypeInput.setVisibility(View.GONE);
				}
				
				/* Sales price list */
				if (Data.getInstance().mOrderEditFieldSettings.mSalesPriceList) {
					mSalesPriceListInput.setText(mOrderEdit.mSalesPriceListName);
					mSalesPriceListInput.setVisibility(View.VISIBLE);
					mSalesPriceListInput.setEnabled(!mOrderEdit.mClosed);
				}
				else {
					mSalesPriceListInput.setVisibility(View.GONE);
				}
				
				/* HouseHold deduction */
				if (Data.getInstance().mOrderEditFieldSettings.mHouseDeduction) {
					// Display only: this field has no listener and is never enabled or disabled
					// here.
					mHouseHoldDecuctionInput.setText(mOrderEdit.mHHDeducton);
					mHouseHoldDecuctionInput.setVisibility(View.VISIBLE);
				}
				else {
					mHouseHoldDecuctionInput.setVisibility(View.GONE);
				}
				
				/* Invoice label */
				if (Data.getInstance().mOrderEditFieldSettings.mInvoiceLabel) {
					mInvoiceLabelInput.setText(mOrderEdit.mLabel);
		    		mInvoiceLabelInput.setVisibility(View.VISIBLE);
		    		mInvoiceLabelInput.setEnabled(!mOrderEdit.mClosed);
				}
				else {
					mInvoiceLabelInput.setVisibility(View.GONE);
				}
				
				/* Invoice internal text */
				if (Data.getInstance().mOrderEditFieldSettings.mInvoiceInternalText) {
					mInvoiceInternalTextInput.setText(mOrderEdit.mInternalText);
					mInvoiceInternalTextInput.setVisibility(View.VISIBLE);
					mInvoiceInternalTextInput.setEnabled(!mOrderEdit.mClosed);
				}
				else {
					mInvoiceInternalTextInput.setVisibility(View.GONE);
				}
				
				/* Currency */
				if (Data.getInstance().mOrderEditFieldSettings.mCurrency) {
					mCurrencyInput.setText(mOrderEdit.mCurrencyName);
					mCurrencyInput.setVisibility(View.VISIBLE);
					mCurrencyInput.setEnabled(!mOrderEdit.mClosed);
				}
				else {
					mCurrencyInput.setVisibility(View.GONE);
				}
				
				/* Delivery address */
				if (Data.getInstance().mOrderEditFieldSettings.mDeliveryAddress) {
	            	// A non-empty head text means the address was typed freely, so it is shown
	            	// instead of the known delivery address.
	            	if (mOrderEdit.mHeadText.equals("")) {
	                	mDeliveryAddressInput.setText(mOrderEdit.mDeliveryAddress);
	                }
	                else {
	                	mDeliveryAddressInput.setText(mOrderEdit.mHeadText);
	                }
	            	mDeliveryAddressInput.setVisibility(View.VISIBLE);
	            	mDeliveryAddressInput.setEnabled(!mOrderEdit.mClosed);
	            	}
				else {
					mDeliveryAddressInput.setVisibility(View.GONE);
				}
				
				/* Invoice address */
				if (Data.getInstance().mOrderEditFieldSettings.mInvoiceAddress) {
					mInvoiceAddressInput.setText(mOrderEdit.mInvoiceAddress);
					mInvoiceAddressInput.setVisibility(View.VISIBLE);
					mInvoiceAddressInput.setEnabled(!mOrderEdit.mClosed);
				}
				else {
					mInvoiceAddressInput.setVisibility(View.GONE);
				}

				/* Our reference */
				if (Data.getInstance().mOrderEditFieldSettings.mInvoiceReference) {
					mInvoiceOurReferenceInput.setText(mOrderEdit.mOurReference);
					mInvoiceOurReferenceInput.setVisibility(View.VISIBLE);
					mInvoiceOurReferenceInput.setEnabled(!mOrderEdit.mClosed);
				}
				else {
					mInvoiceOurReferenceInput.setVisibility(View.GONE);
				}
				
				/* Your reference */
				if (Data.getInstance().mOrderEditFieldSettings.mYourReference) {
					mInvoiceYourReferenceInput.setText(mOrderEdit.mYourReference);
					mInvoiceYourReferenceInput.setVisibility(View.VISIBLE);
					mInvoiceYourReferenceInput.setEnabled(!mOrderEdit.mClosed);
				}
				else {
					mInvoiceYourReferenceInput.setVisibility(View.GONE);
				}
				
				/* Amount */
				if (Data.getInstance().mOrderEditFieldSettings.mAmount) {
					String amount = "";
					try {
						// Parses the stored amount and reformats it with two decimals and
						// grouping. A parse failure shows an empty field.
						amount = Utility.doubleToStringTwoDecimalsGrouped(Utility.stringToDouble(mOrderEdit.mAmount));
					}
					catch (Exception ex) {
						amount = "";
					}
					mAmountInput.setText(amount);
					mAmountInput.setVisibility(View.VISIBLE);
				}
				else {
					mAmountInput.setVisibility(View.GONE);
				}
				
				/* Workdescription */
				mWorkDescInput.setVisibility(View.VISIBLE);
				// The work description is always shown, whatever the field settings say, because
				// saving always sends it.
				mWorkDescInput.setEnabled(!mOrderEdit.mClosed);
				mWorkDescInput.setText(mOrderEdit.mWorkDesc);
				
				/* Wholeseller */
				if (Data.getInstance().mOrderEditFieldSettings.mWSeller) {
					mWholeSellerInput.setText(mOrderEdit.mWholeSellerName);
					mWholeSellerInput.setVisibility(View.VISIBLE);
					mWholeSellerInput.setEnabled(!mOrderEdit.mClosed);
				}
				else {
					mWholeSellerInput.setVisibility(View.GONE);
				}
				
				/* Delivery date */
				if (Data.getInstance().mOrderEditFieldSettings.mDeliveryDate) {
					// The delivery date is shown from the same string format that the date picker
					// writes back.
					mDeliveryDateInput.setDayDateStr(mOrderEdit.mDeliveryDate);
					mDeliveryDateInput.setVisibility(View.VISIBLE);
					mDeliveryDateInput.setEnabled(!mOrderEdit.mClosed);
				}
				else {
					mDeliveryDateInput.setVisibility(View.GONE);
				}
        	}
        	else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
        		// The background method builds its own response and sets only SUCCESS, SESSION_OUT
        		// or FAILURE, so this branch is reached only if NetComResponse defaults to
        		// FAILURE_NETWORK.
        		Toast.makeText(OrderEditActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
        	}
        	else if (result.mResponse == NetComEnum.SESSION_OUT) {
        		// An expired session sends the user to login selection instead of showing an
        		// error.
        		Utility.openLoginSelection(OrderEditActivity.this);
        	}
        	else {
        		// Prefers the server's message, and falls back to a generic fetch-failed text when
        		// that message is empty.
        		if (!result.mResponseText.equals("")) {
        			Toast.makeText(OrderEditActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
        		}
        		else {
        			Toast.makeText(OrderEditActivity.this, R.string.orderedit_fetchingorderfailed, Toast.LENGTH_LONG).show();
        		}
        	}
        }
    }

	/**
	 * First save step: sends the trimmed work description on its own call and, on success, starts
	 * doSaveOrder.
	 */
	private class doSaveWorkDesc extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
    	
    	/**
    	 * Captured on the UI thread in onPreExecute, so the background call never reads the view.
    	 */
    	String mWorkDescription = "";
    	
    	private CustomDialog mProgress;
    	
    	@Override
        protected void onPreExecute() {
    	    /* Progress dialog */
    	    mProgress = Utility.createProgressDialog(OrderEditActivity.this, getString(R.string.generic_loading), true, true);
    	    mProgress.show();
    	    // Read after the progress dialog is shown, which is still before doInBackground
    	    // starts.
    	    mWorkDescription = mWorkDescInput.getTextTrimmed();
        }

        protected NetComResponse doInBackground(Integer... params) {        	
        	NetCom netCom = new NetCom(OrderEditActivity.this);
    		// Returns the server's response unchanged, and onPostExecute chooses the outcome from
    		// it.
    		return netCom.saveOrderWorkDescription(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, 
            		Data.getInstance().mUser.mCompanyId, mOrderEdit.mOrderId, mWorkDescription);
        }
        
        @Override
        protected void onPostExecute(NetComResponse result) {

			if (mDestroyed) return;
			
			/* Progress dialog */
			mProgress.dismiss();
			
        	// The order is saved only after the work description has been saved, so a failure here
        	// leaves the order unsaved. mOrderEdit keeps the new description once the server
        	// has accepted it.
        	if (result.mResponse == NetComEnum.SUCCESS) {

        		mOrderEdit.mWorkDesc = mWorkDescription;
				// Chaining from here guarantees the order is sent only after the description has
				// been accepted.
				new doSaveOrder().executeWithFreshToken(getApplicationContext());

            }
            else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
        	    // The error toasts here are short, while the other two tasks use long toasts.
        	    Toast.makeText(OrderEditActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            }
        	else if (result.mResponse == NetComEnum.SESSION_OUT) {
        		Utility.openLoginSelection(OrderEditActivity.this);
        	}
            else {
            	if (!result.mResponseText.equals("")) {
    	        	Toast.makeText(OrderEditActivity.this, result.mResponseText, Toast.LENGTH_SHORT).show();
            	}
            	else {
            		Toast.makeText(OrderEditActivity.this, R.string.orderedit_workdesc_save_failed, Toast.LENGTH_SHORT).show();
            	}
            }
        }
    }

	/**
	 * Second save step: resolves the delivery address from the field text, then sends every header
	 * field from mOrderEdit and closes the screen on success.
	 */
	private class doSaveOrder extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
        	/* Progress dialog */
    		mProgress = Utility.createProgressDialog(OrderEditActivity.this, getString(R.string.orderedit_saving), true, true);
    		mProgress.show();
    		/* A known address is sent as address, free text is sent as head text */
    		String deliveryAddress = "";
    		String deliveryAddressId = "0";
    		// The field may hold a picked address or freely typed text, and the loop below decides
    		// which it is.
    		String headText = mDeliveryAddressInput.getText();

    		if (mDeliveryAddresses != null) {
				for (DeliveryAddress address: mDeliveryAddresses) {
					// Needs an exact text match. For example, if an entry with id "12" has exactly
					// the field's text, the id becomes "12", the address takes that text and the
					// head text becomes empty. Any other text keeps id "0", an empty address, and
					// the typed text as head text.
					if (address.mDeliveryAddress.equals(headText)) {
						deliveryAddressId = address.mDeliveryAddressId;
						deliveryAddress = headText;
						headText = "";
						break;
					}
				}
    		}

    		// Written to mOrderEdit on the UI thread before doInBackground reads these fields for
    		// the request.
    		mOrderEdit.mDeliveryAddressId = deliveryAddressId;
			mOrderEdit.mDeliveryAddress = deliveryAddress;
    		mOrderEdit.mHeadText = headText;
        }

        protected NetComResponse doInBackground(Integer... params) {
        	
        	NetCom netCom = new NetCom(OrderEditActivity.this);
    		// Sends mOrderEdit as it stands: the picker ids, the text copied by the listeners and
    		// the address fields resolved in onPreExecute.
    		return netCom.saveOrder(mOrderEdit.mOrderId, mOrderEdit.mCustomerId,
                                    mOrderEdit.mInternalText, mOrderEdit.mLabel, mOrderEdit.mHeadText,
                                    mOrderEdit.mOurReference, mOrderEdit.mVatTypeId,
                                    mOrderEdit.mSalesPriceListId, mOrderEdit.mCurrencyId,
                                    mOrderEdit.mDeliveryAddressId, mOrderEdit.mInvoiceAddressId,
                                    mOrderEdit.mWholeSellerId, mOrderEdit.mYourReference,
                                    mOrderEdit.mProjectId, mOrderEdit.mDeliveryDate, mOrderEdit.mOrderTypeId);
        }
        
        @Override
        protected void onPostExecute(NetComResponse result) {
        	if (mDestroyed) return;
			/* Progress dialog */
			mProgress.dismiss();

        	if (result.mResponse == NetComEnum.SUCCESS) {
        		Toast.makeText(OrderEditActivity.this, R.string.orderedit_saved, Toast.LENGTH_LONG).show();
        		// Closing the screen on success returns to the caller. The shared mOrderEdit keeps
        		// the saved values.
        		OrderEditActivity.this.finish();
        	}
            else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
        	    Toast.makeText(OrderEditActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            }
        	else if (result.mResponse == NetComEnum.SESSION_OUT) {
        		Utility.openLoginSelection(OrderEditActivity.this);
        	}
            else {
            	// A failed save leaves the screen open with all edits still in mOrderEdit, so the
            	// user can try again.
            	if (!result.mResponseText.equals("")) {
    	        	Toast.makeText(OrderEditActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
            	}
            	else {
            		Toast.makeText(OrderEditActivity.this, R.string.orderedit_savingfailed, Toast.LENGTH_LONG).show();
            	}
            }
        }
    }

	/**
	 * Hides the soft keyboard and drops focus before a dialog or another screen opens. With no
	 * focused view, getCurrentFocus returns null, the exception is swallowed, and the call does
	 * nothing.
	 */
	private void clearCurrentFocus(){
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			getWindow().getCurrentFocus().clearFocus();
		}
		catch (Exception ex) {	}
	}

}
