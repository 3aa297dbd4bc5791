package com.prisario.gallery.view.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Section titles and heights for {@link SectionHeaderDecoration}, told when a section's sticky
 * header is replaced by the next one.
 */
public interface SectionHeaderCallback {

    /** Height of a row of the given view type in parent. */
    int getSectionHeight(RecyclerView parent, int viewType);

    /** Title of the section that position belongs to. */
    String getSectionTitle(int position);

    /** The sticky header of the section starting at position left the top of the list. */
    void onSectionDetached(int position);
}
