/*
 * Builds the preset text looks for the font panel and makes sure each one has a preview picture on
 * disk. getTextConfigs passes every look to add. add pairs a TextConfig with a PNG path under the
 * app cache and calls writePreview only when that file is missing. writePreview draws the sample
 * onto a small grey tile and saves it. The returned list keeps the order of the add calls.
 */
package com.prisario.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prisario.photoeditor.entity.TextConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import gradient.GradientConfig;

/**
 * The ready-made text looks of the font panel. Each preview is the look drawn by a text sticker
 * and cached as a PNG, so the picture always matches what a tap gives.
 */
public abstract class TextStickerHelper {
    /**
     * Built with the same arguments as solid(0); used where a look has no border, no shadow, or
     * neither.
     */
    private static final GradientConfig NONE = new GradientConfig(0, 0);

    /** Builds the looks and their preview pictures; reads and writes files, so call off the UI thread. */
    public static List<TextConfig> getTextConfigs(Context context) {
        // All previews share this folder in the cache directory. writePreview creates it on the
        // first write, and if the system clears the cache, the next call draws the previews again.
        File dir = new File(context.getCacheDir(), "text_config");
        List<TextConfig> configs = new ArrayList<>();
        // The arguments after the name are the font family, the style value, the fill, the border
        // and its width value, then the shadow and its value.
        add(context, dir, configs, "white_black", "sans-serif", 0, solid(Color.WHITE), solid(Color.BLACK), 30, NONE, 0);
        add(context, dir, configs, "yellow_black", "sans-serif-condensed", 0, solid(0xFFFFD600), solid(Color.BLACK), 40, NONE, 0);
        add(context, dir, configs, "black_white", "serif", 0, solid(Color.BLACK), solid(Color.WHITE), 40, NONE, 0);
        add(context, dir, configs, "sunset", "casual", 0, gradient(0xFFFF5252, 0xFFFFC107), NONE, 0, NONE, 0);
        add(context, dir, configs, "shadow", "sans-serif", 3, solid(Color.WHITE), NONE, 0, solid(Color.BLACK), 60);
        add(context, dir, configs, "pink_white", "cursive", 0, solid(0xFFFF4081), solid(Color.WHITE), 30, NONE, 0);
        add(context, dir, configs, "ocean", "sans-serif-medium", 0, gradient(0xFF00B0FF, 0xFF651FFF), solid(Color.WHITE), 25, NONE, 0);
        add(context, dir, configs, "outline", "monospace", 1, solid(Color.WHITE), NONE, 0, solid(0xFF000000), 30);
        return configs;
    }

    /**
     * Wraps one colour with 0 as the first constructor argument, the form every single-colour look
     * here uses; gradient passes 1 instead.
     */
    private static GradientConfig solid(int color) {
        return new GradientConfig(0, color);
    }

    /**
     * Puts the start colour in the constructor and the end colour in the second colour slot; every
     * gradient look here uses orientation 6.
     */
    private static GradientConfig gradient(int start, int end) {
        GradientConfig config = new GradientConfig(1, start);
        config.setColor1(end);
        config.setOrientation(6);
        return config;
    }

    private static void add(Context context, File dir, List<TextConfig> configs, String name, String font, int style,
                            GradientConfig fill, GradientConfig border, int borderValue, GradientConfig shadow, int shadowValue) {
        // The file name comes from the look's name, so each name must be unique or two looks would
        // share one preview.
        File preview = new File(dir, name + ".png");
        TextConfig config = new TextConfig(preview.getAbsolutePath(), font, style, fill, border, borderValue, shadow, shadowValue);
        // An existing file is kept as it is, so each preview is drawn once per cache lifetime. A
        // skipped or failed write leaves no file, so the next call tries again.
        if (!preview.exists()) {
            writePreview(context, config, preview);
        }
        configs.add(config);
    }

    private static void writePreview(Context context, TextConfig config, File file) {
        // Samples the look on the text "Aa" through a real sticker item, so the tile shows the
        // same drawing the look produces.
        StickerItem2 sample = new StickerItem2(context, "Aa");
        sample.setTextConfig(config);
        Bitmap text = sample.getBitmap();
        // Without a sticker bitmap no file is written, and add retries on its next call.
        if (text == null) {
            return;
        }
        // The tile is a fixed 120x80 on a grey ground, and the text is fitted into 110x70, which
        // leaves at least 5 px on every side.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFF606060);
        // Fit-inside scale: for a 220x100 sticker, min(0.5, 0.7) = 0.5 gives 110x50, centred at
        // (5, 15)-(115, 65).
        float scale = Math.min(110f / text.getWidth(), 70f / text.getHeight());
        float w = text.getWidth() * scale;
        float h = text.getHeight() * scale;
        canvas.drawBitmap(text, new Rect(0, 0, text.getWidth(), text.getHeight()),
                new RectF((120 - w) / 2f, (80 - h) / 2f, (120 + w) / 2f, (80 + h) / 2f), null);
        File parent = file.getParentFile();
        // Returns without writing if the folder is missing and cannot be created.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
