/*
 * Describes one language entry: an id, name, subname, tag and scope, plus its recognition,
 * synthesis and translation settings held as separate objects. copy produces a deep copy,
 * duplicating the three settings objects through their own copy methods.
 */
package com.fenrorex.universal.entity.language;

public class Language {

    private int id;
    private String name;
    private String subname;
    private String tag;
    private int scope;

    /**
     * Each entry owns its settings objects, since copy duplicates them instead of sharing
     * references.
     */
    private LangRecognize recognition;
    private LangSynthesis synthesis;
    private LangTranslate translate;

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

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public LangRecognize getRecognition() {
        return recognition;
    }

    public void setRecognition(LangRecognize recognition) {
        this.recognition = recognition;
    }

    public LangSynthesis getSynthesis() {
        return synthesis;
    }

    public void setSynthesis(LangSynthesis synthesis) {
        this.synthesis = synthesis;
    }

    public LangTranslate getTranslate() {
        return translate;
    }

    public void setTranslate(LangTranslate translate) {
        this.translate = translate;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    /**
     * Requires recognition, synthesis and translate to be non-null, because copy() is called on
     * each and a null one throws NullPointerException. After copying, setters on the copy's
     * settings objects leave the original's settings unchanged, while the String fields are shared
     * references.
     */
    public Language copy() {
        Language copy = new Language();
        copy.id = id;
        copy.name = name;
        copy.scope = scope;
        copy.tag = tag;
        copy.subname = subname;
        copy.recognition = recognition.copy();
        copy.synthesis = synthesis.copy();
        copy.translate = translate.copy();
        return copy;
    }

    @Override
    public String toString() {
        return "Language{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", subname='" + subname + '\'' +
                ", tag='" + tag + '\'' +
                ", recognition=" + recognition +
                ", synthesis=" + synthesis +
                ", translate=" + translate +
                '}';
    }
}
