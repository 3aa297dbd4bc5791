/*
 * Draws a sticky section header over the top of a RecyclerView on every frame, after the children
 * are drawn. Each draw finds the section of the first visible child by comparing titles, walks
 * back to that section's first position and sizes the header from that position's view type. It
 * then slides the header up when the next section's first child reaches it. The four public
 * constructors wrap SectionInfoProvider, SectionHeaderCallback, ScrollInfoProvider or
 * SectionAdapter in a private Source, wiring only the calls each interface offers. The pinned
 * section and the last scroll offset are remembered so those callbacks fire only on a change.
 */
package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the title of the section at the top of a grid pinned above the list while it scrolls.
 * The next section's header pushes the pinned one up. Titles and header heights come from the
 * adapter, in whichever of the section interfaces it implements.
 */
public class SectionHeaderDecoration extends RecyclerView.ItemDecoration {

    /** The adapter calls this decoration needs, whatever interface supplies them. */
    private interface Source {
        String title(int position);

        int height(RecyclerView parent, int viewType);

        /**
         * Told the start of the section that was pinned before the top section changed.
         */
        void sectionLeft(int sectionStart);

        /**
         * Told each new vertical scroll offset.
         */
        void scrolled(int offset);
    }

    private final Source source;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int textPadding;
    /**
     * Start of the section drawn at the last draw; NO_POSITION until the first header is drawn, so
     * the first draw reports no section leaving.
     */
    private int pinnedSectionStart = RecyclerView.NO_POSITION;
    /**
     * Starts at -1 so that the first draw, whose offset is zero or more, always reports it.
     */
    private int lastOffset = -1;

    private SectionHeaderDecoration(Context context, Source source) {
        this.source = source;
        float density = context.getResources().getDisplayMetrics().density;
        // 16dp of left inset for the title, e.g. 32px at density 2.
        textPadding = (int) (16 * density);
        TypedValue value = new TypedValue();
        // Only a color attribute can fill the header; a theme background that is not a color fails
        // the type check, and white is used instead.
        boolean hasBackground = context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        backgroundPaint.setColor(hasBackground ? value.data : Color.WHITE);
        // White text on a dark fill and dark gray on a light one, so the title stays readable.
        textPaint.setColor(isDark(backgroundPaint.getColor()) ? Color.WHITE : Color.DKGRAY);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public SectionHeaderDecoration(Context context, final SectionInfoProvider provider) {
        this(context, new Source() {
            public String title(int position) { return provider.getSectionName(position); }
            public int height(RecyclerView parent, int viewType) { return provider.getItemHeight(parent, viewType); }
            // This provider learns of a section change through onFastScrollTo, which is given the
            // start of the section that left.
            public void sectionLeft(int sectionStart) { provider.onFastScrollTo(sectionStart); }
            public void scrolled(int offset) { }
        });
    }

    public SectionHeaderDecoration(Context context, final SectionHeaderCallback callback) {
        this(context, new Source() {
            public String title(int position) { return callback.getSectionTitle(position); }
            public int height(RecyclerView parent, int viewType) { return callback.getSectionHeight(parent, viewType); }
            public void sectionLeft(int sectionStart) { callback.onSectionDetached(sectionStart); }
            public void scrolled(int offset) { }
        });
    }

    public SectionHeaderDecoration(Context context, final ScrollInfoProvider provider) {
        this(context, new Source() {
            public String title(int position) { return provider.getSectionTitle(position); }
            public int height(RecyclerView parent, int viewType) { return provider.getItemHeight(parent, viewType); }
            public void sectionLeft(int sectionStart) { }
            public void scrolled(int offset) { provider.onScroll(offset); }
        });
    }

    public SectionHeaderDecoration(Context context, final SectionAdapter adapter) {
        this(context, new Source() {
            public String title(int position) { return adapter.getHeaderTitle(position); }
            public int height(RecyclerView parent, int viewType) { return adapter.getHeaderHeight(parent, viewType); }
            public void sectionLeft(int sectionStart) { }
            public void scrolled(int offset) { }
        });
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Nothing to pin without an adapter, items or laid-out children.
        if (adapter == null || adapter.getItemCount() == 0 || parent.getChildCount() == 0) {
            return;
        }
        int offset = parent.computeVerticalScrollOffset();
        // Reported only when the offset differs from the last draw, since onDrawOver also runs on
        // frames where nothing scrolled.
        if (offset != lastOffset) {
            lastOffset = offset;
            source.scrolled(offset);
        }
        View first = parent.getChildAt(0);
        // Child 0 is taken as the top row; a child on its way out has NO_POSITION, and no header
        // is drawn for that frame.
        int firstPosition = parent.getChildAdapterPosition(first);
        if (firstPosition == RecyclerView.NO_POSITION) {
            return;
        }
        String title = source.title(firstPosition);
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // E.g. if positions 3 to 9 share this title and 5 is on top, the walk back gives 3.
        int sectionStart = sectionStart(firstPosition, title);
        // When the top section changes, the source is told about the section that was pinned
        // before; the first draw has nothing pinned and reports nothing.
        if (pinnedSectionStart != RecyclerView.NO_POSITION && pinnedSectionStart != sectionStart) {
            source.sectionLeft(pinnedSectionStart);
        }
        pinnedSectionStart = sectionStart;
        // The header is as tall as a row of the section start's view type, as the source reports
        // it; zero or less means no header is drawn.
        int headerHeight = source.height(parent, adapter.getItemViewType(sectionStart));
        if (headerHeight <= 0) {
            return;
        }
        // The first child of the next section pushes the pinned header up as it arrives.
        int top = 0;
        // Finds the first remaining child with a different title, which starts the next section.
        // E.g. with a 100px header and that child's top at 60, top becomes -40, so the header
        // spans -40 to 60 and its bottom meets the incoming row.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || TextUtils.equals(source.title(position), title)) {
                continue;
            }
            if (child.getTop() < headerHeight) {
                top = child.getTop() - headerHeight;
            }
            break;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        canvas.drawRect(left, top, right, top + headerHeight, backgroundPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centers the glyphs vertically: fm.top is negative, so with a 100px header, fm.top -30
        // and fm.bottom 8, the baseline is top + 61 and the text spans 31 to 69.
        float baseline = top + (headerHeight - fm.bottom - fm.top) / 2f;
        canvas.drawText(title, left + textPadding, baseline, textPaint);
    }

    /** First position of the section holding position, found by walking back while the title stays. */
    private int sectionStart(int position, String title) {
        // Each step asks the source again, so the cost grows with how far into its section the top
        // row sits.
        int start = position;
        while (start > 0 && TextUtils.equals(source.title(start - 1), title)) {
            start--;
        }
        return start;
    }

    private static boolean isDark(int color) {
        // Weighted brightness on a 0 to 255 scale, and anything below the midpoint counts as dark;
        // e.g. pure blue gives 255 × 0.114 ≈ 29, which is dark, so the title is drawn white.
        return Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114 < 128;
    }
}
