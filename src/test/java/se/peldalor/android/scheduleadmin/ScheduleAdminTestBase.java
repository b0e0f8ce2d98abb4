package se.peldalor.android.scheduleadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.function.Predicate;

import org.robolectric.shadows.ShadowDialog;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.R;
import se.peldalor.android.SchemaTimeViewActivity;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.TimeBarView;

/** Opens the admin schedule and works its time bars, dialogs and menus. */
abstract class ScheduleAdminTestBase extends AppTestBase {

    /** Signs in to the admin schedule (module 16), which opens on the day timeline. */
    protected SchemaTimeViewActivity openDay() {
        Defines.schemaMonthWeekType = -1;
        SchemaTimeViewActivity day = signIn(Defines.ModuleSchemaAdmin, SchemaTimeViewActivity.class);
        assertTrue(shows(day, "Bertil Berg"));
        return day;
    }

    /** Taps the first block of the time bar in the given row of the day timeline. */
    protected void tapBar(SchemaTimeViewActivity day, int row) throws Exception {
        RecyclerView bars = day.findViewById(R.id.employee_recycler_view_right);
        TimeBarView bar = find(bars.getChildAt(row), v -> v instanceof TimeBarView);
        Field field = TimeBarView.class.getDeclaredField("containerRectangle");
        field.setAccessible(true);
        Rect block = ((Rect[]) field.get(bar))[0];
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, block.centerX() + bar.getLeft(), block.centerY(), 0));
        bar.performClick();
    }

    /** The intent of the screen last opened with open(). */
    protected Intent opened;

    /** Waits for the next screen the app starts, checks its class and starts it. */
    protected <T extends Activity> T open(Class<T> screen) {
        opened = nextStartedActivity();
        assertNotNull("no activity was started", opened);
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return start(screen, new Intent(opened));
    }

    /** Hands the result the finished screen set back to the screen that opened it. */
    protected void returnResult(Activity finished, Intent request, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Ticks the employee's toggle in DialogSelectEmployee, then taps its done button. */
    protected void pickEmployee(String name) {
        View list = dialog().getWindow().getDecorView();
        tick(list, name);
        press(list.findViewById(R.id.filter_button_selected));
    }

    protected void tick(View list, String name) {
        Predicate<View> row = v -> v.getId() == R.id.ll_adapter_send_assign_shift
                && ((TextView) v.findViewById(R.id.txt_item)).getText().toString().equals(name);
        waitUntil(() -> find(list, row) != null);
        View found = find(list, row);
        assertNotNull("no employee " + name, found);
        found.findViewById(R.id.chk_send_shift).performClick();
    }

    /** Taps a button of the screen's toolbar. */
    protected void toolbarItem(Activity screen, int index) {
        ViewGroup items = screen.findViewById(R.id.toolbar_top_menuitems);
        items.getChildAt(index).findViewById(R.id.toolbar_menuitem_button_image).performClick();
    }

    /** Taps a control (a v4 button or field) by clicking its first clickable part. */
    protected static void press(View control) {
        View clickable = find(control, View::hasOnClickListeners);
        assertNotNull("nothing to click", clickable);
        clickable.performClick();
    }

    /** Waits for a dialog other than a progress spinner to show and returns it. */
    protected Dialog dialog() {
        Dialog[] shown = new Dialog[1];
        waitUntil(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()
                && shown[0].findViewById(R.id.progressBar) == null);
        assertNotNull("no dialog", shown[0]);
        return shown[0];
    }

    /** Taps the row of the shown dialog's list that reads the text. */
    protected void choose(String text) {
        Dialog shown = dialog();
        ListView list = shown instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) shown).getListView()
                : ((android.app.AlertDialog) shown).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (text.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no item " + text);
    }

    /** Clicks the view of the dialog or screen that shows the text. */
    protected void tapText(View root, String text) {
        waitUntil(() -> find(root, text) != null);
        View view = find(root, text);
        assertNotNull("no view " + text, view);
        clickable(view).performClick();
    }

    /** Waits until a shown text view under the root holds the text. */
    protected boolean showsIn(View root, String text) {
        waitUntil(() -> texts(root).contains(text));
        return texts(root).contains(text);
    }

    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown())
            sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
