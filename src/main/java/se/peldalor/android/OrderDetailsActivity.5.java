package se.peldalor.android;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import se.peldalor.android.objects.OrderEdit;
import se.peldalor.android.objects.OrderRow;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.v4_widgets.ActionsMenuView;

public class OrderDetailsActivity extends GarleLiaActivity implements ActionsMenuView.ActMenuInterface {

	private boolean isAnimatingRightSwipeButtons;

	private OrderEdit mOrder;

	private BaseExpandableListAdapter mAdapter;
	private int groupPosTimes = -1, groupPosArticles = -1, groupPosChecklists = -1, groupPosImages = -1, groupPosPlanning = -1, groupPosExpense = -1;

	public int currentRowPosition = -1, openRowPosition = -1, previousRowPosition = -1;
	public boolean isListRefreshed;

	private Vector<OrderRow> mOrderRowsOrg;

	private String mOrderRowsFilterString;
	private int mCurrentProductSortType = 0;

	/**
	 * Only rows in the article group can open; a swipe in any other group just clears the flag at
	 * pos. Swipes are ignored while a swipe animation is running.
	 */
	void rowSwipeLeft(int groupNumber, int pos) {
		if (isAnimatingRightSwipeButtons)
			return;

		if (groupNumber == groupPosArticles) {
			// When another row is already open, its flag is cleared and pos is kept in
			// currentRowPosition. animateRight's end handler then moves it into
			// previousRowPosition.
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
			mOrder.mOrderRows.get(pos).booleanEditRemove = false;
		}
	}

	/**
	 * Closes the row at position. Both tracking positions are reset because no row stays open
	 * afterwards.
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
	 * Slides the top view back to 0 and the buttons back off the right edge. With a top width of
	 * 400 and button width of 120, the top goes -120→0 and the buttons go 280→400.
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

			// The buttons are hidden only after they have slid out, so they are not cut off while
			// still visible. A pending row is promoted and redrawn only if the caller asked for a
			// refresh.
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
	 * The reverse of animateRight. The buttons must be visible before they slide in. The top goes
	 * 0→-120 and the buttons go 400→280 for the same widths.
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
				// openRowPosition is set only once the row is fully open, so
				// forceCloseSwipeViewIfExpanded ignores a row that is still moving.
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
	 * isListRefreshed is set before the refresh so that row views built during it can tell a
	 * forced redraw apart.
	 */
	private void forceCloseSwipeViewIfExpanded() {

		if (openRowPosition >= 0) {
			isListRefreshed = true;
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Filtering has to run before sorting, because filtering replaces mOrder.mOrderRows and would
	 * discard any earlier sort.
	 */
	private void updateVisibleOrderRows() {

		if (mOrderRowsOrg == null) {

			mOrderRowsOrg = new Vector<OrderRow>();
		}

		filterOrderRows();
		sortOrderRows();

		mAdapter.notifyDataSetChanged();

	}

	private void filterOrderRows() {

		// With no filter, the list is a clone, so sorting never reorders mOrderRowsOrg itself.
		if (TextUtils.isEmpty(mOrderRowsFilterString)) {
			mOrder.mOrderRows = (Vector<OrderRow>) mOrderRowsOrg.clone();
			return;
		}

		mOrder.mOrderRows = new Vector<OrderRow>();

		// Matching ignores case and is a substring test over five fields. For example, "ab"
		// matches a product number "XAB1".
		final String filter = mOrderRowsFilterString.toLowerCase();

		for (OrderRow row : mOrderRowsOrg) {
			if (row.mText.toLowerCase().contains(filter) || row.mProductNr.toLowerCase().contains(filter) || row.mAsName.toLowerCase().contains(filter)
					|| row.mStockCode.toLowerCase().contains(filter) || row.mDeliveryNote.toLowerCase().contains(filter)) {
				mOrder.mOrderRows.add(row);
			}
		}

	}

	private void sortOrderRows() {

		Collections.sort(mOrder.mOrderRows, new Comparator<OrderRow>() {

			@Override
			public int compare(OrderRow lhs, OrderRow rhs) {

				// SECONDARY strength ignores case differences but keeps accent differences when
				// sorting names.
				Collator c = Collator.getInstance(getResources().getConfiguration().locale);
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
				// Sort type 0 or any unknown value treats all rows as equal. Collections.sort is
				// stable, so the filtered order is kept.
				return 0;
			}
		});
	}

	public class ExpandableListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater mInflater;

		public ExpandableListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}

		/**
		 * Child 0 of the article group is the filter row, backed by a new empty OrderRow. Other
		 * children shift down by one, so child 1 maps to mOrderRows[0].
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
		 * The -1 accounts for the filter row at child 0 of the article group.
		 */
		private int childOffset(int groupPosition) {
			if (groupPosition == groupPosArticles)
				return -1;
			else
				return 0;
		}

		/**
		 * For articles, the count used here includes the filter row, so the last child is
		 * mOrderRows.size().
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
		 * A group position of -1 means the group is not shown. Such a group never matches a real
		 * position, so it falls through to 0.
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

	}

}
