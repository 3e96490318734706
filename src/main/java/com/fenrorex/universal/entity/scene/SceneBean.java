/*
 * Wraps the list of SceneConfig entries. The getter returns the stored reference, which is null
 * until set.
 */
package com.fenrorex.universal.entity.scene;

import java.util.List;

public class SceneBean {
    private List<SceneConfig> config;

    public List<SceneConfig> getConfig() {
        return config;
    }

    public void setConfig(List<SceneConfig> config) {
        this.config = config;
    }
}
