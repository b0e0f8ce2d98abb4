/*
 * Drives the mail compose screen under Robolectric and checks which operations and parameters
 * reach the test backend. Most tests enter compose through composeFromInbox, which signs in and
 * taps the inbox's add item. The reply and forward tests instead build compose from the Intent
 * that the mail view started. pickReceivers pauses compose while AddReceiversActivity is in front
 * and resumes it afterwards, so the chosen receivers can be checked as chips. Assertions read
 * backend.lastCall for the newest call of an operation, and waitUntil polls a condition so
 * asynchronous sends and dialog listeners finish before anything is checked.
 */
package se.peldalor.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AddReceiversActivity;
import se.peldalor.android.AppTestBase;
import se.peldalor.android.ComposeMailActivity;
import se.peldalor.android.PdfViewerActivity;
import se.peldalor.android.R;
import se.peldalor.android.Views.DocumentsView;
import se.peldalor.android.XEMailActivity;
import se.peldalor.android.XEMailViewMailActivity;
import se.peldalor.android.objects.Data;
import se.peldalor.android.v4_widgets.v4_UserInput;

/** Writing a mail: receivers (search, pick, remove), attachments, reply, reply all, forward. */
public class ComposeMailTest extends AppTestBase {

    /** Signs in to mail and opens compose from the inbox's add button. */
    private ActivityController<ComposeMailActivity> composeFromInbox() {
        // Toolbar child 1 is the add item that starts compose. Robolectric only records the start,
        // so the Intent is taken from the recorded queue and built by hand.
        XEMailActivity mail = signIn(5, XEMailActivity.class);
        ViewGroup items = mail.findViewById(R.id.toolbar_top_menuitems);
        items.getChildAt(1).findViewById(R.id.toolbar_menuitem_button_image).performClick();
        return compose(nextStartedActivity());
    }

