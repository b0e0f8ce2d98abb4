/*
 * Holds app-wide state in one lazily created shared instance: the user and employee, cached lookup
 * lists, search selections, field settings, the web service address, images and mail or news
 * attachments. Callers read and write its public fields directly. removeInstance drops the
 * instance, so the next getInstance starts fresh with every field at its default. The module list
 * can be saved to and restored from private shared preferences as JSON.
 */
package se.peldalor.android.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class Data {

	public SysProduct mExternalProductSearchMarked = null;
	public SysProduct mExternalProductSearchSelected = null;
	public SysProductPrice mExternalProductPriceSearchMarked = null;
	public SysProductPrice mExternalProductPriceSearchSelected = null;
	public Product mProductSearchMarked = null;
	public Product mProductSearchSelected = null;
	public User mUser = null;
	public Employee mEmployee = null;
	public Vector<TimePeriod> mTimePeriods = null;
	public DayView mDayView = null;
	public Vector<DeviationCause> mDeviationCauses = null;	
	public String mSpecifiedWSAddress = "";
	public String mWSNamespace = "";
	public Uri mImageUri = null;
	public OrderGridFieldSettings mOrderGridFieldSettings = null;
	public OrderEditFieldSettings mOrderEditFieldSettings = null;
	public CustomerGridFieldSettings mCustomerGridFieldSettings = null;
	public CustomerEditFieldSettings mCustomerEditFieldSettings = null;
	public Vector<VatType> mVatTypes = null;
	public ArrayList<OrderType> mOrderTypes = null;
	public Vector<PaymentCondition> mPaymentConditions = null;
	public Vector<Currency> mCurrencies = null;
	public	Vector<PriceList> mPriceLists = null;
	public Vector<WholeSeller> mWholeSellers = null;
	public Vector<DeliveryAddress> mDeliveryAddresses = null;
	public Vector<ContactPerson> mContactPersons = null;
	public Vector<InvoiceAddress> mInvoiceAddresses = null;
	public Location mUsersLocation = null;
	public Drawable mLargeImageDrawable = null;
	public OrderEdit mOrderEdit = null;
	public File mImageFile = null;
	public Vector<TimeCode> mTimeCodes = null;
	public Vector<ShiftType> mShiftTypes = null;
	public Vector<Module> mModules = null;
	/**
	 * Stays at -1 until a caller sets a target.
	 */
	public int mGoToActivity = -1;
	public Vector<DeviationCause> mReqAbsenceDeviationCauses = null;
	public Vector<Receiver> mReceivers = null;
	public XEMailDetails mReplyEmail = null;
	public Boolean mReplyAllReceivers = false;
	public Vector<GarleLiaFile> mMailAttachments = null ;
	public Vector<GarleLiaFile> mNewsAttachments = null;
	public Boolean mDidLogout = false;
	public Boolean mChangedCompanyRole = false;
	public Boolean mIsMyTemplateVisible = false;
	public String mAccessToken = null;
	public boolean hasLoggedOutWeb = false;
	public Vector<TimePeriod> mAttestTimePeriods = null;
	public ArrayList<EmployeePeriod> mAttestTimeEmployeePeriods = null;
	
	private Data() {
		
	}
		
	private static Data sharedInstance;
	
	/**
	 * After this, isInstanceNull returns true and saveModules and loadModules do nothing until
	 * getInstance is called again.
	 */
	public static void removeInstance() {
		sharedInstance = null;
	}
	
	public static boolean isInstanceNull() {
		return sharedInstance == null ? true : false; 
	}
	
	/**
	 * Creates the instance on the first call, or on the first call after removeInstance; later
	 * calls return that same object.
	 */
	public static Data getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new Data();
		}
		return sharedInstance;
	}
	
	/**
	 * Skips the save when there is no instance or no module list. The list is written as JSON
	 * under the same preferences file and key that loadModules reads. An exception stops the
	 * method before commit, so the stored data stays as it was.
	 */
	public static void saveModules(Context context) {
		if (sharedInstance != null && sharedInstance.mModules != null) {
			SharedPreferences mSettings = null;
			SharedPreferences.Editor mEditor= null;
			mSettings = context.getSharedPreferences("GarleLiaModules", Context.MODE_PRIVATE);
		    mEditor = mSettings.edit();
		    try {

		    	Gson gson = new Gson();
		    	String vectorModulesToString = gson.toJson(sharedInstance.mModules, new TypeToken<Vector<Module>>() {}.getType());
		    	if (!TextUtils.isEmpty(vectorModulesToString))
		    		mEditor.putString("GarleLiaModules", vectorModulesToString);
		    	else
		    		mEditor.putString("GarleLiaModules", "");
		    	
		    	// commit writes synchronously and returns only after the write finishes.
		    	mEditor.commit();	
		    	
		    } catch (Exception e) { }			
		}
	}
	
	/**
	 * Unlike getInstance, this does not create the instance, so with none nothing is loaded. An
	 * empty stored string leaves mModules unchanged, and so does a parse failure, which is
	 * ignored.
	 */
	public static void loadModules(Context context) {
		if (sharedInstance != null) {
			SharedPreferences mSettings = null;
			String modulesStr = "";
			
			mSettings = context.getSharedPreferences("GarleLiaModules", Context.MODE_PRIVATE);
		    modulesStr = mSettings.getString("GarleLiaModules", "");
			if (!TextUtils.isEmpty(modulesStr)) {
				try {

					Gson gson = new Gson();					
					// The TypeToken keeps the generic element type, so Gson rebuilds Module
					// objects rather than plain maps.
					sharedInstance.mModules = gson.fromJson(modulesStr, new TypeToken<Vector<Module>>() {}.getType());

									
			    } catch (Exception e) { }
			}
		}
	}	
    
}
