/*
 * Shows the signed-in employee's coming shifts as a list that loads from the server one page at a
 * time, starting from today's date. onCreate restores the schedule view mode, wires the mode
 * spinner and the list, then requests the first page, fetching the employee through doGetEmployee
 * first if none is cached. GetMyShiftFlowListener appends each page to mShiftFlow and adds that
 * page's Sundays to days. It then starts doGetCompanyHolidays for the same date range, which adds
 * holiday dates to days and rebuilds the adapter, so a page only becomes visible once its holiday
 * fetch succeeds. EfficientAdapter reads mShiftFlow and days directly, and picking another spinner
 * mode opens a different schedule screen and finishes this one.
 */
package se.peldalor.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Employee;
import se.peldalor.android.objects.MySchemaSpinnerItems;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.ShiftFlow;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;

public class MyShiftFlow extends GarleLiaActivity implements AdapterView.OnItemSelectedListener{

	/**
	 * Holds every page fetched so far, in arrival order; the adapter, the row click handler and
	 * the next-page date calculation all index into it directly.
	 */
	private Vector<ShiftFlow> 		mShiftFlow;
	private ListView 				mListView;
	private EfficientAdapter		mAdapter;
	/**
	 * Starts as the result of Utility.checkScreenSize; after the first successful holiday fetch it
	 * triggers one extra page load and is then cleared, so that load happens at most once.
	 */
	private boolean	mIsFetchMoreData;
	int getMySpinnerSelection;
	ArrayList<MySchemaSpinnerItems> spinnerItems ;
	private Spinner                     mSpinnerMyShift;
	/**
	 * First visible row saved when a scroll-triggered load starts, and restored after the adapter
	 * is rebuilt so the list does not jump back to the top.
	 */
	private int lastItemPos = -1;
	/**
	 * Date strings whose day number is drawn in red: the Sundays of each page plus company
	 * holidays; it grows across pages and may hold duplicates, which does not affect the contains
	 * check.
	 */
	private ArrayList<String> days;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.myshiftflow);
