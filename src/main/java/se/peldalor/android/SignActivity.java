/*
 * Captures a hand-drawn signature and uploads it as a PNG, either for an order or, together with a
 * printed name, for a checklist as a customer or worker signature. onCreate reads the mode and
 * target ids from the intent extras and presets a cancelled result. The signature pad listener
 * tracks whether anything is drawn and holds the orientation while drawing. Saving runs
 * sendSignature, which takes the bitmap and name on the UI thread, uploads in the background and,
 * on success, sets an OK result and closes the screen.
 */
package se.peldalor.android;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.Views.signature.SignaturePad;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class SignActivity extends GarleLiaActivity{

	private v4_ActionButton mClearButton;
	private v4_ActionButton mSaveButton;
	private v4_UserInput mNameClarificationInput;
	private SignaturePad mSignaturePad;
	private ImageView mSignImage;

	private boolean mSignOrder;  //True = sign order, false = sign checklist
	private int mOrderId;
	private int mChecklistHeadId;
	private int mChecklistHeadRecordId;
	private boolean mIsCustomer;
	private String mSignName;
	/**
	 * Cleared when back is pressed, so a late upload result no longer dismisses the dialog, sets a
	 * result or finishes.
	 */
	private boolean mStillOnActivity;
	/**
	 * Set by the pad once a signature exists and reset on clear; save does nothing while it is
	 * false.
	 */
	private boolean mHasSigned;

	//Initiation
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_sign);
		setChildContext(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		mClearButton = findViewById(R.id.sign_clear_button);
		mSaveButton = findViewById(R.id.sign_save_button);
		mNameClarificationInput = findViewById(R.id.sign_nameclarification_input);
		mSignaturePad = findViewById(R.id.sign_signature_pad);
		mSignImage = findViewById(R.id.sign_signature_image);

		setListeners();

		Bundle extras = getIntent().getExtras();
		// A missing "SignOrder" extra means order signing, missing ids fall back to -1, and a
		// missing "IsCustomer" means a worker signature.
		mSignOrder = extras == null || !extras.containsKey("SignOrder") || extras.getBoolean("SignOrder");
		mOrderId = extras != null && extras.containsKey("OrderId") ? extras.getInt("OrderId") : -1;
		mChecklistHeadId = extras != null && extras.containsKey("ChecklistHeadId") ? extras.getInt("ChecklistHeadId") : -1;
		mChecklistHeadRecordId = extras != null && extras.containsKey("ChecklistHeadRecordId") ? extras.getInt("ChecklistHeadRecordId") : -1;
		mIsCustomer = extras != null && extras.containsKey("IsCustomer") && extras.getBoolean("IsCustomer");

		mStillOnActivity = true;

		if(mSignOrder) setToolbarTitle(getString(R.string.sign_title_order));
		else if(mIsCustomer) setToolbarTitle(getString(R.string.customer_signature));
		else setToolbarTitle(getString(R.string.worker_signature));

		// Only checklist signatures ask for a printed name.
		mNameClarificationInput.setVisibility(mSignOrder ? View.GONE : View.VISIBLE);
		mSignImage.setColorFilter(ContextCompat.getColor(this, R.color.v4_image_write_signature));

		// Starts as cancelled, so leaving without a successful upload reports RESULT_CANCELED to
		// the caller.
		setActivityResult(false);
	}

	private void setListeners(){
		mClearButton.setListener(() -> mSignaturePad.clear());
		mSaveButton.setListener(() -> {
			if(!mHasSigned) return;
			if(!mSignOrder){
				// A checklist signature is refused with a toast until a printed name is entered.
				if(mNameClarificationInput.getText().equals("")) Toast.makeText(SignActivity.this, R.string.no_printed_name, Toast.LENGTH_LONG).show();
				else new sendSignature().executeWithFreshToken(getApplicationContext());
			}else{
				new sendSignature().executeWithFreshToken(getApplicationContext());
			}
		});

		mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener(){
			@Override
			public void onStartSigning(){
				//signature pad started to been draw
				mSignImage.setVisibility(View.INVISIBLE);
				// Holds the screen in its current portrait or landscape range while drawing;
				// clearing the pad restores free sensor rotation.
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}

			@Override
			public void onSigned(){
				//signature pad has got a signature
				mHasSigned = true;
			}

			@Override
			public void onClear(){
				mHasSigned = false;
				mSignImage.setVisibility(View.VISIBLE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
		//Back button
		if(keyCode == KeyEvent.KEYCODE_BACK){
			mStillOnActivity = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Re-applies the name input visibility on every focus change, using the same rule as onCreate.
	 */
	public void onWindowFocusChanged(boolean hasFocus){
		mNameClarificationInput.setVisibility(mSignOrder ? View.GONE : View.VISIBLE);
	}

	//Private Methods
	private void setActivityResult(boolean addedSignature){
		// Sets the result on the child context when one is set, otherwise on this activity.
		if(addedSignature){
			if(getChildContext() == null) setResult(RESULT_OK, null);
			else getChildContext().setResult(RESULT_OK, null);
		}else{
			if(getChildContext() == null) setResult(RESULT_CANCELED, null);
			else getChildContext().setResult(RESULT_CANCELED, null);
		}
	}

	//Async Tasks
	private class sendSignature extends AsyncTaskWithFreshToken<Object, Void, NetComResponse>{

		private CustomDialog mProgress;
		private Bitmap mSignatureBitmap;

		protected void onPreExecute(){
			mProgress = Utility.createProgressDialog(SignActivity.this, getString(R.string.editimage_addingimage), true, true);
			mProgress.show();
			// The bitmap and name are read here on the UI thread, before doInBackground uses them.
			if(mSignaturePad != null) mSignatureBitmap = mSignaturePad.getSignatureBitmap();
			mSignName = mNameClarificationInput.getText();
		}

		@Override
		protected NetComResponse doInBackground(Object... params){
			NetComResponse response = new NetComResponse();
			try{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 does not change the output.
				mSignatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] imageAsBytes = baos.toByteArray();
				baos.close();

				// Image types: 4 = order signature, 6 = customer signature, 8 = worker signature
				if(mSignOrder)
					response = new NetCom(SignActivity.this).addImage(SignActivity.this, Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId, imageAsBytes, "", 4);
				else if(mIsCustomer)
					response = new NetCom(SignActivity.this).addChecklistImage(SignActivity.this, Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId, mChecklistHeadId, mChecklistHeadRecordId, imageAsBytes, mSignName, 6);
				else
					response = new NetCom(SignActivity.this).addChecklistImage(SignActivity.this, Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId, mChecklistHeadId, mChecklistHeadRecordId, imageAsBytes, mSignName, 8);
			}catch(Exception e){
				// Any exception, such as a null bitmap or no logged-in user, becomes a plain
				// FAILURE that onPostExecute reports through its fallback branches.
				response = new NetComResponse();
				response.mResponse = NetComResponse.NetComEnum.FAILURE;
			}
			return response;
		}

		@Override
		protected void onPostExecute(NetComResponse response){
			if( mDestroyed ) return;

			// After back has been pressed, the result is ignored, which leaves the cancelled
			// result set in onCreate.
			if(mStillOnActivity){
				mProgress.dismiss();
				if(response.mResponse == NetComResponse.NetComEnum.SUCCESS){
					Toast.makeText(SignActivity.this, R.string.editimage_imageadded, Toast.LENGTH_LONG).show();
					setActivityResult(true);
					finish();
				}else if(response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
					Toast.makeText(SignActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
				else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
					Utility.openLoginSelection(SignActivity.this);
				else if(!response.mResponseText.equals(""))
					Toast.makeText(SignActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
				else Toast.makeText(SignActivity.this, R.string.editimage_addimagefailed, Toast.LENGTH_LONG).show();
			}
		}
	}

}
