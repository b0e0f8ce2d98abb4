/*
 * Lets the user search projects by customer and project number, optionally including hidden ones,
 * and pick one to hand back to the calling activity. The search button starts a SearchProject
 * task, which calls NetCom.searchProject off the main thread and, on success, passes the result
 * list to SearchProjectAdapter.setData. The adapter owns both the list and the single selected
 * project. Every selection change calls updateDoneButton, so Done is enabled only while a project
 * is selected. Done puts the selection in the "SelectedProject" extra with RESULT_OK and then
 * finishes.
 */
package se.peldalor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.Project;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class InvSearchProjectActivity extends GarleLiaActivity {

  private v4_UserInput           mCustomerInput           = null;
  private v4_UserInput           mProjectInput            = null;
  private CheckBox               mIncludeHiddenCheckBox   = null;
  private v4_ActionButton        mSearchButton            = null;
  private v4_ActionButton        mDoneButton              = null;
  /**
   * Created in onCreate before setListeners, so both button listeners and the search task can read
   * the selection from it.
   */
  private SearchProjectAdapter   mRecyclerViewAdapter     = null;

// *************************************************************************************************
// * Activity Stuff
// *************************************************************************************************
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setChildContext(this);
    setContentView(R.layout.activity_invsearchproject);

    setToolbarTitle(getString(R.string.invsearchproject_title));

    mCustomerInput           = (v4_UserInput)     findViewById(R.id.invsearchproject_customer_input);
    mProjectInput            = (v4_UserInput)     findViewById(R.id.invsearchproject_project_input);
    mIncludeHiddenCheckBox   = (CheckBox)         findViewById(R.id.invsearchproject_includeclosed_checkbox);
    mSearchButton            = (v4_ActionButton)  findViewById(R.id.invsearchproject_search_button);
    mDoneButton              = (v4_ActionButton)  findViewById(R.id.invsearchproject_savebutton);

    mRecyclerViewAdapter     = new SearchProjectAdapter();
    RecyclerView recyclerview = (RecyclerView) findViewById(R.id.invsearchproject_recyclerview);
    recyclerview.setHasFixedSize(false);
    recyclerview.setLayoutManager(new LinearLayoutManager(this));
    recyclerview.setAdapter(mRecyclerViewAdapter);

    setListeners();
  }

// *************************************************************************************************
// * UI Setup
// *************************************************************************************************
  private void setListeners() {
    // Focus is cleared from both inputs before the search starts. The trimmed texts and the
    // checkbox state are read at click time and copied into the task, so later edits do not change
    // a running search.
    mSearchButton.setListener(() -> {
      mCustomerInput.clearInputFocus();
      mProjectInput.clearInputFocus();
      (new SearchProject(mCustomerInput.getTextTrimmed(), mProjectInput.getTextTrimmed(), mIncludeHiddenCheckBox.isChecked())).executeWithFreshToken(this);
    });

    // With no selection, finish runs without setResult, so the caller gets the default cancelled
    // result and no "SelectedProject" extra.
    mDoneButton.setListener(() -> {
      if (mRecyclerViewAdapter.getSelectedProject() != null) {
        Intent intent = new Intent();
        intent.putExtra("SelectedProject", mRecyclerViewAdapter.getSelectedProject());
        setResult(Activity.RESULT_OK, intent);
      }
      finish();
    });
  }

  private void updateDoneButton() {
    // Called from the row click handler and from setData, so the enabled state follows every
    // change to mSelectedProject.
    mDoneButton.setEnabled(mRecyclerViewAdapter.getSelectedProject() != null);
  }

