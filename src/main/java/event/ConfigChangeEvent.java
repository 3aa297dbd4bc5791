/*
 * Immutable holder for the Configuration a handler should apply; the value is stored as given,
 * including null.
 */
package event;

import android.content.res.Configuration;

/**
 * Carries the new device configuration after a configuration change (e.g. rotation).
 */
public class ConfigChangeEvent {
    private final Configuration configuration;

    public ConfigChangeEvent(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
