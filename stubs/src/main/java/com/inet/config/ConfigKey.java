package com.inet.config;

/**
 * Stand-in for the host server's configuration key: a key with a default value, whose values are
 * the names of the constants of an enum type.
 */
public class ConfigKey {

    private final String key;
    private final String defaultValue;
    private final Class<? extends Enum> type;

    public ConfigKey(String key, String defaultValue, Class<? extends Enum> type) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    /**
     * @return the constant named by the current configuration, or by the default value
     */
    @SuppressWarnings("unchecked")
    public Object getCurrent() {
        String value = ConfigurationManager.getInstance().getCurrent().get(key);
        return Enum.valueOf(type, value != null ? value : defaultValue);
    }
}