    private static ActivityController<ComposeMailActivity> compose(Intent intent) {
        // The Intent's target is checked first, so a wrong screen fails here with a clear message
        // rather than somewhere inside the activity.
        assertEquals(ComposeMailActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so the controller
        // holds a shown compose screen whose extras come from the given Intent.
        return Robolectric.buildActivity(ComposeMailActivity.class, intent).setup();
    }

    /** Searches receivers from compose, ticks these rows (0 = select all) and comes back. */
    private void pickReceivers(ActivityController<ComposeMailActivity> compose, String search, int... rows) {
        ViewGroup searchView = compose.get().findViewById(R.id.xemail_recipient_search);
        EditText field = editText(searchView);
        // Setting the text and then firing the search editor action is what starts the receiver
        // picker, and the typed text travels along as the SearchText extra.
        field.setText(search);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = nextStartedActivity();
        assertEquals(search, next.getStringExtra("SearchText"));
        // Compose is paused while the picker is in front and resumed at the end, which matches the
        // lifecycle of a real switch between the two screens.
        compose.pause();
        AddReceiversActivity add = follow(next);
        // Cecilia Carlsson is among the receivers returned for each search these tests use, so
        // seeing the name shows that the list has loaded.
        assertTrue(shows(add, "Cecilia Carlsson"));
        assertEquals(search, backend.lastCall("GetReceivers").params.get("searchText"));
        ListView list = add.findViewById(R.id.addreceiverslist);
        // There are five rows: row 0 is select all and rows 1 to 4 are receivers. Picking rows 1,
        // 3 and 4 therefore gives three chips, and picking row 0 alone gives four.
        assertEquals(5, list.getAdapter().getCount());
        for (int row : rows)
            list.getAdapter().getView(row, null, list).findViewById(R.id.linear_row).performClick();
        add.findViewById(R.id.addreceiverslist_addbtn).findViewById(R.id.button_action_root).performClick();
        // The add button has to finish the picker, so if the picker stays open the helper fails.
        assertTrue(add.isFinishing());
        compose.resume();
    }

    private AddReceiversActivity follow(Intent next) {
        assertEquals(AddReceiversActivity.class.getName(), next.getComponent().getClassName());
        return start(AddReceiversActivity.class, next);
    }

    private static EditText editText(View view) {
        // Searches the view tree under view for an EditText, which reaches the input field inside
        // a wrapping search widget.
        return find(view, v -> v instanceof EditText);
    }

    /** Taps a button of the open dialog; its listener runs once the main looper goes on. */
    private void choose(int button) {
        // getLatestDialog returns the most recent dialog, so the caller must have opened the
        // wanted dialog just before this call.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Waiting until the dialog is hidden means its button listener has run before the caller
        // reads any started activity.
        waitUntil(() -> !dialog.isShowing());
    }

    private static void send(Activity compose) {
        compose.findViewById(R.id.xemail_new_send).findViewById(R.id.button_action_root).performClick();
    }

    /**
     * Sets subject and body directly on the v4_UserInput widgets, with no key events involved.
     */
    private static void write(Activity compose, String subject, String text) {
        ((v4_UserInput) compose.findViewById(R.id.xemail_new_subject)).setText(subject);
        ((v4_UserInput) compose.findViewById(R.id.xemail_new_message)).setText(text);
    }

    @Test
    public void newMailGoesToThePickedReceivers() {
        ActivityController<ComposeMailActivity> controller = composeFromInbox();
        // Three rows give three chips. After David Dahl is removed, one user and the Field staff
        // group are left, and SendMail carries them as one user id and one group id.
        pickReceivers(controller, "b", 1, 3, 4);
        ComposeMailActivity compose = controller.get();
        ViewGroup chips = compose.findViewById(R.id.xemail_new_receiverslist);
        assertEquals(3, chips.getChildCount());
        assertTrue(shows(compose, "Field staff"));
        chips.getChildAt(1).findViewById(R.id.receiver_remove).performClick(); // David Dahl
        assertEquals(2, chips.getChildCount());

        write(compose, "Site visit", "We meet at the site at eight.");
        send(compose);
        // Compose finishes only after a successful send, so waiting for that also waits for the
        // SendMail call and its toast.
        waitUntil(compose::isFinishing);
        assertEquals("The message was sent", ShadowToast.getTextOfLatestToast());
        java.util.Map<String, String> sent = backend.lastCall("SendMail").params;
        assertEquals("2", sent.get("userIds"));
        assertEquals("1", sent.get("employeeGroupIds"));
        assertEquals("Site visit", sent.get("subject"));
        assertEquals("We meet at the site at eight.", sent.get("text"));
        // Compose opened from the inbox is not a forward. With no image attached, imageData is
        // missing from the call rather than sent empty.
        assertEquals("false", sent.get("forward"));
        assertNull(sent.get("imageData"));
    }

    @Test
    public void receiverChipsWrapIntoRows() {
        ActivityController<ComposeMailActivity> controller = composeFromInbox();
        // Row 0 is select all, so this single pick adds every receiver, giving four chips.
        pickReceivers(controller, "", 0);
        ViewGroup chips = controller.get().findViewById(R.id.xemail_new_receiverslist);
        assertEquals(4, chips.getChildCount());
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // A width of 100000 px leaves room for every chip on one line. The UNSPECIFIED height lets
        // the container take whatever height it needs.
        chips.measure(View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY), unspecified);
        chips.layout(0, 0, 100_000, chips.getMeasuredHeight());
        // When the first and last chips share a top, all chips are on one row. The second chip
        // starting at or past the first chip's right edge shows they run left to right.
        assertEquals(chips.getChildAt(0).getTop(), chips.getChildAt(3).getTop());
        assertTrue(chips.getChildAt(1).getLeft() >= chips.getChildAt(0).getRight());

        int oneChip = chips.getChildAt(0).getMeasuredWidth();
        // The width is narrowed to exactly one chip's measured width, which leaves no room for a
        // second chip on any line.
        chips.measure(View.MeasureSpec.makeMeasureSpec(oneChip, View.MeasureSpec.EXACTLY), unspecified);
        chips.layout(0, 0, oneChip, chips.getMeasuredHeight());
        // Each later chip now starts a new line at x 0, so four chips need at least four chip
        // heights. For example, chips 40 px tall give a measured height of at least 160.
        assertTrue(chips.getChildAt(1).getTop() >= chips.getChildAt(0).getBottom());
        assertEquals(0, chips.getChildAt(1).getLeft());
        assertTrue(chips.getMeasuredHeight() >= 4 * chips.getChildAt(0).getMeasuredHeight());
    }

