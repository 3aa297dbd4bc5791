package com.prisario.gallery.view.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row heights and section titles of a grid for {@link SectionHeaderDecoration}, told the scroll
 * offset as the list moves.
 */
public interface ScrollInfoProvider {

    /** Height of a row of the given view type in recyclerView. */
    int getItemHeight(RecyclerView recyclerView, int viewType);

    /** Title of the section that position belongs to. */
    String getSectionTitle(int position);

    /** The list's vertical scroll offset changed to offset pixels. */
    void onScroll(int offset);
}
