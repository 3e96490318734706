/*
 * Wraps the list of TranslatePair entries. getConfig returns the stored list, which is null until
 * set.
 */
package com.fenrorex.universal.entity.pair;

import java.util.List;

public class TranslatePairBean {
    private List<TranslatePair> config;

    public List<TranslatePair> getConfig() {
        return config;
    }

    public void setConfig(List<TranslatePair> config) {
        this.config = config;
    }
}
