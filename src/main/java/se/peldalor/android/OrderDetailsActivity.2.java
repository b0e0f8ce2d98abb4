package se.peldalor.android;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import se.peldalor.android.Pickers.DeviceDatePicker;
import se.peldalor.android.objects.CopyMoveOrderRow;
import se.peldalor.android.objects.OrderEdit;
import se.peldalor.android.objects.OrderEditFieldSettings;
import se.peldalor.android.objects.OrderRow;
import se.peldalor.android.objects.ProjectUseExtendedTimeRegistrationSetting;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.TimeRow;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

/**
 * Order details screen. It shows an order header and expandable groups of rows, and switches
 * between VIEW and selection modes for deleting, marking done, copying, moving and redating rows.
 */
public class OrderDetailsActivity extends GarleLiaActivity 
		implements ActionsMenuView.ActMenuInterface {

	/**
	 * The mode decides what the shared action button does and which checked list it reads.
	 */
	public enum ModeEnum {
		DELETE,
		VIEW,
		MARK_ORDER_ROWS_DONE,
		COPY_ORDER_ROWS,
		MOVE_ORDER_ROWS,
		CHANGE_DATE_TIMEROW
	}

	private enum DeleteEnum {
		MULTIPLE,
		SINGLE
	}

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
		item = new ToolbarMenuItem(1,R.drawable.menu_open_dots);
		menuItems.add(item);
		setToolbarMenuItems(menuItems);

		setOnToolbarMenuItemClickListener(new ToolBarMenuListener());
		mActionsMenuView = (ActionsMenuView) findViewById(R.id.actionsmenuview);
		mActionsMenuView.setActMenuInterface(this);

		mStillOnActivity = true;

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
		mOrder = new OrderEdit();
		mOrderEditFieldSettings = null;
		mExtendedTimeRegistrationSetting = null;
		mWorkDescFull = (LinearLayout) this.findViewById(R.id.orderdetails_workdesc_root);
        mWorkDescFullText = (v4_UserInput) this.findViewById(R.id.orderdetails_workdesc_fulltext);

		// -1 marks a missing order id. This value is still passed to every fetch.
		mOrderId = extras != null && extras.containsKey("OrderId") ? extras.getInt("OrderId") : -1;
		mFromSchedule = extras != null && extras.containsKey("FromSchedule") ? extras.getBoolean("FromSchedule") : false;
		mDownloadingImages = new Vector<String>();
		
		mShowAllOrderRows = false;
		
		mLayoutRoot = (LinearLayout)findViewById(R.id.orderdetails_root);
		mTxtTitle = (BaseTextView)findViewById(R.id.orderdetails_workdesc_title);
		mSaveWorkDescBtn = (v4_ActionButton)findViewById(R.id.orderdetails_workdesc_save);

        // The header is inflated with the list as parent for layout params but not attached,
        // because addHeaderView adds it. Passing false as isSelectable keeps it from being treated
        // as a selectable list item.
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
		mHeaderDeliveryAddressTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mOrder is set to an empty OrderEdit when the activity is created, so this check
				// only guards against a later reassignment to null.
				if (mOrder != null) {
					Utility.openAddressInMaps(OrderDetailsActivity.this, mOrder.mDeliveryAddress);
				}
			}
		});

		// Runs after every adapter data change. A pending scroll happens once: the flag and both
		// positions are reset so the next data change does not jump the list again. It needs both
		// a group and a child position other than -1.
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
		// The task description and pro advice open as HTML in a web view with their own header
		// text.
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

		
		boolean fromOrdersActivity = extras != null && extras.containsKey("FromOrdersActivity") ? extras.getBoolean("FromOrdersActivity") : false;
		boolean fromWeekTime = extras != null && extras.containsKey("FromWeekTime") ? extras.getBoolean("FromWeekTime") : false;
		// Resets the entry flags on the stored intent so a later recreation of this activity,
		// which reads the same intent again, does not trigger a second order refresh.
		getIntent().putExtra("FromOrdersActivity", false);
		getIntent().putExtra("FromWeekTime", false);
		// mUpdateOrder is true only when the activity was opened from the orders list or the week
		// time view; any other entry point leaves it false.
		if (fromOrdersActivity || fromWeekTime) {
			mUpdateOrder = true;
		}
		else {
			mUpdateOrder = false;
		}

		// The expand indicator sits between 50 and 10 units from the right edge of the screen, so
		// it follows the width of the display.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final int width = metrics.widthPixels;
		mCustomList.setIndicatorBoundsRelative(width - GetDipsFromPixel(50), width - GetDipsFromPixel(10));

		// The adapter is attached before setMode(VIEW) so the mode setup runs against a list that
		// already has its adapter.
		mCustomList.setAdapter(mAdapter);
		setMode(ModeEnum.VIEW);

		// Each group loads its rows lazily on first expand. A group is only fetched while its list
		// is empty, so expanding again after the rows have arrived does not send another request.
		// A group whose data came back empty is fetched on every expand.
		mCustomList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The group positions are compared with fields rather than constants, so they must
                // be set before the user can expand anything. An unassigned int field is 0, so
                // until then every comparison matches group 0.
                if (groupPosition == groupPosTimes) {
                    if (mOrder.mTimeRows.size() == 0) {
                        // The time group loads time rows for professional users and project time
                        // blocks for everyone else. Both fill the same time group.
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

        // The one action button acts according to the current mode: delete, mark done, copy, move
        // or change date. In VIEW mode a press does nothing.
        mDelete.setListener(() -> {
			if (mModeCurrent == ModeEnum.DELETE) {
				// An empty selection shows a toast and stays in delete mode. The marked rows are
				// only deleted after the user confirms, and the dialog cannot be dismissed by
				// tapping outside it.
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
				// Pressing with no rows checked just leaves the mode, so nothing is sent to the
				// server.
				if (mOrderRowsChecked.size() > 0) {
					new setOrderRowsAsReady().executeWithFreshToken(getApplicationContext());
				} else {
					setMode(ModeEnum.VIEW);
				}
			} else if (mModeCurrent == ModeEnum.COPY_ORDER_ROWS) {
				// Copy and move build the same payload and differ only in ActionType, 1 for copy
				// and 2 for move. setMode(VIEW) is called before the rows are read, so the rows
				// are read after that call returns.
				if (mOrderRowsChecked.size() > 0) {
					setMode(ModeEnum.VIEW);

					Intent intent = new Intent(OrderDetailsActivity.this, CopyMoveOrderRowsActivity.class);
					ArrayList<CopyMoveOrderRow> orderRows = new ArrayList<CopyMoveOrderRow>();
					// Checked items are held as Object. Any item that is not an OrderRow is logged
					// and skipped, so the list handed on can be shorter than the selection or even
					// empty.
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
				// With no time rows checked the press simply leaves the mode, without opening the
				// date picker.
				if (mTimeRowsChecked.size() == 0) {
					setMode(ModeEnum.VIEW);
					return;
				}
				// c.clear() zeroes the time fields, so the chosen date is at midnight. Month is
				// passed as given, which matches Calendar's 0-based months. The picker starts on
				// today.
				DeviceDatePicker picker = new DeviceDatePicker(this, (year, month, day) -> {
					Calendar c = Calendar.getInstance();
					c.clear();
					c.set(year, month, day);
					new MoveSelectedProjectTimeBlockToDate(c.getTime()).executeWithFreshToken(this);
				}, new Date());
				picker.show();
			}
		});
        mDeleteCancel.setListener(() -> {
			setMode(ModeEnum.VIEW);
		});

		mHeaderRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goToOrderEdit();
			}
		});

		// Opening the full work description swaps in a separate panel. The main layout is hidden,
		// and the toolbar items are cleared so menu actions cannot run while editing.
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

		mSaveWorkDescBtn.setListener(() -> {
			new doSaveWorkDesc().executeWithFreshToken(getApplicationContext());
		});

	}

	private ActionsMenuView mActionsMenuView;

	private LinearLayout mLayoutRoot;
	private LinearLayout mWorkDescLayout;
	private LinearLayout mLibreHeader;
	private LinearLayout mHeaderRoot;
	private LinearLayout mHeaderMoreRoot;
	private LinearLayout mHeaderOrderNrRoot;
	private BaseTextView mHeaderOrderNrTxt;
	private LinearLayout mHeaderProjectNrRoot;
	private BaseTextView mHeaderProjectNrTxt;
	private LinearLayout mHeaderCustomerRoot;
	private BaseTextView mHeaderCustomerTxt;
	private LinearLayout mHeaderVatTypeRoot;
	private BaseTextView mHeaderVatTypeTxt;
	private LinearLayout mHeaderOrderTypeRoot;
	private BaseTextView mHeaderOrderTypeTxt;
	private LinearLayout mHeaderDeliveryAddressRoot;
	private BaseTextView mHeaderDeliveryAddressTxt;
	private LinearLayout mHeaderDeliveryDateRoot;
	private BaseTextView mHeaderDeliveryDateTxt;
	private LinearLayout mHeaderBillingAddressRoot;
	private BaseTextView mHeaderBillingAddressTxt;
	private LinearLayout mHeaderInternalTextRoot;
	private BaseTextView mHeaderInternalTextTxt;
	private LinearLayout mHeaderInvoiceLabelRoot;
	private BaseTextView mHeaderInvoiceLabelTxt;
	private LinearLayout mHeaderYourReferenceRoot;
	private BaseTextView mHeaderYourReferenceTxt;
	private BaseTextView mHeaderShowMoreTxt;
    private ViewGroup mListHeader;

	private Vector<Object> mDeleteMarked;
	private Vector<Object> mDeleteDeleted;
	private Vector<Object> mOrderRowsChecked;
	private Vector<TimeRow> mTimeRowsChecked;
	private Vector<OrderRow> mOrderRowsOrg;
	private v4_ActionButton mDelete;
	private LinearLayout mDeleteButtons;
	private v4_ActionButton mDeleteCancel;
	private ModeEnum mModeCurrent;
	private BaseExpandableListAdapter mAdapter;
	private ExpandableListView mCustomList;
	private OrderEdit mOrder;
	private OrderEditFieldSettings mOrderEditFieldSettings;
	private ProjectUseExtendedTimeRegistrationSetting mExtendedTimeRegistrationSetting;
	private int mOrderId; 
	private boolean mFromSchedule;
	private boolean mStillOnActivity;
	private int mCurrentProductSortType;

	/**
	 * A pending scroll target is group and child positions, with -1 meaning none.
	 */
	private int selectedGroup;
	private int selectedChild;
	private boolean scrollToSelectedPos;

	private int groupPosTimes;
	private int groupPosArticles;
	private int groupPosExpense;
	private int groupPosChecklists;
	private int groupPosImages;
	private int groupPosPlanning;
	private String mOrderRowsFilterString;
	private v4_UserInput mWorkDescFullText;
	private LinearLayout mWorkDescFull;
	private boolean mUpdateOrder;
	private Vector<String> mDownloadingImages;
	private boolean mShowAllOrderRows;
	private BaseTextView mTxtTitle;
	private v4_ActionButton mSaveWorkDescBtn;
	private BaseTextView mWorkDesc;
	private BaseTextView mTaskDesc;
	private BaseTextView mProAdvice;
	private boolean mHeaderShowMore;

}
