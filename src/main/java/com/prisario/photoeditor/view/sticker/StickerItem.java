/*
 * Picture sticker built on StickerElement, which supplies the matrix, alpha, rotation and flip.
 * Its bitmaps form a pipeline: source is rendered through the filter and then the colour filter
 * into filtered. The erase strokes are then cleared out of a copy of filtered to give display,
 * which drawContent paints with a colour matrix and an optional blend mode. Edits call saveState
 * before changing anything, and undo and redo swap the live State with the top of the other stack.
 * Replacing the picture drops the strokes and both stacks.
 */
package com.prisario.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.sticker.StickerElement;
import filter.Filter;
import filter.FilterGroup;
import render.FilterRenderer;

/**
 * A picture sticker: a bitmap with an optional filter and colour filter, a random hue,
 * brightness/contrast/saturation, a blend mode, erased strokes, and an undo/redo history of its
 * placement and edits.
 */
public class StickerItem extends StickerElement {
    private static final Random RANDOM = new Random();

    protected final Context context;
    private final int type;
    private String path;
    private Bitmap source;
    /**
     * The source after the filter and colour filter; the same object as source when neither is
     * set.
     */
    private Bitmap filtered;
    /**
     * The same object as filtered while there are no strokes, so it is never drawn into then; with
     * strokes it is a private copy.
     */
    private Bitmap display;
    private Filter filter;
    /**
     * Stored by setFilter and returned by getIntensity; renderFilter is where an intensity is
     * pushed into a filter.
     */
    private int intensity = 100;
    private Filter colorFilter;
    private int colorAlpha;
    /**
     * Degrees turned about each colour axis in buildColorMatrix; 0 means no turn.
     */
    private float hue;
    private int brightness;
    private int contrast;
    private int saturation;
    private PorterDuff.Mode blendMode;
    /**
     * Rotation captured by onSelected; the zero point of the rotation dial.
     */
    private float baseRotation;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Drawn in list order by rebuildDisplay; the Stroke objects are shared, not copied, between
     * this list and saved States.
     */
    private List<Stroke> strokes = new ArrayList<>();
    /**
     * The stroke between beginErase and endErase; null outside a drag, which makes continueErase
     * do nothing.
     */
    private Stroke currentStroke;
    /**
     * Both stacks keep their newest entry last.
     */
    private final List<State> undoStack = new ArrayList<>();
    private final List<State> redoStack = new ArrayList<>();

    /**
     * @param type where the sticker came from: 0 a photo, 1 a decoration from the sticker lists
     */
    public StickerItem(Context context, Bitmap bitmap, String path, int type) {
        this.context = context;
        this.path = path;
        this.type = type;
        setBitmap(bitmap);
    }

    /** One erase stroke in the sticker's own coordinates. */
    private static class Stroke {
        final Path path = new Path();
        final float width;

        Stroke(float width) {
            this.width = width;
        }
    }

    /** What undo and redo bring back. */
    private static class State {
        final Matrix matrix;
        final int alpha;
        final float hue;
        final int brightness;
        final int contrast;
        final int saturation;
        final PorterDuff.Mode blendMode;
        final List<Stroke> strokes;

        State(StickerItem item) {
            // The matrix is copied because the sticker's matrix is changed in place by later
            // moves; the stroke list is copied, but its Stroke objects are shared.
            matrix = new Matrix(item.matrix);
            alpha = item.getAlpha();
            hue = item.hue;
            brightness = item.brightness;
            contrast = item.contrast;
            saturation = item.saturation;
            blendMode = item.blendMode;
            strokes = new ArrayList<>(item.strokes);
        }
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Replaces the picture, keeping filters and placement; the matrix is rescaled so the sticker
     * keeps its on-screen width. Erase strokes belong to the old picture and are dropped.
     */
    public void setBitmap(Bitmap bitmap) {
        // Keeps the on-screen width; e.g. a 400-wide picture replaced by an 800-wide one gives
        // ratio 0.5, so the new bitmap at half scale covers the same 400 units. Skipped on the
        // first call from the constructor, when source is still null.
        if (source != null && bitmap != null && source.getWidth() > 0) {
            float ratio = (float) source.getWidth() / bitmap.getWidth();
            matrix.preScale(ratio, ratio);
        }
        source = bitmap;
        strokes = new ArrayList<>();
        // Both stacks are cleared because their saved matrices and strokes were made for the old
        // picture's size.
        undoStack.clear();
        redoStack.clear();
        // The filter and colour filter are rendered here on the calling thread.
        rebuildFiltered();
    }

