/*
 * Reads the built-in collage layouts from one JSON asset the first time they are asked for and
 * keeps them for the life of the process. getTemplates and getDefaultTemplate filter that cached
 * list by photo count. The file's shape is described by the nested TemplateFile and TemplateData
 * classes, which Gson fills; load turns each entry into a Template with RectF cells. Callers reach
 * it only through the lazily created instance from get().
 */
package com.prisario.photoeditor.view.collage.template;

import android.content.Context;
import android.graphics.RectF;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import common.AppContext;

/**
 * The built-in collage layouts, read once from the app's assets (collage/templates.json, made by
 * tools/collage_templates.py) and grouped by photo count.
 */
public class TemplateHelper {
    private static final String TEMPLATE_FILE = "collage/templates.json";
    /**
     * The shared instance is created on the first get() call. get() is synchronized, so parallel
     * first calls still produce only one instance.
     */
    private static TemplateHelper instance;

    private List<Template> templates;

    private TemplateHelper() {
    }

    public static synchronized TemplateHelper get() {
        if (instance == null) {
            instance = new TemplateHelper();
        }
        return instance;
    }

    /**
     * The layouts for count photos, in list order; empty when there are none for that count.
     */
    public List<Template> getTemplates(int count) {
        // Each call builds a new list by scanning every template, so callers may change the result
        // freely. An unknown count, such as 0, gives an empty list.
        List<Template> result = new ArrayList<>();
        for (Template template : getAll()) {
            if (template.getPhotoCount() == count) {
                result.add(template);
            }
        }
        return result;
    }

    /**
     * The first layout for count photos, or null when there is none.
     */
    public Template getDefaultTemplate(int count) {
        List<Template> list = getTemplates(count);
        // The default is the first match in file order. For example, if the file lists layouts a,
        // b and c for 3 photos, a is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * getAll is synchronized, so the asset is parsed at most once even when called from several
     * threads. load never returns null, even on failure, so a failed or empty read is cached and
     * is not retried later.
     */
    private synchronized List<Template> getAll() {
        if (templates == null) {
            templates = load(AppContext.getInstance().getContext());
        }
        return templates;
    }

    private static List<Template> load(Context context) {
        List<Template> list = new ArrayList<>();
        try (Reader reader = new InputStreamReader(context.getAssets().open(TEMPLATE_FILE), StandardCharsets.UTF_8)) {
            // Gson fills TemplateFile directly from the UTF-8 stream. A null result or a missing
            // "templates" key leaves the list empty.
            TemplateFile file = new Gson().fromJson(reader, TemplateFile.class);
            if (file != null && file.templates != null) {
                for (TemplateData data : file.templates) {
                    List<RectF> cells = new ArrayList<>();
                    // Each cell is four numbers read in the order left, top, right, bottom. An
                    // entry with fewer than four numbers, or with no cells key, throws, and the
                    // catch below ends the read at that entry.
                    for (float[] c : data.cells) {
                        cells.add(new RectF(c[0], c[1], c[2], c[3]));
                    }
                    list.add(new Template(data.id, data.count, cells, data.thumb, data.shape));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cached list is read-only. getTemplates copies out of it, so callers never hold the
        // shared list.
        return Collections.unmodifiableList(list);
    }

    private static class TemplateFile {
        @SerializedName("templates")
        List<TemplateData> templates;
    }

    /**
     * The field names must match the JSON keys exactly, because only TemplateFile carries a
     * SerializedName annotation.
     */
    private static class TemplateData {
        String id;
        int count;
        String thumb;
        String shape;
        List<float[]> cells;
    }
}
