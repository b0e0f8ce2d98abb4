/*
 * Lets an employee, or an admin acting for one, create, edit and delete availability interest
 * requests, switching between a new-request form and a list of sent requests via two tabs. The
 * same form serves new and edited requests: mInterestRequestId is 0 for a new one and the server
 * id otherwise, and doSaveNewInterestRequest sends whichever applies. Each network call runs in an
 * AsyncTaskWithFreshToken subclass that shows a progress dialog, calls NetCom, then updates the
 * shared fields (mRequests, mSelected, mChosenSentRequest) and the visible layout. The toolbar
 * items, delete mode and checkbox selection are kept in step by setMode and
 * updateToolbarMenuItems, which run after each layout switch.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.Pickers.DeviceTimePicker;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.Request;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_Tabs;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class InterestRequestsActivity extends GarleLiaActivity {
	/* Intent extras
	 * 
	 * Defines.WEEK_DAY_CALENDER(Serializable) The date a new request starts on
	 * Default value: now
	 * 
	 * EmployeeId(int) the employee the requests belong to
	 * Default value: the logged in employee
	 * 
	 * IsAdmin(boolean) determines if the user should see as admin
	 * Default value: false
	 * 
	 * InterestRequestId(int) request id of request to be shown
	 * Default value: 0 (shows a new request)
	 */

	private Vector<Request> mRequests;
	private ListView mSentRequests;
	private LinearLayout mCreateNewLayout, mSentLayout, mDeleteLayout;
	private v4_UserInput mFromDateText, mToDateText, mFromTimeText, mToTimeText, mNote;
	private v4_ActionButton mSendNewAvailableReqBtn, mSendNewNotAvailableReqBtn, mSendEditAvailableReqBtn, mSendEditNotAvailableReqBtn, mDeleteBtn, mCancelButton;
	/**
	 * Requests ticked in delete mode. It is also the work queue that doDeleteInterestRequest
	 * empties from the front, one server call at a time.
	 */
	private Vector<Request> mSelected;
	/**
	 * Request shown in the edit form. It is set from a list tap or from the single-request fetch,
	 * and read by showEditRequest.
	 */
	private Request mChosenSentRequest;
	/**
	 * True while a request opened from the sent list is shown in the form. Back and the save and
	 * delete tasks use it to return to the list instead of closing the activity.
	 */
	private boolean mEditRequestFromSentList;
	private EfficientAdapter mAdapter;
	/**
	 * Calendars behind the four date and time fields. The pickers change them in place, and
	 * updateFromDateTime and updateToDateTime copy them into the text fields.
	 */
	GregorianCalendar mFromDate, mToDate;
	private GregorianCalendar mFromWeekDay; //default date for new requests
	/**
	 * Set by performSave just before the save task starts, which sends it as the available or
	 * not-available flag.
	 */
	private boolean mSendAvailable;
	private boolean mIsAdmin = false;
	/**
	 * Falls back to the logged-in employee when the intent has no EmployeeId.
	 */
	private int mEmployeeId = 0;
	/**
	 * Admins send group 0; other users send their own employee group with every request call.
	 */
	private int mEmployeeGroupId = 0;
	/**
	 * 0 means the form holds a new request. showEditRequest sets it to the chosen request id, and
	 * setNewDefaultValues resets it to 0. Both the save and the single-delete calls send it.
	 */
	private int mInterestRequestId;
	/**
	 * True only when the intent named a request to open. After a save or delete the activity then
	 * finishes instead of showing the list.
	 */
	private boolean mEditingRequest;
	/**
	 * Starts as null. Every check compares against DELETE, so null behaves like VIEW.
	 */
	private ModeEnum mModeCurrent;
	private v4_Tabs mTabs;
	/**
	 * Ids that ToolBarMenuListener matches against the items built in updateToolbarMenuItems.
	 */
	private final int TOOLBARMENUITEM_EDIT = 1;
	private final int TOOLBARMENUITEM_DELETE = 2;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.interestrequests);
		setChildContext(this);
		setToolbarTitle(getString(R.string.requestavailability_title));
		setOnToolbarMenuItemClickListener(new ToolBarMenuListener());

		Bundle extras = getIntent().getExtras();

		this.mEditRequestFromSentList = false;
		this.mRequests = new Vector<Request>();
		this.mSelected = new Vector<Request>();
		this.mChosenSentRequest = null;
		this.mSendAvailable = false;
		GregorianCalendar standardFromWeekDay = new GregorianCalendar();
		// Each extra falls back to a default when the bundle is missing or lacks the key, as
		// listed in the comment above.
		this.mFromWeekDay = extras != null && extras.containsKey(Defines.WEEK_DAY_CALENDER) ? 
				(GregorianCalendar) extras.getSerializable(Defines.WEEK_DAY_CALENDER) : standardFromWeekDay;
		this.mIsAdmin = extras != null && extras.containsKey("IsAdmin") ? extras.getBoolean("IsAdmin") : false;
		this.mEmployeeId = extras != null && extras.containsKey("EmployeeId") ? extras.getInt("EmployeeId") : Data.getInstance().mEmployee.mEmployeeId;
		// Reads the employee group only for non-admins, and only when the global employee object
		// exists.
		this.mEmployeeGroupId = this.mIsAdmin ? 0 : (Data.getInstance().mEmployee != null ? Data.getInstance().mEmployee.mEmployeeGroupId : 0);
		int interestRequestId = extras != null && extras.containsKey("InterestRequestId") ? extras.getInt("InterestRequestId") : 0;
		// The local request id is only compared with 0 here and below. mInterestRequestId is
		// filled later, once the fetched request reaches showEditRequest.
		this.mEditingRequest = interestRequestId != 0;

		this.mTabs = ((v4_Tabs)(this.findViewById(R.id.interest_request_tabs)));
		this.mNote = ((v4_UserInput)(this.findViewById(R.id.newrequest_note)));
		this.mCreateNewLayout = ((LinearLayout)(this.findViewById(R.id.newrequest_layout)));
		this.mSentLayout = ((LinearLayout)(this.findViewById(R.id.sentrequests_layout)));
		this.mFromDateText = ((v4_UserInput)(this.findViewById(R.id.newrequest_fromdate_date)));
		this.mToDateText = ((v4_UserInput)(this.findViewById(R.id.newrequest_todate_date)));
		this.mFromTimeText = ((v4_UserInput)(this.findViewById(R.id.newrequest_fromtime_time)));
		this.mToTimeText = ((v4_UserInput)(this.findViewById(R.id.newrequest_totime_time)));
		this.mDeleteBtn = ((v4_ActionButton)(this.findViewById(R.id.sentreq_deletebtn)));
		this.mCancelButton = ((v4_ActionButton)(this.findViewById(R.id.sentreq_cancelbtn)));
		this.mDeleteLayout = ((LinearLayout)(this.findViewById(R.id.sentreq_deletelayout)));
		mSendNewAvailableReqBtn = (v4_ActionButton) this.findViewById(R.id.newrequest_sendavailable);
		mSendNewNotAvailableReqBtn = (v4_ActionButton) this.findViewById(R.id.newrequest_sendnotavailable);
		mSendEditAvailableReqBtn = (v4_ActionButton) this.findViewById(R.id.editrequest_sendavailable);
		mSendEditNotAvailableReqBtn = (v4_ActionButton) this.findViewById(R.id.editrequest_sendnotavailable);

		// The form starts visible and the sent list hidden, matching the tab selected as 1 in
		// mTabs.setup below.
		this.mCreateNewLayout.setVisibility(View.VISIBLE);
		this.mSentLayout.setVisibility(View.GONE);

		this.mAdapter = new EfficientAdapter(this);
		this.mSentRequests = ((ListView)(this.findViewById(R.id.sentreqlist)));
		this.mSentRequests.setDrawingCacheEnabled(false);
		this.mSentRequests.setAdapter(this.mAdapter);

		// The four date and time listeners below read mFromDate and mToDate directly. They
		// therefore need showNewRequest or showEditRequest to have created those calendars before
		// a field is tapped.
		mFromDateText.setListener(new v4_UserInput.TextInputListener() {
			@Override
			public void showOptions() {
				int year = mFromDate.get(Calendar.YEAR);
				int month = mFromDate.get(Calendar.MONTH);
				int day = mFromDate.get(Calendar.DAY_OF_MONTH);
				new DeviceDatePicker(InterestRequestsActivity.this, new DeviceDatePicker.OnDateSetListener() {
					@Override
					public void onDateSet(int year, int month, int day) {
						// Picking a from date moves the to date to the same day and keeps both
						// times. For example, choosing the 12th with 08:00–17:00 gives 12th 08:00
						// to 12th 17:00.
						mFromDate.set(Calendar.YEAR,year);
						mFromDate.set(Calendar.MONTH, month);
						mFromDate.set(Calendar.DAY_OF_MONTH, day);

						mToDate.set(Calendar.YEAR,year);
						mToDate.set(Calendar.MONTH, month);
						mToDate.set(Calendar.DAY_OF_MONTH, day);
						updateFromDateTime();
						updateToDateTime();
					}
				}, year, month, day).show();
			}
		});

		mToDateText.setListener(new v4_UserInput.TextInputListener() {
			@Override
			public void showOptions() {
				int year = mToDate.get(Calendar.YEAR);
				int month = mToDate.get(Calendar.MONTH);
				int day = mToDate.get(Calendar.DAY_OF_MONTH);
				new DeviceDatePicker(InterestRequestsActivity.this, new DeviceDatePicker.OnDateSetListener() {
					@Override
					public void onDateSet(int year, int month, int day) {
						mToDate.set(Calendar.YEAR,year);
						mToDate.set(Calendar.MONTH, month);
						mToDate.set(Calendar.DAY_OF_MONTH, day);
						updateToDateTime();
					}
				}, year, month, day).show();
			}
		});

		mFromTimeText.setListener(new v4_UserInput.TextInputListener() {
			@Override
			public void showOptions() {
				// Only the hour and minute change, so the date chosen earlier on the same calendar
				// is kept.
				final int hour = mFromDate.get(Calendar.HOUR_OF_DAY);
				final int minute = mFromDate.get(Calendar.MINUTE);
				new DeviceTimePicker(InterestRequestsActivity.this, new DeviceTimePicker.OnTimeSetListener() {
					@Override
					public void onTimeSet(int hourOfDay, int minute) {
						//set new time on calendar
						mFromDate.set(GregorianCalendar.HOUR_OF_DAY,hourOfDay);
						mFromDate.set(GregorianCalendar.MINUTE, minute);
						//update text
						updateFromDateTime();
					}
				}, hour, minute).show();
			}
		});

		mToTimeText.setListener(new v4_UserInput.TextInputListener() {
			@Override
			public void showOptions() {
				final int hour = mToDate.get(Calendar.HOUR_OF_DAY);
				final int minute = mToDate.get(Calendar.MINUTE);
				new DeviceTimePicker(InterestRequestsActivity.this, new DeviceTimePicker.OnTimeSetListener() {
					@Override
					public void onTimeSet(int hourOfDay, int minute) {
						//set new time on calendar
						mToDate.set(GregorianCalendar.HOUR_OF_DAY,hourOfDay);
						mToDate.set(GregorianCalendar.MINUTE, minute);
						//update text
						updateToDateTime();
					}
				}, hour, minute).show();
			}
		});

		// Admins must enter a note before sending. On an empty trimmed note the field is marked as
		// an error and nothing is sent. The other three send buttons repeat this check.
		mSendNewAvailableReqBtn.setListener(new v4_ActionButton.ButtonClickListener() {
			@Override
			public void onClick() {
				if(mIsAdmin && TextUtils.isEmpty(mNote.getTextTrimmed())) {
					Toast.makeText(InterestRequestsActivity.this, getString(R.string.generic_field_input_field_missing_data), Toast.LENGTH_SHORT).show();
					mNote.setError(true);
				}
				else {
					// New and edit buttons both go through performSave. Whether the server creates
					// or updates depends only on mInterestRequestId.
					performSave(true);
				}
			}
		});

		mSendNewNotAvailableReqBtn.setListener(new v4_ActionButton.ButtonClickListener() {
			@Override
			public void onClick() {
				if(mIsAdmin && TextUtils.isEmpty(mNote.getTextTrimmed())) {
					Toast.makeText(InterestRequestsActivity.this, getString(R.string.generic_field_input_field_missing_data), Toast.LENGTH_SHORT).show();
					mNote.setError(true);
				}
				else {
					performSave(false);
				}
			}
		});
		mCancelButton.setListener(new v4_ActionButton.ButtonClickListener(){
			@Override
			public void onClick() {
				// Cancel clears the selection before leaving delete mode, so no ticks remain when
				// delete mode is entered again.
				mSelected = new Vector<Request>();
				setMode(ModeEnum.VIEW);
				updateToolbarMenuItems();
			}
		});
		// Starts the chained deletion of mSelected. Each finished task removes the first entry and
		// starts the next until the vector is empty.
		mDeleteBtn.setListener(new v4_ActionButton.ButtonClickListener() {
			@Override
			public void onClick() {
				//delete selected
				if (mSelected.size() > 0) {
					//do delete of owned requests
					new doDeleteInterestRequest(false).executeWithFreshToken(getApplicationContext());
				} else {
					Toast.makeText(InterestRequestsActivity.this, getString(R.string.requestinterest_nothingselected), Toast.LENGTH_LONG).show();
				}
			}
		});
		mSentRequests.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long idInItem) {
				// In delete mode a tap toggles the row's selection, but read-only rows cannot be
				// selected. notifyDataSetChanged redraws the checkbox state.
				if (mModeCurrent == ModeEnum.DELETE) {
					Request r = InterestRequestsActivity.this.mAdapter.getItem(position);
					if (r != null && !r.mReadOnly) {
						if (mSelected.contains(r)) {
							mSelected.remove(r);
						} else {
							mSelected.add(r);
						}
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// In view mode the list position indexes mRequests directly. The full request
					// is then fetched again before the form shows it.
					mChosenSentRequest = mRequests.elementAt(position);
					//open request for editing. Only not-readonly ones are able to be opened
					if (!mChosenSentRequest.mReadOnly) {
						mEditRequestFromSentList = true;
						new DoGetInterestRequest(mChosenSentRequest.mId).executeWithFreshToken(getApplicationContext());
					}
				}
			}
		});
		mSendEditAvailableReqBtn.setListener(new v4_ActionButton.ButtonClickListener() {
			@Override
			public void onClick() {
				if(mIsAdmin && TextUtils.isEmpty(mNote.getTextTrimmed())) {
					Toast.makeText(InterestRequestsActivity.this, getString(R.string.generic_field_input_field_missing_data), Toast.LENGTH_SHORT).show();
					mNote.setError(true);
				}
				else {
					performSave(true);
				}
			}
		});
		mSendEditNotAvailableReqBtn.setListener(new v4_ActionButton.ButtonClickListener() {
			@Override
			public void onClick() {
				if(mIsAdmin && TextUtils.isEmpty(mNote.getTextTrimmed())) {
					Toast.makeText(InterestRequestsActivity.this, getString(R.string.generic_field_input_field_missing_data), Toast.LENGTH_SHORT).show();
					mNote.setError(true);
				}
				else {
					performSave(false);
				}
			}
		});

		// Tab ids 1 and 2 are the values tabClicked and updateToolbarMenuItems test for.
		ArrayList<v4_Tabs.Tab> tabs = new ArrayList<v4_Tabs.Tab>();
		tabs.add(new v4_Tabs.Tab(getString(R.string.requestinterest_createnew), 1));
		tabs.add(new v4_Tabs.Tab(getString(R.string.generic_sent_previously), 2));
		mTabs.setup(new v4_Tabs.TabsListener() {
			@Override
			public void tabClicked(int tabId) {
				if (tabId == 1) {
					showNewRequest();
				} else {
					if(tabId == 2) {
						showSentRequests();
						// Opening the list keeps an active delete mode. Otherwise it forces VIEW,
						// which also turns the initial null mode into VIEW. The list is reloaded
						// every time the tab is chosen.
						if(mModeCurrent != ModeEnum.DELETE) {
							setMode(ModeEnum.VIEW);
							updateToolbarMenuItems();
						}
						new doGetInterestRequests().executeWithFreshToken(getApplicationContext());
					}
				}
			}
		}, tabs, 1);

		if (interestRequestId != 0) {
			//interest request is opened, retrieve
			new DoGetInterestRequest(interestRequestId).executeWithFreshToken(getApplicationContext());
			// Runs before the fetch returns, while mChosenSentRequest is still null. The form is
			// therefore shown blank with its send buttons hidden until DoGetInterestRequest calls
			// showEditRequest again with the result.
			showEditRequest();
		}
		else if(mIsAdmin) {
			// An admin creating a new request sees only the form. Without tabs,
			// updateToolbarMenuItems never shows list actions.
			mTabs.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		// Reloads the list when the activity comes back to the foreground while the sent list is
		// visible, so edits made elsewhere appear.
		if (this.mSentLayout.getVisibility() == View.VISIBLE) {
			new doGetInterestRequests().executeWithFreshToken(getApplicationContext());
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back from a request opened out of the sent list returns to the list instead of
			// leaving the activity. Any other Back is handled as usual.
			if (this.mEditRequestFromSentList) {
				this.mEditRequestFromSentList = false;
				showSentRequests();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void performSave(boolean available) {
		// The flag is stored in a field because the save task takes no arguments and reads it in
		// doInBackground.
		this.mSendAvailable = available;
		new doSaveNewInterestRequest().executeWithFreshToken(getApplicationContext());
	}

	/**
	 * Updates the From DateTime with the current values on the from calendar.
	 */
	private void updateFromDateTime() {
		// A null calendar empties both fields instead of formatting a date.
		if (this.mFromDate == null) {
			this.mFromDateText.setText("");
			this.mFromTimeText.setText("");
		}
		else {
			this.mFromDateText.setDayDate(this,this.mFromDate.getTime());
			this.mFromTimeText.setTime(this.mFromDate.getTime());
		}
	}

	/**
	 * Updates the To DateTime with the current values on the to calendar.
	 */
	private void updateToDateTime() {
		if(this.mToDate == null) {
			this.mToDateText.setText("");
			this.mToTimeText.setText("");
		}
		else {
			// The zero-padded strings built here are not used afterwards. The fields are filled
			// from the calendar's Date through setDayDate and setTime, as in updateFromDateTime.
			String year = String.valueOf(this.mToDate.get(GregorianCalendar.YEAR));
			String month = String.valueOf(this.mToDate.get(GregorianCalendar.MONTH) + 1);
			String day = String.valueOf(this.mToDate.get(GregorianCalendar.DAY_OF_MONTH));
			String hour = String.valueOf(this.mToDate.get(GregorianCalendar.HOUR_OF_DAY));
			String min = String.valueOf(this.mToDate.get(GregorianCalendar.MINUTE));

			if (month.length() == 1) {
				month = "0" + month;
			}
			if (day.length() == 1) {
				day = "0" + day;
			}
			if (hour.length() == 1) {
				hour = "0" + hour;
			}
			if (min.length() == 1) {
				min = "0" + min;
			}
			this.mToDateText.setDayDate(this,this.mToDate.getTime());
			this.mToTimeText.setTime(this.mToDate.getTime());
		}
	}

	private class DoGetInterestRequest extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
		private CustomDialog mProgress;
		private int mRequestId;

		/**
		 * Fetches one request by id. On success it replaces mChosenSentRequest and redraws the
		 * form through showEditRequest.
		 */
		public DoGetInterestRequest(int requestId) {
			this.mRequestId = requestId;
		}

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(InterestRequestsActivity.this,getString(R.string.requestinterest_fetchingrequests), true,true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... params) {
			// Every NetCom call in this class sends the logged-in user's id, role and company
			// along with mEmployeeId and mEmployeeGroupId.
			return new NetCom(InterestRequestsActivity.this).getInterestRequest(Data.getInstance().mUser.mUserId,Data.getInstance().mUser.mRoleId,Data.getInstance().mUser.mCompanyId,mEmployeeId,mEmployeeGroupId, this.mRequestId);
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			// When mDestroyed is set the result is dropped, and the dialog and views are left
			// alone.
			if (mDestroyed) {
				return;
			}
			mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				Vector<Request> requests = (Vector<Request>) result.mResponseObject;
				// An empty result leaves the form as it is. Only the first returned request is
				// used.
				if (requests.size() > 0) {
					mChosenSentRequest = requests.elementAt(0);
					showEditRequest();
				}
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(InterestRequestsActivity.this,R.string.generic_networkerror,Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(InterestRequestsActivity.this);
			} else {
				// Failures show the server's text when it has any, and otherwise a fixed message.
				// The other tasks follow the same pattern.
				if (!result.mResponseText.equals("")) {
					Toast.makeText(InterestRequestsActivity.this,result.mResponseText,Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(InterestRequestsActivity.this,R.string.requestinterest_failedfetchingrequests,Toast.LENGTH_LONG).show();
				}
			}
		}
	}


	/**
	 * Task that deletes the current request, or the selected requests one at a time
	 */
	private class doDeleteInterestRequest extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
		private CustomDialog mProgress;
		/**
		 * True deletes the request open in the form, identified by mInterestRequestId. False
		 * deletes the first entry of mSelected.
		 */
		private boolean mDeleteSingle;

		public doDeleteInterestRequest(boolean deleteSingle) {
			this.mDeleteSingle = deleteSingle;
		}

		@Override
		protected void onPreExecute() {
			//open progress bar - create dialog content
			mProgress = Utility.createProgressDialog(InterestRequestsActivity.this, getString(R.string.requestinterest_deletingrequests), true,true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... params) {
			if (this.mDeleteSingle) {
				// With no saved request id, a FAILURE response is built locally and no call is
				// made.
				if (mInterestRequestId > 0) {
					return new NetCom(InterestRequestsActivity.this).deleteInterestRequest(Data.getInstance().mUser.mUserId,
							Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mEmployeeId,mEmployeeGroupId, mInterestRequestId);
				} else {
					NetComResponse fail = new NetComResponse();
					fail.mResponse = NetComResponse.NetComEnum.FAILURE;
					return fail;
				}
			} else {
				//delete first element in selection if it exists
				if (mSelected.size() > 0) {
					// Only element 0 is deleted per task. onPostExecute removes it and starts the
					// next task. For example, three selected requests give three calls in a row
					// and then one list reload.
					return new NetCom(InterestRequestsActivity.this).deleteInterestRequest(Data.getInstance().mUser.mUserId,
							Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mEmployeeId,mEmployeeGroupId, mSelected.elementAt(0).mId);
				} else {
					NetComResponse fail = new NetComResponse();
					fail.mResponse = NetComResponse.NetComEnum.FAILURE;
					return fail;
				}
			}
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			if (mDestroyed) {
				return;
			}
			mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				
				// Deleting the open request closes the activity when it came from the intent or
				// the user is an admin. Otherwise the sent list is shown and reloaded.
				if (mDeleteSingle) {
					//close activity if edit request or isAdmin
					//otherwise it was deleted from the sent list
					if(mEditingRequest || mIsAdmin) {
						finish();
					}
					else {
						mEditRequestFromSentList = false;
						showSentRequests();
						new doGetInterestRequests().executeWithFreshToken(getApplicationContext());
					}
				} else {
					//not a single => from delete mode. Remove first element and if there still are elements, redo it.
					mSelected.remove(0);
					// Any failure ends the chain and reloads the list. A successful reload resets
					// mSelected, so the requests not yet deleted are unticked.
					if (mSelected.size() > 0) {
						new doDeleteInterestRequest(false).executeWithFreshToken(getApplicationContext());
					} else {
						//refresh data in list
						new doGetInterestRequests().executeWithFreshToken(getApplicationContext());
					}
				}
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				// After a network error the list is reloaded as well, so it shows what the server
				// still holds.
				Toast.makeText(InterestRequestsActivity.this,R.string.generic_networkerror,Toast.LENGTH_LONG).show();
				new doGetInterestRequests().executeWithFreshToken(getApplicationContext());
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(InterestRequestsActivity.this);
			} else {
				if (!result.mResponseText.equals("")) {
					Toast.makeText(InterestRequestsActivity.this,result.mResponseText,Toast.LENGTH_LONG).show();
					new doGetInterestRequests().executeWithFreshToken(getApplicationContext());
				} else {
					Toast.makeText(InterestRequestsActivity.this,R.string.requestinterest_deletingrequestsfailed,Toast.LENGTH_LONG).show();
					new doGetInterestRequests().executeWithFreshToken(getApplicationContext());
				}
			}
		}
	}


	/**
	 * Get all requests for the employee
	 */
	@SuppressWarnings("unchecked")
	private class doGetInterestRequests extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			// open progress bar - create dialog content
			mProgress = Utility.createProgressDialog(InterestRequestsActivity.this,
					getString(R.string.requestinterest_fetchingrequests), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... params) {
			// Requests all of the employee's requests. The two null arguments are passed as they
			// stand.
			return new NetCom(InterestRequestsActivity.this).getInterestRequests(InterestRequestsActivity.this, Data.getInstance().mUser.mUserId,
					Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mEmployeeId,mEmployeeGroupId,null,null);
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			if (mDestroyed) {
				return;
			}
			mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// Replaces the list data and clears the selection together, so mSelected never
				// refers to requests from an older list.
				mRequests = (Vector<Request>) result.mResponseObject;
				mSelected = new Vector<Request>();
				mAdapter.notifyDataSetChanged();
				
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(InterestRequestsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(InterestRequestsActivity.this);
			} else {
				if (!result.mResponseText.equals("")) {
					Toast.makeText(InterestRequestsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(InterestRequestsActivity.this, R.string.requestinterest_failedfetchingrequests,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}


	/**
	 * Task that saves a request for the employee
	 */
	private class doSaveNewInterestRequest extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;
		/**
		 * Form values captured in onPreExecute, before the background call, so doInBackground
		 * reads these strings and not the widgets.
		 */
		String dateFrom = "";
		String dateTo = "";
		String note = "";
		
		@Override
		protected void onPreExecute() {
			//open progress bar - create dialog content
			mProgress = Utility.createProgressDialog(InterestRequestsActivity.this, getString(R.string.requestinterest_savenew), true,true);
			mProgress.show();
			// Joins the date field, in web-service format, with the time text into one date-time
			// string.
			dateFrom = DateUtil.dateTimeFromDateAndTimeStrings(InterestRequestsActivity.this,
					mFromDateText.getDateStrInWSFormat(), mFromTimeText.getTextTrimmed());
			dateTo = DateUtil.dateTimeFromDateAndTimeStrings(InterestRequestsActivity.this,
					mToDateText.getDateStrInWSFormat(), mToTimeText.getTextTrimmed());
			note = mNote.getTextTrimmed();
		}

		@Override
		protected NetComResponse doInBackground(Integer... x) {
			// mInterestRequestId of 0 asks for a new request. Any other value updates that
			// request.
			return new NetCom(InterestRequestsActivity.this).saveInterestRequest(
					InterestRequestsActivity.this, 
					Data.getInstance().mUser.mUserId, 
					Data.getInstance().mUser.mRoleId, 
					Data.getInstance().mUser.mCompanyId, mEmployeeId,
					mInterestRequestId, 
					dateFrom, 
					dateTo, 
					mSendAvailable,
					note, 
					mIsAdmin);
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			if (mDestroyed) {
				return;
			}
			mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				Toast.makeText(InterestRequestsActivity.this,R.string.requestinterest_newsaved,Toast.LENGTH_LONG).show();
				// After a successful save, admins always leave the activity. Other users leave
				// only when the request came from the intent, return to the list when it came from
				// the sent list, and get a reset form when the request was new.
				if(mIsAdmin) {
					finish();
				}
				else {
					// Zero here means the form was a new request, so showNewRequest clears it back
					// to the defaults for the next one.
					if(mInterestRequestId == 0) {
						//We were sending a new request, showNewRequest
						showNewRequest();
					}
					else {
						//the current request was opened from the sent list or from the editing
						if(mEditingRequest) {
							//if we come from editing a request, close and return to previous activity
							finish();
						}
						else {
							//if we come from the sent list, show the list
							mEditRequestFromSentList = false;
							showSentRequests();
							new doGetInterestRequests().executeWithFreshToken(getApplicationContext());
						}
					}
				}

			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(InterestRequestsActivity.this, R.string.requestinterest_savenewfailed,Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(InterestRequestsActivity.this);
			} else {
				if (!result.mResponseText.equals("")) {
					Toast.makeText(InterestRequestsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(InterestRequestsActivity.this, R.string.requestinterest_savenewfailed,Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public EfficientAdapter(Context c)
		{
			mInflater = LayoutInflater.from(c);
		}

		/**
		 * The count and the rows read mRequests, which is replaced wholesale by
		 * doGetInterestRequests. notifyDataSetChanged is called after each replacement.
		 */
		public int getCount()
		{
			return mRequests.size();
		}

		public Request getItem(int position)
		{
			if (mRequests == null || position >= mRequests.size()) {
				return null;
			}
			return mRequests.get(position);
		}

		public long getItemId(int position)
		{
			Request r = this.getItem(position);
			return r == null ? 0 : r.mId;
		}

		/**
		 * Inflates a row only when no recycled view is given. The ViewHolder in the tag avoids
		 * repeated findViewById calls.
		 */
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.interestrequests_sentitem, null);
				holder = new ViewHolder();
				holder.mDate = (BaseTextView)convertView.findViewById(R.id.sentreq_date);
				holder.mTime = (BaseTextView)convertView.findViewById(R.id.sentreq_time);
				holder.mType = (BaseTextView)convertView.findViewById(R.id.sentreq_type);
				holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.sentreq_rowedit);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}

			// A recycled row can still show an older request, so its texts are cleared before a
			// possible early return on a null item.
			holder.mDate.setText("");
			holder.mTime.setText("");
			holder.mType.setText("");
			final Request request = this.getItem(position);

			if(request == null)
				return convertView;

			// When both ends format to the same day, one day is shown. Otherwise a from–to day
			// range is shown. The times always show as from - to.
			String dateInterest = DateUtil.lDayWithDateFromDateStr(InterestRequestsActivity.this, request.mDateFrom);
			if(dateInterest.equals(DateUtil.lDayWithDateFromDateStr(InterestRequestsActivity.this, request.mDateTo))) {
				holder.mDate.setText(dateInterest);
			}
			else {
				holder.mDate.setText(DateUtil.lFromToDayWithDateFromDateStr(InterestRequestsActivity.this, request.mDateFrom, request.mDateTo));				
			}

			holder.mTime.setText(DateUtil.lTimeFromDateStr(InterestRequestsActivity.this, request.mDateFrom) + " - " + DateUtil.lTimeFromDateStr(InterestRequestsActivity.this, request.mDateTo));

			if (request.mAvailable) {
				holder.mType.setText(getString(R.string.requestinterest_available));
			} else {
				holder.mType.setText(getString(R.string.requestinterest_notavailable));
			}

			// The listener is attached before setChecked below, so setChecked fires it with this
			// row's request. It removes and then re-adds on a tick, so a ticked request stays in
			// mSelected exactly once.
			holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
					if (mSelected.contains(request)) {
						mSelected.remove(request);
					}
					if (isChecked) {
						mSelected.add(request);
					}
				} 
			});

			// Checkboxes appear only in delete mode and never on read-only requests. Each one
			// mirrors whether its request is in mSelected.
			if(mModeCurrent == ModeEnum.DELETE && !request.mReadOnly) {
				if(mSelected.contains(request)) {
					holder.mCheckBox.setChecked(true);
				}
				else {
					holder.mCheckBox.setChecked(false);
				}
				holder.mCheckBox.setVisibility(View.VISIBLE);
			}
			else {
				holder.mCheckBox.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class ViewHolder {
			BaseTextView mDate;
			BaseTextView mTime;
			BaseTextView mType;
			CheckBox mCheckBox;
		}
	}

	private void setNewDefaultValues() {
		// Marks the form as a new request, so the next save creates instead of updating.
		this.mInterestRequestId = 0;
		//update values
		if (this.mFromWeekDay == null) {
			this.mFromDate = new GregorianCalendar();
			this.mToDate = new GregorianCalendar();
		} else {
			// Clones the default day, because the pickers change mFromDate and mToDate in place
			// and mFromWeekDay must stay unchanged for the next reset.
			this.mFromDate = (GregorianCalendar)this.mFromWeekDay.clone();
			this.mToDate = (GregorianCalendar)this.mFromWeekDay.clone();
		}
		// New requests default to 08:00–17:00 on the chosen day.
		this.mFromDate.set(GregorianCalendar.HOUR_OF_DAY, 8);
		this.mFromDate.set(GregorianCalendar.MINUTE, 0);
		this.mToDate.set(GregorianCalendar.HOUR_OF_DAY, 17);
		this.mToDate.set(GregorianCalendar.MINUTE, 0);
		this.mNote.setText("");
		this.updateFromDateTime();
		this.updateToDateTime();
	}

	private void showSentRequests() {
		this.mCreateNewLayout.setVisibility(View.GONE);
		this.mSentLayout.setVisibility(View.VISIBLE);
		this.mTabs.setVisibility(View.VISIBLE);
		updateToolbarMenuItems();
	}

	private void showNewRequest() {
		this.mTabs.setVisibility(View.VISIBLE);
		this.mCreateNewLayout.setVisibility(View.VISIBLE);
		this.mSentLayout.setVisibility(View.GONE);
		
		this.mSendNewAvailableReqBtn.setVisibility(View.VISIBLE);
		this.mSendNewNotAvailableReqBtn.setVisibility(View.VISIBLE);
		this.mSendEditAvailableReqBtn.setVisibility(View.GONE);
		this.mSendEditNotAvailableReqBtn.setVisibility(View.GONE);

		this.setNewDefaultValues();
		updateToolbarMenuItems();
	}
	
	/**
	 * Shows the chosen sent request for editing
	 */
	private void showEditRequest() {
		//If no interest request is given to edit
		if(this.mChosenSentRequest == null) {
			// With no request yet, the fields show whatever the calendars hold, or stay empty when
			// a calendar is null. The edit send buttons stay hidden.
			this.updateFromDateTime();
			this.updateToDateTime();
			this.mNote.setText("");
			this.mSendEditAvailableReqBtn.setVisibility(View.GONE);
			this.mSendEditNotAvailableReqBtn.setVisibility(View.GONE);
		}
		else {
			// The chosen id makes the next save an update of this request and gives the toolbar
			// delete action a target.
			this.mInterestRequestId = this.mChosenSentRequest.mId;
			this.mFromDate = new GregorianCalendar();
			this.mFromDate.setTime(DateUtil.parseDateStringToDate(this,this.mChosenSentRequest.mDateFrom));
			this.mToDate = new GregorianCalendar();
			this.mToDate.setTime(DateUtil.parseDateStringToDate(this,this.mChosenSentRequest.mDateTo));
			this.updateFromDateTime();
			this.updateToDateTime();
			this.mNote.setText(this.mChosenSentRequest.mNote);

			// Read-only requests can be viewed but not re-sent.
			this.mSendEditAvailableReqBtn.setVisibility(this.mChosenSentRequest.mReadOnly ? View.GONE : View.VISIBLE);
			this.mSendEditNotAvailableReqBtn.setVisibility(this.mChosenSentRequest.mReadOnly ? View.GONE : View.VISIBLE);
		}
		this.mCreateNewLayout.setVisibility(View.VISIBLE);
		this.mSentLayout.setVisibility(View.GONE);
		this.mSendNewAvailableReqBtn.setVisibility(View.GONE);
		this.mSendNewNotAvailableReqBtn.setVisibility(View.GONE);
		// Tabs are hidden while editing, so updateToolbarMenuItems falls through to the edit
		// branch and offers the delete icon.
		this.mTabs.setVisibility(View.GONE);
		updateToolbarMenuItems();
	}


	public enum ModeEnum{
		DELETE,VIEW;
	}

	private class ToolBarMenuListener implements GarleLiaActivity.OnToolbarMenuItemClickListener {
		@Override
		public void onToolbarMenuItemClick(ToolbarMenuItem item) {
			// The edit item toggles delete mode. Leaving delete mode clears the selection, as the
			// Cancel button does.
			if(item.getItemId() == TOOLBARMENUITEM_EDIT) {
				//switch mode between view and delete
				if(mModeCurrent == ModeEnum.DELETE) {
					mSelected = new Vector<Request>();
					setMode(ModeEnum.VIEW);
					updateToolbarMenuItems();
				}
				else {
					setMode(ModeEnum.DELETE);
					updateToolbarMenuItems();
				}
				mAdapter.notifyDataSetChanged();
			}
			else if(item.getItemId() == TOOLBARMENUITEM_DELETE) {
				//delete entire request
				if((mEditingRequest || mEditRequestFromSentList) && mInterestRequestId > 0) {
					// The whole-request delete runs only when a saved request is open in the form,
					// and only after the user confirms.
					AlertDialog.Builder confirmation = new AlertDialog.Builder(InterestRequestsActivity.this);
					confirmation.setCancelable(true);
					confirmation.setTitle("");
					confirmation.setMessage(getString(R.string.availability_edit_delete_question));
					confirmation.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					confirmation.setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							new doDeleteInterestRequest(true).executeWithFreshToken(getApplicationContext());
						}
					});
					confirmation.create().show();
				}
			}
		}
	}


	/**
	 * Shows or hides the delete and cancel bar and redraws the list so that row checkboxes follow
	 * the mode.
	 */
	private void setMode(ModeEnum modeDelete) {
		this.mModeCurrent = modeDelete;

		if(this.mModeCurrent == ModeEnum.DELETE){
			this.mDeleteLayout.setVisibility(View.VISIBLE);
			this.mAdapter.notifyDataSetChanged();
		}else{
			this.mDeleteLayout.setVisibility(View.GONE);
			this.mAdapter.notifyDataSetChanged();
		}
	}

	private void updateToolbarMenuItems() {
		// The list actions apply only while the tabs are shown and tab 2 is selected. The single
		// edit item is labeled done in delete mode and modify otherwise.
		if(this.mTabs.getVisibility() == View.VISIBLE && this.mTabs.getSelectedTabId() == 2) {
			//Sentrequests
			if(mModeCurrent == ModeEnum.DELETE) {
				ArrayList<ToolbarMenuItem> list = new ArrayList<ToolbarMenuItem>();
				list.add(new ToolbarMenuItem(TOOLBARMENUITEM_EDIT,getString(R.string.requestinterest_done)));
				setToolbarMenuItems(list);
			}
			else {
				ArrayList<ToolbarMenuItem> list = new ArrayList<ToolbarMenuItem>();
				list.add(new ToolbarMenuItem(TOOLBARMENUITEM_EDIT,getString(R.string.requestinterest_modify)));
				setToolbarMenuItems(list);
			}
		}
		else if(this.mEditingRequest || this.mEditRequestFromSentList) {
			//Edit
			ArrayList<ToolbarMenuItem> list = new ArrayList<ToolbarMenuItem>();
			// When editing, the only item is the delete icon, handled as TOOLBARMENUITEM_DELETE.
			list.add(new ToolbarMenuItem(TOOLBARMENUITEM_DELETE, R.drawable.delete_img));
			setToolbarMenuItems(list);
		}
		else {
			//New request
			ArrayList<ToolbarMenuItem> list = new ArrayList<ToolbarMenuItem>();
			// An empty list clears any items left from the list or edit views.
			setToolbarMenuItems(list);
		}
	}
}
