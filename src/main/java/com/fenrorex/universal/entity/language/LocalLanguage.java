/*
 * Pairs a from Language with a to Language for one entry. Either may be null until it is set.
 */
package com.fenrorex.universal.entity.language;

public class LocalLanguage {
    private Language from;
    private Language to;

    public Language getFrom() {
        return from;
    }

    public void setFrom(Language from) {
        this.from = from;
    }

    public Language getTo() {
        return to;
    }

    public void setTo(Language to) {
        this.to = to;
    }
}
