/*
 * Holds one content string, null until set, with a plain getter and setter.
 */
package com.fenrorex.universal.entity.push;

public class Content {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
