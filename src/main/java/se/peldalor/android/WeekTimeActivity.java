/*
 * Shows one week of time registrations for the stored employee: a tab per weekday, week and
 * per-day worked and invoiced totals, and a list of the selected day's entries. onResume starts a
 * chain of background requests. The employee is fetched if missing, then the week summary. After
 * that, either the week's timesheet rows are split into per-day vectors, or the day's time blocks
 * are loaded once a settings value is known. Which branch runs, and which of the two list adapters
 * is attached, depends on Utility.getIsProfessional. A copy overlay picks a target week or day,
 * copies the shown week's or day's time blocks there on confirmation, then moves the view to it.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.ActMenuItem;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.ProjectUseExtendedTimeRegistrationSetting;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.TimeRow;
import se.peldalor.android.objects.TimeSheetInfo;
import se.peldalor.android.objects.TimeSheetRow;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;

/**
 * Implements ActMenuInterface so picks from mActionsMenuView arrive in actMenuItemClicked, which
 * opens the copy overlay in week or day mode.
 */
public class WeekTimeActivity extends GarleLiaActivity implements ActionsMenuView.ActMenuInterface {

    /**
     * Only one of the two adapters is attached to the list, chosen once in onCreate by
     * Utility.getIsProfessional. Both stay allocated, and each is refreshed only by the code path
     * of its own mode.
     */
    private TimeRowAdapter mTimeRowAdapter;
    private TimeSheetRowAdapter mTimeSheetRowAdapter;

    /**
     * Views of the copy overlay. mCopyRoot is shown or hidden as a whole, and the other views are
     * refilled by updateCopyWeekView each time the target date or mode changes.
     */
    private RelativeLayout mCopyRoot;
    private BaseTextView mCopyTitle;
    private BaseTextView mCopySelectedTxt;
    private BaseTextView mCopySelectedInfoTxt;
    private ImageButton mCopyPrevBtn;
    private ImageButton mCopyNextBtn;
    private v4_ActionButton mCopyDoneBtn;
    private v4_ActionButton mCopyCancelBtn;

    /**
     * Day-of-month labels on the seven weekday tabs. goToDayInWeek sets their numbers and shows
     * the selected day bold in the normal text colour, the rest normal weight in gray.
     */
    private BaseTextView mWeekMondayTabNumber;
    private BaseTextView mWeekTuesdayTabNumber;
    private BaseTextView mWeekWednesdayTabNumber;
    private BaseTextView mWeekThursdayTabNumber;
    private BaseTextView mWeekFridayTabNumber;
    private BaseTextView mWeekSaturdayTabNumber;
    private BaseTextView mWeekSundayTabNumber;

    /**
     * Per-day subsets of mTimeSheetRows, used only in professional mode. doGetTimeSheetRows
     * rebuilds all seven, so one row can sit in several vectors when it has time on several days.
     */
    private Vector<TimeSheetRow> mMondayVector;
    private Vector<TimeSheetRow> mTuesdayVector;
    private Vector<TimeSheetRow> mWednesdayVector;
    private Vector<TimeSheetRow> mThursdayVector;
    private Vector<TimeSheetRow> mFridayVector;
    private Vector<TimeSheetRow> mSaturdayVector;
    private Vector<TimeSheetRow> mSundayVector;

    private BaseTextView mExpensesText;
    private BaseTextView mSumWorkBaseTextView;
    private BaseTextView mSumInvBaseTextView;

    /**
     * Week summary from the server. After setTexts runs, its per-day sum fields hold formatted
     * display text rather than minute counts, and goToDayInWeek copies that text into the tabs as
     * it is.
     */
    private TimeSheetInfo mTimeSheetInfo;
    /**
     * Full list of timesheet rows for the shown week in professional mode; kept only as the source
     * that the seven day vectors are filtered from.
     */
    private Vector<TimeSheetRow> mTimeSheetRows;
    /**
     * Time blocks of the selected day in non-professional mode. Replaced by an empty vector when a
     * day is chosen, then replaced again by DoGetProjectTimeBlocks when its response arrives.
     */
    private Vector<TimeRow> mSelectedDayTimeRows;
    /**
     * Holds the shown date. Its week is the week on screen and its DAY_OF_WEEK is the selected
     * tab, so every fetch and every week or day step reads or changes this calendar.
     */
    private GregorianCalendar mWeekCalendar;
    /**
     * Target date of a pending copy. It is set from mWeekCalendar each time the overlay opens,
     * stepped by the overlay's arrows, and copied into mWeekCalendar after a successful copy.
     */
    private GregorianCalendar mCopyWeekCalendar;
    private ActionsMenuView mActionsMenuView;

    /**
     * Stays null until getExtendedTimeRegistrationSetting succeeds, and is then kept for the life
     * of the activity. While it is null or off, the cause column stays hidden.
     */
    private ProjectUseExtendedTimeRegistrationSetting mExtendedTimeRegistrationSetting;

    /**
     * Selected weekday as a Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday, or -1
     * before any day is chosen. TimeSheetRowAdapter shows no rows for -1.
     */
    private int mDay;

    /**
     * Notes of the row whose notes button was last tapped in professional mode, stored just before
     * showAlert is called with them.
     */
    private String mIntNote;
    private String mExtNote;

    /**
     * Decides whether the copy overlay steps by 7 days or by 1, and which copy request runs on
     * confirmation.
     */
    private enum CopyMode {
        WEEK,
        DAY
    }

    /**
     * Null until a copy item is first picked. The overlay buttons and updateCopyWeekView treat
     * null as no mode and do nothing, or show empty text.
     */
    private CopyMode mCopyMode;
    /**
     * Ids that ToolBarMenuListener matches against ToolbarMenuItem.getItemId to tell the
     * overflow-menu icon from the add icon.
     */
    private final int TOOLBARMENUITEM_ACTMENU = 1;
    private final int TOOLBARMENUITEM_ADD = 2;

