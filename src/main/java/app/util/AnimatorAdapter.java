package app.util;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener that overrides only the callbacks it needs; the others do nothing.
 */
public abstract class AnimatorAdapter extends AnimatorListenerAdapter {
}
