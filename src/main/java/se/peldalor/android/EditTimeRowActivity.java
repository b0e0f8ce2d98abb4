/*
 * Runs a screen that registers a new time entry on an order or edits an existing one: date, worked
 * and invoiced time, time code, and, when the company uses extended registration, a deviation
 * cause, a child, start/stop times and an internal note. Each time value is held as a pair of hour
 * and minute ints and drawn through the update* methods. In professional mode onCreate only loads
 * time codes, and Save goes straight to doSaveTimeRow. Otherwise
 * getExtendedTimeReportDataAndUpdatePage starts a chain of async tasks (employee, setting,
 * deviation causes, first eligible time). Each task's onPostExecute calls that method again until
 * updateExtendedDataAfterPageLoad can fill the page. Save then runs
 * doSaveProjectTimeBlockValidation, and a clean or confirmed result leads to saveProjectTimeBlock
 * and doSaveTimeBlock; picking a new date or time code first asks the server, through
 * doGetLastProjectTimeBlockOnDate, whether a block already exists.
 */
package se.peldalor.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.Pickers.DeviceTimePicker;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.EmployeeChild;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import se.peldalor.android.objects.ProjectUseExtendedTimeRegistrationSetting;
import se.peldalor.android.objects.SaveProjectTimeBlock;
import se.peldalor.android.objects.SaveProjectTimeBlock.SaveTimeBlock;
import se.peldalor.android.objects.SaveProjectTimeBlockValidation;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.TimeRegistrationDeviationCause;
import se.peldalor.android.objects.TimeRow;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.utils.DialogUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

/**
 * Most state is kept in fields shared by the listeners, the helper methods and the inner AsyncTask
 * classes, so every onPostExecute changes the same fields the pickers read. Each inner task's
 * result is dropped when mDestroyed is set, which includes leaving its progress dialog
 * undismissed.
 */
public class EditTimeRowActivity extends GarleLiaActivity {

    /**
     * Container of the start and stop pickers. It is shown when the setting's mUseStartStopTime is
     * 1, or when that value is 0 and the chosen deviation cause has mMandatoryTime set.
     */
    LinearLayout mllStartStopTime;
    private ScrollView mRootLayout;
    /**
     * Order id from the "OrderId" extra, or -1 when it is missing. Only values above 0 allow the
     * existing-block lookup, and the value is passed as the first save argument.
     */
    private int mRowOrderId;
    /**
     * Day id from the "DayId" extra; only doSaveTimeRow sends it. It is reset to 0 when the date
     * or time code changes on a screen opened from the menu with an order and a time code.
     */
    private int mDayId;
    /**
     * Time code id kept as a string. An empty string makes updateTimeCode pick the default code. A
     * value of "0" is set when the deviation cause locks the time code, and outside professional
     * mode it shows as an empty field.
     */
    private String mTimeCodeId;
    /**
     * A value of 0 means a new block; any other value is the id of the block being edited. The
     * validation and save calls send it.
     */
    private int mProjectTimeBlockId = 0;
    private v4_UserInput mPickTimeCode;
    private v4_UserInput mPickDeviationCode;
    private v4_UserInput mPickChild;
    /**
     * Selected deviation cause id; -1 means none. It is matched against mDeviationCauseId of the
     * entries in mDeviationCauses.
     */
    private int mDeviationCauseId = -1;
    /**
     * A locked row disables both notes and the invoiced field, and Save asks for confirmation
     * before validating. Outside extended mode, isTimeCodeLocked ignores it.
     */
    private boolean mLocked = false;
    /**
     * An attested row makes the worked-time, start, stop, cause and child pickers return at once,
     * and all of them, plus the date, are disabled.
     */
    private boolean mAttested = false;
    /**
     * Set by setDeviationCause when the cause is not chargeable, or is an absence without
     * presence. It disables the invoiced field and the time code picker, and stops worked time
     * from being copied into invoiced time.
     */
    private boolean mLockTimeCodeAndInvoiceField;
    /**
     * Copied from the selected cause's mSelectChild. While it is true, Save refuses to proceed
     * until a child is chosen, and the children task may pick the only child.
     */
    private boolean mShowChildSelection = false;
    /**
     * Only set by showHideStartStopTime when the setting's mUseStartStopTime is 0. It decides
     * which save endpoint is used and whether overlappingMidnight checks the times.
     */
    private boolean mMandatoryTime = false;
    // Attached notes. One for the employee, one for internal use only
    private String mExternalNote;
    private String mInternalNote;
    /**
     * Taken from the setting's mShowInvoicedTime. Outside professional mode, when it is false,
     * both save paths send 0 invoiced minutes.
     */
    private boolean mDisplayInvoicedTime = false;
    private v4_UserInput mExternalNoteET;
    private v4_UserInput mInternalNoteET;
    private v4_ActionButton mSave;
    private v4_UserInput mPickDate;
    /**
     * Month index is zero-based, as Calendar and the date picker use it; updateDateText adds 1 for
     * display.
     */
    private int mPickDateYear;
    private int mPickDateMonth;
    private int mPickDateDay;
    private v4_UserInput mPickStartTime;
    private int mPickStartTimeHours;
    private int mPickStartTimeMinutes;
    private v4_UserInput mPickStopTime;
    private int mPickStopTimeHours;
    private int mPickStopTimeMinutes;
    private v4_UserInput mPickTimeInvoiced;
    private int mPickTimeInvoicedHours;
    private int mPickTimeInvoicedMinutes;
    private v4_UserInput mPickTimeWorked;
    private int mPickTimeWorkedHours;
    private int mPickTimeWorkedMinutes;
    /**
     * Time string fetched from the server for the shown date; empty until fetched. It is only
     * requested when mUseStartStopTime is 1, and only used as the default start and stop of a new
     * entry.
     */
    private String employeeFirstEligableTime = "";
    /**
     * The field default is true, but onCreate always overwrites it with the extra, or false when
     * the extra is missing. When true, a successful save asks whether to register another entry
     * instead of finishing.
     */
    private boolean mCallingSourceIsMenu = true;
    /**
     * One-shot guard: the first time the time codes are available on a screen opened from the
     * menu, it triggers a single lookup of an existing block.
     */
    private boolean mShouldGetLastProjectTimeBlockFromMenuOnce;
    /**
     * Closed order: locks the time code outside extended mode, and the date picker when the
     * setting is known and extended mode is off.
     */
    private boolean mOrderClosed;
    /**
     * Chooses between filling defaults for a new entry and keeping loaded values. onCreate sets it
     * from mProjectTimeBlockId; the lookup dialogs and the date picker change it later.
     */
    private ActionType mCurrentActionType;

