/*
 * Shows an admin a week grid of every employee's shifts, with holidays, availability and leave
 * marked, and turns taps on cells into dialogs, background requests or other screens. A load
 * starts in goToDayInWeek: it relabels the week, asks for admin permissions if none are held yet,
 * and fetches the week's holidays. When the holidays return, it fetches the current employee if
 * none is cached, then the schedule overview; sortEmployee orders that result and
 * scheduleOverViewSetData flattens it into finalArray, which both RecyclerViews display.
 * mWeekCalendar is the week anchor that all of this reads. The filter and sort choice live in
 * filterState, which is stored as JSON in SharedPreferences and updated from the filter screen's
 * result.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.Views.DialogEmployeetimingAdmin;
import se.peldalor.android.adapters.RVAvailabilityTimesAdapter;
import se.peldalor.android.objects.ActMenuItem;
import se.peldalor.android.objects.AdapterSchemaWeek;
import se.peldalor.android.objects.AdapterSchemaWeekDays;
import se.peldalor.android.objects.AdminPermissions;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.LiveDevUtil;
import se.peldalor.android.objects.MySchemaSpinnerItems;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import se.peldalor.android.objects.Receiver;
import se.peldalor.android.objects.ReloadSchemaView;
import se.peldalor.android.objects.ScheduleDay;
import se.peldalor.android.objects.ScheduleDayOverview;
import se.peldalor.android.objects.ScheduleDayOverview_Day_Shift;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.StaffingSettings;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.BaseTextView;

/**
 * Display schedule for all employees in one week.
 *
 */
public class SchemaWeekViewAdmin extends GarleLiaActivity implements ActionsMenuView.ActMenuInterface, AdapterSchemaWeek.OnItemClicked, AdapterView.OnItemSelectedListener, ReloadSchemaView {

	/**
	 * Bundle keys. The first stores the anchor week as a date string; the second stores
	 * isOnActResult so onResume can still skip its reload after the activity is recreated.
	 */
	private static final String WEEK_STATE_ADMIN = "weekStateAdmin";
	private static final String ACTIVITY_RESULT = "activityResult";

	/**
	 * Date chosen in setNewShiftDate's picker, with a 0-based month as Calendar uses it.
	 * getDateStr turns these three values into the new shift's date string.
	 */
	private int mPickDateDay;
	private int mPickDateMonth;
	private int mPickDateYear;

	/**
	 * The upper view is the employee grid and the lower one the day-header row; both are bound to
	 * finalArray.
	 */
	private RecyclerView mRvSchemaWeek;
	private RecyclerView mRvSchemaWeekDays;

	private Spinner mSpinnerMonthWeek;
	private Spinner mSpinnerInformation;
	private BaseTextView mWeekText;

	/**
	 * Anchor of the shown week. The Sunday-adjusting code below moves it to a Monday at startup,
	 * on save and after a date is picked, and the arrows move it by exactly 7 days. Both
	 * background fetches read it to build their date range.
	 */
	private GregorianCalendar mWeekCalendar;

	private ActionsMenuView mActionsMenuView;

	/**
	 * scheduleOverViewSetData replaces both adapters on every rebuild, so these references always
	 * point at the adapters currently attached to the views.
	 */
	private AdapterSchemaWeek mWeekAdapter = null;
	private AdapterSchemaWeekDays mWeekAdapterDays = null;

	/**
	 * Shifts for one cell, fetched when a shift cell is opened and handed to the
	 * DialogEmployeetimingAdmin dialog.
	 */
	private ArrayList<ScheduleDay> mScheduleDays;

	/**
	 * Ids given to the two toolbar icons in onCreate and compared in ToolBarMenuListener.
	 */
	private final int TOOLBARMENUITEM_ACTMENU = 1;
	private final int TOOLBARMENUITEM_FILTER = 2;

	/**
	 * Schedule view type (day or week) read from the "ViewChange" preferences in onCreate. It
	 * defaults to Defines.SCHEDULE_DAY and only seeds Defines.schemaMonthWeekType while that is
	 * still -1.
	 */
	int getMySpinnerSelection;

	/**
	 * Both start as null and are filled only by a successful getAdminPermissions or
	 * GetStaffingSettingsAdmin. Every reader checks for null, and a missing permission hides the
	 * related dialog option.
	 */
	private AdminPermissions mPermissionsAdmin;
	private StaffingSettings mStaffingSettingsAdmin;
	/**
	 * Most recent shift-list dialog. reloadSchemaView dismisses it before it reloads.
	 */
	private DialogEmployeetimingAdmin employeeTiming;
	/**
	 * Current filter and sort choice. It is null when nothing is stored or the stored JSON cannot
	 * be parsed; the fetches then use empty filters and sort type 1.
	 */
	private SchemaFilterActivity.FilterState filterState;

	/**
	 * Set in onActivityResult so the onResume that follows does not start a second load. onResume
	 * clears it again.
	 */
	private boolean isOnActResult = false;
	/**
	 * Copied from filterState when it is parsed. The fetch tasks read these fields, not the filter
	 * itself, so the two must be kept in step.
	 */
	private boolean isToIncludeSecondery = false;
	private boolean isToIncludeUnscheduledEmployees = false;
	/**
	 * mScheduleOverviewOrg keeps the server's order and mScheduleOverview is the working copy that
	 * is sorted. Both are null until the first overview succeeds, and onActivityResult re-sorts
	 * locally only when both are set.
	 */
	ArrayList<ScheduleDayOverview> mScheduleOverview;
	ArrayList<ScheduleDayOverview> mScheduleOverviewOrg;
	/**
	 * Day-of-month numbers of the holidays in the shown week, for example 6 for a holiday on the
	 * 6th. It is rebuilt on each holiday fetch before the overview is requested, so
	 * scheduleOverViewSetData always finds it set.
	 */
	ArrayList<Integer> days;
	/**
	 * Flat grid list shared by both adapters. It holds one corner placeholder and seven day
	 * headers, then one row of eight entries per employee.
	 */
	private ArrayList<ScheduleDayOverview> finalArray;
	ArrayList<MySchemaSpinnerItems> spinnerItems;


