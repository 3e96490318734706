/*
 * Holds a device's push settings and identity in one mutable object. Every setter stores its
 * argument without checking it and returns this, so values can be set in one chain, such as new
 * DeviceInfo().setDevType(5).setPushUrl(url). Until set, the booleans read false, the ints 0 and
 * the strings null.
 */
package com.fenrorex.universal.app;

public class DeviceInfo {

    private boolean supportBpush;
    private String pushUrl;
    private String pushDevid;
    private String pushAccount;
    private String pushTags;
    /**
     * Constant's DEV_* codes start at 1, so the default 0 matches none of them.
     */
    private int devType;
    private int from;

    private int onlyMarkType;
    private String identification;
    private boolean autoUpdateConfig;

    public boolean isSupportBpush() {
        return supportBpush;
    }

    /**
     * Setters change this same instance rather than returning a copy, so every holder of a shared
     * DeviceInfo sees each chained change.
     */
    public DeviceInfo setSupportBpush(boolean supportBpush) {
        this.supportBpush = supportBpush;
        return this;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public DeviceInfo setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
        return this;
    }

    public String getPushDevid() {
        return pushDevid;
    }

    public DeviceInfo setPushDevid(String pushDevid) {
        this.pushDevid = pushDevid;
        return this;
    }

    public String getPushAccount() {
        return pushAccount;
    }

    public DeviceInfo setPushAccount(String pushAccount) {
        this.pushAccount = pushAccount;
        return this;
    }

    public String getPushTags() {
        return pushTags;
    }

    public DeviceInfo setPushTags(String pushTags) {
        this.pushTags = pushTags;
        return this;
    }

    public int getFrom() {
        return from;
    }

    public DeviceInfo setFrom(int from) {
        this.from = from;
        return this;
    }

    public int getDevType() {
        return devType;
    }

    public DeviceInfo setDevType(int devType) {
        this.devType = devType;
        return this;
    }

    public int getOnlyMarkType() {
        return onlyMarkType;
    }

    public DeviceInfo setOnlyMarkType(int onlyMarkType) {
        this.onlyMarkType = onlyMarkType;
        return this;
    }

    public String getIdentification() {
        return identification;
    }

    public DeviceInfo setIdentification(String identification) {
        this.identification = identification;
        return this;
    }

    public boolean isAutoUpdateConfig() {
        return autoUpdateConfig;
    }

    public DeviceInfo setAutoUpdateConfig(boolean autoUpdateConfig) {
        this.autoUpdateConfig = autoUpdateConfig;
        return this;
    }
}