    /**
     * Replaces the picture keeping the scale and the on-screen centre, for content that changes
     * size as it is edited (text).
     */
    protected void setContent(Bitmap bitmap) {
        if (source != null && bitmap != null) {
            // Shifts by half the size change so the centre stays put; e.g. text growing from 200
            // to 260 wide moves the origin 30 units left.
            matrix.preTranslate((source.getWidth() - bitmap.getWidth()) / 2f, (source.getHeight() - bitmap.getHeight()) / 2f);
        }
        source = bitmap;
        strokes = new ArrayList<>();
        undoStack.clear();
        redoStack.clear();
        rebuildFiltered();
    }

    public Bitmap getBitmap() {
        // The picture as drawn, with filters and erasing applied, not the source.
        return display;
    }

    @Override
    public int getWidth() {
        // Measured from source, not from display.
        return source == null ? 0 : source.getWidth();
    }

    @Override
    public int getHeight() {
        return source == null ? 0 : source.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (display == null) {
            return;
        }
        paint.setAlpha(getAlpha());
        // A new colour filter on each draw, so values from the plain setters show on the next
        // frame; with no adjustment the paint's filter is cleared.
        paint.setColorFilter(hasColorAdjustment() ? new ColorMatrixColorFilter(buildColorMatrix()) : null);
        paint.setXfermode(blendMode == null ? null : new PorterDuffXfermode(blendMode));
        canvas.drawBitmap(display, 0, 0, paint);
    }

    private boolean hasColorAdjustment() {
        return hue != 0 || brightness != 0 || contrast != 0 || saturation != 0;
    }

    /** Hue turn, then saturation, contrast and brightness (each -100..100, 0 unchanged). */
    private ColorMatrix buildColorMatrix() {
        ColorMatrix cm = new ColorMatrix();
        // Turns the colours by hue degrees about the red, green and blue axes in turn.
        if (hue != 0) {
            for (int axis = 0; axis < 3; axis++) {
                ColorMatrix r = new ColorMatrix();
                r.setRotate(axis, hue);
                cm.postConcat(r);
            }
        }
        ColorMatrix sat = new ColorMatrix();
        // Saturation -100 gives 0 (greyscale), 0 gives 1 (unchanged) and 100 gives 2.
        sat.setSaturation(1f + saturation / 100f);
        cm.postConcat(sat);
        float c = 1f + contrast / 100f;
        // Scales each channel around 128 and adds brightness as a shift of up to ±128; e.g.
        // contrast 50 and brightness 0 give c = 1.5 and t = -64, so 128 stays 128 and 200 becomes
        // 236.
        float t = 128f * (1f - c) + brightness * 1.28f;
        cm.postConcat(new ColorMatrix(new float[]{
                c, 0, 0, 0, t,
                0, c, 0, 0, t,
                0, 0, c, 0, t,
                0, 0, 0, 1, 0}));
        return cm;
    }

    public int getBrightness() {
        return brightness;
    }

    /**
     * These plain setters neither record an undo step nor rebuild bitmaps; drawContent uses the
     * value on the next draw, and saveState must run first for the change to be undoable.
     */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    /** How the sticker mixes with what is under it; null draws it normally. */
    public PorterDuff.Mode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(PorterDuff.Mode blendMode) {
        this.blendMode = blendMode;
    }

    public Filter getFilter() {
        return filter;
    }

    /** The filter when it is a group of adjustments, else null. */
    public Filter getFilterGroup() {
        // Returns the same object as getFilter when that is a FilterGroup.
        return filter instanceof FilterGroup ? filter : null;
    }

    public int getIntensity() {
        return intensity;
    }

    public Filter getColorFilter() {
        return colorFilter;
    }

    public int getColorAlpha() {
        return colorAlpha;
    }

    /** Renders the picture through a filter at the given intensity (0..100). Call off the UI thread. */
    public Bitmap renderFilter(Filter filter, int intensity) {
        // Sets the intensity on the filter object itself, so it stays set after this call.
        if (filter != null) {
            filter.setIntensity(intensity);
        }
        Bitmap b = source == null ? null : FilterRenderer.render(source, filter);
        // The colour filter is layered on top unless it is the very filter just rendered, which
        // would apply it twice.
        if (b != null && colorFilter != null && colorFilter != filter) {
            b = FilterRenderer.render(b, colorFilter);
        }
        // Nothing on the sticker changes here; setFilter is what keeps a rendered bitmap.
        return b;
    }

    /** Keeps a filter and the bitmap rendered with it (see renderFilter). */
    public void setFilter(Filter filter, int intensity, Bitmap rendered) {
        this.filter = filter;
        this.intensity = intensity;
        // Replaces filtered and rebuilds display with the current strokes.
        setFiltered(rendered);
    }

