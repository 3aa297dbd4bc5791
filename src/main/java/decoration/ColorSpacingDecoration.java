/*
 * Adds a fixed header's width to the leading offset of a one-line list's spacing, and leaves all
 * other spacing to SpaceItemDecoration.
 */
package decoration;

/**
 * Spacing for a colour list that sits beside a fixed header (a back button laid over the list's
 * start): like SpaceItemDecoration, with the header's width added before the first item so that
 * item is not hidden under the header.
 */
public class ColorSpacingDecoration extends SpaceItemDecoration {

    /**
     * @param headerWidth width of the header over the list's start, added to firstOffset
     */
    public ColorSpacingDecoration(int space, boolean horizontal, boolean crossEdges, int firstOffset, int lastOffset, int headerWidth) {
        // Example: firstOffset 8 and headerWidth 48 give the first item a leading gap of 56.
        super(space, horizontal, crossEdges, firstOffset + headerWidth, lastOffset);
    }
}
