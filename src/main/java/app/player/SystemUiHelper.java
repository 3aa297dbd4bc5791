/*
 * Static helpers that set or clear View system UI visibility flags by read-modify-write, on a
 * given view or on an activity's window decor view, so bits outside the given mask are kept. Each
 * of the four boolean setters toggles one flag through the add and remove pair.
 */
package app.player;

import android.app.Activity;
import android.view.View;

public abstract class SystemUiHelper {

	public static void addSystemUiFlags(Activity activity, int flags) {
		addViewSystemUiFlags(activity.getWindow().getDecorView(), flags);
	}

	public static void addViewSystemUiFlags(View view, int flags) {
		// OR adds the given bits and leaves in place any flags that other callers already set.
		view.setSystemUiVisibility(view.getSystemUiVisibility() | flags);
	}

	public static void removeSystemUiFlags(Activity activity, int flags) {
		removeViewSystemUiFlags(activity.getWindow().getDecorView(), flags);
	}

	public static void removeViewSystemUiFlags(View view, int flags) {
		// Clears only the bits in flags; for example, 0b0110 & ~0b0010 leaves 0b0100.
		view.setSystemUiVisibility(view.getSystemUiVisibility() & ~flags);
	}

	public static void setImmersiveSticky(Activity activity, boolean immersive) {
		if (immersive) {
			addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else {
			removeSystemUiFlags(activity, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	public static void setFullscreen(Activity activity, boolean fullscreen) {
		if (fullscreen) {
			addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
		} else {
			removeSystemUiFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	public static void setHideNavigation(Activity activity, boolean hide) {
		if (hide) {
			addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else {
			removeSystemUiFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	public static void setLayoutHideNavigation(Activity activity, boolean hide) {
		if (hide) {
			addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		} else {
			removeSystemUiFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		}
	}

}
