/*
 * Shows a list of stamp terminals by name and opens the link of a tapped terminal in whichever app
 * handles it. The list comes from the "Terminals" extra of the starting intent. If that extra is
 * absent, onResume fetches the list from the server through GetTimeTerminalsForUser. mData is
 * shared by the activity, the request's result handler and the adapter. The handler replaces it
 * and then tells the adapter to redraw.
 */
package se.peldalor.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.StampTerminal;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;

public class TimeStampTerminalsActivity extends GarleLiaActivity {

	/**
	 * Terminals in row order. The list is replaced as a whole rather than edited, and the adapter
	 * reads it through this outer field on every call.
	 */
	private ArrayList<StampTerminal> mData;
	private RecyclerView mRecyclerView;
	private TimeStampTerminalsAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timestampterminals);
		setChildContext(TimeStampTerminalsActivity.this);
		showLeftMenuIcon();

		setToolbarTitle(getString(R.string.menu_timestamp));

		// A failed cast or read of the extra closes the activity with a generic error before any
		// view is set up.
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null && bundle.containsKey("Terminals")) {
				@SuppressWarnings("unchecked")
				ArrayList<StampTerminal> terminals = (ArrayList<StampTerminal>) bundle.getSerializable("Terminals");
				mData = terminals;
			} else {
				// An empty list here is what makes onResume ask the server for terminals.
				mData = new ArrayList<>();
			}
		}
		catch (Exception e1) {
			Toast.makeText(TimeStampTerminalsActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		mRecyclerView = (RecyclerView) findViewById(R.id.timestampterminals_recyclerview);
		// Setup layout manager for items with orientation
		// Also supports GridLayoutManager and StaggeredGridLayoutManager
		LinearLayoutManager mLayoutManager= new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);

		mAdapter = new TimeStampTerminalsAdapter();
		mRecyclerView.setAdapter(mAdapter);
		// Draws any terminals passed in the intent straight away. An empty list draws no rows.
		mAdapter.notifyDataSetChanged();
	}

	public void onResume() {
		super.onResume();
		// Fetches only when there is nothing to show, so terminals passed in the intent or loaded
		// earlier are not requested again. A fetch that found zero terminals leaves the list
		// empty, so the request repeats on each resume.
		if (mData == null || mData.size() == 0) {
			new GetTimeTerminalsForUser().executeWithFreshToken(this);
		}
	}

	/**
	 * Loads the current user's terminals on a worker thread behind a progress dialog. The result
	 * is applied on the main thread in onPostExecute.
	 */
	private class GetTimeTerminalsForUser extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

		private CustomDialog mProgress;

		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(TimeStampTerminalsActivity.this, false, false);
			mProgress.show();
		}

		protected NetComResponse doInBackground(Integer... params) {

			Data data = Data.getInstance();

			// Validate input.
			if (data.mUser == null) {
				return new NetComResponse();
			}

			NetCom netcom = new NetCom(TimeStampTerminalsActivity.this);
			NetComResponse response = netcom.getTimeTerminalsForUser(data.mUser.mUserId, data.mUser.mRoleId, data.mUser.mCompanyId);
			return response;
		}

		protected void onPostExecute(NetComResponse result) {
			// Once mDestroyed is set, neither the dialog nor the list is touched.
			if (mDestroyed) return;

			mProgress.dismiss();
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				try {
					ArrayList<StampTerminal> terminals = (ArrayList<StampTerminal>) result.mResponseObject;
					// An empty server list only shows a notice, and mData keeps its previous
					// contents.
					if (terminals.size() == 0) {
						Toast.makeText(TimeStampTerminalsActivity.this, getString(R.string.timestamp_no_terminals_found), Toast.LENGTH_LONG).show();
					}
					else {
						mData = terminals;
					}
				}
				catch (Exception e) {
					Toast.makeText(TimeStampTerminalsActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
				}
			}
			else {
				// Result contains ONE single message to show to the user.
				if (!result.mResponseText.equals("")) {
					Toast.makeText(TimeStampTerminalsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
				}
				else {
					// Without a server message, the status picks the reaction: a network toast,
					// login selection when the session has ended, or a generic error.
					if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
						Toast.makeText(TimeStampTerminalsActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
					} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
						Utility.openLoginSelection(TimeStampTerminalsActivity.this);
					} else {
						Toast.makeText(TimeStampTerminalsActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
					}
				}
			}
			// Runs on every outcome, so on failure it just redraws the current rows.
			mAdapter.notifyDataSetChanged();
		}
	}

	public class TimeStampTerminalsAdapter extends RecyclerView.Adapter {

		public class RowViewHolder extends RecyclerView.ViewHolder {
			BaseTextView nameTV;

			public RowViewHolder(View itemView) {
				super(itemView);
				nameTV = (BaseTextView) itemView.findViewById(R.id.timestampterminal_row_name);
				// The position is read at click time, so the tap maps to the entry the row
				// currently shows. A row without a position, or a link no app can open, ends in
				// the generic error toast.
				itemView.setOnClickListener((View v) -> {
					try {
						StampTerminal terminal = mData.get(getAdapterPosition());
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(terminal.mTerminalUrlStr));
						startActivity(i);
					} catch (Exception e) {
						Toast.makeText(TimeStampTerminalsActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated against the parent for layout parameters but not attached, because the
			// RecyclerView attaches rows itself.
			View sessionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.timestampterminal_row, parent, false);
			return new RowViewHolder(sessionView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			RowViewHolder rowHolder = (RowViewHolder) holder;
			StampTerminal terminal = mData.get(position);
			rowHolder.nameTV.setText(terminal.mTerminalName);
		}

		@Override
		public int getItemCount() {
			return mData != null ? mData.size() : 0;
		}
	}
}
