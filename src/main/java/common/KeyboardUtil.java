/*
 * Focuses an input view and asks the input method service to show the soft keyboard for it, or
 * hides the keyboard bound to a view's window. The extra public names all route to showKeyboard or
 * hideKeyboard. When the window has no focus yet, the show request is posted to the view's own
 * queue and runs after SHOW_DELAY_MS.
 */
package common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for an input view. Showing waits briefly when the view's
 * window has no focus yet (a dialog that is still opening), since the keyboard ignores the request
 * until then.
 */
public class KeyboardUtil {

    /** Delay before showing the keyboard for a view whose window is not focused yet. */
    private static final long SHOW_DELAY_MS = 200L;

    private KeyboardUtil() {
    }

    /** Focuses the view and shows the keyboard for it. */
    public static void showKeyboard(final View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        // Null when the service cannot be obtained from this context, in which case nothing
        // happens.
        final InputMethodManager imm = manager(context);
        if (imm == null) {
            return;
        }
        view.requestFocus();
        // With window focus already present, the request is made at once instead of being delayed.
        if (view.hasWindowFocus()) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            view.postDelayed(() -> {
                // Focus is requested again when the task runs, so the view holds focus at the
                // moment the keyboard is asked for.
                view.requestFocus();
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }, SHOW_DELAY_MS);
        }
    }

    public static void showSoftInput(View view, Context context) {
        showKeyboard(view, context);
    }

    public static void show(View view, Context context) {
        showKeyboard(view, context);
    }

    /**
     * Shows the keyboard for the focused view inside the given view's tree, or for the view itself
     * when nothing inside it has focus.
     */
    public static void showKeyboardFor(View view, Context context) {
        if (view == null) {
            return;
        }
        // findFocus returns the view itself or the descendant holding focus, or null when nothing
        // in the tree has it.
        View focused = view.findFocus();
        showKeyboard(focused != null ? focused : view, context);
    }

    /** Hides the keyboard that the view's window shows. */
    public static void hideKeyboard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager imm = manager(context);
        if (imm != null) {
            // Hiding goes by window token, so any view attached to the same window can hide the
            // keyboard; flags 0 adds no extra conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(View view, Context context) {
        hideKeyboard(view, context);
    }

    public static void hide(View view, Context context) {
        hideKeyboard(view, context);
    }

    private static InputMethodManager manager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
