/*
 * Plain data holder for a language's synthesis settings (provider, language, voicer, gender and
 * support), exposed through getters and setters.
 */
package com.fenrorex.universal.entity.language;

public class LangSynthesis {

    private int provider;
    private String language;
    private String voicer;
    private int gender;
    private int support;

    /**
     * Builds a separate instance with the same five field values. Language.copy calls this so that
     * a copied Language does not share its synthesis object with the original. The String fields
     * keep the same references, which is harmless because Strings are immutable.
     */
    public LangSynthesis copy() {
        LangSynthesis copy = new LangSynthesis();
        copy.provider = provider;
        copy.language = language;
        copy.voicer = voicer;
        copy.gender = gender;
        copy.support = support;
        return copy;
    }

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getVoicer() {
        return voicer;
    }

    public void setVoicer(String voicer) {
        this.voicer = voicer;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    @Override
    public String toString() {
        return "LangSynthesis{" +
                "provider=" + provider +
                ", language='" + language + '\'' +
                ", voicer='" + voicer + '\'' +
                ", gender=" + gender +
                ", support=" + support +
                '}';
    }
}