    /**
     * Reads the intent extras into fields and connects every picker and the Save button. It then
     * either loads time codes (professional) or applies the start/stop extras and starts the data
     * chain, which must finish before the page is complete.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.edittimerow);
        setChildContext(this);

        setToolbarTitle(getString(R.string.edittimerow_title));

        // These will be set to correct values later
        mMandatoryTime = false;
        mDisplayInvoicedTime = false;

        // Set default date to the latest date edited
        int[] editTime = Utility.getEditTime(this);
        // Stored edit time is read as year, month, day, with the month zero-based. A "Date" extra
        // later overrides it inside initializeData.
        mPickDateYear = editTime[0];
        mPickDateMonth = editTime[1];
        mPickDateDay = editTime[2];

        Bundle bundle = getIntent().getExtras();
        mRootLayout = findViewById(R.id.root_layout);
        // Professional mode shows the form at once; otherwise updateExtendedDataAfterPageLoad
        // makes it visible once all the data it needs has arrived.
        if (Utility.getIsProfessional(this)) {
            mRootLayout.setVisibility(View.VISIBLE);
        }
        mExternalNoteET = findViewById(R.id.edittimerow_external_note_et);
        mInternalNoteET = findViewById(R.id.edittimerow_internal_note_et);
        mPickDate = findViewById(R.id.pickdate);
        mllStartStopTime = findViewById(R.id.ll_start_stop_timing);
        mPickDeviationCode = findViewById(R.id.btn_cause);
        mPickChild = findViewById(R.id.btn_child);
        mPickTimeInvoiced = findViewById(R.id.picktimeinvoiced);
        mPickTimeInvoicedHours = 0;
        mPickTimeInvoicedMinutes = 0;
        mPickTimeWorked = findViewById(R.id.picktimeworked);
        mPickTimeWorkedHours = 0;
        mPickTimeWorkedMinutes = 0;
        mPickStartTime = findViewById(R.id.btn_start_time);
        mPickStartTimeHours = 0;
        mPickStartTimeMinutes = 0;
        mPickStopTime = findViewById(R.id.btn_stop_time);
        mPickStopTimeHours = 0;
        mPickStopTimeMinutes = 0;
        mSave = findViewById(R.id.save);
        mPickTimeCode = findViewById(R.id.picktimecode);

        // The string holder is reused, first for the child name and later for the start time
        // extra.
        String extra;
        // Each extra falls back to a default when there is no bundle or the key is absent: -1 for
        // OrderId and DeviationCauseId, 0 for DayId and ProjectTimeBlockId, an empty string for
        // notes and TimeCodeId.
        Date date = bundle != null && bundle.containsKey("Date") ? (Date) bundle.getSerializable("Date") : null;
        mExternalNote = bundle != null && bundle.containsKey("ExternalNote") ? bundle.getString("ExternalNote") : "";
        mInternalNote = bundle != null && bundle.containsKey("InternalNote") ? bundle.getString("InternalNote") : "";
        mRowOrderId = bundle != null && bundle.containsKey("OrderId") ? bundle.getInt("OrderId") : -1;
        mDayId = bundle != null && bundle.containsKey("DayId") ? bundle.getInt("DayId") : 0;
        mTimeCodeId = bundle != null && bundle.containsKey("TimeCodeId") ? bundle.getString("TimeCodeId") : "";
        mCallingSourceIsMenu = bundle != null && bundle.containsKey("CallingSourceIsMenu") ? bundle.getBoolean("CallingSourceIsMenu") : false;
        mProjectTimeBlockId = bundle != null && bundle.containsKey("ProjectTimeBlockId") ? bundle.getInt("ProjectTimeBlockId") : 0;
        mAttested = bundle != null && bundle.containsKey("Attested") ? bundle.getBoolean("Attested") : false;
        mLocked = bundle != null && bundle.containsKey("Locked") ? bundle.getBoolean("Locked") : false;
        mDeviationCauseId = bundle != null && bundle.containsKey("DeviationCauseId") ? bundle.getInt("DeviationCauseId") : -1;
        // Written with && so a missing key reads as false instead of calling getBoolean.
        mOrderClosed = bundle != null && bundle.containsKey("OrderClosed") && bundle.getBoolean("OrderClosed");
        int childId = bundle != null && bundle.containsKey("ChildId") ? bundle.getInt("ChildId") : 0;
        extra = bundle != null && bundle.containsKey("ChildName") ? bundle.getString("ChildName") : "";
        // The child is applied before any deviation cause is known. When causes load,
        // setDeviationCause clears it if the restored cause needs no child.
        setSelectedChild(childId, extra);

        mLockTimeCodeAndInvoiceField = false;
        int invoiceTimeInMinutes = bundle != null && bundle.containsKey("InvoiceTimeInMinutes") ? bundle.getInt("InvoiceTimeInMinutes") : 0;
        int minutesInOrder = bundle != null && bundle.containsKey("WorkTimeInMinutes") ? bundle.getInt("WorkTimeInMinutes") : 0;

        // Both run before the setting is fetched, so the closed-order date rule does not apply
        // yet. getExtendedTimeRegistrationSetting runs setAttestedLockedTextColors again once the
        // setting arrives.
        enableDisableNoteTextByLocked();
        setAttestedLockedTextColors();

        if (mCallingSourceIsMenu) {
            mShouldGetLastProjectTimeBlockFromMenuOnce = true;
        }

        // No block id means a new entry; any other id means an existing block is being edited.
        if (mProjectTimeBlockId == 0) {
            mCurrentActionType = ActionType.REGISTER_NEW_TIME;
        } else {
            mCurrentActionType = ActionType.EDIT_EXISTING_TIME;
        }

        // Start and stop strings are applied after the listeners are set, and only outside
        // professional mode.
        extra = bundle != null && bundle.containsKey("StartTime") ? bundle.getString("StartTime") : "";
        String stop = bundle != null && bundle.containsKey("StopTime") ? bundle.getString("StopTime") : "";

        // Fills notes, date and both time pairs from the extras. The minute totals are split into
        // hours and minutes there.
        initializeData(date, minutesInOrder, invoiceTimeInMinutes);
        // When the setting is unknown or extended mode is on, the date of an attested row cannot
        // change. Once the setting is known with extended mode off, the guard no longer applies.
        mPickDate.setListener(() -> {
            if (mAttested && (mExtendedTimeRegistrationSetting == null || mExtendedTimeRegistrationSetting.mUseExtendedTimeRegistration)) {
                return;
            }
            DeviceDatePicker mDatePicker = new DeviceDatePicker(EditTimeRowActivity.this,
                    new DeviceDatePicker.OnDateSetListener() {
                        @Override
                        public void onDateSet(int year, int monthOfYear,
                                              int dayOfMonth) {
                            // Professional mode applies and stores the date at once, so every edit
                            // screen opens on the same day. mDayId is cleared because the old day
                            // id no longer matches the new date.
                            if (Utility.getIsProfessional(EditTimeRowActivity.this)) {
                                mPickDateDay = dayOfMonth;
                                mPickDateMonth = monthOfYear;
                                mPickDateYear = year;
                                // Persist the date so its the same no matter what edittimerow page you are on.
                                Utility.saveEditTime(EditTimeRowActivity.this, mPickDateYear, mPickDateMonth, mPickDateDay);
                                updateDateText();
                                if (mCallingSourceIsMenu && mRowOrderId > 0) {
                                    if (mTimeCodeId != null && mTimeCodeId.length() > 0) {
                                        mDayId = 0;
                                    }
                                }
                            } else {
                                // Outside professional mode the picked date is not written here.
                                // Only the lookup task's result applies it, so without an order id
                                // and a time code the picker has no effect on the fields. With
                                // extended mode off, picking a date always starts a new entry.
                                if (mExtendedTimeRegistrationSetting != null && !mExtendedTimeRegistrationSetting.mUseExtendedTimeRegistration) {
                                    mCurrentActionType = ActionType.REGISTER_NEW_TIME;
                                }
                                if (mCurrentActionType == ActionType.REGISTER_NEW_TIME) {
                                    setDefaultTimeCode();
                                }
                                if (mRowOrderId > 0 && mTimeCodeId != null && mTimeCodeId.length() > 0) {
                                    // Check order.
                                    mDayId = 0;
                                    new doGetLastProjectTimeBlockOnDate(dayOfMonth, monthOfYear, year).executeWithFreshToken(getApplicationContext(), new String[]{});
                                }
                            }
                        }
                    },
                    mPickDateYear,
                    mPickDateMonth,
                    mPickDateDay);
            mDatePicker.show();
        });

        // Ignored on locked rows and when the deviation cause locks the invoiced field. The picker
        // starts from the current invoiced hours and minutes.
        mPickTimeInvoiced.setListener(() -> {
            if (mLocked || mLockTimeCodeAndInvoiceField) {
                return;
            }
            DialogUtil.displayHoursMinutesPicker(EditTimeRowActivity.this, mPickTimeInvoicedHours, mPickTimeInvoicedMinutes, new DialogUtil.HoursMinutesListener() {
                @Override
                public void updateValues(int hours, int minutes) {
                    mPickTimeInvoicedHours = hours;
                    mPickTimeInvoicedMinutes = minutes;
                    updateTimeInvoiced();
                }

                @Override
                public void cancel() {

                }
            });
        });

        // Hours are bounded to 0-23 and minutes to 0-59. A chosen value moves the stop time
        // (updateTimeWorked(true)) and, unless locked, also becomes the invoiced time. Example:
        // start 08:00 and a pick of 2:30 give stop 10:30 and invoiced 2:30.
        mPickTimeWorked.setListener(() -> {
            if (mAttested) {
                return;
            }
            // Min, max int value, Startvalue, first hours, then minutes
            DialogUtil.displayHoursMinutesPicker(EditTimeRowActivity.this, 0, 23, 0, 59, mPickTimeWorkedHours, mPickTimeWorkedMinutes, new DialogUtil.HoursMinutesListener() {
                @Override
                public void updateValues(int hours, int minutes) {
                    mPickTimeWorkedHours = hours;
                    mPickTimeWorkedMinutes = minutes;
                    updateTimeWorked(true);
                    if (!mLocked && !mLockTimeCodeAndInvoiceField) {
                        mPickTimeInvoicedHours = hours;
                        mPickTimeInvoicedMinutes = minutes;
                    }
                    updateTimeInvoiced();
                }

                @Override
                public void cancel() {

                }
            });
        });

        // Builds the day at midnight from the three date fields. Professional mode saves directly;
        // otherwise it checks the child first, then asks for confirmation on locked rows, then
        // validates. saveProjectTimeBlock repeats these conversions when validation succeeds.
        mSave.setListener(() -> {
            // Convert the date and text to values accepted on the server
            Calendar mCalendar = Calendar.getInstance();

            mCalendar.set(mPickDateYear, mPickDateMonth, mPickDateDay, 0, 0, 0);

            int timeInvoiced;
            if (Utility.getIsProfessional(EditTimeRowActivity.this) || mDisplayInvoicedTime) {
                // Minutes are sent as a total; for example, 1 hour 15 gives 75.
                timeInvoiced = (mPickTimeInvoicedHours * 60) + mPickTimeInvoicedMinutes;
            } else {
                // TODO Maybe not save the invoiced time at all if the employers company haven't
                // TODO activated it (as now when its not displayed)
                timeInvoiced = 0;
            }
            final int timeWorked = (mPickTimeWorkedHours * 60) + mPickTimeWorkedMinutes;

            if (Utility.getIsProfessional(EditTimeRowActivity.this)) {
                doSaveTimeRow mSaveTask = new doSaveTimeRow();
                // Arguments are read by index in doSaveTimeRow: 0 order id, 1 date, 2 invoiced, 3
                // worked, 4 external note, 5 day id.
                mSaveTask.executeWithFreshToken(getApplicationContext(), mRowOrderId, mCalendar.getTime(),
                        timeInvoiced, timeWorked,
                        mExternalNoteET.getTextTrimmed(), mDayId);
            } else {
                // A cause that requires a child blocks saving until one is picked; 0 means no
                // child.
                if (mShowChildSelection && mSelectedChildId == 0) {
                    Toast.makeText(this,
                            getString(R.string.requestabsence_choosechild),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (mLocked) {

                        AlertDialog.Builder b = new AlertDialog.Builder(EditTimeRowActivity.this);
                        b.setMessage(getString(R.string.edittimerow_timerow_locked_save));
                        b.setNegativeButton(getString(R.string.generic_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        b.setPositiveButton(getString(R.string.generic_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The validation task receives the date already formatted
                                        // by DateUtil.dateFromDate; start, stop and cause are read
                                        // from fields when it runs.
                                        doSaveProjectTimeBlockValidation mSaveTask = new doSaveProjectTimeBlockValidation(DateUtil.dateFromDate(EditTimeRowActivity.this, mCalendar.getTime()));
                                        mSaveTask.executeWithFreshToken(getApplicationContext());
                                    }
                                });
                        AlertDialog a = b.create();
                        a.show();
                    } else {
                        doSaveProjectTimeBlockValidation mSaveTask = new doSaveProjectTimeBlockValidation(DateUtil.dateFromDate(EditTimeRowActivity.this, mCalendar.getTime()));
                        mSaveTask.executeWithFreshToken(getApplicationContext());
                    }
                }
            }
        });

        // Lists time code names from the shared Data cache. The chosen name is matched back by
        // name in changeTimeCodeWithName, so when two codes share a name the first one in the list
        // wins.
        mPickTimeCode.setListener(() -> {
            if (isTimeCodeLocked()) {
                return;
            }
            CharSequence[] values = null;
            if (Data.getInstance().mTimeCodes.size() > 0) {
                values = new CharSequence[Data.getInstance().mTimeCodes.size()];
                for (int i = 0; i < Data.getInstance().mTimeCodes.size(); i++) {
                    values[i] = Data.getInstance().mTimeCodes.get(i).mName;
                }
            }

            if (values != null && values.length > 0) {
                AlertDialog.Builder b = new AlertDialog.Builder(EditTimeRowActivity.this);
                b.setTitle(getString(R.string.edittimerow_timecode));
                // The array is assigned twice above, so it is not effectively final and cannot be
                // captured directly. The init method hands it to the listener instead.
                b.setItems(values, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        String strValue = items[item].toString();
                        changeTimeCodeWithName(strValue);
                    }

                    private CharSequence[] items;

                    public DialogInterface.OnClickListener init(CharSequence[] items) {
                        this.items = items;
                        return this;
                    }

                }.init(values));
                AlertDialog a = b.create();
                a.show();
            }
        });

        // Positions in the dialog match indexes in mDeviationCauses. The pick passes
        // updateTimeCode true, so the time code and invoiced time are recomputed for the new
        // cause.
        mPickDeviationCode.setListener(() -> {
            if (mAttested) {
                return;
            }
            CharSequence[] values = null;
            if (mDeviationCauses != null && mDeviationCauses.size() > 0) {
                values = new CharSequence[mDeviationCauses.size()];
                for (int i = 0; i < mDeviationCauses.size(); i++) {
                    values[i] = mDeviationCauses.get(i).mDeviationCauseName;
                }
            }

            if (values != null && values.length > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.edittimerow_cause));
                builder.setItems(values, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setDeviationCause(mDeviationCauses.get(whichButton).mDeviationCauseId, true);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // The dialog appears only when children have been loaded and the list is not empty; an
        // empty or missing list leaves values null.
        mPickChild.setListener(() -> {
            if (mAttested) {
                return;
            }
            CharSequence[] values = null;
            if (mEmployeeChildren != null && mEmployeeChildren.size() > 0) {
                values = new CharSequence[mEmployeeChildren.size()];
                for (int i = 0; i < mEmployeeChildren.size(); i++) {
                    values[i] = mEmployeeChildren.get(i).mName;
                }
            }
            if (values != null) {
                AlertDialog.Builder a = new AlertDialog.Builder(EditTimeRowActivity.this);
                a.setTitle(getString(R.string.requestabsence_choosechild));
                a.setItems(values, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        setSelectedChild(mEmployeeChildren.get(item));
                    }
                });
                AlertDialog b = a.create();
                b.show();
            }
        });

        // Start and stop picks pass true, so worked time is recomputed from the pair, and invoiced
        // time with it unless locked.
        mPickStartTime.setListener(() -> {
            if (mAttested) {
                return;
            }
            new DeviceTimePicker(EditTimeRowActivity.this, new DeviceTimePicker.OnTimeSetListener() {
                @Override
                public void onTimeSet(int hourOfDay, int minute) {
                    setStartTime(hourOfDay, minute, true);
                }
            }, mPickStartTimeHours, mPickStartTimeMinutes).show();
        });

        mPickStopTime.setListener(() -> {
            if (mAttested) {
                return;
            }
            new DeviceTimePicker(EditTimeRowActivity.this, new DeviceTimePicker.OnTimeSetListener() {
                @Override
                public void onTimeSet(int hourOfDay, int minute) {
                    setStopTime(hourOfDay, minute, true);
                }
            }, mPickStopTimeHours, mPickStopTimeMinutes).show();
        });

        // Professional mode needs only the time codes. Otherwise the start and stop strings are
        // applied without recomputing worked time, so the worked minutes from the extras stay as
        // given.
        if (Utility.getIsProfessional(EditTimeRowActivity.this)) {
            updateTimeCode();
        } else {
            setStartTimeFromStr(extra);
            setStopTimeFromStr(stop);

            getExtendedTimeReportDataAndUpdatePage();
        }
    }

    /**
     * Notes are editable exactly when the row is not locked. setAttestedLockedTextColors applies
     * the same rule again after its reset.
     */
    private void enableDisableNoteTextByLocked() {
        if (mLocked) {
            mExternalNoteET.setEnabled(false);
            mInternalNoteET.setEnabled(false);
        } else {
            mExternalNoteET.setEnabled(true);
            mInternalNoteET.setEnabled(true);
        }
    }

