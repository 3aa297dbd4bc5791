/*
 * Implemented by the host that stores a painting; both methods receive the view's PaintCanvas.
 */
package app.doodle;

import android.graphics.Bitmap;

import app.paint.PaintCanvas;

/**
 * Told by PaintView.applyChanges: onPrepare first (last settings before the result is taken),
 * then onSave with the painted picture. The runnable frees the view's working picture and may be
 * run once the caller no longer needs the view.
 */
public interface SaveCallback {
    /**
     * bitmap is a separate copy of the result, so it stays usable after the runnable frees the
     * working picture.
     */
    void onSave(PaintCanvas paintCanvas, Bitmap bitmap, Runnable runnable);

    void onPrepare(PaintCanvas paintCanvas);
}
