package com.inet.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host server's configuration manager, with one configuration kept in memory.
 */
public class ConfigurationManager {

    private static final ConfigurationManager INSTANCE = new ConfigurationManager();

    private final Configuration current = new Configuration();

    public static ConfigurationManager getInstance() {
        return INSTANCE;
    }

    public Configuration getCurrent() {
        return current;
    }

    /**
     * The values of the configuration, by key.
     */
    public static class Configuration {

        private final Map<String, String> values = new ConcurrentHashMap<>();

        public void put(ConfigKey key, String value) {
            values.put(key.getKey(), value);
        }

        public String get(String key) {
            return values.get(key);
        }
    }
}
