/*
 * Robolectric tests of work on order 5001: answering a checklist's rows, commenting a row with a
 * text block, customer signatures, deleting a signature, signing the order and adding checklists
 * to it. openChecklist reaches "Safety check" from the order hub and waits for its multiple-choice
 * options request, so each test using it starts after that request has gone out. The test starts a
 * screen the app launches for a result from the recorded intent, and it hands that screen's result
 * back by hand through the checklist's shadow. Each test then checks what reached the backend and
 * what the screens show.
 */
package se.peldalor.android.orderwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AddChecklistActivity;
import se.peldalor.android.ChecklistCommentActivity;
import se.peldalor.android.ChecklistContentActivity;
import se.peldalor.android.EditImageActivity;
import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.R;
import se.peldalor.android.SignActivity;

public class ChecklistTest extends OrderHub {

    private ChecklistContentActivity openChecklist() {
        OrderDetailsActivity hub = openOrder();
        expand(hub, R.string.orderdetails_checklists, "Safety check");
        tap(hub, "Safety check");
        ChecklistContentActivity checklist = follow(ChecklistContentActivity.class);
        assertTrue(shows(checklist, "Protective equipment used"));
        // Tests that count the options request or answer a choice row must start after it.
        waitUntil(() -> backend.lastCall("GetMultipleChoiceAnswerRows") != null);
        return checklist;
    }

    @Test
    public void answerTheRowsOfAChecklist() {
        ChecklistContentActivity checklist = openChecklist();
        // Saving before the obligatory rows are answered brings up an alert instead of saving, and
        // the test leaves it with the negative button.
        press(checklist, R.id.save);
        assertEquals(checklist.getString(R.string.checklistcontent_savemissingobligatory), alert());
        button(dialog(), DialogInterface.BUTTON_NEGATIVE);

        // The first checkbox under the decor view is ticked, and the string input row is then
        // answered from its choice list.
        find(checklist.getWindow().getDecorView(), R.id.checklist_checkbox_input).performClick();
        press(checklist, R.id.checklist_string_input);
        choose("Needs repair");
        press(checklist, R.id.save);
        // A complete save finishes the screen, so the saved request can be read once the screen is
        // finishing.
        waitUntil(checklist::isFinishing);
        // Answers travel as one string, with fields separated by "[#]" and rows by "[##]". The
        // checkbox row ends in "true" and the choice row in a number rather than the chosen text.
        // contains() leaves the other rows and their order open.
        String answers = backend.lastCall("SaveCheckListAnswers").params.get("answers");
        assertTrue(answers, answers.contains("1113[#]1213[#]true[#]"));
        assertTrue(answers, answers.contains("[##]1114[#]1214[#]1402[#]"));
        assertEquals("1201", backend.lastCall("SaveCheckListAnswers").params.get("checklistHeadRecordId"));
    }

    @Test
    public void multipleChoiceRowWithNoOptionsIsAskedForOnce() {
        // The next options request gets an empty list back.
        backend.answerNext("GetMultipleChoiceAnswerRows", "<MultipleChoiceAnswers></MultipleChoiceAnswers>");
        openChecklist();
        // a second ask would come at once
        waitUntil(() -> backend.calls().stream().filter(c -> c.operation.equals("GetMultipleChoiceAnswerRows")).count() > 1);
        assertEquals(1, backend.calls().stream().filter(c -> c.operation.equals("GetMultipleChoiceAnswerRows")).count());
    }

