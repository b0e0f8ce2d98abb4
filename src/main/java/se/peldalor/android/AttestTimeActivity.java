/*
 * Shows a per-period list of employees for time attestation. The user selects employees, sends
 * them a chosen attest state, and the affected rows are then refreshed. Loading is a chain of
 * background tasks: on resume the time permissions are fetched until that succeeds, then the
 * payroll periods, then for the chosen period the attest states and finally the employee periods,
 * which feed PeriodAdapter. Attesting, from either action button or a row's menu, goes through
 * attestEmployeesCheckPeriodDate, attestEmployees and SaveAttestForEmployees, whose success
 * refetches only the sent employees and merges them into the list. The adapter, the listeners and
 * the tasks all share the selection list, the current period and the filter state, which is kept
 * as JSON in shared preferences.
 */
package se.peldalor.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.adapters.AttestStatesArrayAdapter;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.AttestStates;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.EmployeePeriod;
import se.peldalor.android.objects.MessageBox;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.TimePeriod;
import se.peldalor.android.objects.TimePermissions;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.utils.FilterSelectionUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;

public class AttestTimeActivity extends GarleLiaActivity {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, telling a
	 * returning filter screen apart from a returning details screen.
	 */
	public static final int GROUP_ATTEST_TIME_FILTER_REQUEST_CODE = 1;
	public static final int ATTEST_TIME_DETAILS_REQUEST_CODE = 2;
	
	/**
	 * Ids for the two toolbar icons; ToolBarMenuListener compares getItemId() against these.
	 */
	private final int TOOLBARMENUITEM_QUESTIONMARK = 1;
	private final int TOOLBARMENUITEM_FILTER = 2;

    private TimePermissions mTimePermissions;
    /**
     * Periods from the payroll-period task; the next arrow moves towards index 0 and the previous
     * arrow towards the last index.
     */
    private Vector<TimePeriod> mTimePeriods;
    /**
     * Position of mSelectedPeriod within mTimePeriods, only ever assigned an in-range value by
     * setPeriod.
     */
    private int mPeriodIndex;
    private TimePeriod mSelectedPeriod;
	private Vector<AttestStates> mAttestStates;
	private PeriodAdapter mPeriodAdapter;
	/**
	 * Employee ids ticked in the list; the header checkbox, each row checkbox and the button
	 * enabling all read or write it, and it is pruned when a reload no longer contains an
	 * employee.
	 */
	private ArrayList<Integer> mSelectedEmployees;
    /**
     * Filter and sort choices returned by FilterActivity; null means no employee filter and rows
     * in server order.
     */
    private FilterActivity.FilterState mFilterState;
    /**
     * Ids reported as changed by the details screen; loadOnResumeData consumes them once to
     * refetch just those employees.
     */
    private ArrayList<Integer> mUpdateEmployeeIds;

	private v4_ActionButton mAttestBtn;
	private v4_ActionButton mAttestEditBtn;

	private ImageButton mPreviousPeriodBtn;

	private ImageButton mNextPeriodBtn;
	private BaseTextView mPeriodTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setChildContext(this);
		
		setContentView(R.layout.activity_attesttime);

		showLeftMenuIcon();

		setToolbarTitle(getString(R.string.tab_attest_time));

		ArrayList<ToolbarMenuItem> menuItems = new ArrayList<ToolbarMenuItem>();
		menuItems.add(new ToolbarMenuItem(TOOLBARMENUITEM_FILTER, R.drawable.nav_bar_filter));
		menuItems.add(new ToolbarMenuItem(TOOLBARMENUITEM_QUESTIONMARK,R.drawable.navbar_questionmark));
		setToolbarMenuItems(menuItems);
		setOnToolbarMenuItemClickListener(new ToolBarMenuListener());
		
        // No period is chosen yet; setPeriod assigns both fields once periods arrive.
        mPeriodIndex = 0;
        mSelectedPeriod = null;
        
        mAttestStates = new Vector<AttestStates>();

        mUpdateEmployeeIds = null;
        
        // Leaving this null is what makes onResume fetch the permissions.
        mTimePermissions = null;

		// The saved filter is restored from JSON; a missing, empty or unparsable value leaves
		// mFilterState null, so the list shows unfiltered in server order.
		SharedPreferences settings = getSharedPreferences("GroupAttestTime", Context.MODE_PRIVATE);
        String filterStateStr = settings.getString("GroupAttestTime", null);
        if (filterStateStr != null && filterStateStr.length() > 0) {
        	try {
        		Gson gson = new Gson();
        		mFilterState = gson.fromJson(filterStateStr, FilterActivity.FilterState.class);
        	} catch (Exception ex) {
        		mFilterState = null;
        	}
        } else {
        	mFilterState = null;
        }
		
		mAttestBtn = (v4_ActionButton) findViewById(R.id.attest_time_btn_attest);
		mAttestEditBtn = (v4_ActionButton) findViewById(R.id.attest_time_btn_attest_edit);

		LinearLayout periodHeader = (LinearLayout) findViewById(R.id.attest_time_header_period);

		mPreviousPeriodBtn = (ImageButton) periodHeader.findViewById(R.id.attest_time_header_left_arrow);
		mPreviousPeriodBtn.setColorFilter(ContextCompat.getColor(this, R.color.v4_icon));

		mNextPeriodBtn = (ImageButton) periodHeader.findViewById(R.id.attest_time_header_right_arrow);
		mNextPeriodBtn.setColorFilter(ContextCompat.getColor(this, R.color.v4_icon));

		mPeriodTitle = (BaseTextView) periodHeader.findViewById(R.id.attest_time_header_title);

		mPreviousPeriodBtn.setOnClickListener(new PreviousPeriodListener());
		mNextPeriodBtn.setOnClickListener(new NextPeriodListener());
		mAttestBtn.setListener(new AttestBtnListener());
		mAttestEditBtn.setListener(new AttestEditBtnListener());
		