    /**
     * First enables every control, then applies rules that can only disable: closed order (date,
     * only when the setting is known with extended mode off), locked (notes), attested (pickers
     * and date). A later rule can override an earlier enable, so the reset must come first.
     */
    private void setAttestedLockedTextColors() {
        mPickTimeWorked.setEnabled(true);
        mPickStopTime.setEnabled(true);
        mPickStartTime.setEnabled(true);
        mPickDeviationCode.setEnabled(true);
        mPickChild.setEnabled(true);
        mExternalNoteET.setEnabled(true);
        mInternalNoteET.setEnabled(true);
        mPickDate.setEnabled(true);
        if (mExtendedTimeRegistrationSetting != null && !mExtendedTimeRegistrationSetting.mUseExtendedTimeRegistration) {
            mPickDate.setEnabled(!mOrderClosed);
        }

        if (mLocked) {
            mExternalNoteET.setEnabled(false);
            mInternalNoteET.setEnabled(false);
        }
        if (mAttested) {
            mPickTimeWorked.setEnabled(false);
            mPickStopTime.setEnabled(false);
            mPickStartTime.setEnabled(false);
            mPickDeviationCode.setEnabled(false);
            mPickChild.setEnabled(false);
            mPickDate.setEnabled(false);
        }
        enableDisableTimeCodeInvoiceFields();
    }

    private void enableDisableTimeCodeInvoiceFields() {

        // The invoiced field needs both the row and the cause lock off. The time code follows
        // isTimeCodeLocked.
        mPickTimeInvoiced.setEnabled(!mLockTimeCodeAndInvoiceField && !mLocked);
        mPickTimeCode.setEnabled(!isTimeCodeLocked());
    }

    private boolean isTimeCodeLocked() {
        // With extended mode known to be off, a closed order or the cause lock blocks the time
        // code. Otherwise, including when the setting has not loaded, a locked row or the cause
        // lock does. Example: a locked row with extended mode off can still change its code unless
        // the order is closed.
        return mExtendedTimeRegistrationSetting != null && !mExtendedTimeRegistrationSetting.mUseExtendedTimeRegistration
                ? (mLockTimeCodeAndInvoiceField || mOrderClosed)
                : (mLockTimeCodeAndInvoiceField || mLocked);
    }

    // GET EMPLOYEE

    private void getExtendedTimeReportDataAndUpdatePage() {
        if (Data.getInstance().mEmployee == null) {
            doGetEmployee mGetEmployeeTask = new doGetEmployee();
            mGetEmployeeTask.executeWithFreshToken(EditTimeRowActivity.this);
        } else if (mExtendedTimeRegistrationSetting == null) {
            getExtendedTimeRegistrationSetting task = new getExtendedTimeRegistrationSetting();
            task.executeWithFreshToken(this);
        } else {
            // The invoiced field is hidden when the company does not show invoiced time; nothing
            // in this class makes it visible again.
            mDisplayInvoicedTime = mExtendedTimeRegistrationSetting.mShowInvoicedTime;
            if (!mDisplayInvoicedTime) {
                mPickTimeInvoiced.setVisibility(View.GONE);
            }
            if (mExtendedTimeRegistrationSetting.mUseExtendedTimeRegistration) {
                if (mDeviationCauses == null) {
                    getDeviationCauses task = new getDeviationCauses();
                    task.executeWithFreshToken(this);
                } else if (mExtendedTimeRegistrationSetting.mUseStartStopTime == 1 && TextUtils.isEmpty(employeeFirstEligableTime)) {
                    // The first eligible time is requested for the date the picker shows at this
                    // moment, read through getDateStrInWSFormat.
                    doGetEmployeeFirstEligableTime task = new doGetEmployeeFirstEligableTime(mPickDate.getDateStrInWSFormat());
                    task.executeWithFreshToken(this);
                } else {
                    updateExtendedDataAfterPageLoad();
                }
            } else {
                updateExtendedDataAfterPageLoad();
            }
        }
    }

    /**
     * Reached only after the setting is loaded, since the chain checks it first. Reveals the form,
     * shows the extended controls, applies the first eligible time and the deviation cause,
     * fetches children if needed, and ends by loading time codes.
     */
    private void updateExtendedDataAfterPageLoad() {
        if (mRootLayout.getVisibility() != View.VISIBLE) {
            mRootLayout.setVisibility(View.VISIBLE);
        }

        if (mExtendedTimeRegistrationSetting.mUseExtendedTimeRegistration) {
            mPickDeviationCode.setVisibility(View.VISIBLE);
            mInternalNoteET.setVisibility(View.VISIBLE);

            if (mExtendedTimeRegistrationSetting.mUseStartStopTime == 1) {
                mllStartStopTime.setVisibility(View.VISIBLE);
            }

            // For a new entry both start and stop are set to the first eligible time with no
            // recalculation, so worked time keeps its current value rather than becoming 0.
            if (mCurrentActionType == ActionType.REGISTER_NEW_TIME && !TextUtils.isEmpty(employeeFirstEligableTime)) {
                int hours = DateUtil.getHoursFromTimeString(employeeFirstEligableTime);
                int mins = DateUtil.getMinutesFromTimeString(employeeFirstEligableTime);
                setStartTime(hours, mins, false);
                setStopTime(hours, mins, false);
            }
            if (mDeviationCauses != null && mDeviationCauses.size() > 0) {
                // A cause id from the extras or a loaded row is restored only if it exists in the
                // list. An unknown id leaves the field unchanged and the cause text empty.
                if (mDeviationCauseId != -1) {
                    for (TimeRegistrationDeviationCause d : mDeviationCauses) {
                        if (d.mDeviationCauseId == mDeviationCauseId) {
                            setDeviationCause(d.mDeviationCauseId, false);
                            break;
                        }
                    }
                } else {
                    setDefaultDeviationCause();
                }
                // Fetch children if the selected deviation cause needs a child
                for (TimeRegistrationDeviationCause d : mDeviationCauses) {
                    if (d.mDeviationCauseId == mDeviationCauseId) {
                        if (d.mSelectChild) {
                            doGetEmployeeChildren task = new doGetEmployeeChildren();
                            task.executeWithFreshToken(this);
                        }
                        break;
                    }
                }
            }
        }
        updateTimeCode();
    }

    /**
     * An empty string becomes 00:00. Worked time is not recomputed, because loaded values carry
     * their own worked minutes.
     */
    private void setStartTimeFromStr(String extra) {
        if (TextUtils.isEmpty(extra)) {
            setStartTime(0, 0, false);
        } else {
            setStartTime(DateUtil.getHoursFromTimeString(extra), DateUtil.getMinutesFromTimeString(extra), false);
        }
    }

