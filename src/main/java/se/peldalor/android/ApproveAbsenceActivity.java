/*
 * Lists absence requests fetched for the signed-in user in a RecyclerView, with sorting and an
 * include-secondary switch chosen on SchemaFilterActivity. On resume it first fetches the employee
 * if Data has none. doGetAbsenceRequestsAdmin then loads the requests into approveAbsences and
 * keeps a copy in server order in defaultArraylist. The filter state is passed to and from the
 * filter screen, and through saved instance state, as Gson JSON. When the filter returns, a
 * changed include-secondary flag triggers a new request; otherwise the loaded list is only sorted
 * again.
 */
package se.peldalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AdapterApproveAbsence;
import se.peldalor.android.objects.ApproveAbsence;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;

public class ApproveAbsenceActivity extends GarleLiaActivity {
    AdapterApproveAbsence adapterApproveAbsence;
    /**
     * Given to the adapter once; after that it is only cleared, refilled and sorted in place,
     * never reassigned.
     */
    ArrayList<ApproveAbsence> approveAbsences;
    /**
     * Keeps the server order of the last successful fetch, so that sort type 1 can restore it.
     */
    ArrayList<ApproveAbsence> defaultArraylist;
    private SchemaFilterActivity.FilterState filterState;
    private final int TOOLBARMENUITEM_FILTER = 1;
    /**
     * isOnActResult lets onResume skip the reload that follows a filter result. isDisplayAll is
     * the include-secondary flag sent with each request.
     */
    private boolean isOnActResult = false, isDisplayAll = false;
    private static final String ACTIVITY_RESULT = "activityResult";
    private static final String APPROVE_ABSENCE_STATE_FILTER = "approveabsencestatefilter";
    private static final String DISPLAY_ALL = "dispalyall";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The filter state is saved as a JSON string. If Gson throws, the two flags are still
        // saved but the filter key is absent.
        outState.putBoolean(ACTIVITY_RESULT, isOnActResult);
        outState.putBoolean(DISPLAY_ALL, isDisplayAll);
        try {
            if (filterState == null) {
                filterState = new SchemaFilterActivity.FilterState();
            }
            outState.putSerializable(APPROVE_ABSENCE_STATE_FILTER, new Gson().toJson(filterState));
        } catch (Exception e) {

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approve_absence);
        setChildContext(this);
        setToolbarTitle(getString(R.string.approve_absence_title));
        showLeftMenuIcon();
        // Set FilterIcon on ToolBar
        ArrayList<ToolbarMenuItem> items = new ArrayList<>();
        items.add(new ToolbarMenuItem(TOOLBARMENUITEM_FILTER, R.drawable.nav_bar_filter));
        setToolbarMenuItems(items);
        setOnToolbarMenuItemClickListener(new ToolBarMenuListener());

        approveAbsences = new ArrayList<>();
        defaultArraylist = new ArrayList<>();

        if (savedInstanceState != null) {
            try {
                // Reads the JSON written in onSaveInstanceState; if parsing throws, a default
                // filter state is used instead.
                filterState = new Gson().fromJson(savedInstanceState.getString(APPROVE_ABSENCE_STATE_FILTER), SchemaFilterActivity.FilterState.class);
            } catch (Exception e) {
                filterState = new SchemaFilterActivity.FilterState();
            }
            isOnActResult = savedInstanceState.getBoolean(ACTIVITY_RESULT);
            isDisplayAll = savedInstanceState.getBoolean(DISPLAY_ALL);
        } else {
            filterState = new SchemaFilterActivity.FilterState();
        }

