/*
 * Lets a background sub-panel hand its content view to a host and name the BackHandler for the
 * next back key.
 */
package app.editor.background;

import android.view.View;

import handler.BackHandler;

/**
 * Shows a background sub-panel (colours, gradients, textures, a group's pictures) over the editor;
 * the back key goes to the panel's BackHandler before the host closes it.
 */
public interface PanelHost {

    void showPanel(BackHandler panel, View contentView);
}
