/*
 * Wraps a Configuration in an event. The constructor is private, so instances come only from the
 * static factory of, which passes the configuration straight up to ConfigChangeEvent.
 */
package appevent;

import android.content.res.Configuration;

import event.ConfigChangeEvent;

/**
 * Posted by the base activity when the configuration changed. It is a ConfigChangeEvent, so
 * handlers of that type get the new configuration too.
 */
public class ConfigurationEvent extends ConfigChangeEvent {
    private ConfigurationEvent(Configuration configuration) {
        super(configuration);
    }

    public static ConfigurationEvent of(Configuration configuration) {
        return new ConfigurationEvent(configuration);
    }
}
