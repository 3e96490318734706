/*
 * Holds a list of Flag entries; the list reference is stored and returned as it is.
 */
package com.fenrorex.universal.entity.flag;

import java.util.List;

public class FlagBean {
    private List<Flag> language;

    public List<Flag> getLanguage() {
        return language;
    }

    public void setLanguage(List<Flag> language) {
        this.language = language;
    }
}
