package com.inet.plugin;

import com.inet.plugin.help.HelpProviderImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host server's help registry: keeps the help providers by the help location they
 * were added to.
 */
public class HelpProviderContainer {

    private final Map<String, List<HelpProviderImpl>> providers = new LinkedHashMap<>();

    public void add(HelpProviderImpl provider, String location) {
        providers.computeIfAbsent(location, key -> new ArrayList<>()).add(provider);
    }

    public List<HelpProviderImpl> get(String location) {
        return providers.getOrDefault(location, List.of());
    }
}
