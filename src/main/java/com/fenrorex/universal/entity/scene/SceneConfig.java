/*
 * Holds a single provider code, an int that reads 0 until set.
 */
package com.fenrorex.universal.entity.scene;

public class SceneConfig {
    private int provider;

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }
}
