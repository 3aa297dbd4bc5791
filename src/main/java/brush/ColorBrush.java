/*
 * Extends the pen brush with a tiled texture shader. The texture bitmap is loaded lazily from the
 * current ColorItem on the first setupPaint and cached until a different item is set. The width
 * comes from the material size rather than the pen size, and the style is always STYLE_PEN, so no
 * marker halving applies.
 */
package brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import doodle.ColorItem;
import doodle.DoodleConfig;

/**
 * Material brush: paints a wide stroke filled with the chosen material's texture, tiled. The
 * material is picked in the panel's material list; the width comes from the material size
 * range.
 */
public class ColorBrush extends BrushItem {
    private ColorItem colorItem;
    private Bitmap texture;

    public ColorBrush(Context context) {
        super(context, STYLE_PEN);
    }

    public ColorItem getColorItem() {
        return colorItem;
    }

    public void setColorItem(ColorItem colorItem) {
        // Only a change of item drops the cached texture; setting an equal item, or null while
        // already null, keeps it.
        if (colorItem == null ? this.colorItem != null : !colorItem.equals(this.colorItem)) {
            texture = null;
        }
        this.colorItem = colorItem;
    }

    private Bitmap getTexture() {
        // With no item, or when loading returns null, no shader is set and the stroke stays a
        // plain coloured line; a null result is retried on the next call.
        if (texture == null && colorItem != null) {
            texture = colorItem.loadTexture(context);
        }
        return texture;
    }

    @Override
    public float getStrokeWidth(DoodleConfig config) {
        return config.getMaterialSize();
    }

    @Override
    public void setupPaint(Paint paint, DoodleConfig config, float scale) {
        super.setupPaint(paint, config, scale);
        Bitmap bitmap = getTexture();
        if (bitmap != null) {
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            // The texture shows its own colours; only the opacity is kept from the pen.
            paint.setColor(0xFF000000);
            // setColor just made the paint opaque, so the panel's opacity has to be set again
            // after it.
            paint.setAlpha(config.getPaintAlpha());
        }
    }

    @Override
    public void drawPreview(Canvas canvas, int width, int height, DoodleConfig config) {
        // Pins both material size bounds to a third of the preview height and the opacity to 100,
        // so the sample ignores the panel's size and opacity settings.
        DoodleConfig thin = new DoodleConfig().setColor(config.getColor(), config.isCustomColor())
                .setOpacity(100).setMinMaterialSize(height / 3).setMaxMaterialSize(height / 3);
        super.drawPreview(canvas, width, height, thin);
    }
}
