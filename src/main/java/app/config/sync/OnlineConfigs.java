/*
 * Keeps process-wide copies of four synced configs in static fields: template, resource and
 * decorate JSON text, plus the parsed font library. Each load method builds a ConfigRequest that
 * pairs a config source, a version source and a version checker, then hands it to ConfigManager.
 * Its listener stores the result and posts an EventBus event whenever a copy is applied. The bean
 * methods parse the stored JSON with Gson on each call. They give null until the matching load has
 * delivered a result.
 */
package app.config.sync;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.entity.TemplateBean;

import app.download.ServerUrls;
import app.event.DecorateUpdateEvent;
import app.event.EventMarker;
import event.FontUpdateEvent;
import app.event.ResourceUpdateEvent;
import app.file.FileUtil;

import common.AppLog;
import common.ExceptionFormatter;
import common.FileUtils;

import onlineconfig.ConfigManager;
import onlineconfig.ConfigRequest;
import onlineconfig.LoadResult;
import onlineconfig.ResultListener;

/**
 * 从网络同步的配置文件管理函数
 */
public abstract class OnlineConfigs {

    /**
     *       decorate       |       resource        |
     * local <path>|content  |  <path>|content         <- 局部缓存
     * remote  <path>        |  <path>                <- 远程同步
     * asset   <path>        |  <path>                <- 应用包中
     */
    public static final String LOCAL_RESOURCE_PATH = FileUtils.getRootPath() + "config/resource_editor_lib.json";
    /**
     * Each local/remote pair appends the same relative path to FileUtils.getRootPath() or
     * ServerUrls.baseUrl. The config sources return these as cache path and online URL, and they
     * hard-code that relative path again as their asset name. A rename must therefore change both
     * places.
     */
    public static final String REMOTE_RESOURCE_PATH = ServerUrls.baseUrl + "config/resource_editor_lib.json";
    public static final String LOCAL_DECORATE_PATH = FileUtils.getRootPath() + "config/decorate.json";
    public static final String REMOTE_DECORATE_PATH = ServerUrls.baseUrl + "config/decorate.json";
    public static final String LOCAL_TEMPLATE_PATH = FileUtils.getRootPath() + "config/template_new_editor_lib.json";
    public static final String REMOTE_TEMPLATE_PATH = ServerUrls.baseUrl + "config/template_new_editor_lib.json";
    /**
     * These are written only by the listeners and setters and read by the getters and bean
     * methods. They stay null until a load succeeds with status 1, and that null is what lets a
     * result from a source other than 2 fill them once.
     */
    private static String decorateJson;
    private static String resourceJson;
    private static String templateJson;
    private static FontLibrary fontLibrary;

    /**
     * The template, resource and decorate loaders share one shape. They differ only in config id,
     * the three collaborators and the event posted; template posts EventMarker.
     */
    public static void loadTemplateConfig() {
        ConfigRequest.Builder builder = new ConfigRequest.Builder();
        builder.setConfigId("template")
                .setConfigSource(new TemplateConfigSource())
                .setVersionSource(new TemplateVersionSource())
                .setVersionOperator(new TemplateVersionChecker())
                .setListener(new ResultListener() {
                    @Override
                    public void onResult(LoadResult result) {
                        if (AppLog.DEBUG) {
                            Log.e("devtag", "onConfigLoaded getFrom:" + result.getSource());
                            Log.e("devtag", "onConfigLoaded getResult:" + result.getStatus());
                            Log.e("devtag", "onConfigLoaded getData:" + result.getData());
                            Log.e("devtag", "onConfigLoaded getConfigException:" + ExceptionFormatter.format(result.getError()));
                        }
                        // Only status 1 changes state. A source-2 result always replaces the
                        // stored JSON and posts. A result from any other source is kept only while
                        // the slot is still null. So a non-2 result arriving first fills the slot
                        // and posts, a later source-2 result replaces it and posts again, and any
                        // non-2 result after that is dropped.
                        if (result.getStatus() == 1) {
                            if (result.getSource() == 2) {
                                // The cast holds because TemplateConfigSource.parseConfig returns
                                // ConfigJson. A config source with another result type would fail
                                // here with ClassCastException.
                                setTemplateJson(((ConfigJson) result.getData()).getJson());
                                event.EventBus.getDefault().post(new EventMarker());
                            } else if (getTemplateJson() == null) {
                                setTemplateJson(((ConfigJson) result.getData()).getJson());
                                event.EventBus.getDefault().post(new EventMarker());
                            }
                        }
                    }
                });
        ConfigManager.getInstance().load(builder.build());
    }

