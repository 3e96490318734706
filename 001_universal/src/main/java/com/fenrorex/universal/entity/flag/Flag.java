/*
 * Holds one flag record: an int id, a name, a flag string and thirteen subname strings that differ
 * only by their suffix. Every field is a plain getter/setter pair with no checks, so nothing is
 * required. Ints start at 0 and strings at null until set.
 */
package com.fenrorex.universal.entity.flag;

/**
 * Describe:fetch language flag model
 */
public class Flag {
    /**
     * Defaults to 0 when never set; this class does not enforce that ids are unique.
     */
    private int id;
    private String name;
    /**
     * There is one subname per suffix, each with its own accessor pair. Adding another suffix
     * means a new field plus a getter and setter, since there is no map or lookup by suffix.
     */
    private String subname_en;
    private String subname_hk;
    private String subname_zh;
    private String subname_ja;
    private String subname_ru;
    private String subname_ko;
    private String subname_es;
    private String subname_fr;
    private String subname_nl;
    private String subname_pt;
    private String subname_it;
    private String subname_tw;
    private String subname_de;
    /**
     * Kept as an opaque String that this class never parses or checks.
     */
    private String flag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubname_en() {
        return subname_en;
    }

    public void setSubname_en(String subname_en) {
        this.subname_en = subname_en;
    }

    public String getSubname_hk() {
        return subname_hk;
    }

    public void setSubname_hk(String subname_hk) {
        this.subname_hk = subname_hk;
    }

    public String getSubname_zh() {
        return subname_zh;
    }

    public void setSubname_zh(String subname_zh) {
        this.subname_zh = subname_zh;
    }

    public String getSubname_ja() {
        return subname_ja;
    }

    public void setSubname_ja(String subname_ja) {
        this.subname_ja = subname_ja;
    }

    public String getSubname_ru() {
        return subname_ru;
    }

    public void setSubname_ru(String subname_ru) {
        this.subname_ru = subname_ru;
    }

    public String getSubname_ko() {
        return subname_ko;
    }

    public void setSubname_ko(String subname_ko) {
        this.subname_ko = subname_ko;
    }

    public String getSubname_es() {
        return subname_es;
    }

    public void setSubname_es(String subname_es) {
        this.subname_es = subname_es;
    }

    public String getSubname_fr() {
        return subname_fr;
    }

    public void setSubname_fr(String subname_fr) {
        this.subname_fr = subname_fr;
    }

    public String getSubname_nl() {
        return subname_nl;
    }

    public void setSubname_nl(String subname_nl) {
        this.subname_nl = subname_nl;
    }

    public String getSubname_pt() {
        return subname_pt;
    }

    public void setSubname_pt(String subname_pt) {
        this.subname_pt = subname_pt;
    }

    public String getSubname_it() {
        return subname_it;
    }

    public void setSubname_it(String subname_it) {
        this.subname_it = subname_it;
    }

    public String getSubname_tw() {
        return subname_tw;
    }

    public void setSubname_tw(String subname_tw) {
        this.subname_tw = subname_tw;
    }

    public String getSubname_de() {
        return subname_de;
    }

    public void setSubname_de(String subname_de) {
        this.subname_de = subname_de;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
