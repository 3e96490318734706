/*
 * Wraps the list of KeyConfig entries, which is stored and returned by reference.
 */
package com.fenrorex.universal.entity.key;

import java.util.List;

public class KeyBean {
    private List<KeyConfig> key;

    public List<KeyConfig> getKey() {
        return key;
    }

    public void setKey(List<KeyConfig> key) {
        this.key = key;
    }
}