    public static void loadResourceConfig() {
        ConfigRequest.Builder builder = new ConfigRequest.Builder();
        builder.setConfigId("resource")
                .setConfigSource(new ResourceConfigSource())
                .setVersionSource(new ResourceVersionSource())
                .setVersionOperator(new ResourceVersionChecker())
                .setListener(new ResultListener() {
                    @Override
                    public void onResult(LoadResult result) {
                        if (AppLog.DEBUG) {
                            Log.e("devtag", "onConfigLoaded getFrom:" + result.getSource());
                            Log.e("devtag", "onConfigLoaded getResult:" + result.getStatus());
                            Log.e("devtag", "onConfigLoaded getData:" + result.getData());
                            Log.e("devtag", "onConfigLoaded getConfigException:" + ExceptionFormatter.format(result.getError()));
                        }
                        if (result.getStatus() == 1) {
                            if (result.getSource() == 2) {
                                setResourceJson(((ConfigJson) result.getData()).getJson());
                                event.EventBus.getDefault().post(new ResourceUpdateEvent());
                            } else if (getResourceJson() == null) {
                                setResourceJson(((ConfigJson) result.getData()).getJson());
                                event.EventBus.getDefault().post(new ResourceUpdateEvent());
                            }
                        }
                    }
                });
        ConfigManager.getInstance().load(builder.build());
    }

    /**
     * The font library is kept as parsed (the fonts the server offers) under the same rule as the
     * JSON configs: source 2 always wins, other sources only fill an empty slot, and each applied
     * update posts a FontUpdateEvent.
     */
    public static void loadFontConfig() {
        ConfigRequest.Builder builder = new ConfigRequest.Builder();
        builder.setConfigId("font")
                .setConfigSource(new FontConfigSource())
                .setVersionSource(new FontVersionSource())
                .setVersionOperator(new FontVersionChecker())
                .setListener(new ResultListener() {
                    @Override
                    public void onResult(LoadResult result) {
                        if (AppLog.DEBUG) {
                            Log.e("devtag", "onConfigLoaded getFrom:" + result.getSource());
                            Log.e("devtag", "onConfigLoaded getResult:" + result.getStatus());
                            Log.e("devtag", "onConfigLoaded getData:" + result.getData());
                            Log.e("devtag", "onConfigLoaded getConfigException:" + ExceptionFormatter.format(result.getError()));
                        }
                        if (result.getStatus() == 1) {
                            // This is the same rule as the JSON loaders, folded into one test. The
                            // cast relies on FontConfigSource.parseConfig returning FontLibrary.
                            if (result.getSource() == 2 || fontLibrary == null) {
                                fontLibrary = (FontLibrary) result.getData();
                                event.EventBus.getDefault().post(new FontUpdateEvent());
                            }
                        }
                    }
                });
        ConfigManager.getInstance().load(builder.build());
    }