    /**
     * Builds the screen, binds the views, chooses the list adapter and wires every click handler.
     * No data is loaded here; the first fetch starts in onResume, which follows onCreate.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.weektime);
        setChildContext(this);

        showLeftMenuIcon();
        setToolbarTitle(getString(R.string.tab_weektime));

        // Toolbar icons are added only when Utility.getIsProfessional is false. In professional
        // mode the toolbar has neither the add item nor the copy menu item.
        if (!Utility.getIsProfessional(this)) {
            ArrayList<ToolbarMenuItem> items = new ArrayList<>();
            items.add(new ToolbarMenuItem(TOOLBARMENUITEM_ADD, R.drawable.btn_plus_white));
            if (!Utility.getIsProfessional(this)) {
                items.add(new ToolbarMenuItem(TOOLBARMENUITEM_ACTMENU, R.drawable.menu_open_dots));
            }
            setToolbarMenuItems(items);
            setOnToolbarMenuItemClickListener(new ToolBarMenuListener());
        }

        // Both calendars come from the same DateUtil factory, so they share locale and
        // first-day-of-week rules. That makes week numbers and Monday/Sunday lookups agree between
        // the view and the copy overlay.
        mWeekCalendar = DateUtil.getGregorianCalendarWithSweLocale();
        mCopyWeekCalendar = DateUtil.getGregorianCalendarWithSweLocale();

        mActionsMenuView = findViewById(R.id.actionsmenuview);
        mActionsMenuView.setActMenuInterface(this);

        mExpensesText = findViewById(R.id.week_expenses_text);
        LinearLayout mWeekMondayTab = findViewById(R.id.weekview_montab);
        LinearLayout mWeekTuesdayTab = findViewById(R.id.weekview_tuetab);
        LinearLayout mWeekWednesdayTab = findViewById(R.id.weekview_wedtab);
        LinearLayout mWeekThursdayTab = findViewById(R.id.weekview_thutab);
        LinearLayout mWeekFridayTab = findViewById(R.id.weekview_fritab);
        LinearLayout mWeekSaturdayTab = findViewById(R.id.weekview_sattab);
        LinearLayout mWeekSundayTab = findViewById(R.id.weekview_suntab);
        mWeekMondayTabNumber = findViewById(R.id.weekview_montab_number);
        mWeekTuesdayTabNumber = findViewById(R.id.weekview_tuetab_number);
        mWeekWednesdayTabNumber = findViewById(R.id.weekview_wedtab_number);
        mWeekThursdayTabNumber = findViewById(R.id.weekview_thutab_number);
        mWeekFridayTabNumber = findViewById(R.id.weekview_fritab_number);
        mWeekSaturdayTabNumber = findViewById(R.id.weekview_sattab_number);
        mWeekSundayTabNumber = findViewById(R.id.weekview_suntab_number);
        mSumWorkBaseTextView = findViewById(R.id.txtview_sum_work);
        mSumInvBaseTextView = findViewById(R.id.txtview_sum_inv);

        mCopyRoot = findViewById(R.id.weektime_copy_root);
        mCopyTitle = findViewById(R.id.weektime_copy_title);
        mCopySelectedTxt = findViewById(R.id.weektime_copy_selected);
        mCopySelectedInfoTxt = findViewById(R.id.weektime_copy_selected_info);
        mCopyPrevBtn = findViewById(R.id.weektime_copy_prev_button);
        mCopyNextBtn = findViewById(R.id.weektime_copy_next_button);
        mCopyDoneBtn = findViewById(R.id.weektime_copy_done_button);
        mCopyCancelBtn = findViewById(R.id.weektime_copy_cancel_button);

        ListView lv = findViewById(R.id.weektime_listview);

        // All collections start empty and the summary starts as a blank TimeSheetInfo, so the
        // adapters can be asked for counts before any response has arrived.
        mTimeRowAdapter = new TimeRowAdapter(this);
        mTimeSheetRowAdapter = new TimeSheetRowAdapter(this);
        mMondayVector = new Vector<>();
        mTuesdayVector = new Vector<>();
        mWednesdayVector = new Vector<>();
        mThursdayVector = new Vector<>();
        mFridayVector = new Vector<>();
        mSaturdayVector = new Vector<>();
        mSundayVector = new Vector<>();
        mTimeSheetRows = new Vector<>();
        mSelectedDayTimeRows = new Vector<>();
        mTimeSheetInfo = new TimeSheetInfo();
        // -1 matches none of the weekday branches in TimeSheetRowAdapter, so the professional list
        // stays empty until goToDayInWeek sets a real day.
        mDay = -1;
        mIntNote = "";
        mExtNote = "";
        mExtendedTimeRegistrationSetting = null;

        // Professional mode lists TimeSheetRow summaries per day; the other mode lists individual
        // TimeRow time blocks.
        if (Utility.getIsProfessional(this)) {
            lv.setAdapter(mTimeSheetRowAdapter);
        } else {
            lv.setAdapter(mTimeRowAdapter);
        }

        // Opens the expenses screen filtered to the shown week, from Monday at the start of the
        // day to Sunday at the end of the day, both sent as date-time strings.
        mExpensesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GregorianCalendar monday = DateUtil.getGregorianCalendarWithSweLocale();
                monday.set(Calendar.YEAR, mWeekCalendar.get(Calendar.YEAR));
                monday.set(Calendar.MONTH, mWeekCalendar.get(Calendar.MONTH));
                monday.set(Calendar.DATE, mWeekCalendar.get(Calendar.DATE));
                // getTime forces the calendar to compute all fields from the date just set. The
                // DAY_OF_WEEK change below is then resolved within that date's week, not against
                // stale week fields.
                monday.getTime();
                monday.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.MONDAY);
                Date monDate = DateUtil.setTimeZeroInDate(monday.getTime());
                // Reuses the same calendar. Setting Sunday lands on the Sunday of the same
                // calendar week, which follows Monday only when the calendar's first day of week
                // is Monday.
                monday.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SUNDAY);
                Date sunDate = DateUtil.setTimeEndOfDay(monday.getTime());

                Intent i = new Intent(WeekTimeActivity.this, ExpensesActivity.class);
                i.putExtra("FromDateStr", DateUtil.dateTimeFromDate(monDate));
                i.putExtra("ToDateStr", DateUtil.dateTimeFromDate(sunDate));
                // The expenses screen is opened with Edit and AddNew false and EditDetails true.
                i.putExtra("Edit", false);
                i.putExtra("EditDetails", true);
                i.putExtra("AddNew", false);

                startActivity(i);
            }
        });

        // Each arrow moves the shown date by seven days, keeping the weekday, and reloads the
        // whole week starting from the summary request.
        ImageButton prevWeekBtn = findViewById(R.id.prevweek);
        prevWeekBtn.setColorFilter(ContextCompat.getColor(this, R.color.v4_icon));
        findViewById(R.id.prevweek).setOnClickListener(v -> {
            // Example: DAY_OF_YEAR 3 minus 7 gives -4. With the lenient fields of a default
            // GregorianCalendar this resolves to a date in late December of the previous year.
            mWeekCalendar.set(Calendar.DAY_OF_YEAR, mWeekCalendar.get(Calendar.DAY_OF_YEAR) - 7);
            new doGetTimeSheetInfo().executeWithFreshToken(getApplicationContext());
        });

        ImageButton nextWeekBtn = findViewById(R.id.nextweek);
        nextWeekBtn.setColorFilter(ContextCompat.getColor(this, R.color.v4_icon));
        findViewById(R.id.nextweek).setOnClickListener(v -> {
            mWeekCalendar.set(Calendar.DAY_OF_YEAR, mWeekCalendar.get(Calendar.DAY_OF_YEAR) + 7);
            new doGetTimeSheetInfo().executeWithFreshToken(getApplicationContext());
        });

        // The numbers are Calendar.DAY_OF_WEEK values: MONDAY is 2 through SATURDAY 7, and SUNDAY
        // is 1, which is why the Sunday tab passes 1.
        mWeekMondayTab.setOnClickListener(v -> goToDayInWeek(2));
        mWeekTuesdayTab.setOnClickListener(v -> goToDayInWeek(3));
        mWeekWednesdayTab.setOnClickListener(v -> goToDayInWeek(4));
        mWeekThursdayTab.setOnClickListener(v -> goToDayInWeek(5));
        mWeekFridayTab.setOnClickListener(v -> goToDayInWeek(6));
        mWeekSaturdayTab.setOnClickListener(v -> goToDayInWeek(7));
        mWeekSundayTab.setOnClickListener(v -> goToDayInWeek(1));

        // Tapping the overlay's background closes it without copying. mCopyMode and the target
        // date are kept, but are reset the next time the overlay opens.
        mCopyRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCopyRoot.setVisibility(View.GONE);
            }
        });

        // Steps the copy target back by one week in week mode or one day in day mode, then
        // refreshes the overlay text. With no mode set, only the refresh runs.
        mCopyPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCopyMode == CopyMode.WEEK) {
                    mCopyWeekCalendar.set(mCopyWeekCalendar.DAY_OF_YEAR, mCopyWeekCalendar.get(mCopyWeekCalendar.DAY_OF_YEAR) - 7);
                } else if (mCopyMode == CopyMode.DAY) {
                    mCopyWeekCalendar.set(mCopyWeekCalendar.DAY_OF_YEAR, mCopyWeekCalendar.get(mCopyWeekCalendar.DAY_OF_YEAR) - 1);
                }
                updateCopyWeekView();
            }
        });

        mCopyNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCopyMode == CopyMode.WEEK) {
                    mCopyWeekCalendar.set(mCopyWeekCalendar.DAY_OF_YEAR, mCopyWeekCalendar.get(mCopyWeekCalendar.DAY_OF_YEAR) + 7);
                } else if (mCopyMode == CopyMode.DAY) {
                    mCopyWeekCalendar.set(mCopyWeekCalendar.DAY_OF_YEAR, mCopyWeekCalendar.get(mCopyWeekCalendar.DAY_OF_YEAR) + 1);
                }
                updateCopyWeekView();
            }
        });

        // Closes the overlay without asking and without starting any request.
        mCopyCancelBtn.setListener(new v4_ActionButton.ButtonClickListener() {
            @Override
            public void onClick() {
                mCopyRoot.setVisibility(View.GONE);
            }
        });

        // Asks for confirmation before copying. The dialog cannot be dismissed by tapping outside
        // it, so the user must answer yes or no.
        mCopyDoneBtn.setListener(new v4_ActionButton.ButtonClickListener() {
            @Override
            public void onClick() {
                // With no mode chosen there is nothing to copy, so no dialog is shown.
                if (mCopyMode != CopyMode.WEEK && mCopyMode != CopyMode.DAY) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(WeekTimeActivity.this);
                builder.setCancelable(false);
                if (mCopyMode == CopyMode.WEEK) {
                    builder.setMessage(getString(R.string.weektimeoverview_copy_week_question));
                } else if (mCopyMode == CopyMode.DAY) {
                    builder.setMessage(getString(R.string.weektimeoverview_copy_day_question));
                }
                builder.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        mCopyRoot.setVisibility(View.GONE);
                    }
                });
                // Hides the overlay first, then starts the copy for the current mode. The source
                // is the shown date and the target is mCopyWeekCalendar, both read at the moment
                // of the tap.
                builder.setPositiveButton(getString(R.string.generic_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        mCopyRoot.setVisibility(View.GONE);
                        if (mCopyMode == CopyMode.WEEK) {
                            // Week mode passes the two dates as they are. Which week each date
                            // falls in is decided by the request, not here.
                            new CopyProjectTimeBlocksWeek(mWeekCalendar.getTime(), mCopyWeekCalendar.getTime()).executeWithFreshToken(WeekTimeActivity.this);
                        } else if (mCopyMode == CopyMode.DAY) {
                            new CopyProjectTimeBlocksDate(mWeekCalendar.getTime(), mCopyWeekCalendar.getTime()).executeWithFreshToken(WeekTimeActivity.this);
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });


    }

    /**
     * Refreshes on every return to the screen, so changes made in the edit, order or expenses
     * screens show up. When no employee is stored, it is fetched first, and that task then starts
     * the summary fetch.
     */
    @Override
    public void onResume() {
        if (Data.getInstance().mEmployee == null) {
            new doGetEmployee().executeWithFreshToken(getApplicationContext());
        } else {
            new doGetTimeSheetInfo().executeWithFreshToken(getApplicationContext());
        }
        super.onResume();
    }

    /**
     * Shows the two copy items when the actions menu is hidden, and hides the menu when it is
     * open. The item list is rebuilt on each open.
     */
    private void toggleActMenu() {
        if (mActionsMenuView.isHidden()) {
            ArrayList<ActMenuItem> items = new ArrayList<>();

            ActMenuItem copyWeekItem = new ActMenuItem();
            copyWeekItem.mText = getString(R.string.weektimeoverview_actmenu_copy_week);
            copyWeekItem.mType = ActMenuItem.ActMenuType.ACTMENU_WEEKTIME_COPY_WEEK;
            // Resources.getDrawable without a theme argument resolves the icon with no theme
            // applied.
            copyWeekItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_weektime_copy_week);
            items.add(copyWeekItem);

            ActMenuItem copyDayItem = new ActMenuItem();
            copyDayItem.mText = getString(R.string.weektimeoverview_actmenu_copy_day);
            copyDayItem.mType = ActMenuItem.ActMenuType.ACTMENU_WEEKTIME_COPY_DAY;
            copyDayItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_weektime_copy_day);
            items.add(copyDayItem);

