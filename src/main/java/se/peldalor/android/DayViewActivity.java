/*
 * Shows one day of an employee's schedule period in a single RecyclerView: the scheduled and
 * actual times and, if permitted, that day's expense rows and absence requests. Each onResume
 * fetches the day through doGetDayView, which stores it in the shared Data singleton's mDayView;
 * the adapter reads that singleton directly, so the schedule and outcome rows appear only once it
 * is set. After a successful day load, the expense fetch runs when permitted, and its success
 * starts the absence request fetch. Otherwise the absence fetch starts directly. The mInitialLoad
 * flags let each automatic fetch start once per activity instance; later refreshes come from the
 * results of the edit screens. Unless opened read-only, a toolbar button toggles an actions menu
 * built from the loaded day and the permission extras, whose items launch edit screens or a
 * restore-to-schedule request that reloads the day.
 */
package se.peldalor.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.ActMenuItem;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.DayView;
import se.peldalor.android.objects.ExpenseRow;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.Request;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.BaseTextView;

/**
 * Implements ActMenuInterface so the ActionsMenuView can report taps back through
 * actMenuItemClicked.
 */
public class DayViewActivity extends GarleLiaActivity implements ActionsMenuView.ActMenuInterface {

	/**
	 * Id given to the single toolbar button; ToolBarMenuListener compares clicked items against it
	 * to decide whether to toggle the actions menu.
	 */
	private final int TOOLBARMENUITEM_ACTMENU = 1;

	private ActionsMenuView mActionsMenuView;
	private RecyclerView mRecyclerView;
	private DayViewAdapter mAdapter;

	/**
	 * Permission flags read once from the intent extras in onCreate. They decide which menu items
	 * are offered and which follow-up fetches run after the day loads.
	 */
	private boolean mPermissionEditExpense;
	private boolean mPermissionEditAbsenceRequest;
	private boolean mPermissionRestoreToSchedule;

	/**
	 * Both start true in onCreate. Each is cleared the moment its fetch is started automatically,
	 * so the day reload on every onResume does not fetch expenses or absence requests again.
	 */
	private boolean mInitialLoadExpenses;
	private boolean mInitialLoadAbsenceRequests;

	/**
	 * Identify the day to load. Both are sent with every day view request, and mDate is also
	 * parsed into the one-day range used by the expense and absence fetches.
	 */
	private int mSchedulePeriodId;
	private String mDate;

