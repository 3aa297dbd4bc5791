/*
 * Returns a new list on each call, in a fixed order: four BrushItem styles followed by a
 * ColorBrush. Callers that start from index 0 get the plain pen.
 */
package doodle;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import brush.BrushItem;
import brush.ColorBrush;

/**
 * The brushes of the doodle panels, first the plain pen (the initial brush), then marker,
 * dashed and glow pens, then the material brush.
 */
public class BrushProvider {

    public static List<BrushItem> getBrushes(Context context) {
        List<BrushItem> brushes = new ArrayList<>();
        brushes.add(new BrushItem(context, BrushItem.STYLE_PEN));
        brushes.add(new BrushItem(context, BrushItem.STYLE_MARKER));
        brushes.add(new BrushItem(context, BrushItem.STYLE_DASH));
        brushes.add(new BrushItem(context, BrushItem.STYLE_GLOW));
        brushes.add(new ColorBrush(context));
        return brushes;
    }
}