    @Test
    public void mailWithoutReceiversIsNotSent() {
        ComposeMailActivity compose = composeFromInbox().get();
        write(compose, "Nobody", "No receivers chosen.");
        send(compose);
        // No event marks a send that never happens, so the test waits a fixed 300 ms of wall time
        // and then checks that no send took place.
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
        // lastCall returns null for an operation that was never called.
        assertNull(backend.lastCall("SendMail"));
        assertFalse(compose.isFinishing());
    }

    @Test
    public void serverFailureTextIsShown() {
        ActivityController<ComposeMailActivity> controller = composeFromInbox();
        pickReceivers(controller, "c", 2);
        // refuseNext makes the next SendMail fail with this text. Compose must show the text as a
        // toast and stay open.
        backend.refuseNext("SendMail", "Receiver has left the company");
        send(controller.get());
        waitUntil(() -> "Receiver has left the company".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Receiver has left the company", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void galleryAndCameraImagesAreAttached() throws Exception {
        // Grants the permissions the gallery and camera paths use, before compose is created.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        ActivityController<ComposeMailActivity> controller = composeFromInbox();
        ComposeMailActivity compose = controller.get();
        DocumentsView attachments = compose.findViewById(R.id.xemail_attachments);
        // The PNG bytes from the backend data files become the content of the picked image.
        byte[] png = Files.readAllBytes(Paths.get("stubs/backend/data/files/mail/6002.png"));

        // Drops the earlier recorded starts, so the starts read next come from the attachment
        // dialog.
        shadowOf(app).clearNextStartedActivities();
        compose.findViewById(R.id.xemail_attachments_add).performClick();
        choose(DialogInterface.BUTTON_NEUTRAL); // gallery
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // The content resolver will return the PNG bytes for the picked URI, so reading the picked
        // image gets real image data.
        shadowOf(compose.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
        // Delivers RESULT_OK with the picked URI, the same way a gallery would answer. The
        // attachments view then holds one local image.
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, attachments.getLocalImageUris().size());

        compose.findViewById(R.id.xemail_attachments_add).performClick();
        choose(DialogInterface.BUTTON_POSITIVE); // camera
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The camera start can come after the dialog has closed, so the test polls for it. The
        // one-element array lets the lambda keep the result it found.
        waitUntil(() -> (started[0] = shadowOf(compose).getNextStartedActivityForResult()) != null);
        Intent camera = started[0].intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write into a FileProvider URI, which the test checks by its
        // authority.
        assertEquals("online.garlelia.go.fileprovider", output.getAuthority());
        // The camera's result goes through MediaStore.insertImage, whose ImageDecoder the host
        // lacks, so the test stops at the camera's start.

        shadowOf(app).clearNextStartedActivities();
        // The queue was cleared just before this, so nextStartedActivity inside pickReceivers sees
        // the receiver picker and not an earlier start.
        pickReceivers(controller, "b", 1);
        send(compose);
        waitUntil(compose::isFinishing);
        // imageData is present because the gallery image was attached.
        assertNotNull(backend.lastCall("SendMail").params.get("imageData"));
    }

    @Test
    public void replyAllGoesToTheMailsReceiversAndClosesTheMail() throws Exception {
        signIn(5, XEMailActivity.class);
        // Opens the mail view directly from an Intent. MailId 8001 with Inbox true is the inbox
        // mail held in the backend data.
        XEMailViewMailActivity view = start(XEMailViewMailActivity.class,
                new Intent().putExtra("MailId", 8001).putExtra("Inbox", true));
        assertTrue(shows(view, "Material for order 101"));
        view.findViewById(R.id.xemail_view_reply).findViewById(R.id.button_action_root).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the reply dialog is reply all. The view starts compose for a result, so it can
        // react when compose finishes.
        Intent reply = shadowOf(view).getNextStartedActivityForResult().intent;

        // Compose is built from the view's own Intent. With reply all chosen, it asks the backend
        // for every receiver of mail 8001.
        ComposeMailActivity compose = compose(reply).get();
        assertTrue(shows(compose, "Cecilia Carlsson"));
        assertEquals("8001", backend.lastCall("GetReplyAllReceivers").params.get("mailId"));
        // The two chips match the user ids 2 and 3 that SendMail later sends.
        assertEquals(2, ((ViewGroup) compose.findViewById(R.id.xemail_new_receiverslist)).getChildCount());
        write(compose, "Re: Material for order 101", "Yes, I will bring it.");
        send(compose);
        waitUntil(compose::isFinishing);
        assertEquals("8001", backend.lastCall("SendMail").params.get("mailId"));
        assertEquals("2,3", backend.lastCall("SendMail").params.get("userIds"));

        // Compose's result code and Intent are handed back to the view as the framework would do
        // it, and the view then finishes, closing the mail after the reply.
        shadowOf(view).receiveResult(reply, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
        assertTrue(view.isFinishing());

        // Reply to the sender only asks for the sender.
        Data.getInstance().mReplyAllReceivers = false;
        // The same Intent is used again, so which receivers compose fetches follows the Data
        // singleton's flag and not any extra. Here only the sender is fetched, giving one chip.
        ComposeMailActivity toSender = compose(reply).get();
        assertTrue(shows(toSender, "Bertil Berg"));
        assertEquals(1, ((ViewGroup) toSender.findViewById(R.id.xemail_new_receiverslist)).getChildCount());
        assertEquals("8001", backend.lastCall("GetReplyReceiver").params.get("mailId"));
    }

    @Test
    public void forwardQuotesTheMailAndKeepsItsAttachments() throws Exception {
        signIn(5, XEMailActivity.class);
        XEMailViewMailActivity view = start(XEMailViewMailActivity.class,
                new Intent().putExtra("MailId", 8001).putExtra("Inbox", true));
        assertTrue(shows(view, "Site photo.png"));
        view.findViewById(R.id.xemail_view_forward).findViewById(R.id.button_action_root).performClick();
        // Forward also starts compose for a result. Clearing the app queue afterwards makes the
        // attachment tap below the next recorded start.
        Intent forward = shadowOf(view).getNextStartedActivityForResult().intent;
        shadowOf(app).clearNextStartedActivities();

        ActivityController<ComposeMailActivity> controller = compose(forward);
        ComposeMailActivity compose = controller.get();
        // Forwarding fills the subject with a Fwd: prefix and puts the original text into the
        // body.
        assertTrue(shows(compose, "Fwd: Material for order 101"));
        assertTrue(shows(compose, "Can you bring the cable drum tomorrow?"));
        // Adding new attachments is hidden while forwarding, and the forwarded mail's own
        // attachments are listed instead.
        assertEquals(View.GONE, compose.findViewById(R.id.xemail_attachments_add_root).getVisibility());
        ViewGroup rows = compose.findViewById(R.id.xemail_attachments_forward_attachments);
        assertEquals(2, rows.getChildCount());
        // Tapping the second row, the PNG, fetches attachment 6002 of mail 8001 before the file is
        // opened.
        rows.getChildAt(1).performClick();
        Intent image = nextStartedActivity();
        assertEquals("6002", backend.lastCall("GetMailAttachment").params.get("attachmentId"));
        assertEquals("8001", backend.lastCall("GetMailAttachment").params.get("mailId"));
        assertNotNull(image);

        // A forward still needs receivers before it can be sent.
        pickReceivers(controller, "d", 3);
        send(compose);
        waitUntil(compose::isFinishing);
        // SendMail marks the forward with forward true and the original mailId. The view then
        // finishes on the result, as it does after a reply.
        assertEquals("true", backend.lastCall("SendMail").params.get("forward"));
        assertEquals("8001", backend.lastCall("SendMail").params.get("mailId"));
        shadowOf(view).receiveResult(forward, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
        assertTrue(view.isFinishing());
    }
}
