package app.editor.background;

/**
 * What the background pages report when a background is chosen, so the tab host can mark the
 * choice on every page (EditTabsPanel implements it).
 */
public interface EditorListener {

    /** A white background was chosen. */
    void showFramePanel();

    /** A black background was chosen. */
    void refreshAllPanels();

    /** A colour from the colour list was applied. */
    void showFilterPanel();

    /** A gradient was applied. */
    void showBorderPanel();

    /** A texture (shader) was applied. */
    void showOverlayPanel();

    /** A picture from a downloaded background group was applied. */
    void showColorIndex(int groupIndex);
}