    /** Renders the picture through a colour filter on top of the normal filter. Call off the UI thread. */
    public Bitmap renderColorFilter(Filter colorFilter) {
        // Starts again from source with the normal filter, so the colour filter is never stacked
        // on an earlier colour filter.
        Bitmap b = source == null ? null : FilterRenderer.render(source, filter);
        return b == null ? null : FilterRenderer.render(b, colorFilter);
    }

    public void setColorFilter(Filter colorFilter, int colorAlpha, Bitmap rendered) {
        this.colorFilter = colorFilter;
        this.colorAlpha = colorAlpha;
        setFiltered(rendered);
    }

    private void rebuildFiltered() {
        if (source == null) {
            filtered = null;
            display = null;
            return;
        }
        // Skips rendering when no filter is set.
        Bitmap b = filter == null ? source : FilterRenderer.render(source, filter);
        if (colorFilter != null) {
            b = FilterRenderer.render(b, colorFilter);
        }
        setFiltered(b);
    }

    private void setFiltered(Bitmap bitmap) {
        filtered = bitmap;
        rebuildDisplay();
    }

    /** Applies the erase strokes to the filtered picture. */
    private void rebuildDisplay() {
        if (filtered == null) {
            display = null;
            return;
        }
        if (strokes.isEmpty()) {
            display = filtered;
            return;
        }
        // Copies before erasing, so filtered stays whole and every call redraws all strokes from
        // scratch.
        display = filtered.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(display);
        Paint erase = new Paint(Paint.ANTI_ALIAS_FLAG);
        erase.setStyle(Paint.Style.STROKE);
        erase.setStrokeCap(Paint.Cap.ROUND);
        erase.setStrokeJoin(Paint.Join.ROUND);
        // CLEAR makes each stroke fully transparent on the copy.
        erase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        for (Stroke s : strokes) {
            erase.setStrokeWidth(s.width);
            canvas.drawPath(s.path, erase);
        }
    }

    /** Starts erasing at a point in the sticker's own coordinates. */
    public void beginErase(float x, float y, float width) {
        // The state is saved before the stroke exists, so one undo removes the whole stroke.
        saveState();
        currentStroke = new Stroke(width);
        currentStroke.path.moveTo(x, y);
        // A tiny segment, so a tap with no movement still erases a round dot.
        currentStroke.path.lineTo(x + 0.1f, y);
        strokes = new ArrayList<>(strokes);
        strokes.add(currentStroke);
        rebuildDisplay();
    }

    public void continueErase(float x, float y) {
        if (currentStroke != null) {
            currentStroke.path.lineTo(x, y);
            // Each move rebuilds display from a new copy of filtered.
            rebuildDisplay();
        }
    }

    public void endErase() {
        currentStroke = null;
    }

    /** Remembers the rotation at selection, so the rotation dial turns relative to it. */
    public void onSelected() {
        baseRotation = getRotation();
    }

    /** Turns the sticker to the rotation it had when selected plus the dial's degrees. */
    public void setCursorValue(float degrees) {
        // Passes the difference to rotate; e.g. base 30°, dial 15° and current 40° turn by 5° to
        // reach 45°.
        rotate(baseRotation + degrees - getRotation());
    }

    /** Gives the sticker a random hue. */
    public void randomize() {
        saveState();
        // Gives 30 to 329 degrees, so the hue is always at least 30 degrees from no turn either
        // way.
        hue = 30 + RANDOM.nextInt(300);
    }

    @Override
    public void flip() {
        saveState();
        super.flip();
    }

    public void rotateLeft() {
        saveState();
        rotate(-90);
    }

    public void rotateRight() {
        saveState();
        rotate(90);
    }

    /** Records the current state before a change so it can be undone; clears the redo steps. */
    public void saveState() {
        // A new change makes the undone steps stale, so redo is cleared; the undo stack has no
        // size limit.
        undoStack.add(new State(this));
        redoStack.clear();
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        // The live state goes onto the redo stack before the saved one is put back, so redo can
        // return to it.
        redoStack.add(new State(this));
        restore(undoStack.remove(undoStack.size() - 1));
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        undoStack.add(new State(this));
        restore(redoStack.remove(redoStack.size() - 1));
    }

    private void restore(State state) {
        matrix.set(state.matrix);
        setAlpha(state.alpha);
        hue = state.hue;
        brightness = state.brightness;
        contrast = state.contrast;
        saturation = state.saturation;
        blendMode = state.blendMode;
        // Rebuilds display only when the stroke set differs, since that costs a bitmap copy;
        // strokes are compared by identity, and the other values are just assigned.
        if (strokes.size() != state.strokes.size() || !strokes.containsAll(state.strokes)) {
            strokes = new ArrayList<>(state.strokes);
            rebuildDisplay();
        }
    }
}
