/*
 * Wraps a list of Language entries. The getter hands back the same list the setter stored.
 */
package com.fenrorex.universal.entity.language;

import java.util.List;

public class LangBean {
    private List<Language> language;

    public List<Language> getLanguage() {
        return language;
    }

    public void setLanguage(List<Language> language) {
        this.language = language;
    }
}
