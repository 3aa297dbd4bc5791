/*
 * Keeps at most one ConfigRunner per config id in a lazily created singleton. A new load for an id
 * cancels the previous runner before starting its replacement, and runners drop their entry by id
 * when they post a final result.
 */
package onlineconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * App配置加载管理类
 */
public class ConfigManager {

    private static volatile ConfigManager instance;

    private final Map tasks = new HashMap();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * The old runner is cancelled, not awaited. Its listener is cleared, so only the new runner
     * reports to a listener.
     */
    public void load(ConfigRequest request) {
        ConfigRunner runner = (ConfigRunner) tasks.get(request.getConfigId());
        if (runner != null) {
            runner.cancel();
        }

        runner = new ConfigRunner(request);
        runner.start();
        tasks.put(request.getConfigId(), runner);
    }

    void removeTask(String taskTag) {
        tasks.remove(taskTag);
    }

}
