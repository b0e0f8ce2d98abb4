package se.peldalor.android;

import android.widget.Toast;
import java.util.ArrayList;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.ActMenuItem;
import se.peldalor.android.objects.ActMenuItem.ActMenuType;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.OrderEdit;
import se.peldalor.android.objects.OrderEditFieldSettings;
import se.peldalor.android.objects.ProjectUseExtendedTimeRegistrationSetting;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.ToolbarMenuItem;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.v4_widgets.ActionsMenuView;

/**
 * Order details activity.
 *
 * @see Data
 * @see se.peldalor.android.objects.OrderEdit
 */
public class OrderDetailsActivity extends GarleLiaActivity implements ActionsMenuView.ActMenuInterface {

  /**
   * The order id.
   */
  private int mOrderId;

  /**
   * Reference to the current order.
   *
   * @see OrderEdit
   */
  private OrderEdit mOrder;

  /**
   * Settings for extended time registration.
   *
   * @see se.peldalor.android.objects.ProjectUseExtendedTimeRegistrationSetting
   */
  private ProjectUseExtendedTimeRegistrationSetting mExtendedTimeRegistrationSetting;

  /**
   * Field settings for editing the order.
   *
   * @see OrderEditFieldSettings
   */
  private OrderEditFieldSettings mOrderEditFieldSettings;

  /**
   * Is the worker ready with the order.
   */
  private boolean isReady;

  /**
   * Actions menu opened from the toolbar.
   */
  private ActionsMenuView mActionsMenuView;

  /**
   * Toggled from the actions menu; decides which text and icon the show-all-rows entry gets.
   */
  private boolean mShowAllOrderRows;

  /**
   * First step of the loading chain. On failure the chain stops here, so neither field settings
   * nor the order are fetched.
   */
  private class getExtendedTimeRegistrationSetting
      extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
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

      // The activity may be gone by the time the request returns; touching its dialog or starting
      // the next request would then act on a dead window, so nothing runs at all.
      if (mDestroyed || isFinishing()) {
        return;
      }

      if (mProgress != null) {
        mProgress.dismiss();
      }

      if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {

        // Read by the toolbar menu to decide whether the change-date entry for time reports is
        // offered; it stays null until this request succeeds.
        mExtendedTimeRegistrationSetting =
            (ProjectUseExtendedTimeRegistrationSetting) result.mResponseObject;

        // Settings are loaded in a fixed chain: extended time registration first, then edit field
        // settings, then the order itself, so each later step can rely on the earlier results
        // being set.
        new doGetOrderEditFieldSettings().executeWithFreshToken(OrderDetailsActivity.this,
            new Integer[] {});
      } else {
        if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
          Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG)
              .show();
        } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
          Utility.openLoginSelection(OrderDetailsActivity.this);
        } else {
          // A blank server text falls through to the generic error message rather than showing an
          // empty toast; a null text here would throw instead.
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
   * Builds the actions menu on each tap of toolbar item 1, so every entry reflects the current
   * order state, worker readiness and row filter. A second tap while the menu is open hides it.
   */
  private class ToolBarMenuListener implements OnToolbarMenuItemClickListener {

    @Override
    public void onToolbarMenuItemClick(ToolbarMenuItem item) {

      switch (item.getItemId()) {
        case 1:
          // Most entries need a loaded order; each test checks for null because the menu can be
          // opened before the loading chain has finished. Edit order, show on map and the
          // show-all-rows toggle are always added.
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

            // A zero ready state hides the worker done entry; otherwise its text and icon follow
            // isReady, so the same menu type toggles between done and not done.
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

            // Unlike the order done entry, marking rows done is never offered in professional
            // mode.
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
            // Needs both the time flag on the order and the extended setting; while that setting
            // has not loaded, the entry is left out.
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

            // Share, delete rows and sign are offered for any open order with no further flag.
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
            // The three deduction entries are added together, all driven by the one household
            // deduction flag.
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
            // Either the change or the add project permission is enough to offer connecting a
            // project.
            if (mOrder != null && (mOrder.mChangeProject || mOrder.mAddProject) && !mOrder.mClosed) {
              ActMenuItem menuitem8 = new ActMenuItem();
              menuitem8.mText = getString(R.string.orderdetails_connect_project);
              menuitem8.mType = ActMenuType.ACTMENU_DETAILEDORDER_CONNECT_PROJECT;
              menuitem8.mDrawable =
                  getResources().getDrawable(R.drawable.actmenu_connect_project);
              items.add(menuitem8);
            }

            // Always added; the wording flips with mShowAllOrderRows so the entry reads as the
            // action a tap would take.
            ActMenuItem menuitem10 = new ActMenuItem();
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

            // Items appear in the order they were added, so moving a block above changes the menu
            // layout.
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
      // Returns null when the shared user data is missing; onPostExecute treats null as a generic
      // error.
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
      // Everything is skipped once the activity is destroyed or finishing, including dismissing
      // the dialog, which is torn down with the window.
      if (!mDestroyed && !isFinishing()) {
        if (mProgress != null) {
          mProgress.dismiss();
        }

        if (result != null && result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
          mOrderEditFieldSettings = (OrderEditFieldSettings) result.mResponseObject;
          // The application context is passed so the token refresh does not hold the activity; the
          // order id is the only parameter.
          new doGetOrderEdit().executeWithFreshToken(getApplicationContext(), new Integer[] {mOrderId});
        } else {
          if (result != null && result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
            Toast.makeText(OrderDetailsActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG)
                .show();
          } else {
            // A timed-out session sends the user to login selection instead of showing a toast.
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

}
