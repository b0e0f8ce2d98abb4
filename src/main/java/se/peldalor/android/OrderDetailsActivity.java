/*
 * Shows one order as a header of order fields and work description above an expandable list of up
 * to six groups: time rows, order rows, expenses, checklists, images and planning. onResume calls
 * getOrderEdit, which fetches missing settings first and then the order. Each group's rows are
 * fetched by their own AsyncTaskWithFreshToken when the group is expanded while empty, or after a
 * reload, and most fetch tasks then start the next expanded group that is still empty. All results
 * land in the shared mOrder, which ExpandableListAdapter draws. ModeEnum turns the list into
 * checkbox selection, and the bottom button then deletes, marks done, copies, moves or redates the
 * checked rows.
 */
package se.peldalor.android;

import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import java.util.Vector;
import se.peldalor.android.objects.OrderEdit;
import se.peldalor.android.objects.OrderEditFieldSettings;
import se.peldalor.android.objects.OrderRow;
import se.peldalor.android.objects.ProjectUseExtendedTimeRegistrationSetting;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.TimeRow;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.objects.CopyMoveOrderRow;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import java.util.HashMap;
import se.peldalor.android.objects.ChecklistRow;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.ExpenseRow;
import se.peldalor.android.objects.OrderImage;
import se.peldalor.android.objects.PlanningRow;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.utils.FilesUtil;
import android.content.ClipData;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import androidx.core.content.FileProvider;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import se.peldalor.android.objects.ActMenuItem;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import se.peldalor.android.v4_widgets.v4_Search;
import se.peldalor.android.v4_widgets.v4_Sorting;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.ActMenuItem.ActMenuType;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.BaseAdapter;
import se.peldalor.android.objects.OrderUser;
import java.io.InputStream;
import java.net.URL;

/**
 * Implements ActMenuInterface so choices from ActionsMenuView and taps on the group add buttons
 * both end in actMenuItemClicked. Relies on inherited members such as mDestroyed,
 * setToolbarMenuItems, goToFlutterRoute and the permission helpers used below.
 */
public class OrderDetailsActivity extends GarleLiaActivity implements ActionsMenuView.ActMenuInterface {

	/**
	 * Holds the order's groups and rows; mListHeader sits above them as a header view, and
	 * ExpandableListAdapter supplies groups and children.
	 */
	private ExpandableListView	mCustomList;
	private BaseTextView		mTxtTitle;
	private LinearLayout		mLayoutRoot;

	/**
	 * Header row that cannot be selected, holding the order fields, the show more toggle, the work
	 * description preview and the task description and advice links; it scrolls with the list.
	 */
	private	ViewGroup mListHeader;
	
	/**
	 * Fetched only for non-professional users and null until getExtendedTimeRegistrationSetting
	 * succeeds. It gates the change-date menu entry and, when extended registration is off, locks
	 * the time blocks of a closed order.
	 */
	private ProjectUseExtendedTimeRegistrationSetting mExtendedTimeRegistrationSetting;
	
	/**
	 * Full-screen work description editor: mWorkDescFull replaces mLayoutRoot while open, and this
	 * button sends mWorkDescFullText through doSaveWorkDesc.
	 */
	private v4_ActionButton	mSaveWorkDescBtn;
	private BaseTextView mWorkDesc;
	private LinearLayout mWorkDescLayout;
	/**
	 * Shown only when the loaded order has mIsLiber set; its task description and advice entries
	 * show only when their HTML is non-empty.
	 */
	private LinearLayout mLibreHeader;
	private LinearLayout mWorkDescFull;

	private BaseTextView mTaskDesc;
	private BaseTextView mProAdvice;
	/**
	 * Bottom bar with mDelete and mDeleteCancel, visible in every mode except VIEW; mDelete's
	 * label and action follow mModeCurrent.
	 */
	private LinearLayout mDeleteButtons;
	private v4_UserInput mWorkDescFullText;
	private v4_ActionButton mDelete;
	private v4_ActionButton mDeleteCancel;
	private ActionsMenuView mActionsMenuView;

	private BaseExpandableListAdapter mAdapter;
	/**
	 * The order on screen. doGetOrderEdit replaces the whole object and the per-group fetch tasks
	 * fill its row lists, so after a reload the rows shown are those of the new object until the
	 * fetches fill them.
	 */
	private OrderEdit mOrder;
	/**
	 * Order rows exactly as fetched; mOrder.mOrderRows is derived from it by filterOrderRows and
	 * sortOrderRows, so filtering never loses rows.
	 */
	private Vector<OrderRow> mOrderRowsOrg;
	/**
	 * Case-insensitive substring filter for order rows; empty shows every row.
	 */
	private String mOrderRowsFilterString;
	/**
	 * Decides whether onResume reloads the order. onActivityResult sets it false so the resume
	 * that follows a picked image skips the reload; onResume then sets it true again, so later
	 * resumes reload.
	 */
	private boolean mUpdateOrder;
	/**
	 * Starts from the OrderId extra, or -1, and is overwritten with the id of each loaded order.
	 */
	private int mOrderId;
	private boolean mHeaderShowMore;
	
	private LinearLayout mHeaderRoot;
	private LinearLayout mHeaderMoreRoot;
	private LinearLayout mHeaderOrderNrRoot;
	private LinearLayout mHeaderOrderTypeRoot;
	private LinearLayout mHeaderInvoiceLabelRoot;
	private LinearLayout mHeaderVatTypeRoot;
	private LinearLayout mHeaderYourReferenceRoot;
	private LinearLayout mHeaderCustomerRoot;
	private LinearLayout mHeaderDeliveryDateRoot;
	private LinearLayout mHeaderDeliveryAddressRoot;
	private LinearLayout mHeaderProjectNrRoot;
	private LinearLayout mHeaderBillingAddressRoot;
	private LinearLayout mHeaderInternalTextRoot;
	
	private BaseTextView mHeaderOrderNrTxt;
	private BaseTextView mHeaderOrderTypeTxt;
	private BaseTextView mHeaderInvoiceLabelTxt;
	private BaseTextView mHeaderVatTypeTxt;
	private BaseTextView mHeaderYourReferenceTxt;
	private BaseTextView mHeaderCustomerTxt;
	private BaseTextView mHeaderDeliveryDateTxt;
	private BaseTextView mHeaderDeliveryAddressTxt;
	private BaseTextView mHeaderProjectNrTxt;
	private BaseTextView mHeaderBillingAddressTxt;
	private BaseTextView mHeaderInternalTextTxt;
	private BaseTextView mHeaderShowMoreTxt;

	/**
	 * Cleared when back leaves the screen; DownloadImage checks it before redrawing the list.
	 */
	private boolean mStillOnActivity;
	private boolean mFromSchedule;
	/**
	 * null until doGetOrderEditFieldSettings succeeds; updateHeader does nothing while it is null,
	 * and getOrderEdit loads it before the order.
	 */
	private OrderEditFieldSettings mOrderEditFieldSettings;

	/**
	 * VIEW is normal browsing. Every other mode shows checkboxes on eligible rows and the bottom
	 * bar, whose button then acts on the checked rows.
	 */
	public enum ModeEnum {
		DELETE, VIEW, MARK_ORDER_ROWS_DONE, COPY_ORDER_ROWS, MOVE_ORDER_ROWS, CHANGE_DATE_TIMEROW
	}

	/**
	 * Kept so setMode can skip the adapter refresh when the mode does not change.
	 */
	private ModeEnum mModeCurrent;
	private ModeEnum mModePrevious;

	/**
	 * Row objects of any kind checked in DELETE mode, matched by Vector.contains; doDelete works
	 * through it from index 0.
	 */
	private Vector<Object> mDeleteMarked;
	/**
	 * Rows deleted during one doDelete run; used to drop them from mOrder's lists and cleared in
	 * onPostExecute.
	 */
	private Vector<Object> mDeleteDeleted;

	/**
	 * Image ids whose thumbnail download has started, so DownloadImage fetches each id once;
	 * cleared before each reload so thumbnails are fetched again.
	 */
	private Vector<String> mDownloadingImages;
	/**
	 * Order rows checked in the mark-done, copy and move modes; setMode clears it on entering one
	 * of those modes.
	 */
	private Vector<Object> mOrderRowsChecked;
	/**
	 * Time rows checked in CHANGE_DATE_TIMEROW mode; MoveSelectedProjectTimeBlockToDate empties it
	 * as it moves each row.
	 */
	private Vector<TimeRow> mTimeRowsChecked;

	/**
	 * Last touch-down and move coordinates, shared by the swipe listeners of every order row view.
	 */
	private float downX, downY, upX, upY;

	private static final int MIN_DISTANCE = 50;

	/**
	 * Passed to getOrderRows; toggled from the actions menu and from the switch in the order row
	 * header, each of which reloads the order.
	 */
	private boolean mShowAllOrderRows;

	final private int TOOLBARMENUITEM_ACTMENU = 1;
	
	/**
	 * Swipe state, -1 meaning none. previousRowPosition and currentRowPosition index
	 * mOrder.mOrderRows, the child position minus one, while openRowPosition holds the child
	 * position itself. previousRowPosition is the row whose buttons were opened,
	 * currentRowPosition a row swiped while another was open.
	 */
	public int previousRowPosition = -1;
    public int openRowPosition = -1;
    public int currentRowPosition = -1;
    /**
     * Set after a reload or by forceCloseSwipeViewIfExpanded; getChildView then closes the open
     * row once and clears it.
     */
    public boolean isListRefreshed = false;
    /**
     * Set by the swipe Remove button so the single delete in doDelete leaves mDeleteMarked
     * untouched; doDelete resets it after a successful delete.
     */
    private boolean mRemoveOrderItem = false;
    /**
     * Set by the swipe mark-done button; setOrderRowsAsReady then sends only
     * mClearlyMarkOrderRowId instead of the checked rows, and clears the flag afterwards.
     */
    private boolean mClearlyMark = false;
    private int mClearlyMarkOrderRowId = 0;


	/**
	 * True while either swipe animation runs; row clicks, swipes and closes are ignored meanwhile.
	 */
	private boolean isAnimatingRightSwipeButtons = false;
	
	
	// Sorting
	private final int SORT_PRODUCT_DEFAULT = 0;
	/**
	 * These values match the ids of the v4_Sorting items and the literal cases in sortOrderRows;
	 * type 0 keeps the fetched order.
	 */
	private final int SORT_PRODUCT_NO_ACS = 1;
	private final int SORT_PRODUCT_NO_DESC = 2;
	private final int SORT_PRODUCT_NAME_ASC = 3;
	private final int SORT_PRODUCT_NAME_DESC = 4;
	private final int SORT_ORDER_ROW_ID_ASC = 5;
	private final int SORT_ORDER_ROW_ID_DESC = 6;
	/**
	 * Clamped to 0..6 in getChildView before the sorting control is set up.
	 */
	private int mCurrentProductSortType;
	
	
	/**
	 * Whether this user has marked the order done: 2 in mUserReadyState on load, or 1 returned by
	 * toggleOrderWorkerDone. It picks the thumbs up or thumbs down menu entry.
	 */
	private boolean isReady = false;
	
	/**
	 * Set by the FilesUtil listener when a document was opened in another app; the next onResume
	 * removes the temporary files.
	 */
	private boolean openedFileExternally = false;
	
	/**
	 * Group positions assigned by getGroupCount in the fixed order times, articles, expense,
	 * checklists, images, planning, counting only shown groups; -1 marks a hidden group. They are
	 * rewritten on every getGroupCount call.
	 */
	private int groupPosTimes = -1;
	private int groupPosArticles = -1;
	private int groupPosChecklists = -1;
	private int groupPosImages = -1;
	private int groupPosPlanning = -1;
	private int groupPosExpense = -1;
	
	/**
	 * Set when a row of that group is opened for editing; the next fetch of the group clears it
	 * and sets scrollToSelectedPos.
	 */
	private boolean openedOrderRow = false;
	private boolean openedTimeRow = false;
	private boolean openedChecklistRow = false;
	private boolean openedImageRow = false;
	private boolean openedPlanningRow = false;
	private boolean openedExpenseRow = false;
	
	/**
	 * Asks for a one-time jump to selectedGroup and selectedChild, the row last opened in
	 * editItem; the DataSetObserver in onCreate performs it and resets all three.
	 */
	private boolean scrollToSelectedPos = false;
    private int selectedGroup = -1;
    private int selectedChild = -1;


	/**
	 * Only picks the progress and result texts; whether doDelete removes one row or all marked
	 * rows depends on whether a row is passed to it.
	 */
	private enum DeleteEnum {
		MULTIPLE,
		SINGLE
	}

	/**
	 * Sets up views and listeners only; the first order load comes from onResume. mOrder and the
	 * selection vectors are created before setAdapter, because the adapter reads mOrder once
	 * attached, and the header view is added before the adapter is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.orderdetails);

		String title = getString(R.string.orderdetails_title);
		setChildContext(this);
		setContentLayout((ViewGroup) findViewById(R.id.content_root));
		setToolbarTitle(title);

		ArrayList<ToolbarMenuItem> menuItems = new ArrayList<>();
		ToolbarMenuItem item;
		// Item id 1 is the only toolbar item; ToolBarMenuListener answers id 1 by opening or
		// closing the actions menu.
		item = new ToolbarMenuItem(1,R.drawable.menu_open_dots);
		menuItems.add(item);
		setToolbarMenuItems(menuItems);

		setOnToolbarMenuItemClickListener(new ToolBarMenuListener());
		mActionsMenuView = (ActionsMenuView) findViewById(R.id.actionsmenuview);
		mActionsMenuView.setActMenuInterface(this);

		mStillOnActivity = true;

		// 0 is the default sort, where the comparator returns 0 and the stable Collections.sort
		// keeps the fetched order.
		mCurrentProductSortType = 0;
		
		final Bundle extras = getIntent().getExtras();
		
		mAdapter = new ExpandableListAdapter(this);
		mCustomList = (ExpandableListView) this.findViewById(R.id.customlist);
		mDelete = (v4_ActionButton) this.findViewById(R.id.delete);
		mDeleteButtons = (LinearLayout) this.findViewById(R.id.deletebuttons);
		mDeleteCancel = (v4_ActionButton) this.findViewById(R.id.deletecancel);
		mDeleteDeleted = new Vector<Object>();
		mDeleteMarked = new Vector<Object>();
		mOrderRowsChecked = new Vector<Object>();
		mTimeRowsChecked = new Vector<TimeRow>();
		mOrderRowsOrg = new Vector<OrderRow>();
		mOrderRowsFilterString = "";
		mModeCurrent = ModeEnum.VIEW;
		// Starts as an empty OrderEdit so the adapter and listeners have an object to read before
		// doGetOrderEdit replaces it.
		mOrder = new OrderEdit();
		// Both settings start null; getOrderEdit treats null as not loaded and fetches them before
		// the order.
		mOrderEditFieldSettings = null;
		mExtendedTimeRegistrationSetting = null;
		mWorkDescFull = (LinearLayout) this.findViewById(R.id.orderdetails_workdesc_root);
        mWorkDescFullText = (v4_UserInput) this.findViewById(R.id.orderdetails_workdesc_fulltext);

		// Each extra is read only when the Bundle exists and holds the key; a missing OrderId
		// gives -1.
		mOrderId = extras != null && extras.containsKey("OrderId") ? extras.getInt("OrderId") : -1;
		// When true, every onResume reloads regardless of mUpdateOrder.
		mFromSchedule = extras != null && extras.containsKey("FromSchedule") ? extras.getBoolean("FromSchedule") : false;
		mDownloadingImages = new Vector<String>();
		
		mShowAllOrderRows = false;
		
		mLayoutRoot = (LinearLayout)findViewById(R.id.orderdetails_root);
		mTxtTitle = (BaseTextView)findViewById(R.id.orderdetails_workdesc_title);
		mSaveWorkDescBtn = (v4_ActionButton)findViewById(R.id.orderdetails_workdesc_save);

        // Inflated with the list as parent for layout params but not attached; addHeaderView then
        // puts it above the groups as a row that cannot be selected.
        mListHeader = (ViewGroup)getLayoutInflater().inflate(R.layout.orderdetails_list_header, mCustomList ,false);

		mCustomList.addHeaderView(mListHeader,null,false);

		mWorkDescLayout = (LinearLayout)mListHeader.findViewById(R.id.orderdetails_header_workdesc);
		mWorkDesc = (BaseTextView)mListHeader.findViewById(R.id.orderdetails_header_workdesc_text);
		mLibreHeader = (LinearLayout)mListHeader.findViewById(R.id.orderdetails_header_liber);
		mTaskDesc = (BaseTextView)mListHeader.findViewById(R.id.orderdetails_header_workdesc_taskdesc);
		mProAdvice = (BaseTextView)mListHeader.findViewById(R.id.orderdetails_header_workdesc_proadvice);
		mHeaderRoot = (LinearLayout)mListHeader.findViewById(R.id.orderdetails_header_root);
		mHeaderShowMoreTxt = (BaseTextView)mListHeader.findViewById(R.id.orderdetails_header_show_more_txt);
		mHeaderMoreRoot = (LinearLayout)mListHeader.findViewById(R.id.orderdetails_header_more_root);
		mHeaderOrderNrRoot = (LinearLayout)mListHeader.findViewById(R.id.orderdetails_header_order_nr_root);
		mHeaderOrderNrTxt = (BaseTextView)mListHeader.findViewById(R.id.orderdetails_header_order_nr_txt);
		mHeaderProjectNrRoot = (LinearLayout)mListHeader.findViewById(R.id.orderdetails_header_order_project_nr_root);
		mHeaderProjectNrTxt = (BaseTextView)mListHeader.findViewById(R.id.orderdetails_header_order_project_nr_txt);
		mHeaderCustomerRoot = (LinearLayout)mListHeader.findViewById(R.id.orderdetails_header_order_customer_root);
		mHeaderCustomerTxt = (BaseTextView)mListHeader.findViewById(R.id.orderdetails_header_order_customer_txt);
		mHeaderDeliveryAddressRoot = (LinearLayout)mListHeader.findViewById(R.id.orderdetails_header_order_delivery_address_root);
		mHeaderDeliveryAddressTxt = (BaseTextView)mListHeader.findViewById(R.id.orderdetails_header_order_delivery_address_txt);
		mHeaderDeliveryDateRoot = (LinearLayout)mListHeader.findViewById(R.id.orderdetails_header_order_delivery_date_root);
		mHeaderDeliveryDateTxt = (BaseTextView)mListHeader.findViewById(R.id.orderdetails_header_order_delivery_date_txt);
		mHeaderVatTypeRoot = (LinearLayout)mListHeader.findViewById(R.id.orderdetails_header_order_vat_type_root);
		mHeaderVatTypeTxt = (BaseTextView)mListHeader.findViewById(R.id.orderdetails_header_order_vat_type_txt);
		mHeaderOrderTypeRoot = (LinearLayout)mListHeader.findViewById(R.id.orderdetails_header_order_order_type_root);
		mHeaderOrderTypeTxt = (BaseTextView)mListHeader.findViewById(R.id.orderdetails_header_order_order_type_txt);
		mHeaderYourReferenceRoot = (LinearLayout)mListHeader.findViewById(R.id.orderdetails_header_order_your_reference_root);
		mHeaderYourReferenceTxt = (BaseTextView)mListHeader.findViewById(R.id.orderdetails_header_order_your_reference_txt);
		mHeaderBillingAddressRoot = (LinearLayout)mListHeader.findViewById(R.id.orderdetails_header_order_billing_address_root);
		mHeaderBillingAddressTxt = (BaseTextView)mListHeader.findViewById(R.id.orderdetails_header_order_billing_address_txt);
		mHeaderInternalTextRoot = (LinearLayout)mListHeader.findViewById(R.id.orderdetails_header_order_internal_text_root);
		mHeaderInternalTextTxt = (BaseTextView)mListHeader.findViewById(R.id.orderdetails_header_order_internal_text_txt);
		mHeaderInvoiceLabelRoot = (LinearLayout)mListHeader.findViewById(R.id.orderdetails_header_order_invoice_label_root);
		mHeaderInvoiceLabelTxt = (BaseTextView)mListHeader.findViewById(R.id.orderdetails_header_order_invoice_label_txt);
		mHeaderShowMore = false;

		mHeaderShowMoreTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerToggleShowMore();
            }
        });
		// Hands the delivery address to Utility.openAddressInMaps; nothing happens while mOrder is
		// null.
		mHeaderDeliveryAddressTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOrder != null) {
					Utility.openAddressInMaps(OrderDetailsActivity.this, mOrder.mDeliveryAddress);
				}
			}
		});

		// Runs after every notifyDataSetChanged. A fetch task that found its opened row flag sets
		// scrollToSelectedPos, so the list jumps once to the row edited last, without expanding
		// its group, and the request is reset.
		mAdapter.registerDataSetObserver(new DataSetObserver(){
			@Override
			public void onChanged() {
				super.onChanged();
				if ( scrollToSelectedPos && (selectedGroup != -1) && (selectedChild != -1 )) {
					scrollToSelectedPos = false;
					mCustomList.setSelectedChild(selectedGroup, selectedChild, false);
					selectedChild = -1;
					selectedGroup = -1;
				}
			}
		});
		// Both links open WebViewHtmlActivity with a localized header and the raw HTML held by the
		// loaded order.
		mTaskDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailsActivity.this, WebViewHtmlActivity.class);
				intent.putExtra("Header",getString(R.string.orderdetails_header_taskdesc));
				intent.putExtra("Html",mOrder.mTaskDesc);
				startActivity(intent);
			}
		});
		mProAdvice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailsActivity.this, WebViewHtmlActivity.class);
				intent.putExtra("Header",getString(R.string.orderdetails_header_proadvice));
				intent.putExtra("Html",mOrder.mProAdvice);
				startActivity(intent);
			}
		});

		
		// Either origin makes the first onResume load the order; otherwise that first onResume
		// only sets mUpdateOrder, and loading starts at the next resume, or at once when
		// mFromSchedule is set.
		boolean fromOrdersActivity = extras != null && extras.containsKey("FromOrdersActivity") ? extras.getBoolean("FromOrdersActivity") : false;
		boolean fromWeekTime = extras != null && extras.containsKey("FromWeekTime") ? extras.getBoolean("FromWeekTime") : false;
		// The flags are reset in the activity's Intent, so later reads of getIntent() in this
		// activity see false.
		getIntent().putExtra("FromOrdersActivity", false);
		getIntent().putExtra("FromWeekTime", false);
		if (fromOrdersActivity || fromWeekTime) {
			mUpdateOrder = true;
		}
		else {
			mUpdateOrder = false;
		}

		// Moves the expand arrow near the right edge. With widthPixels 1080 and density 2 the
		// bounds are 1080 - 100 = 980 and 1080 - 20 = 1060.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final int width = metrics.widthPixels;
		mCustomList.setIndicatorBoundsRelative(width - GetDipsFromPixel(50), width - GetDipsFromPixel(10));

		mCustomList.setAdapter(mAdapter);
		// mModeCurrent is already VIEW, so setMode only hides the bottom bar and skips the adapter
		// refresh.
		setMode(ModeEnum.VIEW);

		// Lazy loading: a group's rows are fetched only when it is expanded with an empty list, so
		// a group whose fetch returned nothing is fetched again on every expand. Professional
		// users get time rows from getTimeRows, others from project time blocks.
		mCustomList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition == groupPosTimes) {
                    if (mOrder.mTimeRows.size() == 0) {
                        if (Utility.getIsProfessional(OrderDetailsActivity.this)) {
                            new doGetTimeRows().executeWithFreshToken(getApplicationContext(), mOrderId);
                        } else {
                            new doGetProjectTimeBlocksForOrder().executeWithFreshToken(getApplicationContext(), mOrderId);
                        }
                    }
                } else if (groupPosition == groupPosArticles) {
					if (mOrder.mOrderRows.size() == 0) {
						new doGetOrderRows().executeWithFreshToken(getApplicationContext(), mOrderId);
					}
				} else if (groupPosition == groupPosExpense) {
					if (mOrder.mExpenseRows.size() == 0) {
						new doGetExpensesForOrder().executeWithFreshToken(getApplicationContext(), mOrderId);
					}
				} else if (groupPosition == groupPosChecklists) {
					if (mOrder.mChecklistRows.size() == 0) {
						new doGetChecklistRows().executeWithFreshToken(getApplicationContext(), mOrderId);
					}
				} else if (groupPosition == groupPosImages) {
					if (mOrder.mOrderImages.size() == 0) {
						new doGetOrderThumbNails().executeWithFreshToken(getApplicationContext(), mOrderId);
					}
				} else if (groupPosition == groupPosPlanning) {
					if (mOrder.mPlanningRow.size() == 0) {
						new doGetPlanningData().executeWithFreshToken(getApplicationContext(), mOrderId);
					}
				}
			}
		});

        // One button with a meaning per mode, read from mModeCurrent. Inside the lambda this is
        // the activity, so the dialog builder and Toast take it directly.
        mDelete.setListener(() -> {
			if (mModeCurrent == ModeEnum.DELETE) {
				// Multiple delete needs confirmation; with nothing marked only a toast appears and
				// the mode stays DELETE.
				if (mDeleteMarked.size() > 0) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
					dialogBuilder.setCancelable(false);
					dialogBuilder.setMessage(getString(R.string.orderdetails_deletemulticonfirm));
					dialogBuilder.setNegativeButton(getString(R.string.generic_no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					dialogBuilder.setPositiveButton(getString(R.string.generic_yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The MULTIPLE run gets only the order id, so doDelete works through
							// mDeleteMarked.
							doDelete m = new doDelete(DeleteEnum.MULTIPLE);
							m.executeWithFreshToken(getApplicationContext(), mOrderId);
						}
					});
					dialogBuilder.setTitle(getString(R.string.orderdetails_delete));
					dialogBuilder.create().show();
				} else {
					Toast.makeText(this, R.string.orderdetails_deletenothing, Toast.LENGTH_LONG).show();
				}
			} else if (mModeCurrent == ModeEnum.MARK_ORDER_ROWS_DONE) {
				// With nothing checked the button just leaves the mode; otherwise
				// setOrderRowsAsReady sends the rows and returns to VIEW only on success.
				if (mOrderRowsChecked.size() > 0) {
					new setOrderRowsAsReady().executeWithFreshToken(getApplicationContext());
				} else {
					setMode(ModeEnum.VIEW);
				}
			} else if (mModeCurrent == ModeEnum.COPY_ORDER_ROWS) {
				if (mOrderRowsChecked.size() > 0) {
					// setMode(VIEW) hides the bar but does not clear mOrderRowsChecked, so the
					// loop below still reads the selection. With nothing checked the mode stays
					// open.
					setMode(ModeEnum.VIEW);

					Intent intent = new Intent(OrderDetailsActivity.this, CopyMoveOrderRowsActivity.class);
					ArrayList<CopyMoveOrderRow> orderRows = new ArrayList<CopyMoveOrderRow>();
					// Each checked row becomes a CopyMoveOrderRow carrying row id, product id, row
					// text as product name, product number and quantity; an element that is not an
					// OrderRow is logged and skipped.
					for (int i = 0; i < mOrderRowsChecked.size(); i++) {
						try {
							OrderRow row = (OrderRow) mOrderRowsChecked.elementAt(i);
							CopyMoveOrderRow copyRow = new CopyMoveOrderRow();
							copyRow.mOrderRowId = row.mOrderRowId;
							copyRow.mProductId = row.mProductId;
							copyRow.mProductName = row.mText;
							copyRow.mProductNr = row.mProductNr;
							copyRow.mQuantity = row.mQuantity;
							orderRows.add(copyRow);
						} catch (Exception e) {
							Log.v("Debug", "Exception trying to case to OrderRow for copy/move: " + e);
						}
					}

					intent.putExtra("OrderRows", orderRows);
					// ActionType 1 asks CopyMoveOrderRowsActivity to copy; the move branch sends 2
					// with the same payload.
					intent.putExtra("ActionType", 1);
					intent.putExtra("OrderId", mOrderId);
					startActivity(intent);
				}
			} else if (mModeCurrent == ModeEnum.MOVE_ORDER_ROWS) {
				if (mOrderRowsChecked.size() > 0) {
					setMode(ModeEnum.VIEW);

					Intent intent = new Intent(OrderDetailsActivity.this, CopyMoveOrderRowsActivity.class);
					ArrayList<CopyMoveOrderRow> orderRows = new ArrayList<CopyMoveOrderRow>();
					for (int i = 0; i < mOrderRowsChecked.size(); i++) {
						try {
							OrderRow row = (OrderRow) mOrderRowsChecked.elementAt(i);
							CopyMoveOrderRow copyRow = new CopyMoveOrderRow();
							copyRow.mOrderRowId = row.mOrderRowId;
							copyRow.mProductId = row.mProductId;
							copyRow.mProductName = row.mText;
							copyRow.mProductNr = row.mProductNr;
							copyRow.mQuantity = row.mQuantity;
							orderRows.add(copyRow);
						} catch (Exception e) {
							Log.v("Debug", "Exception trying to case to OrderRow for copy/move: " + e);
						}
					}

					intent.putExtra("OrderRows", orderRows);
					intent.putExtra("ActionType", 2);
					intent.putExtra("OrderId", mOrderId);
					startActivity(intent);
				}
			} else if (mModeCurrent == ModeEnum.CHANGE_DATE_TIMEROW) {
				// With no time row checked the button just leaves the mode.
				if (mTimeRowsChecked.size() == 0) {
					setMode(ModeEnum.VIEW);
					return;
				}
				// The picker is given the current date. clear() zeroes every Calendar field before
				// set(year, month, day), so the moved rows get the chosen day at local midnight.
				DeviceDatePicker picker = new DeviceDatePicker(this, (year, month, day) -> {
					Calendar c = Calendar.getInstance();
					c.clear();
					c.set(year, month, day);
					new MoveSelectedProjectTimeBlockToDate(c.getTime()).executeWithFreshToken(this);
				}, new Date());
				picker.show();
			}
		});
        // Cancel only leaves the mode; the selection lists are cleared when a mode is next
        // entered.
        mDeleteCancel.setListener(() -> {
			setMode(ModeEnum.VIEW);
		});

		mHeaderRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goToOrderEdit();
			}
		});

		// Opens the full work description editor over the screen and removes the toolbar items so
		// the actions menu cannot open; back or a successful save restores both.
		mWorkDescLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWorkDescFullText.setText(mOrder.mWorkDesc);
				mWorkDescFull.setVisibility(View.VISIBLE);
				mTxtTitle.setText(getResources().getString(R.string.orderdetails_header_workdesc));
				mLayoutRoot.setVisibility(View.GONE);
				//hide toolbar stuff
				setToolbarMenuItems(new ArrayList<ToolbarMenuItem>());
			}
		});

		// The editor text is read by doSaveWorkDesc itself in onPreExecute.
		mSaveWorkDescBtn.setListener(() -> {
			new doSaveWorkDesc().executeWithFreshToken(getApplicationContext());
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("onPause", "onPause");
	}

	/**
	 * The order travels through the Data singleton instead of the Intent, so OrderEditActivity
	 * receives this same mOrder object.
	 */
	private void goToOrderEdit() {
		Intent editOrder = new Intent(this, OrderEditActivity.class);
		Data.getInstance().mOrderEdit=mOrder;
		startActivity(editOrder);
	}

