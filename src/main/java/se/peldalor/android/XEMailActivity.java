/*
 * Shows the user's inbox and sent mail in two tab-switched lists, fetched from the server by
 * background tasks that each reload the list they change. Each fetch stores the full server list.
 * filterMail then copies the matching mails into the filtered vectors that the two adapters read,
 * and drops selections that no longer show. An edit mode, toggled from the toolbar, adds a
 * select-all row and checkboxes to both adapters and shows an action button. That button's dialog
 * marks inbox mail read or unread, or deletes the selected mail of the open tab. Users who are not
 * professional must first fetch common permissions in onResume before any list loads, and
 * permissions also decide which toolbar and delete actions appear.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.CommonPermissions;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.Receiver;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.objects.XEMail;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_Search;
import se.peldalor.android.v4_widgets.v4_Tabs;

/**
 * onCreate only wires views and listeners and loads nothing itself; loading starts in onResume,
 * either directly through getData or after the permission fetch succeeds.
 */
public class XEMailActivity extends GarleLiaActivity {

	/**
	 * Ids given to ToolbarMenuItem and matched in ToolBarMenuListener: ADD opens the compose
	 * screen and EDIT toggles edit mode.
	 */
	private final int TOOLBARMENUITEM_ADD = 1;
	private final int TOOLBARMENUITEM_EDIT = 2;

	private ListView mInboxList;
	private ListView mSentList;
	/**
	 * The Org vectors hold the full lists as last returned by the server and are never shown
	 * directly. The Filtered vectors are rebuilt from them by filterMail and are the only lists
	 * the adapters and click listeners index into.
	 */
	private Vector<XEMail> mInboxMailOrg;
	private Vector<XEMail> mInboxMailFiltered;
	private Vector<XEMail> mSentMailOrg;
	private Vector<XEMail> mSentMailFiltered;
	/**
	 * Receivers carried into this screen: either the single send-only target or those handed over
	 * through the shared Data instance in getData. The list is emptied on every tab switch.
	 */
	private Vector<Receiver> mReceivers;
	/**
	 * Stays null until GetCommonPermissions succeeds; a null value for a non-professional user
	 * hides the lists and empties the toolbar.
	 */
	private CommonPermissions mCommonPermission;

	// Send only mail
	private boolean mSendOnly;
	/**
	 * Only read when SendOnly is true, in which case the id is parsed with Integer.valueOf to
	 * build the single receiver.
	 */
	private String mSendToUserId, mSendToUserName;

	/**
	 * NONE is normal browsing; EDIT adds the select-all row and checkboxes to both lists and stops
	 * row clicks from opening mails.
	 */
	private enum EditState
	{
		NONE,
		EDIT
	}

	private EditState mEditState;
	/**
	 * Mails checked in edit mode, one list per tab. They refer to items of the Filtered vectors
	 * and are cleared whenever updateEditState sets NONE.
	 */
	private ArrayList<XEMail> mSelectedInboxMails;
	private ArrayList<XEMail> mSelectedSentMails;

	private InboxEfficientAdapter mInboxAdapter;
	private SentEfficientAdapter mSentAdapter;

