/*
 * Shows one internal mail message and lets the user act on it. The mail id, an inbox/outbox flag
 * and the permissions arrive in the launching intent. onCreate reads them and loads the employee
 * if none is cached, then fetches the mail through the doGetEmail task. That task fills the header
 * and body views and chooses which action buttons appear. It then starts follow-up tasks for
 * attachments and for marking the mail read. Each action (answering a shift request, confirming,
 * deleting, opening an attachment) runs as its own network task, and every such task that finishes
 * successfully closes the activity. The tasks share the loaded mXEMailDetails, the attachment list
 * and a few flags held on the activity.
 */
package se.peldalor.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.CommonPermissions;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.GarleLiaFile;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.objects.XEMailDetails;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.utils.FilesUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;

/**
 * Screen for a single mail. All server calls run in inner tasks that read the shared Data
 * singleton for user, role and company ids, and read fields of this activity such as mMailId,
 * mXEMailDetails and mChosenAttsId.
 */
public class XEMailViewMailActivity extends GarleLiaActivity {
	/**
	 * Put into compose intents as both the extra key and its value, so the compose screen can tell
	 * it was opened from here.
	 */
	public static String mIntentString = "xeMailViewMailActivity";
	/**
	 * Request code for the reply flow; onActivityResult finishes this screen when a reply returns
	 * RESULT_OK under this code.
	 */
	public static int mRequestCodeValue = 2;

	private LinearLayout mMessageBodyRoot;
	private LinearLayout mAttachmentsRoot;
	private LinearLayout mAgreeTermsRoot;
	private LinearLayout mStandardBottomButtons;
	private BaseTextView mToLabel;
	private BaseTextView mFromLabel;
	private BaseTextView mToText;
	private BaseTextView mFromText;
	private LinearLayout mAnsweredRoot;
	private BaseTextView mAnsweredLabel;
	private BaseTextView mAnsweredText;
	private LinearLayout mForwardedRoot;
	private BaseTextView mForwardedLabel;
	private BaseTextView mForwardedText;
	private LinearLayout mConfirmedRoot;
	private BaseTextView mConfirmedLabel;
	private BaseTextView mConfirmedText;
	private BaseTextView mSubjectText;
	private BaseTextView mDateText;
	private BaseTextView mMessageBodyText;
	private LinearLayout mRequestButtons;
	private Space mReplyTxtViewRequestSpace;
	private LinearLayout mAttsLayout;
	private v4_ActionButton mReqYesTxt;
	private v4_ActionButton mReqNoTxt;
	private v4_ActionButton mReplyTxt;
	private v4_ActionButton mForwardBtn;
	private v4_ActionButton mViewRequestTxt;
	private v4_ActionButton mViewSwapShiftsRequestTxt;
	private v4_ActionButton mViewWorkTimeAccount;
	private v4_ActionButton mViewPayrollSlipTxt;
	private v4_ActionButton btnAgreeTerms;

	/**
	 * Taken from the "MailId" extra, or -1 when the extra is absent; sent to the server by
	 * doGetEmail and passed on to compose and attachment screens.
	 */
	private int mMailId;
	/**
	 * True when opened from the inbox. It picks the inbox or outgoing delete call, whether reply
	 * is offered, and whether the mail is marked read.
	 */
	private boolean mInbox;
	/**
	 * May be null when the intent carries no permissions; it is handed as is to the Utility
	 * permission checks.
	 */
	private CommonPermissions mCommonPermissions;
	/**
	 * Set by the yes/no click handlers just before doAnswerShiftRequest starts; the task reads it
	 * on its background thread as the answer.
	 */
	private boolean mAnswerReqValue;
	/**
	 * Id of the attachment row last clicked, read by doGetMailAttachment; -1 until a row is
	 * clicked.
	 */
	private int mChosenAttsId;
	private int mHeaderLabelsMaxWidth;

	/**
	 * Null until doGetEmail succeeds. Delete, confirm, attachment and answer calls all read its
	 * mId, and the delete menu does nothing while it is null.
	 */
	private XEMailDetails mXEMailDetails;
	private ScrollView mRootView;

	/**
	 * Replaced wholesale by the result of doGetMailAttachments. Row tags in updateAttachmentsList
	 * are indexes into this vector.
	 */
	private Vector<GarleLiaFile> mAttachments;

	/**
	 * Cleared when the back key is pressed so that a late mark-as-read result shows no toast and
	 * does not open the login screen.
	 */
	private boolean mStillAlive;
	/**
	 * Set by the file-opening callback; onResume consumes it and deletes the local files once the
	 * user comes back from the viewer.
	 */
	private boolean mCleanupFiles;
	private final int TOOLBARMENUITEM_DELETE = 1;

