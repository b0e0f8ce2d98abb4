/*
 * Covers the mail list screen: the inbox and sent lists, edit-mode actions, opening compose and a
 * single mail, the entry from a push message, and server errors. Each test signs in to the mail
 * screen and drives it through toolbar text items, row checkboxes and the action dialog. It then
 * checks the operation and ids the test backend received. List actions run asynchronously, so
 * tests wait on backend.lastCall or on the adapter count before asserting.
 */
package se.peldalor.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.ComposeMailActivity;
import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.R;
import se.peldalor.android.SplashScreenActivity;
import se.peldalor.android.XEMailActivity;
import se.peldalor.android.XEMailViewMailActivity;

/** Mail (module 5): inbox and sent, read/unread, delete, a push mail. */
public class XEMailTest extends AppTestBase {

    /** Taps a text item of the screen's toolbar. */
    static void toolbar(XEMailActivity mail, String text) {
        // Walks the toolbar items in order and clicks the first visible text button whose text
        // matches exactly. Hidden items are skipped, and a miss fails the test rather than doing
        // nothing.
        ViewGroup items = mail.findViewById(R.id.toolbar_top_menuitems);
        for (int i = 0; i < items.getChildCount(); i++) {
            Button b = items.getChildAt(i).findViewById(R.id.toolbar_menuitem_button_text);
            if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(text)) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no toolbar item " + text);
    }

    /** In edit mode, ticks the mail at that list row (row 0 is "select all") and picks an action. */
    private void selectAndPick(XEMailActivity mail, ListView list, int row, String action) {
        toolbar(mail, "Edit");
        ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.xemail_checkbox)).setChecked(true);
        // The checkbox is set on a freshly built row view. The edit button then opens the dialog
        // that lists actions for the ticked mails.
        mail.findViewById(R.id.xemail_edit_btn).findViewById(R.id.button_action_root).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // Actions are matched by label, so the test does not depend on their order.
        // performItemClick is given the same value for position and id.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(action)) {
                items.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no action " + action);
    }

    @Test
    public void inboxMarksReadAndUnreadAndOpensTheTappedMail() {
        XEMailActivity mail = signIn(5, XEMailActivity.class);
        assertTrue(shows(mail, "Material for order 101"));
        assertTrue(shows(mail, "Cecilia Carlsson"));
        ListView inbox = mail.findViewById(R.id.xemailinboxlist);
        // The picks below tie rows to mails: row 2 gives mailIds 8002 and row 1 gives 8001.
        assertEquals(3, inbox.getAdapter().getCount());

        selectAndPick(mail, inbox, 2, "Mark as unread");
        waitUntil(() -> backend.lastCall("SetMailIdsAsUnread") != null);
        assertEquals("8002", backend.lastCall("SetMailIdsAsUnread").params.get("mailIds"));
        // Before the next edit round starts, the test waits until the list holds three rows again.
        waitUntil(() -> inbox.getAdapter().getCount() == 3);

        selectAndPick(mail, inbox, 1, "Mark as read");
        waitUntil(() -> backend.lastCall("SetMailIdsAsRead") != null);
        assertEquals("8001", backend.lastCall("SetMailIdsAsRead").params.get("mailIds"));
        waitUntil(() -> inbox.getAdapter().getCount() == 3);

        // Tapping row 2 opens the view for mail 8003 in inbox mode, with MailId and Inbox set as
        // extras on the Intent.
        inbox.performItemClick(null, 2, 2);
        Intent open = nextStartedActivity();
        assertEquals(XEMailViewMailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(8003, open.getIntExtra("MailId", 0));
        assertTrue(open.getBooleanExtra("Inbox", false));
    }

    @Test
    public void sentTabDeletesTheSelectedMails() {
        XEMailActivity mail = signIn(5, XEMailActivity.class);
        assertTrue(shows(mail, "Material for order 101"));
        ((ViewGroup) mail.findViewById(R.id.tabs_root)).getChildAt(1).findViewById(R.id.tab_root).performClick();
        // Tab 1 is the sent list, and Van keys is one of its mails.
        assertTrue(shows(mail, "Van keys"));
        ListView sent = mail.findViewById(R.id.xemailsentlist);
        assertEquals(2, sent.getAdapter().getCount());

        toolbar(mail, "Edit");
        ((CheckBox) sent.getAdapter().getView(0, null, sent).findViewById(R.id.xemail_select_all_checkbox)).setChecked(true);
        // Ticking select all on row 0 selects both sent mails, so the delete sends 8004,8005 as
        // one comma-joined list.
        mail.findViewById(R.id.xemail_edit_btn).findViewById(R.id.button_action_root).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, menu.getListView().getAdapter().getCount()); // delete, cancel: no read marks here
        // Item 0 is delete, which opens a confirm dialog. Only its positive button sends the
        // delete.
        menu.getListView().performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> backend.lastCall("DeleteOutgoingMailIds") != null);
        assertEquals("8004,8005", backend.lastCall("DeleteOutgoingMailIds").params.get("mailIds"));
    }

    @Test
    public void inboxDeleteAsksFirst() {
        XEMailActivity mail = signIn(5, XEMailActivity.class);
        assertTrue(shows(mail, "Material for order 101"));
        ListView inbox = mail.findViewById(R.id.xemailinboxlist);
        // An inbox delete also asks first, and DeleteIncomingMailIds goes out only after the
        // positive button.
        selectAndPick(mail, inbox, 3, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> backend.lastCall("DeleteIncomingMailIds") != null);
        assertEquals("8003", backend.lastCall("DeleteIncomingMailIds").params.get("mailIds"));
    }

    @Test
    public void addOpensComposeInSendOnlyMode() {
        XEMailActivity mail = signIn(5, XEMailActivity.class);
        ViewGroup items = mail.findViewById(R.id.toolbar_top_menuitems);
        // Toolbar child 1 is the image item for add, and the compose it starts has SendOnly set to
        // true.
        ImageButton add = items.getChildAt(1).findViewById(R.id.toolbar_menuitem_button_image);
        add.performClick();
        Intent compose = nextStartedActivity();
        assertEquals(ComposeMailActivity.class.getName(), compose.getComponent().getClassName());
        assertTrue(compose.getBooleanExtra("SendOnly", false));
    }

    @Test
    public void tappedPushNotificationOpensItsMail() {
        // A stored session lets the splash screen go on without a login. The data.xemail extra
        // carries the mail id of a push message.
        storeSession(4);
        Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(app, SplashScreenActivity.class).putExtra("data.xemail", "8002")).setup();
        // follow moves on to the mail screen that the splash screen started, and that screen then
        // opens mail 8002 directly.
        follow(XEMailActivity.class);
        Intent open = nextStartedActivity();
        assertEquals(XEMailViewMailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(8002, open.getIntExtra("MailId", 0));
        // No GetCustomersGrid call was made, which shows the push path went straight to the mail
        // without that request.
        assertTrue(backend.calls().stream().noneMatch(c -> c.operation.equals("GetCustomersGrid")));
    }

    @Test
    public void serverFailureTextIsShown() {
        // The first inbox load fails with this text, and the text must appear as a toast.
        backend.refuseNext("GetInboxMail", "Mail server down");
        signIn(5, XEMailActivity.class);
        waitUntil(() -> "Mail server down".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Mail server down", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredSessionOpensTheLogin() {
        // An inbox load that fails with 406 sends the user back to login selection.
        backend.failNext("GetInboxMail", 406);
        signIn(5, XEMailActivity.class);
        Intent next = nextStartedActivity();
        assertEquals(LoginSelectionActivity.class.getName(), next.getComponent().getClassName());
    }
}
