// Stand-in for the virtual app engine's config: which instance of the engine this is (0 = the first; the
// stand-in runs one instance).
package engine.config;

public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private final int index = 0;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public int getIndex() {
        return index;
    }
}
