/*
 * Lets the user attach checklists to an order by picking from those the server reports as unused
 * for it. The order id comes from the launching intent's "OrderId" extra and is -1 when absent. On
 * creation a task loads the unused checklists into mChecklists. Row taps and checkboxes both
 * toggle entries in mSelected, which the list adapter reads to draw check states. The save button,
 * when at least one checklist is picked, sends their head ids as one comma-separated string and
 * closes the screen on success.
 */
package se.peldalor.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.ChecklistRow;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;

public class AddChecklistActivity extends GarleLiaActivity {

    /**
     * Starts as an empty vector and is replaced by the fetched one. The adapter and the click
     * handler treat null as an empty list.
     */
    private Vector<ChecklistRow> mChecklists;
    /**
     * Changed only through contains checks, add and remove, so a row is held at most once.
     * Insertion order decides the order of the ids sent.
     */
    private Vector<ChecklistRow> mSelected;
    private int mOrderId;
    private ListView mChecklistsList;
    private EfficientAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.addchecklist);
        setChildContext(this);
        setToolbarTitle(getString(R.string.addchecklists_title));

        final Bundle extras = this.getIntent().getExtras();
        mAdapter = new EfficientAdapter(this);
        mChecklists = new Vector<ChecklistRow>();
        mSelected = new Vector<ChecklistRow>();
        // The value -1 marks a missing extra and is passed to the server unchanged.
        this.mOrderId = (extras != null && extras.containsKey("OrderId")) ? extras.getInt("OrderId") : -1;
        mChecklistsList = (ListView) this.findViewById(R.id.checklistslist);
        mChecklistsList.setAdapter(this.mAdapter);
        mChecklistsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int pos, long arg3) {
                if (mChecklists == null || mSelected == null) return;
                ChecklistRow clRow = mChecklists.elementAt(pos);
                // Tapping a row toggles its membership, and the redraw that follows brings its
                // checkbox in line.
                if (mSelected.contains(clRow)) {
                    mSelected.remove(clRow);
                } else {
                    mSelected.add(clRow);
                }

                mAdapter.notifyDataSetChanged();
            }
        });

        v4_ActionButton actionButton = this.findViewById(R.id.addchecklistbutton_savebutton);
        actionButton.setListener(() -> {
            // With nothing selected, a toast is shown instead of calling the server.
            if (mSelected != null && mSelected.size() > 0) {
                doAddCheckList aTask = new doAddCheckList();
                aTask.executeWithFreshToken(getApplicationContext());
            } else {
                Toast.makeText(this, R.string.addchecklists_nothingtosave, Toast.LENGTH_SHORT).show();
            }
        });

        doGetUnUsedChecklists aTask = new doGetUnUsedChecklists();
        aTask.executeWithFreshToken(getApplicationContext());
    }

    /**
     * Reuses recycled row views through a tag-stored ViewHolder and draws each checkbox from
     * mSelected.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return AddChecklistActivity.this.mChecklists == null ? 0 : AddChecklistActivity.this.mChecklists.size();
        }

        @Override
        public ChecklistRow getItem(int pos) {
            // Returns a blank row when there is no list, so getItemId still has an object to read
            // mCheckListHeadId from.
            return AddChecklistActivity.this.mChecklists == null ? new ChecklistRow() : AddChecklistActivity.this.mChecklists.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return getItem(pos).mCheckListHeadId;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.addchecklist_item, null);

                holder = new ViewHolder();
                holder.mChecklistName = (BaseTextView) convertView.findViewById(R.id.checklist_name);
                holder.mSelectChecklist = (CheckBox) convertView.findViewById(R.id.add_checklist_checkbox);
                holder.mDividerBottom = convertView.findViewById(R.id.checklist_row_divider_bottom);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The last row hides its bottom divider; for example, with 3 rows only position 2
            // hides it.
            holder.mDividerBottom.setVisibility(AddChecklistActivity.this.mChecklists == null || pos == AddChecklistActivity.this.mChecklists.size() - 1 ? View.GONE : View.VISIBLE);

            final ChecklistRow clRow = this.getItem(pos);
            holder.mChecklistName.setText(clRow.mName);
            // The listener is replaced before setChecked below, so applying this row's state
            // updates this row and not the one the recycled view showed before. The listener
            // removes first and re-adds only when checked, keeping one entry per row.
            holder.mSelectChecklist.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (AddChecklistActivity.this.mSelected.contains(clRow)) {
                    AddChecklistActivity.this.mSelected.remove(clRow);
                }
                if (isChecked) {
                    AddChecklistActivity.this.mSelected.add(clRow);
                }
            });

            // Redrawn from mSelected on every bind, because recycled checkboxes keep their old
            // state otherwise.
            if (AddChecklistActivity.this.mSelected.contains(clRow)) {
                holder.mSelectChecklist.setChecked(true);
            } else {
                holder.mSelectChecklist.setChecked(false);
            }

            return convertView;
        }

        private class ViewHolder {
            BaseTextView mChecklistName;
            CheckBox mSelectChecklist;
            View mDividerBottom;
        }
    }

    private class doGetUnUsedChecklists extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog progress;

        @Override
        protected void onPreExecute() {
            progress = Utility.createProgressDialog(AddChecklistActivity.this, false, false);
            progress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            NetCom nc = new NetCom(AddChecklistActivity.this);
            // The cached user's ids are read here on the worker thread, together with the order id
            // captured in onCreate.
            return nc.getUnUsedChecklists(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, AddChecklistActivity.this.mOrderId);
        }

        @Override
        protected void onPostExecute(NetComResponse ncr) {
            if (mDestroyed) {
                return;
            }

            progress.dismiss();

            if (ncr.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // On success, the response object is cast unchecked to the row vector. A null or
                // empty result shows an empty list and the no-checklists toast.
                mChecklists = (Vector<ChecklistRow>) ncr.mResponseObject;
                mAdapter.notifyDataSetChanged();
                if (mChecklists == null || mChecklists.size() == 0) {
                    Toast.makeText(AddChecklistActivity.this, R.string.addchecklists_nochecklists, Toast.LENGTH_LONG).show();
                }
            } else if (ncr.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(AddChecklistActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (ncr.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(AddChecklistActivity.this);
            } else if (!ncr.mResponseText.equals("")) {
                Toast.makeText(AddChecklistActivity.this, ncr.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(AddChecklistActivity.this, R.string.addchecklists_fetchingchecklistrowsfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class doAddCheckList extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog progress;

        @Override
        protected void onPreExecute() {
            progress = Utility.createProgressDialog(AddChecklistActivity.this, false, false);
            progress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            // Joins the selected head ids with commas and no spaces. For example, heads 12, 7 and
            // 30 selected in that order give "12,7,30".
            String checkLists = "";
            for (int i = 0; i < mSelected.size(); i++) {
                if (i != 0) {
                    checkLists += ",";
                }
                checkLists += String.valueOf(mSelected.elementAt(i).mCheckListHeadId);
            }
            NetCom nc = new NetCom(AddChecklistActivity.this);
            return nc.addCheckList(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, AddChecklistActivity.this.mOrderId, checkLists);
        }

        @Override
        protected void onPostExecute(NetComResponse ncr) {
            if (mDestroyed) {
                return;
            }

            progress.dismiss();

            if (ncr.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Toast.makeText(AddChecklistActivity.this, R.string.addchecklists_checklistsadded, Toast.LENGTH_SHORT).show();
                // The screen closes only after a successful save. On any failure it stays open
                // with the selection intact, so the user can retry.
                AddChecklistActivity.this.finish();
            } else if (ncr.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(AddChecklistActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (ncr.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(AddChecklistActivity.this);
            } else if (!ncr.mResponseText.equals("")) {
                Toast.makeText(AddChecklistActivity.this, ncr.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(AddChecklistActivity.this, R.string.addchecklists_savingchecklistsfailed, Toast.LENGTH_LONG).show();
            }
        }
    }
}
