/*
 * Plain data holder for a language's translation settings: an int provider, an int support value,
 * and five String fields named after services, each read and written through its own getter and
 * setter. Both copy and toString cover all seven fields.
 */
package com.fenrorex.universal.entity.language;

public class LangTranslate {

    private int provider;
    private String baidu;
    private String google;
    private String youdao;
    private String microsoft;
    private String hcicloud;
    private int support;

    /**
     * Field-by-field copy used by Language.copy. The new object can be changed through its setters
     * without affecting this one, while the String values are shared references, which is harmless
     * because Strings are immutable.
     */
    public LangTranslate copy() {
        LangTranslate copy = new LangTranslate();
        copy.provider = provider;
        copy.baidu = baidu;
        copy.google = google;
        copy.youdao = youdao;
        copy.microsoft = microsoft;
        copy.hcicloud = hcicloud;
        copy.support = support;
        return copy;
    }

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public String getBaidu() {
        return baidu;
    }

    public void setBaidu(String baidu) {
        this.baidu = baidu;
    }

    public String getGoogle() {
        return google;
    }

    public void setGoogle(String google) {
        this.google = google;
    }

    public String getYoudao() {
        return youdao;
    }

    public void setYoudao(String youdao) {
        this.youdao = youdao;
    }

    public String getMicrosoft() {
        return microsoft;
    }

    public void setMicrosoft(String microsoft) {
        this.microsoft = microsoft;
    }

    @Override
    public String toString() {
        return "LangTranslate{" +
                "provider=" + provider +
                ", baidu='" + baidu + '\'' +
                ", google='" + google + '\'' +
                ", youdao='" + youdao + '\'' +
                ", microsoft='" + microsoft + '\'' +
                ", hcicloud='" + hcicloud + '\'' +
                ", support=" + support +
                '}';
    }

    public String getHcicloud() {
        return hcicloud;
    }

    public void setHcicloud(String hcicloud) {
        this.hcicloud = hcicloud;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }
}
