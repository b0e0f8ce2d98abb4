/*
 * Covers the single-mail view: its text and attachments, the shift request and confirmation
 * buttons, reply and forward, link buttons to other screens and Flutter pages, and deleting a sent
 * mail. open edits the GetMail answer from the backend data file, switching chosen boolean
 * elements to true and giving RId a record id. It then signs in and starts the view for mail 8001.
 * open queues a fresh answer before every start, which linksOpenTheRequestAndTheFlutterPages
 * relies on when it opens the view several times. Flutter page requests are checked through the
 * calls sent on the cached engine's channel.
 */
package se.peldalor.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AffectedShiftsNewActivity;
import se.peldalor.android.AppTestBase;
import se.peldalor.android.ComposeMailActivity;
import se.peldalor.android.FullScreenActivity;
import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.PdfViewerActivity;
import se.peldalor.android.R;
import se.peldalor.android.RequestAbsenceActivity;
import se.peldalor.android.XEMailActivity;
import se.peldalor.android.XEMailAttachmentsActivity;
import se.peldalor.android.XEMailViewMailActivity;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.GarleLiaFile;
import se.peldalor.android.objects.XEMailDetails;

/** Reading a mail: attachments, shift request, confirmation, reply, reply all, forward, links. */
public class XEMailViewMailTest extends AppTestBase {

    /** Signs in to mail and opens the mail the stand-in's GetMail answers, with these flags set. */
    private XEMailViewMailActivity open(boolean inbox, String... flags) throws Exception {
        String mail = Files.readString(Paths.get("stubs/backend/data/GetMail.xml"));
        // Each flag names an XML element that is false in the data file. Passing IsReq, for
        // example, turns <IsReq>false</IsReq> into <IsReq>true</IsReq>, and a name missing from
        // the file leaves the text unchanged.
        for (String flag : flags)
            mail = mail.replace("<" + flag + ">false</" + flag + ">", "<" + flag + ">true</" + flag + ">");
        // RId 7001 becomes the record id the link buttons pass on, seen later as RecordId 7001 and
        // TimeScheduleSwapRequestId "7001".
        mail = mail.replace("<RId>0</RId>", "<RId>7001</RId>");
        backend.answerNext("GetMail", mail);
        signIn(5, XEMailActivity.class);
        // The inbox load is waited for before the view starts, so the mail screen's startup calls
        // are finished first.
        waitUntil(() -> backend.lastCall("GetInboxMail") != null);
        XEMailViewMailActivity view = start(XEMailViewMailActivity.class,
                new Intent().putExtra("MailId", 8001).putExtra("Inbox", inbox));
        assertTrue(shows(view, "Material for order 101"));
        return view;
    }

    private static void tap(android.app.Activity screen, int button) {
        screen.findViewById(button).findViewById(R.id.button_action_root).performClick();
    }

    /**
     * Returns the calls sent on the named channel of the cached engine, so the last element is the
     * newest Flutter page request.
     */
    private static List<MethodCall> flutterCalls() {
        return FlutterEngineCache.getInstance().get("GarleLiaFlutterEngine").getDartExecutor()
                .sentCalls("online.garlelia.go/native");
    }

