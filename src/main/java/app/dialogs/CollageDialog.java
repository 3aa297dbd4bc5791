/*
 * Offers five ways to combine the selected photos and forwards the chosen one to a Listener.
 * Whether the dialog then closes depends on the boolean the listener returns, which
 * OptionListDialog acts on.
 */
package app.dialogs;

import android.content.Context;

import app.resources.R;

/**
 * Lets the user turn the selected photos into a collage, a stitched picture, a template, a
 * freestyle or a multi-fit picture. The listener may refuse a choice (too many photos), which
 * keeps the dialog open.
 */
public class CollageDialog extends OptionListDialog {

    /** Hears the choice; each returns whether the choice was taken. */
    public interface Listener {
        boolean onCollage();

        boolean onStitch();

        boolean onTemplate();

        boolean onFreestyle();

        boolean onMultiFit();
    }

    private final Listener listener;

    public CollageDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getTitleId() {
        return R.string.dialogs_collage_title;
    }

    @Override
    protected void addOptions() {
        // The method references are bound when addOptions runs, so listener must already be
        // non-null. The options appear in the order they are added here.
        addOption(R.string.dialogs_collage, listener::onCollage);
        addOption(R.string.dialogs_stitch, listener::onStitch);
        addOption(R.string.dialogs_template, listener::onTemplate);
        addOption(R.string.dialogs_freestyle, listener::onFreestyle);
        addOption(R.string.dialogs_multi_fit, listener::onMultiFit);
    }
}
