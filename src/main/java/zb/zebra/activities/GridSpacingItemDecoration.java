/*
 * RecyclerView decoration that gives each grid cell left and right insets that split spacing
 * evenly across columns. It also adds verticalSpacing above the first row and below every row.
 */
package zb.zebra.activities;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final int verticalSpacing;
    private final boolean includeEdge =true;

    public GridSpacingItemDecoration(final int spanCount, final int spacing, final int verticalSpacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        // Cells are taken to fill rows left to right, so the column is the adapter position modulo
        // spanCount.
        final int column = position % spanCount;

        if (includeEdge) {
            // With spanCount 3 and spacing 30, the columns get left/right insets of 30/10, 20/20
            // and 10/30. Each inner gap then sums to 30, the outer edges get 30, and every cell
            // loses 40 pixels of width.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) { // top edge
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = verticalSpacing;
            }
        }
    }

}
