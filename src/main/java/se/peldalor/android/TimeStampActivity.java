/*
 * Shows the attendance board, fetched anew through NetComWrapper each time the screen resumes. The
 * wrapper answers through response(), which refills mAttendance in place and notifies the adapter;
 * EfficientAdapter reads that same list for counts, items and rows. A missing person's row is red
 * and gives the due start time, while any other row is gray and gives the stamp type, time and
 * terminal. A session timeout opens login selection, and other failures end in a toast.
 */
package se.peldalor.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.TimeStampAttendence;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.v4_widgets.BaseTextView;

/**
 * The presence module (module 18): the attendance board from GetTimeStampAttendance. Each row is a
 * person with their latest stamp (type, time and terminal), or, for someone who is missing, the
 * time they were due to start.
 */
public class TimeStampActivity extends GarleLiaActivity implements NetComWrapper.NetComWrapperListener {

    /**
     * Backing list for the adapter, refilled in place on each successful fetch.
     */
    private ArrayList<TimeStampAttendence> mAttendance;

    /**
     * An inner class, so it reads this activity's mAttendance directly.
     */
    private EfficientAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_timestamp);
        setChildContext(this);

        showLeftMenuIcon();
        setToolbarTitle(getString(R.string.tab_timestamp));

        // Created before the adapter is set on the list, since getCount reads it as soon as the
        // list asks.
        mAttendance = new ArrayList<>();
        mAdapter = new EfficientAdapter(this);
        ListView list = (ListView) findViewById(R.id.timestamp_list);
        list.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Presence changes all the time, so the board is fetched again whenever the screen shows.
        NetComWrapper netComWrapper = new NetComWrapper(this, this);
        // The wrapper shows a progress dialog while the request runs.
        netComWrapper.mNetWrapper.setShowProgressDialog(true);
        netComWrapper.getTimeStampAttendence();
    }

    @Override
    public void response(NetComWrapperResponse ncr) {
        if (mDestroyed)
            return;

        if (ncr.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
            // Only the attendance request is handled; a success for any other request type changes
            // nothing.
            if (ncr.mRequestType == NetComWrapper.RequestType.GET_TIMESTAMP_ATTENDENCE) {
                // Clearing and refilling keeps the same list object the adapter reads, instead of
                // swapping the reference; the cast relies on the wrapper giving a List of
                // TimeStampAttendence for this request.
                mAttendance.clear();
                mAttendance.addAll((List<TimeStampAttendence>) ncr.mResponseObject);
                mAdapter.notifyDataSetChanged();
            }
        } else if (ncr.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
            Utility.openLoginSelection(this);
        } else {
            // The wrapper's own message comes first, then the network message, then the generic
            // loading failure.
            if (!ncr.mErrorMessage.equals(""))
                Toast.makeText(this, ncr.mErrorMessage, Toast.LENGTH_LONG).show();
            else if (ncr.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK)
                Toast.makeText(this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(this, R.string.generic_loading_failed, Toast.LENGTH_LONG).show();
        }
    }

    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mAttendance.size();
        }

        public TimeStampAttendence getItem(int position) {
            return mAttendance.get(position);
        }

        public long getItemId(int position) {
            // The id is the row position, so an id does not follow a person across refills.
            return position;
        }

        private class ViewHolder {
            BaseTextView mName;
            BaseTextView mInfo;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated only when there is none to reuse; its two text views are kept in a
            // ViewHolder tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.timestamp_row, null);

                holder = new ViewHolder();
                holder.mName = (BaseTextView) convertView.findViewById(R.id.timestamp_row_name);
                holder.mInfo = (BaseTextView) convertView.findViewById(R.id.timestamp_row_info);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TimeStampAttendence stamp = getItem(position);
            holder.mName.setText(stamp.mName);

            // Rows are recycled, so the colour is set in both branches.
            if (stamp.mIsMissing) {
                String info = getString(R.string.modules_timestamp_missing);
                // With a start time the text becomes the missing label, a comma, the start label
                // and the time formatted by DateUtil.lTimeFromTimeStr; without one it is just the
                // missing label.
                if (!TextUtils.isEmpty(stamp.mStart)) {
                    info += ", " + getString(R.string.modules_timestamp_start) + " " + DateUtil.lTimeFromTimeStr(TimeStampActivity.this, stamp.mStart);
                }
                holder.mInfo.setText(info);
                holder.mInfo.setTextColor(ContextCompat.getColor(TimeStampActivity.this, R.color.v4_text_red));
            } else {
                String info = stamp.mType;
                if (!TextUtils.isEmpty(stamp.mTime)) {
                    info += " " + DateUtil.lTimeFromTimeStr(TimeStampActivity.this, stamp.mTime);
                }
                if (!TextUtils.isEmpty(stamp.mTTN)) {
                    info += " (" + stamp.mTTN + ")";
                }
                // Empty parts are left out, and trim drops a leading space left by an empty type:
                // type "", no time and terminal T1 give " (T1)", shown as "(T1)".
                holder.mInfo.setText(info.trim());
                holder.mInfo.setTextColor(ContextCompat.getColor(TimeStampActivity.this, R.color.v4_text_gray));
            }

            return convertView;
        }
    }
}
