package se.peldalor.android.objects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jakewharton.threetenabp.AndroidThreeTen;

import java.util.ArrayList;
import java.util.Vector;

import se.peldalor.android.AccountHierarchyActivity;
import se.peldalor.android.ActivityEx;
import se.peldalor.android.ChangeCompanyRoleActivity;
import se.peldalor.android.R;
import se.peldalor.android.v4_widgets.BaseTextView;

/**
 * Activity that handles the general appearance for PeldaLor,
 * such as the left slide out menu and the top menu.
 */
@SuppressWarnings("ALL")
public class GarleLiaActivity extends ActivityEx {
	private static String DRAWER_STATE = "drawerState";
	/**
	 * Cache state for the slide out menu.
	 */
	private boolean isOpen = false;

	/**
	 * Footer view in the slide out menu
	 */
	private BaseTextView mTxtRoleTitle;
	/**
	 * Footer view in the slide out menu
	 */
	private BaseTextView mTxtRoleText;

	/**
	 * Footer view in the slide out menu
	 */
	private BaseTextView mTxtCompanyTitle;
	/**
	 * Footer view in the slide out menu
	 */
	private BaseTextView mTxtCompanyText;

	/**
	 * Footer view in the slide out menu
	 */
	private BaseTextView mTxtEconomyHierarchyTitle;
	/**
	 * Footer view in the slide out menu
	 */
	private BaseTextView mTxtEconomyHierarchyText;
	/**
	 * Toolbar top view on the right side
	 */
	private LinearLayout mToolbarMenuItemsRoot;

	/**
	 * Toolbar top object
	 */
	private Toolbar mToolbarTop;

	/**
	 * Title on the top toolbar
	 */
	private BaseTextView mToolbarTopTitle;

	/**
	 * Our slide out menu, left
	 */
	private DrawerLayout mDrawer;

	/**
	 * Toggle showing the slide out menu icon in the top toolbar
	 */
	private ActionBarDrawerToggle mActionBarDrawerToggle;

	/**
	 * List of the roles we can select from
	 */
	private Vector<UserCompanyRole> mRoles;

	/**
	 * List of the companies we can select from
	 */
	private Vector<UserCompany> mCompanies;

	/**
	 * Name of current company
	 */
	private String mCompanyName;

	/**
	 * Tells that this page exists
	 */
	private boolean mPageExists;

	/**
	 * Tells that destroy has been called on this activity
	 */
	public boolean mDestroyed;

	/**
	 * Tells that this page is loading
	 */
	protected boolean mLoading;

	/**
	 * ID of request to change company/role
	 */
	public static final int REQUEST_CODE_CHANGCOMPANYROLE = 65535;

	/**
	 * Container for the objects of a page
	 */
	public ViewGroup mContentLayout;

	/**
	 * Listener for a toolbar menu clicks.
	 */
	private OnToolbarMenuItemClickListener mOnToolbarMenuItemClickListener;


	/**
	 * Keep track of the drawer state.
	 *
	 * @param outState Bundle to hold state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The base state is saved first so the drawer flag is added to the same bundle that
		// onCreate later reads back.
		super.onSaveInstanceState(outState);
		outState.putBoolean(DRAWER_STATE, isOpen);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The time zone data must be initialised before any subclass code that uses the java.time
		// backport runs.
		AndroidThreeTen.init(this);

		// Check if we have valid user
		if (Data.getInstance().mUser == null) {
			// Without a user the page is not set up: the fields below stay unset, so later calls
			// that use mRoles or mCompanies would fail.
			Utility.showSplashScreen(this);
			return;
		}

		// Initialise the page state.
		mDestroyed = false;
		mLoading = false;
		mPageExists = true;

		mRoles = new Vector<>();
		mCompanies = new Vector<>();
		mCompanyName = "";

		mOnToolbarMenuItemClickListener = null;
		mActionBarDrawerToggle = null;

		//Restore slideout menu.
		if (savedInstanceState != null) {
			// Only the cached flag is restored here; the drawer itself is reopened by the layout,
			// and setContentView uses this flag to reload module counters.
			isOpen = savedInstanceState.getBoolean(DRAWER_STATE);
		}
	}

	/**
	 * Get the context from the child activity
	 *
	 * @return ActivityEx object
	 */
	public ActivityEx getChildContext() {
		return mChildContext;
	}

