/*
 * Shows the signed-in user's information items in three tabs, fed by the unread, company and
 * system requests. Each tab has its own flat list, folder-name list, folder-to-items map,
 * expandable list view and adapter. Selecting a tab empties that tab's containers and starts a
 * background fetch. On success, updateInformation groups the items by folder and hands the folder
 * list and map to the tab's adapter, which keeps those same instances. Tapping a row opens a
 * native or Flutter details page chosen by the item's type, and sets mOpenedDetailsPage so the
 * next onResume merges the returned item instead of reloading. onResume also consumes pending push
 * ids to jump straight to a details page.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.DataFlutter;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Information;
import se.peldalor.android.objects.LiveDevUtil;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_Tabs;

/**
 * Every tab-specific field exists three times, once per tab id. The methods below pick the right
 * set by switching on TAB_NEW_INFO, TAB_COMPANY_INFO or TAB_SYS_INFO, so a new tab needs its own
 * set of fields and a case in each switch.
 */
public class InformationActivity extends GarleLiaActivity {

    //Used to store inforamtion
    private ArrayList<Information> mNewInformations;
    private ArrayList<Information> mCompanyInformations;
    private ArrayList<Information> mSysInformations;
    /**
     * Per tab, the folder list gives the group order and this map gives each group's rows.
     * updateInformation passes these instances to the tab's adapter, so the child-click listeners
     * and the adapter index the same data once an update has run.
     */
    private HashMap<String, ArrayList<Information>> mNewInfoFolderInfos;
    private HashMap<String, ArrayList<Information>> mCompanyInfoFolderInfos;
    private HashMap<String, ArrayList<Information>> mSysInfoFolderInfos;
    private ArrayList<String> mNewInfoFolders;
    private ArrayList<String> mCompanyInfoFolders;
    private ArrayList<String> mSysInfoFolders;
    private ExpandableListView mNewInfoList;
    private ExpandableListView mCompanyInfoList;
    private ExpandableListView mSysInfoList;
    private RelativeLayout mListViews;
    private ExpandableListAdapter mNewInfoAdapter;
    private ExpandableListAdapter mCompanyInfoAdapter;
    private ExpandableListAdapter mSysInfoAdapter;

    private v4_Tabs mTabs;

    /**
     * Request code passed to startActivityForResult for the native details page and matched in
     * onActivityResult.
     */
    private final int REQUEST_CODE_INFORMATION_DETAILS = 100;
    /**
     * Tab ids handed to v4_Tabs and switched on throughout. Any other id makes getInformations and
     * updateInformation do nothing.
     */
    private final int TAB_NEW_INFO = 1;
    private final int TAB_COMPANY_INFO = 2;
    private final int TAB_SYS_INFO = 3;

    /**
     * Last row the user tapped. It is saved into the instance-state bundle and restored in
     * onCreate.
     */
    private Information mSelectedInformation;
    /**
     * True from the moment a row tap opens a details page until the end of the next onResume.
     * While it is set, that resume merges a returned item instead of wiping and reloading the
     * lists.
     */
    private boolean mOpenedDetailsPage;

    // ----------------------------------------------------------
    // Overrides
    // ----------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_information);

        this.setChildContext(this);

        super.setToolbarTitle(this.getString(R.string.information_title));
        super.showLeftMenuIcon();

        // Without a user, the activity shows the splash screen and returns before any list or tab
        // field is built. mTabs stays null, which is what makes onResume return early.
        if (Data.getInstance().mUser == null) {
            Utility.showSplashScreen(this);
            return;
        }

        this.mOpenedDetailsPage = false;

        //Used to store inforamtion
        this.mNewInformations = new ArrayList<>();
        this.mNewInfoFolders = new ArrayList<>();
        this.mNewInfoFolderInfos = new HashMap<>();
        this.mSysInformations = new ArrayList<>();
        this.mSysInfoFolders = new ArrayList<>();
        this.mSysInfoFolderInfos = new HashMap<>();
        this.mCompanyInformations = new ArrayList<>();
        this.mCompanyInfoFolders = new ArrayList<>();
        this.mCompanyInfoFolderInfos = new HashMap<>();

