/*
 * Redraws a photo as one of several patterns into a new bitmap of the same size, and only reads
 * the source. Mosaic and dots work cell by cell: averageCell averages each tile-sized square and
 * fillCell paints it. The line patterns test every pixel with onLine and darken the pixels that
 * lie on a line.
 */
package app.file;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Brush pictures made from the photo for the brush painter. createPattern keeps the photo's size
 * so the result lies on the photo as it is; each pattern works in square cells of tileSize
 * photo pixels.
 */
public final class BrushFactory {
    public static final int PATTERN_MOSAIC = 0;
    public static final int PATTERN_DOTS = 1;
    public static final int PATTERN_HORIZONTAL = 2;
    public static final int PATTERN_VERTICAL = 3;
    public static final int PATTERN_DIAGONAL = 4;
    public static final int PATTERN_CROSSHATCH = 5;

    private BrushFactory() {
    }

    /**
     * The photo redrawn with a pattern: mosaic (each cell its average colour), dots (a round dot
     * of the cell colour on dark), or lines across, down, diagonal or both ways (crosshatch)
     * darkening the photo along the cell edges.
     */
    public static Bitmap createPattern(Bitmap source, int patternType, int tileSize) {
        // Sizes of 0 or less become 1; with tile 1 a mosaic gives back the photo's own colours.
        int tile = Math.max(1, tileSize);
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] out = new int[pixels.length];
        // Cells start at multiples of tile; the last row and column of cells may be cut short by
        // the image edge.
        if (patternType == PATTERN_MOSAIC || patternType == PATTERN_DOTS) {
            for (int cy = 0; cy < height; cy += tile) {
                for (int cx = 0; cx < width; cx += tile) {
                    int average = averageCell(pixels, width, height, cx, cy, tile);
                    fillCell(out, width, height, cx, cy, tile, average, patternType == PATTERN_DOTS);
                }
            }
        } else {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int c = pixels[y * width + x];
                    // Pixels on a line keep 55% of their colour, and all other pixels are copied
                    // unchanged.
                    out[y * width + x] = onLine(patternType, x, y, tile) ? darken(c, 0.55f) : c;
                }
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    private static boolean onLine(int patternType, int x, int y, int tile) {
        // Lines repeat every two tiles and are tile/2 + 1 pixels thick: tile 8 gives period 16,
        // with pixels 0..4 of each period on a line.
        int period = tile * 2;
        switch (patternType) {
            case PATTERN_HORIZONTAL:
                return y % period < tile / 2 + 1;
            case PATTERN_VERTICAL:
                return x % period < tile / 2 + 1;
            case PATTERN_DIAGONAL:
                return (x + y) % period < tile / 2 + 1;
            // Any type not named above, crosshatch included, draws both diagonals.
            default:
                // Java's % keeps the sign of x - y, so adding height(period) keeps the value
                // non-negative as long as y - x stays below period * 100000.
                return (x + y) % period < tile / 2 + 1 || (x - y + height(period)) % period < tile / 2 + 1;
        }
    }

    /** A large multiple of the period, so x - y + it stays positive for any picture. */
    private static int height(int period) {
        return period * 100000;
    }

    private static int averageCell(int[] pixels, int width, int height, int cx, int cy, int tile) {
        // The sums are long so that large cells cannot overflow.
        long a = 0, r = 0, g = 0, b = 0;
        int count = 0;
        // The Math.min bounds clip partial edge cells; count is at least 1 because cx and cy
        // always lie inside the image.
        for (int y = cy; y < Math.min(height, cy + tile); y++) {
            for (int x = cx; x < Math.min(width, cx + tile); x++) {
                int c = pixels[y * width + x];
                a += Color.alpha(c);
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                count++;
            }
        }
        return Color.argb((int) (a / count), (int) (r / count), (int) (g / count), (int) (b / count));
    }

    private static void fillCell(int[] out, int width, int height, int cx, int cy, int tile, int color, boolean dot) {
        float center = tile / 2f;
        float radius = tile / 2f;
        // Outside the dot the cell shows its own average at 25% brightness.
        int background = darken(color, 0.25f);
        for (int y = cy; y < Math.min(height, cy + tile); y++) {
            for (int x = cx; x < Math.min(width, cx + tile); x++) {
                if (dot) {
                    // The dot touches the sides of the cell; distances are measured from pixel
                    // centres, hence the 0.5.
                    float dx = x - cx + 0.5f - center;
                    float dy = y - cy + 0.5f - center;
                    out[y * width + x] = dx * dx + dy * dy <= radius * radius ? color : background;
                } else {
                    out[y * width + x] = color;
                }
            }
        }
    }

    private static int darken(int c, float factor) {
        // Alpha is kept and each channel is scaled and rounded, so a factor of 0.55 turns 200 into
        // 110.
        return Color.argb(Color.alpha(c), Math.round(Color.red(c) * factor), Math.round(Color.green(c) * factor),
                Math.round(Color.blue(c) * factor));
    }
}
