/*
 * Wraps the list of Shortcut entries, which is stored and returned by reference.
 */
package com.fenrorex.universal.entity.shortcut;

import java.util.List;

public class ShortcutBean {
    private List<Shortcut> config;

    public List<Shortcut> getConfig() {
        return config;
    }

    public void setConfig(List<Shortcut> config) {
        this.config = config;
    }
}