		// The adapter must exist before onResume runs, since loadDataOnResume and loadOnResumeData
		// call into it.
		setPeriodRecyclerView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Both branches end in loadOnResumeData: the permissions task calls it from its success
		// path, so data loading waits for the permissions the first time.
		if (mTimePermissions == null) {
			new getTimePermissionsAdmin().executeWithFreshToken(this);
		} else {
			loadOnResumeData();
		}
	}

	/**
	 * True when there is nothing to show: no periods, or the adapter holds no employees. An empty
	 * employee list for a period therefore also triggers a full reload of the periods on the next
	 * resume.
	 */
	private boolean loadDataOnResume() {
		return (mTimePeriods == null
				|| mTimePeriods.size() == 0
				|| mPeriodAdapter.getData() == null
				|| mPeriodAdapter.getData().size() == 0);
	}

	private void loadOnResumeData() {
		// The selection list is created here, before any task that prunes, clears or fills it can
		// run.
		if (mSelectedEmployees == null) {
			mSelectedEmployees = new ArrayList<Integer>();
		}
		if (loadDataOnResume() == true) {
            // Full reload: periods and rows are cleared, then the chain starts that ends in
            // setPeriod and the employee fetch.
            mTimePeriods = new Vector<TimePeriod>();
            mPeriodAdapter.updateData(null);    		
    		new GetPayrollPeriodsAdmin(this).executeWithFreshToken(this);
        } else {
        	// Partial reload after the details screen: only the changed employees are fetched and
        	// merged by GetAttestEmployeePeriods. For ids [12, 7, 30] the CSV becomes "12,7,30";
        	// the list is cleared afterwards so a later resume does not refetch them.
        	if (mUpdateEmployeeIds != null && mUpdateEmployeeIds.size() > 0) {
        		StringBuilder employeeIDsCSV = new StringBuilder();
        		for (int index = 0; index < mUpdateEmployeeIds.size(); index++) {
        			employeeIDsCSV.append(mUpdateEmployeeIds.get(index));
        			if (index != (mUpdateEmployeeIds.size()-1)) {
        				employeeIDsCSV.append(",");
        			}
        		}
                new GetAttestEmployeePeriods(this, mSelectedPeriod.mDateStart, mSelectedPeriod.mDateStop, employeeIDsCSV.toString()).executeWithFreshToken(this);
        		mUpdateEmployeeIds = null;
        	}
        }
        
        // Rebinds every row so checkboxes and the permission-dependent expense mark match the
        // current state.
        mPeriodAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The filter screen answers with result code 1, not RESULT_OK; any other code, or no data,
		// leaves the filter as it was.
		if (requestCode == GROUP_ATTEST_TIME_FILTER_REQUEST_CODE) {
			if (resultCode == 1 && data != null) {
				try {
					Gson gson = new Gson();
					// The parsed filter is stored under the same key onCreate reads, so it
					// survives restarts. If parsing or saving throws, a fresh FilterState is built
					// instead.
					mFilterState = gson.fromJson(data.getStringExtra("KEY_FILTER_STATE"), FilterActivity.FilterState.class);

					SharedPreferences settings = getSharedPreferences("GroupAttestTime", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("GroupAttestTime", gson.toJson(mFilterState));
					editor.commit();
				} catch (Exception ex) {
					mFilterState = new FilterActivity.FilterState(1);
					mFilterState.updateFilterChanged(null);
				}

				// A changed filter needs the full list refetched, because filtering is applied
				// when the employee task's result arrives; if nothing is loaded yet, the onResume
				// that follows reloads with the new filter. An unchanged filter may still carry a
				// new sort order, so the rows are only re-sorted.
				if (mFilterState.isFilterChanged()) {
					if (loadDataOnResume() != true) {
						new GetAttestEmployeePeriods(this, mSelectedPeriod.mDateStart, mSelectedPeriod.mDateStop).executeWithFreshToken(this);
					}
				} else {
					mPeriodAdapter.sortEmployees();
				}
			}
		} else if (requestCode == ATTEST_TIME_DETAILS_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				try {
					// The ids are only stored here; onResume runs after this callback and
					// loadOnResumeData does the refetch.
					mUpdateEmployeeIds = data.getIntegerArrayListExtra("ChangedDataForEmployeeIds");
				} catch (Exception ignored) {
					mUpdateEmployeeIds = null;
				}
			} else {
				// Cancelling or any other result means there is nothing to refresh.
				mUpdateEmployeeIds = null;
			}
		}
	}

    private class ToolBarMenuListener implements OnToolbarMenuItemClickListener {
        
        @Override
        public void onToolbarMenuItemClick(ToolbarMenuItem menuItem) {
        	// Information dialog: one row per loaded attest state, with the state's color on the
        	// icon and its name beside it.
        	if (menuItem.getItemId() == TOOLBARMENUITEM_QUESTIONMARK) {    		
	        	AlertDialog.Builder dialog = new AlertDialog.Builder(AttestTimeActivity.this);
	        	View root = getLayoutInflater().inflate(R.layout.information_attest_groupview, null);
	
	        	if (mAttestStates != null) {
	        	    LinearLayout attestStatesInfoRoot = (LinearLayout) root.findViewById(R.id.information_attest_groupview_atteststates_root);
	
	                Iterator <AttestStates> iter = mAttestStates.iterator();
	                while (iter.hasNext()) {
	                	AttestStates attestState = iter.next();
	                	View attestStateView = getLayoutInflater().inflate(R.layout.information_attest_groupview_atteststate, null);
	                	attestStatesInfoRoot.addView(attestStateView);
	
	                    ImageView attestStateStatus = (ImageView) attestStateView.findViewById(R.id.information_attest_groupview_atteststate_color);
	                    BaseTextView attestStatesStatusText = (BaseTextView) attestStateView.findViewById(R.id.information_attest_groupview_atteststate_text);
	
	                    Drawable drawable = attestStateStatus.getDrawable();
	                    // A shape drawable is tinted by setting its fill color; any other drawable
	                    // gets a color filter instead.
	                    if (drawable instanceof GradientDrawable) {
	                    	((GradientDrawable)drawable).setColor(Utility.getColorFromHexDefaultWhite(attestState.mColor));
	                    } else {
	                    	attestStateStatus.setColorFilter(Utility.getColorFromHexDefaultWhite(attestState.mColor));
	                    }
	                    attestStatesStatusText.setText(attestState.mName);            	
	                }
	        	}    	
	        	dialog.setView(root);
	        	dialog.setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        		} });
	        	dialog.show();
        	} else if (menuItem.getItemId() == TOOLBARMENUITEM_FILTER) {
	            // The current filter travels as JSON. IncludeAdditionalEmployees comes from the
	            // permissions only when the filter has no saved value of its own, and is false
	            // without permissions. Errors while building these extras are ignored so the
	            // screen still opens.
	            Intent i = new Intent(AttestTimeActivity.this, FilterActivity.class);
	            try {
	            	if (mFilterState != null) {
		            	Gson gson = new Gson();
		            	i.putExtra("KEY_FILTER_STATE", gson.toJson(mFilterState));
		            	if (!mFilterState.hasSavedincludeAdditionalEmployees()) {
		            		i.putExtra("IncludeAdditionalEmployees", (mTimePermissions != null ? mTimePermissions.getIncludeAdditionalEmployees() : false));
		            	}
	            	} else {
	            		i.putExtra("IncludeAdditionalEmployees", (mTimePermissions != null ? mTimePermissions.getIncludeAdditionalEmployees() : false));
	            	}
	            } catch (Exception ignored) {}
	            // Filter type 1 plus the selected period's dates, or null dates before a period is
	            // chosen.
	            i.putExtra("KEY_FILTER_TYPE", 1);
	            i.putExtra("KEY_DATE_START", mSelectedPeriod != null ? mSelectedPeriod.mDateStart : null);
	            i.putExtra("KEY_DATE_STOP", mSelectedPeriod != null ? mSelectedPeriod.mDateStop : null);
	            startActivityForResult(i, GROUP_ATTEST_TIME_FILTER_REQUEST_CODE);
        	}
        }
    }

	private void setPeriodRecyclerView() {
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.attest_time_period_list);
		// Change animations are turned off so the frequent notifyItemChanged and
		// notifyDataSetChanged calls rebind rows in place without a crossfade.
		RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
		if (animator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
		}
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		mPeriodAdapter = new PeriodAdapter(new ArrayList<EmployeePeriod>());
		recyclerView.setAdapter(mPeriodAdapter);
	}

	/**
	 * Rows: position 0 is the summary, position 1 a header with a select-all checkbox, and from
	 * position 2 one row per employee, so employee i sits at position i + 2. Empty data shows no
	 * rows at all, header included.
	 */
	public class PeriodAdapter extends RecyclerView.Adapter {

		private final static int ROW_TYPE_SUMMARY = 0;
		private final static int ROW_TYPE_EMPLOYEE = 1;

		/**
		 * Rows as shown, possibly sorted in place.
		 */
		private ArrayList<EmployeePeriod> mData;
		/**
		 * The rows in the order they were handed in, used to restore that order when the sorting
		 * id goes back to 0.
		 */
		private ArrayList<EmployeePeriod> mDataOrg;

		PeriodAdapter(ArrayList<EmployeePeriod> data) {
			super();
			if (data == null) {
				data = new ArrayList<EmployeePeriod>();
			}
			mData = data;
			try {
				// clone gives a shallow copy of the list, so sorting mData later does not reorder
				// the snapshot; if clone throws, both fields share one list.
				mDataOrg = (ArrayList<EmployeePeriod>) mData.clone();
			} catch (Exception ex) {
				mDataOrg = mData;
			}

			sortEmployees();
		}

		private class SummaryViewHolder extends RecyclerView.ViewHolder {
			BaseTextView mText;
			
			private SummaryViewHolder(View v) {
				super(v);
				mText = (BaseTextView)v.findViewById(R.id.attest_time_period_summary);				
			}
		}
		
		private class RowViewHolder extends RecyclerView.ViewHolder {
			LinearLayout mRoot;
	        LinearLayout mRowClickable;
			LinearLayout mRowInfoClickable;
	        BaseTextView mName;
	        CheckBox mCheckBox;
	        ImageView mStatus;
	        ImageView mStatusExclamation;
	        View mStatusLineYellow;
	        View mStatusLinePurple;
	        View mStatusLine1;
	    	View mStatusLine2;
	    	View mStatusLine3;
	    	View mSeparator;
	    	
	    	private RowViewHolder(View v) {
				super(v);
				mRoot = (LinearLayout) v.findViewById(R.id.attest_time_period_row_root);
				mRowClickable = (LinearLayout) v.findViewById(R.id.attest_time_period_row_clickable);
				mRowInfoClickable = (LinearLayout) v.findViewById(R.id.attest_time_period_row_info_clickable);
				mName = (BaseTextView) v.findViewById(R.id.attest_time_period_row_name);
				mCheckBox = (CheckBox) v.findViewById(R.id.attest_time_period_row_checkbox);
				mStatus = (ImageView) v.findViewById(R.id.attest_time_period_row_status);
				mStatusExclamation = (ImageView) v.findViewById(R.id.attest_time_period_row_exclamation);
				mStatusLineYellow = v.findViewById(R.id.attest_time_period_row_statusline_yellow);
		        mStatusLinePurple = v.findViewById(R.id.attest_time_period_row_statusline_purple);
				mStatusLine1 = v.findViewById(R.id.attest_time_period_row_statusline1);
		    	mStatusLine2 = v.findViewById(R.id.attest_time_period_row_statusline2);
		    	mStatusLine3 = v.findViewById(R.id.attest_time_period_row_statusline3);
		    	mSeparator = v.findViewById(R.id.attest_time_period_row_separator);
			}
	    }
		
		/**
		 * Returns the live list, not a copy, so callers that modify it change the adapter's rows;
		 * only a null field yields a new empty list.
		 */
		final ArrayList<EmployeePeriod> getData() {
			if (mData == null) {
				return new ArrayList<EmployeePeriod>();
			} else {
				return mData;
			}
		}

		/**
		 * Replaces rows and snapshot together, then applies the current sort and refreshes the
		 * view. Null is treated as an empty list.
		 */
		void updateData(ArrayList<EmployeePeriod> data) {
			if (data == null) {
				data = new ArrayList<EmployeePeriod>();
			}
			mData = data;

			try {
				mDataOrg = (ArrayList<EmployeePeriod>) mData.clone();
			} catch (Exception ex) {
				mDataOrg = mData;
			}
			sortEmployees();
		}

		void sortEmployees() {
			if (mFilterState == null || mFilterState.getSortingId() == 0) {
				// A copy of the snapshot is used, so a later in-place sort leaves the snapshot
				// in server order.
				mData = new ArrayList<EmployeePeriod>(mDataOrg);
			} else {
				// Other ids sort in place, ignoring case: 3 by first name, 4 by last name and any
				// other value by employee number. Under id 3, "anna" sorts before "Bo".
				Collections.sort(mData, new java.util.Comparator<EmployeePeriod>() {
					public int compare(EmployeePeriod e1, EmployeePeriod e2) {
						int sortingId = (mFilterState == null ? 0 : mFilterState.getSortingId());
						int retVal;
						switch (sortingId) {
						case 3:
							retVal = e1.getFirstname().compareToIgnoreCase(e2.getFirstname());
							break;
						case 4:
							retVal = e1.getLastname().compareToIgnoreCase(e2.getLastname());
							break;
						default:
							retVal = e1.getEmpNr().compareToIgnoreCase(e2.getEmpNr());
							break;
						}
						return retVal;
					}
				});
			}
			notifyDataSetChanged();
		}

		/**
		 * Empties rows and snapshot as one shared list; used while a new period loads and after
		 * failed loads.
		 */
		void clearData() {
			mData = new ArrayList<EmployeePeriod>();
			mDataOrg = mData;
			notifyDataSetChanged();
        }
		
        /**
         * Maps an adapter position to an employee: position 2 gives mData.get(0), position 4 gives
         * mData.get(2). Positions 0 and 1, the summary and the header, get a blank placeholder
         * EmployeePeriod instead.
         */
        EmployeePeriod getRowData(int position) {
			if (position > 1 && position <= getItemCount()) {
				return mData.get(position - 2);
			}

			return new EmployeePeriod(0, "", "", "", false, false, false, false, false, "", "", "", false, "", false, false);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			switch (viewType) {
				case ROW_TYPE_SUMMARY:
					return new SummaryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.attest_time_period_summary, viewGroup, false));
				// Every view type other than the summary gets the employee row layout, header
				// included; onBindViewHolder tells the header apart by its position.
				case ROW_TYPE_EMPLOYEE:
				default:
					return new RowViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.attest_time_period_row, viewGroup, false));
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			int rowType = getItemViewType(position);
            
            if (rowType == ROW_TYPE_SUMMARY) {
				SummaryViewHolder summaryViewHolder = (SummaryViewHolder) viewHolder;

				// The summary counts rows still to attest: those whose getIsAttestTodo() is true
				// and getIA() is not. With 5 rows of which 2 qualify it shows "2 " plus the
				// remaining text; 0 shows the all-attested text, and an empty list shows nothing.
				if (mData.size() > 0) {
					int attestTodo = 0;
					Iterator<EmployeePeriod> iter = mData.iterator();
					while (iter.hasNext()) {
                     	EmployeePeriod e = iter.next();
                     	if (e.getIA() != true && e.getIsAttestTodo() == true) {
                     	   attestTodo++;
                     	}
                    }

					if (attestTodo == 0) {
						summaryViewHolder.mText.setText(getString(R.string.attest_time_employees_list_attested));
					} else {
						summaryViewHolder.mText.setText(String.valueOf(attestTodo) + " " + getString(R.string.attest_time_remaining_attest));
					}
				} else {
					summaryViewHolder.mText.setText("");
				}
			} else if (rowType == ROW_TYPE_EMPLOYEE) {
				RowViewHolder rowViewHolder = (RowViewHolder)viewHolder;
				// Position 1 is the header row: status marks are hidden but keep their space, and
				// the name column shows column titles.
				if (position == 1) {
					rowViewHolder.mCheckBox.setButtonDrawable(R.drawable.checkbox_square_large_light_background_black);
					
					rowViewHolder.mSeparator.setVisibility(View.GONE);    		           
					rowViewHolder.mStatus.setVisibility(View.INVISIBLE);
		    		rowViewHolder.mStatusExclamation.setVisibility(View.INVISIBLE);
		    		rowViewHolder.mStatusLineYellow.setVisibility(View.INVISIBLE);
		    		rowViewHolder.mStatusLinePurple.setVisibility(View.INVISIBLE);
		    		rowViewHolder.mStatusLine1.setVisibility(View.INVISIBLE);
			    	rowViewHolder.mStatusLine2.setVisibility(View.INVISIBLE);
			    	rowViewHolder.mStatusLine3.setVisibility(View.INVISIBLE);
			    	rowViewHolder.mName.setText("(" + getString(R.string.attest_time_employee_number) + ") " + getString(R.string.attest_time_name));
			    	// The listener is removed before setChecked so that binding a recycled view
			    	// does not fire an earlier listener and rewrite the selection.
			    	rowViewHolder.mCheckBox.setOnCheckedChangeListener(null);
			    	// The header is checked only when the list is not empty and every row is
			    	// selected, judged by equal counts.
			    	rowViewHolder.mCheckBox.setChecked(mData.size() > 0 && mData.size() == mSelectedEmployees.size() ? true: false);
			    	
		    		rowViewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				        	// Toggling the header replaces the whole selection: unchecked leaves
				        	// it empty, checked selects every row shown. The full rebind then
				        	// updates each row's checkbox.
				        	mSelectedEmployees.clear();
				            if (isChecked) {
				            	Iterator<EmployeePeriod> iter = (mData != null ? mData.iterator(): null);
				            	if (iter != null) {
					                while (iter.hasNext()) {
					                	EmployeePeriod p = iter.next();
					                	mSelectedEmployees.add(p.getEmpId());
					                }
				            	}
				            }
					    	notifyDataSetChanged();
				            updateAttestButtons();
				        }
				    });
		    		
			    	// Header clicks do nothing; the listeners are cleared because this holder may
			    	// be reused from an employee row.
			    	rowViewHolder.mRowClickable.setOnClickListener(null);
			    	rowViewHolder.mRowInfoClickable.setOnClickListener(null);
			    	
				} else {
					rowViewHolder.mCheckBox.setButtonDrawable(R.drawable.checkbox_square_large_light_background);
					    		            
				    final EmployeePeriod period = getRowData(position);

				    rowViewHolder.mName.setText(period.getEmpName());

				    // The status icon takes the employee's getASC() color, by fill for shape
				    // drawables and by color filter otherwise.
				    Drawable drawable = rowViewHolder.mStatus.getDrawable();
                    if (drawable instanceof GradientDrawable) {
                    	((GradientDrawable)drawable).setColor(period.getASC());
                    } else {
                    	rowViewHolder.mStatus.setColorFilter(period.getASC());
                    }
                    rowViewHolder.mSeparator.setVisibility(View.VISIBLE);    		           
		    		rowViewHolder.mStatus.setVisibility(View.VISIBLE);
		    		// Each mark follows one of the employee's flags; INVISIBLE keeps the space so
		    		// rows stay aligned. The purple line needs both the expense permission and an
		    		// expense for this employee.
		    		rowViewHolder.mStatusExclamation.setVisibility(period.getHW() == true ? View.VISIBLE : View.INVISIBLE);
		    		rowViewHolder.mStatusLineYellow.setVisibility(period.getHST() == true ? View.VISIBLE : View.INVISIBLE);
		    		rowViewHolder.mStatusLinePurple.setVisibility((mTimePermissions != null && mTimePermissions.getEditExpense() && period.getHasExpense()) == true ? View.VISIBLE : View.INVISIBLE);
		    		rowViewHolder.mStatusLine1.setVisibility(period.getHAT() == true ? View.VISIBLE : View.INVISIBLE);
			    	rowViewHolder.mStatusLine2.setVisibility(period.getHWIS() == true ? View.VISIBLE : View.INVISIBLE);
			    	rowViewHolder.mStatusLine3.setVisibility(period.getHWOS() == true ? View.VISIBLE : View.INVISIBLE);			
				    // The first employee row, right under the header, gets the darker divider.
				    rowViewHolder.mSeparator.setBackgroundColor(ContextCompat.getColor(AttestTimeActivity.this, position == 2 ? R.color.v4_divider_dark : R.color.v4_divider));

				    rowViewHolder.mCheckBox.setOnCheckedChangeListener(null);
			    	// Same listener reset as the header row; the checkbox reflects whether this
			    	// employee id is in the selection.
			    	rowViewHolder.mCheckBox.setChecked(mSelectedEmployees.contains(period.getEmpId()));
				    rowViewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				            if (isChecked) {
				            	// The duplicate check keeps each id in the selection at most once;
				            	// the Integer cast makes remove work by value rather than by
				            	// index.
				            	if (!mSelectedEmployees.contains(period.getEmpId())) {
				                	mSelectedEmployees.add(period.getEmpId());
				            	}
					        } else {
				            	mSelectedEmployees.remove((Integer)period.getEmpId());
				            }
					    	try {
					    		// Only position 0 is rebound after a single toggle; a failure is
					    		// logged and does not stop the button update.
					    		mPeriodAdapter.notifyItemChanged(0);
					    	} catch (Exception ex) {
					    		Log.e("Error", "AttestTimeActivity, failed to update information row");
					    	}
				            updateAttestButtons();
				        }
				    });
				    
			    	rowViewHolder.mRowClickable.setOnClickListener(new View.OnClickListener() {
			    		public void onClick(View v) {	    		    				    		
			    		    try {
							    // Row menu: the attest states first, then a details entry, then an
							    // expenses entry when the expense permission is on and the
							    // employee has expenses.
							    ArrayList<AttestStatesArrayAdapter.DataObject> objects = new ArrayList<AttestStatesArrayAdapter.DataObject>();
			    		    	addAttestStatesToList(objects);
			    		    	objects.add(new AttestStatesArrayAdapter.DataObject(AttestTimeActivity.this, getString(R.string.attest_time_display_details), true));
                                if (mTimePermissions != null && mTimePermissions.getEditExpense() && period.getHasExpense()) {
                                    objects.add(new AttestStatesArrayAdapter.DataObject(AttestTimeActivity.this, getString(R.string.attest_time_view_expenses), true));
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(getChildContext());
								builder.setTitle(period.getEmpName());
                                builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

								final AttestStatesArrayAdapter adapter = new AttestStatesArrayAdapter(AttestTimeActivity.this, objects);
								builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,	int which) {
										AttestStatesArrayAdapter.DataObject dataObj = (AttestStatesArrayAdapter.DataObject) adapter.getItem(which);
										if (dataObj == null) {
											Toast.makeText(getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
										} else {
											String selectedAttestState = dataObj.getText();
											
											// The chosen entry is recognised by its text: the
											// details or expenses string opens that screen, and
											// anything else is treated as an attest state for this
											// one employee.
											if (selectedAttestState.equals(getString(R.string.attest_time_display_details))) {

												// The details screen reads the periods and employee list from Data
												Data.getInstance().mAttestTimePeriods = mTimePeriods;
												Data.getInstance().mAttestTimeEmployeePeriods = mPeriodAdapter.getData();
												
												// The details screen gets the employee, the period
												// id and permission flags.
												// IncludeAdditionalEmployees prefers the filter's
												// saved value over the permission, the same rule the
												// employee fetch uses. The screen returns through
												// ATTEST_TIME_DETAILS_REQUEST_CODE with the changed
												// ids.
												Intent intent = new Intent(AttestTimeActivity.this, AttestTimeDetailsActivity.class);
												intent.putExtra("SelectedEmpId", period.getEmpId());
												intent.putExtra("SelectedPeriodId", mSelectedPeriod.mTimePeriodId);
												intent.putExtra("RestoreToSchedulePermission", (mTimePermissions != null && mTimePermissions.getRestoreToSchedule()));
												intent.putExtra("ViewExpensePermission", (mTimePermissions != null && mTimePermissions.getEditExpense()));    
												if (mFilterState != null && mFilterState.hasSavedincludeAdditionalEmployees()) {
													intent.putExtra("IncludeAdditionalEmployees", mFilterState.includeAdditionalEmployees());
												} else {
													intent.putExtra("IncludeAdditionalEmployees", (mTimePermissions != null ? mTimePermissions.getIncludeAdditionalEmployees() : false));
												}
												intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
												startActivityForResult(intent, ATTEST_TIME_DETAILS_REQUEST_CODE);
											} else if (selectedAttestState.equals(getString(R.string.attest_time_view_expenses))) {
												Intent intent = new Intent(AttestTimeActivity.this, ExpensesActivity.class);
												intent.putExtra("FromDateStr", mSelectedPeriod.mDateStart);
												intent.putExtra("ToDateStr", mSelectedPeriod.mDateStop);
												startActivity(intent);
											} else {
                                                // A single employee is attested by passing its id as
                                                // a one-item CSV, for example "42".
                                                if (dataObj.getAttestState() != null) {
                                                    attestEmployeesCheckPeriodDate(String.valueOf(period.getEmpId()), dataObj.getAttestState());
                                                } else {
                                                    Toast.makeText(getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                                                }
											}
										}
									}}
								);

                                AlertDialog dialog = builder.create();
                                dialog.show();
			    		    } catch (Exception ex) {
			    		        Toast.makeText(getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
			    		    }
			    		            
			    		}
			    	});
			    	rowViewHolder.mRowInfoClickable.setOnClickListener(new View.OnClickListener() {
			    		public void onClick(View v) {
			    			// Warning text is fetched only for rows whose getHW() is true, the
			    			// same flag that shows the exclamation mark.
			    			if (period.getHW()) {
	    	        			new GetAttestWarningMessage(AttestTimeActivity.this, period.getWarnings()).executeWithFreshToken(AttestTimeActivity.this);
	               			}
			    		}
			    	});
				}
            }
		}

		@Override
		public int getItemCount() {
			// Two extra rows for summary and header: 3 employees give 5 rows, none give 0.
			return ((mData == null || mData.size() == 0) ? 0 : (mData.size() + 2));
		}
		
		@Override
		public int getItemViewType(int position) {
	        switch (position) {
	        case 0:
	            return ROW_TYPE_SUMMARY;
	        default:
	            return ROW_TYPE_EMPLOYEE;
	        }
	    }
		
	}  
	
 	/**
 	 * Appends one menu entry per loaded attest state, in received order; nothing is added when
 	 * none are loaded.
 	 */
 	private void addAttestStatesToList(ArrayList<AttestStatesArrayAdapter.DataObject> objects) {
		if (mAttestStates != null) {
			Iterator<AttestStates> iter = mAttestStates.iterator();
			while (iter.hasNext()) {
				AttestStates as = iter.next();
				objects.add(new AttestStatesArrayAdapter.DataObject(this,as));
			}
		}
	}
 
 
    /**
     * Both action buttons are enabled exactly when at least one employee is selected.
     */
    private void updateAttestButtons() {
    	if (mSelectedEmployees == null || mSelectedEmployees.size() == 0) {
    		mAttestBtn.setEnabled(false);
    		mAttestEditBtn.setEnabled(false);
    	} else {
    		mAttestBtn.setEnabled(true);
    		mAttestEditBtn.setEnabled(true);
    	}
    }
    
    private class PreviousPeriodListener implements View.OnClickListener {
        public void onClick(View v) {
        	// Previous steps to the next higher index and stops at the last period; next steps
        	// down and stops at 0.
        	if (mTimePeriods != null && mPeriodIndex < (mTimePeriods.size() - 1)) {
        		setPeriod(mPeriodIndex+1);
            }
        }
    }

    private class NextPeriodListener implements View.OnClickListener {
        public void onClick(View v) {
        	if (mPeriodIndex > 0) {
        		setPeriod(mPeriodIndex-1);
            }
        }
    }

    /**
     * Switching period drops the old rows at once and starts the states fetch, which in turn
     * fetches the employees. An out-of-range index, such as 0 with an empty period list, blanks
     * the title and hides both arrows. With 5 periods, index 0 hides the next arrow and index 4
     * hides the previous one. The selection is kept here; ids missing from the new list are pruned
     * when it arrives.
     */
    private void setPeriod(int index) {
    	mPeriodAdapter.clearData();
    	if (mTimePeriods == null || index >= mTimePeriods.size() || index < 0) {
    		mPeriodTitle.setText("");
    		mPreviousPeriodBtn.setVisibility(View.INVISIBLE);
			mNextPeriodBtn.setVisibility(View.INVISIBLE);
    		return;
        }

		mPeriodIndex = index;
		mNextPeriodBtn.setVisibility(mPeriodIndex == 0 ? View.INVISIBLE : View.VISIBLE);
		mPreviousPeriodBtn.setVisibility(mPeriodIndex == (mTimePeriods.size()-1) ? View.INVISIBLE : View.VISIBLE);

        TimePeriod period = mTimePeriods.get(mPeriodIndex);
        mPeriodTitle.setText(period.mName);
        mSelectedPeriod = period;
        
        new GetAttestStatesAdmin(this, period.mDateStart, period.mDateStop).executeWithFreshToken(this);
    }

    private class AttestBtnListener implements v4_ActionButton.ButtonClickListener {

        @Override
        public void onClick() {
        	// Asks for confirmation, then attests all selected employees with a state picked
        	// automatically.
        	AlertDialog.Builder dialog = new AlertDialog.Builder(AttestTimeActivity.this);
			dialog.setMessage(getString(R.string.attest_time_attest_employees_question));
			dialog.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    }});	    	        			    						
			dialog.setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	
			    	// Get the attestState with highest sort
					AttestStates attestState = null;
			    	if (mAttestStates != null) {
			    		Iterator<AttestStates> iter = mAttestStates.iterator();
			    		while (iter.hasNext()) {
			    			AttestStates as = iter.next();
			    			// Ties keep the earlier state because the comparison is strict: for
			    			// mSort values 1, 3, 3 the first state with 3 wins.
			    			if (attestState == null || as.mSort > attestState.mSort) {
			    				attestState = as;
			    			}
			    		}
			    	}
			    
			    	// With no states loaded there is nothing to send.
			    	if (attestState == null) {
			    		Toast.makeText(getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
			    		return;
			    	} 
			    	
			    	// Same CSV form as elsewhere: ids [4, 9] become "4,9". An empty selection
			    	// gives "", which attestEmployeesCheckPeriodDate rejects.
			    	StringBuilder employeeIDsCSV = new StringBuilder();
			    	for (int index = 0; index < mSelectedEmployees.size(); index++) {
			    		employeeIDsCSV.append(mSelectedEmployees.get(index));
	    				if (index != (mSelectedEmployees.size()-1)) {
	    					employeeIDsCSV.append(",");
	    				}
	    			}

			    	attestEmployeesCheckPeriodDate(employeeIDsCSV.toString(), attestState);
				
			    }});
			dialog.show();        			
        }
    }

    /**
     * Lets the user pick one loaded attest state and applies it to all selected employees.
     */
    private class AttestEditBtnListener implements v4_ActionButton.ButtonClickListener {

        @Override
        public void onClick() {
            try {
                ArrayList<AttestStatesArrayAdapter.DataObject> objects = new ArrayList<AttestStatesArrayAdapter.DataObject>();
                addAttestStatesToList(objects);

                AlertDialog.Builder builder = new AlertDialog.Builder(getChildContext());
                builder.setTitle(getString(R.string.attest_time_attest_edit));
                builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                final AttestStatesArrayAdapter manageEmployeesAdapter = new AttestStatesArrayAdapter(AttestTimeActivity.this, objects);
                builder.setAdapter(manageEmployeesAdapter, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,	int which) {
                        AttestStatesArrayAdapter.DataObject dataObj = (AttestStatesArrayAdapter.DataObject) manageEmployeesAdapter.getItem(which);
                        if (dataObj == null) {
                            Toast.makeText(getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        } else {
                            String selectedAttestState = dataObj.getText();
                            // The choice is mapped back to a state by comparing its display text
                            // with each state's mName; the first match wins, and no match shows an
                            // error.
                            AttestStates attestState = null;
                            Iterator<AttestStates> iter = mAttestStates.iterator();
                            while (iter.hasNext()) {
                                AttestStates as = iter.next();
                                if (as.mName.equals(selectedAttestState)) {
                                    attestState = as;
                                    break;
                                }
                            }

                            if (attestState != null) {
                                StringBuilder employeeIDsCSV = new StringBuilder();
                                for (int index = 0; index < mSelectedEmployees.size(); index++) {
                                    employeeIDsCSV.append(mSelectedEmployees.get(index));
                                    if (index != (mSelectedEmployees.size() - 1)) {
                                        employeeIDsCSV.append(",");
                                    }
                                }

                                attestEmployeesCheckPeriodDate(employeeIDsCSV.toString(), attestState);
                            } else {
                                Toast.makeText(getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }});

                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception ex) {
                Toast.makeText(getChildContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
	/**
	 * Sends one attest state for a CSV of employee ids over the selected period's dates, then
	 * refreshes those employees.
	 */
	private class SaveAttestForEmployees extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		private WeakReference<AttestTimeActivity> mActivityReference;
		private CustomDialog mProgress;

		private String mDateStart;
		private String mDateStop;
		private int mAttestStateId;
		private String mEmployeeIdsStr;

        /**
         * The progress dialog is built here and shown in onPreExecute; it is dismissed only after
         * the activity is confirmed alive.
         */
        SaveAttestForEmployees(AttestTimeActivity referance, String dateStart, String dateStop, int attestStateId, String employeeIdsStr) {
			mActivityReference = new WeakReference<AttestTimeActivity>(referance);
			mProgress = Utility.createProgressDialog(referance, false, false);

			mDateStart = dateStart;
			mDateStop = dateStop;
			mAttestStateId = attestStateId;
			mEmployeeIdsStr = employeeIdsStr;
		}

		@Override
		protected void onPreExecute() {
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			NetComResponse c = null;
			// Without a logged-in user no request is made and a new, empty NetComResponse is
			// returned.
			if (Data.getInstance().mUser != null) {
				NetCom nc = new NetCom(mActivityReference.get());
				c = nc.saveAttestForEmployees(AttestTimeActivity.this, Data.getInstance().mUser.mUserId,
						Data.getInstance().mUser.mRoleId,
						Data.getInstance().mUser.mCompanyId,
                        mEmployeeIdsStr,
                        mDateStart,
                        mDateStop,
                        mAttestStateId);
			} else {
				c = new NetComResponse();
			}
			return c;
		}

    	@Override
        protected void onPostExecute(NetComResponse response) {

    		AttestTimeActivity activity = mActivityReference.get();
    		// The task holds the activity only weakly; if it was collected or is finishing, the
    		// result is dropped.
    		if (activity == null || activity.isFinishing()) {
				return;		
			}
		
			mProgress.dismiss();
			// On success the returned MessageBox decides the outcome: a non-empty error message is
			// shown and nothing else happens. Otherwise an unsuccessful result's message is shown,
			// and in both cases the selection is cleared and the sent employees are refetched so
			// their rows show the new state.
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
		
				MessageBox result = (MessageBox) response.mResponseObject;
		
				if (!result.mErrorMessage.equals("")) {
		        	AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		        	dialog.setTitle(result.mTitle);
					dialog.setMessage(result.mErrorMessage);				
					dialog.setNegativeButton(activity.getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { }});	    	        			    						
					dialog.show();                                        			    			        			
				} else {
					if (!result.mSuccess){
			        	AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			        	dialog.setTitle(result.mTitle);
						dialog.setMessage(result.mMessage);				
						dialog.setPositiveButton(activity.getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { }});	    	        			    						
						dialog.show();                                        			    			        			
					} 
		        	if (mSelectedEmployees != null) {
		        		mSelectedEmployees.clear();
		        	}
			    	updateAttestButtons();

					mPeriodAdapter.notifyDataSetChanged();
					// Passing the same CSV makes GetAttestEmployeePeriods merge the returned rows
					// into the current list instead of rebuilding it.
					new GetAttestEmployeePeriods(activity, activity.mSelectedPeriod.mDateStart, activity.mSelectedPeriod.mDateStop, mEmployeeIdsStr).executeWithFreshToken(activity);
				}
			} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(activity, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(activity);
			} else {
				// Other failures show the server's text, or a generic text when it is empty.
				String str = response.mResponseText;
				if (!str.equals("")) {
					Toast.makeText(activity,str, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(activity,R.string.generic_loading_failed, Toast.LENGTH_LONG).show();
				}
			}
    	}    		
    }

    /**
     * Loads the payroll periods and opens the first one marked mShowAsDefault, or index 0 when
     * none is marked.
     */
    private static class GetPayrollPeriodsAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private WeakReference<AttestTimeActivity> mActivityReference;
        private CustomDialog mProgress;

        GetPayrollPeriodsAdmin(AttestTimeActivity referance) {
            mActivityReference = new WeakReference<AttestTimeActivity>(referance);
            mProgress = Utility.createProgressDialog(referance, false, false);
        }

        @Override
        protected void onPreExecute() {
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetComResponse c = null;
            if (Data.getInstance().mUser != null) {
                NetCom nc = new NetCom(mActivityReference.get());
                c = nc.getPayrollPeriodsAdmin(Data.getInstance().mUser.mUserId,
                        Data.getInstance().mUser.mRoleId,
                        Data.getInstance().mUser.mCompanyId);
            } else {
                c = new NetComResponse();
            }
            return c;
        }

        @Override
        protected void onPostExecute(NetComResponse response) {

        	AttestTimeActivity activity = mActivityReference.get();
    		if (activity == null || activity.isFinishing()) {
				return;		
			}

			mProgress.dismiss();
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
        		activity.mTimePeriods = (Vector<TimePeriod>) response.mResponseObject;
        		int periodIndex = 0;
        		// The break keeps the first default: with periods [A, B*, C*], index 1 is chosen.
        		for (int index = 0; index < activity.mTimePeriods.size(); index++) {
        		    TimePeriod period = activity.mTimePeriods.get(index);
        		    if (period.mShowAsDefault) {
        		        periodIndex = index;
        		        break;
        		    }
        		}
        		// An empty period list still reaches setPeriod, which then blanks the header.
        		activity.setPeriod(periodIndex);
            } else {
                // Here and in the tasks below, a non-empty response text takes precedence over the
                // network and session checks.
                String str = response.mResponseText;
                if (!str.equals("")) {
                	Toast.makeText(activity,str, Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
	                Toast.makeText(activity,R.string.generic_network_error, Toast.LENGTH_LONG).show();
				} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(activity);
                } else {
				    Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_LONG).show();
				}
            }
        }
    }

    /**
     * Requests the text for a row's warnings, passing that row's getWarnings() value, and shows
     * the answer in a dialog holding a text view.
     */
    private static class GetAttestWarningMessage extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private WeakReference<AttestTimeActivity> mActivityReference;
        private CustomDialog mProgress;
        private String mWarnings;

        GetAttestWarningMessage(AttestTimeActivity referance, String warnings) {
            mActivityReference = new WeakReference<AttestTimeActivity>(referance);
            mProgress = Utility.createProgressDialog(referance, false, false);
            mWarnings = warnings;
        }

        @Override
        protected void onPreExecute() {
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetComResponse c = null;
            if (Data.getInstance().mUser != null) {
                NetCom nc = new NetCom(mActivityReference.get());
                c = nc.getAttestWarningMessage(Data.getInstance().mUser.mUserId,
                        Data.getInstance().mUser.mRoleId,
                        Data.getInstance().mUser.mCompanyId,
                        mWarnings);
            } else {
                c = new NetComResponse();
            }
            return c;
        }

        @Override
        protected void onPostExecute(NetComResponse response) {

            AttestTimeActivity activity = mActivityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            mProgress.dismiss();
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                String message = (String) response.mResponseObject;
                // A null message after success shows nothing.
                if (message != null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    View view = activity.getLayoutInflater().inflate(R.layout.popup_textview, null);
                    TextView tv = (TextView) view.findViewById(R.id.popup_textview);
                    tv.setText(message);
                    dialog.setView(view);
                    dialog.setPositiveButton(activity.getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { }});
                    dialog.show();
                }
            } else {
                String str = response.mResponseText;
                if (!str.equals("")) {
                    Toast.makeText(activity,str, Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(activity,R.string.generic_network_error, Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(activity);
                } else {
                    Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Loads the attest states for the period's dates into mAttestStates. On success it starts the
     * full employee fetch, so the states are in place before rows and menus use them.
     */
    private class GetAttestStatesAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		private WeakReference<AttestTimeActivity> mActivityReference;
		private CustomDialog mProgress;

		private String mDateStart;
		private String mDateStop;

        GetAttestStatesAdmin(AttestTimeActivity referance, String dateStart, String dateStop) {
			mActivityReference = new WeakReference<AttestTimeActivity>(referance);
			mProgress = Utility.createProgressDialog(referance, false, false);

			mDateStart = dateStart;
			mDateStop = dateStop;
		}

		@Override
		protected void onPreExecute() {
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			NetComResponse c = null;
			if (Data.getInstance().mUser != null) {
				NetCom nc = new NetCom(mActivityReference.get());
				c = nc.getAttestStatesAdmin(AttestTimeActivity.this,
                        Data.getInstance().mUser.mUserId,
						Data.getInstance().mUser.mRoleId,
						Data.getInstance().mUser.mCompanyId,
                        null,
						mDateStart,
						mDateStop);
			} else {
				c = new NetComResponse();
			}
			return c;
		}

    	@Override
        protected void onPostExecute(NetComResponse response) {

    		AttestTimeActivity activity = mActivityReference.get();
    		if (activity == null || activity.isFinishing()) {
				return;		
			}

			mProgress.dismiss();
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
	        	activity.mAttestStates = (Vector<AttestStates>) response.mResponseObject;
	        	// Uses mSelectedPeriod rather than this task's own dates; setPeriod sets that
	        	// field before starting this task.
	        	new GetAttestEmployeePeriods(activity, activity.mSelectedPeriod.mDateStart, activity.mSelectedPeriod.mDateStop).executeWithFreshToken(activity);            
			} else {
				String str = response.mResponseText;
				if (!str.equals("")) {
					Toast.makeText(activity,str, Toast.LENGTH_LONG).show();
				} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(activity,R.string.generic_network_error, Toast.LENGTH_LONG).show();
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(activity);
                } else {
                    Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_LONG).show();
                }
			}
    	}

    }

    /**
     * Fetches employee periods for a date range. Without ids it rebuilds the whole list and
     * applies the employee filter; with a CSV of ids it merges the returned rows into the current
     * list. Both paths then drop attested rows when the filter says so, prune the selection and
     * hand the list to the adapter.
     */
    private class GetAttestEmployeePeriods extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private WeakReference<AttestTimeActivity> mActivityReference;
		private CustomDialog mProgress;

		private String mDateFrom;
		private String mDateTo;
        private String mEmployeeIds;

        GetAttestEmployeePeriods(AttestTimeActivity referance, String dateFrom, String dateTo) {
            this(referance, dateFrom, dateTo, null); // Get the complete list
        }

        GetAttestEmployeePeriods(AttestTimeActivity referance, String dateFrom, String dateTo, String employeeIds) {
			mActivityReference = new WeakReference<AttestTimeActivity>(referance);
			mProgress = Utility.createProgressDialog(referance, false, false);

			mDateFrom = dateFrom;
            mDateTo = dateTo;
            mEmployeeIds = employeeIds;
		}

		@Override
		protected void onPreExecute() {
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			NetComResponse c = null;
			if (Data.getInstance().mUser != null) {
                AttestTimeActivity activity = mActivityReference.get();
                boolean includeAdditionalEmployees = false;
                // The filter's saved value wins over the permission; without either the flag stays
                // false.
                if (activity.mFilterState != null && activity.mFilterState.hasSavedincludeAdditionalEmployees()) {
                    includeAdditionalEmployees = activity.mFilterState.includeAdditionalEmployees();
                } else {
                    includeAdditionalEmployees = (activity.mTimePermissions != null ? activity.mTimePermissions.getIncludeAdditionalEmployees() : false);
                }

                NetCom nc = new NetCom(activity);
				c = nc.getAttestEmployeePeriods(AttestTimeActivity.this,
						Data.getInstance().mUser.mUserId,
						Data.getInstance().mUser.mRoleId,
						Data.getInstance().mUser.mCompanyId,
						mDateFrom,
                        mDateTo,
                        mEmployeeIds,
                        includeAdditionalEmployees);
			} else {
				c = new NetComResponse();
			}
			return c;
		}

    	@Override
        protected void onPostExecute(NetComResponse response) {

            AttestTimeActivity activity = mActivityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

			mProgress.dismiss();
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {

				ArrayList<EmployeePeriod> result = (ArrayList<EmployeePeriod>) response.mResponseObject;
                // A null result is treated as an empty list, which in the merge path changes
                // nothing.
                if (result == null) {
                    result = new ArrayList<EmployeePeriod>();
                }

				ArrayList<EmployeePeriod> employeePeriods;
                // Full list: when the filter names at least one employee id, only those employees
                // are kept; otherwise every returned row is.
                if (TextUtils.isEmpty(mEmployeeIds)) {
                    employeePeriods = new ArrayList<EmployeePeriod>();

                    String filterStr = (activity.mFilterState == null ? null : activity.mFilterState.getSelectedEmployeesFilters());
                    boolean useEmployeeFiltering = (FilterSelectionUtil.idsCount(filterStr) > 0);

                    Iterator<EmployeePeriod> iter = result.iterator();
                    while (iter.hasNext()) {
                        EmployeePeriod e = iter.next();
                        boolean isOk = true;
                        if (useEmployeeFiltering) {
                            isOk = FilterSelectionUtil.isIdSelected(filterStr, e.getEmpId());
                        }
                        if (isOk) {
                            employeePeriods.add(e);
                        }
                    }
                } else {
                    // Merge: this is the adapter's own list, edited in place. Each returned row
                    // replaces the row with the same employee id; a returned employee not already
                    // in the list is not added.
                    employeePeriods = activity.mPeriodAdapter.getData();
                    if (employeePeriods == null) {
                        employeePeriods = new ArrayList<EmployeePeriod>();
                    }
                    Iterator<EmployeePeriod> iter = result.iterator();
                    while (iter.hasNext()) {
                        EmployeePeriod e = iter.next();
                        for (int i = 0; i < employeePeriods.size(); i++) {
                            if (e.getEmpId() == employeePeriods.get(i).getEmpId()) {
                                employeePeriods.set(i, e);
                                break;
                            }
                        }
                    }
                }

                // Check if we should remove any attested employees from the list
                if (activity.mFilterState != null && activity.mFilterState.hideAttested()) {
                    // After remove(i) the next row moves into slot i, so i-- makes the loop test
                    // it too: for rows [a, b*, c*] with * attested, both b and c are removed.
                    for (int i = 0; i < employeePeriods.size(); i++) {
                        EmployeePeriod e = employeePeriods.get(i);
                        if (e.getIA()) {
                            employeePeriods.remove(i);
                            i--;
                        }
                    }
                }

                // Control if any previously selected employees has been removed from the current list (because of for example filter change)
                for (int i = 0; i < activity.mSelectedEmployees.size(); i++) {
                    int selectedEmpId = activity.mSelectedEmployees.get(i);
                    boolean exist = false;
                    
                    Iterator<EmployeePeriod> empIter = employeePeriods.iterator();
	                while (empIter.hasNext()) {
	                    if (empIter.next().getEmpId() == selectedEmpId) {
	                    	exist = true;
	                    	break;
	                    }
	                }
	                
	                // Same step back as above: for selection [5, 8, 9] with 8 gone, i drops from 1
	                // to 0, 8 is removed, and the next pass reads 9 at index 1. The Integer cast
	                // removes by value, not by index.
	                if (!exist) {
	                    i--;
	                    activity.mSelectedEmployees.remove((Integer)selectedEmpId);
	                }
                }

                // updateData takes a new snapshot and re-sorts, so merged rows also follow the
                // current sort order.
                activity.mPeriodAdapter.updateData(employeePeriods);
				updateAttestButtons();
			} else {
				// Every failure empties both the selection and the rows, so the buttons and the
				// list cannot act on stale data.
				String str = response.mResponseText;
				if (!str.equals("")) {
					activity.mSelectedEmployees.clear();
					activity.mPeriodAdapter.clearData();
			        updateAttestButtons();
					Toast.makeText(activity,str, Toast.LENGTH_LONG).show();
				} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
					activity.mSelectedEmployees.clear();
					activity.mPeriodAdapter.clearData();
			        updateAttestButtons();
					Toast.makeText(activity,R.string.generic_network_error, Toast.LENGTH_LONG).show();
				} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    activity.mSelectedEmployees.clear();
                    activity.mPeriodAdapter.clearData();
                    updateAttestButtons();
                    Utility.openLoginSelection(activity);
                } else {
					activity.mSelectedEmployees.clear();
					activity.mPeriodAdapter.clearData();
			        updateAttestButtons();
					Toast.makeText(activity,R.string.generic_error, Toast.LENGTH_LONG).show();
				}
			}
    	}
    }


    /**
     * Attesting a period that ends after today asks for confirmation first. Both dates have their
     * time set to zero, so a period ending today goes straight through while one ending tomorrow
     * shows the warning; no selected period or a null parsed date skips the check.
     */
    private void attestEmployeesCheckPeriodDate(final String employeeIDsCSV, final AttestStates selectedAttestState) {
        // An empty CSV means nothing is selected; attestEmployees repeats this check for the path
        // that comes through the dialog.
        if (TextUtils.isEmpty(employeeIDsCSV)) {
            Toast.makeText(getChildContext(), getString(R.string.attest_time_attest_no_employees_selected), Toast.LENGTH_SHORT).show();
            return;
        }

        Date periodDate = null;
        if (mSelectedPeriod != null) {
            periodDate = DateUtil.parseDateStringToDate(this, mSelectedPeriod.mDateStop);
        }

        // Check if the period stop is after the current date, if so show a warning message
        if (periodDate != null) {
            Date today = DateUtil.setTimeZeroInDate(new Date());
            periodDate = DateUtil.setTimeZeroInDate(periodDate);
            if (periodDate.after(today)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(getString(R.string.attest_time_attest_period_warning_future_message));
				dialog.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { }});	    	        			    						
				dialog.setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				        attestEmployees(employeeIDsCSV, selectedAttestState);
					}});
				dialog.show();
				return;
            }
        }

        attestEmployees(employeeIDsCSV, selectedAttestState);
    }

    /**
     * Starts the save with the selected period's dates and the chosen state's mId.
     */
    private void attestEmployees(String employeeIDsCSV, final AttestStates selectedAttestState) {
        if (TextUtils.isEmpty(employeeIDsCSV)) {
            Toast.makeText(getChildContext(), getString(R.string.attest_time_attest_no_employees_selected), Toast.LENGTH_SHORT).show();
        } else {
            new SaveAttestForEmployees(this, mSelectedPeriod.mDateStart, mSelectedPeriod.mDateStop, selectedAttestState.mId, employeeIDsCSV).executeWithFreshToken(this);
        }
    }

    /**
     * Fetches the time permissions. They decide the expense marks and menu entry, the restore flag
     * sent to the details screen, and the default for including additional employees.
     */
    private class getTimePermissionsAdmin extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		
		/**
		 * This task shows no progress dialog.
		 */
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			// Like the other tasks, this checks mUser for null.
			if (Data.getInstance().mUser == null) {
				return new NetComResponse();
			}
			NetCom nc = new NetCom(AttestTimeActivity.this);
			return nc.getTimePermissionsAdmin(Data.getInstance().mUser.mUserId,
					Data.getInstance().mUser.mRoleId,
					Data.getInstance().mUser.mCompanyId);
		}
		
    	@Override
        protected void onPostExecute(NetComResponse response) {
    		// This task reaches the activity through the inner-class reference, so the base
    		// class's mDestroyed flag is checked instead of a WeakReference.
    		if (mDestroyed) {
    			return;
    		}
			
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
	    		// Storing the permissions stops later resumes from fetching them again, and the
	    		// data load starts only after this point, so rows are first bound with the
	    		// permissions known.
	    		mTimePermissions = (TimePermissions) response.mResponseObject;
	    		loadOnResumeData();
			} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(AttestTimeActivity.this);	
			} else {
				String str = response.mResponseText;
				if (!str.equals("")) {
					Toast.makeText(getChildContext(),str, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getChildContext(),R.string.generic_network_error, Toast.LENGTH_LONG).show();
				}
			}
    	}

	}

}