        RecyclerView rvAbsenceRequests = (RecyclerView) findViewById(R.id.rv_approve_absence);
        rvAbsenceRequests.setLayoutManager(new LinearLayoutManager(this));
        rvAbsenceRequests.setItemAnimator(new DefaultItemAnimator());
        adapterApproveAbsence = new AdapterApproveAbsence(this, approveAbsences);
        rvAbsenceRequests.setAdapter(adapterApproveAbsence);
        adapterApproveAbsence.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so after a filter result the flag is already set
        // here. The reload is skipped once, and that handler decides whether to sort or fetch
        // again.
        if (!isOnActResult) {
            // When no employee is stored, it is loaded first, and doGetEmployee then starts the
            // requests fetch itself.
            if (Data.getInstance().mEmployee == null)
                new doGetEmployee().executeWithFreshToken(getApplicationContext());
            else
                new doGetAbsenceRequestsAdmin().executeWithFreshToken(getApplicationContext());
        } else {
            isOnActResult = false;
        }
    }

    private class doGetEmployee extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(
                    ApproveAbsenceActivity.this,
                    getString(R.string.employee_fetchingemployee), true, true
            );
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetCom com = new NetCom(ApproveAbsenceActivity.this);
            return com.getEmployee(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed)
                return;

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Data.getInstance().mEmployee = (Employee) response.mResponseObject;
                // Requests are fetched only after the employee has been stored.
                new doGetAbsenceRequestsAdmin().executeWithFreshToken(getApplicationContext());
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(ApproveAbsenceActivity.this,
                        R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG)
                        .show();
            } else {
                // When the server sends a message, the requests are still fetched and no toast is
                // shown. Only an empty message shows the failure toast.
                if (!response.mResponseText.equals("")) {
                    new doGetAbsenceRequestsAdmin().executeWithFreshToken(getApplicationContext());
                } else {
                    Toast.makeText(ApproveAbsenceActivity.this,
                            R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    private class doGetAbsenceRequestsAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(ApproveAbsenceActivity.this,
                    getString(R.string.employee_fetchingemployee), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetCom com = new NetCom(ApproveAbsenceActivity.this);
            return com.getAbsenceRequestsAdmin(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId, isDisplayAll);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // Once the activity is marked destroyed, no UI work is done, not even dismissing the
            // dialog.
            if (mDestroyed)
                return;
            mProgress.dismiss();
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // Both lists are refilled from the same response. approveAbsences is then sorted,
                // while defaultArraylist keeps the server order.
                approveAbsences.clear();
                defaultArraylist.clear();
                approveAbsences.addAll((ArrayList<ApproveAbsence>) response.mResponseObject);
                defaultArraylist.addAll((ArrayList<ApproveAbsence>) response.mResponseObject);

                // sortEmployee also notifies the adapter, so this is the only refresh after a
                // fetch.
                sortEmployee(approveAbsences, filterState.getSortingType());
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(ApproveAbsenceActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else {
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(ApproveAbsenceActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ApproveAbsenceActivity.this, R.string.generic_loading_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private class ToolBarMenuListener implements OnToolbarMenuItemClickListener {

        @Override
        public void onToolbarMenuItemClick(ToolbarMenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case TOOLBARMENUITEM_FILTER:
                    Intent intent = new Intent(ApproveAbsenceActivity.this, SchemaFilterActivity.class);
                    try {
                        // The filter state is sent as JSON; if the conversion throws, the extra is
                        // left out.
                        intent.putExtra("KEY_FILTER_STATE", new Gson().toJson(filterState));
                    } catch (Exception e) {

                    }
                    // caller id for the approve absence screen
                    intent.putExtra("KEY_CALL_FROM", 8);
                    // Request code 1 matches the case handled in onActivityResult.
                    startActivityForResult(intent, 1);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // With no returned data nothing changes and isOnActResult stays false, so onResume
                // reloads as usual.
                if (data != null) {
                    isOnActResult = true;
                    try {
                        filterState = new Gson().fromJson(data.getStringExtra("KEY_FILTER_STATE"), SchemaFilterActivity.FilterState.class);
                    } catch (Exception e) {
                        filterState = new SchemaFilterActivity.FilterState();
                    }
                    // Only a changed include-secondary flag needs the server, for example a change
                    // from true to false fetches again with the new flag. An unchanged flag just
                    // sorts the loaded list again.
                    if (isDisplayAll != filterState.isToIncludeSecondery()) {
                        isDisplayAll = filterState.isToIncludeSecondery();
                        new doGetAbsenceRequestsAdmin().executeWithFreshToken(getApplicationContext());
                    } else {
                        // unsorted: restore the original order
                        if (filterState.getSortingType() == 1) {
                            approveAbsences.clear();
                            approveAbsences.addAll(defaultArraylist);
                        }
                        sortEmployee(approveAbsences, filterState.getSortingType());
                    }
                }
                break;
        }
    }

    /**
     * Sorts the given list in place by sortType, then refreshes the adapter. Type 2 orders by mFN
     * ignoring case, type 16 by the parsed mDateF, and any other type makes every pair equal.
     * Collections.sort is stable, so in that case the order stays as it is; for example, type 1
     * keeps the restored server order.
     */
    private void sortEmployee(ArrayList<ApproveAbsence> approveAbsences, final int sortType) {
        Collections.sort(approveAbsences, new Comparator<ApproveAbsence>() {
            @Override
            public int compare(ApproveAbsence obj1, ApproveAbsence obj2) {
                switch (sortType) {
                    // by name
                    case 2:
                        return obj1.mFN.compareToIgnoreCase(obj2.mFN);

                    // by date
                    case 16:
                        Date d1 = DateUtil.parseDateStringToDate(ApproveAbsenceActivity.this, obj1.mDateF);
                        Date d2 = DateUtil.parseDateStringToDate(ApproveAbsenceActivity.this, obj2.mDateF);
                        // If either date fails to parse, the pair counts as equal and keeps its
                        // relative order.
                        if (d1 != null && d2 != null) return d1.compareTo(d2);
                }
                return 0;
            }
        });
        adapterApproveAbsence.notifyDataSetChanged();
    }
}
