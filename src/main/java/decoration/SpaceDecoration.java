/*
 * Gives every item of a RecyclerView an equal inset of space pixels on all four sides, whatever
 * its position.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The same space on every side of each item, so neighbours are two spaces apart and the list
 * edges one space in.
 */
public class SpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With space 8, two neighbours end up 16 apart and the outermost items sit 8 from the list
        // edges.
        outRect.set(space, space, space, space);
    }
}