    /**
     * When true, no toolbar menu is created and tapping the outcome row does not open the actions
     * menu, so the actions menu cannot be opened at all.
     */
    private boolean mIsReadOnly;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.dayview);
		setChildContext(this);

        setToolbarTitle(getString(R.string.mytime_title));

		// Registering this activity as the menu's interface routes item taps to
		// actMenuItemClicked.
		mActionsMenuView = (ActionsMenuView)findViewById(R.id.actionsmenuview);
		mActionsMenuView.setActMenuInterface(this);

		// Get intent
		Bundle extras = getIntent().getExtras();
		// Each permission is false unless the extra exists and holds true. A missing bundle or key
		// therefore hides the related menu items and skips the related fetches.
		mPermissionEditExpense = (extras != null && extras.containsKey("PermissionEditExpense") && extras.getBoolean("PermissionEditExpense", false));
		mPermissionEditAbsenceRequest = (extras != null && extras.containsKey("PermissionEditAbsenceRequest") && extras.getBoolean("PermissionEditAbsenceRequest", false));
		mPermissionRestoreToSchedule = (extras != null && extras.containsKey("PermissionRestoreToSchedule") && extras.getBoolean("PermissionRestoreToSchedule", false));

		// Bundle getters fall back to 0, null and false when a key is absent, so a missing
		// ReadOnly extra means the screen is editable.
		mSchedulePeriodId = extras.getInt("SchedulePeriodId");
		mDate = extras.getString("Date");
		mIsReadOnly = extras.getBoolean("ReadOnly");

		// Arming both flags here lets the first successful day load start the follow-up fetches
		// exactly once.
		mInitialLoadExpenses = true;
		mInitialLoadAbsenceRequests = true;

        // In read-only mode no toolbar items or listener are installed, so toggleActMenu can only
        // be reached through the outcome row, and that row checks the same flag.
        if (!mIsReadOnly) {
            // Create toolbar menu
            ArrayList<ToolbarMenuItem> menuItems = new ArrayList<ToolbarMenuItem>();
            menuItems.add(new ToolbarMenuItem(TOOLBARMENUITEM_ACTMENU, R.drawable.menu_open_dots));
            setToolbarMenuItems(menuItems);
            setOnToolbarMenuItemClickListener(new ToolBarMenuListener());
        }

		// The adapter starts with zero rows because getItemCountForType returns 0 for every
		// section until mDayView and the lists are set.
		mRecyclerView = (RecyclerView)findViewById(R.id.dayview_recyclerview);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new DayViewAdapter();
		mRecyclerView.setAdapter(mAdapter);


	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading here, rather than in onCreate, means that returning from the arrival,
		// departure, break or reschedule screens refreshes the day without an explicit result
		// callback. The seven arguments must stay in the order that doGetDayView casts them by
		// index.
		if(Data.getInstance().mUser != null) {
			new doGetDayView().executeWithFreshToken(getApplicationContext(), Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, mSchedulePeriodId, mDate);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clearing the shared mDayView before finishing keeps the next DayViewActivity from
		// rendering this day's rows before its own fetch completes. The event is still passed to
		// the superclass afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Data.getInstance().mDayView = null;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Routes toolbar clicks. Only the actions menu button is handled; other item ids are ignored.
     */
    private class ToolBarMenuListener implements OnToolbarMenuItemClickListener
    {
        public void onToolbarMenuItemClick(ToolbarMenuItem item)
        {
            if (item.getItemId() == TOOLBARMENUITEM_ACTMENU) {
                toggleActMenu();
            }
        }
    }

	/**
	 * Rebuilds the item list every time the menu opens, so the items reflect the most recent day
	 * load and permissions. If the menu is already showing, it is only hidden. If no day has
	 * loaded yet, the call does nothing.
	 */
	private void toggleActMenu() {
		if(mActionsMenuView.isHidden()) {
			// Nothing to build until the day view has been loaded.
			if(Data.getInstance().mDayView == null) {
				return;
			}
			// Arrival and departure items need a non-zero first or last time block id, and a
			// schedule whose start or stop is not at time zero. The break item needs only the
			// time-zero condition. For example, a day whose schedule start and stop are both at
			// time zero gets no arrival, departure or break items, whatever its block ids.
			ArrayList<ActMenuItem> menuItems = new ArrayList<ActMenuItem>();

			// Alter arrival time
			if(Data.getInstance().mDayView.mFirstTimeBlockId != 0 &&
               (!DateUtil.isTimeZeroInDateString(this, Data.getInstance().mDayView.mScheduleStart) ||
                !DateUtil.isTimeZeroInDateString(this, Data.getInstance().mDayView.mScheduleStop))) {
                ActMenuItem currentMenuItem = new ActMenuItem();
                currentMenuItem.mText = getString(R.string.dayview_work_start);
                currentMenuItem.mType = ActMenuItem.ActMenuType.ACTMENU_DAYVIEW_ALTER_ARRIVAL_TIME;
                currentMenuItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_alter_arrival_time);
                menuItems.add(currentMenuItem);
            }

			// Alter departure time
			if(Data.getInstance().mDayView.mLastTimeBlockId != 0 &&
               (!DateUtil.isTimeZeroInDateString(this, Data.getInstance().mDayView.mScheduleStart) ||
                !DateUtil.isTimeZeroInDateString(this, Data.getInstance().mDayView.mScheduleStop))) {
                ActMenuItem currentMenuItem = new ActMenuItem();
                currentMenuItem.mText = getString(R.string.dayview_work_end);
				currentMenuItem.mType = ActMenuItem.ActMenuType.ACTMENU_DAYVIEW_ALTER_DEPARTURE_TIME;
				currentMenuItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_alter_departure_time);
				menuItems.add(currentMenuItem);
			}

			// Alter break time
			if(!DateUtil.isTimeZeroInDateString(this, Data.getInstance().mDayView.mScheduleStart) ||
               !DateUtil.isTimeZeroInDateString(this, Data.getInstance().mDayView.mScheduleStop)) {
                ActMenuItem currentMenuItem = new ActMenuItem();
                currentMenuItem.mText = getString(R.string.dayview_menu_break);
				currentMenuItem.mType = ActMenuItem.ActMenuType.ACTMENU_DAYVIEW_ALTER_BREAK;
				currentMenuItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_alter_break);
				menuItems.add(currentMenuItem);
			}

			// Absence
			ActMenuItem act = new ActMenuItem();
			// Absence and presence are offered on every loaded day, with no permission or schedule
			// check.
			act.mText = getString(R.string.dayview_menu_absence);
			act.mType = ActMenuItem.ActMenuType.ACTMENU_DAYVIEW_ABSENCE;
			act.mDrawable = getResources().getDrawable(R.drawable.actmenu_absence);
			menuItems.add(act);

            // Presence
            act = new ActMenuItem();
			act.mText = getString(R.string.dayview_extra_presence);
            act.mType = ActMenuItem.ActMenuType.ACTMENU_DAYVIEW_PRESENCE;
			act.mDrawable = getResources().getDrawable(R.drawable.actmenu_presence);
            menuItems.add(act);

			// Creating expenses is offered only when the PermissionEditExpense extra was true.
			if(mPermissionEditExpense) {
                act = new ActMenuItem();
                act.mText = getString(R.string.expense_createnew);
                act.mType = ActMenuItem.ActMenuType.ACTMENU_EXPENSES_ADD_EXPENSE;
                act.mDrawable = getResources().getDrawable(R.drawable.actmenu_expense);
                menuItems.add(act);
            }

            // The restore item appears only with the PermissionRestoreToSchedule extra; choosing
            // it asks for confirmation before any request is sent.
            if(mPermissionRestoreToSchedule) {
                act = new ActMenuItem();
                act.mText = getString(R.string.dayview_remove_deviations);
                act.mType = ActMenuItem.ActMenuType.ACTMENU_DAYVIEW_RESTORE_DAY;
                act.mDrawable = getResources().getDrawable(R.drawable.actmenu_restore_day);
                menuItems.add(act);
            }

			// The list is never empty at this point, because absence and presence are always
			// added.
			mActionsMenuView.showActionsViewWithMenuItems(menuItems);

		} else {
			mActionsMenuView.hideActionsView();
		}
	}

	/**
	 * Dispatches on the tapped item's type. The arrival, departure and break screens are started
	 * without extras; their changes show up through the day reload in onResume when this activity
	 * returns.
	 */
	public void actMenuItemClicked(ActMenuItem menuItem) {
		switch(menuItem.mType) {
            case ACTMENU_DAYVIEW_ALTER_ARRIVAL_TIME:
                startActivity(new Intent(this, DayViewArrivalActivity.class));
                break;

            case ACTMENU_DAYVIEW_ALTER_DEPARTURE_TIME:
                startActivity(new Intent(this, DayViewDepartureActivity.class));
                break;

            case ACTMENU_DAYVIEW_ALTER_BREAK:
                startActivity(new Intent(this, DayViewBreakActivity.class));
                break;

            // Absence and presence share one screen, told apart only by the PageType extra string.
            case ACTMENU_DAYVIEW_ABSENCE: {
                Intent intent = new Intent(this, DayViewRescheduleActivity.class);
                intent.putExtra("PageType", "Absence");
                startActivity(intent);
                break;
            }

            case ACTMENU_DAYVIEW_PRESENCE: {
                Intent intent = new Intent(this, DayViewRescheduleActivity.class);
                intent.putExtra("PageType", "Presence");
                startActivity(intent);
                break;
            }

            case ACTMENU_EXPENSES_ADD_EXPENSE: {
                // OrderId 0 opens the expense screen for a new expense. Only a RESULT_OK result
                // refetches the expense rows; a cancelled or null result leaves the list
                // unchanged.
                Intent i = new Intent(this, ExpenseActivity.class);
                i.putExtra("OrderId", 0);
                i.putExtra("PriceListInclusiveVat", false);
                launchActivity(i, new ActivityLauncherListener() {
                    public void onActivityResult(ActivityResult result) {
                        if (result != null) {
                            if (result.getResultCode() == RESULT_OK) {
                                // Refresh
                                new GetExpensesEmployeePeriod().executeWithFreshToken(DayViewActivity.this);
                            }
                        }
                    }
                });
                break;
            }

            // The dialog cannot be dismissed by back or an outside tap, so only Cancel or Yes
            // closes it.
            case ACTMENU_DAYVIEW_RESTORE_DAY:
                AlertDialog.Builder restoreDialog = new AlertDialog.Builder(this);
                restoreDialog.setCancelable(false);
                restoreDialog.setTitle(getString(R.string.dayview_remove_deviations));
                restoreDialog.setMessage(getString(R.string.dayview_restore_day_worktime));
                restoreDialog.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
                });
                restoreDialog.setPositiveButton(getString(R.string.generic_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The request uses the period id and date held in the loaded mDayView
                        // rather than the activity's own fields. The toggleActMenu guard ensures
                        // the menu only opened with a day loaded.
                        new doRestoreToSchedule().executeWithFreshToken(getApplicationContext(), Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, Data.getInstance().mDayView.mSchedulePeriodId, Data.getInstance().mDayView.mDate);
                        dialog.cancel();
                    }
                });
                restoreDialog.create().show();
                break;
		}
	}

	/**
	 * Lays out fixed sections in the order of mViewTypePosition: schedule header and row, outcome
	 * header and row, expenses header and rows, and absence requests header and rows. No flat row
	 * list is kept. Every position lookup sums the section sizes from getItemCountForType, so any
	 * change to mDayView or the two lists must be followed by a notify call.
	 */
	public class DayViewAdapter extends RecyclerView.Adapter {

        /**
         * These ids are both RecyclerView view types and, through mViewTypePosition, the section
         * order.
         */
        final int VIEW_TYPE_UNKNOWN = 0;
        final int VIEW_TYPE_SCHEDULE_HEADER = 1;
        final int VIEW_TYPE_SCHEDULE = 2;
        final int VIEW_TYPE_OUTCOME_HEADER = 3;
        final int VIEW_TYPE_OUTCOME = 4;
        final int VIEW_TYPE_EXPENSES_HEADER = 5;
        final int VIEW_TYPE_EXPENSES = 6;
        final int VIEW_TYPE_ABSENCE_REQUESTS_HEADER = 7;
        final int VIEW_TYPE_ABSENCE_REQUESTS = 8;
        /**
         * Stays null until the first successful expense fetch. Null and empty lists both produce
         * no header and no rows.
         */
        private ArrayList<ExpenseRow> mExpenseRows = null;
        private ArrayList<Request> mAbsenceRequests;
        /**
         * Section order shared by getItemViewType, getDataIndexFromAdapterPosition and
         * getItemCount. Reordering it changes both the display and the index math consistently.
         */
        final ArrayList<Integer> mViewTypePosition;

		public DayViewAdapter() {
            mViewTypePosition = new ArrayList<>();
            mViewTypePosition.add(VIEW_TYPE_UNKNOWN);
            mViewTypePosition.add(VIEW_TYPE_SCHEDULE_HEADER);
            mViewTypePosition.add(VIEW_TYPE_SCHEDULE);
            mViewTypePosition.add(VIEW_TYPE_OUTCOME_HEADER);
            mViewTypePosition.add(VIEW_TYPE_OUTCOME);
            mViewTypePosition.add(VIEW_TYPE_EXPENSES_HEADER);
            mViewTypePosition.add(VIEW_TYPE_EXPENSES);
            mViewTypePosition.add(VIEW_TYPE_ABSENCE_REQUESTS_HEADER);
            mViewTypePosition.add(VIEW_TYPE_ABSENCE_REQUESTS);
        }

        /**
         * Each setter replaces the whole list and triggers a full rebind; there are no per-item
         * change notifications.
         */
        public void setExpenseRows(ArrayList<ExpenseRow> expenseRows) {
            mExpenseRows = expenseRows;
            notifyDataSetChanged();
        }
        public void setAbsenceRequests(ArrayList<Request> absenceRequests) {
            mAbsenceRequests = absenceRequests;
            notifyDataSetChanged();
        }

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The schedule and outcome headers share one header layout. The expense and absence
			// headers share a variant with bottom space. Any unknown type gets a bare empty View
			// so the adapter never returns null.
			switch(viewType) {

                case VIEW_TYPE_SCHEDULE_HEADER:
                case VIEW_TYPE_OUTCOME_HEADER:
                    View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dayview_viewtype_header, parent, false);
                    return new HeaderViewHolder(headerView);
                case VIEW_TYPE_SCHEDULE:
                    View scheduleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dayview_schedule, parent, false);
                    return new ScheduleViewHolder(scheduleView);
                case VIEW_TYPE_OUTCOME:
                    View outcomeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dayview_outcome, parent, false);
                    return new OutcomeViewHolder(outcomeView);
                case VIEW_TYPE_EXPENSES_HEADER:
                    View expenseHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dayview_viewtype_header_bottom_space, parent, false);
                    return new ExpensesHeaderViewHolder(expenseHeaderView);
                case VIEW_TYPE_EXPENSES:
                    View expenseRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.expenses_row, parent, false);
                    return new ExpenseRowViewHolder(expenseRowView);
                case VIEW_TYPE_ABSENCE_REQUESTS_HEADER:
                    View absenceRequestHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dayview_viewtype_header_bottom_space, parent, false);
                    return new AbsenceRequestsHeaderViewHolder(absenceRequestHeaderView);
                case VIEW_TYPE_ABSENCE_REQUESTS:
                    View absenceRequestView = LayoutInflater.from(parent.getContext()).inflate(R.layout.requestabsence_sentitem, parent, false);
                    return new AbsenceRequestRowViewHolder(absenceRequestView);
                case VIEW_TYPE_UNKNOWN:
                default:
                    return new EmptyRowViewHolder(new View(DayViewActivity.this));
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The view type is recomputed from the position, so binding always reflects the
            // current section sizes.
            String in;
            String out;
            String timeCode;

            switch (getItemViewType(position)) {
                case VIEW_TYPE_SCHEDULE_HEADER:
                case VIEW_TYPE_OUTCOME_HEADER:
                    HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
                    // Defaults to the schedule title and switches only for the outcome header,
                    // since both types share HeaderViewHolder.
                    String headerText = getString(R.string.dayview_schema);
                    if (getItemViewType(position) == VIEW_TYPE_OUTCOME_HEADER)
                        headerText = getString(R.string.dayview_outcome);
                    headerHolder.mText.setText(headerText);
                    break;

                case VIEW_TYPE_SCHEDULE:
                    ScheduleViewHolder scheduleHolder = (ScheduleViewHolder)holder;

                    in = DateUtil.lTimeFromDateStr(DayViewActivity.this, Data.getInstance().mDayView.mScheduleStart);
                    out = DateUtil.lTimeFromDateStr(DayViewActivity.this, Data.getInstance().mDayView.mScheduleStop);
                    // Builds "start-stop(break minutes)". For example, if start formats to
                    // "08:00", stop to "17:00" and the break is 60, the text is "08:00-17:00(60)".
                    String schedule = String.format("%1$s-%2$s(%3$s)",in, out, String.valueOf(Data.getInstance().mDayView.mScheduleBreakInMin));
                    timeCode = DateUtil.lTimeFromTimeStr(DayViewActivity.this, Data.getInstance().mDayView.mScheduleTime);

                    scheduleHolder.mScheduleInOutBreak.setText(schedule);
                    scheduleHolder.mScheduleTimePayed.setText(timeCode);
                    // The top spacer is hidden for the schedule row.
                    scheduleHolder.mTopSpace.setVisibility(View.GONE);
                    break;

                case VIEW_TYPE_OUTCOME:
                    OutcomeViewHolder outcomeHolder = (OutcomeViewHolder)holder;

                    in = DateUtil.lTimeFromDateStr(DayViewActivity.this, Data.getInstance().mDayView.mActualStart);
                    out = DateUtil.lTimeFromDateStr(DayViewActivity.this, Data.getInstance().mDayView.mActualStop);
                    String actual = String.format("%1$s-%2$s(%3$s)",in, out, String.valueOf(Data.getInstance().mDayView.mActualBreakInMin));
                    // Shows actual time and paid time separated by a slash. For example, formatted
                    // values "7:30" and "8:00" give "7:30/8:00".
                    timeCode = String.format("%1$s/%2$s", DateUtil.lTimeFromTimeStr(DayViewActivity.this, Data.getInstance().mDayView.mActualTime), DateUtil.lTimeFromTimeStr(DayViewActivity.this, Data.getInstance().mDayView.mPayedTime));

                    outcomeHolder.mOutcomeInOutBreak.setText(actual);
                    outcomeHolder.mOutcomeTimePayed.setText(timeCode);
                    outcomeHolder.mTopSpace.setVisibility(View.GONE);
                    break;

                case VIEW_TYPE_EXPENSES_HEADER:
                    ExpensesHeaderViewHolder expensesHeaderHolder = (ExpensesHeaderViewHolder) holder;
                    expensesHeaderHolder.mText.setText(getString(R.string.expenses_title));
                    break;

                case VIEW_TYPE_ABSENCE_REQUESTS_HEADER:
                    AbsenceRequestsHeaderViewHolder absenceRequestsHeaderHolder = (AbsenceRequestsHeaderViewHolder) holder;
                    absenceRequestsHeaderHolder.mText.setText(getString(R.string.dayview_header_absence_requests));
                    break;

                case VIEW_TYPE_EXPENSES:
                    ExpenseRowViewHolder expenseRowHolder = (ExpenseRowViewHolder) holder;
                    // Converts the adapter position to an index into mExpenseRows by subtracting
                    // the sizes of all earlier sections.
                    int dataIndex = getDataIndexFromAdapterPosition(VIEW_TYPE_EXPENSES, position);
                    ExpenseRow expenseRow = mExpenseRows.get(dataIndex);

                    String sFrom = DateUtil.lDateFromDateStr(DayViewActivity.this, expenseRow.mStartDate);
                    String sTo = DateUtil.lDateFromDateStr(DayViewActivity.this, expenseRow.mStopDate);

                    expenseRowHolder.mExpenseRowDateFrom.setText(Utility.getBoldLabelText(getString(R.string.expenses_row_from) + ": ", sFrom));
                    expenseRowHolder.mExpenseRowDateTo.setText(Utility.getBoldLabelText(getString(R.string.expenses_row_to) + ": ", sTo));

                    // For this expense type, the quantity is split into hours and leftover
                    // minutes. For example, a quantity of 135 gives floor(135/60) = 2 hours and
                    // 135 - 120 = 15 minutes. A fractional 135.5 still gives 15 minutes, because
                    // the cast truncates.
                    if (expenseRow.mTimeCodeExpenseType == 5) {
                        final int minInHour = 60;
                        int hours = (int)Math.floor(expenseRow.mQuantity / minInHour);
                        int min = (int)expenseRow.mQuantity - minInHour * hours;
                        String time = DateUtil.lTimeFromHoursMinutes(DayViewActivity.this, hours, min);
                        expenseRowHolder.mExpenseRowQuantity.setText(Utility.getBoldLabelText(getString(R.string.expense_quantity) + ": ", time));
                    } else {
                        // All other types show the raw quantity with two grouped decimals.
                        expenseRowHolder.mExpenseRowQuantity.setText(Utility.getBoldLabelText(getString(R.string.expense_quantity) + ": ", Utility.doubleToStringTwoDecimalsGrouped(expenseRow.mQuantity)));
                    }

                    expenseRowHolder.mExpenseRowPrice.setText(Utility.getBoldLabelText(getString(R.string.expense_price) + ": ", Utility.doubleToStringTwoDecimalsGrouped(expenseRow.mUnitPrice)));
                    expenseRowHolder.mExpenseRowAmount.setText(Utility.getBoldLabelText(getString(R.string.expense_amount_inc_vat) + ": ", Utility.doubleToStringTwoDecimalsGrouped(expenseRow.mAmount)));
                    expenseRowHolder.mExpenseRowVat.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_expense_vat) + ": ", Utility.doubleToStringTwoDecimalsGrouped(expenseRow.mVat)));
                    expenseRowHolder.mExpenseRowTimeCode.setText(expenseRow.mTC);

                    // The attachment icon shows only when the row has files. The comment icon
                    // shows only for a non-empty comment; TextUtils.isEmpty also treats null as
                    // empty. The selection checkbox is never shown on this screen.
                    expenseRowHolder.mExpenseRowAttachmentsImg.setVisibility(expenseRow.mHasFiles ? View.VISIBLE : View.GONE);
                    expenseRowHolder.mExpenseRowCommentImg.setVisibility(TextUtils.isEmpty(expenseRow.mComment) ? View.GONE : View.VISIBLE);
                    expenseRowHolder.mCheckBoxImg.setVisibility(View.GONE);
                    break;

                case VIEW_TYPE_ABSENCE_REQUESTS:
                    AbsenceRequestRowViewHolder absenceRequestsHolder = (AbsenceRequestRowViewHolder) holder;
                    dataIndex = getDataIndexFromAdapterPosition(VIEW_TYPE_ABSENCE_REQUESTS, position);
                    Request request = mAbsenceRequests.get(dataIndex);

                    // The first request hides its top divider with INVISIBLE rather than GONE, so
                    // the row keeps its height while the line disappears.
                    absenceRequestsHolder.mTopDivider.setVisibility(dataIndex == 0 ? View.INVISIBLE : View.VISIBLE);

                    // Compares only the date parts of the two strings: a request within one day
                    // shows that day, and one spanning days shows a from-to range.
                    String lDate = DateUtil.dateFromDateStr(DayViewActivity.this, request.mDateFrom).equals(DateUtil.dateFromDateStr(DayViewActivity.this, request.mDateTo)) ?
                            DateUtil.lDayWithDateFromDateStr(DayViewActivity.this, request.mDateFrom) :
                            DateUtil.lFromToDayWithDateFromDateStr(DayViewActivity.this, request.mDateFrom, request.mDateTo);

                    absenceRequestsHolder.mDate.setText(lDate);
                    // Whole-day requests show the all-day label; otherwise the start and end times
                    // are joined with " - ".
                    absenceRequestsHolder.mTime.setText(DateUtil.isWholeDayInDateStrings(DayViewActivity.this, request.mDateFrom, request.mDateTo)
							? getString(R.string.generic_all_day) :
                            DateUtil.lTimeFromDateStr(DayViewActivity.this, request.mDateFrom) + " - " + DateUtil.lTimeFromDateStr(DayViewActivity.this, request.mDateTo));
                    absenceRequestsHolder.mStatus.setText(request.mStatus);
                    absenceRequestsHolder.mCause.setText(request.mCause);
                    // The row's edit checkbox is hidden because this list is not editable in bulk.
                    absenceRequestsHolder.mCheckBox.setVisibility(View.GONE);
                    break;
            }
		}

        @Override
        public int getItemViewType(int position) {
            int i = 0;
            for (int viewType : mViewTypePosition) {
                i += getItemCountForType(viewType);
                if (i > position)
                    return viewType;
            }
            return VIEW_TYPE_UNKNOWN;
        }

        /**
         * Subtracts the sizes of every section before the given type. With the example above,
         * adapter position 6 minus 5 earlier rows gives expense index 1.
         */
        private int getDataIndexFromAdapterPosition(int viewType, int adapterPosition) {
            int i = 0;
            for (int viewType2 : mViewTypePosition) {
                if (viewType == viewType2) break;
                i += getItemCountForType(viewType2);
            }
            return adapterPosition - i;
        }

        /**
         * The four day sections each have one row once mDayView is set and none before. The list
         * headers appear only when their list has at least one entry.
         */
        private int getItemCountForType(int viewType) {

            switch (viewType) {
                case VIEW_TYPE_SCHEDULE_HEADER:
                    return Data.getInstance().mDayView == null ? 0 : 1;

                case VIEW_TYPE_SCHEDULE:
                    return Data.getInstance().mDayView == null ? 0 : 1;

                case VIEW_TYPE_OUTCOME_HEADER:
                    return Data.getInstance().mDayView == null ? 0 : 1;

                case VIEW_TYPE_OUTCOME:
                    return Data.getInstance().mDayView == null ? 0 : 1;

                case VIEW_TYPE_EXPENSES_HEADER:
                    return (mExpenseRows == null || mExpenseRows.size() == 0) ? 0 : 1;

                case VIEW_TYPE_EXPENSES:
                    return mExpenseRows != null ? mExpenseRows.size() : 0;

                case VIEW_TYPE_ABSENCE_REQUESTS_HEADER:
                    return (mAbsenceRequests ==null || mAbsenceRequests.size() == 0) ? 0 : 1;

                case VIEW_TYPE_ABSENCE_REQUESTS:
                    return mAbsenceRequests != null ? mAbsenceRequests.size() : 0;

                case VIEW_TYPE_UNKNOWN:
                default:
                    return 0;
            }
        }

		@Override
		public int getItemCount() {
			int itemCount  = 0;
            for (int viewType : mViewTypePosition) {
                itemCount += getItemCountForType(viewType);
            }
            return itemCount;
		}

        /**
         * Shared by the schedule and outcome headers; onBindViewHolder picks the text.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            BaseTextView mText;
            public HeaderViewHolder(View itemView) {
                super(itemView);
                mText = (BaseTextView)itemView.findViewById(R.id.dayview_header_text);
            }
        }

        /**
         * Holds the schedule row's time texts and the top spacer that binding hides.
         */
        public class ScheduleViewHolder extends RecyclerView.ViewHolder {
            BaseTextView mScheduleInOutBreak;
            BaseTextView mScheduleTimePayed;
            Space mTopSpace;
            public ScheduleViewHolder(View itemView) {
                super(itemView);
                mScheduleInOutBreak = (BaseTextView) itemView.findViewById(R.id.dayview_schema_in_out_break);
                mScheduleTimePayed = (BaseTextView) itemView.findViewById(R.id.dayview_schema_time_payed);
                mTopSpace = (Space) itemView.findViewById(R.id.dayview_schemarow_top_space);
            }
        }

        public class OutcomeViewHolder extends RecyclerView.ViewHolder {
            Space mTopSpace;
            BaseTextView mOutcomeInOutBreak;
            BaseTextView mOutcomeTimePayed;
            public OutcomeViewHolder(final View itemView) {
                super(itemView);
                mOutcomeInOutBreak = (BaseTextView) itemView.findViewById(R.id.dayview_outcome_in_out_break);
                mOutcomeTimePayed = (BaseTextView) itemView.findViewById(R.id.dayview_outcome_time_payed);
                mTopSpace = (Space) itemView.findViewById(R.id.dayview_outcomerow_top_space);

                // Tapping the outcome row is a second way to open or close the actions menu,
                // alongside the toolbar button, and it is blocked in read-only mode.
                itemView.setOnClickListener(view -> {
                    if (!mIsReadOnly) {
                        toggleActMenu();
                    }
                });
            }
        }

        public class ExpensesHeaderViewHolder extends RecyclerView.ViewHolder {
            BaseTextView mText;
            public ExpensesHeaderViewHolder(View itemView) {
                super(itemView);
                mText = (BaseTextView)itemView.findViewById(R.id.dayview_header_text);
            }
        }

        public class ExpenseRowViewHolder extends RecyclerView.ViewHolder {
            BaseTextView mExpenseRowTimeCode;
            BaseTextView mExpenseRowDateFrom;
            BaseTextView mExpenseRowDateTo;
            BaseTextView mExpenseRowQuantity;
            BaseTextView mExpenseRowPrice;
            BaseTextView mExpenseRowAmount;
            BaseTextView mExpenseRowVat;
            ImageView mExpenseRowAttachmentsImg;
            ImageView mExpenseRowCommentImg;
            ImageView mCheckBoxImg;
            Space mTopSpace;

            public ExpenseRowViewHolder(final View itemView) {
                super(itemView);
                mExpenseRowTimeCode = (BaseTextView)itemView.findViewById(R.id.expenses_timecode_txt);
                mExpenseRowDateFrom = (BaseTextView)itemView.findViewById(R.id.expenses_date_from_txt);
                mExpenseRowDateTo = (BaseTextView)itemView.findViewById(R.id.expenses_date_to_txt);
                mExpenseRowQuantity = (BaseTextView)itemView.findViewById(R.id.expenses_quantity_txt);
                mExpenseRowPrice = (BaseTextView)itemView.findViewById(R.id.expenses_price_txt);
                mExpenseRowAmount = (BaseTextView)itemView.findViewById(R.id.expenses_amount_txt);
                mExpenseRowVat = (BaseTextView)itemView.findViewById(R.id.expenses_vat_txt);
                mExpenseRowAttachmentsImg = (ImageView)itemView.findViewById(R.id.expenses_attachments_img);
                mExpenseRowCommentImg = (ImageView)itemView.findViewById(R.id.expenses_comment_img);
                mCheckBoxImg = (ImageView)itemView.findViewById(R.id.expenses_checkbox);
                mTopSpace = (Space) itemView.findViewById(R.id.expenses_top_space);

                // The index is computed from the position at click time, so it follows the lists
                // as they are now rather than when the row was bound. The expense screen gets the
                // row's order id and expense id, and only RESULT_OK triggers a refetch.
                itemView.setOnClickListener(view -> {
					int dataIndex = getDataIndexFromAdapterPosition(VIEW_TYPE_EXPENSES, getAdapterPosition());
                    ExpenseRow currentRow = mExpenseRows.get(dataIndex);
                    Intent i = new Intent(DayViewActivity.this, ExpenseActivity.class);
                    i.putExtra("OrderId", currentRow.mOrderId);
                    i.putExtra("PriceListInclusiveVat", false);
                    i.putExtra("ExpenseId", currentRow.mId);
                    launchActivity(i, new ActivityLauncherListener() {
						public void onActivityResult(ActivityResult result) {
							if (result != null) {
								if (result.getResultCode() == RESULT_OK) {
									// Refresh
									new GetExpensesEmployeePeriod().executeWithFreshToken(DayViewActivity.this);
								}
							}
						}
					});
                });
            }
        }

        public class AbsenceRequestsHeaderViewHolder extends RecyclerView.ViewHolder {
            BaseTextView mText;
            public AbsenceRequestsHeaderViewHolder(View itemView) {
                super(itemView);
                mText = (BaseTextView)itemView.findViewById(R.id.dayview_header_text);
            }
        }

        public class AbsenceRequestRowViewHolder extends RecyclerView.ViewHolder {
            BaseTextView mCause;
            BaseTextView mDate;
            BaseTextView mTime;
            BaseTextView mStatus;
            CheckBox mCheckBox;
            View mTopDivider;

            public AbsenceRequestRowViewHolder(final View itemView) {
                super(itemView);
                mCause = (BaseTextView)itemView.findViewById(R.id.sentreq_cause);
                mDate = (BaseTextView)itemView.findViewById(R.id.sentreq_date);
                mTime = (BaseTextView)itemView.findViewById(R.id.sentreq_time);
                mStatus = (BaseTextView)itemView.findViewById(R.id.sentreq_status);
                mCheckBox = (CheckBox)itemView.findViewById(R.id.sentreq_rowedit);
                mTopDivider = itemView.findViewById(R.id.divider_top);

                // Unlike expenses, any returned result, including a cancel or null, refetches the
                // absence requests.
                itemView.setOnClickListener(view -> {
					int dataIndex = getDataIndexFromAdapterPosition(VIEW_TYPE_ABSENCE_REQUESTS, getAdapterPosition());
                    Request currentRequest = mAbsenceRequests.get(dataIndex);
                    Intent i = new Intent(DayViewActivity.this, RequestAbsenceActivity.class);
                    i.putExtra("RecordId", currentRequest.mId);
                    launchActivity(i, new GarleLiaActivity.ActivityLauncherListener() {
						public void onActivityResult(ActivityResult result) {
							// Refresh list
							new GetAbsenceRequests().executeWithFreshToken(DayViewActivity.this);
						}
					});
                });
            }
        }

        /**
         * Placeholder for view types with no layout; it binds nothing.
         */
        public class EmptyRowViewHolder extends RecyclerView.ViewHolder {
            public EmptyRowViewHolder(View itemView) {
                super(itemView);
            }
        }

	}

    /**
     * Fetches the employee's expenses for the single day in mDate, passing that date as both the
     * start and end of the period. The task's own parameters are not used; the user and employee
     * ids come from the Data singleton.
     */
    private class GetExpensesEmployeePeriod extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        protected void onPreExecute() {
            // A progress dialog covers the fetch; it is dismissed in onPostExecute unless the
            // activity is already destroyed.
            mProgress = Utility.createProgressDialog(DayViewActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0) {
            Date fromDate = DateUtil.parseDateStringToDate(DayViewActivity.this, mDate);
            return new NetCom(DayViewActivity.this).getExpensesForEmployeePeriod(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, fromDate, fromDate);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {

            // If the activity is gone, the result is dropped before the dialog dismiss and any UI
            // updates.
            if (mDestroyed) return;

            mProgress.dismiss();

            // On success the response object is cast to a list of expense rows and handed to the
            // adapter. If absence requests are permitted and not yet loaded, that fetch is chained
            // from here. A session timeout opens login selection. Other failures show the server's
            // text when it is non-empty, and a generic error otherwise.
            if(response.mResponse == NetComResponse.NetComEnum.SUCCESS) {

                // Add expense rows to adapter
                mAdapter.setExpenseRows((ArrayList<ExpenseRow>) response.mResponseObject);

                // Get absence requests (for employee)
                if (mPermissionEditAbsenceRequest && mInitialLoadAbsenceRequests) {
                    mInitialLoadAbsenceRequests = false;
                    new GetAbsenceRequests().executeWithFreshToken(DayViewActivity.this);
                }
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_network_error, Toast.LENGTH_LONG).show();
            } else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(DayViewActivity.this);
            } else {
                if(!response.mResponseText.equals("")) {
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getChildContext(), R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches the employee's absence requests for the day in mDate, using the group id as well as
     * the employee id.
     */
    private class GetAbsenceRequests extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {

        private CustomDialog mProgress;

        protected void onPreExecute() {
            // Show progress dialog
            mProgress = Utility.createProgressDialog(DayViewActivity.this, false, false);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Object... parameters) {
            Date date = DateUtil.parseDateStringToDate(DayViewActivity.this, mDate);
			// An unparseable date returns a default response without a network call; onPostExecute
			// then handles it according to its mResponse value.
			if (date == null) return new NetComResponse();
			// The date is moved to the start of the day and used as both ends of the range.
			date = DateUtil.setTimeZeroInDate(date);
            return new NetCom(DayViewActivity.this).getAbsenceRequests(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, date, date);
        }

        protected void onPostExecute(NetComResponse response) {

            if (mDestroyed) return;

            // Close progress dialog
            mProgress.dismiss();

            if(response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // The server returns a Vector, which is copied into the ArrayList type the adapter
                // holds.
                mAdapter.setAbsenceRequests(new ArrayList<Request>((Vector<Request>) response.mResponseObject));
                mAdapter.notifyDataSetChanged();
            } else if(response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(DayViewActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(DayViewActivity.this);
            } else {
                if(!response.mResponseText.equals("")) {
                    Toast.makeText(DayViewActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(DayViewActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            }

        }
    }


	/**
	 * Loads the day itself. Callers pass userId, roleId, companyId, employeeId, employeeGroupId,
	 * schedulePeriodId and the date string in that order. doInBackground casts each slot by index,
	 * so a reordered or mistyped argument fails with a ClassCastException.
	 */
	private class doGetDayView extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {

		private CustomDialog mProgress;
		protected void onPreExecute() {
			// Unlike the list fetches, this progress dialog shows a message about fetching the
			// day.
			mProgress = Utility.createProgressDialog(DayViewActivity.this, getString(R.string.dayview_fetchdayview), true, true);
			mProgress.show();
		}

		protected NetComResponse doInBackground(Object... arg0) {
			return new NetCom(DayViewActivity.this).getDayView(DayViewActivity.this, (Integer)arg0[0], (Integer)arg0[1], (Integer)arg0[2], (Integer)arg0[3], (Integer)arg0[4], (Integer)arg0[5], (String)arg0[6]);
		}

		protected void onPostExecute(NetComResponse response) {
			if (mDestroyed) return;

			mProgress.dismiss();

			if(response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// Storing the day in the singleton is what makes the adapter's four day rows
				// appear, and it is also what toggleActMenu and the restore dialog read.
				Data.getInstance().mDayView = (DayView)response.mResponseObject;
				((BaseTextView)findViewById(R.id.dayview_title)).setText(DateUtil.lDayWithDateFromDateStr(DayViewActivity.this, Data.getInstance().mDayView.mDate));
				mAdapter.notifyDataSetChanged();

                // At most one follow-up starts here. Expenses take priority when permitted, and
                // their success then starts absence requests. Clearing a flag as its fetch starts
                // keeps later reloads from repeating it.
                if (mPermissionEditExpense && mInitialLoadExpenses) {
                    mInitialLoadExpenses = false;
                    new GetExpensesEmployeePeriod().executeWithFreshToken(DayViewActivity.this);
                }  else if (mPermissionEditAbsenceRequest && mInitialLoadAbsenceRequests) {
                    mInitialLoadAbsenceRequests = false;
                    new GetAbsenceRequests().executeWithFreshToken(DayViewActivity.this);
                }

			} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(DayViewActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(DayViewActivity.this);
			} else {
				if(!response.mResponseText.equals("")) {
					Toast.makeText(DayViewActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
				} else {
					// Falls back to the schedule-fetch failure message when the server sent no
					// text.
					Toast.makeText(DayViewActivity.this, R.string.mytime_fetchingschedulefailed, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

    /**
     * Sends the restore request for the day, using the same seven positional arguments as
     * doGetDayView.
     */
    private class doRestoreToSchedule extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {

        private CustomDialog mProgress;
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(DayViewActivity.this, getString(R.string.dayview_restoringday), true, true);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Object... arg0) {
            return new NetCom(DayViewActivity.this).restoreToSchedule(DayViewActivity.this, (Integer)arg0[0], (Integer)arg0[1], (Integer)arg0[2], (Integer)arg0[3], (Integer)arg0[4], (Integer)arg0[5], (String)arg0[6]);
        }

        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) return;

            mProgress.dismiss();

            if(response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // After a successful restore, the day is fetched again with the activity's own
                // period id and date. Follow-up fetches run only if their initial-load flags are
                // still set.
                Toast.makeText(DayViewActivity.this, R.string.dayview_dayrestored, Toast.LENGTH_SHORT).show();
                // Reload the day view
                new doGetDayView().executeWithFreshToken(getApplicationContext(), Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, mSchedulePeriodId, mDate);
            } else if(response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(DayViewActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(DayViewActivity.this);
            } else {
                if(!response.mResponseText.equals("")) {
                    Toast.makeText(DayViewActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    // Falls back to the restore-failure message when the server sent no text.
                    Toast.makeText(DayViewActivity.this, R.string.dayview_restoringdayfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
