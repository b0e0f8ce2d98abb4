/*
 * Loads one order shift assignment, shows its details, lets the user choose a start, a stop and a
 * shift type, and saves them through a chain of server calls. onCreate reads the extras, wires the
 * listeners and starts GetOrderShift. When that fetch succeeds it fills the views and then starts
 * doGetOrderShiftTypes, which stores the type list and preselects the assignment's type. The save
 * button sends a skills validation. response() handles each reply and advances to work-rule
 * validation and then to the final save, which finishes the activity with RESULT_OK.
 * orderAssignment, mOrderShiftTypes and mShiftTypeId are written by these async callbacks and read
 * by the click listeners.
 */
package se.peldalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.Pickers.DeviceTimePicker;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.MessageBox;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.OrderShiftAssignment;
import se.peldalor.android.objects.ShiftType;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

/**
 * The activity passes itself as listener to every NetComWrapper it creates, so each step of the
 * save chain returns through response().
 */
public class EditAssignmentActivity extends GarleLiaActivity implements NetComWrapper.NetComWrapperListener {
	

	private BaseTextView txtAssignmentPriority;
	private BaseTextView txtAssignmentOrderNum;
	private BaseTextView txtAssignmentCustomer;
	private BaseTextView txtAssignmentProject;
	private BaseTextView txtAssignmentDesc;
	private BaseTextView txtAssignmentEstimatedTime;
	private BaseTextView txtAssignmentRemainingTime;
	private v4_UserInput txtAssignmentStart;
	private v4_UserInput txtAssignmentStop ;
	private v4_UserInput shiftTypeInput;
	
