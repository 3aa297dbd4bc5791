/*
 * Reserves a gap of the given height below each qualifying row in getItemOffsets, and paints a
 * rectangle into that gap in onDraw. Both use hasDivider, so the space and the drawing always
 * agree.
 */
package app.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin line of the given height and colour under every row of a vertical list; with
 * lastDivider false the last row gets none.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int height;
    private final boolean lastDivider;
    private final Paint paint = new Paint();

    public DividerDecoration(int height, int color, boolean lastDivider) {
        this.height = height;
        this.lastDivider = lastDivider;
        paint.setColor(color);
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        // No adapter counts as zero items.
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Views with no adapter position get no divider. With 5 items and lastDivider false,
        // positions 0..3 get one and 4 does not.
        return position != RecyclerView.NO_POSITION && (lastDivider || position < count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set; the other sides get none.
        outRect.set(0, 0, 0, hasDivider(view, parent) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // Drawn from each child's bottom edge into the reserved gap, as wide as the child.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
            }
        }
    }
}
