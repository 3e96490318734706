/*
 * Generic wrapper around one content value of type T, which is null until set.
 */
package com.fenrorex.universal.entity.upload;

public class ReplyContent<T> {
    private T content;

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }
}
