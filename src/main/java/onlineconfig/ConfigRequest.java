/*
 * Holds everything one load needs: the id that ConfigManager keys runners on, the config and
 * version sources, the version rules, two mode flags and the listener. Builder.build rejects a
 * missing id, either source or the operator, but accepts a null listener. After build,
 * clearListener is the only method that changes a request, and cancellation uses it.
 */
package onlineconfig;

public class ConfigRequest {

    private String configId;
    private ConfigSource configSource;
    private ConfigSource versionSource;
    private VersionOperator versionOperator;
    /**
     * When true, StartupTask returns right after setting the local result and never checks online.
     */
    private boolean offlineOnly;
    /**
     * When true, ConfigRunner.start skips StartupTask and queues OnlyOnlineTask on the network
     * executor instead.
     */
    private boolean onlyOnline;
    private ResultListener listener;


    public ConfigSource getConfigSource() {
        return configSource;
    }

    public String getConfigId() {
        return configId;
    }

    public ResultListener getListener() {
        return listener;
    }

    public ConfigSource getVersionSource() {
        return versionSource;
    }

    public VersionOperator getVersionOperator() {
        return versionOperator;
    }


    public boolean isOfflineOnly() {
        return offlineOnly;
    }

    public boolean isOnlyOnline() {
        return onlyOnline;
    }


    /**
     * Collects values and copies them into a fresh ConfigRequest. Flags left unset stay false.
     */
    public static final class Builder {

        private String configId;
        private boolean offlineOnly;
        private boolean onlyOnline;

        private ConfigSource configSource;
        private ConfigSource versionSource;
        private VersionOperator versionOperator;
        private ResultListener listener;

        /**
         * Fields are checked in this order, so the first missing one names the exception. The
         * listener is not checked.
         */
        public ConfigRequest build() {

            if (configId == null) {
                throw new IllegalArgumentException("id can not be null!");
            }
            if (configSource == null) {
                throw new IllegalArgumentException("configHandler can not be null!");
            }
            if (versionSource == null) {
                throw new IllegalArgumentException("versionHandler can not be null!");
            }
            if (versionOperator == null) {
                throw new IllegalArgumentException("versionOperator can not be null!");
            }

            ConfigRequest task = new ConfigRequest();
            task.configId = configId;
            task.offlineOnly = offlineOnly;
            task.onlyOnline = onlyOnline;

            task.configSource = configSource;
            task.versionSource = versionSource;
            task.versionOperator = versionOperator;
            task.listener = listener;

            return task;
        }

        public Builder setConfigSource(ConfigSource configSource) {
            this.configSource = configSource;
            return this;
        }

        public Builder setConfigId(String id) {
            this.configId = id;
            return this;
        }

        public Builder setListener(ResultListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setVersionSource(ConfigSource version) {
            this.versionSource = version;
            return this;
        }

        public Builder setVersionOperator(VersionOperator versionOperator) {
            this.versionOperator = versionOperator;
            return this;
        }
    }


    /**
     * Called from ConfigRunner.cancel. notifyResult checks the listener for null, so a cleared
     * request simply reports to no one.
     */
    public void clearListener() {
        listener = null;
    }
}
