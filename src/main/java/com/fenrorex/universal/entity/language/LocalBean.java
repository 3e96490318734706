/*
 * Wraps a list of LocalLanguage pairs. The list is kept by reference and is null until set.
 */
package com.fenrorex.universal.entity.language;

import java.util.List;

public class LocalBean {
    private List<LocalLanguage> language;

    public List<LocalLanguage> getLanguage() {
        return language;
    }

    public void setLanguage(List<LocalLanguage> language) {
        this.language = language;
    }
}
