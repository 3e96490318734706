/*
 * Groups three lists of ISOItem, one each for recognize, synthesis and translate, with an int
 * enabled value. All are plain fields that are set and read without checks.
 */
package com.fenrorex.universal.entity.iso;

import java.util.List;

public class ISOBean {
    /**
     * This is an int, not a boolean, so any value can be stored; it is 0 until set.
     */
    private int enabled;
    private List<ISOItem> recognize;
    private List<ISOItem> synthesis;
    private List<ISOItem> translate;

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public List<ISOItem> getRecognize() {
        return recognize;
    }

    public void setRecognize(List<ISOItem> recognize) {
        this.recognize = recognize;
    }

    public List<ISOItem> getSynthesis() {
        return synthesis;
    }

    public void setSynthesis(List<ISOItem> synthesis) {
        this.synthesis = synthesis;
    }

    public List<ISOItem> getTranslate() {
        return translate;
    }

    public void setTranslate(List<ISOItem> translate) {
        this.translate = translate;
    }
}
