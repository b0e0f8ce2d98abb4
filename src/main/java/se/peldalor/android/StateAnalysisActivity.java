/*
 * Shows one text from the server in a single view and fetches it again each time the screen
 * resumes. onResume starts GetStateAnalysis through executeWithFreshToken. The task shows a
 * progress dialog and calls NetCom.getStateAnalysis off the main thread. onPostExecute then either
 * writes the returned text into mAnalysisText or reports the failure by its kind.
 */
package se.peldalor.android;

import android.os.Bundle;
import android.widget.Toast;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;

/**
 * The state analysis module (module 12): shows the analysis that GetStateAnalysis returns for the
 * user's company and role. The server sends it as one text.
 */
public class StateAnalysisActivity extends GarleLiaActivity {

    private BaseTextView mAnalysisText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_stateanalysis);
        // The task builds its progress dialog and toasts on getChildContext(), and this sets it
        // before onResume starts the first fetch.
        setChildContext(this);

        showLeftMenuIcon();
        setToolbarTitle(getString(R.string.tab_stateanalysis));

        mAnalysisText = (BaseTextView) findViewById(R.id.stateanalysis_text);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetched on every resume so the analysis is current whenever the module is shown.
        new GetStateAnalysis().executeWithFreshToken(getApplicationContext());
    }

    private class GetStateAnalysis extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(getChildContext(), getString(R.string.generic_loading), false, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... unused) {
            // Without a user in memory the server is not called, and the empty response goes to
            // onPostExecute like any other.
            if (Data.getInstance().mUser == null) return new NetComResponse();
            return new NetCom(StateAnalysisActivity.this).getStateAnalysis();
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // A task that finishes after the screen was destroyed touches neither the dialog nor
            // the views.
            if (mDestroyed) return;

            mProgress.dismiss();

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // On success mResponseObject is the analysis as a String, shown unchanged.
                mAnalysisText.setText((String) response.mResponseObject);
            } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(StateAnalysisActivity.this);
            } else {
                // Any other result shows the server's own text when it is not empty, else a
                // generic message.
                if (!response.mResponseText.equals("")) {
                    Toast.makeText(getChildContext(), response.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getChildContext(), R.string.generic_loading_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
