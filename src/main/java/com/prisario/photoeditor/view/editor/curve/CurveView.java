/*
 * Stores control points for each channel in unit space, sorted by x. Both drawing and reporting go
 * through sample, which fits monotone cubic Hermite tangents and evaluates the curve at 256 evenly
 * spaced inputs. A touch maps the finger into unit space and either picks up the nearest point
 * within touchRadius or inserts a new point in x order. move then clamps that point and reports
 * all four channels. Only the channel selected with setChannel is drawn and edited, but every
 * change reports all channels.
 */
package com.prisario.photoeditor.view.editor.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import curve.CurveChannel;

/**
 * Tone curve editor. Each channel (RGB, R, G, B) has control points in 0..1 input/output space,
 * first (0,0) and last (1,1) by default; a smooth monotone curve runs through them. Touching near
 * a point drags it (the end points only up and down), touching elsewhere adds a point there.
 * After every change the listener gets the four curves sampled at 256 input levels.
 */
public class CurveView extends View {

    public interface OnCurveChangeListener {
        void onCurveChanged(float[] red, float[] green, float[] blue, float[] rgb);
    }

    private static final int LEVELS = 256;

    /**
     * Each channel has its own list, always sorted by x. The end points sit at index 0 and at the
     * last index, and these cannot be removed.
     */
    private final Map<CurveChannel, List<PointF>> points = new EnumMap<>(CurveChannel.class);
    private CurveChannel channel = CurveChannel.RGB;
    private OnCurveChangeListener listener;
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * How close, in pixels, a touch must be to grab a point. A quarter of it is also the radius of
     * the drawn point dots.
     */
    private final float touchRadius;
    /**
     * Holds a point inside the current channel's list, not a copy of it, so changing its fields
     * edits the curve directly.
     */
    private PointF dragging;