    /**
	 * Context of current page, typically current activity
	 */
	private ActivityEx mChildContext;

    /**
	 * Set the context from the child activity
	 *
	 * @param context current activity
	 */
	public void setChildContext(ActivityEx context) {
		mChildContext = context;
	}

	/**
	 * Object for launching activity, making sure
	 * {@link ActivityLauncherListener#onActivityResult(ActivityResult)} can be called.
	 */
	private ActivityResultLauncher<Intent> mActivityLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), result -> {
				// The listener is read when the result arrives, so a second launchActivity call
				// before then replaces the first caller's listener.
				if (this.mActivityLauncherListener != null) {
					this.mActivityLauncherListener.onActivityResult(result);
				}
			});

	private ActivityLauncherListener mActivityLauncherListener;

	/**
	 * Interface for listening to activity results.
	 */
	public interface ActivityLauncherListener {
		void onActivityResult(ActivityResult result);
	}

	/**
	 * Launch an activity for callback requests.
	 *
	 * @param intent   Intent to launch.
	 * @param listener Interface of activity result.
	 */
	public void launchActivity(Intent intent, ActivityLauncherListener listener) {
		// The listener must be set before launch, since the result callback may only check the
		// field and has no other way to find the caller.
		mActivityLauncherListener = listener;
		mActivityLauncher.launch(intent);
	}

	@Override
	public void setContentView(int layoutResID) {

        LayoutInflater inflater = LayoutInflater.from(this);
		// The shared frame is inflated first and the page layout is placed inside its content
		// frame, so every page gets the drawer and the top toolbar.
		View contentView = inflater.inflate(R.layout.garlelia_activity, null);
        FrameLayout flActivityContent = contentView.findViewById(R.id.activity_content);

        getLayoutInflater().inflate(layoutResID, flActivityContent, true);

		// The views below are looked up only after this call, because findViewById searches the
		// content that has just been set.
		super.setContentView(contentView);

		// Find drawer and top menu
		mDrawer = findViewById(R.id.drawer_layout);
		mToolbarTop = findViewById(R.id.toolbar_top);
		mToolbarTopTitle = findViewById(R.id.toolbar_top_title);
		mToolbarMenuItemsRoot = findViewById(R.id.toolbar_top_menuitems);

		//Use the top toolbar as action bar
		setSupportActionBar(mToolbarTop);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle("");
			mToolbarTop.setNavigationOnClickListener(v -> {
				// The up arrow sends a full back press, down then up, so it goes through onKeyUp
				// and gets the same drawer and module handling as the hardware back key.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			});
		}

		//Get the listview in the navigation bar.
		ListView navigationlist = findViewById(R.id.lv_drawer_listview);

		// get the footer from the xml
		LinearLayout navigation_list_footer = (LinearLayout) getLayoutInflater().inflate(R.layout.navigation_listview_footer, null);
		// add the footer to the list
		navigationlist.addFooterView(navigation_list_footer);
		//set the links from the given xml
		mTxtRoleTitle = navigation_list_footer.findViewById(R.id.txt_role_title);
		mTxtRoleText = navigation_list_footer.findViewById(R.id.txt_role_text);
		mTxtCompanyTitle = navigation_list_footer.findViewById(R.id.txt_company_title);
		mTxtCompanyText = navigation_list_footer.findViewById(R.id.txt_company_text);
		mTxtEconomyHierarchyTitle = navigation_list_footer.findViewById(R.id.txt_economyhierarchy_title);
		mTxtEconomyHierarchyText = navigation_list_footer.findViewById(R.id.txt_economyhierarchy_text);


		// Disable the top and bottom fading edges on listviews
		navigationlist.setVerticalFadingEdgeEnabled(false);

		// The drawer state is tracked here because the back key handling and the state saving both
		// rely on isOpen.
		mDrawer.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerClosed(View arg0) {
				isOpen = false;
			}

			@Override
			public void onDrawerOpened(View arg0) {
				isOpen = true;
				// The counters and companies are fetched again each time the drawer opens, so the
				// footer and badges show fresh values.
				if (Data.getInstance().mUser != null) {
					// Get and show modules (total count) in nav menu
					new doGetModulesCounter().executeWithFreshToken(getApplicationContext());
					// Get and show companies for user.
					new getCompanies().executeWithFreshToken(getApplicationContext());
				}
			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {
			}

			@Override
			public void onDrawerStateChanged(int arg0) {
			}
		});

		//When clicking on the footer in the slideout menu
		mTxtRoleTitle.setOnClickListener(v -> goToChangeCompanyRole());
		mTxtRoleText.setOnClickListener(v -> goToChangeCompanyRole());
		mTxtCompanyTitle.setOnClickListener(v -> goToChangeCompanyRole());
		mTxtCompanyText.setOnClickListener(v -> goToChangeCompanyRole());
		mTxtEconomyHierarchyTitle.setOnClickListener(v -> goToAccountHierarchy());
		mTxtEconomyHierarchyText.setOnClickListener(v -> goToAccountHierarchy());

		// The adapter is only created when modules exist; otherwise mDrawerListAdapter stays null
		// until modulesUpdated creates it once modules have been loaded.
		if (Data.getInstance().mModules != null && Data.getInstance().mModules.size() > 0) {
			// Inflate the adapter and list.
			mDrawerListAdapter = new DrawerListAdapter(this, Data.getInstance().mModules);
			navigationlist.setAdapter(mDrawerListAdapter);
		}

		//When clicking on the list in the slideout menu
		navigationlist.setOnItemClickListener((parent, view, position, id) -> {
			// The bounds check also skips the footer row, whose position equals the module count.
			if (position >= 0 && position < Data.getInstance().mModules.size()) {
				//Close the nav menu.
				closeNavDrawer();
				Utility.goToModule(mChildContext, Data.getInstance().mModules.get(position), false);
			}
		});

		// Check if nav menu was already open (when screen rotated)
		if (isOpen && Data.getInstance().mUser != null) {
			// Get and show modules (total count) in nav menu.
			new doGetModulesCounter().executeWithFreshToken(getApplicationContext());
		}

	}

	/**
	 * Listener for clicks on toolbar menu's items
	 */
	public interface OnToolbarMenuItemClickListener {
		void onToolbarMenuItemClick(ToolbarMenuItem menuItem);
	}

	/**
	 * Set listener for click on toolbar menu's items
	 *
	 * @param listener Listener when clicking on menu button
	 */
	public void setOnToolbarMenuItemClickListener(OnToolbarMenuItemClickListener listener) {
		mOnToolbarMenuItemClickListener = listener;
	}

	/**
	 * Update the toolbar menu with menu items
	 *
	 * @param menuItems Buttons to show in the toolbar menu
	 */
	public void setToolbarMenuItems(ArrayList<ToolbarMenuItem> menuItems) {
		//Empty the toolbar.
		mToolbarMenuItemsRoot.removeAllViews();
		//Inflater for inflating the menu buttons
		LayoutInflater inflater =  getLayoutInflater();
		//Add all buttons to the menu bar.
		for (ToolbarMenuItem menuItem : menuItems) {
			//Load the toolbar item
			RelativeLayout menuItemLayout = (RelativeLayout) inflater.inflate(R.layout.toolbar_menuitem, null);
			// An image takes priority over text; an item with neither still adds an empty layout
			// to the toolbar.
			if (menuItem.getImageResourceId() > 0) {
				//Update the image imageview and make it visible
				ImageButton imageButton = menuItemLayout.findViewById(R.id.toolbar_menuitem_button_image);
				imageButton.setImageResource(menuItem.getImageResourceId());
				imageButton.setVisibility(View.VISIBLE);
				imageButton.setOnClickListener(v -> {
					if (mOnToolbarMenuItemClickListener != null) {
						mOnToolbarMenuItemClickListener.onToolbarMenuItemClick(menuItem);
					}
				});
			} else if (!TextUtils.isEmpty(menuItem.getItemText())) {
				//Update the text button and make it visible
				Button textButton = menuItemLayout.findViewById(R.id.toolbar_menuitem_button_text);
				textButton.setText(menuItem.getItemText());
				textButton.setVisibility(View.VISIBLE);
				textButton.setOnClickListener(v -> {
					if (mOnToolbarMenuItemClickListener != null) {
						mOnToolbarMenuItemClickListener.onToolbarMenuItemClick(menuItem);
					}
				});
			}

			//Now add the menu item to the toolbar.
			mToolbarMenuItemsRoot.addView(menuItemLayout);
		}
	}

	/**
	 * Show the left menu icon, to open from the top toolbar, otherwise it's hidden
	 */
	public void showLeftMenuIcon() {
		// A new toggle is added as a listener on each call, so calling this twice adds two toggles
		// to the drawer.
		mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, mToolbarTop, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		mDrawer.addDrawerListener(mActionBarDrawerToggle);
		mActionBarDrawerToggle.setDrawerIndicatorEnabled(true);
		mActionBarDrawerToggle.syncState();
	}

	/**
	 * Update the toolbar title in the top menu toolbar.
	 *
	 * @param toolbarTitle Title of the menu
	 */
	public void setToolbarTitle(String toolbarTitle) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("");
			// The action bar title is kept empty and the text goes to the custom title view
			// instead, so the two never show at the same time.
			mToolbarTopTitle.setText(toolbarTitle);
		}
	}

	/**
	 * Adapter for viewing the module list.
	 */
	public class DrawerListAdapter extends BaseAdapter {
		Vector<Module> mModules;
		Activity activity;
		private LayoutInflater inflater;

		public DrawerListAdapter(Activity act, Vector<Module> items) {
			mModules = items;
			activity = act;
			inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Update the modules, that might have loaded new sizes.
		 *
		 * @param items New list of modules object with updated counters.
		 */
		public void updateModules(Vector<Module> items) {
			mModules = items;
			//Refresh listview.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mModules.size();
		}

		@Override
		public Object getItem(int position) {
			// The position itself is returned, not the module; callers read from
			// Data.getInstance().mModules by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {

			Holder holder;
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.navigation_listview, null);
				holder = new Holder();
				// find the return the different elements
				holder.mNavText = rowView.findViewById(R.id.nav_text);
				holder.mNavImage = rowView.findViewById(R.id.nav_image);
				holder.mCircleText = rowView.findViewById(R.id.circular_text);
				//Save the holder in the view.
				rowView.setTag(holder);
			} else {
				//Take the holder from the view, so we don't have to search for the view again.
				holder = (Holder) rowView.getTag();
			}
			try {
				holder.mNavText.setText(mModules.get(position).mModuleName);
				holder.mNavImage.setImageDrawable(Utility.getModuleDrawable(activity, mModules.get(position).mId));
				if (mModules.get(position).mCount > 0) {
					//Limit view to a max of 99.
					int viewcount = (mModules.get(position).mCount <= 99) ? mModules.get(position).mCount : 99;
					//Show circular text view and update the value.
					holder.mCircleText.setVisibility(View.VISIBLE);
					holder.mCircleText.setText(String.valueOf(viewcount));
				} else {
					//Hide circular text view.
					holder.mCircleText.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				// A missing module or image only leaves this row partly filled; it does not stop
				// the list from drawing.
				e.printStackTrace();
			}
			return rowView;

		}

		public class Holder {
			BaseTextView mNavText;
			ImageView mNavImage;
			BaseTextView mCircleText;
		}
	}

	/**
	 * Adapter object for handling updates to the slideout menu.
	 */
	private DrawerListAdapter mDrawerListAdapter;

	/**
	 * Go to modify company and role
	 */
	private void goToChangeCompanyRole() {
		//Close the nav menu.
		closeNavDrawer();

		startActivityForResult(new Intent(this, ChangeCompanyRoleActivity.class), REQUEST_CODE_CHANGCOMPANYROLE);
	}

	/**
	 * Go to view the organization hierarchy
	 */
	private void goToAccountHierarchy() {
		//  Close the nav menu.
		closeNavDrawer();

		startActivity(new Intent(this, AccountHierarchyActivity.class));
	}

	/**
	 * Actual code for updating the user interface.
	 */
	@Override
	protected void modulesUpdated() {
		//Check if we are still alive.
		if (mDestroyed) {
			return;
		}
		try {
			// The same module vector is passed again; the adapter only needs to redraw with the
			// counts stored inside it.
			if (Data.getInstance().mModules != null && Data.getInstance().mModules.size() > 0) {
				if (mDrawerListAdapter == null) {
					mDrawerListAdapter = new DrawerListAdapter(this, Data.getInstance().mModules);
					ListView navigationlist = findViewById(R.id.lv_drawer_listview);
					navigationlist.setAdapter(mDrawerListAdapter);
				} else {
					mDrawerListAdapter.updateModules(Data.getInstance().mModules);
				}
			}
		} catch (Exception e) {
			Log.e("GarleLiaActivity", "Failed to update user interface with updated modules");
		}
	}


	/**
	 * Hide the top toolbar.
	 */
	public void hideToolbar() {
		mToolbarTop.setVisibility(View.GONE);
	}

	/**
	 * Set the container for the objects of a page
	 *
	 * @param contentLayout Container of the page
	 */
	public void setContentLayout(ViewGroup contentLayout) {
		mContentLayout = contentLayout;
	}


	/**
	 * Called once we try to get company roles from the server.
	 * This method takes care of showing company roles to ui.
	 */
	private class getRoles extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
		@Override
		protected NetComResponse doInBackground(Void... params) {
			// This runs with the company id held at execution time, so the roles match the company
			// whose name was just looked up.
			return new NetCom(GarleLiaActivity.this).getRolesForUserCompany(Data.getInstance().mUser.mCompanyId);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			// Check if we existed
			if (mDestroyed) {
				return;
			}

			try {
				if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
					// The list is cleared and refilled so that the same Vector instance stays in
					// use and no old roles remain.
					mRoles.removeAllElements();
					mRoles.addAll((Vector<UserCompanyRole>) response.mResponseObject);

					if (mRoles != null) {
						for (int i = 0; i < mRoles.size(); i++) {
							// Only the role that matches the user's current role id fills the
							// footer, so its title and text are shown together.
							if ((mRoles.elementAt(i) != null) && (Data.getInstance() != null) && (Data.getInstance().mUser != null) && (mRoles.elementAt(i).mRoleId == Data.getInstance().mUser.mRoleId)) {
								mTxtRoleTitle.setText(getString(R.string.menu_role));
								mTxtRoleText.setText(mRoles.elementAt(i).mName);

								mTxtCompanyTitle.setText(getString(R.string.menu_company));
								mTxtCompanyText.setText(mCompanyName);
								// if the company and role have an organlevel, show it, otherwise hide it
								if (Data.getInstance().mUser.mUAH == 1) {
									mTxtEconomyHierarchyTitle.setText(getString(R.string.menu_level));
									mTxtEconomyHierarchyText.setText(Data.getInstance().mUser.mAHSV);
									mTxtEconomyHierarchyTitle.setVisibility(View.VISIBLE);
									mTxtEconomyHierarchyText.setVisibility(View.VISIBLE);
								} else {
									mTxtEconomyHierarchyTitle.setText("");
									mTxtEconomyHierarchyText.setText("");
									mTxtEconomyHierarchyTitle.setVisibility(View.GONE);
									mTxtEconomyHierarchyText.setVisibility(View.GONE);
								}
								mDrawerListAdapter.notifyDataSetChanged();
							}
						}
					}

				} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
					Utility.openLoginSelection(GarleLiaActivity.this);
				} else {
					String failText = "";
					int duration = Toast.LENGTH_SHORT;

					// A message from the server is shown when there is one; otherwise a built-in
					// failure text is used.
					if (!response.mResponseText.equals("")) {
						failText = response.mResponseText;
					} else {
						failText = getString(R.string.changecompanyrole_fetch_roles_failed);
					}

					Toast.makeText(GarleLiaActivity.this, failText, duration).show();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Called once we try to get companies from the server.
	 * This method takes care of showing company names to ui.
	 */
	private class getCompanies extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected NetComResponse doInBackground(Void... params) {
			return new NetCom(GarleLiaActivity.this).getCompaniesForUser();
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			// Check if we existed
			if (mDestroyed) {
				return;
			}

			try {
				if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {

					mCompanies.removeAllElements();
					mCompanies.addAll((Vector<UserCompany>) response.mResponseObject);

					for (int n = 0; n < mCompanies.size(); n++) {
						// If no company id matches, mCompanyName keeps its previous value, which
						// starts out empty.
						if (mCompanies.elementAt(n).mCompanyId == Data.getInstance().mUser.mCompanyId) {
							// Remember the name of the current company
							mCompanyName = mCompanies.elementAt(n).mName;
						}
					}

					//Get the role name as well in this order.
					new getRoles().executeWithFreshToken(getApplicationContext());

				} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
					Utility.openLoginSelection(GarleLiaActivity.this);
				} else {
					String failText = "";
					int duration = Toast.LENGTH_LONG;

					if (!response.mResponseText.equals("")) {
						failText = response.mResponseText;
					} else {
						failText = getString(R.string.changecompanyrole_fetch_companies_failed);
					}

					Toast.makeText(GarleLiaActivity.this, failText, duration).show();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Override the key event functions to be able to implement the slideout menu
	 * and dispatch other events to the subclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		//Handle the menu of left side.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			//If we click the menu.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the drawer open, back only closes it and stays on the page.
			if (isOpen) {
				// Close left nav menu
				closeNavDrawer();
				return true;
			} else {
				//Try to find current module id, and return to it.
				boolean result = false;
				try {
					// A saved module is only restored on pages that show the drawer toggle,
					// meaning pages reached through the module menu.
					if (mActionBarDrawerToggle != null) {
						SharedPreferences settings = getSharedPreferences("SharePrefChangeModule", MODE_PRIVATE);
						// The value -1 means no module was saved; it matches no module id, so back
						// falls through to the default handling.
						int currentModuleId = settings.getInt("SharePrefChangeModule", -1);
						for (Module module : Data.getInstance().mModules) {
							if (module.mId == currentModuleId) {
								result = true;
								break;
							}
						}
						if (result) {
							//Try to go to module, and get out if we succeed.
							result = Utility.goToModuleId(mChildContext, currentModuleId, false);
							if (result) {
								return true;
							}
						}
					}
				} catch (Exception e) {

				}
			}
		}

		// When no module is opened, back is handled by the parent and the activity finishes as
		// normal.
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Closes navigation drawer completely
	 */
	protected void closeNavDrawer() {
		if (mDrawer != null) {
			// The flag is cleared at once rather than waiting for onDrawerClosed, so a back press
			// during the closing animation does not try to close the drawer again.
			isOpen = false;
			mDrawer.closeDrawer(Gravity.LEFT);
		}
	}

	@Override
	protected void onDestroy() {
		// This flag is set before the parent's cleanup, so async callbacks that check it stop
		// touching views that are being torn down.
		mDestroyed = true;

		mPageExists = false;

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A changed company or role makes the shown data out of date, so the page reloads; a
		// cancelled change reloads nothing.
		if ((requestCode == REQUEST_CODE_CHANGCOMPANYROLE) && (resultCode == ActivityEx.RESULT_OK)) {
			// Refresh data on page, due to change of user role.
			loadData(false);
		}
	}
}
