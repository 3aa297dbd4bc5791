/*
 * Wraps the raw text a JSON config source read, for OnlineConfigs to unwrap.
 */
package app.config.sync;

public class ConfigJson {
    private String json;

    public ConfigJson(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