	/**
	 * Moves mWeekCalendar itself to its Monday before saving it, so a restored activity opens on
	 * the same week.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Each weekday other than Sunday is moved by MONDAY minus its own value; for example
		// Wednesday (4) moves by 2 - 4 = -2 days. Sunday (1) would move +1 to the next day, so the
		// week is first stepped back seven days and the +1 lands on the Monday six days before
		// that Sunday.
		int first_weekday_of_month = this.mWeekCalendar.get(GregorianCalendar.DAY_OF_WEEK);
		if (first_weekday_of_month == GregorianCalendar.SUNDAY) {
			this.mWeekCalendar.set(GregorianCalendar.WEEK_OF_YEAR,
					this.mWeekCalendar.get(GregorianCalendar.WEEK_OF_YEAR) - 1);
		}
		this.mWeekCalendar.add(Calendar.DAY_OF_WEEK, GregorianCalendar.MONDAY - first_weekday_of_month);
		outState.putString(WEEK_STATE_ADMIN, DateUtil.dateFromDate(this, mWeekCalendar.getTime()));
		outState.putBoolean(ACTIVITY_RESULT, isOnActResult);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// onCreate only builds views and restores state. The first load starts from onResume.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schema_week_view);
		setChildContext(SchemaWeekViewAdmin.this);
		setToolbarTitle(getString(R.string.schema_spinner_weekview));
		setContentLayout((ViewGroup) findViewById(R.id.schema_root));
		showLeftMenuIcon();

		ArrayList<ToolbarMenuItem> ltoolBarMenuItems = new ArrayList<ToolbarMenuItem>();
		ltoolBarMenuItems.add(new ToolbarMenuItem(TOOLBARMENUITEM_FILTER, R.drawable.nav_bar_filter));
		ltoolBarMenuItems.add(new ToolbarMenuItem(TOOLBARMENUITEM_ACTMENU, R.drawable.menu_open_dots));
		setToolbarMenuItems(ltoolBarMenuItems);
		setOnToolbarMenuItemClickListener(new ToolBarMenuListener());
		mActionsMenuView = (ActionsMenuView) findViewById(R.id.actionsmenuview);
		mActionsMenuView.setActMenuInterface(this);

		// Day or week choice shared with the other schedule screens.
		SharedPreferences prefs = getSharedPreferences("ViewChange", MODE_PRIVATE);
		getMySpinnerSelection = prefs.getInt("SchemaViewChange", Defines.SCHEDULE_DAY);

		mRvSchemaWeek = (RecyclerView) findViewById(R.id.rv_schema_week);
		mRvSchemaWeekDays = (RecyclerView) findViewById(R.id.rv_schema_week_days);

		mSpinnerInformation = (Spinner) findViewById(R.id.spinner_weekview_information);
		mSpinnerMonthWeek = (Spinner) findViewById(R.id.spinner_weekview_month_week);
		mWeekText = (BaseTextView) findViewById(R.id.date_weekview);
		// mWeekCalendar gets its value below, from the saved bundle or from today.
		mWeekCalendar = DateUtil.getGregorianCalendarWithSweLocale();
		mPermissionsAdmin = null;
		mStaffingSettingsAdmin = null;
		finalArray = new ArrayList<ScheduleDayOverview>();

		mRvSchemaWeek.setItemAnimator(new DefaultItemAnimator());
		mRvSchemaWeekDays.setItemAnimator(new DefaultItemAnimator());

		// 83 spans hold one 13-span name cell plus seven 10-span day cells (13 + 7 * 10 = 83).
		// Each grid row is 8 entries long, so positions 0, 8, 16 and so on start a row and get the
		// wider cell.
		GridLayoutManager lGridLayoutManager1 = new GridLayoutManager(this, 83);
		lGridLayoutManager1.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if (position % 8 == 0)
					return 13;
				return 10;
			}
		});

		mRvSchemaWeek.setLayoutManager(lGridLayoutManager1);
		// Bound to the still-empty finalArray so the grid exists before any data arrives.
		mWeekAdapter = new AdapterSchemaWeek(this, finalArray, this, true, 0, true);
		mRvSchemaWeek.setAdapter(mWeekAdapter);

		// Header layout: only the first cell is the 13-span corner, and the seven after it are day
		// columns of width 10.
		GridLayoutManager lGridLayoutManager = new GridLayoutManager(this, 83);
		lGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if (position == 0) {
					return 13;
				}
				return 10;
			}
		});

		mRvSchemaWeekDays.setLayoutManager(lGridLayoutManager);

		mWeekAdapterDays = new AdapterSchemaWeekDays(this, finalArray, false, 0);
		mRvSchemaWeekDays.setAdapter(mWeekAdapterDays);

		spinnerItems = new ArrayList();
		// The list from Utility replaces the empty one created on the line before.
		spinnerItems = Utility.getSpinnerItems(this,false);

		// The static type is shared across schedule screens. It is -1 only until something sets
		// it, so the saved preference is used just the first time.
		if (Defines.schemaMonthWeekType == -1) {
			Defines.schemaMonthWeekType = getMySpinnerSelection;
		}
		ArrayAdapter<MySchemaSpinnerItems> spinnerAdapter = new ArrayAdapter<MySchemaSpinnerItems>(this, R.layout.spinner_information_month, R.id.txt_info, spinnerItems) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return getCustomView(position, convertView, parent);
			}

			// The selected item always shows the page select layout.
			public View getCustomView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				return inflater.inflate(R.layout.spinner_schedule_page_select, parent, false);
			}
		};

		// The listener is attached before setSelection. If the restored type is the day view,
		// onItemSelected then opens that screen and finishes this one.
		mSpinnerMonthWeek.setAdapter(spinnerAdapter);
		mSpinnerMonthWeek.setOnItemSelectedListener(this);
		mSpinnerMonthWeek.setSelection(Utility.getIndexById(Defines.schemaMonthWeekType, spinnerItems));

		mSpinnerInformation.setAdapter(getSpinnerInformationAdapter(this));

		// Restores the last filter saved by onActivityResult. If parsing fails, filterState is
		// null and both include flags keep their false defaults.
		SharedPreferences preferences = getSharedPreferences("ScheduleFilter", MODE_PRIVATE);
		String gson = preferences.getString("ScheduleFilter", "");

		if (gson.length() > 0) {
			try {
				filterState = new Gson().fromJson(gson, SchemaFilterActivity.FilterState.class);
				isToIncludeSecondery = filterState.isToIncludeSecondery();
				isToIncludeUnscheduledEmployees = filterState.isToIncludeUnscheduledEmployees();
			} catch(Exception ignored) {
				filterState = null;
			}
		} else {
			filterState = null;
		}

		String datestate = "";
		// A restored date was already moved to a Monday in onSaveInstanceState. isOnActResult
		// comes back too, so an onResume that follows a filter result still skips its reload.
		if (savedInstanceState != null) {
			datestate = savedInstanceState.getString(WEEK_STATE_ADMIN, "");
			isOnActResult = savedInstanceState.getBoolean(ACTIVITY_RESULT);
		} else {
			// Fresh start: today is moved to the Monday of its week using the same Sunday rule as
			// onSaveInstanceState, then formatted as a date string.
			Calendar cal = Calendar.getInstance();
			int first_weekday_of_month = cal.get(GregorianCalendar.DAY_OF_WEEK);
			if (first_weekday_of_month == GregorianCalendar.SUNDAY) {
				cal.set(GregorianCalendar.WEEK_OF_YEAR, cal.get(GregorianCalendar.WEEK_OF_YEAR) - 1);
			}
			cal.add(Calendar.DAY_OF_WEEK, GregorianCalendar.MONDAY - first_weekday_of_month);
			datestate = DateUtil.dateFromDate(this, cal.getTime());
		}

		// If the stored string cannot be parsed, the current moment is used as is, without the
		// Monday adjustment.
		Date date = DateUtil.parseDateStringToDate(this, datestate);
		if (date == null) {
			date = new Date();
		}
		mWeekCalendar.setTime(date);

		findViewById(R.id.prev_week_date).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting DAY_OF_YEAR seven lower keeps the weekday, so a Monday anchor stays a
				// Monday in the previous week. goToDayInWeek then refetches everything for that
				// week.
				mWeekCalendar.set(GregorianCalendar.DAY_OF_YEAR, mWeekCalendar.get(GregorianCalendar.DAY_OF_YEAR) - 7);
				goToDayInWeek();

			}
		});

		findViewById(R.id.next_week_date).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Moves forward a week the same way, followed by a full reload.
				mWeekCalendar.set(GregorianCalendar.DAY_OF_YEAR, mWeekCalendar.get(GregorianCalendar.DAY_OF_YEAR) + 7);
				goToDayInWeek();
			}
		});

		mWeekText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The picker opens on the anchor's current date.
				if (mWeekCalendar == null)
					return;
				int year = mWeekCalendar.get(GregorianCalendar.YEAR);
				int month = mWeekCalendar.get(GregorianCalendar.MONTH);
				int day = mWeekCalendar.get(GregorianCalendar.DAY_OF_MONTH);

				new DeviceDatePicker(SchemaWeekViewAdmin.this, new DeviceDatePicker.OnDateSetListener() {

					public void onDateSet(int pickyear, int pickmonth, int pickday) {
						mWeekCalendar.set(GregorianCalendar.YEAR, pickyear);
						mWeekCalendar.set(GregorianCalendar.MONTH, pickmonth);
						mWeekCalendar.set(GregorianCalendar.DAY_OF_MONTH, pickday);
						// Only the hour and minute are cleared. The fetches read just year, month
						// and day from the anchor.
						mWeekCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
						mWeekCalendar.set(GregorianCalendar.MINUTE, 0);

						// Moves the picked date to its Monday with the same Sunday rule, so any
						// day of a week shows that whole week.
						int first_weekday_of_month = mWeekCalendar.get(GregorianCalendar.DAY_OF_WEEK);

						if (first_weekday_of_month == GregorianCalendar.SUNDAY) {
							mWeekCalendar.set(GregorianCalendar.WEEK_OF_YEAR, mWeekCalendar.get(GregorianCalendar.WEEK_OF_YEAR) - 1);
						}
						mWeekCalendar.add(Calendar.DAY_OF_WEEK, GregorianCalendar.MONDAY - first_weekday_of_month);

						goToDayInWeek();

					}
				}, year, month, day).show();

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen reloads the week, which catches edits made in other screens.
		// After a filter result, onActivityResult has already reloaded or re-sorted, so this one
		// pass is skipped.
		if (!isOnActResult) {
			goToDayInWeek();
		} else {
			isOnActResult = false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refetches the whole week rather than only re-laying out the current data.
		goToDayInWeek();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the filter screen started from ToolBarMenuListener. A result with no
		// data leaves the current filter and data unchanged.
		if (requestCode == 1) {
			if (data != null) {
				try {
					Gson gson = new Gson();
					// The new filter is stored under the same preference key that onCreate reads,
					// so it persists across launches.
					filterState = gson.fromJson(data.getStringExtra("KEY_FILTER_STATE"), SchemaFilterActivity.FilterState.class);

					SharedPreferences preferences = getSharedPreferences("ScheduleFilter", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("ScheduleFilter", gson.toJson(filterState));
					editor.commit();

				} catch (Exception e) {
					// If parsing or saving fails, a default FilterState is used instead and the
					// stored preference keeps its old value.
					filterState = new SchemaFilterActivity.FilterState();
					filterState.setIsToRequestNewServerData(null);
				}

				// Makes the next onResume skip its reload.
				isOnActResult = true;
				isToIncludeSecondery = filterState.isToIncludeSecondery();
				isToIncludeUnscheduledEmployees = filterState.isToIncludeUnscheduledEmployees();

				// When the filter asks for new server data, the whole week is refetched. Otherwise
				// only the sort changed, and the cached overview is re-sorted and redrawn with no
				// network call.
				if (filterState.isToRequestNewServerData()) {
					goToDayInWeek();

				} else {
					if (mScheduleOverview != null && mScheduleOverviewOrg != null) {
						scheduleOverViewSetData(sortEmployee(mScheduleOverview, filterState.getSortingType()), filterState.getSortingType());
					} else {
						goToDayInWeek();
					}
				}
			}
		}
	}

	/**
	 * Starts a full reload of the shown week. The permissions request runs alongside the rest and
	 * is not awaited, so menus opened before it finishes leave out the options that need
	 * permissions.
	 */
	private void goToDayInWeek() {
		if (mPermissionsAdmin == null) {
			new getAdminPermissions().executeWithFreshToken(getApplicationContext());

		}
		final Resources res = getResources();

		// The label shows the anchor's WEEK_OF_YEAR as the calendar counts it.
		String weeknr = res.getString(R.string.week) + " " + mWeekCalendar.get(GregorianCalendar.WEEK_OF_YEAR);

		mWeekText.setText(weeknr);

		// Begins the holidays, then employee if needed, then overview chain that ends in
		// scheduleOverViewSetData.
		new doGetCompanyHolidays().executeWithFreshToken(getApplicationContext());

	}

