/*
 * Lets the user create or edit one customer record. On start it loads lookup lists and per-field
 * settings from the server into the shared Data singleton. It then fetches the customer, or for a
 * new one builds an empty record and requests a customer number, and shows only the rows the
 * settings enable. Text inputs and pick-list dialogs write straight into the working CustomerGrid
 * in mCustomerEdit, and the save button parses the two discount inputs before sending that
 * object's fields to the server. Network work runs in the inner AsyncTaskWithFreshToken classes,
 * whose onPostExecute handlers drive the UI; phone and email buttons hand the stored values to the
 * dialer or a mail app.
 */
package se.peldalor.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.Views.ListSectionHeaderView;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.CustomerEditFieldSettings;
import se.peldalor.android.objects.CustomerGrid;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.DeliveryAddress;
import se.peldalor.android.objects.HouseholdDeductionApplicant;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.PaymentCondition;
import se.peldalor.android.objects.PriceList;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.objects.VatType;
import se.peldalor.android.objects.WholeSeller;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

/**
 * Input rows are looked up once in onCreate and stay hidden until showRows applies the server's
 * field settings. The working record, the applicant list and the create-or-edit mode live in
 * fields shared by the listeners and the inner tasks.
 */
public class EditCustomerActivity extends GarleLiaActivity {
    // Rows for customeredit
    private v4_UserInput mCustomerNrInput;
    private v4_UserInput mCustomerNameInput;
    private v4_UserInput mOrganizationNrInput;
    private v4_UserInput mVarNrInput;
    private v4_UserInput mReferenceInput;
    private v4_UserInput mContactPersonInput;
    /**
     * A root layout wraps an input together with its action button, so hiding the root hides both
     * at once.
     */
    private LinearLayout mEmailAddressRoot;
    private v4_UserInput mEmailAddressInput;
    private ImageButton mEmailAddressBtn;
    private LinearLayout mHomePhoneRoot;
    private v4_UserInput mHomePhoneInput;
    private ImageButton mHomePhoneBtn;
    private LinearLayout mWorkPhoneRoot;
    private v4_UserInput mWorkPhoneInput;
    private ImageButton mWorkPhoneBtn;
    private LinearLayout mCellPhoneRoot;
    private v4_UserInput mCellPhoneInput;
    private ImageButton mCellPhoneBtn;
    private v4_UserInput mFaxInput;
    /**
     * The invoice and delivery roots each group a street input, a postal code input and a city
     * input, which are shown or hidden together.
     */
    private LinearLayout mInvoiceAddressRoot;
    private v4_UserInput mInvoiceAddressInput;
    private v4_UserInput mInvoiceAddressPostalNrInput;
    private v4_UserInput mInvoiceAddressCityInput;
    private LinearLayout mDeliveryAddressRoot;
    private v4_UserInput mDeliveryAddressInput;
    private v4_UserInput mDeliveryAddressPostalNrInput;
    private v4_UserInput mDeliveryAddressCityInput;
    private v4_UserInput mVatTypeInput;
    private v4_UserInput mPaymentConditionInput;
    private v4_UserInput mSalesPriceInput;
    private v4_UserInput mDefaultWholeseller;
    private v4_UserInput mDiscountArticlesInput;
    private v4_UserInput mDiscountServicesInput;
    private v4_UserInput mCurrencyInput;
    private v4_UserInput mNoteInput;
    /**
     * Section for household deduction applicants. Its rows are rebuilt from
     * mHHDeductionApplicants, and it carries its own add button and row-click callback.
     */
    private ListSectionHeaderView mHHDeductionApplicantsView;

    private v4_ActionButton mSaveBtn;
    /**
     * -1 means a new customer is being created; any other value is the id of the customer to load.
     * It is set once in onCreate from the CustomerId extra and passed on to the applicant editor.
     */
    private int mCustomerId;
    /**
     * Working copy of the customer. It is null until doGetCustomerEdit succeeds; the input
     * listeners and pick dialogs write into it, and doSaveCustomer reads its fields when saving.
     */
    private CustomerGrid mCustomerEdit;
    /**
     * Applicants shown in the deduction section. It starts empty and each successful fetch
     * replaces it with a new list.
     */
    private ArrayList<HouseholdDeductionApplicant> mHHDeductionApplicants;

