package se.peldalor.android.schedule;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;

import org.robolectric.shadows.ShadowDialog;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.R;
import se.peldalor.android.SchemaTimeViewEmployee;
import se.peldalor.android.objects.DataFlutter;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.TimeBarView;
import se.peldalor.android.utils.DateUtil;

/** Opens My schedule with a saved view choice and works its dialogs and menus. */
abstract class ScheduleTestBase extends AppTestBase {

    /** Monday's own shift 12001 on order 5001 (unwanted: IUW; a swap request: its id) and its lunch. */
    static final String OWN_DAY = "<ScheduleDays><ScheduleDay><Id>12001</Id><ActualDate>" + monday()
            + "</ActualDate><EmpId>1001</EmpId><Time>08:00 - 16:00</Time><STN>Day</STN><ITB>0</ITB><IUW>%d</IUW><OrderId>5001</OrderId>"
            + "<SwapShiftInitiatorId>%d</SwapShiftInitiatorId></ScheduleDay>"
            + "<ScheduleDay><Id>0</Id><ActualDate>" + monday() + "</ActualDate><EmpId>1001</EmpId><Time>12:00 - 12:30</Time>"
            + "<STN>Lunch</STN><IsBreak>true</IsBreak><ITB>1</ITB></ScheduleDay></ScheduleDays>";

    /**
     * Lets the requests a test set off (reloads after an action) finish before the stand-in
     * stops, so none is left waiting in the app's serial AsyncTask queue for the next test.
     */
    /** Stores the view choice the schedule menu saves, signs in to module 3, returns its screen. */
    <T extends Activity> T openSchedule(int viewChoice, Class<T> screen) {
        // Static fields outlive an activity, so each test resets them. Setting -1 lets the saved
        // choice pick the view, and clearing the permissions stops an earlier test's permissions
        // from building the menus too early.
        Defines.mySchemaMonthWeekType = -1;
        TimeBarView.mPermissions = null;
        // The Flutter page flag is reset in the same way.
        DataFlutter.getInstance().setOpenedFlutterPage(false);
        // The view choice is stored in the ViewChange preferences under MySchemaViewChange. commit
        // returns only after the write.
        app.getSharedPreferences("ViewChange", 0).edit().putInt("MySchemaViewChange", viewChoice).commit();
        return signIn(Defines.ModuleMySchema, screen);
    }

    /**
     * Opens the day timeline and waits until the day and the permissions have loaded (until then
     * it shows the day loaded last, which it keeps in a static field). The timeline is today's, so
     * the next tap on one's own shift is answered with Monday's day (12001) on any weekday.
     */
    SchemaTimeViewEmployee dayTimeline() {
        SchemaTimeViewEmployee day = openSchedule(Defines.MY_SCHEDULE_DAY, SchemaTimeViewEmployee.class);
        // Until the permissions arrive, the timeline shows the day it loaded last.
        waitUntil(() -> day.mPermissions != null);
        // If the wait ran out, this assertion names what did not load.
        assertNotNull("the day did not load", day.mPermissions);
        // This answer is queued after the timeline's own load, so it answers the next
        // GetScheduleDay, the tap on a shift. Both flags are 0: the shift is not unwanted and has
        // no swap request.
        backend.answerNext("GetScheduleDay", String.format(OWN_DAY, 0, 0));
        return day;
    }

    String text(int id) {
        return app.getString(id);
    }

