/*
 * Exercises the file archive: opening a PDF, an image and another file type, marking documents
 * read and understood, grouping files by folder, and showing the server's failure text. row builds
 * a one-file XML answer for the backend to return, list picks a tab's expandable list, and open
 * expands the first folder and taps its first file. Where an item is tapped is given as a flat
 * position, so a folder header and the files under it each take one position.
 */
package se.peldalor.android.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.FileArchiveActivity;
import se.peldalor.android.FullScreenActivity;
import se.peldalor.android.PdfViewerActivity;
import se.peldalor.android.R;
import se.peldalor.android.objects.Defines;

public class FileArchiveTest extends AppTestBase {

    /**
     * Builds an XML list holding one file. Its path is "/files/" followed by the id and the type,
     * so id 6004 with ".docx" gives "/files/6004.docx". The read date is passed in so that both
     * unread and read files can be built.
     */
    private static String row(int id, String name, String type, String readDate) {
        return "<GarleLiaFiles><GarleLiaFile><Id>" + id + "</Id><TimePeriodId>0</TimePeriodId><Name>" + name
                + "</Name><Path>/files/" + id + type + "</Path><FileType>" + type + "</FileType><Folder></Folder><ReadDate>"
                + readDate + "</ReadDate><NeedsConfirmation>false</NeedsConfirmation><IsGOPayrollSlip>false</IsGOPayrollSlip>"
                + "<AnswerDate></AnswerDate></GarleLiaFile></GarleLiaFiles>";
    }

    private ExpandableListView list(FileArchiveActivity screen, int tab) {
        // Each tab has its own expandable list, a child of filearchive_listviews, and tab is that
        // child's index.
        return (ExpandableListView) ((ViewGroup) screen.findViewById(R.id.filearchive_listviews)).getChildAt(tab);
    }

    /** Expands the first folder, taps its first file and returns the activity the app starts. */
    private Intent open(FileArchiveActivity screen, int tab) {
        ExpandableListView list = list(screen, tab);
        list.expandGroup(0);
        // When group 0 is expanded, flat position 0 is its header and position 1 is its first
        // file.
        list.performItemClick(null, 1, 0);
        // Some file types open a dialog instead of starting an activity, so the wait ends on
        // either one. In that case the returned intent can be null.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void opensAPdfInTheViewerAndAnImageFullScreenMarkingThemRead() {
        FileArchiveActivity screen = signIn(Defines.ModuleFileArchive, FileArchiveActivity.class);
        assertTrue(shows(screen, "Policies"));
        Intent pdf = open(screen, 0);
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        // The PDF address is the backend address with its last path segment removed, followed by
        // the file's path; for example "a/b/c" becomes "a/b" and then "a/b/files/6001.pdf".
        assertEquals(backend.address().replaceFirst("/[^/]*$", "") + "/files/6001.pdf", pdf.getStringExtra("PdfUrl"));
        assertEquals("6001", backend.lastCall("GetArchivedFile").params.get("archivedFileId"));

        list(screen, 0).collapseGroup(0);
        list(screen, 0).expandGroup(1);
        // With group 0 collapsed and group 1 expanded, the flat positions are header 0 at 0,
        // header 1 at 1 and the first file of group 1 at 2.
        list(screen, 0).performItemClick(null, 2, 0);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent image = shadowOf(screen).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), image.getComponent().getClassName());
        // The unread file is marked read once it is open.
        waitUntil(() -> backend.lastCall("SetDocumentRead") != null);
        // Opening a file marks it read without confirming it, whereas confirming through the edit
        // button sends "true".
        assertEquals("false", backend.lastCall("SetDocumentRead").params.get("confirmed"));
    }

    @Test
    public void opensAnotherFileTypeInAnotherAppThroughTheFileProvider() {
        FileArchiveActivity screen = signIn(Defines.ModuleFileArchive, FileArchiveActivity.class);
        assertTrue(shows(screen, "Policies"));
        backend.answerNext("GetArchivedFile", row(6004, "Employment contract.docx", ".docx", "today"));
        open(screen, 0);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent other = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("online.garlelia.go.fileprovider", other.getData().getAuthority());
        assertEquals("application/msword", other.getType());
    }

    @Test
    public void marksSelectedDocumentsReadAndUnderstood() {
        FileArchiveActivity screen = signIn(Defines.ModuleFileArchive, FileArchiveActivity.class);
        assertTrue(shows(screen, "Policies"));
        ((se.peldalor.android.v4_widgets.v4_Tabs) screen.findViewById(R.id.filearchive_tabs)).setSelectedTabId(2);
        assertTrue(shows(screen, "Contracts"));
        // The toolbar text button turns on selection mode, which the edit button below then acts
        // on.
        screen.getWindow().getDecorView().findViewById(R.id.toolbar_menuitem_button_text).performClick();
        ExpandableListView mine = list(screen, 1);
        for (int g = 0; g < 2; g++)
            mine.expandGroup(g);
        assertTrue(shows(screen, "Safety instructions.pdf"));
        mine.performItemClick(null, 1, 0); // Policies: Safety instructions.pdf
        screen.findViewById(R.id.filearchive_edit_btn).findViewById(R.id.button_action_root).performClick();
        waitUntil(() -> backend.lastCall("SetDocumentRead") != null);
        // Confirming the selected documents sends confirmed "true", which marks them as both read
        // and understood.
        assertEquals("true", backend.lastCall("SetDocumentRead").params.get("confirmed"));
    }

    @Test
    public void showsTheFilesOfAnOthersFolderWrittenInAnotherCase() {
        // The folder name is given in lower case as "others", and the file still appears, so
        // folder names are matched without regard to case.
        backend.answerNext("GetArchivedFiles", row(6005, "Loose note.pdf", ".pdf", "today").replace("<Folder></Folder>", "<Folder>others</Folder>"));
        FileArchiveActivity screen = signIn(Defines.ModuleFileArchive, FileArchiveActivity.class);
        assertTrue(shows(screen, "Loose note.pdf"));
    }

    @Test
    public void showsTheServersFailureText() {
        backend.refuseNext("GetArchivedFiles", "The archive is closed");
        signIn(Defines.ModuleFileArchive, FileArchiveActivity.class);
        waitUntil(() -> "The archive is closed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The archive is closed", ShadowToast.getTextOfLatestToast());
    }
}