	/**
	 * Builds the legend spinner from a string array and a matching array of colour icons. It
	 * returns null only if a resource is missing.
	 */
	public ArrayAdapter<String> getSpinnerInformationAdapter(Context context) {
		ArrayAdapter<String> adapter = null;
		try {

			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			adapter = new ArrayAdapter<String>(context, R.layout.spinner_information, R.id.txt_info, context.getResources().getStringArray(R.array.choose_information_overview_myschema)) {

				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					// Position 0 is never listed, and position 4 is listed only when
					// LiveDevUtil.showSwapShifts allows it. The returned view is zero-height and
					// gone, so the entry takes no space in the drop-down.
					if (position == 0 || (position == 4 && !LiveDevUtil.showSwapShifts(SchemaWeekViewAdmin.this))) {

						// Create an invisible spinner item
						TextView tv = new TextView(getContext());
						tv.setHeight(0);
						tv.setVisibility(View.GONE);
						return tv;
					}
					return getCustomView(position, convertView, parent);
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// The closed spinner shows an empty label for these same positions, so the
					// hidden entry never shows any text.
					if (position == 0 || (position == 4 && !LiveDevUtil.showSwapShifts(SchemaWeekViewAdmin.this))) {
						View vi = inflater.inflate(R.layout.spinner_overview_information, parent, false);
						TextView nullText = (TextView) vi.findViewById(R.id.txt_info);
						nullText.setText("");
						return vi;
					}
					return super.getView(position, convertView, parent);
				}

				// Each visible row shows the entry text at 16sp and the icon found at the same
				// index in the colour array. The default is the black oval if the array has no
				// resource there.
				public View getCustomView(final int position, View convertView, ViewGroup parent) {
					final View row = inflater.inflate(R.layout.spinner_information, parent, false);
					LinearLayout spinnerView = (LinearLayout) row.findViewById(R.id.ll_info);
					spinnerView.setMinimumHeight(40);
					TextView text = (TextView) row.findViewById(R.id.txt_info);
					text.setText(getItem(position));
					text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					ImageView image = (ImageView) row.findViewById(R.id.img_info);
					if (context.getResources() != null) {
						final TypedArray a = context.getResources().obtainTypedArray(R.array.choose_information_color_overview_myschema);
						if (a != null) {
							image.setImageResource(a.getResourceId(position, R.drawable.schema_oval_black));
							image.setVisibility(View.VISIBLE);
						}
					}
					// A tap sends a Back key down and up to the row's root view, so tapping a
					// legend row acts like Back and does not select the entry.
					row.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (row != null) {
								View rootView = row.getRootView();
								if (rootView != null) {
									rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
									rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
								}
							}
						}
					});

