/*
 * Builds a delete confirmation on ConfirmDialog. The title and a message carrying the item count
 * come from resources, and the click listener is passed on unchanged.
 */
package app.dialogs;

import android.content.Context;
import android.view.View;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.resources.R;

/**
 * Asks before the given items are deleted; confirm hands the click to the listener, which runs
 * the deletion (to the recycle bin or for good, as it decides).
 */
public class MoveCopyDialog extends ConfirmDialog {

    public MoveCopyDialog(Context context, List<ImageEntity> items, View.OnClickListener listener) {
        // A null list counts as zero items in the message.
        super(context, context.getString(R.string.delete),
                context.getString(R.string.dialogs_delete_message, items == null ? 0 : items.size()), listener);
    }
}