        // Restores the tapped item after recreation. Any exception, such as a failed cast of the
        // serializable, leaves no selection instead of crashing onCreate.
        try {
            if (savedInstanceState != null)
                this.mSelectedInformation = savedInstanceState.containsKey("SelectedInformation") ? (Information) savedInstanceState.getSerializable("SelectedInformation") : null;
            else
                this.mSelectedInformation = null;
        } catch (Exception ex) {
            this.mSelectedInformation = null;
        }

        this.mListViews = findViewById(R.id.information_listviews);
        this.mTabs = findViewById(R.id.information_tabs);

        // The list views are created in code rather than in the layout. The default divider and
        // group indicator are removed because getGroupView draws its own expand arrow.
        this.mNewInfoAdapter = new ExpandableListAdapter(this);
        this.mNewInfoList = new ExpandableListView(this);
        this.mNewInfoList.setDivider(null);
        this.mNewInfoList.setGroupIndicator(null);
        this.mNewInfoList.setAdapter(this.mNewInfoAdapter);

        this.mSysInfoAdapter = new ExpandableListAdapter(this);
        this.mSysInfoList = new ExpandableListView(this);
        this.mSysInfoList.setDivider(null);
        this.mSysInfoList.setGroupIndicator(null);
        this.mSysInfoList.setAdapter(this.mSysInfoAdapter);

        this.mCompanyInfoAdapter = new ExpandableListAdapter(this);
        this.mCompanyInfoList = new ExpandableListView(this);
        this.mCompanyInfoList.setDivider(null);
        this.mCompanyInfoList.setGroupIndicator(null);
        this.mCompanyInfoList.setAdapter(this.mCompanyInfoAdapter);

        // All three lists are stacked in the same RelativeLayout and overlap. The tab callback in
        // onResume sets visibility so only the selected tab's list shows.
        this.mListViews.addView(this.mNewInfoList);
        this.mListViews.addView(this.mCompanyInfoList);
        this.mListViews.addView(this.mSysInfoList);

        // Looks up the tapped row through the activity's folder list and map rather than the
        // adapter. Any position past the end, or a folder with no entry, returns false and leaves
        // the click unhandled; returning true consumes it.
        this.mNewInfoList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            if (mNewInfoFolders.size() <= groupPosition)
                return false;

            String group = mNewInfoFolders.get(groupPosition);

            if (!mNewInfoFolderInfos.containsKey(group))
                return false;

            ArrayList<Information> children = mNewInfoFolderInfos.get(group);

            if (children == null || children.size() <= childPosition)
                return false;

            InformationActivity.this.mSelectedInformation = children.get(childPosition);

            goToInformationDetails(mSelectedInformation);

