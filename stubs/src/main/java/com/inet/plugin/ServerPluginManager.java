package com.inet.plugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host server's plugin manager: keeps the extensions that plugins register, by
 * extension type and in the order they came, and the ids of the loaded plugins.
 */
public class ServerPluginManager {

    private static final ServerPluginManager INSTANCE = new ServerPluginManager();

    private final Map<Class<?>, List<Object>> extensions = new LinkedHashMap<>();
    private final Set<String> loadedPlugins = new HashSet<>();
    private String corePluginId;

    public static ServerPluginManager getInstance() {
        return INSTANCE;
    }

    public synchronized <T> void register(Class<T> type, T extension) {
        extensions.computeIfAbsent(type, key -> new ArrayList<>()).add(extension);
    }

    /**
     * @return the extensions registered for the type, in the order of registration
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> get(Class<T> type) {
        return new ArrayList<>((List<T>)extensions.getOrDefault(type, List.of()));
    }

    /**
     * @return the first extension registered for the type, or null if there is none
     */
    public <T> T getSingleInstance(Class<T> type) {
        List<T> list = get(type);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized boolean isPluginLoaded(String pluginId) {
        return loadedPlugins.contains(pluginId);
    }

    public synchronized void setPluginLoaded(String pluginId) {
        loadedPlugins.add(pluginId);
    }

    public String getCorePluginId() {
        return corePluginId;
    }

    public void setCorePluginId(String corePluginId) {
        this.corePluginId = corePluginId;
    }
}
