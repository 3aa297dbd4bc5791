package com.prisario.gallery.view.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Section names and row heights of a grid, for the sticky header and fast scroll of
 * {@link SectionHeaderDecoration}.
 */
public interface SectionInfoProvider {

    /** Height of a row of the given view type in recyclerView. */
    int getItemHeight(RecyclerView recyclerView, int viewType);

    /** Name of the section that position belongs to. */
    String getSectionName(int position);

    /** The list was jumped to position through its section header. */
    void onFastScrollTo(int position);
}
