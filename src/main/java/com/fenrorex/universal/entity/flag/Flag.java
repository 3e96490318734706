/*
 * Holds one flag record as plain mutable data: an int id, a name, a flag string, a country code,
 * and two parallel sets of fifteen subname strings keyed by the same suffixes, one plain and one
 * ending in _ext. Every field is reached only through its getter and setter, which store or return
 * the value as given, with no checks or defaults. Unset strings therefore read back as null, and
 * an unset id reads back as 0. Nothing links the fields, so callers must keep a suffix's plain and
 * _ext values in step themselves.
 */
package com.fenrorex.universal.entity.flag;

/**
 * NOTE:
 * 包名：com.fenrorex.universal.entity.flag
 *
 */

public class Flag {

    /**
     * Numeric key of the record; it stays 0 until setId is called, since int fields start at zero.
     */
    private int id;
    /**
     * Name of the record; unlike the subname fields it has no suffix and no _ext partner.
     */
    private String name;
    /**
     * First of fifteen plain subname fields, one per suffix; each has a matching _ext field below
     * with the same suffix.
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
    private String subname_th;
    private String subname_vi;

    /**
     * The _ext counterparts, in the same suffix order as the plain fields above; setting a plain
     * subname leaves its _ext value unchanged, and the reverse.
     */
    private String subname_en_ext;
    private String subname_hk_ext;
    private String subname_zh_ext;
    private String subname_ja_ext;
    private String subname_ru_ext;
    private String subname_ko_ext;
    private String subname_es_ext;
    private String subname_fr_ext;
    private String subname_nl_ext;
    private String subname_pt_ext;
    private String subname_it_ext;
    private String subname_tw_ext;
    private String subname_de_ext;
    private String subname_th_ext;
    private String subname_vi_ext;

    /**
     * Flag string; nothing in this class reads or interprets it.
     */
    private String flag;
    /**
     * Unlike every other field this name starts with a capital letter, which setCountryCode relies
     * on to assign it without this.
     */
    private String CountryCode;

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

    /**
     * Each subname getter returns the stored reference, or null if its setter was never called.
     */
    public String getSubname_en() {
        return subname_en;
    }

    /**
     * Each subname setter overwrites any earlier value, including with null, and does not check or
     * trim the text.
     */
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

    /**
     * The flag accessors sit between the de and th subname pairs; this placement has no effect on
     * behavior.
     */
    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getSubname_th() {
        return subname_th;
    }

    public void setSubname_th(String subname_th) {
        this.subname_th = subname_th;
    }

    public String getSubname_vi() {
        return subname_vi;
    }

    public void setSubname_vi(String subname_vi) {
        this.subname_vi = subname_vi;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    /**
     * The parameter countryCode differs from the field CountryCode only by case, so the bare
     * assignment targets the field.
     */
    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    /**
     * The _ext accessors follow the same pattern as the plain ones and touch only their own field,
     * so filling one pair never fills the other.
     */
    public String getSubname_en_ext() {
        return subname_en_ext;
    }

    public void setSubname_en_ext(String subname_en_ext) {
        this.subname_en_ext = subname_en_ext;
    }

    public String getSubname_hk_ext() {
        return subname_hk_ext;
    }

    public void setSubname_hk_ext(String subname_hk_ext) {
        this.subname_hk_ext = subname_hk_ext;
    }

    public String getSubname_zh_ext() {
        return subname_zh_ext;
    }

    public void setSubname_zh_ext(String subname_zh_ext) {
        this.subname_zh_ext = subname_zh_ext;
    }

    public String getSubname_ja_ext() {
        return subname_ja_ext;
    }

    public void setSubname_ja_ext(String subname_ja_ext) {
        this.subname_ja_ext = subname_ja_ext;
    }

    public String getSubname_ru_ext() {
        return subname_ru_ext;
    }

    public void setSubname_ru_ext(String subname_ru_ext) {
        this.subname_ru_ext = subname_ru_ext;
    }

    public String getSubname_ko_ext() {
        return subname_ko_ext;
    }

    public void setSubname_ko_ext(String subname_ko_ext) {
        this.subname_ko_ext = subname_ko_ext;
    }

    public String getSubname_es_ext() {
        return subname_es_ext;
    }

    public void setSubname_es_ext(String subname_es_ext) {
        this.subname_es_ext = subname_es_ext;
    }

    public String getSubname_fr_ext() {
        return subname_fr_ext;
    }

    public void setSubname_fr_ext(String subname_fr_ext) {
        this.subname_fr_ext = subname_fr_ext;
    }

    public String getSubname_nl_ext() {
        return subname_nl_ext;
    }

    public void setSubname_nl_ext(String subname_nl_ext) {
        this.subname_nl_ext = subname_nl_ext;
    }

    public String getSubname_pt_ext() {
        return subname_pt_ext;
    }

    public void setSubname_pt_ext(String subname_pt_ext) {
        this.subname_pt_ext = subname_pt_ext;
    }

    public String getSubname_it_ext() {
        return subname_it_ext;
    }

    public void setSubname_it_ext(String subname_it_ext) {
        this.subname_it_ext = subname_it_ext;
    }

    public String getSubname_tw_ext() {
        return subname_tw_ext;
    }

    public void setSubname_tw_ext(String subname_tw_ext) {
        this.subname_tw_ext = subname_tw_ext;
    }

    public String getSubname_de_ext() {
        return subname_de_ext;
    }

    public void setSubname_de_ext(String subname_de_ext) {
        this.subname_de_ext = subname_de_ext;
    }

    public String getSubname_th_ext() {
        return subname_th_ext;
    }

    public void setSubname_th_ext(String subname_th_ext) {
        this.subname_th_ext = subname_th_ext;
    }

    public String getSubname_vi_ext() {
        return subname_vi_ext;
    }

    /**
     * Last _ext setter; like all setters here it accepts null and replaces any earlier value.
     */
    public void setSubname_vi_ext(String subname_vi_ext) {
        this.subname_vi_ext = subname_vi_ext;
    }
}
