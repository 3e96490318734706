package com.fenrorex.universal.entity.config;

import java.util.List;

/**
 * Groups the fields of one config request: three strings, three ints and a list of RequestCfgItem
 * entries. The setters store values as given, with no checks.
 */
public class RequestCfgBody {
    private String currentCode;
    private int onlyMark;
    private String identification;
    private int deviceType;
    private int from;
    private String language;
    private List<RequestCfgItem> requestList;

    public String getCurrentCode() {
        return currentCode;
    }

    public void setCurrentCode(String currentCode) {
        this.currentCode = currentCode;
    }

    public int getOnlyMark() {
        return onlyMark;
    }

    public void setOnlyMark(int onlyMark) {
        this.onlyMark = onlyMark;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public List<RequestCfgItem> getRequestList() {
        return requestList;
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it show up here, and
     * getRequestList returns that same object. It stays null if never set.
     */
    public void setRequestList(List<RequestCfgItem> requestList) {
        this.requestList = requestList;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
