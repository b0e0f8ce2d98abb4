package se.peldalor.android.objects;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import se.peldalor.android.ComposeMailActivity;
import se.peldalor.android.InterestRequestsActivity;
import se.peldalor.android.R;
import se.peldalor.android.objects.EmployeeDayScheduleInfo.EmployeeDay;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.utils.ScheduleUtil;

/**
 * The EmployeeDayDataAdapter used for employee day data display in RecyclerView.
 */
public class EmployeeDayDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


	/**
	 * The EmployeeTimeHolder. Required View holder for specific design in RecyclerView.
	 */
	public static class EmployeeTimeHolder extends RecyclerView.ViewHolder {

		/** Linear layout */
		private LinearLayout tbvLL;

		/** Employee name */
		private TextView tvName;

		/** Employee info */
		private TextView tvInfo;

		/** Horizontal scroll view, not bound. */
		private HorizontalScrollView hsv;

		/** Linear layout holding the employee name and info. */
		private LinearLayout tbvLLEmployeeInfo;

		/**
		 * The hsv field is never bound here, so it stays null in this holder.
		 */
		public EmployeeTimeHolder(View v) {
			super(v);

			tbvLL = v.findViewById(R.id.ll_tbv_list);
			tvName = v.findViewById(R.id.tv_employee_name);
			tvInfo = v.findViewById(R.id.tv_employee_info);
			tbvLLEmployeeInfo = v.findViewById(R.id.ll_emp_name_info_day_adapter);
		}
	}


	/**
	 * Empty View holder used for stubbing
	 */
	public static class HiddenHolder extends RecyclerView.ViewHolder {

		/**
		 * Days that only have absence get a view measured at 0x0. The row keeps its position in
		 * the list, so the left and right adapters stay aligned, but it takes no space on screen.
		 */
		public HiddenHolder(Context context) {
			super(new View(context) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					setMeasuredDimension(0, 0);
				}
			});
		}
	}

	/**
	 * Holds the data in the view.
	 */
	private EmployeeDayScheduleInfo dataSet;



	/** If set, only the employee info is shown; otherwise only the time bars. */
	private final boolean isLeft;

	/** Hide days that only contain absence. */
	private boolean isToHideAbsence;
	private boolean isToIncludeSecondery;

	/** Activity used for dialogs, resources and navigation. */
	private Activity activity;

	/** Indicate if employee is viewing the data. */
	private boolean isEmployee;

	/** Whether an administrator may add availability. */
	public boolean adminEditAvailability;
	private boolean showSwapShift;

	/** The TYPE_HIDDEN is an empty view for days with only absence. */
	private static final int TYPE_HIDDEN = 1;

	/** The TYPE_VISIBLE is for all the other views. */
	private static final int TYPE_VISIBLE = 2;

	/**
	 * Constructor EmployeeDayDataAdapter
	 * @param dataSet - list.
	 * @param isLeft - for employee info.
	 * @param isToHideAbsence - hide days with only absence.
	 */
	public EmployeeDayDataAdapter(EmployeeDayScheduleInfo dataSet, boolean isLeft, boolean isToHideAbsence, boolean isToIncludeSecondery, Activity activity, boolean isEmployee, boolean adminEditAvailability, boolean showSwapShift) {
		this.dataSet = dataSet;
		this.isLeft = isLeft;
		this.isToHideAbsence = isToHideAbsence;
		this.isToIncludeSecondery = isToIncludeSecondery;
		this.activity = activity;
		this.isEmployee = isEmployee;
		this.adminEditAvailability = adminEditAvailability;
		this.showSwapShift = showSwapShift;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_VISIBLE) {
			// TBVs
			return new EmployeeDayDataAdapter.EmployeeTimeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.employee_time_layout, parent, false));
		} else if (viewType == TYPE_HIDDEN) {
			// hidden holder
			return new EmployeeDayDataAdapter.HiddenHolder(activity);
		} else {
			// Only TYPE_VISIBLE and TYPE_HIDDEN are ever returned by getItemViewType.
			throw new IllegalArgumentException("Invalid type of employee view");
		}
	}

	
	@Override
	public int getItemViewType(int position) {

		if (isToHideAbsence) {
			// The position indexes straight into the same array that getItemCount sizes. This
			// keeps the view type and the bound data in step.
			if (ScheduleUtil.isDayOnlyAbsence(dataSet.getEmployeeDayInfos()[position])) {
				return TYPE_HIDDEN;
			} else {
				return TYPE_VISIBLE;
			}
		} else {
			return TYPE_VISIBLE;
		}
	}

	/**
	 * Set whether an administrator may add availability.
	 * */
	public void setAdminEditAvailability(boolean canAddRequests) {
		this.adminEditAvailability = canAddRequests;
	}

	public void setShowSwapShift(boolean showSwapShift) {
		this.showSwapShift = showSwapShift;
	}
	
	/** Used to select employee title and decide on the option if to send e-mail or display interest request for admin. */
	public void onTitleClick(EmployeeDayScheduleInfo.EmployeeDayInfo ed) {

		if (ed.isAvailableShift()) {
			return;
		}

		// Available shifts and the current user's own row get no menu. The user id must be numeric
		// here, or parseInt throws. The click listener only calls this method when the user id is
		// non-empty.
		if ((ed.getEmpID() > 0) && (Integer.parseInt(ed.getUserID()) != Data.getInstance().mUser.mUserId)) {


			// Sending mail is offered when the module with id 5 is available
			boolean hasSendMail = false;
			// Stops at the first module whose id equals Defines.EXPENSES.
			for (int i = 0; i < Data.getInstance().mModules.size() && !hasSendMail; i++) {
				if (Data.getInstance().mModules.elementAt(i).mId == Defines.EXPENSES) {
					hasSendMail = true;
				}
			}

			List<CharSequence> listOfItems = new ArrayList<CharSequence>();
			if (hasSendMail) {
				listOfItems.add(activity.getString(R.string.shift_sendxemail));
			}

			if (!isEmployee && adminEditAvailability) {
				listOfItems.add(activity.getString(R.string.option_new_availability));
			}

			// Cancel is always the last item. No branch below matches it, so choosing it only
			// closes the dialog.
			listOfItems.add(activity.getString(R.string.generic_cancel));

			final CharSequence[] items = listOfItems.toArray(new CharSequence[listOfItems.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("") ;
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					String action = items[item].toString();

					// Actions are matched by their label text, so each label string must be unique
					// among the items.
					if (action.equals(activity.getString(R.string.shift_sendxemail)) && !TextUtils.isEmpty(ed.getUserID())) {

						// This replaces the shared receiver list with the single chosen user
						// before the compose screen opens.
						Data.getInstance().mReceivers = new Vector<Receiver>();

						Receiver receiver = new Receiver();
						receiver.mId = Integer.valueOf(ed.getUserID());
						receiver.mName = ed.getfName() + " " + ed.getlName();
						receiver.mType = 0;

						Data.getInstance().mReceivers.add(receiver);

						Intent intent = new Intent(activity, ComposeMailActivity.class);
						intent.putExtra("SendOnly", true);
						intent.putExtra("MailId", ed.getUserID());
						activity.startActivity(intent);

					} else if (action.equals(activity.getString(R.string.option_new_availability)) && !TextUtils.isEmpty(ed.getUserID())) {

						Intent intent = new Intent(activity, InterestRequestsActivity.class);

						intent.putExtra("IsAdmin", !isEmployee);
						intent.putExtra("EmployeeId", ed.getEmpID());
						
						intent.putExtra(Defines.WEEK_DAY_CALENDER, DateUtil.parseDateStringToCalendar(activity, dataSet.getDate()));
						// The result comes back to the hosting activity with request code 1010.
						activity.startActivityForResult(intent, 1010);
					}
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}


	/**
	 * Replace the contents of a view (invoked by the layout manager)
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof EmployeeTimeHolder) {
			final EmployeeDayScheduleInfo.EmployeeDayInfo ed = dataSet.getEmployeeDayInfos()[position];

			// Employee time layout view holder used for all Employees
			EmployeeTimeHolder vh = (EmployeeTimeHolder) holder;

			// Holders are recycled, so the background and the time bars are reset on every bind.
			vh.tbvLL.setBackgroundColor(ContextCompat.getColor(activity, R.color.White));

			vh.tvName.setText(ed.getTitle(showFirstNameFirst, isEmployee));
			vh.tvInfo.setText(ed.getInfo());

			vh.tvName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(ed.getUserID())) {
						EmployeeDayDataAdapter.this.onTitleClick(ed);
					}
				}
			});

			vh.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) activity.getResources().getDimension(R.dimen.cell_text_size));
			vh.tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) activity.getResources().getDimension(R.dimen.cell_text_size) * 0.8f);

			if ((position == 0) && (ed.getInfo().length() == 0)) {
				vh.tbvLLEmployeeInfo.setGravity(Gravity.TOP | Gravity.LEFT);
			}

			EmployeeDay[] eds = ed.getEmployeeDays();

			TimeBarView[] tbvs = new TimeBarView[eds.length];
			// Clears the time bars left from an earlier binding of this recycled holder.
			vh.tbvLL.removeAllViews();

			// An empty bar keeps the row's height and grid even when the employee has no days.
			if (eds.length == 0) {
				// Add an empty time bar when there are no days.
				TimeBarView tbVd = new TimeBarView(activity, isToIncludeSecondery, isEmployee, adminEditAvailability, showSwapShift);
				vh.tbvLL.addView(tbVd);
			}

			for (int i = 0; i < eds.length; i++) {
				TimeBarView tbV = new TimeBarView(activity, isToIncludeSecondery, isEmployee, adminEditAvailability, showSwapShift);
				tbvs[i] = tbV;
				// The end hour is rounded up when there are minutes past it. For example, an end
				// of 17:30 draws the bar up to hour 18.
				tbV.setEmployeeDay(eds[i], dataSet.getStarHr(),
						(dataSet.getEndMin() > 0 ? dataSet.getEndHr() + 1 : dataSet.getEndHr()), ed, dataSet.getDate(), isToHideAbsence);

				vh.tbvLL.addView(tbV);
			}
			
			// The same layout serves both panes. INVISIBLE, rather than GONE, keeps the space of
			// the hidden half, so the rows line up across the two panes.
			if (isLeft) {
				vh.tbvLL.setVisibility(View.INVISIBLE);
			} else {
				vh.tbvLLEmployeeInfo.setVisibility(View.INVISIBLE);
			}

			// Hide if empty string.
			if (ed.getInfo().length() == 0) {
				vh.tvInfo.setVisibility(View.GONE);
			} else {
				vh.tvInfo.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Swap data set and invoke notifyDataSetChanged() to refresh the data inside the view.
	 */
	public void swap(EmployeeDayScheduleInfo dataSet, boolean showFirstNameFirst, boolean isToHideAbsence, boolean isToIncludeSecondery) {
		// Replaces the data and the display options together, then redraws every row.
		this.dataSet = dataSet;
		this.showFirstNameFirst = showFirstNameFirst;
		this.isToHideAbsence = isToHideAbsence;
		this.isToIncludeSecondery = isToIncludeSecondery;
		notifyDataSetChanged();
	}

	/** Show first name first set. */
	private boolean showFirstNameFirst = true;

	@Override
	public int getItemCount() {
		// A null data set shows an empty list.
		return dataSet == null ? 0 : dataSet.getEmployeeDayInfos().length;
	}
}