	/**
	 * Binds views, reads the intent extras, installs the delete menu when permitted, starts
	 * loading, and wires every button. Buttons act on data loaded later, so their handlers read
	 * mXEMailDetails at click time rather than here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.xemailviewmail);
		setChildContext(this);

		setToolbarTitle(getString(R.string.tab_mail));
		mHeaderLabelsMaxWidth = 0;

		mXEMailDetails = null;
		mAnswerReqValue = false;
		mAttachments = new Vector<>();
		mChosenAttsId = -1;
		mStillAlive = true;
		mCleanupFiles = false;

		mRootView = findViewById(R.id.xemail_root);
		mMessageBodyRoot = findViewById(R.id.xemail_view_messagebodytext_root);
		mAttachmentsRoot = findViewById(R.id.xemail_attachments_root);
		mAgreeTermsRoot = findViewById(R.id.agree_terms_root);
		mStandardBottomButtons = findViewById(R.id.xemail_view_stdbottombtns);
		mToLabel = findViewById(R.id.xemail_view_tolabel);
		mFromLabel = findViewById(R.id.xemail_view_fromlabel);
		mToText = findViewById(R.id.xemail_view_totext);
		mFromText = findViewById(R.id.xemail_view_fromtext);

		mAnsweredRoot = findViewById(R.id.xemail_answered_root);
		mAnsweredLabel = findViewById(R.id.xemail_answered_label);
		mAnsweredText = findViewById(R.id.xemail_answered_text);
		mForwardedRoot = findViewById(R.id.xemail_forwarded_root);
		mForwardedLabel = findViewById(R.id.xemail_forwarded_label);
		mForwardedText = findViewById(R.id.xemail_forwarded_text);
		mConfirmedRoot = findViewById(R.id.xemail_confirmed_root);
		mConfirmedLabel = findViewById(R.id.xemail_confirmed_label);
		mConfirmedText = findViewById(R.id.xemail_confirmed_text);

		mSubjectText = findViewById(R.id.xemail_view_subjecttext);
		mDateText = findViewById(R.id.xemail_view_datetext);
		mMessageBodyText = findViewById(R.id.xemail_view_messagebodytext);
		mRequestButtons = findViewById(R.id.xemail_view_requestbuttons);

		mAttsLayout = findViewById(R.id.xemail_view_layoutattachments);

		mReplyTxt = findViewById(R.id.xemail_view_reply);
		mForwardBtn = findViewById(R.id.xemail_view_forward);
		mViewRequestTxt = findViewById(R.id.xemail_view_request);
		mViewSwapShiftsRequestTxt = findViewById(R.id.xemail_view_swap_shifts_request);
		mViewWorkTimeAccount = findViewById(R.id.xemail_view_work_time_account);
		mViewPayrollSlipTxt = findViewById(R.id.xemail_view_payroll_slip);
		mReplyTxtViewRequestSpace = findViewById(R.id.xemail_view_reply_request_space);
		mReqYesTxt = findViewById(R.id.xemail_view_requestyes);
		mReqNoTxt = findViewById(R.id.xemail_view_requestno);
		ibExpandCollapse = findViewById(R.id.ib_expand_collapse);
		llExpandCollapse = findViewById(R.id.ll_expand_collapse);
		btnAgreeTerms = findViewById(R.id.btn_agree_terms);

		mToLabel.setText(getString(R.string.xemail_view_to) + ": ");
		mFromLabel.setText(getString(R.string.xemail_view_from) + ": ");

		mAnsweredLabel.setText(getString(R.string.xemail_answered) + ": ");
		mForwardedLabel.setText(getString(R.string.xemail_forwarded) + ": ");
		mConfirmedLabel.setText(getString(R.string.xemail_confirmed) + ": ");

		Bundle extras = getIntent().getExtras();
		mMailId = extras != null && extras.containsKey("MailId") ? extras.getInt("MailId") : -1;
		mInbox = extras != null && extras.containsKey("Inbox") && extras.getBoolean("Inbox");
		mCommonPermissions = extras != null && extras.containsKey("CommonPermissions")
				? (CommonPermissions) extras.getSerializable("CommonPermissions")
				: null;

		// The delete toolbar item exists only when the permission check passes; without it the
		// screen has no delete action at all.
		if (Utility.canDeleteMessage(this, mCommonPermissions)) {
			ArrayList<ToolbarMenuItem> itemsList = new ArrayList<>();
			itemsList.add(new ToolbarMenuItem(TOOLBARMENUITEM_DELETE, R.drawable.delete_img));
			setToolbarMenuItems(itemsList);
			setOnToolbarMenuItemClickListener(new ToolBarMenuListener());
		}

		// The mail fetch is chained after the employee fetch when no employee is cached, so
		// doGetEmail runs exactly once on either path.
		if (Data.getInstance().mEmployee == null) {
			new doGetEmployee().executeWithFreshToken(getApplicationContext());
		} else {
			new doGetEmail().executeWithFreshToken(getApplicationContext());
		}

		// Both answer buttons start the same task and differ only in the boolean they store first.
		mReqYesTxt.setListener(() -> {
			mAnswerReqValue = true;
			new doAnswerShiftRequest().executeWithFreshToken(getApplicationContext());
		});

		mReqNoTxt.setListener(() -> {
			mAnswerReqValue = false;
			new doAnswerShiftRequest().executeWithFreshToken(getApplicationContext());
		});

		// Builds a three-item chooser. The choice is found by comparing the tapped text with the
		// localized strings, and the cancel item matches neither branch, so it just closes the
		// dialog.
		mReplyTxt.setListener(() -> {
			List<CharSequence> itemList = new ArrayList<>();
			itemList.add(XEMailViewMailActivity.this.getString(R.string.xemail_reply_sender));
			itemList.add(XEMailViewMailActivity.this.getString(R.string.xemail_replyall));
			itemList.add(XEMailViewMailActivity.this.getString(R.string.generic_cancel));
			final CharSequence items[] = itemList.toArray(new CharSequence[itemList.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(XEMailViewMailActivity.this);
			builder.setTitle(XEMailViewMailActivity.this.getString(R.string.xemail_replyquestion));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String selectedItem = items[which].toString();

					if (selectedItem.equals(XEMailViewMailActivity.this.getString(R.string.xemail_replyall))) {
						// The shared flag tells the compose screen whether to address all
						// receivers or only the sender; it must be set before the compose activity
						// starts.
						Data.getInstance().mReplyAllReceivers = true;
						Intent i = new Intent(XEMailViewMailActivity.this, ComposeMailActivity.class);
						i.putExtra(XEMailViewMailActivity.mIntentString, XEMailViewMailActivity.mIntentString);
						i.putExtra("MailId", XEMailViewMailActivity.this.mMailId);
						i.putExtra("Subject", XEMailViewMailActivity.this.mSubjectText.getText());
						startActivityForResult(i, XEMailViewMailActivity.mRequestCodeValue);
					} else if (selectedItem.equals(XEMailViewMailActivity.this.getString(R.string.xemail_reply_sender))) {
						Data.getInstance().mReplyAllReceivers = false;
						Intent i = new Intent(XEMailViewMailActivity.this, ComposeMailActivity.class);
						i.putExtra(XEMailViewMailActivity.mIntentString, XEMailViewMailActivity.mIntentString);
						i.putExtra("MailId", XEMailViewMailActivity.this.mMailId);
						i.putExtra("Subject", XEMailViewMailActivity.this.mSubjectText.getText());
						startActivityForResult(i, XEMailViewMailActivity.mRequestCodeValue);
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		});

		// Forward passes the whole loaded mail and a copy of the attachment list to the compose
		// screen, then closes this screen if the compose screen returns RESULT_OK.
		mForwardBtn.setListener(new v4_ActionButton.ButtonClickListener() {
			@Override
			public void onClick() {
				Intent i = new Intent(XEMailViewMailActivity.this, ComposeMailActivity.class);
				i.putExtra(XEMailViewMailActivity.mIntentString, XEMailViewMailActivity.mIntentString);
				i.putExtra("MailId", XEMailViewMailActivity.this.mMailId);
				i.putExtra("Mail", XEMailViewMailActivity.this.mXEMailDetails);

				// The attachment extra is left out when the list is empty, so the compose screen
				// sees no "MailAttachments" key for a mail without files.
				if (XEMailViewMailActivity.this.mAttachments != null && XEMailViewMailActivity.this.mAttachments.size() > 0) {
					ArrayList<GarleLiaFile> tempGarleLiaFile = new ArrayList<>(mAttachments);
					i.putExtra("MailAttachments", tempGarleLiaFile);
				}
				i.putExtra("Forward", true);

				launchActivity(i, new ActivityLauncherListener() {
					@Override
					public void onActivityResult(ActivityResult result) {
						if (result != null && result.getResultCode() == Activity.RESULT_OK) {
							finish();
						}
					}
				});
			}
		});

		// mARA chooses between the affected-shifts screen and the absence request screen; both
		// receive the request id mRId under different extra keys.
		mViewRequestTxt.setListener(() -> {
			if (mXEMailDetails.mARA) {
				Intent i = new Intent(this, AffectedShiftsNewActivity.class);
				i.putExtra(AffectedShiftsNewActivity.ABSENCE_REQUEST_ID, mXEMailDetails.mRId);
				startActivity(i);
			} else {
				Intent i = new Intent(this, RequestAbsenceActivity.class);
				i.putExtra("RecordId", mXEMailDetails.mRId);
				startActivity(i);
			}
		});

		// Swap and work-time pages are opened as Flutter routes with the request id converted to a
		// string, because the argument map holds only strings.
		mViewSwapShiftsRequestTxt.setListener(() -> {
			HashMap<String, String> arguments = new HashMap<>();
			arguments.put("TimeScheduleSwapRequestId", String.valueOf(mXEMailDetails.mRId));
			Utility.goToFlutterPage(this, Defines.FlutterRoute.SWAP_SHIFTS_APPROVE, arguments);
		});

		mViewWorkTimeAccount.setListener(() -> {
			HashMap<String, String> arguments = new HashMap<>();
			arguments.put("RecordId", String.valueOf(mXEMailDetails.mRId));
			Utility.goToFlutterPage(this, Defines.FlutterRoute.WORKTIMEACCOUNT_OPTION, arguments);
		});

		mViewPayrollSlipTxt.setListener(() -> Utility.goToFlutterPage(this, Defines.FlutterRoute.SALARY_SPECIFICATIONS, null));

		// isExpanded starts true while the receivers line is single-line. A tap in that state
		// lifts the limit to 1000 lines and shows the collapse icon, and the next tap returns to
		// one line.
		ibExpandCollapse.setColorFilter(ContextCompat.getColor(this, R.color.v4_icon));
		ibExpandCollapse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isExpanded) { // show all receivers
					ibExpandCollapse.setImageDrawable(ContextCompat.getDrawable(XEMailViewMailActivity.this, R.drawable.mail_collapse));
					ibExpandCollapse.setColorFilter(ContextCompat.getColor(XEMailViewMailActivity.this, R.color.v4_icon));
					mToText.setMaxLines(1000);
					isExpanded = false;
				} else {  // show receivers on a single line
					ibExpandCollapse.setImageDrawable(ContextCompat.getDrawable(XEMailViewMailActivity.this, R.drawable.mail_expand));
					ibExpandCollapse.setColorFilter(ContextCompat.getColor(XEMailViewMailActivity.this, R.color.v4_icon));
					mToText.setMaxLines(1);
					isExpanded = true;
				}
			}
		});

		// The button is disabled before the request so a second tap cannot send a duplicate
		// confirmation; the task re-enables it on most failures.
		btnAgreeTerms.setListener(() -> {
			disableConfirmationBtn();
			new doSendNeedsConfirmationAnswer().executeWithFreshToken(getApplicationContext());
		});
	}

	/**
	 * Removes downloaded attachment files once the user returns from the external viewer, but only
	 * when the open call asked for cleanup; the flag is reset first so removal happens once per
	 * open.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (this.mCleanupFiles) {
			this.mCleanupFiles = false;
			FilesUtil.removeAllFilesAndDirectory(this);
		}
	}

	/**
	 * Handles the reply flow started with startActivityForResult. A successful reply closes this
	 * mail view; other request codes and cancelled results leave it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			try {
				if (requestCode == XEMailViewMailActivity.mRequestCodeValue) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the attachment area from mAttachments. Up to three files get one clickable row
	 * each, and more files collapse into one row that opens the full list screen. For example, 2
	 * files give rows tagged 0 and 1, while 5 files give a single "attachments" row. With 0 files
	 * the area is hidden and no rows are added.
	 */
	private void updateAttachmentsList() {
		// Old rows are cleared first so a repeated call does not duplicate entries.
		this.mAttsLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		this.mAttachmentsRoot.setVisibility(mAttachments.size() > 0 ? View.VISIBLE : View.GONE);

		if (mAttachments.size() <= 3) {
			for (int i = 0; i < mAttachments.size(); i++) {
				GarleLiaFile file = mAttachments.get(i);
				View attachmentView = inflater.inflate(R.layout.xemail_view_attachment, null);
				((BaseTextView) attachmentView.findViewById(R.id.xemail_view_attachmenttext)).setText(file.mName);
				LinearLayout attachmentRow = attachmentView.findViewById(R.id.xemail_view_attachmentrow);
				// The row index is stored as the tag so the shared click handler knows which file
				// was tapped.
				attachmentRow.setTag(Integer.valueOf(i));
				ImageView imageView = attachmentView.findViewById(R.id.xemail_view_attachment_image);
				imageView.setImageDrawable(FilesUtil.getFileImage(this, file.mFileType));

				attachmentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag is the position in mAttachments; the server id at that position
						// is stored for doGetMailAttachment to read on its background thread.
						int tagIndex = ((Integer) v.getTag()).intValue();
						XEMailViewMailActivity.this.mChosenAttsId = XEMailViewMailActivity.this.mAttachments.get(tagIndex).mId;
						new XEMailViewMailActivity.doGetMailAttachment().executeWithFreshToken(XEMailViewMailActivity.this.getApplicationContext());
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				this.mAttsLayout.addView(attachmentView, lp);
			}

		} else {
			View attachmentView = inflater.inflate(R.layout.xemail_view_attachment, null);
			((BaseTextView) attachmentView.findViewById(R.id.xemail_view_attachmenttext)).setText(this.getString(R.string.xemail_view_attachments));
			ImageView mailImageView = attachmentView.findViewById(R.id.xemail_view_attachment_image);
			mailImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.attachment_img));

			attachmentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The full list is handed over through the Data singleton rather than the
					// intent; the list screen gets only the mail id as an extra.
					Data.getInstance().mMailAttachments = mAttachments;
					Intent oneAttachment = new Intent(v.getContext(), XEMailAttachmentsActivity.class);
					oneAttachment.putExtra("MailId", mMailId);
					XEMailViewMailActivity.this.startActivity(oneAttachment);
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			this.mAttsLayout.addView(attachmentView, lp);
		}
	}

	/**
	 * Only marks the screen as leaving on the back key; the key is still passed on, so normal back
	 * handling continues.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.mStillAlive = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads the current employee into Data and then starts the mail fetch.
	 */
	private class doGetEmployee extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		protected void onPreExecute() {
			this.mProgress = Utility.createProgressDialog(XEMailViewMailActivity.this,
					XEMailViewMailActivity.this.getString(R.string.employee_fetchingemployee), true, true);
			this.mProgress.show();
		}

		protected void onPostExecute(NetComResponse result) {
			// A destroyed activity is left untouched, so the dialog is not dismissed and no toast
			// or follow-up task runs.
			if (XEMailViewMailActivity.this.mDestroyed) {
				return;
			}
			this.mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				Data.getInstance().mEmployee = (Employee) result.mResponseObject;
				new XEMailViewMailActivity.doGetEmail().executeWithFreshToken(XEMailViewMailActivity.this.getApplicationContext());
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(XEMailViewMailActivity.this, R.string.employee_fetchingemployeefailed, 1).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(XEMailViewMailActivity.this);
			} else if (!result.mResponseText.equals("")) {
				new XEMailViewMailActivity.doGetEmail().executeWithFreshToken(XEMailViewMailActivity.this.getApplicationContext());
			} else {
				Toast.makeText(XEMailViewMailActivity.this, R.string.employee_fetchingemployeefailed, 1).show();
			}
		}

		@Override
		protected NetComResponse doInBackground(Integer... value) {
			return new NetCom(XEMailViewMailActivity.this).getEmployee(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
		}
	}

	/**
	 * Fetches the mail by mMailId and drives the whole screen from the result.
	 */
	private class doGetEmail extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		protected void onPreExecute() {
			this.mProgress = Utility.createProgressDialog(XEMailViewMailActivity.this,
					XEMailViewMailActivity.this.getString(R.string.xemail_fetchingemail), true, true);
			this.mProgress.show();
		}

		protected void onPostExecute(NetComResponse result) {
			if (XEMailViewMailActivity.this.mDestroyed) {
				return;
			}
			this.mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				XEMailViewMailActivity.this.mXEMailDetails = (XEMailDetails) result.mResponseObject;
				XEMailViewMailActivity.this.mToText.setText(XEMailViewMailActivity.this.mXEMailDetails.mReceivers);
				// The toggle is shown only when the first receivers line is ellipsized, that is,
				// when the text does not fit on one line.
				llExpandCollapse.setVisibility(mToText.getLayout().getEllipsisCount(0) == 0 ? View.GONE : View.VISIBLE);
				XEMailViewMailActivity.this.mFromText.setText(XEMailViewMailActivity.this.mXEMailDetails.mSender);
				XEMailViewMailActivity.this.mSubjectText.setText(XEMailViewMailActivity.this.mXEMailDetails.mSubject);
				XEMailViewMailActivity.this.mDateText.setText(DateUtil.lDateTimeFromDateStr(XEMailViewMailActivity.this, XEMailViewMailActivity.this.mXEMailDetails.mDate));
				XEMailViewMailActivity.this.mMessageBodyText.setText(XEMailViewMailActivity.this.mXEMailDetails.mText);
				// The confirmed row needs both the confirmed flag and a confirm date, while the
				// answered and forwarded rows need only their date.
				if (XEMailViewMailActivity.this.mXEMailDetails.mIsConfirmed) {
					if (XEMailViewMailActivity.this.mXEMailDetails.mConfirmDate != null) {
						XEMailViewMailActivity.this.mConfirmedRoot.setVisibility(0);
						XEMailViewMailActivity.this.mConfirmedText.setText(DateUtil.lDateTimeFromDate(XEMailViewMailActivity.this, XEMailViewMailActivity.this.mXEMailDetails.mConfirmDate));
					}
				}
				if (XEMailViewMailActivity.this.mXEMailDetails.mAnswerDate != null) {
					XEMailViewMailActivity.this.mAnsweredRoot.setVisibility(0);
					XEMailViewMailActivity.this.mAnsweredText.setText(DateUtil.lDateTimeFromDate(XEMailViewMailActivity.this, XEMailViewMailActivity.this.mXEMailDetails.mAnswerDate));
				}
				if (XEMailViewMailActivity.this.mXEMailDetails.mForwardDate != null) {
					XEMailViewMailActivity.this.mForwardedRoot.setVisibility(View.VISIBLE);
					XEMailViewMailActivity.this.mForwardedText.setText(DateUtil.lDateTimeFromDate(XEMailViewMailActivity.this, XEMailViewMailActivity.this.mXEMailDetails.mForwardDate));
				}
				// The body section is hidden when the text is null or empty.
				XEMailViewMailActivity.this.mMessageBodyRoot.setVisibility(TextUtils.isEmpty(XEMailViewMailActivity.this.mXEMailDetails.mText) ? View.GONE : View.VISIBLE);
				// Mail that is not a request gets view buttons; request mail instead gets the
				// yes/no answer buttons, and only with send permission.
				if (!XEMailViewMailActivity.this.mXEMailDetails.mIsReq) {
					// In the inbox the first matching option wins: swap request, then work-time
					// account, then payroll slip, and otherwise reply and forward if sending is
					// allowed. The view-request button is decided separately by mIAR.
					if (XEMailViewMailActivity.this.mInbox) {
						if (XEMailViewMailActivity.this.mXEMailDetails.mIAR) {
							XEMailViewMailActivity.this.mViewRequestTxt.setVisibility(0);
						} else {
							XEMailViewMailActivity.this.mViewRequestTxt.setVisibility(8);
						}
						if (XEMailViewMailActivity.this.mXEMailDetails.mIsSwapRequest) {
							XEMailViewMailActivity.this.mViewSwapShiftsRequestTxt.setVisibility(0);
						} else if (XEMailViewMailActivity.this.mXEMailDetails.mShowTimeWorkAccountOption) {
							XEMailViewMailActivity.this.mViewWorkTimeAccount.setVisibility(0);
						} else if (XEMailViewMailActivity.this.mXEMailDetails.mIsPayrollSlip) {
							XEMailViewMailActivity.this.mViewPayrollSlipTxt.setVisibility(0);
						} else if (Utility.canSendMessage(XEMailViewMailActivity.this, XEMailViewMailActivity.this.mCommonPermissions)) {
							XEMailViewMailActivity.this.mStandardBottomButtons.setVisibility(0);
							XEMailViewMailActivity.this.mReplyTxt.setVisibility(0);
							XEMailViewMailActivity.this.mForwardBtn.setVisibility(0);
							XEMailViewMailActivity.this.mReplyTxtViewRequestSpace.setVisibility(0);
						}

					} else {
						if (XEMailViewMailActivity.this.mXEMailDetails.mIAR) {
							XEMailViewMailActivity.this.mViewRequestTxt.setVisibility(0);
						} else {
							XEMailViewMailActivity.this.mViewRequestTxt.setVisibility(8);
						}
						if (XEMailViewMailActivity.this.mXEMailDetails.mIsSwapRequest) {
							XEMailViewMailActivity.this.mViewSwapShiftsRequestTxt.setVisibility(0);
						} else if (Utility.canSendMessage(XEMailViewMailActivity.this, XEMailViewMailActivity.this.mCommonPermissions)) {
							XEMailViewMailActivity.this.mStandardBottomButtons.setVisibility(0);
							XEMailViewMailActivity.this.mReplyTxt.setVisibility(8);
							XEMailViewMailActivity.this.mForwardBtn.setVisibility(0);
							XEMailViewMailActivity.this.mReplyTxtViewRequestSpace.setVisibility(8);
						}
					}
				} else if (Utility.canSendMessage(XEMailViewMailActivity.this, XEMailViewMailActivity.this.mCommonPermissions)) {
					XEMailViewMailActivity.this.mRequestButtons.setVisibility(0);
				}

				// Attachments are loaded only when the mail says it has some, so mAttachmentsRoot
				// keeps its layout visibility otherwise.
				if (XEMailViewMailActivity.this.mXEMailDetails.mAtts) {
					new XEMailViewMailActivity.doGetMailAttachments().executeWithFreshToken(XEMailViewMailActivity.this.getApplicationContext());
				}
				// The confirmation section needs both a confirmation request and send permission.
				if (XEMailViewMailActivity.this.mXEMailDetails.mNeedConfirmation && Utility.canSendMessage(XEMailViewMailActivity.this, mCommonPermissions)) {
					XEMailViewMailActivity.this.mAgreeTermsRoot.setVisibility(View.VISIBLE);
				} else {
					XEMailViewMailActivity.this.mAgreeTermsRoot.setVisibility(View.GONE);
				}
				// An already confirmed mail keeps the agree button disabled even when its section
				// is visible.
				if(XEMailViewMailActivity.this.mXEMailDetails.mIsConfirmed){
					disableConfirmationBtn();
				}
				// Only inbox mail with an empty mRead value triggers the mark-as-read call.
				if (XEMailViewMailActivity.this.mInbox) {
					if (XEMailViewMailActivity.this.mXEMailDetails.mRead.equals("")) {
						new XEMailViewMailActivity.doMarkMailAsRead().executeWithFreshToken(XEMailViewMailActivity.this.getApplicationContext());
					}
				}
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(XEMailViewMailActivity.this, R.string.generic_networkerror, 1).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(XEMailViewMailActivity.this);
			} else if (!result.mResponseText.equals("")) {
				Toast.makeText(XEMailViewMailActivity.this, result.mResponseText, 1).show();
			} else {
				Toast.makeText(XEMailViewMailActivity.this, R.string.xemail_fetchingemailfailed, 1).show();
			}
		}

		@Override
		protected NetComResponse doInBackground(Integer... value) {
			return new NetCom(XEMailViewMailActivity.this).getMail(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, XEMailViewMailActivity.this.mMailId);
		}
	}

	/**
	 * Sends the yes/no answer stored in mAnswerReqValue for the loaded mail and closes the screen
	 * on success.
	 */
	private class doAnswerShiftRequest extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		protected void onPreExecute() {
			this.mProgress = Utility.createProgressDialog(XEMailViewMailActivity.this, XEMailViewMailActivity.this.getString(R.string.xemail_view_answeringshift), true, true);
			this.mProgress.show();
		}

		protected void onPostExecute(NetComResponse result) {
			if (XEMailViewMailActivity.this.mDestroyed) {
				return;
			}
			this.mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				Toast.makeText(XEMailViewMailActivity.this, R.string.xemail_view_answeringshiftsuccess, 1).show();
				XEMailViewMailActivity.this.finish();
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(XEMailViewMailActivity.this, R.string.generic_networkerror, 1).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(XEMailViewMailActivity.this);
			} else if (!result.mResponseText.equals("")) {
				Toast.makeText(XEMailViewMailActivity.this, result.mResponseText, 1).show();
			} else {
				Toast.makeText(XEMailViewMailActivity.this, R.string.xemail_view_answeringshiftfailed, 1).show();
			}
		}

		@Override
		protected NetComResponse doInBackground(Integer... value) {
			return new NetCom(XEMailViewMailActivity.this).answerShiftRequest(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, XEMailViewMailActivity.this.mXEMailDetails.mId, XEMailViewMailActivity.this.mAnswerReqValue);
		}
	}

	/**
	 * Marks the mail read without a progress dialog. It reports only problems, and only while the
	 * user has not pressed back.
	 */
	private class doMarkMailAsRead extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		protected void onPreExecute() {
		}

		protected void onPostExecute(NetComResponse result) {
			if (XEMailViewMailActivity.this.mDestroyed) {
				return;
			}

			// Success is silent; any other result except SESSION_OUT shows a generic failure
			// toast.
			if (XEMailViewMailActivity.this.mStillAlive) {
				if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
					Utility.openLoginSelection(XEMailViewMailActivity.this);
				} else if (result.mResponse != NetComResponse.NetComEnum.SUCCESS) {
					Toast.makeText(XEMailViewMailActivity.this, R.string.xemail_view_markasreadfailed, 1).show();
				}
			}
		}

		@Override
		protected NetComResponse doInBackground(Integer... value) {
			return new NetCom(XEMailViewMailActivity.this).markMailAsRead(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, XEMailViewMailActivity.this.mXEMailDetails.mId);
		}
	}

	/**
	 * Deletes the mail from the sender's side; chosen by the toolbar listener when mInbox is
	 * false.
	 */
	private class doDeleteOutgoingMail extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		protected void onPreExecute() {
			// This dialog is built with both boolean options false and shows no message text,
			// unlike the fetch dialogs.
			this.mProgress = Utility.createProgressDialog(XEMailViewMailActivity.this, false, false);
			this.mProgress.show();
		}

		protected void onPostExecute(NetComResponse result) {
			if (XEMailViewMailActivity.this.mDestroyed) {
				return;
			}
			this.mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				Toast.makeText(XEMailViewMailActivity.this, R.string.xemail_deletefinished, Toast.LENGTH_SHORT).show();
				XEMailViewMailActivity.this.finish();
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(XEMailViewMailActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(XEMailViewMailActivity.this);
			} else if (!result.mResponseText.equals("")) {
				Toast.makeText(XEMailViewMailActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(XEMailViewMailActivity.this, R.string.xemail_deletefailed, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected NetComResponse doInBackground(Integer... value) {
			return new NetCom(XEMailViewMailActivity.this).deleteOutgoingMail(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, XEMailViewMailActivity.this.mXEMailDetails.mId);
		}
	}

	/**
	 * Deletes the mail from the inbox side. Its result handling matches the outgoing delete and
	 * finishes the screen on success.
	 */
	private class doDeleteInboxMail extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		protected void onPreExecute() {
			this.mProgress = Utility.createProgressDialog(XEMailViewMailActivity.this, false, false);
			this.mProgress.show();
		}

		protected void onPostExecute(NetComResponse result) {
			if (XEMailViewMailActivity.this.mDestroyed) {
				return;
			}
			this.mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				Toast.makeText(XEMailViewMailActivity.this, R.string.xemail_deletefinished, Toast.LENGTH_SHORT).show();
				XEMailViewMailActivity.this.finish();
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(XEMailViewMailActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(XEMailViewMailActivity.this);
			} else if (!result.mResponseText.equals("")) {
				Toast.makeText(XEMailViewMailActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(XEMailViewMailActivity.this, R.string.xemail_deletefailed, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected NetComResponse doInBackground(Integer... value) {
			return new NetCom(XEMailViewMailActivity.this).deleteIncomingMail(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, XEMailViewMailActivity.this.mXEMailDetails.mId);
		}
	}

	/**
	 * Downloads the attachment chosen by mChosenAttsId and hands it to FilesUtil to open. Only the
	 * first file in the returned vector is used, and an empty vector does nothing.
	 */
	private class doGetMailAttachment extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		protected void onPreExecute() {
			this.mProgress = Utility.createProgressDialog(XEMailViewMailActivity.this,
					XEMailViewMailActivity.this.getString(R.string.xemail_fetchingattachments), true, true);
			this.mProgress.show();
		}

		protected void onPostExecute(NetComResponse result) {
			if (XEMailViewMailActivity.this.mDestroyed) {
				return;
			}
			this.mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				Vector<GarleLiaFile> value = (Vector) result.mResponseObject;
				if (value.size() > 0) {
					GarleLiaFile file = value.elementAt(0);
					FilesUtil.openFile(XEMailViewMailActivity.this, new FilesUtil.FileUtilsListener() {
						@Override
						public void success(boolean cleanupFlag) {
							// The success callback reports whether the opened file should be
							// deleted later; onResume reads this flag.
							XEMailViewMailActivity.this.mCleanupFiles = cleanupFlag;
						}

						@Override
						public void error(String msg) {
							Toast.makeText(XEMailViewMailActivity.this.getChildContext(), msg, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void cancelled() {
						}
					}, file.mPath, file.mFileType, XEMailViewMailActivity.this.getString(R.string.xemail_attachments_title));
				}
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(XEMailViewMailActivity.this, R.string.generic_networkerror, 1).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(XEMailViewMailActivity.this);
			} else if (!result.mResponseText.equals("")) {
				Toast.makeText(XEMailViewMailActivity.this, result.mResponseText, 1).show();
			} else {
				Toast.makeText(XEMailViewMailActivity.this, R.string.xemail_fetchingattachmentsfailed, 1).show();
			}
		}

		@Override
		protected NetComResponse doInBackground(Integer... value) {
			return new NetCom(XEMailViewMailActivity.this).getMailAttachment(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, XEMailViewMailActivity.this.mXEMailDetails.mId, XEMailViewMailActivity.this.mChosenAttsId);
		}
	}

	/**
	 * Loads the attachment metadata for the mail, stores it in mAttachments and rebuilds the list
	 * views.
	 */
	private class doGetMailAttachments extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		protected void onPreExecute() {
			this.mProgress = Utility.createProgressDialog(XEMailViewMailActivity.this,
					XEMailViewMailActivity.this.getString(R.string.xemail_fetchingattachments), true, true);
			this.mProgress.show();
		}

		protected void onPostExecute(NetComResponse result) {
			if (XEMailViewMailActivity.this.mDestroyed) {
				return;
			}
			this.mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				XEMailViewMailActivity.this.mAttachments = (Vector) result.mResponseObject;
				XEMailViewMailActivity.this.updateAttachmentsList();
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(XEMailViewMailActivity.this, R.string.generic_networkerror, 1).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(XEMailViewMailActivity.this);
			} else if (!result.mResponseText.equals("")) {
				Toast.makeText(XEMailViewMailActivity.this, result.mResponseText, 1).show();
			} else {
				Toast.makeText(XEMailViewMailActivity.this, R.string.xemail_fetchingattachmentsfailed, 1).show();
			}
		}

		@Override
		protected NetComResponse doInBackground(Integer... value) {
			return new NetCom(XEMailViewMailActivity.this).getMailAttachments(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, XEMailViewMailActivity.this.mXEMailDetails.mId);
		}
	}

	/**
	 * Sends the user's confirmation for the loaded mail. Success closes the screen, and every
	 * failure except SESSION_OUT re-enables the agree button so the user can retry.
	 */
	private class doSendNeedsConfirmationAnswer extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		protected void onPreExecute() {
			this.mProgress = Utility.createProgressDialog(XEMailViewMailActivity.this,
					XEMailViewMailActivity.this.getString(R.string.generic_loading), true, true);
			this.mProgress.show();
		}

		protected void onPostExecute(NetComResponse result) {
			if (XEMailViewMailActivity.this.mDestroyed) {
				return;
			}
			this.mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				XEMailViewMailActivity.this.finish();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(XEMailViewMailActivity.this);
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(XEMailViewMailActivity.this, R.string.generic_networkerror, 1).show();
				enableConfirmationBtn();
			} else if (!result.mResponseText.equals("")) {
				Toast.makeText(XEMailViewMailActivity.this, result.mResponseText, 1).show();
				enableConfirmationBtn();
			} else {
				Toast.makeText(XEMailViewMailActivity.this, R.string.generic_error, 1).show();
				enableConfirmationBtn();
			}
		}

		@Override
		protected NetComResponse doInBackground(Integer... value) {
			return new NetCom(XEMailViewMailActivity.this).sendNeedsConfirmationAnswer(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, XEMailViewMailActivity.this.mXEMailDetails.mId);
		}
	}

	/**
	 * Handles the delete toolbar item. It asks for confirmation and then starts the inbox or
	 * outgoing delete task based on mInbox.
	 */
	private class ToolBarMenuListener implements OnToolbarMenuItemClickListener {

		@Override
		public void onToolbarMenuItemClick(ToolbarMenuItem item) {
			// The check on mXEMailDetails stops a delete before the mail has loaded, because both
			// delete tasks read its id.
			if (item.getItemId() == TOOLBARMENUITEM_DELETE && XEMailViewMailActivity.this.mXEMailDetails != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(XEMailViewMailActivity.this);
				builder.setMessage(XEMailViewMailActivity.this.getString(R.string.xemail_mark_delete_single_confirm));
				builder.setPositiveButton(XEMailViewMailActivity.this.getString(R.string.generic_ok), (dialog, which) -> {
					if (XEMailViewMailActivity.this.mInbox) {
						new XEMailViewMailActivity.doDeleteInboxMail().executeWithFreshToken(XEMailViewMailActivity.this.getApplicationContext());
					} else {
						new XEMailViewMailActivity.doDeleteOutgoingMail().executeWithFreshToken(XEMailViewMailActivity.this.getApplicationContext());
					}

				});
				builder.setNegativeButton(XEMailViewMailActivity.this.getString(R.string.generic_cancel), (dialog, which) -> {
				});
				builder.show();
			}
		}
	}

	private void disableConfirmationBtn() {
		btnAgreeTerms.setEnabled(false);
	}

	private void enableConfirmationBtn() {
		btnAgreeTerms.setEnabled(true);
	}

	/**
	 * Holds the expand/collapse toggle; doGetEmail shows it only when the receivers line is cut
	 * off.
	 */
	LinearLayout llExpandCollapse;
	private ImageButton ibExpandCollapse;
	/**
	 * Starts true to match the one-line receivers view; the click handler flips it on every tap.
	 */
	private boolean isExpanded = true;
}