            mActionsMenuView.showActionsViewWithMenuItems(items);

        } else {
            mActionsMenuView.hideActionsView();
        }
    }

    /**
     * Each copy item toggles the overlay. Picking either item while the overlay is visible only
     * hides it, whichever mode was open.
     */
    @Override
    public void actMenuItemClicked(ActMenuItem actMenuItem) {
        switch (actMenuItem.mType) {
            case ACTMENU_WEEKTIME_COPY_WEEK:
                // Visibility is read again just after it is set, so the setup below runs only when
                // this tap opened the overlay.
                mCopyRoot.setVisibility(mCopyRoot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (mCopyRoot.getVisibility() == View.VISIBLE) {
                    mCopyMode = CopyMode.WEEK;
                    mCopyWeekCalendar.setTime(mWeekCalendar.getTime());
                    // The week target starts one week after the shown date. Example: showing week
                    // 10 preselects week 11.
                    mCopyWeekCalendar.set(mCopyWeekCalendar.DAY_OF_YEAR, mCopyWeekCalendar.get(mCopyWeekCalendar.DAY_OF_YEAR) + 7);
                    updateCopyWeekView();
                }
                break;
            case ACTMENU_WEEKTIME_COPY_DAY:
                // Same toggle as for week copying, but the target starts on the next calendar day.
                mCopyRoot.setVisibility(mCopyRoot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (mCopyRoot.getVisibility() == View.VISIBLE) {
                    mCopyMode = CopyMode.DAY;
                    mCopyWeekCalendar.setTime(mWeekCalendar.getTime());
                    // Example: showing a Friday preselects the Saturday after it. The arrows then
                    // move the target one day at a time.
                    mCopyWeekCalendar.set(mCopyWeekCalendar.DAY_OF_YEAR, mCopyWeekCalendar.get(mCopyWeekCalendar.DAY_OF_YEAR) + 1);
                    updateCopyWeekView();
                }
                break;
        }
    }

    /**
     * Rewrites the overlay texts from mCopyMode, mWeekCalendar as the source and mCopyWeekCalendar
     * as the target. Called after the overlay opens and after each arrow tap.
     */
    private void updateCopyWeekView() {
        if (mCopyMode == CopyMode.WEEK) {
            // The title names the source week number; the large text shows only the target's week
            // number.
            mCopyTitle.setText(getString(R.string.weektimeoverview_copy_week_part1) + " " + mWeekCalendar.get(Calendar.WEEK_OF_YEAR) + " " + getString(R.string.weektimeoverview_copy_week_part2));
            mCopySelectedTxt.setText(String.valueOf(mCopyWeekCalendar.get(Calendar.WEEK_OF_YEAR)));
            GregorianCalendar monday = DateUtil.getGregorianCalendarWithSweLocale();
            monday.set(Calendar.YEAR, mCopyWeekCalendar.get(Calendar.YEAR));
            monday.set(Calendar.MONTH, mCopyWeekCalendar.get(Calendar.MONTH));
            monday.set(Calendar.DATE, mCopyWeekCalendar.get(Calendar.DATE));
            // Forces field recomputation before the weekday is changed, the same way as in the
            // expenses handler, so Monday and Sunday are found in the target's own week.
            monday.getTime();
            monday.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.MONDAY);
            Date monDate = monday.getTime();
            monday.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SUNDAY);
            Date sunDate = monday.getTime();
            // Shows the target week as a Monday-to-Sunday date range under the week number. These
            // dates are not trimmed to the start or end of the day, since they are only displayed.
            mCopySelectedInfoTxt.setText(DateUtil.lDateFromDate(this, monDate) + "  -  " + DateUtil.lDateFromDate(this, sunDate));

        } else if (mCopyMode == CopyMode.DAY) {
            // Day mode names the source weekday and date in the title and puts the target weekday
            // and date on two lines. The range text is cleared.
            mCopyTitle.setText(getString(R.string.weektimeoverview_copy_day_part1) + " " + DateUtil.lDayOfWeekFromDate(this, mWeekCalendar.getTime()) + " " + DateUtil.lDateFromDate(this, mWeekCalendar.getTime()) + " " + getString(R.string.weektimeoverview_copy_day_part2));
            mCopySelectedTxt.setText(DateUtil.lDayOfWeekFromDate(this, mCopyWeekCalendar.getTime()) + "\n" + DateUtil.lDateFromDate(this, mCopyWeekCalendar.getTime()));
            mCopySelectedInfoTxt.setText("");

        } else {
            // With no mode, every overlay text is blanked.
            mCopyTitle.setText("");
            mCopySelectedTxt.setText("");
            mCopySelectedInfoTxt.setText("");
        }
    }

    /**
     * Selects weekday nr (a Calendar.DAY_OF_WEEK value) within the shown week and redraws
     * everything tied to it. It needs setTexts to have run on the current summary first, because
     * it shows the summary's day fields as they are.
     */
    private void goToDayInWeek(int nr) {
        // Moves mWeekCalendar to that weekday of its current week. Every later read in this method
        // and in the fetches therefore sees the selected day.
        mWeekCalendar.set(GregorianCalendar.DAY_OF_WEEK, nr);

        // The header shows the week number and the short month with year of the selected day. For
        // a week spanning two months, the month follows the chosen day.
        BaseTextView weekTextView = findViewById(R.id.dateweek);
        weekTextView.setText(getResources().getString(R.string.week) + " " + mWeekCalendar.get(Calendar.WEEK_OF_YEAR));

        BaseTextView monthTextView = findViewById(R.id.dateyearmonth);
        monthTextView.setText(DateUtil.lShortMonthWithYearFromDate(mWeekCalendar.getTime()));

        // Exactly one tab is bold and dark, the one whose DAY_OF_WEEK equals nr; the other six are
        // normal weight and gray.
        if (nr == 2) {
            mWeekMondayTabNumber.setTypeface(null, Typeface.BOLD);
            mWeekMondayTabNumber.setTextColor(ContextCompat.getColor(this, R.color.v4_text));
        } else {
            mWeekMondayTabNumber.setTypeface(null, Typeface.NORMAL);
            mWeekMondayTabNumber.setTextColor(ContextCompat.getColor(this, R.color.v4_text_gray));
        }

        if (nr == 3) {
            mWeekTuesdayTabNumber.setTypeface(null, Typeface.BOLD);
            mWeekTuesdayTabNumber.setTextColor(ContextCompat.getColor(this, R.color.v4_text));
        } else {
            mWeekTuesdayTabNumber.setTypeface(null, Typeface.NORMAL);
            mWeekTuesdayTabNumber.setTextColor(ContextCompat.getColor(this, R.color.v4_text_gray));
        }

        if (nr == 4) {
            mWeekWednesdayTabNumber.setTypeface(null, Typeface.BOLD);
            mWeekWednesdayTabNumber.setTextColor(ContextCompat.getColor(this, R.color.v4_text));
        } else {
            mWeekWednesdayTabNumber.setTypeface(null, Typeface.NORMAL);
            mWeekWednesdayTabNumber.setTextColor(ContextCompat.getColor(this, R.color.v4_text_gray));
        }

        if (nr == 5) {
            mWeekThursdayTabNumber.setTypeface(null, Typeface.BOLD);
            mWeekThursdayTabNumber.setTextColor(ContextCompat.getColor(this, R.color.v4_text));
        } else {
            mWeekThursdayTabNumber.setTypeface(null, Typeface.NORMAL);
            mWeekThursdayTabNumber.setTextColor(ContextCompat.getColor(this, R.color.v4_text_gray));
        }

        if (nr == 6) {
            mWeekFridayTabNumber.setTypeface(null, Typeface.BOLD);
            mWeekFridayTabNumber.setTextColor(ContextCompat.getColor(this, R.color.v4_text));
        } else {
            mWeekFridayTabNumber.setTypeface(null, Typeface.NORMAL);
            mWeekFridayTabNumber.setTextColor(ContextCompat.getColor(this, R.color.v4_text_gray));
        }

        if (nr == 7) {
            mWeekSaturdayTabNumber.setTypeface(null, Typeface.BOLD);
            mWeekSaturdayTabNumber.setTextColor(ContextCompat.getColor(this, R.color.v4_text));
        } else {
            mWeekSaturdayTabNumber.setTypeface(null, Typeface.NORMAL);
            mWeekSaturdayTabNumber.setTextColor(ContextCompat.getColor(this, R.color.v4_text_gray));
        }

        if (nr == 1) {
            mWeekSundayTabNumber.setTypeface(null, Typeface.BOLD);
            mWeekSundayTabNumber.setTextColor(ContextCompat.getColor(this, R.color.v4_text));
        } else {
            mWeekSundayTabNumber.setTypeface(null, Typeface.NORMAL);
            mWeekSundayTabNumber.setTextColor(ContextCompat.getColor(this, R.color.v4_text_gray));
        }

        // A copy of the selected date is used so that the weekday steps below, used to read each
        // tab's day of month, leave mWeekCalendar on the selected day.
        GregorianCalendar monday = DateUtil.getGregorianCalendarWithSweLocale();
        monday.set(Calendar.YEAR, mWeekCalendar.get(Calendar.YEAR));
        monday.set(Calendar.MONTH, mWeekCalendar.get(Calendar.MONTH));
        monday.set(Calendar.DATE, mWeekCalendar.get(Calendar.DATE));
        // Forces field computation before the first DAY_OF_WEEK set, so each weekday below is
        // resolved within the selected date's week.
        monday.getTime();

        // The worked and invoiced labels are made visible here rather than in the layout step,
        // once the day values are about to be filled.
        findViewById(R.id.weekview_montab_label_worked).setVisibility(View.VISIBLE);
        findViewById(R.id.weekview_montab_label_invoiced).setVisibility(View.VISIBLE);

        // Each tab number is the day of month of that weekday in the shown week. Example: for a
        // week whose Monday is the 30th, the Tuesday tab shows 1 when the month changes.
        monday.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.MONDAY);
        mWeekMondayTabNumber.setText(String.valueOf(monday.get(GregorianCalendar.DAY_OF_MONTH)));
        BaseTextView monworked = findViewById(R.id.weekview_montab_worked);
        // These fields already hold formatted text from setTexts, so they are shown without
        // further conversion.
        monworked.setText(mTimeSheetInfo.mMonSumWork);
        BaseTextView moninvoiced = findViewById(R.id.weekview_montab_invoiced);
        moninvoiced.setText(mTimeSheetInfo.mMonSumInv);

        monday.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.TUESDAY);
        mWeekTuesdayTabNumber.setText(String.valueOf(monday.get(GregorianCalendar.DAY_OF_MONTH)));
        BaseTextView tueworked = findViewById(R.id.weekview_tuetab_worked);
        tueworked.setText(mTimeSheetInfo.mTueSumWork);
        BaseTextView tueinvoiced = findViewById(R.id.weekview_tuetab_invoiced);
        tueinvoiced.setText(mTimeSheetInfo.mTueSumInv);

        monday.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.WEDNESDAY);
        mWeekWednesdayTabNumber.setText(String.valueOf(monday.get(GregorianCalendar.DAY_OF_MONTH)));
        BaseTextView wedworked = findViewById(R.id.weekview_wedtab_worked);
        wedworked.setText(mTimeSheetInfo.mWedSumWork);
        BaseTextView wedinvoiced = findViewById(R.id.weekview_wedtab_invoiced);
        wedinvoiced.setText(mTimeSheetInfo.mWedSumInv);

        monday.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.THURSDAY);
        mWeekThursdayTabNumber.setText(String.valueOf(monday.get(GregorianCalendar.DAY_OF_MONTH)));
        BaseTextView thuworked = findViewById(R.id.weekview_thutab_worked);
        thuworked.setText(mTimeSheetInfo.mThuSumWork);
        BaseTextView thuinvoiced = findViewById(R.id.weekview_thutab_invoiced);
        thuinvoiced.setText(mTimeSheetInfo.mThuSumInv);

        monday.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.FRIDAY);
        mWeekFridayTabNumber.setText(String.valueOf(monday.get(GregorianCalendar.DAY_OF_MONTH)));
        BaseTextView friworked = findViewById(R.id.weekview_fritab_worked);
        friworked.setText(mTimeSheetInfo.mFriSumWork);
        BaseTextView friinvoiced = findViewById(R.id.weekview_fritab_invoiced);
        friinvoiced.setText(mTimeSheetInfo.mFriSumInv);

        monday.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SATURDAY);
        mWeekSaturdayTabNumber.setText(String.valueOf(monday.get(GregorianCalendar.DAY_OF_MONTH)));
        BaseTextView satworked = findViewById(R.id.weekview_sattab_worked);
        satworked.setText(mTimeSheetInfo.mSatSumWork);
        BaseTextView satinvoiced = findViewById(R.id.weekview_sattab_invoiced);
        satinvoiced.setText(mTimeSheetInfo.mSatSumInv);

        // Sunday is set last. Its date is the Sunday of the same calendar week, which follows
        // Saturday only when weeks start on Monday.
        monday.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SUNDAY);
        mWeekSundayTabNumber.setText(String.valueOf(monday.get(GregorianCalendar.DAY_OF_MONTH)));
        BaseTextView sunworked = findViewById(R.id.weekview_suntab_worked);
        sunworked.setText(mTimeSheetInfo.mSunSumWork);
        BaseTextView suninvoiced = findViewById(R.id.weekview_suntab_invoiced);
        suninvoiced.setText(mTimeSheetInfo.mSunSumInv);
        // mDay is set only after the tabs are drawn, and before the adapters are told to refresh,
        // since both adapters read it to pick rows.
        mDay = nr;

        // Professional mode already has all day vectors loaded, so a redraw is enough. The other
        // mode must fetch the chosen day's time blocks.
        if (Utility.getIsProfessional(this)) {
            mTimeSheetRowAdapter.notifyDataSetChanged();
        } else {
            // Clears the list right away so the previous day's blocks do not stay on screen while
            // the new day is being fetched.
            mSelectedDayTimeRows = new Vector<TimeRow>();
            mTimeRowAdapter.notifyDataSetChanged();

            // The setting is fetched only once. After the first success, picking a day goes
            // straight to the time-block request, which uses the newly selected date.
            if (mExtendedTimeRegistrationSetting == null) {
                new getExtendedTimeRegistrationSetting().executeWithFreshToken(getApplicationContext());
            } else {
                new DoGetProjectTimeBlocks(DateUtil.dateFromDate(this, mWeekCalendar.getTime()))
                        .executeWithFreshToken(getApplicationContext());
            }
        }
    }

    /**
     * Fills the expenses link and the week totals from mTimeSheetInfo, then turns every per-day
     * sum from a minute count into display text in place. Run it once per summary received,
     * because a second run would parse already formatted text.
     */
    private void setTexts() {
        // The expenses link is hidden and blanked when the summary says expenses are not shown, so
        // its click handler cannot be reached.
        if (mTimeSheetInfo.mShowExpenses) {
            mExpensesText.setVisibility(View.VISIBLE);
            mExpensesText.setText(getString(R.string.weektimeoverview_expenses) + ": " + mTimeSheetInfo.mExpensesCount);
        } else {
            mExpensesText.setVisibility(View.GONE);
            mExpensesText.setText("");
        }

        // Integer.parseInt throws NumberFormatException on an empty string. Each empty sum is
        // therefore set to "0" first, which then formats as zero minutes.
        if (mTimeSheetInfo.mWeekSumInv.equals("")) mTimeSheetInfo.mWeekSumInv = "0";
        if (mTimeSheetInfo.mWeekSumWork.equals("")) mTimeSheetInfo.mWeekSumWork = "0";
        if (mTimeSheetInfo.mMonSumWork.equals("")) mTimeSheetInfo.mMonSumWork = "0";
        if (mTimeSheetInfo.mTueSumWork.equals("")) mTimeSheetInfo.mTueSumWork = "0";
        if (mTimeSheetInfo.mWedSumWork.equals("")) mTimeSheetInfo.mWedSumWork = "0";
        if (mTimeSheetInfo.mThuSumWork.equals("")) mTimeSheetInfo.mThuSumWork = "0";
        if (mTimeSheetInfo.mFriSumWork.equals("")) mTimeSheetInfo.mFriSumWork = "0";
        if (mTimeSheetInfo.mSatSumWork.equals("")) mTimeSheetInfo.mSatSumWork = "0";
        if (mTimeSheetInfo.mSunSumWork.equals("")) mTimeSheetInfo.mSunSumWork = "0";
        if (mTimeSheetInfo.mMonSumInv.equals("")) mTimeSheetInfo.mMonSumInv = "0";
        if (mTimeSheetInfo.mTueSumInv.equals("")) mTimeSheetInfo.mTueSumInv = "0";
        if (mTimeSheetInfo.mWedSumInv.equals("")) mTimeSheetInfo.mWedSumInv = "0";
        if (mTimeSheetInfo.mThuSumInv.equals("")) mTimeSheetInfo.mThuSumInv = "0";
        if (mTimeSheetInfo.mFriSumInv.equals("")) mTimeSheetInfo.mFriSumInv = "0";
        if (mTimeSheetInfo.mSatSumInv.equals("")) mTimeSheetInfo.mSatSumInv = "0";
        if (mTimeSheetInfo.mSunSumInv.equals("")) mTimeSheetInfo.mSunSumInv = "0";

        // The week totals go straight to their views and the summary fields keep their minute
        // counts. The day fields below are instead replaced by their formatted text.
        mSumWorkBaseTextView.setText(DateUtil.lTimeFromMinutes(this, Integer.parseInt(mTimeSheetInfo.mWeekSumWork)));
        mSumInvBaseTextView.setText(DateUtil.lTimeFromMinutes(this, Integer.parseInt(mTimeSheetInfo.mWeekSumInv)));

        // Each per-day sum is overwritten with its formatted form, which is what goToDayInWeek
        // later copies into the tabs.
        mTimeSheetInfo.mMonSumWork = DateUtil.lTimeFromMinutes(this, Integer.parseInt(mTimeSheetInfo.mMonSumWork));
        mTimeSheetInfo.mTueSumWork = DateUtil.lTimeFromMinutes(this, Integer.parseInt(mTimeSheetInfo.mTueSumWork));
        mTimeSheetInfo.mWedSumWork = DateUtil.lTimeFromMinutes(this, Integer.parseInt(mTimeSheetInfo.mWedSumWork));
        mTimeSheetInfo.mThuSumWork = DateUtil.lTimeFromMinutes(this, Integer.parseInt(mTimeSheetInfo.mThuSumWork));
        mTimeSheetInfo.mFriSumWork = DateUtil.lTimeFromMinutes(this, Integer.parseInt(mTimeSheetInfo.mFriSumWork));
        mTimeSheetInfo.mSatSumWork = DateUtil.lTimeFromMinutes(this, Integer.parseInt(mTimeSheetInfo.mSatSumWork));
        mTimeSheetInfo.mSunSumWork = DateUtil.lTimeFromMinutes(this, Integer.parseInt(mTimeSheetInfo.mSunSumWork));
        mTimeSheetInfo.mMonSumInv = DateUtil.lTimeFromMinutes(this, Integer.parseInt(mTimeSheetInfo.mMonSumInv));
        mTimeSheetInfo.mTueSumInv = DateUtil.lTimeFromMinutes(this, Integer.parseInt(mTimeSheetInfo.mTueSumInv));
        mTimeSheetInfo.mWedSumInv = DateUtil.lTimeFromMinutes(this, Integer.parseInt(mTimeSheetInfo.mWedSumInv));
        mTimeSheetInfo.mThuSumInv = DateUtil.lTimeFromMinutes(this, Integer.parseInt(mTimeSheetInfo.mThuSumInv));
        mTimeSheetInfo.mFriSumInv = DateUtil.lTimeFromMinutes(this, Integer.parseInt(mTimeSheetInfo.mFriSumInv));
        mTimeSheetInfo.mSatSumInv = DateUtil.lTimeFromMinutes(this, Integer.parseInt(mTimeSheetInfo.mSatSumInv));
        mTimeSheetInfo.mSunSumInv = DateUtil.lTimeFromMinutes(this, Integer.parseInt(mTimeSheetInfo.mSunSumInv));

    }

    /**
     * Opens the editor for one time block. With Utility.getIsProfessional true, a native activity
     * gets typed extras; otherwise a Flutter route gets a map of strings built from the same row.
     */
    private void goToEditTimeRow(TimeRow row) {
        if (Utility.getIsProfessional(this)) {
            Intent i = new Intent(this, EditTimeRowActivity.class);
            i.putExtra("OrderId", row.mOrderId);
            i.putExtra("OrderClosed", row.mOrderClosed);
            // The date extra is added only for a non-empty date string, so a row without a date
            // opens the editor with no Date extra.
            if (row.mDate != null && row.mDate.length() > 0) {
                i.putExtra("Date", DateUtil.parseDateStringToDate(this, row.mDate));
            }
            i.putExtra("ProjectTimeBlockId", row.mId);
            i.putExtra("StartTime", row.mStart);
            i.putExtra("StopTime", row.mStop);
            i.putExtra("DeviationCauseId", row.mTDCId);
            i.putExtra("Locked", row.mLocked);
            i.putExtra("Attested", row.mAttested);
            i.putExtra("InvoiceTimeInMinutes", row.mInvoiceTimeInMinutes);
            i.putExtra("ExternalNote", row.mExternalNote);
            i.putExtra("InternalNote", row.mInternalNote);
            i.putExtra("WorkTimeInMinutes", row.mWorkTimeInMinutes);
            i.putExtra("TimeCodeId", row.mTimeCodeId);
            i.putExtra("ChildId", row.mEmployeeChildId);
            i.putExtra("ChildName", row.mEmployeeChildName);
            startActivity(i);
        } else {
            // In the Flutter path every value is passed as a String, and numbers and booleans go
            // through String.valueOf. Example: 90 work minutes becomes "90", and a locked row
            // becomes "true".
            HashMap args = new HashMap<>();
            args.put("OrderId", String.valueOf(row.mOrderId));
            args.put("OrderClosed", String.valueOf(row.mOrderClosed));
            args.put("Id", String.valueOf(row.mId));
            args.put("TC", row.mTimeCodeName);
            args.put("TCId", row.mTimeCodeId);
            args.put("TDC", String.valueOf(row.mTDC));
            args.put("TDCId", String.valueOf(row.mTDCId));
            args.put("ECId", String.valueOf(row.mEmployeeChildId));
            args.put("ECName", row.mEmployeeChildName);
            args.put("IT", String.valueOf(row.mInvoiceTimeInMinutes));
            args.put("WT", String.valueOf(row.mWorkTimeInMinutes));
            args.put("Start", row.mStart);
            args.put("Stop", row.mStop);
            args.put("Note", row.mExternalNote);
            args.put("InternalNote", row.mInternalNote);
            args.put("Locked", String.valueOf(row.mLocked));
            args.put("Attested", String.valueOf(row.mAttested));
            if (row.mDate != null && row.mDate.length() > 0) {
                // The date is converted to the date string format used by DateUtil.dateFromDateStr
                // before it joins the route arguments.
                args.put("Date", DateUtil.dateFromDateStr(this, row.mDate));
            }
            // The route is pushed with the arguments map and a final argument of 0, which this
            // method does not use elsewhere.
            goToFlutterRoute(this, Defines.FlutterRoute.ORDER_TIME_REGISTRATION, args, 0);
        }
    }

    /**
     * Offers a choice between viewing the row's notes and editing the row. The three-button dialog
     * can be closed by tapping outside it.
     */
    private void showRowClickAlert(TimeRow row, String internalNote, String externalNote) {
        // When both notes are empty there is nothing to choose between, and the external-note
        // dialog opens directly with empty text.
        if (internalNote.equals("") && externalNote.equals("")) {
            showExtNote(externalNote);
        } else {
            // The notes button leads on to showAlert, which picks which note to show; the edit
            // button goes to goToEditTimeRow with the same row.
            AlertDialog.Builder builder = new AlertDialog.Builder(WeekTimeActivity.this);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.weektimeoverview_row_select_question));
            builder.setNeutralButton(getString(R.string.generic_cancel), (dialog, which) -> dialog.cancel());
            builder.setNegativeButton(getString(R.string.weektimeoverview_row_view_notes), (dialog, which) -> {
                dialog.cancel();
                showAlert(internalNote, externalNote);
            });
            builder.setPositiveButton(getString(R.string.weektimeoverview_row_edit_time), (dialog, which) -> {
                dialog.cancel();
                goToEditTimeRow(row);
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Shows notes by how many are present. With both, a dialog asks which one to open; with one,
     * it opens directly; with none, nothing is shown.
     */
    private void showAlert(String internalNote, String externalNote) {
        if (!internalNote.equals("") && !externalNote.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.weektimeoverview_listview_note));
            builder.setNeutralButton(getString(R.string.generic_cancel), (dialog, which) -> dialog.cancel());
            builder.setNegativeButton(getString(R.string.weektimeoverview_listview_int_note_short), (dialog, which) -> {
                dialog.cancel();
                showIntNote(internalNote);
            });
            builder.setPositiveButton(getString(R.string.weektimeoverview_listview_ext_note_short), (dialog, which) -> {
                dialog.cancel();
                showExtNote(externalNote);
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // The external note is checked before the internal one, but this branch is reached
            // only when at most one of them is non-empty.
            if (!externalNote.equals(""))
                showExtNote(externalNote);
            else if (!internalNote.equals(""))
                showIntNote(internalNote);
        }
    }

    /**
     * Shows the external note in a dialog that closes only through its OK button, since it cannot
     * be cancelled from outside.
     */
    private void showExtNote(String externalNote) {
        AlertDialog.Builder builder = new AlertDialog.Builder(WeekTimeActivity.this);
        builder.setCancelable(false);
        builder.setMessage(externalNote);
        builder.setTitle(getString(R.string.weektimeoverview_listview_ext_note));
        builder.setNegativeButton(getString(R.string.generic_ok), (dialog, which) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same as showExtNote but with the internal-note title.
     */
    private void showIntNote(String internalNote) {
        AlertDialog.Builder builder = new AlertDialog.Builder(WeekTimeActivity.this);
        builder.setCancelable(false);
        builder.setMessage(internalNote);
        builder.setTitle(getString(R.string.weektimeoverview_listview_int_note));
        builder.setNegativeButton(getString(R.string.generic_ok), (dialog, which) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Lists the professional-mode timesheet rows of the selected day. Every method picks one of
     * the seven day vectors by mDay, and for each row it shows only that weekday's work, invoice
     * and note fields.
     */
    private class TimeSheetRowAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public TimeSheetRowAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The row count is the size of the selected day's vector, or 0 while mDay is -1 or any
         * other value outside 1 to 7.
         */
        public int getCount() {
            if (mDay == 2) {
                return mMondayVector.size();
            } else if (mDay == 3) {
                return mTuesdayVector.size();
            } else if (mDay == 4) {
                return mWednesdayVector.size();
            } else if (mDay == 5) {
                return mThursdayVector.size();
            } else if (mDay == 6) {
                return mFridayVector.size();
            } else if (mDay == 7) {
                return mSaturdayVector.size();
            } else if (mDay == 1) {
                return mSundayVector.size();
            }
            return 0;
        }

        /**
         * Picks from the same vector as getCount, so position stays in range as long as the
         * vectors are not changed between the two calls. Returns null for an unknown day.
         */
        public TimeSheetRow getItem(int position) {
            if (mDay == 2) {
                return mMondayVector.get(position);
            } else if (mDay == 3) {
                return mTuesdayVector.get(position);
            } else if (mDay == 4) {
                return mWednesdayVector.get(position);
            } else if (mDay == 5) {
                return mThursdayVector.get(position);
            } else if (mDay == 6) {
                return mFridayVector.get(position);
            } else if (mDay == 7) {
                return mSaturdayVector.get(position);
            } else if (mDay == 1) {
                return mSundayVector.get(position);
            }
            return null;
        }

        /**
         * Uses the position as the id, since a TimeSheetRow's identity is not used by this list.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row view through its ViewHolder tag when the list supplies one,
         * otherwise inflates and tags a new one.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflating with a null parent means the item's root layout parameters from XML are
            // not applied against the ListView.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.weektime_item, null);

                holder = new ViewHolder();

                holder.mRoot = convertView.findViewById(R.id.weekview_root);
                holder.mOrderTitle = convertView.findViewById(R.id.weekview_list_order_title);
                holder.mOrderText = convertView.findViewById(R.id.weekview_list_order_text);
                holder.mProject = convertView.findViewById(R.id.weekview_list_project);
                holder.mInvTitle = convertView.findViewById(R.id.weekview_list_orders_title);
                holder.mCauseTitle = convertView.findViewById(R.id.weekview_list_cause_title);
                holder.mTimeCodeTitle = convertView.findViewById(R.id.weekview_list_timecode_title);
                holder.mWorkTitle = convertView.findViewById(R.id.weekview_list_work_title);
                holder.mInv = convertView.findViewById(R.id.weekview_list_orders);
                holder.mCause = convertView.findViewById(R.id.weekview_list_cause);
                holder.mTimeCode = convertView.findViewById(R.id.weekview_list_timecode);
                holder.mWork = convertView.findViewById(R.id.weekview_list_work);
                holder.mNotes = convertView.findViewById(R.id.weektime_notes_btn);
                holder.mNotesClick = convertView.findViewById(R.id.weektime_notes_btn_click);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Three visible columns share the width as 0.33, 0.34 and 0.33, and the cause column
            // gets weight 0. Resetting the weights on every call matters because the same item
            // layout is reused with other weights in TimeRowAdapter.
            LinearLayout.LayoutParams invTitleParams = (LinearLayout.LayoutParams) holder.mInvTitle.getLayoutParams();
            invTitleParams.weight = 0.33f;
            holder.mInvTitle.setLayoutParams(invTitleParams);
            LinearLayout.LayoutParams workTitleParams = (LinearLayout.LayoutParams) holder.mWorkTitle.getLayoutParams();
            workTitleParams.weight = 0.34f;
            holder.mWorkTitle.setLayoutParams(workTitleParams);
            LinearLayout.LayoutParams codeTitleParams = (LinearLayout.LayoutParams) holder.mTimeCodeTitle.getLayoutParams();
            codeTitleParams.weight = 0.33f;
            holder.mTimeCodeTitle.setLayoutParams(codeTitleParams);
            LinearLayout.LayoutParams causeTitleParams = (LinearLayout.LayoutParams) holder.mCauseTitle.getLayoutParams();
            causeTitleParams.weight = 0f;
            holder.mCauseTitle.setLayoutParams(causeTitleParams);

            LinearLayout.LayoutParams invParams = (LinearLayout.LayoutParams) holder.mInv.getLayoutParams();
            invParams.weight = 0.33f;
            holder.mInv.setLayoutParams(invParams);
            LinearLayout.LayoutParams workParams = (LinearLayout.LayoutParams) holder.mWork.getLayoutParams();
            workParams.weight = 0.34f;
            holder.mWork.setLayoutParams(workParams);
            LinearLayout.LayoutParams codeParams = (LinearLayout.LayoutParams) holder.mTimeCode.getLayoutParams();
            codeParams.weight = 0.33f;
            holder.mTimeCode.setLayoutParams(codeParams);
            LinearLayout.LayoutParams causeParams = (LinearLayout.LayoutParams) holder.mCause.getLayoutParams();
            causeParams.weight = 0f;
            holder.mCause.setLayoutParams(causeParams);

            // The deviation cause column is always hidden in this adapter.
            holder.mCauseTitle.setVisibility(View.GONE);
            holder.mCause.setVisibility(View.GONE);

            // Each weekday block below is the same code with that day's fields. Only the block
            // matching mDay runs, and an exception in parsing or lookup skips the rest of the
            // filling, including the notes listener.
            try {
                if (mDay == 2) {
                    // elementAt throws ArrayIndexOutOfBoundsException if position is past the
                    // vector's end, which the surrounding catch absorbs.
                    TimeSheetRow row = mMondayVector.elementAt(position);

                    holder.mOrderTitle.setText(getString(R.string.weektimeactivity_order)
                            + ": ");
                    holder.mOrderText.setText(row.mInvoiceNr + " " + row.mCustomerName);
                    holder.mProject.setText(Utility.getBoldLabelText(getString(R.string.createorder_project_title) + ": ", row.mProjectName));
                    holder.mTimeCode.setText(row.mTimeCodeName);
                    // Invoice and work minutes arrive as strings. Example: "90" is parsed to 90
                    // and formatted by DateUtil.lTimeFromMinutes. A non-numeric value throws and
                    // leaves the row partly filled.
                    holder.mInv.setText(DateUtil.lTimeFromMinutes(WeekTimeActivity.this, Integer.parseInt(row.mMonInv)));
                    holder.mWork.setText(DateUtil.lTimeFromMinutes(WeekTimeActivity.this, Integer.parseInt(row.mMonWork)));

                    // The notes icon and its touch area are made INVISIBLE rather than GONE, so
                    // rows with and without notes keep the same layout.
                    if (row.mMonNoteExt.equals("") && row.mMonNoteInt.equals("")) {
                        holder.mNotes.setVisibility(View.INVISIBLE);
                        holder.mNotesClick.setVisibility(View.INVISIBLE);
                    } else {
                        holder.mNotes.setVisibility(View.VISIBLE);
                        holder.mNotesClick.setVisibility(View.VISIBLE);
                    }
                }

                if (mDay == 3) {
                    TimeSheetRow row = mTuesdayVector.elementAt(position);

                    holder.mOrderTitle.setText(getString(R.string.weektimeactivity_order)
                            + ": ");
                    holder.mOrderText.setText(row.mInvoiceNr + " " + row.mCustomerName);
                    holder.mProject.setText(Utility.getBoldLabelText(getString(R.string.createorder_project_title) + ": ", row.mProjectName));
                    holder.mTimeCode.setText(row.mTimeCodeName);
                    holder.mInv.setText(DateUtil.lTimeFromMinutes(WeekTimeActivity.this, Integer.parseInt(row.mTueInv)));
                    holder.mWork.setText(DateUtil.lTimeFromMinutes(WeekTimeActivity.this, Integer.parseInt(row.mTueWork)));

                    if (row.mTueNoteExt.equals("") && row.mTueNoteInt.equals("")) {
                        holder.mNotes.setVisibility(View.INVISIBLE);
                        holder.mNotesClick.setVisibility(View.INVISIBLE);
                    } else {
                        holder.mNotes.setVisibility(View.VISIBLE);
                        holder.mNotesClick.setVisibility(View.VISIBLE);
                    }
                }

                if (mDay == 4) {
                    TimeSheetRow row = mWednesdayVector.elementAt(position);

                    holder.mOrderTitle.setText(getString(R.string.weektimeactivity_order)
                            + ": ");
                    holder.mOrderText.setText(row.mInvoiceNr + " " + row.mCustomerName);
                    holder.mProject.setText(Utility.getBoldLabelText(getString(R.string.createorder_project_title) + ": ", row.mProjectName));
                    holder.mTimeCode.setText(row.mTimeCodeName);
                    holder.mInv.setText(DateUtil.lTimeFromMinutes(WeekTimeActivity.this, Integer.parseInt(row.mWedInv)));
                    holder.mWork.setText(DateUtil.lTimeFromMinutes(WeekTimeActivity.this, Integer.parseInt(row.mWedWork)));

                    if (row.mWedNoteExt.equals("") && row.mWedNoteInt.equals("")) {
                        holder.mNotes.setVisibility(View.INVISIBLE);
                        holder.mNotesClick.setVisibility(View.INVISIBLE);
                    } else {
                        holder.mNotes.setVisibility(View.VISIBLE);
                        holder.mNotesClick.setVisibility(View.VISIBLE);
                    }
                }

                if (mDay == 5) {
                    TimeSheetRow row = mThursdayVector.elementAt(position);

                    holder.mOrderTitle.setText(getString(R.string.weektimeactivity_order)
                            + ": ");
                    holder.mOrderText.setText(row.mInvoiceNr + " " + row.mCustomerName);
                    holder.mProject.setText(Utility.getBoldLabelText(getString(R.string.createorder_project_title) + ": ", row.mProjectName));
                    holder.mTimeCode.setText(row.mTimeCodeName);
                    holder.mInv.setText(DateUtil.lTimeFromMinutes(WeekTimeActivity.this, Integer.parseInt(row.mThuInv)));
                    holder.mWork.setText(DateUtil.lTimeFromMinutes(WeekTimeActivity.this, Integer.parseInt(row.mThuWork)));

                    if (row.mThuNoteExt.equals("") && row.mThuNoteInt.equals("")) {
                        holder.mNotes.setVisibility(View.INVISIBLE);
                        holder.mNotesClick.setVisibility(View.INVISIBLE);
                    } else {
                        holder.mNotes.setVisibility(View.VISIBLE);
                        holder.mNotesClick.setVisibility(View.VISIBLE);
                    }
                }

                if (mDay == 6) {
                    TimeSheetRow row = mFridayVector.elementAt(position);

                    holder.mOrderTitle.setText(getString(R.string.weektimeactivity_order)
                            + ": ");
                    holder.mOrderText.setText(row.mInvoiceNr + " " + row.mCustomerName);
                    holder.mProject.setText(Utility.getBoldLabelText(getString(R.string.createorder_project_title) + ": ", row.mProjectName));
                    holder.mTimeCode.setText(row.mTimeCodeName);
                    holder.mInv.setText(DateUtil.lTimeFromMinutes(WeekTimeActivity.this, Integer.parseInt(row.mFriInv)));
                    holder.mWork.setText(DateUtil.lTimeFromMinutes(WeekTimeActivity.this, Integer.parseInt(row.mFriWork)));

                    if (row.mFriNoteExt.equals("") && row.mFriNoteInt.equals("")) {
                        holder.mNotes.setVisibility(View.INVISIBLE);
                        holder.mNotesClick.setVisibility(View.INVISIBLE);
                    } else {
                        holder.mNotes.setVisibility(View.VISIBLE);
                        holder.mNotesClick.setVisibility(View.VISIBLE);
                    }
                }

                if (mDay == 7) {
                    TimeSheetRow row = mSaturdayVector.elementAt(position);

                    holder.mOrderTitle.setText(getString(R.string.weektimeactivity_order)
                            + ": ");
                    holder.mOrderText.setText(row.mInvoiceNr + " " + row.mCustomerName);
                    holder.mProject.setText(Utility.getBoldLabelText(getString(R.string.createorder_project_title) + ": ", row.mProjectName));
                    holder.mTimeCode.setText(row.mTimeCodeName);
                    holder.mInv.setText(DateUtil.lTimeFromMinutes(WeekTimeActivity.this, Integer.parseInt(row.mSatInv)));
                    holder.mWork.setText(DateUtil.lTimeFromMinutes(WeekTimeActivity.this, Integer.parseInt(row.mSatWork)));

                    if (row.mSatNoteExt.equals("") && row.mSatNoteInt.equals("")) {
                        holder.mNotes.setVisibility(View.INVISIBLE);
                        holder.mNotesClick.setVisibility(View.INVISIBLE);
                    } else {
                        holder.mNotes.setVisibility(View.VISIBLE);
                        holder.mNotesClick.setVisibility(View.VISIBLE);
                    }
                }

                if (mDay == 1) {
                    TimeSheetRow row = mSundayVector.elementAt(position);

                    holder.mOrderTitle.setText(getString(R.string.weektimeactivity_order)
                            + ": ");
                    holder.mOrderText.setText(row.mInvoiceNr + " " + row.mCustomerName);
                    holder.mProject.setText(Utility.getBoldLabelText(getString(R.string.createorder_project_title) + ": ", row.mProjectName));
                    holder.mTimeCode.setText(row.mTimeCodeName);
                    holder.mInv.setText(DateUtil.lTimeFromMinutes(WeekTimeActivity.this, Integer.parseInt(row.mSunInv)));
                    holder.mWork.setText(DateUtil.lTimeFromMinutes(WeekTimeActivity.this, Integer.parseInt(row.mSunWork)));

                    if (row.mSunNoteExt.equals("") && row.mSunNoteInt.equals("")) {
                        holder.mNotes.setVisibility(View.INVISIBLE);
                        holder.mNotesClick.setVisibility(View.INVISIBLE);
                    } else {
                        holder.mNotes.setVisibility(View.VISIBLE);
                        holder.mNotesClick.setVisibility(View.VISIBLE);
                    }
                }

                // Copies the selected day's notes for this row into mExtNote and mIntNote, using
                // "" for empty, then opens showAlert with them. The lambda reads mDay when tapped,
                // not when the row was drawn.
                holder.mNotesClick.setOnClickListener(v -> {
                    if (mDay == 2) {
                        // A note equal to "" is stored as "", so the check changes nothing for
                        // empty notes but keeps any non-empty note as it is.
                        if (!mMondayVector.elementAt(position).mMonNoteExt.equals(""))
                            mExtNote = mMondayVector.elementAt(position).mMonNoteExt;
                        else mExtNote = "";
                        if (!mMondayVector.elementAt(position).mMonNoteInt.equals(""))
                            mIntNote = mMondayVector.elementAt(position).mMonNoteInt;
                        else mIntNote = "";

                        showAlert(mIntNote, mExtNote);
                    } else if (mDay == 3) {
                        if (!mTuesdayVector.elementAt(position).mTueNoteExt.equals(""))
                            mExtNote = mTuesdayVector.elementAt(position).mTueNoteExt;
                        else mExtNote = "";
                        if (!mTuesdayVector.elementAt(position).mTueNoteInt.equals(""))
                            mIntNote = mTuesdayVector.elementAt(position).mTueNoteInt;
                        else mIntNote = "";

                        showAlert(mIntNote, mExtNote);
                    } else if (mDay == 4) {
                        if (!mWednesdayVector.elementAt(position).mWedNoteExt.equals(""))
                            mExtNote = mWednesdayVector.elementAt(position).mWedNoteExt;
                        else mExtNote = "";
                        if (!mWednesdayVector.elementAt(position).mWedNoteInt.equals(""))
                            mIntNote = mWednesdayVector.elementAt(position).mWedNoteInt;
                        else mIntNote = "";

                        showAlert(mIntNote, mExtNote);
                    } else if (mDay == 5) {
                        if (!mThursdayVector.elementAt(position).mThuNoteExt.equals(""))
                            mExtNote = mThursdayVector.elementAt(position).mThuNoteExt;
                        else mExtNote = "";
                        if (!mThursdayVector.elementAt(position).mThuNoteInt.equals(""))
                            mIntNote = mThursdayVector.elementAt(position).mThuNoteInt;
                        else mIntNote = "";

                        showAlert(mIntNote, mExtNote);
                    } else if (mDay == 6) {
                        if (!mFridayVector.elementAt(position).mFriNoteExt.equals(""))
                            mExtNote = mFridayVector.elementAt(position).mFriNoteExt;
                        else mExtNote = "";
                        if (!mFridayVector.elementAt(position).mFriNoteInt.equals(""))
                            mIntNote = mFridayVector.elementAt(position).mFriNoteInt;
                        else mIntNote = "";

                        showAlert(mIntNote, mExtNote);
                    } else if (mDay == 7) {
                        if (!mSaturdayVector.elementAt(position).mSatNoteExt.equals(""))
                            mExtNote = mSaturdayVector.elementAt(position).mSatNoteExt;
                        else mExtNote = "";
                        if (!mSaturdayVector.elementAt(position).mSatNoteInt.equals(""))
                            mIntNote = mSaturdayVector.elementAt(position).mSatNoteInt;
                        else mIntNote = "";

                        showAlert(mIntNote, mExtNote);
                    } else if (mDay == 1) {
                        if (!mSundayVector.elementAt(position).mSunNoteExt.equals(""))
                            mExtNote = mSundayVector.elementAt(position).mSunNoteExt;
                        else mExtNote = "";
                        if (!mSundayVector.elementAt(position).mSunNoteInt.equals(""))
                            mIntNote = mSundayVector.elementAt(position).mSunNoteInt;
                        else mIntNote = "";

                        showAlert(mIntNote, mExtNote);
                    }
                });

            } catch (Exception ex) {
                // Row data that cannot be shown leaves the row as it is
            }


            // The view is returned even after a caught exception, showing whatever was set before
            // the failure or left from recycling.
            return convertView;
        }

        /**
         * Caches the row's child views on the row view's tag so recycled rows skip the
         * findViewById calls.
         */
        private class ViewHolder {
            LinearLayout mRoot;
            BaseTextView mOrderTitle;
            BaseTextView mOrderText;
            BaseTextView mProject;
            BaseTextView mInvTitle;
            BaseTextView mWorkTitle;
            BaseTextView mTimeCodeTitle;
            BaseTextView mCauseTitle;
            BaseTextView mInv;
            BaseTextView mWork;
            BaseTextView mTimeCode;
            BaseTextView mCause;
            ImageButton mNotes;
            ImageButton mNotesClick;
        }
    }

    /**
     * Lists the time blocks of the selected day in non-professional mode from
     * mSelectedDayTimeRows. Rows link to their order, open notes, and open the editor.
     */
    private class TimeRowAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public TimeRowAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * A null list counts as empty, so the list can be drawn before any response and after a
         * response with no object.
         */
        public int getCount() {
            if (mSelectedDayTimeRows == null) {
                return 0;
            }

            return mSelectedDayTimeRows.size();
        }

        /**
         * Any position outside the list yields a blank TimeRow instead of throwing, so getItemId
         * and getView never fail on a stale position.
         */
        public TimeRow getItem(int position) {
            if (mSelectedDayTimeRows == null || position >= mSelectedDayTimeRows.size()) {
                return new TimeRow();
            }

            return mSelectedDayTimeRows.get(position);
        }

        /**
         * Uses the time block's own id as the row id. A blank TimeRow gives whatever id a new
         * TimeRow has.
         */
        public long getItemId(int position) {
            return getItem(position).mId;
        }

        /**
         * Opens the order's detail screen and flags that it was reached from this week view.
         */
        private void goToOrder(int orderId) {
            Intent i = new Intent(WeekTimeActivity.this, OrderDetailsActivity.class);
            i.putExtra("OrderId", orderId);
            i.putExtra("FromWeekTime", true);
            startActivity(i);
        }

        /**
         * Fills one time-block row. The column layout depends on mExtendedTimeRegistrationSetting,
         * and the click handlers are rebound on every call so recycled rows act on their current
         * item.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.weektime_item, null);

                holder = new ViewHolder();

                holder.mRoot = convertView.findViewById(R.id.weekview_root);
                holder.mOrderTitle = convertView.findViewById(R.id.weekview_list_order_title);
                holder.mOrderText = convertView.findViewById(R.id.weekview_list_order_text);
                holder.mProject = convertView.findViewById(R.id.weekview_list_project);
                holder.mInvTitle = convertView.findViewById(R.id.weekview_list_orders_title);
                holder.mCauseTitle = convertView.findViewById(R.id.weekview_list_cause_title);
                holder.mTimeCodeTitle = convertView.findViewById(R.id.weekview_list_timecode_title);
                holder.mWorkTitle = convertView.findViewById(R.id.weekview_list_work_title);
                holder.mInv = convertView.findViewById(R.id.weekview_list_orders);
                holder.mCause = convertView.findViewById(R.id.weekview_list_cause);
                holder.mTimeCode = convertView.findViewById(R.id.weekview_list_timecode);
                holder.mWork = convertView.findViewById(R.id.weekview_list_work);
                holder.mNotes = convertView.findViewById(R.id.weektime_notes_btn);
                holder.mNotesClick = convertView.findViewById(R.id.weektime_notes_btn_click);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The item is final so the click lambdas below capture this row's TimeRow rather than
            // a later one.
            final TimeRow item = getItem(position);

            // With the extended setting on, four columns, including the deviation cause, each get
            // weight 0.25. Otherwise the cause column is hidden and the other three share the
            // width as 0.33, 0.34 and 0.33.
            if (mExtendedTimeRegistrationSetting != null && mExtendedTimeRegistrationSetting.mUseExtendedTimeRegistration) {

                LinearLayout.LayoutParams invTitleParams = (LinearLayout.LayoutParams) holder.mInvTitle.getLayoutParams();
                invTitleParams.weight = 0.25f;
                holder.mInvTitle.setLayoutParams(invTitleParams);
                LinearLayout.LayoutParams workTitleParams = (LinearLayout.LayoutParams) holder.mWorkTitle.getLayoutParams();
                workTitleParams.weight = 0.25f;
                holder.mWorkTitle.setLayoutParams(workTitleParams);
                LinearLayout.LayoutParams codeTitleParams = (LinearLayout.LayoutParams) holder.mTimeCodeTitle.getLayoutParams();
                codeTitleParams.weight = 0.25f;
                holder.mTimeCodeTitle.setLayoutParams(codeTitleParams);
                LinearLayout.LayoutParams causeTitleParams = (LinearLayout.LayoutParams) holder.mCauseTitle.getLayoutParams();
                causeTitleParams.weight = 0.25f;
                holder.mCauseTitle.setLayoutParams(causeTitleParams);

                LinearLayout.LayoutParams invParams = (LinearLayout.LayoutParams) holder.mInv.getLayoutParams();
                invParams.weight = 0.25f;
                holder.mInv.setLayoutParams(invParams);
                LinearLayout.LayoutParams workParams = (LinearLayout.LayoutParams) holder.mWork.getLayoutParams();
                workParams.weight = 0.25f;
                holder.mWork.setLayoutParams(workParams);
                LinearLayout.LayoutParams codeParams = (LinearLayout.LayoutParams) holder.mTimeCode.getLayoutParams();
                codeParams.weight = 0.25f;
                holder.mTimeCode.setLayoutParams(codeParams);
                LinearLayout.LayoutParams causeParams = (LinearLayout.LayoutParams) holder.mCause.getLayoutParams();
                causeParams.weight = 0.25f;
                holder.mCause.setLayoutParams(causeParams);

                // Visibility is set in both branches because a recycled row may have last been
                // shown in the other layout.
                holder.mCauseTitle.setVisibility(View.VISIBLE);
                holder.mCause.setVisibility(View.VISIBLE);
            } else {
                LinearLayout.LayoutParams invTitleParams = (LinearLayout.LayoutParams) holder.mInvTitle.getLayoutParams();
                invTitleParams.weight = 0.33f;
                holder.mInvTitle.setLayoutParams(invTitleParams);
                LinearLayout.LayoutParams workTitleParams = (LinearLayout.LayoutParams) holder.mWorkTitle.getLayoutParams();
                workTitleParams.weight = 0.34f;
                holder.mWorkTitle.setLayoutParams(workTitleParams);
                LinearLayout.LayoutParams codeTitleParams = (LinearLayout.LayoutParams) holder.mTimeCodeTitle.getLayoutParams();
                codeTitleParams.weight = 0.33f;
                holder.mTimeCodeTitle.setLayoutParams(codeTitleParams);
                LinearLayout.LayoutParams causeTitleParams = (LinearLayout.LayoutParams) holder.mCauseTitle.getLayoutParams();
                causeTitleParams.weight = 0f;
                holder.mCauseTitle.setLayoutParams(causeTitleParams);

                LinearLayout.LayoutParams invParams = (LinearLayout.LayoutParams) holder.mInv.getLayoutParams();
                invParams.weight = 0.33f;
                holder.mInv.setLayoutParams(invParams);
                LinearLayout.LayoutParams workParams = (LinearLayout.LayoutParams) holder.mWork.getLayoutParams();
                workParams.weight = 0.34f;
                holder.mWork.setLayoutParams(workParams);
                LinearLayout.LayoutParams codeParams = (LinearLayout.LayoutParams) holder.mTimeCode.getLayoutParams();
                codeParams.weight = 0.33f;
                holder.mTimeCode.setLayoutParams(codeParams);
                LinearLayout.LayoutParams causeParams = (LinearLayout.LayoutParams) holder.mCause.getLayoutParams();
                causeParams.weight = 0f;
                holder.mCause.setLayoutParams(causeParams);

                holder.mCauseTitle.setVisibility(View.GONE);
                holder.mCause.setVisibility(View.GONE);
            }

            // The order text is drawn in the link colour, and both the label and the text open the
            // order's details.
            holder.mOrderTitle.setText(getString(R.string.weektimeactivity_order)
                    + ": ");
            holder.mOrderText.setText(item.mInvoiceNr + " " + item.mCustomerName);
            // The colour is set on every call, so every row here shows the order as a link, unlike
            // the professional list, which leaves it unset.
            holder.mOrderText.setTextColor(ContextCompat.getColor(WeekTimeActivity.this, R.color.v4_text_link));
            holder.mOrderTitle.setOnClickListener(v -> goToOrder(item.mOrderId));
            holder.mOrderText.setOnClickListener(v -> goToOrder(item.mOrderId));
            holder.mProject.setText(Utility.getBoldLabelText(getString(R.string.createorder_project_title) + ": ", item.mProjectName));
            holder.mCause.setText(item.mTDC);
            holder.mTimeCode.setText(item.mTimeCodeName);
            holder.mInv.setText(DateUtil.lTimeFromMinutes(WeekTimeActivity.this, item.mInvoiceTimeInMinutes));
            holder.mWork.setText(DateUtil.lTimeFromMinutes(WeekTimeActivity.this, item.mWorkTimeInMinutes));

            // TextUtils.isEmpty treats null and "" alike, so a row with no notes, or with notes
            // missing from the response, hides the notes icon.
            if (TextUtils.isEmpty(item.mExternalNote) && TextUtils.isEmpty(item.mInternalNote)) {
                holder.mNotes.setVisibility(View.INVISIBLE);
                holder.mNotesClick.setVisibility(View.INVISIBLE);
            } else {
                holder.mNotes.setVisibility(View.VISIBLE);
                holder.mNotesClick.setVisibility(View.VISIBLE);
            }

            // Null notes are replaced by "" before showAlert, whose equals checks would throw on
            // null.
            holder.mNotesClick.setOnClickListener(v -> {
                String externalNote = item.mExternalNote == null ? "" : item.mExternalNote;
                String internalNote = item.mInternalNote == null ? "" : item.mInternalNote;
                showAlert(internalNote, externalNote);
            });

            // Tapping the row edits the time block directly when it has no notes, and otherwise
            // asks first between viewing the notes and editing.
            holder.mRoot.setOnClickListener(v -> {
                // Rows whose order id is 0 or negative do not react to taps, which includes the
                // blank TimeRow returned for an out-of-range position.
                if (item.mOrderId > 0) {
                    String externalNote = item.mExternalNote == null ? "" : item.mExternalNote;
                    String internalNote = item.mInternalNote == null ? "" : item.mInternalNote;
                    if (TextUtils.isEmpty(externalNote) && TextUtils.isEmpty(internalNote))
                        goToEditTimeRow(item);
                    else
                        showRowClickAlert(item, internalNote, externalNote);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            LinearLayout mRoot;
            BaseTextView mOrderTitle;
            BaseTextView mOrderText;
            BaseTextView mProject;
            BaseTextView mInvTitle;
            BaseTextView mWorkTitle;
            BaseTextView mTimeCodeTitle;
            BaseTextView mCauseTitle;
            BaseTextView mInv;
            BaseTextView mWork;
            BaseTextView mTimeCode;
            BaseTextView mCause;
            ImageButton mNotes;
            ImageButton mNotesClick;
        }
    }

    ///////////////////////ToolBarMenuListener/////////////////////
    private class ToolBarMenuListener implements OnToolbarMenuItemClickListener {
        /**
         * Maps toolbar taps by item id: the dots icon toggles the copy actions menu, and the plus
         * icon opens order selection to register new time.
         */
        @Override
        public void onToolbarMenuItemClick(ToolbarMenuItem menuItem) {
            if (menuItem.getItemId() == TOOLBARMENUITEM_ACTMENU)
                toggleActMenu();
            else if (menuItem.getItemId() == TOOLBARMENUITEM_ADD) {
                Intent selectOrderIntent = new Intent(WeekTimeActivity.this, SelectOrderRegisterTimeActivity.class);
                startActivity(selectOrderIntent);
            }
        }
    }

    /**
     * Loads the employee for the stored user and then starts the week summary fetch. It runs only
     * from onResume when Data holds no employee.
     */
    private class doGetEmployee extends
            AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        /**
         * The progress dialog is created on the main thread before the request and closed in
         * onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(WeekTimeActivity.this,
                    getString(R.string.employee_fetchingemployee), true, true);
            mProgress.show();
        }

        /**
         * A user id of -1 means no user is known, and returns null without any network call.
         */
        @Override
        protected NetComResponse doInBackground(Integer... params) {
            if (Data.getInstance().mUser.mUserId != -1) {
                NetCom net = new NetCom(WeekTimeActivity.this);
                return net.getEmployee(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
            } else {
                return null;
            }
        }

        /**
         * Shows the outcome on the main thread. Only success stores the employee and continues the
         * load chain; network errors, session expiry and other failures each stop the chain.
         */
        protected void onPostExecute(NetComResponse response) {
            // If the activity is flagged destroyed, nothing is touched, including the progress
            // dialog.
            if (mDestroyed) {
                return;
            }

            // The dialog is closed before the null check, so it also disappears when no request
            // was made.
            mProgress.dismiss();

            // No request is made without a valid user
            if (response == null) {
                return;
            }

            // The employee is stored in the shared Data instance before the summary fetch starts,
            // because that fetch reads the employee id from there.
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Data.getInstance().mEmployee = (Employee) response.mResponseObject;
                new doGetTimeSheetInfo()
                        .executeWithFreshToken(getApplicationContext());
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(WeekTimeActivity.this, R.string.employee_fetchingemployeefailed,
                        Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                // A session timeout sends the user to the login selection screen instead of
                // showing a message.
                Utility.openLoginSelection(WeekTimeActivity.this);
            } else {
                // A server-supplied message is shown when present; an empty one falls back to the
                // generic employee fetch failure text.
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(WeekTimeActivity.this, response.mResponseText,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WeekTimeActivity.this, R.string.employee_fetchingemployeefailed,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches the week summary for the date in mWeekCalendar, then formats it and moves on to the
     * professional rows or to the selected day. Every week change, copy success and resume ends up
     * here.
     */
    private class doGetTimeSheetInfo extends
            AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(WeekTimeActivity.this,
                    getString(R.string.editcustomers_fetchingeditinginformation),
                    true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... args) {
            NetCom net = new NetCom(WeekTimeActivity.this);
            // Reads Data's employee without a null check, so it relies on onResume or
            // doGetEmployee having stored one first.
            return net.getTimeSheetInfo(WeekTimeActivity.this, DateUtil.dateFromDate(WeekTimeActivity.this, mWeekCalendar.getTime()), Data.getInstance().mEmployee.mEmployeeId);
        }

        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            // On success the new summary replaces the old one, and setTexts runs before anything
            // else reads the day fields that it reformats.
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mTimeSheetInfo = (TimeSheetInfo) response.mResponseObject;
                setTexts();
                // Professional mode still needs the per-row data before a day can be shown; the
                // other mode selects the day right away, which then loads that day's blocks.
                if (Utility.getIsProfessional(WeekTimeActivity.this)) {
                    new doGetTimeSheetRows()
                            .executeWithFreshToken(getApplicationContext());
                } else {
                    // Reselects the weekday already held in mWeekCalendar, so stepping weeks or
                    // returning to the screen keeps the same weekday selected.
                    goToDayInWeek(mWeekCalendar.get(Calendar.DAY_OF_WEEK));
                }
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(WeekTimeActivity.this,
                        R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(WeekTimeActivity.this);
            } else {
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(WeekTimeActivity.this, response.mResponseText,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WeekTimeActivity.this,
                            R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches all timesheet rows of the shown week for the employee and splits them into the seven
     * day vectors that TimeSheetRowAdapter reads.
     */
    private class doGetTimeSheetRows extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(WeekTimeActivity.this,
                    getString(R.string.editcustomers_fetchingeditinginformation), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... args) {
            NetCom net = new NetCom(WeekTimeActivity.this);
            // Same date and employee arguments as the summary request, so rows and totals describe
            // the same week.
            return net.getTimeSheetRows(WeekTimeActivity.this, DateUtil.dateFromDate(WeekTimeActivity.this, mWeekCalendar.getTime()), Data.getInstance().mEmployee.mEmployeeId);
        }

        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            // The day vectors are cleared before refilling, so rows from the previously shown week
            // do not remain.
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mTimeSheetRows = (Vector<TimeSheetRow>) response.mResponseObject;
                mMondayVector.clear();
                mTuesdayVector.clear();
                mWednesdayVector.clear();
                mThursdayVector.clear();
                mFridayVector.clear();
                mSaturdayVector.clear();
                mSundayVector.clear();
                // Each row is checked against every weekday and can end up in several vectors.
                // Example: a row with Monday work "60" and Wednesday invoice "30" appears on both
                // the Monday and the Wednesday tab.
                for (int i = 0; i < mTimeSheetRows.size(); i++) {
                    // A row belongs to a day when either its work or its invoice value for that
                    // day is not the string "0". An empty string therefore counts as present.
                    if (!mTimeSheetRows.elementAt(i).mMonWork.equals("0") || !mTimeSheetRows.elementAt(i).mMonInv.equals("0")) {
                        mMondayVector.add(mTimeSheetRows.elementAt(i));
                    }
                    if (!mTimeSheetRows.elementAt(i).mTueWork.equals("0") || !mTimeSheetRows.elementAt(i).mTueInv.equals("0")) {
                        mTuesdayVector.add(mTimeSheetRows.elementAt(i));
                    }
                    if (!mTimeSheetRows.elementAt(i).mWedWork.equals("0") || !mTimeSheetRows.elementAt(i).mWedInv.equals("0")) {
                        mWednesdayVector.add(mTimeSheetRows.elementAt(i));
                    }
                    if (!mTimeSheetRows.elementAt(i).mThuWork.equals("0") || !mTimeSheetRows.elementAt(i).mThuInv.equals("0")) {
                        mThursdayVector.add(mTimeSheetRows.elementAt(i));
                    }
                    if (!mTimeSheetRows.elementAt(i).mFriWork.equals("0") || !mTimeSheetRows.elementAt(i).mFriInv.equals("0")) {
                        mFridayVector.add(mTimeSheetRows.elementAt(i));
                    }
                    if (!mTimeSheetRows.elementAt(i).mSatWork.equals("0") || !mTimeSheetRows.elementAt(i).mSatInv.equals("0")) {
                        mSaturdayVector.add(mTimeSheetRows.elementAt(i));
                    }
                    if (!mTimeSheetRows.elementAt(i).mSunWork.equals("0") || !mTimeSheetRows.elementAt(i).mSunInv.equals("0")) {
                        mSundayVector.add(mTimeSheetRows.elementAt(i));
                    }
                }
                // The adapter is refreshed here and again inside goToDayInWeek, after mDay has
                // been set.
                mTimeSheetRowAdapter.notifyDataSetChanged();
                // Selecting the day last makes the list show the newly filtered vector for the
                // weekday held in mWeekCalendar.
                goToDayInWeek(mWeekCalendar.get(Calendar.DAY_OF_WEEK));
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(WeekTimeActivity.this,
                        R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(WeekTimeActivity.this);
            } else {
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(WeekTimeActivity.this, response.mResponseText,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WeekTimeActivity.this,
                            R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches once whether the extended time registration layout with a deviation cause column is
     * in use, then loads the selected day's time blocks. No progress dialog is shown for this
     * request.
     */
    private class getExtendedTimeRegistrationSetting extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {

        /**
         * Left empty because this request shows no progress dialog.
         */
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected NetComResponse doInBackground(Void... voids) {
            NetCom net = new NetCom(WeekTimeActivity.this);
            // The request uses the stored user's id, role and company, not the employee, so it
            // does not depend on doGetEmployee having run.
            return net.getExtendedTimeRegistrationSettings(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // The setting is cached before the day fetch, so later day changes skip this
                // request, and TimeRowAdapter reads it when the rows arrive.
                mExtendedTimeRegistrationSetting = (ProjectUseExtendedTimeRegistrationSetting) response.mResponseObject;
                new DoGetProjectTimeBlocks(DateUtil.dateFromDate(WeekTimeActivity.this, mWeekCalendar.getTime()))
                        .executeWithFreshToken(getApplicationContext());
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(WeekTimeActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(WeekTimeActivity.this);
            } else {
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(WeekTimeActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WeekTimeActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Loads the time blocks of one date, given as a string from DateUtil.dateFromDate, into
     * mSelectedDayTimeRows for TimeRowAdapter.
     */
    private class DoGetProjectTimeBlocks extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;
        private String mDate;

        public DoGetProjectTimeBlocks(String date) {
            mDate = date;
        }

        @Override
        protected void onPreExecute() {
            // Unlike the summary fetches, this dialog is created without a message text.
            mProgress = Utility.createProgressDialog(WeekTimeActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... integers) {
            NetCom net = new NetCom(WeekTimeActivity.this);
            // The same date is passed as both start and end so only that day's blocks come back.
            // The 0 before the dates is passed unchanged to NetCom.
            return net.getProjectTimeBlocks(WeekTimeActivity.this, 0, mDate, mDate);
        }

        protected void onPostExecute(NetComResponse response) {
            // This task also stops when the activity is finishing, not only when it is flagged
            // destroyed, and leaves the dialog untouched in both cases.
            if (mDestroyed || isFinishing()) {
                return;
            }

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // The response object replaces the list as a whole. If the user picked another day
                // meanwhile, the response that arrives last decides what is shown.
                mSelectedDayTimeRows = (Vector<TimeRow>) response.mResponseObject;
                mTimeRowAdapter.notifyDataSetChanged();
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(WeekTimeActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(WeekTimeActivity.this);
            } else {
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(WeekTimeActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WeekTimeActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies the time blocks of one date to another date for the stored user, then shows the
     * target date.
     */
    private class CopyProjectTimeBlocksDate extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private Date mFromDate;
        private Date mToDate;
        private CustomDialog mProgress;

        public CopyProjectTimeBlocksDate(Date from, Date to) {
            mFromDate = from;
            mToDate = to;
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(WeekTimeActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... args) {
            // Without a user, an empty NetComResponse is returned and no request is made;
            // onPostExecute handles it like any other response.
            if (Data.getInstance().mUser == null) {
                return new NetComResponse();
            }
            NetCom net = new NetCom(WeekTimeActivity.this);
            // The dates go to NetCom as Date objects taken from the two calendars when the task
            // was created, so later calendar changes do not alter this copy.
            return net.copyProjectTimeBlocksDate(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mFromDate, mToDate);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            // After a successful copy the view moves to the target date and reloads from the
            // summary. The overlay calendar is still on that target because it only changes while
            // the overlay is open.
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mWeekCalendar.setTime(mCopyWeekCalendar.getTime());
                new doGetTimeSheetInfo().executeWithFreshToken(getApplicationContext());
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(WeekTimeActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(WeekTimeActivity.this);
            } else {
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(WeekTimeActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WeekTimeActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies the time blocks of the shown week to the target week for the stored user, then shows
     * the target week.
     */
    private class CopyProjectTimeBlocksWeek extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private Date mFromWeekDate;
        private Date mToWeekDate;
        private CustomDialog mProgress;

        public CopyProjectTimeBlocksWeek(Date fromWeekDate, Date toWeekDate) {
            mFromWeekDate = fromWeekDate;
            mToWeekDate = toWeekDate;
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(WeekTimeActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... args) {
            if (Data.getInstance().mUser == null) {
                return new NetComResponse();
            }
            NetCom net = new NetCom(WeekTimeActivity.this);
            // Each week is identified by one Date inside it: the shown date and the target chosen
            // in the overlay, both usually the same weekday.
            return net.copyProjectTimeBlocksWeek(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mFromWeekDate, mToWeekDate);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // Moving to the target date keeps the weekday that was selected, since the target
                // started from the shown date plus whole weeks.
                mWeekCalendar.setTime(mCopyWeekCalendar.getTime());
                new doGetTimeSheetInfo().executeWithFreshToken(getApplicationContext());
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(WeekTimeActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(WeekTimeActivity.this);
            } else {
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(WeekTimeActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WeekTimeActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
