/*
 * Shows a view as an overlay inside one container and takes it down again. dismiss calls the
 * BackHandler stored by show, then hides the container and removes its first child. It returns
 * false when the container is empty.
 */
package app.effects.multifit;

import android.view.View;
import android.view.ViewGroup;

import handler.BackHandler;

public class OverlayHost {
    private BackHandler callback;
    private ViewGroup container;

    public OverlayHost(ViewGroup container) {
        this.container = container;
    }

    public void show(BackHandler callback,View view){
        this.callback = callback;
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    public boolean dismiss(){
        View view = container.getChildAt(0);
        if(view!= null) {
            if(callback != null){
                callback.onBackPressed();
            }
            container.setVisibility(View.GONE);
            container.removeView(view);
            return  true;
        }
        return false;
    }
}
