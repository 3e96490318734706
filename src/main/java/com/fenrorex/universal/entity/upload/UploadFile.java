/*
 * Pairs a file string with its UploadParameter. The parameter object is held by reference, so
 * later changes to it show through getParameter.
 */
package com.fenrorex.universal.entity.upload;

public class UploadFile {
    private String file;
    private UploadParameter parameter;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public UploadParameter getParameter() {
        return parameter;
    }

    public void setParameter(UploadParameter parameter) {
        this.parameter = parameter;
    }
}
