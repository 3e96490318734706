/*
 * Pairs a provider code with a list of LanguageISO entries. The list is stored and returned by
 * reference, so changes to it show through the getter.
 */
package com.fenrorex.universal.entity.iso;

import java.util.List;

public class ISOItem {
    private int provider;
    private List<LanguageISO> content;

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public List<LanguageISO> getContent() {
        return content;
    }

    public void setContent(List<LanguageISO> content) {
        this.content = content;
    }
}
