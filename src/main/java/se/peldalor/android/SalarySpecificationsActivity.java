/*
 * Shows the current employee's salary specification files in a list and opens one only after the
 * user re-enters their credentials. On each resume, the activity fetches the employee if Data
 * holds none and then the file list into mFiles, which the adapter reads directly. Tapping a row
 * opens a login popup, and its OK button starts validateLogin. On a valid user, that task either
 * downloads and opens the chosen file or, for a GO payroll slip row when the user is not
 * professional, opens a Flutter route keyed by the row's time period id. Every task shows a
 * progress dialog, stops early once the activity is destroyed, and turns failures into toasts; the
 * three fetch tasks send session-out to the login selection screen. When opening a file asks for
 * cleanup, the next resume deletes the stored files.
 */
package se.peldalor.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.GarleLiaFile;
import se.peldalor.android.objects.User;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.FilesUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class SalarySpecificationsActivity extends GarleLiaActivity
{

    /**
     * Renders mFiles by reading the outer field on every call, so replacing that field and calling
     * notifyDataSetChanged is enough to refresh the list.
     */
    private class EfficientAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return mFiles.size();
        }

        @Override
        public GarleLiaFile getItem(int position)
        {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row id is the file's own mId rather than its position, although the click
            // handler below looks the file up by position.
            return getItem(position).mId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // A recycled row keeps its ViewHolder in its tag, so inflation and the findViewById
            // lookups happen only for new rows.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.filearchive_item, null);

                holder = new ViewHolder();
                holder.mName = convertView.findViewById(R.id.filearchive_name);
                holder.mImage = convertView.findViewById(R.id.filearchive_image);

                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            GarleLiaFile file = mFiles.get(position);

            holder.mName.setText(file.mName);
            // The icon is hidden on every row, so only the file name shows.
            holder.mImage.setVisibility(View.GONE);
            holder.mImage.setColorFilter(ContextCompat.getColor(SalarySpecificationsActivity.this, R.color.v4_icon));

            return convertView;
        }

        private class ViewHolder
        {
            ImageView mImage;
            BaseTextView mName;
        }
    }

    /**
     * Checks the credentials typed into the popup, then decides how the chosen file is shown. The
     * fields keep the row's file id, time period id and payroll slip flag until onPostExecute, and
     * the credentials arrive as username at index 0 and password at index 1.
     */
    private class validateLogin extends AsyncTaskWithFreshToken<String, Void, NetComResponse>
    {
        private int mFileId;
        private int mTimePeriodId;
        private boolean mIsGOPayrollSlip;
        private CustomDialog mProgress;

        public validateLogin(int fileId, int timePeriodId, boolean isGOPayrollSlip)
        {
            mFileId = fileId;
            mTimePeriodId = timePeriodId;
            mIsGOPayrollSlip = isGOPayrollSlip;
        }

        @Override
        protected void onPreExecute()
        {
            mProgress = Utility.createProgressDialog(SalarySpecificationsActivity.this, getString(R.string.login_loggingin), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(String... credentials)
        {
            return new NetCom(SalarySpecificationsActivity.this).validateLogin(credentials[0], credentials[1]);
        }

        @Override
        protected void onPostExecute(NetComResponse response)
        {
            // Once the activity is destroyed, this returns before dismissing the dialog or showing
            // toasts, so no window is touched after teardown.
            if (mDestroyed) {return;}

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS)
            {
                User user = (User) response.mResponseObject;

                // A successful request can still reject the login: a user id of -1 means the
                // credentials were wrong and only the failure toast is shown.
                if (user.mUserId != -1)
                {
                    // Example: flag false opens the file directly; flag true with a professional
                    // user also opens it directly; flag true with a non-professional user opens
                    // the Flutter route with a time period id of 42 passed as the string "42".
                    if (!mIsGOPayrollSlip || Utility.getIsProfessional(SalarySpecificationsActivity.this))
                    {
                        new doGetSalarySpecification(mFileId).executeWithFreshToken(getApplicationContext());
                    } else
                    {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("TimePeriodId", String.valueOf(mTimePeriodId));
                        goToFlutterRoute(SalarySpecificationsActivity.this, Defines.FlutterRoute.SALARY_SPECIFICATION, params, 0);
                    }
                } else
                {
                    Toast.makeText(getChildContext(), R.string.login_logginginfailed, Toast.LENGTH_LONG).show();
                }
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
            {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else
            {
                // Every other status, session-out included, lands here: the server's own text is
                // shown when it is non-empty, otherwise the generic login failure message.
                if (!response.mResponseText.equals(""))
                {
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                } else
                {
                    Toast.makeText(getChildContext(), R.string.login_logginginfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Loads the employee record for the logged-in user. On success, it stores the record in Data
     * and then starts the list fetch, which needs the employee and group ids.
     */
    private class doGetEmployee extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>
    {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute()
        {
            mProgress = Utility.createProgressDialog(SalarySpecificationsActivity.this, getString(R.string.employee_fetchingemployee), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... notinuse)
        {
            // Reads the user ids from the Data singleton, so a user must already be stored there.
            return new NetCom(SalarySpecificationsActivity.this).getEmployee(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse response)
        {
            if (mDestroyed) {return;}

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS)
            {
                Data.getInstance().mEmployee = (Employee) response.mResponseObject;
                // The list fetch is started only after mEmployee is set, because
                // doGetSalarySpecifications reads its ids in the background.
                new doGetSalarySpecifications().executeWithFreshToken(getApplicationContext());
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
            {
                Toast.makeText(getChildContext(), R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
            {
                // An expired session sends the user back to choose a login instead of showing a
                // toast.
                Utility.openLoginSelection(SalarySpecificationsActivity.this);
            } else
            {
                if (!response.mResponseText.equals(""))
                {
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                } else
                {
                    Toast.makeText(getChildContext(), R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches the list of salary specification files for the stored user and employee, then swaps
     * it into mFiles.
     */
    private class doGetSalarySpecifications extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>
    {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute()
        {
            mProgress = Utility.createProgressDialog(SalarySpecificationsActivity.this, getString(R.string.salaryspecifications_getfiles), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... notinuse)
        {
            return new NetCom(SalarySpecificationsActivity.this).getSalarySpecifications(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId);
        }

        @Override
        protected void onPostExecute(NetComResponse response)
        {
            if (mDestroyed) {return;}

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS)
            {
                // The whole vector is replaced with the response object; the adapter sees it
                // because it reads mFiles itself, not a copy.
                mFiles = (Vector<GarleLiaFile>) response.mResponseObject;

                // An empty result still reaches notifyDataSetChanged so any old rows disappear. It
                // also leaves mFiles empty, so the next resume fetches again.
                if (mFiles.size() == 0)
                {
                    Toast.makeText(getChildContext(), getString(R.string.salaryspecifications_thereisnone), Toast.LENGTH_LONG).show();
                }

                mAdapter.notifyDataSetChanged();
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
            {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
            {
                Utility.openLoginSelection(SalarySpecificationsActivity.this);
            } else
            {
                if (!response.mResponseText.equals(""))
                {
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                } else
                {
                    Toast.makeText(getChildContext(), R.string.salaryspecifications_getfilesfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Downloads the single file chosen by id and hands it to FilesUtil to open.
     */
    private class doGetSalarySpecification extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>
    {
        private int mFileId;
        private CustomDialog mProgress;

        public doGetSalarySpecification(int fileId)
        {
            mFileId = fileId;
        }

        @Override
        protected void onPreExecute()
        {
            mProgress = Utility.createProgressDialog(SalarySpecificationsActivity.this, getString(R.string.salaryspecifications_getfiles), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... notinuse)
        {
            // mEmployee must be set here; rows only exist after doGetEmployee has stored it, so a
            // click cannot reach this with no employee.
            return new NetCom(SalarySpecificationsActivity.this).getSalarySpecification(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, Data.getInstance().mEmployee.mEmployeeId, Data.getInstance().mEmployee.mEmployeeGroupId, mFileId);
        }

        @Override
        protected void onPostExecute(NetComResponse response)
        {
            if (mDestroyed) {return;}

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS)
            {
                Vector<GarleLiaFile> items = (Vector<GarleLiaFile>) response.mResponseObject;
                // Only the first returned file is opened; an empty result closes the dialog and
                // does nothing more.
                if (items.size() > 0)
                {
                    GarleLiaFile file = items.elementAt(0);
                    FilesUtil.openFile(SalarySpecificationsActivity.this, new FilesUtil.FileUtilsListener() {
                        @Override
                        public void success(boolean cleanup)
                        {
                            // The cleanup request is only recorded; onResume acts on it when the
                            // user returns from the viewer.
                            mCleanupFiles = cleanup;
                        }

                        @Override
                        public void error(String string)
                        {
                            Toast.makeText(SalarySpecificationsActivity.this, string, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void cancelled()
                        {
                        }
                    }, file.mPath, file.mFileType, getString(R.string.salaryspecifications_title));
                }
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
            {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
            {
                Utility.openLoginSelection(SalarySpecificationsActivity.this);
            } else
            {
                if (!response.mResponseText.equals(""))
                {
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                } else
                {
                    Toast.makeText(getChildContext(), R.string.salaryspecifications_getfilesfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private EfficientAdapter mAdapter;
    /**
     * Set when opening a file asks for cleanup; onResume clears it and deletes the stored files.
     */
    private boolean mCleanupFiles;
    private ListView mFilesList;
    /**
     * Backing list for the adapter, replaced wholesale by each successful list fetch.
     */
    private Vector<GarleLiaFile> mFiles;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.salaryspecifications);
        setChildContext(this);
        setToolbarTitle(getString(R.string.salaryspecifications_title));
        showLeftMenuIcon();

        // Starts empty rather than null so getCount and the size check in onResume work before the
        // first fetch.
        mFiles = new Vector<>();
        mCleanupFiles = false;

        mAdapter = new EfficientAdapter(this);

        mFilesList = findViewById(R.id.salaryspecificationslist);
        mFilesList.setAdapter(mAdapter);
        mFilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {

                // Captured as final so the OK button listener can pass this row's id, time period
                // and flag to validateLogin.
                final GarleLiaFile file = mFiles.elementAt(position);

                LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                final View popView = inflater.inflate(R.layout.popup_login, null,false);
                final Dialog dialog = new Dialog(SalarySpecificationsActivity.this);
                dialog.setContentView(popView);
                // The popup fills the window and has a transparent background, so the popup_login
                // layout draws all visible framing itself.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setTitle("");

                v4_ActionButton continueButton = popView.findViewById(R.id.salaryspec_login_btn_ok);
                continueButton.setListener(new v4_ActionButton.ButtonClickListener() {
                    @Override
                    public void onClick()
                    {
                        // The dialog closes before the fields are read; the inputs are still
                        // reachable through the popView reference.
                        dialog.dismiss();

                        // The username is trimmed but the password is taken as typed, so leading
                        // or trailing spaces in a password are kept.
                        String username = ((v4_UserInput) popView.findViewById(R.id.salaryspec_login_username)).getTextTrimmed();
                        String password = ((v4_UserInput) popView.findViewById(R.id.salaryspec_login_password)).getText();

                        // The argument order matters: validateLogin reads credentials[0] as the
                        // username and credentials[1] as the password.
                        new validateLogin(file.mId, file.mTimePeriodId, file.mIsGOPayrollSlip).executeWithFreshToken(getApplicationContext(), username, password);
                    }
                });

                v4_ActionButton cancelButton = popView.findViewById(R.id.salaryspec_login_btn_cancel);
                cancelButton.setListener(new v4_ActionButton.ButtonClickListener() {
                    @Override
                    public void onClick()
                    {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The flag is cleared before the deletion so later resumes do not delete the files again.
        if (mCleanupFiles)
        {
            mCleanupFiles = false;
            FilesUtil.removeAllFilesAndDirectory(this);
        }

        // Picks the step to run: with no employee, fetch it, which then chains the list fetch;
        // with an employee but an empty list, fetch only the list; with rows present, nothing is
        // reloaded, so returning from a viewer keeps the list as it was.
        if (Data.getInstance().mEmployee == null)
        {
            new doGetEmployee().executeWithFreshToken(getApplicationContext());
        } else
        {
            if (mFiles.size() == 0)
            {
                new doGetSalarySpecifications().executeWithFreshToken(getApplicationContext());
            }
        }
    }
}
