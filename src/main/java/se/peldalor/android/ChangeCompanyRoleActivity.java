/*
 * Lets the user pick a company and then one of its roles on a single two-pane screen, then
 * switches the signed-in user to that pair. On create it loads the user's companies. The next
 * button hides the company pane, shows the role pane and loads roles for the chosen company. The
 * save button asks the server to validate the pair; on success it fetches the employee record for
 * it and stores it, with the new ids, in the Data singleton before finishing with RESULT_OK. The
 * four background tasks and the two adapters share the mSelectedCompany and mSelectedRole fields:
 * taps on rows set them, tasks read them and rows draw their check marks from them.
 */
package se.peldalor.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Collection;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.SharedPrefsUtil;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.UserCompany;
import se.peldalor.android.objects.UserCompanyRole;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;

/**
 * Only one of the two panes is meant to be visible at a time; the next button and the back key are
 * the only code here that switches them.
 */
public class ChangeCompanyRoleActivity extends GarleLiaActivity {
    private LinearLayout mCompanyRoot;
    private LinearLayout mRoleRoot;
    private ListView mCompanyList;
    private ListView mRoleList;
    /**
     * Backing store for CompaniesAdapter. getCompanies refills this same Vector in place, so the
     * adapter keeps reading the current data without being rebuilt.
     */
    private Vector<UserCompany> mCompanies;
    /**
     * Backing store for RolesAdapter, refilled in place by getRoles in the same way.
     */
    private Vector<UserCompanyRole> mRoles;
    private CompaniesAdapter mCompaniesAdapter;
    private RolesAdapter mRolesAdapter;
    /**
     * Null until the company load succeeds with at least one entry, and while null the next button
     * does nothing. After that it is the first company or the last tapped row.
     */
    private UserCompany mSelectedCompany;
    /**
     * Read on background threads by validateUserCompanyRole and getEmployee. The save button only
     * starts them when both selections are non-null.
     */
    private UserCompanyRole mSelectedRole;
    private v4_ActionButton mCompanyNext;
    private v4_ActionButton mRoleSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.changecompanyrole);

        super.setChildContext(this);
        super.setToolbarTitle(getString(R.string.settings_change_companyrole));

        // Both selections start empty so neither button acts before data has arrived.
        mSelectedCompany = null;
        mSelectedRole = null;
        mRoles = new Vector<>();
        mCompanies = new Vector<>();
        // The adapters read the outer Vectors directly, so the Vectors must exist before the
        // adapters are attached to the lists below.
        mCompaniesAdapter = new CompaniesAdapter(this);
        mRolesAdapter = new RolesAdapter(this);
        mCompanyNext = (v4_ActionButton)findViewById(R.id.changecompanyrole_company_next);
        mRoleSave = (v4_ActionButton)findViewById(R.id.changecompanyrole_role_save);
        mCompanyRoot = (LinearLayout)findViewById(R.id.changecompanyrole_choosecompany_root);
        mRoleRoot = (LinearLayout)findViewById(R.id.changecompanyrole_chooserole_root);
        mCompanyList = (ListView)findViewById(R.id.changecompanyrole_company_list);
        mRoleList = (ListView)findViewById(R.id.changecompanyrole_role_list);
        mCompanyList.setAdapter(mCompaniesAdapter);
        mRoleList.setAdapter(mRolesAdapter);

        // With a company chosen, the panes swap before the role request starts. Until the response
        // arrives, the role list shows whatever rows it held before, under the progress dialog.
        mCompanyNext.setListener(() -> {
            if(mSelectedCompany != null) {
                mCompanyRoot.setVisibility(View.GONE);
                mRoleRoot.setVisibility(View.VISIBLE);

                new getRoles().executeWithFreshToken(getApplicationContext());
            }
        });

        // The whole save chain needs both ids, so a tap with either selection missing is ignored.
        mRoleSave.setListener(() -> {
            if(mSelectedCompany != null && mSelectedRole != null) {
                new validateUserCompanyRole().executeWithFreshToken(getApplicationContext());
            }
        });

        // The company request is the first network call and runs as soon as the views are wired.
        new getCompanies().executeWithFreshToken(getApplicationContext());
    }

    /**
     * Loads the companies available to the user and fills mCompanies, showing a progress dialog
     * meanwhile.
     */
    private class getCompanies extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
        CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(ChangeCompanyRoleActivity.this, getString(R.string.generic_loading), false, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Void... unused) {
            return new NetCom(ChangeCompanyRoleActivity.this).getCompaniesForUser();
        }

        @Override
        protected void onPostExecute(NetComResponse ncr) {
            // When mDestroyed is set, the result is dropped before the dialog or any view is
            // touched.
            if(mDestroyed)
                return;

            mProgress.dismiss();
            // Success fills the list. SESSION_OUT sends the user to login selection. Any other
            // result shows the server's text if it is non-empty, otherwise a fixed failure
            // message.
            if(ncr.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                if(mCompanies != null) {
                    mCompanies.removeAllElements();
                    // Unchecked cast: on success the response object is taken to be a collection
                    // of UserCompany.
                    mCompanies.addAll((Collection<? extends UserCompany>) ncr.mResponseObject);

                    // For example, three companies returned means the first becomes selected and
                    // is drawn checked. An empty list leaves the selection null, so the next
                    // button stays inert.
                    if(mCompanies.size() > 0) {
                        mSelectedCompany = mCompanies.elementAt(0);
                    }
                }

                mCompaniesAdapter.notifyDataSetChanged();
            } else if(ncr.mResponse == NetComResponse.NetComEnum.SESSION_OUT){
                Utility.openLoginSelection(ChangeCompanyRoleActivity.this);
            } else if (!ncr.mResponseText.equals("")) {
                Toast.makeText(ChangeCompanyRoleActivity.this, ncr.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ChangeCompanyRoleActivity.this, R.string.changecompanyrole_fetch_companies_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the roles of the selected company into mRoles, with the same result handling as
     * getCompanies but with shorter toasts.
     */
    private class getRoles extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
        CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(ChangeCompanyRoleActivity.this, getString(R.string.generic_loading), false, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Void... unused) {
            // mSelectedCompany is read on the background thread; the next button only starts this
            // task when it is non-null.
            return new NetCom(ChangeCompanyRoleActivity.this).getRolesForUserCompany(mSelectedCompany.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse ncr) {
            if(mDestroyed)
                return;

            mProgress.dismiss();
            if(ncr.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                if(mRoles != null) {
                    mRoles.removeAllElements();
                    mRoles.addAll((Collection<? extends UserCompanyRole>)ncr.mResponseObject);

                    if(mRoles.size() > 0) {
                        // Preselects the first role, so save can act without a tap when the
                        // company has at least one role.
                        mSelectedRole = mRoles.elementAt(0);
                    }
                }

                mRolesAdapter.notifyDataSetChanged();
            } else if(ncr.mResponse == NetComResponse.NetComEnum.SESSION_OUT){
                Utility.openLoginSelection(ChangeCompanyRoleActivity.this);
            } else if(!ncr.mResponseText.equals("")) {
                Toast.makeText(ChangeCompanyRoleActivity.this, ncr.mResponseText, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ChangeCompanyRoleActivity.this, R.string.changecompanyrole_fetch_roles_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the server whether the chosen company and role may be used. On success the response
     * object is read as a Boolean verdict.
     */
    private class validateUserCompanyRole extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
        CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(ChangeCompanyRoleActivity.this, getString(R.string.generic_loading), false, true);
            // Made non-cancelable so the dialog stays up for the whole switch and the user cannot
            // interact midway.
            mProgress.setCancelable(false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Void... unused) {
            return new NetCom(ChangeCompanyRoleActivity.this).validateUserCompanyRole(
                    mSelectedCompany.mCompanyId, mSelectedRole.mRoleId);
        }

        @Override
        protected void onPostExecute(NetComResponse ncr) {
            if(mDestroyed)
                return;

            mProgress.dismiss();

            if(ncr.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // A true verdict first clears the cached time codes, the module counter and the
                // Flutter-side employee and evacuation data, and only then starts getEmployee. A
                // false verdict keeps the user on the role pane with a failure toast.
                if((Boolean)ncr.mResponseObject) {
                    // Validation was successful, change role/company and update Employee object
                    Data.getInstance().mTimeCodes = null;

                    SharedPrefsUtil.clearModuleCounter(ChangeCompanyRoleActivity.this, true);

                    clearFlutterEmployee();
                    clearFlutterEvacuationList();
                    new getEmployee().executeWithFreshToken(getApplicationContext());
                } else {
                    // Could not validate company/role
                    Toast.makeText(ChangeCompanyRoleActivity.this, R.string.changecompanyrole_save_failed, Toast.LENGTH_SHORT).show();
                }

            } else if(ncr.mResponse == NetComResponse.NetComEnum.SESSION_OUT){
                Utility.openLoginSelection(ChangeCompanyRoleActivity.this);
            } else if (!ncr.mResponseText.equals("")) {
                Toast.makeText(ChangeCompanyRoleActivity.this, ncr.mResponseText, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ChangeCompanyRoleActivity.this, R.string.changecompanyrole_save_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Final step of the switch: fetches the employee record for the new pair and commits the
     * change locally.
     */
    private class getEmployee extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
        CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(ChangeCompanyRoleActivity.this, getString(R.string.generic_loading), false, true);
            mProgress.setCancelable(false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Void... unused) {
            // Combines the current user's id with the newly chosen role and company ids.
            return new NetCom(ChangeCompanyRoleActivity.this).getEmployee(
                    Data.getInstance().mUser.mUserId, mSelectedRole.mRoleId, mSelectedCompany.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse ncr) {
            if(mDestroyed)
                return;

            mProgress.dismiss();
            // Network failure and session timeout get their own handling, other failures show a
            // generic error. Only a successful response is stored as the new employee.
            if(ncr.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(ChangeCompanyRoleActivity.this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
            } else if(ncr.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(ChangeCompanyRoleActivity.this);
            } else if(ncr.mResponse != NetComResponse.NetComEnum.SUCCESS || mSelectedRole == null || mSelectedCompany == null) {
                Toast.makeText(ChangeCompanyRoleActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
            } else {
                // The new employee, the new ids and the dropped field-setting caches are all
                // written to Data before the user is saved, so the saved user carries the new ids.
                Data.getInstance().mEmployee = (Employee)ncr.mResponseObject;
                Data.getInstance().mUser.mRoleId = mSelectedRole.mRoleId;
                Data.getInstance().mUser.mCompanyId = mSelectedCompany.mCompanyId;
                Data.getInstance().mOrderGridFieldSettings = null;
                Data.getInstance().mOrderEditFieldSettings = null;
                Data.getInstance().mCustomerGridFieldSettings = null;
                Data.getInstance().mCustomerEditFieldSettings = null;
                Data.getInstance().mUser.save(ChangeCompanyRoleActivity.this);

                Toast.makeText(ChangeCompanyRoleActivity.this, R.string.changecompanyrole_changed, Toast.LENGTH_LONG).show();
                // The flag and RESULT_OK tell the caller that the company or role changed; finish
                // closes the screen only on this path.
                Data.getInstance().mChangedCompanyRole = true;
                ChangeCompanyRoleActivity.this.setResult(Activity.RESULT_OK);
                ChangeCompanyRoleActivity.this.finish();
            }
        }
    }

    /**
     * Shows mCompanies with a check icon on the selected row. Tapping a row selects it and redraws
     * the list.
     */
    private class CompaniesAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public CompaniesAdapter(Context context) {
            this.mInflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // mCompanies is set in onCreate, so in practice the count is its size; the null branch
            // yields an empty list.
            if(mCompanies != null)
                return mCompanies.size();
            else
                return 0;
        }

        @Override
        public UserCompany getItem(int position) {
            if(mCompanies != null)
                return mCompanies.get(position);
            else
                return new UserCompany();
        }

        /**
         * The row id is the company id, so it follows the data rather than the position.
         */
        @Override
        public long getItemId(int position) {
            return getItem(position).mCompanyId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused. A fresh row is inflated and its views are cached in a ViewHolder
            // tag, and a recycled row reuses that tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.changecompanyrole_row, null);
                holder = new ViewHolder();

                holder.mRoot = convertView.findViewById(R.id.changecompanyrole_row_root);
                holder.mCompanyName = convertView.findViewById(R.id.changecompanyrole_row_text);
                holder.mCheck = convertView.findViewById(R.id.changecompanyrole_row_check_img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UserCompany uc = getItem(position);

            holder.mCompanyName.setText(uc.mName);

            // The match is by id, not by reference. For example, after a reload, a new object with
            // the same company id as the selection is still drawn checked.
            boolean selected = (mSelectedCompany != null && uc.mCompanyId == mSelectedCompany.mCompanyId);

            holder.mCheck.setImageResource(selected ? R.drawable.icon_check_circle : R.drawable.icon_circle);

            // The listener is set on every bind because a recycled row may now show a different
            // position. The lambda captures this bind's position.
            holder.mRoot.setOnClickListener(view -> {
                mSelectedCompany = getItem(position);
                notifyDataSetChanged();
            });

            return convertView;
        }

        private class ViewHolder {
            LinearLayout mRoot;
            BaseTextView mCompanyName;
            ImageView mCheck;
        }
    }

    /**
     * Shows mRoles with the same row layout, check rule and tap-to-select behaviour as
     * CompaniesAdapter.
     */
    private class RolesAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public RolesAdapter(Context context) {
            this.mInflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if(mRoles != null)
                return mRoles.size();
            else
                return 0;
        }

        @Override
        public UserCompanyRole getItem(int position) {
            if(mRoles != null)
                return mRoles.get(position);
            else
                return new UserCompanyRole();
        }

        @Override
        public long getItemId(int position) {
            // The row id is the role id.
            return getItem(position).mRoleId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Uses the same holder pattern as the company rows, with the text view cast to the
            // role name.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.changecompanyrole_row, null);
                holder = new ViewHolder();

                holder.mRoot = convertView.findViewById(R.id.changecompanyrole_row_root);
                holder.mRoleName = convertView.findViewById(R.id.changecompanyrole_row_text);
                holder.mCheck = convertView.findViewById(R.id.changecompanyrole_row_check_img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UserCompanyRole ucr = getItem(position);

            holder.mRoleName.setText(ucr.mName);

            // Compared by role id, so a reloaded role with the selected id stays checked.
            boolean selected = (mSelectedRole != null && ucr.mRoleId == mSelectedRole.mRoleId);

            holder.mCheck.setImageResource(selected ? R.drawable.icon_check_circle : R.drawable.icon_circle);

            // Rebinding the listener keeps a recycled row pointing at its current position.
            holder.mRoot.setOnClickListener(view -> {
                mSelectedRole = getItem(position);
                notifyDataSetChanged();
            });

            return convertView;
        }

        private class ViewHolder {
            LinearLayout mRoot;
            BaseTextView mRoleName;
            ImageView mCheck;
        }
    }

    /**
     * Back from the role pane returns to the company pane and consumes the key, so the activity
     * stays open. The chosen company and role are kept. From the company pane, back gets the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(mRoleRoot.getVisibility() == View.VISIBLE) {
                mCompanyRoot.setVisibility(View.VISIBLE);
                mRoleRoot.setVisibility(View.GONE);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