setChildContext(this);
		showLeftMenuIcon();
		setToolbarTitle(getString(R.string.myschedule_shiftflow_title));


		// The last chosen view mode is read from the "ViewChange" preferences and falls back to
		// the day view when nothing is stored.
		SharedPreferences prefs = this.getSharedPreferences(
				"ViewChange", Context.MODE_PRIVATE);
		getMySpinnerSelection = prefs.getInt("MySchemaViewChange",
				Defines.MY_SCHEDULE_DAY);

		days = new ArrayList<>();
		mShiftFlow = new Vector<ShiftFlow>();
		mListView = (ListView) findViewById(R.id.myshiftflow_listview);

		mSpinnerMyShift = (Spinner) findViewById(R.id.spinner_myshift_flow);
		mSpinnerMyShift.setOnItemSelectedListener(this);

		mIsFetchMoreData = Utility.checkScreenSize(this);

		spinnerItems = new ArrayList<MySchemaSpinnerItems>();
		spinnerItems = Utility.getSpinnerItems(this,true);

		// Defines.mySchemaMonthWeekType is static and shared by the schedule screens; -1 means no
		// mode is set yet, so the stored preference is used.
		if(Defines.mySchemaMonthWeekType==-1)
			Defines.mySchemaMonthWeekType=getMySpinnerSelection;

		// getView inflates spinner_schedule_page_select for every position, so the closed spinner
		// always shows that fixed layout, while the drop-down rows use the adapter's
		// spinner_information_month/txt_info pair.
		ArrayAdapter<MySchemaSpinnerItems> adapter = new ArrayAdapter<MySchemaSpinnerItems>(this, R.layout.spinner_information_month, R.id.txt_info, spinnerItems) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater myschemaInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View mySchemaSpinnerView = myschemaInflater.inflate(R.layout.spinner_schedule_page_select, parent, false);

				return mySchemaSpinnerView;
			}
		};

		mSpinnerMyShift.setAdapter(adapter);
		// The listener is attached before this call, so the selection reaches onItemSelected, and
		// only the coming-shift mode keeps this screen open.
		mSpinnerMyShift.setSelection(Utility.getIndexById(Defines.mySchemaMonthWeekType, spinnerItems));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Tapping a row switches the shared mode to week, opens the week view at that
				// row's date, and finishes this screen.
				Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_WEEK;
				Intent intent = new Intent(getChildContext(), SchemaWeekView.class);
				intent.putExtra("dateforweekview",mShiftFlow.get(position).mActualDate);
				startActivity(intent);
				finish();
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Load the next page once the last item is visible
					boolean loadMore = mListView.getLastVisiblePosition() - mListView.getHeaderViewsCount() -
							mListView.getFooterViewsCount() >= (mAdapter.getCount()-1);

					if (loadMore) {
						NetComWrapper netWrapper = new NetComWrapper(MyShiftFlow.this,new GetMyShiftFlowListener());
						netWrapper.mNetWrapper.setShowProgressDialog(true);
						netWrapper.mNetWrapper.mProgressDialog.setCancelable(false);
						// The next page starts one day after the last date already held, so
						// consecutive pages do not overlap.
						netWrapper.getMyShiftFlow(DateUtil.dateFromDateStrAddDays(MyShiftFlow.this,mShiftFlow.get(mShiftFlow.size()-1).mActualDate,1));
						lastItemPos = mListView.getFirstVisiblePosition();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});


		// The shift request needs a cached employee, so without one the employee is fetched first
		// and doGetEmployee then issues the same first-page request.
		if(Data.getInstance().mEmployee == null){
			new doGetEmployee().executeWithFreshToken( getApplicationContext(),new Integer[]{});
		}else{
			NetComWrapper netWrapper = new NetComWrapper(MyShiftFlow.this,new GetMyShiftFlowListener());
			netWrapper.mNetWrapper.setShowProgressDialog(true);
			netWrapper.mNetWrapper.mProgressDialog.setCancelable(false);
			netWrapper.getMyShiftFlow(DateUtil.dateFromCurrentDate(this));
		}
	}

	private final class GetMyShiftFlowListener implements NetComWrapper.NetComWrapperListener{

		public void response(NetComWrapperResponse response) {

			// mDestroyed guards against touching the activity after it has been torn down while
			// the request was running.
			if(mDestroyed)return;

			if(response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS){
				// sf is the same vector that is appended below; it is kept so the date range can
				// be read from this page alone.
				Vector<ShiftFlow> sf = (Vector<ShiftFlow>) response.mResponseObject;

				mShiftFlow.addAll((Vector<ShiftFlow>) response.mResponseObject);

				// An empty page has no dates to mark and no range for the holiday fetch.
				if(sf.isEmpty())return;

				// Mark every Sunday in the fetched range as a red day
				Calendar c = Calendar.getInstance();
				// sf.get(0) and sf.get(sf.size()-1) rely on the page holding at least one entry,
				// which the empty check above ensures.
				c.setTime(DateUtil.parseDateStringToDate(MyShiftFlow.this, sf.get(0).mActualDate));
				Calendar c1 = Calendar.getInstance();
				c1.setTime(DateUtil.parseDateStringToDate(MyShiftFlow.this,sf.get(sf.size()-1).mActualDate));
				// The walk runs day by day from the page's first date through its last date
				// inclusive; DAY_OF_WEEK 1 is Calendar.SUNDAY, so a page running Wednesday to the
				// following Tuesday adds exactly one Sunday.
				while (!c.after(c1)) {
					int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
					if(dayOfWeek==1){
						// The adapter matches rows with DateUtil.dateFromDateStr, so this string
						// and that helper's output must have the same form for the red marking to
						// apply.
						String date = DateUtil.dateFromDate(MyShiftFlow.this,c.getTime());
						days.add(date);
					}
					c.add(Calendar.DATE, 1);
				}

				// Holidays are requested for the same range as the page; the list is only
				// refreshed in that task's success branch.
				new doGetCompanyHolidays(DateUtil.dateFromDateStr(MyShiftFlow.this,sf.get(0).mActualDate),
						DateUtil.dateFromDateStr(MyShiftFlow.this,sf.get(sf.size()-1).mActualDate))
						.executeWithFreshToken( getApplicationContext(),new Integer[]{});


			}else if(!response.mErrorMessage.equals("")){
				Toast.makeText(MyShiftFlow.this, response.mErrorMessage, Toast.LENGTH_LONG).show();
			}
            else if(response.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK){
                Toast.makeText(MyShiftFlow.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            }
            else if(response.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE){
                Toast.makeText(MyShiftFlow.this, R.string.generic_loading_failed, Toast.LENGTH_SHORT).show();
            }
		}
	}

	/**
	 * Fetches the employee record using the user, role and company ids held in Data, caches it,
	 * and then requests the first page of shifts.
	 */
	private class doGetEmployee extends AsyncTaskWithFreshToken<Integer,Void,NetComResponse>{

		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(MyShiftFlow.this, getString(R.string.employee_fetchingemployee), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			return new NetCom(MyShiftFlow.this).getEmployee(
					Data.getInstance().mUser.mUserId
					,Data.getInstance().mUser.mRoleId
					,Data.getInstance().mUser.mCompanyId);
		}

		@Override
		protected void onPostExecute(NetComResponse response) {

			if(mDestroyed)return;

			// The dialog is dismissed only after the mDestroyed check, so nothing is done with a
			// screen that is already gone.
			mProgress.dismiss();

			if(response.mResponse == NetComResponse.NetComEnum.SUCCESS){
				// Caching the employee in Data lets later runs of onCreate skip this fetch.
				Data.getInstance().mEmployee = (Employee) response.mResponseObject;
				NetComWrapper netWrapper = new NetComWrapper(MyShiftFlow.this,new GetMyShiftFlowListener());
				netWrapper.mNetWrapper.setShowProgressDialog(true);
				netWrapper.mNetWrapper.mProgressDialog.setCancelable(false);
				netWrapper.getMyShiftFlow(DateUtil.dateFromCurrentDate(MyShiftFlow.this));
			}else if(response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK){
				Toast.makeText(MyShiftFlow.this, R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
			}else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT){
				// An expired session sends the user to the login selection instead of showing an
				// error.
				Utility.openLoginSelection(MyShiftFlow.this);
			}else{
				if(!response.mResponseText.equals(""))
					Toast.makeText(MyShiftFlow.this, response.mResponseText, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(MyShiftFlow.this, R.string.employee_fetchingemployeefailed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Binds one row per entry of the outer mShiftFlow, so getCount changes as pages are appended;
	 * a new instance is created after each holiday fetch.
	 */
	private class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<String>days;
		private Context context;

		public EfficientAdapter(Context context,ArrayList<String> days) {

			this.mInflater = LayoutInflater.from(context);
			this.days = days;
			this.context = context;

		}

		public int getCount() {
			return mShiftFlow.size();
		}

		public ShiftFlow getItem(int position) {
			return mShiftFlow.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: a new view is inflated only when none is offered, and its child
			// views are cached in a ViewHolder tag so later binds skip the lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.myshiftflow_item, null);

				holder = new ViewHolder();

				holder.mShift_day = (BaseTextView) convertView.findViewById(R.id.myshift_day_name);
				holder.mShift_date = (BaseTextView)convertView.findViewById(R.id.myshift_date);
				holder.mShift_Month = (BaseTextView)convertView.findViewById(R.id.myshift_month_name);
				holder.mShift_administrator = (BaseTextView)convertView.findViewById(R.id.myshift_administration);
				holder.mShift_time = (BaseTextView)convertView.findViewById(R.id.myshift_time);
				holder.mArrow = (ImageView)convertView.findViewById(R.id.myshift_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mArrow.setColorFilter(ContextCompat.getColor(context,R.color.v4_icon));

			ShiftFlow shiftflow = getItem(pos);


			// The administration line is hidden on every row this adapter binds.
			holder.mShift_administrator.setVisibility(View.GONE);
			holder.mShift_day.setText(DateUtil.lShortDayFromDateStr(MyShiftFlow.this, shiftflow.mActualDate));
			// Both colour branches must set a colour because a recycled row keeps whatever colour
			// its previous date had.
			if (days.contains(DateUtil.dateFromDateStr(MyShiftFlow.this, shiftflow.mActualDate))) {
				holder.mShift_date.setTextColor(ContextCompat.getColor(context, R.color.v4_text_red));
			} else {
				holder.mShift_date.setTextColor(ContextCompat.getColor(context, R.color.v4_text));
			}
			holder.mShift_date.setText(DateUtil.lNumericDayFromDateStr(MyShiftFlow.this, shiftflow.mActualDate));
			holder.mShift_Month.setText(DateUtil.lShortMonthFromDateStr(MyShiftFlow.this, shiftflow.mActualDate));
			// mIsWDAbsence equal to 1 draws the time in red; any other value uses the normal text
			// colour.
			if(shiftflow.mIsWDAbsence==1)
				holder.mShift_time.setTextColor(getResources().getColor(R.color.v4_text_red));
			else
				holder.mShift_time.setTextColor(getResources().getColor(R.color.v4_text));
			holder.mShift_time.setText(DateUtil.lFromToTimeFromTimeStr(MyShiftFlow.this, shiftflow.mTime));

			return convertView;
		}

		private class ViewHolder {

			BaseTextView mShift_day;
			BaseTextView mShift_date;
			BaseTextView mShift_administrator;
			BaseTextView mShift_Month;
			BaseTextView mShift_time;
			ImageView mArrow;
		}
	}
	/**
	 * Maps the chosen spinner item's id to a schedule screen, storing it in the shared mode before
	 * leaving; the coming-shift id is this screen, so it stays.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		int mId;
		try {
			// If the item is null or not a MySchemaSpinnerItems, the exception falls back to the
			// day view.
			mId = ((MySchemaSpinnerItems) parent.getItemAtPosition(position)).mId;
		} catch (Exception e) {
			mId = Defines.MY_SCHEDULE_DAY;
		}
		if (mId == Defines.MY_SCHEDULE_DAY) {
			Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_DAY;
			Intent day_view = new Intent(getChildContext(), SchemaTimeViewEmployee.class);
			startActivity(day_view);
			finish();
		} else if (mId == Defines.MY_SCHEDULE_WEEK) {
			Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_WEEK;
			Intent week_view = new Intent(getChildContext(),SchemaWeekView.class);
			startActivity(week_view);
			finish();
		} else if (mId == Defines.MY_SCHEDULE_MONTH) {
			Defines.mySchemaMonthWeekType = Defines.MY_SCHEDULE_MONTH;
			Intent month_view = new Intent(getChildContext(), SchemaActivity.class);
			startActivity(month_view);
			finish();
		} else if(mId==Defines.MY_SCHEDULE_COMING_SHIFT ){
			Defines.mySchemaMonthWeekType=Defines.MY_SCHEDULE_COMING_SHIFT;
			// Clearing focus keeps the spinner from holding focus while this screen stays open.
			if (mSpinnerMyShift.hasFocus()) { mSpinnerMyShift.clearFocus(); }
		}else if(mId==Defines.MY_SCHEDULE_TEMPLATE){
			Defines.mySchemaMonthWeekType=Defines.MY_SCHEDULE_TEMPLATE;
			Intent intent = new Intent(getChildContext(), SchemaActivity.class);
			startActivity(intent);
			finish();
		}
	}

	public void onNothingSelected(AdapterView<?> adaper) {

	}

	/**
	 * Loads company holidays between two date strings, adds them to the shared red-day list, and
	 * then redraws the list.
	 */
	private class doGetCompanyHolidays extends AsyncTaskWithFreshToken<Integer,Void,NetComResponse> {

		private CustomDialog mProgress;

		String startDate, endDate;

		public doGetCompanyHolidays(String startDate,String endDate){
			this.startDate = startDate;
			this.endDate = endDate;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog reuses the employee-fetching text.
			mProgress = Utility.createProgressDialog(MyShiftFlow.this, getString(R.string.employee_fetchingemployee), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... Params) {

			return new NetCom(MyShiftFlow.this).getCompanyHolidays(
					MyShiftFlow.this,
					Data.getInstance().mUser.mUserId,
					Data.getInstance().mUser.mRoleId,
					Data.getInstance().mUser.mCompanyId,
					startDate,
					endDate);
		}

		@Override
		protected void onPostExecute(NetComResponse response) {

			if(mDestroyed)return;

			mProgress.dismiss();

			if(response.mResponse == NetComResponse.NetComEnum.SUCCESS)
			{
				ArrayList<String> holiday = (ArrayList<String>) response.mResponseObject;
				// Every returned holiday is appended without checking whether the date is already
				// present.
				for(int i=0;i<=holiday.size()-1;i++)
				{
					days.add(holiday.get(i));
				}

				// A fresh adapter picks up the grown mShiftFlow and days, and setSelection moves
				// back to the row saved when the load began.
				mAdapter = new EfficientAdapter(MyShiftFlow.this,days);
				mListView.setAdapter(mAdapter);
				mListView.setSelection(lastItemPos);

				// Fetch one more page right away if the screen needs more data
				if(mIsFetchMoreData){

					NetComWrapper netWrapper = new NetComWrapper(MyShiftFlow.this,new GetMyShiftFlowListener());
					netWrapper.mNetWrapper.setShowProgressDialog(true);
					netWrapper.mNetWrapper.mProgressDialog.setCancelable(false);
					// Same next-page start as the scroll listener: one day after the last fetched
					// date.
					netWrapper.getMyShiftFlow(DateUtil.dateFromDateStrAddDays(MyShiftFlow.this,mShiftFlow.get(mShiftFlow.size()-1).mActualDate,1));
					mIsFetchMoreData = false;
				}

			}
			else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
			{
				Utility.openLoginSelection(MyShiftFlow.this);
			}
			else if(response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
			{
				// Network failures get a fixed message; other failures prefer the server's text
				// when it is non-empty.
				Toast.makeText(getChildContext(), R.string.employee_fetching_holidays_failed, Toast.LENGTH_LONG).show();
			}
			else
			{
				if(!response.mResponseText.equals(""))
					Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getChildContext(), R.string.employee_fetching_holidays_failed , Toast.LENGTH_LONG).show();
			}

		}
	}



}
