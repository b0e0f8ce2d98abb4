/*
 * Tests the expenses of my time, which are reached from the my-time overview after signing in. The
 * list test checks the period's fetch and deletes a chosen row through the toolbar's delete mode.
 * The add test saves a new expense from the register menu once all fields are filled. The edit
 * tests work on an expense's two attached documents and check what saving sends, including that a
 * refused deletion keeps the document out of the reloaded list.
 */
package se.peldalor.android.mytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import se.peldalor.android.ExpenseActivity;
import se.peldalor.android.ExpensesActivity;
import se.peldalor.android.FullScreenActivity;
import se.peldalor.android.MyTimeOverviewActivity;
import se.peldalor.android.R;
import se.peldalor.android.v4_widgets.v4_UserInput;

/** Expenses of my time: the period's list, a new expense, an edited one with its attachments. */
@Config(qualifiers = "h1600dp")
public class ExpensesTest extends MyTimeScreens {

    private MyTimeOverviewActivity overview() {
        MyTimeOverviewActivity overview = signIn(2, MyTimeOverviewActivity.class);
        assertTrue(shows(overview, "Current period"));
        return overview;
    }

    private ExpensesActivity expenses() {
        MyTimeOverviewActivity overview = overview();
        tapText(overview, overview.getString(R.string.mytime_overview_view_expenses));
        ExpensesActivity expenses = follow(ExpensesActivity.class);
        assertTrue(shows(expenses, "Allowance, domestic"));
        return expenses;
    }

    private static void type(Activity activity, int id, String text) {
        ((v4_UserInput) activity.findViewById(id)).setText(text);
    }

    @Test
    public void theListShowsThePeriodsExpensesAndDeletesTheChosen() {
        ExpensesActivity expenses = expenses();
        assertTrue(shows(expenses, "Expense"));
        // The period starts 14 days before today at midnight and is sent as a local date-time.
        assertSent("GetExpensesForEmployeePeriod", "from", LocalDate.now().minusDays(14) + "T00:00:00");

        // Delete mode comes from the toolbar menu; a row is then chosen by its text, and the
        // delete button sends that row's id.
        tap(expenses, R.id.toolbar_menuitem_button_image);
        tapText(expenses, expenses.getString(R.string.expenses_delete_expenses));
        tapText(expenses, "Allowance, domestic");
        tap(expenses, R.id.expenses_button_delete);
        assertSent("DeleteExpense", "expenseRowId", "18003");
    }

    @Test
    public void addAnExpenseFromTheRegisterMenu() {
        MyTimeOverviewActivity overview = overview();
        tap(overview, R.id.mytimeoverview_register_btn);
        choose(overview.getString(R.string.menu_expense));
        ExpenseActivity expense = follow(ExpenseActivity.class);
        // Waits for the progress dialog to close, because the time codes must be loaded before one
        // can be chosen.
        settle();
        tap(expense, R.id.btn_timecode);
        choose("Mileage");
        tap(expense, R.id.btn_save);
        // With only the time code set, saving is refused with a toast.
        assertEquals(expense.getString(R.string.generic_enter_all_fields), toast());

        tap(expense, R.id.btn_fromdate);
        press(DialogInterface.BUTTON_POSITIVE);
        type(expense, R.id.et_quantity, "12");
        type(expense, R.id.et_comment, "Customer visit");
        tap(expense, R.id.btn_save);
        assertSent("SaveExpense", "timeCodeId", "412");
        // The typed 12 is sent as a decimal number, 12.0.
        assertSent("SaveExpense", "quantity", "12.0");
        waitUntil(expense::isFinishing);
        // A saved new expense finishes with RESULT_OK for the screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(expense).getResultCode());
    }

    @Test
    public void editAnExpenseAndItsAttachments() throws IOException {
        ExpensesActivity expenses = expenses();
        tapText(expenses, "Expense");
        ExpenseActivity expense = follow(ExpenseActivity.class);
        assertTrue(shows(expense, "Parking at the site"));
        assertSent("GetDocuments", "recordId", "18001");
        waitUntil(() -> documents(expense).getChildCount() == 2);

        // the photo opens full screen from the stand-in's files
        documents(expense).getChildAt(0).findViewById(R.id.documents_view_row_image).performClick();
        Intent image = nextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("image").endsWith("/files/orders/5001/6101.jpg"));

        // the PDF is removed, an image from the gallery added
        documents(expense).getChildAt(1)
                .findViewById(R.id.documents_view_row_image_file_delete).performClick();
        // The camera and media permissions are granted first, so that adding an attachment offers
        // the source dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        tap(expense, R.id.iv_expense_add_attachment);
        // The neutral button picks from the gallery, as the ACTION_PICK intent asserted next
        // shows.
        press(DialogInterface.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult pick = shadowOf(expense).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick is answered with a file URI pointing to a small JPEG in the cache directory.
        shadowOf(expense).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(receipt(new File(app.getCacheDir(), "receipt.jpg")))));

        // the camera is given a file of the app to write to (the host has no media store to
        // take its photo in, so the photo itself is not attached here)
        tap(expense, R.id.iv_expense_add_attachment);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent camera = shadowOf(expense).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's output URI comes from the app's file provider authority.
        assertEquals("online.garlelia.go.fileprovider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());

        type(expense, R.id.et_comment, "Parking, 2 hours");
        tap(expense, R.id.btn_save);
        assertSent("SaveExpense", "expenseRowId", "18001");
        assertSent("SaveExpense", "internalComment", "Parking, 2 hours");
        assertSent("AddDocument", "recordId", "18001");
        // Saving sends the expense, the gallery image added to record 18001, and the deletion of
        // the PDF, document 6102.
        assertSent("DeleteDocument", "documentId", "6102");
        waitUntil(expense::isFinishing);
        assertTrue(expense.isFinishing());
    }

    @Test
    public void aDocumentWhoseDeletionFailedStaysOutOfTheList() {
        ExpensesActivity expenses = expenses();
        tapText(expenses, "Expense");
        ExpenseActivity expense = follow(ExpenseActivity.class);
        waitUntil(() -> documents(expense).getChildCount() == 2);
        documents(expense).getChildAt(1)
                .findViewById(R.id.documents_view_row_image_file_delete).performClick();
        // The refusal is queued after the PDF is marked for deletion and before the save, so it is
        // the save's delete call that gets refused.
        backend.refuseNext("DeleteDocument", "Locked");
        tap(expense, R.id.btn_save);
        // A second GetDocuments call means the list was reloaded after the save.
        waitUntil(() -> backend.calls().stream().filter(c -> c.operation.equals("GetDocuments")).count() == 2);
        settle();
        // The document whose deletion was refused is still left out, so only one of the two rows
        // remains.
        assertEquals(1, documents(expense).getChildCount());
    }

    private static ViewGroup documents(Activity expense) {
        return expense.findViewById(R.id.documentsview_expense);
    }

    /** A small JPEG, as the gallery hands over. */
    private static File receipt(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 bitmap compressed as JPEG at quality 80 gives a small valid image file;
            // the try block closes the stream before the file is returned.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }
}
