package app.common;

/**
 * A bottom panel whose content is loaded when it is built and loaded again on request, such as
 * the collage's photo panel after photos were added or taken.
 */
public interface PanelLifecycle {
    /** Loads (or reloads) the panel's content off the UI thread and shows it when ready. */
    void loadData();
}
