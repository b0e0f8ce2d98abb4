/*
 * Shows two tabbed, folder-grouped lists of server documents (a general archive and the user's own
 * documents) and lets the user open a document or confirm a batch of them as read and understood.
 * onCreate builds both ExpandableListViews with their adapters and child-click handlers. onResume
 * clears the folder data and, through the tab listener, fetches the visible tab's files with
 * background tasks whose results are regrouped by updateGeneralFiles or updateMyFiles. The
 * adapters and click handlers read the same folder-name lists and folder-to-files maps, so those
 * must be rebuilt together and followed by notifyDataSetChanged. In edit mode checked rows collect
 * in mSelectedRows, and the confirm button sends them one at a time, each successful
 * SetDocumentReadUnderstood calling setSelectedDocumentsReadUnderstood again until the selection
 * is empty.
 */
package se.peldalor.android;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.SharedPrefsUtil;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.GarleLiaFile;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.utils.FilesUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_Tabs;

public class FileArchiveActivity extends GarleLiaActivity {
    private v4_Tabs mTabs;
    private v4_ActionButton mEditBtn;
    private RelativeLayout mListViews;

    private ExpandableListView mDocumentsList;
    /**
     * Flat list last received for the general tab, kept so SetDocumentAsRead can stamp a read date
     * on one file and regroup the whole tab from it.
     */
    private Vector<GarleLiaFile> mGeneralFiles;
    /**
     * Group order for the general adapter: folder names in first-seen order, with the localised
     * "others" label appended last when present; a group position is an index into this list.
     */
    private ArrayList<String> mGeneralFolders;
    /**
     * Files of each folder in mGeneralFolders, in server order; keys are the displayed names, so
     * files without a folder sit under the localised label.
     */
    private HashMap<String, ArrayList<GarleLiaFile>> mGeneralFolderFiles;
    private GeneralExpandableListAdapter mGeneralAdapter;

    private ExpandableListView mMyDocumentsList;
    /**
     * Same roles as the three general-tab fields above, for the user's own documents.
     */
    private Vector<GarleLiaFile> mMyFiles;
    private ArrayList<String> mMyFolders;
    private HashMap<String, ArrayList<GarleLiaFile>> mMyFolderFiles;
    private MyExpandableListAdapter mMyAdapter;

    /**
     * NONE opens a tapped file; EDIT turns taps and checkboxes into selection toggles for read
     * confirmation.
     */
    private enum EditState {NONE, EDIT}
    private EditState mEditState;
    /**
     * Rows picked for confirmation, shared by both tabs; it is cleared whenever updateEditState
     * switches to NONE, which also happens on every tab change.
     */
    private ArrayList<GarleLiaFile> mSelectedRows;

    /**
     * Id of the last tapped file, read by doGetArchivedFile on its background thread rather than
     * passed as a task parameter; -1 until a row is tapped.
     */
    private int mSelectedFileId;
    /**
     * Set once a downloaded file opens; the next onResume consumes it and skips the reload, so
     * returning from the viewer keeps the lists as they were.
     */
    private boolean mOpenedFile;
    /**
     * Set when the viewer was outside the app; the next onResume then deletes the downloaded
     * copies.
     */
    private boolean mOpenedFileExternally;