    private void setStopTimeFromStr(String stop) {
        if (TextUtils.isEmpty(stop)) {
            setStopTime(0, 0, false);
        } else {
            setStopTime(DateUtil.getHoursFromTimeString(stop), DateUtil.getMinutesFromTimeString(stop), false);
        }
    }

    /**
     * Only user picks pass true. Loading code passes false so that stored worked and invoiced
     * values are not overwritten by the start/stop difference.
     */
    private void setStartTime(int hours, int mins, boolean updateWorkTime) {
        mPickStartTimeHours = hours;
        mPickStartTimeMinutes = mins;
        mPickStartTime.setTime(mPickStartTimeHours, mPickStartTimeMinutes);
        if (updateWorkTime) {
            updateWorkTimeBasedOnStartStopTime();
        }
    }

    private void setStopTime(int hours, int mins, boolean updateWorkTime) {
        mPickStopTimeHours = hours;
        mPickStopTimeMinutes = mins;
        mPickStopTime.setTime(mPickStopTimeHours, mPickStopTimeMinutes);
        if (updateWorkTime) {
            updateWorkTimeBasedOnStartStopTime();
        }
    }

    /**
     * Takes the difference in whole minutes between stop and start; when stop is earlier, the span
     * is taken to cross midnight and is subtracted from 1440. Example: 22:00 to 06:00 gives 1440 -
     * 960 = 480, so 8h 0m; 08:15 to 16:45 gives 510, so 8h 30m; equal times give 0. Invoiced time
     * follows unless locked.
     */
    void updateWorkTimeBasedOnStartStopTime() {
        String startTime = DateUtil.timeFromHoursMinutes(mPickStartTimeHours, mPickStartTimeMinutes);
        String stopTime = DateUtil.timeFromHoursMinutes(mPickStopTimeHours, mPickStopTimeMinutes);
        Date start = DateUtil.parseTimeStringToDate(this, startTime);
        Date stop = DateUtil.parseTimeStringToDate(this, stopTime);
        if (stop.before(start)) { // Over midnight (24 Hour clock)
            long tot = 24 * 60; // Equates to number of minutes in 24 hours
            long minutes = tot - ((start.getTime() / 1000L) / 60L - (stop.getTime() / 1000L) / 60L);
            mPickTimeWorkedHours = (int) Math.floor(minutes / 60);
            mPickTimeWorkedMinutes = (int) minutes - (mPickTimeWorkedHours * 60);
        } else {
            long minutes = (stop.getTime() / 1000L) / 60L - (start.getTime() / 1000L) / 60L;
            mPickTimeWorkedHours = (int) Math.floor(minutes / 60);
            mPickTimeWorkedMinutes = (int) minutes - (mPickTimeWorkedHours * 60);
        }
        if (!mLocked && !mLockTimeCodeAndInvoiceField) {
            mPickTimeInvoicedHours = mPickTimeWorkedHours;
            mPickTimeInvoicedMinutes = mPickTimeWorkedMinutes;
        }
        // False keeps the stop time as entered; true would rebuild it from start plus worked time.
        updateTimeWorked(false);
        updateTimeInvoiced();
    }

    /**
     * Finds the cause by id and applies its text, its start/stop visibility and, outside
     * professional mode, its lock and child rules. updateTimeCode is true only for a user pick. An
     * id not in the list changes nothing but the enable state; a null list clears every
     * cause-related field.
     */
    private void setDeviationCause(int deviationCauseId, boolean updateTimeCode) {
        if (mDeviationCauses != null) {
            for (TimeRegistrationDeviationCause d : mDeviationCauses) {
                if (d.mDeviationCauseId == deviationCauseId) {
                    mPickDeviationCode.setText(d.mDeviationCauseName);
                    mDeviationCauseId = deviationCauseId;
                    showHideStartStopTime(d);

                    // In professional mode only the text and id change. showHideStartStopTime also
                    // returns early in that mode.
                    if (!Utility.getIsProfessional(EditTimeRowActivity.this)) {
                        if (d.mNotChargeable) {
                            // Rule for time not chargeable is set to NotChargeable regardless
                            // of its IsPresence and IsAbsence values.
                            mLockTimeCodeAndInvoiceField = true;
                        } else {
                            // LockInvoicedTime should only be on if the option for TDC-absence is checked.
                            // If presence is chosen, or nothing is chosen, don't lock it.
                            mLockTimeCodeAndInvoiceField = !d.mIsPresence && d.mIsAbsence;
                        }

                        // Locked rows keep their time code and invoiced time. A user pick on a
                        // locking cause sets the code to "0" and invoiced time to zero; a
                        // non-locking cause takes the cause's or the company's default code.
                        if (!mLocked) {
                            if (updateTimeCode) {
                                if (mLockTimeCodeAndInvoiceField) {
                                    mTimeCodeId = "0";
                                    updateTimeCodeNameFromId(mTimeCodeId);
                                    mPickTimeInvoicedHours = 0;
                                    mPickTimeInvoicedMinutes = 0;
                                    updateTimeInvoiced();
                                } else {
                                    updateTimeInvoiced();
                                    setDefaultTimeCode();
                                }
                            } else {
                                updateTimeInvoiced();
                            }
                        }

                        mShowChildSelection = d.mSelectChild;
                        mPickChild.setVisibility(d.mSelectChild ? View.VISIBLE : View.GONE);
                        // A user pick on a cause needing a child fetches children if none are
                        // loaded, or picks the only child when exactly one exists. On load, only
                        // the single-child pick applies; a cause without children clears the
                        // selection to 0.
                        if (d.mSelectChild && updateTimeCode) {
                            if (mEmployeeChildren == null || mEmployeeChildren.size() == 0) {
                                doGetEmployeeChildren mGetEmployeeChildren = new doGetEmployeeChildren();
                                mGetEmployeeChildren.executeWithFreshToken(this);

                            } else {
                                if (mSelectedChildId == 0 && mEmployeeChildren.size() == 1) {
                                    setSelectedChild(mEmployeeChildren.get(0));
                                }
                            }
                        } else if (d.mSelectChild) {
                            // Select the only child if none is selected.
                            if (mEmployeeChildren != null && mEmployeeChildren.size() == 1 && mSelectedChildId == 0)
                                setSelectedChild(mEmployeeChildren.get(0));
                        } else {
                            setSelectedChild((EmployeeChild) null);
                        }

                    }
                    break;
                }
            }
        } else {
            mDeviationCauseId = -1;
            showHideStartStopTime(null);
            mPickDeviationCode.setText("");
            mLockTimeCodeAndInvoiceField = false;
            mShowChildSelection = false;
            mPickChild.setVisibility(View.GONE);
            setSelectedChild((EmployeeChild) null);
        }
        enableDisableTimeCodeInvoiceFields();
    }

