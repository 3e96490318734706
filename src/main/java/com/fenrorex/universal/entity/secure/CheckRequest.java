/*
 * Request that pairs a device id with a bind id. Both are strings, null until set, with plain
 * accessors.
 */
package com.fenrorex.universal.entity.secure;

public class CheckRequest {
    private String deviceId;
    private String bindId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }
}