    public CurveView(Context context) {
        this(context, null);
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0x55FFFFFF);
        gridPaint.setStrokeWidth(density);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(2 * density);
        pointPaint.setColor(0xFFFFFFFF);
        for (CurveChannel c : CurveChannel.values()) {
            // Each channel gets its own new list, so editing one channel never changes another.
            points.put(c, identity());
        }
    }

    private static List<PointF> identity() {
        List<PointF> list = new ArrayList<>();
        list.add(new PointF(0f, 0f));
        list.add(new PointF(1f, 1f));
        return list;
    }

    public void setOnCurveChangeListener(OnCurveChangeListener listener) {
        this.listener = listener;
    }

    /** Shows and edits the curve of another channel. */
    public void setChannel(CurveChannel channel) {
        this.channel = channel;
        dragging = null;
        invalidate();
    }

    /** Puts every channel back to the straight line and reports it. */
    public void reset() {
        for (CurveChannel c : CurveChannel.values()) {
            points.put(c, identity());
        }
        dragging = null;
        invalidate();
        notifyChanged();
    }

    /** True while every channel is the straight line (leaves the picture as it is). */
    public boolean isDefault() {
        for (List<PointF> list : points.values()) {
            for (PointF p : list) {
                // A point counts as changed when it lies more than 0.001 off the diagonal, so a
                // point added on the diagonal still leaves the view at default.
                if (Math.abs(p.x - p.y) > 0.001f) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The curve of a channel at 256 input levels, each 0..1. */
    private float[] sample(List<PointF> pts) {
        int n = pts.size();
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            xs[i] = pts.get(i).x;
            ys[i] = pts.get(i).y;
        }
        // Monotone cubic (Fritsch-Carlson) tangents keep the curve from overshooting.
        float[] m = new float[n];
        // At least one slope entry, so d[0] can be read. Every list built here has at least two
        // points.
        float[] d = new float[Math.max(1, n - 1)];
        for (int i = 0; i < n - 1; i++) {
            // The x gap is floored at 1e-4 so two points with the same x do not divide by zero.
            float dx = Math.max(1e-4f, xs[i + 1] - xs[i]);
            d[i] = (ys[i + 1] - ys[i]) / dx;
        }
        // End tangents copy the slope of the segment next to them. Inner tangents average the two
        // neighbouring slopes, or are zero where the slope changes sign, which keeps peaks and
        // valleys flat.
        m[0] = d[0];
        m[n - 1] = d[n - 2];
        for (int i = 1; i < n - 1; i++) {
            m[i] = d[i - 1] * d[i] <= 0 ? 0 : (d[i - 1] + d[i]) / 2f;
        }
        for (int i = 0; i < n - 1; i++) {
            // A flat segment gets zero tangents at both ends, so the curve cannot bulge between
            // two equal outputs.
            if (d[i] == 0) {
                m[i] = 0;
                m[i + 1] = 0;
            } else {
                float a = m[i] / d[i];
                float b = m[i + 1] / d[i];
                float s = a * a + b * b;
                // Tangents are scaled down until a² + b² is at most 9. For example, a = b = 3
                // gives s = 18 and t ≈ 0.707, so both tangents become about 2.12 times d.
                if (s > 9f) {
                    float t = 3f / (float) Math.sqrt(s);
                    m[i] = t * a * d[i];
                    m[i + 1] = t * b * d[i];
                }
            }
        }
        float[] out = new float[LEVELS];
        int seg = 0;
        for (int level = 0; level < LEVELS; level++) {
            // Input levels are spread evenly from 0 to 1. For example, level 255 is x = 1.
            float x = level / (float) (LEVELS - 1);
            // Because inputs rise, the segment index only moves forward. It stops at n - 2 so that
            // seg + 1 is always a valid point.
            while (seg < n - 2 && x > xs[seg + 1]) {
                seg++;
            }
            float h = Math.max(1e-4f, xs[seg + 1] - xs[seg]);
            float t = Math.max(0f, Math.min(1f, (x - xs[seg]) / h));
            float t2 = t * t;
            float t3 = t2 * t;
            // This is cubic Hermite interpolation over the segment. For the straight line (0,0) to
            // (1,1), d = 1 and both tangents are 1, so y = x at every level.
            float y = (2 * t3 - 3 * t2 + 1) * ys[seg] + (t3 - 2 * t2 + t) * h * m[seg]
                    + (-2 * t3 + 3 * t2) * ys[seg + 1] + (t3 - t2) * h * m[seg + 1];
            // Outputs are clamped to 0..1 in case of any small overshoot.
            out[level] = Math.max(0f, Math.min(1f, y));
        }
        return out;
    }

    private void notifyChanged() {
        if (listener != null) {
            // The listener gets the channels in the order R, G, B, RGB, matching its parameter
            // order.
            listener.onCurveChanged(sample(points.get(CurveChannel.R)), sample(points.get(CurveChannel.G)),
                    sample(points.get(CurveChannel.B)), sample(points.get(CurveChannel.RGB)));
        }
    }

    private int channelColor() {
        switch (channel) {
            case R:
                return 0xFFFF5252;
            case G:
                return 0xFF69F0AE;
            case B:
                return 0xFF448AFF;
            default:
                return 0xFFFFFFFF;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // A 4x4 grid, plus the diagonal that the curve follows when unchanged.
        for (int i = 0; i <= 4; i++) {
            canvas.drawLine(w * i / 4f, 0, w * i / 4f, h, gridPaint);
            canvas.drawLine(0, h * i / 4f, w, h * i / 4f, gridPaint);
        }
        canvas.drawLine(0, h, w, 0, gridPaint);
        float[] curve = sample(points.get(channel));
        Path path = new Path();
        for (int i = 0; i < curve.length; i++) {
            float x = w * i / (curve.length - 1f);
            // Output 1 is drawn at the top of the view, so y is flipped.
            float y = h * (1f - curve[i]);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        curvePaint.setColor(channelColor());
        canvas.drawPath(path, curvePaint);
        float r = touchRadius / 4f;
        for (PointF p : points.get(channel)) {
            canvas.drawCircle(p.x * w, (1f - p.y) * h, r, pointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // The touch is converted to unit space, with y flipped and clamped, so dragging outside
        // the view pins the point to an edge.
        float x = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        float y = Math.max(0f, Math.min(1f, 1f - event.getY() / getHeight()));
        List<PointF> list = points.get(channel);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The hit test uses screen pixels, so touchRadius is the same size whatever the
                // view's aspect ratio.
                dragging = nearest(list, event.getX(), event.getY());
                if (dragging == null) {
                    dragging = new PointF(x, y);
                    // A new point goes before the first inner point with a larger x, never before
                    // the first point or after the last. For points at x 0, 0.5 and 1, a touch at
                    // 0.7 inserts at index 2.
                    int index = 1;
                    while (index < list.size() - 1 && list.get(index).x < x) {
                        index++;
                    }
                    list.add(index, dragging);
                }
                // move is also called for a point that was just added, so it is clamped and
                // reported straight away.
                move(list, x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    move(list, x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = null;
                return true;
            default:
                return true;
        }
    }

    private PointF nearest(List<PointF> list, float px, float py) {
        PointF best = null;
        // Starting from touchRadius means only points closer than it can be picked. If several are
        // close, the nearest one wins.
        float bestDistance = touchRadius;
        for (PointF p : list) {
            float dx = p.x * getWidth() - px;
            float dy = (1f - p.y) * getHeight() - py;
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = p;
            }
        }
        return best;
    }

    /** Moves the dragged point; end points keep their x, inner points stay between neighbours. */
    private void move(List<PointF> list, float x, float y) {
        int index = list.indexOf(dragging);
        if (index > 0 && index < list.size() - 1) {
            // Inner points keep at least 0.01 from their neighbours in x, which keeps the list
            // sorted and the segments non-empty. The end points keep their x and change only in y.
            float min = list.get(index - 1).x + 0.01f;
            float max = list.get(index + 1).x - 0.01f;
            dragging.x = Math.max(min, Math.min(max, x));
        }
        dragging.y = y;
        invalidate();
        notifyChanged();
    }
}
