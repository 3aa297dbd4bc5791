/*
 * Offers two rows, move and copy, for items headed to an album. Either row reports through
 * Listener and then closes the dialog.
 */
package app.dialogs;

import android.content.Context;

import app.resources.R;

/**
 * Asks whether items going into an album are moved there or copied.
 */
public class MoveDialog extends OptionListDialog {

    /** Hears the choice: true to move, false to copy. */
    public interface Listener {
        void onChoice(boolean isMove);
    }

    private final int count;
    private final String albumName;
    /**
     * It is called without a null check when a row is tapped, so it must be set.
     */
    private final Listener listener;

    public MoveDialog(Context context, int count, String albumName, Listener listener) {
        super(context);
        this.count = count;
        this.albumName = albumName;
        this.listener = listener;
    }

    @Override
    protected int getTitleId() {
        return R.string.dialogs_move_title;
    }

    @Override
    protected CharSequence getMessage() {
        // The count and the album name fill the message's format arguments; a null name becomes an
        // empty string so formatting still works.
        return context.getString(R.string.dialogs_move_message, count, albumName == null ? "" : albumName);
    }

    @Override
    protected void addOptions() {
        addOption(R.string.dialogs_move, () -> {
            listener.onChoice(true);
            return true;
        });
        addOption(R.string.dialogs_copy, () -> {
            listener.onChoice(false);
            return true;
        });
    }
}
