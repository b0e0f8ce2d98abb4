/*
 * Drives a two-step order creation screen. In the first step the user searches for and picks a
 * customer, or creates one in EditCustomerActivity and gets it back preselected. When the server
 * allows projects, a second step lists that customer's projects for an optional pick. At startup
 * preCreateOrder asks the server whether the project step and a template picker are available;
 * when templates are, they arrive through response(). doCreate then saves the order and hands over
 * to OrderDetailsActivity. The background tasks and the two list adapters share the selection
 * fields and the customer and project vectors, so every change to those vectors is followed by
 * notifyDataSetChanged on the matching adapter.
 */
package se.peldalor.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;

import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Customer;
import se.peldalor.android.objects.CustomerGrid;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.OrderTemplate;
import se.peldalor.android.objects.PreCreateOrder;
import se.peldalor.android.objects.Project;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_Search;
import se.peldalor.android.v4_widgets.v4_UserInput;

/**
 * Implements NetComWrapperListener so that the order-template list requested in preCreateOrder
 * comes back through response().
 */
public class CreateOrderActivity extends GarleLiaActivity implements NetComWrapper.NetComWrapperListener {
    private v4_UserInput mCommentInput;
    private v4_Search mSearchInput;
    private v4_ActionButton mCreateCustomerBtn;
    private v4_ActionButton mCreateOrderBtn;
    private v4_ActionButton mContinueBtn;
    private v4_ActionButton mProjectCreateBtn;
    private ListView mCustomerList;
    private ListView mProjectsList;
    private v4_Search mProjectSearchInput;
    /**
     * Both adapters read the activity's vectors directly instead of keeping their own copies, so
     * replacing a vector only takes effect on screen after notifyDataSetChanged.
     */
    private EfficientAdapter mAdapter;
    private EfficientProjectsAdapter mProjectsAdapter;
    /**
     * Holds the current customer search results. doSearch and GetCustomerEdit replace it with a
     * new vector rather than editing it in place.
     */
    private Vector<Customer> mCustomers;
    /**
     * Holds every project of the selected customer as fetched by getProjectsBySearch;
     * mFilterProjects is the subset actually shown.
     */
    private Vector<Project> mAllProjects;
    private Vector<Project> mFilterProjects;
    /**
     * Tapping a row toggles this field, and selection is compared by mCustomerId rather than by
     * object identity.
     */
    private Customer mSelectedCustomer;
    private Project mSelectedProject;
    /**
     * Stays null when no template was picked; doCreate then sends -1 as the template id.
     */
    private OrderTemplate mSelectedTemplate;
    private v4_UserInput mTemplateInput;
    /**
     * After any load, index 0 holds an empty OrderTemplate and the server's templates follow it.
     */
    private OrderTemplate[] mTemplates;
    /**
     * Set from the server's PreCreateOrder; true routes the customer step through Continue to the
     * project step instead of creating the order at once.
     */
    private boolean isAddProject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.createorder);
        setChildContext(this);

        setToolbarTitle(getString(R.string.createorder_title));

        mAdapter = new EfficientAdapter(this);
        mProjectsAdapter = new EfficientProjectsAdapter(this);

        mCommentInput = findViewById(R.id.createorder_comment);

        mSearchInput = findViewById(R.id.createorder_search_customer);
        mCreateCustomerBtn = findViewById(R.id.createorder_create_customer);
        mCreateOrderBtn = findViewById(R.id.createorder_create_btn);
        mContinueBtn = findViewById(R.id.createorder_continue_btn);
        mProjectCreateBtn = findViewById(R.id.createorder_project_create_btn);

        mCustomerList = findViewById(R.id.customerlist);
        mProjectsList = findViewById(R.id.projectslist);
        mProjectSearchInput = findViewById(R.id.createorder_project_search);
        mCustomersRoot = findViewById(R.id.choose_customer_root);
        mProjectsRoot = findViewById(R.id.choose_project_root);
        mTemplateInput = findViewById(R.id.createorder_template_input);

        // The vectors must be non-null before the adapters are attached below, because getCount
        // calls size() on them as soon as the lists draw.
        mCustomers = new Vector<>();

        mAllProjects = new Vector<>();
        mFilterProjects = new Vector<>();
        mSelectedCustomer = null;
        mSelectedProject = null;
        mSelectedTemplate = null;
        // Starts with one empty template so the picker has an entry before the server's list
        // arrives.
        mTemplates = new OrderTemplate[]{new OrderTemplate()};

        mSearchInput.setListener(new CustomerSearchListener());

        mProjectSearchInput.setListener(new ProjectSearchListener());

        mCustomerList.setAdapter(mAdapter);

        mProjectsList.setAdapter(mProjectsAdapter);

        mTemplateInput.setListener(new SelectTemplateListener());

        // Continue leaves the customer step only when a customer is chosen. It swaps the two root
        // layouts and then loads that customer's projects.
        mContinueBtn.setListener(() -> {
            if (mSelectedCustomer == null) {
                Toast.makeText(CreateOrderActivity.this, R.string.createorder_further_customerempty, Toast.LENGTH_LONG).show();
            } else {
                mCustomersRoot.setVisibility(View.GONE);
                mProjectsRoot.setVisibility(View.VISIBLE);
                setToolbarTitle(getString(R.string.createorder_select_project));
                updateButtonsVisibility();

                // getProjectsBySearch reads mSelectedCustomer on the background thread, which is
                // why this runs only in the non-null branch.
                new getProjectsBySearch().executeWithFreshToken(getApplicationContext());
            }
        });

        // Professional users get no create-customer button, so they can only pick existing
        // customers.
        if (Utility.getIsProfessional(this)) {
            mCreateCustomerBtn.setVisibility(View.GONE);
        } else {
            mCreateCustomerBtn.setListener(new v4_ActionButton.ButtonClickListener() {
                @Override
                public void onClick() {
                    Intent i = new Intent(CreateOrderActivity.this, EditCustomerActivity.class);
                    i.putExtra("FromCreateOrder", true);
                    i.putExtra("CustomerId", -1);

                    launchActivity(i, new ActivityLauncherListener() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // A cancelled or non-OK result is ignored. An OK result without a
                            // CustomerId extra shows the generic error instead.
                            if (result != null && result.getResultCode() == Activity.RESULT_OK) {
                                Intent data = result.getData();

                                if (data != null && data.hasExtra("CustomerId")) {
                                    // The default of 0 is never used, because hasExtra was checked
                                    // just before. GetCustomerEdit loads the new customer and
                                    // selects it.
                                    GetCustomerEdit task = new GetCustomerEdit(data.getIntExtra("CustomerId", 0));
                                    task.executeWithFreshToken(CreateOrderActivity.this);
                                } else {
                                    Toast.makeText(CreateOrderActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }
            });
        }

        // The customer-step and project-step create buttons both run doCreateOrder, which adds the
        // project only when one is selected.
        mCreateOrderBtn.setListener(new v4_ActionButton.ButtonClickListener() {
            @Override
            public void onClick() {
                doCreateOrder();
            }
        });

        mProjectCreateBtn.setListener(new v4_ActionButton.ButtonClickListener() {
            @Override
            public void onClick() {
                doCreateOrder();
            }
        });

        mCustomerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                    // Tapping the row that is already selected clears the selection. Because ids
                    // are compared, an equal customer from a newer search also counts as already
                    // selected.
                    if (mSelectedCustomer != null && mSelectedCustomer.mCustomerId == mAdapter.getItem(position).mCustomerId) {
                        mSelectedCustomer = null;
                    } else {
                        mSelectedCustomer = mAdapter.getItem(position);
                    }

                    // Recomputes the buttons because a customer being selected or not decides
                    // whether Create or Continue is shown.
                    updateButtonsVisibility();

                    // Redraws the rows so the check icons follow the new selection.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        mProjectsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mProjectsAdapter != null) {
                    Project project = mProjectsAdapter.getItem(position);

                    // Uses the same toggle as the customer list: tapping the selected project
                    // again deselects it, matched by mProjectId.
                    if (mSelectedProject != null && mSelectedProject.mProjectId == project.mProjectId) {
                        mSelectedProject = null;
                    } else {
                        mSelectedProject = project;
                    }

                    mProjectsAdapter.notifyDataSetChanged();
                }
            }
        });

        // Runs once per creation of the activity. Its answer sets isAddProject and decides whether
        // the template picker is shown.
        preCreateOrder getTemplates = new preCreateOrder();
        getTemplates.executeWithFreshToken(getApplicationContext());

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Requires a customer and treats the project as optional, sending "0" when none is selected.
     * The four task arguments are 0, the customer id, the trimmed comment and the project id as a
     * string; doCreate parses the first two back to ints.
     */
    private void doCreateOrder() {
        if (mSelectedCustomer == null) {
            // 1 is the value of Toast.LENGTH_LONG.
            Toast.makeText(CreateOrderActivity.this, R.string.createorder_customerempty, 1).show();
            return;
        }

        if (mSelectedProject == null) {
            new doCreate().executeWithFreshToken(getApplicationContext(), 0, mSelectedCustomer.mCustomerId,
                    mCommentInput.getTextTrimmed(), "0");
        } else {
            new doCreate().executeWithFreshToken(getApplicationContext(), 0, mSelectedCustomer.mCustomerId,
                    mCommentInput.getTextTrimmed(), String.valueOf(mSelectedProject.mProjectId));
        }
    }

    /**
     * Hides both buttons first and then shows at most one, and only while the customer step is
     * visible with a customer selected. For example, isAddProject true with a customer selected
     * shows Continue; with isAddProject false it shows Create; in the project step neither is
     * shown.
     */
    private void updateButtonsVisibility() {
        mCreateOrderBtn.setVisibility(View.GONE);
        mContinueBtn.setVisibility(View.GONE);

        if (mCustomersRoot.getVisibility() == View.VISIBLE && mSelectedCustomer != null) {
            if (isAddProject) {
                mContinueBtn.setVisibility(View.VISIBLE);
            } else {
                mCreateOrderBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds mFilterProjects from mAllProjects. A blank query copies everything. Otherwise a
     * project matches when its name contains the lowercased query anywhere or its number starts
     * with it; for example "ab" matches a name "Slab work" and a number "AB-12" but not a number
     * "X-AB".
     */
    private void filterProjectsSearch(String search) {
        if (mFilterProjects == null) {
            mFilterProjects = new Vector<>();
        }

        mFilterProjects.clear();

        if (search.trim().equals("")) {
            if (mAllProjects != null) {
                mFilterProjects.addAll(mAllProjects);
            }
        } else {
            String needle = search.trim().toLowerCase();

            if (mAllProjects != null) {
                for (Project project : mAllProjects) {
                    // && binds tighter than ||, so each null check guards only its own field. A
                    // project with a null name can still match on its number.
                    if (project.mName != null && project.mName.toLowerCase().contains(needle)
                            || project.mNr != null && project.mNr.toLowerCase().startsWith(needle)) {
                        mFilterProjects.add(project);
                    }
                }
            }
        }

        if (mProjectsAdapter != null) {
            mProjectsAdapter.notifyDataSetChanged();
        }
    }

    // Hides the keyboard when a touch ends outside the focused text field
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch so the check applies only when an EditText was focused
        // before this touch was handled.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts screen coordinates into the focused view's parent coordinates so they can
            // be compared with getLeft/getTop. For example, with the view at screen x 100 and left
            // 20, a raw x of 150 gives 150 + 20 - 100 = 70.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Acts only when the finger lifts, so a drag that starts outside the field does not
            // close the keyboard halfway through.
            if (event.getAction() == MotionEvent.ACTION_UP &&
                    (x < w.getLeft() || x >= w.getRight() ||
                            y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                getWindow().getCurrentFocus().clearFocus();
            }
        }

        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in the project step returns to the customer step instead of leaving the activity.
        // The customer selection is kept, but the project data is dropped so the next Continue
        // fetches it again.
        if (keyCode == KeyEvent.KEYCODE_BACK && mProjectsRoot.getVisibility() == View.VISIBLE) {
            mProjectsRoot.setVisibility(View.GONE);
            mCustomersRoot.setVisibility(View.VISIBLE);
            setToolbarTitle(getString(R.string.createorder_title));

            mSelectedProject = null;
            mAllProjects = new Vector<>();
            mFilterProjects = new Vector<>();

            // The adapter still points at the old mFilterProjects vector; this call makes it
            // reread the new, empty one.
            mProjectsAdapter.notifyDataSetChanged();
            updateButtonsVisibility();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Customer search hits the server only on an explicit search click, not on each keystroke.
     */
    private final class CustomerSearchListener implements v4_Search.SearchInputListener {
        @Override
        public void searchClicked(String text) {
            // The selection is cleared before searching because the result list is about to be
            // replaced and may not contain the selected customer.
            mSelectedCustomer = null;
            updateButtonsVisibility();
            mAdapter.notifyDataSetChanged();

            new doSearch().executeWithFreshToken(getApplicationContext(), text.trim());
        }

        @Override
        public void clearClicked() {
        }

        @Override
        public void textChanged(String text) {
        }
    }

    /**
     * Project search filters locally on every text change. The selection is cleared because the
     * selected project may fall out of the filtered list.
     */
    private final class ProjectSearchListener implements v4_Search.SearchInputListener {
        @Override
        public void textChanged(String text) {
            mSelectedProject = null;
            mProjectsAdapter.notifyDataSetChanged();

            filterProjectsSearch(text);
        }

        @Override
        public void clearClicked() {
        }

        @Override
        public void searchClicked(String text) {
        }
    }

    private final class SelectTemplateListener implements v4_UserInput.TextInputListener {
        @Override
        public void showOptions() {
            // Offers the template names in a dialog. The chosen name is matched back to the first
            // template with that name, so if two templates share a name, the earlier one is
            // selected.
            if (mTemplates != null && mTemplates.length > 0) {
                final CharSequence[] items = new CharSequence[mTemplates.length];

                for (int i = 0; i < mTemplates.length; i++) {
                    items[i] = mTemplates[i].mName;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(CreateOrderActivity.this);

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        String name = items[item].toString();

                        for (OrderTemplate template : mTemplates) {
                            if (template.mName.equals(name)) {
                                mSelectedTemplate = template;
                                mTemplateInput.setText(name);
                                break;
                            }
                        }
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public void response(NetComWrapperResponse response) {
        // mDestroyed guards against touching views after the activity is gone, since the network
        // reply can arrive late.
        if (mDestroyed)
            return;

        if (response.mRequestType == NetComWrapper.RequestType.GET_ORDER_TEMPLATES) {
            if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
                // Any other request type is ignored, because this screen only asks NetComWrapper
                // for order templates.
                Vector<OrderTemplate> templates = (Vector<OrderTemplate>) response.mResponseObject;

                // The first entry is an empty template
                mTemplates = new OrderTemplate[templates.size() + 1];
                // For example, three templates from the server give an array of four, with the
                // empty entry at index 0 so the user can choose no template.
                mTemplates[0] = new OrderTemplate();

                for (int i = 0; i < templates.size(); i++) {
                    mTemplates[i + 1] = templates.elementAt(i);
                }
            } else {
                if (response.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
                    // An expired session sends the user to login selection instead of showing an
                    // error.
                    Utility.openLoginSelection(this);
                } else {
                    Toast.makeText(this, getString(R.string.generic_loading_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Asks the server which options the create-order form offers, and shows a progress dialog
     * until the reply arrives.
     */
    private class preCreateOrder extends AsyncTaskWithFreshToken<String, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(CreateOrderActivity.this, getString(R.string.generic_loading), false, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(String... strings) {
            NetCom com = new NetCom(CreateOrderActivity.this);
            return com.preCreateOrder();
        }

        @Override
        protected void onPostExecute(NetComResponse res) {
            // The mDestroyed check comes before dismiss, so a finished activity's dialog and views
            // are never touched.
            if (mDestroyed)
                return;

            mProgress.dismiss();

            if (res.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                PreCreateOrder order = (PreCreateOrder) res.mResponseObject;

                // The picker is hidden first, so it is shown only when the server explicitly
                // enables templates. A null order leaves it hidden and isAddProject unchanged.
                mTemplateInput.setVisibility(View.GONE);

                if (order != null) {
                    isAddProject = order.mAddProject;
                    updateButtonsVisibility();

                    if (order.mAddTemplate) {
                        mTemplateInput.setVisibility(View.VISIBLE);

                        // The templates are fetched asynchronously; the reply lands in response()
                        // and fills mTemplates.
                        NetComWrapper com = new NetComWrapper(CreateOrderActivity.this, CreateOrderActivity.this);
                        com.getOrderTemplates();
                    } else {
                        mTemplateInput.setVisibility(View.GONE);
                    }
                }
            } else if (res.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(CreateOrderActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            } else {
                // The error ladder is: network failure, then expired session leading to login,
                // then the server's own message if it is non-empty, then a generic message.
                if (res.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(CreateOrderActivity.this);
                } else if (res.mResponseText.equals("") == false) {
                    Toast.makeText(CreateOrderActivity.this, res.mResponseText, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CreateOrderActivity.this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Searches customers on the server with the trimmed query passed as strings[0].
     */
    private class doSearch extends AsyncTaskWithFreshToken<String, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(CreateOrderActivity.this, getString(R.string.createorder_fetchingcustomers), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(String... strings) {
            NetCom com = new NetCom(CreateOrderActivity.this);
            return com.searchCustomers(strings[0]);
        }

        @Override
        protected void onPostExecute(NetComResponse res) {
            if (mDestroyed)
                return;

            mProgress.dismiss();

            if (res.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Vector<Customer> customers = (Vector<Customer>) res.mResponseObject;

                if (customers != null) {
                    // The result vector is cloned, so the list holds its own copy. A null result
                    // keeps the previous list but still refreshes the view.
                    mCustomers = (Vector<Customer>) customers.clone();
                }

                mAdapter.notifyDataSetChanged();
            } else {
                if (res.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(CreateOrderActivity.this, R.string.generic_networkerror, 1).show();
                } else {
                    if (res.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                        Utility.openLoginSelection(CreateOrderActivity.this);
                    } else {
                        if (res.mResponseText.equals("") == false) {
                            Toast.makeText(CreateOrderActivity.this, res.mResponseText, 1).show();
                        } else {
                            Toast.makeText(CreateOrderActivity.this, R.string.createorder_fetchingcustomersfailed, 1).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads every project of the selected customer by passing an empty search; narrowing is then
     * done locally by filterProjectsSearch.
     */
    private class getProjectsBySearch extends AsyncTaskWithFreshToken<String, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(CreateOrderActivity.this, getString(R.string.generic_loading), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(String... strings) {
            NetCom com = new NetCom(CreateOrderActivity.this);
            return com.getProjectsBySearch(mSelectedCustomer.mCustomerId, "");
        }

        @Override
        protected void onPostExecute(NetComResponse res) {
            if (mDestroyed)
                return;

            mProgress.dismiss();

            if (res.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                // mAllProjects is replaced by the server's vector, and the shown list is then
                // filled from it.
                mAllProjects = (Vector<Project>) res.mResponseObject;
                mFilterProjects.addAll(mAllProjects);

                mProjectsAdapter.notifyDataSetChanged();
            } else {
                if (res.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(CreateOrderActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                } else if (res.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(CreateOrderActivity.this);
                } else if (res.mResponseText.equals("") == false) {
                    Toast.makeText(CreateOrderActivity.this, res.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CreateOrderActivity.this, R.string.generic_network_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Saves the order with the arguments built in doCreateOrder plus the selected template id.
     */
    private class doCreate extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
        private CustomDialog mProgress;

        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(CreateOrderActivity.this, getString(R.string.createorder_creatingorder), false, true);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Object... params) {
            NetCom com = new NetCom(CreateOrderActivity.this);

            // Without a selected template, -1 is sent as the template id.
            if (mSelectedTemplate == null) {
                return com.saveOrder(Integer.parseInt(params[0].toString()), Integer.parseInt(params[1].toString()),
                        params[2].toString(), params[3].toString(), -1);
            }

            return com.saveOrder(Integer.parseInt(params[0].toString()), Integer.parseInt(params[1].toString()),
                    params[2].toString(), params[3].toString(), mSelectedTemplate.mId);
        }

        protected void onPostExecute(NetComResponse res) {
            if (mDestroyed)
                return;

            mProgress.dismiss();

            if (res.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Toast.makeText(CreateOrderActivity.this, R.string.createorder_creatingorderfinish, Toast.LENGTH_LONG).show();

                Intent i = new Intent(CreateOrderActivity.this, OrderDetailsActivity.class);
                // On success the response object is the new order id as text, parsed to an int for
                // OrderDetailsActivity.
                i.putExtra("OrderId", Integer.parseInt(res.mResponseObject.toString()));
                i.putExtra("OrderJustCreated", true);
                i.putExtra("FromOrdersActivity", true);
                startActivity(i);
                // Finishing this activity means back from the order details does not return to the
                // create form.
                finish();
            } else {
                if (res.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(CreateOrderActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                } else {
                    if (res.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                        Utility.openLoginSelection(CreateOrderActivity.this);
                    } else {
                        if (res.mResponseText.equals("") == false) {
                            // A server message on failure is shown in an OK dialog, so it stays
                            // until dismissed instead of fading like a toast.
                            Utility.showOkAlertDialog(CreateOrderActivity.this, null, res.mResponseText);
                        } else {
                            Toast.makeText(CreateOrderActivity.this, R.string.createorder_creatingorderfailed, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows mFilterProjects, not mAllProjects, so the list reflects the current project search.
     */
    private class EfficientProjectsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientProjectsAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return mFilterProjects.size();
        }

        @Override
        public Project getItem(int position) {
            return mFilterProjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the project id, which is also the key used for selection checks.
            return mFilterProjects.elementAt(position).mProjectId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.createorder_list_row, null);

                holder = new ViewHolder();
                holder.mText1 = convertView.findViewById(R.id.createorder_list_row_text1);
                holder.mText2 = convertView.findViewById(R.id.createorder_list_row_text2);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Project project = getItem(position);
            holder.mText1.setText(project.mNr);
            holder.mText2.setText(project.mName);

            // The check icon view is looked up again on every bind rather than cached with the
            // text views.
            holder.mCheckBoxImg = convertView.findViewById(R.id.createorder_list_row_checkbox_img);
            // The icon shows a filled check only for the project whose id equals the selected one.
            holder.mCheckBoxImg.setImageResource(mSelectedProject != null && mSelectedProject.mProjectId == project.mProjectId ? R.drawable.icon_check_circle : R.drawable.icon_circle);

            return convertView;
        }

        private class ViewHolder {
            BaseTextView mText1;
            BaseTextView mText2;
            ImageView mCheckBoxImg;
        }
    }

    /**
     * Shows mCustomers with one text line per row, using the same row layout as the project list.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return mCustomers.size();
        }

        @Override
        public Customer getItem(int position) {
            return mCustomers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mCustomers.get(position).mCustomerId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.createorder_list_row, null);

                holder = new ViewHolder();
                holder.mText1 = convertView.findViewById(R.id.createorder_list_row_text1);
                holder.mText2 = convertView.findViewById(R.id.createorder_list_row_text2);
                holder.mCheckBoxImg = convertView.findViewById(R.id.createorder_list_row_checkbox_img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Customer customer = mCustomers.get(position);
            // The second text line is cleared and hidden on every bind because customer rows show
            // only the name.
            holder.mText2.setText("");
            holder.mText2.setVisibility(View.GONE);
            holder.mText1.setText(customer.mName);
            // The filled check marks the row whose mCustomerId equals the selected customer's.
            holder.mCheckBoxImg.setImageResource(mSelectedCustomer != null && mSelectedCustomer.mCustomerId == customer.mCustomerId ? R.drawable.icon_check_circle : R.drawable.icon_circle);

            return convertView;
        }

        private class ViewHolder {
            BaseTextView mText1;
            BaseTextView mText2;
            ImageView mCheckBoxImg;
        }
    }

    /**
     * These are the roots of the customer step and the project step. The code keeps exactly one of
     * them visible, and updateButtonsVisibility and onKeyDown test their visibility to tell the
     * steps apart.
     */
    private LinearLayout mCustomersRoot;
    private LinearLayout mProjectsRoot;

    /**
     * Fetches the customer just created in EditCustomerActivity by its id, using the logged-in
     * user's ids from the Data singleton.
     */
    private class GetCustomerEdit extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
        private CustomDialog mProgress;
        private int mCustomerId;

        public GetCustomerEdit(int customerId) {
            this.mCustomerId = customerId;
        }

        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(CreateOrderActivity.this, false, false);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Object... params) {
            NetCom com = new NetCom(CreateOrderActivity.this);
            return com.getCustomerEdit(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId, this.mCustomerId);
        }

        protected void onPostExecute(NetComResponse res) {
            if (mDestroyed)
                return;

            mProgress.dismiss();

            if (res.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                CustomerGrid grid = (CustomerGrid) res.mResponseObject;
                Customer c = grid.toCustomer();

                // On success the list shrinks to just the new customer, whose name fills the
                // search box and who is selected at once, so Create or Continue appears without
                // another search.
                mCustomers = new Vector();
                mCustomers.add(c);
                mSearchInput.setText(c.mName);
                mSelectedCustomer = c;
                updateButtonsVisibility();
                mAdapter.notifyDataSetChanged();
            } else {
                if (res.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(CreateOrderActivity.this, R.string.generic_networkerror, 1).show();
                } else {
                    if (res.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                        Utility.openLoginSelection(CreateOrderActivity.this);
                    } else {
                        if (res.mResponseText.equals("") == false) {
                            Toast.makeText(CreateOrderActivity.this, res.mResponseText, 1).show();
                        } else {
                            // When the server gives no message, this failure reuses the
                            // order-creation-failed text.
                            Toast.makeText(CreateOrderActivity.this, R.string.createorder_creatingorderfailed, 1).show();
                        }
                    }
                }
            }
        }
    }
}
