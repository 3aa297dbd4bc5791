/*
 * Lets the effect template panel hand its content view to the editor and name the BackHandler that
 * gets the next back key.
 */
package app.editor.background;

import android.view.View;

import handler.BackHandler;

/**
 * Shows the adjusting panel of an effect template over the editor; the back key goes to the
 * panel's BackHandler before the host closes it.
 */
public interface TemplateHost {

    void showPanel(BackHandler panel, View contentView);
}
