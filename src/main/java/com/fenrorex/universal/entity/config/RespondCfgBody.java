/*
 * Wraps a list of RespondCfgItem. The getter returns the stored list itself, not a copy.
 */
package com.fenrorex.universal.entity.config;

import java.util.List;

public class RespondCfgBody {
    private List<RespondCfgItem> result;

    public List<RespondCfgItem> getResult() {
        return result;
    }

    public void setResult(List<RespondCfgItem> result) {
        this.result = result;
    }
}
