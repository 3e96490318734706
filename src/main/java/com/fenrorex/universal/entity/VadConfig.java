/*
 * Holds four detection settings with defaults and converts them to and from a string map keyed by
 * "recognize_" parameter names. toMap writes every field as a decimal string; toConfig reads such
 * a map back and validates each value.
 */
package com.fenrorex.universal.entity;

import java.util.HashMap;
import java.util.Map;

public class VadConfig {
    private boolean enabled = true;
    private int vadWay = 1;
    private int vadEos = 1800;
    private int muteDb = 15;


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getVadWay() {
        return vadWay;
    }

    public void setVadWay(int vadWay) {
        this.vadWay = vadWay;
    }

    public int getVadEos() {
        return vadEos;
    }

    public void setVadEos(int vadEos) {
        this.vadEos = vadEos;
    }

    public int getMuteDb() {
        return muteDb;
    }

    public void setMuteDb(int muteDb) {
        this.muteDb = muteDb;
    }

    /**
     * The enabled flag is written as "1" or "0", so toConfig can read the result back.
     */
    public Map<String, String> toMap() {
        Map<String, String> param = new HashMap<>();
        param.put("recognize_vad_enabled", (enabled ? 1 : 0) + "");
        param.put("recognize_vad_way", vadWay + "");
        param.put("recognize_mute_db", muteDb + "");
        param.put("recognize_vad_eos", vadEos + "");
        return param;
    }

    /**
     * Absent keys keep the defaults. Present values outside their range fall back to the defaults
     * too, and so do unparsable ones, because toInt's -1 lies outside every range. Example: a
     * "recognize_vad_eos" of "500" is below 1000, so it becomes 1800.
     */
    public static VadConfig toConfig(Map<String, String> param) {
        boolean enable = true;
        int vadWay = 1;
        int vadEos = 1800;
        int muteDb = 15;

        String enabled = param.get("recognize_vad_enabled");
        if (enabled != null) {
            // Anything other than an explicit 0 counts as enabled
            enable = toInt(enabled) != 0;
        }

        String wayParam = param.get("recognize_vad_way");
        if (wayParam != null) {
            vadWay = toInt(wayParam);
            // Only 1 and 2 are accepted; any other value resets to 1.
            if (vadWay != 1 && vadWay != 2) {
                vadWay = 1;
            }
        }

        String eosParam = param.get("recognize_vad_eos");
        if (eosParam != null) {
            vadEos = toInt(eosParam);
            if (vadEos < 1000 || vadEos > 10000) {
                vadEos = 1800;
            }
        }

        String muteDbParam = param.get("recognize_mute_db");
        if (muteDbParam != null) {
            muteDb = toInt(muteDbParam);
            if (muteDb < 10 || muteDb > 20) {
                muteDb = 15;
            }
        }

        VadConfig vadConfig = new VadConfig();
        vadConfig.setEnabled(enable);
        vadConfig.setMuteDb(muteDb);
        vadConfig.setVadEos(vadEos);
        vadConfig.setVadWay(vadWay);

        return vadConfig;
    }

    /**
     * Returns -1 when parsing fails, null input included, after printing the stack trace. Callers
     * cannot tell this apart from a literal "-1".
     */
    public static int toInt(String value) {
        int result = -1;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
