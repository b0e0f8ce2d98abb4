/*
 * Shows the signed-in user's orders as an expandable, searchable and sortable list, with a
 * swipe-out panel on each row for marking favourites. On each resume the activity either opens an
 * order id stored by a push notification or starts doGetOrdersGrid. That task loads the grid field
 * settings if they are not yet cached, fetches the orders and replaces mOrders.
 * applyFilterAndSorting then derives mOrdersWithoutSorting (search-filtered, server order) and
 * mFilteredAndSortedOrders (what ListAdapter renders), optionally via sortOrdersList. The swipe
 * fields (openRow, animatingLeftSwipeRow, animateRightSwipeRow and the two animating flags) are
 * shared between the adapter's touch listeners, its rebinding logic and the animator callbacks in
 * swipeLeft and swipeRight, and keep at most one row's panel open.
 */
package se.peldalor.android;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.listeners.RowSwipeListener;
import se.peldalor.android.objects.ActMenuItem;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.OrderEdit;
import se.peldalor.android.objects.OrderGridFieldSettings;
import se.peldalor.android.objects.SharedPrefsUtil;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.utils.NaturalOrderComparator;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_Search;
import se.peldalor.android.v4_widgets.v4_Sorting;

public class OrdersActivity extends GarleLiaActivity implements ActionsMenuView.ActMenuInterface
{

	/**
	 * The list view whose adapter is mAdapter; it is bound once in onCreate and refreshed only
	 * through notifyDataSetChanged.
	 */
	private ListView mOrderList;
	/**
	 * Full result of the last successful fetch, in server order; it is the source for every
	 * re-filter and is never sorted itself.
	 */
	private Vector<OrderEdit> mOrders;
	/**
	 * Rows the adapter actually shows: the filtered orders, either sorted by the chosen key or,
	 * for the default sort, in server order with favourites moved to the front.
	 */
	private Vector<OrderEdit> mFilteredAndSortedOrders;
	/**
	 * Search-filtered orders in server order; sortOrdersList sorts a clone of it, so switching
	 * sort type never needs to re-run the search.
	 */
	private Vector<OrderEdit> mOrdersWithoutSorting;
	/**
	 * Container of the marked-ready switch, shown only when shouldShowMarkedDoneSwitch returns
	 * true after a fetch.
	 */
	private LinearLayout mShowMarkedReadySwitchRoot;
	private SwitchCompat mShowMarkedReadySwitch;
	/**
	 * Favourite order ids kept as strings, because they are persisted as one comma-separated
	 * preference value and compared with String.valueOf(mOrderId).
	 */
	private ArrayList<String> favourites;
	/**
	 * True only while an animated swipe is running; touch and click handlers on rows ignore input
	 * while either flag is set, so a second swipe cannot start mid-animation.
	 */
	private boolean isAnimatingLeftSwipe;
	private boolean isAnimatingRightSwipe;
	/**
	 * Row index currently animating open, or -1; populateExpanded uses it to avoid snapping this
	 * row open a second time while its animation is in flight.
	 */
	private int animatingLeftSwipeRow;
	/**
	 * Index of the previously open row that must animate closed on its next rebind, or -1.
	 */
	private int animateRightSwipeRow;
	/**
	 * Index in mFilteredAndSortedOrders of the row whose swipe panel is open, or -1 when none is.
	 */
	private int openRow;
	/**
	 * Expanded rows are tracked by order id rather than position, so expansion survives re-sorting
	 * and re-filtering.
	 */
	private ArrayList<Integer> mExpandedOrderIds;
	private ListAdapter mAdapter;

	/**
	 * Sort ids 1 to 9 are persisted through SharedPrefsUtil; initializeSorting treats
	 * SORT_ORD_DEFAULT and SORT_PROJECT_NR_DESC as the lowest and highest valid ids, so new ids
	 * must stay inside that range or the check must change.
	 */
	private final int SORT_ORD_DEFAULT = 1;
	private final int SORT_ORD_NO_ASC = 2;
	private final int SORT_ORD_NO_DES = 3;
	private final int SORT_CUSTOMER_ASC = 4;
	private final int SORT_CUSTOME_DES = 5;
	private final int SORT_DELIVERY_DATE_ASC = 6;
	private final int SORT_DELIVERY_DATE_DES = 7;
	private final int SORT_PROJECT_NR_ASC = 8;
	private final int SORT_PROJECT_NR_DESC = 9;

	/**
	 * Currently chosen sort id; replaced in initializeSorting by the stored value and updated
	 * whenever the sort widget reports a choice.
	 */
	private int SELECTED_SORTING_TYPE = SORT_ORD_DEFAULT;

	/**
	 * Ids handed to ToolbarMenuItem in onPostExecute and matched again in ToolBarMenuListener.
	 */
	private final int TOOLBARMENUITEM_CREATE_ORDER = 1;
	private final int TOOLBARMENUITEM_LIST_OPTIONS = 2;
	private final int TOOLBARMENUITEM_ACTMENU = 3;

	private v4_Search mSearch;
	private v4_Sorting mSort;

	private ActionsMenuView mActionsMenuView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Views are looked up only after setContentView, so every findViewById below depends on
		// this order.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.orders);

		setChildContext(this);

		showLeftMenuIcon();
		setToolbarTitle(getString(R.string.orders_title));
		setOnToolbarMenuItemClickListener(new ToolBarMenuListener());

		mActionsMenuView = (ActionsMenuView) findViewById(R.id.actionsmenuview);
		mActionsMenuView.setActMenuInterface(this);

		// Favourites are loaded once here from a preference key built from the current user, role
		// and company; when there is no user the key is null and the list stays empty.
		favourites = new ArrayList<String>();

		try
		{
			String prefsName = getFavouritesSharedPrefsName();
			String favouritesString = null;
			if (Data.getInstance().mUser != null && !TextUtils.isEmpty(prefsName))
			{
                SharedPreferences prefs = getSharedPreferences("OrderDetailsFavourites", Context.MODE_PRIVATE);
				favouritesString = prefs.getString(prefsName, "");
			}
			if (favouritesString != null && favouritesString.length() > 0)
			{
				// A stored value such as "12,7" becomes the ids "12" and "7"; an empty or missing
				// value is skipped so no empty id is added.
				String[] favouritesArray = favouritesString.split(",");
				for (String s : favouritesArray)
				{
					favourites.add(s);
				}
			}
		} catch (Exception e)
		{
			Log.e("OrdersActivity", "Exception loading favourites");
		}

		// No row is open or animating at start; -1 is the shared "no row" marker checked by the
		// swipe logic.
		isAnimatingLeftSwipe = false;
		isAnimatingRightSwipe = false;
		animatingLeftSwipeRow = -1;
		animateRightSwipeRow = -1;
		openRow = -1;

		mExpandedOrderIds = new ArrayList<Integer>();

		mAdapter = new ListAdapter(this);
		mOrderList = (ListView) findViewById(R.id.orderlist);
		mOrderList.setDrawingCacheEnabled(false);
		// The three order lists start empty so getCount returns 0 until the first fetch completes.
		mFilteredAndSortedOrders = new Vector<OrderEdit>();
		mOrdersWithoutSorting = new Vector<OrderEdit>();
		mOrders = new Vector<OrderEdit>();

		mSearch = findViewById(R.id.orders_search);
		mSort = findViewById(R.id.orders_sort);
		mShowMarkedReadySwitchRoot = findViewById(R.id.orders_show_orders_done_switch_root);
		mShowMarkedReadySwitch = findViewById(R.id.orders_show_orders_done_switch);