	/**
	 * Routes a row tap. While a swipe animation runs it is ignored; in a selection mode it toggles
	 * the row's visible checkbox, which fires that checkbox's listener to update the selection; in
	 * VIEW mode editItem opens the row. The checkbox path runs only when the tapped view is a
	 * RelativeLayout.
	 */
	private void performChildClick(View v, int groupPosition, int childPosition) {
		if (isAnimatingRightSwipeButtons){
			return;
		}
		if (mModeCurrent == ModeEnum.DELETE) {
			if (v instanceof RelativeLayout) {
				RelativeLayout rl = (RelativeLayout) v;
				CheckBox cbOr = (CheckBox) rl.findViewById(R.id.orderrowdelete);
				CheckBox cbTr = (CheckBox) rl.findViewById(R.id.textrowdelete);
				CheckBox cbTr2 = (CheckBox) rl.findViewById(R.id.timerowdelete);
				CheckBox cbTr3 = (CheckBox) rl.findViewById(R.id.checklistrowdelete);
				CheckBox cbTr4 = (CheckBox) rl.findViewById(R.id.imagerowdelete);
				CheckBox cbTr5 = (CheckBox) rl.findViewById(R.id.expenserowdelete);
				// getChildView makes at most one of these checkboxes visible per row, so the first
				// visible one in this order is the row's own.
				if (cbOr.getVisibility() == View.VISIBLE)
					cbOr.toggle();
				else if (cbTr.getVisibility() == View.VISIBLE)
					cbTr.toggle();
				else if (cbTr2.getVisibility() == View.VISIBLE)
					cbTr2.toggle();
				else if (cbTr3.getVisibility() == View.VISIBLE)
					cbTr3.toggle();
				else if (cbTr4.getVisibility() == View.VISIBLE)
					cbTr4.toggle();
				else if (cbTr5.getVisibility() == View.VISIBLE)
					cbTr5.toggle();
			}

		} else if (mModeCurrent == ModeEnum.MARK_ORDER_ROWS_DONE || mModeCurrent == ModeEnum.COPY_ORDER_ROWS|| mModeCurrent == ModeEnum.MOVE_ORDER_ROWS) {
			if (v instanceof RelativeLayout) {
				RelativeLayout rl = (RelativeLayout) v;
				// In the order-row modes only order and text rows carry a checkbox.
				CheckBox cbOr = (CheckBox) rl.findViewById(R.id.orderrowdelete);
				CheckBox cbTr = (CheckBox) rl.findViewById(R.id.textrowdelete);
				if (cbOr.getVisibility() == View.VISIBLE)
					cbOr.toggle();
				else if (cbTr.getVisibility() == View.VISIBLE)
					cbTr.toggle();
			}

		} else
			editItem(groupPosition, childPosition);
	}

