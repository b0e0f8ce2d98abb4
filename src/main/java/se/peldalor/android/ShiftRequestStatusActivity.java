/*
 * Shows the status of one shift request, identified by the "ShiftId" extra, and lets the user
 * withdraw the whole request or remove single recipients. onCreate binds the views and starts
 * GetShiftRequestStatus. A successful load replaces mShiftRequestStatus and calls updatePage,
 * which rebuilds the recipient rows. The delete button and each non-deleted row open a yes/no
 * dialog whose "yes" starts UndoShiftRequest or RemoveShiftRequestRecipient, and those tasks
 * either close the screen or reload the status. Each task reads the logged-in user from the Data
 * singleton and handles network, session and server failures the same way.
 */
package se.peldalor.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.ShiftRequestStatus;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;

public class ShiftRequestStatusActivity extends GarleLiaActivity{

	/**
	 * Id of the shift whose request is shown; 0 means the extra was missing, and onCreate then
	 * shows an error and calls finish().
	 */
	private int mShiftId;

	/**
	 * Holds the last successfully loaded status; it starts as an empty instance so it is not null
	 * before the first load returns.
	 */
	private ShiftRequestStatus mShiftRequestStatus;

	private BaseTextView mText;
	private BaseTextView mSentDateText;
	private BaseTextView mSenderText;

	private LinearLayout mRecipientsList;

	private v4_ActionButton mDeleteBtn;

