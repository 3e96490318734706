/*
 * Describes one translation pair as int codes: src, dst, engine and a reverse value.
 */
package com.fenrorex.universal.entity.pair;

public class TranslatePair {
    private int src;
    private int dst;
    private int engine;
    /**
     * reverse is an int, not a boolean, so the class puts no limit on its values; unset, it reads
     * 0.
     */
    private int reverse;

    public int getSrc() {
        return src;
    }

    public void setSrc(int src) {
        this.src = src;
    }

    public int getDst() {
        return dst;
    }

    public void setDst(int dst) {
        this.dst = dst;
    }

    public int getEngine() {
        return engine;
    }

    public void setEngine(int engine) {
        this.engine = engine;
    }

    public int getReverse() {
        return reverse;
    }

    public void setReverse(int reverse) {
        this.reverse = reverse;
    }
}
