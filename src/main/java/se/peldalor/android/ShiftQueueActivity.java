/*
 * Shows the queue of employees for one shift, with an optional block of linked shifts above it.
 * The user can filter the queue by text and, when the launch extras allow it, assign the shift to
 * a queue entry. onCreate reads the extras into fields, and each onResume starts doGetShiftQueue,
 * whose result replaces both queue lists and reapplies the current search. Assigning runs as a
 * chain started by a row tap: confirm, validate skills, validate work rules, then assign, with
 * response() starting each next step. selectedShiftQueueItem carries the chosen entry through
 * every step of that chain.
 */
package se.peldalor.android;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.MessageBox;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.ScheduleDay;
import se.peldalor.android.objects.ShiftQueueItem;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_Search;

public class ShiftQueueActivity extends GarleLiaActivity implements NetComWrapper.NetComWrapperListener {

    private v4_Search mSearch;
    private ShiftQueueAdapter mQueueAdapter;
    /**
     * The list the adapter binds, either all fetched items or the filtered subset. It is replaced
     * by new objects rather than only mutated, which works because the adapter reads this field on
     * every call.
     */
    private Vector<ShiftQueueItem> mShiftQueue;
    /**
     * Unfiltered copy from the last successful fetch; filterSearch always rebuilds mShiftQueue
     * from this list, so it must never be the same object as mShiftQueue.
     */
    private Vector<ShiftQueueItem> mShiftQueueAll;
    /**
     * Only when true does tapping a queue row start the assignment chain; otherwise rows do
     * nothing on click.
     */
    private boolean mAssignShiftFromQueue;
    /**
     * When true, each queue row shows its mEmpDays row; when false, that row is hidden and its
     * text cleared.
     */
    private boolean mShowSortByLas;
    /**
     * Defaults to 0 when the extra is absent; sent with the queue fetch and with every assignment
     * request.
     */
    private int mShiftId;
    /**
     * Set when a queue row is tapped and read again in later dialog and response callbacks, so it
     * must stay set until the final assign step has been sent.
     */
    ShiftQueueItem selectedShiftQueueItem;
    /**
     * Picks the "Others" or the "Available" variant of each request at every step of the
     * assignment chain.
     */
    private boolean mIsOthersShift;
    /**
     * Shown in the linked-shifts header row; an empty string when the extra is missing.
     */
    private String mEmployeeName;
    /**
     * Never null after onCreate: a missing extra or any failure reading it leaves an empty list,
     * so the linked-shifts section then has zero rows.
     */
    private ArrayList<ScheduleDay> mLinkedShifts;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_shift_queue);
        setChildContext(this);

        setToolbarTitle(getString(R.string.title_shiftqueue));


        RecyclerView recyclerView = findViewById(R.id.shiftQueueRecyclerView);

        mSearch = findViewById(R.id.shiftqueue_search);

        // Both lists start empty so the adapter has valid objects to count before the first fetch
        // completes.
        mShiftQueue = new Vector<>();
        mShiftQueueAll = new Vector<>();

        mQueueAdapter = new ShiftQueueAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mQueueAdapter);

        // Filtering runs on every text change; the search-button and clear callbacks add nothing
        // here.
        mSearch.setListener(new v4_Search.SearchInputListener() {
            @Override
            public void textChanged(String search) {
                filterSearch(search);
            }

            @Override
            public void searchClicked(String search) {
            }

            @Override
            public void clearClicked() {
            }
        });

        final Bundle extras = getIntent().getExtras();
        // Each extra falls back to a default (0, false or "") when the bundle is null or the key
        // is absent, so launching without extras gives a read-only queue.
        mShiftId = extras == null || !extras.containsKey("ShiftId") ? 0 : extras.getInt("ShiftId");
        mAssignShiftFromQueue = extras != null && extras.containsKey("assignShiftFromQueue") && extras.getBoolean("assignShiftFromQueue");
        mShowSortByLas = extras != null && extras.containsKey("showSortByLas") && extras.getBoolean("showSortByLas");
        mIsOthersShift = extras != null && extras.containsKey("OthersShift") && extras.getBoolean("OthersShift");
        mEmployeeName = extras == null || !extras.containsKey("EmployeeName") ? "" : extras.getString("EmployeeName");
        try {
            // Any exception thrown while reading the serializable extra or casting it leaves an
            // empty list instead of crashing onCreate.
            mLinkedShifts = extras == null || !extras.containsKey("LinkedShifts") ? new ArrayList<>() : (ArrayList<ScheduleDay>) extras.getSerializable("LinkedShifts");
        } catch (Exception e) {
            mLinkedShifts = new ArrayList<>();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The queue is fetched again on every resume, so returning to this screen always shows
        // fresh server data.
        new doGetShiftQueue().executeWithFreshToken(getApplicationContext());
    }

    /**
     * Rebuilds mShiftQueue from mShiftQueueAll. A blank search (after trimming) restores the full
     * list; otherwise it keeps items whose queue type, employee name or raw date string contains
     * the trimmed, lowercased search. For example, typing " ANN" keeps an item whose employee name
     * is "Anna".
     */
    private void filterSearch(String search) {
        mShiftQueue.clear();
        if (search.trim().equals("")) {
            mShiftQueue = (Vector<ShiftQueueItem>) mShiftQueueAll.clone();
        } else {
            search = search.trim().toLowerCase();
            for (ShiftQueueItem shiftQueueItem : mShiftQueueAll) {
                // The date is matched against the raw mDate string, not the formatted date the row
                // displays, so typed text must match the raw form.
                if (shiftQueueItem.mQueueType.toLowerCase().contains(search) || shiftQueueItem.mEmployeeName.toLowerCase().contains(search) || shiftQueueItem.mDate.toLowerCase().contains(search)) {
                    mShiftQueue.add(shiftQueueItem);
                }
            }
        }
        // The adapter is told the whole data set changed, since mShiftQueue may now be a different
        // object with any number of items.
        mQueueAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receives the result of every assignment step. Each validation step branches the same way: a
     * non-empty mErrorMessage shows an OK-only dialog and stops, mSuccess starts the next step at
     * once, mCanOverride asks the user whether to continue, and anything else shows mMessage and
     * stops.
     */
    @Override
    public void response(NetComWrapperResponse response) {
        // Callbacks that arrive after mDestroyed is set are dropped, so no dialog is built for a
        // finished activity.
        if (mDestroyed) {
            return;
        }
        if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
            if (response.mRequestType == NetComWrapper.RequestType.ASSIGN_AVAILABLE_SHIFT_VALIDATE_SKILLS || response.mRequestType == NetComWrapper.RequestType.ASSIGN_OTHERS_SHIFT_VALIDATE_SKILLS) {
                final MessageBox mb = (MessageBox) response.mResponseObject;
                // The error message is checked first, so it wins even when mSuccess is also true.
                if (!mb.mErrorMessage.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(mb.mTitle);
                    builder.setMessage(mb.mErrorMessage);
                    builder.setNegativeButton(getString(R.string.generic_ok), (dialog, which) -> {
                    });
                    builder.show();
                } else if (mb.mSuccess) {
                    // Each step uses a new NetComWrapper with this activity as its listener, so
                    // the next result comes back into this same method.
                    final NetComWrapper netWorker = new NetComWrapper(this, this);
                    netWorker.mNetWrapper.setShowProgressDialog(true);
                    if (mIsOthersShift) {
                        netWorker.assignOthersShiftValidateWorkRules(selectedShiftQueueItem.mEmployeeId, mShiftId);
                    } else {
                        netWorker.assignAvailableShiftValidateWorkRules(selectedShiftQueueItem.mEmployeeId, mShiftId);
                    }
                } else if (mb.mCanOverride) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(mb.mTitle);
                    builder.setMessage(mb.mMessage);
                    builder.setPositiveButton(getString(R.string.generic_ok), (dialog, id) -> {
                        final NetComWrapper netWorker = new NetComWrapper(ShiftQueueActivity.this, ShiftQueueActivity.this);
                        netWorker.mNetWrapper.setShowProgressDialog(true);
                        if (mIsOthersShift) {
                            netWorker.assignOthersShiftValidateWorkRules(selectedShiftQueueItem.mEmployeeId, mShiftId);
                        } else {
                            netWorker.assignAvailableShiftValidateWorkRules(selectedShiftQueueItem.mEmployeeId, mShiftId);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.generic_cancel), (dialog, which) -> {
                    });
                    builder.show();
                } else {
                    //Tell user the error occured
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(mb.mTitle);
                    builder.setMessage(mb.mMessage);
                    builder.setNegativeButton(getString(R.string.generic_ok), (dialog, which) -> {
                    });
                    builder.show();
                }
            } else if (response.mRequestType == NetComWrapper.RequestType.ASSIGN_AVAILABLE_SHIFT_VALIDATE_WORK_RULES || response.mRequestType == NetComWrapper.RequestType.ASSIGN_OTHERS_SHIFT_VALIDATE_WORK_RULES) {
                final MessageBox mb = (MessageBox) response.mResponseObject;
                if (!mb.mErrorMessage.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(mb.mTitle);
                    builder.setMessage(mb.mErrorMessage);
                    builder.setNegativeButton(getString(R.string.generic_ok), (dialog, which) -> {
                    });
                    builder.show();
                } else if (mb.mSuccess) {
                    final NetComWrapper netWorker = new NetComWrapper(ShiftQueueActivity.this, ShiftQueueActivity.this);
                    netWorker.mNetWrapper.setShowProgressDialog(true);
                    if (mIsOthersShift) {
                        netWorker.assignOthersShift(selectedShiftQueueItem.mEmployeeId, mShiftId);
                    } else {
                        netWorker.assignAvailableShift(selectedShiftQueueItem.mEmployeeId, mShiftId);
                    }
                } else if (mb.mCanOverride) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(mb.mTitle);
                    builder.setMessage(mb.mMessage);
                    builder.setPositiveButton(getString(R.string.generic_ok), (dialog, id) -> {
                        final NetComWrapper netWorker = new NetComWrapper(ShiftQueueActivity.this, ShiftQueueActivity.this);
                        netWorker.mNetWrapper.setShowProgressDialog(true);
                        if (mIsOthersShift) {
                            netWorker.assignOthersShift(selectedShiftQueueItem.mEmployeeId, mShiftId);
                        } else {
                            netWorker.assignAvailableShift(selectedShiftQueueItem.mEmployeeId, mShiftId);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.generic_cancel), (dialog, which) -> {
                    });
                    builder.show();
                } else {
                    //Tell user the error occured
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(mb.mTitle);
                    builder.setMessage(mb.mMessage);
                    builder.setNegativeButton(getString(R.string.generic_ok), (dialog, which) -> {
                    });
                    builder.show();
                }
            } else if (response.mRequestType == NetComWrapper.RequestType.ASSIGN_AVAILABLE_SHIFT || response.mRequestType == NetComWrapper.RequestType.ASSIGN_OTHERS_SHIFT) {
                Toast.makeText(ShiftQueueActivity.this, R.string.shiftqueue_toast_edited_shift, Toast.LENGTH_LONG).show();
                finish();
            }
        } else if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
            // An expired session sends the user to login selection instead of showing an error.
            Utility.openLoginSelection(ShiftQueueActivity.this);
        } else if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK) {
            Toast.makeText(ShiftQueueActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
        } else {
            // Other failures show the server's error text, or a generic message when that text is
            // empty.
            Toast.makeText(ShiftQueueActivity.this, response.mErrorMessage.equals("") ? getString(R.string.generic_error) : response.mErrorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the queue for mShiftId off the main thread while a progress dialog is shown. A new
     * instance is started on each onResume, and the result is applied on the UI thread.
     */
    private class doGetShiftQueue extends AsyncTaskWithFreshToken<String, Void, NetComResponse> {
        private CustomDialog mProgress;

        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(ShiftQueueActivity.this, getString(R.string.shiftqueue_fetching), true, true);
            mProgress.show();
        }

        protected NetComResponse doInBackground(String... params) {
            // The network call runs in the background; this is the only work done off the UI
            // thread.
            return new NetCom(ShiftQueueActivity.this).getGetShiftQueue(mShiftId);
        }

        @SuppressWarnings("unchecked")
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }
            mProgress.dismiss();
            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // The old vectors are emptied and then replaced by two separate clones of the
                // response, so filtering mShiftQueue can never change mShiftQueueAll.
                mShiftQueue.removeAllElements();
                mShiftQueueAll.removeAllElements();
                Vector<ShiftQueueItem> shiftQueue = (Vector<ShiftQueueItem>) response.mResponseObject;
                mShiftQueue = (Vector<ShiftQueueItem>) shiftQueue.clone();
                mShiftQueueAll = (Vector<ShiftQueueItem>) shiftQueue.clone();

                //Apply Search
                if (!TextUtils.isEmpty(mSearch.getText().trim())) {
                    filterSearch(mSearch.getText());
                } else {
                    mQueueAdapter.notifyDataSetChanged();
                }
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(ShiftQueueActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(ShiftQueueActivity.this);
            } else if (!response.mResponseText.equals("")) {
                Toast.makeText(ShiftQueueActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ShiftQueueActivity.this, R.string.shiftqueue_fetchingfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Flattens four sections into one list, in the order given by mViewTypePosition: linked-shifts
     * header, linked shifts, queue header, queue items. Both headers always count as one row each,
     * even when their sections are empty. For example, 2 linked shifts and 3 queue items give
     * positions 0 (header), 1-2 (linked), 3 (queue header) and 4-6 (queue), 7 rows in all.
     */
    public class ShiftQueueAdapter extends RecyclerView.Adapter {

        final int VIEW_TYPE_UNKNOWN = 0;
        final int VIEW_TYPE_LINKED_SHIFTS_HEADER = 1;
        final int VIEW_TYPE_LINKED_SHIFTS = 2;
        final int VIEW_TYPE_QUEUE_HEADER = 3;
        final int VIEW_TYPE_QUEUE = 4;
        /**
         * The order of this list defines the section order for getItemViewType,
         * getDataIndexFromAdapterPosition and getItemCount; the view-type constants double as its
         * entries.
         */
        final ArrayList<Integer> mViewTypePosition;

        public ShiftQueueAdapter() {
            super();
            mViewTypePosition = new ArrayList<>();
            mViewTypePosition.add(VIEW_TYPE_UNKNOWN);
            mViewTypePosition.add(VIEW_TYPE_LINKED_SHIFTS_HEADER);
            mViewTypePosition.add(VIEW_TYPE_LINKED_SHIFTS);
            mViewTypePosition.add(VIEW_TYPE_QUEUE_HEADER);
            mViewTypePosition.add(VIEW_TYPE_QUEUE);
        }

        /**
         * Here i is the view type, not a position; any type not listed gets a blank View, which is
         * what VIEW_TYPE_UNKNOWN rows use.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            switch (i) {
                case VIEW_TYPE_LINKED_SHIFTS_HEADER:
                    QueueGroupHolder qgh = new QueueGroupHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shift_queue_group_header, viewGroup, false));
                    return qgh;
                case VIEW_TYPE_LINKED_SHIFTS:
                    LinkedShiftHolder lsh = new LinkedShiftHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shift_queue_shift, viewGroup, false));
                    return lsh;
                case VIEW_TYPE_QUEUE_HEADER:
                    QueueGroupDividerHolder qgdh = new QueueGroupDividerHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shift_queue_group_divider, viewGroup, false));
                    return qgdh;
                case VIEW_TYPE_QUEUE:
                    QueueViewHolder qvh = new QueueViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shift_queue_item, viewGroup, false));
                    return qvh;
                default:
                    final View row = new View(ShiftQueueActivity.this);
                    return new EmptyRowViewHolder(row);
            }
        }

        /**
         * Resolves the row's section from its position, then its index inside that section, before
         * reading the matching list.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            final int viewType = getItemViewType(i);
            switch (viewType) {
                case VIEW_TYPE_UNKNOWN:
                    break;
                case VIEW_TYPE_LINKED_SHIFTS_HEADER:
                    //Sets TextView showing employeeName of person who gets the shift
                    QueueGroupHolder vh = (QueueGroupHolder) holder;
                    vh.text.setText(mEmployeeName);
                    break;
                case VIEW_TYPE_LINKED_SHIFTS:
                    LinkedShiftHolder lsh = (LinkedShiftHolder) holder;
                    final int pos = getDataIndexFromAdapterPosition(VIEW_TYPE_LINKED_SHIFTS, i);
                    final ScheduleDay sd = mLinkedShifts.get(pos);

                    // The top separator is hidden only on the first linked shift, so the list does
                    // not start with a line.
                    lsh.topSeparator.setVisibility(pos == 0 ? View.INVISIBLE : View.VISIBLE);
                    lsh.llTimimg.setVisibility(View.VISIBLE);
                    lsh.txtTime.setText(DateUtil.lFromToTimeFromTimeStr(ShiftQueueActivity.this, sd.mTime));
                    lsh.txtName.setText(sd.mSTN);

                    // Absence shifts get white text on red. The else branch resets every color
                    // explicitly because holders are recycled and may still carry red from an
                    // earlier row.
                    if (sd.mIsAbsence) {
                        lsh.txtTime.setTextColor(getResources().getColor(R.color.v4_text_white));
                        lsh.txtName.setTextColor(getResources().getColor(R.color.v4_text_white));
                        lsh.txtTime.setBackgroundColor(getResources().getColor(R.color.v4_status_red));
                        lsh.llTimimg.setBackgroundColor(getResources().getColor(R.color.v4_status_red));
                        lsh.llTimingsLeft.setBackgroundColor(ContextCompat.getColor(ShiftQueueActivity.this, R.color.v4_status_red));
                    } else {
                        lsh.txtName.setTextColor(getResources().getColor(R.color.v4_text));
                        lsh.txtTime.setTextColor(getResources().getColor(R.color.v4_text));
                        lsh.txtTime.setBackgroundColor(getResources().getColor(R.color.v4_bg_default));
                        lsh.llTimimg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        lsh.llTimingsLeft.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }

                    if (!TextUtils.isEmpty(sd.mDesc)) {
                        lsh.txtDescription.setVisibility(View.VISIBLE);
                        lsh.txtDescription.setText(sd.mDesc);
                    } else {
                        lsh.txtDescription.setVisibility(View.GONE);
                    }

                    // mSTC is parsed as a color string; an empty value, or one Color.parseColor
                    // rejects with an exception, leaves the color swatch transparent.
                    if (!TextUtils.isEmpty(sd.mSTC)) {
                        try {
                            lsh.txtShiftColor.setBackgroundColor(Color.parseColor(sd.mSTC));
                        } catch (Exception e) {
                            lsh.txtShiftColor.setBackgroundColor(Color.TRANSPARENT);
                        }
                    } else {
                        lsh.txtShiftColor.setBackgroundColor(Color.TRANSPARENT);
                    }

                    break;
                // The queue header is a fixed divider with no data to bind.
                case VIEW_TYPE_QUEUE_HEADER:
                    QueueGroupDividerHolder qgdh = (QueueGroupDividerHolder) holder;
                    break;
                case VIEW_TYPE_QUEUE:
                    final QueueViewHolder qvh = (QueueViewHolder) holder;
                    final int pos2 = getDataIndexFromAdapterPosition(VIEW_TYPE_QUEUE, i);
                    final ShiftQueueItem sqi = mShiftQueue.get(pos2);

                    qvh.txtShiftQueueType.setText(sqi.mQueueType);
                    qvh.txtShiftQueueSort.setText(String.valueOf(sqi.mSortOrder));
                    qvh.txtShiftQueueName.setText(sqi.mEmployeeName);
                    qvh.txtShiftQueueDate.setText(DateUtil.lDateTimeFromDateStr(ShiftQueueActivity.this, sqi.mDate));
                    // The employee-days row is shown only when mShowSortByLas is set; otherwise
                    // its text is cleared so a recycled holder keeps no stale value.
                    if (mShowSortByLas) {
                        qvh.rowShiftQueueEmpDays.setVisibility(View.VISIBLE);
                        qvh.txtShiftQueueEmpDays.setText(String.valueOf(sqi.mEmpDays));
                    } else {
                        qvh.rowShiftQueueEmpDays.setVisibility(View.GONE);
                        qvh.txtShiftQueueEmpDays.setText("");
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Adds section sizes in order and returns the first section whose running total exceeds
         * the position. With 2 linked shifts and 3 queue items, position 3 gives totals 0, 1, 3,
         * then 4, so it is the queue header. Positions past the total fall through to
         * VIEW_TYPE_UNKNOWN.
         */
        @Override
        public int getItemViewType(int position) {
            int checked = 0;
            for (int index : mViewTypePosition) {
                checked += getItemCountForType(index);
                if (checked > position) {
                    return index;
                }
            }
            return VIEW_TYPE_UNKNOWN;
        }

        /**
         * Subtracts the sizes of all sections before viewType from the position. With 2 linked
         * shifts, queue position 5 has 0+1+2+1=4 rows before it, giving data index 1.
         */
        private int getDataIndexFromAdapterPosition(int viewType, int position) {
            int checked = 0;
            for (int index : mViewTypePosition) {
                if (viewType == index) {
                    break;
                }
                checked += getItemCountForType(index);
            }
            return position - checked;
        }


        /**
         * Headers count one row each; a null list counts as zero rows, so a missing list hides its
         * section instead of throwing.
         */
        private int getItemCountForType(int viewType) {
            switch (viewType) {
                case VIEW_TYPE_UNKNOWN:
                    return 0;
                case VIEW_TYPE_LINKED_SHIFTS_HEADER:
                case VIEW_TYPE_QUEUE_HEADER:
                    return 1;
                case VIEW_TYPE_LINKED_SHIFTS:
                    return mLinkedShifts != null ? mLinkedShifts.size() : 0;
                case VIEW_TYPE_QUEUE:
                    return mShiftQueue != null ? mShiftQueue.size() : 0;
                default:
                    return 0;
            }
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (int i : mViewTypePosition) {
                count += getItemCountForType(i);
            }
            return count;
        }


        /**
         * Holds one queue row. The click listener is set once at creation and looks up the row's
         * position only at click time, so it stays correct after the holder is recycled onto
         * another row.
         */
        public class QueueViewHolder extends RecyclerView.ViewHolder {
            BaseTextView txtShiftQueueType;
            BaseTextView txtShiftQueueSort;
            BaseTextView txtShiftQueueName;
            BaseTextView txtShiftQueueDate;
            BaseTextView txtShiftQueueEmpDays;
            LinearLayout rowShiftQueueEmpDays;

            public QueueViewHolder(View itemView) {
                super(itemView);
                txtShiftQueueType = itemView.findViewById(R.id.txt_shift_queue_type);
                txtShiftQueueSort = itemView.findViewById(R.id.txt_shift_queue_sort);
                txtShiftQueueName = itemView.findViewById(R.id.txt_shift_queue_name);
                txtShiftQueueDate = itemView.findViewById(R.id.txt_shift_queue_date);
                txtShiftQueueEmpDays = itemView.findViewById(R.id.txt_shift_queue_empdays);
                rowShiftQueueEmpDays = itemView.findViewById(R.id.row_shift_queue_empdays);
                itemView.setOnClickListener(view -> {
                    if (mAssignShiftFromQueue) {
                        // Converts the adapter position to an index in mShiftQueue by skipping the
                        // headers and linked shifts above it.
                        final int pos = getDataIndexFromAdapterPosition(VIEW_TYPE_QUEUE, getAdapterPosition());
                        selectedShiftQueueItem = mShiftQueue.get(pos);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShiftQueueActivity.this);
                        // The confirm dialog cannot be dismissed by tapping outside it, so only
                        // Yes or No closes it.
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage(getString(R.string.shiftqueue_ask_to_assign) + " " + selectedShiftQueueItem.mEmployeeName + "?");
                        alertDialogBuilder.setNegativeButton(getString(R.string.generic_no), (dialog, id) -> dialog.cancel());
                        // Yes starts the first step, skills validation, whose result arrives in
                        // response().
                        alertDialogBuilder.setPositiveButton(getString(R.string.generic_yes), (dialog, id) -> {
                            final NetComWrapper netWorker = new NetComWrapper(ShiftQueueActivity.this, ShiftQueueActivity.this);
                            netWorker.mNetWrapper.setShowProgressDialog(true);
                            if (mIsOthersShift) {
                                netWorker.assignOthersShiftValidateSkills(selectedShiftQueueItem.mEmployeeId, mShiftId);
                            } else {
                                netWorker.assignAvailableShiftValidateSkills(selectedShiftQueueItem.mEmployeeId, mShiftId);
                            }
                        });
                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                });
            }
        }

        /**
         * Header row above the linked shifts; onBindViewHolder fills its text with mEmployeeName.
         */
        public class QueueGroupHolder extends RecyclerView.ViewHolder {
            BaseTextView text;

            public QueueGroupHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.shift_queue_group_header_text);
            }
        }

        /**
         * Divider row above the queue items; it binds no data.
         */
        public class QueueGroupDividerHolder extends RecyclerView.ViewHolder {
            public QueueGroupDividerHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holder for the blank View created for unknown view types.
         */
        public class EmptyRowViewHolder extends RecyclerView.ViewHolder {
            public EmptyRowViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Views of one linked-shift row, found once here so binding does no lookups.
         */
        public class LinkedShiftHolder extends RecyclerView.ViewHolder {
            public View topSeparator;
            public BaseTextView txtTime;
            public BaseTextView txtName;
            public BaseTextView txtShiftColor;
            public BaseTextView txtDescription;
            LinearLayout llTimimg;
            LinearLayout llTimingsLeft;

            public LinkedShiftHolder(View itemView) {
                super(itemView);
                topSeparator = itemView.findViewById(R.id.row_top_separator);
                txtTime = itemView.findViewById(R.id.txt_time);
                txtName = itemView.findViewById(R.id.txt_name);
                txtShiftColor = itemView.findViewById(R.id.txt_shift_color);
                txtDescription = itemView.findViewById(R.id.txt_description);
                llTimimg = itemView.findViewById(R.id.ll_timimgs);
                llTimingsLeft = itemView.findViewById(R.id.ll_timings_left);
            }
        }
    }
}
