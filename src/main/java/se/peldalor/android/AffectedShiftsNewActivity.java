/*
 * Lets an admin handle one absence request. It shows the request's header (name, date range,
 * cause, note) and its affected shifts, grouped by date in an expandable list. For each shift, or
 * for all shifts at once, the admin picks a replacement employee and an approval type. The changes
 * are then validated and saved on the server. On first resume the screen loads in a chain:
 * permissions, then approval types, then the request, which builds the date map and the adapter.
 * The pickers are dialogs that write straight into the shared ApproveAbsenceShifts objects, and
 * the row they act on is the one recorded in mGroupPosition and mChildPosition. Validation and
 * saving both send the string built by stringForSaving.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AdminPermissions;
import se.peldalor.android.objects.ApprovalType;
import se.peldalor.android.objects.ApproveAbsenceItem;
import se.peldalor.android.objects.ApproveAbsenceShifts;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.MessageBox;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import se.peldalor.android.objects.ReplaceWithEmployee;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

/**
 * Screen state is kept in fields because the async tasks and dialog callbacks run later and read
 * or write it after the triggering call has returned.
 */
public class AffectedShiftsNewActivity extends GarleLiaActivity {
    /**
     * Request code passed to startActivityForResult when ShiftAssignOrSend is opened from the
     * replacement picker; onActivityResult reacts only to this code.
     */
    public static final int REQUEST_CODE_SHIFT_EMPLOYEE = 1001;
    /**
     * Extra keys that onActivityResult reads from the returned Intent to fill in the chosen
     * employee for the remembered row.
     */
    public static String SELECTED_EMPLOYEE_ID = "selected_employee_id";
    public static String SELECTED_EMPLOYEE_NAME = "selected_employee_name";
    /**
     * Labels for the replacement dialog, rebuilt on every getReplaceWithEmployees call; the
     * dialog's click handler indexes into this same array, so the index refers to the possibly
     * trimmed list.
     */
    CharSequence[] items;
    /**
     * Labels for the approval type dialog, rebuilt on every getApprovalType call and indexed by
     * that dialog's click handler.
     */
    private CharSequence[] itemsApproval;
    private final int TOOLBARMENUITEM_DELETE = 1;
    /**
     * Stays -1 when the Intent carries no request id; the value is passed to the load, validate,
     * save and delete calls.
     */
    private int absencereqId = -1;

    /**
     * True when the header "all" inputs opened the picker, false when a row did; the dialog
     * handlers use these flags to choose between updating every shift and updating only the
     * remembered row.
     */
    private boolean mReplaceAll,mReplaceAllApproval;
    /**
     * Set by onActivityResult so that the next onResume skips its load checks once; onResume
     * clears it again.
     */
    private boolean isOnActResult = false;
    /**
     * Filled from the server by doGetAbsenceRequestAdmin; only the first item is used for the
     * header, the list and the saved payload.
     */
    private ArrayList<ApproveAbsenceItem> approveAbsence;
    /**
     * Approval types from the server; an empty list means the approval picker shows no dialog.
     */
    ArrayList<ApprovalType> mApprovalType;

    public static String ABSENCE_REQUEST_ID = "absence_request_id";
    public static String ABSENCE_REQUEST_CAUSE = "absence_request_cause";
    public static String ABSENCE_REQUEST_DATE_NAME = "absence_request_name";
    public static String ABSENCE_REQUEST_DATE_FROM = "absence_request_date_from";
    public static String ABSENCE_REQUEST_DATE_TO = "absence_request_date_To";
    public static String ABSENCE_REQUEST_NOTE = "absence_request_note";

