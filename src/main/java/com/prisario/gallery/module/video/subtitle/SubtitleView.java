/*
 * Text view that shows one subtitle line at a time. setSubtitle binds a LyricTimeline and clears
 * the text, and each setPosition call then asks the timeline for the line at that time, changing
 * the text only when a different line object comes back. The playing flag is only stored for
 * callers. The styling setters adjust colours and the shadow layer, and onDraw paints an optional
 * outline by drawing the text twice, outline first and fill on top.
 */
package com.prisario.gallery.module.video.subtitle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.prisario.gallery.entity.ImageEntity;

import lyric.LyricLine;
import lyric.LyricTimeline;

/**
 * Shows the subtitle line of the current playback position, with the configured colours,
 * shadow and outline. The text is looked up in the bound LyricTimeline on every position
 * update.
 */
public class SubtitleView extends AppCompatTextView {
    private ImageEntity entity;
    private LyricTimeline timeline;
    private LyricLine currentLine;
    private boolean playing;
    private int strokeColor;
    private float strokeWidth;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** Binds the timeline of entity's subtitle; null clears the text. */
    public void setSubtitle(ImageEntity entity, LyricTimeline timeline) {
        this.entity = entity;
        this.timeline = timeline;
        // Clearing currentLine makes the next setPosition set the text even when it finds the same
        // line object as before the rebind.
        this.currentLine = null;
        setText(null);
    }

    public ImageEntity getEntity() {
        return entity;
    }

    public LyricTimeline getTimeline() {
        return timeline;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Shows the line at position ms, or nothing between lines. */
    public void setPosition(int position) {
        LyricLine line = timeline == null ? null : timeline.findLine(position);
        // Lines are compared by reference, and setText runs only when the line changes, so
        // frequent position updates within one line cost no text update.
        if (line != currentLine) {
            currentLine = line;
            setText(line == null ? null : line.getText());
        }
    }

    public void setColors(int textColor, int backgroundColor) {
        setTextColor(textColor);
        setBackgroundColor(backgroundColor);
    }

    public void setShadow(int color, float radius) {
        // Only the colour and radius change. The current offset is read back, so setShadow and
        // setShadowOffset can be called in any order without undoing each other.
        setShadowLayer(radius, getShadowDx(), getShadowDy(), color);
    }

    public void setShadowOffset(float dx, float dy) {
        setShadowLayer(getShadowRadius(), dx, dy, getShadowColor());
    }

    /** Outline around the letters; a width of 0 draws none. */
    public void setStroke(int color, float width) {
        this.strokeColor = color;
        this.strokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no stroke width or no text, the outline pass is skipped and only the normal draw at
        // the end runs.
        if (strokeWidth > 0 && getText().length() > 0) {
            // The outline is drawn first, under the filled text, with the shadow switched off.
            Paint paint = getPaint();
            // The text colour and shadow are saved because the outline pass replaces them on the
            // shared paint, and they must be put back before the fill pass.
            int textColor = getCurrentTextColor();
            float radius = getShadowRadius();
            float dx = getShadowDx();
            float dy = getShadowDy();
            int shadowColor = getShadowColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.clearShadowLayer();
            // The text view draws with its current text colour, so the outline colour is set
            // through setTextColor rather than on the paint.
            setTextColor(strokeColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColor);
            // Style, colour and shadow are back to their fill values, so the call below draws the
            // normal text over the outline.
            paint.setShadowLayer(radius, dx, dy, shadowColor);
        }
        super.onDraw(canvas);
    }
}
