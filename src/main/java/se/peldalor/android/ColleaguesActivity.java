/*
 * Shows the signed-in user's colleagues in a searchable, sortable list and lets a tapped row start
 * a call, an SMS or an email. On resume, when no list is loaded yet, a background task fetches the
 * employees and stores two copies: the full list and a display list that the adapter renders.
 * Typing in the search field rebuilds the display list from the full list and then sorts it.
 * Picking a sort option stores it in shared preferences and re-sorts the display list in place.
 * Every change ends with a notifyDataSetChanged call so the list view redraws.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.SharedPrefsUtil;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_Search;
import se.peldalor.android.v4_widgets.v4_Sorting;

public class ColleaguesActivity extends GarleLiaActivity {
    private ListView mColleaguesList;
    private EfficientAdapter mAdapter;
    /**
     * Filtered and sorted subset that the adapter reads; it is replaced or rebuilt on each search
     * and each fetch.
     */
    private Vector<Employee> mColleaguesDisplayData;
    /**
     * Complete list as fetched; it is only replaced, never filtered, so each search starts from
     * all employees.
     */
    private Vector<Employee> mColleaguesOrgData;
    private v4_Sorting mSort;
    private v4_Search mSearch;
    /**
     * Ordinals double as the sorting widget's identifiers and the stored preference value, so
     * reordering the constants changes what a saved preference selects.
     */
    private enum ColleaguesSortingOptions {EMPLOYEE_NR_ASC, EMPLOYEE_NR_DESC, FIRSTNAME_ASC, FIRSTNAME_DESC, LASTNAME_ASC, LASTNAME_DESC};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.colleagues);
        setChildContext(this);
        setToolbarTitle(getString(R.string.colleagues_title));
        showLeftMenuIcon();
        mColleaguesList = (ListView) findViewById(R.id.colleagueslist);
        mSort = findViewById(R.id.colleagues_sort);
        mSearch = findViewById(R.id.colleagues_search);
        initializeSorting();
        initializeSearch();
        mColleaguesOrgData = new Vector<>();
        mColleaguesDisplayData = new Vector<>();
        mAdapter = new EfficientAdapter(ColleaguesActivity.this);
        mColleaguesList.setAdapter(mAdapter);

        // The dialog's options depend on the employee, so a chosen option is later matched by its
        // label text, not by its position.
        mColleaguesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                try {
                    final Employee employee = mColleaguesDisplayData.elementAt(position);
                    List<String> items = new ArrayList<>();
                    items.add(getResources().getString(R.string.colleagues_call));
                    // A close-relative entry appears only with a positive id and a non-empty
                    // number; for example, with no relatives the items are call, SMS, email,
                    // cancel, but with relative one present, index 1 is that relative instead of
                    // SMS.
                    if (employee.mCloseRelativeIdOne > 0 && !TextUtils.isEmpty(employee.mCloseRelativeOne)) {
                        items.add(getResources().getString(R.string.call_closestrelative_one));
                    }
                    if (employee.mCloseRelativeIdTwo > 0 && !TextUtils.isEmpty(employee.mCloseRelativeTwo)) {
                        items.add(getResources().getString(R.string.call_closestrelative_two));
                    }
                    items.add(getResources().getString(R.string.colleagues_sendsms));
                    items.add(getResources().getString(R.string.colleagues_sendemail));
                    items.add(getResources().getString(R.string.generic_cancel));
                    final CharSequence[] iitems = items.toArray(new String[items.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getChildContext());
                    builder.setTitle("");
                    builder.setItems(iitems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            try {
                                String setting = iitems[item].toString();
                                if (setting.equals(getString(R.string.colleagues_call))) {
                                    // An empty number throws on purpose so the catch below shows
                                    // the generic action-error toast instead of dialling "tel:".
                                    if (employee.mMobile.equals(""))
                                        throw new Exception();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    String phone = employee.mMobile;
                                    intent.setData(Uri.parse("tel:" + phone));
                                    startActivity(intent);
                                } else if (setting.equals(getString(R.string.call_closestrelative_one))) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    String phone = employee.mCloseRelativeOne;
                                    intent.setData(Uri.parse("tel:" + phone));
                                    startActivity(intent);
                                } else if (setting.equals(getString(R.string.call_closestrelative_two))) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    String phone = employee.mCloseRelativeTwo;
                                    intent.setData(Uri.parse("tel:" + phone));
                                    startActivity(intent);
                                } else if (setting.equals(getString(R.string.colleagues_sendsms))) {
                                    if (employee.mMobile.equals(""))
                                        throw new Exception();

                                    // If starting the first SMS intent throws, a second SENDTO
                                    // intent with the same smsto URI and a compose_mode extra is
                                    // tried; if that also throws, the outer catch shows the toast.
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                                        intent.setData(Uri.parse("smsto:" + employee.mMobile));
                                        startActivity(intent);
                                    } catch (Exception ex) {
                                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + employee.mMobile));
                                        intent.putExtra("compose_mode", true);
                                        startActivity(intent);
                                    }
                                } else if (setting.equals(getString(R.string.colleagues_sendxemaill))) {
                                    if (employee.mUserId.equals(""))
                                        throw new Exception();

                                    Intent intent = new Intent(getChildContext(), XEMailActivity.class);
                                    intent.putExtra("SendOnly", true);
                                    intent.putExtra("SendToUserId", employee.mUserId);
                                    intent.putExtra("SendToUserName", employee.mEmployeeName);
                                    startActivity(intent);
                                } else if (setting.equals(getString(R.string.colleagues_sendemail))) {
                                    if (employee.mEmail.equals(""))
                                        throw new Exception();

                                    // The first attempt uses ACTION_SEND with the address in
                                    // EXTRA_EMAIL; a failure falls back to ACTION_SENDTO with the
                                    // same extras.
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("plain/text");
                                        intent.putExtra("compose_mode", true);
                                        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {employee.mEmail});
                                        startActivity(intent);
                                    } catch (Exception ex) {
                                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                                        intent.setType("plain/text");
                                        intent.putExtra("compose_mode", true);
                                        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {employee.mEmail});
                                        startActivity(intent);
                                    }
                                }
                            } catch (Exception ex) {
                                Toast.makeText(getChildContext(), getString(R.string.colleagues_actionerror),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception ex) {
                    Toast.makeText(getChildContext(), getString(R.string.colleagues_actionerror),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetching happens only while the full list is empty, so returning to this screen after a
        // successful load does not fetch again.
        if (mColleaguesOrgData == null || mColleaguesOrgData.size() == 0) {
            // The fetch task reads the user from the shared Data instance, so without a user the
            // splash screen is shown and no task starts.
            if (Data.getInstance().mUser == null) {
                Utility.showSplashScreen(this);
                return;
            }
            doGetEmployeeList task = new doGetEmployeeList();
            task.executeWithFreshToken(getApplicationContext());
        }
    }

    /**
     * Sorts the display list in place, using the sorting widget's current identifier as an index
     * into the enum values.
     */
    private void sortColleagues(boolean applyFilter) {
        if (mColleaguesDisplayData == null || mColleaguesDisplayData.size() == 0) {
            return;
        }

        // PRIMARY strength compares base letters only, so case and accent differences do not
        // affect the order.
        Collator coll = Collator.getInstance(getResources().getConfiguration().locale);
        coll.setStrength(Collator.PRIMARY);

        boolean sorted = true;
        switch (ColleaguesSortingOptions.values()[mSort.getCurrentIdentifier()]) {
            // Employee numbers are compared as text, not as integers, so for example "10" sorts
            // before "9".
            case EMPLOYEE_NR_ASC:
                Collections.sort(mColleaguesDisplayData,
                        (e1, e2) -> coll.compare(e1.mEmployeeNr, e2.mEmployeeNr));
                break;
            // Each descending case swaps the comparator arguments instead of reversing the list
            // afterwards.
            case EMPLOYEE_NR_DESC:
                Collections.sort(mColleaguesDisplayData,
                        (e1, e2) -> coll.compare(e2.mEmployeeNr, e1.mEmployeeNr));
                break;
            case FIRSTNAME_ASC:
                Collections.sort(mColleaguesDisplayData,
                        (e1, e2) -> coll.compare(e1.mEmployeeFirstName, e2.mEmployeeFirstName));
                break;
            case FIRSTNAME_DESC:
                Collections.sort(mColleaguesDisplayData,
                        (e1, e2) -> coll.compare(e2.mEmployeeFirstName, e1.mEmployeeFirstName));
                break;
            case LASTNAME_ASC:
                Collections.sort(mColleaguesDisplayData,
                        (e1, e2) -> coll.compare(e1.mEmployeeLastName, e2.mEmployeeLastName));
                break;
            case LASTNAME_DESC:
                Collections.sort(mColleaguesDisplayData,
                        (e1, e2) -> coll.compare(e2.mEmployeeLastName, e1.mEmployeeLastName));
                break;
            default:
                sorted = false;
                break;
        }

        // Filtering runs here only for an identifier that matched no case, and only when the
        // caller asked for it.
        if (!sorted && applyFilter) {
            filterColleagues(mSearch.getText());
        }
    }

    /**
     * Builds the six sort options with identifiers equal to enum ordinals and restores the saved
     * choice.
     */
    private void initializeSorting() {
        ArrayList<v4_Sorting.SortingItem> items = new ArrayList<>();
        items.add(new v4_Sorting.SortingItem(ColleaguesSortingOptions.EMPLOYEE_NR_ASC.ordinal(), getString(R.string.sorting_employee_nr_ascending), v4_Sorting.SortingDirection.ASCENDING));
        items.add(new v4_Sorting.SortingItem(ColleaguesSortingOptions.EMPLOYEE_NR_DESC.ordinal(), getString(R.string.sorting_employee_nr_descending), v4_Sorting.SortingDirection.DESCENDING));
        items.add(new v4_Sorting.SortingItem(ColleaguesSortingOptions.FIRSTNAME_ASC.ordinal(), getString(R.string.sorting_firstname_ascending), v4_Sorting.SortingDirection.ASCENDING));
        items.add(new v4_Sorting.SortingItem(ColleaguesSortingOptions.FIRSTNAME_DESC.ordinal(), getString(R.string.sorting_firstname_descending), v4_Sorting.SortingDirection.DESCENDING));
        items.add(new v4_Sorting.SortingItem(ColleaguesSortingOptions.LASTNAME_ASC.ordinal(), getString(R.string.sorting_lastname_ascending), v4_Sorting.SortingDirection.ASCENDING));
        items.add(new v4_Sorting.SortingItem(ColleaguesSortingOptions.LASTNAME_DESC.ordinal(), getString(R.string.sorting_lastname_descending), v4_Sorting.SortingDirection.DESCENDING));
        int maxSorting = ColleaguesSortingOptions.values().length;
        int initialSort = SharedPrefsUtil.getSortingCollaguesId(this);
        // A stored id outside 0..5 (for example -1) falls back to first name ascending, which is
        // ordinal 2.
        if (initialSort < 0 || initialSort >= ColleaguesSortingOptions.values().length) {
            initialSort = ColleaguesSortingOptions.FIRSTNAME_ASC.ordinal();
        }
        mSort.setup(new v4_Sorting.SortingListener() {
            @Override
            public void sortingItemSelected(int identifier) {
                // mAdapter is assigned only after initializeSorting runs in onCreate, so this
                // check skips any selection that arrives before then.
                if (mAdapter != null) {
                    SharedPrefsUtil.setSortingCollaguesId(ColleaguesActivity.this, identifier);
                    sortColleagues(true);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, items, initialSort);
    }

    private void initializeSearch() {
        mSearch.setListener(new v4_Search.SearchInputListener() {
            @Override
            public void searchClicked(String searchString) {}

            @Override
            public void textChanged(String searchString) {
                filterColleagues(searchString);
                sortColleagues(false);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void clearClicked() {

            }
        });
    }

    /**
     * Rebuilds the display list from the full list; a blank or whitespace-only search restores a
     * copy of all employees.
     */
    private void filterColleagues(String searchString) {
        mColleaguesDisplayData.clear();
        if (searchString.trim().equals("")) {
            // Clone gives a separate Vector, so later in-place sorting of the display list leaves
            // the order of the full list unchanged.
            mColleaguesDisplayData = (Vector<Employee>)mColleaguesOrgData.clone();
        } else {
            // Matching is a case-insensitive substring test on name or number; for example, " AN "
            // becomes "an" and matches "Anna".
            String sString = searchString.trim().toLowerCase();
            for (Employee employee : mColleaguesOrgData) {
                if (employee.mEmployeeName.toLowerCase().contains(sString) ||
                        employee.mEmployeeNr.toLowerCase().contains(sString) ) {
                    mColleaguesDisplayData.add(employee);
                }
            }
        }
    }

    /**
     * Adapter over the activity's display list, read through the outer field so a replaced Vector
     * is picked up on the next redraw.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            if (mColleaguesDisplayData != null) return mColleaguesDisplayData.size();
            return 0;
        }

        /**
         * A position past the end yields an empty Employee instead of throwing, so the view
         * binding below still has an object to read.
         */
        public Employee getItem(int position) {
            if (mColleaguesDisplayData != null && mColleaguesDisplayData.size() > position) {
                return mColleaguesDisplayData.get(position);
            }
            return new Employee();
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new row is inflated only when none is recycled; its text views are cached in a
            // holder stored as the row tag, so reused rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.colleagues_item, null);
                holder = new ViewHolder();
                holder.mNr = (BaseTextView) convertView.findViewById(R.id.colleague_nr);
                holder.mName = (BaseTextView) convertView.findViewById(R.id.colleague_name);
                holder.mMobile = (BaseTextView) convertView.findViewById(R.id.colleague_mobile);
                holder.mEmail = (BaseTextView) convertView.findViewById(R.id.colleague_email);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Employee entry = getItem(position);
            holder.mNr.setText(getString(R.string.colleagues_number) + " " + entry.mEmployeeNr);

            // Visibility is set in both branches because a recycled row may have hidden this field
            // for an earlier employee.
            if (entry.mEmployeeName.length() > 0) {
                holder.mName.setVisibility(View.VISIBLE);
                holder.mName.setText(entry.mEmployeeName);
            } else holder.mName.setVisibility(View.GONE);

            if (entry.mMobile.length() > 0) {
                holder.mMobile.setVisibility(View.VISIBLE);
                holder.mMobile.setText(entry.mMobile);
            } else holder.mMobile.setVisibility(View.GONE);

            if (entry.mEmail.length() > 0) {
                holder.mEmail.setVisibility(View.VISIBLE);
                holder.mEmail.setText(entry.mEmail);
            } else holder.mEmail.setVisibility(View.GONE);

            return convertView;
        }

        private class ViewHolder {
            BaseTextView mNr;
            BaseTextView mName;
            BaseTextView mMobile;
            BaseTextView mEmail;
        }
    }

    /**
     * Fetches the employee list for the current user, role and company in the background and
     * installs it on the UI thread.
     */
    private class doGetEmployeeList extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            // A progress dialog is shown before the request starts and is dismissed when the
            // result arrives.
            mProgress = Utility.createProgressDialog(
                    ColleaguesActivity.this,
                    getString(R.string.colleagues_fetchingcolleagues),
                    true,
                    true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetCom nc = new NetCom(ColleaguesActivity.this);
            // The user fields come from the shared Data instance; onResume starts this task only
            // when that user is not null.
            return nc.getEmployeeList(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse result) {
            // If the activity has been destroyed, the result is dropped and the UI is not touched,
            // including the progress dialog.
            if (mDestroyed)
                return;
            mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Vector<Employee> colleagues = (Vector<Employee>)result.mResponseObject;
                // Two separate clones keep the full list and the display list independent, so
                // filtering or sorting one leaves the other alone.
                mColleaguesOrgData = (Vector<Employee>)colleagues.clone();
                mColleaguesDisplayData = (Vector<Employee>)colleagues.clone();
                // An empty result still replaces both lists; the toast only tells the user there
                // is nothing to show.
                if (mColleaguesDisplayData == null || mColleaguesDisplayData.size() == 0) {
                    Toast.makeText(getChildContext(), getString(R.string.colleagues_nocolleagues), Toast.LENGTH_LONG).show();
                }
                // Passes the current sort identifier back to the sorting widget for the newly
                // loaded data, then redraws the list.
                mSort.setSorting(mSort.getCurrentIdentifier());
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(ColleaguesActivity.this);
            } else {
                // For any other failure, the server's text is shown when it is not empty;
                // otherwise a fixed fetch-failed message is shown.
                if (!result.mResponseText.equals("")) {
                    Toast.makeText(getChildContext(), result.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getChildContext(), R.string.colleagues_fetchingcolleaguesfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