	//Initiation
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_shiftrequeststatus);
		// The confirmation dialogs are built on getChildContext(), so it must point at this
		// activity before any listener can fire.
		setChildContext(this);
		
		setToolbarTitle(getString(R.string.shiftrequest_title));

		//Find Views
		mText = (BaseTextView) findViewById(R.id.shiftrequeststatus_text);
		mSentDateText = (BaseTextView) findViewById(R.id.shiftrequeststatus_sentdate);
		mSenderText = (BaseTextView) findViewById(R.id.shiftrequeststatus_sender);
		mRecipientsList = (LinearLayout) findViewById(R.id.shiftrequeststatus_recipients);

		mDeleteBtn = (v4_ActionButton) findViewById(R.id.shiftrequeststatus_remove_request);

		mShiftRequestStatus = new ShiftRequestStatus();

		Bundle extras = getIntent().getExtras();
		// Missing extras, a missing key and a stored 0 all yield 0, which the next check treats as
		// an error.
		mShiftId = extras != null && extras.containsKey("ShiftId") ? extras.getInt("ShiftId", 0) : 0;
		if(mShiftId == 0){
			Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
			finish();
		}

		setOnclickListeners();

		//Run AsyncTask
		new GetShiftRequestStatus().executeWithFreshToken(this);
	}

	/**
	 * The request is withdrawn only after the user confirms; the dialog cannot be dismissed
	 * without an answer, and "no" just cancels it.
	 */
	private void setOnclickListeners(){
		mDeleteBtn.setListener(() -> {
			AlertDialog.Builder alert = new AlertDialog.Builder(getChildContext());
			alert.setCancelable(false);
			alert.setMessage(getString(R.string.shiftrequest_remove_shift_request_question));
			alert.setNegativeButton(getString(R.string.generic_no), (dialog, which) -> dialog.cancel());
			alert.setPositiveButton(getString(R.string.generic_yes), (dialog, which) -> new UndoShiftRequest().executeWithFreshToken(ShiftRequestStatusActivity.this));
			alert.create().show();
		});
	}

	/**
	 * 
	 * Updates the page
	 * 
	 */
	private void updatePage(){
		//Sender
		mText.setText(mShiftRequestStatus.mText);
		// The Finnish locale shows the sender name alone; other locales prefix it with the
		// localized "by" label.
		if(getString(R.string.locale).equals("fi_FI")) mSenderText.setText(mShiftRequestStatus.mSenderName);
		else mSenderText.setText(getString(R.string.generic_by) + ": " + mShiftRequestStatus.mSenderName);
		mSentDateText.setText(DateUtil.lDateTimeFromDateStr(this, mShiftRequestStatus.mSentDateStr));

		//Recipients
		mRecipientsList.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		// Declared outside the loop so that afterwards v is the last inflated row, or null when
		// there are no recipients.
		RelativeLayout v = null;

		for(ShiftRequestStatus.Recipient recipient : mShiftRequestStatus.mRecipients){
			// Inflated without a parent; the row is attached by addView at the end of the
			// iteration.
			v = (RelativeLayout) inflater.inflate(R.layout.shiftrequeststatus_row_recipient, null);

			LinearLayout row = v.findViewById(R.id.shiftrequeststatus_row);
			BaseTextView recipientName = v.findViewById(R.id.shiftrequeststatus_row_recipient_name);
			BaseTextView readDateText = v.findViewById(R.id.shiftrequeststatus_row_read_date);
			BaseTextView readDateTitle = v.findViewById(R.id.shiftrequeststatus_row_read_date_title);
			BaseTextView answerDateText = v.findViewById(R.id.shiftrequeststatus_row_answer_date);
			BaseTextView answerDateTitle = v.findViewById(R.id.shiftrequeststatus_row_answer_date_title);
			BaseTextView answerTypeText = v.findViewById(R.id.shiftrequeststatus_row_answertype);
			BaseTextView answerTypeTitle = v.findViewById(R.id.shiftrequeststatus_row_answertype_title);
			BaseTextView deletedTitle = v.findViewById(R.id.shiftrequeststatus_row_deleted_title);

			// Deleted recipients get a gray row and a "deleted" label; for the others the label is
			// emptied and hidden.
			if(recipient.mIsDeleted){
				row.setBackgroundColor(ContextCompat.getColor(this, R.color.v4_bg_gray));
				deletedTitle.setVisibility(View.VISIBLE);
				deletedTitle.setText(getString(R.string.shiftrequest_deleted));
			}else{
				deletedTitle.setVisibility(View.GONE);
				deletedTitle.setText("");
			}

			recipientName.setText(recipient.mEmployeeName);

			// The read and answer date pairs are made visible and filled only when the server sent
			// a non-empty date string; otherwise they are left as the layout defines them.
			if(!TextUtils.isEmpty(recipient.mReadDateStr)){
				readDateText.setVisibility(View.VISIBLE);
				readDateTitle.setVisibility(View.VISIBLE);
				readDateText.setText(DateUtil.lDateTimeFromDateStr(this, recipient.mReadDateStr));
				readDateTitle.setText(getString(R.string.shiftrequest_read));
			}

			if(!TextUtils.isEmpty(recipient.mAnswerDateStr)){
				answerDateText.setVisibility(View.VISIBLE);
				answerDateTitle.setVisibility(View.VISIBLE);
				answerDateText.setText(DateUtil.lDateTimeFromDateStr(this, recipient.mAnswerDateStr));
				answerDateTitle.setText(getString(R.string.shiftrequest_answered));
			}

			// Accepted is checked first, so a recipient flagged both accepted and denied shows
			// "yes" in green. Green or red is applied only to non-deleted rows, so a deleted row
			// keeps the gray set above.
			if(recipient.mIsAccepted || recipient.mIsDenied){
				answerTypeText.setVisibility(View.VISIBLE);
				answerTypeTitle.setVisibility(View.VISIBLE);
				if(recipient.mIsAccepted){
					answerTypeText.setText(getString(R.string.generic_yes));
					if(!recipient.mIsDeleted) row.setBackgroundColor(ContextCompat.getColor(this, R.color.background_green_light));
				}else{
					answerTypeText.setText(getString(R.string.generic_no));
					if(!recipient.mIsDeleted) row.setBackgroundColor(ContextCompat.getColor(this, R.color.background_red_light));
				}
				answerTypeTitle.setText(getString(R.string.shiftrequest_answer));
			}

			// Clicks on deleted recipients do nothing; the others get a confirmation titled with
			// the employee's name, and "yes" removes that user id from the request.
			v.setOnClickListener(v1 -> {
				if(!recipient.mIsDeleted){
					AlertDialog.Builder alert = new AlertDialog.Builder(getChildContext());
					alert.setCancelable(false);
					alert.setTitle(recipient.mEmployeeName);
					alert.setMessage(getString(R.string.shiftrequest_remove_receiver_question));
					alert.setNegativeButton(getString(R.string.generic_no), (dialog, which) -> dialog.cancel());
					alert.setPositiveButton(getString(R.string.generic_yes), (dialog, which) -> new RemoveShiftRequestRecipient(recipient.mUserId).executeWithFreshToken(ShiftRequestStatusActivity.this));
					alert.create().show();
				}
			});

			mRecipientsList.addView(v);

		}

		// Hides the separator of the last row only; with three recipients, the first two keep
		// theirs.
		if(v != null) v.findViewById(R.id.shiftrequeststatus_row_separator).setVisibility(View.INVISIBLE);
	}

	//Aysnctask
	private class GetShiftRequestStatus extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>{

		/**
		 * Progress dialog shown from onPreExecute until the result arrives.
		 */
		private CustomDialog mProgress;

		protected void onPreExecute(){
			mProgress = Utility.createProgressDialog(ShiftRequestStatusActivity.this, "", false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params){
			// Without a logged-in user no request is made, and an empty response goes to
			// onPostExecute.
			if(Data.getInstance().mUser != null)
				return new NetCom(ShiftRequestStatusActivity.this).getShiftRequestStatus(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mShiftId);
			else return new NetComResponse();
		}

		@Override
		protected void onPostExecute(NetComResponse response){
			// If the activity is already destroyed, the result is dropped without touching the
			// dialog or the views.
			if( mDestroyed ) return;

			mProgress.dismiss();

			// Failures are checked in this order: network error toast, login selection on an
			// expired session, the server's own message if it sent one, otherwise a generic error
			// toast.
			if(response.mResponse == NetComResponse.NetComEnum.SUCCESS){
				mShiftRequestStatus = (ShiftRequestStatus) response.mResponseObject;
				updatePage();
			}else if(response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
				Toast.makeText(ShiftRequestStatusActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
				Utility.openLoginSelection(ShiftRequestStatusActivity.this);
			else if(!response.mResponseText.equals(""))
				Toast.makeText(ShiftRequestStatusActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
			else Toast.makeText(ShiftRequestStatusActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
		}
	}

	private class RemoveShiftRequestRecipient extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>{

		private CustomDialog mProgress;
		private int mRecipientUserId;

		RemoveShiftRequestRecipient(int recipientUserId){
			mRecipientUserId = recipientUserId;
		}

		protected void onPreExecute(){
			mProgress = Utility.createProgressDialog(ShiftRequestStatusActivity.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params){
			if(Data.getInstance().mUser != null)
				return new NetCom(ShiftRequestStatusActivity.this).removeShiftRequestRecipient(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mShiftId, mRecipientUserId);
			else return new NetComResponse();
		}

		@Override
		protected void onPostExecute(NetComResponse response){
			if( mDestroyed ) return;

			mProgress.dismiss();

			if(response.mResponse == NetComResponse.NetComEnum.SUCCESS){
				// Counts the recipients still active in the status loaded before this removal, so
				// the removed one is included. With 2 active, the screen reloads and shows 1; with
				// 1 active, no recipients remain and the screen closes.
				int recipients = 0;
				for(ShiftRequestStatus.Recipient recipient : mShiftRequestStatus.mRecipients){
					if( ! recipient.mIsDeleted) recipients++;
				}
				if(recipients > 1) new GetShiftRequestStatus().executeWithFreshToken(ShiftRequestStatusActivity.this);
				else finish();
			}else if(response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
				Toast.makeText(ShiftRequestStatusActivity.this.getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
				Utility.openLoginSelection(ShiftRequestStatusActivity.this);
			else if(!response.mResponseText.equals(""))
				Toast.makeText(ShiftRequestStatusActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
			else Toast.makeText(ShiftRequestStatusActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
		}
	}

	private class UndoShiftRequest extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>{

		private CustomDialog mProgress;

		protected void onPreExecute(){
			mProgress = Utility.createProgressDialog(ShiftRequestStatusActivity.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params){
			if(Data.getInstance().mUser != null)
				return new NetCom(ShiftRequestStatusActivity.this).undoShiftRequest(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mShiftId);
			else return new NetComResponse();
		}

		@Override
		protected void onPostExecute(NetComResponse response){
			if( mDestroyed ) return;

			mProgress.dismiss();

			if(response.mResponse == NetComResponse.NetComEnum.SUCCESS){
				// Once the whole request is withdrawn there is nothing left to show, so the screen
				// closes.
				finish();
			}else if(response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
				Toast.makeText(ShiftRequestStatusActivity.this.getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
				Utility.openLoginSelection(ShiftRequestStatusActivity.this);
			else if(!response.mResponseText.equals(""))
				Toast.makeText(ShiftRequestStatusActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
			else Toast.makeText(ShiftRequestStatusActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
		}
	}
}
