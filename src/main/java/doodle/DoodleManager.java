/*
 * A process-wide singleton holding two stacks: strokes, drawn in order, and undone, with the last
 * one on top. Every public method locks on the instance. Every change except release reports both
 * stack sizes to the listener. undo, redo and getStrokes hand out copies, so callers cannot alter
 * the stacks.
 */
package doodle;

import java.util.ArrayList;
import java.util.List;

/**
 * Undo and redo history of the open doodle panel. Draw views add each finished stroke; undo and
 * redo move the last stroke between the two stacks and return the strokes that remain drawn, for
 * the draw view to repaint. The listener hears the stack sizes after every change.
 */
public class DoodleManager {

    public interface DoodleListener {
        void onHistoryChanged(int undoCount, int redoCount);
    }

    private static DoodleManager instance;

    private final List<DoodleStroke> strokes = new ArrayList<>();
    private final List<DoodleStroke> undone = new ArrayList<>();
    private DoodleListener listener;

    public static synchronized DoodleManager getInstance() {
        if (instance == null) {
            instance = new DoodleManager();
        }
        return instance;
    }

    /**
     * Only one listener is held at a time, and a new one replaces the old.
     */
    public synchronized void setListener(DoodleListener listener) {
        this.listener = listener;
    }

    /** Records a finished stroke; a new stroke drops what could be redone. */
    public synchronized void addStroke(DoodleStroke stroke) {
        strokes.add(stroke);
        // Clearing the redo stack keeps history linear: undo twice, draw a stroke, and the two
        // undone strokes are gone.
        undone.clear();
        notifyChanged();
    }

    /** Takes back the last stroke and returns the strokes still drawn. */
    public synchronized List<DoodleStroke> undo() {
        // On an empty stack nothing changes and no notification is sent, but the current, possibly
        // empty, list is still returned.
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            notifyChanged();
        }
        return new ArrayList<>(strokes);
    }

    /** Puts back the last undone stroke and returns the strokes now drawn. */
    public synchronized List<DoodleStroke> redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            notifyChanged();
        }
        return new ArrayList<>(strokes);
    }

    /** The strokes drawn since the last clear. */
    public synchronized List<DoodleStroke> getStrokes() {
        return new ArrayList<>(strokes);
    }

    /** Forgets the whole history. */
    public synchronized void clear() {
        strokes.clear();
        undone.clear();
        notifyChanged();
    }

    /** Forgets the history and the listener when the panel goes away. */
    public synchronized void release() {
        strokes.clear();
        undone.clear();
        // Unlike clear, release sends no notification.
        listener = null;
    }

    /**
     * Called only from synchronized methods, so the listener runs while the instance lock is held.
     */
    private void notifyChanged() {
        if (listener != null) {
            listener.onHistoryChanged(strokes.size(), undone.size());
        }
    }
}
