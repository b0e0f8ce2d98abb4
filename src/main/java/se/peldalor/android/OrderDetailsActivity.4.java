package se.peldalor.android;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import se.peldalor.android.objects.ActMenuItem;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.OrderEdit;
import se.peldalor.android.objects.OrderEditFieldSettings;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.BaseTextView;
import se.peldalor.android.v4_widgets.v4_ActionButton;

public class OrderDetailsActivity extends GarleLiaActivity
        implements ActionsMenuView.ActMenuInterface {

    public enum ModeEnum {
        DELETE, VIEW, MARK_ORDER_ROWS_DONE, COPY_ORDER_ROWS, MOVE_ORDER_ROWS, CHANGE_DATE_TIMEROW
    }

    private int mOrderId;
    private boolean mStillOnActivity;
    private OrderEditFieldSettings mOrderEditFieldSettings;

    private Vector<String> mDownloadingImages;
    private OrderEdit mOrder;
    private boolean mShowAllOrderRows;
    private boolean mUpdateOrder;
    private Vector<Object> mDeleteMarked;

    private LinearLayout mHeaderCustomerRoot;
    private BaseTextView mHeaderCustomerTxt;
    private LinearLayout mHeaderDeliveryAddressRoot;
    private BaseTextView mHeaderDeliveryAddressTxt;
    private LinearLayout mHeaderDeliveryDateRoot;
    private BaseTextView mHeaderDeliveryDateTxt;
    private LinearLayout mHeaderOrderNrRoot;
    private BaseTextView mHeaderOrderNrTxt;
    private LinearLayout mHeaderProjectNrRoot;
    private BaseTextView mHeaderProjectNrTxt;
    private LinearLayout mHeaderOrderTypeRoot;
    private BaseTextView mHeaderOrderTypeTxt;
    private LinearLayout mHeaderVatTypeRoot;
    private BaseTextView mHeaderVatTypeTxt;
    private LinearLayout mHeaderYourReferenceRoot;
    private BaseTextView mHeaderYourReferenceTxt;
    private LinearLayout mHeaderBillingAddressRoot;
    private BaseTextView mHeaderBillingAddressTxt;
    private LinearLayout mHeaderInternalTextRoot;
    private BaseTextView mHeaderInternalTextTxt;
    private LinearLayout mHeaderInvoiceLabelRoot;
    private BaseTextView mHeaderInvoiceLabelTxt;


    private LinearLayout mHeaderRoot;
    private boolean mHeaderShowMore;
    private LinearLayout mHeaderMoreRoot;
    private BaseTextView mHeaderShowMoreTxt;

    /**
     * Fills the header from the order. Field visibility comes from mOrderEditFieldSettings; the
     * method does nothing until both the order and the settings are loaded. The project number row
     * is hidden when the number is empty, and the order type row is only touched for
     * non-professional users.
     */
    private void updateHeader(final OrderEdit order) {
        if (order == null || mOrderEditFieldSettings == null)
            return;

        View closedIndicator = mHeaderRoot.findViewById(R.id.orderdetails_header_order_closed);
        closedIndicator.setVisibility(order.mClosed ? View.VISIBLE : View.GONE);

        mHeaderShowMoreTxt.setVisibility(View.VISIBLE);

        mHeaderOrderNrRoot.setVisibility(View.VISIBLE);
        mHeaderOrderNrTxt.setText(order.mOrderNr);

        mHeaderProjectNrRoot.setVisibility(TextUtils.isEmpty(order.mProjectNr) ? View.GONE : View.VISIBLE);
        mHeaderProjectNrTxt.setText(order.mProjectNr);

        mHeaderCustomerRoot.setVisibility(mOrderEditFieldSettings.mCustomer ? View.VISIBLE : View.GONE);
        mHeaderCustomerTxt.setText(order.mCustomer);

        mHeaderDeliveryAddressRoot.setVisibility(mOrderEditFieldSettings.mDeliveryAddress ? View.VISIBLE : View.GONE);
        mHeaderDeliveryAddressTxt.setText(order.mDeliveryAddress);

        mHeaderDeliveryDateRoot.setVisibility(mOrderEditFieldSettings.mDeliveryDate ? View.VISIBLE : View.GONE);
        mHeaderDeliveryDateTxt.setText(order.mDeliveryDate);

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

    private void headerToggleShowMore() {
        mHeaderShowMore = !mHeaderShowMore;
        mHeaderMoreRoot.setVisibility(mHeaderShowMore ? View.VISIBLE : View.GONE);
        mHeaderShowMoreTxt.setText(getString(mHeaderShowMore ? R.string.generic_show_less : R.string.generic_show_more));
    }

    private v4_ActionButton mDelete;
    private LinearLayout mLayoutRoot;
    private LinearLayout mWorkDescFull;
    private ModeEnum mModeCurrent;

    /**
     * Shows the number of marked items next to the delete label, for example "Delete (3)" when
     * three items are marked, and only while in delete mode.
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
        // getExternalFilesDir returns null when external storage is unavailable, which makes the
        // exists check throw a NullPointerException; the caller catches this along with other
        // failures.
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        /* Create directory if needed */
        if (!storageDir.exists() && !storageDir.mkdirs())
            return null;

        // The file name is the capture time to the second, for example IMG_20240102_153045.jpg.
        // Two captures within the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        return new File(storageDir.getPath() + File.separator + imageFileName);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == 1) {
                    // Use selected pic from gallery
                    mUpdateOrder = false;
                    Data.getInstance().mImageUri = data.getData();
                    Intent intent = new Intent(this, EditImageActivity.class);
                    intent.putExtra("OrderId", mOrderId);
                    // An empty ImageId passed to EditImageActivity marks a new image rather than
                    // an edit of an existing one.
                    intent.putExtra("ImageId", "");
                    startActivity(intent);
                } else if (requestCode == 2) {
                    // Capture pic with camera
                    mUpdateOrder = false;
                    /* Store image on device */
                    Data.getInstance().mImageUri = Uri.parse(MediaStore.Images.Media.insertImage(this.getContentResolver(), Data.getInstance().mImageFile.getAbsolutePath(), null, null));
                    /* Remove the captured image file */
                    Data.getInstance().mImageFile.delete();
                    // The temporary capture file is deleted once it has been copied, and the
                    // reference is cleared so a later capture does not reuse a stale path.
                    Data.getInstance().mImageFile = null;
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the full work description view and restores the normal layout and
            // the toolbar dots menu. Only when that view is hidden does back leave the activity,
            // and mStillOnActivity is cleared first.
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


    @Override
    public void actMenuItemClicked(ActMenuItem item) {
        // Search selections left in the shared Data singleton by an earlier product search are
        // cleared on every menu action, so a screen opened from here does not pick up a previous
        // selection.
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
            case ACTMENU_DETAILEDORDER_ADD_ORDER_ROW: {
                setMode(ModeEnum.VIEW);

                Intent intent = new Intent(this, EditOrderRowActivity.class);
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
                intent.putExtra("stockId", -1);
                startActivity(intent);

                break;
            }
            case ACTMENU_DETAILEDORDER_ADD_TIME_REPORT: {
                setMode(ModeEnum.VIEW);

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
                getCameraPermission(new ActivityEx.CameraPermissionInterface() {
                    @Override
                    public void cameraPermissionGranted(boolean granted) {
                        if (granted) {
                            // The image dialog is only shown after both the camera and the media
                            // read permissions are granted. If either is refused nothing happens
                            // and no message is shown.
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
                                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                                                // Request code 1 is matched in onActivityResult as
                                                // the gallery pick, which reads the chosen image URI
                                                // from the result intent.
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
                                                        // On API 21 and lower the URI grant given through
                                                        // EXTRA_OUTPUT alone is not carried to the camera
                                                        // app, so the URI is also attached as clip data with
                                                        // read and write flags. Without this the camera
                                                        // could not write to the FileProvider file.
                                                        if (Build.VERSION.SDK_INT <= 21) {
                                                            intentCamera.setClipData(ClipData.newRawUri("", imageFileUri));
                                                            intentCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        }
                                                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);

                                                        // Request code 2 is matched in onActivityResult,
                                                        // which turns the file held in Data.mImageFile into
                                                        // a media store entry. The file reference must stay
                                                        // set until that result arrives, because this
                                                        // activity may be recreated while the camera is in
                                                        // front.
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
                    // The address is URL-encoded as UTF-8 for the geo: query; URLEncoder already
                    // turns spaces into "+", so the replaceAll only matters for any literal spaces
                    // left after encoding. A null delivery address throws here and is caught
                    // below, so the map simply does not open.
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
                // ConnectProjectActivity reads the order from the shared Data singleton rather
                // than from extras, so it must be set before the activity starts.
                Data.getInstance().mOrderEdit = mOrder;
                startActivity(intent);

                break;
            }
            case ACTMENU_DETAILEDORDER_SHOW_ALL_ORDERROWS: {
                mShowAllOrderRows = !mShowAllOrderRows;
                // The downloading-images list is cleared before reloading, so images for the new
                // set of rows are requested again instead of being skipped as already in progress.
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
                if (Utility.getIsProfessional(this)) {
                    // Professional users mark the order ready directly. Other users first fetch
                    // the users currently on the order.
                    new doSetOrderReady().executeWithFreshToken(getApplicationContext(), new Integer[]{mOrderId});
                } else {
                    new getOrderCurrentUsers().executeWithFreshToken(getApplicationContext(), new Integer[]{mOrderId});
                }
                break;
            }
            case ACTMENU_DETAILEDORDER_WORKER_DONE: {
                new toggleOrderWorkerDone().executeWithFreshToken(getApplicationContext(), new Integer[]{});
                break;
            }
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
}
