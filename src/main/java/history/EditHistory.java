/*
 * Keeps completed StickerEditRecords in two lists used as stacks. addRecord pushes onto undo; undo
 * restores a record's before state and moves it to redo; redo restores the after state and moves
 * it back. Lookups are per sticker, so each item has its own undo order inside the shared lists.
 */
package history;

import com.prisario.photoeditor.view.sticker.StickerItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * The undo and redo stacks of text sticker edits, shared by the text panels of all editors.
 * A new record drops the redo steps.
 */
public class EditHistory {
    private static final int MAX_RECORDS = 50;
    private static EditHistory instance;

    private final List<StickerEditRecord> undoRecords = new ArrayList<>();
    private final List<StickerEditRecord> redoRecords = new ArrayList<>();

    public static synchronized EditHistory getInstance() {
        if (instance == null) {
            instance = new EditHistory();
        }
        return instance;
    }

    /** Keeps a finished record; incomplete ones are ignored. */
    public void addRecord(StickerEditRecord record) {
        if (record == null || !record.isComplete()) {
            return;
        }
        undoRecords.add(record);
        // Past 50 records the oldest is dropped for good, so it can no longer be undone.
        if (undoRecords.size() > MAX_RECORDS) {
            undoRecords.remove(0);
        }
        redoRecords.clear();
    }

    /** Undoes the newest edit of the item; returns false when it has none. */
    public boolean undo(StickerItem2 item) {
        // With the undo list A1, B1, A2, undo(A) restores A2's before state and leaves A1, B1; the
        // records of B are untouched.
        int i = indexOf(undoRecords, item);
        if (i < 0) {
            return false;
        }
        StickerEditRecord record = undoRecords.remove(i);
        record.undo();
        redoRecords.add(record);
        return true;
    }

    /** Redoes the newest undone edit of the item; returns false when it has none. */
    public boolean redo(StickerItem2 item) {
        int i = indexOf(redoRecords, item);
        if (i < 0) {
            return false;
        }
        StickerEditRecord record = redoRecords.remove(i);
        record.redo();
        undoRecords.add(record);
        return true;
    }

    private static int indexOf(List<StickerEditRecord> records, StickerItem2 item) {
        // Searches from the end and compares by identity, so it finds the newest record of that
        // exact item object.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i).getItem() == item) {
                return i;
            }
        }
        return -1;
    }
}
