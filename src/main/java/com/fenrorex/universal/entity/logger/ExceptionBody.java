/*
 * Report record for an exception, holding a serial, device type, module value, detail text, system
 * and app names and versions, and a device info string. The constructor stamps the serial, the
 * device type and the time of occurrence, and the other fields are filled through setters. Two
 * reports created at different moments can still match through isEqual.
 */
package com.fenrorex.universal.entity.logger;

import com.fenrorex.universal.app.DeviceInfo;
import com.fenrorex.universal.app.Framework;
import com.fenrorex.universal.utils.Utils;

public class ExceptionBody {

    private String sn;
    /**
     * A boxed Integer, so it can be set to null through setDeviceType. The constructor sets it to
     * -1 when no device info is available.
     */
    private Integer deviceType;
    private Integer modules;
    private String detail;
    private String befallTime; // 异常发生的时间，格式：日期变成毫秒
    private String sysName;
    private String sysVer;
    private String appName;
    private String appVer;
    private String deviceInfo;

    /**
     * Uses the framework's DeviceInfo for the serial and type when it is present. When it is null,
     * the type becomes -1 and the serial comes from Utils.INSTANCE.getSN(). befallTime is the
     * current epoch time in milliseconds, stored as a string of decimal digits.
     */
    public ExceptionBody() {
        DeviceInfo deviceInfo = Framework.INSTANCE.getDeviceInfo();
        if (deviceInfo != null) {
            deviceType = deviceInfo.getDevType();
            sn = deviceInfo.getIdentification();
        } else {
            deviceType = -1;
            sn = Utils.INSTANCE.getSN();
        }
        befallTime = "" + System.currentTimeMillis();
    }

    /**
     * True when the other report tells of the same exception: every field but the time matches.
     */
    public boolean isEqual(ExceptionBody other) {
        // Objects.equals treats two null fields as equal, so reports missing the same fields still
        // match. A null argument returns false.
        return other != null && java.util.Objects.equals(sn, other.sn)
                && java.util.Objects.equals(deviceType, other.deviceType)
                && java.util.Objects.equals(modules, other.modules)
                && java.util.Objects.equals(detail, other.detail)
                && java.util.Objects.equals(sysName, other.sysName)
                && java.util.Objects.equals(sysVer, other.sysVer)
                && java.util.Objects.equals(appName, other.appName)
                && java.util.Objects.equals(appVer, other.appVer)
                && java.util.Objects.equals(deviceInfo, other.deviceInfo);
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getModules() {
        return modules;
    }

    public void setModules(Integer modules) {
        this.modules = modules;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getBefallTime() {
        return befallTime;
    }

    public void setBefallTime(String befallTime) {
        this.befallTime = befallTime;
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public String getSysVer() {
        return sysVer;
    }

    public void setSysVer(String sysVer) {
        this.sysVer = sysVer;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