    @Test
    public void commentARowWithATextBlock() {
        ChecklistContentActivity checklist = openChecklist();
        press(checklist, R.id.checklist_comment_input);
        // The comment screen is started for a result, and the test launches it itself from a copy
        // of the recorded intent.
        Intent request = shadowOf(checklist).getNextStartedActivityForResult().intent;
        ChecklistCommentActivity comment = start(ChecklistCommentActivity.class, new Intent(request));
        press(comment, R.id.btn_task);
        choose("Work completed without remarks.");
        press(comment, R.id.btn_save);
        // The text block list was fetched with dictionary type "1".
        assertEquals("1", backend.lastCall("GetTextBlockDictionary").params.get("dictionaryType"));
        // Handing back the comment screen's result updates the row. The chosen block is appended
        // straight after the existing "Basement, room 3", with no separator.
        shadowOf(checklist).receiveResult(request, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
        assertTrue(shows(checklist, "Basement, room 3Work completed without remarks."));
    }

    @Test
    public void customerSignsTheChecklist() {
        ChecklistContentActivity checklist = openChecklist();
        press(checklist, R.id.signatures);
        choose(checklist.getString(R.string.customer_signature));
        Intent request = shadowOf(checklist).getNextStartedActivityForResult().intent;
        SignActivity sign = start(SignActivity.class, new Intent(request));
        draw(sign.findViewById(R.id.sign_signature_pad));
        press(sign, R.id.sign_save_button);
        // A drawn signature on its own is refused with a toast asking for the printed name, and
        // the screen stays open.
        assertEquals(sign.getString(R.string.no_printed_name), ShadowToast.getTextOfLatestToast());

        type(sign, R.id.sign_nameclarification_input, "Erik Ek");
        press(sign, R.id.sign_save_button);
        waitUntil(sign::isFinishing);
        // The customer signature goes up as image type "6" against checklist head 1101, with the
        // printed name as its description. The image data is checked only by its leading
        // characters.
        assertEquals("6", backend.lastCall("AddChecklistImage").params.get("imageType"));
        assertEquals("Erik Ek", backend.lastCall("AddChecklistImage").params.get("description"));
        assertEquals("1101", backend.lastCall("AddChecklistImage").params.get("checklistHeadId"));
        assertTrue(backend.lastCall("AddChecklistImage").params.get("imageData").startsWith("iVBOR"));
        // The checklist receives RESULT_OK from the sign screen.
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
    }

    @Test
    public void deleteASignatureOfTheChecklist() {
        ChecklistContentActivity checklist = openChecklist();
        // The next image lookup returns a type 6 record, so tapping its thumbnail opens the image
        // editor for this signature, whose save button reads delete.
        backend.answerNext("GetImage", "<OrderImage><ImageId>6103</ImageId><Path>/files/checklists/1301/6103.png</Path>"
                + "<FileType>.png</FileType><Description>Installation after work</Description><Type>6</Type>"
                + "<IsFile>false</IsFile></OrderImage>");
        tap(checklist, "Installation after work");
        Intent request = shadowOf(checklist).getNextStartedActivityForResult().intent;
        EditImageActivity image = start(EditImageActivity.class, new Intent(request));
        assertTrue(shows(image, image.getString(R.string.generic_delete)));
        press(image, R.id.save);
        // Deleting asks for confirmation first, and only the positive button leads to DeleteImage.
        assertEquals(image.getString(R.string.menu_delete), alert());
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(image::isFinishing);
        assertEquals("6103", backend.lastCall("DeleteImage").params.get("imageId"));
        // The call count is noted before the result is handed back, so the first call made after
        // it can be checked. That call shows the checklist reloading its thumbnails in answer to
        // the editor's result code.
        int thumbnailCalls = backend.calls().size();
        shadowOf(checklist).receiveResult(request, shadowOf(image).getResultCode(), null);
        waitUntil(() -> backend.calls().size() > thumbnailCalls);
        assertEquals("GetOrderThumbNailsOnChecklist", backend.calls().get(thumbnailCalls).operation);
    }

    @Test
    public void signTheOrder() {
        OrderDetailsActivity hub = openOrder();
        menu(hub, R.string.menu_signorder);
        SignActivity sign = follow(SignActivity.class);
        View hint = sign.findViewById(R.id.sign_signature_image);
        draw(sign.findViewById(R.id.sign_signature_pad));
        // The hint image hides while the pad holds a stroke and shows again after clearing.
        assertEquals(View.INVISIBLE, hint.getVisibility());
        press(sign, R.id.sign_clear_button);
        assertEquals(View.VISIBLE, hint.getVisibility());
        draw(sign.findViewById(R.id.sign_signature_pad));
        press(sign, R.id.sign_save_button);
        waitUntil(sign::isFinishing);
        // The order's own signature goes to AddImage as type "4" with the order id, not to the
        // checklist image call.
        assertEquals("4", backend.lastCall("AddImage").params.get("imageType"));
        assertEquals("5001", backend.lastCall("AddImage").params.get("orderId"));
    }

    @Test
    public void anEmptyPadIsNotSaved() {
        OrderDetailsActivity hub = openOrder();
        menu(hub, R.string.menu_signorder);
        SignActivity sign = follow(SignActivity.class);
        press(sign, R.id.sign_save_button);
        // The test waits for the latest dialog to close, and by then no image has been sent and
        // the screen is still open.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(backend.lastCall("AddImage"));
        assertFalse(sign.isFinishing());
    }

    @Test
    public void addChecklistsToTheOrder() {
        OrderDetailsActivity hub = openOrder();
        menu(hub, R.string.menu_addchecklist);
        AddChecklistActivity add = follow(AddChecklistActivity.class);
        assertTrue(shows(add, "Electrical test"));
        press(add, R.id.addchecklistbutton_savebutton);
        // With nothing selected, saving only shows this toast.
        assertEquals(add.getString(R.string.addchecklists_nothingtosave), ShadowToast.getTextOfLatestToast());

        tap(add, "Final inspection");
        tap(add, "Electrical test");
        press(add, R.id.addchecklistbutton_savebutton);
        waitUntil(add::isFinishing);
        // Both selected checklists go in one AddCheckList call, with their head ids joined by a
        // comma.
        assertEquals("1103,1104", backend.lastCall("AddCheckList").params.get("checkListHeadIds"));
        assertEquals(add.getString(R.string.addchecklists_checklistsadded), ShadowToast.getTextOfLatestToast());
    }

    /** A stroke across the pad, as a finger draws it. */
    private void draw(View pad) {
        // Down, move and up events at rising times make one stroke inside the pad, which the pad
        // counts as drawn on.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 40, 0));
    }
}