		// Search and sorting are wired before the adapter is attached so the stored sort id is
		// already in place when the first data arrives.
		initializeSearch();
		initializeSorting();
		mOrderList.setAdapter(mAdapter);
	}

	/**
	 * Builds the action menu items fresh on each opening, so the show-my-orders label always
	 * reflects the current stored preference; a second call while the menu is shown just hides it.
	 */
	private void toggleActMenu()
	{
		if (mActionsMenuView.isHidden())
		{
			ArrayList<ActMenuItem> items = new ArrayList<ActMenuItem>();

			ActMenuItem aItem = new ActMenuItem();
			aItem.mText = getString(R.string.orders_createnew);
			aItem.mType = ActMenuItem.ActMenuType.ACTMENU_ORDERS_CREATE_NEW;
			aItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_plus);

			items.add(aItem);

			// The show-my-orders entry appears only when the server's grid settings allow it; its
			// text offers the opposite of the current mode, for example "show all orders" while
			// only the user's own orders are listed.
			if (Data.getInstance().mOrderGridFieldSettings != null && Data.getInstance().mOrderGridFieldSettings.mShowMyOrders)
			{
				aItem = new ActMenuItem();
				aItem.mText = getString(SharedPrefsUtil.getOrdersListShowMyOrders(this) ? R.string.orders_showallorders : R.string.orders_showmyorders);
				aItem.mType = ActMenuItem.ActMenuType.ACTMENU_ORDERS_SHOW_MY_ORDERS;
				aItem.mDrawable = getResources().getDrawable(R.drawable.actmenu_show_all_rows);

				items.add(aItem);
			}

			mActionsMenuView.showActionsViewWithMenuItems(items);
		} else
		{
			mActionsMenuView.hideActionsView();
		}
	}

	private void initializeSearch()
	{
		// Every text change re-runs the full search over mOrders, not just the sort, because the
		// set of matching rows may change.
		mSearch.setListener(new v4_Search.SearchInputListener()
		{
			@Override
			public void textChanged(String text)
			{
				applyFilterAndSorting(false);
			}

			@Override
			public void clearClicked()
			{}

			@Override
			public void searchClicked(String text)
			{}
		});
	}

	/**
	 * Offers nine sort options and restores the last chosen one from preferences.
	 */
	private void initializeSorting()
	{
		ArrayList<v4_Sorting.SortingItem> sortingItems = new ArrayList<>();
		sortingItems.add(new v4_Sorting.SortingItem(SORT_ORD_DEFAULT, getString(R.string.sorting_default), v4_Sorting.SortingDirection.UNDEFINED));
		sortingItems.add(new v4_Sorting.SortingItem(SORT_ORD_NO_ASC, getString(R.string.sorting_order_number_asc), v4_Sorting.SortingDirection.ASCENDING));
		sortingItems.add(new v4_Sorting.SortingItem(SORT_ORD_NO_DES, getString(R.string.sorting_order_number_desc), v4_Sorting.SortingDirection.DESCENDING));
		sortingItems.add(new v4_Sorting.SortingItem(SORT_PROJECT_NR_ASC, getString(R.string.sorting_project_number_asc), v4_Sorting.SortingDirection.ASCENDING));
		sortingItems.add(new v4_Sorting.SortingItem(SORT_PROJECT_NR_DESC, getString(R.string.sorting_project_number_desc), v4_Sorting.SortingDirection.DESCENDING));
		sortingItems.add(new v4_Sorting.SortingItem(SORT_CUSTOMER_ASC, getString(R.string.sorting_customer_asc), v4_Sorting.SortingDirection.ASCENDING));
		sortingItems.add(new v4_Sorting.SortingItem(SORT_CUSTOME_DES, getString(R.string.sorting_customer_desc), v4_Sorting.SortingDirection.DESCENDING));
		sortingItems.add(new v4_Sorting.SortingItem(SORT_DELIVERY_DATE_ASC, getString(R.string.sorting_delivery_date_asc), v4_Sorting.SortingDirection.ASCENDING));
		sortingItems.add(new v4_Sorting.SortingItem(SORT_DELIVERY_DATE_DES, getString(R.string.sorting_delivery_date_desc), v4_Sorting.SortingDirection.DESCENDING));

		// A stored id outside 1..9, for example 0 when nothing was saved yet, falls back to the
		// default sort.
		SELECTED_SORTING_TYPE = SharedPrefsUtil.getSortingOrdersId(this);
		if(SELECTED_SORTING_TYPE < SORT_ORD_DEFAULT || SELECTED_SORTING_TYPE > SORT_PROJECT_NR_DESC) {
			SELECTED_SORTING_TYPE = SORT_ORD_DEFAULT;
		}

		// A new choice is persisted and applied with onlyApplySort true, reusing the current
		// filter result instead of searching again.
		mSort.setup(sortingItemType -> {
			if (mAdapter != null)
			{
				SELECTED_SORTING_TYPE = sortingItemType;
				SharedPrefsUtil.setSortingOrdersId(this, sortingItemType);
				applyFilterAndSorting(true);
			}
		}, sortingItems,SELECTED_SORTING_TYPE);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Hides the soft keyboard when a touch ends outside the EditText that had focus when the touch
	 * arrived.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		View view = getCurrentFocus();

		// The event is dispatched first so the touch can move focus before the bounds check runs.
		boolean dispatchTouchEventRetVal = super.dispatchTouchEvent(ev);

		if (view instanceof EditText && getCurrentFocus() != null)
		{
			view = getCurrentFocus();

			int scrcoords[] = new int[2];
			view.getLocationOnScreen(scrcoords);
			// Converts raw screen coordinates into the view's parent coordinates: with the view at
			// screen x 100 and left 20, a raw tap at x 50 gives 50 + 20 - 100 = -30, which is left
			// of 20 and so counts as outside.
			float x = ev.getRawX() + view.getLeft() - scrcoords[0];
			float y = ev.getRawY() + view.getTop() - scrcoords[1];

			// Only ACTION_UP is checked, so a drag that starts outside does not close the keyboard
			// until the finger lifts.
			if (ev.getAction() == MotionEvent.ACTION_UP && (x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y > view.getBottom()))
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
				getWindow().getCurrentFocus().clearFocus();
			}
		}

		return dispatchTouchEventRetVal;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// A pending push order is cleared to -1 before opening it, so it is opened only once; in
		// that case this resume skips the list refresh.
		int openOrder = Utility.getPushOrder(this);

		if (openOrder != -1)
		{
			Utility.setPushOrder(this, -1);
			goToOrder(openOrder);
		} else
		{
			(new doGetOrdersGrid()).executeWithFreshToken(getApplicationContext());
		}
	}

	@Override
	public void actMenuItemClicked(ActMenuItem item)
	{
		switch (item.mType)
		{
			// Same destination as the toolbar plus button, which is shown instead of the action
			// menu when my-orders is not offered.
			case ACTMENU_ORDERS_CREATE_NEW:
				// Create new order
				{
					Intent i = new Intent(getChildContext(), CreateOrderActivity.class);
					startActivity(i);
				}
				break;
			case ACTMENU_ORDERS_SHOW_MY_ORDERS:
				// Flips the stored show-my-orders preference and refetches, since this filter is
				// applied by the server rather than locally.
				boolean showMyOrders = SharedPrefsUtil.getOrdersListShowMyOrders(this);
				SharedPrefsUtil.setOrdersListShowMyOrders(this, !showMyOrders);
				(new doGetOrdersGrid()).executeWithFreshToken(this);
				break;
			default:
				break;
		}
	}

	/**
	 * The switch is shown only when grid settings are loaded and do not hide the order-ready
	 * option; doInBackground also uses this to decide the fetch argument.
	 */
	private boolean shouldShowMarkedDoneSwitch()
	{
		return (Data.getInstance().mOrderGridFieldSettings != null && !Data.getInstance().mOrderGridFieldSettings.mHideStatusOrderReadyOption);
	}

	/**
	 * The preference key is "OrderDetailsFavourites" followed by the user id, role id and company
	 * id concatenated, for example ids 5, 2 and 31 give a key ending in "5231"; null when no user
	 * is signed in.
	 */
	private String getFavouritesSharedPrefsName()
	{
		if (Data.getInstance().mUser != null)
		{
			return "OrderDetailsFavourites" + Data.getInstance().mUser.mUserId + Data.getInstance().mUser.mRoleId + Data.getInstance().mUser.mCompanyId;
		} else
		{
			return null;
		}
	}

	/**
	 * Joins favourites with commas without a trailing separator, so ["12","7"] gives "12,7" and an
	 * empty list gives an empty string, matching the split in onCreate.
	 */
	private String getCommaSeparatedFavourites()
	{
		String tmp = "";
		try
		{
			if (favourites != null)
			{
				for (int i = 0; i < favourites.size(); i++)
				{
					if (i != 0)
					{
						tmp += ",";
					}
					tmp += favourites.get(i);
				}
			}
		} catch (Exception e)
		{
			Log.e("OrdersActivity", "Exception creating favourites list");
		}

		return tmp;
	}

	/**
	 * Rebuilds the displayed list; with onlyApplySort false the search is re-run over mOrders
	 * first, with true only the current filtered set is re-ordered.
	 */
	private void applyFilterAndSorting(boolean onlyApplySort)
	{
		if (!onlyApplySort)
		{
			String searchString = mSearch.getText();

			mFilteredAndSortedOrders.clear();
			mOrdersWithoutSorting.clear();

			// A blank or whitespace-only query keeps every order; clones are used so later edits
			// to the derived lists do not touch mOrders.
			if (searchString.trim().equals(""))
			{
				mFilteredAndSortedOrders = (Vector<OrderEdit>) mOrders.clone();
				mOrdersWithoutSorting = (Vector<OrderEdit>) mOrders.clone();
			} else
			{
				// The query is trimmed and lower-cased once, and each field is lower-cased, so
				// matching ignores case.
				String mSearchString = searchString.trim().toLowerCase();

				for (OrderEdit o : mOrders)
				{
					String customer = o.mCustomer;
					String customerNr = "";

					// A customer value like "1001, Acme" is split into number "1001" and name
					// "Acme" so each part can match the query on its own.
					if (customer.contains(", "))
					{
						customerNr = customer.substring(0, customer.indexOf(", "));
						customer = customer.substring(customer.indexOf(", ") + 2);
					}

					// An order is kept when any listed field contains the query; amounts have "."
					// replaced with "," so a stored "1234.5" matches a typed "1234,5".
					if (customer.toLowerCase().contains(mSearchString) || o.mOrderNr.toLowerCase().contains(mSearchString)
							|| o.mHHDeducton.toLowerCase().contains(mSearchString) || o.mInternalText.toLowerCase().contains(mSearchString)
							|| o.mCurrencyName.toLowerCase().contains(mSearchString) || o.mDeliveryAddress.toLowerCase().contains(mSearchString)
							|| String.valueOf(o.mAmount).toLowerCase().replace(".", ",").contains(mSearchString)
							|| String.valueOf(o.mReAmount).toLowerCase().replace(".", ",").contains(mSearchString)
							|| o.mOwners.toLowerCase().contains(mSearchString) || o.mODate.toLowerCase().contains(mSearchString)
							|| o.mDeliveryDate.toLowerCase().contains(mSearchString) || o.mVatTypeName.toLowerCase().contains(mSearchString)
							|| o.mSalesPriceListName.toLowerCase().contains(mSearchString) || o.mLabel.toLowerCase().contains(mSearchString)
							|| o.mHeadText.toLowerCase().contains(mSearchString) || o.mInvoiceAddress.toLowerCase().contains(mSearchString)
							|| o.mOurReference.toLowerCase().contains(mSearchString) || o.mProjectNr.toLowerCase().contains(mSearchString)
							|| o.mProjectName.toLowerCase().contains(mSearchString) || customerNr.toLowerCase().contains(mSearchString))
					{
						mOrdersWithoutSorting.add(o);
						mFilteredAndSortedOrders.add(o);
					}
				}

			}
		}

		// Every sort type except default is handled by sortOrdersList, which also notifies the
		// adapter itself.
		if (SELECTED_SORTING_TYPE != SORT_ORD_DEFAULT)
		{
			sortOrdersList(SELECTED_SORTING_TYPE);
		}
		else{
			// Default sort restores server order from mOrdersWithoutSorting before favourites are
			// pulled forward.
			mFilteredAndSortedOrders.removeAllElements();
			mFilteredAndSortedOrders.addAll(mOrdersWithoutSorting);

			// put favourites first
			Vector<OrderEdit> favouriteRows = new Vector<OrderEdit>();
			// Collects each favourite found in the current rows, in favourites order; ids not
			// present after filtering are skipped.
			for (String favourite : favourites)
			{
				for (OrderEdit o : mFilteredAndSortedOrders)
				{
					if (String.valueOf(o.mOrderId).equals(favourite))
					{
						favouriteRows.add(o);
						break;
					}
				}
			}
			// Each favourite is inserted at index 0 in turn, so the last one collected ends up
			// first: favourites ["12","7"] yield rows 7, 12, then the rest in server order.
			for (OrderEdit oe : favouriteRows)
			{
				mFilteredAndSortedOrders.remove(oe);
				mFilteredAndSortedOrders.add(0, oe);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the details screen and marks the launch as coming from this list.
	 */
	private void goToOrder(int orderid)
	{
		Intent i = new Intent(getChildContext(), OrderDetailsActivity.class);
		i.putExtra("OrderId", orderid);
		i.putExtra("FromOrdersActivity", true);
		startActivity(i);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Renders mFilteredAndSortedOrders; each row has a header, an expandable detail area and a
	 * swipe panel holding the favourite star.
	 */
	public class ListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		private ListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			return (mFilteredAndSortedOrders == null) ? 0 : mFilteredAndSortedOrders.size();
		}

		public OrderEdit getItem(int position)
		{
			// Out-of-range positions return an empty OrderEdit instead of throwing.
			return (mFilteredAndSortedOrders != null && position < mFilteredAndSortedOrders.size()) ? mFilteredAndSortedOrders.get(position) : new OrderEdit();
		}

		public long getItemId(int position)
		{
			// Row ids are order ids, which is what lets hasStableIds return true; an out-of-range
			// position yields 0.
			return (mFilteredAndSortedOrders != null && position < mFilteredAndSortedOrders.size()) ? mFilteredAndSortedOrders.get(position).mOrderId : 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			if (convertView == null)
			{
				// Row views are recycled with a ViewHolder, so every bind below must set every
				// view state and listener again or a recycled row would show another order's
				// values.
				convertView = mInflater.inflate(R.layout.orders_item, null);

				holder = new ViewHolder();
				holder.mRowRoot = (LinearLayout) convertView.findViewById(R.id.orders_row);
				holder.mHeaderRoot = (LinearLayout) convertView.findViewById(R.id.orders_row_header);
				holder.mToggleIndicator = (ImageView) convertView.findViewById(R.id.orders_row_header_expand_indicator);
				holder.mDividerBottom = convertView.findViewById(R.id.orders_row_header_divider_bottom);
				holder.mOpenOrderBtn = (ImageView) convertView.findViewById(R.id.orders_row_header_open_btn);
				holder.mRowFavouriteStatusImg = (ImageView) convertView.findViewById(R.id.orders_row_header_favourite_status_img);
				holder.mAttachmentImg = (ImageView) convertView.findViewById(R.id.orders_row_header_attachment_img);
				holder.mDDate = (BaseTextView) convertView.findViewById(R.id.orders_row_header_ddate);
				holder.mORowStatusNames = (BaseTextView) convertView.findViewById(R.id.orders_row_header_statustext);
				holder.mORowStatusColor = (LinearLayout) convertView.findViewById(R.id.orders_row_header_statuscolor);
				holder.mOrderNr = (BaseTextView) convertView.findViewById(R.id.orders_row_header_ordernr);
				holder.mProjectNr = (BaseTextView) convertView.findViewById(R.id.projectnr);
				holder.mCustomerName = (BaseTextView) convertView.findViewById(R.id.orders_row_header_customername);
				holder.mLLSwipeView = (LinearLayout) convertView.findViewById(R.id.ll_swipe_view);
				holder.mLLSwipeViewFavouriteImg = (ImageView) convertView.findViewById(R.id.swipe_favourite_img);
				holder.mExpandedRoot = (LinearLayout) convertView.findViewById(R.id.orderlist_row_expanded);
				holder.mVatTypeName = (BaseTextView) convertView.findViewById(R.id.vattypename);
				holder.mSalesPriceListName = (BaseTextView) convertView.findViewById(R.id.salespricelistname);
				holder.mHHDeducton = (BaseTextView) convertView.findViewById(R.id.hhdeduction);
				holder.mLabel = (BaseTextView) convertView.findViewById(R.id.label);
				holder.mInternalText = (BaseTextView) convertView.findViewById(R.id.internaltext);
				holder.mCurrency = (BaseTextView) convertView.findViewById(R.id.currency);
				holder.mDeliveryAddress = (BaseTextView) convertView.findViewById(R.id.deliveryaddress);
				holder.mInvoiceAddress = (BaseTextView) convertView.findViewById(R.id.invoiceaddress);
				holder.mReference = (BaseTextView) convertView.findViewById(R.id.reference);
				holder.mAmount = (BaseTextView) convertView.findViewById(R.id.amount);
				holder.mReAmount = (BaseTextView) convertView.findViewById(R.id.reamount);
				holder.mOwners = (BaseTextView) convertView.findViewById(R.id.owners);
				holder.mODate = (BaseTextView) convertView.findViewById(R.id.odate);
				holder.mOStatus = (BaseTextView) convertView.findViewById(R.id.orderstatus);

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			final OrderEdit o = getItem(position);

			// Touch listeners are replaced on every bind because they capture this bind's position
			// and holder.
			holder.mHeaderRoot.setOnTouchListener(null);
			holder.mHeaderRoot.setOnTouchListener(new RowSwipeListener(new RowSwipeListener.SwipeListener()
			{
				@Override
				public void swipeRight()
				{
					// A right swipe closes the panel only on the row that is currently open, and
					// nothing happens while any swipe animation is running.
					if (isAnimatingLeftSwipe || isAnimatingRightSwipe)
					{
					} else
					{
						if (openRow == position)
						{
							openRow = -1;
							animateRightSwipeRow = -1;
							animatingLeftSwipeRow = -1;
							OrdersActivity.this.swipeRight(holder, true, false);
						}
					}
				}

				@Override
				public void swipeLeft()
				{
					if (isAnimatingLeftSwipe || isAnimatingRightSwipe)
					{
					} else
					{
						// A left swipe on a row that is not open opens it; the previously open
						// row, if any, is remembered in animateRightSwipeRow and the list is
						// refreshed so that row's rebind animates it closed.
						if (openRow != position)
						{
							animateRightSwipeRow = openRow;
							openRow = position;
							animatingLeftSwipeRow = position;
							OrdersActivity.this.swipeLeft(holder, true);

							if (animateRightSwipeRow != -1)
							{
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}));
			// The detail area gets the same swipe handling as the header so a swipe anywhere on an
			// expanded row works.
			holder.mExpandedRoot.setOnTouchListener(null);
			holder.mExpandedRoot.setOnTouchListener(new RowSwipeListener(new RowSwipeListener.SwipeListener()
			{
				@Override
				public void swipeRight()
				{
					if (isAnimatingLeftSwipe || isAnimatingRightSwipe)
					{
					} else
					{
						if (openRow == position)
						{
							openRow = -1;
							animateRightSwipeRow = -1;
							animatingLeftSwipeRow = -1;
							OrdersActivity.this.swipeRight(holder, true, false);
						}
					}
				}

				@Override
				public void swipeLeft()
				{
					if (isAnimatingLeftSwipe || isAnimatingRightSwipe)
					{
					} else
					{
						if (openRow != position)
						{
							animateRightSwipeRow = openRow;
							openRow = position;
							animatingLeftSwipeRow = position;
							OrdersActivity.this.swipeLeft(holder, true);

							if (animateRightSwipeRow != -1)
							{
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}));

			// Header is populated before the detail area; populateExpanded also restores the swipe
			// panel position, so it must run on every bind.
			populateHeader(holder, o, position);
			populateExpanded(holder, o, position);

			return convertView;
		}

		/**
		 * Fills the always-visible header and sets its click to toggle expansion.
		 */
		private void populateHeader(final ViewHolder holder, final OrderEdit o, final int position)
		{
			holder.mHeaderRoot.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (isAnimatingLeftSwipe || isAnimatingRightSwipe)
					{
					} else
					{
						if (mExpandedOrderIds == null)
						{
							mExpandedOrderIds = new ArrayList<Integer>();
						}
						if (mExpandedOrderIds.contains(o.mOrderId))
						{
							// The Integer cast selects remove(Object); passing the int would
							// remove by list index instead of by order id.
							mExpandedOrderIds.remove((Integer) o.mOrderId);
						} else
						{
							mExpandedOrderIds.add(o.mOrderId);
						}

						// A full refresh redraws the row with its new expanded state and arrow.
						notifyDataSetChanged();
					}
				}
			});

			holder.mOpenOrderBtn.setColorFilter(ContextCompat.getColor(OrdersActivity.this, R.color.v4_icon_next_page));
			holder.mOpenOrderBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					goToOrder(o.mOrderId);
				}
			});
			// Orders whose mUserReadyState equals 2 get a light blue header; every other value
			// gets the default background.
			if (o.mUserReadyState == 2)
			{
				holder.mHeaderRoot.setBackgroundColor(getResources().getColor(R.color.bg_light_blue));
			} else
			{
				holder.mHeaderRoot.setBackgroundColor(getResources().getColor(R.color.v4_bg_default));
			}

			// Expanded rows hide the bottom divider and show the up arrow; collapsed rows show the
			// divider and the down arrow.
			if (mExpandedOrderIds != null && mExpandedOrderIds.contains(o.mOrderId))
			{
				holder.mDividerBottom.setVisibility(View.GONE);
				holder.mToggleIndicator.setImageResource(R.drawable.expand_arrow_up);
			} else
			{
				holder.mDividerBottom.setVisibility(View.VISIBLE);
				holder.mToggleIndicator.setImageResource(R.drawable.expand_arrow_down);
			}

			holder.mAttachmentImg.setVisibility(o.hasAttachment() ? View.VISIBLE : View.GONE);

			holder.mORowStatusNames.setText(o.mORowStatusNames);
			holder.mORowStatusNames.setVisibility(View.VISIBLE);

			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setStroke(2, Defines.OVAL_BORDER_COLOR);

			// Color.parseColor throws on a value it cannot read, so a bad status colour leaves the
			// dot transparent instead of crashing the row.
			try
			{
				if (!o.mORowStatusColor.equals(""))
				{
					shape.setColor(Color.parseColor(o.mORowStatusColor));
				} else
				{
					shape.setColor(Color.parseColor(o.mORowStatusColor));
				}

				holder.mORowStatusColor.setBackground(shape);
			} catch (Exception ex)
			{
				holder.mORowStatusColor.setBackgroundColor(Color.TRANSPARENT);
			}

			// Header fields follow the server's grid field settings; a hidden field is also
			// cleared so a recycled view shows no stale text.
			if (!(Data.getInstance().mOrderGridFieldSettings.mDeliveryDate))
			{
				holder.mDDate.setText("");
				holder.mDDate.setVisibility(View.GONE);
			} else
			{
				holder.mDDate.setText(o.mDeliveryDate);
				holder.mDDate.setVisibility(View.VISIBLE);
			}

			if (favourites.contains(String.valueOf(o.mOrderId)))
			{
				// Order is a favourite, show the full star image
				holder.mRowFavouriteStatusImg.setImageResource(R.drawable.star_full);
			} else
			{
				// Order is not a favourite, show no image
				holder.mRowFavouriteStatusImg.setImageBitmap(null);
			}

			holder.mOrderNr.setText(Utility.getBoldLabelText(getString(R.string.orders_ordernr_abbr) + ": ", o.mOrderNr));

			if (!(Data.getInstance().mOrderGridFieldSettings.mCustomer))
			{
				holder.mCustomerName.setText("");
				holder.mCustomerName.setVisibility(View.GONE);
			} else
			{
				holder.mCustomerName.setText(Utility.getBoldLabelText(getString(R.string.orders_customer) + ": ", o.mCustomer));
				holder.mCustomerName.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Fills the detail area, each line shown only when its grid setting is on and the order
		 * has a value, then sets the favourite button and the swipe panel position.
		 */
		private void populateExpanded(final ViewHolder holder, final OrderEdit o, final int position)
		{
			// The order to open is looked up by position at click time; clicks are ignored while a
			// swipe animates.
			holder.mExpandedRoot.setOnClickListener((view) -> {
				if (isAnimatingLeftSwipe || isAnimatingRightSwipe)
				{
				} else
				{
					goToOrder(mFilteredAndSortedOrders.elementAt(position).mOrderId);
				}
			});

			if (mExpandedOrderIds != null && mExpandedOrderIds.contains(o.mOrderId))
			{
				holder.mExpandedRoot.setVisibility(View.VISIBLE);
			} else
			{
				holder.mExpandedRoot.setVisibility(View.GONE);
			}

			if (o.mUserReadyState == 2)
			{
				holder.mExpandedRoot.setBackgroundColor(getResources().getColor(R.color.bg_light_blue));
			} else
			{
				holder.mExpandedRoot.setBackgroundColor(getResources().getColor(R.color.v4_bg_default));
			}

			if (o.mOStatus != null && !o.mOStatus.isEmpty())
			{
				holder.mOStatus.setText(Utility.getBoldLabelText(getString(R.string.orders_status) + ": ", o.mOStatus));
			} else
			{
				holder.mOStatus.setText(getString(R.string.orders_status) + ": ");
			}

			// Project nr
			if (!TextUtils.isEmpty(o.mProjectNr))
			{
				String projNrString = o.mProjectNr;

				if (!TextUtils.isEmpty(o.mProjectName))
				{
					projNrString = projNrString + " ( " + o.mProjectName + " )";
				}

				holder.mProjectNr.setVisibility(View.VISIBLE);
				holder.mProjectNr.setText(Utility.getBoldLabelText(getString(R.string.orders_projectnr) + ": ", projNrString));
			} else
			{
				holder.mProjectNr.setText("");
				holder.mProjectNr.setVisibility(View.GONE);
			}

			// Ordered date (ODate)
			if (!(Data.getInstance().mOrderGridFieldSettings.mODate) || TextUtils.isEmpty(o.mODate))
			{
				holder.mODate.setText("");
				holder.mODate.setVisibility(View.GONE);
			} else
			{
				holder.mODate.setText(Utility.getBoldLabelText(getString(R.string.orders_odate) + ": ", o.mODate));
				holder.mODate.setVisibility(View.VISIBLE);
			}

			// Delivery address / Order heading
			if (!(Data.getInstance().mOrderGridFieldSettings.mDeliveryAddress))
			{
				holder.mDeliveryAddress.setText("");
				holder.mDeliveryAddress.setVisibility(View.GONE);
			} else
			{
				String deliveryAddress = "";
				// A non-empty head text is shown in place of the delivery address under the same
				// label.
				if (o.mHeadText.equals(""))
				{
					deliveryAddress = o.mDeliveryAddress;
				} else
				{
					deliveryAddress = o.mHeadText;
				}

				if (TextUtils.isEmpty(deliveryAddress))
				{
					holder.mDeliveryAddress.setText("");
					holder.mDeliveryAddress.setVisibility(View.GONE);
				} else
				{
					holder.mDeliveryAddress.setText(Utility.getBoldLabelText(getString(R.string.orders_deliveryaddress) + ": ", deliveryAddress));
					holder.mDeliveryAddress.setVisibility(View.VISIBLE);
				}
			}

			// Internal text
			if (!(Data.getInstance().mOrderGridFieldSettings.mInvoiceInternalText) || TextUtils.isEmpty(o.mInternalText))
			{
				holder.mInternalText.setText("");
				holder.mInternalText.setVisibility(View.GONE);
			} else
			{
				holder.mInternalText.setText(Utility.getBoldLabelText(getString(R.string.orders_internaltext) + ": ", o.mInternalText));
				holder.mInternalText.setVisibility(View.VISIBLE);
			}

			// Order Amount
			if (!(Data.getInstance().mOrderGridFieldSettings.mAmount) || TextUtils.isEmpty(o.mAmount))
			{
				holder.mAmount.setText("");
				holder.mAmount.setVisibility(View.GONE);
			} else
			{
				// The amount is parsed and re-formatted with two grouped decimals; if parsing
				// throws, the label is still shown with an empty value.
				String orderAmountString = "";
				try
				{
					double d = Utility.stringToDouble(o.mAmount);

					orderAmountString = Utility.doubleToStringTwoDecimalsGrouped(d);
				} catch (Exception ex)
				{
				}

				holder.mAmount.setText(Utility.getBoldLabelText(getString(R.string.orders_amount) + ": ", orderAmountString));
				holder.mAmount.setVisibility(View.VISIBLE);
			}

			// Vat type
			if (!(Data.getInstance().mOrderGridFieldSettings.mVatType) || TextUtils.isEmpty(o.mVatTypeName))
			{
				holder.mVatTypeName.setText("");
				holder.mVatTypeName.setVisibility(View.GONE);
			} else
			{
				holder.mVatTypeName.setText(Utility.getBoldLabelText(getString(R.string.orders_vattype) + ": ", o.mVatTypeName));
				holder.mVatTypeName.setVisibility(View.VISIBLE);
			}

			// Sales pricelist
			if (!(Data.getInstance().mOrderGridFieldSettings.mSalesPriceList) || TextUtils.isEmpty(o.mSalesPriceListName))
			{
				holder.mSalesPriceListName.setText("");
				holder.mSalesPriceListName.setVisibility(View.GONE);
			} else
			{
				holder.mSalesPriceListName.setText(Utility.getBoldLabelText(getString(R.string.orders_salespricelist) + ": ", o.mSalesPriceListName));
				holder.mSalesPriceListName.setVisibility(View.VISIBLE);
			}

			// HH Deducton
			if (!(Data.getInstance().mOrderGridFieldSettings.mHouseDeduction) || TextUtils.isEmpty(o.mHHDeducton))
			{
				holder.mHHDeducton.setText("");
				holder.mHHDeducton.setVisibility(View.GONE);
			} else
			{
				holder.mHHDeducton.setText(Utility.getBoldLabelText(getString(R.string.orders_taxdeduction) + ": ", o.mHHDeducton));
				holder.mHHDeducton.setVisibility(View.VISIBLE);
			}

			// Label
			if (!(Data.getInstance().mOrderGridFieldSettings.mInvoiceLabel) || TextUtils.isEmpty(o.mLabel))
			{
				holder.mLabel.setText("");
				holder.mLabel.setVisibility(View.GONE);
			} else
			{
				holder.mLabel.setText(Utility.getBoldLabelText(getString(R.string.orders_label) + ": ", o.mLabel));
				holder.mLabel.setVisibility(View.VISIBLE);
			}

			// Currency
			if (!(Data.getInstance().mOrderGridFieldSettings.mCurrency) || TextUtils.isEmpty(o.mCurrencyName))
			{
				holder.mCurrency.setText("");
				holder.mCurrency.setVisibility(View.GONE);
			} else
			{
				holder.mCurrency.setText(Utility.getBoldLabelText(getString(R.string.orders_currency) + ": ", o.mCurrencyName));
				holder.mCurrency.setVisibility(View.VISIBLE);
			}

			// Invoice address
			if (!(Data.getInstance().mOrderGridFieldSettings.mInvoiceAddress) || TextUtils.isEmpty(o.mInvoiceAddress))
			{
				holder.mInvoiceAddress.setText("");
				holder.mInvoiceAddress.setVisibility(View.GONE);
			} else
			{
				holder.mInvoiceAddress.setText(Utility.getBoldLabelText(getString(R.string.orders_invoiceaddress) + ": ", o.mInvoiceAddress));
				holder.mInvoiceAddress.setVisibility(View.VISIBLE);
			}

			// Invoice reference (OurReference)
			if (!(Data.getInstance().mOrderGridFieldSettings.mInvoiceReference) || TextUtils.isEmpty(o.mOurReference))
			{
				holder.mReference.setText("");
				holder.mReference.setVisibility(View.GONE);
			} else
			{
				holder.mReference.setText(Utility.getBoldLabelText(getString(R.string.orders_reference) + ": ", o.mOurReference));
				holder.mReference.setVisibility(View.VISIBLE);
			}

			// Order remaining amount
			if (!(Data.getInstance().mOrderGridFieldSettings.mReAmount) || TextUtils.isEmpty(o.mReAmount))
			{
				holder.mReAmount.setText("");
				holder.mReAmount.setVisibility(View.GONE);
			} else
			{
				// Remaining amount uses the same parse and format as the order amount above.
				String remainingAmount = "";
				try
				{
					double d = Utility.stringToDouble(o.mReAmount);

					remainingAmount = Utility.doubleToStringTwoDecimalsGrouped(d);
				} catch (Exception ex)
				{
				}

				holder.mReAmount.setText(Utility.getBoldLabelText(getString(R.string.orders_reamount) + ": ", remainingAmount));
				holder.mReAmount.setVisibility(View.VISIBLE);
			}

			// Participants
			if (!(Data.getInstance().mOrderGridFieldSettings.mOwners) || TextUtils.isEmpty(o.mOwners))
			{
				holder.mOwners.setText("");
				holder.mOwners.setVisibility(View.GONE);
			} else
			{
				holder.mOwners.setText(Utility.getBoldLabelText(getString(R.string.orders_participants) + ": ", o.mOwners));
				holder.mOwners.setVisibility(View.VISIBLE);
			}

			// Toggling a favourite updates the in-memory list, the star and the stored preference,
			// then closes the panel.
			holder.mLLSwipeViewFavouriteImg.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					if (favourites.contains(String.valueOf(o.mOrderId)))
					{
						favourites.remove(String.valueOf(o.mOrderId));
						holder.mLLSwipeViewFavouriteImg.setImageResource(R.drawable.star_empty_white);
					} else
					{
						favourites.add(String.valueOf(o.mOrderId));
						holder.mLLSwipeViewFavouriteImg.setImageResource(R.drawable.star_full_white);
					}

					String prefsName = getFavouritesSharedPrefsName();
					if (!TextUtils.isEmpty(prefsName))
					{
						try
						{
                            // commit writes synchronously, so the stored list is current before
                            // the list is re-sorted.
                            SharedPreferences sharedPref = getSharedPreferences("OrderDetailsFavourites", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putString(prefsName, getCommaSeparatedFavourites());
							editor.commit();
						} catch (Exception e)
						{
							Log.e("OrdersActivity", "Exception adding/removing one order to favourites");
						}
					}

					// Closing with invokeSorting true re-applies sorting after the close animation
					// ends, so a new favourite moves to the top only once the panel has slid away.
					openRow = -1;
					animateRightSwipeRow = -1;
					animatingLeftSwipeRow = -1;
					swipeRight(holder, true, true);
				}
			});

			// The white star in the swipe panel reflects favourite state on every bind,
			// independent of the header star.
			if (favourites.contains(String.valueOf(o.mOrderId)))
			{
				// Order is a favourite, show the full white star image in the swipe view
				holder.mLLSwipeViewFavouriteImg.setImageResource(R.drawable.star_full_white);
			} else
			{
				// Order is not a favourite, show the empty white star image in the swipe view
				holder.mLLSwipeViewFavouriteImg.setImageResource(R.drawable.star_empty_white);
			}

			// Restores the panel for the open row without animation on rebind, except while that
			// row is still animating open.
			if (openRow == position)
			{
				if (openRow != animatingLeftSwipeRow)
				{
					swipeLeft(holder, false);
				}
			} else if (animateRightSwipeRow == position && holder.mLLSwipeView.getVisibility() == View.VISIBLE)
			{
				swipeRight(holder, true, false);
			} else
			{
				// Every other row is closed instantly with a zero-length animation, which also
				// hides its panel when the animation ends.
				swipeRight(holder, false, false);
			}
		}

		public boolean hasStableIds()
		{
			// Safe only because getItemId returns the order id, which identifies a row across
			// refreshes.
			return true;
		}

		/**
		 * Cached child views of one row so binding avoids repeated findViewById calls.
		 */
		private class ViewHolder
		{
			private LinearLayout mRowRoot;
			private LinearLayout mHeaderRoot;
			private ImageView mToggleIndicator;
			private View mDividerBottom;
			private ImageView mOpenOrderBtn;
			private ImageView mRowFavouriteStatusImg;
			private ImageView mAttachmentImg;
			private BaseTextView mDDate;
			private BaseTextView mORowStatusNames;
			private LinearLayout mORowStatusColor;
			private BaseTextView mOrderNr;
			private BaseTextView mProjectNr;
			private BaseTextView mCustomerName;
			private LinearLayout mLLSwipeView;
			private ImageView mLLSwipeViewFavouriteImg;

			private LinearLayout mExpandedRoot;
			private BaseTextView mVatTypeName;
			private BaseTextView mSalesPriceListName;
			private BaseTextView mHHDeducton;
			private BaseTextView mLabel;
			private BaseTextView mInternalText;
			private BaseTextView mCurrency;
			private BaseTextView mDeliveryAddress;
			private BaseTextView mInvoiceAddress;
			private BaseTextView mReference;
			private BaseTextView mAmount;
			private BaseTextView mReAmount;
			private BaseTextView mOwners;

			private BaseTextView mODate;

			private BaseTextView mOStatus;
		}
	}

	/**
	 * Slides the panel in from the right edge while shifting the row left by the panel width: with
	 * row width 1080 and panel width 200 the panel moves from 1080 to 880 and the row from 0 to
	 * -200.
	 */
	private void swipeLeft(final ListAdapter.ViewHolder holder, boolean animate)
	{
		final boolean doAnimate = animate;
		holder.mLLSwipeView.setVisibility(View.VISIBLE);
		AnimatorSet as = new AnimatorSet();
		ObjectAnimator obj = ObjectAnimator.ofFloat(holder.mLLSwipeView, "translationX", holder.mRowRoot.getWidth(), holder.mRowRoot.getWidth() - holder.mLLSwipeView.getWidth());
		// With animate false both animators run in zero time, used to restore the open state on
		// rebind without a visible slide.
		obj.setDuration(!animate ? 0 : 300);
		ObjectAnimator obj2 = ObjectAnimator.ofFloat(holder.mRowRoot, "translationX", 0, holder.mLLSwipeView.getWidth() * -1);
		obj2.setDuration(!animate ? 0 : 300);
		as.playTogether(obj, obj2);
		as.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator)
			{
				// The busy flag is set only for real animations so instant restores never block
				// touch input.
				if (doAnimate)
				{
					isAnimatingLeftSwipe = true;
				}
			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				if (doAnimate)
				{
					// Clearing animatingLeftSwipeRow lets later rebinds of this row restore the
					// open panel normally.
					animatingLeftSwipeRow = -1;
					isAnimatingLeftSwipe = false;
				}
			}

			@Override
			public void onAnimationCancel(Animator animator)
			{
				if (doAnimate)
				{
					animatingLeftSwipeRow = -1;
					isAnimatingLeftSwipe = false;
				}
			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{
			}
		});
		as.start();
	}

	/**
	 * Reverse of swipeLeft: the panel slides from width minus panel width back to width and the
	 * row returns from minus panel width to 0.
	 */
	private void swipeRight(final ListAdapter.ViewHolder holder, boolean animate, final boolean invokeSorting)
	{
		final boolean doAnimate = animate;
		AnimatorSet as = new AnimatorSet();
		ObjectAnimator obj = ObjectAnimator.ofFloat(holder.mLLSwipeView, "translationX", holder.mRowRoot.getWidth() - holder.mLLSwipeView.getWidth(), holder.mRowRoot.getWidth());
		obj.setDuration(!animate ? 0 : 300);
		ObjectAnimator obj2 = ObjectAnimator.ofFloat(holder.mRowRoot, "translationX", holder.mLLSwipeView.getWidth() * -1, 0);
		obj2.setDuration(!animate ? 0 : 300);
		as.playTogether(obj, obj2);
		as.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator)
			{
				if (doAnimate)
				{
					isAnimatingRightSwipe = true;
				}
			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				if (doAnimate)
				{
					animateRightSwipeRow = -1;
					isAnimatingRightSwipe = false;
				}
				// The panel is hidden after every finished close, animated or not; a cancelled
				// close leaves it visible and skips the re-sort.
				holder.mLLSwipeView.setVisibility(View.INVISIBLE);
				if(invokeSorting) {
					// Only the favourite toggle asks for this, and only the sort step is re-run,
					// not the search.
					applyFilterAndSorting(true);
				}
			}

			@Override
			public void onAnimationCancel(Animator animator)
			{
				if (doAnimate)
				{
					animateRightSwipeRow = -1;
					isAnimatingRightSwipe = false;
				}
			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{
			}
		});
		as.start();
	}

	/**
	 * Sorts a clone of mOrdersWithoutSorting and makes it the displayed list; favourites are not
	 * moved to the front for these sort types.
	 */
	private void sortOrdersList(int sortingType)
	{
		// Sort a clone of the unsorted list
		Vector<OrderEdit> clonedOrders = (Vector<OrderEdit>) mOrdersWithoutSorting.clone();

		// Collections.sort is stable, so orders comparing equal, including pairs where the
		// comparison threw, keep their server order.
		Collections.sort(clonedOrders, new Comparator<OrderEdit>()
		{
			public int compare(OrderEdit order1, OrderEdit order2)
			{
				int result = 0;

				String orderNumberString1 = order1.mOrderNr;
				String orderNumberString2 = order2.mOrderNr;

				// Compare only the part before "(" when it is not empty
				if (order1.mOrderNr.contains("("))
				{
					String tmp = order1.mOrderNr.substring(0, order1.mOrderNr.indexOf("(")).trim();
					if (tmp.length() > 0)
					{
						orderNumberString1 = tmp;
					}
				}

				if (order2.mOrderNr.contains("("))
				{
					String tmp = order2.mOrderNr.substring(0, order2.mOrderNr.indexOf("(")).trim();
					if (tmp.length() > 0)
					{
						orderNumberString2 = tmp;
					}
				}

				String projectNumberString1 = order1.mProjectNr;
				String projectNumberString2 = order2.mProjectNr;

				if (order1.mProjectNr.contains("("))
				{
					String tmp = order1.mProjectNr.substring(0, order1.mProjectNr.indexOf("(")).trim();
					if (tmp.length() > 0)
					{
						projectNumberString1 = tmp;
					}
				}

				if (order2.mProjectNr.contains("("))
				{
					String tmp = order2.mProjectNr.substring(0, order2.mProjectNr.indexOf("(")).trim();
					if (tmp.length() > 0)
					{
						projectNumberString2 = tmp;
					}
				}

				String customerName1 = order1.mCustomer;
				String customerName2 = order2.mCustomer;

				// Dates default to the current time, which only matters for non-date sort types
				// where they are not used.
				Date delivery1 = new Date();
				Date delivery2 = new Date();

				try
				{
					// Empty delivery dates get a far-future date when ascending and a far-past
					// date when descending, so orders without a date sort last in both directions;
					// a parse error keeps the current-time default.
					if (!order1.mDeliveryDate.equals(""))
					{
						delivery1 = DateUtil.parseDateStringToDate(OrdersActivity.this, order1.mDeliveryDate);
					} else if (sortingType == SORT_DELIVERY_DATE_ASC)
					{
						delivery1 = DateUtil.parseDateStringToDate(OrdersActivity.this, "2199-12-31");
					} else if (sortingType == SORT_DELIVERY_DATE_DES)
					{
						delivery1 = DateUtil.parseDateStringToDate(OrdersActivity.this, "1900-01-01");
					}
					if (!order2.mDeliveryDate.equals(""))
					{
						delivery2 = DateUtil.parseDateStringToDate(OrdersActivity.this, order2.mDeliveryDate);
					} else if (sortingType == SORT_DELIVERY_DATE_ASC)
					{
						delivery2 = DateUtil.parseDateStringToDate(OrdersActivity.this, "2199-12-31");
					} else if (sortingType == SORT_DELIVERY_DATE_DES)
					{
						delivery2 = DateUtil.parseDateStringToDate(OrdersActivity.this, "1900-01-01");
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				// SECONDARY strength makes customer name comparison ignore case but still
				// distinguish accented letters, using the device locale.
				Collator comparator = Collator.getInstance(getResources().getConfiguration().locale);
				comparator.setStrength(Collator.SECONDARY);

				NaturalOrderComparator naturalComparator = new NaturalOrderComparator();

				try
				{
					// Descending orders swap the arguments rather than negating the result.
					switch (sortingType)
					{
						case SORT_ORD_NO_ASC:
                            result = naturalComparator.compare(orderNumberString1, orderNumberString2);
							break;
						case SORT_ORD_NO_DES:
                            result = naturalComparator.compare(orderNumberString2, orderNumberString1);
							break;
                        case SORT_PROJECT_NR_ASC:
                            result = naturalComparator.compare(projectNumberString1, projectNumberString2);
                            break;
                        case SORT_PROJECT_NR_DESC:
                            result = naturalComparator.compare(projectNumberString2, projectNumberString1);
                            break;
						case SORT_CUSTOMER_ASC:
							result = comparator.compare(customerName1, customerName2);
							break;
						case SORT_CUSTOME_DES:
							result = comparator.compare(customerName2, customerName1);
							break;
						case SORT_DELIVERY_DATE_ASC:
							result = delivery1.compareTo(delivery2);
							break;
						case SORT_DELIVERY_DATE_DES:
							result = delivery2.compareTo(delivery1);
							break;
					}
				} catch (Exception e)
				{
					// Any exception during a comparison makes the pair compare as equal.
					result = 0;
				}

				return result;
			}
		});

		mFilteredAndSortedOrders = clonedOrders;
        mAdapter.notifyDataSetChanged();
	}

	/**
	 * Handles the three toolbar ids assigned in onPostExecute.
	 */
	private class ToolBarMenuListener implements OnToolbarMenuItemClickListener
	{
		@Override
		public void onToolbarMenuItemClick(ToolbarMenuItem item)
		{
			if (item.getItemId() == TOOLBARMENUITEM_ACTMENU)
			{
				toggleActMenu();
			} else if (item.getItemId() == TOOLBARMENUITEM_CREATE_ORDER)
			{
				Intent i = new Intent(getChildContext(), CreateOrderActivity.class);
				startActivity(i);
			} else if (item.getItemId() == TOOLBARMENUITEM_LIST_OPTIONS)
			{
				// Five choices; the chosen one is identified below by comparing its text with the
				// same string resources, so Cancel matches no branch and changes nothing.
				final CharSequence[] items = {getString(R.string.expanders_setting_popup_expand_all), getString(R.string.expanders_setting_popup_collapse_all), getString(R.string.expanders_setting_popup_expand_all_always), getString(R.string.expanders_setting_popup_collapse_all_always), getString(R.string.generic_cancel)};

				AlertDialog.Builder builder = new AlertDialog.Builder((OrdersActivity.this));
				builder.setTitle(getString(R.string.expanders_setting_popup_title));
				builder.setItems(items, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int item)
					{
						if (mFilteredAndSortedOrders == null)
						{
							return;
						}

						if (mExpandedOrderIds == null)
						{
							mExpandedOrderIds = new ArrayList<Integer>();
						}

						if (items[item].equals(getString(R.string.expanders_setting_popup_expand_all)))
						{
							// Expand all
							mExpandedOrderIds.clear();
							// Expand all covers only the rows currently shown after filtering.
							for (OrderEdit o : mFilteredAndSortedOrders)
							{
								mExpandedOrderIds.add(o.mOrderId);
							}
							mAdapter.notifyDataSetChanged();
						} else if (items[item].equals(getString(R.string.expanders_setting_popup_collapse_all)))
						{
							// Collapse all
							mExpandedOrderIds.clear();
							mAdapter.notifyDataSetChanged();
						} else if (items[item].equals(getString(R.string.expanders_setting_popup_expand_all_always)))
						{
							// Expand all always
							mExpandedOrderIds.clear();
							for (OrderEdit o : mFilteredAndSortedOrders)
							{
								mExpandedOrderIds.add(o.mOrderId);
							}
							mAdapter.notifyDataSetChanged();
							// The "always" variants also persist the choice, which onPostExecute
							// reads to expand every row after each fetch.
							SharedPrefsUtil.setOrdersExpandRows(OrdersActivity.this, true);
						} else if (items[item].equals(getString(R.string.expanders_setting_popup_collapse_all_always)))
						{
							// Collapse all always
							mExpandedOrderIds.clear();
							mAdapter.notifyDataSetChanged();
							SharedPrefsUtil.setOrdersExpandRows(OrdersActivity.this, false);
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * Fetches the order grid off the main thread with a progress dialog; executeWithFreshToken
	 * starts it.
	 */
	private class doGetOrdersGrid extends AsyncTaskWithFreshToken<String, Void, NetComResponse>
	{
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute()
		{
			// Create the loader
			mProgress = Utility.createProgressDialog(OrdersActivity.this, getString(R.string.orders_fetchingorders), true,
					true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(String... wm)
		{
			NetComResponse ret = null;

			// Check if we need to get the order grid field settings
			boolean openSession = false;
			// Grid field settings are cached in Data after the first success and fetched only
			// while missing.
			if (Data.getInstance().mOrderGridFieldSettings == null)
			{
				NetCom com = new NetCom(OrdersActivity.this);
				NetComResponse ret2 = com.getOrderGridFieldSettings(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId,
						Data.getInstance().mUser.mCompanyId);

				// A session timeout here is remembered so the caller can be sent to login instead
				// of seeing a generic failure.
				if (ret2.mResponse == NetComResponse.NetComEnum.SUCCESS)
				{
					Data.getInstance().mOrderGridFieldSettings = (OrderGridFieldSettings) ret2.mResponseObject;
				} else if (ret2.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
				{
					openSession = true;
				}
			}

			if (Data.getInstance().mOrderGridFieldSettings != null)
			{
				NetCom com = new NetCom(OrdersActivity.this);
				// The first argument is true only when the ready switch is offered and its stored
				// value is off; the second passes the stored show-my-orders choice.
				ret = com.getOrdersGrid(!shouldShowMarkedDoneSwitch() || SharedPrefsUtil.getOrdersListShowMarkedReady(OrdersActivity.this) ? false : true, SharedPrefsUtil.getOrdersListShowMyOrders(OrdersActivity.this));
			} else
			{
				// Without grid settings the order list is not requested; the response is
				// SESSION_OUT or FAILURE depending on the settings call.
				if (openSession)
				{
					ret = new NetComResponse();
					ret.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				} else
				{
					ret = new NetComResponse();
					ret.mResponse = NetComResponse.NetComEnum.FAILURE;
				}
			}

			return ret;
		}

		@Override
		protected void onPostExecute(NetComResponse ret)
		{
			// A destroyed activity returns before touching any view, including the progress
			// dialog.
			if (mDestroyed)
			{
				return;
			}
			// Hide the loader
			mProgress.dismiss();

			// Remove listener before the content gets populated so that the onCheckedChanged method will not be invoked as soon as
			// mShowMarkedReadySwitch.setChecked calls the listener otherwise
			mShowMarkedReadySwitch.setOnCheckedChangeListener(null);

			// Toolbar and switch are rebuilt only when grid settings are available; the plus
			// button is offered only when the action menu, which holds create-new, is not.
			if (Data.getInstance().mOrderGridFieldSettings != null)
			{
				ArrayList<ToolbarMenuItem> toolbarItems = new ArrayList<>();
				toolbarItems.add(new ToolbarMenuItem(TOOLBARMENUITEM_LIST_OPTIONS, R.drawable.chevron_double_down_white));

				if (Data.getInstance().mOrderGridFieldSettings.mShowMyOrders)
				{
					toolbarItems.add(new ToolbarMenuItem(TOOLBARMENUITEM_ACTMENU, R.drawable.menu_open_dots));
				} else
				{
					toolbarItems.add(new ToolbarMenuItem(TOOLBARMENUITEM_CREATE_ORDER, R.drawable.btn_plus_white));
				}

				setToolbarMenuItems(toolbarItems);

				mShowMarkedReadySwitchRoot.setVisibility((shouldShowMarkedDoneSwitch()) ? View.VISIBLE : View.GONE);
				mShowMarkedReadySwitch.setChecked(SharedPrefsUtil.getOrdersListShowMarkedReady(OrdersActivity.this));
				// The listener is attached after setChecked, so restoring the stored state does
				// not itself trigger a refetch.
				mShowMarkedReadySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton button, boolean newValue)
					{
						SharedPrefsUtil.setOrdersListShowMarkedReady(OrdersActivity.this, newValue);

						// Fetch new data from the server
						(new doGetOrdersGrid()).executeWithFreshToken(OrdersActivity.this);
					}
				});
			}

			if (ret.mResponse == NetComResponse.NetComEnum.SUCCESS)
			{
				// Success
				mFilteredAndSortedOrders.removeAllElements();
				mOrders.removeAllElements();

				// Three clones of the response make mOrders, the filtered list and the unsorted
				// list independent, so later clears or sorts of one leave the others intact.
				Vector<OrderEdit> orders = (Vector<OrderEdit>) ret.mResponseObject;
				mOrders = (Vector<OrderEdit>) orders.clone();
				mFilteredAndSortedOrders = (Vector<OrderEdit>) orders.clone();
				mOrdersWithoutSorting = (Vector<OrderEdit>) orders.clone();

				// Make sure the favourites list only contains orders that are among the fetched orders, and store the updated list
				String favouritesPrefsName = getFavouritesSharedPrefsName();
				try
				{
					// Drops favourites whose order no longer appears in the fetch; after a removal
					// i is decremented so the element shifted into slot i is checked:
					// ["3","9","4"] with fetched ids 3 and 4 removes "9" and then checks "4".
					for (int i = 0; i < favourites.size(); i++)
					{
						boolean foundFavourite = false;
						String currFav = favourites.get(i);

						for (OrderEdit o : mOrders)
						{
							if ((String.valueOf(o.mOrderId)).equals(currFav))
							{
								foundFavourite = true;
								break;
							}
						}

						if (!foundFavourite)
						{
							// The favourite does not exist in the fetched orders, remove it from the favourites list
							favourites.remove(i);
							i--;
						}
					}

					if (!TextUtils.isEmpty(favouritesPrefsName))
					{
						SharedPreferences sharedPref = getSharedPreferences("OrderDetailsFavourites", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString(favouritesPrefsName, getCommaSeparatedFavourites());
						editor.commit();
					}

				} catch (Exception e)
				{
					// Empty the stored list of favourite orders if the above failed
					Log.e("OrdersActivity", "Exception clearing out favourite orders");

					// If pruning throws, the stored favourites are reset to an empty string, while
					// the in-memory list is left as it was.
					if (!TextUtils.isEmpty(favouritesPrefsName))
					{
						try
						{
                            SharedPreferences sharedPref = getSharedPreferences("OrderDetailsFavourites", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putString(favouritesPrefsName, "");
							editor.commit();
						} catch (Exception e2)
						{
							Log.e("OrdersActivity", "Exception cleaning favourites list after exception");
						}
					}
				}

				// Re-applies the current search text and sort to the new data rather than showing
				// the raw fetch.
				applyFilterAndSorting(false);

				// With the "expand always" preference every displayed order is expanded after each
				// fetch, replacing any manual expansion.
				if (SharedPrefsUtil.getOrdersExpandRows(OrdersActivity.this))
				{
					if (mExpandedOrderIds == null)
					{
						mExpandedOrderIds = new ArrayList<Integer>();
					}
					mExpandedOrderIds.clear();
					for (OrderEdit o : mFilteredAndSortedOrders)
					{
						mExpandedOrderIds.add(o.mOrderId);
					}
					mAdapter.notifyDataSetChanged();
				}

			} else if (ret.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)
			{
				Toast.makeText(getChildContext(), R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (ret.mResponse == NetComResponse.NetComEnum.SESSION_OUT)
			{
				Utility.openLoginSelection(OrdersActivity.this);
			} else
			{
				// For other failures the server's response text is shown when present, otherwise a
				// generic failure message.
				if (!ret.mResponseText.equals(""))
				{
					Toast.makeText(getChildContext(), ret.mResponseText, Toast.LENGTH_LONG).show();
				} else
				{
					Toast.makeText(getChildContext(), R.string.orders_fetchingordersfailed, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