	/**
	 * Despite its name, converts density-independent pixels to pixels: multiply by the display
	 * density and round half up. At density 2.625, 50 gives 131.25 + 0.5 = 131.75, truncated to
	 * 131.
	 */
	public int GetDipsFromPixel(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	/**
	 * Runs after onCreate and after every return from another screen, and is where loads start.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A document opened in another app left temporary files; they are removed once on coming
		// back.
		if (openedFileExternally) {
			openedFileExternally = false;
			FilesUtil.removeAllFilesAndDirectory(this);
		}
		// Clearing mDownloadingImages lets the thumbnails of the reloaded order be fetched again.
		if (mUpdateOrder || mFromSchedule) {
			mDownloadingImages.clear();
			getOrderEdit();
		}
		else {
			mUpdateOrder = true;
		}
	}

	/**
	 * mDestroyed is set first so async tasks that finish later return early in onPostExecute;
	 * temporary files are removed as the screen closes.
	 */
	@Override
	public void onDestroy() {
		mDestroyed=true;
		FilesUtil.removeAllFilesAndDirectory(this);
		super.onDestroy();
	}

	/*
	 * Asks for confirmation and then deletes the order.
	 */
	private void deleteOrder() {
		if (mOrder == null) {
			return;
		}
		// With a connected project three answers are offered: Yes deletes the order with its
		// projects (true), No deletes the order alone (false), and Cancel does nothing.
		if(mOrder.mProjectId > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
			builder.setCancelable(true);
			builder.setTitle(getString(R.string.orderdetails_delete_order));
			builder.setMessage(getString(R.string.orderdetails_delete_order_projects_question));
			builder.setNegativeButton(getString(R.string.generic_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							new doDeleteOrder(mOrderId, false).executeWithFreshToken(getApplicationContext());
						}
					});
			builder.setNeutralButton(getString(R.string.generic_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.setPositiveButton(getString(R.string.generic_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							new doDeleteOrder(mOrderId, true).executeWithFreshToken(getApplicationContext());
						}
					});
			builder.create().show();
		}
		else {
			// Without a project the only delete choice is OK, which passes false for the projects.
			AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
			builder.setCancelable(true);
			builder.setTitle(getString(R.string.orderdetails_delete_order));
			builder.setMessage(getString(R.string.orderdetails_delete_order_question));
			builder.setNegativeButton(getString(R.string.generic_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.setPositiveButton(getString(R.string.generic_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							new doDeleteOrder(mOrderId, false).executeWithFreshToken(getApplicationContext());
						}
					});
			builder.create().show();
		}
	}
	
	/*
	 * Opens the tapped adapter row for editing or viewing.
	 */
	private void editItem(int groupPosition, int childPosition) {
		// Remembered so the next fetch of this group can scroll back to this row through the
		// DataSetObserver set up in onCreate.
		selectedChild = childPosition;
		selectedGroup = groupPosition;
		// In the articles group child 0 is the header row, which getChild returns as a new empty
		// OrderRow.
		Object obj = mAdapter.getChild(groupPosition, childPosition);
		Intent intent;

		//Clear any previous product search selections.
		Data.getInstance().mExternalProductPriceSearchMarked = null;
		Data.getInstance().mExternalProductPriceSearchSelected = null;
		Data.getInstance().mExternalProductSearchMarked = null;
		Data.getInstance().mExternalProductSearchSelected = null;
		Data.getInstance().mProductSearchMarked = null;
		Data.getInstance().mProductSearchSelected = null;

		// Product id 0 marks a text row. Household deduction types 1, 2 and 3 open
		// ROTDeductionActivity on its ROT page, RUTDeductionActivity, and ROTDeductionActivity on
		// its GREEN_TECH page; any other product row opens EditOrderRowActivity with all row
		// fields as extras.
		if (obj instanceof OrderRow) {
			openedOrderRow = true;
			OrderRow row = (OrderRow) obj;
			if (row.mProductId == 0) {
				intent = new Intent(this, EditTextRowActivity.class);
				intent.putExtra("OrderId", mOrderId);
				intent.putExtra("OrderRowId", row.mOrderRowId);
				intent.putExtra("Text", row.mText);
				intent.putExtra("stockId", row.mStockId);
				startActivity(intent);
			} else if (row.mHouseHoldDeductionType == 1) {
				intent = new Intent(this, ROTDeductionActivity.class);
				intent.putExtra("OrderId", mOrderId);
				intent.putExtra("OrderRowId", row.mOrderRowId);
				intent.putExtra("PageType", ROTDeductionActivity.PageType.ROT.ordinal());
				startActivity(intent);
			} else if (row.mHouseHoldDeductionType == 2) {
				intent = new Intent(this, RUTDeductionActivity.class);
				intent.putExtra("OrderId", mOrderId);
				intent.putExtra("OrderRowId", row.mOrderRowId);
				startActivity(intent);
			} else if (row.mHouseHoldDeductionType == 3) {
				intent = new Intent(this, ROTDeductionActivity.class);
				intent.putExtra("OrderId", mOrderId);
				intent.putExtra("OrderRowId", row.mOrderRowId);
				intent.putExtra("PageType", ROTDeductionActivity.PageType.GREEN_TECH.ordinal());
				startActivity(intent);
			} else {
				intent = new Intent(this, EditOrderRowActivity.class);
				intent.putExtra("Amount", row.mAmount);
				intent.putExtra("OrderId", mOrderId);
				intent.putExtra("OrderRowId", row.mOrderRowId);
				intent.putExtra("ProductId", row.mProductId);
				intent.putExtra("ProductName", row.mProductName);
				intent.putExtra("ProductNr", row.mProductNr);
				intent.putExtra("Quantity", row.mQuantity);
				intent.putExtra("Text", row.mText);
				intent.putExtra("SumAmount", row.mSumAmount);
				intent.putExtra("Unit", row.mUnit);
				intent.putExtra("QuantityToInvoice", row.mQuantityToInvoice);
				intent.putExtra("FinalDelivery", row.mFinalDelivery);
				intent.putExtra("DeliveryNote", row.mDeliveryNote);
				intent.putExtra("SPartDelivery", mOrder.mSPartDelivery);
				intent.putExtra("IsReadOnly", row.mIsReadOnly);
				intent.putExtra("SAccounts", mOrder.mSAccounts);
				intent.putExtra("SWORQ", row.mSWORQ);
				intent.putExtra("IsTimeRow", row.mIsTimeRow);
				intent.putExtra("IsExpense", row.mIsExpense);
				intent.putExtra(Defines.ORDER_DETAIL_STOCK_ID, row.mStockId);
				intent.putExtra(Defines.ORDER_DETAIL_STOCK_LOCATION, mOrder.mShowStockLocation);
				// Professional users always get the sales price; others follow the order's
				// mShowSalesPrice.
				if (Utility.getIsProfessional(this))
					intent.putExtra("ShowSalesPrice", true);
				else
					intent.putExtra("ShowSalesPrice", mOrder.mShowSalesPrice);
				startActivity(intent);
			}

		} else if (obj instanceof TimeRow) {
			// In CHANGE_DATE_TIMEROW mode a tap on a time row does nothing here; rows are picked
			// through their checkboxes.
			if (mModeCurrent == ModeEnum.CHANGE_DATE_TIMEROW)
				return;
			openedTimeRow = true;
			TimeRow row = (TimeRow) obj;
			// Professional users edit in EditTimeRowActivity. Others go to the Flutter time
			// registration route, which takes a map of strings, so every value is stringified, and
			// Date is added only when the row has one.
			if (Utility.getIsProfessional(this)) {
				intent = new Intent(this, EditTimeRowActivity.class);
				intent.putExtra("OrderId", mOrderId);
				intent.putExtra("OrderClosed", mOrder.mClosed);
				if(row.mDate != null && row.mDate.length() > 0) {
					intent.putExtra("Date", DateUtil.parseDateStringToDate(this, row.mDate));
				}
				intent.putExtra("DayId", row.mId);
				intent.putExtra("InvoiceTimeInMinutes", row.mInvoiceTimeInMinutes);
				intent.putExtra("ExternalNote", row.mExternalNote);
				intent.putExtra("InternalNote", row.mInternalNote);
				intent.putExtra("WorkTimeInMinutes", row.mWorkTimeInMinutes);
				intent.putExtra("TimeCodeId", row.mTimeCodeId);
				startActivity(intent);
			} else {
				HashMap<String, String> params = new HashMap<>();
				params.put("OrderId", String.valueOf(mOrderId));
				params.put("OrderClosed", String.valueOf(mOrder.mClosed));
				params.put("Id", String.valueOf(row.mId));
				params.put("TC", row.mTimeCodeName);
				params.put("TCId", row.mTimeCodeId);
				params.put("TDC", String.valueOf(row.mTDC));
				params.put("TDCId", String.valueOf(row.mTDCId));
				params.put("ECId", String.valueOf(row.mEmployeeChildId));
				params.put("ECName", row.mEmployeeChildName);
				params.put("IT", String.valueOf(row.mInvoiceTimeInMinutes));
				params.put("WT", String.valueOf(row.mWorkTimeInMinutes));
				params.put("Start", row.mStart);
				params.put("Stop", row.mStop);
				params.put("Note", row.mExternalNote);
				params.put("InternalNote", row.mInternalNote);
				params.put("Locked", String.valueOf(row.mLocked));
				params.put("Attested", String.valueOf(row.mAttested));

				if(row.mDate != null && row.mDate.length() > 0) {
					params.put("Date", DateUtil.dateFromDateStr(this, row.mDate));
				}
				this.goToFlutterRoute(this, Defines.FlutterRoute.ORDER_TIME_REGISTRATION, params, 0);
			}

		} else if (obj instanceof ChecklistRow) {
			openedChecklistRow = true;
			ChecklistRow row = (ChecklistRow) obj;
			intent = new Intent(this, ChecklistContentActivity.class);
			intent.putExtra("OrderId", mOrderId);
			intent.putExtra("CheckListHeadId", row.mCheckListHeadId);
			intent.putExtra("CheckListHeadRecordId", row.mCheckListHeadRecordId);
			intent.putExtra("CheckListName", row.mName);
			intent.putExtra("CheckListEditable", mOrder.mAChecklist);
			intent.putExtra("Dictionary", mOrder.mSDictionary);
			intent.putExtra("OrderClosed", mOrder.mClosed);
			startActivity(intent);
		} else if (obj instanceof OrderImage) {
			OrderImage oi = (OrderImage) obj;
			// Image types open EditImageActivity; any other file type goes to FilesUtil.openFile,
			// which reports back through the listener below.
			if (FilesUtil.isFileTypeImage(oi.mFileType)) {
				intent = new Intent(this, EditImageActivity.class);
				intent.putExtra("OrderId", mOrderId);
				intent.putExtra("ImageId", oi.mImageId);
				intent.putExtra("ImageType", oi.mType);
				intent.putExtra("IsFile", oi.mIsFile);
				intent.putExtra("OrderClosed", (mOrder == null || mOrder.mClosed));
				startActivity(intent);
				openedImageRow = true;
			} else {
				FilesUtil.FileUtilsListener listener = new FilesUtil.FileUtilsListener() {
					@Override
					public void success(boolean openedFileExternally) {
						// openedImageRow is set only when opening succeeded, so only then does the
						// next thumbnail fetch scroll back.
						openedImageRow = true;
						OrderDetailsActivity.this.openedFileExternally = openedFileExternally;
					}

					@Override
					public void cancelled() {
					}

					@Override
					public void error(String message) {
						Toast.makeText(OrderDetailsActivity.this, message, Toast.LENGTH_LONG).show();
					}
				};
				FilesUtil.openFile(this, listener, oi.mPath, oi.mFileType, getString(R.string.editimage_title_document));
			}
		} else if (obj instanceof PlanningRow) {
			openedPlanningRow = true;
			PlanningRow planningRow = (PlanningRow) obj;
			intent = new Intent(this, EditPlanningRowActivity.class);
			intent.putExtra("OrderId", mOrderId);
			// The whole PlanningRow goes as a single extra, so EditPlanningRowActivity gets every
			// field at once.
			intent.putExtra("PlanningRow", planningRow);
			intent.putExtra("CallingSourceIsMenu", false);
			intent.putExtra("OrderClosed", (mOrder == null || mOrder.mClosed));
			startActivity(intent);
		} else if (obj instanceof ExpenseRow) {
			openedExpenseRow = true;
			ExpenseRow row = (ExpenseRow) obj;
			intent = new Intent(this, ExpenseActivity.class);
			intent.putExtra("OrderId", mOrderId);
			// Only the expense id and the price list VAT flag are passed.
			intent.putExtra("PriceListInclusiveVat", mOrder.mPriceListInclusiveVat);
			intent.putExtra("ExpenseId", row.mId);
			startActivity(intent);
		}
	}

	/**
	 * Remembers the previous mode, then shows the bottom bar with the right label. Entering a
	 * selection mode clears only that mode's list: DELETE clears mDeleteMarked, the three
	 * order-row modes clear mOrderRowsChecked, CHANGE_DATE_TIMEROW clears mTimeRowsChecked, and
	 * VIEW clears nothing. The adapter refreshes only on a real change, so rows redraw their
	 * checkboxes.
	 */
	private void setMode(ModeEnum mode) {
		mModePrevious = mModeCurrent;
		mModeCurrent = mode;
		if (mModeCurrent == ModeEnum.DELETE) {
            mDelete.setText(getString(R.string.orderdetails_delete));
            mDeleteButtons.setVisibility(View.VISIBLE);
            mDeleteMarked.clear();
        } else if (mModeCurrent == ModeEnum.MARK_ORDER_ROWS_DONE || mModeCurrent == ModeEnum.COPY_ORDER_ROWS|| mModeCurrent == ModeEnum.MOVE_ORDER_ROWS){
            mDelete.setText(getString(R.string.generic_ok));
            mDeleteButtons.setVisibility(View.VISIBLE);
            mOrderRowsChecked.clear();
        } else if(mModeCurrent == ModeEnum.CHANGE_DATE_TIMEROW) {
            mDelete.setText(getString(R.string.generic_ok));
            mDeleteButtons.setVisibility(View.VISIBLE);
            mTimeRowsChecked.clear();
        } else {
            mDeleteButtons.setVisibility(View.GONE);
        }
		if(mModeCurrent != mModePrevious)
			mAdapter.notifyDataSetChanged();

	}

	/**
	 * Loads in a chain where each step's success starts the next. Non-professional users without
	 * the extended setting fetch it, then field settings, then the order; otherwise field settings
	 * when missing, then the order; otherwise the order alone. The extended-setting step always
	 * refetches field settings, and a failure stops the chain with a message.
	 */
	private void getOrderEdit() {
		if(!Utility.getIsProfessional(this) && mExtendedTimeRegistrationSetting == null) {
			new getExtendedTimeRegistrationSetting().executeWithFreshToken(this);
		} else if(mOrderEditFieldSettings == null) {
			new doGetOrderEditFieldSettings().executeWithFreshToken(this);
		} else {
			new doGetOrderEdit().executeWithFreshToken(this, mOrderId);
		}
	}

    /**
     * Fills the header from the order and the field settings; without settings it returns and
     * leaves the header as it was. Each optional row is shown only when its setting flag is on,
     * while its text is set either way.
     */
    private void updateHeader(final OrderEdit order) {
        if (order == null || mOrderEditFieldSettings == null)
            return;

        View closedIndicator = mHeaderRoot.findViewById(R.id.orderdetails_header_order_closed);
        // The closed marker follows mClosed on every load, so it hides again when an order
        // reopens.
        closedIndicator.setVisibility(order.mClosed ? View.VISIBLE : View.GONE);

        mHeaderShowMoreTxt.setVisibility(View.VISIBLE);

        mHeaderOrderNrRoot.setVisibility(View.VISIBLE);
        mHeaderOrderNrTxt.setText(order.mOrderNr);

        // Project number is shown only when non-empty, independent of the settings.
        mHeaderProjectNrRoot.setVisibility(TextUtils.isEmpty(order.mProjectNr) ? View.GONE : View.VISIBLE);
        mHeaderProjectNrTxt.setText(order.mProjectNr);

        mHeaderCustomerRoot.setVisibility(mOrderEditFieldSettings.mCustomer ? View.VISIBLE : View.GONE);
        mHeaderCustomerTxt.setText(order.mCustomer);

        mHeaderDeliveryAddressRoot.setVisibility(mOrderEditFieldSettings.mDeliveryAddress ? View.VISIBLE : View.GONE);
        mHeaderDeliveryAddressTxt.setText(order.mDeliveryAddress);

        mHeaderDeliveryDateRoot.setVisibility(mOrderEditFieldSettings.mDeliveryDate ? View.VISIBLE : View.GONE);
        mHeaderDeliveryDateTxt.setText(order.mDeliveryDate);

        // Order type is shown only for non-professional users; for professional users its row
        // keeps whatever visibility it already had.
        if (!Utility.getIsProfessional(this)) {
            mHeaderOrderTypeRoot.setVisibility(View.VISIBLE);
            mHeaderOrderTypeTxt.setText(order.mOrderTypeName);
        }

        mHeaderVatTypeRoot.setVisibility(mOrderEditFieldSettings.mVatType ? View.VISIBLE : View.GONE);
        mHeaderVatTypeTxt.setText(order.mVatTypeName);

        mHeaderYourReferenceRoot.setVisibility(mOrderEditFieldSettings.mYourReference ? View.VISIBLE : View.GONE);
        mHeaderYourReferenceTxt.setText(order.mYourReference);

        mHeaderBillingAddressRoot.setVisibility(mOrderEditFieldSettings.mInvoiceAddress ? View.VISIBLE : View.GONE);
        mHeaderBillingAddressTxt.setText(order.mInvoiceAddress);

        mHeaderInternalTextRoot.setVisibility(mOrderEditFieldSettings.mInvoiceInternalText ? View.VISIBLE : View.GONE);
        mHeaderInternalTextTxt.setText(order.mInternalText);

        mHeaderInvoiceLabelRoot.setVisibility(mOrderEditFieldSettings.mInvoiceLabel ? View.VISIBLE : View.GONE);
        mHeaderInvoiceLabelTxt.setText(order.mLabel);
    }

    /**
     * Flips the extra header rows between shown and gone and swaps the link text between show more
     * and show less.
     */
    private void headerToggleShowMore() {
        mHeaderShowMore = !mHeaderShowMore;
        mHeaderMoreRoot.setVisibility(mHeaderShowMore ? View.VISIBLE : View.GONE);
        mHeaderShowMoreTxt.setText(getString(mHeaderShowMore ? R.string.generic_show_less : R.string.generic_show_more));
    }

    /**
     * Only in DELETE mode: with nothing marked the label is the plain delete text, and with three
     * marked it becomes that text followed by " (3)".
     */
    private void updateDeleteButton() {
        if (mModeCurrent == ModeEnum.DELETE) {
            int cnt = mDeleteMarked.size();
            if (cnt == 0)
                mDelete.setText(getString(R.string.orderdetails_delete));
            else
                mDelete.setText(String.format("%s (%d)", getString(R.string.orderdetails_delete), cnt));
        }
    }


    /**
     * Get tmp file where image file capture will be saved to
     *
     * @return tmp file was image will be captured
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // Images go to the app's own external pictures directory as IMG_ plus a yyyyMMdd_HHmmss
        // timestamp and .jpg, so two captures in the same second get the same name. null means the
        // directory could not be created.
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        /* Create directory if needed */
        if (!storageDir.exists() && !storageDir.mkdirs())
            return null;

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        return new File(storageDir.getPath() + File.separator + imageFileName);
    }


    /**
     * Handles the two image pickers started from actMenuItemClicked: request 1 is the gallery,
     * request 2 the camera. The chosen image reaches EditImageActivity through Data.mImageUri,
     * where an empty ImageId means a new image. Any exception shows the load-failed toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == 1) {
                    // Use selected pic from gallery
                    mUpdateOrder = false;
                    // With mUpdateOrder false the onResume that runs next skips the reload while
                    // EditImageActivity opens; returning from the editor reloads.
                    Data.getInstance().mImageUri = data.getData();
                    Intent intent = new Intent(this, EditImageActivity.class);
                    intent.putExtra("OrderId", mOrderId);
                    intent.putExtra("ImageId", "");
                    startActivity(intent);
                } else if (requestCode == 2) {
                    // Capture pic with camera
                    mUpdateOrder = false;
                    /* Store image on device */
                    Data.getInstance().mImageUri = Uri.parse(MediaStore.Images.Media.insertImage(this.getContentResolver(), Data.getInstance().mImageFile.getAbsolutePath(), null, null));
                    /* Remove the captured image file */
                    Data.getInstance().mImageFile.delete();
                    Data.getInstance().mImageFile = null;
                    // Only a stored media URI opens the editor; otherwise the capture-failed toast
                    // is shown.
                    if (Data.getInstance().mImageUri != null) {
                        Intent intent = new Intent(this, EditImageActivity.class);
                        intent.putExtra("OrderId", mOrderId);
                        intent.putExtra("ImageId", "");
                        startActivity(intent);
                    } else {
                        Toast toast = Toast.makeText(this, R.string.orderdetails_failedcapture, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, R.string.orderdetails_failedloadimage, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Back first closes the work description editor and restores the toolbar item that opening it
     * removed, consuming the key. Otherwise it marks the screen as left, so DownloadImage stops
     * redrawing, and the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWorkDescFull.isShown()) {
                mWorkDescFull.setVisibility(View.GONE);
                mLayoutRoot.setVisibility(View.VISIBLE);
                ArrayList<ToolbarMenuItem> toolbarMenuItems = new ArrayList<>();
                toolbarMenuItems.add(new ToolbarMenuItem(1, R.drawable.menu_open_dots));
                setToolbarMenuItems(toolbarMenuItems);
                return true;
            } else
                mStillOnActivity = false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Handles actions menu choices and group add buttons. The product search selections kept in
     * Data are cleared first, so any editor opened here starts without an earlier pick.
     */
    @Override
    public void actMenuItemClicked(ActMenuItem item) {
        Data.getInstance().mExternalProductPriceSearchMarked = null;
        Data.getInstance().mExternalProductPriceSearchSelected = null;
        Data.getInstance().mExternalProductSearchMarked = null;
        Data.getInstance().mExternalProductSearchSelected = null;
        Data.getInstance().mProductSearchMarked = null;
        Data.getInstance().mProductSearchSelected = null;
        switch (item.mType) {
            case ACTMENU_DETAILEDORDER_DELETE_ORDER: {
                deleteOrder();
                break;
            }
            case ACTMENU_DETAILEDORDER_EDIT_ORDER: {
                goToOrderEdit();

                break;
            }
            case ACTMENU_DETAILEDORDER_SIGN_ORDER: {
                Intent intent = new Intent(this, SignActivity.class);
                intent.putExtra("SignOrder", true);
                intent.putExtra("OrderId", mOrderId);
                startActivity(intent);

                break;
            }
            case ACTMENU_DETAILEDORDER_ROT_DEDUCTION: {
                Intent intent = new Intent(this, ROTDeductionActivity.class);
                intent.putExtra("OrderId", mOrderId);
                intent.putExtra("PageType", ROTDeductionActivity.PageType.ROT.ordinal());

                startActivity(intent);

                break;
            }
            case ACTMENU_DETAILEDORDER_RUT_DEDUCTION: {
                Intent intent = new Intent(this, RUTDeductionActivity.class);
                intent.putExtra("OrderId", mOrderId);

                startActivity(intent);

                break;
            }
            case ACTMENU_DETAILEDORDER_GREEN_TECH: {
                Intent intent = new Intent(this, ROTDeductionActivity.class);
                intent.putExtra("OrderId", mOrderId);
                intent.putExtra("PageType", ROTDeductionActivity.PageType.GREEN_TECH.ordinal());

                startActivity(intent);

                break;
            }
            // Add actions leave any selection mode first, so the list is in VIEW when the user
            // returns.
            case ACTMENU_DETAILEDORDER_ADD_ORDER_ROW: {
                setMode(ModeEnum.VIEW);

                Intent intent = new Intent(this, EditOrderRowActivity.class);
                // Uses mOrder.mOrderId, which equals mOrderId once an order has loaded.
                intent.putExtra("OrderId", mOrder.mOrderId);
                intent.putExtra("IsReadOnly", false);
                intent.putExtra("SPartDelivery", mOrder.mSPartDelivery);
                intent.putExtra("IsTimeRow", false);
                intent.putExtra("IsExpense", false);
                if (Utility.getIsProfessional(this))
                    intent.putExtra("ShowSalesPrice", true);
                else
                    intent.putExtra("ShowSalesPrice", mOrder.mShowSalesPrice);
                intent.putExtra(Defines.ORDER_DETAIL_STOCK_LOCATION, mOrder.mShowStockLocation);
                startActivity(intent);

                break;
            }
            case ACTMENU_DETAILEDORDER_ADD_TEXT: {
                setMode(ModeEnum.VIEW);

                Intent intent = new Intent(this, EditTextRowActivity.class);
                intent.putExtra("OrderId", mOrder.mOrderId);
                // A new text row gets stockId -1, while editItem passes the row's own stock id.
                intent.putExtra("stockId", -1);
                startActivity(intent);

                break;
            }
            case ACTMENU_DETAILEDORDER_ADD_TIME_REPORT: {
                setMode(ModeEnum.VIEW);

                // Same split as editItem: professional users get EditTimeRowActivity with DayId 0
                // and CallingSourceIsMenu, others the Flutter route with only the order id and
                // closed flag.
                if (Utility.getIsProfessional(this)) {
                    Intent intent = new Intent(this, EditTimeRowActivity.class);
                    intent.putExtra("OrderId", mOrder.mOrderId);
                    intent.putExtra("OrderClosed", mOrder.mClosed);
                    intent.putExtra("DayId", 0);
                    intent.putExtra("CallingSourceIsMenu", true);
                    startActivity(intent);
                } else {
                    HashMap<String, String> parameters = new HashMap<>();
                    parameters.put("OrderId", String.valueOf(mOrder.mOrderId));
                    parameters.put("OrderClosed", String.valueOf(mOrder.mClosed));
                    goToFlutterRoute(this, Defines.FlutterRoute.ORDER_TIME_REGISTRATION, parameters, 0);
                }

                break;
            }
            case ACTMENU_DETAILEDORDER_ADD_CHECKLIST: {
                setMode(ModeEnum.VIEW);

                Intent intent = new Intent(this, AddChecklistActivity.class);
                intent.putExtra("OrderId", mOrder.mOrderId);
                startActivity(intent);

                break;
            }
            // Unlike the other add actions, this one keeps the current mode.
            case ACTMENU_DETAILEDORDER_EXPENSE: {
                Intent intent = new Intent(this, ExpenseActivity.class);
                intent.putExtra("OrderId", mOrderId);
                intent.putExtra("PriceListInclusiveVat", mOrder.mPriceListInclusiveVat);
                startActivity(intent);

                break;
            }
            case ACTMENU_DETAILEDORDER_SHARE_ORDER: {
                setMode(ModeEnum.VIEW);
                Intent intent = new Intent(this, ShareOrderActivity.class);
                intent.putExtra("OrderId", mOrderId);
                startActivity(intent);
                break;
            }
            case ACTMENU_DETAILEDORDER_ADD_IMAGE: {
                // Camera permission is asked first and media read permission second; the camera or
                // gallery choice appears only when both are granted, and a refusal at either step
                // ends silently.
                getCameraPermission(new ActivityEx.CameraPermissionInterface() {
                    @Override
                    public void cameraPermissionGranted(boolean granted) {
                        if (granted) {
                            OrderDetailsActivity.this.getReadMediaImagesPermission(new ActivityEx.ReadMediaImagesPermissionInterface() {
                                @Override
                                public void readMediaImagesPermissionGranted(boolean granted) {
                                    if (granted) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
                                        builder.setCancelable(false);

                                        builder.setMessage(getString(R.string.orderdetails_imageoptions));

                                        builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                        builder.setNeutralButton(getString(R.string.orderdetails_gallery), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();

                                                // Pick an image from storage
                                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                // Request code 1 tells onActivityResult to take the
                                                // picked image from the result data.
                                                startActivityForResult(intent, 1);
                                            }
                                        });

                                        builder.setTitle("");
                                        builder.setPositiveButton(getString(R.string.orderdetails_camera), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();

                                                /* Capture an image using camera */
                                                try {
                                                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                                    /* Create actual file that image capture will be saved to */
                                                    try {
                                                        // The target File is created and stored in Data
                                                        // before the camera starts, because onActivityResult
                                                        // reads it back after request 2.
                                                        Data.getInstance().mImageFile = createImageFile();
                                                    } catch (IOException ex) {
                                                        /* We was unable to create the file. It very unlikely we can complete the capture */
                                                        Data.getInstance().mImageFile = null;
                                                        Toast t = Toast.makeText(OrderDetailsActivity.this,
                                                                getString(R.string.generic_error), Toast.LENGTH_SHORT);
                                                        t.show();
                                                    }
                                                    /* Only create and capture the image of we have a file to store it into */
                                                    if (Data.getInstance().mImageFile != null) {
                                                        /* Set special image uri for storing the file in instead of default location */
                                                        Uri imageFileUri = FileProvider.getUriForFile(OrderDetailsActivity.this, "online.garlelia.go.fileprovider", Data.getInstance().mImageFile);
                                                        // The FileProvider URI lets the camera app write
                                                        // into the app's private file; on SDK 21 and lower
                                                        // it is also attached as ClipData with read and
                                                        // write grants.
                                                        if (Build.VERSION.SDK_INT <= 21) {
                                                            intentCamera.setClipData(ClipData.newRawUri("", imageFileUri));
                                                            intentCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        }
                                                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);

                                                        // Request code 2 tells onActivityResult to copy the
                                                        // file named in Data.mImageFile.
                                                        startActivityForResult(intentCamera, 2);
                                                    }
                                                } catch (Exception ex) {
                                                    Toast t = Toast.makeText(OrderDetailsActivity.this,
                                                            getString(R.string.generic_error), Toast.LENGTH_SHORT);
                                                    t.show();
                                                }
                                            }
                                        });

                                        builder.setTitle("");
                                        builder.create().show();
                                    }
                                }
                            });
                        }
                    }
                });
                break;
            }
            case ACTMENU_DETAILEDORDER_SHOW_ON_MAP:
                try {
                    // Builds a geo query from the URL-encoded delivery address. When no app can
                    // handle it, a store page for a maps app opens instead; any exception is only
                    // logged.
                    String uri = "geo:?q=" + URLEncoder.encode(mOrder.mDeliveryAddress, "UTF-8").replaceAll(" ", "+") + "&views=traffic";
                    Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    maps.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Check if there is an activity that can take care of our intent
                    if (getPackageManager().queryIntentActivities(maps, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
                        startActivity(maps);
                    else
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + Defines.GOOGLE_PLAY_GOOGLE_MAPS)));
                } catch (Exception e) {
                    Log.v("Debug", "Exception trying to open maps: " + e);
                }
                break;
            // Toggles DELETE mode; entering it needs at least one order, time, checklist, image or
            // expense row, so planning rows never count.
            case ACTMENU_DETAILEDORDER_DELETE: {
                if (mModeCurrent == ModeEnum.DELETE) {
                    setMode(ModeEnum.VIEW);
                } else if (mOrder.mOrderRows.size() + mOrder.mTimeRows.size() + mOrder.mChecklistRows.size() + mOrder.mOrderImages.size() + mOrder.mExpenseRows.size() > 0) {
                    setMode(ModeEnum.DELETE);
                }

                break;
            }
            case ACTMENU_DETAILEDORDER_CONNECT_PROJECT: {
                Intent intent = new Intent(this, ConnectProjectActivity.class);
                intent.putExtra("ProjectId", mOrder.mProjectId);
                intent.putExtra("AddProject", mOrder.mAddProject);
                intent.putExtra("ChangeProject", mOrder.mChangeProject);
                Data.getInstance().mOrderEdit = mOrder;
                startActivity(intent);

                break;
            }
            // Flips whether all order rows are requested and reloads the whole order.
            case ACTMENU_DETAILEDORDER_SHOW_ALL_ORDERROWS: {
                mShowAllOrderRows = !mShowAllOrderRows;
                mDownloadingImages.clear();
                getOrderEdit();
                break;
            }
            case ACTMENU_DETAILEDORDER_MARK_ORDERROWS_DONE: {
                if (mModeCurrent == ModeEnum.MARK_ORDER_ROWS_DONE) {
                    setMode(ModeEnum.VIEW);
                } else {
                    setMode(ModeEnum.MARK_ORDER_ROWS_DONE);
                }
                break;
            }
            case ACTMENU_DETAILEDORDER_COPY_ORDERROWS: {
                if (mModeCurrent == ModeEnum.COPY_ORDER_ROWS) {
                    setMode(ModeEnum.VIEW);
                } else {
                    setMode(ModeEnum.COPY_ORDER_ROWS);
                }
                break;
            }
            case ACTMENU_DETAILEDORDER_MOVE_ORDERROWS: {
                if (mModeCurrent == ModeEnum.MOVE_ORDER_ROWS) {
                    setMode(ModeEnum.VIEW);
                } else {
                    setMode(ModeEnum.MOVE_ORDER_ROWS);
                }
                break;
            }
            case ACTMENU_DETAILEDORDER_MARK_ORDER_DONE: {
                // Professional users mark the order done at once; others first see who on the
                // order has marked it done, and confirm from that dialog.
                if (Utility.getIsProfessional(this)) {
                    new doSetOrderReady().executeWithFreshToken(getApplicationContext(), new Integer[]{mOrderId});
                } else {
                    new getOrderCurrentUsers().executeWithFreshToken(getApplicationContext(), new Integer[]{mOrderId});
                }
                break;
            }
            case ACTMENU_DETAILEDORDER_WORKER_DONE: {
                // The task reads mOrderId itself, so no parameters are passed.
                new toggleOrderWorkerDone().executeWithFreshToken(getApplicationContext(), new Integer[]{});
                break;
            }
            // Toggles the time row date change mode; the menu offers it only when extended time
            // registration is on.
            case ACTMENU_DETAILEDORDER_CHANGE_DATE_TIMEREPORT: {
                if (mModeCurrent == ModeEnum.CHANGE_DATE_TIMEROW) {
                    setMode(ModeEnum.VIEW);
                } else {
                    setMode(ModeEnum.CHANGE_DATE_TIMEROW);
                }
                break;
            }
        }
    }

	/**
	 * Opens the swipe buttons of one order row by setting its booleanEditRemove flag and
	 * redrawing; getChildView then runs the open animation. pos indexes mOrder.mOrderRows. When
	 * another row was open its flag is cleared and pos waits in currentRowPosition until that
	 * row's close animation ends.
	 */
	void rowSwipeLeft(int groupNumber, int pos) {
		if (isAnimatingRightSwipeButtons)
			return;

		if (groupNumber == groupPosArticles) {
			if (previousRowPosition > -1 && previousRowPosition != pos) {
				mOrder.mOrderRows.get(previousRowPosition).booleanEditRemove = false;
				currentRowPosition = pos;
			} else {
				// first time opening the swipe view
				previousRowPosition = pos;
			}

			mOrder.mOrderRows.get(pos).booleanEditRemove = true;
			mAdapter.notifyDataSetChanged();
		} else {
			// For any other group the flag at pos is simply cleared.
			mOrder.mOrderRows.get(pos).booleanEditRemove = false;
		}
	}

	/**
	 * Closes one row's swipe buttons with a 300 ms animation and no adapter redraw, and forgets
	 * which row was open. position indexes mOrder.mOrderRows.
	 */
	void rowSwipeRight(int position, ExpandableListAdapter.ViewHolder holder) {
		if (isAnimatingRightSwipeButtons)
			return;

		mOrder.mOrderRows.get(position).booleanEditRemove = false;
		animateRight(holder, false, 300);

		openRowPosition = -1;
		previousRowPosition = -1;
	}

	/**
	 * Slides the row back over the buttons: the top layer moves from minus the button width to 0
	 * while the buttons move from top width minus button width to top width, off the right edge.
	 * With a 1000 px row and 300 px of buttons, top goes -300 to 0 and buttons 700 to 1000. A
	 * duration of 0 snaps into place.
	 */
	private void animateRight(final ExpandableListAdapter.ViewHolder holder, final boolean isAdapterRefreshRequired, int speedInMillis) {

		AnimatorSet swipeAnim = new AnimatorSet();

		ObjectAnimator topSwipeTranslationAnim = null;

		topSwipeTranslationAnim = ObjectAnimator.ofFloat(holder.mLinearTopSwipe, View.TRANSLATION_X, holder.mLinearLayoutSwipe.getWidth() * -1, 0);
		topSwipeTranslationAnim.setDuration(speedInMillis);

		ObjectAnimator buttonSwipeTranslationAnim = null;

		buttonSwipeTranslationAnim = ObjectAnimator.ofFloat(holder.mLinearLayoutSwipe, View.TRANSLATION_X, holder.mLinearTopSwipe.getWidth() - holder.mLinearLayoutSwipe.getWidth(),
				holder.mLinearTopSwipe.getWidth());
		buttonSwipeTranslationAnim.setDuration(speedInMillis);

		swipeAnim.playTogether(topSwipeTranslationAnim, buttonSwipeTranslationAnim);

		swipeAnim.addListener(new Animator.AnimatorListener() {
			public void onAnimationCancel(Animator arg0) {
				isAnimatingRightSwipeButtons = false;
			}

			// When a row was swiped while another was open, the end of the old row's close
			// promotes currentRowPosition to previousRowPosition and redraws, so the new row's
			// open animation can run.
			public void onAnimationEnd(Animator arg0) {
				isAnimatingRightSwipeButtons = false;

				holder.mLinearLayoutSwipe.setVisibility(View.INVISIBLE);

				if (isAdapterRefreshRequired && currentRowPosition != -1) {
					previousRowPosition = currentRowPosition;
					mAdapter.notifyDataSetChanged();

					currentRowPosition = -1;
				}

			}

			public void onAnimationRepeat(Animator arg0) {
			}

			public void onAnimationStart(Animator arg0) {
				isAnimatingRightSwipeButtons = true;
			}
		});

		swipeAnim.start();

	}

	/**
	 * Opposite of animateRight: the top layer slides left by the button width and the buttons
	 * slide in from the right edge. openRowPosition, a child position, is recorded only once the
	 * animation ends.
	 */
	private void animateLeft(final ExpandableListAdapter.ViewHolder holder, final int position, int speedInMillis) {

		holder.mLinearLayoutSwipe.setVisibility(View.VISIBLE);

		AnimatorSet swipeAnim = new AnimatorSet();

		ObjectAnimator topSwipeTranslationAnim = null;

		topSwipeTranslationAnim = ObjectAnimator.ofFloat(holder.mLinearTopSwipe, View.TRANSLATION_X, 0, holder.mLinearLayoutSwipe.getWidth() * -1);
		topSwipeTranslationAnim.setDuration(speedInMillis);

		ObjectAnimator buttonSwipeTranslationAnim = null;

		buttonSwipeTranslationAnim = ObjectAnimator.ofFloat(holder.mLinearLayoutSwipe, View.TRANSLATION_X, holder.mLinearTopSwipe.getWidth(),
				holder.mLinearTopSwipe.getWidth() - holder.mLinearLayoutSwipe.getWidth());
		buttonSwipeTranslationAnim.setDuration(speedInMillis);

		swipeAnim.playTogether(topSwipeTranslationAnim, buttonSwipeTranslationAnim);

		swipeAnim.addListener(new Animator.AnimatorListener() {
			public void onAnimationCancel(Animator arg0) {
				isAnimatingRightSwipeButtons = false;
			}

			public void onAnimationEnd(Animator arg0) {
				isAnimatingRightSwipeButtons = false;
				openRowPosition = position;
			}

			public void onAnimationRepeat(Animator arg0) {
			}

			public void onAnimationStart(Animator arg0) {
				isAnimatingRightSwipeButtons = true;
			}
		});

		swipeAnim.start();

	}

	/**
	 * Asks the next redraw to close the row at openRowPosition; nothing happens when no row is
	 * open.
	 */
	private void forceCloseSwipeViewIfExpanded() {

		if (openRowPosition >= 0) {
			isListRefreshed = true;
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Rebuilds the visible order rows from mOrderRowsOrg after the filter text, sort type or
	 * fetched rows change, then redraws.
	 */
	private void updateVisibleOrderRows() {

		if (mOrderRowsOrg == null) {

			mOrderRowsOrg = new Vector<OrderRow>();
		}

		filterOrderRows();
		sortOrderRows();

		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Without filter text the visible list is a shallow clone of all rows, so both lists share the
	 * same row objects. Otherwise a row stays when the lowercased filter appears in its text,
	 * product number, status name, stock code or delivery note; "ab" keeps a row whose product
	 * number is "AB-12".
	 */
	private void filterOrderRows() {

		if (TextUtils.isEmpty(mOrderRowsFilterString)) {
			mOrder.mOrderRows = (Vector<OrderRow>) mOrderRowsOrg.clone();
			return;
		}

		mOrder.mOrderRows = new Vector<OrderRow>();

		final String filter = mOrderRowsFilterString.toLowerCase();

		for (OrderRow row : mOrderRowsOrg) {
			if (row.mText.toLowerCase().contains(filter) || row.mProductNr.toLowerCase().contains(filter) || row.mAsName.toLowerCase().contains(filter)
					|| row.mStockCode.toLowerCase().contains(filter) || row.mDeliveryNote.toLowerCase().contains(filter)) {
				mOrder.mOrderRows.add(row);
			}
		}

	}

	/**
	 * Sorts the visible rows in place by mCurrentProductSortType. Product numbers compare as text
	 * ignoring case, so "10" sorts before "9"; names use the locale's Collator; row ids compare
	 * numerically. Type 0 and unknown types return 0, so the stable sort keeps the filtered order.
	 */
	private void sortOrderRows() {

		Collections.sort(mOrder.mOrderRows, new Comparator<OrderRow>() {

			@Override
			public int compare(OrderRow lhs, OrderRow rhs) {

				Collator c = Collator.getInstance(getResources().getConfiguration().locale);
				// SECONDARY strength ignores case differences but still tells accented letters
				// apart.
				c.setStrength(Collator.SECONDARY);

				// 1/2: product number asc/desc, 3/4: product name asc/desc, 5/6: row id asc/desc
				switch (mCurrentProductSortType) {
				case 1:
					return lhs.mProductNr.compareToIgnoreCase(rhs.mProductNr);
				case 2:
					return rhs.mProductNr.compareToIgnoreCase(lhs.mProductNr);
				case 3:
					return c.compare(lhs.mProductName, rhs.mProductName);
				case 4:
					return c.compare(rhs.mProductName, lhs.mProductName);
				case 5:
					return Integer.valueOf(lhs.mOrderRowId).compareTo(Integer.valueOf(rhs.mOrderRowId));
				case 6:
					return Integer.valueOf(rhs.mOrderRowId).compareTo(Integer.valueOf(lhs.mOrderRowId));
				}
				return 0;
			}
		});
	}

	/**
	 * Builds groups and rows from mOrder and the groupPos fields. Every child row type shares one
	 * layout, orderdetails_item_new, and shows only the part for its type, so each bind first
	 * hides all parts and rebinds all listeners.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater mInflater;

		public ExpandableListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}

		/**
		 * Maps a child position to its item. In the articles group child 0 is a new empty OrderRow
		 * that draws the filter, switch, sort and totals header, so real rows are shifted by one:
		 * child 3 returns mOrderRows element 2. Unknown groups return null.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			if (groupPosition == groupPosTimes)
				return mOrder.mTimeRows.elementAt(childPosition);
			else if (groupPosition == groupPosArticles)
				if (childPosition == 0)
					return (new OrderRow());
				else
					return mOrder.mOrderRows.elementAt(childPosition + childOffset(groupPosition));
			else if (groupPosition == groupPosExpense)
				return mOrder.mExpenseRows.get(childPosition);
			else if (groupPosition == groupPosChecklists)
				return mOrder.mChecklistRows.elementAt(childPosition);
			else if (groupPosition == groupPosImages)
				return mOrder.mOrderImages.elementAt(childPosition);
			else if (groupPosition == groupPosPlanning)
				return mOrder.mPlanningRow.elementAt(childPosition);
			else
				return null;
		}

		/**
		 * The shift that turns an articles child position into an mOrderRows index: -1 there, 0
		 * elsewhere.
		 */
		private int childOffset(int groupPosition) {
			if (groupPosition == groupPosArticles)
				return -1;
			else
				return 0;
		}

		/**
		 * Decides whether the bottom divider is hidden; articles compare against getChildrenCount,
		 * which counts the header row.
		 */
		private boolean isLastChild(int groupPosition, int childPosition) {
			if (groupPosition == groupPosTimes)
				return (childPosition == mOrder.mTimeRows.size() - 1);
			else if (groupPosition == groupPosArticles)
				return (childPosition == getChildrenCount(groupPosition) - 1);
			else if (groupPosition == groupPosExpense)
				return (childPosition == mOrder.mExpenseRows.size() - 1);
			else if (groupPosition == groupPosChecklists)
				return (childPosition == mOrder.mChecklistRows.size() - 1);
			else if (groupPosition == groupPosImages)
				return (childPosition == mOrder.mOrderImages.size() - 1);
			else if (groupPosition == groupPosPlanning)
				return (childPosition == mOrder.mPlanningRow.size() - 1);
			else
				return false;
		}

		/**
		 * The articles group counts one extra child for its header row, so an order with no rows
		 * still shows the filter and sort controls when that group is expanded.
		 */
		public int getChildrenCount(int groupPosition) {
			if (groupPosition == groupPosTimes)
				return mOrder.mTimeRows.size();
			else if (groupPosition == groupPosArticles)
				return mOrder.mOrderRows.size() + 1; // article rows + filter row
			else if (groupPosition == groupPosExpense)
				return mOrder.mExpenseRows.size();
			else if (groupPosition == groupPosChecklists)
				return mOrder.mChecklistRows.size();
			else if (groupPosition == groupPosImages)
				return mOrder.mOrderImages.size();
			else if (groupPosition == groupPosPlanning)
				return mOrder.mPlanningRow.size();
			else
				return 0;
		}

		/**
		 * Binds one child row. Because views are recycled across groups and types, every part is
		 * hidden first, the touch and switch listeners are removed, and fresh click and checkbox
		 * listeners capturing this position and item are set before the type-specific section
		 * shows its part.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// The ViewHolder, kept in the view's tag, saves the findViewById lookups on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.orderdetails_item_new, null);
				holder = new ViewHolder();
				holder.mRowDividerBottom = convertView.findViewById(R.id.orderdetails_row_divider_bottom);
				holder.mSorting = (v4_Sorting) convertView.findViewById(R.id.orderdetails_row_sort);
				holder.mOrderRowsFilter = (v4_Search) convertView.findViewById(R.id.orderdetails_order_rows_search);
				holder.mShowAllOrderRowsSwitchFilterRoot = convertView.findViewById(R.id.orderdetails_show_all_order_rows_switch_filter_root);
				holder.mShowAllOrderRowsSwitch = (SwitchCompat) convertView.findViewById(R.id.orderdetails_show_all_order_rows_switch);
				holder.mShowAllOrderRowsSwitchText = (BaseTextView) convertView.findViewById(R.id.orderdetails_show_all_order_rows_switch_text);
				holder.orderrow = (LinearLayout) convertView.findViewById(R.id.orderrow);
				holder.mOrderRowDelete = (CheckBox) convertView.findViewById(R.id.orderrowdelete);
				holder.mOrderRowProductName = (BaseTextView) convertView.findViewById(R.id.orderrowproductname);
				holder.mOrderRowProductNr = (BaseTextView) convertView.findViewById(R.id.orderrowproductnr);
				holder.mOrderRowQuantity = (BaseTextView) convertView.findViewById(R.id.orderrowquantity);
				holder.mTextRow = (LinearLayout) convertView.findViewById(R.id.textrow);
				holder.mTextRowDelete = (CheckBox) convertView.findViewById(R.id.textrowdelete);
				holder.mTextRowText = (BaseTextView) convertView.findViewById(R.id.textrowtext);
				holder.mTimeRow = (LinearLayout) convertView.findViewById(R.id.timerow);
				holder.mTimeRowDate = (BaseTextView) convertView.findViewById(R.id.timerowdate);
				holder.mTimeRowDelete = (CheckBox) convertView.findViewById(R.id.timerowdelete);
				holder.mTimeRowTimeInvoiced = (BaseTextView) convertView.findViewById(R.id.timerowtimeinvoiced);
				holder.mTimeRowTimeWorked = (BaseTextView) convertView.findViewById(R.id.timerowtimeworked);
				holder.mTimeCodeRoot = (LinearLayout) convertView.findViewById(R.id.timerowtimecode_root);
				holder.mTimeCode = (BaseTextView) convertView.findViewById(R.id.timerowtimecode);
				holder.mTimeDeviationCauseRoot = (LinearLayout) convertView.findViewById(R.id.timerowdeviationcause_root);
				holder.mTimeDeviationCause = (BaseTextView) convertView.findViewById(R.id.timerowdeviationcause);
				holder.mChecklistRow = (LinearLayout) convertView.findViewById(R.id.checklistrow);
				holder.mChecklistRowText = (BaseTextView) convertView.findViewById(R.id.checklistrow_text);
				holder.mChecklistRowDelete = (CheckBox) convertView.findViewById(R.id.checklistrowdelete);
				holder.mImageRow = (LinearLayout) convertView.findViewById(R.id.imagerow);
				holder.mLinearTopSwipe = (LinearLayout) convertView.findViewById(R.id.linear_top_swipe);
				holder.mImageRowDescription = (BaseTextView) convertView.findViewById(R.id.imagedescription);
				holder.mImageRowImage = (ImageView) convertView.findViewById(R.id.imageimage);
				holder.mImageRowDelete = (CheckBox) convertView.findViewById(R.id.imagerowdelete);
				holder.mOrderRowStatusColor = (LinearLayout) convertView.findViewById(R.id.orderrowstatuscolor);
				holder.mOrderRowStatusText = (BaseTextView) convertView.findViewById(R.id.orderrowstatustext);
				holder.mOrderRowDeliveryNote = (BaseTextView) convertView.findViewById(R.id.orderrowdeliverynote);
				holder.mOrderRowQuantityToInvoice = (BaseTextView) convertView.findViewById(R.id.orderrowquantitytoinvoice);
				holder.mOrderRowFinalDelivery = (ImageView) convertView.findViewById(R.id.orderrowfinaldelivery);
				holder.mOrderRowFinalDeliveryText = (BaseTextView) convertView.findViewById(R.id.orderrowfinaldeliverytext);
				holder.mPlanningRow = (LinearLayout) convertView.findViewById(R.id.planningrow);
				holder.mPlanningRowShiftTypeName = (BaseTextView) convertView.findViewById(R.id.planningrow_shift_type_name);
				holder.mPlanningRowStartDate = (BaseTextView) convertView.findViewById(R.id.planningrow_start_date);
				holder.mPlanningRowStopDate = (BaseTextView) convertView.findViewById(R.id.planningrow_stop_date);
				holder.mPlanningRowEstimatedTime = (BaseTextView) convertView.findViewById(R.id.planningrow_estimated_time);
				holder.mPlanningRowRemainingTime = (BaseTextView) convertView.findViewById(R.id.planningrow_remaining_time);
				holder.mPlanningRowPriority = (BaseTextView) convertView.findViewById(R.id.planningrow_priority);
				holder.mLinearLayoutSwipe = (LinearLayout) convertView.findViewById(R.id.linear_layout_swipe);
				holder.mLinearTopOrder = (LinearLayout) convertView.findViewById(R.id.linear_top_order);
				holder.mOrderTxtClearlyMark = (BaseTextView) convertView.findViewById(R.id.txt_clearly_mark);
				holder.mOrderTxtRemove = (BaseTextView) convertView.findViewById(R.id.txt_remove);
				holder.mRlClearlyMark = (RelativeLayout) convertView.findViewById(R.id.rl_clearly_mark);
				holder.mRlTxtRemove = (RelativeLayout) convertView.findViewById(R.id.rl_txt_remove);
				holder.viewLastItemSpacing = (Space) convertView.findViewById(R.id.view_last_item_spacing);
				holder.viewFirstItemSpacing = (Space) convertView.findViewById(R.id.view_first_item_spacing);
				holder.mOrderRowStockLocTitle = (BaseTextView) convertView.findViewById(R.id.orderrow_stocklocation_title);
				holder.mOrderRowStockLoc = (BaseTextView) convertView.findViewById(R.id.orderrow_stocklocation);
				holder.mExpenseRow = (LinearLayout) convertView.findViewById(R.id.expenserow);
				holder.mExpenseRowDate = (BaseTextView) convertView.findViewById(R.id.txt_expense_date);
				holder.mExpenseRowAmount = (BaseTextView) convertView.findViewById(R.id.txt_expense_amount);
				holder.mExpenseRowAmountInvoice = (BaseTextView) convertView.findViewById(R.id.txt_expense_amount_invoice);
				holder.mExpenseRowVat = (BaseTextView) convertView.findViewById(R.id.txt_expense_vat);
				holder.mExpenseRowTimeCode = (BaseTextView) convertView.findViewById(R.id.txt_expense_timecode);
				holder.mExpenseRowDelete = (CheckBox) convertView.findViewById(R.id.expenserowdelete);
				holder.mExpenseRowAttachmentsImg = (ImageView) convertView.findViewById(R.id.img_expense_attachments);
				holder.mExpenseRowCommentImg = (ImageView) convertView.findViewById(R.id.img_expense_comment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Removed first so that setChecked on the switch during this bind cannot reach a
			// listener from the view's previous row, and an old touch listener cannot act on a row
			// that is no longer a product row.
			holder.orderrow.setOnTouchListener(null);
			holder.mTextRow.setOnTouchListener(null);
			holder.mShowAllOrderRowsSwitch.setOnCheckedChangeListener(null);

			final Object item = getChild(groupPosition, childPosition);
			holder.viewLastItemSpacing.setVisibility(View.VISIBLE);
			if (isLastChild(groupPosition, childPosition)) {
				holder.mRowDividerBottom.setVisibility(View.GONE);
			} else {
				holder.mRowDividerBottom.setVisibility(View.VISIBLE);
			}
			// Only the articles header row drops the top spacing, since only that group holds
			// OrderRow items.
			if (childPosition == 0 && item instanceof OrderRow) {
				holder.viewFirstItemSpacing.setVisibility(View.GONE);
			} else {
				holder.viewFirstItemSpacing.setVisibility(View.VISIBLE);
			}

			// Everything starts hidden; the branch for the item's type below shows what that type
			// needs.
			holder.mOrderRowDelete.setVisibility(View.GONE);
			holder.orderrow.setVisibility(View.GONE);
			holder.mTextRow.setVisibility(View.GONE);
			holder.mTextRowDelete.setVisibility(View.GONE);
			holder.mTimeRow.setVisibility(View.GONE);
			holder.mTimeRowDelete.setVisibility(View.GONE);
			holder.mChecklistRow.setVisibility(View.GONE);
			holder.mChecklistRowDelete.setVisibility(View.GONE);
			holder.mShowAllOrderRowsSwitchFilterRoot.setVisibility(View.GONE);
			holder.mImageRow.setVisibility(View.GONE);
			holder.mPlanningRow.setVisibility(View.GONE);
			holder.mImageRowDelete.setVisibility(View.GONE);
			holder.mOrderRowDeliveryNote.setVisibility(View.GONE);
			holder.mOrderRowFinalDelivery.setVisibility(View.GONE);
			holder.mOrderRowQuantityToInvoice.setVisibility(View.GONE);
			holder.mOrderRowFinalDeliveryText.setVisibility(View.GONE);
			holder.mExpenseRow.setVisibility(View.GONE);
			holder.mExpenseRowDate.setVisibility(View.GONE);
			holder.mExpenseRowDelete.setVisibility(View.GONE);

			// Each part forwards taps with this bind's group and child positions, which
			// performChildClick turns into a checkbox toggle or editItem.
			holder.orderrow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					performChildClick(v, groupPosition, childPosition);
				}
			});
			holder.mTextRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					performChildClick(v, groupPosition, childPosition);
				}
			});
			holder.mTimeRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					performChildClick(v, groupPosition, childPosition);
				}
			});
			holder.mExpenseRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					performChildClick(v, groupPosition, childPosition);
				}
			});
			holder.mImageRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					performChildClick(v, groupPosition, childPosition);
				}
			});
			holder.mPlanningRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					performChildClick(v, groupPosition, childPosition);
				}
			});
			holder.mChecklistRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					performChildClick(v, groupPosition, childPosition);
				}
			});

			// Checkbox listeners are set before the setChecked calls below, so a bind that flips a
			// recycled box runs the new listener for this row's item; removing before adding keeps
			// each list free of duplicates.
			holder.mOrderRowDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Order and text row boxes feed mDeleteMarked in DELETE mode and
					// mOrderRowsChecked in the three order-row modes.
					if (mModeCurrent == ModeEnum.DELETE) {
						// Remove first in case added before
						if (mDeleteMarked.contains(item)) {
							mDeleteMarked.remove(item);
						}
						if (isChecked) {
							mDeleteMarked.add(item);
						}
						updateDeleteButton();
					} else if (mModeCurrent == ModeEnum.MARK_ORDER_ROWS_DONE //Action marked as done for order rows only
							|| mModeCurrent == ModeEnum.COPY_ORDER_ROWS
							|| mModeCurrent == ModeEnum.MOVE_ORDER_ROWS) {

						// Remove first in case added before
						if (mOrderRowsChecked.contains(item)) {
							mOrderRowsChecked.remove(item);
						}
						if (isChecked) {
							mOrderRowsChecked.add(item);
						}
					}
				}
			});
			holder.mTextRowDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (mModeCurrent == ModeEnum.DELETE) {
						// Remove first in case added before
						if (mDeleteMarked.contains(item)) {
							mDeleteMarked.remove(item);
						}
						if (isChecked) {
							mDeleteMarked.add(item);
						}
						updateDeleteButton();
					} else if (mModeCurrent == ModeEnum.MARK_ORDER_ROWS_DONE //Action marked as done for order rows only
							|| mModeCurrent == ModeEnum.COPY_ORDER_ROWS
							|| mModeCurrent == ModeEnum.MOVE_ORDER_ROWS) {

						// Remove first in case added before
						if (mOrderRowsChecked.contains(item)) {
							mOrderRowsChecked.remove(item);
						}
						if (isChecked) {
							mOrderRowsChecked.add(item);
						}
					}
				}
			});

			// Time row boxes feed mTimeRowsChecked in CHANGE_DATE_TIMEROW mode and mDeleteMarked
			// in any other mode.
			holder.mTimeRowDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (mModeCurrent == ModeEnum.CHANGE_DATE_TIMEROW) {
						if (item instanceof TimeRow) {
							final TimeRow timerow = (TimeRow) item;
							// Remove first in case added before
							if (mTimeRowsChecked.contains(timerow)) {
								mTimeRowsChecked.remove(timerow);
							}
							if (isChecked) {
								mTimeRowsChecked.add(timerow);
							}
						}
					} else {
						// Remove first in case added before
						if (mDeleteMarked.contains(item)) {
							mDeleteMarked.remove(item);
						}
						if (isChecked) {
							mDeleteMarked.add(item);
						}
					}
					updateDeleteButton();
				}
			});

			// Expense and image boxes have no mode check; they are only made visible in DELETE
			// mode.
			holder.mExpenseRowDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Remove first in case added before
					if (mDeleteMarked.contains(item)) {
						mDeleteMarked.remove(item);
					}
					if (isChecked) {
						mDeleteMarked.add(item);
					}
					updateDeleteButton();
				}
			});

			holder.mChecklistRowDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only in delete mode
					if (mModeCurrent == ModeEnum.DELETE) {
						// Remove first in case added before
						if (mDeleteMarked.contains(item)) {
							mDeleteMarked.remove(item);
						}
						if (isChecked) {
							mDeleteMarked.add(item);
						}
						updateDeleteButton();
					}
				}
			});

			holder.mImageRowDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Remove first in case added before
					if (mDeleteMarked.contains(item)) {
						mDeleteMarked.remove(item);
					}
					if (isChecked) {
						mDeleteMarked.add(item);
					}
					updateDeleteButton();
				}
			});

			Drawable drawable = getResources().getDrawable(R.drawable.listitem_bg);
			convertView.setBackgroundDrawable(drawable);
			// Outside group position 1 the swipe button panel is kept hidden.
			if (groupPosition!=1){
				holder.mLinearLayoutSwipe.setVisibility(View.INVISIBLE);
			}

			if (item instanceof OrderRow) {
				String sumString = "";
				// Child 0 of the articles group: the header row with filter, show-all switch, sort
				// control and totals.
				if (childPosition==0) {
					holder.mSorting.setVisibility(View.VISIBLE);
					holder.mShowAllOrderRowsSwitchFilterRoot.setVisibility(View.VISIBLE);
					// The switch and filter accept input only in VIEW mode, so the list cannot be
					// reloaded or refiltered while a selection mode is active.
					holder.mShowAllOrderRowsSwitch.setEnabled(mModeCurrent == ModeEnum.VIEW);
					holder.mShowAllOrderRowsSwitch.setChecked(mShowAllOrderRows);
					// Flipping the switch reloads the whole order with the new setting.
					holder.mShowAllOrderRowsSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
						mShowAllOrderRows = isChecked;
						mDownloadingImages.clear();
						getOrderEdit();
					});
					holder.mOrderRowsFilter.setEnabled(mModeCurrent == ModeEnum.VIEW);
					// The listener is detached while the stored filter text is put back, so
					// restoring the text cannot fire search callbacks; setText runs only when the
					// text differs.
					holder.mOrderRowsFilter.setListener(null);
					if (!holder.mOrderRowsFilter.getText().equals(mOrderRowsFilterString)) {
						holder.mOrderRowsFilter.setText(mOrderRowsFilterString);
					}
					// Search applies the typed text and clear resets it; typing alone does
					// nothing, so filtering waits for an explicit search.
					holder.mOrderRowsFilter.setListener(new v4_Search.SearchInputListener() {
						@Override
						public void searchClicked(String searchText) {
							mOrderRowsFilterString = searchText;
							updateVisibleOrderRows();
						}

						@Override
						public void textChanged(String text) {
							// Ignore
						}

						@Override
						public void clearClicked() {
							mOrderRowsFilterString = "";
							updateVisibleOrderRows();
						}
					});

					LinearLayout llHeader = (LinearLayout) convertView.findViewById(R.id.ll_order_row_header);
					llHeader.setVisibility(View.VISIBLE);

					ArrayList<v4_Sorting.SortingItem> items = new ArrayList<>();
					items.add(new v4_Sorting.SortingItem(0, getString(R.string.sorting_default), v4_Sorting.SortingDirection.UNDEFINED));

					items.add(new v4_Sorting.SortingItem(1, getString(R.string.sorting_article_number_asc), v4_Sorting.SortingDirection.ASCENDING));
					items.add(new v4_Sorting.SortingItem(2, getString(R.string.sorting_article_number_desc), v4_Sorting.SortingDirection.DESCENDING));

					items.add(new v4_Sorting.SortingItem(3, getString(R.string.sorting_product_name_asc), v4_Sorting.SortingDirection.ASCENDING));
					items.add(new v4_Sorting.SortingItem(4, getString(R.string.sorting_product_name_desc), v4_Sorting.SortingDirection.DESCENDING));

					items.add(new v4_Sorting.SortingItem(5, getString(R.string.sorting_order_row_id_asc), v4_Sorting.SortingDirection.ASCENDING));
					items.add(new v4_Sorting.SortingItem(6, getString(R.string.sorting_order_row_id_desc), v4_Sorting.SortingDirection.DESCENDING));

					// Clamped so an out-of-range type falls back to the default before it reaches
					// the sorting control.
					if (mCurrentProductSortType < 0 || mCurrentProductSortType > 6) {
						mCurrentProductSortType = 0;
					}
					// Choosing a sort stores its id, which equals the sort type, and rebuilds the
					// visible rows.
					holder.mSorting.setup( type -> {
						if (mAdapter != null) {
							mCurrentProductSortType = type;
							updateVisibleOrderRows();
						}
					}, items, mCurrentProductSortType);

					TextView orderHeader = (TextView) convertView.findViewById(R.id.orderheaderamountarticlescountedtitle);
                    String orderHeaderString = getString(R.string.orderdetails_amount_articles);
                    orderHeader.setText(orderHeaderString);

					// The count is formatted by Utility.intToStringGrouped and followed by the
					// localized count word.
					String amount = Utility.intToStringGrouped(mOrder.mProductsCount) + " " + getString(R.string.orderdetails_numberof);
					orderHeader = (TextView) convertView.findViewById(R.id.orderheaderamountarticlescounted);
                    orderHeader.setText(amount);

					// A products sum that cannot be parsed leaves the total empty.
					try {
						sumString = Utility.doubleToStringTwoDecimalsGrouped(Utility.stringToDouble(mOrder.mProductsSum));
					} catch (Exception e) {
					}
					orderHeader = (TextView) convertView.findViewById(R.id.orderheadertotalpricecalculatedtitle);
                    orderHeaderString = getString(R.string.orderdetails_total_price);
                    orderHeader.setText(orderHeaderString);

					orderHeader = (TextView) convertView.findViewById(R.id.orderheadertotalpricecalculated);
					orderHeader.setText(sumString);
				} else {
					holder.mSorting.setVisibility(View.GONE);
					LinearLayout llHeader = (LinearLayout) convertView.findViewById(R.id.ll_order_row_header);
					llHeader.setVisibility(View.GONE);
					holder.orderrow.setVisibility(View.VISIBLE);

					final OrderRow orderRow = (OrderRow) item;

					// Mark done from the swipe buttons sets mClearlyMark so setOrderRowsAsReady
					// sends only this row, and closes the buttons first; the index passed is the
					// child position minus one.
					holder.mRlClearlyMark.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mClearlyMark = true;
							mClearlyMarkOrderRowId = orderRow.mOrderRowId;
							rowSwipeRight(childPosition + childOffset(groupPosition),holder);
							new setOrderRowsAsReady().executeWithFreshToken(getApplicationContext());
						}
					});
					// Remove from the swipe buttons deletes just this row with doDelete SINGLE;
					// mRemoveOrderItem keeps mDeleteMarked untouched.
					holder.mRlTxtRemove.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mRemoveOrderItem = true;
							new doDelete(DeleteEnum.SINGLE).executeWithFreshToken(getApplicationContext(), mOrderId, mAdapter.getChild(groupPosition, childPosition));
							previousRowPosition = -1;
						}
					});
					//save info if is closed or open
					if (isListRefreshed && childPosition == openRowPosition) {
						// A redraw after a reload or forced close shuts the row that was open,
						// once.
						isListRefreshed = false;
						rowSwipeRight(childOffset(groupPosition) + childPosition,holder);
					}else if (orderRow.booleanEditRemove) {
						if (childPosition == openRowPosition) {
							// An open row redrawn at its own position appears open without
							// animation; a newly opened row slides open over 300 ms.
							animateLeft(holder, childPosition, 0);
							Log.v("position", "position " + childPosition + " previousRow " + previousRowPosition + " openRowPosition " + openRowPosition + " " + 2080);
						} else {
							animateLeft(holder, childPosition, 300);
							Log.v("position", "position " + childPosition + " previousRow " + previousRowPosition + " openRowPosition " + openRowPosition + " " + 2076);
						}
					} else if (!orderRow.booleanEditRemove && holder.mLinearLayoutSwipe.getVisibility() == View.VISIBLE || childOffset(groupPosition) + childPosition == previousRowPosition && childPosition != openRowPosition) {
						// && binds tighter than ||: this closes, with animation, a row whose flag
						// is off but whose buttons still show, or the previously open row when it
						// is no longer the open one.
						animateRight(holder, true, 300);
					} else {
						// Any other row is closed instantly; the refresh flag still lets a pending
						// currentRowPosition be promoted.
						holder.mLinearLayoutSwipe.setVisibility(View.INVISIBLE);
						animateRight(holder, true, 0);
						Log.v("position", "position " + childPosition + " previousRow " + previousRowPosition + " openRowPosition " + openRowPosition + " " + 2088);
					}
					// Text rows and product rows share the same swipe logic. ACTION_DOWN returns
					// false so the tap can still reach the click listener.
					holder.mTextRow.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							switch (motionEvent.getAction()) {

								case MotionEvent.ACTION_DOWN: {
									downX = motionEvent.getX();
									downY = motionEvent.getY();
									return false;
								}
								case MotionEvent.ACTION_MOVE: {
									upX = motionEvent.getX();
									upY = motionEvent.getY();

									// deltaX is start minus current x, so a finger moving left
									// gives a positive value. From 400 to 330 gives 70, past the
									// 50 px threshold, and opens the buttons; below -50 closes
									// them. Returning true consumes the move once the swipe
									// counts.
									float deltaX = downX - upX;
									float deltaY = downY - upY;

									if (Math.abs(deltaX) > 50) {
										if (deltaX < 0) {
											if (!orderRow.booleanEditRemove) {
												return true;
											}
											rowSwipeRight(childPosition + childOffset(groupPosition),holder);
											return true;
										}
										if (deltaX > 0) {
											if (orderRow.booleanEditRemove) {
												return true;
											}
											rowSwipeLeft(groupPosition,childPosition + childOffset(groupPosition));
											return true;
										}
									} else {
										return false;
									}
									return false;
								}
							}
							return false;
						}
					});
					holder.orderrow.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							switch (motionEvent.getAction()) {
								case MotionEvent.ACTION_DOWN: {
									downX = motionEvent.getX();
									downY = motionEvent.getY();
									return false;
								}
								case MotionEvent.ACTION_MOVE: {
									upX = motionEvent.getX();
									upY = motionEvent.getY();

									float deltaX = downX - upX;
									float deltaY = downY - upY;

									if (Math.abs(deltaX) > 50) {
										if (deltaX < 0) {
											if (!orderRow.booleanEditRemove) {
												return true;
											}
											rowSwipeRight(childPosition + childOffset(groupPosition),holder);
											return true;
										}
										if (deltaX > 0) {
											if (orderRow.booleanEditRemove) {
												return true;
											}
											rowSwipeLeft(groupPosition,childPosition + childOffset(groupPosition));
											return true;
										}
									} else {
										return false;
									}
									return false;
								}
							}
							return false;
						}
					});
					// A text row shows only its text, and the product part is hidden.
					if (orderRow.mProductId == 0) {
						holder.mTextRow.setVisibility(View.VISIBLE);
						holder.mTextRowText.setText(orderRow.mText);
						holder.mLinearTopOrder.setVisibility(View.GONE);
						// The box appears only where the mode applies to the row: not for
						// read-only rows in DELETE, only mIsInitial rows when marking done, only
						// mCanCopy or mCanMove rows when copying or moving. Its checked state is
						// restored from the mode's list.
						if (mModeCurrent == ModeEnum.DELETE && !orderRow.mIsReadOnly) {
							if (mDeleteMarked.contains(item)) {
								holder.mTextRowDelete.setChecked(true);
							} else {
								holder.mTextRowDelete.setChecked(false);
							}
							holder.mTextRowDelete.setVisibility(View.VISIBLE);
						} else if (mModeCurrent == ModeEnum.MARK_ORDER_ROWS_DONE && orderRow.mIsInitial) {
							if (mOrderRowsChecked.contains(item)) {
								holder.mTextRowDelete.setChecked(true);
							} else {
								holder.mTextRowDelete.setChecked(false);
							}
							holder.mTextRowDelete.setVisibility(View.VISIBLE);
						} else if (mModeCurrent == ModeEnum.COPY_ORDER_ROWS && orderRow.mCanCopy) {
							if (mOrderRowsChecked.contains(item)) {
								holder.mTextRowDelete.setChecked(true);
							} else {
								holder.mTextRowDelete.setChecked(false);
							}
							holder.mTextRowDelete.setVisibility(View.VISIBLE);
						} else if (mModeCurrent == ModeEnum.MOVE_ORDER_ROWS && orderRow.mCanMove) {
							if (mOrderRowsChecked.contains(item)) {
								holder.mTextRowDelete.setChecked(true);
							} else {
								holder.mTextRowDelete.setChecked(false);
							}
							holder.mTextRowDelete.setVisibility(View.VISIBLE);
						}

					} else {
						holder.mLinearTopOrder.setVisibility(View.VISIBLE);
						holder.mOrderRowProductName.setText(orderRow.mText);
						holder.mOrderRowProductNr.setText( Utility.getBoldLabelText( getString(R.string.orderdetails_productnr) + ": ", orderRow.mProductNr));
						holder.mOrderRowQuantity.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_quantity) + ": ", Utility.formatDouble(orderRow.mQuantity) + " " + orderRow.mUnit));
						holder.mOrderRowStatusText.setText(orderRow.mAsName);
						// Stock location shows only when the order asks for it, after ": ".
						if (mOrder.mShowStockLocation) {
							holder.mOrderRowStockLocTitle.setVisibility(View.VISIBLE);
							holder.mOrderRowStockLoc.setVisibility(View.VISIBLE);
							holder.mOrderRowStockLoc.setText(": " + orderRow.mStockCode);
						} else {
							holder.mOrderRowStockLocTitle.setVisibility(View.GONE);
							holder.mOrderRowStockLoc.setVisibility(View.GONE);
						}
						// With part delivery on, quantity to invoice is shown to everyone, while
						// delivery note and final delivery show only for professional users.
						if (mOrder.mSPartDelivery) {
							if (Utility.getIsProfessional(OrderDetailsActivity.this)) {
								holder.mOrderRowFinalDelivery.setVisibility(View.VISIBLE);
								holder.mOrderRowFinalDeliveryText.setVisibility(View.VISIBLE);
								holder.mOrderRowDeliveryNote.setVisibility(View.VISIBLE);
							} else {
								holder.mOrderRowFinalDelivery.setVisibility(View.GONE);
								holder.mOrderRowFinalDeliveryText.setVisibility(View.GONE);
								holder.mOrderRowDeliveryNote.setVisibility(View.GONE);
							}
							holder.mOrderRowQuantityToInvoice.setVisibility(View.VISIBLE);
							holder.mOrderRowQuantityToInvoice.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_quantitytoinvoice) + ": ", Utility.formatDouble(orderRow.mQuantityToInvoice) + " " + orderRow.mUnit));
							holder.mOrderRowDeliveryNote.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_deliverynote) + ": ", orderRow.mDeliveryNote));
							holder.mOrderRowFinalDeliveryText.setText(getString(R.string.orderdetails_finaldelivery) + ": ");
							if (orderRow.mFinalDelivery){
								holder.mOrderRowFinalDelivery.setImageResource(R.drawable.icon_checkbox_marked);
							}else {
								holder.mOrderRowFinalDelivery.setImageResource(R.drawable.icon_checkbox_empty);
							}
						} else {
							holder.mOrderRowDeliveryNote.setVisibility(View.GONE);
							holder.mOrderRowFinalDelivery.setVisibility(View.GONE);
							holder.mOrderRowQuantityToInvoice.setVisibility(View.GONE);
							holder.mOrderRowFinalDeliveryText.setVisibility(View.GONE);
						}
						try {
							// Status dot: an oval with a 2 px border, filled with mAsColor. An
							// empty color gives a transparent fill, and Color.parseColor throws on
							// an unknown color string, which the catch turns into a transparent
							// background.
							GradientDrawable shape = new GradientDrawable();
							shape.setShape(GradientDrawable.OVAL);
							shape.setStroke(2, Defines.OVAL_BORDER_COLOR);

							if (!orderRow.mAsColor.equals("")) {
								shape.setColor(Color.parseColor(orderRow.mAsColor));
							} else {
								shape.setColor(Color.TRANSPARENT);
							}
							holder.mOrderRowStatusColor.setBackground(shape);
						} catch (Exception e) {
							holder.mOrderRowStatusColor.setBackgroundColor(Color.TRANSPARENT);
						}

						if (mModeCurrent == ModeEnum.DELETE && !orderRow.mIsReadOnly) {
							if (mDeleteMarked.contains(item)) {
								holder.mOrderRowDelete.setChecked(true);
							} else {
								holder.mOrderRowDelete.setChecked(false);
							}
							holder.mOrderRowDelete.setVisibility(View.VISIBLE);
						} else if (mModeCurrent == ModeEnum.MARK_ORDER_ROWS_DONE && orderRow.mIsInitial) {
							if (mOrderRowsChecked.contains(item)) {
								holder.mOrderRowDelete.setChecked(true);
							} else {
								holder.mOrderRowDelete.setChecked(false);
							}
							holder.mOrderRowDelete.setVisibility(View.VISIBLE);
						} else if (mModeCurrent == ModeEnum.COPY_ORDER_ROWS && orderRow.mCanCopy) {
							if (mOrderRowsChecked.contains(item)) {
								holder.mOrderRowDelete.setChecked(true);
							} else {
								holder.mOrderRowDelete.setChecked(false);
							}
							holder.mOrderRowDelete.setVisibility(View.VISIBLE);
						} else if (mModeCurrent == ModeEnum.MOVE_ORDER_ROWS && orderRow.mCanMove) {
							if (mOrderRowsChecked.contains(item)) {
								holder.mOrderRowDelete.setChecked(true);
							} else {
								holder.mOrderRowDelete.setChecked(false);
							}
							holder.mOrderRowDelete.setVisibility(View.VISIBLE);
						}
					}
				} // Check end of Order row (not page header row)
			} // Order row end
			else if (item instanceof TimeRow) {
				// Time rows hide the articles header that a recycled view may still show.
				holder.mSorting.setVisibility(View.GONE);
				LinearLayout llHeader = (LinearLayout) convertView.findViewById(R.id.ll_order_row_header);
				llHeader.setVisibility(View.GONE);
				// The first time row carries the group header with worked time and, for
				// professional users or when the order allows, invoiced time.
				if (childPosition == 0) {
					llHeader = (LinearLayout) convertView.findViewById(R.id.ll_order_time_header);
					llHeader.setVisibility(View.VISIBLE);
					TextView orderHeader = (TextView) convertView.findViewById(R.id.timeheadertotalworkedtimetext);
					orderHeader.setText(getString(R.string.orderdetails_worked_time));
					orderHeader = (TextView) convertView.findViewById(R.id.timeheadertotalworkedtimecalcalculated);
					orderHeader.setText(DateUtil.lTimeFromMinutes(OrderDetailsActivity.this, mOrder.mWorkedTime));
					if (mOrder.mSInvoicedTime || Utility.getIsProfessional(OrderDetailsActivity.this)) {
						orderHeader = (TextView) convertView.findViewById(R.id.timeheadertotalinvoicedtimetext);
						orderHeader.setText(getString(R.string.orderdetails_invoiced_time));
						orderHeader = (TextView) convertView.findViewById(R.id.timeheadertotalinvoicedtimecalculated);
						orderHeader.setText(DateUtil.lTimeFromMinutes(OrderDetailsActivity.this, mOrder.mInvoicedTime));
					} else {
						orderHeader = (TextView) convertView.findViewById(R.id.timeheadertotalinvoicedtimetext);
						orderHeader.setVisibility(View.GONE);
						orderHeader = (TextView) convertView.findViewById(R.id.timeheadertotalinvoicedtimecalculated);
						orderHeader.setVisibility(View.GONE);
					}
				} else {
					llHeader = (LinearLayout) convertView.findViewById(R.id.ll_order_time_header);
					llHeader.setVisibility(View.GONE);
				}
				TimeRow timerow = (TimeRow) item;
				holder.mTimeRow.setVisibility(View.VISIBLE);
				holder.mTimeRowDate.setText(DateUtil.lDateFromDateStr(OrderDetailsActivity.this, timerow.mDate));
				// Invoiced time per row follows the same rule as the header.
				if (mOrder.mSInvoicedTime  || Utility.getIsProfessional(OrderDetailsActivity.this)){
					holder.mTimeRowTimeInvoiced.setText(Utility.getBoldLabelText( getString(R.string.orderdetails_timeinvoiced) + ":" + " ",  DateUtil.lTimeFromMinutes(OrderDetailsActivity.this, timerow.mInvoiceTimeInMinutes)));
				}else {
					holder.mTimeRowTimeInvoiced.setVisibility(View.GONE);
				}
				holder.mTimeRowTimeWorked.setText(Utility.getBoldLabelText( getString(R.string.orderdetails_timeworked) + ":" + " ",  DateUtil.lTimeFromMinutes(OrderDetailsActivity.this, timerow.mWorkTimeInMinutes)));
				holder.mTimeDeviationCause.setText(Utility.getBoldLabelText( getString(R.string.edittimerow_cause) + ":" + " ", timerow.mTDC));
				// Time code and deviation cause lines hide when their text is empty.
				holder.mTimeDeviationCauseRoot.setVisibility(TextUtils.isEmpty(timerow.mTDC) ? View.GONE : View.VISIBLE);
				holder.mTimeCode.setText(Utility.getBoldLabelText( getString(R.string.edittimerow_timecode) + ":" + " ", timerow.mTimeCodeName));
				holder.mTimeCodeRoot.setVisibility(TextUtils.isEmpty(timerow.mTimeCodeName) ? View.GONE : View.VISIBLE);

				// In DELETE mode every time row gets a box; in CHANGE_DATE_TIMEROW mode locked or
				// attested rows get none.
				if (mModeCurrent == ModeEnum.DELETE) {
					if (mDeleteMarked.contains(item)) {
						holder.mTimeRowDelete.setChecked(true);
					} else {
						holder.mTimeRowDelete.setChecked(false);
					}
					holder.mTimeRowDelete.setVisibility(View.VISIBLE);
				} else if (mModeCurrent == ModeEnum.CHANGE_DATE_TIMEROW) {
					if (mTimeRowsChecked.contains(item)) {
						holder.mTimeRowDelete.setChecked(true);
					} else {
						holder.mTimeRowDelete.setChecked(false);
					}
					holder.mTimeRowDelete.setVisibility(timerow.mLocked || timerow.mAttested ? View.GONE : View.VISIBLE);
				}
			} // Timerow end
			else if (item instanceof ChecklistRow) {
				holder.mSorting.setVisibility(View.GONE);
				LinearLayout llHeader = (LinearLayout) convertView.findViewById(R.id.ll_order_row_header);
				llHeader.setVisibility(View.GONE);
				ChecklistRow chrow = (ChecklistRow) item;
				holder.mChecklistRow.setVisibility(View.VISIBLE);
				holder.mChecklistRowText.setText(chrow.mName);

				if (mModeCurrent == ModeEnum.DELETE) {
					if (mDeleteMarked.contains(item)) {
						holder.mChecklistRowDelete.setChecked(true);
					} else {
						holder.mChecklistRowDelete.setChecked(false);
					}
					holder.mChecklistRowDelete.setVisibility(View.VISIBLE);
				}
			} else if (item instanceof OrderImage) {
				holder.mSorting.setVisibility(View.GONE);
				LinearLayout llHeader = (LinearLayout) convertView.findViewById(R.id.ll_order_row_header);
				llHeader.setVisibility(View.GONE);
				OrderImage image = (OrderImage) item;
				holder.mImageRow.setVisibility(View.VISIBLE);
				holder.mImageRowDescription.setText(image.mDescription);
				// Image files show their thumbnail; other file types show the icon FilesUtil picks
				// for the type.
				if(FilesUtil.isFileTypeImage(image.mFileType)) {
					holder.mImageRowImage.setImageDrawable(image.mThumbDrawable);
				} else {
					holder.mImageRowImage.setImageDrawable(FilesUtil.getFileImage(OrderDetailsActivity.this, image.mFileType));
				}
				// A missing thumbnail starts a download each time the row binds; DownloadImage
				// skips ids already in mDownloadingImages and redraws once the thumbnail arrives.
				if (image.mThumbDrawable == null) {
					new DownloadImage(String.valueOf(image.mImageId), image.mPath).executeWithFreshToken(getApplicationContext());
				}
				if (mModeCurrent == ModeEnum.DELETE) {
					if (mDeleteMarked.contains(item)) {
						holder.mImageRowDelete.setChecked(true);
					} else {
						holder.mImageRowDelete.setChecked(false);
					}
					// Only items with mIsFile false get a delete box.
					if (!image.mIsFile) holder.mImageRowDelete.setVisibility(View.VISIBLE); else holder.mImageRowDelete.setVisibility(View.GONE);
				}
			} // Imagerow end
			else if (item instanceof PlanningRow) {
				holder.mSorting.setVisibility(View.GONE);
				LinearLayout llHeader = (LinearLayout) convertView.findViewById(R.id.ll_order_row_header);
				llHeader.setVisibility(View.GONE);
				PlanningRow planningrow = (PlanningRow) item;
				holder.mPlanningRow.setVisibility(View.VISIBLE);
				holder.mPlanningRowShiftTypeName.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_shift_type_name) + ":" + " ", planningrow.mShiftTypeName));
				holder.mPlanningRowStartDate.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_start_date) + ":" + " ", DateUtil.lDateFromDateStr(OrderDetailsActivity.this, planningrow.mStartDate)));
				holder.mPlanningRowStopDate.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_stop_date) + ":" + " ", DateUtil.lDateFromDateStr(OrderDetailsActivity.this, planningrow.mStopDate)));
				// An empty or null priority displays as "0".
				holder.mPlanningRowPriority.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_priority) + ":" + " ", planningrow.mPriority != null && !planningrow.mPriority.isEmpty() ? planningrow.mPriority : "0"));
				holder.mPlanningRowEstimatedTime.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_estimated_time) + ":" + " ", DateUtil.lTimeFromMinutes(OrderDetailsActivity.this, planningrow.mEstimatedTime)));
				holder.mPlanningRowRemainingTime.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_remaining_time) + ":" + " ", DateUtil.lTimeFromMinutes(OrderDetailsActivity.this, planningrow.mRemainingTime)));

			}// Planningrow end
			else if (item instanceof ExpenseRow) {
				holder.mSorting.setVisibility(View.GONE);
				LinearLayout header = (LinearLayout) convertView.findViewById(R.id.ll_order_row_header);
				header.setVisibility(View.GONE);
				ExpenseRow expense = (ExpenseRow) item;
				holder.mExpenseRow.setVisibility(View.VISIBLE);
				holder.mExpenseRowDate.setVisibility(View.VISIBLE);
				holder.mExpenseRowDate.setText(DateUtil.lDateFromDateStr(OrderDetailsActivity.this, expense.mStartDate));
				holder.mExpenseRowAmount.setText(Utility.getBoldLabelText(getString(R.string.expense_amount_inc_vat) + ":" + " ", Utility.doubleToStringTwoDecimalsGrouped(expense.mAmount)));
				holder.mExpenseRowAmountInvoice.setText(Utility.getBoldLabelText(getString(R.string.expense_amount_to_invoice) + ":" + " ", Utility.doubleToStringTwoDecimalsGrouped(expense.mIAmount)));
				holder.mExpenseRowVat.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_expense_vat) + ":" + " ", Utility.doubleToStringTwoDecimalsGrouped(expense.mVat)));
				holder.mExpenseRowTimeCode.setText(Utility.getBoldLabelText(getString(R.string.orderdetails_expense_timecode) + ":" + " ", expense.mTC));
				// The attachment icon shows when the expense has files, the comment icon when its
				// comment is non-empty.
				holder.mExpenseRowAttachmentsImg.setVisibility(expense.mHasFiles ? View.VISIBLE : View.GONE);
				holder.mExpenseRowCommentImg.setVisibility(TextUtils.isEmpty(expense.mComment) ? View.GONE : View.VISIBLE);

				if (mModeCurrent == ModeEnum.DELETE) {
					if (mDeleteMarked.contains(item)) {
						holder.mExpenseRowDelete.setChecked(true);
					} else {
						holder.mExpenseRowDelete.setChecked(false);
					}
					holder.mExpenseRowDelete.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Counts the groups to show and, as a side effect, records each shown group's position,
		 * giving the others -1. With products, checklists and images shown and the rest hidden:
		 * articles 0, checklists 1, images 2, count 3. With no order the count is 0 and the
		 * positions keep earlier values.
		 */
		@Override
		public int getGroupCount() {
			if (mOrder == null)
				return 0;
			int groupcount = 0;
			if (mOrder.mSTime) {
				groupcount++;
				groupPosTimes = groupcount - 1;
			} else {
				groupPosTimes = -1;
			}
			if (mOrder.mSProducts) {
				groupcount++;
				groupPosArticles = groupcount - 1;
			} else {
				groupPosArticles = -1;
			}
			if (mOrder.mSExpense) {
				groupcount++;
				groupPosExpense = groupcount - 1;
			} else {
				groupPosExpense = -1;
			}
			if (mOrder.mSChecklist) {
				groupcount++;
				groupPosChecklists = groupcount - 1;
			} else {
				groupPosChecklists = -1;
			}
			if (mOrder.mSImages) {
				groupcount++;
				groupPosImages = groupcount - 1;
			} else {
				groupPosImages = -1;
			}
			if (mOrder.mSPlanning) {
				groupcount++;
				groupPosPlanning = groupcount - 1;
			} else {
				groupPosPlanning = -1;
			}
			return groupcount;
		}

		/**
		 * Binds a group header: title, expand arrow, and an add button hidden while the order is
		 * closed.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.row_order_header, null);
				holder = new ViewHolder();
				holder.mExpandImg = (ImageView) convertView.findViewById(R.id.orderdetails_row_header_expand_img);
				holder.mOrderHeader = (LinearLayout) convertView.findViewById(R.id.orderheader);
				holder.mHeaderDividerTop = (View) convertView.findViewById(R.id.orderdetails_header_divider_top);
				holder.mHeaderDividerBottom = (View) convertView.findViewById(R.id.orderdetails_header_divider_bottom);
				holder.mTxtOrderHeader = (BaseTextView) convertView.findViewById(R.id.txt_order_header);
				holder.mOrderRowAdd = (ImageView) convertView.findViewById(R.id.img_add_product);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Show bottom divider when expanded with children, or on the last group
			holder.mHeaderDividerBottom.setVisibility((isExpanded && getChildrenCount(groupPosition) > 0) || groupPosition == (getGroupCount() - 1) ? View.VISIBLE : View.GONE);

			if (isExpanded) {
				holder.mExpandImg.setImageResource(R.drawable.expand_arrow_up);
			} else {
				holder.mExpandImg.setImageResource(R.drawable.expand_arrow_down);
			}

			// Set listeners
			holder.mOrderRowAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The add button reuses the actions menu handling for that group's add action;
					// planning has none.
					ActMenuItem item = new ActMenuItem();

					if (groupPosition == groupPosTimes) {
						item.mType = ActMenuItem.ActMenuType.ACTMENU_DETAILEDORDER_ADD_TIME_REPORT;
						actMenuItemClicked(item);
					} else if (groupPosition == groupPosArticles) {
						item.mType = ActMenuItem.ActMenuType.ACTMENU_DETAILEDORDER_ADD_ORDER_ROW;
						actMenuItemClicked(item);
					} else if (groupPosition == groupPosExpense) {
						item.mType = ActMenuItem.ActMenuType.ACTMENU_DETAILEDORDER_EXPENSE;
						actMenuItemClicked(item);
					} else if (groupPosition == groupPosChecklists) {
						item.mType = ActMenuItem.ActMenuType.ACTMENU_DETAILEDORDER_ADD_CHECKLIST;
						actMenuItemClicked(item);
					} else if (groupPosition == groupPosImages) {
						item.mType = ActMenuItem.ActMenuType.ACTMENU_DETAILEDORDER_ADD_IMAGE;
						actMenuItemClicked(item);
					} else if (groupPosition == groupPosPlanning) {
						// not active
					}

				}
			});

			if (groupPosition == groupPosTimes && mOrder.mSTime) {
				holder.mTxtOrderHeader.setText(getResources().getString(R.string.orderdetails_timereporting));

				// INVISIBLE rather than GONE keeps the header layout the same for open and closed
				// orders.
				holder.mOrderRowAdd.setVisibility(mOrder == null || mOrder.mClosed ? View.INVISIBLE : View.VISIBLE);
			} else if (groupPosition == groupPosArticles && mOrder.mSProducts) {
				if (mOrder.mProductsCount > 0) {
					String.valueOf(mOrder.mProductsCount);
					getString(R.string.orderdetails_numberof);
				}
				holder.mTxtOrderHeader.setText(getResources().getString(R.string.orderdetails_products));

				holder.mOrderRowAdd.setVisibility(mOrder == null || mOrder.mClosed ? View.INVISIBLE : View.VISIBLE);
			} else if (groupPosition == groupPosExpense && mOrder.mSExpense) {
				holder.mTxtOrderHeader.setText(getResources().getString(R.string.menu_expense));

				holder.mOrderRowAdd.setVisibility(mOrder == null || mOrder.mClosed ? View.INVISIBLE : View.VISIBLE);
			} else if (groupPosition == groupPosChecklists && mOrder.mSChecklist) {
				holder.mTxtOrderHeader.setText(getResources().getString(R.string.orderdetails_checklists));

				holder.mOrderRowAdd.setVisibility(mOrder == null || mOrder.mClosed ? View.INVISIBLE : View.VISIBLE);
			} else if (groupPosition == groupPosImages && mOrder.mSImages) {
				holder.mTxtOrderHeader.setText(getResources().getString(R.string.orderdetails_images));

				holder.mOrderRowAdd.setVisibility(mOrder == null || mOrder.mClosed ? View.INVISIBLE : View.VISIBLE);
			} else if (groupPosition == groupPosPlanning && mOrder.mSPlanning) {
				holder.mTxtOrderHeader.setText(getResources().getString(R.string.orderdetails_planning));

				holder.mOrderRowAdd.setVisibility(View.INVISIBLE); // Not active
			}

			return convertView;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition * childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/*
		 * ViewHolder - store views here
		 */
		private class ViewHolder {
			//child views of row_order_header
			View mHeaderDividerTop, mHeaderDividerBottom;
			LinearLayout mOrderHeader;
			BaseTextView mTxtOrderHeader;
			ImageView mExpandImg;
			ImageView mOrderRowAdd;
			Space viewFirstItemSpacing;
			Space viewLastItemSpacing;

			//child views of row_order
			LinearLayout orderrow;

			//child views of row_order_checklist_item
			LinearLayout mChecklistRow;
			CheckBox mChecklistRowDelete;
			BaseTextView mChecklistRowText;

			//child views of row_order_planning_item
			LinearLayout mPlanningRow;
			BaseTextView mPlanningRowShiftTypeName, mPlanningRowPriority,
					mPlanningRowStartDate, mPlanningRowStopDate,
					mPlanningRowEstimatedTime, mPlanningRowRemainingTime;

			//child views of row_order_expense_report
			LinearLayout mExpenseRow;
			CheckBox mExpenseRowDelete;
			BaseTextView mExpenseRowDate, mExpenseRowAmount,
					mExpenseRowAmountInvoice;
			BaseTextView mExpenseRowTimeCode, mExpenseRowVat;
			ImageView mExpenseRowCommentImg;
			ImageView mExpenseRowAttachmentsImg;

			// child views of row_order_imagelistitem
			LinearLayout mImageRow;
			ImageView mImageRowImage;
			CheckBox mImageRowDelete;
			BaseTextView mImageRowDescription;

			// child views of row_order_filter_switch
			LinearLayout mTimeCodeRoot, mTimeDeviationCauseRoot;
			BaseTextView mTimeCode,  mTimeDeviationCause;

			// child views of row_time_editor
			LinearLayout mTimeRow;
			BaseTextView mTimeRowDate, mTimeRowTimeWorked, mTimeRowTimeInvoiced;
			CheckBox mTimeRowDelete;

            // child views of - FilterListView
			v4_Search mOrderRowsFilter;
			SwitchCompat mShowAllOrderRowsSwitch;
			BaseTextView mShowAllOrderRowsSwitchText;
			LinearLayout mShowAllOrderRowsSwitchFilterRoot;

			// Swipe functionality for order rows
			LinearLayout mLinearLayoutSwipe, mTextRow,
					mLinearTopSwipe, mLinearTopOrder;
			CheckBox mTextRowDelete, mOrderRowDelete;
			ImageView mOrderRowFinalDelivery;
			BaseTextView mTextRowText, mOrderRowProductNr, mOrderRowProductName,
					mOrderRowStockLoc,
					mOrderRowDeliveryNote, mOrderRowQuantity,
					mOrderRowFinalDeliveryText, mOrderRowQuantityToInvoice,
					mOrderTxtRemove, mOrderTxtClearlyMark, mOrderRowStatusText,
					mOrderRowStockLocTitle;
			LinearLayout mOrderRowStatusColor;
			RelativeLayout mRlTxtRemove, mRlClearlyMark;
			View mRowDividerBottom;

			//child views of v4_Sorting
			v4_Sorting mSorting;

		}
	}

/**
 * Order details activity.
 *
 * @see Data
 * @see se.peldalor.android.objects.OrderEdit
 */

  private class getExtendedTimeRegistrationSetting
      extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
    /**
     * Fetched only for non-professional users, as the first step of getOrderEdit. It shows a
     * progress dialog that onPostExecute dismisses, but only when the activity is still there.
     */
    private CustomDialog mProgress;

    @Override
    protected void onPreExecute() {
      mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, false, false);
      mProgress.show();
    }

    @Override
    protected NetComResponse doInBackground(Void... params) {
      NetCom net = new NetCom(OrderDetailsActivity.this);
      return net.getExtendedTimeRegistrationSettings(Data.getInstance().mUser.mUserId,
          Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
    }

    @Override
    protected void onPostExecute(NetComResponse result) {

      // Also returns when finishing, so no dialog or next step starts on a closing screen.
      if (mDestroyed || isFinishing()) {
        return;
      }

      if (mProgress != null) {
        mProgress.dismiss();
      }

      if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {

        mExtendedTimeRegistrationSetting =
            (ProjectUseExtendedTimeRegistrationSetting) result.mResponseObject;

        // Success stores the setting, read later by the menu and the project time block fetch, and
        // always continues the chain with field settings, then the order.
        new doGetOrderEditFieldSettings().executeWithFreshToken(OrderDetailsActivity.this,
            new Integer[] {});
      } else {
        // Failure handling used by most tasks here: network failures get a toast, an expired
        // session opens login selection, a server message is shown when present, otherwise a
        // generic error.
        if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
          Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG)
              .show();
        } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
          Utility.openLoginSelection(OrderDetailsActivity.this);
        } else {
          if (!result.mResponseText.equals("")) {
            Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG)
                .show();
          } else {
            Toast.makeText(OrderDetailsActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Builds the actions menu from the current order each time it opens, so the entries follow the
   * last loaded state. Most entries need an open order; show on map and show all order rows are
   * always listed.
   */
  private class ToolBarMenuListener implements OnToolbarMenuItemClickListener {

    @Override
    public void onToolbarMenuItemClick(ToolbarMenuItem item) {

      switch (item.getItemId()) {
        case 1:
          // The same toolbar item opens the menu when hidden and closes it when shown.
          if (mActionsMenuView.isHidden()) {
            ArrayList<ActMenuItem> items = new ArrayList<ActMenuItem>();

            ActMenuItem menuitem2 = new ActMenuItem();
            menuitem2.mText = getString(R.string.orderedit_title);
            menuitem2.mType = ActMenuType.ACTMENU_DETAILEDORDER_EDIT_ORDER;
            menuitem2.mDrawable = getResources().getDrawable(R.drawable.actmenu_edit_order);
            items.add(menuitem2);

            /*
            Show the order done button if allowed by the settings and the order is open,
            or always in professional mode.
            */
            if (mOrder != null
                && (((mOrder.mSMarkReady && !mOrder.mClosed))
                || (Utility.getIsProfessional(OrderDetailsActivity.this)))) {
              ActMenuItem menuitem3 = new ActMenuItem();
              menuitem3.mText =
                  getString(R.string.orderdetails_setorderready);
              menuitem3.mType = ActMenuType.ACTMENU_DETAILEDORDER_MARK_ORDER_DONE;
              menuitem3.mDrawable =
                  getResources().getDrawable(R.drawable.actmenu_mark_order_done);
              items.add(menuitem3);
            }

            // Worker done shows only when the order tracks a per-user ready state; its label flips
            // with isReady.
            if (mOrder != null && mOrder.mUserReadyState != 0 && !mOrder.mClosed) {
              ActMenuItem menuitem4 = new ActMenuItem();
              menuitem4.mType = ActMenuType.ACTMENU_DETAILEDORDER_WORKER_DONE;
              if (!isReady) {
                menuitem4.mText = getString(R.string.orderdetails_workersetdone);
                menuitem4.mDrawable = getResources().getDrawable(R.drawable.actmenu_thumbs_up);
              } else {
                menuitem4.mText = getString(R.string.orderdetails_workersetnotdone);
                menuitem4.mDrawable = getResources().getDrawable(R.drawable.actmenu_thumbs_down);
              }
              items.add(menuitem4);
            }

            // Marking single rows done is offered to non-professional users only.
            if (mOrder != null && mOrder.mSMarkReady
                && !mOrder.mClosed && !Utility.getIsProfessional(OrderDetailsActivity.this)) {
              ActMenuItem menuitem5 = new ActMenuItem();
              menuitem5.mText = getString(R.string.orderdetails_mark_orderrows_done);
              menuitem5.mType = ActMenuType.ACTMENU_DETAILEDORDER_MARK_ORDERROWS_DONE;
              menuitem5.mDrawable =
                  getResources().getDrawable(R.drawable.actmenu_mark_orderrows_done);
              items.add(menuitem5);
            }

            if (mOrder != null && mOrder.mSProducts && !mOrder.mClosed) {
              ActMenuItem menuitem6 = new ActMenuItem();
              menuitem6.mText = getString(R.string.menu_createorderrow);
              menuitem6.mType = ActMenuType.ACTMENU_DETAILEDORDER_ADD_ORDER_ROW;
              menuitem6.mDrawable = getResources().getDrawable(R.drawable.actmenu_add_orderow);
              items.add(menuitem6);

              ActMenuItem menuitem7 = new ActMenuItem();
              menuitem7.mText = getString(R.string.menu_createtextrow);
              menuitem7.mType = ActMenuType.ACTMENU_DETAILEDORDER_ADD_TEXT;
              menuitem7.mDrawable = getResources().getDrawable(R.drawable.actmenu_add_text);
              items.add(menuitem7);

            }
            if (mOrder != null && mOrder.mSTime && !mOrder.mClosed) {
              ActMenuItem menuitem8 = new ActMenuItem();
              menuitem8.mText = getString(R.string.menu_createtimerow);
              menuitem8.mType = ActMenuType.ACTMENU_DETAILEDORDER_ADD_TIME_REPORT;
              menuitem8.mDrawable = getResources().getDrawable(R.drawable.actmenu_add_time_report);
              items.add(menuitem8);
            }
            // Changing time row dates also needs extended time registration to be on.
            if (mOrder != null && mOrder.mSTime && !mOrder.mClosed
                && mExtendedTimeRegistrationSetting != null
                && mExtendedTimeRegistrationSetting.mUseExtendedTimeRegistration) {
              ActMenuItem menuitem13 = new ActMenuItem();
              menuitem13.mText = getString(R.string.orderdetails_change_date_time_report);
              menuitem13.mType = ActMenuType.ACTMENU_DETAILEDORDER_CHANGE_DATE_TIMEREPORT;
              menuitem13.mDrawable =
                  getResources().getDrawable(R.drawable.actmenu_change_date_timereport);
              items.add(menuitem13);
            }
            if (mOrder != null && mOrder.mSExpense && !mOrder.mClosed) {
              ActMenuItem menuitem9 = new ActMenuItem();
              menuitem9.mText = getString(R.string.expense_createnew);
              menuitem9.mType = ActMenuType.ACTMENU_DETAILEDORDER_EXPENSE;
              menuitem9.mDrawable = getResources().getDrawable(R.drawable.actmenu_expense);
              items.add(menuitem9);
            }
            if (mOrder != null && mOrder.mCanCopyRows && !mOrder.mClosed) {
              ActMenuItem menuitem10 = new ActMenuItem();
              menuitem10.mText = getString(R.string.orderdetails_copy_orderrows);
              menuitem10.mType = ActMenuType.ACTMENU_DETAILEDORDER_COPY_ORDERROWS;
              menuitem10.mDrawable = getResources().getDrawable(R.drawable.actmenu_copy_articles);
              items.add(menuitem10);
            }
            if (mOrder != null && mOrder.mCanMoveRows && !mOrder.mClosed) {
              ActMenuItem menuitem11 = new ActMenuItem();
              menuitem11.mText = getString(R.string.orderdetails_move_orderrows);
              menuitem11.mType = ActMenuType.ACTMENU_DETAILEDORDER_MOVE_ORDERROWS;
              menuitem11.mDrawable = getResources().getDrawable(R.drawable.actmenu_move_articles);
              items.add(menuitem11);
            }

            if (mOrder != null && mOrder.mAddChecklist && !mOrder.mClosed) {
              ActMenuItem menuitemchecklist = new ActMenuItem();
              menuitemchecklist.mText = getString(R.string.menu_addchecklist);
              menuitemchecklist.mType = ActMenuType.ACTMENU_DETAILEDORDER_ADD_CHECKLIST;
              menuitemchecklist.mDrawable = getResources().getDrawable(R.drawable.actmenu_add_checklist);
              items.add(menuitemchecklist);
            }

            if (mOrder != null && !mOrder.mClosed) {
              ActMenuItem menuitem1 = new ActMenuItem();
              menuitem1.mText = getString(R.string.menu_shareorder);
              menuitem1.mType = ActMenuType.ACTMENU_DETAILEDORDER_SHARE_ORDER;
              menuitem1.mDrawable = getResources().getDrawable(R.drawable.actmenu_share_order);
              items.add(menuitem1);
            }
            if (mOrder != null && mOrder.mSImages && !mOrder.mClosed) {
              ActMenuItem menuitem12 = new ActMenuItem();
              menuitem12.mText = getString(R.string.menu_createimage);
              menuitem12.mType = ActMenuType.ACTMENU_DETAILEDORDER_ADD_IMAGE;
              menuitem12.mDrawable = getResources().getDrawable(R.drawable.actmenu_add_image);
              items.add(menuitem12);
            }

            ActMenuItem menuitem101 = new ActMenuItem();
            menuitem101.mText = getString(R.string.menu_showinmaps);
            menuitem101.mType = ActMenuType.ACTMENU_DETAILEDORDER_SHOW_ON_MAP;
            menuitem101.mDrawable = getResources().getDrawable(R.drawable.actmenu_show_on_map);
            items.add(menuitem101);

            if (mOrder != null && !mOrder.mClosed) {
              ActMenuItem menuitem6 = new ActMenuItem();
              menuitem6.mText = getString(R.string.menu_delete_rows);
              menuitem6.mType = ActMenuType.ACTMENU_DETAILEDORDER_DELETE;
              menuitem6.mDrawable = getResources().getDrawable(R.drawable.actmenu_delete);
              items.add(menuitem6);
            }
            if (mOrder != null && !mOrder.mClosed) {
              ActMenuItem menuitem6 = new ActMenuItem();
              menuitem6.mText = getString(R.string.menu_signorder);
              menuitem6.mType = ActMenuType.ACTMENU_DETAILEDORDER_SIGN_ORDER;
              menuitem6.mDrawable = getResources().getDrawable(R.drawable.actmenu_sign_order);
              items.add(menuitem6);
            }
            // The three deduction entries come together, all on the household deduction setting.
            if (mOrder != null && mOrder.mSHouseHoldDeduction && !mOrder.mClosed) {
              ActMenuItem menuitem7 = new ActMenuItem();
              menuitem7.mText = getString(R.string.menu_addrotdeduction);
              menuitem7.mType = ActMenuType.ACTMENU_DETAILEDORDER_ROT_DEDUCTION;
              menuitem7.mDrawable = getResources().getDrawable(R.drawable.actmenu_rot);
              items.add(menuitem7);
              ActMenuItem menuitem71 = new ActMenuItem();
              menuitem71.mText = getString(R.string.menu_addrutdeduction);
              menuitem71.mType = ActMenuType.ACTMENU_DETAILEDORDER_RUT_DEDUCTION;
              menuitem71.mDrawable = getResources().getDrawable(R.drawable.actmenu_rut);
              items.add(menuitem71);
              ActMenuItem menuitem72 = new ActMenuItem();
              menuitem72.mText = getString(R.string.menu_addgreentech);
              menuitem72.mType = ActMenuType.ACTMENU_DETAILEDORDER_GREEN_TECH;
              menuitem72.mDrawable = getResources().getDrawable(R.drawable.actmenu_greentech);
              items.add(menuitem72);
            }
            if (mOrder != null && (mOrder.mChangeProject || mOrder.mAddProject) && !mOrder.mClosed) {
              ActMenuItem menuitem8 = new ActMenuItem();
              menuitem8.mText = getString(R.string.orderdetails_connect_project);
              menuitem8.mType = ActMenuType.ACTMENU_DETAILEDORDER_CONNECT_PROJECT;
              menuitem8.mDrawable =
                  getResources().getDrawable(R.drawable.actmenu_connect_project);
              items.add(menuitem8);
            }

            ActMenuItem menuitem10 = new ActMenuItem();
            // The show-all entry names the opposite of the current state.
            if (!mShowAllOrderRows) {
              menuitem10.mText = getString(R.string.orderdetails_show_all_orderrows);
              menuitem10.mDrawable = getResources().getDrawable(R.drawable.actmenu_show_all_rows);
            } else {
              menuitem10.mText = getString(R.string.orderdetails_do_not_show_all_orderrows);
              menuitem10
                  .mDrawable = getResources().getDrawable(R.drawable.actmenu_do_not_show_all_rows);
            }
            menuitem10.mType = ActMenuType.ACTMENU_DETAILEDORDER_SHOW_ALL_ORDERROWS;
            items.add(menuitem10);

            if (mOrder != null && mOrder.mShowDeleteOrder && !mOrder.mClosed) {
              ActMenuItem menuitem11 = new ActMenuItem();
              menuitem11.mText = getString(R.string.orderdetails_delete_order);
              menuitem11.mType = ActMenuType.ACTMENU_DETAILEDORDER_DELETE_ORDER;
              menuitem11
                  .mDrawable = getResources().getDrawable(R.drawable.actmenu_orderdetails_delete_order);
              items.add(menuitem11);
            }

            // Entries appear in the order they were added.
            mActionsMenuView.showActionsViewWithMenuItems(items);
          } else {
            mActionsMenuView.hideActionsView();
          }
          break;
      }
    }
  }

  /**
   * Start a async task to get the order edit field settings, then loads the order.
   *
   * @see NetCom#getOrderEditFieldSettings(int, int, int)
   */
  private class doGetOrderEditFieldSettings
      extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
    private CustomDialog mProgress;

    @Override
    protected void onPreExecute() {
      mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, false, false);
      mProgress.show();
    }

    @Override
    protected NetComResponse doInBackground(Integer... params) {
      // Returns null when no user is signed in; onPostExecute treats null as a generic error.
      if (Data.getInstance() != null && Data.getInstance().mUser != null) {
        NetCom net = new NetCom(OrderDetailsActivity.this);
        return net.getOrderEditFieldSettings(Data.getInstance().mUser.mUserId,
            Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
      } else {
        return null;
      }
    }

    @Override
    protected void onPostExecute(NetComResponse result) {
      // Everything, including dismissing the dialog, is skipped once the screen is gone or
      // finishing.
      if (!mDestroyed && !isFinishing()) {
        if (mProgress != null) {
          mProgress.dismiss();
        }

        // Success stores the settings and continues the chain with the order.
        if (result != null && result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
          mOrderEditFieldSettings = (OrderEditFieldSettings) result.mResponseObject;
          new doGetOrderEdit().executeWithFreshToken(getApplicationContext(), new Integer[] {mOrderId});
        } else {
          if (result != null && result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
            Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG)
                .show();
          } else {
            if (result != null && result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
              Utility.openLoginSelection(OrderDetailsActivity.this);
            } else if (result != null && !result.mResponseText.equals("")) {
              Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
            } else {
              Toast.makeText(OrderDetailsActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
            }
          }
        }
      }
    }
  }

    /**
     * AsyncTask, fetches latest version of order edit
     *
     */
    private class doGetOrderEdit extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        /**
         * Loads the order itself, the last step of getOrderEdit, and then refreshes whichever
         * group is expanded.
         */
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, false, false);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Integer... orderId) {
            if ((Data.getInstance() == null) || (Data.getInstance().mUser == null)) {
                return null;
            } else {
                // The id comes from mOrderId, not from the task parameters.
                return new NetCom(OrderDetailsActivity.this).getOrderEdit(Data.getInstance().mUser.mUserId,
                        Data.getInstance().mUser.mRoleId,
                        Data.getInstance().mUser.mCompanyId, mOrderId);
            }
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (OrderDetailsActivity.this.mDestroyed
                    || OrderDetailsActivity.this.isFinishing())
                return;
            if (mProgress != null)
                mProgress.dismiss();
            if ((response != null)
                    && (response.mResponse == NetComResponse.NetComEnum.SUCCESS)) {
                // When the old order had rows, isListRefreshed asks the next redraw to close the
                // row whose swipe buttons were open.
                if ((mOrder.mOrderRows != null)
                        && (mOrder.mOrderRows.size() > 0)) {
                    OrderDetailsActivity.this.isListRefreshed = true;
                }
                mOrder = (OrderEdit) response.mResponseObject;
                mOrderId = mOrder.mOrderId;
                // 2 in mUserReadyState means this user has marked the order done.
                isReady = (mOrder.mUserReadyState == 2);

                updateHeader(mOrder);

                mAdapter.notifyDataSetChanged();

                // The work description is fetched separately and only when the order has one;
                // otherwise its block is hidden.
                if (mOrder.mHasWorkDesc) {
                    new doGetOrderWorkDescription().executeWithFreshToken(getApplicationContext());
                } else {
                    mWorkDescLayout.setVisibility(View.GONE);
                }

                // Only the first expanded group in the order times, articles, expense, checklists,
                // images, planning is fetched here; that fetch task then starts the next expanded
                // group, in most cases only when its list is still empty.
                if (mCustomList.isGroupExpanded(groupPosTimes)) {
                    if (Utility.getIsProfessional(OrderDetailsActivity.this)) {
                        new doGetTimeRows().executeWithFreshToken(getApplicationContext(), mOrderId);
                    } else {
                        new doGetProjectTimeBlocksForOrder().executeWithFreshToken(getApplicationContext(), mOrderId);
                    }
                } else if (mCustomList.isGroupExpanded(groupPosArticles)) {
                    new doGetOrderRows().executeWithFreshToken(getApplicationContext(), mOrderId);
                } else if (mCustomList.isGroupExpanded(groupPosExpense)) {
                    new doGetExpensesForOrder().executeWithFreshToken(getApplicationContext(), mOrderId);
                } else if (mCustomList.isGroupExpanded(groupPosChecklists)) {
                    new doGetChecklistRows().executeWithFreshToken(getApplicationContext(), mOrderId);
                } else if(mCustomList.isGroupExpanded(groupPosImages)) {
                    new doGetOrderThumbNails().executeWithFreshToken(getApplicationContext());
                }
                else if(mCustomList.isGroupExpanded(groupPosPlanning))
                    // Planning
                    new doGetPlanningData().executeWithFreshToken(getApplicationContext(), mOrderId);

                // Task description and advice entries are only ever shown here, never hidden again
                // on a reload.
                if (mOrder.mIsLiber) {
                    mLibreHeader.setVisibility(View.VISIBLE);

                    if ((mOrder.mTaskDesc != null) && (!mOrder.mTaskDesc.equals("")))
                        mTaskDesc.setVisibility(View.VISIBLE);
                    if ((mOrder.mProAdvice != null) && (!mOrder.mProAdvice.equals("")))
                        mProAdvice.setVisibility(View.VISIBLE);
                }

            } else if ((response != null) && (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK)) {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror,
                        Toast.LENGTH_LONG).show();
            } else if ((response != null) && (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT)) {
                Utility.openLoginSelection(OrderDetailsActivity.this);
            } else if ((response != null) && (!response.mResponseText.equals(""))) {
                Toast.makeText(OrderDetailsActivity.this, response.mResponseText,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_fetchingorderfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Marks the whole order done and closes the screen on success.
     */
    private class doSetOrderReady extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_settingorderready), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... orderId) {
            // The order id comes from the first task parameter.
            return new NetCom(OrderDetailsActivity.this).setOrderReady(orderId[0]);
        }

        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed)
                return;
            mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_settingorderreadyfinish, Toast.LENGTH_LONG).show();
                finish();
            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(OrderDetailsActivity.this);
            } else if (!result.mResponseText.equals("")) {
                Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_settingorderreadyfailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * AsyncTask, will get users assigned to the current order
     *
     */
    private class getOrderCurrentUsers extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, "", false, false);
            mProgress.show();
        }

        /**
         * Lists the order's users for the mark-done dialog; its positive button then runs
         * doSetOrderReady.
         */
        protected NetComResponse doInBackground(Integer... measurementId) {
            if ((Data.getInstance() == null) || (Data.getInstance().mUser == null)) {
                return null;
            } else {
                return new NetCom(OrderDetailsActivity.this).
                        getOrderCurrentUsers(Data.getInstance().mUser.mUserId,
                                Data.getInstance().mUser.mRoleId,
                                Data.getInstance().mUser.mCompanyId,
                                mOrderId);
            }
        }

        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed)
                return;
            if (mProgress != null)
                mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Vector orderUsers = (Vector) result.mResponseObject;

                AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.orderdetails_setorderready));

                View view = getLayoutInflater().inflate(R.layout.alertview_worker_markorderdone, null);
                ListView list = (ListView) view.findViewById(R.id.markorderdone_popup_list);
                list.setDividerHeight(0);
                // Each user row shows name, ready date and done state.
                MarkOrderDoneListAdapter adapter = new MarkOrderDoneListAdapter(OrderDetailsActivity.this, orderUsers);
                list.setAdapter(adapter);


                builder.setView(view);
                builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                builder.setPositiveButton(getString(R.string.mark_done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new doSetOrderReady().executeWithFreshToken(getApplicationContext(), mOrderId);
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(OrderDetailsActivity.this);
            } else if (!result.mResponseText.equals("")) {
                Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Flips this user's own done mark on the order.
     */
    private class toggleOrderWorkerDone extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, "", false, false);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Integer... orderId) {
            if ((Data.getInstance() == null) || (Data.getInstance().mUser == null)) {
                return null;
            } else {
                return new NetCom(OrderDetailsActivity.this).
                        setOrderUserIsReady(Data.getInstance().mUser.mUserId,
                                Data.getInstance().mUser.mRoleId,
                                Data.getInstance().mUser.mCompanyId,
                                mOrderId);
            }
        }

        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed)
                return;

            if (mProgress != null)
                mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                if (result.mResponseObject != null) {
                    // 1 in the response means marked done; any other number means not done, and a
                    // missing value shows an error.
                    isReady = (((Integer) result.mResponseObject) == 1);
                } else {
                    Toast.makeText(OrderDetailsActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(OrderDetailsActivity.this);
            } else if (!result.mResponseText.equals("")) {
                Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * AsyncTask, saves full work desc to current order
     *
     */
    private class doSaveWorkDesc extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;
        /**
         * The editor text as it was when saving started.
         */
        String txtWorkDescFull;

        @Override
        protected void onPreExecute() {
            mProgress = new CustomDialog(OrderDetailsActivity.this);
            mProgress.setMessage(getString(R.string.generic_loading));
            mProgress.setCanceledOnTouchOutside(false);

            mProgress.show();

            // The keyboard is hidden and the text captured in onPreExecute, before doInBackground
            // runs.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mWorkDescFullText.getWindowToken(), 0);

            if ((mWorkDescFullText != null) && (mWorkDescFullText.getText() != null))
                txtWorkDescFull = mWorkDescFullText.getText().toString();
        }

        protected NetComResponse doInBackground(Integer... params) {

            return new NetCom(OrderDetailsActivity.this).saveOrderWorkDescription(
                    Data.getInstance().mUser.mUserId,
                    Data.getInstance().mUser.mRoleId,
                    Data.getInstance().mUser.mCompanyId,
                    mOrder.mOrderId,
                    txtWorkDescFull);
        }

        @Override
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed)
                return;
            mProgress.dismiss();
            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                Toast.makeText(OrderDetailsActivity.this, R.string.orderedit_workdesc_saved, Toast.LENGTH_SHORT).show();

                mWorkDescFull.setVisibility(View.GONE);
                mLayoutRoot.setVisibility(View.VISIBLE);

                ArrayList<ToolbarMenuItem> menuItems = new ArrayList<ToolbarMenuItem>();
                menuItems.add(new ToolbarMenuItem(1, R.drawable.menu_open_dots));
                setToolbarMenuItems(menuItems);

                // On success the editor closes, the toolbar item returns and the saved text
                // becomes the order's preview; an empty text hides the preview.
                mOrder.mWorkDesc = mWorkDescFullText.getText();
                mWorkDesc.setText(mOrder.mWorkDesc);
                if(TextUtils.isEmpty(mOrder.mWorkDesc))
                    mWorkDescLayout.setVisibility(View.GONE);

            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(OrderDetailsActivity.this);
            } else if (!result.mResponseText.equals("")) {
                Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OrderDetailsActivity.this, R.string.orderedit_workdesc_save_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends order rows as done: either the one swipe-marked row or all checked rows.
     */
    private class setOrderRowsAsReady extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_settingorderready), false, true);
            mProgress.show();
        }

        protected NetComResponse doInBackground(Integer... params) {
            String selectedRows = "";
            if (mClearlyMark) {
                selectedRows = String.valueOf(mClearlyMarkOrderRowId);
            } else {

                // Joins the checked row ids with commas: rows 12, 15 and 20 give "12,15,20".
                for (int i = 0; i < mOrderRowsChecked.size(); i++) {
                    if (i == 0) {
                        selectedRows = String.valueOf(((OrderRow) mOrderRowsChecked.elementAt(i)).mOrderRowId);
                    } else {
                        selectedRows = selectedRows + "," + String.valueOf(((OrderRow) mOrderRowsChecked.elementAt(i)).mOrderRowId);
                    }
                }
            }
            return new NetCom(OrderDetailsActivity.this).setOrderRowsAsReady(mOrder.mOrderId, selectedRows);
        }

        @Override
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed)
                return;

            if (mProgress != null)
                mProgress.dismiss();

            // Success reloads the whole order; bulk marking also leaves the mode, while a swipe
            // mark keeps it.
            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mDownloadingImages.clear();
                getOrderEdit();
                Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_mark_orderrows_done_success, Toast.LENGTH_SHORT).show();
                if (!mClearlyMark)
                    setMode(ModeEnum.VIEW);
            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(OrderDetailsActivity.this);
            } else if (!result.mResponseText.equals("")) {
                Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
            }
            // The swipe flag is cleared whatever the result, so the next bulk send uses the
            // checked rows.
            mClearlyMark = false;
        }
    }

    /**
     * Fetches planning rows, the last group in the chain, so it starts no further fetch.
     */
    private class doGetPlanningData extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_fetchingplanning), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... orderId) {
            NetCom netcom = new NetCom(OrderDetailsActivity.this);
            return netcom.getPlanningData(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mOrder.mPlanningRow = (Vector) result.mResponseObject;

                // A row opened from this group makes the redraw scroll back to it.
                if (openedPlanningRow) {
                    openedPlanningRow = false;
                    scrollToSelectedPos = true;
                }

                mAdapter.notifyDataSetChanged();
            }
            else {
                if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                }
                else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(OrderDetailsActivity.this);
                }
                else if (!result.mResponseText.equals("")) {
                    Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_fetchingimagesfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches the image list; the thumbnail pictures themselves come later through DownloadImage.
     */
    private class doGetOrderThumbNails extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_fetchingimages), true, true);
            mProgress.show();

        }

        @Override
        protected NetComResponse doInBackground(Integer... orderId) {
            NetCom netcom = new NetCom(OrderDetailsActivity.this);
            return netcom.getOrderThumbNails(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId, 3);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mOrder.mOrderImages = (Vector) result.mResponseObject;

                if (openedImageRow) {
                    openedImageRow = false;
                    scrollToSelectedPos = true;
                }

                mAdapter.notifyDataSetChanged();

                // Continues only to planning, the one group after images, here without checking
                // whether planning rows are loaded.
                if (mCustomList.isGroupExpanded(groupPosPlanning)) {
                    doGetPlanningData fetch = new doGetPlanningData();
                    fetch.executeWithFreshToken(getApplicationContext(), mOrderId);
                }
            }
            else {
                if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                }
                else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(OrderDetailsActivity.this);
                }
                else if (!result.mResponseText.equals("")) {
                    Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_fetchingimagesfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches checklist rows, then continues to images or planning when expanded and empty.
     */
    private class doGetChecklistRows extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_fetchingchecklistrows), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... orderId) {
            NetCom netcom = new NetCom(OrderDetailsActivity.this);
            return netcom
                    .getChecklists(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mOrder.mChecklistRows = (Vector) result.mResponseObject;

                if (openedChecklistRow) {
                    openedChecklistRow = false;
                    scrollToSelectedPos = true;
                }

                mAdapter.notifyDataSetChanged();

                if (mCustomList.isGroupExpanded(groupPosImages) && mOrder.mOrderImages.size() == 0) {
                    doGetOrderThumbNails fetch = new doGetOrderThumbNails();
                    fetch.executeWithFreshToken(getApplicationContext());
                }
                else if (mCustomList.isGroupExpanded(groupPosPlanning) && mOrder.mPlanningRow.size() == 0) {
                    doGetPlanningData fetch = new doGetPlanningData();
                    fetch.executeWithFreshToken(getApplicationContext(), mOrderId);
                }
            }
            else {
                if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                }
                else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(OrderDetailsActivity.this);
                }
                else if (!result.mResponseText.equals("")) {
                    Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_fetchingchecklistrowsfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Time rows for non-professional users, read as project time blocks of the order id given as
     * first parameter.
     */
    private class doGetProjectTimeBlocksForOrder extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_fetchingtimerows), true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... orderId) {
            NetCom netcom = new NetCom(OrderDetailsActivity.this);
            return netcom.getProjectTimeBlocksForOrder(orderId[0]);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mOrder.mTimeRows = (Vector<TimeRow>) result.mResponseObject;

                // When extended time registration is off and the order is closed, every row is
                // marked locked, which hides its date change box and passes Locked as true to the
                // time route.
                if (mExtendedTimeRegistrationSetting != null && !mExtendedTimeRegistrationSetting.mUseExtendedTimeRegistration && mOrder.mClosed) {
                    for (TimeRow tr: mOrder.mTimeRows)
                        tr.mLocked = true;
                }

                if (openedTimeRow) {
                    openedTimeRow = false;
                    scrollToSelectedPos = true;
                }

                mAdapter.notifyDataSetChanged();

                // Continues with the first later group that is expanded and still empty.
                if (mCustomList.isGroupExpanded(groupPosArticles) && mOrder.mOrderRows.size() == 0) {
                    doGetOrderRows fetch = new doGetOrderRows();
                    fetch.executeWithFreshToken(getApplicationContext(), mOrderId);
                }
                else if (mCustomList.isGroupExpanded(groupPosExpense) && mOrder.mExpenseRows.size() == 0) {
                    doGetExpensesForOrder fetch = new doGetExpensesForOrder();
                    fetch.executeWithFreshToken(getApplicationContext(), mOrderId);
                }
                else if (mCustomList.isGroupExpanded(groupPosChecklists) && mOrder.mChecklistRows.size() == 0) {
                    doGetChecklistRows fetch = new doGetChecklistRows();
                    fetch.executeWithFreshToken(getApplicationContext(), mOrderId);
                }
                else if (mCustomList.isGroupExpanded(groupPosImages) && mOrder.mOrderImages.size() == 0) {
                    doGetOrderThumbNails fetch = new doGetOrderThumbNails();
                    fetch.executeWithFreshToken(getApplicationContext());
                }
                else if (mCustomList.isGroupExpanded(groupPosPlanning) && mOrder.mPlanningRow.size() == 0) {
                    doGetPlanningData fetch = new doGetPlanningData();
                    fetch.executeWithFreshToken(getApplicationContext(), mOrderId);
                }
            }
            else {
                if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                }
                else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(OrderDetailsActivity.this);
                }
                else if (!result.mResponseText.equals("")) {
                    Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_fetchingtimerowsfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Expense rows; the result is an ArrayList rather than a Vector.
     */
    private class doGetExpensesForOrder extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, "", true, true);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... orderId) {
            NetCom netcom = new NetCom(OrderDetailsActivity.this);
            return netcom.getExpensesForOrder(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId,
                    mOrderId);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed) {
                return;
            }

            mProgress.dismiss();

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                mOrder.mExpenseRows = (ArrayList) result.mResponseObject;

                if (openedExpenseRow) {
                    openedExpenseRow = false;
                    scrollToSelectedPos = true;
                }

                mAdapter.notifyDataSetChanged();

                // Continues with the first later group that is expanded and still empty.
                if (mCustomList.isGroupExpanded(groupPosChecklists) && mOrder.mChecklistRows.size() == 0) {
                    doGetChecklistRows fetch = new doGetChecklistRows();
                    fetch.executeWithFreshToken(getApplicationContext(), mOrderId);
                }
                else if (mCustomList.isGroupExpanded(groupPosImages) && mOrder.mOrderImages.size() == 0) {
                    doGetOrderThumbNails fetch = new doGetOrderThumbNails();
                    fetch.executeWithFreshToken(getApplicationContext());
                }
                else if (mCustomList.isGroupExpanded(groupPosPlanning) && mOrder.mPlanningRow.size() == 0) {
                    doGetPlanningData fetch = new doGetPlanningData();
                    fetch.executeWithFreshToken(getApplicationContext(), mOrderId);
                }
            }
            else {
                if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                    Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
                }
                else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    Utility.openLoginSelection(OrderDetailsActivity.this);
                }
                else if (!result.mResponseText.equals("")) {
                    Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(OrderDetailsActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                    Toast.makeText(OrderDetailsActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Deletes the whole order and closes the screen on success.
     */
    private class doDeleteOrder extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private CustomDialog mProgress;
        /**
         * Shadows the activity's mOrderId, so the id given to the constructor is the one sent.
         */
        private int mOrderId;
        private boolean mDeleteProjects;

        public doDeleteOrder(int id, boolean deleteProjects) {
            mOrderId = id;
            mDeleteProjects = deleteProjects;
        }

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... ignoredParams) {
            if ((Data.getInstance() == null) || (Data.getInstance().mUser == null)) {
                // With no signed-in user a fresh NetComResponse is returned without a network
                // call.
                return new NetComResponse();
            }

            NetCom netcom = new NetCom(OrderDetailsActivity.this);
            return netcom.deleteOrder(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId,
                    mDeleteProjects);
        }

        @Override
        protected void onPostExecute(NetComResponse result) {
            if (mDestroyed) {
                return;
            }

            if (mProgress != null) {
                mProgress.dismiss();
            }

            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                finish();
            }
            else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
            }
            else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(OrderDetailsActivity.this);
            }
            else if (!result.mResponseText.equals("")) {
                Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(OrderDetailsActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rows of the mark-done dialog, one per user on the order.
     */
    private class MarkOrderDoneListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Vector<OrderUser> mData;
        private Context mContext;

        public MarkOrderDoneListAdapter(Context context, Vector<OrderUser> data) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mData = data;
        }

        public int getCount() {
            return mData.size();
        }

        @Override
        public OrderUser getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.alertview_worker_markorderdone_row, null);

                holder = new ViewHolder();
                holder.txtName = (BaseTextView) convertView.findViewById(R.id.markorderdonerow_name);
                holder.txtDone = (BaseTextView) convertView.findViewById(R.id.markorderdonerow_status);
                holder.txtDate = (BaseTextView) convertView.findViewById(R.id.markorderdonerow_date);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            OrderUser row = mData.get(position);

            holder.txtName.setText(row.mName);

            holder.txtDate.setText(DateUtil.lShortDateCustomFromDateStr(OrderDetailsActivity.this, row.mReadyDate));
            // An empty ready date means not done, shown in the red status color on both name and
            // status.
            if (TextUtils.isEmpty(row.mReadyDate)) {
                holder.txtDone.setText(R.string.orderdetails_markdone_popup_row_not_done);
                holder.txtDone.setTextColor(mContext.getResources().getColor(R.color.v4_status_red));
                holder.txtName.setTextColor(mContext.getResources().getColor(R.color.v4_status_red));
            }
            else {
                holder.txtDone.setText(R.string.orderdetails_markdone_popup_row_done);
                holder.txtDone.setTextColor(mContext.getResources().getColor(R.color.v4_text));
                holder.txtName.setTextColor(mContext.getResources().getColor(R.color.v4_text));
            }

            return convertView;

        }

        private class ViewHolder {
            BaseTextView txtName;
            BaseTextView txtDone;
            BaseTextView txtDate;
        }
    }
    
    /**
     * Loads the work description text without a progress dialog and shows its preview block on
     * success.
     */
    private class doGetOrderWorkDescription extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			NetComResponse response = null;
			NetCom netco = new NetCom(OrderDetailsActivity.this);
			response = netco.getOrderWorkDescription(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId);
			return response;			
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			if (mDestroyed) {
				return;
			}
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				mOrder.mWorkDesc = (String) response.mResponseObject;
				mWorkDescLayout.setVisibility(View.VISIBLE);
				mWorkDesc.setText(mOrder.mWorkDesc);
			} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(OrderDetailsActivity.this);
			} else if (!response.mResponseText.equals("")) {
				Toast.makeText(OrderDetailsActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_fetchingworkdescfailed, Toast.LENGTH_LONG).show();
			}
		}
	}
    
    /**
     * Time rows for professional users, fetched by the order id given as first parameter.
     */
    private class doGetTimeRows extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;
		
		@Override
		protected void onPreExecute() {			
			mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_fetchingtimerows), true, true);
			mProgress.show();
				
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			NetComResponse response;
			NetCom netco = new NetCom(OrderDetailsActivity.this);
			response = netco.getTimeRows(params[0]);
			return response;			
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			if (mDestroyed) {
				return;
			}
			
			mProgress.dismiss();
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				// Same follow-up chain as the project time block fetch, without locking rows.
				mOrder.mTimeRows = (Vector<TimeRow>) response.mResponseObject;
				
				if(openedTimeRow){
					openedTimeRow = false;
					scrollToSelectedPos = true;
				}
				mAdapter.notifyDataSetChanged();
				
				if(mCustomList.isGroupExpanded(groupPosArticles) && mOrder.mOrderRows.size()==0){
                	//Trigger fetch of orderRows if that category is opened
            		new doGetOrderRows().executeWithFreshToken(getApplicationContext(), mOrderId);
            	}
				else if(mCustomList.isGroupExpanded(groupPosExpense) && mOrder.mExpenseRows.size()==0){
					//Trigger fetch of expenses if that category is opened now after fetching time rows
					new doGetExpensesForOrder().executeWithFreshToken(getApplicationContext(), mOrderId);
				}
				else if(mCustomList.isGroupExpanded(groupPosChecklists) && mOrder.mChecklistRows.size()==0){
					//Trigger fetch of checklists if that category is opened now after fetching time rows
					new doGetChecklistRows().executeWithFreshToken(getApplicationContext(), mOrderId);
				}
				else if(mCustomList.isGroupExpanded(groupPosImages) && mOrder.mOrderImages.size()==0){
					//Trigger fetch of images if that category is opened now after fetching time rows
					new doGetOrderThumbNails().executeWithFreshToken(getApplicationContext());
				}
				else if(mCustomList.isGroupExpanded(groupPosPlanning) && mOrder.mPlanningRow.size()==0){
					//Trigger fetch of planning data if that category is opened now after fetching time rows
					new doGetPlanningData().executeWithFreshToken(getApplicationContext(), mOrderId);
				}
			} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(OrderDetailsActivity.this);
			} else if (!response.mResponseText.equals("")) {
				Toast.makeText(OrderDetailsActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_fetchingtimerowsfailed, Toast.LENGTH_LONG).show();
			}
		}
	}
    
    /**
     * Order rows; mShowAllOrderRows is read when the request runs.
     */
    private class doGetOrderRows extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {			
			mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_fetchingorderrows), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Integer... params) {
			NetComResponse response;
			NetCom netco = new NetCom(OrderDetailsActivity.this);
			response = netco.getOrderRows(params[0], mShowAllOrderRows);
			return response;			
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			if (mDestroyed) {
				return;
			}
			
			mProgress.dismiss();
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				mOrderRowsOrg = (Vector<OrderRow>) response.mResponseObject;  //Original rows as fetched from the server
				
				OrderRow row;
				// The visible list is rebuilt from the new rows before the swipe flags are reset
				// on it; the visible rows share their objects with mOrderRowsOrg.
				updateVisibleOrderRows();
				for(int i=0; i<mOrder.mOrderRows.size(); i++){
					row = mOrder.mOrderRows.get(i);
					row.booleanEditRemove = false;
					mOrder.mOrderRows.set(i, row);
				}
				// No row is open after a fetch, so the swipe positions are reset.
				previousRowPosition = -1;
				currentRowPosition = -1;
				
				if(openedOrderRow){
					openedOrderRow = false;
					scrollToSelectedPos = true;
				}
				mAdapter.notifyDataSetChanged();
				
				if(mCustomList.isGroupExpanded(groupPosExpense) && mOrder.mExpenseRows.size()==0){
					//Trigger fetch of expenses if that category is opened now after fetching order rows
					new doGetExpensesForOrder().executeWithFreshToken(getApplicationContext(), mOrderId);
				}
				else if(mCustomList.isGroupExpanded(groupPosChecklists) && mOrder.mChecklistRows.size()==0){
					//Trigger fetch of checklists if that category is opened now after fetching order rows
					new doGetChecklistRows().executeWithFreshToken(getApplicationContext(), mOrderId);
				}
				else if(mCustomList.isGroupExpanded(groupPosImages) && mOrder.mOrderImages.size()==0){
					//Trigger fetch of images if that category is opened now after fetching order rows
					new doGetOrderThumbNails().executeWithFreshToken(getApplicationContext());
				}else if(mCustomList.isGroupExpanded(groupPosPlanning) && mOrder.mPlanningRow.size()==0){
					//Trigger fetch of planning data if that category is opened now after fetching order rows
					new doGetPlanningData().executeWithFreshToken(getApplicationContext(), mOrderId);
				}
			} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(OrderDetailsActivity.this);
			} else if (!response.mResponseText.equals("")) {
				Toast.makeText(OrderDetailsActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_fetchingorderrowsfailed, Toast.LENGTH_LONG).show();
			}
		}
	}
    
    /**
     * Downloads one thumbnail and stores it on the matching image of mOrder.
     */
    private class DownloadImage extends AsyncTaskWithFreshToken<String, Void, Boolean> {
		private String mImageId;
		private String mPath;

		public DownloadImage(String imageId, String path) {
			mImageId = imageId;
			mPath = path;		
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			try {
				
				String fileUrl = FilesUtil.getFileUrlFromPath(mPath);
				
				boolean isDownloading = false;
				// Skips the download when the id is already listed; setting j to the size ends the
				// loop.
				for (int j = 0; j < mDownloadingImages.size(); j++) {
					if (mDownloadingImages.get(j).equals(mImageId)) {
						isDownloading = true;
						j = mDownloadingImages.size();			
					}
				}
	
				if (!isDownloading) {
					mDownloadingImages.add(mImageId);
					// The file URL's content is read as a stream and decoded into a Drawable.
					InputStream is = (InputStream) new URL(fileUrl).getContent();
					Drawable d = Drawable.createFromStream(is, "");
	
					// The thumbnail goes to the first image with the same id; again j set to the
					// size stops the loop.
					for (int j = 0; j < mOrder.mOrderImages.size(); j++) {
						if (mOrder.mOrderImages.get(j).mImageId.equals(mImageId)) {
							mOrder.mOrderImages.get(j).mThumbDrawable = d;
							j = mOrder.mOrderImages.size();
						}
					}

					return true;

				} else {
					// false means nothing new to show, so the list is not redrawn.
					return false;
				}
			} catch (Exception e) {
				return false;	
			}
		}
	
		@Override
		protected void onPostExecute(Boolean result) {
			if (mDestroyed) {
				return;
			}
			
			// Redraws only when a thumbnail was stored and the screen was not left with back.
			if (result) {
				if (mStillOnActivity) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Moves the checked time blocks to the chosen date one by one.
	 */
	private class MoveSelectedProjectTimeBlockToDate extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
		private Date mDate;
		private CustomDialog mProgress;

		public MoveSelectedProjectTimeBlockToDate(Date date) {
			mDate = date;
			
		}

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, false, false);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Void... params) {
			NetComResponse response = new NetComResponse();
			
			//Move the checked time rows one at a time
			while (mTimeRowsChecked.size() > 0) {
				// Each row leaves the list before its request, so after a failure the rows not yet
				// tried stay in mTimeRowsChecked while the failed one is gone.
				TimeRow tr = mTimeRowsChecked.get(0);
				mTimeRowsChecked.remove(0);
				
				response = new NetCom(OrderDetailsActivity.this).moveProjectTimeBlockToDate(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, tr.mId, mDate);
				if (response.mResponse != NetComResponse.NetComEnum.SUCCESS) {
					//Abort if not success
					break;
				}
			}
			
	
			// The last response decides the message; an empty list returns a fresh NetComResponse.
			return response;
	    }
	
		@Override
		protected void onPostExecute(NetComResponse result) {
			if (mDestroyed || isFinishing()) {
				return;
			}
			if (mProgress != null) {
				mProgress.dismiss();
			}
			
			// The mode always returns to VIEW; the order reloads after every outcome except an
			// expired session.
			setMode(ModeEnum.VIEW);
			if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				//Refresh the order details
				getOrderEdit();
			} else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
				
				//Refresh anyway
				getOrderEdit();
			} else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(OrderDetailsActivity.this);
			} else if (!result.mResponseText.equals("")) {
				Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
				
				//Refresh anyway
				getOrderEdit();
			} else {
				Toast.makeText(OrderDetailsActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
				
				//Refresh anyway
				getOrderEdit();
			}
		}
	}

	public enum HeaderTypes { TimeReport, Articles }

	//Deletes a row and updates the screen and any orderedit objects still marked for delete
	private class doDelete extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
		/**
		 * Deletes order, time, checklist, image and expense rows. params[0] is the order id; a row
		 * in params[1] deletes only that row, otherwise every row in mDeleteMarked.
		 */
		private DeleteEnum mDeleteMode;
		private CustomDialog mProgress;

		public doDelete(final DeleteEnum DeleteMode) {
			mDeleteMode = DeleteMode;
		}

		@Override
		protected void onPreExecute() {
			// SINGLE and MULTIPLE only pick the wording here and in onPostExecute.
			if(mDeleteMode == DeleteEnum.SINGLE) {
				mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_deletingrow), true, true);
			}
			else {
				mProgress = Utility.createProgressDialog(OrderDetailsActivity.this, getString(R.string.orderdetails_deletingrows), true, true);
			}
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... params) {
			NetComResponse res = null;
			//when a row is passed, only that row is deleted. The deleted object is added to separate collection
			if(params.length > 1 && params[1] != null) {
				Object curObj = params[1];
				// Each row type has its own call. For professional users a time row goes through
				// saveTimeRow with two 0 values and an empty string, while others use
				// deleteProjectTimeBlock.
				if(curObj instanceof OrderRow) res = new NetCom(OrderDetailsActivity.this).deleteOrderRow(Integer.parseInt(params[0].toString()), ((OrderRow)curObj).mOrderRowId);
				else if(curObj instanceof TimeRow) {
					if(Utility.getIsProfessional(OrderDetailsActivity.this)) {
						res = new NetCom(OrderDetailsActivity.this).saveTimeRow(Integer.parseInt(params[0].toString()), ((TimeRow)curObj).mId, ((TimeRow)curObj).mDate, 0, 0, "", ((TimeRow)curObj).mTimeCodeId);
					}
					else res = new NetCom(OrderDetailsActivity.this).deleteProjectTimeBlock(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, ((TimeRow)curObj).mId);
				}
				else if(curObj instanceof ChecklistRow) res = new NetCom(OrderDetailsActivity.this).deleteOrderChecklist(Integer.parseInt(params[0].toString()), String.valueOf(((ChecklistRow)curObj).mCheckListHeadRecordId));
				else if(curObj instanceof OrderImage) res = new NetCom(OrderDetailsActivity.this).deleteImage(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId, ((OrderImage)curObj).mImageId);
				else if(curObj instanceof ExpenseRow) res = new NetCom(OrderDetailsActivity.this).deleteExpense(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, ((ExpenseRow)curObj).mId);

				// On success the row is recorded and removed from mOrder's lists, and for order
				// rows from mOrderRowsOrg too, so a later filter does not bring it back.
				if(res.mResponse == NetComResponse.NetComEnum.SUCCESS) {
					mDeleteDeleted.add(curObj);
					// A swipe removal leaves mDeleteMarked as it is; the flag is reset after a
					// successful delete.
					if(!mRemoveOrderItem && mDeleteMarked.contains(curObj)) {  //remove from delete marked list
                        mDeleteMarked.remove(curObj);
                    }
                    mRemoveOrderItem = false;
                    //remove from order collections
                    if(curObj instanceof OrderRow) {
                        mOrder.mOrderRows.remove(((OrderRow)curObj));
                        mOrderRowsOrg.remove(((OrderRow)curObj));
                    }
                    else if(curObj instanceof TimeRow) mOrder.mTimeRows.remove(((TimeRow)curObj));
                    else if(curObj instanceof ChecklistRow) mOrder.mChecklistRows.remove(((ChecklistRow)curObj));
                    else if(curObj instanceof OrderImage) mOrder.mOrderImages.remove(((OrderImage) curObj));
                    else if(curObj instanceof ExpenseRow) mOrder.mExpenseRows.remove(((ExpenseRow) curObj));
                }
				return res;
			}
			//execute delete for all marked objects
			//loop until something gives result failure or all are deleted
			//index 0 is used since each deleted object is removed from the marked list
			while((res == null || res.mResponse == NetComResponse.NetComEnum.SUCCESS) && mDeleteMarked.size() > 0) {
				Object curObj = mDeleteMarked.get(0);
				if(curObj instanceof OrderRow) res = new NetCom(OrderDetailsActivity.this).deleteOrderRow(Integer.parseInt(params[0].toString()), ((OrderRow)curObj).mOrderRowId);
				else if(curObj instanceof TimeRow) {
					if(Utility.getIsProfessional(OrderDetailsActivity.this)) {
						res = new NetCom(OrderDetailsActivity.this).saveTimeRow(Integer.parseInt(params[0].toString()), ((TimeRow)curObj).mId, ((TimeRow)curObj).mDate, 0, 0, "", ((TimeRow)curObj).mTimeCodeId);
					}
					else res = new NetCom(OrderDetailsActivity.this).deleteProjectTimeBlock(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, ((TimeRow)curObj).mId);
				}
				else if(curObj instanceof ChecklistRow) res = new NetCom(OrderDetailsActivity.this).deleteOrderChecklist(Integer.parseInt(params[0].toString()), String.valueOf(((ChecklistRow)curObj).mCheckListHeadRecordId));
				else if(curObj instanceof OrderImage) res = new NetCom(OrderDetailsActivity.this).deleteImage(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mOrderId, ((OrderImage)curObj).mImageId);
				else if(curObj instanceof ExpenseRow) res = new NetCom(OrderDetailsActivity.this).deleteExpense(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, ((ExpenseRow)curObj).mId);

				// A failed row stays at index 0 and ends the loop, so afterwards mDeleteMarked
				// holds the failed row and those not tried.
				if(res.mResponse == NetComResponse.NetComEnum.SUCCESS) {
					mDeleteDeleted.add(curObj);
                    mDeleteMarked.remove(0);
                }
			}

            // Deleted rows leave both the visible and the original order row lists, and the other
            // groups' lists, so a later filter does not bring them back.
            for(Object deletedObj: mDeleteDeleted) {
                //remove deleted objects from order collections
                if(deletedObj instanceof OrderRow) {
                    mOrder.mOrderRows.remove(((OrderRow) deletedObj));
                    mOrderRowsOrg.remove(((OrderRow) deletedObj));
                }
                else if(deletedObj instanceof TimeRow) mOrder.mTimeRows.remove(((TimeRow) deletedObj));
                else if(deletedObj instanceof ChecklistRow) mOrder.mChecklistRows.remove(((ChecklistRow) deletedObj));
                else if(deletedObj instanceof OrderImage) mOrder.mOrderImages.remove(((OrderImage) deletedObj));
                else if(deletedObj instanceof ExpenseRow) mOrder.mExpenseRows.remove(((ExpenseRow) deletedObj));
            }

			return res;
		}

		@Override
		protected void onPostExecute(NetComResponse result) {
			if(mDestroyed) return;

			// Redraws only when something was deleted, then recounts the button label; the mode
			// stays DELETE.
			mProgress.dismiss();
			if(mDeleteDeleted.size() > 0) mAdapter.notifyDataSetChanged();
			mDeleteDeleted.clear();
			updateDeleteButton();

			if(result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				if(mDeleteMode == DeleteEnum.SINGLE) Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_deletesinglefinish, Toast.LENGTH_LONG).show();
				else Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_deletemultifinish, Toast.LENGTH_LONG).show();
			}
			else if(result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			else if(result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) Utility.openLoginSelection(OrderDetailsActivity.this);
			else if(!result.mResponseText.equals("")) Toast.makeText(OrderDetailsActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
			else {
				if(mDeleteMode == DeleteEnum.SINGLE) Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_deletingrowfailed, Toast.LENGTH_LONG).show();
				else Toast.makeText(OrderDetailsActivity.this, R.string.orderdetails_deletingrowsfailed, Toast.LENGTH_LONG).show();
			}
		}
	}

}
