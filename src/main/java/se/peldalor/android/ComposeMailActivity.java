/*
 * Lets the user write and send a mail, either new, as a reply, as a forward, or with text passed
 * in for an evacuation list; the extras in the starting intent choose which of these modes
 * applies. Recipients are held in mReceivers and drawn as removable rows by updateReceivers. They
 * come from three places: a server lookup for replies (doGetReceivers), a batch left in the shared
 * Data singleton that onResume picks up, or the user removing rows. Pressing send runs
 * doSendEmail, which joins recipient ids into comma-separated strings by type, attaches at most
 * one local image and posts everything through NetCom. Forwarded mails instead list the original
 * attachments, which open through DoGetMailAttachment.
 */
package se.peldalor.android;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.Views.DocumentsView;
import se.peldalor.android.Views.PredicateLayout;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.Receiver;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.GarleLiaFile;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.objects.XEMailDetails;
import se.peldalor.android.utils.CameraFileUtil;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.utils.FilesUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_Search;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class ComposeMailActivity extends GarleLiaActivity {
	private v4_ActionButton mSendBtn;
	private v4_UserInput mSubjectInput;
	private BaseTextView mToLabel;
	private v4_Search mSearchRecipients;
	private PredicateLayout mReceiversList;
	private v4_UserInput mMessageText;
	private ImageView mAddAttachmentsImg;
	private LinearLayout mAddAttachmentsRoot;
	private LinearLayout mAttachmentsForwardRoot;
	private LinearLayout mAttachmentsForwardLayout;

	private DocumentsView mAttachmentsView;

	/**
	 * Id of the mail being answered or forwarded, 0 when none; it is sent with the mail and also
	 * used to fetch reply receivers and forwarded attachments.
	 */
	private int mMailId;
	/**
	 * Parent id taken from Data.getInstance().mReplyEmail; it stays 0 for a new mail and is passed
	 * to sendMail next to mMailId.
	 */
	private int mParentMailId;
	private boolean mSendOnly;
	private boolean mForward;
	/**
	 * Set by the open-file success callback; the next onResume deletes the temporary files once
	 * and resets it, so the files survive while the viewer is open.
	 */
	private boolean mCleanupFiles;

	private XEMailDetails mMail;

	/**
	 * Order matters: each row's remove button is tagged with its index in this list, so the list
	 * and the drawn rows must be rebuilt together.
	 */
	private Vector<Receiver>mReceivers;

	/**
	 * Only when this equals XEMailViewMailActivity.mIntentString, ignoring case, are reply
	 * receivers fetched on create and is RESULT_OK set after a successful send.
	 */
	private String mIntentStringValue;
	/**
	 * Attachments of the mail being forwarded; shown only in forward mode and never uploaded again
	 * from here.
	 */
	private ArrayList<GarleLiaFile> mAttachmentsForward;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.compose_mail_activity);
		setChildContext(this);

		Intent i = getIntent();
		mIntentStringValue = i.getStringExtra(XEMailViewMailActivity.mIntentString);
		mParentMailId = 0;
		mMailId = 0;
		// Each extra below falls back to a default (false, 0, null or an empty string) when the
		// bundle is missing or lacks the key, so the activity can start with no extras at all.
		Bundle b = getIntent().getExtras();
		mReceivers = new Vector<Receiver>();
		mCleanupFiles = false;
		mSendOnly =(( b !=null) && b.containsKey("SendOnly")?b.getBoolean("SendOnly"):false);
		mMailId = ((b != null) && b.containsKey("MailId")?b.getInt("MailId"):0);
		mForward = ((b !=null) && b.containsKey("Forward")?b.getBoolean("Forward"):false);
		mMail = ((b !=null) && b.containsKey("Mail")? (XEMailDetails)b.getSerializable("Mail"):null);
		// Unchecked cast of the serialized list; a value of another type under this key would fail
		// only when an element is used.
		mAttachmentsForward = ((b !=null) && b.containsKey("MailAttachments")? (ArrayList<GarleLiaFile>)b.getSerializable("MailAttachments"):null);
		boolean evacuationList = ((b !=null) && b.containsKey("EvacuationList")?b.getBoolean("EvacuationList"):false);
		String messageText = ((b !=null) && b.containsKey("MailText")? b.getString("MailText"):"");
		String subjectText = ((b !=null) && b.containsKey("Subject")? b.getString("Subject"):"");

		mSubjectInput = (v4_UserInput)findViewById(R.id.xemail_new_subject);
		mToLabel = (BaseTextView)findViewById(R.id.xemail_new_tolabel);
		mSearchRecipients = (v4_Search)findViewById(R.id.xemail_recipient_search);
		mReceiversList = (PredicateLayout)findViewById(R.id.xemail_new_receiverslist);
		mMessageText = (v4_UserInput)findViewById(R.id.xemail_new_message);
		mAddAttachmentsRoot = (LinearLayout)findViewById(R.id.xemail_attachments_add_root);
		mAddAttachmentsImg = (ImageView)findViewById(R.id.xemail_attachments_add);
		mAttachmentsView = (DocumentsView)findViewById(R.id.xemail_attachments);
		mAttachmentsForwardRoot = (LinearLayout)findViewById(R.id.xemail_attachments_forward_root);
		mAttachmentsForwardLayout = (LinearLayout)findViewById(R.id.xemail_attachments_forward_attachments);
		mSendBtn = (v4_ActionButton)findViewById(R.id.xemail_new_send);

		mToLabel.setText(getString(R.string.xemail_new_to)+":");
		mSubjectInput.setText(subjectText);

		// The title reflects only the Forward flag; replies and evacuation lists use the compose
		// title.
		setToolbarTitle(mForward? getResources().getString(R.string.xemail_forward) :getResources().getString(R.string.compose_mail));

		// Tapping search opens AddReceiversActivity with the typed text; clearing and typing do
		// nothing here, because receivers are picked up later in onResume.
		mSearchRecipients.setListener(new v4_Search.SearchInputListener() {
			@Override
			public void searchClicked(String text) {
				Intent i;
				if (mSendOnly) {
					i = new Intent(ComposeMailActivity.this, AddReceiversActivity.class);
				} else {
					i = new Intent(ComposeMailActivity.this, AddReceiversActivity.class);
				}
				i.putExtra("SearchText", text);
				startActivity(i);
			}

			@Override
			public void clearClicked() {
			}

			@Override
			public void textChanged(String text) {
			}
		});

		mAddAttachmentsImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addAttachment();
			}
		});

		// Sending needs at least one receiver and a logged-in user; with no user the splash screen
		// is shown instead of a send attempt.
		mSendBtn.setListener(() -> {
			if ((mReceivers!=null) && (mReceivers.size()==0)) {
				return;
			}
			if (Data.getInstance().mUser == null) {
				Utility.showSplashScreen(ComposeMailActivity.this);
				return;
			}
			new doSendEmail().executeWithFreshToken(getApplicationContext());
		});

		// The modes are exclusive and checked in this order, so an evacuation list wins over
		// Forward; it hides both attachment areas and only prefills the message.
		if (evacuationList) {
			mAddAttachmentsRoot.setVisibility(View.GONE);
			mAttachmentsForwardRoot.setVisibility(View.GONE);
			mMessageText.setText(messageText);
		} else if (mForward) {
			// Forwarding without the original mail cannot build subject or body, so the activity
			// cancels and returns before the rest of the setup runs.
			if (mMail == null) {
				Toast.makeText(ComposeMailActivity.this, getString(R.string.generic_network_error), Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			mAddAttachmentsRoot.setVisibility(View.GONE);
			updateAttachmentsForwardList();

			mSubjectInput.setText(getString(R.string.xemail_forward_subject_prefix) + " "+ mMail.mSubject);
			// The body quotes the original subject, sender, receivers, formatted date and text, so
			// the user edits below or above a full copy of the forwarded mail.
			mMessageText.setText(Utility.createReplyForwardMail(ComposeMailActivity.this,  mMail.mSubject, mMail.mSender, mMail.mReceivers, DateUtil.lDateTimeFromDateStr(ComposeMailActivity.this, mMail.mDate), mMail.mText));

		} else {
			mAttachmentsForwardRoot.setVisibility(View.GONE);
			// Reply ids are read from the shared reply mail here and again in onResume, so a reply
			// set up before or after creation both reach sendMail.
			if (Data.getInstance().mReplyEmail != null) {
				mParentMailId = Data.getInstance().mReplyEmail.mParentId;
				mMailId = Data.getInstance().mReplyEmail.mId;
			}
			// Reply receivers are only fetched when opened from the view-mail screen; a missing
			// user sends the user to the splash screen and skips the rest of this branch.
			if ((mIntentStringValue != null) && (mIntentStringValue.equalsIgnoreCase(XEMailViewMailActivity.mIntentString))) {
				if (Data.getInstance().mUser == null) {
					Utility.showSplashScreen(ComposeMailActivity.this);
					return;
				}
				new doGetReceivers().executeWithFreshToken(getApplicationContext());

			}
			// Local attachments can only be added in the plain compose or reply mode; forwards and
			// evacuation lists hide this area.
			mAttachmentsView.setEditable(true);
			mAttachmentsView.setLocalListener(new DocumentsView.DocumentsViewLocalInterface() {
				@Override
				public void amountAttachmentsChanged(int localAmount, int documentAmount) {
					// The add button hides once a local image is attached, since only one image can
					// be sent.
					mAddAttachmentsImg.setVisibility((localAmount == 0) ? View.VISIBLE : View.GONE);
				}
			});
		}
	}

	/**
	 * Runs after creation and after every return from AddReceiversActivity, the picker, the camera
	 * or a file viewer, so the steps below must tolerate repeated calls.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mCleanupFiles) {
			mCleanupFiles = false;
			FilesUtil.removeAllFilesAndDirectory(this);
		}

		// The search field is emptied so the text that opened the receiver search is not left
		// behind.
		mSearchRecipients.setText("");

		// Receivers are appended to the existing list rather than replacing it, and the shared
		// list is set to null afterwards so the same batch is never added twice on a later resume.
		if (Data.getInstance().mReceivers!= null) {
			for (int i=0; i < Data.getInstance().mReceivers.size(); i++ ) {
				mReceivers.add(Data.getInstance().mReceivers.elementAt(i));
			}
			Data.getInstance().mReceivers = null;
		}

		if (Data.getInstance().mReplyEmail != null) {
			mParentMailId = Data.getInstance().mReplyEmail.mParentId;
			mMailId = Data.getInstance().mReplyEmail.mId;
		}

		// Redrawn on every resume so rows match mReceivers after any additions.
		updateReceivers();
	}

	/**
	 * Called after a successful send just before finish, so nothing typed is shown again.
	 */
	private void clearNewEmailInput() {
		mSearchRecipients.setText("");
		mMessageText.setText("");
		mSubjectInput.setText("");
	}

	// Update receivers
	private void updateReceivers() {
		try {
			mReceiversList.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(ComposeMailActivity.this);
			Receiver currentReceiver;
			View column;

			for (int r=0; r < mReceivers.size(); r++) {
				currentReceiver = mReceivers.get(r);

				column = inflater.inflate(R.layout.xemail_receivers_item, null);

				((BaseTextView) column.findViewById(R.id.receiver_name)).setText(currentReceiver.mName);
				ImageView removeReceiver = (ImageView) column.findViewById(R.id.receiver_remove);
				removeReceiver.setColorFilter(ContextCompat.getColor(ComposeMailActivity.this, R.color.v4_text_red));
				removeReceiver.setTag(r);
				removeReceiver.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						try {
							mReceivers.remove(index);
							updateReceivers();
						} catch (Exception e) {
							Toast.makeText(v.getContext(), R.string.xemail_new_removereceivererror, Toast.LENGTH_SHORT).show();

						}
					}
				});

				mReceiversList.addView(column);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// AsyncTask to get Receivers
	private class doGetReceivers extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		
		private CustomDialog mProgress;

		protected void onPreExecute() {
			if (mSendOnly) {
				mProgress = Utility.createProgressDialog(ComposeMailActivity.this,getString(R.string.xemail_fetchingreceivers), false, true);
			} else {
				mProgress = Utility.createProgressDialog(ComposeMailActivity.this,getString(R.string.xemail_fetchingreceivers), false, true);
			}
			// A failure to show the progress dialog is ignored so the fetch still runs.
			try {
				mProgress.show();
			} catch (Exception e) {
			}
		}

		protected NetComResponse doInBackground(Integer... args) {
			if (Data.getInstance().mReplyAllReceivers) {
				return new NetCom(ComposeMailActivity.this).getReplyAllReceivers(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mMailId);
			} else {
				return new NetCom(ComposeMailActivity.this).getReplyReceiver(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mMailId);
			}

		}

		/**
		 * After the activity is destroyed the result is dropped, so no dialog or toast touches a
		 * dead window.
		 */
		protected void onPostExecute(NetComResponse result) {
			if (mDestroyed) return;
			mProgress.dismiss();

			// Results are handled in a fixed order: success, network failure, expired session,
			// server message text, then a generic failure toast.
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// The fetched list replaces mReceivers entirely, so receivers added before the
				// response arrives are dropped.
				mReceivers = (Vector<Receiver>) result.mResponseObject;
				updateReceivers();
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				if (mSendOnly) {
					Toast.makeText(ComposeMailActivity.this,R.string.generic_networkerror, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ComposeMailActivity.this,R.string.generic_networkerror, Toast.LENGTH_LONG).show();
				}
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(ComposeMailActivity.this);
			} else if (!result.mResponseText.equals("")) {
				if (mSendOnly) {
					Toast.makeText(ComposeMailActivity.this,result.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ComposeMailActivity.this,result.mResponseText, Toast.LENGTH_LONG).show();
				}
			} else {
				if (mSendOnly) {
					Toast.makeText(ComposeMailActivity.this,R.string.xemail_fetchingreceiversfailed, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ComposeMailActivity.this,R.string.xemail_fetchingreceiversfailed, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	// AsyncTask to send an Email
	private class doSendEmail extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		private CustomDialog mProgress;
		private String subjectText = "";
		private String messageText = "";

		/**
		 * Subject and text are read here rather than in doInBackground because views may only be
		 * touched on the UI thread; both are trimmed.
		 */
		protected void onPreExecute() {
			subjectText = mSubjectInput.getTextTrimmed();
			messageText = mMessageText.getTextTrimmed();

			if (mSendOnly) {
				mProgress = Utility.createProgressDialog(ComposeMailActivity.this, getString(R.string.xemail_sending), true, true);
			} else {
				mProgress = Utility.createProgressDialog(ComposeMailActivity.this, getString(R.string.xemail_sending), true, true);
			}
			try {
				mProgress.show();
			} catch (Exception e) {
			}
		}

		/**
		 * Each receiver id goes into one comma-separated string chosen by its mType; null entries
		 * and types outside 0 to 4 are skipped.
		 */
		protected NetComResponse doInBackground(Integer... args) {
			String mailtousers = "";
			String mailtogroup = "";
			String mailtoextern = "";
			String maillists = "";
			String mailtocustomers = "";
			Receiver curRecv;

			if (mReceivers!=null) {
				for (int i=0; i < mReceivers.size(); i++ ) {
					curRecv = mReceivers.elementAt(i);
					if (curRecv != null) {
						switch (curRecv.mType) {
							case 0:
								// Example: type 0 receivers with ids 5 and 9 give "5,9"; the
								// empty-string check keeps a leading comma out.
								if (mailtousers.equals("")) {
									mailtousers += curRecv.mId;
								} else {
									mailtousers += "," + curRecv.mId;
								}
								break;
							case 1:
								if (mailtogroup.equals("")) {
									mailtogroup += curRecv.mId;
								} else {
									mailtogroup += "," + curRecv.mId;
								}
								break;
							case 2:
								if (mailtoextern.equals("")) {
									mailtoextern += curRecv.mId;
								} else {
									mailtoextern += "," + curRecv.mId;
								}
								break;
							case 3:
								if (mailtocustomers.equals("")) {
									mailtocustomers += curRecv.mId;
								} else {
									mailtocustomers += "," + curRecv.mId;
								}
								break;
							case 4:
								if (maillists.equals("")) {
									maillists += curRecv.mId;
								} else {
									maillists += "," + curRecv.mId;
								}
								break;
						}
					}
				}
			}

			Uri attachmentUri = null;
			String filename  ="";

			// Only the first local image is uploaded; with none, the uri stays null and the file
			// name empty.
			List<Uri> attachments = mAttachmentsView.getLocalImageUris();
			if ( attachments !=null && attachments.size() > 0) {
				attachmentUri = attachments.get(0);
				filename = Utility.getFileNameFromUri(ComposeMailActivity.this, attachmentUri);
			}

			// The argument order puts the type 2 string before the type 1 string, unlike the order
			// of the switch.
			return new NetCom(ComposeMailActivity.this).sendMail(ComposeMailActivity.this, Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mMailId, mParentMailId, subjectText, messageText, mailtousers, mailtoextern, mailtogroup, mailtocustomers, maillists, attachmentUri, filename, mForward);
		}

		protected void onPostExecute(NetComResponse result) {
			if (mDestroyed) return;
			mProgress.dismiss();

			// On success the input is cleared and the activity finishes; the OK result is only set
			// when opened from the view-mail screen, so other callers see the default result.
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				if (mSendOnly) {
					Toast.makeText(ComposeMailActivity.this,R.string.xemail_sendingsuccess, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ComposeMailActivity.this,R.string.xemail_sendingsuccess, Toast.LENGTH_LONG).show();
				}
				clearNewEmailInput();

				if ((mIntentStringValue != null) && (mIntentStringValue.equalsIgnoreCase(XEMailViewMailActivity.mIntentString))) {
					Intent i = new Intent();
					setResult(RESULT_OK, i);
				}

				finish();
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				if (mSendOnly) {
					Toast.makeText(ComposeMailActivity.this,R.string.generic_networkerror, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ComposeMailActivity.this,R.string.generic_networkerror, Toast.LENGTH_LONG).show();
				}
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(ComposeMailActivity.this);
			} else if (!result.mResponseText.equals("")) {
				if (mSendOnly) {
					Toast.makeText(ComposeMailActivity.this,result.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ComposeMailActivity.this,result.mResponseText, Toast.LENGTH_LONG).show();
				}
			} else {
				if (mSendOnly) {
					Toast.makeText(ComposeMailActivity.this,R.string.xemail_sendingfailed, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ComposeMailActivity.this,R.string.xemail_sendingfailed, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Shows forwarded attachments: three or fewer get one row each that opens that file, more get
	 * a single row that opens the full list. Example: two attachments give two rows, five give one
	 * summary row.
	 */
	private void updateAttachmentsForwardList() {
		mAttachmentsForwardLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);

		// No forwarded attachments hides the whole section instead of showing an empty header.
		if ((mAttachmentsForward == null) || (mAttachmentsForward.size() == 0)) {
			mAttachmentsForwardRoot.setVisibility(View.GONE);
			return;
		}

		mAttachmentsForwardRoot.setVisibility(View.VISIBLE);

		if (mAttachmentsForward.size() <= 3) {
			View column;
			GarleLiaFile currentAttachment;
			for (int l = 0; l < mAttachmentsForward.size(); l++) {
				currentAttachment = mAttachmentsForward.get(l);

				column = inflater.inflate(R.layout.xemail_view_attachment, null);

				((BaseTextView) column.findViewById(R.id.xemail_view_attachmenttext)).setText(currentAttachment.mName);
				column.findViewById(R.id.xemail_view_attachmentrow).setTag(l);
				((ImageView) column.findViewById(R.id.xemail_view_attachment_image)).setImageDrawable(FilesUtil.getFileImage(this, currentAttachment.mFileType));
				// Clicking a row downloads that attachment by its mId through DoGetMailAttachment,
				// which then opens it.
				column.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int attachmentIndex = (int) v.getTag();
						new DoGetMailAttachment(mAttachmentsForward.get(attachmentIndex).mId).executeWithFreshToken(getApplicationContext());

					}
				});
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				mAttachmentsForwardLayout.addView(column, layoutParam);
			}
		} else {
			View column = inflater.inflate(R.layout.xemail_view_attachment, null);
			((BaseTextView) column.findViewById(R.id.xemail_view_attachmenttext)).setText(getString(R.string.xemail_view_attachments));
			((ImageView) column.findViewById(R.id.xemail_view_attachment_image)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.attachment_img));
			column.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list is copied into the shared Data singleton before the list screen
					// starts, with the mail id passed as an extra.
					Data.getInstance().mMailAttachments = new Vector<GarleLiaFile>(mAttachmentsForward);
					Intent i = new Intent(v.getContext(), XEMailAttachmentsActivity.class);
					i.putExtra("MailId", mMailId);
					startActivity(i);
				}
			});
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			mAttachmentsForwardLayout.addView(column, layoutParam);

		}
	}

	// AsyncTask to load a mail attachment
	private class DoGetMailAttachment extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		CustomDialog mProgress;
		private int mAttachmentId;

		public DoGetMailAttachment(int attachmentId) {
			mAttachmentId = attachmentId;
		}

		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(ComposeMailActivity.this, false, false);
			mProgress.show();
		}

		protected NetComResponse doInBackground(Integer... args) {
			return new NetCom(ComposeMailActivity.this).getMailAttachment(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mMailId, mAttachmentId);
		}

		protected void onPostExecute(NetComResponse result) {
			// Skips all UI work once the activity is destroyed, as in the other tasks.
			if (mDestroyed) return;
			mProgress.dismiss();

			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				Vector<GarleLiaFile> attachments = (Vector<GarleLiaFile>) result.mResponseObject;
				// Only the first returned file is opened; an empty result does nothing, without a
				// message.
				if (attachments.size() > 0) {
					GarleLiaFile attachment = attachments.elementAt(0);

					FilesUtil.openFile(ComposeMailActivity.this, new FilesUtil.FileUtilsListener() {
						@Override
						public void success(boolean cleanupFiles) {
							// Records whether the opened file must be deleted; onResume does the
							// deletion once the user comes back.
							mCleanupFiles = cleanupFiles;
						}

						@Override
						public void error(String errorMessage) {
							Toast.makeText(getChildContext(), errorMessage, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void cancelled() {
						}
					}, attachment.mPath, attachment.mFileType, getString(R.string.xemail_attachments_title));
				}
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(ComposeMailActivity.this,R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(ComposeMailActivity.this);
			} else if (!result.mResponseText.equals("")) {
				Toast.makeText(ComposeMailActivity.this,result.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ComposeMailActivity.this,R.string.xemail_fetchingattachmentsfailed, Toast.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * Camera permission is required first and a denial stops here; after that the read-images
	 * request runs and the choice dialog is shown whatever its grant flag is.
	 */
	private void addAttachment() {
		getCameraPermission(new ActivityEx.CameraPermissionInterface () {
			public void cameraPermissionGranted(boolean granted) {
				if (!granted) {
					return;
				}
				getReadMediaImagesPermission(new ActivityEx.ReadMediaImagesPermissionInterface() {
					@Override
					public void readMediaImagesPermissionGranted(boolean granted) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(ComposeMailActivity.this);
						// Not cancelable, so the dialog closes only through Cancel, Gallery or
						// Camera.
						alertDialog.setCancelable(false);
						// Setting Dialog Message
						alertDialog.setMessage(getString(R.string.orderdetails_imageoptions));
						alertDialog.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						alertDialog.setNeutralButton(getString(R.string.orderdetails_gallery), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// Chose image from local gallery
								final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								launchActivity(intent, new ActivityLauncherListener() {
									@Override
									public void onActivityResult(ActivityResult result) {
										// Only a successful pick adds its uri; any error while
										// adding shows the load-failure toast.
										if (result != null && result.getResultCode() == Activity.RESULT_OK) {
											try {
												mAttachmentsView.addLocalImage(ComposeMailActivity.this,result.getData().getData());
											} catch (Exception e) {
												Toast.makeText(ComposeMailActivity.this, R.string.orderdetails_failedloadimage, Toast.LENGTH_LONG).show();
											}
										}
									}
								});
							}
						});
						alertDialog.setTitle("");
						alertDialog.setPositiveButton(getString(R.string.orderdetails_camera), (dialog, which) -> {
							dialog.cancel();
							// Take a new image (store in temp file storage)
							try {
								final Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes into a file made beforehand, so a failure to
								// create the file or its uri stops before the camera starts.
								File imageFile = CameraFileUtil.createFile(ComposeMailActivity.this);
								if (imageFile == null) {
									Toast.makeText(ComposeMailActivity.this, getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
									return;
								}
								Uri imageUri = CameraFileUtil.getUriFromFile(ComposeMailActivity.this, imageFile);
								if (imageUri == null) {
									Toast.makeText(ComposeMailActivity.this, getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
									return;
								}
								// On Lollipop and older the write target is also passed as
								// ClipData with read and write grants so the camera app can write
								// to the uri.
								if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
									intentCamera.setClipData(ClipData.newRawUri("", imageUri));
									intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								}
								intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
								launchActivity(intentCamera, new ActivityLauncherListener() {
									@Override
									public void onActivityResult(ActivityResult result) {
										if (result != null && result.getResultCode() == Activity.RESULT_OK) {
											try {
												// The captured file is inserted into the media store
												// and the returned content uri is added; any failure
												// here shows the load-failure toast instead.
												Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), null, null));
												mAttachmentsView.addLocalImage(ComposeMailActivity.this, imageUri);
											} catch (Exception e) {
												Toast.makeText(ComposeMailActivity.this, R.string.orderdetails_failedloadimage, Toast.LENGTH_LONG).show();
											}
										}
									}
								});

							} catch (Exception ex) {
								Toast.makeText(ComposeMailActivity.this, getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
							}
						});
						alertDialog.setTitle("");
						alertDialog.create().show();
					}
				});
			}
		});
	}

}