	private v4_Search mSearch;
	private v4_Tabs mTabs;
	private v4_ActionButton mEditBtn;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.xemail);
		setChildContext(this);
		setToolbarTitle(getString(R.string.tab_mail));

		Bundle extras = getIntent().getExtras();

		// Init variables
		mCommonPermission = null;
		mEditState = EditState.NONE;
		mSelectedInboxMails = new ArrayList<>();
		mSelectedSentMails = new ArrayList<>();
		mInboxMailOrg = new Vector<>();
		mInboxMailFiltered = new Vector<>();
		mSentMailOrg = new Vector<>();
		mSentMailFiltered = new Vector<>();
		mReceivers = new Vector<>();
		// Each extra falls back to a default when the intent has no extras or lacks the key, so by
		// default the screen opens in the normal two-tab mode with empty target strings.
		mSendOnly = (extras!=null && extras.containsKey("SendOnly") ? extras.getBoolean("SendOnly") : false);
		mSendToUserId = (extras!=null && extras.containsKey("SendToUserId") ? extras.getString("SendToUserId") : "");
		mSendToUserName = (extras!=null && extras.containsKey("SendToUserName") ? extras.getString("SendToUserName") : "");

		// Init the toolbar
		showLeftMenuIcon();
		setOnToolbarMenuItemClickListener(new ToolBarMenuListener());

		// In send-only mode the target user becomes the only receiver, with type 0.
		if (mSendOnly) {
			Receiver receiver = new Receiver();
			receiver.mId = Integer.valueOf(mSendToUserId);
			receiver.mName = mSendToUserName;
			receiver.mType = 0;
			mReceivers.add(receiver);
		}

		// Views
		mSearch = (v4_Search) findViewById(R.id.xemail_search);
		mTabs = (v4_Tabs) findViewById(R.id.xemail_tabs);
		mEditBtn = (v4_ActionButton) findViewById(R.id.xemail_edit_btn);
		mInboxList = (ListView) findViewById(R.id.xemailinboxlist);
		mSentList = (ListView) findViewById(R.id.xemailsentlist);

		mInboxAdapter = new InboxEfficientAdapter(this);
		mSentAdapter = new SentEfficientAdapter(this);
		mInboxList.setAdapter(mInboxAdapter);
		mSentList.setAdapter(mSentAdapter);
		// Clicks are ignored in EDIT state, where row 0 is the select-all row and list positions
		// are one ahead of the filtered vector.
		mInboxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				if (mEditState == EditState.NONE) goToMail(mInboxMailFiltered.get(position).mId);
			}
		});
		mSentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				if (mEditState == EditState.NONE) {
					// Same as goToMail except that Inbox is passed as false.
					Intent myIntent = (mSendOnly ? new Intent(XEMailActivity.this, XEMailViewMailActivity.class) :
							new Intent(getChildContext(), XEMailViewMailActivity.class));
					if (mCommonPermission != null) myIntent.putExtra("CommonPermissions", mCommonPermission);
					myIntent.putExtra("MailId", mSentMailFiltered.get(position).mId);
					myIntent.putExtra("Inbox", false);
					startActivity(myIntent);
				}
			}
		});
		// Builds the action menu from the open tab and the permissions. Tab 1 (inbox) offers mark
		// unread and mark read, delete needs permission, and cancel is always last. For example,
		// on the sent tab with delete allowed the menu is delete, then cancel.
		mEditBtn.setListener(() -> {
			final ArrayList<String> items = new ArrayList<>();
			if (mTabs.getSelectedTabId() == 1) {
				items.add(getString(R.string.xemail_mark_unread));
				items.add(getString(R.string.xemail_mark_read));
			}
			if (Utility.canDeleteMessage(this, mCommonPermission)) items.add(getString(R.string.xemail_mark_delete));
			items.add(getString(R.string.generic_cancel));
			final CharSequence[] theitems = items.toArray(new String[items.size()]);

			AlertDialog.Builder builder = new AlertDialog.Builder(getChildContext());
			builder.setItems(theitems, (dialog, location) -> {
				// Choices are matched by their shown text rather than by index, because the list
				// length depends on the tab and permission. Cancel matches no branch, so picking
				// it only closes the dialog.
				String item = items.get(location);
				if (item.equals(getString(R.string.xemail_mark_unread))) {
					dialog.cancel();
					new setMailIdsAsUnread().executeWithFreshToken(this);
				} else if (item.equals(getString(R.string.xemail_mark_read))) {
					dialog.cancel();
					new setMailIdsAsRead().executeWithFreshToken(this);
				} else if (item.equals(getString(R.string.xemail_mark_delete))) {
					dialog.cancel();
					AlertDialog.Builder alertbox3 = new AlertDialog.Builder(this);
					alertbox3.setCancelable(true);
					alertbox3.setMessage(getString(R.string.xemail_mark_delete_confirm));
					// Deletion runs only after this second confirmation, and the task is chosen by
					// the tab that is open when OK is pressed.
					alertbox3.setPositiveButton(getString(R.string.generic_ok), (arg0, arg1) -> {
						arg0.cancel();
						if (mTabs.getSelectedTabId() == 1) new deleteIncomingMailIds().executeWithFreshToken(this);
						else if (mTabs.getSelectedTabId()  == 2) new deleteOutgoingMailIds().executeWithFreshToken(this);
					});
					alertbox3.setNegativeButton(getString(R.string.generic_cancel), (arg0, arg1) -> arg0.cancel());
					alertbox3.show();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		});

		// Send-only mode hides both lists and the tabs and never calls setup, so no tab listener
		// is installed there.
		if (mSendOnly) {
			mSentList.setVisibility(View.GONE);
			mInboxList.setVisibility(View.GONE);
			mTabs.setVisibility(View.GONE);
		} else {
			ArrayList<v4_Tabs.Tab> tabs = new ArrayList<>();
			tabs.add(new v4_Tabs.Tab(getString(R.string.xemail_inbox), 1));
			tabs.add(new v4_Tabs.Tab(getString(R.string.xemail_sent), 2));
			// Tab 1 is inbox and tab 2 is sent; each switch drops the carried receivers and
			// reloads that list from the server. Only the sent branch resets edit state directly,
			// although both fetch tasks reset it when they succeed.
			mTabs.setup(i -> {
				if (i == 1) {
					// Inbox
					updateToolbarItems();
					clearNewEmailInput();
					new doGetInboxMail().executeWithFreshToken(getApplicationContext());
					mInboxList.setVisibility(View.VISIBLE);
					mSentList.setVisibility(View.GONE);
				} else if (i == 2) {
					// Sent
					updateEditState(EditState.NONE);
					clearNewEmailInput();
					new doGetSentMail().executeWithFreshToken(getApplicationContext());
					mSentList.setVisibility(View.VISIBLE);
					mInboxList.setVisibility(View.GONE);
				}
			}, tabs, 1);
			// Matches the initial selection of tab 1 passed to setup.
			mSentList.setVisibility(View.GONE);
			mInboxList.setVisibility(View.VISIBLE);
		}

		updateToolbarItems();

		// Filtering runs on every text change; the search and clear callbacks do nothing of their
		// own.
		mSearch.setListener(new v4_Search.SearchInputListener() {
			@Override
			public void searchClicked(String text) {}

			@Override
			public void clearClicked() {}

			@Override
			public void textChanged(String text) {
				filterMail();
			}
		});
	}

	/** Is called at startup and when comes back to the page **/
	public void onResume() {
		super.onResume();

		// Non-professional users without fetched permissions see nothing until
		// GetCommonPermissions succeeds, which restores the views and calls getData itself.
		// Otherwise data reloads on every resume.
		if (!Utility.getIsProfessional(this) && mCommonPermission==null) {
			mSearch.setVisibility(View.GONE);
			mTabs.setVisibility(View.GONE);
			mInboxList.setVisibility(View.GONE);
			mSentList.setVisibility(View.GONE);
			new GetCommonPermissions().executeWithFreshToken(this);
		} else {
			getData();
		}
	}

	/**
	 * Loads the visible list, but only while no reply mail is pending in the shared Data instance;
	 * with one pending, nothing is fetched.
	 */
	private void getData() {
		if (Data.getInstance().mReplyEmail==null) {
			// Receivers handed over through Data are copied in and the shared field is set to
			// null, so each handover is used only once.
			if (Data.getInstance().mReceivers!=null) {
				for (int i=0; i<Data.getInstance().mReceivers.size(); i++)
					mReceivers.add(Data.getInstance().mReceivers.elementAt(i));
				Data.getInstance().mReceivers = null;
			}

			getResources();

			if (mInboxList.getVisibility() == View.VISIBLE) {
				// A pushed mail id, where -1 means none, is reset before opening so the same mail
				// does not open again on the next resume. Opening it takes the place of the inbox
				// fetch.
				int mailId = Utility.getPushxeMail(this);
				if (mailId != -1) {
					Utility.setPushxeMail(this, -1);
					goToMail(mailId);
				} else
					new doGetInboxMail().executeWithFreshToken(getApplicationContext());
			} else if (mSentList.getVisibility() == View.VISIBLE)
				new doGetSentMail().executeWithFreshToken(getApplicationContext());
		}
	}

	/**
	 * Because && binds tighter than ||, the toolbar is empty when the user is non-professional
	 * without permissions, or when the selected tab is neither 1 nor 2. Otherwise the edit item
	 * reads cancel in EDIT and change in NONE, and the plus item is added only if sending is
	 * allowed.
	 */
	private void updateToolbarItems() {
		if (!Utility.getIsProfessional(this) && mCommonPermission==null || (mTabs.getSelectedTabId() != 1 && mTabs.getSelectedTabId()  != 2)) setToolbarMenuItems(new ArrayList<>());
		else {
			ArrayList<ToolbarMenuItem> items = new ArrayList<>();

			switch (mEditState) {
				case EDIT:
					items.add(new ToolbarMenuItem(TOOLBARMENUITEM_EDIT, getString(R.string.generic_cancel)));
					break;
				case NONE:
				default:
					items.add(new ToolbarMenuItem(TOOLBARMENUITEM_EDIT, getString(R.string.generic_change)));
					break;
			}
			if (Utility.canSendMessage(this, mCommonPermission)) {
				items.add(new ToolbarMenuItem(TOOLBARMENUITEM_ADD, R.drawable.btn_plus_white));
			}
			setToolbarMenuItems(items);
		}
	}

	/**
	 * Matches the trimmed, lower-cased search text as a substring: inbox mail by sender, date or
	 * subject, and sent mail by receivers, date or subject. For example, "Report " becomes
	 * "report" and keeps a mail with subject "Monthly report". Empty text copies both full lists.
	 */
	private void filterMail() {
		String text = mSearch.getText().trim().toLowerCase();

		mInboxMailFiltered.clear();
		mSentMailFiltered.clear();
		if (TextUtils.isEmpty(text)) {
			mInboxMailFiltered.addAll(mInboxMailOrg);
			mSentMailFiltered.addAll(mSentMailOrg);
		} else {
			for (XEMail message : mInboxMailOrg)
				if (	message.mSender.toLowerCase().contains(text) ||
						message.mDate.toLowerCase().contains(text) ||
						message.mSubject.toLowerCase().contains(text) ) mInboxMailFiltered.add(message);
			for (XEMail message : mSentMailOrg)
				if (	message.mReceivers.toLowerCase().contains(text) ||
						message.mDate.toLowerCase().contains(text) ||
						message.mSubject.toLowerCase().contains(text) ) mSentMailFiltered.add(message);
		}

		// Remove selected, if they don't show in the filtered array
		for (int i=0; i<mSelectedInboxMails.size(); i++) {
			XEMail mail = mSelectedInboxMails.get(i);
			if (!mInboxMailFiltered.contains(mail)) {
				// Stepping back after a removal keeps the loop from skipping the element that slid
				// into index i. For example, removing index 1 of three moves the old index 2 to
				// index 1, which is checked next.
				mSelectedInboxMails.remove(i);
				i--;
			}
		}
		for (int i=0; i<mSelectedSentMails.size(); i++) {
			XEMail mail = mSelectedSentMails.get(i);
			if (!mSentMailFiltered.contains(mail)) {
				mSelectedSentMails.remove(i);
				i--;
			}
		}

		// Both adapters are notified because their row counts and checkbox states depend on the
		// rebuilt lists and selections.
		mInboxAdapter.notifyDataSetChanged();
		mSentAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets the mode and refreshes everything that shows it. The action button is hidden in NONE,
	 * the toolbar edit item changes its label, selections are dropped when the mode becomes NONE,
	 * and both lists redraw to add or remove the select-all row.
	 */
	private void updateEditState(EditState aNewState) {
		mEditState = aNewState;
		mEditBtn.setVisibility(mEditState == EditState.NONE ? View.GONE : View.VISIBLE);
		switch (mEditState) {
			case EDIT:
				mEditBtn.setText(getString(R.string.generic_change));
				break;
			case NONE:
			default:
				mEditBtn.setText("");
				break;
		}
		updateToolbarItems();

		// Clear the selected items if the new state is NONE
		if (mEditState == EditState.NONE) {
			mSelectedInboxMails.clear();
			mSelectedSentMails.clear();
		}

		mInboxAdapter.notifyDataSetChanged();
		mSentAdapter.notifyDataSetChanged();
	}

	/**
	 * Joins mail ids with commas and no trailing comma: ids 12, 15 and 20 give "12,15,20", and an
	 * empty list gives an empty string.
	 */
	private String createMailIdsStr(ArrayList<XEMail> mails) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<mails.size(); i++) {
			sb.append(mails.get(i).mId);
			if (i != mails.size()-1) sb.append(",");
		}
		return sb.toString();
	}

	/**
	 * Called on each tab switch.
	 */
	private void clearNewEmailInput() {
		mReceivers.removeAllElements();
	}

	/**
	 * Opens the viewer for an inbox mail, passing permissions once they are fetched. Used by the
	 * inbox row click and by a pushed mail id in getData.
	 */
	private void goToMail(int mailId) {
		Intent myIntent = (mSendOnly ? new Intent(this, XEMailViewMailActivity.class) :
				new Intent(getChildContext(), XEMailViewMailActivity.class));
		if (mCommonPermission!=null) myIntent.putExtra("CommonPermissions", mCommonPermission);
		myIntent.putExtra("MailId", mailId);
		myIntent.putExtra("Inbox", true);
		startActivity(myIntent);
	}

	/**
	 * In EDIT state the adapter reports one extra row, the select-all row at position 0. getItem
	 * and getItemId return only the position, and getView reads mails straight from
	 * mInboxMailFiltered.
	 */
	private class InboxEfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public InboxEfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return (mEditState == EditState.NONE ? mInboxMailFiltered.size() : mInboxMailFiltered.size()+1);
		}

		public String getItem(int position) {
			return String.valueOf(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.xemail_item, null);

				// Creates a ViewHolder and stores references to the child views
				holder = new ViewHolder();
				holder.mMailRoot = (LinearLayout) convertView.findViewById(R.id.xemail_mail_root);
				holder.mDividerTop = convertView.findViewById(R.id.xemail_divider_top);
				holder.mCheckbox = (CheckBox) convertView.findViewById(R.id.xemail_checkbox);
				holder.mSubject = (BaseTextView) convertView.findViewById(R.id.xemail_item_subject);
				holder.mFirstTextRow = (BaseTextView) convertView.findViewById(R.id.xemail_item_first_text_row);
				holder.mName = (BaseTextView) convertView.findViewById(R.id.xemail_item_name);
				holder.mDate = (BaseTextView) convertView.findViewById(R.id.xemail_item_date);
				holder.mAttachmentsImg = (ImageView) convertView.findViewById(R.id.xemail_item_attachments_img);
				holder.mConfirmedImg = (ImageView) convertView.findViewById(R.id.xemail_item_confirmed_img);
				holder.mForwardedImg = (ImageView) convertView.findViewById(R.id.xemail_item_forwarded_img);
				holder.mAnsweredImg = (ImageView) convertView.findViewById(R.id.xemail_item_answered_img);
				holder.mSelectAllRoot = (LinearLayout) convertView.findViewById(R.id.xemail_select_all_root);
				holder.mSelectAllCheckbox = (CheckBox) convertView.findViewById(R.id.xemail_select_all_checkbox);

				// Store the holder on the view
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the child views
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row may have shown either kind before, so both parts are hidden and the
			// needed one is shown again.
			holder.mSelectAllRoot.setVisibility(View.GONE);
			holder.mMailRoot.setVisibility(View.GONE);

			if (mEditState != EditState.NONE && position==0) {
				holder.mSelectAllRoot.setVisibility(View.VISIBLE);

				// The listener is removed before setChecked so that restoring the state on a
				// recycled row does not fire the old listener and change the selection.
				holder.mSelectAllCheckbox.setOnCheckedChangeListener(null);
				// Shown checked when every filtered mail is selected; for example, 4 of 4 selected
				// is checked and 3 of 4 is not.
				holder.mSelectAllCheckbox.setChecked(mSelectedInboxMails.size() == mInboxMailFiltered.size());
				holder.mSelectAllCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(final CompoundButton compoundButton, final boolean aIsChecked) {
						// Checking selects all filtered mails and unchecking selects none; the
						// redraw updates every row's checkbox.
						mSelectedInboxMails.clear();
						if (aIsChecked) mSelectedInboxMails.addAll(mInboxMailFiltered);
						notifyDataSetChanged();
					}
				});
			} else {
				holder.mMailRoot.setVisibility(View.VISIBLE);

				// Shifts past the select-all row, so in EDIT list position 3 reads mail index 2.
				if (mEditState != EditState.NONE) position--;

				// The first mail gets no top divider.
				holder.mDividerTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

				final XEMail mail = (XEMail) mInboxMailFiltered.elementAt(position);

				holder.mCheckbox.setVisibility(mEditState == EditState.NONE ? View.GONE : View.VISIBLE);
				holder.mCheckbox.setOnCheckedChangeListener(null);
				holder.mCheckbox.setChecked(mSelectedInboxMails.contains(mail));
				holder.mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(final CompoundButton compoundButton, final boolean aIsChecked) {
						// Removing first and re-adding only when checked keeps a mail in the
						// selection at most once.
						mSelectedInboxMails.remove(mail);
						if (aIsChecked) mSelectedInboxMails.add(mail);
						notifyDataSetChanged();
					}
				});
				holder.mSubject.setText(mail.mSubject);
				holder.mFirstTextRow.setText(mail.mFirstTextRow);
				holder.mName.setText(mail.mSender);
				holder.mDate.setText(DateUtil.lDateTimeFromDateStr(XEMailActivity.this, mail.mDate));

				// An empty read value marks the mail as unread, shown with a bold name and date.
				if (mail.mRead.equals("")) {
					holder.mName.setTypeface(null, Typeface.BOLD);
					holder.mDate.setTypeface(null, Typeface.BOLD);
				} else {
					holder.mName.setTypeface(null, Typeface.NORMAL);
					holder.mDate.setTypeface(null, Typeface.NORMAL);
				}
				// The forward and answer icons appear when the matching date is set.
				holder.mForwardedImg.setVisibility(mail.mForwardDate == null ? View.GONE : View.VISIBLE);
				holder.mAnsweredImg.setVisibility(mail.mAnswerDate == null ? View.GONE : View.VISIBLE);
				holder.mAttachmentsImg.setVisibility(mail.mAtts ? View.VISIBLE : View.GONE);
				// Mail that asks for confirmation shows the same icon, tinted green once confirmed
				// and red while not.
				if (mail.mNeedConfirmation) {
					holder.mConfirmedImg.setVisibility(View.VISIBLE);
					if (mail.mIsConfirmed) {
						holder.mConfirmedImg.setImageDrawable(ContextCompat.getDrawable(XEMailActivity.this, R.drawable.checkbox_square_checked_black_new_large));
						holder.mConfirmedImg.setColorFilter(ContextCompat.getColor(XEMailActivity.this, R.color.v4_status_green));
					} else {
						holder.mConfirmedImg.setImageDrawable(ContextCompat.getDrawable(XEMailActivity.this, R.drawable.checkbox_square_checked_black_new_large));
						holder.mConfirmedImg.setColorFilter(ContextCompat.getColor(XEMailActivity.this, R.color.v4_status_red));
					}
				} else
					holder.mConfirmedImg.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Cached child views of one row layout, shared by the mail part and the select-all part.
		 */
		private class ViewHolder {
			LinearLayout mMailRoot, mSelectAllRoot;
			View mDividerTop;
			CheckBox mCheckbox, mSelectAllCheckbox;
			ImageView mAttachmentsImg, mConfirmedImg, mForwardedImg, mAnsweredImg;
			BaseTextView mSubject, mFirstTextRow, mName, mDate;
		}
	}

	/**
	 * Uses the same row layout and edit-mode scheme as the inbox adapter, over mSentMailFiltered
	 * and mSelectedSentMails. Among the row marks, only the attachment icon is set here.
	 */
	private class SentEfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SentEfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return (mEditState == EditState.NONE ? mSentMailFiltered.size() : mSentMailFiltered.size()+1);
		}

		public String getItem(int position) {
			return String.valueOf(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.xemail_item, null);

				// Creates a ViewHolder and stores references to the child views
				holder = new ViewHolder();
				holder.mMailRoot = (LinearLayout) convertView.findViewById(R.id.xemail_mail_root);
				holder.mDividerTop = convertView.findViewById(R.id.xemail_divider_top);
				holder.mCheckbox = (CheckBox) convertView.findViewById(R.id.xemail_checkbox);
				holder.mSubject = (BaseTextView) convertView.findViewById(R.id.xemail_item_subject);
				holder.mFirstTextRow = (BaseTextView) convertView.findViewById(R.id.xemail_item_first_text_row);
				holder.mName = (BaseTextView) convertView.findViewById(R.id.xemail_item_name);
				holder.mDate = (BaseTextView) convertView.findViewById(R.id.xemail_item_date);
				holder.mAttachmentsImg = (ImageView) convertView.findViewById(R.id.xemail_item_attachments_img);
				holder.mSelectAllRoot = (LinearLayout) convertView.findViewById(R.id.xemail_select_all_root);
				holder.mSelectAllCheckbox = (CheckBox) convertView.findViewById(R.id.xemail_select_all_checkbox);

				// Store the holder on the view
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the child views
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mSelectAllRoot.setVisibility(View.GONE);
			holder.mMailRoot.setVisibility(View.GONE);

			if (mEditState != EditState.NONE && position==0) {
				holder.mSelectAllRoot.setVisibility(View.VISIBLE);

				holder.mSelectAllCheckbox.setOnCheckedChangeListener(null);
				// Checked when all filtered sent mails are selected.
				holder.mSelectAllCheckbox.setChecked(mSelectedSentMails.size() == mSentMailFiltered.size());
				holder.mSelectAllCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(final CompoundButton compoundButton, final boolean aIsChecked) {
						mSelectedSentMails.clear();
						if (aIsChecked) mSelectedSentMails.addAll(mSentMailFiltered);
						notifyDataSetChanged();
					}
				});
			} else {
				holder.mMailRoot.setVisibility(View.VISIBLE);

				// Same one-row shift past the select-all row as in the inbox list.
				if (mEditState != EditState.NONE) position--;

				holder.mDividerTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

				final XEMail mail = (XEMail) mSentMailFiltered.elementAt(position);

				holder.mCheckbox.setVisibility(mEditState == EditState.NONE ? View.GONE : View.VISIBLE);
				holder.mCheckbox.setOnCheckedChangeListener(null);
				holder.mCheckbox.setChecked(mSelectedSentMails.contains(mail));
				holder.mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(final CompoundButton compoundButton, final boolean aIsChecked) {
						mSelectedSentMails.remove(mail);
						if (aIsChecked) mSelectedSentMails.add(mail);
						notifyDataSetChanged();
					}
				});
				holder.mSubject.setText(mail.mSubject);
				holder.mFirstTextRow.setText(mail.mFirstTextRow);
				// Sent rows show the receivers where inbox rows show the sender.
				holder.mName.setText(mail.mReceivers);
				holder.mDate.setText(DateUtil.lDateTimeFromDateStr(XEMailActivity.this, mail.mDate));
				holder.mAttachmentsImg.setVisibility(mail.mAtts ? View.VISIBLE : View.GONE);
			}

			return convertView;
		}

		private class ViewHolder {
			LinearLayout mMailRoot, mSelectAllRoot;
			View mDividerTop;
			CheckBox mCheckbox, mSelectAllCheckbox;
			ImageView mAttachmentsImg;
			BaseTextView mSubject, mFirstTextRow, mName, mDate;
		}
	}

	/**
	 * Fetches the user's common permissions behind a progress dialog. On success it stores them,
	 * shows search and tabs, shows the list of the selected tab and loads data through getData.
	 */
	private class GetCommonPermissions extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(XEMailActivity.this, false, false);
			mProgress.show();
		}

		protected NetComResponse doInBackground(Integer... none) {
			// Without a logged-in user no request is made, and an empty response goes to
			// onPostExecute.
			if (Data.getInstance().mUser==null) return new NetComResponse();
			NetCom netCom = new NetCom(XEMailActivity.this);
			return netCom.getCommonPermissions(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
		}

		protected void onPostExecute(NetComResponse netComResponse) {
			// Returns early once the activity is destroyed, before touching the progress dialog or
			// any view.
			if (mDestroyed) return;

			mProgress.dismiss();

			if (netComResponse.mResponse== NetComResponse.NetComEnum.SUCCESS) {
				mCommonPermission = (CommonPermissions) netComResponse.mResponseObject;
				mSearch.setVisibility(View.VISIBLE);
				mTabs.setVisibility(View.VISIBLE);
				mInboxList.setVisibility(mTabs.getSelectedTabId() == 1 ? View.VISIBLE : View.GONE);
				mSentList.setVisibility(mTabs.getSelectedTabId() == 2 ? View.VISIBLE : View.GONE);

				getData();
			} else if (!netComResponse.mResponseText.equals("")) {
				Toast.makeText(XEMailActivity.this, netComResponse.mResponseText, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(XEMailActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(XEMailActivity.this);
			} else {
				Toast.makeText(XEMailActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Fetches the inbox for the current user. On success it leaves edit mode, replaces the full
	 * inbox list and refilters.
	 */
	private class doGetInboxMail extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			// Show the progress dialog
			mProgress = (mSendOnly
					? Utility.createProgressDialog(XEMailActivity.this, false, false)
					: Utility.createProgressDialog(XEMailActivity.this, false, false));
			// A failure to show the dialog is printed and the fetch goes on.
			try {
				mProgress.show();
			} catch (Exception e) { e.printStackTrace(); }
		}

		@Override
		protected NetComResponse doInBackground(Integer... none) {

			// Creates the netcom object and get response
			NetCom netCom = new NetCom(XEMailActivity.this);
			return netCom.getInboxMail(	Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
		}

		@Override
		protected void onPostExecute(NetComResponse netComResponse) {
			if (mDestroyed) return;

			// Close the progress dialog
			mProgress.dismiss();

			// Parse
			if (netComResponse.mResponse== NetComResponse.NetComEnum.SUCCESS) {
				// Leaving edit mode first clears the selections, which refer to mails of the list
				// about to be replaced.
				updateEditState(EditState.NONE);
				mInboxMailOrg = (Vector<XEMail>)netComResponse.mResponseObject;
				filterMail();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				if (mSendOnly) Toast.makeText(XEMailActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show(); 
				else Toast.makeText(XEMailActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(XEMailActivity.this);
			} else if (!netComResponse.mResponseText.equals("")) {
				if (mSendOnly) Toast.makeText(XEMailActivity.this, netComResponse.mResponseText, Toast.LENGTH_LONG).show();
				else Toast.makeText(XEMailActivity.this, netComResponse.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				if (mSendOnly) Toast.makeText(XEMailActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
				else Toast.makeText(XEMailActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sent-mail counterpart of doGetInboxMail: on success it resets edit state, replaces
	 * mSentMailOrg and refilters.
	 */
	private class doGetSentMail extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			// Show the progress dialog
			mProgress = (mSendOnly
				? Utility.createProgressDialog(XEMailActivity.this, false, false)
				: Utility.createProgressDialog(XEMailActivity.this, false, false));
			try {
				mProgress.show();
			} catch (Exception e) { }
		}

		@Override
		protected NetComResponse doInBackground(Integer... none) {

			// Creates the netcom object and get response
			NetCom netCom = new NetCom(XEMailActivity.this);
			return netCom.getSentMail(	Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
		}

		@Override
		protected void onPostExecute(NetComResponse netComResponse) {
			if (mDestroyed) return;

			// Close the progress dialog
			mProgress.dismiss();

			// Parse
			if (netComResponse.mResponse== NetComResponse.NetComEnum.SUCCESS) {
				updateEditState(EditState.NONE);
				mSentMailOrg = (Vector<XEMail>)netComResponse.mResponseObject;
				filterMail();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				// Outside send-only mode these toasts use the child context; in send-only mode
				// they use the activity itself.
				if (mSendOnly) Toast.makeText(XEMailActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
				else Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(XEMailActivity.this);
			} else if (!netComResponse.mResponseText.equals("")) {
				if (mSendOnly) Toast.makeText(XEMailActivity.this, netComResponse.mResponseText, Toast.LENGTH_LONG).show();
				else Toast.makeText(getChildContext(), netComResponse.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				if (mSendOnly) Toast.makeText(XEMailActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
				else Toast.makeText(getChildContext(), R.string.generic_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sends the selected inbox mail ids to be marked unread, then reloads the inbox on success,
	 * which also ends edit mode. The ids are read in doInBackground, so they come from the
	 * selection at that moment.
	 */
	private class setMailIdsAsUnread extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(XEMailActivity.this, false, false);
			mProgress.show();
		}

		protected NetComResponse doInBackground(Integer... none) {
			NetCom netCom = new NetCom(XEMailActivity.this);
			return netCom.setMailIdsAsUnread(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, createMailIdsStr(mSelectedInboxMails));
		}

		protected void onPostExecute(NetComResponse netComResponse) {
			if (mDestroyed) return;

			mProgress.dismiss();

			if (netComResponse.mResponse== NetComResponse.NetComEnum.SUCCESS) {
				new doGetInboxMail().executeWithFreshToken(XEMailActivity.this);
			} else if (!netComResponse.mResponseText.equals("")) {
				Toast.makeText(XEMailActivity.this, netComResponse.mResponseText, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(XEMailActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(XEMailActivity.this);
			} else {
				Toast.makeText(XEMailActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Read counterpart of setMailIdsAsUnread, with the same inbox selection, error order and
	 * reload.
	 */
	private class setMailIdsAsRead extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(XEMailActivity.this, false, false);
			mProgress.show();
		}

		protected NetComResponse doInBackground(Integer... none) {
			NetCom netCom = new NetCom(XEMailActivity.this);
			return netCom.setMailIdsAsRead(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, createMailIdsStr(mSelectedInboxMails));
		}

		protected void onPostExecute(NetComResponse netComResponse) {
			if (mDestroyed) return;

			mProgress.dismiss();

			if (netComResponse.mResponse== NetComResponse.NetComEnum.SUCCESS) {
				new doGetInboxMail().executeWithFreshToken(XEMailActivity.this);
			} else if (!netComResponse.mResponseText.equals("")) {
				Toast.makeText(XEMailActivity.this, netComResponse.mResponseText, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(XEMailActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(XEMailActivity.this);
			} else {
				Toast.makeText(XEMailActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Deletes the selected inbox mails and reloads the inbox on success.
	 */
	private class deleteIncomingMailIds extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(XEMailActivity.this, false, false);
			mProgress.show();
		}

		protected NetComResponse doInBackground(Integer... none) {
			NetCom netCom = new NetCom(XEMailActivity.this);
			return netCom.deleteIncomingMailIds(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, createMailIdsStr(mSelectedInboxMails));
		}

		protected void onPostExecute(NetComResponse netComResponse) {
			if (mDestroyed) return;

			mProgress.dismiss();

			if (netComResponse.mResponse== NetComResponse.NetComEnum.SUCCESS) {
				new doGetInboxMail().executeWithFreshToken(XEMailActivity.this);
			} else if (!netComResponse.mResponseText.equals("")) {
				Toast.makeText(XEMailActivity.this, netComResponse.mResponseText, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(XEMailActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(XEMailActivity.this);
			} else {
				Toast.makeText(XEMailActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Deletes the selected sent mails, using the sent selection, and reloads the sent list on
	 * success.
	 */
	private class deleteOutgoingMailIds extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(XEMailActivity.this, false, false);
			mProgress.show();
		}

		protected NetComResponse doInBackground(Integer... none) {
			NetCom netCom = new NetCom(XEMailActivity.this);
			return netCom.deleteOutgoingMailIds(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, createMailIdsStr(mSelectedSentMails));
		}

		protected void onPostExecute(NetComResponse netComResponse) {
			if (mDestroyed) return;

			mProgress.dismiss();

			if (netComResponse.mResponse== NetComResponse.NetComEnum.SUCCESS) {
				new doGetSentMail().executeWithFreshToken(XEMailActivity.this);
			} else if (!netComResponse.mResponseText.equals("")) {
				Toast.makeText(XEMailActivity.this, netComResponse.mResponseText, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(XEMailActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
			} else if (netComResponse.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(XEMailActivity.this);
			} else {
				Toast.makeText(XEMailActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Add opens the compose screen with SendOnly set to true; edit toggles between NONE and EDIT
	 * through updateEditState.
	 */
	private class ToolBarMenuListener implements OnToolbarMenuItemClickListener {
		@Override
		public void onToolbarMenuItemClick(ToolbarMenuItem item) {
			if (item.getItemId() == TOOLBARMENUITEM_ADD) {
				Intent myIntent = new Intent(XEMailActivity.this, ComposeMailActivity.class);
				myIntent.putExtra("SendOnly", true);
				XEMailActivity.this.startActivity(myIntent);
			} else if (item.getItemId() == TOOLBARMENUITEM_EDIT) {
				EditState newState = EditState.NONE;
				switch (mEditState) {
					case EDIT: newState = EditState.NONE; break;
					case NONE: newState = EditState.EDIT; break;
					default: newState = EditState.NONE;
				}
				updateEditState(newState);
			}
		}
	}
}
