/*
 * Stand-in for com.fenrorex.device.KeyImpl, the device library's volume meter (a device part that
 * is not rebuilt). getVolumeDB gives the level of PCM16 samples as a tenth of their mean power in dB
 * divided by three: 0 for silence, about 7 for faint noise, 20 and more for speech, so the VAD
 * thresholds (12 to 15) fall between noise and speech.
 */
package com.fenrorex.device;

public final class KeyImpl {
    private KeyImpl() {
    }

    public static int getVolumeDB(short[] samples) {
        if (samples == null || samples.length == 0) {
            return 0;
        }
        double power = 0;
        for (short sample : samples) {
            power += (double) sample * sample;
        }
        power /= samples.length;
        return power < 1 ? 0 : (int) Math.round(10 * Math.log10(power) / 3);
    }
}
