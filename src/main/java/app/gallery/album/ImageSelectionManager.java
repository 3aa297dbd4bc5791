/*
 * Offers another name for joining a grid's sliding-select layout: attachSlidingSelectLayout only
 * delegates to attachLayout, and all selection state is inherited.
 */
package app.gallery.album;

import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

/**
 * The image selection of the grids that select by sliding a finger over them; it joins the
 * grid's sliding-select layout under the name those grids use.
 */
public class ImageSelectionManager extends SelectionManager2 {

    /** Joins the layout; its slide selecting follows select mode from now on. */
    public void attachSlidingSelectLayout(SlidingSelectLayout layout) {
        attachLayout(layout);
    }
}