	/**
	 * Both ids default to 0 when the extra is missing, and they are sent unchanged in the fetch
	 * and in every save request.
	 */
	private int mShiftId;
	private int mOrderId;
	/**
	 * Becomes an empty string when absent, and is used only by the GetOrderShift fetch.
	 */
	private String mActualDate;
	/**
	 * Only picks the toolbar title and the success toast text; the requests are the same either
	 * way.
	 */
	private boolean isEditAssignment;
	/**
	 * Stays null until the type fetch succeeds; while it is null or empty the shift type input
	 * ignores taps.
	 */
	private Vector<ShiftType> mOrderShiftTypes;
	/**
	 * Stays null until GetOrderShift succeeds; the save button refuses to send anything while it
	 * is null.
	 */
	private OrderShiftAssignment orderAssignment;
	/**
	 * 0 means no type has been chosen; only setShiftType changes it, and only to an id found in
	 * mOrderShiftTypes.
	 */
	private int mShiftTypeId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_edit_assignment);
		setChildContext(this);
				
		
		Bundle bundle = getIntent().getExtras();
		
		// The nested conditionals give 0 both when there are no extras and when the key is
		// missing.
		mShiftId = bundle != null ? bundle.containsKey("shiftId") ? bundle.getInt("shiftId") : 0 : 0;
		mOrderId = bundle != null ? bundle.containsKey("orderId") ? bundle.getInt("orderId") : 0 : 0;
		mActualDate = bundle != null ? bundle.containsKey("actualDate") ? bundle.getString("actualDate") : "" : "";
		// Yields the stored boolean when the key is present and false otherwise.
		isEditAssignment = bundle != null ? bundle.containsKey("isEditAssignment") ? bundle.getBoolean("isEditAssignment") ? true : false : false : false;
		mShiftTypeId = 0;
		mOrderShiftTypes = null;

		if (isEditAssignment) {
			setToolbarTitle(getString(R.string.new_shift_update));
		} else {
			setToolbarTitle(getString(R.string.assignment_create_title));
		}
		
		
		txtAssignmentPriority = (BaseTextView)findViewById(R.id.txt_assignment_priority);
		txtAssignmentOrderNum = (BaseTextView)findViewById(R.id.txt_assignment_order_num);
		txtAssignmentCustomer = (BaseTextView)findViewById(R.id.txt_assignment_customer);
		txtAssignmentProject = (BaseTextView)findViewById(R.id.txt_assignment_project);
		txtAssignmentDesc = (BaseTextView)findViewById(R.id.txt_assignment_desc);
		txtAssignmentEstimatedTime = (BaseTextView)findViewById(R.id.txt_assignment_estimated_time);
		txtAssignmentRemainingTime = (BaseTextView)findViewById(R.id.txt_assignment_remaining_time);
		shiftTypeInput = (v4_UserInput)findViewById(R.id.edit_assignment_shift_type_input);
		
		txtAssignmentStart = (v4_UserInput)findViewById(R.id.txt_assignment_start);
		txtAssignmentStop = (v4_UserInput)findViewById(R.id.txt_assignment_stop);
		v4_ActionButton btnViewOrder = (v4_ActionButton)findViewById(R.id.btn_assignment_view_order);
		v4_ActionButton btnSaveOrder = (v4_ActionButton)findViewById(R.id.btn_assignment_save_order);

		btnViewOrder.setListener(() -> {
			Intent i = new Intent(EditAssignmentActivity.this, OrderDetailsActivity.class);
			i.putExtra("FromSchedule", true);
			i.putExtra("OrderId", mOrderId);
			EditAssignmentActivity.this.startActivity(i);
		});

		btnSaveOrder.setListener(() -> {
			// The save is allowed only after the assignment has loaded, and also needs a chosen
			// type when the type is mandatory. For example, mandatory with mShiftTypeId 0 shows
			// the toast, while a non-mandatory type goes ahead and sends 0.
			if (orderAssignment != null
					&& (!orderAssignment.mShiftTypeIsMandatory || mShiftTypeId > 0)) {
				NetComWrapper nw = new NetComWrapper(EditAssignmentActivity.this,EditAssignmentActivity.this);
				nw.mNetWrapper.setShowProgressDialog(true);
				// First step of the chain. Start and stop are read from the inputs in the web
				// service format at click time; later steps read the inputs again instead of
				// reusing these values.
				nw.saveOrderShiftValidateSkills(mShiftId,
						mOrderId,
						txtAssignmentStart.getDateStrInWSFormat(),
						txtAssignmentStop.getDateStrInWSFormat(),
						mShiftTypeId);
			} else {
				Toast.makeText(EditAssignmentActivity.this, getResources().getString(R.string.must_select_assigment_type), Toast.LENGTH_SHORT).show();
			}
		});

		// Opens a date picker and then a time picker, and writes to the input only after both are
		// chosen. Both pickers open at the current value, or at now when the input has no date.
		txtAssignmentStart.setListener(() -> {
			Date date = txtAssignmentStart.getDate();
			
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.setTime(date != null ? date : new Date());
			// Hour and minute are captured before the dialogs open, so the time picker starts at
			// the existing time while the date picker gets the whole calendar.
			final int currentHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
			final int currentMinuteOfDay = cal.get(Calendar.MINUTE);
			
			DeviceDatePicker ddp = new DeviceDatePicker(EditAssignmentActivity.this, new DeviceDatePicker.OnDateSetListener() {
				
				@Override
				public void onDateSet(final int year, final int month, final int dayOfMonth) {
					
					DeviceTimePicker dtp = new DeviceTimePicker(EditAssignmentActivity.this, new DeviceTimePicker.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(int hourOfDay, int minute) {
							
							// Combines the picked date parts, which the inner class captured as
							// finals, with the picked time into one Date.
							Date date = DateUtil.parseCalendarComponentsToDate(year, month, dayOfMonth, hourOfDay, minute);
							 
							txtAssignmentStart.setDateTime(date);
						}
					}, currentHourOfDay, currentMinuteOfDay);
					
					
					dtp.show();
				}
			}, cal);
			
			ddp.show();
		});

		// Same two-step picking as the start input, but it writes only to the stop input.
		txtAssignmentStop.setListener(() -> {
			Date date = txtAssignmentStop.getDate();
			
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.setTime(date != null ? date : new Date());
			final int currentHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
			final int currentMinuteOfDay = cal.get(Calendar.MINUTE);
			
			DeviceDatePicker ddp = new DeviceDatePicker(EditAssignmentActivity.this, new DeviceDatePicker.OnDateSetListener() {
				
				@Override
				public void onDateSet(final int year, final int month, final int dayOfMonth) {
					
					DeviceTimePicker dtp = new DeviceTimePicker(EditAssignmentActivity.this, new DeviceTimePicker.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(int hourOfDay, int minute) {
							
							Date date = DateUtil.parseCalendarComponentsToDate(year, month, dayOfMonth, hourOfDay, minute);
							 
							txtAssignmentStop.setDateTime(date);
						}
					}, currentHourOfDay, currentMinuteOfDay);
					
					
					dtp.show();
				}
			}, cal);
			
			ddp.show();
		});

	shiftTypeInput.setListener(() -> {
			if (mOrderShiftTypes != null && mOrderShiftTypes.size() != 0) {
				// Items are added in list order, so the tapped index points back to the same
				// ShiftType in mOrderShiftTypes.
				final CharSequence[] items = new CharSequence[mOrderShiftTypes.size()];

				for (int i = 0; i < mOrderShiftTypes.size(); i++)
					items[i] = mOrderShiftTypes.get(i).mName;

				AlertDialog.Builder builder = new AlertDialog.Builder(EditAssignmentActivity.this);
				builder.setItems(items, (dialog, item) -> setShiftType(mOrderShiftTypes.get(item).mShiftTypeId));
				AlertDialog drop = builder.create();
				drop.show();
			}
		});

		// Only this fetch starts here; the type fetch starts from its success path, so the
		// assignment is loaded first.
		new GetOrderShift().executeWithFreshToken(getApplicationContext(), new String[]{});

		// Cancelled is the default result, and only a successful final save replaces it with
		// RESULT_OK.
		setResult(RESULT_CANCELED);
	}
	
	/**
	 * A linear search by id in which the first match wins. A null list or an unknown id leaves
	 * both mShiftTypeId and the input text unchanged. Example: with ids 3 and 7, calling it with 7
	 * sets mShiftTypeId to 7 and shows that type's name.
	 */
	private void setShiftType(int shiftTypeId) {
		if (mOrderShiftTypes == null)
			return;
		
		for (ShiftType shiftType : mOrderShiftTypes) {
			if (shiftType.mShiftTypeId == shiftTypeId) {
				mShiftTypeId = shiftType.mShiftTypeId;
				shiftTypeInput.setText(shiftType.mName);
				break;
			}
		}
	}
	
	/**
	 * Response from the create/edit assignment calls.
	 */
	@Override
	public void response(NetComWrapperResponse response) {
		// When mDestroyed is set the reply is dropped, so no dialog is built for a closed screen.
		if ( mDestroyed ) {
			return;
		}
		if ( response != null ) {
			// A non-empty wrapper error comes first; it shows a plain OK dialog and stops the
			// chain.
			if ( !response.mErrorMessage.equals("") ) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(response.mErrorMessage);
				builder.setNegativeButton(getString(R.string.generic_ok), (dialog, which) -> {
					// cancel clicked
				});
				builder.show();
			}
			else {
				// Only SUCCESS moves on; SESSION_OUT opens login selection, and any other outcome
				// with an empty error message does nothing.
				if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
					if (response.mRequestType == NetComWrapper.RequestType.SAVE_ORDER_SHIFT_VALIDATE_SKILLS) {
						// The MessageBox is checked in a fixed order: error message, then success,
						// then overridable, then informational. So a box with both mSuccess and a
						// non-empty error message shows only the error.
						MessageBox messageBox = (MessageBox)response.mResponseObject;

						if (messageBox != null && !messageBox.mErrorMessage.equals("")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(EditAssignmentActivity.this);
							builder.setTitle(messageBox.mTitle != null ? messageBox.mTitle : "");
							builder.setMessage(messageBox.mErrorMessage);

							builder.setNegativeButton(getString(R.string.generic_ok), (dialog, which) -> {
								// cancel clicked
							});
							builder.show();
						} else if (messageBox != null && messageBox.mSuccess) {
							NetComWrapper nw = new NetComWrapper(EditAssignmentActivity.this,EditAssignmentActivity.this);
							nw.mNetWrapper.setShowProgressDialog(true);
							// Skills passed, so the same values go on to work-rule validation.
							nw.saveOrderShiftValidateWorkRules(mShiftId, mOrderId, txtAssignmentStart.getDateStrInWSFormat(), txtAssignmentStop.getDateStrInWSFormat(), mShiftTypeId);
						} else if (messageBox != null && messageBox.mCanOverride) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);

							builder.setTitle(messageBox.mTitle != null ? messageBox.mTitle : "");
							builder.setMessage(messageBox.mMessage);
							// Confirming the override sends the same work-rule request as the
							// success branch.
							builder.setPositiveButton(getString(R.string.generic_ok), (dialog, which) -> {
								NetComWrapper nw = new NetComWrapper(EditAssignmentActivity.this, EditAssignmentActivity.this);
								nw.mNetWrapper.setShowProgressDialog(true);
								nw.saveOrderShiftValidateWorkRules(mShiftId, mOrderId, txtAssignmentStart.getDateStrInWSFormat(), txtAssignmentStop.getDateStrInWSFormat(), mShiftTypeId);
							});
							builder.setNegativeButton(getString(R.string.generic_cancel), (dialog, which) -> {
								// cancel clicked
							});
							builder.show();
						} else if (messageBox != null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);

							builder.setTitle(messageBox.mTitle != null ? messageBox.mTitle : "");
							builder.setMessage(messageBox.mMessage);
							builder.setNegativeButton(getString(R.string.generic_ok), (dialog, which) -> {
								// cancel clicked
							});
							builder.show();
						}
					} else if (response.mRequestType == NetComWrapper.RequestType.SAVE_ORDER_SHIFT_VALIDATE_WORK_RULES) {
						// Work-rule replies use the same four-way order as the skills step, but
						// success leads to the final save.
						MessageBox messageBox = (MessageBox)response.mResponseObject;

						if (messageBox != null && !messageBox.mErrorMessage.equals("")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(messageBox.mTitle != null ? messageBox.mTitle : "");
							builder.setMessage(messageBox.mErrorMessage);
							builder.setNegativeButton(getString(R.string.generic_ok), (dialog, which) -> {
								// cancel clicked
							});
							builder.show();

						} else if (messageBox != null && messageBox.mSuccess) {
							// Save shift assigment
							NetComWrapper nw = new NetComWrapper(EditAssignmentActivity.this, EditAssignmentActivity.this);
							nw.mNetWrapper.setShowProgressDialog(true);
							nw.saveOrderShift(mShiftId, mOrderId, txtAssignmentStart.getDateStrInWSFormat(), txtAssignmentStop.getDateStrInWSFormat(), mShiftTypeId);

						} else if (messageBox != null && messageBox.mCanOverride) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(messageBox.mTitle != null ? messageBox.mTitle : "");
							builder.setMessage(messageBox.mMessage);
							// Confirming sends the final save even though work rules were flagged.
							builder.setPositiveButton(getString(R.string.generic_ok), (dialog, which) -> {
								// Still want to save despite the alert
								NetComWrapper nw = new NetComWrapper(EditAssignmentActivity.this, EditAssignmentActivity.this);
								nw.mNetWrapper.setShowProgressDialog(true);
								nw.saveOrderShift(mShiftId, mOrderId, txtAssignmentStart.getDateStrInWSFormat(), txtAssignmentStop.getDateStrInWSFormat(), mShiftTypeId);
							});
							builder.setNegativeButton(getString(R.string.generic_cancel), (dialog, which) -> {
								// cancel clicked
							});
							builder.show();
						} else if (messageBox != null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(messageBox.mTitle != null ? messageBox.mTitle : "");
							builder.setMessage(messageBox.mMessage);
							builder.setNegativeButton(getString(R.string.generic_ok), (dialog, which) -> {
								// cancel clicked
							});
							builder.show();
						}
					} else if (response.mRequestType == NetComWrapper.RequestType.SAVE_ORDER_SHIFT) {
						if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
							// The toast text follows isEditAssignment. RESULT_OK is set before
							// finish so the calling screen sees the change.
							Toast.makeText(this, isEditAssignment ? getResources().getString(R.string.assigment_updated) : getResources().getString(R.string.assigment_created), Toast.LENGTH_LONG).show();
							setResult(RESULT_OK);
							finish();
						} else if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
							Utility.openLoginSelection(this);
						} else {
							Toast.makeText(this, response.mErrorMessage, Toast.LENGTH_LONG).show();
						}
					}
				} else if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
					Utility.openLoginSelection(this);
				}
			}
		}
	}
	
	/**
	 * Fetches the order shift to edit and fills in the fields.
	 */
	private class GetOrderShift extends AsyncTaskWithFreshToken<String, Void, NetComResponse> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute.
		 */
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(EditAssignmentActivity.this, getString(R.string.generic_loading), false, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(String... params) {
			NetCom nc = new NetCom(EditAssignmentActivity.this);
			// Runs off the UI thread and only reads the ids and date that onCreate set.
			return nc.getGetOrderShift(mShiftId, mOrderId, mActualDate);
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			// Returns before touching any view once the activity is marked destroyed.
			if ( mDestroyed ) {
				return;
			}
			mProgress.dismiss();
			if ( response.mResponse == NetComResponse.NetComEnum.SUCCESS ) {
				// Stored before the views are filled; the save guard and the type preselection
				// both rely on it.
				orderAssignment = (OrderShiftAssignment) response.mResponseObject;

				txtAssignmentPriority.setText(String.valueOf(orderAssignment.mPriority));
				txtAssignmentOrderNum.setText(String.valueOf(orderAssignment.mOrderNr));
				txtAssignmentCustomer.setText(String.valueOf(orderAssignment.mCustomer));
				txtAssignmentProject.setText(String.valueOf(orderAssignment.mProject));
				txtAssignmentDesc.setText(orderAssignment.mDesc != null ? orderAssignment.mDesc : "");
				// Estimated and remaining times arrive in minutes and are turned into display text
				// by DateUtil.
				txtAssignmentEstimatedTime.setText(DateUtil.lTimeFromMinutes(EditAssignmentActivity.this, orderAssignment.mEstimatedTime));
				txtAssignmentRemainingTime.setText(DateUtil.lTimeFromMinutes(EditAssignmentActivity.this, orderAssignment.mRemainingTime));
				txtAssignmentStart.setDateTimeStr(orderAssignment.mStart);
				txtAssignmentStop.setDateTimeStr(orderAssignment.mStop);
				// Started only after the assignment is stored, so the type callback can preselect
				// its mShiftTypeId.
				new doGetOrderShiftTypes().executeWithFreshToken(getApplicationContext());
			} else if ( response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK ) {
				Toast.makeText(EditAssignmentActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
			} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(EditAssignmentActivity.this);
			} else {
				// Uses the server's response text when there is any, and falls back to a generic
				// network error message otherwise.
				if ( !response.mResponseText.equals("") ) {
					Toast.makeText(EditAssignmentActivity.this, response.mResponseText, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(EditAssignmentActivity.this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Fetches the available order shift types.
	 */
	private class doGetOrderShiftTypes extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(EditAssignmentActivity.this, getString(R.string.editplanningrow_fetchingshifttypename), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... params) {
			NetCom nc = new NetCom(EditAssignmentActivity.this);
			// The request is keyed on the logged-in user's id, role and company, taken from the
			// Data singleton.
			return nc.getOrderShiftTypes(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
		}
		
		@Override
		protected void onPostExecute(NetComResponse response) {
			if ( mDestroyed ) {
				return;
			}
			mProgress.dismiss();
			if ( response.mResponse == NetComResponse.NetComEnum.SUCCESS ) {
				// Unchecked cast; the response object is taken to be the type list.
				mOrderShiftTypes = (Vector<ShiftType>)response.mResponseObject;
				if (orderAssignment != null) {
					// Preselects the assignment's stored type. If that id is not in the list,
					// mShiftTypeId stays 0 and a mandatory type must be picked by hand.
					setShiftType(orderAssignment.mShiftTypeId);
				}
			} else if ( response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK ) {
				Toast.makeText(EditAssignmentActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(EditAssignmentActivity.this);
			} else {
				if ( !response.mResponseText.equals("") ) {
					Toast.makeText(EditAssignmentActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					// Fallback message used when a non-network failure comes back with no response
					// text.
					Toast.makeText(EditAssignmentActivity.this, R.string.edittimerow_fetchingtimecodesfailed, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override 
	public void onBackPressed() {
		
		// Sets cancelled again before leaving so that going back always reports no change.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
