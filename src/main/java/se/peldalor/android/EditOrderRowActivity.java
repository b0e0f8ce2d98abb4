/*
 * Lets the user create or edit one order row. The user picks a product from the internal or
 * external catalogue or by scanning a barcode, enters quantity, price, free text and delivery
 * details, chooses a stock location, and sends the row to the server. Intent extras seed the form,
 * and an OrderRowId above zero switches to editing an existing row. The chosen product is kept in
 * the shared Data instance: onResume and doSearch fill the form from it, save reads it, and a
 * successful save clears it. Each product selection starts doGetProductStockInfo, whose list feeds
 * the storage-location dialog and the selectedStockId sent with the save. The barcode panel
 * expands through startAnimation, and the detector gets its processor only when that expansion
 * ends.
 */
package se.peldalor.android;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.Views.camera.BarcodeGraphic;
import se.peldalor.android.Views.camera.CameraSource;
import se.peldalor.android.Views.camera.CameraSourcePreview;
import se.peldalor.android.Views.camera.GraphicOverlay;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.CopyMoveOrderRow;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.Product;
import se.peldalor.android.objects.ProductList;
import se.peldalor.android.objects.ProductStockInfo;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.SysProduct;
import se.peldalor.android.objects.SysProductList;
import se.peldalor.android.objects.SysProductPrice;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class EditOrderRowActivity extends GarleLiaActivity  {
	/**
	 * Quantity last seen by showMoveOrderRowsQuestion. The move question is asked only when a
	 * newly parsed value differs from this one, so typing the same lower value twice asks once.
	 */
	private double 	mCurrentQuantity;
	private String 	mDeliveryNote;
	/**
	 * Quantity the row had when the screen opened, or 0 for a new row. Lowering the quantity below
	 * it is what triggers the move question, and cancelling restores it.
	 */
	private double 	mOrgQuantity;
	/**
	 * True only when the OrderRowId extra is above zero. showMoveOrderRowsQuestion and the default
	 * stock choice both depend on it.
	 */
	private boolean mEditingExisting = false;
	/**
	 * Price passed in, or -1 when absent. It is copied into the seeded Product, where a price of
	 * -1 hides the price input.
	 */
	private double 	mRowAmount;
	private int 	mRowOrderId;
	/**
	 * Zero for a new row. After a successful save, zero keeps the screen open for another entry,
	 * while any other value finishes the activity.
	 */
	private int 	mRowOrderRowId;
	private int 	mRowProductId;
	private String 	mRowProductName;
	private String 	mRowProductNr;
	private double 	mRowQuantity;
	private String 	mRowText;
	private String 	mSumAmount;
	/**
	 * Unit suffix shown after the quantity. save strips it from the text before parsing, and it is
	 * replaced by the unit of each newly selected product.
	 */
	private String 	mUnit;
	private boolean mSPartDelivery;
	private boolean mSAccounts;
	private boolean mSWORQ;
	private boolean 	mShowSalesPrice;
	private double 	mQuantityToInvoice;

	private boolean mFinalDelivery;
	private boolean mIsReadOnly;

	private v4_UserInput mFreeText;
	private v4_UserInput mPrice;
	private v4_UserInput mQuantity;
	private Space mQuantityQuantityToInvoiceSpace;
	private v4_UserInput mQuery;
	private v4_ActionButton mSave;
	private v4_ActionButton mSearch;
	private v4_ActionButton mSearchExternal;
	private v4_ActionButton mSearchInternal;
	private v4_UserInput mWholeseller;
	private v4_UserInput mSumAmountText;
	private v4_UserInput mQuantityToInvoiceText;
	private v4_UserInput mDeliveryNoteText;

	/**
	 * Records a save tap that arrived while the move question was open, so that answering No can
	 * still perform the save.
	 */
	private boolean mSaveClicked;
	/**
	 * Set while the move-question dialog is showing. It prevents a second dialog and turns save
	 * taps into the deferred mSaveClicked flag.
	 */
	private boolean mShowingMoveOrderRowsQuestion;

	private ImageView mFinalDeliveryImage;
	private BaseTextView mFinalDeliveryHeader;
	private LinearLayout mFinalDeliveryLayout;
	private boolean mIsExpense;
	private boolean mIsTimeRow;
	private v4_UserInput txtShelfPlace;
	private v4_UserInput txtStorageLocation;

	/**
	 * Toolbar item ids, compared in ToolBarMenuListener to tell the camera toggle from the
	 * accounting screen.
	 */
	private final int TOOLBARMENUITEM_CAMERA = 1;
	private final int TOOLBARMENUITEM_ACCOUNTING = 2;

	/**
	 * Last query strings and result lists from the two search screens. They are sent back on the
	 * next search so earlier results can be reused, and they are dropped when the typed query
	 * changes.
	 */
	private String mExternalProductSearch;
	private ProductList mSearchedProductList;
	private String mSearchedProduct;
	private SysProductList mSysProductList;

	/**
	 * Request codes for the two search screens. Code 1 is used separately for the move-order-rows
	 * screen in onActivityResult.
	 */
	private int requestCodeExternalProductSearch = 1001;
	private int requestCodeProductSearch = 1002;
	/**
	 * Stock locations for the selected product, replaced wholesale by each successful
	 * doGetProductStockInfo. It is empty until the first fetch returns.
	 */
	private ArrayList<ProductStockInfo> arrayStockInfos;
	private boolean mShowStockLocation = false;

	private RelativeLayout rlBarcode;


	private BarcodeDetector barcodeDetector;
	private CameraSource cameraSource;
	private CameraSourcePreview mPreview;
	private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
	/**
	 * Stock location sent as the last argument of a save and passed to the posting screen. It
	 * stays -1 until a location is chosen automatically or from the dialog.
	 */
	private int selectedStockId = -1;
	private ImageView imgCrossImage;
	private ImageView imgOverlay;
	/**
	 * Display height. The barcode panel and camera preview are sized to a fifth of it.
	 */
	private int height;
	/**
	 * Debounce for barcode reads. A value resets the counter when it changes and increments it
	 * when it repeats, and a search fires once the counter reaches 5.
	 */
	private String lastGtinScan;
	private int gtinScanMatchCount;

	/**
	 * Stock id from the launching intent. When stock info arrives, an entry with this id is
	 * preferred over the default location.
	 */
	private int stockID = -1;
	/**
	 * Set at the start of startAnimation rather than at its end, so it reflects the requested
	 * panel state even while the animation runs.
	 */
	private boolean isCameraOpen = false;

	/**
	 * Blocks further scan-triggered searches from the moment one is posted until doSearch reaches
	 * onPostExecute.
	 */
	private boolean AlreadyMakingNetworkCallForLastGtin = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below, otherwise every lookup
		// returns null.
		super.setContentView(R.layout.editorderrow);
		setChildContext(this);
		setOnToolbarMenuItemClickListener(new ToolBarMenuListener());


		// Extras may be null when the activity is started without any, which is why each lookup
		// below checks for null first.
		Bundle extras = getIntent().getExtras();

		mFreeText = (v4_UserInput) findViewById(R.id.freetext);

		mPrice = (v4_UserInput) findViewById(R.id.price);
		mQuantity = (v4_UserInput) findViewById(R.id.quantity);
		mQuantityQuantityToInvoiceSpace = (Space) findViewById(R.id.quantity_quantitytoinvoice_space);

		mQuery = (v4_UserInput) findViewById(R.id.editorderrow_search_input);

		mSave = (v4_ActionButton) findViewById(R.id.save);
		mSearch = (v4_ActionButton) findViewById(R.id.editorderrow_search_button);
		mSearchInternal = (v4_ActionButton) findViewById(R.id.btn_search_internal);
		mSearchExternal = (v4_ActionButton) findViewById(R.id.btn_search_external);
		mWholeseller = (v4_UserInput) findViewById(R.id.wholeseller);
		mSumAmountText = (v4_UserInput) findViewById(R.id.sumamount);
		mQuantityToInvoiceText = (v4_UserInput) findViewById(R.id.quantitytoinvoice);
		mDeliveryNoteText = (v4_UserInput) findViewById(R.id.deliverynote);
		mFinalDeliveryImage = (ImageView) findViewById(R.id.finaldelivery);
		mFinalDeliveryHeader = (BaseTextView)findViewById(R.id.finaldeliveryheader);
		mFinalDeliveryLayout = (LinearLayout)findViewById(R.id.finaldeliverylayout);
		txtShelfPlace = (v4_UserInput) findViewById(R.id.txt_shelf_place);
		txtStorageLocation = (v4_UserInput) findViewById(R.id.txt_storage_loc);
		rlBarcode = (RelativeLayout) findViewById(R.id.ll_barcode);
		imgCrossImage = (ImageView) findViewById(R.id.img_close_scanner);
		imgOverlay = (ImageView) findViewById(R.id.img_overlay);
		mPreview = (CameraSourcePreview) findViewById(R.id.preview);
		mGraphicOverlay = (GraphicOverlay) findViewById(R.id.graphicOverlay);
		height = this.getWindowManager().getDefaultDisplay().getHeight();
		lastGtinScan = "";
		gtinScanMatchCount = 0;

		// Each value falls back to a default when the extras or the key are missing. Ids and
		// numbers fall back to -1, while OrderRowId falls back to 0, so a launch without it opens
		// the screen for a new row.
		mRowAmount 		= (extras != null && extras.containsKey("Amount")) 			? extras.getDouble("Amount") 			: -1;
		mRowOrderId 	= (extras != null && extras.containsKey("OrderId") ) 		? extras.getInt("OrderId") 			: -1;
		mRowOrderRowId 	= (extras != null && extras.containsKey("OrderRowId") ) 	? extras.getInt("OrderRowId") 			: 0;
		mRowProductId 	= (extras != null && extras.containsKey("ProductId") ) 		? extras.getInt("ProductId")		: -1;
		mRowProductName = (extras != null && extras.containsKey("ProductName")) 	? extras.getString("ProductName") 	: "";
		mRowProductNr   = (extras != null && extras.containsKey("ProductNr"))       ? extras.getString("ProductNr") 	: "";
		mRowQuantity 	= (extras != null && extras.containsKey("Quantity") ) 		? extras.getDouble("Quantity") 			: -1;
		mRowText 		= (extras != null && extras.containsKey("Text") ) 			? extras.getString("Text")		: "";
		mSumAmount 		= (extras != null && extras.containsKey("SumAmount") ) 		? extras.getString("SumAmount") 			: "";
		mUnit 			= (extras != null && extras.containsKey("Unit") ) 			? extras.getString("Unit") 			: "";
		mIsReadOnly 	= (extras != null && extras.containsKey("IsReadOnly") ) 	? extras.getBoolean("IsReadOnly")			: false;
		mQuantityToInvoice = (extras != null && extras.containsKey("QuantityToInvoice")) ? extras.getDouble("QuantityToInvoice")	: 0;
		mFinalDelivery 	= (extras != null && extras.containsKey("FinalDelivery")) 	? extras.getBoolean("FinalDelivery")		: false;
		mSPartDelivery  = (extras != null && extras.containsKey("SPartDelivery")) 	? extras.getBoolean("SPartDelivery")		: false;
		mDeliveryNote 		= (extras != null && extras.containsKey("DeliveryNote")) 		? extras.getString("DeliveryNote")		: "";
		mSAccounts 		= (extras != null && extras.containsKey("SAccounts")) 		? extras.getBoolean("SAccounts")		: false;
		mSWORQ = (extras != null && extras.containsKey("SWORQ")) 					? extras.getBoolean("SWORQ")				: false;
		mShowSalesPrice = (extras != null && extras.containsKey("ShowSalesPrice")) 	? extras.getBoolean("ShowSalesPrice") 		: false;

		mShowStockLocation = (extras != null && extras.containsKey(Defines.ORDER_DETAIL_STOCK_LOCATION)) ? extras.getBoolean(Defines.ORDER_DETAIL_STOCK_LOCATION) : false;
		stockID = (extras != null && extras.containsKey(Defines.ORDER_DETAIL_STOCK_ID)) ? extras.getInt(Defines.ORDER_DETAIL_STOCK_ID) : -1;
		mIsExpense = extras != null && extras.containsKey("IsExpense") ? extras.getBoolean("IsExpense") : false;
		mIsTimeRow = extras != null && extras.containsKey("IsTimeRow") ? extras.getBoolean("IsTimeRow") : false;

		arrayStockInfos = new ArrayList<>();

		mShowingMoveOrderRowsQuestion = false;
		mSaveClicked = false;

		mQuantity.setSuffix(mUnit != null && mUnit.length() > 0 ?mUnit :"");


		// Storage location and shelf place appear only when the launcher asked for stock
		// locations. doSearch applies the same rule again when a scan finds no single product.
		if (mShowStockLocation) {
			txtStorageLocation.setVisibility(View.VISIBLE);
			txtShelfPlace.setVisibility(View.VISIBLE);
		} else {
			txtStorageLocation.setVisibility(View.GONE);
			txtShelfPlace.setVisibility(View.GONE);
		}

		// The stock dialog opens only after a stock fetch has returned at least one location. With
		// an empty list the options request does nothing.
		txtStorageLocation.setListener(new v4_UserInput.TextInputListener() {
			@Override
			public void showOptions() {
				if (arrayStockInfos.size() > 0) {
					new DialogEditOrder(EditOrderRowActivity.this).show();
				}
			}
		});

		// Editing an existing row. For example, OrderRowId 15 with Quantity 3 sets both
		// mOrgQuantity and mCurrentQuantity to 3, and the row's product is stored as the selected
		// internal product so save and onResume treat it as chosen without a search.
		if (mRowOrderRowId > 0) {
			mOrgQuantity = mCurrentQuantity = mRowQuantity;
			mEditingExisting = true;
			this.setToolbarTitle(getString(R.string.editorderrow_title_edit));

			Product product = new Product();
			product.mName = mRowProductName;
			product.mPrice = mRowAmount;
			product.mProductId = mRowProductId;
			product.mProductNr = mRowProductNr;
			product.mUnit = mUnit;
			Data.getInstance().mProductSearchSelected = product;
			mQuery.setText(mRowProductName);
			mQuantity.setText(Utility.formatDouble(mRowQuantity));
			mFreeText.setText(mRowText);

			// The sum is shown with its dot turned into a comma, so "12.50" displays as "12,50".
			// Price fields are filled only when sales prices are shown.
			if (mShowSalesPrice) {
				mSumAmountText.setText(mSumAmount.replace(".", ","));
				mPrice.setText(Utility.formatDouble(mRowAmount));
			}
			mQuantityToInvoiceText.setText(Utility.formatDouble(mQuantityToInvoice));
			mDeliveryNoteText.setText(mDeliveryNote);
		}
		else {
			mEditingExisting = false;
			mOrgQuantity = mCurrentQuantity = 0;
			this.setToolbarTitle(getString(R.string.editorderrow_title));
		}

		// With mSPartDelivery set, the final-delivery toggle and delivery note appear only for
		// professional users, but quantity to invoice is shown either way. Without it, all of
		// these are hidden.
		if (mSPartDelivery) {
			if (Utility.getIsProfessional(this)){
				mFinalDeliveryHeader.setVisibility(View.VISIBLE);
				mFinalDeliveryImage.setVisibility(View.VISIBLE);
				mFinalDeliveryLayout.setVisibility(View.VISIBLE);

				mDeliveryNoteText.setVisibility(View.VISIBLE);
			}
			else {
				mFinalDeliveryHeader.setVisibility(View.GONE);
				mFinalDeliveryImage.setVisibility(View.GONE);
				mFinalDeliveryLayout.setVisibility(View.GONE);

				mDeliveryNoteText.setVisibility(View.GONE);
			}
			hideQuantityToInvoice(false);
		}
		else {
			mFinalDeliveryHeader.setVisibility(View.GONE);
			mFinalDeliveryImage.setVisibility(View.GONE);
			mDeliveryNoteText.setVisibility(View.GONE);
			mFinalDeliveryLayout.setVisibility(View.GONE);
			hideQuantityToInvoice(true);
		}

		if (mFinalDelivery){
			mFinalDeliveryImage.setImageResource(R.drawable.icon_checkbox_marked);
		}
		else {
			mFinalDeliveryImage.setImageResource(R.drawable.icon_checkbox_empty);
		}
		// While the move question is open the save is not run. The tap is remembered, and
		// answering No in that dialog performs it.
		mSave.setListener(() -> {
			if (mShowingMoveOrderRowsQuestion) {
				mSaveClicked = true;
			}
			else {
				save();
			}
		});
		// Internal search is the default mode, and only in that mode does the toolbar offer the
		// camera item.
		setInternalSearchSelected();
		mSearchInternal.setListener(() -> {
			setInternalSearchSelected();
			updateToolbarMenu(true);
		});
		// Switching to external search removes the camera item and collapses an open scanner
		// panel. The detector and preview are released when that collapse ends.
		mSearchExternal.setListener(new v4_ActionButton.ButtonClickListener() {
			@Override
			public void onClick() {
				setExternalSearchSelected();
				updateToolbarMenu(false);
				if (isCameraOpen) {
					imgCrossImage.setVisibility(View.GONE);
					imgOverlay.setVisibility(View.GONE);
					startAnimation(height / 5, 0, rlBarcode, false);
				}
			}
		});
		// One search button serves both modes. Whichever toggle is selected decides which search
		// screen starts.
		mSearch.setListener(() -> {
			if (mSearchInternal.isSelected()) {
				searchInternal();
			}
			else {
				searchExternal();
			}
		});

		mFinalDeliveryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFinalDelivery = !mFinalDelivery;

				if (mFinalDelivery) {
					mFinalDeliveryImage.setImageResource(R.drawable.icon_checkbox_marked);
				}
				else {
					mFinalDeliveryImage.setImageResource(R.drawable.icon_checkbox_empty);
				}
			}
		});

		// Leaving the quantity input is the point at which a lowered quantity on an existing row
		// prompts the move question.
		mQuantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					showMoveOrderRowsQuestion();
			}
		});

		// Closing the scanner releases the detector at once, so no further reads arrive during the
		// collapse. The collapse end then releases the detector and preview again.
		imgCrossImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				barcodeDetector.release();
				imgCrossImage.setVisibility(View.GONE);
				imgOverlay.setVisibility(View.GONE);
				startAnimation(height / 5, 0, rlBarcode, false);
			}
		});


		updateToolbarMenu(true);

	}

	private void save() {
		String	freeTextStr;
		String  textQuantityStr;
		String  quantityToInvoiceStr;
		int		orderRowId;
		int     productId;
		int     sysProductId;
		int     sysProductProviderId;
		String 	queryStr;
		String 	priceStr;
		// The product to save comes from the shared selection, not from the query text. The query
		// text only needs to be non-empty.
		Product  			product 				= Data.getInstance().mProductSearchSelected;
		SysProduct  			sysProduct 				= Data.getInstance().mExternalProductSearchSelected;
		SysProductPrice 	sysProductPrice 		= Data.getInstance().mExternalProductPriceSearchSelected;
		orderRowId = mRowOrderRowId;
		priceStr = mPrice.getTextTrimmed();

		// Removes the unit suffix before validation, so "5 st" with unit "st" becomes "5".
		textQuantityStr = mQuantity.getText().replace(mUnit,"").trim();

		// An empty quantity-to-invoice input counts as 0, so it always parses.
		if(!mQuantityToInvoiceText.getTextTrimmed().equals("")) {
			quantityToInvoiceStr = mQuantityToInvoiceText.getTextTrimmed();
		}
		else
			quantityToInvoiceStr = "0";

		queryStr = mQuery.getTextTrimmed();
		freeTextStr = mFreeText.getTextTrimmed();
		mDeliveryNote = mDeliveryNoteText.getTextTrimmed();

		// Checks run in order, and the first failure shows a toast and sends nothing. Price is
		// checked only when sales prices are shown and the selection has a price other than -1.
		if (queryStr.equals("") )
			Toast.makeText(EditOrderRowActivity.this, R.string.editorderrow_productempty, Toast.LENGTH_LONG).show();

		else if (textQuantityStr.equals("") )
			Toast.makeText(EditOrderRowActivity.this, R.string.editorderrow_quantityempty, Toast.LENGTH_LONG).show();
		else if (!Utility.isDouble(textQuantityStr))
			Toast.makeText(EditOrderRowActivity.this, R.string.editorderrow_quantityinvalid, Toast.LENGTH_LONG).show();
		else if (!Utility.isDouble(quantityToInvoiceStr) && !quantityToInvoiceStr.equals("") && mSPartDelivery)
			Toast.makeText(EditOrderRowActivity.this, R.string.editorderrow_quantityinvalid, Toast.LENGTH_LONG).show();
		else if (sysProductPrice != null && mShowSalesPrice && sysProductPrice.mCustomerPrice != -1 && !Utility.isDouble(priceStr))
			Toast.makeText(EditOrderRowActivity.this, R.string.editorderrow_priceinvalid, Toast.LENGTH_LONG).show();
		else if (product != null && mShowSalesPrice && product.mPrice != -1 && !Utility.isDouble(priceStr))
			Toast.makeText(EditOrderRowActivity.this, R.string.editorderrow_priceinvalid, Toast.LENGTH_LONG).show();
		else if (sysProduct != null && sysProductPrice != null) {
			// An external selection wins over an internal one. It is sent with product id 0 and
			// carries its identity in the system product and wholeseller ids instead.
			sysProductId = sysProductPrice.mSysProductId;
			sysProductProviderId = sysProductPrice.mWholesellerId;
			productId = 0;

			// The argument order must match doSaveOrderRow.doInBackground indexes 0 to 13. Numbers
			// are parsed with commas turned into dots, so "2,5" becomes 2.5. A typed price
			// replaces the selection's price only when prices are shown and non-empty, and
			// quantity to invoice is sent only with mSPartDelivery.
			if (mSPartDelivery) {
					if (mShowSalesPrice && !priceStr.equals(""))
						new doSaveOrderRow().executeWithFreshToken(getApplicationContext(), mRowOrderId, orderRowId, productId, sysProductId, sysProductProviderId, Double.parseDouble(textQuantityStr.replace(",", ".")), Double.parseDouble(priceStr.replace(",", ".")), freeTextStr, "", Double.parseDouble(quantityToInvoiceStr.replace(",", ".")), mFinalDelivery, mDeliveryNote, mSPartDelivery, selectedStockId);
					else
						new doSaveOrderRow().executeWithFreshToken(getApplicationContext(), mRowOrderId, orderRowId, productId, sysProductId, sysProductProviderId, Double.parseDouble(textQuantityStr.replace(",", ".")), sysProductPrice.mCustomerPrice, freeTextStr, "", Double.parseDouble(quantityToInvoiceStr.replace(",", ".")), mFinalDelivery, mDeliveryNote, mSPartDelivery, selectedStockId);
				}
			else {
					if (mShowSalesPrice && !priceStr.equals(""))
					new doSaveOrderRow().executeWithFreshToken(getApplicationContext(), mRowOrderId, orderRowId, productId, sysProductId, sysProductProviderId, Double.parseDouble(textQuantityStr.replace(",", ".")), Double.parseDouble(priceStr.replace(",", ".")), freeTextStr, "", 0, mFinalDelivery, mDeliveryNote, mSPartDelivery, selectedStockId);
				else
						new doSaveOrderRow().executeWithFreshToken(getApplicationContext(), mRowOrderId, orderRowId, productId, sysProductId, sysProductProviderId, Double.parseDouble(textQuantityStr.replace(",", ".")), sysProductPrice.mCustomerPrice, freeTextStr, "", 0, mFinalDelivery, mDeliveryNote, mSPartDelivery, selectedStockId);
				}
			}
		else if (product != null) {
			// Internal product: its own id is sent and both system ids are 0. Otherwise the price
			// and quantity rules match the external branch.
			productId = product.mProductId;
			sysProductId = 0;
			sysProductProviderId = 0;

			if (mSPartDelivery) {
					if (mShowSalesPrice && !priceStr.equals(""))
						new doSaveOrderRow().executeWithFreshToken(getApplicationContext(), mRowOrderId, orderRowId, productId, sysProductId, sysProductProviderId, Double.parseDouble(textQuantityStr.replace(",", ".")), Double.parseDouble(priceStr.replace(",", ".")), freeTextStr, "", Double.parseDouble(quantityToInvoiceStr.replace(",", ".")), mFinalDelivery, mDeliveryNote, mSPartDelivery, selectedStockId);
					else
						new doSaveOrderRow().executeWithFreshToken(getApplicationContext(), mRowOrderId, orderRowId, productId, sysProductId, sysProductProviderId, Double.parseDouble(textQuantityStr.replace(",", ".")), product.mPrice, freeTextStr, "", Double.parseDouble(quantityToInvoiceStr.replace(",", ".")), mFinalDelivery, mDeliveryNote, mSPartDelivery, selectedStockId);
				}
			else {
					if (mShowSalesPrice && !priceStr.equals(""))
					new doSaveOrderRow().executeWithFreshToken(getApplicationContext(), mRowOrderId, orderRowId, productId, sysProductId, sysProductProviderId, Double.parseDouble(textQuantityStr.replace(",", ".")), Double.parseDouble(priceStr.replace(",", ".")), freeTextStr, "", 0, mFinalDelivery, mDeliveryNote, mSPartDelivery, selectedStockId);
				else
						new doSaveOrderRow().executeWithFreshToken(getApplicationContext(), mRowOrderId, orderRowId, productId, sysProductId, sysProductProviderId, Double.parseDouble(textQuantityStr.replace(",", ".")), product.mPrice, freeTextStr, "", 0, mFinalDelivery, mDeliveryNote, mSPartDelivery, selectedStockId);
				}
			}
		else 
			Toast.makeText(EditOrderRowActivity.this, R.string.editorderrow_productempty, Toast.LENGTH_LONG).show();
	}

	/**
	 * Hides or shows the input together with its spacer so the quantity row keeps its layout.
	 */
	private void hideQuantityToInvoice(boolean hide) {
		mQuantityToInvoiceText.setVisibility(hide ? View.GONE:View.VISIBLE);
		mQuantityQuantityToInvoiceSpace.setVisibility(hide ? View.GONE:View.VISIBLE);
	}

	/**
	 * The two search toggles are kept mutually exclusive. mSearch reads only the internal one to
	 * pick the mode.
	 */
	private void setInternalSearchSelected() {
		mSearchInternal.setSelected(true);
		mSearchExternal.setSelected(false);
	}

	private void setExternalSearchSelected() {
		mSearchExternal.setSelected(true);
		mSearchInternal.setSelected(false);
	}

	/**
	 * The cache is replaced only when both the typed query and the cached query are non-empty and
	 * differ. For example, with "pipe" cached and "valve" typed, the query becomes "valve" and the
	 * old list is dropped so the search screen runs fresh.
	 */
	private void searchExternal() {
		Intent intent = new Intent(this, ExternalProductSearchActivity.class);
		intent.putExtra("OrderId", mRowOrderId);

		String queryInput = mQuery.getTextTrimmed();
		if (queryInput != null && mExternalProductSearch != null && queryInput.length() >0 && mExternalProductSearch.length() >0) {
			if (!queryInput.equals(mExternalProductSearch)) {
				mExternalProductSearch = queryInput;
				mSysProductList = null;
			}
		}

		// The cached query is sent when there is one, and the typed text otherwise.
		intent.putExtra("Query", ((mExternalProductSearch != null && mExternalProductSearch.length() > 0) ? mExternalProductSearch : mQuery.getTextTrimmed()));

		intent.putExtra("QueryList", mSysProductList);
		intent.putExtra("ShowSalesPrice", mShowSalesPrice);

		startActivityForResult(intent, requestCodeExternalProductSearch);
	}

	/**
	 * Same cache rule as searchExternal for the internal results. The external cache is forwarded
	 * too, so that screen can offer both result sets.
	 */
	private void searchInternal() {
		String queryInput = mQuery.getTextTrimmed();
		Intent intent = new Intent(this, ProductSearchActivity.class);

		intent.putExtra("OrderId", mRowOrderId);

		if (queryInput != null && mSearchedProduct != null && queryInput.length() >0 && mSearchedProduct.length() >0) {
			if (!queryInput.equals(mSearchedProduct)) {
				mSearchedProduct = queryInput;
				mSearchedProductList = null;
			}
		}

		intent.putExtra("Query", ((mSearchedProduct != null && mSearchedProduct.length() > 0) ? mSearchedProduct : mQuery.getTextTrimmed()));

		intent.putExtra("QueryList", mSearchedProductList);
		intent.putExtra("QueryExternal", mExternalProductSearch);
		intent.putExtra("QueryListExternal", mSysProductList);
		intent.putExtra("ShowSalesPrice", mShowSalesPrice);

		startActivityForResult(intent, requestCodeProductSearch);
	}

	/**
	 * Releases the detector and camera preview whenever the screen leaves the foreground.
	 * isCameraOpen stays as it was, so onResume can rebuild the scanner.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (barcodeDetector != null) {
			barcodeDetector.release();
		}

		mPreview.stop();
		try {
			mPreview.release();
		} catch (Exception e) {
			// Ignored, the preview may already be released
		}
	}
	
	/**
	 * Hides the keyboard and clears focus when a touch ends outside the EditText that had focus.
	 * The event is dispatched first so the touched view still receives it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(event);

		if (v instanceof EditText && getCurrentFocus() != null) {
			v = getCurrentFocus();
			int scrcoords[] = new int[2];
			v.getLocationOnScreen(scrcoords);
			// Converts screen coordinates into the view's parent coordinates to match getLeft and
			// getRight. For example, with the view at screen x 100 and left 20, a touch at raw x
			// 50 gives x = -30, which is outside.
			float x = event.getRawX() + v.getLeft() - scrcoords[0];
			float y = event.getRawY() + v.getTop() - scrcoords[1];

			if (event.getAction() == MotionEvent.ACTION_UP
					&& (x < v.getLeft() || x >= v.getRight()
					|| y < v.getTop() || y > v.getBottom())) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
				getWindow().getCurrentFocus().clearFocus();
			}
		}
		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Storage location stays disabled until doGetProductStockInfo returns and re-enables it.
		txtStorageLocation.setEnabled(false);
		Product  			product = Data.getInstance().mProductSearchSelected;
		SysProduct  		sysProduct = Data.getInstance().mExternalProductSearchSelected;
		SysProductPrice 	sysProductPrice = Data.getInstance().mExternalProductPriceSearchSelected;
		
		mWholeseller.setText("");
		mWholeseller.setVisibility(View.GONE);

		// Rebuilds the form from the shared selection on every resume, including the return from a
		// search screen. An external product takes precedence and shows its wholeseller.
		if ( sysProduct != null && sysProductPrice != null ) {
			mWholeseller.setText(sysProductPrice.mWholeseller);
			mWholeseller.setVisibility(View.VISIBLE);
			mQuery.setText(sysProduct.mName);

			mQuantity.setEnabled(true);
			mQuantityToInvoiceText.setEnabled(true);
			mFreeText.setEnabled(true);

			mPrice.setEnabled(false);
			mPrice.setText("");

			// Free text is prefilled with the product name only when the row came with no text of
			// its own.
			if(mRowText.equals(""))
				mFreeText.setText(sysProduct.mName);
			
			// The price input is enabled only when sales prices are shown and the customer price
			// is not -1. Otherwise it stays empty and disabled.
			if (mShowSalesPrice && sysProductPrice.mCustomerPrice != -1) {
				mPrice.setEnabled(true);
				mPrice.setText(Utility.formatDouble(sysProductPrice.mCustomerPrice));
			}
			
			if (!TextUtils.isEmpty(sysProductPrice.mPurchaseUnit)) {
				mUnit = sysProductPrice.mPurchaseUnit;
				mQuantity.setSuffix(mUnit);
			}
			else {
				mUnit ="";
				mQuantity.setSuffix("");
			}
			// Fetches stock for the selected product on every resume, so returning from any screen
			// refreshes the locations.
			new doGetProductStockInfo(sysProductPrice.mSysProductId).executeWithFreshToken(getApplicationContext());
		}
		else if ( product != null ) {
			mQuery.setText(product.mName);

			// Expense and time rows keep a fixed quantity, and expense rows also lock quantity to
			// invoice and price.
			mQuantity.setEnabled( !mIsExpense && !mIsTimeRow );
			mQuantityToInvoiceText.setEnabled(!mIsExpense);
			mFreeText.setEnabled(true);

			mPrice.setEnabled(false);
			mPrice.setText("");

			if(mRowText.equals(""))
				mFreeText.setText(product.mName);
			
			if (mShowSalesPrice && product.mPrice != -1) {
				mPrice.setEnabled(!mIsExpense);
				mPrice.setText(Utility.formatDouble(product.mPrice));
			}
			
			if (product.mUnit != null && product.mUnit.length() > 0) {
				mUnit = product.mUnit;
				mQuantity.setSuffix(mUnit);
			}
			else {
				mUnit = "";
				mQuantity.setSuffix(mUnit);
			}
			new doGetProductStockInfo(product.mProductId).executeWithFreshToken(getApplicationContext());
		}
		
		// Applied after the selection branches so that read-only overrides any enabling they did.
		if (mIsReadOnly) {
			mPrice.setEnabled(false);
			mQuantity.setEnabled(false);
			mQuantityToInvoiceText.setEnabled(false);
			mFreeText.setEnabled(false);
			mQuery.setEnabled(false);
			mSave.setVisibility(View.GONE);
			mSearch.setEnabled(false);
			mSumAmountText.setEnabled(false);
			mWholeseller.setEnabled(false);
			mDeliveryNoteText.setEnabled(false);
			mFinalDeliveryLayout.setEnabled(false);
		}

		// Rebuilds the scanner if it was open when the screen paused, because onPause and onStop
		// released it.
		if (isCameraOpen) {
			imgCrossImage.setVisibility(View.VISIBLE);
			imgOverlay.setVisibility(View.VISIBLE);
			createCameraSource();
			startAnimation(0, height / 5, rlBarcode, true);
		}

		// Move focus to the barcode layout
		View v =findViewById(R.id.ll_barcode);
		// Gives focus to the barcode layout so no text input holds focus when the screen comes
		// back.
		v.getParent().requestChildFocus(v,v);
		rlBarcode.requestFocus();
	}

	/**
	 * Rebuilds the whole toolbar list on each call. Accounting appears only with mSAccounts, and
	 * the camera item appears only when requested.
	 */
	private void updateToolbarMenu(boolean CameraItemVissible) {
		ArrayList<ToolbarMenuItem> menuItems = new ArrayList<ToolbarMenuItem>();

		if ( mSAccounts ) {
			menuItems.add(new ToolbarMenuItem(TOOLBARMENUITEM_ACCOUNTING, getString(R.string.posting_title)));
		}
		if (CameraItemVissible) {
			menuItems.add(new ToolbarMenuItem(TOOLBARMENUITEM_CAMERA, R.drawable.img_barcode_camera));
		}

		setToolbarMenuItems(menuItems);
	}

	/**
	 * Shows the overlay, then builds and starts the camera, then expands the panel. Barcode
	 * handling begins only when the expansion ends.
	 */
	private void startCamera(){
		imgCrossImage.setVisibility(View.VISIBLE);
		imgOverlay.setVisibility(View.VISIBLE);

		createCameraSource();
		startAnimation(0, height / 5, rlBarcode, true);
	}
	
	/**
	 * Asks whether to move the removed quantity, only for existing rows with mSWORQ and no dialog
	 * already open. An empty input counts as 0, and unparsable text counts as the original so no
	 * question follows.
	 */
	void showMoveOrderRowsQuestion() {
		if (mEditingExisting && !mShowingMoveOrderRowsQuestion) {
			if (mSWORQ) {
				double current;
				try {
					if (TextUtils.isEmpty(mQuantity.getText().trim()))
						current = 0;
					else {
						current = Double.parseDouble(mQuantity.getText().toString().replace(" " + mUnit, "").trim().replace(",", "."));
					}
				}
				catch (Exception e) {
					current = mOrgQuantity;
				}

				// For example, original 10 lowered to 7 asks the question and would move 3.
				// Raising it to 12 only updates mCurrentQuantity.
				if (current != mCurrentQuantity) {
					mCurrentQuantity = current;
					if (current < mOrgQuantity) {
						mShowingMoveOrderRowsQuestion = true;
						new AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.editorderrow_move_question)).setPositiveButton(getString(R.string.generic_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Yes opens the move screen with request code 1, using the row's
								// free text as the product name. Any deferred save is dropped.
								Intent intent = new Intent(EditOrderRowActivity.this, CopyMoveOrderRowsActivity.class);
								CopyMoveOrderRow row = new CopyMoveOrderRow();
								row.mOrderRowId = mRowOrderRowId;
								row.mProductId = mRowProductId;
								row.mProductName = mRowText;
								row.mProductNr=mRowProductNr;
								// abs of original minus new quantity. Since the dialog opens only
								// when the new value is lower, this is the amount removed.
								row.mQuantity = Math.abs(mOrgQuantity - mCurrentQuantity);

								ArrayList<CopyMoveOrderRow> rows = new ArrayList();
								rows.add(row);
								intent.putExtra("OrderRows", rows);
								// move action
								intent.putExtra("ActionType", 2);
								intent.putExtra("OrderId", mRowOrderId);

								startActivityForResult(intent, 1);

								mShowingMoveOrderRowsQuestion = false;
								mSaveClicked = false;
							}
						}).setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
							// No keeps the lowered quantity and runs the save that was tapped
							// while the dialog was open, if any.
							public void onClick(DialogInterface dialog, int which) {
								if (mSaveClicked) {
									mSaveClicked = false;
									save();
								}

								mShowingMoveOrderRowsQuestion = false;
							}
						}).setNeutralButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
							// Cancel undoes the edit by restoring the original quantity, and drops
							// any deferred save.
							public void onClick(DialogInterface dialog, int which) {
								mCurrentQuantity = mOrgQuantity;
								mQuantity.setText(Utility.formatDouble(mOrgQuantity));

								mShowingMoveOrderRowsQuestion = false;
								mSaveClicked = false;
							}
						}).show();
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The move screen reporting Executed ends this screen, since the row was changed there.
		if ( requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("Executed", false) ) {
			finish();
		}
		else if (requestCode == requestCodeExternalProductSearch && data != null) {
			// Stores the search screen's final query and list so the next search can reuse them.
			if (data.hasExtra("ExternalSearchString"))
				mExternalProductSearch = data.getStringExtra("ExternalSearchString");

			if (data.getExtras() != null && data.hasExtra("ExternalSearchList")) {
				mSysProductList = data.getParcelableExtra("ExternalSearchList");
			}
		}
		else if (requestCode == requestCodeProductSearch && data != null) {
			if (data.hasExtra("ProductSearchString"))
				mSearchedProduct = data.getStringExtra("ProductSearchString");

			if (data.hasExtra("ExternalSearchString"))
				mExternalProductSearch = data.getStringExtra("ExternalSearchString");

			if (data.getExtras() != null && data.hasExtra("ProductSearchList")) {
				mSearchedProductList = data.getParcelableExtra("ProductSearchList");
			}

			if (data.getExtras() != null && data.hasExtra("ExternalSearchList")) {
				mSysProductList = data.getParcelableExtra("ExternalSearchList");
			}
		}
		else {
			// Reached for any result the branches above do not match, such as the move screen
			// returning without Executed or a search screen returning no data. The original
			// quantity is restored.
			mCurrentQuantity = mOrgQuantity;
			mQuantity.setText(Utility.formatDouble(mOrgQuantity));
		}
	}

	private void createCameraSource() {
		Context context = getApplicationContext();
		// A new detector is built each time, because closing the scanner releases the previous
		// one.
		barcodeDetector =
				new BarcodeDetector.Builder(context)
						.build();

		// Creating the camera source
		int mRatioWidth = getWindowManager().getDefaultDisplay().getWidth();

		// Overlay and preview span the full width and a fifth of the height, matching the expanded
		// panel.
		mGraphicOverlay.setCameraInfo(mRatioWidth, height / 5, 0);

		mPreview.setLayoutParams(new LinearLayout.LayoutParams(mRatioWidth, height / 5));

		// facing 0: back camera
		CameraSource.Builder builder = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
				.setFacing(0)
				.setRequestedPreviewSize(1600, 1024)
				.setRequestedFps(15.0f);

		// Opens the camera only to read its focus modes, then releases it before building the
		// source so the source can open it itself. Modes are tried in order: continuous picture,
		// continuous video, auto; with none of them, no focus mode is set.
		Camera mCamera = Camera.open();
		List<String> suportedFocus = mCamera.getParameters().getSupportedFocusModes();
		if (suportedFocus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			builder = builder.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (suportedFocus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			builder = builder.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		} else if (suportedFocus.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			builder = builder.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		mCamera.release();

		cameraSource = builder.build();

		// Without camera permission the source is built but the preview is not started.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		try {
			mPreview.start(cameraSource, mGraphicOverlay);
		} catch (Exception e) {
			e.printStackTrace();
			cameraSource.release();
			cameraSource = null;
		}
	}

	/**
	 * Animates the panel height from one value to another over 100 ms, resizing the layout on each
	 * frame. isCameraOpen is set before the animation starts.
	 */
	private void startAnimation(int from, int to, final RelativeLayout layout, final boolean isOpen) {
		this.isCameraOpen = isOpen;
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int val = (Integer) animation.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
				layoutParams.height = val;
				layout.setLayoutParams(layoutParams);
			}
		});

		animator.setDuration(100);

		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Attaches the barcode processor only after the panel has fully opened. Closing
				// instead releases the detector and camera preview.
				if (isOpen) {
					barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
						@Override
						public void release() {
						}

						@Override
						public void receiveDetections(Detector.Detections<Barcode> detection) {
							final SparseArray<Barcode> barcodes = detection.getDetectedItems();

							if (barcodes != null && barcodes.size() != 0) {
								// Only the first detected barcode is considered. For example, the
								// first sighting of a code sets the count to 0, and the sixth
								// consecutive sighting brings it to 5.
								final String newGtin = barcodes.valueAt(0).displayValue;
								if (newGtin.equals(lastGtinScan)) {
									gtinScanMatchCount += 1;

								} else {
									lastGtinScan = newGtin;
									gtinScanMatchCount = 0;
								}

								// Searches only after the repeat threshold, only when the code
								// differs from the query text, and only when no scan search is
								// already running. UI work is posted through runOnUiThread.
								if (gtinScanMatchCount >= 5 && !newGtin.equals(mQuery.getText()) && !AlreadyMakingNetworkCallForLastGtin) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mQuery.setText(newGtin);
											AlreadyMakingNetworkCallForLastGtin = true;
											new doSearch().executeWithFreshToken(EditOrderRowActivity.this, mRowOrderId, mQuery.getText());
										}
									});
								}
							}
						}
					});

				} else {
					barcodeDetector.release();

					mPreview.stop();
					try {
						mPreview.release();
					} catch (Exception e) {
						// Ignored, the preview may already be released
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		animator.start();

	}

	@Override
	protected void onStop() {
		// Mirrors onPause, releasing the detector and preview when the screen is no longer
		// visible.
		super.onStop();
		if (barcodeDetector != null) {
			barcodeDetector.release();
		}

		mPreview.stop();
		try {
			mPreview.release();
		} catch (Exception e) {
			// Ignored, the preview may already be released
		}
	}

	private class ToolBarMenuListener implements OnToolbarMenuItemClickListener {
		@Override
		public void onToolbarMenuItemClick(ToolbarMenuItem menuItem) {
			// The camera item toggles the scanner, and opening it first goes through
			// getCameraPermission. If permission is refused, nothing opens.
			if (menuItem.getItemId() == TOOLBARMENUITEM_CAMERA) {
				if (isCameraOpen) {
					imgCrossImage.setVisibility(View.GONE);
					imgOverlay.setVisibility(View.GONE);
					startAnimation(height / 5, 0, rlBarcode, false);
				} else {
					getCameraPermission(new CameraPermissionInterface() {
						@Override
						public void cameraPermissionGranted(boolean granted) {
							if (granted)
								startCamera();
						}
					});
				}
			} else if (menuItem.getItemId() == TOOLBARMENUITEM_ACCOUNTING) {
				// Posting receives the values the screen was opened with, not the edited inputs,
				// together with the current final-delivery flag, delivery note and selected stock.
				Intent posting = new Intent(EditOrderRowActivity.this, PostingActivity.class);
				posting.putExtra("OrderId", mRowOrderId);
				posting.putExtra("OrderRowId", mRowOrderRowId);
				posting.putExtra("Quantity", mRowQuantity);
				posting.putExtra("Price", mRowAmount);
				posting.putExtra("QuantityToInvoice", mQuantityToInvoice);
				posting.putExtra("FinalDelivery", mFinalDelivery);
				posting.putExtra("DeliveryNote", mDeliveryNote);
				posting.putExtra("SPartDelivery", mSPartDelivery);
				posting.putExtra("Text", mRowText);
				posting.putExtra("stockId", selectedStockId);
				startActivity(posting);
			}
		}
	}


	/**
	 * Lists the fetched stock locations. Tapping one fills storage location and shelf place and
	 * sets selectedStockId.
	 */
	private class DialogEditOrder extends Dialog {
		Context mContext;

		public DialogEditOrder(Context context) {
			super(context);
			this.mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			this.setContentView(R.layout.popup_edit_order);

			ListView lv_edit_order = (ListView) findViewById(R.id.lv_edit_order);

			// Adapter is backed by arrayStockInfos as it was when the dialog opened. A dropdown
			// row shows the stock name followed by its quantity in parentheses.
			ArrayAdapter<ProductStockInfo> adapter = new ArrayAdapter<ProductStockInfo>(EditOrderRowActivity.this, R.layout.item_edit_order, R.id.txt_info, arrayStockInfos) {
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					ProductStockInfo stockInfo = arrayStockInfos.get(position);

					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View rowView = inflater.inflate(R.layout.item_edit_order, parent, false);

					TextView txtInfo = (TextView) rowView.findViewById(R.id.txt_info);
					txtInfo.setText(stockInfo.mStockName + " (" + stockInfo.mQuantity + ")");
					return rowView;
				}
			};

			lv_edit_order.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			lv_edit_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The label uses the same "name (quantity)" format that doGetProductStockInfo
					// writes.
					ProductStockInfo info = arrayStockInfos.get(position);
					txtShelfPlace.setText(info.mStockShelfName);
					selectedStockId = info.mStockId;
					txtStorageLocation.setText(info.mStockName + " (" + info.mQuantity + ")");
					dismiss();
				}
			});
		}
	}

	/**
	 * Sends one order row to the server. Each argument is converted with toString and parsed back,
	 * so the 14 arguments must arrive in the order save passes them.
	 */
	private class doSaveOrderRow  extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(EditOrderRowActivity.this, getString(R.string.editorderrow_savingorderrow), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... args) {
			return new NetCom(EditOrderRowActivity.this).saveOrderRow(Integer.parseInt(args[0].toString()), Integer.parseInt(args[1].toString()), Integer.parseInt(args[2].toString()), Integer.parseInt(args[3].toString()), Integer.parseInt(args[4].toString()), Double.parseDouble(args[5].toString()), Double.parseDouble(args[6].toString()), args[7].toString(), args[8].toString(), Double.parseDouble(args[9].toString()), Boolean.parseBoolean(args[10].toString()), args[11].toString(), Boolean.parseBoolean(args[12].toString()), Integer.parseInt(args[13].toString()));
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			// When the activity has been destroyed, nothing is touched, including the progress
			// dialog.
			if (mDestroyed)
				return;

			mProgress.dismiss();

			// On success the form and every shared selection are cleared, so the next row starts
			// empty. A new row keeps the screen open with a toast, and an existing row closes it.
			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				mQuery.setText("");
				mWholeseller.setText("");
				mWholeseller.setVisibility(View.GONE);

				mQuantity.setEnabled(false);
				mQuantityToInvoiceText.setEnabled(false);
				mFreeText.setEnabled(false);
				mQuantity.setText("");
				mPrice.setEnabled(false);
				mPrice.setText("");
				mFreeText.setText("");
				mSumAmountText.setText("");
				mQuantityToInvoiceText.setText("");
				mDeliveryNoteText.setText("");
				if (mFinalDelivery)
					mFinalDeliveryImage.setImageResource(R.drawable.icon_checkbox_empty);
				mFinalDelivery = false;

				Data.getInstance().mExternalProductPriceSearchMarked = null;
				Data.getInstance().mExternalProductPriceSearchSelected = null;
				Data.getInstance().mExternalProductSearchMarked = null;
				Data.getInstance().mExternalProductSearchSelected = null;
				Data.getInstance().mProductSearchMarked = null;
				Data.getInstance().mProductSearchSelected = null;

				if ( mRowOrderRowId == 0 )
					Toast.makeText(EditOrderRowActivity.this, getString(R.string.editorderrow_savingorderrowfinish), Toast.LENGTH_SHORT).show();
				else
					finish();
			}
			else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(EditOrderRowActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			}
			else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				// An expired session sends the user to login selection. Other failures show the
				// server's text, or a generic message when that text is empty.
				Utility.openLoginSelection(EditOrderRowActivity.this);
			}
			else {
				if (!response.mResponseText.equals(""))
					Toast.makeText(EditOrderRowActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(EditOrderRowActivity.this, R.string.editorderrow_savingorderrowfailed, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Fetches the stock locations for one product id, using the logged-in user's ids from the
	 * shared Data instance.
	 */
	private class doGetProductStockInfo extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
		private CustomDialog mProgress;

		private int mProductID = -1;

		public doGetProductStockInfo(int productID) {
			mProductID = productID;
		}

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(EditOrderRowActivity.this, getString(R.string.editorderrow_savingorderrow), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... args) {
			return new NetCom(EditOrderRowActivity.this).GetProductStockInfo(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, mProductID);
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			if (mDestroyed)
				return;

			mProgress.dismiss();

			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				int indexDefault = -1;

				// Storage location becomes editable here unless the row is an expense, a time row
				// or read-only.
				txtStorageLocation.setEnabled(!mIsExpense && !mIsTimeRow && !mIsReadOnly);

				arrayStockInfos = (ArrayList) response.mResponseObject;

				if (arrayStockInfos.size() > 0) {
					// Walks the list in order and stops at the first entry whose id equals
					// stockID, or at the first default entry when creating a new row. For example,
					// a new row with stockID -1 and list [A, B default] picks B.
					for (ProductStockInfo productStockInfo : arrayStockInfos) {
						if (stockID != -1 && stockID == productStockInfo.mStockId) {
							indexDefault = arrayStockInfos.indexOf(productStockInfo);
							break;
						} else if (productStockInfo.mDefault) {
							if (!mEditingExisting) {
								indexDefault = arrayStockInfos.indexOf(productStockInfo);
								break;
							}
						}
					}

					// With no match, a new row falls back to the first entry, while an existing
					// row keeps its current fields and selectedStockId.
					if (indexDefault != -1) {
						txtStorageLocation.setText(arrayStockInfos.get(indexDefault).mStockName + " (" + arrayStockInfos.get(indexDefault).mQuantity + ")");
						txtShelfPlace.setText(arrayStockInfos.get(indexDefault).mStockShelfName);
						selectedStockId = arrayStockInfos.get(indexDefault).mStockId;
					} else {
						if (!mEditingExisting) {
							indexDefault = 0;
							txtStorageLocation.setText(arrayStockInfos.get(indexDefault).mStockName + " (" + arrayStockInfos.get(indexDefault).mQuantity + ")");
							txtShelfPlace.setText(arrayStockInfos.get(indexDefault).mStockShelfName);
							selectedStockId = arrayStockInfos.get(indexDefault).mStockId;
						}
					}


				} else {
					// An empty list clears the storage text but leaves shelf place and
					// selectedStockId unchanged.
					txtStorageLocation.setText("");
				}
			} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(EditOrderRowActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(EditOrderRowActivity.this);
			} else {
				if (!response.mResponseText.equals(""))
					Toast.makeText(EditOrderRowActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(EditOrderRowActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * Looks up a scanned code in the internal catalogue. Only a result with exactly one product
	 * selects it.
	 */
	private class doSearch extends AsyncTaskWithFreshToken<Object, Void, NetComResponse> {
		private CustomDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = Utility.createProgressDialog(EditOrderRowActivity.this, getString(R.string.productsearch_fetchingproducts), true, true);
			mProgress.show();
		}

		@Override
		protected NetComResponse doInBackground(Object... args) {
			return new NetCom(EditOrderRowActivity.this).searchProducts(Integer.parseInt(args[0].toString()), args[1].toString());
		}

		@Override
		protected void onPostExecute(NetComResponse response) {
			if (mDestroyed)
				return;

			mProgress.dismiss();
			// Reset here so the scanner can trigger another search, but only when the activity is
			// still alive.
			AlreadyMakingNetworkCallForLastGtin = false;

			if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
				Vector<Product> productSearchResult = (Vector<Product>) response.mResponseObject;

				// A single hit becomes the internal selection, clears any external one, fills
				// price, unit and free text, and fetches its stock.
				if (productSearchResult.size() == 1) {
					Data.getInstance().mProductSearchSelected = productSearchResult.get(0);
					Data.getInstance().mExternalProductSearchSelected = null;
					Data.getInstance().mExternalProductPriceSearchSelected = null;
					Product product = Data.getInstance().mProductSearchSelected;

					mQuantity.setEnabled(true);
					mQuantityToInvoiceText.setEnabled(true);
					mFreeText.setEnabled(true);

					mPrice.setEnabled(false);
					mPrice.setText("");

					if (mRowText.equals(""))
						mFreeText.setText(product.mName);

					if (mShowSalesPrice && product.mPrice != -1) {
						mPrice.setEnabled(true);
						mPrice.setText(Utility.formatDouble(product.mPrice));
					}

					if (product.mUnit != null && product.mUnit.length() > 0) {
						mUnit = product.mUnit;
						mQuantity.setSuffix(mUnit);
					} else {
						mUnit = "";
						mQuantity.setSuffix(mUnit);
					}

					new doGetProductStockInfo(product.mProductId).executeWithFreshToken(getApplicationContext());
				} else {
					// Zero or several hits clear the whole form and every shared selection, so
					// save cannot use an older product.
					Data.getInstance().mProductSearchSelected = null;

					if (mShowStockLocation) {
						txtStorageLocation.setVisibility(View.VISIBLE);
						txtShelfPlace.setVisibility(View.VISIBLE);
					} else {
						txtStorageLocation.setVisibility(View.GONE);
						txtShelfPlace.setVisibility(View.GONE);
					}


					mWholeseller.setText("");
					mWholeseller.setVisibility(View.GONE);

					mQuantity.setEnabled(false);
					mQuantityToInvoiceText.setEnabled(false);
					mFreeText.setEnabled(false);
					mQuantity.setText("");
					mPrice.setEnabled(false);
					mPrice.setText("");
					mFreeText.setText("");
					mSumAmountText.setText("");
					txtStorageLocation.setText("");
					txtShelfPlace.setText("");
					mQuantityToInvoiceText.setText("");
					mDeliveryNoteText.setText("");
					if (mFinalDelivery)
						mFinalDeliveryImage.setImageResource(R.drawable.icon_checkbox_empty);
					mFinalDelivery = false;

					Data.getInstance().mExternalProductPriceSearchMarked = null;
					Data.getInstance().mExternalProductPriceSearchSelected = null;
					Data.getInstance().mExternalProductSearchMarked = null;
					Data.getInstance().mExternalProductSearchSelected = null;
					Data.getInstance().mProductSearchMarked = null;
					Data.getInstance().mProductSearchSelected = null;
				}
			} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
				Toast.makeText(EditOrderRowActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
			} else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
				Utility.openLoginSelection(EditOrderRowActivity.this);
			} else {
				if (!response.mResponseText.equals(""))
					Toast.makeText(EditOrderRowActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(EditOrderRowActivity.this, R.string.productsearch_fetchingproductsfailed, Toast.LENGTH_LONG).show();
			}
		}
	}
}