    /**
     * Acts only outside professional mode, once the setting is loaded, with extended mode on and
     * mUseStartStopTime 0. The cause's mandatory flag then drives both mMandatoryTime and the
     * row's visibility, and a null cause hides the row. With a value of 1 the row stays visible.
     */
    private void showHideStartStopTime(TimeRegistrationDeviationCause deviationCause) {
        if (Utility.getIsProfessional(EditTimeRowActivity.this) || mExtendedTimeRegistrationSetting == null)
            return;

        if (mExtendedTimeRegistrationSetting.mUseExtendedTimeRegistration) {
            if (mExtendedTimeRegistrationSetting.mUseStartStopTime == 0) {
                mMandatoryTime = deviationCause != null && deviationCause.mMandatoryTime;
                mllStartStopTime.setVisibility(mMandatoryTime ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Null until fetched; a null list makes the chain fetch it, while an empty list loads with no
     * cause applied.
     */
    private ArrayList<TimeRegistrationDeviationCause> mDeviationCauses = null;

    /**
     * Uses the setting's default cause id when it is not 0; if that id is not in the list, nothing
     * is applied. A default of 0 takes the first entry of the list. A null list clears the cause
     * through setDeviationCause(-1).
     */
    private void setDefaultDeviationCause() {
        if (mDeviationCauses != null) {
            if (mExtendedTimeRegistrationSetting.mDefaultTimeDeviationCauseId != 0) {
                for (TimeRegistrationDeviationCause d : mDeviationCauses) {
                    if (d.mDeviationCauseId == mExtendedTimeRegistrationSetting.mDefaultTimeDeviationCauseId) {
                        setDeviationCause(d.mDeviationCauseId, false);
                        break;
                    }
                }
            } else {
                TimeRegistrationDeviationCause d = mDeviationCauses.get(0);
                setDeviationCause(d.mDeviationCauseId, false);
            }
        } else {
            setDeviationCause(-1, false);
        }
    }

    /**
     * 0 means no child selected. Save checks it and sends it to the extended endpoints.
     */
    private int mSelectedChildId;
    private ArrayList<EmployeeChild> mEmployeeChildren = null;

    /**
     * A null child maps to id 0 and an empty name.
     */
    private void setSelectedChild(EmployeeChild employeeChild) {
        if (employeeChild == null) {
            setSelectedChild(0, "");
        } else {
            setSelectedChild(employeeChild.mId, employeeChild.mName);
        }
    }

    private void setSelectedChild(int id, String name) {
        mSelectedChildId = id;
        mPickChild.setText(name);
    }

    /**
     * When the shared Data cache has no time codes, the fetch task repeats these steps once they
     * arrive. Otherwise the code is resolved, and the one-shot menu lookup runs with its cancel
     * option hidden. Here the flag is cleared in professional mode too, but the lookup itself is
     * skipped.
     */
    private void updateTimeCode() {
        if (Data.getInstance().mTimeCodes == null) {
            doGetTimeProjectTimeCodes mGetTimeCodesTask = new doGetTimeProjectTimeCodes();
            mGetTimeCodesTask.executeWithFreshToken(getApplicationContext());
        } else {
            if (mTimeCodeId.equals("")) {
                setDefaultTimeCode();
            } else {
                updateTimeCodeNameFromId(mTimeCodeId);
            }
            if (mCallingSourceIsMenu && mShouldGetLastProjectTimeBlockFromMenuOnce && mRowOrderId > 0
                    && mTimeCodeId != null && mTimeCodeId.length() > 0) {
                mShouldGetLastProjectTimeBlockFromMenuOnce = false;
                if (!Utility.getIsProfessional(EditTimeRowActivity.this)) {
                    doGetLastProjectTimeBlockOnDate mCheckOrderTime = new doGetLastProjectTimeBlockOnDate(true);
                    mCheckOrderTime.executeWithFreshToken(getApplicationContext(), new String[]{});
                }
            }
        }
    }

    /**
     * Chooses whether date and time code changes reset the form to defaults or keep the loaded
     * block's values.
     */
    private enum ActionType {
        EDIT_EXISTING_TIME, REGISTER_NEW_TIME
    }


    /**
     * Writes the note fields into the inputs, takes the day and zero-based month from the Date
     * when one is given, and splits the minute totals. Example: 135 minutes gives 2h 15m. Worked
     * time is drawn without moving the stop time.
     */
    private void initializeData(Date date, int minutesInOrder, int invoiceTimeInMinutes) {
        mExternalNoteET.setText(mExternalNote);
        mInternalNoteET.setText(mInternalNote);

        if (date != null) {
            mPickDateDay = date.getDate();
            mPickDateMonth = date.getMonth();
            mPickDateYear = DateUtil.getYearIntegerFromDate(date);
        }

        mPickTimeInvoicedHours = (int) Math.floor(invoiceTimeInMinutes / 60);
        mPickTimeInvoicedMinutes = invoiceTimeInMinutes - (mPickTimeInvoicedHours * 60);

        mPickTimeWorkedHours = (int) Math.floor(minutesInOrder / 60);
        mPickTimeWorkedMinutes = minutesInOrder - (mPickTimeWorkedHours * 60);

        updateDateText();
        updateTimeInvoiced();
        updateTimeWorked(false);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /*
     * Hide keyboard when clicking other than the keyboard
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom()) ) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
                getWindow().getCurrentFocus().clearFocus();
            }
        }
        return ret;
    }

    // Date yyyy-mm-dd
    private void updateDateText() {
        // Adds 1 to the zero-based month and zero-pads; month index 0 with day 5 shows as 01 and
        // 05.
        mPickDate.setDayDateStr(String.format("%d-%02d-%02d", mPickDateYear, mPickDateMonth + 1, mPickDateDay));
    }

    /**
     * With the cause lock on and zero minutes, the field is blanked instead of showing 0:00.
     */
    private void updateTimeInvoiced() {
        if (mLockTimeCodeAndInvoiceField && mPickTimeInvoicedHours == 0 && mPickTimeInvoicedMinutes == 0) {
            mPickTimeInvoiced.setText("");
        } else {
            mPickTimeInvoiced.setTime(mPickTimeInvoicedHours, mPickTimeInvoicedMinutes);
        }
    }

    // Boolean: If start/stop values in GUI should be updated after work time has been changed.
    private void updateTimeWorked(boolean updateEndTimeText) {
        // When asked, the stop time becomes start plus worked time, wrapping past midnight.
        // Example: start 22:00 plus 3:30 gives 01:30. It is set with false so that worked time is
        // not recomputed from it, which would loop back here.
        mPickTimeWorked.setTime(mPickTimeWorkedHours, mPickTimeWorkedMinutes);
        if (updateEndTimeText) {
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.MINUTE, mPickStartTimeMinutes);
            calendar.set(Calendar.HOUR_OF_DAY, mPickStartTimeHours);
            calendar.add(Calendar.MINUTE, mPickTimeWorkedMinutes);
            calendar.add(Calendar.HOUR_OF_DAY, mPickTimeWorkedHours);
            setStopTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        }
    }

    /**
     * These strings go to the validation and extended save calls, even when start/stop is not in
     * use; in that case they carry whatever the fields hold.
     */
    private String getStartTime() {
        return DateUtil.timeFromHoursMinutes(mPickStartTimeHours, mPickStartTimeMinutes);
    }

    private String getStopTime() {
        return DateUtil.timeFromHoursMinutes(mPickStopTimeHours, mPickStopTimeMinutes);
    }

    /**
     * Checks only when start/stop is in use or required by the cause, and needs the setting to be
     * loaded. Stop before start means the entry crosses midnight; an exception while parsing
     * reports false.
     */
    private boolean overlappingMidnight() {
        if (mExtendedTimeRegistrationSetting.mUseStartStopTime == 1 || mMandatoryTime) {
            try {
                String startTime = DateUtil.timeFromHoursMinutes(mPickStartTimeHours, mPickStartTimeMinutes);
                String stopTime = DateUtil.timeFromHoursMinutes(mPickStopTimeHours, mPickStopTimeMinutes);
                Date start = DateUtil.parseTimeStringToDate(EditTimeRowActivity.this, startTime);
                Date stop = DateUtil.parseTimeStringToDate(EditTimeRowActivity.this, stopTime);
                return stop.before(start);
            } catch (Exception e) {
                // Fail silently
            }
        }
        return false;
    }


    /**
     * Save the project timeblock.
     */
    private void saveProjectTimeBlock() {
        // Convert the date and text to values accepted on the server
        Calendar mCalendar = Calendar.getInstance();

        // Runs after validation succeeds, so the values are rebuilt from the fields as they are at
        // that moment. doSaveTimeBlock reads the arguments by index: 0 order, 1 date, 2 invoiced,
        // 3 worked, 4 external note, 5 internal note.
        mCalendar.set(mPickDateYear, mPickDateMonth, mPickDateDay, 0, 0, 0);

        int timeInvoiced;
        if (Utility.getIsProfessional(EditTimeRowActivity.this) || mDisplayInvoicedTime) {
            timeInvoiced = (mPickTimeInvoicedHours * 60) + mPickTimeInvoicedMinutes;
        } else {
            // TODO Maybe not save the invoiced time at all if the employers company haven't
            // TODO activated it (as now when its not displayed)
            timeInvoiced = 0;
        }
        final int timeWorked = (mPickTimeWorkedHours * 60) + mPickTimeWorkedMinutes;

        doSaveTimeBlock task = new doSaveTimeBlock();
        task.executeWithFreshToken(getApplicationContext(), mRowOrderId, mCalendar.getTime(),
                timeInvoiced, timeWorked, mExternalNoteET.getTextTrimmed(), mInternalNoteET.getTextTrimmed());

    }

    /**
     * Sets the time code to the default time code of the selected deviation cause, otherwise to the time code
     * marked as default.
     */
    private void setDefaultTimeCode() {
        // Does nothing until time codes are cached. Each non-empty code id is parsed as an int and
        // compared with the cause's default code id. If no match is found, the first code flagged
        // mDefault is used; if none is flagged, mTimeCodeId stays as it was.
        if (Data.getInstance().mTimeCodes != null) {
            TimeRegistrationDeviationCause deviationCause = null;
            if (mDeviationCauses != null) {
                for (TimeRegistrationDeviationCause d : mDeviationCauses) {
                    if (d.mDeviationCauseId == mDeviationCauseId) {
                        deviationCause = d;
                        break;
                    }
                }
            }
            boolean foundTimeCodeFromDeviationCause = false;
            if (deviationCause != null) {
                for (int i = 0; i < Data.getInstance().mTimeCodes.size(); i++) {
                    if (!TextUtils.isEmpty(Data.getInstance().mTimeCodes.get(i).mTimeCodeId)) {
                        if (deviationCause.mDefaultTimeCodeId == Integer.parseInt(Data.getInstance().mTimeCodes.get(i).mTimeCodeId)) {
                            mTimeCodeId = Data.getInstance().mTimeCodes.get(i).mTimeCodeId;
                            updateTimeCodeNameFromId(mTimeCodeId);
                            foundTimeCodeFromDeviationCause = true;
                            break;
                        }
                    }
                }
            }

            if (!foundTimeCodeFromDeviationCause) {
                // Use the time code marked as default
                for (int i = 0; i < Data.getInstance().mTimeCodes.size(); i++) {
                    if (Data.getInstance().mTimeCodes.get(i).mDefault == true) {
                        mTimeCodeId = Data.getInstance().mTimeCodes.get(i).mTimeCodeId;
                        updateTimeCodeNameFromId(mTimeCodeId);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Set provided time code
     *
     * @param strValue String representation of the new time code
     */
    private void changeTimeCodeWithName(String strValue) {
        // Professional mode applies the code at once. Otherwise the code is only applied by the
        // lookup task's result, and only when there is an order id and the code has an id. Without
        // an order the selection is not stored.
        if (Data.getInstance().mTimeCodes != null) {
            for (int i = 0; i < Data.getInstance().mTimeCodes.size(); i++) {
                if (Data.getInstance().mTimeCodes.get(i).mName.equals(strValue)) {
                    if (Utility.getIsProfessional(EditTimeRowActivity.this)) {
                        mTimeCodeId = Data.getInstance().mTimeCodes.get(i).mTimeCodeId;
                        if (mCallingSourceIsMenu && mRowOrderId > 0) {
                            // Only reset the day if we are calling from menu
                            if (mTimeCodeId != null && mTimeCodeId.length() > 0) {
                                mDayId = 0;
                            }
                        }
                        mPickTimeCode.setText(Data.getInstance().mTimeCodes.get(i).mName);
                    } else {
                        String newTimeCodeId = Data.getInstance().mTimeCodes.get(i).mTimeCodeId;
                        if (mRowOrderId > 0 && newTimeCodeId != null && newTimeCodeId.length() > 0) {
                            doGetLastProjectTimeBlockOnDate mCheckOrderTime = new doGetLastProjectTimeBlockOnDate(newTimeCodeId);
                            mCheckOrderTime.executeWithFreshToken(getApplicationContext(), new String[]{});
                        }
                    }
                    break;
                }
            }

        }
    }

    /**
     * Outside professional mode the id "0" clears the shown name. An id not found among cached
     * codes leaves the shown text unchanged.
     */
    private void updateTimeCodeNameFromId(String timeCodeId) {
        if (Utility.getIsProfessional(EditTimeRowActivity.this)
                || (timeCodeId == null || !timeCodeId.equals("0"))) {
            if (Data.getInstance().mTimeCodes != null) {
                for (int i = 0; i < Data.getInstance().mTimeCodes.size(); i++) {
                    if (Data.getInstance().mTimeCodes.get(i).mTimeCodeId.equals(timeCodeId)) {
                        mPickTimeCode.setText(Data.getInstance().mTimeCodes.get(i).mName);
                        break;
                    }
                }
            }
        } else {
            mPickTimeCode.setText("");
        }
    }

    /**
     * Resets the form for a new entry on the current date. It clears notes and child, applies the
     * default cause, and zeroes times, block id and lock flags. It then clears the first eligible
     * time so the chain fetches it again for this date and ends in
     * updateExtendedDataAfterPageLoad.
     */
    private void clearSetDefaultsForNewTimeReport() {
        mExternalNote = "";
        mInternalNote = "";
        mExternalNoteET.setText("");
        mInternalNoteET.setText("");
        setSelectedChild((EmployeeChild) null);
        mShowChildSelection = false;
        mPickChild.setVisibility(View.GONE);
        // Set default deviation cause.
        setDefaultDeviationCause();
        // A null date keeps the current date fields, while both time pairs drop to zero.
        initializeData(null, 0, 0);
        mProjectTimeBlockId = 0;
        mLocked = false;
        mAttested = false;

        enableDisableNoteTextByLocked();
        setAttestedLockedTextColors();
        employeeFirstEligableTime = "";
        getExtendedTimeReportDataAndUpdatePage();
    }

    /**
     * Class to get Employee
     */
    private class doGetEmployee extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(EditTimeRowActivity.this,
                    getString(R.string.employee_fetchingemployee),
                    false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... userId) {
            // A user id of -1 returns null, and onPostExecute then shows the fetch error.
            if (Data.getInstance().mUser.mUserId != -1) {
                NetCom netcom = new NetCom(EditTimeRowActivity.this);
                return netcom.getEmployee(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
                        Data.getInstance().mUser.mCompanyId);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }
            mProgress.dismiss();
            if (response == null) {
                Toast.makeText(EditTimeRowActivity.this, R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
                return;
            }
            // Success with an employee resumes the chain; a null employee, a network error or an
            // empty error text shows the fetch-failed message, and a session timeout opens login
            // selection.
            if (response.mResponse == NetComEnum.SUCCESS) {
                Data.getInstance().mEmployee = (Employee) response.mResponseObject;
                if (Data.getInstance().mEmployee != null) {
                    getExtendedTimeReportDataAndUpdatePage();
                } else {
                    Toast.makeText(EditTimeRowActivity.this, R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
                }
            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(EditTimeRowActivity.this, R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(EditTimeRowActivity.this);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(EditTimeRowActivity.this, response.mResponseText,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(EditTimeRowActivity.this, R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the company setting that decides extended mode, start/stop use, invoiced-time
     * display and the default cause. No progress dialog is shown.
     */
    private class getExtendedTimeRegistrationSetting extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected NetComResponse doInBackground(Void... args) {
            NetCom netcom = new NetCom(EditTimeRowActivity.this);
            return netcom.getExtendedTimeRegistrationSettings(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }
            if (response.mResponse == NetComEnum.SUCCESS) {
                mExtendedTimeRegistrationSetting = (ProjectUseExtendedTimeRegistrationSetting) response.mResponseObject;
                // The enable rules run again because the closed-order date rule depends on this
                // setting; the chain then continues.
                if (mExtendedTimeRegistrationSetting != null) {
                    setAttestedLockedTextColors();
                    getExtendedTimeReportDataAndUpdatePage();
                } else {
                    Toast.makeText(EditTimeRowActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(EditTimeRowActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(EditTimeRowActivity.this);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(EditTimeRowActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(EditTimeRowActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Null until fetched. In professional mode nothing in this class fetches it, so it stays null
     * there, and checks that treat null like extended mode apply. Outside professional mode, the
     * save tasks return FAILURE while it is still null.
     */
    private ProjectUseExtendedTimeRegistrationSetting mExtendedTimeRegistrationSetting = null;

    /**
     * Fetches the deviation causes offered for time registration; a null list shows a generic
     * error and the chain stops.
     */
    private class getDeviationCauses extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(EditTimeRowActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Void... args) {
            NetCom netcom = new NetCom(EditTimeRowActivity.this);
            return netcom.getDeviationCausesForTimeRegistration(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }
            mProgress.dismiss();
            if (response.mResponse == NetComEnum.SUCCESS) {
                mDeviationCauses = (ArrayList<TimeRegistrationDeviationCause>) response.mResponseObject;
                if (mDeviationCauses != null) {
                    getExtendedTimeReportDataAndUpdatePage();
                } else {
                    Toast.makeText(EditTimeRowActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(EditTimeRowActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(EditTimeRowActivity.this);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(EditTimeRowActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(EditTimeRowActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The date string is fixed when the task is created, so the result belongs to the date shown
     * at that moment. An empty result shows an error and does not call back, so the start/stop
     * defaults are not applied.
     */
    private class doGetEmployeeFirstEligableTime extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
        String mPickDate;

        public doGetEmployeeFirstEligableTime(String pickDateInWSFormat) {
            mPickDate = pickDateInWSFormat;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected NetComResponse doInBackground(Void... args) {
            NetCom netcom = new NetCom(EditTimeRowActivity.this);
            return netcom.getEmployeeFirstEligableTime(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, mPickDate);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }
            if (response.mResponse == NetComEnum.SUCCESS) {
                employeeFirstEligableTime = (String) response.mResponseObject;
                if (!TextUtils.isEmpty(employeeFirstEligableTime)) {
                    getExtendedTimeReportDataAndUpdatePage();
                } else {
                    Toast.makeText(EditTimeRowActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(EditTimeRowActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(EditTimeRowActivity.this);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(EditTimeRowActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(EditTimeRowActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /* Get employees children */
    private class doGetEmployeeChildren extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(EditTimeRowActivity.this, "", true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Object... params) {
            NetCom netcom = new NetCom(EditTimeRowActivity.this);
            return netcom.getEmployeeChilds(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }
            mProgress.dismiss();
            if (response.mResponse == NetComEnum.SUCCESS) {
                // A null result becomes an empty list so the size checks elsewhere work. The only
                // child is picked only when the cause needs a child and none is selected yet.
                if (response.mResponseObject != null) {
                    mEmployeeChildren = new ArrayList<EmployeeChild>((Vector<EmployeeChild>) response.mResponseObject);
                } else {
                    mEmployeeChildren = new ArrayList<EmployeeChild>();
                }

                if (mShowChildSelection && mSelectedChildId == 0 && mEmployeeChildren.size() == 1) {
                    setSelectedChild(mEmployeeChildren.get(0));
                }

            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(EditTimeRowActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(EditTimeRowActivity.this);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(EditTimeRowActivity.this, response.mResponseText,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(EditTimeRowActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Get time codes for projects.
     */
    private class doGetTimeProjectTimeCodes extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(EditTimeRowActivity.this, getString(R.string.edittimerow_fetchingtimecodes), false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Object... params) {
            NetCom netcom = new NetCom(EditTimeRowActivity.this);
            return netcom.getTimeProjectTimeCodes(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }
            mProgress.dismiss();
            if (response.mResponse == NetComEnum.SUCCESS) {
                Data.getInstance().mTimeCodes = (Vector) response.mResponseObject;

                if (mTimeCodeId.equals("")) {
                    setDefaultTimeCode();
                } else {
                    updateTimeCodeNameFromId(mTimeCodeId);
                }

                if (mCallingSourceIsMenu && mShouldGetLastProjectTimeBlockFromMenuOnce && mRowOrderId > 0
                        && mTimeCodeId != null && mTimeCodeId.length() > 0) {
                    if (!Utility.getIsProfessional(EditTimeRowActivity.this)) {
                        doGetLastProjectTimeBlockOnDate mCheckOrderTime = new doGetLastProjectTimeBlockOnDate(true);
                        mCheckOrderTime.executeWithFreshToken(getApplicationContext(), new String[]{});
                        mShouldGetLastProjectTimeBlockFromMenuOnce = false;
                    }
                }
            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(EditTimeRowActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(EditTimeRowActivity.this);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(EditTimeRowActivity.this, response.mResponseText,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(EditTimeRowActivity.this, R.string.edittimerow_fetchingtimecodesfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the server for the last block on a date for the order and a time code. The constructor
     * sets the mode: a new date with the current code, a new code with the current date, or the
     * current date and code with an optional hidden cancel. The result either loads that block,
     * resets to a new entry, or applies the new code or date.
     */
    private class doGetLastProjectTimeBlockOnDate extends AsyncTaskWithFreshToken<String, Void, NetComResponse> {

        private CustomDialog mProgress;
        private int mNewYear;
        private int mNewMonth;
        private int mNewDay;
        private boolean mPickingNewDate = false;
        private boolean mPickingNewTimeCode = false;
        private String mNewTimeCode;
        private boolean mHideCancelButton = false;

        public doGetLastProjectTimeBlockOnDate() {
        }

        public doGetLastProjectTimeBlockOnDate(int newDay, int newMonth, int newYear) {
            mPickingNewDate = true;
            mNewDay = newDay;
            mNewMonth = newMonth;
            mNewYear = newYear;
        }

        public doGetLastProjectTimeBlockOnDate(String value) {
            mPickingNewTimeCode = true;
            mNewTimeCode = value;
        }

        public doGetLastProjectTimeBlockOnDate(boolean hideCancelButton) {
            mHideCancelButton = hideCancelButton;
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(EditTimeRowActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(String... timeCodeId) {
            NetCom netcom = new NetCom(EditTimeRowActivity.this);
            if (mPickingNewDate) {
                // The calendar starts at the current moment; only year, zero-based month and day
                // are replaced, and DateUtil.dateFromDate formats the result.
                Calendar newCalendar = new GregorianCalendar();
                newCalendar.set(Calendar.YEAR, mNewYear); // year
                newCalendar.set(Calendar.MONTH, mNewMonth); // month
                newCalendar.set(Calendar.DATE, mNewDay);
                return netcom.getLastProjectTimeBlockOnDate(mRowOrderId + "", Data.getInstance().mEmployee.mEmployeeId, DateUtil.dateFromDate(EditTimeRowActivity.this, newCalendar.getTime()), mTimeCodeId);
            } else if (mPickingNewTimeCode) {
                Calendar newCalendar = new GregorianCalendar();
                newCalendar.set(Calendar.YEAR, mPickDateYear); // year
                newCalendar.set(Calendar.MONTH, mPickDateMonth); // month
                newCalendar.set(Calendar.DATE, mPickDateDay);
                return netcom.getLastProjectTimeBlockOnDate(mRowOrderId + "", Data.getInstance().mEmployee.mEmployeeId, DateUtil.dateFromDate(EditTimeRowActivity.this, newCalendar.getTime()), mNewTimeCode);
            } else {
                Calendar newCalendar = new GregorianCalendar();
                newCalendar.set(Calendar.YEAR, mPickDateYear); // year
                newCalendar.set(Calendar.MONTH, mPickDateMonth); // month
                newCalendar.set(Calendar.DATE, mPickDateDay);
                return netcom.getLastProjectTimeBlockOnDate(mRowOrderId + "", Data.getInstance().mEmployee.mEmployeeId, DateUtil.dateFromDate(EditTimeRowActivity.this, newCalendar.getTime()), mTimeCodeId);
            }
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }
            mProgress.dismiss();

            // A block id above 0 means one exists. When the setting is unknown or extended mode is
            // on, the user chooses edit, new, or cancel; with extended mode off the block is
            // opened directly. Failures other than a session timeout only close the progress
            // dialog.
            if (response.mResponse == NetComEnum.SUCCESS) {
                ArrayList<String> titles = new ArrayList<String>();
                titles.add(getString(R.string.orderdetails_existing_time));
                titles.add(getString(R.string.orderdetails_register_new_time));
                if (!mHideCancelButton) {
                    titles.add(getString(R.string.generic_cancel));
                }

                final TimeRow projectRow = (TimeRow) response.mResponseObject;

                if (projectRow.mId > 0) {
                    if (mExtendedTimeRegistrationSetting == null || (mExtendedTimeRegistrationSetting.mUseExtendedTimeRegistration)) {
                        final CharSequence[] items = new CharSequence[titles.size()];
                        for (int i = 0; i < titles.size(); i++) {
                            items[i] = titles.get(i);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditTimeRowActivity.this);
                        builder.setTitle("");
                        // The dialog cannot be dismissed, so with cancel hidden (the first lookup
                        // from the menu) the user must pick edit or new.
                        builder.setCancelable(false);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                String strValue = items[item].toString();
                                // The choice is found by comparing the label with the string
                                // resources, not by position, because the cancel entry may be
                                // absent.
                                if (strValue.equals(getString(R.string.orderdetails_existing_time))) {
                                    existingFoundEdit(projectRow);
                                } else if (strValue.equals(getString(R.string.orderdetails_register_new_time))) {
                                    existingFoundCreateNew();
                                } else if (strValue.equals(getString(R.string.generic_cancel))) {
                                    // Did nothing
                                }
                            }


                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        existingFoundEdit(projectRow);
                    }
                } else {
                    // In professional mode notes and both times are zeroed; the date and code
                    // stay.
                    if (Utility.getIsProfessional(EditTimeRowActivity.this)) {
                        // Clear the entered values
                        mExternalNote = "";
                        mInternalNote = "";
                        mExternalNoteET.setText("");
                        mInternalNoteET.setText("");
                        mPickTimeInvoicedHours = 0;
                        mPickTimeInvoicedMinutes = 0;
                        mPickTimeWorkedHours = 0;
                        mPickTimeWorkedMinutes = 0;
                        updateTimeInvoiced();
                        updateTimeWorked(false);
                    } else {
                        // No block exists. A new date is applied and stored, and a new entry is
                        // reset to defaults. A new code goes through doGetHelp. In the plain mode
                        // nothing changes.
                        if (mPickingNewDate) {
                            mPickDateDay = mNewDay;
                            mPickDateMonth = mNewMonth;
                            mPickDateYear = mNewYear;
                            // Save it as latest edit time
                            Utility.saveEditTime(EditTimeRowActivity.this, mPickDateYear, mPickDateMonth, mPickDateDay);
                            updateDateText();

                            if (mCurrentActionType == ActionType.REGISTER_NEW_TIME) {
                                clearSetDefaultsForNewTimeReport();
                            }
                        } else if (mPickingNewTimeCode) {
                            doGetHelp();
                        }
                    }
                }
            } else if (response.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(EditTimeRowActivity.this);
            }
        }

        /**
         * Applies the new time code when no block exists for it. With extended mode off it first
         * switches to a new entry and resets the form. Otherwise a new entry only drops its block
         * id and lock flags and keeps the typed values. The code is set last so the reset cannot
         * replace it.
         */
        private void doGetHelp() {
            if (mExtendedTimeRegistrationSetting != null && !mExtendedTimeRegistrationSetting.mUseExtendedTimeRegistration) {
                mCurrentActionType = ActionType.REGISTER_NEW_TIME;
                clearSetDefaultsForNewTimeReport();
            } else {
                if (mCurrentActionType == ActionType.REGISTER_NEW_TIME) {
                    // Reset to a new time block
                    mProjectTimeBlockId = 0;
                    mLocked = false;
                    mAttested = false;
                    setAttestedLockedTextColors();
                    enableDisableNoteTextByLocked();
                }
            }
            mTimeCodeId = mNewTimeCode;
            updateTimeCodeNameFromId(mTimeCodeId);
        }

        /**
         * The user chose a new entry although a block exists. A new date is applied, stored and
         * followed by a full reset. A new code resets only the block id and lock flags and keeps
         * typed values. In the plain mode only the action type changes.
         */
        private void existingFoundCreateNew() {
            mCurrentActionType = ActionType.REGISTER_NEW_TIME;
            if (mPickingNewDate) {
                mPickDateDay = mNewDay;
                mPickDateMonth = mNewMonth;
                mPickDateYear = mNewYear;
                // Save it as latest edit time
                Utility.saveEditTime(EditTimeRowActivity.this, mPickDateYear, mPickDateMonth, mPickDateDay);
                updateDateText();
                clearSetDefaultsForNewTimeReport();
            } else if (mPickingNewTimeCode) {
                // Reset to a new time block
                mProjectTimeBlockId = 0;
                mLocked = false;
                mAttested = false;
                enableDisableNoteTextByLocked();
                setAttestedLockedTextColors();
                mTimeCodeId = mNewTimeCode;
                updateTimeCodeNameFromId(mTimeCodeId);
            }
        }

        /**
         * Loads the found block into the form, after applying the new date or code that triggered
         * the lookup. The cause is applied with false, so the block's time code is not replaced.
         * That call runs while mLocked still holds the previous value; initializeData later
         * redraws invoiced time with the block's own values.
         */
        private void existingFoundEdit(final TimeRow projectRow) {
            mCurrentActionType = ActionType.EDIT_EXISTING_TIME;
            if (mPickingNewDate) {
                mPickDateDay = mNewDay;
                mPickDateMonth = mNewMonth;
                mPickDateYear = mNewYear;
                // Save it as latest edit time
                Utility.saveEditTime(EditTimeRowActivity.this, mPickDateYear, mPickDateMonth, mPickDateDay);
                updateDateText();
            } else if (mPickingNewTimeCode) {
                mTimeCodeId = mNewTimeCode;
                updateTimeCodeNameFromId(mTimeCodeId);
            }
            // Null notes become empty strings; initializeData then copies them into the inputs.
            if (projectRow.mExternalNote != null) {
                mExternalNote = projectRow.mExternalNote;
            } else {
                mExternalNote = "";
            }
            if (projectRow.mInternalNote != null) {
                mInternalNote = projectRow.mInternalNote;
            } else {
                mInternalNote = "";
            }
            Date projectDate = DateUtil.parseDateStringToDate(EditTimeRowActivity.this, projectRow.mDate);
            setStartTimeFromStr(projectRow.mStart);
            setStopTimeFromStr(projectRow.mStop);
            setSelectedChild(projectRow.mEmployeeChildId, projectRow.mEmployeeChildName);
            setDeviationCause(projectRow.mTDCId, false);
            mProjectTimeBlockId = projectRow.mId;
            mLocked = projectRow.mLocked;
            mAttested = projectRow.mAttested;
            enableDisableNoteTextByLocked();
            setAttestedLockedTextColors();
            initializeData(projectDate, projectRow.mWorkTimeInMinutes, projectRow.mInvoiceTimeInMinutes);
        }

    }


    /* Task to save timeblock */
    private class doSaveTimeBlock extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(EditTimeRowActivity.this, getString(R.string.edittimerow_savingtimerow), false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Object... args) {
            if (mExtendedTimeRegistrationSetting == null) {
                NetComResponse resp = new NetComResponse();
                resp.mResponse = NetComEnum.FAILURE;
                return resp;
            }
            if (mExtendedTimeRegistrationSetting.mUseExtendedTimeRegistration) {
                if (mExtendedTimeRegistrationSetting.mUseStartStopTime != 1 && !mMandatoryTime) {
                    NetCom netcom = new NetCom(EditTimeRowActivity.this);
                    return netcom.saveProjectTimeBlockExtendedWithoutStartStopTime(
                            Integer.parseInt(args[0].toString()),
                            DateUtil.dateFromDate(EditTimeRowActivity.this, (Date) args[1]),
                            Integer.parseInt(args[2].toString()),
                            Integer.parseInt(args[3].toString()),
                            args[4].toString(), args[5].toString(),
                            mTimeCodeId, mProjectTimeBlockId,
                            mDeviationCauseId, mSelectedChildId);
                } else {
                    NetCom netcom = new NetCom(EditTimeRowActivity.this);
                    return netcom.saveProjectTimeBlockExtended(Integer.parseInt(args[0].toString()),
                            DateUtil.dateFromDate(EditTimeRowActivity.this, (Date) args[1]),
                            Integer.parseInt(args[2].toString()),
                            Integer.parseInt(args[3].toString()),
                            args[4].toString(), args[5].toString(),
                            mTimeCodeId, mProjectTimeBlockId,
                            getStartTime(), getStopTime(), mDeviationCauseId, overlappingMidnight(), mSelectedChildId);
                }
            } else {
                NetCom netcom = new NetCom(EditTimeRowActivity.this);
                return netcom.saveProjectTimeBlock(Integer.parseInt(args[0].toString()),
                        DateUtil.dateFromDate(EditTimeRowActivity.this, (Date) args[1]),
                        Integer.parseInt(args[2].toString()),
                        Integer.parseInt(args[3].toString()),
                        args[4].toString(), mTimeCodeId, mProjectTimeBlockId);
            }
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }
            mProgress.dismiss();
            // The response object may not be a SaveProjectTimeBlock; a failed cast leaves it null,
            // and the later branches handle the error.
            SaveProjectTimeBlock message = null;
            try {
                message = (SaveProjectTimeBlock) response.mResponseObject;
            } catch (Exception e) {
            }
            // Opened from the menu, the user is asked whether to register another entry. Yes
            // resets to a new entry with the default time code; No finishes. Otherwise the screen
            // finishes at once.
            if (response.mResponse == NetComEnum.SUCCESS) {
                if (mCallingSourceIsMenu) {
                    AlertDialog.Builder b = new AlertDialog.Builder(EditTimeRowActivity.this);
                    b.setCancelable(false);
                    b.setMessage(getString(R.string.edittimerow_savingtimerowfinish));
                    b.setNegativeButton(getString(R.string.generic_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                    b.setPositiveButton(getString(R.string.generic_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!Utility.getIsProfessional(EditTimeRowActivity.this)) {
                                        mCurrentActionType = ActionType.REGISTER_NEW_TIME;
                                        setDefaultTimeCode();
                                        clearSetDefaultsForNewTimeReport();

                                    }
                                    dialog.cancel();
                                }
                            });
                    b.setTitle(getString(R.string.edittimerow_title));
                    AlertDialog a = b.create();
                    a.show();
                } else {
                    finish();
                }
            } else if (message != null && !TextUtils.isEmpty(message.mValidationMessage)) {
                if (message.mSaveTimeBlocks.size() == 0) {
                    Toast.makeText(EditTimeRowActivity.this, message.mValidationMessage, Toast.LENGTH_LONG).show();
                } else {
                    Dialog dialog = new Dialog(EditTimeRowActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.savetimeblock_extended);
                    ((BaseTextView) dialog.findViewById(R.id.savetimeblock_validationmessage)).setText(message.mValidationMessage);
                    ((BaseTextView) dialog.findViewById(R.id.savetimerow_extended_row_time_title)).setText(getString(R.string.edittimerow_save_error_time));
                    ((BaseTextView) dialog.findViewById(R.id.savetimerow_extended_row_order_title)).setText(getString(R.string.edittimerow_save_error_order));
                    ((BaseTextView) dialog.findViewById(R.id.savetimerow_extended_row_cause_title)).setText(getString(R.string.edittimerow_save_error_cause));
                    ListView listView = (ListView) dialog.findViewById(R.id.savetimeblock_listview);
                    listView.setAdapter(new SaveProjectTimeBlockListAdapter(EditTimeRowActivity.this, message.mSaveTimeBlocks));
                    dialog.setCancelable(true);
                    dialog.show();
                }
            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(EditTimeRowActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(EditTimeRowActivity.this);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(EditTimeRowActivity.this, response.mResponseText,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(EditTimeRowActivity.this, R.string.edittimerow_savingtimerowfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks the entry with the server before saving. The date string comes from the caller;
     * start, stop, cause, child and block id are read from fields. Without start/stop in use, the
     * extended call still sends both times but with the midnight flag false.
     */
    private class doSaveProjectTimeBlockValidation extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
        private CustomDialog mProgress;
        private String mDate;

        doSaveProjectTimeBlockValidation(String date) {
            mDate = date;
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(EditTimeRowActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Object... params) {
            if (mExtendedTimeRegistrationSetting == null) {
                NetComResponse resp = new NetComResponse();
                resp.mResponse = NetComEnum.FAILURE;
                return resp;
            }
            if (mExtendedTimeRegistrationSetting.mUseExtendedTimeRegistration) {
                if (mExtendedTimeRegistrationSetting.mUseStartStopTime != 1 && !mMandatoryTime) {
                    NetCom netcom = new NetCom(EditTimeRowActivity.this);
                    return netcom.saveProjectTimeBlockValidation(mDate, mProjectTimeBlockId,
                            getStartTime(), getStopTime(), mDeviationCauseId, false, mSelectedChildId);
                } else {
                    NetCom netcom = new NetCom(EditTimeRowActivity.this);
                    return netcom.saveProjectTimeBlockValidation(mDate, mProjectTimeBlockId,
                            getStartTime(), getStopTime(), mDeviationCauseId, overlappingMidnight(), mSelectedChildId);
                }
            } else {
                NetCom netcom = new NetCom(EditTimeRowActivity.this);
                return netcom.saveProjectTimeBlockValidation(mDate, mProjectTimeBlockId, getStartTime(), getStopTime());
            }
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }
            mProgress.dismiss();
            // A validation error shows a toast or the conflict list and nothing is saved. An info
            // message asks for OK before saving. No message saves at once through
            // saveProjectTimeBlock.
            if (response.mResponse == NetComEnum.SUCCESS) {
                SaveProjectTimeBlockValidation validation = (SaveProjectTimeBlockValidation) response.mResponseObject;
                if (validation.mValidationError) {
                    if (validation.mSaveTimeBlocks.size() == 0) {
                        Toast.makeText(EditTimeRowActivity.this, validation.mValidationErrorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        Dialog dialog = new Dialog(EditTimeRowActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.savetimeblock_extended);
                        ((BaseTextView) dialog.findViewById(R.id.savetimeblock_validationmessage)).setText(validation.mValidationErrorMessage);
                        ((BaseTextView) dialog.findViewById(R.id.savetimerow_extended_row_time_title)).setText(getString(R.string.edittimerow_save_error_time));
                        ((BaseTextView) dialog.findViewById(R.id.savetimerow_extended_row_order_title)).setText(getString(R.string.edittimerow_save_error_order));
                        ((BaseTextView) dialog.findViewById(R.id.savetimerow_extended_row_cause_title)).setText(getString(R.string.edittimerow_save_error_cause));
                        ListView listView = (ListView) dialog.findViewById(R.id.savetimeblock_listview);
                        listView.setAdapter(new SaveProjectTimeBlockListAdapter(EditTimeRowActivity.this, validation.mSaveTimeBlocks));
                        dialog.setCancelable(true);
                        dialog.show();
                    }
                } else {
                    if (validation.mValidationInfo) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditTimeRowActivity.this);
                        builder.setTitle("");
                        builder.setMessage(validation.mValidationInfoMessage);
                        builder.setPositiveButton(getString(R.string.generic_ok), (dialog, id) -> {
                            saveProjectTimeBlock();
                        });
                        builder.setNegativeButton(getString(R.string.generic_cancel), (dialog, id) -> {

                        });
                        builder.show();
                    } else {
                        saveProjectTimeBlock();
                    }
                }
            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(EditTimeRowActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(EditTimeRowActivity.this);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(EditTimeRowActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(EditTimeRowActivity.this, R.string.edittimerow_validatingtimerowfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /* Task to save time row */
    private class doSaveTimeRow extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(EditTimeRowActivity.this, getString(R.string.edittimerow_savingtimerow), false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Object... args) {
            NetCom netcom = new NetCom(EditTimeRowActivity.this);
            return netcom.saveTimeRow(Integer.parseInt(args[0].toString()), Integer.parseInt(args[5].toString()),
                    Utility.formatDateDeprecatedProfessional((Date) args[1], "yyyy-MM-dd HH:mm:ss"),
                    Integer.parseInt(args[2].toString()),
                    Integer.parseInt(args[3].toString()),
                    args[4].toString(), mTimeCodeId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }
            mProgress.dismiss();
            // On success both times and the note inputs are cleared while the date stays. Opened
            // from the menu, the user is asked whether to continue; Yes starts a plain lookup only
            // outside professional mode.
            if (response.mResponse == NetComEnum.SUCCESS) {
                // Reset time stamps.
                mPickTimeInvoicedHours = 0;
                mPickTimeInvoicedMinutes = 0;
                mPickTimeWorkedHours = 0;
                mPickTimeWorkedMinutes = 0;
                // Clear the note field
                mExternalNoteET.setText("");
                mInternalNoteET.setText("");
                // Update the texts
                updateDateText();
                updateTimeInvoiced();
                updateTimeWorked(false);
                if (mCallingSourceIsMenu) {
                    AlertDialog.Builder b = new AlertDialog.Builder(EditTimeRowActivity.this);
                    b.setCancelable(false);
                    b.setMessage(getString(R.string.edittimerow_savingtimerowfinish));
                    b.setNegativeButton(getString(R.string.generic_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                    b.setPositiveButton(getString(R.string.generic_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!Utility.getIsProfessional(EditTimeRowActivity.this)) {
                                        doGetLastProjectTimeBlockOnDate mGetLastOrder = new doGetLastProjectTimeBlockOnDate();
                                        mGetLastOrder.executeWithFreshToken(getApplicationContext(),
                                                new String[]{});
                                    }
                                    dialog.cancel();
                                }
                            });
                    b.setTitle(getString(R.string.edittimerow_title));
                    AlertDialog a = b.create();
                    a.show();
                } else {
                    finish();
                }
            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(EditTimeRowActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(EditTimeRowActivity.this);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(EditTimeRowActivity.this, response.mResponseText,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(EditTimeRowActivity.this, R.string.edittimerow_savingtimerowfailed, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Feeds the conflict dialogs: one row per conflicting block with its time, order and cause
     * text. A null list counts as zero rows, and every row reports item id 0.
     */
    private class SaveProjectTimeBlockListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<SaveTimeBlock> mRows;

        public SaveProjectTimeBlockListAdapter(Context c, ArrayList<SaveTimeBlock> rows) {
            super();
            mInflater = LayoutInflater.from(c);
            mRows = rows;
        }

        @Override
        public int getCount() {
            if (mRows != null) {
                return mRows.size();
            } else {
                return 0;
            }
        }

        @Override
        public SaveTimeBlock getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row and its ViewHolder when one is given, so the three
            // findViewById lookups run once per inflated row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.savetimeblock_extended_row, null);
                holder = new ViewHolder();
                holder.mTime = (BaseTextView) convertView.findViewById(R.id.savetimerow_extended_row_time);
                holder.mOrder = (BaseTextView) convertView.findViewById(R.id.savetimerow_extended_row_order);
                holder.mCause = (BaseTextView) convertView.findViewById(R.id.savetimerow_extended_row_cause);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SaveTimeBlock row = getItem(position);
            holder.mTime.setText(row.mTime);
            holder.mOrder.setText(row.mOrder);
            holder.mCause.setText(row.mCause);
            return convertView;
        }

        private class ViewHolder {
            BaseTextView mTime;
            BaseTextView mOrder;
            BaseTextView mCause;
        }
    }
}
