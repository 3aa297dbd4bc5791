/*
 * Renders the current photo as a grid of mirrored copies for the chosen layout, both on screen and
 * into an export bitmap. onDraw and createBitmap share drawMirror. drawMirror picks the grid,
 * rotates and enlarges the canvas when the layout is turned, crops one centred piece of the photo
 * that matches a tile's shape, and draws that piece into every tile with the tile's own flip. The
 * overlay is drawn last, outside the rotation, and stretched over the whole view. Nothing is drawn
 * until setBitmap has supplied a photo.
 */
package com.prisario.photoeditor.view.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.mirror.Background;

/**
 * Shows the photo as a mirror layout from mirror.xml: the view is cut into getNumber() tiles
 * (2 side by side, or stacked when getOrientation() is 1; 4 as a 2x2 grid), each showing the same
 * part of the photo, flipped by its code in getOne()..getFour() (0 as is, 1 left-right,
 * 2 upside down, 3 both). The whole is turned by getRotate() degrees, and the layout's overlay
 * picture (for 3D layouts) is drawn over it.
 */
public class MirrorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private Bitmap overlay;
    private Background layout;

    public MirrorView(Context context) {
        this(context, null);
    }

    public MirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /** Shows a layout; overlay is its loaded overlay picture or null. */
    public void applyBackground(Bitmap overlay, Background layout) {
        this.overlay = overlay;
        this.layout = layout;
        invalidate();
    }

    /** Draws the view's content at width x height, scaling view pixels by scaleX and scaleY. */
    public Bitmap createBitmap(float scaleX, float scaleY, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(scaleX, scaleY);
        // The view's own width and height are used, so the export repeats the on-screen layout;
        // for example, a 540 wide view with scaleX 2 fills a 1080 wide bitmap. Before layout the
        // size is zero, and the result stays transparent.
        drawMirror(canvas, getWidth(), getHeight());
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMirror(canvas, getWidth(), getHeight());
    }

    private void drawMirror(Canvas canvas, int w, int h) {
        if (bitmap == null || w <= 0 || h <= 0) {
            return;
        }
        // A count of 3 falls through to a single tile, as do 1 and anything below it; 4 and above
        // give a 2x2 grid.
        int number = layout == null ? 1 : Math.max(1, layout.getNumber());
        int cols;
        int rows;
        if (number >= 4) {
            cols = 2;
            rows = 2;
        } else if (number == 2) {
            boolean vertical = layout.getOrientation() == 1;
            cols = vertical ? 1 : 2;
            rows = vertical ? 2 : 1;
        } else {
            cols = 1;
            rows = 1;
        }
        canvas.save();
        if (layout != null && layout.getRotate() != 0) {
            // Turned content is scaled up so it still covers the whole view.
            double rad = Math.toRadians(layout.getRotate());
            // Example: 90 degrees on a 200x100 view gives 0 + 1*2 = 2, so the turned content, 100
            // wide and 200 tall, becomes 200 by 400 and still covers the view. 45 degrees on a
            // square view gives about 1.41.
            float cover = (float) (Math.abs(Math.cos(rad)) + Math.abs(Math.sin(rad)) * Math.max((float) w / h, (float) h / w));
            canvas.rotate(layout.getRotate(), w / 2f, h / 2f);
            canvas.scale(cover, cover, w / 2f, h / 2f);
        }
        float tileW = (float) w / cols;
        float tileH = (float) h / rows;
        // One crop serves every tile because all tiles have the same size, and its aspect matches
        // a tile, so the FILL mapping in drawTile does not stretch it.
        Rect source = centerCrop(bitmap.getWidth(), bitmap.getHeight(), tileW / tileH);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int index = r * cols + c;
                RectF tile = new RectF(c * tileW, r * tileH, (c + 1) * tileW, (r + 1) * tileH);
                drawTile(canvas, source, tile, flipCode(index));
            }
        }
        // Restored before the overlay is drawn, so the overlay is neither rotated nor enlarged.
        canvas.restore();
        if (overlay != null) {
            canvas.drawBitmap(overlay, new Rect(0, 0, overlay.getWidth(), overlay.getHeight()), new RectF(0, 0, w, h), paint);
        }
    }

    /**
     * Tile indices run row by row. A 2x2 grid uses the four codes in reading order, and a
     * side-by-side or stacked pair uses the first two.
     */
    private int flipCode(int index) {
        if (layout == null) {
            return 0;
        }
        switch (index) {
            case 0:
                return layout.getOne();
            case 1:
                return layout.getTwo();
            case 2:
                return layout.getThree();
            default:
                return layout.getFour();
        }
    }

    private void drawTile(Canvas canvas, Rect source, RectF tile, int flip) {
        canvas.save();
        // The whole bitmap is drawn through the matrix, so the clip stops the parts outside the
        // crop from spilling into neighbouring tiles.
        canvas.clipRect(tile);
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(source), tile, Matrix.ScaleToFit.FILL);
        float sx = (flip & 1) != 0 ? -1 : 1;
        float sy = (flip & 2) != 0 ? -1 : 1;
        // Flipping about the tile centre keeps the mirrored image inside the same tile. Bit 0 of
        // the code mirrors left-right and bit 1 turns it upside down.
        m.postScale(sx, sy, tile.centerX(), tile.centerY());
        canvas.concat(m);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }

    /** The largest centred part of a w x h picture with the given aspect ratio. */
    private static Rect centerCrop(int w, int h, float ratio) {
        // Example: a 400x300 picture with ratio 1 is wider than wanted, so cw = 300 and the crop
        // runs from 50 to 350 across. A 300x400 picture takes the other branch with ch = 300, so
        // the crop runs from 50 to 350 down.
        if ((float) w / h > ratio) {
            int cw = Math.round(h * ratio);
            return new Rect((w - cw) / 2, 0, (w + cw) / 2, h);
        }
        int ch = Math.round(w / ratio);
        return new Rect(0, (h - ch) / 2, w, (h + ch) / 2);
    }
}
