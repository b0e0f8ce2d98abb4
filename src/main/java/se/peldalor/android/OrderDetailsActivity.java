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

public class OrderDetailsActivity extends GarleLiaActivity implements ActionsMenuView.ActMenuInterface {

	private ExpandableListView	mCustomList;
	private BaseTextView		mTxtTitle;
	private LinearLayout		mLayoutRoot;

	private	ViewGroup mListHeader;
	
	private ProjectUseExtendedTimeRegistrationSetting mExtendedTimeRegistrationSetting;
	
	private v4_ActionButton	mSaveWorkDescBtn;
	private BaseTextView mWorkDesc;
	private LinearLayout mWorkDescLayout;
	private LinearLayout mLibreHeader;
	private LinearLayout mWorkDescFull;

	private BaseTextView mTaskDesc;
	private BaseTextView mProAdvice;
	private LinearLayout mDeleteButtons;
	private v4_UserInput mWorkDescFullText;
	private v4_ActionButton mDelete;
	private v4_ActionButton mDeleteCancel;
	private ActionsMenuView mActionsMenuView;

	private BaseExpandableListAdapter mAdapter;
	private OrderEdit mOrder;
	private Vector<OrderRow> mOrderRowsOrg;
	private String mOrderRowsFilterString;
	private boolean mUpdateOrder;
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

	private boolean mStillOnActivity;
	private boolean mFromSchedule;
	private OrderEditFieldSettings mOrderEditFieldSettings;

	public enum ModeEnum {
		DELETE, VIEW, MARK_ORDER_ROWS_DONE, COPY_ORDER_ROWS, MOVE_ORDER_ROWS, CHANGE_DATE_TIMEROW
	}

	/**
	 * Keeping the previous mode lets a temporary mode such as DELETE return the screen to the mode
	 * it was in before.
	 */
	private ModeEnum mModeCurrent;
	private ModeEnum mModePrevious;

	private Vector<Object> mDeleteMarked;
	private Vector<Object> mDeleteDeleted;

	private Vector<String> mDownloadingImages;
	private Vector<Object> mOrderRowsChecked;
	private Vector<TimeRow> mTimeRowsChecked;

	/**
	 * Touch coordinates for swipe detection: one pair is where a touch began and the other where
	 * it ended, so a swipe is the difference between them.
	 */
	private float downX, downY, upX, upY;

	/**
	 * A swipe counts only when the finger travels at least this many units, so a short drift
	 * during a tap does not act as a swipe.
	 */
	private static final int MIN_DISTANCE = 50;

	private boolean mShowAllOrderRows;

	/**
	 * Menu item id for the actions menu; it must not clash with other toolbar item ids on this
	 * screen.
	 */
	final private int TOOLBARMENUITEM_ACTMENU = 1;
	
	/**
	 * These positions also use -1 as "no row", so compare against -1 rather than 0, since 0 is a
	 * valid first row.
	 */
	public int previousRowPosition = -1;
    public int openRowPosition = -1;
    public int currentRowPosition = -1;
    public boolean isListRefreshed = false;
    private boolean mRemoveOrderItem = false;
    private boolean mClearlyMark = false;
    private int mClearlyMarkOrderRowId = 0;


	private boolean isAnimatingRightSwipeButtons = false;
	
	
	// Sorting
	private final int SORT_PRODUCT_DEFAULT = 0;
	private final int SORT_PRODUCT_NO_ACS = 1;
	private final int SORT_PRODUCT_NO_DESC = 2;
	private final int SORT_PRODUCT_NAME_ASC = 3;
	private final int SORT_PRODUCT_NAME_DESC = 4;
	private final int SORT_ORDER_ROW_ID_ASC = 5;
	private final int SORT_ORDER_ROW_ID_DESC = 6;
	private int mCurrentProductSortType;
	
	
	private boolean isReady = false;
	
	private boolean openedFileExternally = false;
	
	/**
	 * Each group position starts at -1, which no list group can have, so -1 means the section is
	 * not shown; a real position is never below 0.
	 */
	private int groupPosTimes = -1;
	private int groupPosArticles = -1;
	private int groupPosChecklists = -1;
	private int groupPosImages = -1;
	private int groupPosPlanning = -1;
	private int groupPosExpense = -1;
	
	private boolean openedOrderRow = false;
	private boolean openedTimeRow = false;
	private boolean openedChecklistRow = false;
	private boolean openedImageRow = false;
	private boolean openedPlanningRow = false;
	private boolean openedExpenseRow = false;
	
	private boolean scrollToSelectedPos = false;
    /**
     * Both stay -1 until a row is chosen; scrolling to the selection should only happen when
     * scrollToSelectedPos is set and both are 0 or more.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;

}
