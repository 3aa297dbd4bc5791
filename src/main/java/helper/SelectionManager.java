/*
 * Adds nothing to ImageSelectionManager; it only gives the same selection behaviour another type
 * for the picker screens.
 */
package helper;

import app.gallery.album.ImageSelectionManager;

/**
 * The image selection under the name the picker screens use; it is an
 * {@link ImageSelectionManager}, so the grids' sliding select works with it too.
 */
public class SelectionManager extends ImageSelectionManager {

    /** A new selection, out of select mode, with nothing checked. */
    public SelectionManager() {
        super();
    }
}