// *************************************************************************************************
// * RecylerView Adapter
// *************************************************************************************************
  private class SearchProjectAdapter extends RecyclerView.Adapter<SearchProjectAdapter.ViewHolder> {
    /**
     * Stays null until the first successful search; getItemCount treats null as zero rows.
     */
    private List<Project> mProjects = null;
    /**
     * At most one project is selected at a time; null means no selection.
     */
    private Project mSelectedProject = null;

    public class ViewHolder extends RecyclerView.ViewHolder {
      public ImageView mCheckBoxImg = null;
      public BaseTextView mName = null;
      public ViewHolder(View view) {
        super(view);
        mCheckBoxImg  = (ImageView)view.findViewById(R.id.invsearchprojectrow_checkbox_img);
        mName         = (BaseTextView)view.findViewById(R.id.invsearchprojectrow_name);
        // Clicking the selected row clears the selection and clicking any other row selects it.
        // For example, with id 7 selected, clicking id 7 gives null and clicking id 9 selects 9.
        // Rows are compared by mProjectId, not by object identity.
        view.setOnClickListener(v -> {
          // getAdapterPosition can be NO_POSITION (-1) during layout changes; a click then is
          // ignored.
          int position = getAdapterPosition();
          if (position == RecyclerView.NO_POSITION) {
            return;
          }
          Project clickedProject = mProjects.get(position);
          if ((mSelectedProject != null) && (mSelectedProject.mProjectId == clickedProject.mProjectId)) {
             mSelectedProject = null;
          } else {
             mSelectedProject = clickedProject;
          }
          updateDoneButton();
          // The whole list is redrawn so the previously checked row also loses its checkmark, not
          // only the clicked row.
          notifyDataSetChanged();
        });
      }
    }

    public Project getSelectedProject() {
      return mSelectedProject;
    }

    /**
     * The selection is cleared because it belonged to the previous result list. updateDoneButton
     * then disables Done until the user picks a row from the new list.
     */
    public void setData(List<Project> projects) {
      mProjects = projects;
      mSelectedProject = null;
      updateDoneButton();
      notifyDataSetChanged();
    }

    @Override
    public SearchProjectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = (View) LayoutInflater.from(parent.getContext()).inflate(R.layout.invsearchproject_row, parent, false);
      return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
      Project project = mProjects.get(position);
      // Shows number and name separated by a space, for example mNr "1001" and mName "Roof" give
      // "1001 Roof".
      holder.mName.setText(project.mNr + " " + project.mName);
      // The checked image is chosen by matching mProjectId against the selection, so only one row
      // shows it.
      if ((mSelectedProject != null) && (project.mProjectId == mSelectedProject.mProjectId)) {
        holder.mCheckBoxImg.setImageResource(R.drawable.checkbox_square_checked_black_new_large);
      } else {
        holder.mCheckBoxImg.setImageResource(R.drawable.checkbox_square_unchecked_black_new_large);
      }
    }

    @Override
    public int getItemCount() {
      return mProjects == null ? 0 : mProjects.size();
    }
  }

// *************************************************************************************************
// * Search project
// *************************************************************************************************
  private class SearchProject extends AsyncTaskWithFreshToken<Boolean, Void, NetComResponse> {
    /**
     * Holds the search parameters captured when the task is built, plus the progress dialog shown
     * while it runs.
     */
    private CustomDialog mProgress = null;
    private String       mCustomer = "";
    private String       mProject = "";
    private boolean      mIncludeHidden = false;

    public SearchProject(String customerNr, String projectNr, boolean includeHiddden) {
        mCustomer = customerNr;
        mProject = projectNr;
        mIncludeHidden = includeHiddden;
    }

    @Override
    protected void onPreExecute() {
      // The dialog is created and shown on the main thread before doInBackground starts, and
      // onPostExecute dismisses it.
      mProgress = Utility.createProgressDialog(InvSearchProjectActivity.this, false, false);
      mProgress.show();
    }

    @Override
    protected NetComResponse doInBackground(Boolean ... force) {
      // Without a logged-in user in Data, no request is sent and a default NetComResponse is
      // returned instead.
      if (Data.getInstance().mUser == null) {
        return new NetComResponse();
      }
      // searchProject takes the project value before the customer value, the reverse of this
      // task's constructor order.
      return new NetCom(InvSearchProjectActivity.this).searchProject(Data.getInstance().mUser.mUserId,
                                                               Data.getInstance().mUser.mRoleId,
                                                               Data.getInstance().mUser.mCompanyId,
                                                               mProject, mCustomer, mIncludeHidden);
    }

    @Override
    protected void onPostExecute(NetComResponse response) {
      // Once mDestroyed is set, the method returns before touching the dialog or any view.
      if (mDestroyed) {
        return;
      }

      mProgress.dismiss();
      if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
        mDoneButton.setVisibility(View.VISIBLE);
        // On success the response object is cast to a list of Project, and setData also resets the
        // selection.
        mRecyclerViewAdapter.setData((ArrayList<Project>) response.mResponseObject);

      } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
        Toast.makeText(InvSearchProjectActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();

      } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
        // An expired session sends the user to login selection instead of showing a message.
        Utility.openLoginSelection(InvSearchProjectActivity.this);

      } else {
        // Any other outcome shows the server's own text when it has one, and the generic error
        // string otherwise.
        if (! response.mResponseText.equals("")) {
          Toast.makeText(InvSearchProjectActivity.this, response.mResponseText, Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(InvSearchProjectActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
        }
      }
    }
  }
}
