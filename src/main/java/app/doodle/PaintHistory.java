/*
 * Keeps two stacks: steps holds the strokes in the picture, and undone holds strokes popped by
 * undo. Adding or redoing draws one stroke onto the picture, while undo redraws all remaining
 * strokes from the start.
 */
package app.doodle;

import java.util.ArrayList;
import java.util.List;

import app.paint.PaintInfo;

/**
 * The strokes of a paint view, with undo and redo. Creating it joins it to the view; each change
 * repaints the view's picture and reports the counts to its undo listener.
 */
public class PaintHistory {
    private final PaintView paintView;
    private final List<PaintInfo> steps = new ArrayList<>();
    private final List<PaintInfo> undone = new ArrayList<>();

    /**
     * @param restored strokes to start with (for example kept from an earlier session), or null
     */
    public PaintHistory(PaintView paintView, List<PaintInfo> restored) {
        this.paintView = paintView;
        if (restored != null) {
            steps.addAll(restored);
        }
        // The view is linked before any repaint, so PaintView's undo and redo can delegate here.
        paintView.setHistory(this);
        if (!steps.isEmpty()) {
            paintView.repaint(steps);
        }
        // Counts are reported even when empty, so the listener gets the starting counts, for
        // example 0 and 0.
        notifyCounts();
    }

    public PaintView getPaintView() {
        return paintView;
    }

    /** Keeps a finished stroke; what was undone can't be redone any more. */
    public void add(PaintInfo info) {
        steps.add(info);
        // A new stroke ends the redo chain: after undo, undo, add, redo does nothing.
        undone.clear();
        paintView.drawStroke(info);
        notifyCounts();
    }

    public void undo() {
        if (!steps.isEmpty()) {
            undone.add(steps.remove(steps.size() - 1));
            paintView.repaint(steps);
            notifyCounts();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            PaintInfo info = undone.remove(undone.size() - 1);
            steps.add(info);
            paintView.drawStroke(info);
            notifyCounts();
        }
    }

    private void notifyCounts() {
        paintView.onHistoryChanged(steps.size(), undone.size());
    }
}
