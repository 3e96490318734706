package com.fenrorex.universal.entity.language;

/**
 * Pairs an int provider and an int support value with five strings named baidu, google, youdao,
 * microsoft and hcicloud. Nothing here ties the provider value to one of those strings or checks
 * any value.
 */
public class LangTranslate {
    private int provider;
    private String baidu;
    private String google;
    private String youdao;
    private String microsoft;
    private String hcicloud;
    private int support;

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
        // Lists all seven fields, including hcicloud and support, whose accessors sit below this
        // method. A null string prints as 'null' inside the quotes.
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
