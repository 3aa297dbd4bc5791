/*
 * Holds one sticker and two snapshots of it. Callers take recordBefore, change the sticker, then
 * take recordAfter; only then is the record complete and accepted by EditHistory.
 */
package history;

import com.prisario.photoeditor.view.sticker.StickerItem2;

/**
 * One undoable edit of a text sticker: its settings before and after the change.
 */
public class StickerEditRecord {
    private final StickerItem2 item;
    private StickerItem2.Snapshot before;
    private StickerItem2.Snapshot after;

    public StickerEditRecord(StickerItem2 item) {
        this.item = item;
    }

    public StickerItem2 getItem() {
        return item;
    }

    /** Takes the state before the edit. */
    public void recordBefore() {
        before = item.snapshot();
    }

    /** Takes the state after the edit. */
    public void recordAfter() {
        after = item.snapshot();
    }

    /** Whether both sides were taken, so the record can be undone and redone. */
    public boolean isComplete() {
        return before != null && after != null;
    }

    /**
     * When a side is missing, undo or redo does nothing rather than restore a null snapshot.
     */
    public void undo() {
        if (before != null) {
            item.restore(before);
        }
    }

    public void redo() {
        if (after != null) {
            item.restore(after);
        }
    }
}
