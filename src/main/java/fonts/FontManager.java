package fonts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.prisario.photoeditor.entity.FontEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.download.ServerUrls;
import app.prefs.PreferenceStore;
import common.AppContext;

/**
 * The fonts the text sticker offers: the system families, then every font downloaded into
 * ServerUrls.fontUrl (one folder per font). The user's order is kept in preferences.
 */
public class FontManager {
    private static final String[] LOCAL_FAMILIES = {
            "sans-serif", "serif", "monospace", "sans-serif-condensed",
            "sans-serif-light", "sans-serif-medium", "casual", "cursive"
    };
    private static FontManager instance;

    private final PreferenceStore sortStore = new PreferenceStore("font_sort");

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /** All fonts in the saved order; new fonts come after the sorted ones. Reads files: call off the UI thread. */
    public synchronized List<FontEntity> getFonts() {
        List<FontEntity> fonts = new ArrayList<>();
        Context context = AppContext.getInstance().getContext();
        File previewDir = context == null ? null : new File(context.getCacheDir(), "font_preview");
        for (int i = 0; i < LOCAL_FAMILIES.length; i++) {
            String name = LOCAL_FAMILIES[i];
            String thumb = previewDir == null ? null : createPreview(previewDir, name);
            fonts.add(new FontEntity(name, FontEntity.LANGUAGE_LOCAL, thumb, null, null, sortStore.getInt(name, i)));
        }
        File[] dirs = new File(ServerUrls.fontUrl).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (!dir.isDirectory()) {
                    continue;
                }
                FontEntity font = new FontEntity(dir.getName(), "Download", null, null, dir.getAbsolutePath(),
                        sortStore.getInt(dir.getName(), LOCAL_FAMILIES.length + fonts.size()));
                if (font.isDownloaded()) {
                    fonts.add(font);
                }
            }
        }
        Collections.sort(fonts, new Comparator<FontEntity>() {
            @Override
            public int compare(FontEntity a, FontEntity b) {
                return Integer.compare(a.getSort(), b.getSort());
            }
        });
        return fonts;
    }

    /** The font with this name, or null. */
    public FontEntity findFont(String name) {
        for (FontEntity font : getFonts()) {
            if (font.getName().equals(name)) {
                return font;
            }
        }
        return null;
    }

    /** Keeps each font's sort value as the user's order. */
    public synchronized void saveFonts(List fonts) {
        for (Object o : fonts) {
            FontEntity font = (FontEntity) o;
            sortStore.putInt(font.getName(), font.getSort());
        }
    }

    /** Draws "Abc" in the family into a small PNG once, and returns its path. */
    private String createPreview(File dir, String family) {
        File file = new File(dir, family + ".png");
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(44);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(new FontEntity(family, FontEntity.LANGUAGE_LOCAL, null, null, null, 0).createTypeface());
        canvas.drawText("Abc", 80, 56, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
