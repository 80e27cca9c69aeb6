package com.inet.plugin;

/**
 * Stand-in for the host server's plugin interface: the host calls these methods of each plugin it
 * loads.
 */
public interface ServerPlugin {

    void registerHelp(HelpProviderContainer container);

    void registerExtension(ServerPluginManager spm);

    void init(ServerPluginManager spm);

    void reset();

    void restart();
}