    @Test
    public void mailShowsItsTextAndOpensAnAttachment() throws Exception {
        XEMailViewMailActivity view = open(true);
        assertTrue(shows(view, "Can you bring the cable drum tomorrow?"));
        assertTrue(shows(view, "Bertil Berg"));
        assertEquals("8001", backend.lastCall("GetMail").params.get("mailId"));
        // Opening an inbox mail fetches it and then marks it read asynchronously, which is why the
        // test waits.
        waitUntil(() -> backend.lastCall("MarkMailAsRead") != null);
        assertEquals("8001", backend.lastCall("MarkMailAsRead").params.get("mailId"));
        assertTrue(shows(view, "Staff handbook.pdf"));
        assertTrue(shows(view, "Site photo.png"));

        ViewGroup rows = view.findViewById(R.id.xemail_view_layoutattachments);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).performClick();
        Intent pdf = nextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(backend.address().replace("/service.asmx", "") + "/files/mail/6001.pdf", pdf.getStringExtra("PdfUrl"));
        assertEquals("6001", backend.lastCall("GetMailAttachment").params.get("attachmentId"));
    }

    @Test
    public void shiftRequestIsAnsweredAndTheMailCloses() throws Exception {
        XEMailViewMailActivity view = open(true, "IsReq");
        // An IsReq mail shows the yes and no request buttons in place of the standard bottom
        // buttons.
        assertEquals(View.VISIBLE, view.findViewById(R.id.xemail_view_requestbuttons).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.xemail_view_stdbottombtns).getVisibility());
        tap(view, R.id.xemail_view_requestyes);
        // Yes sends value true for this mail and then closes the view.
        waitUntil(view::isFinishing);
        assertEquals("true", backend.lastCall("AnswerShiftRequest").params.get("value"));
        assertEquals("8001", backend.lastCall("AnswerShiftRequest").params.get("mailId"));
    }

    @Test
    public void shiftRequestAnswerShowsTheServerFailure() throws Exception {
        XEMailViewMailActivity view = open(true, "IsReq");
        // No sends value false. When the server refuses, its text is shown as a toast and the view
        // stays open.
        backend.refuseNext("AnswerShiftRequest", "The shift is already taken");
        tap(view, R.id.xemail_view_requestno);
        waitUntil(() -> "The shift is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The shift is already taken", ShadowToast.getTextOfLatestToast());
        assertEquals("false", backend.lastCall("AnswerShiftRequest").params.get("value"));
        assertFalse(view.isFinishing());
    }

    @Test
    public void mailThatNeedsConfirmationIsConfirmed() throws Exception {
        XEMailViewMailActivity view = open(true, "NeedConfirmation");
        // A mail with NeedConfirmation shows the agree section. Agreeing sends the answer for this
        // mail and closes the view.
        assertEquals(View.VISIBLE, view.findViewById(R.id.agree_terms_root).getVisibility());
        tap(view, R.id.btn_agree_terms);
        waitUntil(view::isFinishing);
        assertEquals("8001", backend.lastCall("SendNeedsConfirmationAnswer").params.get("mailId"));
    }

    @Test
    public void replyAndReplyAllOpenComposeForThisMail() throws Exception {
        XEMailViewMailActivity view = open(true);
        tap(view, R.id.xemail_view_reply);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 1, 1); // reply all
        // Reply all sets Data.mReplyAllReceivers and starts compose for a result with MailId,
        // Subject and an extra keyed by XEMailViewMailActivity.mIntentString.
        Intent reply = shadowOf(view).getNextStartedActivityForResult().intent;
        assertEquals(ComposeMailActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(8001, reply.getIntExtra("MailId", 0));
        assertEquals("Material for order 101", reply.getCharSequenceExtra("Subject").toString());
        assertNotNull(reply.getStringExtra(XEMailViewMailActivity.mIntentString));
        assertTrue(Data.getInstance().mReplyAllReceivers);

        tap(view, R.id.xemail_view_reply);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0, plain reply, also starts compose but clears the flag, so compose asks only for
        // the sender.
        assertNotNull(shadowOf(view).getNextStartedActivityForResult());
        assertFalse(Data.getInstance().mReplyAllReceivers);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void forwardHandsOverTheMailAndItsAttachments() throws Exception {
        XEMailViewMailActivity view = open(true);
        assertTrue(shows(view, "Site photo.png"));
        tap(view, R.id.xemail_view_forward);
        Intent forward = nextStartedActivity();
        assertEquals(ComposeMailActivity.class.getName(), forward.getComponent().getClassName());
        // Forward passes Forward true plus the mail details and both attachment files as
        // serializable extras.
        assertTrue(forward.getBooleanExtra("Forward", false));
        assertEquals(8001, ((XEMailDetails) forward.getSerializableExtra("Mail")).mId);
        assertEquals(2, ((ArrayList<GarleLiaFile>) forward.getSerializableExtra("MailAttachments")).size());
    }

    @Test
    public void linksOpenTheRequestAndTheFlutterPages() throws Exception {
        XEMailViewMailActivity view = open(true, "IAR");
        // With IAR set, the request button opens the absence request screen with the record id.
        tap(view, R.id.xemail_view_request);
        Intent absence = nextStartedActivity();
        assertEquals(RequestAbsenceActivity.class.getName(), absence.getComponent().getClassName());
        assertEquals(7001, absence.getIntExtra("RecordId", 0));

        // Adding ARA to IAR sends the same button to the affected-shifts screen instead.
        view = open(true, "IAR", "ARA");
        tap(view, R.id.xemail_view_request);
        Intent affected = nextStartedActivity();
        assertEquals(AffectedShiftsNewActivity.class.getName(), affected.getComponent().getClassName());

        view = open(true, "IsSwapRequest");
        // A swap request hides the standard bottom buttons as well.
        assertEquals(View.GONE, view.findViewById(R.id.xemail_view_stdbottombtns).getVisibility());
        tap(view, R.id.xemail_view_swap_shifts_request);
        // The swap button asks Flutter for SwapShiftsApprove and passes the record id as a string
        // argument.
        MethodCall swap = flutterCalls().get(flutterCalls().size() - 1);
        assertEquals("SwapShiftsApprove", swap.method);
        assertEquals("7001", ((Map<String, String>) swap.arguments).get("TimeScheduleSwapRequestId"));

        view = open(true, "ShowTimeWorkAccountOption");
        // The work time account button and the payroll slip button below each send their own
        // Flutter method name.
        tap(view, R.id.xemail_view_work_time_account);
        assertEquals("WorkTimeAccountOption", flutterCalls().get(flutterCalls().size() - 1).method);

        view = open(true, "IsPayrollSlip");
        tap(view, R.id.xemail_view_payroll_slip);
        assertEquals("SalarySpecifications", flutterCalls().get(flutterCalls().size() - 1).method);
    }

    @Test
    public void sentMailOffersForwardOnlyAndIsDeletedAfterAsking() throws Exception {
        // A sent mail (Inbox false) offers forward but not reply, and it never triggers
        // MarkMailAsRead.
        XEMailViewMailActivity view = open(false);
        assertEquals(View.VISIBLE, view.findViewById(R.id.xemail_view_forward).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.xemail_view_reply).getVisibility());
        assertTrue(backend.calls().stream().noneMatch(c -> c.operation.equals("MarkMailAsRead")));

        ViewGroup items = view.findViewById(R.id.toolbar_top_menuitems);
        // Toolbar child 0 is delete. Its confirm dialog's positive button sends DeleteOutgoingMail
        // and closes the view.
        items.getChildAt(0).findViewById(R.id.toolbar_menuitem_button_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(view::isFinishing);
        assertEquals("8001", backend.lastCall("DeleteOutgoingMail").params.get("mailId"));
    }

    @Test
    public void moreThanThreeAttachmentsOpenTheAttachmentList() throws Exception {
        String files = Files.readString(Paths.get("stubs/backend/data/GetMailAttachments.xml"));
        // The (?s) regex strips the list's wrapper tags and keeps the inner file rows. Those rows
        // are copied with ids 6001 and 6002 changed to 6003 and 6004 and appended before the
        // closing tag, giving files 6001, 6002, 6003 and 6004.
        String rows = files.replaceAll("(?s)</?GarleLiaFiles>", "");
        backend.answerNext("GetMailAttachments", files.replace("</GarleLiaFiles>",
                rows.replace("<Id>6001", "<Id>6003").replace("<Id>6002", "<Id>6004") + "</GarleLiaFiles>"));
        XEMailViewMailActivity view = open(true);
        // With more than three files, the view shows one Attachments summary row instead of a row
        // for each file.
        assertTrue(shows(view, "Attachments"));
        ViewGroup summary = view.findViewById(R.id.xemail_view_layoutattachments);
        assertEquals(1, summary.getChildCount());
        summary.getChildAt(0).performClick();
        // The summary row opens the attachment list for this mail, which the test then starts from
        // that Intent.
        Intent next = nextStartedActivity();
        assertEquals(8001, next.getIntExtra("MailId", 0));

        XEMailAttachmentsActivity list = start(XEMailAttachmentsActivity.class, next);
        ListView files4 = list.findViewById(R.id.xemail_attachments_list);
        assertEquals(4, files4.getAdapter().getCount());
        assertTrue(shows(list, "Site photo.png"));
        // This GetMailAttachment answer drops the first file element, leaving the PNG first. That
        // is why the full-screen image ends in 6002.png although 6004 was requested.
        backend.answerNext("GetMailAttachment", files.replaceFirst("(?s)<GarleLiaFile>.*?</GarleLiaFile>", ""));
        // Position 3 is the fourth file, and the id argument 6004 matches that file's id.
        files4.performItemClick(null, 3, 6004);
        Intent image = nextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("image").endsWith("/files/mail/6002.png"));
        assertEquals("6004", backend.lastCall("GetMailAttachment").params.get("attachmentId"));
        assertEquals("8001", backend.lastCall("GetMailAttachment").params.get("mailId"));
    }

    @Test
    public void expiredSessionOpensTheLogin() throws Exception {
        // The next GetEmployee call fails with 406, and the test expects starting the mail view to
        // lead to login selection.
        backend.failNext("GetEmployee", 406);
        signIn(5, XEMailActivity.class);
        waitUntil(() -> backend.lastCall("GetInboxMail") != null);
        // Earlier starts are cleared, so nextStartedActivity shows what the mail view started.
        shadowOf(app).clearNextStartedActivities();
        start(XEMailViewMailActivity.class, new Intent().putExtra("MailId", 8001).putExtra("Inbox", true));
        Intent next = nextStartedActivity();
        assertEquals(LoginSelectionActivity.class.getName(), next.getComponent().getClassName());
    }
}
