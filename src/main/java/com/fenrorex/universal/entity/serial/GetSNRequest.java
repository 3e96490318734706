/*
 * Request made of two strings, thirdFirm and thirdSn. Each is stored and returned as given, with
 * no checks or defaults.
 */
package com.fenrorex.universal.entity.serial;

public class GetSNRequest {
    private String thirdFirm;
    private String thirdSn;

    public String getThirdFirm() {
        return thirdFirm;
    }

    public void setThirdFirm(String thirdFirm) {
        this.thirdFirm = thirdFirm;
    }

    public String getThirdSn() {
        return thirdSn;
    }

    public void setThirdSn(String thirdSn) {
        this.thirdSn = thirdSn;
    }
}
