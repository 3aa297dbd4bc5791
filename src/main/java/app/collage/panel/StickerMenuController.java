/*
 * Drives three sticker panels: a tool bar with remove, flip and two rotations, a size slider, and
 * an edit/lock switch. All clicks go to one onClick that acts on the sticker view's current
 * sticker and ignores clicks when there is none. After remove or flip it asks the listener to hide
 * the panels, while rotations and lock changes keep them open. setPanelVisible shows or hides all
 * three panels together.
 */
package app.collage.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.BottomMenu;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;

import app.file.TabStyler;
import listener.SeekBarListener;
import app.resources.ResourceIds2;

public class StickerMenuController implements View.OnClickListener {

	private CollageActivity activity;
	private StickerView stickerView;
	private StickerMenuListener menuListener;

	private ViewGroup tabPanelLayout;
	private ViewGroup sizePanelLayout;
	private ViewGroup lockPanelLayout;
	private TextView sizeLabel;
	private CustomSeekBar sizeSeekBar;
	private BottomMenu menuButtonA;
	private BottomMenu menuButtonB;

	public StickerMenuController(final CollageActivity activity, final StickerView stickerView, StickerMenuListener menuListener) {
		this.activity = activity;
		this.stickerView = stickerView;
		this.menuListener = menuListener;

		tabPanelLayout = activity.findViewById(ResourceIds2.tab_panel_layout);
		// Each panel consumes all touches, so taps on its empty areas don't fall through to views
		// beneath it.
		tabPanelLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		tabPanelLayout.findViewById(ResourceIds2.tab_panel_remove).setOnClickListener(this);
		tabPanelLayout.findViewById(ResourceIds2.tab_panel_flip_horizontal).setOnClickListener(this);
		tabPanelLayout.findViewById(ResourceIds2.tab_panel_rotate_left).setOnClickListener(this);
		tabPanelLayout.findViewById(ResourceIds2.tab_panel_rotate_right).setOnClickListener(this);

		sizePanelLayout = activity.findViewById(ResourceIds2.size_panel_layout);
		sizePanelLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		sizeSeekBar = sizePanelLayout.findViewById(ResourceIds2.size_seekbar);
		// Set before the listener is attached, so this initial value can't run the listener, which
		// writes to sizeLabel, assigned only further down.
		sizeSeekBar.setProgress(stickerView.getStickerSize());
		sizeSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is ignored: any progress change, from a drag or from code, resizes
				// through setStickerSize and updates the label.
				sizeLabel.setText(String.valueOf(progress));
				stickerView.setStickerSize(progress);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		sizeLabel = sizePanelLayout.findViewById(ResourceIds2.size_label);

		lockPanelLayout = activity.findViewById(ResourceIds2.lock_panel_layout);
		lockPanelLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		menuButtonA = lockPanelLayout.findViewById(ResourceIds2.lock_panel_edit);
		menuButtonA.setOnClickListener(this);
		menuButtonB = lockPanelLayout.findViewById(ResourceIds2.lock_panel_locked);
		menuButtonB.setOnClickListener(this);
		// Starts with the edit button highlighted and the locked one not, which is the same
		// styling an edit click sets.
		TabStyler.setSelected(activity, menuButtonA, true);
		TabStyler.setSelected(activity, menuButtonB, false);
	}

	public boolean isVisible() {
		// Checks only the lock panel. This is enough because setPanelVisible always gives all
		// three panels the same visibility.
		return lockPanelLayout != null && lockPanelLayout.isShown();
	}

	public void setPanelVisible(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		tabPanelLayout.setVisibility(visibility);
		sizePanelLayout.setVisibility(visibility);
		lockPanelLayout.setVisibility(visibility);
	}

	@Override
	public void onClick(View view) {
		StickerItem stickerItem = stickerView.getCurrentSticker();
		// With no current sticker, every button does nothing, including the lock switch.
		if (stickerItem == null)
			return;
		int id = view.getId();
		if (id == ResourceIds2.tab_panel_remove) {
			stickerItem.remove();
			stickerView.invalidate();
		} else if (id == ResourceIds2.tab_panel_flip_horizontal) {
			stickerItem.flip();
			stickerView.invalidate();
		} else if (id == ResourceIds2.lock_panel_edit) {
			TabStyler.setSelected(activity, menuButtonA, true);
			TabStyler.setSelected(activity, menuButtonB, false);
			// Edit maps to touch mode 0 and locked to 1. The two buttons always get opposite
			// selected styling.
			stickerView.setTouchMode(0);
			return;
		} else if (id == ResourceIds2.lock_panel_locked) {
			TabStyler.setSelected(activity, menuButtonA, false);
			TabStyler.setSelected(activity, menuButtonB, true);
			stickerView.setTouchMode(1);
			return;
		} else if (id == ResourceIds2.tab_panel_rotate_left) {
			stickerItem.rotateLeft();
			stickerView.invalidate();
			return;
		} else if (id == ResourceIds2.tab_panel_rotate_right) {
			stickerItem.rotateRight();
			stickerView.invalidate();
			return;
		} else {
			return;
		}
		// Reached only after remove or flip. Every other branch returns first, so rotating leaves
		// the panels open.
		menuListener.setPanelVisible(false);
	}
}
