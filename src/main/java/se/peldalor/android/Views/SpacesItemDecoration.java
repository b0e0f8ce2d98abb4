/*
 * Spaces RecyclerView items evenly. Each item gets half the requested space on every side and the
 * list gets the same padding, so gaps between items and at the edges both equal the full space.
 */
package se.peldalor.android.Views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Integer half of space. For 10, each item gets 5 per side and neighbours end up 10 apart; an
     * odd 7 gives 3, so gaps are 6.
     */
    private int halfSpace;

    public SpacesItemDecoration(int space) {
        this.halfSpace = space/2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the left padding is compared, so the padding is set once rather than for every
        // item. clipToPadding false lets items scroll through the padded edge.
        if (parent.getPaddingLeft() != halfSpace) {
            parent.setPadding(halfSpace, halfSpace, halfSpace, halfSpace);
            parent.setClipToPadding(false);
        }

        outRect.top = halfSpace;
        outRect.bottom = halfSpace;
        outRect.left = halfSpace;
        outRect.right = halfSpace;
    }
}
