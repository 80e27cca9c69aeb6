package com.inet.plugin.help;

import com.inet.permissions.Permission;

/**
 * Stand-in for the host server's help provider: a help topic of a help location. This host serves
 * no help pages, so only the topic's id is kept.
 */
public class HelpProviderImpl {

    private final int helpId;

    public HelpProviderImpl(String helpLocation, int helpId, Permission permission) {
        this.helpId = helpId;
    }

    public int getHelpId() {
        return helpId;
    }
}