    /**
     * Posts DecorateUpdateEvent and otherwise mirrors loadResourceConfig, including the status 1
     * and source 2 rule.
     */
    public static void loadDecorateConfig() {
        ConfigRequest.Builder builder = new ConfigRequest.Builder();
        builder.setConfigId("decorate")
                .setConfigSource(new DecorateConfigSource())
                .setVersionSource(new DecorateVersionSource())
                .setVersionOperator(new DecorateVersionChecker())
                .setListener(new ResultListener() {
                    @Override
                    public void onResult(LoadResult result) {
                        if (AppLog.DEBUG) {
                            Log.e("devtag", "onConfigLoaded getFrom:" + result.getSource());
                            Log.e("devtag", "onConfigLoaded getResult:" + result.getStatus());
                            Log.e("devtag", "onConfigLoaded getData:" + result.getData());
                            Log.e("devtag", "onConfigLoaded getConfigException:" + ExceptionFormatter.format(result.getError()));
                        }
                        if (result.getStatus() == 1) {
                            if (result.getSource() == 2) {
                                setDecorateJson(((ConfigJson) result.getData()).getJson());
                                event.EventBus.getDefault().post(new DecorateUpdateEvent());
                            } else if (getDecorateJson() == null) {
                                setDecorateJson(((ConfigJson) result.getData()).getJson());
                                event.EventBus.getDefault().post(new DecorateUpdateEvent());
                            }
                        }
                    }
                });
        ConfigManager.getInstance().load(builder.build());
    }

    /** The fonts the server offers, or null until the font config has loaded. */
    public static FontLibrary getFontLibrary() {
        return fontLibrary;
    }

    /**
     * The listeners use these getters as the null test for the fill-once rule. Setting a slot from
     * elsewhere therefore makes later non-2 results be ignored.
     */
    static String getDecorateJson() {
        return decorateJson;
    }

    static String getResourceJson() {
        return resourceJson;
    }

    static String getTemplateJson() {
        return templateJson;
    }

    static void setDecorateJson(String decorateJson) {
        OnlineConfigs.decorateJson = decorateJson;
    }

    static void setResourceJson(String resourceJson) {
        OnlineConfigs.resourceJson = resourceJson;
    }

    static void setTemplateJson(String templateJson) {
        OnlineConfigs.templateJson = templateJson;
    }


    /**
     * Parses resourceJson afresh on each call with a new Gson. It yields null while no resource
     * config has loaded, since Gson returns null for null input. Malformed JSON surfaces as a
     * RuntimeException wrapping the JsonSyntaxException.
     */
    public static ResourceBean loadResourceBean() {
        Gson gson = new Gson();
        try {
            return gson.fromJson(resourceJson, ResourceBean.class);
        } catch (JsonSyntaxException e) {
            throw new RuntimeException(e);
        }
    }
    public static TemplateBean loadTemplateBean() {
        Gson gson = new Gson();
        try {
           TemplateBean templateBean =  gson.fromJson(templateJson, TemplateBean.class);
                if (templateBean == null) {
                    return null;
                }
                // Derives three locations per template from its template field. The download path
                // is ServerUrls.baseUrl plus template. The save and unzip paths are
                // ServerUrls.templateUrl plus FileUtil.getFileName of that download path,
                // differing only in the boolean passed. Beans are rebuilt on every call, so these
                // paths are recomputed each time.
                for (TemplateBean.Template t : templateBean.getTemplates()) {
                    t.setDownloadPath(ServerUrls.baseUrl + t.getTemplate());
                    t.setSavePath(ServerUrls.templateUrl + FileUtil.getFileName(t.getDownloadPath(), true));
                    t.setUnzipPath(ServerUrls.templateUrl + FileUtil.getFileName(t.getDownloadPath(), false));
                }
                return templateBean;
        } catch (JsonSyntaxException e) {
            throw new RuntimeException(e);
        }


    }

    /**
     * Decorate JSON is read into the same ResourceBean type as the resource config, with the same
     * null and error behaviour as loadResourceBean.
     */
    public static ResourceBean loadDecorateResource() {
        Gson gson = new Gson();
        try {
            return gson.fromJson(decorateJson, ResourceBean.class);
        } catch (JsonSyntaxException e) {
            throw new RuntimeException(e);
        }
    }



}
