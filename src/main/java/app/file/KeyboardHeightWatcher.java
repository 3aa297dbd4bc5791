/*
 * Detects the soft keyboard opening and closing by watching the visible height of an activity's
 * window on each global layout pass. A single static instance holds the listener: register
 * replaces the instance and unregister removes its listener from the given activity's decor view.
 */
package app.file;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHeightWatcher {

    private static KeyboardHeightWatcher instance;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private KeyboardHeightCallback callback;
    /**
     * Last accepted visible-frame height, not the keyboard's height; 0 means no frame has been
     * measured yet.
     */
    private int keyboardHeight;

    private KeyboardHeightWatcher(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        Rect visibleFrame = new Rect();
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int newHeight = visibleFrame.height();
                // The first layout only records a baseline and fires nothing.
                if (keyboardHeight == 0) {
                    keyboardHeight = newHeight;
                } else if (keyboardHeight != newHeight) {
                    // Only changes over 200 count: with a baseline of 2000 and a new height of
                    // 1200 the keyboard is reported shown at 800, and returning to 2000 reports
                    // hidden at 800. Smaller changes neither fire nor move the baseline.
                    if (keyboardHeight - newHeight > 200) {
                        if (callback != null) {
                            callback.onKeyboardShown(keyboardHeight - newHeight);
                        }
                        keyboardHeight = newHeight;
                    } else if (newHeight - keyboardHeight > 200) {
                        if (callback != null) {
                            callback.onKeyboardHidden(newHeight - keyboardHeight);
                        }
                        keyboardHeight = newHeight;
                    }
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    /**
     * Needs the same activity that was passed to register, because the listener is removed from
     * that activity's decor view tree observer.
     */
    public static void unregister(Activity activity) {
        if (instance != null) {
            activity.getWindow().getDecorView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(instance.layoutListener);
            instance = null;
        }
    }

    public static void register(Activity activity, KeyboardHeightCallback cb) {
        // The listener is attached before the callback is set; its null checks cover that gap.
        instance = new KeyboardHeightWatcher(activity);
        instance.setCallback(cb);
    }

    private void setCallback(KeyboardHeightCallback cb) {
        this.callback = cb;
    }

    public interface KeyboardHeightCallback {

        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }
}
