/*
 * Describes a log with a device id, a user id, a version name and a log time, all strings that are
 * set and read without checks.
 */
package com.fenrorex.universal.entity.logger;

public class LoggerDescBody {
    private String deviceid;
    private String userId;
    private String versionname;
    /**
     * logtime is a String, not a date type, so its format is whatever the caller puts in.
     */
    private String logtime;

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    public String getLogtime() {
        return logtime;
    }

    public void setLogtime(String logtime) {
        this.logtime = logtime;
    }
}
