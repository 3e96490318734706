/*
 * Holds four strings: pdk, appid, key and secret. KeyConfig keeps one Key each for its recognizer,
 * synthesis, translate and ocr fields. Every string is null until set.
 */
package com.fenrorex.universal.entity.key;

public class Key {
    private String pdk;
    private String appid;
    private String key;
    private String secret;

    public String getPdk() {
        return pdk;
    }

    public void setPdk(String pdk) {
        this.pdk = pdk;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
