/*
 * Shows the employees who can take one shift, narrows the list by search text, and assigns the
 * chosen employee through a chain of three server requests. Each resume starts
 * doGetAvailableEmployees, which fills the full list and the displayed list that EfficientAdapter
 * reads. A row tap stores selectedEmployeesItem and, once confirmed, asks the server to validate
 * skills. response() then moves from the skills check to the work-rules check to the assignment
 * itself, showing a dialog wherever the server objects. The shift comes from the "ShiftId" intent
 * extra.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.EmployeesName;
import se.peldalor.android.objects.MessageBox;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;

public class AssignShiftActivity extends GarleLiaActivity implements NetComWrapper.NetComWrapperListener {

    /**
     * mEmployeesNameAll holds every employee from the last fetch, and mEmployeeNames holds the
     * subset passing the current search, which is what the adapter shows; filterSearch and
     * onPostExecute may replace either with a new Vector object.
     */
    private Vector<EmployeesName> mEmployeeNames, mEmployeesNameAll;
    private EfficientAdapter mAdapter;
    private int mShiftId;
    private ListView mAvailableEmployeeslist;
    private EditText mSearch = null;
    private TextView mTvCancelQuery;

    /**
     * Set when a row is tapped and read again by every later step of the assignment chain, so
     * tapping another row before the chain ends changes which employee the next request sends.
     */
    EmployeesName selectedEmployeesItem = null;



    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_assign_shift);

        setChildContext(this);

        setToolbarTitle(getString(R.string.assign_shift_title));

        // The adapter reads mEmployeeNames through the outer instance on each call, so replacing
        // that vector later needs only notifyDataSetChanged, not a new adapter.
        mAdapter = new EfficientAdapter(this);

        mAvailableEmployeeslist = (ListView) findViewById(R.id.assignShiftlist);
        mAvailableEmployeeslist.setDrawingCacheEnabled(false);

        mEmployeeNames = new Vector<EmployeesName>();
        mEmployeesNameAll = new Vector<>();
        mSearch = (EditText) findViewById(R.id.edit_search);
        mTvCancelQuery = (TextView) findViewById(R.id.tv_cancel_search);


        mAvailableEmployeeslist.setAdapter(mAdapter);

        mAvailableEmployeeslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The item is taken from the filtered list, so the position matches the row shown
            	// even while a search is active.
            	selectedEmployeesItem = mAdapter.getItem(position);
            	AlertDialog.Builder builder = new AlertDialog.Builder(AssignShiftActivity.this);
            	builder.setCancelable(false);
            	builder.setMessage(getString(R.string.shiftqueue_ask_to_assign) + " " + selectedEmployeesItem.mName + "?");
            	builder.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int id) {
            	         dialog.cancel();
            	    }
            	});
            	builder.setPositiveButton(getString(R.string.generic_yes), new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int id) {
                        NetComWrapper netComWrapper = new NetComWrapper(AssignShiftActivity.this, AssignShiftActivity.this);
                        netComWrapper.mNetWrapper.setShowProgressDialog(true);
                        // First step of the chain; the reply arrives in response() as
                        // ASSIGN_AVAILABLE_SHIFT_VALIDATE_SKILLS.
                        netComWrapper.assignAvailableShiftValidateSkills(selectedEmployeesItem.mId, mShiftId);
                    }
                });
            	AlertDialog dialog = builder.create();
            	dialog.show();
            }
        });

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filtering runs after every edit, including the clearing done by the cancel
                // control, which restores the full list.
                filterSearch(editable.toString());
            }
        });

        mTvCancelQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearch.setText("");
            }
        });

        Bundle extras = getIntent().getExtras();
        // With no "ShiftId" extra, requests go out with shift id 0.
        mShiftId = 0;
        if (extras != null && extras.containsKey("ShiftId")) {
        	mShiftId = extras.getInt("ShiftId");
        }
    }

    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard so it does not stay open over whatever screen comes next.
        imm.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch because the touch itself may move focus; only touches that
        // start while a text field has focus can hide the keyboard.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (view instanceof EditText) {
            View w = getCurrentFocus();
            if (w != null) {
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Turns raw screen coordinates into the focused view's parent coordinates, to
                // compare against getLeft/getRight; for example, a view with left 20 drawn at
                // screen x 50, touched at raw x 40, gives x = 40 + 20 - 50 = 10, which is less
                // than 20 and so outside.
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];

                // Only a finger lift outside the focused field counts, so a drag that ends inside
                // it keeps the keyboard open.
                if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                    getWindow().getCurrentFocus().clearFocus();
                }
            }
        }
        return ret;
    }


    public void onResume() {
        super.onResume();
        // The list is fetched again on every resume, so it reflects changes made while the
        // activity was in the background.
        new doGetAvailableEmployees().executeWithFreshToken(getApplicationContext());
    }

    /**
     * Rebuilds the displayed list from the full list: a blank query shows a copy of the full list,
     * and any other query keeps names containing it, ignoring case; for example, " Ann " becomes
     * "ann" and matches "Joanna". A null query leaves the displayed list empty.
     */
    private void filterSearch(String query) {
        mEmployeeNames.clear();
        if (query != null) {
            if (query.trim().equals("")) {
                if (mEmployeesNameAll != null)
                    mEmployeeNames = (Vector<EmployeesName>) mEmployeesNameAll.clone();
            } else {
                query = query.trim().toLowerCase();
                for (EmployeesName s : mEmployeesNameAll) {
                    // Null entries are skipped so one missing record does not stop the filter.
                    if (s == null)
                        continue;
                    if (s.mName.toLowerCase().contains(query)) {
                        mEmployeeNames.add(s);
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public void onDestroy(){
        super.onDestroy();
    }
    
    public void response(NetComWrapperResponse response) {
		// Replies can arrive after the activity is gone; showing dialogs or toasts then would use
		// a dead window.
		if (mDestroyed) return;

		// Outcomes other than SUCCESS and SESSION_OUT show a toast: the network error, the server's
		// message, or a generic error.
		if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
			if (response.mRequestType == NetComWrapper.RequestType.ASSIGN_AVAILABLE_SHIFT_VALIDATE_SKILLS) {
				// The reply object is used as a MessageBox for both validation steps; a null
				// object means nothing further happens and no dialog appears.
				MessageBox result = (MessageBox) response.mResponseObject;
				if (result != null) {
					// A non-empty error message takes priority over the success and override flags
					// and ends the chain with an OK-only dialog.
					if (!result.mErrorMessage.equals("")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(AssignShiftActivity.this);
						builder.setTitle(result.mTitle);
						builder.setMessage(result.mErrorMessage);
						builder.setNegativeButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                        }});
						builder.show();
                    }
                    else {
						// Skills passed, so the chain moves on to the work-rules check without
						// asking the user again.
						if (result.mSuccess) {
                            NetComWrapper netComWrapper = new NetComWrapper(AssignShiftActivity.this, AssignShiftActivity.this);
                            netComWrapper.mNetWrapper.setShowProgressDialog(true);
                            netComWrapper.assignAvailableShiftValidateWorkRules(selectedEmployeesItem.mId, mShiftId);
                        }
                        else {
							// A failure the server marks as overridable lets the user continue
							// with OK to the work-rules check or stop with Cancel.
							if (result.mCanOverride) {
								AlertDialog.Builder builder = new AlertDialog.Builder(AssignShiftActivity.this);
								builder.setTitle(result.mTitle);
								builder.setMessage(result.mMessage);
								builder.setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										NetComWrapper netComWrapper = new NetComWrapper(AssignShiftActivity.this, AssignShiftActivity.this);
										netComWrapper.mNetWrapper.setShowProgressDialog(true);
										netComWrapper.assignAvailableShiftValidateWorkRules(selectedEmployeesItem.mId, mShiftId);
									}});
								builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
								}});
								builder.show();
							}
							else {
								// A failure that cannot be overridden only informs the user and
								// ends the chain.
								AlertDialog.Builder builder = new AlertDialog.Builder(AssignShiftActivity.this);
								builder.setTitle(result.mTitle);
								builder.setMessage(result.mMessage);
								builder.setNegativeButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
								}});
								builder.show();
							}
                        }
                    }
                }
            }
            else if (response.mRequestType == NetComWrapper.RequestType.ASSIGN_AVAILABLE_SHIFT_VALIDATE_WORK_RULES) {
                // Same handling as the skills step, but success or an accepted override leads to
                // the actual assignment instead of another check.
                MessageBox result = (MessageBox) response.mResponseObject;
                if (result != null) {
                    if (!result.mErrorMessage.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AssignShiftActivity.this);
                        builder.setTitle(result.mTitle);
                        builder.setMessage(result.mErrorMessage);
                        builder.setNegativeButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }});
                        builder.show();
                    }
                    else {
                        if (result.mSuccess) {
                            NetComWrapper netComWrapper = new NetComWrapper(AssignShiftActivity.this, AssignShiftActivity.this);
                            netComWrapper.mNetWrapper.setShowProgressDialog(true);
                            // Final step; its reply is handled in the ASSIGN_AVAILABLE_SHIFT
                            // branch below.
                            netComWrapper.assignAvailableShift(selectedEmployeesItem.mId, mShiftId);
                        }
                        else {
                            if (result.mCanOverride) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(AssignShiftActivity.this);
                                builder.setTitle(result.mTitle);
                                builder.setMessage(result.mMessage);
                                builder.setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        NetComWrapper netComWrapper = new NetComWrapper(AssignShiftActivity.this, AssignShiftActivity.this);
                                        netComWrapper.mNetWrapper.setShowProgressDialog(true);
                                        netComWrapper.assignAvailableShift(selectedEmployeesItem.mId, mShiftId);
                                    }});
                                builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }});
                                builder.show();
                            }
                            else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(AssignShiftActivity.this);
                                builder.setTitle(result.mTitle);
                                builder.setMessage(result.mMessage);
                                builder.setNegativeButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }});
                                builder.show();
                            }
                        }
                    }
                }
            }
            else if (response.mRequestType == NetComWrapper.RequestType.ASSIGN_AVAILABLE_SHIFT) {
                if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
                    // A completed assignment closes the activity, so the list is not fetched again
                    // here.
                    Toast.makeText(AssignShiftActivity.this, getResources().getString(R.string.assign_shift_toast_assigned_shift), Toast.LENGTH_LONG).show();
                    finish();
                }
                else if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
                    Utility.openLoginSelection(AssignShiftActivity.this);
                }
                else {
                    Toast.makeText(AssignShiftActivity.this, response.mErrorMessage, Toast.LENGTH_LONG).show();
                }
            }
		}
		else if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
			// An expired session sends the user to login selection rather than showing an error.
			Utility.openLoginSelection(AssignShiftActivity.this);
		}
		else if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK) {
			Toast.makeText(AssignShiftActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
		}
		else {
			// When the server supplies no message, a generic error text is shown instead of an
			// empty toast.
			Toast.makeText(AssignShiftActivity.this, response.mErrorMessage.equals("") ? getString(R.string.generic_error) : response.mErrorMessage, Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Loads the employees available for mShiftId off the main thread, showing a progress dialog
     * from start to finish, and refreshes both lists when it succeeds.
     */
    private class doGetAvailableEmployees extends AsyncTaskWithFreshToken<String, Void, NetComResponse> {

        private CustomDialog mProgress;

        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(AssignShiftActivity.this, getString(R.string.assign_shift_fetching), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(String... params) {
            NetCom netCom = new NetCom(AssignShiftActivity.this);
            // Runs on a background thread, so it only performs the network call and leaves all
            // view work to onPostExecute.
            return netCom.getGetAvailableEmployees(mShiftId);
        }

        protected void onPostExecute(NetComResponse response) {
            // Returning early leaves the progress dialog undismissed, because its window has
            // already gone with the activity.
            if (mDestroyed) return;

            mProgress.dismiss();
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {

                // Both lists are emptied first, so a successful reply with no employee vector
                // leaves an empty list rather than stale names.
                mEmployeeNames.removeAllElements();
                mEmployeesNameAll.removeAllElements();

                @SuppressWarnings("unchecked")
                Vector<EmployeesName> employees = (Vector<EmployeesName>) response.mResponseObject;

                if (employees != null) {
                    // Two separate clones let filtering change the displayed list without altering
                    // the full one.
                    mEmployeeNames = (Vector<EmployeesName>) employees.clone();
                    mEmployeesNameAll = (Vector<EmployeesName>) employees.clone();
                }

                // A search typed before the reply arrived is applied again to the new data instead
                // of showing the unfiltered list.
                if (mSearch.getText().toString().trim().equals("")) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    filterSearch(mSearch.getText().toString());

                }
            }
            else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(AssignShiftActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            }
            else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(AssignShiftActivity.this);
            }
            else {
                // With no reply text, a fixed fetch-failed message is shown instead of an empty
                // toast.
                if (response.mResponseText.equals("")) {
                    Toast.makeText(AssignShiftActivity.this, R.string.assign_shift_fetchingfailed, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(AssignShiftActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

/**
 * Binds mEmployeeNames to the list rows, reusing row views through a ViewHolder so each view is
 * inflated only once.
 */
private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // A null list is treated as empty, so the list view shows no rows rather than failing.
            if (mEmployeeNames != null) {
                return mEmployeeNames.size();
            }
            return 0;
        }

        @Override
        public EmployeesName getItem(int position) {
            if (mEmployeeNames != null) {
                return mEmployeeNames.get(position);
            }
            // Returns a blank EmployeesName when the list is null, so getItemId and getView get an
            // object and not null.
            return new EmployeesName();
        }

        public long getItemId(int position) {
            EmployeesName item = getItem(position);
            return item.mId;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflation and the view lookup happen only for new rows; recycled rows get their
            // holder back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.assign_shift_item, null);
                holder = new ViewHolder();
                holder.txtShiftQueueType = (TextView) convertView.findViewById(R.id.txt_shift_queue_emp_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // For alternating row colors
			if ((position % 2) == 0) {
                convertView.setBackgroundResource(R.drawable.listitem_bg);
            } else {
                convertView.setBackgroundResource(R.drawable.listitem_bg_alternate);
            }

            EmployeesName item = getItem(position);
            if (item != null) {
            	holder.txtShiftQueueType.setText(item.mName);
            }
            return convertView;
        }

        private class ViewHolder {
        	TextView txtShiftQueueType;
        }
    }
}