            return true;
        });

        // Same bounds-checked lookup as the first tab, against the company containers.
        this.mCompanyInfoList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            if (mCompanyInfoFolders.size() <= groupPosition)
                return false;

            String group = mCompanyInfoFolders.get(groupPosition);

            if (!mCompanyInfoFolderInfos.containsKey(group))
                return false;

            ArrayList<Information> children = mCompanyInfoFolderInfos.get(group);

            if (children == null || children.size() <= childPosition)
                return false;

            InformationActivity.this.mSelectedInformation = children.get(childPosition);

            goToInformationDetails(mSelectedInformation);

            return true;
        });

        // Same bounds-checked lookup as the first tab, against the system containers.
        this.mSysInfoList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            if (mSysInfoFolders.size() <= groupPosition)
                return false;

            String group = mSysInfoFolders.get(groupPosition);

            if (!mSysInfoFolderInfos.containsKey(group))
                return false;

            ArrayList<Information> children = mSysInfoFolderInfos.get(group);

            if (children == null || children.size() <= childPosition)
                return false;

            InformationActivity.this.mSelectedInformation = children.get(childPosition);

            goToInformationDetails(mSelectedInformation);

            return true;
        });
    }

    /**
     * Only a non-null selection is written, which is why onCreate checks containsKey before
     * reading it back.
     */
    protected void onSaveInstanceState(Bundle outState) {
        if (this.mSelectedInformation != null)
            outState.putSerializable("SelectedInformation", this.mSelectedInformation);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // mTabs is null only when onCreate returned early for a missing user. In that case nothing
        // else in this method may run.
        if (this.mTabs == null)
            return;

        // An item waiting in DataFlutter is merged only when this resume follows a row tap. It is
        // cleared before the merge so it is applied once.
        Information presentedInformation = DataFlutter.getInstance().getInformation();

        if (this.mOpenedDetailsPage && presentedInformation != null) {
            DataFlutter.getInstance().setInformation(null);
            updateInformation(presentedInformation);
        }

        // A value of -1 means no pending push. If both ids are set, the company id wins and the
        // system id stays stored for a later resume. Each id is reset to -1 before navigating, so
        // it fires once. The native path uses startActivity, so onActivityResult never sees a
        // result from it. The return skips the list reload and leaves mOpenedDetailsPage
        // untouched.
        int pushCompInfoId = Utility.getPushCompInfoId(this);
        int pushSysInfoId = Utility.getPushSysInfoId(this);

        if (pushCompInfoId != -1) {
            Utility.setPushCompInfoId(this, -1);

            if (LiveDevUtil.showInformationDetailsInFlutter(this)) {
                HashMap<String, String> pageArgs = new HashMap<>();
                pageArgs.put("CompInformationId", String.valueOf(pushCompInfoId));

                goToFlutterRoute(this, Defines.FlutterRoute.INFORMATION_DETAILS, pageArgs, 0);
            } else {
                Intent intent = new Intent(this, InformationDetailsActivity.class);
                intent.putExtra("CompanyInformationId", pushCompInfoId);
                startActivity(intent);
            }

            return;
        } else if (pushSysInfoId != -1) {
            Utility.setPushSysInfoId(this, -1);

            if (LiveDevUtil.showInformationDetailsInFlutter(this)) {
                HashMap<String, String> pageArgs = new HashMap<>();
                pageArgs.put("SysInformationId", String.valueOf(pushSysInfoId));

                goToFlutterRoute(this, Defines.FlutterRoute.INFORMATION_DETAILS, pageArgs, 0);
            } else {
                Intent intent = new Intent(this, InformationDetailsActivity.class);
                intent.putExtra("SysInformationId", pushSysInfoId);
                startActivity(intent);
            }

            return;
        }

        // On a plain resume all nine containers are replaced with empty ones. The adapters keep
        // showing their previous collections until updateInformation hands them the new instances.
        if (!this.mOpenedDetailsPage) {
            this.mNewInfoFolders = new ArrayList<>();
            this.mNewInfoFolderInfos = new HashMap<>();
            this.mNewInformations = new ArrayList<>();

            this.mSysInfoFolders = new ArrayList<>();
            this.mSysInfoFolderInfos = new HashMap<>();
            this.mSysInformations = new ArrayList<>();

            this.mCompanyInfoFolders = new ArrayList<>();
            this.mCompanyInfoFolderInfos = new HashMap<>();
            this.mCompanyInformations = new ArrayList<>();
        }

        // The tabs are built only while no tab is selected, which is the first resume, and
        // TAB_NEW_INFO starts selected. On later plain resumes the else branch below re-applies
        // the current tab. A resume right after a row tap skips both, so the merged update stays
        // on screen.
        if (this.mTabs.getSelectedTabId() < 0) {
            ArrayList<v4_Tabs.Tab> tabs = new ArrayList<>();
            tabs.add(new v4_Tabs.Tab(this.getString(R.string.information_tab_new), TAB_NEW_INFO));
            tabs.add(new v4_Tabs.Tab(this.getString(R.string.information_tab_internal), TAB_COMPANY_INFO));
            tabs.add(new v4_Tabs.Tab(this.getString(R.string.information_tab_sys), TAB_SYS_INFO));

            this.mTabs.setup(selectedId -> {
                // All three lists are hidden first, so exactly one ends up visible after the
                // matching branch.
                mNewInfoList.setVisibility(View.INVISIBLE);
                mCompanyInfoList.setVisibility(View.INVISIBLE);
                mSysInfoList.setVisibility(View.INVISIBLE);

                if (selectedId == TAB_NEW_INFO) {
                    mNewInfoList.setVisibility(View.VISIBLE);
                    // The selected tab gets fresh empty containers. Calling updateInformation with
                    // the empty list hands them to the adapter, which clears the old rows. Because
                    // the folders were just emptied, the fetch that follows runs on every
                    // selection of this tab.
                    mNewInfoFolders = new ArrayList<>();
                    mNewInfoFolderInfos = new HashMap<>();
                    mNewInformations = new ArrayList<>();

                    updateInformation(mNewInformations, selectedId);

                    if (mNewInfoFolders == null || mNewInfoFolders.size() == 0)
                        getInformations(selectedId);
                } else if (selectedId == TAB_COMPANY_INFO) {
                    // Same reset-then-fetch sequence as the first tab, for the company containers.
                    mCompanyInfoList.setVisibility(View.VISIBLE);
                    mCompanyInfoFolders = new ArrayList<>();
                    mCompanyInfoFolderInfos = new HashMap<>();
                    mCompanyInformations = new ArrayList<>();

                    updateInformation(mCompanyInformations, selectedId);

                    if (mCompanyInfoFolders == null || mCompanyInfoFolders.size() == 0)
                        getInformations(selectedId);
                } else if (selectedId == TAB_SYS_INFO) {
                    // Same reset-then-fetch sequence as the first tab, for the system containers.
                    mSysInfoList.setVisibility(View.VISIBLE);
                    mSysInfoFolders = new ArrayList<>();
                    mSysInfoFolderInfos = new HashMap<>();
                    mSysInformations = new ArrayList<>();

                    updateInformation(mSysInformations, selectedId);

                    if (mSysInfoFolders == null || mSysInfoFolders.size() == 0)
                        getInformations(selectedId);
                }
            }, tabs, TAB_NEW_INFO);

        } else
        if (!this.mOpenedDetailsPage)
            this.mTabs.setSelectedTabId(this.mTabs.getSelectedTabId());

        // The flag is cleared on every resume that reaches this line. Only the resume directly
        // after a row tap counts as a return from details; the push-id paths return before
        // reaching here.
        this.mOpenedDetailsPage = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // ----------------------------------------------------------
    // Instance methods
    // ----------------------------------------------------------

    private void goToInformationDetails(Information information) {
        // Type 1 opens the page by company id and type 2 by system id. Any other type does nothing
        // and leaves mOpenedDetailsPage false. LiveDevUtil decides between the Flutter route and
        // the native activity. The flag is set before navigating so it is already true when
        // onActivityResult and onResume run on return.
        if (information.mType == 1) {
            if (LiveDevUtil.showInformationDetailsInFlutter(this)) {
                HashMap<String, String> pageArgs = new HashMap<>();
                pageArgs.put("CompInformationId", String.valueOf(information.mId));

                this.mOpenedDetailsPage = true;

                goToFlutterRoute(this, Defines.FlutterRoute.INFORMATION_DETAILS, pageArgs, 0);
            } else {
                Intent intent = new Intent(this, InformationDetailsActivity.class);
                intent.putExtra("CompanyInformationId", information.mId);

                this.mOpenedDetailsPage = true;
                // The native page is started for a result so onActivityResult can merge the item
                // it sends back. The Flutter path relies on DataFlutter being read in onResume
                // instead.
                this.startActivityForResult(intent, REQUEST_CODE_INFORMATION_DETAILS);
            }
        } else
        if (information.mType == 2) {
            if (LiveDevUtil.showInformationDetailsInFlutter(this)) {
                HashMap<String, String> pageArgs = new HashMap<>();
                pageArgs.put("SysInformationId", String.valueOf(information.mId));

                this.mOpenedDetailsPage = true;

                goToFlutterRoute(this, Defines.FlutterRoute.INFORMATION_DETAILS, pageArgs, 0);
            } else {
                Intent intent = new Intent(this, InformationDetailsActivity.class);
                intent.putExtra("SysInformationId", information.mId);

                this.mOpenedDetailsPage = true;
                this.startActivityForResult(intent, REQUEST_CODE_INFORMATION_DETAILS);
            }
        }
    }

    /**
     * Maps a tab id to its fetch task. Unknown ids start nothing. The empty Integer array is only
     * the task's parameter list, and doInBackground does not read it.
     */
    private void getInformations(int selectedTabId) {
        switch (selectedTabId) {
            case TAB_NEW_INFO:
                new GetUnreadInformations().executeWithFreshToken(this, new Integer[0]);
                break;

            case TAB_COMPANY_INFO:
                new GetCompanyInformations().executeWithFreshToken(this, new Integer[0]);
                break;

            case TAB_SYS_INFO:
                new GetSysInformations().executeWithFreshToken(this, new Integer[0]);
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds a tab's grouping from a flat list. Example: folders "IT", null, "Sales", "IT" give
     * the group order IT, Sales, others-label. The map then holds IT with two items, Sales with
     * one and others-label with one. Only the others check ignores case, so "it" and "IT" would
     * become two separate groups.
     */
    private void updateInformation(ArrayList<Information> informations, int selectedTabId) {
        if (selectedTabId != TAB_NEW_INFO && selectedTabId != TAB_COMPANY_INFO && selectedTabId != TAB_SYS_INFO)
            return;

        // Fields are read at call time. Replacing them just before the call, as the tab callback
        // does, makes this method fill and hand over the new instances.
        ExpandableListAdapter adapter = null;
        ArrayList<String> folders = null;
        HashMap<String, ArrayList<Information>> folderInfos = null;
        ExpandableListView infoList = null;

        switch (selectedTabId) {
            case TAB_NEW_INFO:
                adapter = this.mNewInfoAdapter;
                folders = this.mNewInfoFolders;
                folderInfos = this.mNewInfoFolderInfos;
                infoList = this.mNewInfoList;
                break;

            case TAB_COMPANY_INFO:
                adapter = this.mCompanyInfoAdapter;
                folders = this.mCompanyInfoFolders;
                folderInfos = this.mCompanyInfoFolderInfos;
                infoList = this.mCompanyInfoList;
                break;

            case TAB_SYS_INFO:
                adapter = this.mSysInfoAdapter;
                folders = this.mSysInfoFolders;
                folderInfos = this.mSysInfoFolderInfos;
                infoList = this.mSysInfoList;
                break;
        }

        if (adapter == null || folders == null || folderInfos == null || infoList == null)
            return;

        // A null list is treated as empty, so the tab ends up with no groups.
        if (informations == null)
            informations = new ArrayList<>();

        // The collections are cleared in place rather than replaced, because the adapter may
        // already hold these same instances and must stay in step with them.
        folders.clear();
        folderInfos.clear();

        final String OTHERS_FOLDER_NAME = this.getString(R.string.filearchive_folder_others);
        boolean unclassified = false;

        for (Information information : informations) {
            String folder;

            // TextUtils.isEmpty covers both null and "", so items without a folder go to the
            // others bucket.
            if (TextUtils.isEmpty(information.mFolder))
                folder = OTHERS_FOLDER_NAME;
            else
                folder = information.mFolder;

            // An empty folder and a folder whose name matches the "others" label
            // case-insensitively both land in the "others" bucket, which is held back from the
            // ordered list so it can be appended last. Its files are keyed by OTHERS_FOLDER_NAME,
            // the one name listed as a group.
            if (folder.toLowerCase().equals(OTHERS_FOLDER_NAME.toLowerCase())) {
                folder = OTHERS_FOLDER_NAME;
                unclassified = true;
            } else
            if (folders.contains(folder) == false)
                folders.add(folder);

            // Items are appended in input order, so rows inside a folder keep the server's order.
            ArrayList<Information> folderContent = null;

            if (folderInfos.containsKey(folder))
                folderContent = folderInfos.get(folder);

            if (folderContent == null)
                folderContent = new ArrayList<>();

            folderContent.add(information);
            folderInfos.put(folder, folderContent);
        }

        // The others group is added once, after every named folder, so it is always the last group
        // when present.
        if (unclassified)
            folders.add(OTHERS_FOLDER_NAME);

        // The adapter adopts these exact collections and notifies its list view to redraw.
        adapter.updateData(folderInfos, folders);

        // When there is exactly one group, it is expanded without animation so its rows show at
        // once. With zero or several groups, expansion is left to the user.
        if (folders.size() == 1 && !infoList.isGroupExpanded(0)) {
            infoList.expandGroup(0, false);
        }
    }

    /**
     * Merges one changed item into the lists that hold it, matching on both id and type. The
     * new-items list is searched for any type, then the company list for type 1 or the system list
     * for type 2. Only the first match in each list is replaced, and that tab is regrouped so bold
     * text and unread counts refresh. Example: item id 42 of type 1 comes back read and is
     * replaced in both the new and company lists, and each group header's count drops by one. A
     * null item or no match changes nothing.
     */
    private void updateInformation(Information updatedInformation) {
        if (updatedInformation == null)
            return;

        for (int i = 0; i < this.mNewInformations.size(); i++) {
            Information information = this.mNewInformations.get(i);

            if (information.mId == updatedInformation.mId && information.mType == updatedInformation.mType) {
                this.mNewInformations.set(i, updatedInformation);

                this.updateInformation(this.mNewInformations, TAB_NEW_INFO);

                break;
            }
        }

        if (updatedInformation.mType == 1) {
            for (int i = 0; i < this.mCompanyInformations.size(); i++) {
                Information information = this.mCompanyInformations.get(i);

                if (information.mId == updatedInformation.mId && information.mType == updatedInformation.mType) {
                    this.mCompanyInformations.set(i, updatedInformation);

                    this.updateInformation(this.mCompanyInformations, TAB_COMPANY_INFO);

                    break;
                }
            }
        } else
        if (updatedInformation.mType == 2) {
            for (int i = 0; i < this.mSysInformations.size(); i++) {
                Information information = this.mSysInformations.get(i);

                if (information.mId == updatedInformation.mId && information.mType == updatedInformation.mType) {
                    this.mSysInformations.set(i, updatedInformation);
                    this.updateInformation(this.mSysInformations, TAB_SYS_INFO);
                    break;
                }
            }
        }
    }

    /**
     * Android delivers this before onResume, while mOpenedDetailsPage is still true. The following
     * onResume therefore skips the container reset and keeps the merged item. Other request codes
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_INFORMATION_DETAILS:
                // A details page that finishes without result data, or without an "Information"
                // extra, leaves the lists as they are.
                if (data == null)
                    return;

                Bundle bundle = data.getExtras();

                Information returnedInformation = null;

                if (bundle != null && bundle.containsKey("Information"))
                    returnedInformation = (Information) bundle.getSerializable("Information");

                if (returnedInformation == null)
                    return;

                updateInformation(returnedInformation);
                break;
        }
    }

    // ----------------------------------------------------------
    // ----------------------------------------------------------

    private class GetUnreadInformations extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        /**
         * Dialog created and shown in onPreExecute and dismissed in onPostExecute, so it covers
         * the whole request.
         */
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            this.mProgress = Utility.createProgressDialog(InformationActivity.this, false, false);
            this.mProgress.show();
        }

        /**
         * Runs on a worker thread and reads the user's ids from the Data singleton. Without a
         * user, a new NetComResponse is returned and handled by onPostExecute like any other
         * result.
         */
        @Override
        protected NetComResponse doInBackground(Integer... arg0) {
            if (Data.getInstance().mUser != null) {
                NetCom netCom = new NetCom(InformationActivity.this);
                return netCom.getUnreadInformations(Data.getInstance().mUser.mUserId,
                        Data.getInstance().mUser.mRoleId,
                        Data.getInstance().mUser.mCompanyId);
            }
            return new NetComResponse();
        }

        @Override
        protected void onPostExecute(final NetComResponse result) {
            // Once the activity is flagged destroyed, all UI work is skipped, including dismissing
            // the dialog.
            if (InformationActivity.this.mDestroyed) return;

            this.mProgress.dismiss();

            // On success the flat list is replaced with the response object through an unchecked
            // cast, then regrouped. This flat list is what the single-item merge searches later.
            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mNewInformations = (ArrayList<Information>) result.mResponseObject;
                updateInformation(mNewInformations, TAB_NEW_INFO);
            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(InformationActivity.this);
            } else {
                if (!result.mResponseText.equals(""))
                    Toast.makeText(InformationActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(InformationActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class GetCompanyInformations extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        /**
         * Same flow as the unread fetch, but it calls getCompanyInformations and fills the company
         * tab.
         */
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            this.mProgress = Utility.createProgressDialog(InformationActivity.this, false, false);
            this.mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0) {
            if (Data.getInstance().mUser != null) {
                NetCom netCom = new NetCom(InformationActivity.this);
                return netCom.getCompanyInformations(Data.getInstance().mUser.mUserId,
                        Data.getInstance().mUser.mRoleId,
                        Data.getInstance().mUser.mCompanyId);
            }
            return new NetComResponse();
        }

        @Override
        protected void onPostExecute(final NetComResponse result) {
            if (InformationActivity.this.mDestroyed) return;

            this.mProgress.dismiss();

            // On success the company flat list is replaced and the company tab regrouped. Other
            // outcomes get the same handling as the unread fetch.
            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mCompanyInformations = (ArrayList<Information>) result.mResponseObject;
                updateInformation(mCompanyInformations, TAB_COMPANY_INFO);
            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(InformationActivity.this);
            } else {
                if (!result.mResponseText.equals(""))
                    Toast.makeText(InformationActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(InformationActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class GetSysInformations extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        /**
         * Same flow as the unread fetch, but it calls getSysInformations and fills the system tab.
         */
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            this.mProgress = Utility.createProgressDialog(InformationActivity.this, false, false);
            this.mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0) {
            if (Data.getInstance().mUser != null) {
                NetCom netCom = new NetCom(InformationActivity.this);
                return netCom.getSysInformations(Data.getInstance().mUser.mUserId,
                        Data.getInstance().mUser.mRoleId,
                        Data.getInstance().mUser.mCompanyId);
            }
            return new NetComResponse();
        }

        @Override
        protected void onPostExecute(final NetComResponse result) {
            if (InformationActivity.this.mDestroyed) return;

            this.mProgress.dismiss();

            // On success the system flat list is replaced and the system tab regrouped. Other
            // outcomes get the same handling as the unread fetch.
            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mSysInformations = (ArrayList<Information>) result.mResponseObject;
                updateInformation(mSysInformations, TAB_SYS_INFO);
            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(InformationActivity.this);
            } else {
                if (!result.mResponseText.equals(""))
                    Toast.makeText(InformationActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(InformationActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Serves a two-level list in which the folder list gives the group order and the map gives
     * each group's rows. It keeps no copy; updateData adopts the caller's instances, so it always
     * reflects whatever the activity last grouped.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mInflater;
        private HashMap<String, ArrayList<Information>> mFolderInfos;//Map<Folder, Children>
        private ArrayList<String> mFolders;

        /**
         * Starts with empty collections, so counts are zero and nothing draws before the first
         * updateData.
         */
        private ExpandableListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            this.mFolderInfos = new HashMap<>();
            this.mFolders = new ArrayList<>();
        }

        /**
         * notifyDataSetChanged makes the list view query counts and views again against the new
         * collections.
         */
        private void updateData(HashMap<String, ArrayList<Information>> folderInfos, ArrayList<String> folders) {
            this.mFolderInfos = folderInfos;
            this.mFolders = folders;

            notifyDataSetChanged();
        }

        @Override
        public Information getChild(int groupPosition, int childPosition) {
            if (this.mFolders.size() <= groupPosition)
                return null;

            String group = this.mFolders.get(groupPosition);

            if (!this.mFolderInfos.containsKey(group))
                return null;

            ArrayList<Information> children = this.mFolderInfos.get(group);

            if (children == null)
                return null;

            if (children.size() <= childPosition)
                return null;

            return children.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            if (this.mFolders.size() <= groupPosition)
                return 0;

            String group = this.mFolders.get(groupPosition);

            if (!this.mFolderInfos.containsKey(group))
                return 0;

            ArrayList<Information> children = this.mFolderInfos.get(group);

            if (children == null)
                return 0;

            if (children.size() <= childPosition)
                return 0;

            return children.get(childPosition).mId;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (this.mFolders.size() <= groupPosition)
                return 0;

            String group = this.mFolders.get(groupPosition);

            if (!this.mFolderInfos.containsKey(group))
                return 0;

            ArrayList<Information> children = this.mFolderInfos.get(group);

            if (children == null)
                return 0;

            return children.size();
        }

        /**
         * Returns the live list held in the map when present, otherwise a new empty one.
         * getGroupView uses it to count unread rows.
         */
        public ArrayList<Information> getChildren(int groupPosition) {
            if (this.mFolders.size() <= groupPosition)
                return new ArrayList<>();

            String group = this.mFolders.get(groupPosition);

            if (!this.mFolderInfos.containsKey(group))
                return new ArrayList<>();

            ArrayList<Information> children = this.mFolderInfos.get(group);

            if (children == null)
                return new ArrayList<>();

            return children;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.information_row, null);

                holder = new ChildViewHolder();
                holder.mText = convertView.findViewById(R.id.information_row_text);
                holder.mImage = convertView.findViewById(R.id.information_row_image);

                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // reset
            holder.mText.setText("");
            holder.mImage.setImageBitmap(null);

            // Because of the reset above, a null child leaves a blank row rather than the recycled
            // row's previous title and icon.
            Information information = this.getChild(groupPosition, childPosition);

            if (information != null) {
                holder.mText.setText(information.mTitle);

                // Severity 1, 2 and 3 each map to their own icon. Any other value shows no icon.
                switch (information.mSeverity) {
                    case 1:
                        holder.mImage.setImageResource(R.drawable.info_circle_green);
                        break;

                    case 2:
                        holder.mImage.setImageResource(R.drawable.exclamation_circle_orange);
                        break;

                    case 3:
                        holder.mImage.setImageResource(R.drawable.exclamation_triangle_red);
                        break;

                    default:
                        holder.mImage.setImageBitmap(null);
                        break;
                }

                // A null or empty read date marks the row as unread and draws it bold. This is the
                // same test the group header uses for its unread count.
                if (TextUtils.isEmpty(information.mReadDate))
                    holder.mText.setTypeface(null, Typeface.BOLD);
                else
                    holder.mText.setTypeface(null, Typeface.NORMAL);
            }

            return convertView;
        }

        @Override
        public String getGroup(int groupPosition) {
            if (this.mFolders.size() <= groupPosition)
                return "";

            return this.mFolders.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.mFolders.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.folders_header, null);

                holder = new HeaderViewHolder();
                holder.mTitle = convertView.findViewById(R.id.folders_header_text);
                holder.mToggleIndicator = convertView.findViewById(R.id.folders_header_expand_indicator);

                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            holder.mToggleIndicator.setImageResource(isExpanded ? R.drawable.expand_arrow_up : R.drawable.expand_arrow_down);

            // Counts rows with no read date. Example: folder "IT" with three rows, two of them
            // without a read date, shows "IT (2)". With no unread rows, the plain folder name is
            // shown.
            int unreadCount = 0;
            for (Information information : this.getChildren(groupPosition))
                if (TextUtils.isEmpty(information.mReadDate))
                    unreadCount++;

            if (unreadCount == 0)
                holder.mTitle.setText(this.getGroup(groupPosition));
            else
                holder.mTitle.setText(this.getGroup(groupPosition) + " (" + unreadCount + ")");

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Holders cache the looked-up subviews of a recycled header or row.
         */
        private class HeaderViewHolder {
            private BaseTextView mTitle;
            private ImageView mToggleIndicator;
        }

        private class ChildViewHolder {
            private BaseTextView mText;
            private ImageView mImage;
        }
    }
}