					return row;
				}
			};
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return adapter;
	}

	/**
	 * Menu for an empty cell. Cells that already have a shift, or whose employee id is 0 or less,
	 * get no menu.
	 */
	public void handleEmptyItemClick(final ScheduleDayOverview_Day_Shift dayItem) {
		if (dayItem.mScheduleIn.length() > 0 || dayItem.mEmpId <= 0)
			return;

		List<String> items = new ArrayList<String>();
		// The first option's wording depends on whether the row is the available-shift row. Both
		// wordings lead to the same shift editor below.
		if (dayItem.isAvailableShift)
			items.add(getString(R.string.schedule_new_available_shift));
		else
			items.add(getString(R.string.new_shift_title));

		// The availability option needs the mEditAvailability permission. It is also left out for
		// the admin's own row; when no current employee is cached, the option is shown.
		if (mPermissionsAdmin != null && mPermissionsAdmin.mEditAvailability) {
			if (Data.getInstance().mEmployee == null || Data.getInstance().mEmployee.mEmployeeId != dayItem.mEmpId) {
				items.add(getString(R.string.option_new_availability));
			}
		}

		items.add(getString(R.string.generic_cancel));
		// The click handler finds the chosen option by comparing its text with these same strings,
		// so each option's label must be unique.
		final CharSequence[] items2 = items.toArray(new CharSequence[items.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setItems(items2, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String option = items2[item].toString();
				if (option.equals(getString(R.string.option_new_availability))) {
					createNewInterestRequest(dayItem);

				} else if (option.equals(getString(R.string.new_shift_title)) || option.equals(getString(R.string.schedule_new_available_shift))) {
					if (!TextUtils.isEmpty(dayItem.mScheduleIn)) {
						Intent intent = new Intent(SchemaWeekViewAdmin.this, EditShiftActivity.class);
						intent.putExtra("EmpId", dayItem.mEmpId);
						intent.putExtra("ActualDate", dayItem.mDate);
						intent.putExtra("EmployeeName", dayItem.mFirstName + " " + dayItem.mLastName);
						intent.putExtra("FromAvailableShifts", false);
						intent.putExtra("is_new_shift", false);
						intent.putExtra("ShiftId", 0);
						intent.putExtra("ModifyOnDutyShifts", mPermissionsAdmin != null && mPermissionsAdmin.mModifyOnDutyShifts);
						startActivity(intent);
					} else if (TextUtils.isEmpty(dayItem.mScheduleIn)) {
						// Opens the shift editor for this employee and date as an empty cell, with
						// ShiftId 0 and is_new_shift false. The on-duty permission is false
						// whenever permissions have not loaded.
						Intent intent = new Intent(SchemaWeekViewAdmin.this, EditShiftActivity.class);
						intent.putExtra("EmpId", dayItem.mEmpId);
						intent.putExtra("ActualDate", dayItem.mDate);
						intent.putExtra("EmployeeName", dayItem.mFirstName + " " + dayItem.mLastName);
						intent.putExtra("FromAvailableShifts", false);
						intent.putExtra("is_new_shift", false);
						intent.putExtra("is_shift_empty_cell", true);
						intent.putExtra("ShiftId", 0);
						intent.putExtra("ModifyOnDutyShifts", mPermissionsAdmin != null && mPermissionsAdmin.mModifyOnDutyShifts);
						startActivity(intent);
					}

				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Only cells with a shift do anything here. The available-shift row gets a menu, and an
	 * employee's shift cell goes straight to that day's shift list.
	 */
	public void handleShiftItemClick(final ScheduleDayOverview_Day_Shift dayItem) {
		if (dayItem.mScheduleIn.length() > 0) {
			if (dayItem.isAvailableShift) {
				List<String> infoitems = new ArrayList<String>();
				infoitems.add(getString(R.string.schedule_open_day));
				infoitems.add(getString(R.string.schedule_new_available_shift));
				infoitems.add(getString(R.string.generic_cancel));
				final CharSequence[] items2 = infoitems.toArray(new CharSequence[infoitems.size()]);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("");
				builder.setItems(items2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						String option = items2[item].toString();
						if (option.equals(getString(R.string.schedule_open_day))) {
							// Cleared before the request, which replaces it when it succeeds.
							mScheduleDays = new ArrayList<ScheduleDay>();
							new doGetAvailableShiftNewAdmin(dayItem).executeWithFreshToken(getApplicationContext());

						} else if (option.equals(getString(R.string.schedule_new_available_shift))) {
							// Creating an available shift needs the staffing settings. If they are
							// not cached, GetStaffingSettingsAdmin fetches them and then opens the
							// same editor for this cell.
							if (mStaffingSettingsAdmin == null) {
								new GetStaffingSettingsAdmin(true, dayItem).executeWithFreshToken(SchemaWeekViewAdmin.this);
							} else {
								Intent intent = new Intent(SchemaWeekViewAdmin.this, EditShiftActivity.class);
								intent.putExtra("EmpId", dayItem.mEmpId);
								intent.putExtra("ActualDate", dayItem.mDate);
								intent.putExtra("EmployeeName", dayItem.mFirstName + " " + dayItem.mLastName);
								intent.putExtra("FromAvailableShifts", false);
								intent.putExtra("is_new_shift", false);
								intent.putExtra("is_shift_empty_cell", true);
								intent.putExtra("ShiftId", 0);
								intent.putExtra("ModifyOnDutyShifts", mPermissionsAdmin != null && mPermissionsAdmin.mModifyOnDutyShifts);
								startActivity(intent);
							}
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				//Shifts
				mScheduleDays = new ArrayList<ScheduleDay>();
				// Fetches this employee's shifts for the cell's date and shows them in
				// DialogEmployeetimingAdmin.
				new doGetOthersShiftsNewAdmin(dayItem).executeWithFreshToken(getApplicationContext());
			}
		}
	}

	@Override
	public void onItemClick(final ScheduleDayOverview_Day_Shift dayItem) {
		if (dayItem.hasAvailability()) {

			List<String> items = new ArrayList<String>();
			items.add(getString(R.string.option_choose_availability));

			if (mPermissionsAdmin != null && mPermissionsAdmin.mEditAvailability) {
				if (Data.getInstance().mEmployee == null || Data.getInstance().mEmployee.mEmployeeId != dayItem.mEmpId) {
					items.add(getString(R.string.option_new_availability));
				}
			}

			// The third option depends on the cell: an empty cell offers a new shift, and a cell
			// with a shift offers to view its shifts.
			if (dayItem.mScheduleIn.length() == 0) {
				items.add(getString(R.string.new_shift_title));
			} else {
				items.add(getString(R.string.option_choose_view_shifts));
			}

			items.add(getString(R.string.generic_cancel));
			final CharSequence[] items2 = items.toArray(new CharSequence[items.size()]);

			AlertDialog.Builder infobuilder = new AlertDialog.Builder(this);
			infobuilder.setTitle("");
			infobuilder.setItems(items2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					String option = items2[item].toString();
					if (option.equals(getString(R.string.option_choose_availability))) {
						// From and to are both the cell's date, so only that day's availability is
						// fetched.
						new SchemaWeekViewAdmin.GetInterestRequests(dayItem.mEmpId, dayItem.mDate, dayItem.mDate).executeWithFreshToken(SchemaWeekViewAdmin.this);

					} else if (option.equals(getString(R.string.option_new_availability))) {
						createNewInterestRequest(dayItem);

					} else if (option.equals(getString(R.string.new_shift_title))) {
						handleEmptyItemClick(dayItem);

					} else if (option.equals(getString(R.string.option_choose_view_shifts))) {
						handleShiftItemClick(dayItem);
					}
				}
			});
			AlertDialog infoalert = infobuilder.create();
			infoalert.show();


		} else if (dayItem.mScheduleIn.length() > 0) {
			handleShiftItemClick(dayItem);

		} else if (dayItem.mFullTimeLeave == 1 || dayItem.mPartTimeLeave == 1) {
			// A leave cell offers restoring the day to the schedule, if permitted, and then a new
			// shift.
			List<String> items = new ArrayList<String>();
			// mPermissionsAdmin is filled in by getAdminPermissions and may still be null here.
			if (mPermissionsAdmin != null && mPermissionsAdmin.mRestoreToSchedule) {
				items.add(getString(R.string.schedule_restore_to_schedule));
			}

			items.add(getString(R.string.new_shift_title));
			items.add(getString(R.string.generic_cancel));
			final CharSequence[] items2 = items.toArray(new CharSequence[items.size()]);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setItems(items2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					String option = items2[item].toString();
					if (option.equals(getString(R.string.schedule_restore_to_schedule))) {
						// When the restore succeeds, the task reloads the week.
						new SchemaWeekViewAdmin.RestoreDayToSchedule(dayItem.mEmpId, dayItem.mDate).executeWithFreshToken(SchemaWeekViewAdmin.this);

					} else if (option.equals(getString(R.string.new_shift_title))) {
						handleEmptyItemClick(dayItem);
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			handleEmptyItemClick(dayItem);
		}
	}

	@Override
	public void onTitleClick(final ScheduleDayOverview dayOverview) {
		if (dayOverview.mAvailableShift == 1)
			return;

		if (dayOverview.mUserId.length() > 0 && Integer.parseInt(dayOverview.mUserId) != Data.getInstance().mUser.mUserId) {
			boolean isMailModuleActive = false;
			// Stops as soon as a module with id 5 is found. Without it the menu holds only Cancel.
			for (int i = 0; i < Data.getInstance().mModules.size() && !isMailModuleActive; i++) {
				if (Data.getInstance().mModules.elementAt(i).mId == 5) {
					isMailModuleActive = true;
				}
			}

			List<String> giveMailItems = new ArrayList<String>();
			if (isMailModuleActive) {
				giveMailItems.add(getString(R.string.shift_sendxemail));
			}
			giveMailItems.add(getString(R.string.generic_cancel));
			final CharSequence[] items2 = giveMailItems.toArray(new CharSequence[giveMailItems.size()]);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setItems(items2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					String option = items2[item].toString();
					if (option.equals(getString(R.string.shift_sendxemail))) {
						// The shared receiver list is replaced with this one user as receiver type
						// 0 before the compose screen is opened in send-only mode.
						Data.getInstance().mReceivers = new Vector<Receiver>();
						Receiver receiver = new Receiver();
						receiver.mId = Integer.valueOf(dayOverview.mUserId);
						receiver.mName = dayOverview.mFirstName + " " + dayOverview.mLastName;
						receiver.mType = 0;
						Data.getInstance().mReceivers.add(receiver);

						Intent intent = new Intent(getChildContext(), ComposeMailActivity.class);
						intent.putExtra("SendOnly", true);
						intent.putExtra("MailId", dayOverview.mUserId);
						startActivity(intent);
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		MySchemaSpinnerItems msp = (MySchemaSpinnerItems) parent.getItemAtPosition(position);
		int spinnerID = msp.mId;
		if (spinnerID == Defines.SCHEDULE_DAY) {
			Defines.schemaMonthWeekType = Defines.SCHEDULE_DAY;

			Intent intent = new Intent(getChildContext(), SchemaTimeViewActivity.class);
			intent.putExtra("showUpcoming", false);
			startActivity(intent);

			finish();

		} else if (spinnerID == Defines.SCHEDULE_WEEK) {
			if (mSpinnerMonthWeek.hasFocus()) {
				mSpinnerMonthWeek.clearFocus();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Opens the availability editor as admin for the cell's employee. The cell's date is passed as
	 * a GregorianCalendar under Defines.WEEK_DAY_CALENDER.
	 */
	private void createNewInterestRequest(ScheduleDayOverview_Day_Shift dayItem) {
		Intent intent = new Intent(SchemaWeekViewAdmin.this, InterestRequestsActivity.class);
		GregorianCalendar gc = new GregorianCalendar();
		Date date = DateUtil.parseDateStringToDate(this, dayItem.mDate);
		gc.setTime(date);
		intent.putExtra(Defines.WEEK_DAY_CALENDER, gc);
		intent.putExtra("IsAdmin", true);
		intent.putExtra("EmployeeId", dayItem.mEmpId);
		startActivity(intent);
	}

	/**
	 * Handles the toolbar icons. The dots icon toggles the actions panel, and the filter icon
	 * opens the filter screen with the current filter.
	 */
	private class ToolBarMenuListener implements GarleLiaActivity.OnToolbarMenuItemClickListener {

		@Override
		public void onToolbarMenuItemClick(ToolbarMenuItem menuItem) {
			if (menuItem.getItemId() == TOOLBARMENUITEM_ACTMENU) {
				if (mActionsMenuView.isHidden()) {
					// The list is rebuilt each time the panel opens, so it reflects the
					// permissions loaded by then. New shift needs mModifyShift; new available
					// shift and update page are always offered.
					ArrayList<ActMenuItem> menuItems = new ArrayList<ActMenuItem>();

					if (mPermissionsAdmin != null && mPermissionsAdmin.mModifyShift) {

						ActMenuItem aMenuItem = new ActMenuItem();
						aMenuItem.mText = getString(R.string.new_shift_title);
						aMenuItem.mType = ActMenuItem.ActMenuType.ACTMENU_WEEK_NEW_SHIFT;
						aMenuItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_add_time_report);
						menuItems.add(aMenuItem);

					}

					ActMenuItem aMenuItem2 = new ActMenuItem();
					aMenuItem2.mText = getString(R.string.schedule_new_available_shift);
					aMenuItem2.mType = ActMenuItem.ActMenuType.ACTMENU_SCHEDULE_NEW_AVAILABLE_SHIFT;
					aMenuItem2.mDrawable = getResources().getDrawable(R.drawable.actmenu_plus);
					menuItems.add(aMenuItem2);

					ActMenuItem aMenuItemUpdate = new ActMenuItem();
					aMenuItemUpdate.mText = getString(R.string.generic_update_page);
					aMenuItemUpdate.mType = ActMenuItem.ActMenuType.ACTMENU_UPDATE_PAGE;
					aMenuItemUpdate.mDrawable = getResources().getDrawable(R.drawable.actmenu_sync);
					menuItems.add(aMenuItemUpdate);

					mActionsMenuView.showActionsViewWithMenuItems(menuItems);
				} else {
					mActionsMenuView.hideActionsView();
				}
			} else if (menuItem.getItemId() == TOOLBARMENUITEM_FILTER) {
				Intent intent = new Intent(SchemaWeekViewAdmin.this, SchemaFilterActivity.class);

				try {
					if (filterState != null) {
						Gson gson = new Gson();
						// The filter is passed as JSON when one exists. Otherwise the filter
						// screen starts with no state.
						intent.putExtra("KEY_FILTER_STATE", gson.toJson(filterState));
					}
				} catch (Exception ignored) {
				}

				// Request code 1 is matched in onActivityResult.
				intent.putExtra("KEY_CALL_FROM", 2);
				startActivityForResult(intent, 1);

			}
		}
	}

	@Override
	public void actMenuItemClicked(ActMenuItem menuItem) {
		switch (menuItem.mType) {

			case ACTMENU_WEEKMONTH_ABSENCE: {
				Intent intent = new Intent(getChildContext(), RequestAbsenceActivity.class);
				intent.putExtra(Defines.WEEK_DAY_CALENDER, mWeekCalendar);
				startActivity(intent);
			}
			break;
			case ACTMENU_WEEKMONTH_INTEREST: {
				Intent intent = new Intent(getChildContext(), InterestRequestsActivity.class);
				intent.putExtra(Defines.WEEK_DAY_CALENDER, mWeekCalendar);
				startActivity(intent);
			}
			break;
			case ACTMENU_WEEKMONTH_ABSENCE_ANNOUNCEMENT: {
				Intent intent = new Intent(getChildContext(), AbsenceAnnouncementActivity.class);
				intent.putExtra(Defines.WEEK_DAY_CALENDER, mWeekCalendar);
				startActivity(intent);
			}
			break;
			case ACTMENU_WEEK_NEW_SHIFT:
				setNewShiftDate(false);
				break;
			// With no cached staffing settings, they are fetched first. The null day item makes
			// GetStaffingSettingsAdmin call setNewShiftDate(true) afterwards.
			case ACTMENU_SCHEDULE_NEW_AVAILABLE_SHIFT:
				if (mStaffingSettingsAdmin == null) {
					new GetStaffingSettingsAdmin(true, null).executeWithFreshToken(SchemaWeekViewAdmin.this);
				} else {
					setNewShiftDate(true);
				}
				break;
			case ACTMENU_UPDATE_PAGE:
				// mLoading is set by every running task, so a manual update is ignored while any
				// load is in progress.
				if (!mLoading) {
					reloadSchemaView(true);
				}
				break;
		}
	}

	/**
	 * Lets the admin pick a date and then opens the shift editor. An available shift needs the
	 * staffing settings, and without them the method returns at once.
	 */
	private void setNewShiftDate(boolean availableShift) {
		if (availableShift && (mStaffingSettingsAdmin == null)) {
			return;
		}

		// The picker starts on today, not on the shown week.
		Calendar calendar = Calendar.getInstance();
		mPickDateYear = calendar.get(GregorianCalendar.YEAR);
		mPickDateMonth = calendar.get(GregorianCalendar.MONTH);
		mPickDateDay = calendar.get(GregorianCalendar.DAY_OF_MONTH);

		new DeviceDatePicker(getChildContext(), new DeviceDatePicker.OnDateSetListener() {

			public void onDateSet(int year, int month, int day) {
				mPickDateDay = day;
				mPickDateMonth = month;
				mPickDateYear = year;

				if (availableShift) {
					// An available shift is created for the hidden employee from the staffing
					// settings, as an empty cell with ShiftId 0.
					Intent intent = new Intent(SchemaWeekViewAdmin.this, EditShiftActivity.class);
					intent.putExtra("ActualDate", getDateStr());
					intent.putExtra("EmpId", mStaffingSettingsAdmin.mHiddenEmployeeId);
					intent.putExtra("EmployeeName", getString(R.string.schedule_hidden_employee_name));
					intent.putExtra("FromAvailableShifts", false);
					intent.putExtra("is_new_shift", false);
					intent.putExtra("is_shift_empty_cell", true);
					intent.putExtra("ShiftId", 0);
					intent.putExtra("ModifyOnDutyShifts", mPermissionsAdmin != null && mPermissionsAdmin.mModifyOnDutyShifts);
					startActivity(intent);
				} else {
					// An ordinary new shift has no employee (EmpId 0, empty name), ShiftId -1 and
					// is_new_shift true.
					Intent intent = new Intent(SchemaWeekViewAdmin.this, EditShiftActivity.class);
					intent.putExtra("ActualDate", getDateStr());
					intent.putExtra("EmpId", 0);
					intent.putExtra("EmployeeName", "");
					intent.putExtra("FromAvailableShifts", false);
					intent.putExtra("is_new_shift", true);
					intent.putExtra("ShiftId", -1);
					intent.putExtra("ModifyOnDutyShifts", mPermissionsAdmin != null && mPermissionsAdmin.mModifyOnDutyShifts);
					startActivity(intent);
				}
			}
		}, mPickDateYear, mPickDateMonth, mPickDateDay).show();
	}

	/**
	 * Formats midnight of the picked date. mPickDateMonth is 0-based, which matches Calendar.set.
	 */
	private String getDateStr() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(mPickDateYear, mPickDateMonth, mPickDateDay, 0, 0, 0);
		return DateUtil.dateFromDate(this, calendar.getTime());
	}

	/**
	 * Fetches the admin's permissions without a progress dialog. Only a success stores them; after
	 * a failure the field stays null, and the next goToDayInWeek tries again.
	 */
	private class getAdminPermissions extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		@Override
		protected void onPreExecute() {
			mLoading = true;
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			return new NetCom(SchemaWeekViewAdmin.this).getStaffingPermissionsAdmin();
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			// A result that arrives after the activity is destroyed is dropped before it can touch
			// the UI.
			if (mDestroyed)
				return;
			mLoading = false;

			if (result.mResponse == NetComEnum.SUCCESS) {
				mPermissionsAdmin = (AdminPermissions) result.mResponseObject;
			} else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(SchemaWeekViewAdmin.this);
			} else {
				if (!result.mResponseText.equals(""))
					Toast.makeText(getChildContext(), result.mResponseText, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getChildContext(), R.string.generic_network_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Restores one employee's single date to the schedule, sending the date as a one-item list,
	 * and reloads the week when this succeeds.
	 */
	private class RestoreDayToSchedule extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;
		private int mEmployeeId;
		private String mDateStr;

		public RestoreDayToSchedule(int employeeId, String dateStr) {
			mEmployeeId = employeeId;
			mDateStr = dateStr;
		}

		@Override
		protected void onPreExecute() {
			mLoading = true;
			mProgress = Utility.createProgressDialog(SchemaWeekViewAdmin.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			ArrayList<String> dates = new ArrayList<String>();
			dates.add(mDateStr);
			return new NetCom(SchemaWeekViewAdmin.this).restoreDatesToSchedule(SchemaWeekViewAdmin.this, Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mEmployeeId, dates);
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			mProgress.dismiss();
			mLoading = false;
			if (result.mResponse == NetComEnum.SUCCESS) {
				reloadSchemaView(true);
			} else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(SchemaWeekViewAdmin.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(SchemaWeekViewAdmin.this);
			} else {
				if (!result.mResponseText.equals(""))
					Toast.makeText(SchemaWeekViewAdmin.this, result.mResponseText, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(SchemaWeekViewAdmin.this, R.string.generic_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Fetches the staffing settings and caches them for later calls. With the open flag set, it
	 * continues: a null day item opens the date picker for a new available shift, and a day item
	 * opens the editor for that cell.
	 */
	private class GetStaffingSettingsAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;
		private boolean mOpenNewAvailableShift;
		private ScheduleDayOverview_Day_Shift mDayItem;

		public GetStaffingSettingsAdmin(boolean openNewAvailableShift, ScheduleDayOverview_Day_Shift dayItem) {
			mOpenNewAvailableShift = openNewAvailableShift;
			mDayItem = dayItem;
		}

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(SchemaWeekViewAdmin.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			return new NetCom(SchemaWeekViewAdmin.this).getStaffingSettingsAdmin();
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			if (mDestroyed)
				return;
			// The progress dialog is dismissed only after the destroyed check.
			mProgress.dismiss();

			if (result.mResponse == NetComEnum.SUCCESS) {
				mStaffingSettingsAdmin = (StaffingSettings) result.mResponseObject;
				if (mOpenNewAvailableShift) {
					if (mDayItem == null) {
						setNewShiftDate(true);
					} else {
						Intent intent = new Intent(SchemaWeekViewAdmin.this, EditShiftActivity.class);
						intent.putExtra("EmpId", mDayItem.mEmpId);
						intent.putExtra("ActualDate", mDayItem.mDate);
						intent.putExtra("EmployeeName", mDayItem.mFirstName + " " + mDayItem.mLastName);
						intent.putExtra("FromAvailableShifts", false);
						intent.putExtra("is_new_shift", false);
						intent.putExtra("is_shift_empty_cell", true);
						intent.putExtra("ShiftId", 0);
						intent.putExtra("ModifyOnDutyShifts", mPermissionsAdmin != null && mPermissionsAdmin.mModifyOnDutyShifts);
						startActivity(intent);
					}
				}
			} else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(SchemaWeekViewAdmin.this);
			} else {
				if (!result.mResponseText.equals("")) {
					Toast.makeText(getChildContext(), result.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getChildContext(), R.string.generic_network_error, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Fetches the available shifts for a cell's date and shift link, honouring the
	 * secondary-employee flag. A success that returns an empty list shows nothing.
	 */
	private class doGetAvailableShiftNewAdmin extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
		private CustomDialog mProgress;
		ScheduleDayOverview_Day_Shift availableShift;

		public doGetAvailableShiftNewAdmin(ScheduleDayOverview_Day_Shift availableShift) {
			this.availableShift = availableShift;
		}

		@Override
		protected void onPreExecute() {
			mLoading = true;
			mProgress = Utility.createProgressDialog(SchemaWeekViewAdmin.this, getString(R.string.schema_fetchmyshifts), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Void... params) {
			return new NetCom(SchemaWeekViewAdmin.this).GetAvailableShiftsNewAdmin(SchemaWeekViewAdmin.this, availableShift.mDate,availableShift.mShiftLink,isToIncludeSecondery);
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			if (mDestroyed)
				return;
			mLoading = false;
			mProgress.dismiss();

			if (result.mResponse == NetComEnum.SUCCESS) {
				mScheduleDays = (ArrayList<ScheduleDay>) result.mResponseObject;
				if (mScheduleDays != null && mScheduleDays.size() > 0) {
					// The dialog gets the permissions as they are now, which may be null.
					employeeTiming = new DialogEmployeetimingAdmin(SchemaWeekViewAdmin.this, mScheduleDays, mPermissionsAdmin, availableShift);
					employeeTiming.show();
				}
			} else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(SchemaWeekViewAdmin.this, R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(SchemaWeekViewAdmin.this);
			} else {
				if (!result.mResponseText.equals("")) {
					Toast.makeText(SchemaWeekViewAdmin.this, result.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SchemaWeekViewAdmin.this, R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Fetches one employee's shifts for a cell's date. Like the available-shift task, it opens the
	 * shift dialog only when the list is not empty.
	 */
	private class doGetOthersShiftsNewAdmin extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
		private CustomDialog mProgress;
		private ScheduleDayOverview_Day_Shift overview_dayOther;

		public doGetOthersShiftsNewAdmin(ScheduleDayOverview_Day_Shift overview_dayOther) {
			this.overview_dayOther = overview_dayOther;
		}

		@Override
		protected void onPreExecute() {
			mLoading = true;
			mProgress = Utility.createProgressDialog(SchemaWeekViewAdmin.this, getString(R.string.schema_fetchmyshifts), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Void... params) {
			return new NetCom(SchemaWeekViewAdmin.this).getOthersShiftsNewAdmin(SchemaWeekViewAdmin.this, overview_dayOther.mEmpId, overview_dayOther.mDate, isToIncludeSecondery);
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			if (mDestroyed)
				return;
			mLoading = false;
			mProgress.dismiss();

			if (result.mResponse == NetComEnum.SUCCESS) {
				mScheduleDays = (ArrayList<ScheduleDay>) result.mResponseObject;
				if (mScheduleDays != null && mScheduleDays.size() > 0) {
					employeeTiming = new DialogEmployeetimingAdmin(SchemaWeekViewAdmin.this, mScheduleDays, mPermissionsAdmin, overview_dayOther);
					employeeTiming.show();
				}
			} else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(SchemaWeekViewAdmin.this, R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(SchemaWeekViewAdmin.this);
			} else {
				if (!result.mResponseText.equals("")) {
					Toast.makeText(SchemaWeekViewAdmin.this, result.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SchemaWeekViewAdmin.this, R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Fetches availability requests for one employee over a date range and lists them in a dialog.
	 * Tapping a listed request opens it in InterestRequestsActivity.
	 */
	private class GetInterestRequests extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;
		private int mEmployeeId;
		private String mDateFrom;
		private String mDateTo;

		public GetInterestRequests(int EmployeeId, String DateFrom, String DateTo) {
			mEmployeeId = EmployeeId;
			mDateFrom = DateFrom;
			mDateTo = DateTo;
		}

		@Override
		protected void onPreExecute() {
			mLoading = true;
			mProgress = Utility.createProgressDialog(SchemaWeekViewAdmin.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			return new NetCom(SchemaWeekViewAdmin.this).getInterestRequests(SchemaWeekViewAdmin.this, Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mEmployeeId, 0, mDateFrom, mDateTo);
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			if (mDestroyed)
				return;
			mLoading = false;
			mProgress.dismiss();

			if (result.mResponse == NetComEnum.SUCCESS) {
				// A successful call with no payload shows nothing.
				if (result.mResponseObject != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SchemaWeekViewAdmin.this);
					// setCancelable(false) means the dialog closes only through OK or by tapping a
					// request.
					builder.setCancelable(false);
					LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_availability_times, null);
					RecyclerView rvAvailability = (RecyclerView) layout.findViewById(R.id.rv_availability);
					rvAvailability.setLayoutManager(new LinearLayoutManager(SchemaWeekViewAdmin.this));
					boolean isOwnAvailability = Data.getInstance().mEmployee != null && Data.getInstance().mEmployee.mEmployeeId == mEmployeeId;
					// Rows can be edited only when the admin has mEditAvailability and the
					// availability is not the admin's own; missing permissions count as no
					// permission.
					RVAvailabilityTimesAdapter adapter = new RVAvailabilityTimesAdapter(SchemaWeekViewAdmin.this, (Vector) result.mResponseObject, false, (isOwnAvailability || mPermissionsAdmin == null || !mPermissionsAdmin.mEditAvailability ? false : true));
					rvAvailability.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					builder.setView(layout);
					builder.setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int id) {
						}
					});

					final AlertDialog dialog = builder.create();
					dialog.show();

					adapter.setListener(request -> {
						dialog.dismiss();
						Intent intent = new Intent(SchemaWeekViewAdmin.this, InterestRequestsActivity.class);
						intent.putExtra("InterestRequestId", request.mId);
						intent.putExtra("IsAdmin", true);
						intent.putExtra("EmployeeId", mEmployeeId);
						startActivity(intent);
					});
				}
			} else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(SchemaWeekViewAdmin.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(SchemaWeekViewAdmin.this);
			} else {
				if (!result.mResponseText.equals("")) {
					Toast.makeText(SchemaWeekViewAdmin.this, result.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SchemaWeekViewAdmin.this, R.string.generic_error, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Loads the current user's employee record into the shared Data object, then always goes on to
	 * fetch the schedule overview, whatever the outcome.
	 */
	private class doGetEmployee extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mLoading = true;
			mProgress = Utility.createProgressDialog(SchemaWeekViewAdmin.this, getString(R.string.employee_fetchingemployee), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			return new NetCom(SchemaWeekViewAdmin.this).getEmployee(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
		}

		@Override
		protected void onPostExecute(NetComResponse result) {

			if (mDestroyed)
				return;
			mLoading = false;
			mProgress.dismiss();

			if (result.mResponse == NetComEnum.SUCCESS) {
				Data.getInstance().mEmployee = (Employee) result.mResponseObject;

			} else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(SchemaWeekViewAdmin.this, R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();

			} else if (result.mResponse == NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(SchemaWeekViewAdmin.this);

			} else {

				// A failure that has a message stores a placeholder employee with id 0. Data then
				// holds an employee, so the next load does not fetch it again; a network failure
				// leaves it null and it is retried.
				if (!result.mResponseText.equals("")) {
					Employee employee = new Employee();
					employee.mEmployeeGroupId = 0;
					employee.mEmployeeId = 0;
					Data.getInstance().mEmployee = employee;
				} else
					Toast.makeText(SchemaWeekViewAdmin.this, R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();

			}

			// Uses the activity's include flags, which match filterState, and the filter's sort.
			// With no filter, it falls back to no filters, nothing extra included and sort type 1.
			if (filterState != null) {
				String filters = filterState.getSelectedFilters();
				String employees = filterState.getSelectedEmployeesFilters();
				boolean isToIncludeSecondery = SchemaWeekViewAdmin.this.isToIncludeSecondery;
				boolean isToIncludeUnscheduledEmployees = SchemaWeekViewAdmin.this.isToIncludeUnscheduledEmployees;
				int sortingType = filterState.getSortingType();
				new doGetScheduleOverview(filters, employees, isToIncludeSecondery, isToIncludeUnscheduledEmployees, sortingType).executeWithFreshToken(getApplicationContext());
			} else {
				new doGetScheduleOverview("", "", false, false, 1).executeWithFreshToken(getApplicationContext());
			}
		}
	}

	/**
	 * Fetches the holidays for the shown week into days, then continues the load chain. It is the
	 * first step of every goToDayInWeek.
	 */
	private class doGetCompanyHolidays extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mLoading = true;
			mProgress = Utility.createProgressDialog(SchemaWeekViewAdmin.this, getString(R.string.employee_fetchingemployee), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... integers) {
			// The fetch range runs from mWeekCalendar's Monday through 6 days later: set(DAY_OF_WEEK,
			// SUNDAY) comes before any field is computed and has no week field with it, so the
			// calendar keeps the day of the month.
			GregorianCalendar first_day_of_week = new GregorianCalendar(mWeekCalendar.get(GregorianCalendar.YEAR), mWeekCalendar.get(GregorianCalendar.MONTH), mWeekCalendar.get(GregorianCalendar.DAY_OF_MONTH));
			first_day_of_week.set(Calendar.DAY_OF_WEEK, GregorianCalendar.SUNDAY);
			Date d = first_day_of_week.getTime();
			String dateFrom = DateUtil.dateFromDate(SchemaWeekViewAdmin.this, d);
			// dateTo is six days after dateFrom.
			first_day_of_week.add(Calendar.DAY_OF_MONTH, 6);
			String dateTo = DateUtil.dateFromDate(SchemaWeekViewAdmin.this, first_day_of_week.getTime());
			return new NetCom(SchemaWeekViewAdmin.this).getCompanyHolidays(SchemaWeekViewAdmin.this, Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, dateFrom, dateTo);

		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			if (mDestroyed)
				return;
			mLoading = false;
			mProgress.dismiss();

			// Reset before the result is checked, so a failed fetch leaves an empty list and no
			// day is marked as a holiday.
			days = new ArrayList<Integer>();

			if (result.mResponse == NetComEnum.SUCCESS) {
				ArrayList<String> myData = (ArrayList<String>) result.mResponseObject;

				// Keeps only each holiday's day of the month, for example 6 for one that falls on
				// the 6th.
				for (int i = 0; i <= myData.size() - 1; i++) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(DateUtil.parseDateStringToDate(SchemaWeekViewAdmin.this, myData.get(i)));
					days.add(cal.get(GregorianCalendar.DAY_OF_MONTH));
				}

			} else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(getChildContext(), R.string.employee_fetching_holidays_failed, Toast.LENGTH_LONG).show();

			} else if (result.mResponse == NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(SchemaWeekViewAdmin.this);

			} else {

				if (!result.mResponseText.equals(""))
					Toast.makeText(getChildContext(), result.mResponseText, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getChildContext(), R.string.employee_fetching_holidays_failed, Toast.LENGTH_LONG).show();

			}

			// The overview needs the current employee to tell the admin's own row apart, so a
			// missing employee is fetched first and doGetEmployee starts the overview itself.
			if (Data.getInstance().mEmployee == null) {
				new doGetEmployee().executeWithFreshToken(getApplicationContext());

			} else {

				if (filterState != null) {
					String filters = filterState.getSelectedFilters();
					String employees = filterState.getSelectedEmployeesFilters();
					boolean isToIncludeSecondery = SchemaWeekViewAdmin.this.isToIncludeSecondery;
					boolean isToIncludeUnscheduledEmployees = SchemaWeekViewAdmin.this.isToIncludeUnscheduledEmployees;
					int sortingType = filterState.getSortingType();
					new doGetScheduleOverview(filters, employees, isToIncludeSecondery, isToIncludeUnscheduledEmployees, sortingType).executeWithFreshToken(getApplicationContext());
				} else {
					new doGetScheduleOverview("", "", false, false, 1).executeWithFreshToken(getApplicationContext());
				}
			}
		}
	}


	/**
	 * Fetches every employee's schedule for the shown week. The filter, the include flags and the
	 * sort are fixed when the task is built; the account ids are read from filterState when the
	 * task runs.
	 */
	private class doGetScheduleOverview extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;
		private boolean isToIncludeSecondery;
		private boolean isToIncludeUnscheduledEmployees;
		private int sortingType;
		private String filters;
		private String employees;

		public doGetScheduleOverview(String filters, String employees, boolean isToIncludeSecondery, boolean isToIncludeUnscheduledEmployees, int sortingType) {
			this.filters = filters;
			this.employees = employees;
			this.isToIncludeSecondery = isToIncludeSecondery;
			this.isToIncludeUnscheduledEmployees = isToIncludeUnscheduledEmployees;
			this.sortingType = sortingType;
		}

		@Override
		protected void onPreExecute() {
			mLoading = true;
			mProgress = Utility.createProgressDialog(SchemaWeekViewAdmin.this, getString(R.string.schema_fetchmyshifts), true, true);
			mProgress.show();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected NetComResponse doInBackground(Integer... params) {

			// Uses the same range as the holiday request, so holidays and shifts
			// cover the same 7 days.
			GregorianCalendar first_day_of_week = new GregorianCalendar(mWeekCalendar.get(GregorianCalendar.YEAR), mWeekCalendar.get(GregorianCalendar.MONTH), mWeekCalendar.get(GregorianCalendar.DAY_OF_MONTH));
			first_day_of_week.set(Calendar.DAY_OF_WEEK, GregorianCalendar.SUNDAY);
			Date d = first_day_of_week.getTime();
			String dateFrom = DateUtil.dateFromDate(SchemaWeekViewAdmin.this, d);

			// Same seven-day span as the holiday request, with dateTo six days after dateFrom.
			first_day_of_week.add(Calendar.DAY_OF_MONTH, 6);

			String dateTo = DateUtil.dateFromDate(SchemaWeekViewAdmin.this, first_day_of_week.getTime());

			String selectedAccountIdsStr = "";
			if (filterState != null) {
				selectedAccountIdsStr = filterState.getSelectedAccountIdsStr();
			}

			NetCom lNetCom = new NetCom(SchemaWeekViewAdmin.this);

			return lNetCom.getScheduleOverviewAdmin(SchemaWeekViewAdmin.this, dateFrom, dateTo, isToIncludeSecondery, isToIncludeUnscheduledEmployees, employees, filters, selectedAccountIdsStr);
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			if (mDestroyed)
				return;
			mLoading = false;
			mProgress.dismiss();

			if (result.mResponse == NetComEnum.SUCCESS) {
				// The server's list is kept unchanged for the original-order sort, and a copy is
				// sorted and drawn.
				mScheduleOverviewOrg = (ArrayList<ScheduleDayOverview>) result.mResponseObject;

				mScheduleOverview = new ArrayList<ScheduleDayOverview>();
				mScheduleOverview.addAll(mScheduleOverviewOrg);

				scheduleOverViewSetData(sortEmployee(mScheduleOverview, sortingType), sortingType);

			} else if (result.mResponse == NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(SchemaWeekViewAdmin.this, R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();
			} else if (result.mResponse == NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(SchemaWeekViewAdmin.this);
			} else {
				if (!result.mResponseText.equals(""))
					Toast.makeText(SchemaWeekViewAdmin.this, result.mResponseText, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(SchemaWeekViewAdmin.this, R.string.schema_fetchmyshiftsfailed, Toast.LENGTH_LONG).show();

			}
		}
	}

	// Sorting types: 1 = original order, 2 = first name, 4 = last name, 8 = employee number
	private ArrayList<ScheduleDayOverview> sortEmployee(ArrayList<ScheduleDayOverview> scheduleOverview, int sortingType) {
		// Sort type 1 ignores the list it is given and copies the server order again, so choosing
		// 1 undoes an earlier name sort.
		if (sortingType == 1 && mScheduleOverviewOrg != null) {
			scheduleOverview = new ArrayList<>();
			scheduleOverview.addAll(mScheduleOverviewOrg);
		}

		final int sortingType2 = sortingType;
		// Sorts the list in place, so for types other than 1 the caller's list is reordered.
		// Collections.sort is stable, so type 1 and unknown types, where every compare returns 0,
		// keep the order. For example, last names "b" and "A" under type 4 become "A", "b".
		Collections.sort(scheduleOverview, new Comparator<ScheduleDayOverview>() {
			@Override
			public int compare(ScheduleDayOverview empA, ScheduleDayOverview empB) {
				switch (sortingType2) {
					case 2:
						return empA.mFirstName.compareToIgnoreCase(empB.mFirstName);
					case 4:
						return empA.mLastName.compareToIgnoreCase(empB.mLastName);
					case 8:
						return empA.mEmployeeNr.compareToIgnoreCase(empB.mEmployeeNr);
					default:
						return 0;
				}
			}
		});
		return scheduleOverview;
	}

	@Override
	public void reloadSchemaView(boolean reload) {
		if (employeeTiming != null)
			employeeTiming.dismiss();
		if (reload)
			goToDayInWeek();
	}

	/**
	 * Flattens the overview into finalArray. Index 0 is an empty corner and indexes 1 to 7 are day
	 * headers starting on the anchor day; then come 8 entries per employee, the name row followed
	 * by seven day cells. For example, 3 employees give 1 + 7 + 3 * 8 = 32 entries.
	 */
	private void scheduleOverViewSetData(final ArrayList<ScheduleDayOverview> scheduleOverview, int sortingType) {
		finalArray.clear();
		// Binds a fresh adapter to the cleared list before the list is filled again.
		mWeekAdapter = new AdapterSchemaWeek(this, finalArray, this, true, 0, true);
		mRvSchemaWeek.setAdapter(mWeekAdapter);
		ScheduleDayOverview startOverview = new ScheduleDayOverview();
		finalArray.add(startOverview);
		GregorianCalendar calendar = new GregorianCalendar(mWeekCalendar.get(GregorianCalendar.YEAR), mWeekCalendar.get(GregorianCalendar.MONTH), mWeekCalendar.get(GregorianCalendar.DAY_OF_MONTH));
		int nonAvailableCount = 0;
		int indexOfAvailableCount = -1;
		ScheduleDayOverview availabilityDay = new ScheduleDayOverview();
		// Counts the rows that are not the available-shift row and finds the available-shift row;
		// if several are marked, the last one wins. That row is then moved to the front of the
		// list.
		for (ScheduleDayOverview scheduleDayOverview : scheduleOverview) {
			if((scheduleDayOverview.mAvailableShift == 1)){
				indexOfAvailableCount = scheduleOverview.indexOf(scheduleDayOverview);
				availabilityDay = scheduleDayOverview;
			}else{
				nonAvailableCount++;
			}
		}
		if(indexOfAvailableCount != -1) {
			scheduleOverview.remove(availabilityDay);
			scheduleOverview.add(0, availabilityDay);
		}
		HashMap<String, Integer> dayIndexMap = new HashMap<String, Integer>();
		HashMap<String, Integer> dateIndexMap = new HashMap<String, Integer>();

		for (int i = 1; i < 8; i++) {
			// Maps a two-digit day of the month to its column, 1 to 7, to match the server's
			// mDateIndex. A week starting on the 30th of a 31-day month gives "30" to 1, "31" to 2
			// and "01" to 3.
			dayIndexMap.put(calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), i);

			// Maps each date string to column 0 to 6. The entries are sorted by value below, so
			// dateList.get(k) is the date of column k.
			dateIndexMap.put(DateUtil.dateFromDate(this, calendar.getTime()), i - 1);
			ScheduleDayOverview dayOverview = new ScheduleDayOverview();
			dayOverview.mDay = String.valueOf(calendar.get(GregorianCalendar.DAY_OF_MONTH));
			dayOverview.mDate = calendar.getTime();

			// A day is a holiday when its day of the month is in days. Only the number is
			// compared, not the month.
			if(days.size() > 0) {
				if(days.contains(calendar.get(GregorianCalendar.DAY_OF_MONTH))){
					dayOverview.mIsHoliday = true;
				}
			}

			finalArray.add(dayOverview);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		List<Map.Entry<String, Integer>> dateList = new ArrayList<Map.Entry<String, Integer>>(dateIndexMap.entrySet());

		Collections.sort(dateList, new Comparator<Map.Entry<String, Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> item1, Map.Entry<String, Integer> item2) {
				return item1.getValue().compareTo(item2.getValue());
			}
		});

		for (int employeeIndex = 0; employeeIndex < scheduleOverview.size(); employeeIndex++) {
			ArrayList<ScheduleDayOverview> tempArray = new ArrayList<ScheduleDayOverview>();
			ScheduleDayOverview employeeOverviewData = scheduleOverview.get(employeeIndex);
			tempArray.add(employeeOverviewData);
			int shiftCount=1;
			// Builds the seven empty cells of the employee's row. Each cell's mShiftCount is the
			// employee's largest shift count on any day, so every cell in a row has the same
			// height; for example, days with 1, 3 and 2 shifts give 3 to every cell.
			for (int k = 0; k < 7; k++) {
				ScheduleDayOverview templist = new ScheduleDayOverview();
				for (int sc = 0, employeeOverviewDataShiftCount=-1;sc < employeeOverviewData.mScheduleDayOverviewEmpDay.size(); sc++) {
					if (employeeOverviewData.mScheduleDayOverviewEmpDay.get(sc).mScheduleDayOverviewEmp_day_shift.size() > employeeOverviewDataShiftCount) {
						employeeOverviewDataShiftCount = employeeOverviewData.mScheduleDayOverviewEmpDay.get(sc).mScheduleDayOverviewEmp_day_shift.size();
						templist.mShiftCount = employeeOverviewDataShiftCount;
						templist.mFirstName = employeeOverviewData.mFirstName;
						templist.mLastName = employeeOverviewData.mLastName;
						templist.mAvailableShift = employeeOverviewData.mAvailableShift;
						shiftCount = employeeOverviewDataShiftCount;
					}
				}
				templist.mDay = dateList.get(k).getKey();
				templist.mEmployeeId = employeeOverviewData.mEmployeeId;
				// A row with no shifts still takes one line.
				if (templist.mShiftCount < 1) {
					templist.mShiftCount = 1;
				}
				tempArray.add(templist);
			}
			// Files each server day into the cell of its column. tempArray index 0 is the name
			// row, so columns 1 to 7 line up with the day cells, and days outside the shown week
			// are skipped.
			if (employeeOverviewData.mScheduleDayOverviewEmpDay.size() > 0) {
				for (int jsonScheduleOverview = 0; jsonScheduleOverview < employeeOverviewData.mScheduleDayOverviewEmpDay.size(); jsonScheduleOverview++) {
					if (dayIndexMap.get(employeeOverviewData.mScheduleDayOverviewEmpDay.get(jsonScheduleOverview).mDateIndex) != null) {
						tempArray.get(dayIndexMap.get(employeeOverviewData.mScheduleDayOverviewEmpDay.get(jsonScheduleOverview).mDateIndex)).mScheduleDayOverviewEmpDay.add(employeeOverviewData.mScheduleDayOverviewEmpDay.get(jsonScheduleOverview));
					}
				}
			}
			// The name row takes the same height as its cells. It stays 1 when the employee has no
			// day entries.
			employeeOverviewData.mShiftCount = shiftCount;
			finalArray.addAll(tempArray);

		}

		// The final adapter gets the sort type. The header adapter gets the number of employees
		// other than the available-shift row.
		mWeekAdapter = new AdapterSchemaWeek(this, finalArray, this, true, sortingType, true);
		mRvSchemaWeek.setAdapter(mWeekAdapter);

		mWeekAdapterDays = new AdapterSchemaWeekDays(this, finalArray, true, nonAvailableCount);
		mRvSchemaWeekDays.setAdapter(mWeekAdapterDays);
	}
}
