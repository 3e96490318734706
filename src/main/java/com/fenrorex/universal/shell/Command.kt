package com.fenrorex.universal.shell

import java.io.DataOutputStream

/**
 * Shell commands run through su. Nothing here runs on its own: the device is powered off only when
 * shutdown() is called (Utils.shutdown falls back to it when the power manager call fails).
 */
object Command {

    /**
     * Powers the device off with `reboot -p` as root; needs a rooted device, fails silently
     * otherwise.
     */
    fun shutdown() {
        var process: Process? = null
        var out: DataOutputStream? = null
        try {
            process = Runtime.getRuntime().exec("su")
            out = DataOutputStream(process.outputStream)
            out.writeBytes("reboot -p\n")
            out.writeBytes("exit\n")
            out.flush()
            process.waitFor()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                out?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            process?.destroy()
        }
    }
}
