/*
 * Turns a loaded picture into a surface for painting mosaic. When the picture arrives, a PaintView
 * is built on it with a gesture handler and history, a mosaic pattern brush cut from the same
 * picture, and a stroke width. The view is then placed in the layout's container. Done asks the
 * view to apply its changes, and the save callback disables Done and finishes with the painted
 * bitmap.
 */
package com.prisario.photoeditor.activity;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import app.doodle.Brush;
import app.doodle.PaintGestureHandler;
import app.doodle.PaintHistory;
import app.doodle.PaintView;
import app.doodle.SaveCallback;
import app.file.BrushFactory;
import app.paint.PaintCanvas;
import app.resources.R;
import util.DensityUtil;

/**
 * Mosaic screen. Opened by ImageNavigator with the picture's path in "MOSAIC_PATH"; a missing or unreadable
 * picture closes the screen at once. A finger paints the picture's mosaic over it (the photo
 * editor's paint view and mosaic brush; two fingers zoom), and Done returns the painted picture.
 */
public class MosaicActivity extends PhotoToolActivity {
    public static final String EXTRA_PATH = "MOSAIC_PATH";
    /**
     * Set only in onPictureLoaded; onDone uses it, so Done relies on the picture having loaded
     * first.
     */
    private PaintView paintView;

    @Override
    protected String getExtraName() {
        return EXTRA_PATH;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mosaic;
    }

    @Override
    protected void onPictureLoaded(Bitmap picture) {
        paintView = new PaintView(this, picture, true, new SaveCallback() {
            @Override
            public void onSave(PaintCanvas paintCanvas, Bitmap bitmap, Runnable release) {
                // The bitmap handed to the callback is the result returned; the release runnable
                // is not run here.
                finishWith(bitmap);
            }

            @Override
            public void onPrepare(PaintCanvas paintCanvas) {
                // The picture is being taken: no second Done while it is written.
                doneButton.setEnabled(false);
            }
        }, null);
        paintView.setGestureHandler(new PaintGestureHandler(this, new PaintHistory(paintView, null)));
        // Mosaic cells of about a fortieth of the picture's longer side; strokes 24dp wide on screen.
        int cell = Math.max(2, Math.max(picture.getWidth(), picture.getHeight()) / 40);
        paintView.setBrush(new Brush(BrushFactory.createPattern(picture, BrushFactory.PATTERN_MOSAIC, cell)));
        // The dp size in pixels is multiplied by the view's scale, so the stroke width follows the
        // view's scale.
        paintView.setStrokeSize(DensityUtil.dpToPx(this, 24) * paintView.getScale());
        ((FrameLayout) findViewById(R.id.doodle_container)).addView(paintView);
    }

    @Override
    protected void onDone() {
        // The painted picture comes back through the save callback above, which is what ends the
        // screen.
        paintView.applyChanges();
    }
}
