package com.prisario.gallery.view.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A sectioned adapter that names and measures its section headers for
 * {@link SectionHeaderDecoration}.
 */
public interface SectionAdapter {

    /** Title of the section that position belongs to. */
    String getHeaderTitle(int position);

    /** Height of a row of the given view type in parent. */
    int getHeaderHeight(RecyclerView parent, int viewType);
}