    /**
     * Id of the single toolbar item, whose label switches between change and cancel with the edit
     * state.
     */
    private final int TOOLBARMENUITEM_EDIT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.filearchive);
        setChildContext(this);

        //Toolbar
        setToolbarTitle(getString(R.string.filearchive_title));
        showLeftMenuIcon();

        ArrayList<ToolbarMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new ToolbarMenuItem(TOOLBARMENUITEM_EDIT, getString(R.string.generic_change)));
        setToolbarMenuItems(menuItems);
        // The toolbar item toggles edit mode; see ToolBarMenuListener.
        setOnToolbarMenuItemClickListener(new ToolBarMenuListener());

        //If no user, relogin
        if(Data.getInstance().mUser == null) {
            Utility.showSplashScreen(this);
            return;
        }

        mSelectedRows = new ArrayList<>();
        mSelectedFileId = -1;
        mOpenedFileExternally = false;
        mOpenedFile = false;

        mGeneralFiles = new Vector<>();
        mGeneralFolders = new ArrayList<>();
        mGeneralFolderFiles = new HashMap<>();

        mMyFiles = new Vector<>();
        mMyFolders = new ArrayList<>();
        mMyFolderFiles = new HashMap<>();

        mTabs = findViewById(R.id.filearchive_tabs);
        mListViews = findViewById(R.id.filearchive_listviews);
        mEditBtn = findViewById(R.id.filearchive_edit_btn);

        mGeneralAdapter = new GeneralExpandableListAdapter(this);
        // Both lists are created in code and stacked in the same container; the tab listener hides
        // one and shows the other.
        mDocumentsList = new ExpandableListView(this);
        // The header layout draws its own expand arrow in getGroupView, so the built-in divider
        // and group indicator are removed.
        mDocumentsList.setDivider(null);
        mDocumentsList.setGroupIndicator(null);
        mDocumentsList.setAdapter(mGeneralAdapter);

        mMyAdapter = new MyExpandableListAdapter(this);
        mMyDocumentsList = new ExpandableListView(this);
        mMyDocumentsList.setDivider(null);
        mMyDocumentsList.setGroupIndicator(null);
        mMyDocumentsList.setAdapter(mMyAdapter);

        mListViews.addView(mDocumentsList);
        mListViews.addView(mMyDocumentsList);

        // i is the group (folder) position and i1 the child position; each guard returns false,
        // leaving the click unhandled, when the folder data no longer matches what was drawn.
        mDocumentsList.setOnChildClickListener((expandableListView, view, i, i1, l) -> {
            if(mGeneralFolders.size() <= i)
                return false;

            String selectedFolder = mGeneralFolders.get(i);

            if(!mGeneralFolderFiles.containsKey(selectedFolder))
                return false;

            ArrayList<GarleLiaFile> selectedFolderFiles = mGeneralFolderFiles.get(selectedFolder);

            if(selectedFolderFiles == null)
                return false;

            if(selectedFolderFiles.size() > i1) {
                GarleLiaFile selectedRow = selectedFolderFiles.get(i1);

                // In edit mode a tap toggles the row's membership in the selection and redraws so
                // its checkbox follows; otherwise the file is downloaded and opened.
                if(mEditState == EditState.EDIT) {
                    if (mSelectedRows.contains(selectedRow))
                        mSelectedRows.remove(selectedRow);
                    else
                        mSelectedRows.add(selectedRow);

                    mGeneralAdapter.notifyDataSetChanged();
                } else {
                    mSelectedFileId = selectedRow.mId;
                    // The task reads mSelectedFileId in the background, so the id must be stored
                    // before execution starts.
                    new doGetArchivedFile().executeWithFreshToken(getApplicationContext());
                }
            } else {
                return false;
            }

            return true;
        });

        // Same handling as the general list, over the user's own folders and adapter.
        mMyDocumentsList.setOnChildClickListener((expandableListView, view, i, i1, l) -> {
            if(mMyFolders.size() <= i)
                return false;

            String selectedFolder = mMyFolders.get(i);

            if(!mMyFolderFiles.containsKey(selectedFolder))
                return false;

            ArrayList<GarleLiaFile> selectedFolderFiles = mMyFolderFiles.get(selectedFolder);

            if(selectedFolderFiles == null)
                return false;

            if(selectedFolderFiles.size() > i1) {
                GarleLiaFile selectedRow = selectedFolderFiles.get(i1);

                if(mEditState == EditState.EDIT) {
                    if (mSelectedRows.contains(selectedRow))
                        mSelectedRows.remove(selectedRow);
                    else
                        mSelectedRows.add(selectedRow);

                    mMyAdapter.notifyDataSetChanged();
                } else {
                    mSelectedFileId = selectedRow.mId;
                    new doGetArchivedFile().executeWithFreshToken(getApplicationContext());
                }
            } else {
                return false;
            }

            return true;
        });

        // The confirm button starts the one-at-a-time confirmation chain over mSelectedRows.
        mEditBtn.setListener(FileArchiveActivity.this::setSelectedDocumentsReadUnderstood);

        // Starts outside edit mode: button hidden, toolbar shows the change label, selection
        // empty.
        updateEditState(EditState.NONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from an external viewer, so the downloaded copies are no longer needed and are
        // removed.
        if(mOpenedFileExternally) {
            mOpenedFileExternally = false;
            FilesUtil.removeAllFilesAndDirectory(this); //Clean up
        }

        // Returning from a successfully opened file keeps the current lists instead of reloading
        // them.
        if(mOpenedFile) {
            mOpenedFile = false;
        } else {
            // These may still be null when onCreate returned early for a missing user.
            if (mGeneralFolders == null)
                mGeneralFolders = new ArrayList<>();
            if (mGeneralFolderFiles == null)
                mGeneralFolderFiles = new HashMap<>();
            if (mMyFolders == null)
                mMyFolders = new ArrayList<>();
            if (mMyFolderFiles == null)
                mMyFolderFiles = new HashMap<>();

            // No adapter means onCreate stopped before building the UI, so there is nothing to
            // reload.
            if (mGeneralAdapter == null)
                return;

            // Both tabs are emptied so the tab listener's size-zero checks fetch fresh data from
            // the server.
            mGeneralFolders.clear();
            mGeneralFolderFiles.clear();
            mMyFolders.clear();
            mMyFolderFiles.clear();

            // Redraw before the fetch so no stale groups show while the request runs.
            mGeneralAdapter.notifyDataSetChanged();
            mMyAdapter.notifyDataSetChanged();

            //Setup for list
            if(mTabs.getSelectedTabId() < 0) {
                ArrayList<v4_Tabs.Tab> tabs = new ArrayList<>();
                tabs.add(new v4_Tabs.Tab(getString(R.string.filearchive_general), 1));
                tabs.add(new v4_Tabs.Tab(getString(R.string.filearchive_mine), 2));

                // On a tab change, edit mode is left (clearing any selection), both lists are
                // hidden and the chosen one shown; its files are fetched only when its folder list
                // is empty, so switching back and forth reuses loaded data.
                mTabs.setup(tabId -> {
                    updateEditState(EditState.NONE);

                    mDocumentsList.setVisibility(View.INVISIBLE);
                    mMyDocumentsList.setVisibility(View.INVISIBLE);

                    if(tabId == 1) {
                        mDocumentsList.setVisibility(View.VISIBLE);

                        if(mGeneralFolders == null || mGeneralFolders.size() == 0)
                            new doGetArchivedFiles().executeWithFreshToken(getApplicationContext());
                    } else if(tabId == 2) {
                        mMyDocumentsList.setVisibility(View.VISIBLE);

                        if(mMyFolders == null || mMyFolders.size() == 0)
                            new doGetMyDocuments().executeWithFreshToken(getApplicationContext());
                    }
                }, tabs, 1);
            } else {
                // Later resumes reuse the tabs and set the current tab again; with the folders
                // cleared above, the tab listener's empty check fetches that tab's files when it
                // runs.
                mTabs.setSelectedTabId(mTabs.getSelectedTabId());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Deletes any downloaded files left behind before the activity goes away.
        FilesUtil.removeAllFilesAndDirectory(this); //Clean up
        super.onDestroy();
    }

    /**
     * Sends one selected file per call: the first row is removed from the selection, the lists are
     * redrawn so its checkbox clears, and the request goes out; a successful response calls back
     * here. For example, three selected rows give three requests in series, and the fourth call
     * finds the list empty and leaves edit mode. If a request fails, the chain stops with the
     * remaining rows still selected.
     */
    private void setSelectedDocumentsReadUnderstood() {
        if(mSelectedRows == null || mSelectedRows.size() == 0) {
            updateEditState(EditState.NONE);
            return;
        }

        GarleLiaFile selectedFile = mSelectedRows.get(0);

        mSelectedRows.remove(0);

        mGeneralAdapter.notifyDataSetChanged();
        mMyAdapter.notifyDataSetChanged();

        new SetDocumentReadUnderstood(selectedFile).executeWithFreshToken(this);
    }

    /**
     * Single place that applies an edit state: button visibility and text, toolbar label,
     * selection reset and list redraw.
     */
    private void updateEditState(EditState editState) {
        mEditState = editState;
        // The confirm button exists only in edit mode.
        mEditBtn.setVisibility(mEditState == EditState.NONE ? View.GONE : View.VISIBLE);

        switch (mEditState) {
            case EDIT:
                mEditBtn.setText(getString(R.string.information_read_confirmed));

                ArrayList<ToolbarMenuItem> menuItems2 = new ArrayList<>();
                menuItems2.add(new ToolbarMenuItem(TOOLBARMENUITEM_EDIT, getString(R.string.generic_cancel)));
                setToolbarMenuItems(menuItems2);
                break;
            case NONE:
            default:
                mEditBtn.setText("");

                ArrayList<ToolbarMenuItem> menuItems3 = new ArrayList<>();
                menuItems3.add(new ToolbarMenuItem(TOOLBARMENUITEM_EDIT, getString(R.string.generic_change)));
                setToolbarMenuItems(menuItems3);
                break;
        }

        // Leaving edit mode drops every selection so no checkbox stays ticked on the next draw.
        if(mEditState == EditState.NONE) {
            if(mSelectedRows == null)
                mSelectedRows = new ArrayList<>();

            mSelectedRows.clear();
        }

        // Redraw both lists so checkboxes appear or disappear with the new state; the null checks
        // cover calls made before the adapters exist.
        if(mGeneralAdapter != null)
            mGeneralAdapter.notifyDataSetChanged();

        if(mMyAdapter != null)
            mMyAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the general tab's groups from a flat list. For example, with the others label L and
     * files in folders "A", "", "B", "A" and L, the groups become [A, B, L], with A holding two
     * files, B one and L two (the empty folder and L itself).
     */
    private void updateGeneralFiles(Vector<GarleLiaFile> files) {
        // A null list from the server is treated as empty, which clears the tab.
        if(files == null)
            files = new Vector<>();

        // The flat list is kept for later read-date updates.
        mGeneralFiles = files;

        // Old groups are dropped first, since every group position is about to change.
        mGeneralFolders.clear();
        mGeneralFolderFiles.clear();

        boolean hasOthers = false;
        // Files with no folder name are filed under this localised label.
        String others = getString(R.string.filearchive_folder_others);

        for (GarleLiaFile file : files) {
            String folderName = TextUtils.isEmpty(file.mFolder) ? others : file.mFolder;

            // A folder equal to the localised "others" label in any case is keyed by the label
            // itself, so the single appended "others" entry finds all of its files.
            if(folderName.toLowerCase().equals(others.toLowerCase())) {
                folderName = others;
                hasOthers = true;
            } else {
                if(!mGeneralFolders.contains(folderName))
                    mGeneralFolders.add(folderName);
            }

            // Fetches or creates the folder's list; the put afterwards is needed only for a newly
            // created list.
            ArrayList<GarleLiaFile> folderItems = null;
            if(mGeneralFolderFiles.containsKey(folderName))
                folderItems = mGeneralFolderFiles.get(folderName);

            if(folderItems == null)
                folderItems = new ArrayList<>();

            folderItems.add(file);

            mGeneralFolderFiles.put(folderName, folderItems);
        }

        // The others group is added after the loop so it always comes last, whatever the order of
        // its files.
        if(hasOthers)
            mGeneralFolders.add(others);

        // A single folder is opened at once, without animation, so its files show without an extra
        // tap; with two or more folders expansion is left to the user.
        if(mGeneralFolders.size() == 1) {
            if(!mDocumentsList.isGroupExpanded(0))
                mDocumentsList.expandGroup(0, false);
        }

        mGeneralAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the user's own tab with the same grouping rules as updateGeneralFiles, writing to
     * the my-documents fields and list.
     */
    private void updateMyFiles(Vector<GarleLiaFile> files) {
        if(files == null)
            files = new Vector<>();

        mMyFiles = files;

        mMyFolders.clear();
        mMyFolderFiles.clear();

        boolean hasOthers = false;
        String others = getString(R.string.filearchive_folder_others);

        for (GarleLiaFile file : files) {
            String folderName = TextUtils.isEmpty(file.mFolder) ? others : file.mFolder;

            // Same case-insensitive match on the others label as in the general tab, so both tabs
            // group identically.
            if(folderName.toLowerCase().equals(others.toLowerCase())) {
                folderName = others;
                hasOthers = true;
            } else {
                if(!mMyFolders.contains(folderName))
                    mMyFolders.add(folderName);
            }

            ArrayList<GarleLiaFile> folderItems = null;
            if(mMyFolderFiles.containsKey(folderName))
                folderItems = mMyFolderFiles.get(folderName);

            if(folderItems == null)
                folderItems = new ArrayList<>();

            folderItems.add(file);

            mMyFolderFiles.put(folderName, folderItems);
        }

        if(hasOthers)
            mMyFolders.add(others);

        // Same single-folder auto-expand as the general tab.
        if(mMyFolders.size() == 1) {
            if(!mMyDocumentsList.isGroupExpanded(0))
                mMyDocumentsList.expandGroup(0, false);
        }

        mMyAdapter.notifyDataSetChanged();
    }

    /**
     * Reports a file as read after it opens, but only when it has no read date yet, so reopening a
     * read file sends nothing.
     */
    private void setDocumentAsRead(GarleLiaFile file) {
        if(file == null)
            return;

        if(TextUtils.isEmpty(file.mReadDate))
            new SetDocumentAsRead(file.mId).executeWithFreshToken(this);
    }

    /**
     * Adapter for the user's own documents; it holds no data and reads mMyFolders and
     * mMyFolderFiles on each call, so every lookup re-checks bounds and answers null, 0 or an
     * empty list when positions are out of range.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mInflater;

        /**
         * Cached child-row views, stored in the row's tag so a recycled row skips the findViewById
         * calls.
         */
        private class ChildViewHolder {
            public BaseTextView mName;
            public ImageView mImage;
            public CheckBox mCheckBox;
            private ImageView mReadUnderstood;
        }

        private class HeaderViewHolder {
            public BaseTextView mTitle;
            public ImageView mToggleIndicator;
        }

        private MyExpandableListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Child lookup goes folder position, then folder name, then that folder's list; null when
         * any step is out of range.
         */
        @Override
        public GarleLiaFile getChild(int i, int i1) {
            if(mMyFolders.size() <= i)
                return null;

            String selectedFolder = mMyFolders.get(i);

            if(!mMyFolderFiles.containsKey(selectedFolder))
                return null;

            ArrayList<GarleLiaFile> selectedFolderFiles = mMyFolderFiles.get(selectedFolder);

            if(selectedFolderFiles == null)
                return null;

            if(selectedFolderFiles.size() <= i1)
                return null;

            return selectedFolderFiles.get(i1);
        }

        /**
         * The file id serves as the child id; since hasStableIds is true, each file keeps its id
         * across redraws. Out-of-range positions give 0.
         */
        @Override
        public long getChildId(int i, int i1) {
            if(mMyFolders.size() <= i)
                return 0;

            String selectedFolder = mMyFolders.get(i);

            if(!mMyFolderFiles.containsKey(selectedFolder))
                return 0;

            ArrayList<GarleLiaFile> selectedFolderFiles = mMyFolderFiles.get(selectedFolder);

            if(selectedFolderFiles == null)
                return 0;

            if(selectedFolderFiles.size() <= i1)
                return 0;

            GarleLiaFile selectedRow = selectedFolderFiles.get(i1);
            return selectedRow.mId;
        }

        @Override
        public int getChildrenCount(int i) {
            if(mMyFolders.size() <= i)
                return 0;

            String selectedFolder = mMyFolders.get(i);

            if(!mMyFolderFiles.containsKey(selectedFolder))
                return 0;

            ArrayList<GarleLiaFile> selectedFolderFiles = mMyFolderFiles.get(selectedFolder);

            if(selectedFolderFiles == null)
                return 0;

            return selectedFolderFiles.size();
        }

        /**
         * Returns the stored folder list itself, not a copy, or a new empty list when the folder
         * is missing; getGroupView counts unread files from it.
         */
        public ArrayList<GarleLiaFile> getChildren(int i) {
            if(mMyFolders.size() <= i)
                return new ArrayList<>();

            String selectedFolder = mMyFolders.get(i);

            if(!mMyFolderFiles.containsKey(selectedFolder))
                return new ArrayList<>();

            ArrayList<GarleLiaFile> selectedFolderFiles = mMyFolderFiles.get(selectedFolder);

            if(selectedFolderFiles == null)
                return new ArrayList<>();

            return selectedFolderFiles;
        }

        /**
         * Builds or recycles a file row and refreshes every part of it from the file, since a
         * recycled row still shows its previous file.
         */
        @Override
        public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
            ChildViewHolder viewHolder;
            if(view == null) {
                view = mInflater.inflate(R.layout.documents_row, null);

                viewHolder = new ChildViewHolder();
                viewHolder.mName = view.findViewById(R.id.documents_row_name);
                viewHolder.mImage = view.findViewById(R.id.documents_row_image);
                viewHolder.mCheckBox = view.findViewById(R.id.documents_row_checkbox);
                viewHolder.mReadUnderstood = view.findViewById(R.id.documents_row_read_understood_img);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ChildViewHolder) view.getTag();
            }

            GarleLiaFile row = getChild(i, i1);

            // The read-understood icon shows only for files that need confirmation: a red
            // exclamation until an answer date exists, then a green check.
            viewHolder.mReadUnderstood.setVisibility(row.mNeedsConfirmation ? View.VISIBLE : View.GONE);

            if(TextUtils.isEmpty(row.mAnswerDate)) {
                viewHolder.mReadUnderstood.setImageResource(R.drawable.ic_file_exclamation);
                viewHolder.mReadUnderstood.setColorFilter(ContextCompat.getColor(FileArchiveActivity.this, R.color.v4_status_red));
            } else {
                viewHolder.mReadUnderstood.setImageResource(R.drawable.ic_file_check);
                viewHolder.mReadUnderstood.setColorFilter(ContextCompat.getColor(FileArchiveActivity.this, R.color.v4_status_green));
            }

            // In edit mode only unconfirmed files that need confirmation get a checkbox; the
            // others get INVISIBLE so names stay aligned, and outside edit mode the box is GONE.
            if(mEditState == EditState.EDIT)
                viewHolder.mCheckBox.setVisibility(row.mNeedsConfirmation && TextUtils.isEmpty(row.mAnswerDate) ? View.VISIBLE : View.INVISIBLE);
            else
                viewHolder.mCheckBox.setVisibility(View.GONE);

            // The old listener is removed before setChecked, otherwise restoring a recycled row's
            // check state would fire the listener of the row previously shown there and change the
            // selection.
            viewHolder.mCheckBox.setOnCheckedChangeListener(null);
            viewHolder.mCheckBox.setChecked(mSelectedRows.contains(row));
            // Removing first and adding only when checked keeps each row at most once in the
            // selection.
            viewHolder.mCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> {
                mSelectedRows.remove(row);

                if(checked)
                    mSelectedRows.add(row);

                notifyDataSetChanged();
            });

            viewHolder.mName.setText(row.mName);
            // Files without a read date are shown bold.
            viewHolder.mName.setTypeface(null, TextUtils.isEmpty(row.mReadDate) ? Typeface.BOLD : Typeface.NORMAL);
            viewHolder.mImage.setImageDrawable(FilesUtil.getFileImage(FileArchiveActivity.this, row.mFileType));

            return view;
        }

        @Override
        public String getGroup(int i) {
            if(mMyFolders.size() <= i)
                return "";

            return mMyFolders.get(i);
        }

        @Override
        public int getGroupCount() {
            return mMyFolders.size();
        }

        /**
         * The group position is the group id, so ids shift when folders are regrouped.
         */
        @Override
        public long getGroupId(int i) {
            return i;
        }

        /**
         * Folder header: the arrow follows the list's expanded state and the title carries the
         * unread count. For example, a folder with five files, two of them without a read date,
         * shows "Name (2)"; with none unread it shows only the name.
         */
        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            HeaderViewHolder viewHolder;
            if(view == null) {
                view = mInflater.inflate(R.layout.folders_header, null);

                viewHolder = new HeaderViewHolder();
                viewHolder.mTitle = view.findViewById(R.id.folders_header_text);
                viewHolder.mToggleIndicator = view.findViewById(R.id.folders_header_expand_indicator);

                view.setTag(viewHolder);
            } else {
                viewHolder = (HeaderViewHolder) view.getTag();
            }

            viewHolder.mToggleIndicator.setImageResource(mMyDocumentsList.isGroupExpanded(i) ? R.drawable.expand_arrow_up : R.drawable.expand_arrow_down);

            int unreadCount = 0;

            for(GarleLiaFile row : getChildren(i))
                if(TextUtils.isEmpty(row.mReadDate))
                    unreadCount++;

            if(unreadCount == 0)
                viewHolder.mTitle.setText(getGroup(i));
            else
                viewHolder.mTitle.setText(getGroup(i) + " (" + unreadCount + ")");

            return view;
        }

        @Override
        public boolean hasStableIds() {
            // Child ids are file ids and stay fixed for each file, which lets the list keep its
            // expanded groups across data changes.
            return true;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }

    /**
     * Adapter for the general tab, reading mGeneralFolders and mGeneralFolderFiles with the same
     * bounds checks and row rules as the user's-documents adapter.
     */
    public class GeneralExpandableListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mInflater;

        private class ChildViewHolder {
            public BaseTextView mName;
            public ImageView mImage;
            public CheckBox mCheckBox;
            private ImageView mReadUnderstood;
        }

        private class HeaderViewHolder {
            public BaseTextView mTitle;
            public ImageView mToggleIndicator;
        }

        private GeneralExpandableListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Null when the group or child position no longer exists in the general folder data.
         */
        @Override
        public GarleLiaFile getChild(int i, int i1) {
            if(mGeneralFolders.size() <= i)
                return null;

            String selectedFolder = mGeneralFolders.get(i);

            if(!mGeneralFolderFiles.containsKey(selectedFolder))
                return null;

            ArrayList<GarleLiaFile> selectedFolderFiles = mGeneralFolderFiles.get(selectedFolder);

            if(selectedFolderFiles == null)
                return null;

            if(selectedFolderFiles.size() <= i1)
                return null;

            return selectedFolderFiles.get(i1);
        }

        /**
         * Falls back to 0 when the position is out of range; otherwise the file id.
         */
        @Override
        public long getChildId(int i, int i1) {
            if(mGeneralFolders.size() <= i)
                return 0;

            String selectedFolder = mGeneralFolders.get(i);

            if(!mGeneralFolderFiles.containsKey(selectedFolder))
                return 0;

            ArrayList<GarleLiaFile> selectedFolderFiles = mGeneralFolderFiles.get(selectedFolder);

            if(selectedFolderFiles == null)
                return 0;

            if(selectedFolderFiles.size() <= i1)
                return 0;

            GarleLiaFile selectedRow = selectedFolderFiles.get(i1);
            return selectedRow.mId;
        }

        @Override
        public int getChildrenCount(int i) {
            if(mGeneralFolders.size() <= i)
                return 0;

            String selectedFolder = mGeneralFolders.get(i);

            if(!mGeneralFolderFiles.containsKey(selectedFolder))
                return 0;

            ArrayList<GarleLiaFile> selectedFolderFiles = mGeneralFolderFiles.get(selectedFolder);

            if(selectedFolderFiles == null)
                return 0;

            return selectedFolderFiles.size();
        }

        /**
         * Same shared-list return as the other adapter; used here for the header's unread count.
         */
        public ArrayList<GarleLiaFile> getChildren(int i) {
            if(mGeneralFolders.size() <= i)
                return new ArrayList<>();

            String selectedFolder = mGeneralFolders.get(i);

            if(!mGeneralFolderFiles.containsKey(selectedFolder))
                return new ArrayList<>();

            ArrayList<GarleLiaFile> selectedFolderFiles = mGeneralFolderFiles.get(selectedFolder);

            if(selectedFolderFiles == null)
                return new ArrayList<>();

            return selectedFolderFiles;
        }

        @Override
        public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
            ChildViewHolder viewHolder;
            if(view == null) {
                view = mInflater.inflate(R.layout.documents_row, null);

                viewHolder = new ChildViewHolder();
                viewHolder.mName = view.findViewById(R.id.documents_row_name);
                viewHolder.mImage = view.findViewById(R.id.documents_row_image);
                viewHolder.mCheckBox = view.findViewById(R.id.documents_row_checkbox);
                viewHolder.mReadUnderstood = view.findViewById(R.id.documents_row_read_understood_img);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ChildViewHolder) view.getTag();
            }

            // Row state comes from the file at this position, refreshed on each bind because views
            // are recycled.
            GarleLiaFile row = getChild(i, i1);

            viewHolder.mReadUnderstood.setVisibility(row.mNeedsConfirmation ? View.VISIBLE : View.GONE);

            if(TextUtils.isEmpty(row.mAnswerDate)) {
                viewHolder.mReadUnderstood.setImageResource(R.drawable.ic_file_exclamation);
                viewHolder.mReadUnderstood.setColorFilter(ContextCompat.getColor(FileArchiveActivity.this, R.color.v4_status_red));
            } else {
                viewHolder.mReadUnderstood.setImageResource(R.drawable.ic_file_check);
                viewHolder.mReadUnderstood.setColorFilter(ContextCompat.getColor(FileArchiveActivity.this, R.color.v4_status_green));
            }

            if(mEditState == EditState.EDIT)
                viewHolder.mCheckBox.setVisibility(row.mNeedsConfirmation && TextUtils.isEmpty(row.mAnswerDate) ? View.VISIBLE : View.INVISIBLE);
            else
                viewHolder.mCheckBox.setVisibility(View.GONE);

            // Detach before restoring the check state so recycling does not alter mSelectedRows.
            viewHolder.mCheckBox.setOnCheckedChangeListener(null);
            viewHolder.mCheckBox.setChecked(mSelectedRows.contains(row));
            viewHolder.mCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> {
                mSelectedRows.remove(row);

                if(checked)
                    mSelectedRows.add(row);

                notifyDataSetChanged();
            });

            viewHolder.mName.setText(row.mName);
            viewHolder.mName.setTypeface(null, TextUtils.isEmpty(row.mReadDate) ? Typeface.BOLD : Typeface.NORMAL);
            viewHolder.mImage.setImageDrawable(FilesUtil.getFileImage(FileArchiveActivity.this, row.mFileType));

            return view;
        }

        @Override
        public String getGroup(int i) {
            if(mGeneralFolders.size() <= i)
                return "";

            return mGeneralFolders.get(i);
        }

        @Override
        public int getGroupCount() {
            return mGeneralFolders.size();
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            HeaderViewHolder viewHolder;
            if(view == null) {
                view = mInflater.inflate(R.layout.folders_header, null);

                viewHolder = new HeaderViewHolder();
                viewHolder.mTitle = view.findViewById(R.id.folders_header_text);
                viewHolder.mToggleIndicator = view.findViewById(R.id.folders_header_expand_indicator);

                view.setTag(viewHolder);
            } else {
                viewHolder = (HeaderViewHolder) view.getTag();
            }

            // Arrow state is read from the general list view, the one this adapter is set on.
            viewHolder.mToggleIndicator.setImageResource(mDocumentsList.isGroupExpanded(i) ? R.drawable.expand_arrow_up : R.drawable.expand_arrow_down);

            int unreadCount = 0;

            // Unread means no read date; the count updates once SetDocumentAsRead stamps a date
            // and regroups.
            for(GarleLiaFile row : getChildren(i))
                if(TextUtils.isEmpty(row.mReadDate))
                    unreadCount++;

            if(unreadCount == 0)
                viewHolder.mTitle.setText(getGroup(i));
            else
                viewHolder.mTitle.setText(getGroup(i) + " (" + unreadCount + ")");

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }

    /**
     * Confirms one file as read and understood (the final true argument) behind a progress dialog,
     * then continues the selection chain.
     */
    private class SetDocumentReadUnderstood extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;
        private GarleLiaFile mFile;

        public SetDocumentReadUnderstood(GarleLiaFile file) {
            mFile = file;
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(FileArchiveActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... param) {
            NetCom netcom =  new NetCom(FileArchiveActivity.this);
            // Runs on a background thread and reads the logged-in user from the shared Data
            // instance.
            return netcom.setDocumentRead(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mFile.mId, true);
        }

        @Override
        protected void onPostExecute(NetComResponse result) {
            // If the activity is gone the result is dropped before touching the dialog or views.
            if (mDestroyed)
                return;

            mProgress.dismiss();

            // On success the answer date is stamped locally with today's date, so the icon turns
            // green and the checkbox hides without a reload; then the next selected file is sent.
            if(result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mFile.mAnswerDate = DateUtil.dateFromCurrentDate(FileArchiveActivity.this);

                mGeneralAdapter.notifyDataSetChanged();
                mMyAdapter.notifyDataSetChanged();

                setSelectedDocumentsReadUnderstood();
            } else if(result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG ).show();
            } else if(result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(FileArchiveActivity.this);
            } else if(!result.mResponseText.equals("")) {
                Toast.makeText(getChildContext(), result.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getChildContext(), R.string.filearchive_getfilesfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reports a file as read (the final false argument) silently, with no dialog, after it was
     * opened.
     */
    private class SetDocumentAsRead extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private int mDocumentId;

        public SetDocumentAsRead(int documentId) {
            mDocumentId = documentId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected NetComResponse doInBackground(Integer... param) {
            NetCom netcom =  new NetCom(FileArchiveActivity.this);
            return netcom.setDocumentRead(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mDocumentId, false);
        }

        @Override
        protected void onPostExecute(NetComResponse result) {
            // Also skips the update while the activity is finishing, since regrouping would redraw
            // lists about to close.
            if (mDestroyed || isFinishing())
                return;

            if(result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // On success the stored module counter is cleared through SharedPrefsUtil.
                SharedPrefsUtil.clearModuleCounter(FileArchiveActivity.this, false);

                // Stamps today's date on the first unread match in the user's documents and
                // regroups that tab so bold text and unread counts update.
                if(mMyFiles != null) {
                    for(int i = 0; i < mMyFiles.size(); i++) {
                        GarleLiaFile file = mMyFiles.get(i);

                        if(file.mId == mDocumentId && TextUtils.isEmpty(file.mReadDate)) {
                            file.mReadDate = DateUtil.dateFromCurrentDate(FileArchiveActivity.this);
                            updateMyFiles(mMyFiles);
                            break;
                        }
                    }
                }

                // The general tab is checked too, so a file listed in both tabs is updated in
                // each; the method ends after the first match here.
                if(mGeneralFiles != null) {
                    for(int i = 0; i < mGeneralFiles.size(); i++) {
                        GarleLiaFile file = mGeneralFiles.get(i);

                        if(file.mId == mDocumentId && TextUtils.isEmpty(file.mReadDate)) {
                            file.mReadDate = DateUtil.dateFromCurrentDate(FileArchiveActivity.this);
                            updateGeneralFiles(mGeneralFiles);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the general archive list and hands it to updateGeneralFiles, which turns a null
     * object into an empty tab.
     */
    private class doGetArchivedFiles extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(FileArchiveActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... param) {
            NetCom netcom = new NetCom(FileArchiveActivity.this);
            return netcom.getArchivedFiles(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse result) {
            // Returning early when destroyed also skips dismissing the dialog.
            if (mDestroyed)
                return;

            mProgress.dismiss();

            // The response object holds the file list on success; any other outcome leaves the
            // current groups unchanged.
            if(result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                @SuppressWarnings("unchecked")
                Vector<GarleLiaFile> files = (Vector<GarleLiaFile>) result.mResponseObject;

                updateGeneralFiles(files);
            } else if(result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG ).show();
            } else if(result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(FileArchiveActivity.this);
            } else if(!result.mResponseText.equals("")) {
                Toast.makeText(getChildContext(), result.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getChildContext(), R.string.filearchive_getfilesfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the user's own documents and regroups them with updateMyFiles; error handling
     * matches the general fetch.
     */
    private class doGetMyDocuments extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(FileArchiveActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... param) {
            NetCom netcom = new NetCom(FileArchiveActivity.this);
            return netcom.getMyDocuments(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed)
                return;

            mProgress.dismiss();

            if(result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                @SuppressWarnings("unchecked")
                Vector<GarleLiaFile> files = (Vector<GarleLiaFile>) result.mResponseObject;

                updateMyFiles(files);
            } else if(result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG ).show();
            } else if(result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(FileArchiveActivity.this);
            } else if(!result.mResponseText.equals("")) {
                Toast.makeText(getChildContext(), result.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getChildContext(), R.string.filearchive_getfilesfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Downloads the file whose id is in mSelectedFileId, then opens it, behind a progress dialog
     * with a message.
     */
    private class doGetArchivedFile extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(FileArchiveActivity.this, getString(R.string.filearchive_getfiles), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... param) {
            NetCom netcom = new NetCom(FileArchiveActivity.this);
            return netcom.getArchivedFile(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mSelectedFileId);
        }

        @Override
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed)
                return;

            mProgress.dismiss();

            if(result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                @SuppressWarnings("unchecked")
                Vector<GarleLiaFile> file = (Vector<GarleLiaFile>) result.mResponseObject;

                //Open file after download
                final GarleLiaFile selectedFile = file.elementAt(0);

                // Opening with the file's path and type; on success the file is reported as read
                // and the flags are set that the next onResume checks.
                FilesUtil.openFile(FileArchiveActivity.this, new FilesUtil.FileUtilsListener() {
                    @Override
                    public void success(boolean fileOpenedOutsideApp) {
                        setDocumentAsRead(selectedFile);

                        mOpenedFile = true;
                        mOpenedFileExternally = fileOpenedOutsideApp;
                    }

                    @Override
                    public void error(String message) {
                        // Open errors are shown briefly; a cancelled open changes nothing.
                        Toast.makeText(FileArchiveActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void cancelled() {

                    }
                }, selectedFile.mPath, selectedFile.mFileType, getString(R.string.filearchive_title));
            } else if(result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG ).show();
            } else if(result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(FileArchiveActivity.this);
            } else if(!result.mResponseText.equals("")) {
                Toast.makeText(getChildContext(), result.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getChildContext(), R.string.filearchive_getfilesfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The single toolbar item switches between the two edit states; any unknown state falls back
     * to NONE.
     */
    private class ToolBarMenuListener implements GarleLiaActivity.OnToolbarMenuItemClickListener {
        @Override
        public void onToolbarMenuItemClick(ToolbarMenuItem menuItem) {
            if(menuItem.getItemId() == TOOLBARMENUITEM_EDIT) {
                switch (mEditState) {
                    case EDIT:
                        updateEditState(EditState.NONE);
                        break;
                    case NONE:
                        updateEditState(EditState.EDIT);
                        break;
                    default:
                        updateEditState(EditState.NONE);
                        break;
                }
            }
        }
    }
}
