/*
 * Shows one information item and tells the server when it is read and when it is confirmed.
 * onCreate restores the item from saved state, or else fetches it by a company or system id from
 * the launching intent through one of two background tasks. A successful fetch stores the first
 * list entry in mInformation, redraws the page and, if the item has no read date, starts a task
 * that marks it read. The confirm button starts a task that marks it confirmed. Both marking tasks
 * set the matching date locally and redraw, and mInformation is saved across recreation and handed
 * back to the caller on the back key.
 */
package se.peldalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Information;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.SharedPrefsUtil;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;

public class InformationDetailsActivity extends GarleLiaActivity {

	/**
	 * The item on screen, null until restored or downloaded. The confirm button, every task
	 * callback, state saving and the back key all read it, and the two marking tasks write their
	 * dates into it.
	 */
	private Information mInformation;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_information_details);
        setChildContext(this);
        setToolbarTitle(getString(R.string.information_title));
        
        // Without a logged-in user the splash screen is shown and setup stops before any listener
        // or fetch is wired. The background tasks check the user again because it may be cleared
        // while they run.
        if(Data.getInstance().mUser == null) {
    		 Utility.showSplashScreen(this);
			 return;
		}
        
        mInformation = null;
        
        ((v4_ActionButton)findViewById(R.id.information_read_confirm_btn)).setListener(new v4_ActionButton.ButtonClickListener() {
			@Override
			public void onClick() {
				// A click before the item has loaded does nothing. The id and type are copied into
				// the task at click time, so a later change to mInformation does not alter that
				// request.
				if (mInformation != null) {
					SetInformationConfirmed asyncInfoConfirmed = new SetInformationConfirmed(mInformation.mId, mInformation.mType);
					asyncInfoConfirmed.executeWithFreshToken(InformationDetailsActivity.this);
				}
			}
		});
        
        // -1 marks an id as not given, so an extra holding -1 counts as absent.
        int companyInformationId = -1;		
		int sysInformationId = -1;
		if (savedInstanceState != null) {
			// Saved state wins over intent extras. If reading it throws, the exception is
			// swallowed and mInformation stays null, so the extras are used instead.
			try {
				if(savedInstanceState.containsKey("SavedInformation")){
					mInformation = (Information) savedInstanceState.getSerializable("SavedInformation");
				}
			} catch (Exception ex) {}
		}
		
		
		// Extras are read only when nothing was restored, so recreation after a successful load
		// does not download the item again.
		if (mInformation == null) {

			try {
				Bundle getExtras = getIntent().getExtras();
				
				if(getExtras != null){
					if(getExtras.containsKey("CompanyInformationId")) {
						companyInformationId = getExtras.getInt("CompanyInformationId");
					}
					if(getExtras.containsKey("SysInformationId")) {
						sysInformationId = getExtras.getInt("SysInformationId");
					}
				}
				
			} catch (Exception ex) {}
			
		}
		
		if (mInformation != null) {
			updatePageFromInformation();
		} else {
			// The company id is checked first, so when both extras are present only the company
			// item is fetched. With neither, the user sees a generic error and the screen closes.
			if(companyInformationId != -1){
				//Issue is a company information, download it!
				GetCompanyInformation asyncGetCompanyInfo = new GetCompanyInformation (companyInformationId);
				asyncGetCompanyInfo.executeWithFreshToken(this);
			}else if(sysInformationId != -1){
				//Issue is a sys information, download it!
				GetSysInformation asyncGetSysInfo = new GetSysInformation(sysInformationId);
				asyncGetSysInfo.executeWithFreshToken(this);
			}else{
				//No information to display
				Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
				finish();
			}
		}
    	
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
		// Only a loaded item is saved. If recreation happens while a fetch is still running, the
		// next onCreate falls back to the intent extras and fetches again.
		if (mInformation != null) {
			outState.putSerializable("SavedInformation", mInformation);
		}
		super.onSaveInstanceState(outState);
	}
    
    /**
     * Rebuilds every view from mInformation, so it can be called again after any field changes.
     * The fetch tasks and both marking tasks call it after editing the item.
     */
    private void updatePageFromInformation(){
    	
    	if(mInformation == null)
    		return;
    	
    	BaseTextView titleTxt = (BaseTextView)findViewById(R.id.information_details_title);
    	titleTxt.setText(mInformation.mTitle);
    	
    	BaseTextView dateTxt = (BaseTextView)findViewById(R.id.information_details_date);
    	dateTxt.setText(DateUtil.lDateFromDateStr(this, mInformation.mDate));
    	
    	BaseTextView shortTextTxt = (BaseTextView)findViewById(R.id.information_details_shorttext);
    	shortTextTxt.setText(mInformation.mShortText);
    	
    	BaseTextView textTxt = (BaseTextView)findViewById(R.id.information_details_text);
    	textTxt.setText(mInformation.mText);
    	
    	// The short-text view is hidden when that text is null or empty, and shown again
    	// otherwise.
    	findViewById(R.id.information_details_shorttext).setVisibility(TextUtils.isEmpty(mInformation.mShortText) ? View.GONE : View.VISIBLE);
    	
    	// The confirm button shows only when the item needs confirmation and has no answer date.
    	// For example, mNeedsConfirmation true and mAnswerDate empty gives VISIBLE; after a
    	// successful confirm fills mAnswerDate, the next redraw gives GONE.
    	findViewById(R.id.information_read_confirm_btn).setVisibility((mInformation.mNeedsConfirmation && TextUtils.isEmpty(mInformation.mAnswerDate)) ? View.VISIBLE : View.GONE);
    }
    
    
    /**
     * Downloads one company information item by the id given to the constructor; the Integer task
     * parameters are not used. It keeps a progress dialog open during the request.
     */
    private class GetCompanyInformation extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		private CustomDialog mProgress;
		private int mInformationId;

		public GetCompanyInformation(int informationId) {
			mInformationId = informationId;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created and shown on the UI thread before the request starts, and
			// onPostExecute dismisses it.
			mProgress = Utility.createProgressDialog(InformationDetailsActivity.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... param) {
			NetCom netCom = null;
			
			// If the user was cleared meanwhile, no request is made and a new empty response is
			// returned. Which branch onPostExecute then takes depends on that response's default
			// fields.
			if (Data.getInstance().mUser != null) {
				netCom = new NetCom(InformationDetailsActivity.this);
				return netCom.getCompanyInformation(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
						Data.getInstance().mUser.mCompanyId, mInformationId);
			} else {
				NetComResponse resp = new NetComResponse();
				return resp;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(NetComResponse result) {
			
			// Once mDestroyed is set, the result is dropped and the dialog is not dismissed, so no
			// views of a closed screen are touched.
			if(mDestroyed)
				return;
			
			mProgress.dismiss();
			
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				//onSuccess
				
				ArrayList<Information> infoList = (ArrayList<Information>) result.mResponseObject;
				
				// Only the first entry is used. A null or empty list leaves the page as it was,
				// with the dialog gone and no message.
				if(infoList != null && infoList.size() > 0){
					
					mInformation = infoList.get(0);
					
					updatePageFromInformation();
					
				    // The read call is chained only for items with no read date, so opening an
				    // item already read sends nothing more.
				    if(TextUtils.isEmpty(mInformation.mReadDate)){
				    	//Set information read!
				    	SetInformationRead asyncSetRead = new SetInformationRead(mInformation.mId, mInformation.mType);
				    	asyncSetRead.executeWithFreshToken(InformationDetailsActivity.this);
					}
				}
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
	       		
				//Network error!
				Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				//Session expired, log in again
				Utility.openLoginSelection(InformationDetailsActivity.this);
			} else {
				// Any other status shows the server's text when it is not empty, and the generic
				// network error string otherwise.
				if (!result.mResponseText.equals(""))
					Toast.makeText(InformationDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(InformationDetailsActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
			}
		}
	}
    
    /**
     * Same flow as GetCompanyInformation, but the item is requested through getSysInformation.
     * Success likewise shows the first entry and chains a read call when it has no read date.
     */
    private class GetSysInformation extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		private CustomDialog mProgress;
		private int mInformationId;

		public GetSysInformation(int informationId) {
			mInformationId = informationId;
		}

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(InformationDetailsActivity.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... param) {
			NetCom netCom = null;
			
			if (Data.getInstance().mUser != null) {
				netCom = new NetCom(InformationDetailsActivity.this);
				return netCom.getSysInformation(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mInformationId);
			} else {
				NetComResponse resp = new NetComResponse();
				return resp;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(NetComResponse result) {
			
			if(mDestroyed)
				return;
			
			mProgress.dismiss();
			
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				//onSuccess
				
				ArrayList<Information> infoList = (ArrayList<Information>) result.mResponseObject;
				
				if(infoList != null && infoList.size() > 0){
					
					mInformation = infoList.get(0);
					
					updatePageFromInformation();
					
				    if(TextUtils.isEmpty(mInformation.mReadDate)){
				    	//Set information read!
				    	SetInformationRead asyncSetRead = new SetInformationRead(mInformation.mId, mInformation.mType);
				    	asyncSetRead.executeWithFreshToken(InformationDetailsActivity.this);
					}
				}
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
	       		
				//Network error!
				Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				//Session expired, log in again
				Utility.openLoginSelection(InformationDetailsActivity.this);
			} else {
				if (!result.mResponseText.equals(""))
					Toast.makeText(InformationDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(InformationDetailsActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
			}
		}
	}
    
    /**
     * Reports confirmation of the item with the id and type captured from the button click,
     * showing a progress dialog meanwhile.
     */
    private class SetInformationConfirmed extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		private CustomDialog mProgress;
		private int mInformationId, mInformationType;

		public SetInformationConfirmed(int informationId, int informationType) {
			mInformationId = informationId;
			mInformationType = informationType;
		}

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(InformationDetailsActivity.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... param) {
			NetCom netCom = null;
			
			if (Data.getInstance().mUser != null) {
				netCom = new NetCom(InformationDetailsActivity.this);
				return netCom.setInformationConfirmed(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
						Data.getInstance().mUser.mCompanyId, mInformationId, mInformationType);
			} else {
				NetComResponse resp = new NetComResponse();
				return resp;
			}
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			
			if(mDestroyed)
				return;
			
			mProgress.dismiss();
			
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				//onSuccess
				
				if(mInformation != null){
					// On success the answer date is set locally to the current date rather than
					// fetched again. The redraw then hides the confirm button, and the changed
					// item goes back to the caller through onKeyDown.
					mInformation.mAnswerDate = DateUtil.dateFromCurrentDate(InformationDetailsActivity.this);
					
					updatePageFromInformation();
				}
				
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
	       		
				//Network error!
				Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				//Session expired, log in again
				Utility.openLoginSelection(InformationDetailsActivity.this);
			} else {
				if (!result.mResponseText.equals(""))
					Toast.makeText(InformationDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(InformationDetailsActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
			}
		}
	}
    
    /**
     * Reports that the item was read. It is started only from a successful fetch, and only when
     * the read date was empty.
     */
    private class SetInformationRead extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		private CustomDialog mProgress;
		private int mInformationId, mInformationType;

		public SetInformationRead(int informationId, int informationType) {
			mInformationId = informationId;
			mInformationType = informationType;
		}

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(InformationDetailsActivity.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... param) {
			NetCom netCom = null;
			
			if (Data.getInstance().mUser != null) {
				netCom = new NetCom(InformationDetailsActivity.this);
				return netCom.setInformationRead(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
						Data.getInstance().mUser.mCompanyId, mInformationId, mInformationType);
			} else {
				NetComResponse resp = new NetComResponse();
				return resp;
			}
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			
			if(mDestroyed)
				return;
			
			mProgress.dismiss();
			
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// On success, the module counter stored through SharedPrefsUtil is cleared before
				// the local item is updated.
				SharedPrefsUtil.clearModuleCounter(InformationDetailsActivity.this, false);
				
				if(mInformation != null){
					// Setting the read date locally makes the saved state and the result sent back
					// to the caller show the item as read without another download.
					mInformation.mReadDate = DateUtil.dateFromCurrentDate(InformationDetailsActivity.this);
					
					updatePageFromInformation();
				}
				
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
	       		
				//Network error!
				Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				//Session expired, log in again
				Utility.openLoginSelection(InformationDetailsActivity.this);
			} else {
				if (!result.mResponseText.equals(""))
					Toast.makeText(InformationDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(InformationDetailsActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
			}
		}
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
    	// Only the back key sets a result. It is always RESULT_OK, and the intent carries the item
    	// with any local read or answer dates, or no extra if the item never loaded.
    	if(keyCode ==  KeyEvent.KEYCODE_BACK){
			//Return the (possibly updated) information to the caller
			Intent returnIntent = new Intent();
			if(mInformation != null)
				returnIntent.putExtra("Information", mInformation);
			setResult(RESULT_OK,returnIntent);
    	}

		// The event is still passed to the superclass, so the normal back handling runs after the
		// result has been set.
		return super.onKeyDown(keyCode, event);
	}
}
