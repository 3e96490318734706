/*
 * Reply that holds one serial number string, which is null until set by its setter.
 */
package com.fenrorex.universal.entity.serial;

public class GetSNReply {
    private String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