    /**
     * Fetched from the server the first time a replacement picker opens, then reused for later
     * openings.
     */
    private Vector<ReplaceWithEmployee> mReplaceWithEmployees;
    private BaseTextView mDateTxt;
    private BaseTextView mNameTxt;
    private v4_UserInput mNoteInput;
    private BaseTextView mCauseTxt;
    private v4_UserInput mReplaceAllTxt;
    private ExpandableListView mExpandableList;
    /**
     * Date keys of map in insertion order; a group position is an index into this list.
     */
    List<String> expandableListTitle;
    /**
     * Position of the row whose picker was opened last, written by the row listeners and read by
     * the dialog handlers and onActivityResult; -1 until a row is tapped.
     */
    private int mChildPosition;
    private int mGroupPosition;
    private BaseTextView mCommentInfo;
    private v4_UserInput mTxtApproveAll;
    /**
     * Null until doGetAbsenceRequestAdmin builds it, which is why callers check for null before
     * notifyDataSetChanged.
     */
    ExpandableListAdapter mAdapter;
    /**
     * Null until GetStaffingPermissionsAdmin succeeds; onResume uses this to decide which load
     * step to start from.
     */
    private AdminPermissions mAdminPermissions;
    /**
     * Maps each shift date to its shifts, in the order the server returned them; it holds the same
     * objects as the first request item's shift list, so edits made through map also reach
     * stringForSaving.
     */
    LinkedHashMap<String, List<ApproveAbsenceShifts>> map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.affectedshifts_new);

        setChildContext(this);

        String title = getString(R.string.affectedshifts_title);
        setToolbarTitle(title);

        this.setOnToolbarMenuItemClickListener(new ToolBarMenuListener());

        approveAbsence = new ArrayList<>();
        mApprovalType = new ArrayList<>();

        mExpandableList = findViewById(R.id.affectedshifts_expandablelist);
        mReplaceWithEmployees = new Vector<>();

        mReplaceAll = false;
        mReplaceAllApproval = false;
        mChildPosition = -1;
        mGroupPosition = -1;
        mAdminPermissions = null;
        Bundle bundle = getIntent().getExtras();

        // Every extra falls back to -1 or "" when missing, so the header can be filled from the
        // Intent before server data arrives and replaces it.
        absencereqId = (bundle != null && bundle.containsKey(ABSENCE_REQUEST_ID)) ? bundle.getInt(ABSENCE_REQUEST_ID) : -1;
        String absencereqName = (bundle != null && bundle.containsKey(ABSENCE_REQUEST_DATE_NAME)) ? bundle.getString(ABSENCE_REQUEST_DATE_NAME) : "";
        String absencereqDateFrom = (bundle != null && bundle.containsKey(ABSENCE_REQUEST_DATE_FROM)) ? bundle.getString(ABSENCE_REQUEST_DATE_FROM) : "";
        String absencereqDateTo = (bundle != null && bundle.containsKey(ABSENCE_REQUEST_DATE_TO)) ? bundle.getString(ABSENCE_REQUEST_DATE_TO) : "";

        // mAdapter is still null at this point; the real adapter is attached once
        // doGetAbsenceRequestAdmin succeeds.
        mExpandableList.setAdapter(mAdapter);

        // The header is inflated without a parent and added as a list header, so it scrolls
        // together with the shift rows.
        LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.affectedshifts_new_listview_header, null);

        mCommentInfo = header.findViewById(R.id.affectedshifts_comment_info);
        mDateTxt = header.findViewById(R.id.affectedshifts_txtview_date);
        mNameTxt = header.findViewById(R.id.affectedshifts_txtview_name);
        mCauseTxt = header.findViewById(R.id.affectedshifts_txtview_cause);
        mTxtApproveAll = header.findViewById(R.id.affectedshifts_list_check_all);
        mNoteInput = header.findViewById(R.id.affectedshifts_comment);
        // The note comes from the Intent at first; the loaded request later overwrites it, and the
        // save call sends whatever text is in this input.
        String note = (bundle != null && bundle.containsKey(ABSENCE_REQUEST_NOTE)) ? bundle.getString(ABSENCE_REQUEST_NOTE) : "";
        mNoteInput.setText(note);
        mReplaceAllTxt = header.findViewById(R.id.affectedshifts_txtview_replace);

        mExpandableList.addHeaderView(header);

        String cause = (bundle != null && bundle.containsKey(ABSENCE_REQUEST_CAUSE)) ? bundle.getString(ABSENCE_REQUEST_CAUSE) : "";
        // The cause view is made visible only for a non-empty cause taken from the Intent.
        if (!TextUtils.isEmpty(cause)) {
            mCauseTxt.setVisibility(View.VISIBLE);
            mCauseTxt.setText(cause);
        }

        setDateText(absencereqDateFrom, absencereqDateTo);
        mNameTxt.setText(absencereqName);

        v4_ActionButton cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setListener(new v4_ActionButton.ButtonClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        // The header "replace all" input sets mReplaceAll before opening the picker, so the chosen
        // employee goes to every shift. The list is fetched from the server only on first use;
        // doGetReplaceWithEmployees opens the picker itself once it succeeds.
        mReplaceAllTxt.setListener(new v4_UserInput.TextInputListener() {
            @Override
            public void showOptions() {
                mReplaceAll = true;
                boolean doLoadData = (mReplaceWithEmployees != null) & (mReplaceWithEmployees.size() > 0);
                if (!doLoadData)
                    new AffectedShiftsNewActivity.doGetReplaceWithEmployees().executeWithFreshToken(getApplicationContext());
                else
                    getReplaceWithEmployees();
            }
        });

        // No fetch is done here: the picker relies on mApprovalType, which was loaded during
        // onResume, and shows nothing while that list is empty.
        mTxtApproveAll.setListener(new v4_UserInput.TextInputListener() {
            @Override
            public void showOptions() {
                mReplaceAllApproval = true;
                getApprovalType();
            }
        });
        v4_ActionButton saveBtn = findViewById(R.id.save_btn);
        saveBtn.setListener(new v4_ActionButton.ButtonClickListener() {
            @Override
            public void onClick() {
                // Saving never starts directly: validation runs first, and its result decides
                // whether the save task runs.
                new AffectedShiftsNewActivity.doValidateAbsenceRequestPlanningAdmin().executeWithFreshToken(getApplicationContext());
            }
        });

        // Returning true consumes group clicks, so groups cannot be collapsed by tapping;
        // getGroupView also expands every group it binds.
        mExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume mAdminPermissions is null, so the whole chain runs from permissions.
        // Later resumes restart at approval types only while no request data is loaded. Right
        // after onActivityResult the flag skips both checks once, so the choice just made is not
        // reloaded.
        if (!isOnActResult) {
            if (mAdminPermissions == null)
                new AffectedShiftsNewActivity.GetStaffingPermissionsAdmin().executeWithFreshToken(this);
            else if (approveAbsence.isEmpty())
                new AffectedShiftsNewActivity.dogetApprovalTypes().executeWithFreshToken(getApplicationContext());
        } else
            isOnActResult = false;
    }


    /**
     * Shows the delete icon only when allowDelete is true. It is called with false before each
     * load result is handled, so a failed or empty load leaves no delete action.
     */
    private void updateToolbar(boolean allowDelete) {
        ArrayList<ToolbarMenuItem> menuItems = new ArrayList<>();
        if (allowDelete) {
            ToolbarMenuItem shiftMenuItem = new ToolbarMenuItem(TOOLBARMENUITEM_DELETE, R.drawable.delete_img);
            menuItems.add(shiftMenuItem);
        }

        setToolbarMenuItems(menuItems);
    }

    /**
     * Builds the replacement dialog from the cached employee list. For example, with entries [X
     * (id -2), B, C] and mReplaceAll set, the copy from index 1 gives the labels [B, C]. For a row
     * pick all three labels stay. With an empty list no dialog is shown.
     */
    private void getReplaceWithEmployees() {
        if (mReplaceWithEmployees.size() > 0) {
            items = new CharSequence[mReplaceWithEmployees.size()];
            boolean hasNoreplacement = false;
            for (int i = 0; i < mReplaceWithEmployees.size(); i++) {
                items[i] = mReplaceWithEmployees.get(i).mReplaceWithEmployeeName;
                // Id -2 marks the entry that opens the assign/send screen
                if (mReplaceWithEmployees.get(i).mReplaceWithEmployeeId == -2)
                    hasNoreplacement = true;
            }
            // When replacing all shifts, leave out that entry (listed first)
            if (mReplaceAll && hasNoreplacement) {
                items = Arrays.copyOfRange(items, 1, items.length);
            }
        } else {
            items = null;
        }

        if (items != null && items.length > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            // The picked label is matched back to an employee by name equality; the first match
            // wins and the break ends the search, so duplicate names always resolve to the
            // earliest entry.
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    String name = items[item].toString();
                    if (mReplaceWithEmployees != null) {
                        for (int i = 0; i < mReplaceWithEmployees.size(); i++) {
                            if (mReplaceWithEmployees.get(i).mReplaceWithEmployeeName.equals(name)) {
                                // The -2 entry opens ShiftAssignOrSend for the remembered row,
                                // passing its shift id, employee id and absence times; the result
                                // comes back in onActivityResult. Processing then continues below,
                                // so the row branch also stores id -2 on that row, which
                                // getChildView shows as empty.
                                if (mReplaceWithEmployees.get(i).mReplaceWithEmployeeId == -2) {
                                    Intent intent = new Intent(AffectedShiftsNewActivity.this, ShiftAssignOrSend.class);
                                    intent.putExtra("ShiftId", map.get(expandableListTitle.get(mGroupPosition)).get(mChildPosition).mId);
                                    intent.putExtra("EmployeeId", map.get(expandableListTitle.get(mGroupPosition)).get(mChildPosition).mEmployeeId);
                                    intent.putExtra("send_request_type", false);
                                    intent.putExtra("assign_request_type", false);
                                    intent.putExtra("act_affected_shift", true);
                                    intent.putExtra("absence_start_time", DateUtil.dateFromDateStr(AffectedShiftsNewActivity.this, map.get(expandableListTitle.get(mGroupPosition)).get(mChildPosition).mAbsenceStart));
                                    intent.putExtra("absence_stop_time", DateUtil.dateFromDateStr(AffectedShiftsNewActivity.this, map.get(expandableListTitle.get(mGroupPosition)).get(mChildPosition).mAbsenceStop));

                                    startActivityForResult(intent, REQUEST_CODE_SHIFT_EMPLOYEE);
                                }
                                // Replace-all sets mEID on every item and assigns the employee to
                                // every shift. A blank name only clears the shown name and leaves
                                // the previous employee id in place.
                                if (mReplaceAll) {
                                    if (approveAbsence != null) {
                                        for (int j = 0; j < approveAbsence.size(); j++) {
                                            approveAbsence.get(j).mEID = mReplaceWithEmployees.get(i).mReplaceWithEmployeeId;
                                            for (int k = 0; k < approveAbsence.get(j).shiftArrayList.size(); k++) {
                                                if (!TextUtils.isEmpty(mReplaceWithEmployees.get(i).mReplaceWithEmployeeName.trim())) {
                                                    approveAbsence.get(j).shiftArrayList.get(k).mEmployeeId = mReplaceWithEmployees.get(i).mReplaceWithEmployeeId;
                                                    approveAbsence.get(j).shiftArrayList.get(k).mEmpName = mReplaceWithEmployees.get(i).mReplaceWithEmployeeName;
                                                } else
                                                    approveAbsence.get(j).shiftArrayList.get(k).mEmpName = "";
                                            }
                                        }
                                    }
                                    // The header input mirrors the replace-all choice; a blank
                                    // name clears it.
                                    if (!TextUtils.isEmpty(mReplaceWithEmployees.get(i).mReplaceWithEmployeeName.trim()))
                                        mReplaceAllTxt.setText(mReplaceWithEmployees.get(i).mReplaceWithEmployeeName);
                                    else
                                        mReplaceAllTxt.setText("");
                                } else if (mChildPosition != -1 && approveAbsence.get(0).shiftArrayList != null) {
                                    if (approveAbsence.get(0).shiftArrayList.size() > mChildPosition) {
                                        if (!TextUtils.isEmpty(mReplaceWithEmployees.get(i).mReplaceWithEmployeeName.trim())) {
                                            map.get(expandableListTitle.get(mGroupPosition)).get(mChildPosition).mEmployeeId = mReplaceWithEmployees.get(i).mReplaceWithEmployeeId;
                                            map.get(expandableListTitle.get(mGroupPosition)).get(mChildPosition).mEmpName = mReplaceWithEmployees.get(i).mReplaceWithEmployeeName;
                                        } else
                                            map.get(expandableListTitle.get(mGroupPosition)).get(mChildPosition).mEmpName = "";
                                    }
                                }
                                // Rows re-read the edited shift objects, so a refresh is all that
                                // is needed to show the change.
                                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            });
            AlertDialog calert = builder.create();
            calert.show();
        }
    }

    /**
     * Joins the formatted start and end days. Same day on both: only the start is shown. Different
     * days: "start  -  end". Empty start with a non-empty end: the text begins with "  -  ".
     */
    private void setDateText(String absencereqDateFrom, String absencereqDateTo) {
        String lDateF = DateUtil.lDayWithDateFromDateStr(AffectedShiftsNewActivity.this, absencereqDateFrom);
        String lDateT = DateUtil.lDayWithDateFromDateStr(AffectedShiftsNewActivity.this, absencereqDateTo);

        String finaldateStr = "";

        if (!TextUtils.isEmpty(lDateF))
            finaldateStr = finaldateStr + lDateF;
        if (!TextUtils.isEmpty(lDateT) && !lDateT.equals(lDateF))
            finaldateStr = finaldateStr + "  -  " + lDateT;

        mDateTxt.setText(finaldateStr);
    }

    /**
     * Works like the replacement picker: approval type names become the labels, nothing is
     * filtered out, and nothing is shown while the list is empty.
     */
    private void getApprovalType() {
        if (mApprovalType.size() > 0) {
            itemsApproval = new CharSequence[mApprovalType.size()];
            for (int i = 0; i < mApprovalType.size(); i++) {

                itemsApproval[i] = mApprovalType.get(i).mName;
            }
        } else {
            itemsApproval = null;
        }

        if (itemsApproval != null && itemsApproval.length > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setItems(itemsApproval, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    String name = itemsApproval[item].toString();
                    if (mApprovalType != null) {
                        for (int i = 0; i < mApprovalType.size(); i++) {
                            // The chosen label is matched back by name; the first match is applied
                            // and the loop then stops.
                            if (mApprovalType.get(i).mName.equals(name)) {

                                // Approve-all gives every shift the chosen type's name and id. A
                                // blank type name only clears the name, so the previous type id is
                                // still sent when saving.
                                if (mReplaceAllApproval) {
                                    if (approveAbsence != null) {
                                        for (int j = 0; j < approveAbsence.size(); j++) {
                                            for (int k = 0; k < approveAbsence.get(j).shiftArrayList.size(); k++) {
                                                if (!TextUtils.isEmpty(mApprovalType.get(i).mName.trim())) {
                                                    approveAbsence.get(j).shiftArrayList.get(k).mApprovalTypeName = mApprovalType.get(i).mName;
                                                    approveAbsence.get(j).shiftArrayList.get(k).mApprovalTypeId = mApprovalType.get(i).mId;
                                                } else
                                                    approveAbsence.get(j).shiftArrayList.get(k).mApprovalTypeName = "";
                                            }
                                        }
                                    }
                                    if (!TextUtils.isEmpty(mApprovalType.get(i).mName.trim()))
                                        mTxtApproveAll.setText(mApprovalType.get(i).mName);
                                    else
                                        mTxtApproveAll.setText("");
                                } else if (mChildPosition != -1 && approveAbsence.get(0).shiftArrayList != null) {
                                    if (approveAbsence.get(0).shiftArrayList.size() > mChildPosition) {
                                        if (!TextUtils.isEmpty(mApprovalType.get(i).mName.trim())) {
                                            map.get(expandableListTitle.get(mGroupPosition)).get(mChildPosition).mApprovalTypeId = mApprovalType.get(i).mId;
                                            map.get(expandableListTitle.get(mGroupPosition)).get(mChildPosition).mApprovalTypeName = mApprovalType.get(i).mName;
                                        } else
                                            map.get(expandableListTitle.get(mGroupPosition)).get(mChildPosition).mApprovalTypeName = "";
                                    }
                                }
                                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            });
            AlertDialog calert = builder.create();
            calert.show();
        }
    }

    /**
     * Builds the shift payload sent for both validation and saving. Only the first
     * ApproveAbsenceItem's shifts are included; with no item the result is "". Each shift becomes six fields joined by "[#]": id, absence start, absence
     * stop, employee id, approval type id, and a literal "false". Shifts are joined by "[##]". For
     * example, two shifts give "id[#]start[#]stop[#]emp[#]type[#]false[##]id[#]...[#]false". A
     * null or empty shift list gives "".
     */
    private String stringForSaving() {
        String stringForSaving = "";

        // The guard covers an empty request list and a null shift list; both leave the result as
        // "".
        if (!approveAbsence.isEmpty() && approveAbsence.get(0).shiftArrayList != null) {
            if (approveAbsence.get(0).shiftArrayList.size() > 0) {
                for (int i = 0; i < approveAbsence.get(0).shiftArrayList.size(); i++) {

                    stringForSaving = stringForSaving + String.valueOf(approveAbsence.get(0).shiftArrayList.get(i).mId);
                    stringForSaving = stringForSaving + "[#]";
                    // The absence times are reformatted through DateUtil before being sent,
                    // instead of being passed on as the raw strings the server returned.
                    stringForSaving = stringForSaving + DateUtil.dateTimeFromDateStr(this, approveAbsence.get(0).shiftArrayList.get(i).mAbsenceStart);
                    stringForSaving = stringForSaving + "[#]";
                    stringForSaving = stringForSaving + DateUtil.dateTimeFromDateStr(this, approveAbsence.get(0).shiftArrayList.get(i).mAbsenceStop);
                    stringForSaving = stringForSaving + "[#]";
                    stringForSaving = stringForSaving + String.valueOf(approveAbsence.get(0).shiftArrayList.get(i).mEmployeeId);
                    stringForSaving = stringForSaving + "[#]";
                    stringForSaving = stringForSaving + approveAbsence.get(0).shiftArrayList.get(i).mApprovalTypeId;
                    stringForSaving = stringForSaving + "[#]";
                    stringForSaving = stringForSaving + "false";
                    // The separator goes only between shifts, so the last shift ends in "false"
                    // with no trailing "[##]".
                    if (i != (approveAbsence.get(0).shiftArrayList.size() - 1))
                        stringForSaving = stringForSaving + "[##]";
                }
            }
        }
        return stringForSaving;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The flag is set for any result code, including a cancel, so the next onResume skips its
        // reload checks either way.
        if (requestCode == REQUEST_CODE_SHIFT_EMPLOYEE) {
            isOnActResult = true;

            if (resultCode == RESULT_OK) {
                // Writes to the row remembered when the picker opened. A missing id extra gives
                // -1, and this replaces the -2 that the picker had stored on that row.
                map.get(expandableListTitle.get(mGroupPosition)).get(mChildPosition).mEmployeeId = data.getIntExtra(SELECTED_EMPLOYEE_ID, -1);
                map.get(expandableListTitle.get(mGroupPosition)).get(mChildPosition).mEmpName = data.getStringExtra(SELECTED_EMPLOYEE_NAME);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles the delete toolbar item. After the admin confirms, DeleteAbsenceRequest runs, and on
     * success it closes the screen; cancelling does nothing.
     */
    private class ToolBarMenuListener implements OnToolbarMenuItemClickListener {
        public void onToolbarMenuItemClick(ToolbarMenuItem item) {
            if (item.getItemId() == TOOLBARMENUITEM_DELETE) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AffectedShiftsNewActivity.this);

                String questionStr = getString(R.string.affectedshifts_delete_admin_question);
                alertDialog.setMessage(questionStr);
                alertDialog.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alertDialog.setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new AffectedShiftsNewActivity.DeleteAbsenceRequest().executeWithFreshToken(AffectedShiftsNewActivity.this);
                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }

        }
    }

    /**
     * Gets its data from the same map and title list as the activity, so edits made by the pickers
     * show up after notifyDataSetChanged without rebuilding the adapter.
     */
    private class ExpandableListAdapter extends BaseExpandableListAdapter {
        private HashMap<String, List<ApproveAbsenceShifts>> expandableListDetail;
        private Context context;
        /**
         * This field shadows the activity's list of the same name; both refer to the same list
         * once the adapter is built.
         */
        private List<String> expandableListTitle;

        private ExpandableListAdapter(Context context,  List<String> expandableListTitle, HashMap<String, List<ApproveAbsenceShifts>> expandableListDetail) {
            this.context = context;
            this.expandableListTitle = expandableListTitle;
            this.expandableListDetail = expandableListDetail;

        }
        @Override

        public Object getChild(int groupPosition, int childPosition) {
            return expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child and group ids are plain positions; hasStableIds returns false, which fits ids
            // that change when the data changes.
            return childPosition;
        }

        /**
         * Used to hide the divider under the last row of a group; for a group with 3 shifts, child
         * 2 gets no divider.
         */
        private boolean isLastChild(int groupPosition, int childPosition) {

            return (expandableListDetail.get(expandableListTitle.get(groupPosition)).size() -1) == childPosition;
        }


        @Override
        public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final ApproveAbsenceShifts shiftItem = (ApproveAbsenceShifts) getChild(groupPosition, childPosition);

            final ViewHolderChild viewHolder;
            // Row views are recycled: a new view is inflated and its children cached in a holder
            // only when no convertView is given.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewHolder = new ViewHolderChild();
                convertView = layoutInflater.inflate(R.layout.affectedshifts_item_new, parent, false);
                viewHolder.mReplaceTxt = (v4_UserInput) convertView.findViewById(R.id.affectedshifts_list_replace);
                viewHolder.mTimeTxt = (BaseTextView) convertView.findViewById(R.id.affectedshifts_list_time);
                viewHolder.mAbsenceTimeTxt = (BaseTextView) convertView.findViewById(R.id.affectedshifts_list_absence_time);
                viewHolder.mShiftTypeTxt = (BaseTextView) convertView.findViewById(R.id.affectedshifts_list_shift_type);
                viewHolder.mApprovalTypeTxt = (v4_UserInput) convertView.findViewById(R.id.affectedshifts_list_check);
                viewHolder.mDivider = convertView.findViewById(R.id.affectedshifts_list_shift_divider);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderChild) convertView.getTag();
            }

            viewHolder.mDivider.setVisibility((isLastChild(groupPosition, childPosition) ? View.GONE : View.VISIBLE));

            // The shift time is shown as start and end joined by "-", and only when both values
            // are non-empty.
            if (shiftItem.mStart != null && !TextUtils.isEmpty(shiftItem.mStart) && (shiftItem.mStop != null && !TextUtils.isEmpty(shiftItem.mStop))) {
                String timeStart = DateUtil.lTimeFromDateStr(AffectedShiftsNewActivity.this, shiftItem.mStart);
                String timeStop = DateUtil.lTimeFromDateStr(AffectedShiftsNewActivity.this, shiftItem.mStop);
                String finaltime = timeStart + "-" + timeStop;
                viewHolder.mTimeTxt.setText(finaltime);
            }

            // The absence time uses the same format and is shown only when both absence times are
            // present.
            if (shiftItem.mAbsenceStart != null && shiftItem.mAbsenceStop != null && !TextUtils.isEmpty(shiftItem.mAbsenceStart) && !TextUtils.isEmpty(shiftItem.mAbsenceStop)) {
                String timeStart = DateUtil.lTimeFromDateStr(AffectedShiftsNewActivity.this, shiftItem.mAbsenceStart);
                String timeStop = DateUtil.lTimeFromDateStr(AffectedShiftsNewActivity.this, shiftItem.mAbsenceStop);
                String finalAbsencetime = timeStart + "-" + timeStop;
                viewHolder.mAbsenceTimeTxt.setText(finalAbsencetime);
            }
            viewHolder.mShiftTypeTxt.setText(shiftItem.mShiftType);

            // Id -2 marks the assign/send entry, so such rows show an empty replacement instead of
            // that entry's label.
            if (TextUtils.isEmpty(shiftItem.mEmpName) || shiftItem.mEmployeeId == -2)
                viewHolder.mReplaceTxt.setText("");
            else
                viewHolder.mReplaceTxt.setText(shiftItem.mEmpName);

            if (!TextUtils.isEmpty(shiftItem.mApprovalTypeName))
                viewHolder.mApprovalTypeTxt.setText(shiftItem.mApprovalTypeName);
            else
                viewHolder.mApprovalTypeTxt.setText("");

            // Listeners are set again on every bind because views are recycled; the final
            // positions they capture make each tap act on the row being shown now. Setting
            // mReplaceAll to false sends the picker's choice to this row only.
            viewHolder.mReplaceTxt.setListener(new v4_UserInput.TextInputListener() {
                @Override
                public void showOptions() {
                    mReplaceAll = false;
                    mChildPosition = childPosition;
                    mGroupPosition = groupPosition;

                    // Unlike the header listener, this check fetches the list when it is null or
                    // empty and otherwise opens the picker straight away.
                    boolean doLoadData = (mReplaceWithEmployees == null) || (mReplaceWithEmployees.size() == 0);
                    if (doLoadData)
                        new AffectedShiftsNewActivity.doGetReplaceWithEmployees().executeWithFreshToken(getApplicationContext());
                    else
                        getReplaceWithEmployees();
                }
            });

            // Records this row before opening the approval picker, with mReplaceAllApproval
            // cleared so the choice applies to this shift only.
            viewHolder.mApprovalTypeTxt.setListener(new v4_UserInput.TextInputListener() {
                @Override
                public void showOptions() {
                    mReplaceAllApproval = false;
                    mChildPosition = childPosition;
                    mGroupPosition = groupPosition;
                    getApprovalType();
                }
            });

            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return expandableListTitle.get(groupPosition);
        }

        @Override
        public int getGroupCount() {

            return expandableListTitle.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            return expandableListDetail.get(expandableListTitle.get(groupPosition)).size();
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            final String listTitle = (String) getGroup(groupPosition);

            ViewHolderGroup viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolderGroup();
                LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.affectedshift_group, parent, false);
                viewHolder.titleGroup = (BaseTextView) convertView.findViewById(R.id.listTitle);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolderGroup) convertView.getTag();
            }

            ((ExpandableListView) parent).expandGroup(groupPosition);

            // Group titles are the date keys of map, formatted as a day with its date.
            viewHolder.titleGroup.setText(DateUtil.lDayWithDateFromDateStr(AffectedShiftsNewActivity.this, listTitle));
            return convertView;
        }




        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class ViewHolderChild {
            v4_UserInput mReplaceTxt;
            BaseTextView mTimeTxt;
            BaseTextView mAbsenceTimeTxt;
            BaseTextView mShiftTypeTxt;
            v4_UserInput mApprovalTypeTxt;
            View mDivider;
        }

        private class ViewHolderGroup{
            BaseTextView titleGroup;
        }



    }

    /**
     * Fetches replacement employees; on success it caches them and opens the picker in whichever
     * mode the caller set beforehand.
     */
    private class doGetReplaceWithEmployees extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(AffectedShiftsNewActivity.this, getString(R.string.employee_fetchingemployee), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0) {
            return new NetCom(AffectedShiftsNewActivity.this).getReplaceWithEmployees(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, true);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // After the activity is destroyed, the task returns before touching the dialog or
            // views.
            if (mDestroyed)
                return;

            mProgress.dismiss();

            if (response.mResponse == NetComEnum.SUCCESS) {
                // The response object is cast to the expected Vector without a check; it replaces
                // any earlier cached list.
                mReplaceWithEmployees = (Vector<ReplaceWithEmployee>) response.mResponseObject;
                getReplaceWithEmployees();
            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(AffectedShiftsNewActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else {
                if (!response.mResponseText.equals(""))
                    Toast.makeText(AffectedShiftsNewActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(AffectedShiftsNewActivity.this, R.string.generic_loading_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads admin permissions with no progress dialog. A session timeout sends the user to login
     * selection, and the chain stops on any failure.
     */
    private class GetStaffingPermissionsAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0) {
            return new NetCom(AffectedShiftsNewActivity.this).getStaffingPermissionsAdmin();
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed)
                return;

            // Load order is permissions, then approval types, then the absence request. Once
            // mAdminPermissions is set, later resumes start at approval types while no request is
            // loaded.
            if (response.mResponse == NetComEnum.SUCCESS) {
                mAdminPermissions = (AdminPermissions) response.mResponseObject;
                // The comment info view is shown only when the permissions allow the note to be
                // included in messages.
                mCommentInfo.setVisibility(mAdminPermissions.mShowIncludeNoteInMessages ? View.VISIBLE : View.GONE);
                new AffectedShiftsNewActivity.dogetApprovalTypes().executeWithFreshToken(getApplicationContext());
            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(AffectedShiftsNewActivity.this);
            } else {
                if (!response.mResponseText.equals(""))
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getChildContext(), R.string.generic_network_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads approval types. If the load fails, the previous list (empty on first load) is kept.
     */
    private class dogetApprovalTypes extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(AffectedShiftsNewActivity.this, getString(R.string.generic_loading), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0) {
            return new NetCom(AffectedShiftsNewActivity.this).getApprovalTypes(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed)
                return;

            mProgress.dismiss();

            if (response.mResponse == NetComEnum.SUCCESS) {
                mApprovalType = (ArrayList<ApprovalType>) response.mResponseObject;
            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(AffectedShiftsNewActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else {
                if (!response.mResponseText.equals(""))
                    Toast.makeText(AffectedShiftsNewActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(AffectedShiftsNewActivity.this, R.string.generic_loading_failed, Toast.LENGTH_LONG).show();
            }
            // The request is loaded whatever the outcome above; if the approval types failed, the
            // shifts keep whatever type names the server sent.
            new AffectedShiftsNewActivity.doGetAbsenceRequestAdmin().executeWithFreshToken(getApplicationContext());
        }
    }

    /**
     * Loads the absence request, fills the header from its first item, groups that item's shifts
     * by date and attaches a new adapter.
     */
    private class doGetAbsenceRequestAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(AffectedShiftsNewActivity.this, getString(R.string.employee_fetchingemployee), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0) {
            return new NetCom(AffectedShiftsNewActivity.this).getAbsenceRequestAdmin(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, absencereqId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed)
                return;

            mProgress.dismiss();
            updateToolbar(false);

            if (response.mResponse == NetComEnum.SUCCESS) {
                // The existing list object is cleared and refilled rather than replaced, and a new
                // map is built, so a reload never mixes in old shifts.
                approveAbsence.clear();
                approveAbsence.addAll((ArrayList<ApproveAbsenceItem>) response.mResponseObject);
                map = new LinkedHashMap<>();

                if (approveAbsence.size() > 0) {

                    setDateText(approveAbsence.get(0).mDateF, approveAbsence.get(0).mDateT);
                    // The name is shown as first name, last name and the mENR value in
                    // parentheses.
                    mNameTxt.setText(approveAbsence.get(0).mFN + " "  + approveAbsence.get(0).mLN + " (" + approveAbsence.get(0).mENR + ")");
                    mNoteInput.setText(approveAbsence.get(0).mNote);
                    mCauseTxt.setText(approveAbsence.get(0).mCause);
                    updateToolbar(approveAbsence.get(0).mAllowDelete);

                    for (ApproveAbsenceShifts shift : approveAbsence.get(0).shiftArrayList) {
                        // Each shift's approval type id is looked up to get its name. Id 0 never
                        // matches, so those shifts keep the name the server sent.
                        for (ApprovalType a : mApprovalType) {
                            if (a.mId != 0 && a.mId == shift.mApprovalTypeId)
                                shift.mApprovalTypeName = a.mName;
                        }

                        // Shifts are grouped by their date string. For example, shifts dated D1,
                        // D1 and D2 give two groups, with 2 and 1 rows.
                        final String key = shift.mDate;
                        if (!map.containsKey(key))
                            map.put(key, new ArrayList<ApproveAbsenceShifts>());
                        map.get(key).add(shift);
                    }
                    expandableListTitle = new ArrayList<>(map.keySet());
                    mAdapter = new ExpandableListAdapter(AffectedShiftsNewActivity.this, expandableListTitle, map);
                    mExpandableList.setAdapter(mAdapter);
                } else {
                    // A successful response with no items shows a generic error and leaves the
                    // list as it was.
                    Toast.makeText(AffectedShiftsNewActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                }

            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(AffectedShiftsNewActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else {
                if (!response.mResponseText.equals(""))
                    Toast.makeText(AffectedShiftsNewActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(AffectedShiftsNewActivity.this, R.string.generic_loading_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Deletes the current absence request; on success the screen closes without setting a result.
     */
    private class DeleteAbsenceRequest extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(AffectedShiftsNewActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Object... args) {
            // With no logged-in user, a FAILURE response is built locally and no network call is
            // made.
            if (Data.getInstance().mUser != null) {
                return new NetCom(AffectedShiftsNewActivity.this).deleteAbsenceRequest(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, 0, 0, absencereqId);
            } else {
                NetComResponse response = new NetComResponse();
                response.mResponse = NetComEnum.FAILURE;
                return response;
            }
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed)
                return;

            mProgress.dismiss();

            if (response.mResponse == NetComEnum.SUCCESS) {
                finish();
            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(AffectedShiftsNewActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(AffectedShiftsNewActivity.this);
            } else {
                if (!response.mResponseText.equals(""))
                    Toast.makeText(AffectedShiftsNewActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(AffectedShiftsNewActivity.this, R.string.generic_loading_failed, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Sends the current shift choices for validation. A non-empty error message only shows an info
     * dialog. mSuccess saves at once. mCanOverride asks the admin first and saves on OK. Any other
     * outcome only shows the message.
     */
    private class doValidateAbsenceRequestPlanningAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(AffectedShiftsNewActivity.this, getString(R.string.generic_loading), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0) {
            // The payload is built here on the background thread from the shift objects as they
            // are at that moment.
            return new NetCom(AffectedShiftsNewActivity.this).getValidateAbsenceRequestPlanningAdmin(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, absencereqId, stringForSaving());
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed)
                return;

            mProgress.dismiss();

            if (response.mResponse == NetComEnum.SUCCESS) {
                MessageBox messageBox = (MessageBox) response.mResponseObject;
                if (!messageBox.mErrorMessage.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AffectedShiftsNewActivity.this);
                    builder.setTitle(messageBox.mTitle);
                    builder.setMessage(messageBox.mErrorMessage);
                    builder.setNegativeButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else {
                    if (messageBox.mSuccess) {
                        new AffectedShiftsNewActivity.dogetSaveAbsenceRequestPlanningAdmin().executeWithFreshToken(getApplicationContext());
                    } else if (messageBox.mCanOverride) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AffectedShiftsNewActivity.this);
                        builder.setTitle(messageBox.mTitle);
                        builder.setMessage(messageBox.mMessage);
                        builder.setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new AffectedShiftsNewActivity.dogetSaveAbsenceRequestPlanningAdmin().executeWithFreshToken(getApplicationContext());
                            }
                        });
                        builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AffectedShiftsNewActivity.this);
                        builder.setTitle(messageBox.mTitle);
                        builder.setMessage(messageBox.mMessage);
                        builder.setNegativeButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                }
            } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(AffectedShiftsNewActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else {
                if (!response.mResponseText.equals(""))
                    Toast.makeText(AffectedShiftsNewActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(AffectedShiftsNewActivity.this, R.string.generic_loading_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Saves the shift choices together with the trimmed note. On success the caller receives
     * RESULT_OK and the screen closes.
     */
    private class dogetSaveAbsenceRequestPlanningAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(AffectedShiftsNewActivity.this, getString(R.string.generic_loading), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0) {
            // stringForSaving runs again here, so any picks made while the validation dialog was
            // open are included in what gets saved.
            return new NetCom(AffectedShiftsNewActivity.this).getSaveAbsenceRequestPlanningAdmin(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, absencereqId, stringForSaving(), mNoteInput.getTextTrimmed());
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed)
                return;

            mProgress.dismiss();

            if (response.mResponse == NetComEnum.SUCCESS) {
                    Toast.makeText(AffectedShiftsNewActivity.this, R.string.editshift_toast_edited_shift, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (response.mResponse == NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(AffectedShiftsNewActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                } else {
                    if (!response.mResponseText.equals(""))
                        Toast.makeText(AffectedShiftsNewActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(AffectedShiftsNewActivity.this, R.string.generic_loading_failed, Toast.LENGTH_LONG).show();
                }
            }

    }
}