    /** Waits until the newest dialog is of this type and showing. */
    <T extends Dialog> T dialog(Class<T> type) {
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        // The type is checked before the cast, so a dialog of another type fails this assertion
        // instead of throwing ClassCastException.
        assertNotNull("no " + type.getSimpleName(), type.isInstance(ShadowDialog.getLatestDialog()) ? ShadowDialog.getLatestDialog() : null);
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Whether the dialog shows exactly this text. */
    boolean shows(Dialog dialog, String text) {
        waitUntil(() -> find(dialog.getWindow().getDecorView(), text) != null);
        return find(dialog.getWindow().getDecorView(), text) != null;
    }

    /**
     * Presses a picker field until its list dialog opens (the list loads in the background; until
     * then a press opens nothing) and picks the item.
     */
    void pick(View field, String item) {
        // Only a dialog newer than this one counts as opened by the press.
        Dialog before = ShadowDialog.getLatestDialog();
        long end = System.currentTimeMillis() + 10_000;
        // The loop gives up after 10 seconds, and choose then fails on whatever dialog is newest.
        while (!(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog)
                && System.currentTimeMillis() < end) {
            press(field);
            long shown = System.currentTimeMillis() + 200;
            // Each press waits up to 200 ms for a new dialog before the field is pressed again.
            waitUntil(() -> ShadowDialog.getLatestDialog() != before || System.currentTimeMillis() > shown);
        }
        choose(item);
    }

    /** Picks the item with this text in the newest list dialog. */
    void choose(String item) {
        ListView list = dialog(AlertDialog.class).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched on their toString, so an item whose toString differs from its
            // shown text is never found.
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                // A null view and id 0 are passed, so listeners may only rely on the position.
                list.performItemClick(null, i, 0);
                return;
            }
        }
        fail("no item " + item);
    }

    /** Clicks the nearest clickable view around the shown text. */
    void click(View root, String text) {
        waitUntil(() -> find(root, text) != null);
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        // The found view is often a label inside the row, so the nearest clickable view around it
        // is clicked.
        clickable(view).performClick();
    }

    /** Clicks the toolbar's menu item at this position. */
    void toolbarItem(Activity activity, int index) {
        ViewGroup item = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.toolbar_top_menuitems)).getChildAt(index);
        View image = item.findViewById(R.id.toolbar_menuitem_button_image);
        (image.getVisibility() == View.VISIBLE ? image : item.findViewById(R.id.toolbar_menuitem_button_text)).performClick();
    }

    /**
     * Opens the actions menu (the toolbar's last item) and picks the entry with this text. The
     * menu is built when it opens, from permissions that load in the background, so it is opened
     * again until the entry is there.
     */
    void actMenu(Activity activity, String entry) {
        ViewGroup items = activity.findViewById(R.id.toolbar_top_menuitems);
        View menu = activity.findViewById(R.id.actionsmenuview);
        long end = System.currentTimeMillis() + 10_000;
        do {
            // An open menu keeps the entries it was built with, so it is closed first and the next
            // press rebuilds it.
            if (menu.getVisibility() == View.VISIBLE) {
                toolbarItem(activity, items.getChildCount() - 1);
            }
            toolbarItem(activity, items.getChildCount() - 1);
            // Each attempt waits up to 300 ms for the entry, and all attempts together are capped
            // at 10 seconds.
            long shown = System.currentTimeMillis() + 300;
            waitUntil(() -> find(menu, entry) != null || System.currentTimeMillis() > shown);
        } while (find(menu, entry) == null && System.currentTimeMillis() < end);
        click(menu, entry);
    }

    /** Taps the named row's time bar in the day timeline at this hour. */
    void tapTimeBar(Activity activity, String employee, int hour) {
        RecyclerView rows = activity.findViewById(R.id.employee_recycler_view_right);
        waitUntil(() -> find(rows, employee) != null);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_employee_name)).getText().toString().equals(employee)) {
                View bar = ((ViewGroup) row.findViewById(R.id.ll_tbv_list)).getChildAt(0);
                long now = SystemClock.uptimeMillis();
                // The bars of the day (data: 06:00-22:00) are 16 dp an hour, from half an hour in.
                float x = (hour - 6 + 1) * 16 * activity.getResources().getDisplayMetrics().density;
                // A click carries no position, so a down event at x is dispatched before the
                // click.
                bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
                bar.performClick();
                return;
            }
        }
        fail("no time bar for " + employee);
    }

    /** Opens the shift dialog of a day-timeline row and taps the shift shown with this time. */
    void tapShift(Activity activity, String employee, int hour, String shiftTime) {
        tapTimeBar(activity, employee, hour);
        Dialog day = dialog(se.peldalor.android.Views.DialogEmpDay.class);
        click(day.getWindow().getDecorView(), shiftTime);
    }

    /** Clicks the week grid's cell of this employee (title text) and weekday (0 = Monday). */
    void tapWeekCell(Activity activity, String employee, int weekday) {
        RecyclerView grid = activity.findViewById(R.id.rv_schema_week);
        waitUntil(() -> find(grid, employee) != null);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (find(grid.getChildAt(i), employee) != null) {
                // Each row is one title child followed by seven day cells, so the Monday cell is
                // child i + 1 and the Sunday cell is i + 7. Only rows that are laid out are
                // searched.
                View cell = firstClickable(grid.getChildAt(i + 1 + weekday));
                assertNotNull("no cell " + employee + " " + weekday, cell);
                cell.performClick();
                return;
            }
        }
        fail("no week row " + employee);
    }

    /** Clicks the first view with a click listener in this view (itself or inside). */
    static void press(View view) {
        View target = firstClickable(view);
        assertNotNull("nothing to click", target);
        target.performClick();
    }

    /** Shows the month of this day in the month view and clicks the day's cell. */
    void tapMonthDay(Activity activity, LocalDate day) {
        // For example, a day two months back gives -2, so prevmonth is pressed twice. A day in the
        // current month gives 0 and nothing is pressed.
        int months = (int) ChronoUnit.MONTHS.between(YearMonth.now(), YearMonth.from(day));
        for (int i = 0; i < Math.abs(months); i++) {
            activity.findViewById(months > 0 ? R.id.nextmonth : R.id.prevmonth).performClick();
        }
        String label = DateUtil.lMonthWithYearFromDate(activity, java.sql.Date.valueOf(day));
        // The day number is clicked only after the title shows its month, so it cannot hit the
        // previous month's grid.
        waitUntil(() -> label.equals(((TextView) activity.findViewById(R.id.datemonth)).getText().toString()));
        click(activity.findViewById(R.id.calendar), String.valueOf(day.getDayOfMonth()));
    }

    static LocalDate monday() {
        // This is the Monday of the current Monday-to-Sunday week, so on a Sunday it is six days
        // back and can fall in the previous month.
        return LocalDate.now().with(DayOfWeek.MONDAY);
    }

    /** What native code sent to the Flutter side. */
    List<MethodCall> flutterCalls() {
        // The engine cache key and the channel name must match the ones the app uses to talk to
        // the Flutter side.
        return FlutterEngineCache.getInstance().get("GarleLiaFlutterEngine").getDartExecutor().sentCalls("online.garlelia.go/native");
    }
}
