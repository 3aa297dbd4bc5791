/*
 * Loads the freestyle arrangements from a JSON asset with Gson on first use and hands out the ones
 * that match a photo count. get() returns one shared instance. getTemplates and getDefaultTemplate
 * both go through getAll, which loads under the instance lock the first time and keeps the result,
 * so the asset is read at most once per process. Each JSON entry becomes a Template whose slots
 * are built from arrays of five numbers.
 */
package com.prisario.photoeditor.view.freestyle.template;

import android.content.Context;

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
 * The built-in freestyle arrangements, read once from the app's assets
 * (freestyle/templates.json) and picked by photo count.
 */
public class TemplateHelper {
    private static final String TEMPLATE_FILE = "freestyle/templates.json";
    /**
     * Created lazily by get(); the class-level lock there stops two threads from each creating an
     * instance.
     */
    private static TemplateHelper instance;

    /**
     * Null until the first getAll call. After that it is an unmodifiable list that is never
     * reloaded, even when it came back empty or partial after a failed load.
     */
    private List<Template> templates;

    private TemplateHelper() {
    }

    public static synchronized TemplateHelper get() {
        if (instance == null) {
            instance = new TemplateHelper();
        }
        return instance;
    }

    /** The arrangements for count photos, in file order; empty when there are none. */
    public List<Template> getTemplates(int count) {
        List<Template> result = new ArrayList<>();
        for (Template template : getAll()) {
            if (template.getPhotoCount() == count) {
                result.add(template);
            }
        }
        return result;
    }

    /** The first arrangement for count photos, or null when there is none. */
    public Template getDefaultTemplate(int count) {
        List<Template> list = getTemplates(count);
        return list.isEmpty() ? null : list.get(0);
    }

    private synchronized List<Template> getAll() {
        if (templates == null) {
            templates = load(AppContext.getInstance().getContext());
        }
        return templates;
    }

    private static List<Template> load(Context context) {
        List<Template> list = new ArrayList<>();
        try (Reader reader = new InputStreamReader(context.getAssets().open(TEMPLATE_FILE), StandardCharsets.UTF_8)) {
            TemplateFile file = new Gson().fromJson(reader, TemplateFile.class);
            if (file != null && file.templates != null) {
                for (TemplateData data : file.templates) {
                    List<Template.Slot> slots = new ArrayList<>();
                    // Each slot array gives four float values and a fifth value truncated to int.
                    // An array with fewer than five entries throws, and the catch below then ends
                    // the load with only the templates built so far.
                    for (float[] s : data.slots) {
                        slots.add(new Template.Slot(s[0], s[1], s[2], s[3], (int) s[4]));
                    }
                    list.add(new Template(data.id, data.count, slots));
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset, bad JSON or a null slot list, is only printed,
            // and the list is returned as it stands.
            e.printStackTrace();
        }
        return Collections.unmodifiableList(list);
    }

    private static class TemplateFile {
        @SerializedName("templates")
        List<TemplateData> templates;
    }

    private static class TemplateData {
        String id;
        int count;
        List<float[]> slots;
    }
}
