/*
 * Holds what an order editing view works with: the order's header fields, display and permission
 * flags, and its row collections (order, time, checklist, image, planning and expense rows). The
 * constructor gives every collection a new empty instance and every string an empty value, so none
 * of them is null on a fresh object. Ids and counts start at -1 or 0 depending on the field, so
 * each must be checked against its own default. hasAttachment reads a single bit of mStatusIcon.
 */
package se.peldalor.android.objects;

import java.util.ArrayList;
import java.util.Vector;

public class OrderEdit {
    /**
     * Six of the seven row collections are Vectors, whose methods each synchronize on the list;
     * mExpenseRows is a plain ArrayList without such locking.
     */
    public Vector<OrderRow> mOrderRows;
    public Vector<TimeRow> mTimeRows;
    public Vector<ChecklistRow> mChecklistRows;
    /**
     * Order images and checklist images share the OrderImage type and are told apart only by the
     * list they are in.
     */
    public Vector<OrderImage> mOrderImages;
    public Vector<OrderImage> mChecklistImages;
    public Vector<PlanningRow> mPlanningRow;
    public ArrayList<ExpenseRow> mExpenseRows;

    /**
     * mOrderId and mCustomerId start at -1, while mProjectId starts at 0, so the "unset" value
     * differs between these ids.
     */
    public int mOrderId;
    public String mOrderNr;

    public int mCustomerId;
    public String mCustomer;

    public String mProjectNr;
    public String mProjectName;

    public String mVatTypeId;
    public String mVatTypeName;

    public String mSalesPriceListId;
    public String mSalesPriceListName;

    public String mHHDeducton;

    public String mLabel;
    public String mHeadText;
    public String mInternalText;

    public String mCurrencyId;
    public String mCurrencyName;

    public String mDeliveryAddressId;
    public String mDeliveryAddress;

    public String mInvoiceAddressId;
    public String mInvoiceAddress;

    public String mOurReference;
    public String mYourReference;

    /**
     * Amounts are kept as strings, not numbers, so any arithmetic on them needs parsing first.
     */
    public String mAmount;
    public String mReAmount;

    public String mOwners;
    public String mODate;
    public String mOStatus;

    public String mORowStatusColor;
    public String mORowStatusNames;

    public boolean mHasWorkDesc;
    public String mWorkDesc;
    public String mWholeSellerId;
    public String mWholeSellerName;

    public int mProjectId;
    public boolean mAddProject;
    public boolean mChangeProject;

    public String mDynHeader;
    public boolean mSDictionary;
    public boolean mSPartDelivery;
    public boolean mSAccounts;
    public boolean mCanCopyRows;
    public boolean mCanMoveRows;
    public boolean mShowSalesPrice;
    public boolean mSHouseHoldDeduction;
    public boolean mIsLiber;

    public String mTaskDesc;
    public String mProAdvice;
    public String mDeliveryDate;
    public int mUserReadyState;
    public boolean mSMarkReady;

    public boolean mPriceListInclusiveVat;

    public int mStatusIcon;

    public boolean mShowChangeCustomer;
    public int mOrderTypeId;
    public String mOrderTypeName;
    public boolean mShowDeleteOrder;
    public boolean mClosed;

    public boolean mSTime;
    /**
     * Worked time, invoiced time and mProductsCount start at -1, which keeps an unloaded value
     * distinct from a real zero.
     */
    public int mWorkedTime;
    public int mInvoicedTime;

    public boolean mSProducts;
    public int mProductsCount;
    public String mProductsSum;

    public boolean mSChecklist;
    public boolean mAChecklist;
    public boolean mSImages;
    public boolean mAddChecklist;

    public boolean mSPlanning;
    public boolean mSExpense;
    public boolean mSInvoicedTime;
    public boolean mShowStockLocation;

    public OrderEdit() {
        mOrderRows = new Vector<>();
        mTimeRows = new Vector<>();
        mChecklistRows = new Vector<>();
        mOrderImages = new Vector<>();
        mChecklistImages = new Vector<>();
        mPlanningRow = new Vector<>();
        mExpenseRows = new ArrayList<>();

        mOrderId = -1;
        mOrderNr = "";
        mCustomerId = -1;
        mCustomer = "";
        mProjectNr = "";
        mProjectName = "";
        mVatTypeId = "";
        mVatTypeName = "";
        mSalesPriceListId = "";
        mSalesPriceListName = "";
        mHHDeducton = "";
        mLabel = "";
        mHeadText = "";
        mInternalText = "";
        mCurrencyId = "";
        mCurrencyName = "";
        mDeliveryAddressId = "";
        mDeliveryAddress = "";
        mInvoiceAddressId = "";
        mInvoiceAddress = "";
        mOurReference = "";
        mYourReference = "";
        mAmount = "";
        mReAmount = "";
        mOwners = "";
        mODate = "";
        mOStatus = "";
        mORowStatusColor = "";
        mORowStatusNames = "";
        mHasWorkDesc = false;
        mWorkDesc = "";
        mWholeSellerId = "";
        mWholeSellerName = "";
        mProjectId = 0;
        mAddProject = false;
        mChangeProject = false;
        mDynHeader = "";
        mSDictionary = false;
        mSPartDelivery = false;
        mSAccounts = false;
        mCanCopyRows = false;
        mCanMoveRows = false;
        mShowSalesPrice = false;
        mSHouseHoldDeduction = false;
        mIsLiber = false;
        mTaskDesc = "";
        mProAdvice = "";
        mDeliveryDate = "";
        mUserReadyState = 0;
        mSMarkReady = false;
        mPriceListInclusiveVat = false;
        mStatusIcon = 0;
        mShowChangeCustomer = false;
        mOrderTypeId = 0;
        mOrderTypeName = "";
        mShowDeleteOrder = false;
        mClosed = false;

        mSTime = false;
        mWorkedTime = -1;
        mInvoicedTime = -1;
        mSProducts = false;
        mProductsCount = -1;
        mProductsSum = "";
        mSChecklist = false;
        mAChecklist = false;
        mSImages = false;
        mAddChecklist = false;
        mSPlanning = false;
        mSExpense = false;
        mSInvoicedTime = false;
        mShowStockLocation = false;
    }

    // The lowest bit of the status icon flags marks an attachment
    public boolean hasAttachment() {
        // Example: mStatusIcon 5 (binary 101) gives true, while 4 (binary 100) and the default 0
        // both give false.
        return (mStatusIcon & 1) != 0;
    }
}