    /**
     * When true, a successful save hands the saved customer id back to the caller as the activity
     * result instead of showing a saved toast.
     */
    private boolean mFromCreateOrder;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.editcustomer);
        super.setChildContext(this);

        Bundle extras = getIntent().getExtras();
        // A missing extra and an explicit -1 both lead to create mode, because getInt falls back
        // to -1.
        if (extras != null && extras.containsKey("CustomerId")) {
            mCustomerId = extras.getInt("CustomerId", -1);
        }
        else {
            mCustomerId = -1;
        }
        if (extras != null && extras.containsKey("FromCreateOrder")) {
            mFromCreateOrder = extras.getBoolean("FromCreateOrder");
        }
        else {
            mFromCreateOrder = false;
        }
        // No customer is loaded yet. The save button checks this null to ignore taps made before
        // loading ends.
        mCustomerEdit = null;
        mHHDeductionApplicants = new ArrayList<>();

        // The title is chosen from mCustomerId alone: -1 gives the create title, any other id the
        // edit title.
        String titleString = (mCustomerId == -1) ? getString(R.string.editcustomer_title_create) : getString(R.string.editcustomer_title);
        setToolbarTitle(titleString);

        // Each view is found by id in the editcustomer layout and cast to its widget type, so a
        // layout whose view type differs fails here with a ClassCastException.
        mSaveBtn = (v4_ActionButton)findViewById(R.id.editcustomer_done);

        mCustomerNrInput = (v4_UserInput)findViewById(R.id.editcustomer_customernrrowinfo);
        mCustomerNameInput = (v4_UserInput)findViewById(R.id.editcustomer_customernamerowinfo);
        mOrganizationNrInput = (v4_UserInput)findViewById(R.id.editcustomer_organisationnrrowinfo);
        mVarNrInput = (v4_UserInput)findViewById(R.id.editcustomer_vatnrrowinfo);
        mReferenceInput = (v4_UserInput)findViewById(R.id.editcustomer_referencerowinfo);
        mContactPersonInput = (v4_UserInput)findViewById(R.id.editcustomer_contactpersonrowinfo);
        mEmailAddressRoot = (LinearLayout)findViewById(R.id.editcustomer_emailaddressrow);
        mEmailAddressInput = (v4_UserInput)findViewById(R.id.editcustomer_emailaddressrowinfo);
        mEmailAddressBtn = (ImageButton)findViewById(R.id.editcustomer_emailaddress_btn);
        mHomePhoneRoot = (LinearLayout)findViewById(R.id.editcustomer_homephonerow);
        mHomePhoneInput = (v4_UserInput)findViewById(R.id.editcustomer_homephonerowinfo);
        mHomePhoneBtn = (ImageButton)findViewById(R.id.editcustomer_homephone_btn);
        mWorkPhoneRoot = (LinearLayout)findViewById(R.id.editcustomer_workphonerow);
        mWorkPhoneInput = (v4_UserInput)findViewById(R.id.editcustomer_workphonerowinfo);
        mWorkPhoneBtn = (ImageButton)findViewById(R.id.editcustomer_workphone_btn);
        mCellPhoneRoot = (LinearLayout)findViewById(R.id.editcustomer_cellphonerow);
        mCellPhoneInput = (v4_UserInput)findViewById(R.id.editcustomer_cellphonerowinfo);
        mCellPhoneBtn = (ImageButton)findViewById(R.id.editcustomer_cellphone_btn);
        mFaxInput = (v4_UserInput)findViewById(R.id.editcustomer_faxrowinfo);
        mInvoiceAddressRoot = (LinearLayout)findViewById(R.id.editcustomer_invoiceaddressrow);
        mInvoiceAddressInput = (v4_UserInput)findViewById(R.id.editcustomer_invoiceaddressrowaddressinfo);
        mInvoiceAddressPostalNrInput = (v4_UserInput)findViewById(R.id.editcustomer_invoiceaddressrowpostnrinfo);
        mInvoiceAddressCityInput = (v4_UserInput)findViewById(R.id.editcustomer_invoiceaddressrowplaceinfo);
        mDeliveryAddressRoot = (LinearLayout)findViewById(R.id.editcustomer_deliveryaddress1row);
        mDeliveryAddressInput = (v4_UserInput)findViewById(R.id.editcustomer_deliveryaddress1rowaddressinfo);
        mDeliveryAddressPostalNrInput = (v4_UserInput)findViewById(R.id.editcustomer_deliveryaddress1rowpostnrinfo);
        mDeliveryAddressCityInput = (v4_UserInput)findViewById(R.id.editcustomer_deliveryaddress1rowplaceinfo);
        mVatTypeInput = (v4_UserInput)findViewById(R.id.editcustomer_vattyperowinfo);
        mPaymentConditionInput = (v4_UserInput)findViewById(R.id.editcustomer_paymentconditionrowinfo);
        mSalesPriceInput = (v4_UserInput)findViewById(R.id.editcustomer_salespricelistrowinfo);
        mDefaultWholeseller = (v4_UserInput)findViewById(R.id.editcustomer_standardwholesellerrowinfo);
        mDiscountArticlesInput = (v4_UserInput)findViewById(R.id.editcustomer_discountarticlesrowinfo);
        mDiscountServicesInput = (v4_UserInput)findViewById(R.id.editcustomer_discountservicesrowinfo);
        mCurrencyInput = (v4_UserInput)findViewById(R.id.editcustomer_currencyrowinfo);
        mNoteInput = (v4_UserInput)findViewById(R.id.editcustomer_noterowinfo);
        mHHDeductionApplicantsView = (ListSectionHeaderView) findViewById(R.id.editcustomer_hhdeductionapplicants);

        // Starts the load chain of lookup lists, settings, applicants and then the customer
        // itself. Its onPostExecute calls showRows, which reveals the rows hidden below.
        new doGetCustomerEdit().executeWithFreshToken(getApplicationContext());

        // rows
        mSaveBtn.setVisibility(View.GONE);
        // The save button and every row start hidden, so nothing can be edited before the field
        // settings and the customer arrive. showRows turns rows back on one by one.
        mCustomerNrInput.setVisibility(View.GONE);
        mCustomerNameInput.setVisibility(View.GONE);
        mOrganizationNrInput.setVisibility(View.GONE);
        mVarNrInput.setVisibility(View.GONE);
        mReferenceInput.setVisibility(View.GONE);
        mContactPersonInput.setVisibility(View.GONE);
        mEmailAddressRoot.setVisibility(View.GONE);
        mHomePhoneRoot.setVisibility(View.GONE);
        mWorkPhoneRoot.setVisibility(View.GONE);
        mCellPhoneRoot.setVisibility(View.GONE);
        mFaxInput.setVisibility(View.GONE);
        mInvoiceAddressRoot.setVisibility(View.GONE);
        mDeliveryAddressRoot.setVisibility(View.GONE);
        mVatTypeInput.setVisibility(View.GONE);
        mPaymentConditionInput.setVisibility(View.GONE);
        mSalesPriceInput.setVisibility(View.GONE);
        mDefaultWholeseller.setVisibility(View.GONE);
        mDiscountArticlesInput.setVisibility(View.GONE);
        mDiscountServicesInput.setVisibility(View.GONE);
        mCurrencyInput.setVisibility(View.GONE);
        mNoteInput.setVisibility(View.GONE);
        mHHDeductionApplicantsView.setVisibility(View.GONE);

        // Listeners
        mCustomerNrInput.setTextInputTextChangeListener(mCustomerNr -> mCustomerEdit.mCustomerNr = mCustomerNr);

        mCustomerNameInput.setTextInputTextChangeListener(mCustomerName -> mCustomerEdit.mCustomerName = mCustomerName);

        mOrganizationNrInput.setTextInputTextChangeListener(mOrganisationNr -> mCustomerEdit.mOrganisationNr = mOrganisationNr);

        mVarNrInput.setTextInputTextChangeListener(mVatNr -> mCustomerEdit.mVatNr = mVatNr);

        mReferenceInput.setTextInputTextChangeListener(mReference -> mCustomerEdit.mReference = mReference);

        // The contact person is picked, not typed. The dialog lists names from
        // Data.mContactPersons, and when that list is null or empty the tap opens nothing.
        mContactPersonInput.setListener(() -> {
            final CharSequence[] items;
            if (Data.getInstance().mContactPersons != null && Data.getInstance().mContactPersons.size() > 0) {
                // The item array is built in list order, so the index of a dialog item matches the
                // index of the same entry in mContactPersons.
                items = new CharSequence[Data.getInstance().mContactPersons.size()];
                for (int i = 0; i < Data.getInstance().mContactPersons.size(); i++) {
                    items[i] = Data.getInstance().mContactPersons.get(i).mContactPersonName;
                }
            } else {
                items = null;
            }
            if (items != null && items.length > 0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.customers_contactperson));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The chosen name is turned back into an id by scanning for the first
                        // entry with an equal name. With two contacts of the same name, both
                        // dialog entries resolve to the earlier one's id.
                        String selection = items[item].toString();
                        for (int i = 0; i < Data.getInstance().mContactPersons.size(); i++) {
                            if (Data.getInstance().mContactPersons.get(i).mContactPersonName.equals(selection)) {
                                // Only the id is kept in the record, and the input shows the name.
                                // If no entry matches, nothing changes.
                                mCustomerEdit.mContactPersonId = Data.getInstance().mContactPersons.get(i).mContactPersonId;
                                mContactPersonInput.setText(selection);
                                break;
                            }
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        mEmailAddressInput.setTextInputTextChangeListener(mEmailAddress -> mCustomerEdit.mEmailAddress = mEmailAddress);

        mHomePhoneInput.setTextInputTextChangeListener(mHomePhone -> mCustomerEdit.mHomePhone = mHomePhone);

        mWorkPhoneInput.setTextInputTextChangeListener(mWorkPhone -> mCustomerEdit.mWorkPhone = mWorkPhone);

        mCellPhoneInput.setTextInputTextChangeListener(mCellPhone -> mCustomerEdit.mCellPhone = mCellPhone);

        mFaxInput.setTextInputTextChangeListener(mFax -> mCustomerEdit.mFax = mFax);

        mInvoiceAddressInput.setTextInputTextChangeListener(mInvoiceAddress -> mCustomerEdit.mInvoiceAddress = mInvoiceAddress);

        mInvoiceAddressPostalNrInput.setTextInputTextChangeListener(mIAPostalCode -> mCustomerEdit.mIAPostalCode = mIAPostalCode);

        mInvoiceAddressCityInput.setTextInputTextChangeListener(mIAPostalAddress -> mCustomerEdit.mIAPostalAddress = mIAPostalAddress);

        mDeliveryAddressInput.setTextInputTextChangeListener(mDeliveryAddress1 -> mCustomerEdit.mDeliveryAddress1 = mDeliveryAddress1);

        mDeliveryAddressPostalNrInput.setTextInputTextChangeListener(mDA1PostalCode -> mCustomerEdit.mDA1PostalCode = mDA1PostalCode);

        mDeliveryAddressCityInput.setTextInputTextChangeListener(mDA1PostalAddress -> mCustomerEdit.mDA1PostalAddress = mDA1PostalAddress);

        // Same pick-list pattern over Data.mVatTypes. It dereferences mVatTypes directly, which
        // holds after a successful load because doGetCustomerEdit returns SUCCESS only once every
        // lookup list is set.
        mVatTypeInput.setListener(() -> {
            final CharSequence[] items;
            if (Data.getInstance().mVatTypes.size() > 0) {
                items = new CharSequence[Data.getInstance().mVatTypes.size()];
                for (int i = 0; i < Data.getInstance().mVatTypes.size(); i++) {
                    items[i] = Data.getInstance().mVatTypes.get(i).mVatTypeName;
                }
            } else {
                items = null;
            }
            if (items != null && items.length > 0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.customers_vattype));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        String selection = items[item].toString();
                        for (int i = 0; i < Data.getInstance().mVatTypes.size(); i++) {
                            if (Data.getInstance().mVatTypes.get(i).mVatTypeName.equals(selection)) {
                                // Stores the id, not the name; showRows converts ids back to names
                                // for display.
                                mCustomerEdit.mVatTypeId = Data.getInstance().mVatTypes.get(i).mVatTypeId;
                                mVatTypeInput.setText(selection);
                                break;
                            }
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Pick list over Data.mPaymentConditions. Selection maps the first entry with an equal
        // name to mPaymentConditionId and shows that name.
        mPaymentConditionInput.setListener(() -> {
            final CharSequence[] items;
            if (Data.getInstance().mPaymentConditions.size() > 0) {
                items = new CharSequence[Data.getInstance().mPaymentConditions.size()];
                for (int i = 0; i < Data.getInstance().mPaymentConditions.size(); i++) {
                    items[i] = Data.getInstance().mPaymentConditions.get(i).mPaymentConditionName;
                }
            } else {
                items = null;
            }
            if (items != null && items.length > 0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.customers_paymentcondition));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        String selection = items[item].toString();
                        for (int i = 0; i < Data.getInstance().mPaymentConditions.size(); i++) {
                            if (Data.getInstance().mPaymentConditions.get(i).mPaymentConditionName.equals(selection)) {
                                mCustomerEdit.mPaymentConditionId = Data.getInstance().mPaymentConditions.get(i).mPaymentConditionId;
                                mPaymentConditionInput.setText(selection);
                                break;
                            }
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Pick list over Data.mPriceLists that sets the sales price list id. An empty list opens
        // no dialog.
        mSalesPriceInput.setListener(() -> {
            final CharSequence[] items;
            if (Data.getInstance().mPriceLists.size() > 0) {
                items = new CharSequence[Data.getInstance().mPriceLists.size()];
                for (int i = 0; i < Data.getInstance().mPriceLists.size(); i++) {
                    items[i] = Data.getInstance().mPriceLists.get(i).mPriceListName;
                }
            } else {
                items = null;
            }
            if (items != null && items.length > 0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.customers_salespricelist));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        String selection = items[item].toString();
                        for (int i = 0; i < Data.getInstance().mPriceLists.size(); i++) {
                            if (Data.getInstance().mPriceLists.get(i).mPriceListName.equals(selection)) {
                                mCustomerEdit.mSalesPriceListId = Data.getInstance().mPriceLists.get(i).mPriceListId;
                                mSalesPriceInput.setText(selection);
                                break;
                            }
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Pick list over Data.mWholeSellers that sets mStandardWholeSellerId. Duplicate names
        // resolve to the first match, as in the other pickers.
        mDefaultWholeseller.setListener(() -> {
            final CharSequence[] items;
            if (Data.getInstance().mWholeSellers.size() > 0) {
                items = new CharSequence[Data.getInstance().mWholeSellers.size()];
                for (int i = 0; i < Data.getInstance().mWholeSellers.size(); i++) {
                    items[i] = Data.getInstance().mWholeSellers.get(i).mWholeSellerName;
                }
            } else {
                items = null;
            }
            if (items != null && items.length > 0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.customers_standardwholeseller));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        String selection = items[item].toString();
                        for (int i = 0; i < Data.getInstance().mWholeSellers.size(); i++) {
                            if (Data.getInstance().mWholeSellers.get(i).mWholeSellerName.equals(selection)) {
                                mCustomerEdit.mStandardWholeSellerId = Data.getInstance().mWholeSellers.get(i).mWholeSellerId;
                                mDefaultWholeseller.setText(selection);
                                break;
                            }
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // The discount inputs are not copied into mCustomerEdit as the user types; they are parsed
        // only at save time. Focusing the input or typing clears the error marker that the save
        // handler sets on a bad value.
        mDiscountArticlesInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                mDiscountArticlesInput.setError(false);
            }
        });
        mDiscountArticlesInput.setTextInputTextChangeListener(text -> mDiscountArticlesInput.setError(false));

        mDiscountServicesInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                mDiscountServicesInput.setError(false);
            }
        });
        mDiscountServicesInput.setTextInputTextChangeListener(text -> mDiscountServicesInput.setError(false));

        // Pick list over Data.mCurrencies that sets mCurrencyId from the chosen name.
        mCurrencyInput.setListener(() -> {
            final CharSequence[] items;
            if (Data.getInstance().mCurrencies.size() > 0) {
                items = new CharSequence[Data.getInstance().mCurrencies.size()];
                for (int i = 0; i < Data.getInstance().mCurrencies.size(); i++) {
                    items[i] = Data.getInstance().mCurrencies.get(i).mCurrencyName;
                }
            } else {
                items = null;
            }
            if (items != null && items.length > 0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.customers_currency));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        String selection = items[item].toString();
                        for (int i = 0; i < Data.getInstance().mCurrencies.size(); i++) {
                            if (Data.getInstance().mCurrencies.get(i).mCurrencyName.equals(selection)) {
                                mCustomerEdit.mCurrencyId = Data.getInstance().mCurrencies.get(i).mCurrencyId;
                                mCurrencyInput.setText(selection);
                                break;
                            }
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // The note is free text copied straight into the record like the other text inputs.
        mNoteInput.setTextInputTextChangeListener(mNote -> mCustomerEdit.mNote = mNote);

        // Dial button for the home number. An empty number shows a no-number toast instead. The
        // surrounding try turns any exception, such as a null number or a record not yet loaded,
        // into the generic action-error toast.
        mHomePhoneBtn.setOnClickListener(v -> {
            try {
                // Compares with "" only, so a number made of spaces still counts as present and is
                // dialed.
                if (!mCustomerEdit.mHomePhone.equals("")) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Not cancelable, so only Cancel or Yes closes the dialog.
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.editcustomer_call_question));
                    builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.generic_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // ACTION_VIEW with a tel: URI opens the dialer with the number filled
                            // in; the call itself still needs the user. The number is read from
                            // the record when Yes is tapped, not when the dialog opened.
                            intent.setData(Uri.parse("tel:" + mCustomerEdit.mHomePhone));
                            startActivity(intent);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(this, getString(R.string.editcustomer_no_phonenumber), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(this, getString(R.string.colleagues_actionerror), Toast.LENGTH_SHORT).show();
            }
        });

        // Same confirm-and-dial flow as the home button, using the work number.
        mWorkPhoneBtn.setOnClickListener(v -> {
            try {
                if (!mCustomerEdit.mWorkPhone.equals("")) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.editcustomer_call_question));
                    builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.generic_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("tel:" + mCustomerEdit.mWorkPhone));
                            startActivity(intent);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(this, getString(R.string.editcustomer_no_phonenumber), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(this, getString(R.string.colleagues_actionerror), Toast.LENGTH_SHORT).show();
            }
        });

        // Same confirm-and-dial flow, using the cell number.
        mCellPhoneBtn.setOnClickListener(v -> {
            try {
                if (!mCustomerEdit.mCellPhone.equals("")) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.editcustomer_call_question));
                    builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.generic_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("tel:" + mCustomerEdit.mCellPhone));
                            startActivity(intent);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(this, getString(R.string.editcustomer_no_phonenumber), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(this, getString(R.string.colleagues_actionerror), Toast.LENGTH_SHORT).show();
            }
        });

        // Opens a mail composer addressed to the stored email address, or shows a toast when the
        // address is empty.
        mEmailAddressBtn.setOnClickListener(v -> {
            try {
                if (!mCustomerEdit.mEmailAddress.equals("")) {
                    // Try ACTION_SEND first, fall back to ACTION_SENDTO
                    try {
                        // Sends the address in EXTRA_EMAIL as a one-element array. If
                        // startActivity throws, for example because no app accepts the intent, the
                        // catch retries with ACTION_SENDTO and the same extras. A second failure
                        // falls through to the outer action-error toast.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra("compose_mode", true);
                        final String[] emails = {mCustomerEdit.mEmailAddress};
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
                        startActivity(emailIntent);
                    } catch(Exception ex) {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra("compose_mode", true);
                        final String[] emails = {mCustomerEdit.mEmailAddress};
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
                        startActivity(emailIntent);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.editcustomer_no_emailaddress), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(this, getString(R.string.colleagues_actionerror), Toast.LENGTH_SHORT).show();
            }
        });

        // Adding an applicant opens the editor with only the customer id. A RESULT_OK return
        // triggers a fresh fetch of the whole list rather than a local insert; any other result
        // leaves the section as it is.
        mHHDeductionApplicantsView.setListenerCreateNew(new ListSectionHeaderView.ListSectionHeaderViewCreateNewListener() {
            @Override
            public void createNew() {
                Intent editItemIntent = new Intent(EditCustomerActivity.this, EditHouseholdDeductionApplicant.class);
                editItemIntent.putExtra("CustomerId", mCustomerId);
                launchActivity(editItemIntent, new GarleLiaActivity.ActivityLauncherListener() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result != null && result.getResultCode() == RESULT_OK) {
                            new doGetHouseholdDeductionApplicantsForCustomer().executeWithFreshToken(EditCustomerActivity.this);
                        }
                    }
                });
            }
        });

        mHHDeductionApplicantsView.setListenerRowClick(new ListSectionHeaderView.ListSectionHeaderViewRowClickListener() {
            @Override
            public void rowClicked(int position) {
                // A row tap opens the editor only for an index inside the current list and when
                // the settings allow both customer editing and applicant editing. Otherwise the
                // tap does nothing.
                if (mHHDeductionApplicants != null && position >= 0 && position < mHHDeductionApplicants.size() &&
                        Data.getInstance().mCustomerEditFieldSettings != null &&
                        Data.getInstance().mCustomerEditFieldSettings.mEditCustomer &&
                        Data.getInstance().mCustomerEditFieldSettings.mEditHouseholdTaxDeductionApplicants) {
                    Intent editItemIntent = new Intent(EditCustomerActivity.this, EditHouseholdDeductionApplicant.class);
                    // The applicant travels as a Serializable extra, so the cast requires
                    // HouseholdDeductionApplicant to implement Serializable. The customer id goes
                    // along for the editor's save.
                    editItemIntent.putExtra("Applicant", (Serializable) mHHDeductionApplicants.get(position));
                    editItemIntent.putExtra("CustomerId", mCustomerId);
                    launchActivity(editItemIntent, new GarleLiaActivity.ActivityLauncherListener() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result != null && result.getResultCode() == RESULT_OK) {
                                new doGetHouseholdDeductionApplicantsForCustomer().executeWithFreshToken(EditCustomerActivity.this);
                            }
                        }
                    });
                }
            }
        });

        // Save does nothing until a customer is loaded. The two discounts are parsed here from the
        // input text and passed to the save task.
        mSaveBtn.setListener(() -> {
            if (mCustomerEdit != null) {
                // Starts from the loaded value, so when the discount row is hidden by the
                // settings, the server's own value is sent back unchanged.
                double discountArticles = mCustomerEdit.mDiscountArticles;
                // Reads the settings without a null check. A non-null mCustomerEdit means the load
                // succeeded, which in turn required the settings to be present.
                if (Data.getInstance().mCustomerEditFieldSettings.mDiscountArticles) {
                    try {
                        // A comma is accepted as the decimal separator. Example: "12,5" becomes
                        // "12.5" and parses to 12.5, and a blank input becomes 0.0. Text such as
                        // "abc" throws, which shows the incorrect-value toast, marks the input and
                        // aborts the save before any request is made.
                        String discountArticlesString = mDiscountArticlesInput.getTextTrimmed().replace(",", ".");
                        if (TextUtils.isEmpty(discountArticlesString)) {
                            discountArticles = 0.0d;
                        } else {
                            discountArticles = Double.parseDouble(discountArticlesString);
                        }
                    } catch (Exception ex) {
                        Toast.makeText(this, getString(R.string.generic_incorrect_value), Toast.LENGTH_SHORT).show();
                        mDiscountArticlesInput.setError(true);
                        return;
                    }
                }
                // Same rule as the article discount: the loaded value is kept unless the row is
                // enabled, and blank input means 0.0.
                double discountServices = mCustomerEdit.mDiscountServices;
                if (Data.getInstance().mCustomerEditFieldSettings.mDiscountServices) {
                    try {
                        String discountServicesString = mDiscountServicesInput.getTextTrimmed().replace(",", ".");
                        if (TextUtils.isEmpty(discountServicesString)) {
                            discountServices = 0.0d;
                        } else {
                            discountServices = Double.parseDouble(discountServicesString);
                        }
                    } catch (Exception ex) {
                        Toast.makeText(this, getString(R.string.generic_incorrect_value), Toast.LENGTH_SHORT).show();
                        mDiscountServicesInput.setError(true);
                        return;
                    }
                }

                // The parsed discounts go in as constructor arguments. Every other field is read
                // from mCustomerEdit when the background call runs.
                new doSaveCustomer(discountArticles, discountServices).executeWithFreshToken(getApplicationContext());
            }
        });
    }

    /**
     * Shows the applicant section only for an existing customer, meaning an id above 0, and only
     * when the settings allow both customer editing and applicant editing; otherwise the section
     * is hidden. A new customer therefore never sees it, because the applicant editor needs a
     * saved customer id.
     */
    private void updateHouseHoldDeductionApplicantsView() {
        if (mCustomerId > 0 && Data.getInstance().mCustomerEditFieldSettings != null &&
                Data.getInstance().mCustomerEditFieldSettings.mEditCustomer &&
                Data.getInstance().mCustomerEditFieldSettings.mEditHouseholdTaxDeductionApplicants) {
            mHHDeductionApplicantsView.setVisibility(View.VISIBLE);
            // This test repeats the outer one, so within this branch it makes the add button
            // visible.
            if (Data.getInstance().mCustomerEditFieldSettings != null &&
                    Data.getInstance().mCustomerEditFieldSettings.mEditCustomer &&
                    Data.getInstance().mCustomerEditFieldSettings.mEditHouseholdTaxDeductionApplicants) {
                mHHDeductionApplicantsView.setAddButtonVisibility(View.VISIBLE);
            } else {
                mHHDeductionApplicantsView.setAddButtonVisibility(View.GONE);
            }
            // Rows are rebuilt from scratch on each call, so this is safe to repeat after every
            // refetch.
            if (mHHDeductionApplicants != null) {
                LayoutInflater inflater = getLayoutInflater();
                ArrayList<View> totalListRows = new ArrayList<>();
                for (HouseholdDeductionApplicant applicant : mHHDeductionApplicants) {
                    // Each applicant gets a freshly inflated row showing the social security
                    // number, the name, and labelled property, apartment and organisation numbers.
                    LinearLayout row = (LinearLayout)inflater.inflate(R.layout.row_hhdeductionapplicant, null);
                    BaseTextView applicantNumberTextView = row.findViewById(R.id.row_hhdeductionapplicant_socsecnumber);
                    applicantNumberTextView.setText(applicant.mApplicantSocialSecNr);
                    BaseTextView applicantNameTextView = row.findViewById(R.id.row_hhdeductionapplicant_name);
                    applicantNameTextView.setText(applicant.mApplicantName);
                    BaseTextView propertylblTextView = row.findViewById(R.id.row_hhdeductionapplicant_propertylabel);
                    // Label and value are joined as "label: value"; with string concatenation a
                    // null value shows as the text null.
                    propertylblTextView.setText(getString(R.string.rotdeduction_propertylbl) + ": " + applicant.mApplicantPropertyLbl);
                    BaseTextView apartmentNrTextView = row.findViewById(R.id.row_hhdeductionapplicant_apartmentnumber);
                    apartmentNrTextView.setText(getString(R.string.rotdeduction_apartmentnr) + ": " + applicant.mApplicantApartmentNr);
                    BaseTextView orgnrTextView = row.findViewById(R.id.row_hhdeductionapplicant_orgnr);
                    orgnrTextView.setText(getString(R.string.rotdeduction_orgnr) + ": " + applicant.mApplicantOrgNr);
                    totalListRows.add(row);
                }
                // The new row list replaces the section's rows as a whole.
                mHHDeductionApplicantsView.setRows(totalListRows);
            }
        } else {
            mHHDeductionApplicantsView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs once the customer is in mCustomerEdit. For each field the settings enable, it fills the
     * input from the record and shows the row. Disabled fields stay hidden but keep their values
     * in mCustomerEdit, and those values are still sent on save.
     */
    private void showRows() {
        // Professional users always get the save button. Other users get it only when the
        // settings' mEditCustomer flag is set.
        if (Utility.getIsProfessional(this) || Data.getInstance().mCustomerEditFieldSettings.mEditCustomer) {
            mSaveBtn.setVisibility(View.VISIBLE);
        } else {
            mSaveBtn.setVisibility(View.GONE);
        }

        // Called here as well as after each applicant refetch, so the section's visibility follows
        // the same rule in both places.
        updateHouseHoldDeductionApplicantsView();

        if (Data.getInstance().mCustomerEditFieldSettings.mCustomerNr) {
            mCustomerNrInput.setText(mCustomerEdit.mCustomerNr);
            mCustomerNrInput.setVisibility(View.VISIBLE);
        } else {
            mCustomerNrInput.setVisibility(View.GONE);
        }
        if (Data.getInstance().mCustomerEditFieldSettings.mCustomerName) {
            mCustomerNameInput.setText(mCustomerEdit.mCustomerName);
            mCustomerNameInput.setVisibility(View.VISIBLE);
        } else {
            mCustomerNameInput.setVisibility(View.GONE);
        }
        if (Data.getInstance().mCustomerEditFieldSettings.mOrganisationNr) {
            mOrganizationNrInput.setText(mCustomerEdit.mOrganisationNr);
            mOrganizationNrInput.setVisibility(View.VISIBLE);
        } else {
            mOrganizationNrInput.setVisibility(View.GONE);
        }
        if (Data.getInstance().mCustomerEditFieldSettings.mVatNr) {
            // String.valueOf turns the stored VAT number into text, and for a null reference that
            // text is "null".
            mVarNrInput.setText(String.valueOf(mCustomerEdit.mVatNr));
            mVarNrInput.setVisibility(View.VISIBLE);
        } else {
            mVarNrInput.setVisibility(View.GONE);
        }
        if (Data.getInstance().mCustomerEditFieldSettings.mReference) {
            mReferenceInput.setText(mCustomerEdit.mReference);
            mReferenceInput.setVisibility(View.VISIBLE);
        } else {
            mReferenceInput.setVisibility(View.GONE);
        }
        if (Data.getInstance().mCustomerEditFieldSettings.mContactPerson) {
            mContactPersonInput.setText(mCustomerEdit.mContactPerson);
            mContactPersonInput.setVisibility(View.VISIBLE);
        } else {
            mContactPersonInput.setVisibility(View.GONE);
        }
        if (Data.getInstance().mCustomerEditFieldSettings.mEmailAddress) {
            mEmailAddressInput.setText(mCustomerEdit.mEmailAddress);
            mEmailAddressRoot.setVisibility(View.VISIBLE);
            // Tints the row's action icon with the app's icon color whenever the row is shown.
            mEmailAddressBtn.setColorFilter(ContextCompat.getColor(this, R.color.v4_icon));
        } else {
            mEmailAddressRoot.setVisibility(View.GONE);
        }
        if (Data.getInstance().mCustomerEditFieldSettings.mHomePhone) {
            mHomePhoneInput.setText(mCustomerEdit.mHomePhone);
            mHomePhoneRoot.setVisibility(View.VISIBLE);
            mHomePhoneBtn.setColorFilter(ContextCompat.getColor(this, R.color.v4_icon));
        } else {
            mHomePhoneRoot.setVisibility(View.GONE);
        }
        if (Data.getInstance().mCustomerEditFieldSettings.mWorkPhone) {
            mWorkPhoneInput.setText(mCustomerEdit.mWorkPhone);
            mWorkPhoneRoot.setVisibility(View.VISIBLE);
            mWorkPhoneBtn.setColorFilter(ContextCompat.getColor(this, R.color.v4_icon));
        } else {
            mWorkPhoneRoot.setVisibility(View.GONE);
        }
        if (Data.getInstance().mCustomerEditFieldSettings.mCellPhone) {
            mCellPhoneInput.setText(mCustomerEdit.mCellPhone);
            mCellPhoneRoot.setVisibility(View.VISIBLE);
            mCellPhoneBtn.setColorFilter(ContextCompat.getColor(this, R.color.v4_icon));
        } else {
            mCellPhoneRoot.setVisibility(View.GONE);
        }
        if (Data.getInstance().mCustomerEditFieldSettings.mFax) {
            mFaxInput.setText(mCustomerEdit.mFax);
            mFaxInput.setVisibility(View.VISIBLE);
        } else {
            mFaxInput.setVisibility(View.GONE);
        }

        // The three invoice inputs are filled from the street, postal code and city fields of the
        // record, and the root row is shown once for all three.
        if (Data.getInstance().mCustomerEditFieldSettings.mInvoiceAddress) {
            mInvoiceAddressInput.setText(mCustomerEdit.mInvoiceAddress);
            mInvoiceAddressPostalNrInput.setText(mCustomerEdit.mIAPostalCode);
            mInvoiceAddressCityInput.setText(mCustomerEdit.mIAPostalAddress);
            mInvoiceAddressRoot.setVisibility(View.VISIBLE);
        } else {
            mInvoiceAddressRoot.setVisibility(View.GONE);
        }

        if (Data.getInstance().mCustomerEditFieldSettings.mDeliveryAddress1) {
            mDeliveryAddressInput.setText(mCustomerEdit.mDeliveryAddress1);
            mDeliveryAddressPostalNrInput.setText(mCustomerEdit.mDA1PostalCode);
            mDeliveryAddressCityInput.setText(mCustomerEdit.mDA1PostalAddress);
            mDeliveryAddressRoot.setVisibility(View.VISIBLE);
        } else {
            mDeliveryAddressRoot.setVisibility(View.GONE);
        }

        // Lookup fields hold an id. The display name is found by scanning the cached list for the
        // first entry with an equal id. When nothing matches, or the name is blank, the input is
        // set empty.
        if (Data.getInstance().mCustomerEditFieldSettings.mVatType) {
            String vatTypeName = "";
            if (Data.getInstance().mVatTypes != null) {
                for (int i = 0; i < Data.getInstance().mVatTypes.size(); i++) {
                    if (Data.getInstance().mVatTypes.get(i).mVatTypeId.equals(mCustomerEdit.mVatTypeId)) {
                        vatTypeName = Data.getInstance().mVatTypes.get(i).mVatTypeName;
                        // Setting i to the list size ends the loop right after the first match.
                        i = Data.getInstance().mVatTypes.size();
                    }
                }
            }
            if (vatTypeName != null && !vatTypeName.trim().isEmpty()) {
                mVatTypeInput.setText(vatTypeName);
            } else {
                mVatTypeInput.setText("");
            }
            mVatTypeInput.setVisibility(View.VISIBLE);
        } else {
            mVatTypeInput.setVisibility(View.GONE);
        }

        // Same id-to-name lookup, over payment conditions.
        if (Data.getInstance().mCustomerEditFieldSettings.mPaymentCondition) {
            String paymentConditionName = "";
            if (Data.getInstance().mPaymentConditions != null) {
                for (int i = 0; i < Data.getInstance().mPaymentConditions.size(); i++) {
                    if (Data.getInstance().mPaymentConditions.get(i).mPaymentConditionId.equals(mCustomerEdit.mPaymentConditionId)) {
                        paymentConditionName = Data.getInstance().mPaymentConditions.get(i).mPaymentConditionName;
                        i = Data.getInstance().mPaymentConditions.size();
                    }
                }
            }
            if (paymentConditionName != null && !paymentConditionName.trim().isEmpty()) {
                mPaymentConditionInput.setText(paymentConditionName);
            } else {
                mPaymentConditionInput.setText("");
            }
            mPaymentConditionInput.setVisibility(View.VISIBLE);
        } else {
            mPaymentConditionInput.setVisibility(View.GONE);
        }

        // Same id-to-name lookup, over price lists, for the sales price list id.
        if (Data.getInstance().mCustomerEditFieldSettings.mSalesPriceList) {
            String salesPriceListName = "";
            if (Data.getInstance().mPriceLists != null) {
                for (int i = 0; i < Data.getInstance().mPriceLists.size(); i++) {
                    if (Data.getInstance().mPriceLists.get(i).mPriceListId.equals(mCustomerEdit.mSalesPriceListId)) {
                        salesPriceListName = Data.getInstance().mPriceLists.get(i).mPriceListName;
                        i = Data.getInstance().mPriceLists.size();
                    }
                }
            }
            if (salesPriceListName != null && !salesPriceListName.trim().isEmpty()) {
                mSalesPriceInput.setText(salesPriceListName);
            } else {
                mSalesPriceInput.setText("");
            }
            mSalesPriceInput.setVisibility(View.VISIBLE);
        } else {
            mSalesPriceInput.setVisibility(View.GONE);
        }

        // Same id-to-name lookup, over wholesalers, for the standard wholesaler id.
        if (Data.getInstance().mCustomerEditFieldSettings.mStandardWholeSeller) {
            String standardWholesellerName = "";
            if (Data.getInstance().mWholeSellers != null) {
                for (int i = 0; i < Data.getInstance().mWholeSellers.size(); i++) {
                    if (Data.getInstance().mWholeSellers.get(i).mWholeSellerId.equals(mCustomerEdit.mStandardWholeSellerId)) {
                        standardWholesellerName = Data.getInstance().mWholeSellers.get(i).mWholeSellerName;
                        i = Data.getInstance().mWholeSellers.size();
                    }
                }
            }
            if (standardWholesellerName != null && !standardWholesellerName.trim().isEmpty()) {
                mDefaultWholeseller.setText(standardWholesellerName);
            } else {
                mDefaultWholeseller.setText("");
            }
            mDefaultWholeseller.setVisibility(View.VISIBLE);
        } else {
            mDefaultWholeseller.setVisibility(View.GONE);
        }

        if (Data.getInstance().mCustomerEditFieldSettings.mDiscountArticles) {
            // Shown with two decimals and a comma: 12.5 formats to "12.50" and is shown as
            // "12,50". String.format uses the default locale, so where that locale already writes
            // a comma the replace has no dot to change. The save handler reverses the replace
            // before parsing.
            mDiscountArticlesInput.setText(String.format("%.2f", mCustomerEdit.mDiscountArticles).replace(".", ","));
            mDiscountArticlesInput.setVisibility(View.VISIBLE);
        } else {
            mDiscountArticlesInput.setVisibility(View.GONE);
        }
        if (Data.getInstance().mCustomerEditFieldSettings.mDiscountServices) {
            mDiscountServicesInput.setText(String.format("%.2f", mCustomerEdit.mDiscountServices).toString().replace(".", ","));
            mDiscountServicesInput.setVisibility(View.VISIBLE);
        } else {
            mDiscountServicesInput.setVisibility(View.GONE);
        }

        // Same lookup over currencies. It relies on mCurrencies being set, which a successful load
        // guarantees.
        if (Data.getInstance().mCustomerEditFieldSettings.mCurrency) {
            String currencyName = "";
            for (int i = 0; i < Data.getInstance().mCurrencies.size(); i++) {
                if (Data.getInstance().mCurrencies.get(i).mCurrencyId.equals(mCustomerEdit.mCurrencyId)) {
                    currencyName = Data.getInstance().mCurrencies.get(i).mCurrencyName;
                    i = Data.getInstance().mCurrencies.size();
                }
            }
            if (currencyName != null && !currencyName.trim().isEmpty()) {
                mCurrencyInput.setText(currencyName);
            } else {
                mCurrencyInput.setText("");
            }
            mCurrencyInput.setVisibility(View.VISIBLE);
        } else {
            mCurrencyInput.setVisibility(View.GONE);
        }

        // The note row, when enabled, shows the record's note as free text.
        if (Data.getInstance().mCustomerEditFieldSettings.mNote) {
            mNoteInput.setText(mCustomerEdit.mNote);
            mNoteInput.setVisibility(View.VISIBLE);
        } else {
            mNoteInput.setVisibility(View.GONE);
        }
    }

    /**
     * Loads everything the screen needs in one background pass and reduces all outcomes to a
     * single NetComResponse for onPostExecute.
     */
    private class doGetCustomerEdit extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        protected void onPreExecute() {
            // A progress dialog with the fetching message stays up until onPostExecute dismisses
            // it.
            mProgress = Utility.createProgressDialog(EditCustomerActivity.this, getString(R.string.editcustomers_fetchingeditinginformation), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            // Set when any request reports SESSION_OUT. It matters only when some required list is
            // still missing at the end.
            boolean sessionOut = false;
            // Addresses are cleared first, so both address lists are fetched again for this
            // customer on every load. The lists below are fetched only when the cache is empty,
            // and are then reused across loads.
            Data.getInstance().mDeliveryAddresses = null;
            if (Data.getInstance().mDeliveryAddresses == null) {
                NetComResponse response = new NetCom(EditCustomerActivity.this).getDeliveryAddress(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mCustomerId);
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    // On any result other than SUCCESS the list stays null, which later makes the
                    // whole load fail.
                    Data.getInstance().mDeliveryAddresses = (Vector<DeliveryAddress>)response.mResponseObject;
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    sessionOut = true;
                }
            }
            Data.getInstance().mInvoiceAddresses = null;
            if (Data.getInstance().mInvoiceAddresses == null) {
                NetComResponse response = new NetCom(EditCustomerActivity.this).getInvoiceAddress(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mCustomerId);
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    Data.getInstance().mInvoiceAddresses = (Vector)response.mResponseObject;
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    sessionOut = true;
                }
            }
            // The field settings decide which rows appear and whether saving and applicant editing
            // are allowed.
            if (Data.getInstance().mCustomerEditFieldSettings == null) {
                NetComResponse response = new NetCom(EditCustomerActivity.this).getCustomerEditFieldSettings(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    Data.getInstance().mCustomerEditFieldSettings = (CustomerEditFieldSettings)response.mResponseObject;
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    sessionOut = true;
                }
            }
            if (Data.getInstance().mVatTypes == null) {
                NetComResponse response = new NetCom(EditCustomerActivity.this).getVatTypes(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    Data.getInstance().mVatTypes = (Vector<VatType>)response.mResponseObject;
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    sessionOut = true;
                }
            }
            if (Data.getInstance().mPaymentConditions == null) {
                NetComResponse response = new NetCom(EditCustomerActivity.this).getPaymentConditions(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    Data.getInstance().mPaymentConditions = (Vector<PaymentCondition>)response.mResponseObject;
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    sessionOut = true;
                }
            }
            if (Data.getInstance().mCurrencies == null) {
                NetComResponse response = new NetCom(EditCustomerActivity.this).getCurrencies(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    Data.getInstance().mCurrencies = (Vector)response.mResponseObject;
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    sessionOut = true;
                }
            }
            if (Data.getInstance().mPriceLists == null) {
                NetComResponse response = new NetCom(EditCustomerActivity.this).getPriceLists(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    Data.getInstance().mPriceLists = (Vector<PriceList>)response.mResponseObject;
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    sessionOut = true;
                }
            }
            if (Data.getInstance().mWholeSellers == null) {
                NetComResponse response = new NetCom(EditCustomerActivity.this).getWholeSellers(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    Data.getInstance().mWholeSellers = (Vector<WholeSeller>)response.mResponseObject;
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    sessionOut = true;
                }
            }

            // Applicants are fetched only for an existing customer with both edit permissions. A
            // failed fetch other than a session timeout leaves the current list in place and does
            // not fail the load.
            if (mCustomerId != -1 && Data.getInstance().mCustomerEditFieldSettings != null && Data.getInstance().mCustomerEditFieldSettings.mEditCustomer && Data.getInstance().mCustomerEditFieldSettings.mEditHouseholdTaxDeductionApplicants) {
                NetComResponse response = new NetCom(EditCustomerActivity.this).getHouseholdDeductionApplicantsForCustomer(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mCustomerId);
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    mHHDeductionApplicants = new ArrayList<>((Vector<HouseholdDeductionApplicant>)response.mResponseObject);
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    sessionOut = true;
                }
            }

            // Succeeds only when the settings and every lookup list are present. An existing
            // customer's record is then fetched, and that response is returned as is. A new
            // customer gets a built SUCCESS with no response object. Missing data yields
            // SESSION_OUT if any call saw a timeout, and FAILURE otherwise.
            if (Data.getInstance().mCustomerEditFieldSettings != null && Data.getInstance().mDeliveryAddresses != null && Data.getInstance().mInvoiceAddresses != null && Data.getInstance().mVatTypes != null && Data.getInstance().mPaymentConditions != null && Data.getInstance().mCurrencies != null && Data.getInstance().mPriceLists != null && Data.getInstance().mWholeSellers != null) {
                if (mCustomerId != -1) {
                    return new NetCom(EditCustomerActivity.this).getCustomerEdit(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mCustomerId);
                } else {
                    NetComResponse result = new NetComResponse();
                    result.mResponse = NetComResponse.NetComEnum.SUCCESS;
                    return result;
                }
            } else if (sessionOut) {
                NetComResponse result = new NetComResponse();
                result.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                return result;
            } else {
                NetComResponse result = new NetComResponse();
                result.mResponse = NetComResponse.NetComEnum.FAILURE;
                return result;
            }
        }

        /**
         * Runs on the UI thread. It returns before touching any view when mDestroyed is set.
         */
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed) return;
            mProgress.dismiss();
            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                if (mCustomerId != -1) {
                    // The fetched customer's response object is taken as the CustomerGrid, so
                    // getCustomerEdit must return one on success.
                    mCustomerEdit = (CustomerGrid)result.mResponseObject;
                } else {
                    // A new customer starts from an empty CustomerGrid. The next-number request
                    // then runs while showRows fills the inputs, and its result is written over
                    // the number once it arrives.
                    mCustomerEdit = new CustomerGrid();
                    new doGetNextCustomerNr().executeWithFreshToken(getApplicationContext());
                }
                showRows();
            } else {
                // Error handling shared by all tasks: a network failure shows a toast, a session
                // timeout opens login selection, and anything else shows the server's text or a
                // fallback message.
                if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(EditCustomerActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(EditCustomerActivity.this);
                } else {
                    if (!result.mResponseText.equals("")) {
                        Toast.makeText(EditCustomerActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(EditCustomerActivity.this, R.string.editcustomer_fetchingcustomerfailed, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Sends the customer to the server. The two discounts come from the save handler because they
     * are parsed from the inputs rather than kept in mCustomerEdit.
     */
    private class doSaveCustomer extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;
        private double mDiscountArticles;
        private double mDiscountServices;

        public doSaveCustomer(double discountArticles, double discountServices) {
            mDiscountArticles = discountArticles;
            mDiscountServices = discountServices;
        }

        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(EditCustomerActivity.this, getString(R.string.editcustomers_saving), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            // The record is identified by mCustomerEdit.mCustomerId, not by the activity field;
            // for a new customer that is whatever the empty CustomerGrid holds. Each contact
            // detail and address goes with its own id.
            return new NetCom(EditCustomerActivity.this).saveCustomer(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId,
                    mCustomerEdit.mCustomerId,
                    mCustomerEdit.mCustomerNr,
                    mCustomerEdit.mCustomerName,
                    mCustomerEdit.mOrganisationNr,
                    mCustomerEdit.mVatNr,
                    mCustomerEdit.mReference,
                    mCustomerEdit.mVatTypeId,
                    mCustomerEdit.mPaymentConditionId,
                    mCustomerEdit.mSalesPriceListId,
                    mCustomerEdit.mStandardWholeSellerId,
                    mDiscountArticles,
                    mDiscountServices,
                    mCustomerEdit.mCurrencyId,
                    mCustomerEdit.mNote,
                    mCustomerEdit.mEmailAddressId,
                    mCustomerEdit.mEmailAddress,
                    mCustomerEdit.mHomePhoneId,
                    mCustomerEdit.mHomePhone,
                    mCustomerEdit.mWorkPhoneId,
                    mCustomerEdit.mWorkPhone,
                    mCustomerEdit.mCellPhoneId,
                    mCustomerEdit.mCellPhone,
                    mCustomerEdit.mFaxId,
                    mCustomerEdit.mFax,
                    mCustomerEdit.mInvoiceAddressId,
                    mCustomerEdit.mInvoiceAddress,
                    mCustomerEdit.mIAPostalCode,
                    mCustomerEdit.mIAPostalAddress,
                    mCustomerEdit.mDeliveryAddress1Id,
                    mCustomerEdit.mDeliveryAddress1,
                    mCustomerEdit.mDA1PostalCode,
                    mCustomerEdit.mDA1PostalAddress
                    );
        }

        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed) return;
            mProgress.dismiss();
            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // In the order flow the caller gets the saved customer id back, so the response
                // object's string form must be a plain integer for parseInt. Otherwise a saved
                // toast is shown. Either way the activity finishes after success.
                if (mFromCreateOrder) {
                    Intent resultdata = new Intent();
                    resultdata.putExtra("CustomerId", Integer.parseInt(result.mResponseObject.toString()));
                    setResult(RESULT_OK, resultdata);
                }
                else {
                    Toast.makeText(EditCustomerActivity.this, R.string.editcustomers_saved, Toast.LENGTH_SHORT).show();
                }
                finish();
            } else {
                // On failure the screen stays open with the user's input untouched, so the save
                // can be retried.
                if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(EditCustomerActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(EditCustomerActivity.this);
                } else {
                    if (!result.mResponseText.equals("")) {
                        Toast.makeText(EditCustomerActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(EditCustomerActivity.this, R.string.editcustomers_savingfailed, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Used only in create mode. It asks the server for the next customer number and, on success,
     * stores it in the record and shows it.
     */
    private class doGetNextCustomerNr extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(EditCustomerActivity.this, getString(R.string.editcustomer_fetchingcustomernr), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            return new NetCom(EditCustomerActivity.this).getNextCustomerNr(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
        }

        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed) return;
            mProgress.dismiss();
            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // The response object must be a String here. Writing the record first keeps the
                // saved value and the shown text in step.
                mCustomerEdit.mCustomerNr = (String)result.mResponseObject;
                mCustomerNrInput.setText(mCustomerEdit.mCustomerNr);
            } else {
                if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(EditCustomerActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(EditCustomerActivity.this);
                } else {
                    if (!result.mResponseText.equals("")) {
                        Toast.makeText(EditCustomerActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(EditCustomerActivity.this, R.string.editcustomer_fetchingcustomernrfailed, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Refreshes the applicant list after the editor returns RESULT_OK. Unlike the other tasks, its
     * progress dialog has no message.
     */
    private class doGetHouseholdDeductionApplicantsForCustomer extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(EditCustomerActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            // Fetches for mCustomerId, the id this screen was opened with.
            return new NetCom(EditCustomerActivity.this).getHouseholdDeductionApplicantsForCustomer(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mCustomerId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) return;
            mProgress.dismiss();
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // Replaces the list with a new ArrayList copied from the returned Vector and
                // redraws the section.
                mHHDeductionApplicants = new ArrayList<>((Vector<HouseholdDeductionApplicant>)response.mResponseObject);
                updateHouseHoldDeductionApplicantsView();
            }
            else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(EditCustomerActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            }
            else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(EditCustomerActivity.this);
            }
            else if (!response.mResponseText.equals("")) {
                Toast.makeText(EditCustomerActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(EditCustomerActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
