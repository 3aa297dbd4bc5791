package dialogparams;

import android.content.Context;

import app.dialog.DialogBuilder;

/**
 * Configuration of the dialogs shown by the permission flow (rationale and settings prompt).
 */
public final class DialogConfig {

    private DialogConfig() {
    }

    /**
     * Dialog params; a null title or message is filled in by the permission dialog that shows it.
     */
    public static class Builder extends DialogBuilder.Params {

        /**
         * Defaults come from the library for the given context, and callers such as DialogStyles
         * override only the fields they set.
         */
        public static Builder create(Context context) {
            Builder builder = new Builder();
            builder.applyDefaults(context);
            return builder;
        }
    }
}
