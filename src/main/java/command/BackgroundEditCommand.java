/*
 * A BitmapCallback that writes a loaded bitmap into an editor canvas's background settings. Each
 * constructor adapts one of three view types to the private Background pair of get and set calls.
 * That lets onResourceReady follow one path for all of them: read the current BgParams, replace
 * only its background object, and hand the params back to the view.
 */
package command;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

import target.BitmapCallback;
import transition.LoadInfo;

/**
 * Loads a picture as the background of an editor canvas (collage, freestyle or fit): when the bitmap
 * arrives it becomes the canvas's background object, keeping the rest of the background
 * settings (blur level, image path, ...).
 */
public class BackgroundEditCommand extends BitmapCallback {

    /** The two calls of a canvas that carry its background settings. */
    private interface Background {
        BgParams get();

        void set(BgParams params);
    }

    /**
     * Assigned by whichever constructor ran, so it is never null once the object exists.
     */
    private final Background background;

    public BackgroundEditCommand(final CollageParentView view) {
        background = new Background() {
            @Override
            public BgParams get() {
                return view.getBgParams();
            }

            @Override
            public void set(BgParams params) {
                view.setBgParams(params);
            }
        };
    }

    public BackgroundEditCommand(final FitView view) {
        background = new Background() {
            @Override
            public BgParams get() {
                return view.getBgParams();
            }

            @Override
            public void set(BgParams params) {
                view.setBgParams(params);
            }
        };
    }

    public BackgroundEditCommand(final FreestyleParentView view) {
        background = new Background() {
            @Override
            public BgParams get() {
                return view.getBgParams();
            }

            @Override
            public void set(BgParams params) {
                view.setBgParams(params);
            }
        };
    }

    @Override
    public void onResourceReady(Object resource, LoadInfo loadInfo) {
        // Params are read when the bitmap arrives, not at construction, so settings changed on the
        // view while the image loaded are kept.
        BgParams params = background.get();
        // The resource must be a Bitmap; any other type fails this cast with a ClassCastException
        // and the view is left unchanged.
        params.setBgObject((Bitmap) resource);
        // Passed back even when get returned the view's own object, so the view's setter always
        // runs for the new background.
        background.set(params);
    }

    @Override
    public void onCleared(Drawable placeholder) {
        // The bitmap stays in use as the background; nothing held here needs releasing.
    }
}
