/*
 * Wraps a list of Image entries. getConfig returns the stored reference, which is null until set.
 */
package com.fenrorex.universal.entity.image;

import java.util.List;

public class ImageBean {
    private List<Image> config;

    public List<Image> getConfig() {
        return config;
    }

    public void setConfig(List<Image> config) {
        this.config = config;
    }
}
