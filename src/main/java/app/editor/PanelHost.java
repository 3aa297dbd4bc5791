/*
 * Makes the crop tool's last cut bitmap its new source bitmap, so the next crop step starts from
 * that piece. It reads and writes only through the CropToolFragment given to the constructor.
 */
package app.editor;

/**
 * One finished step of the crop tool: the piece cut so far becomes the picture the tool goes on
 * cropping, so a crop can be refined in several steps before it is saved.
 */
public class PanelHost {
    private final CropToolFragment cropTool;

    public PanelHost(CropToolFragment cropTool) {
        this.cropTool = cropTool;
    }

    /**
     * Does nothing when the step produced no bitmap or the tool's view is gone.
     */
    public void continueWithResult() {
        if (cropTool.getCroppedBitmap() != null && !cropTool.isViewDestroyed()) {
            cropTool.setSourceBitmap(cropTool.getCroppedBitmap());
        }
    }
}
