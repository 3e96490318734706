/*
 * Runs onExecuted with its bean only when at most 6000 ms of uptime have passed since the bean's
 * timestamp; otherwise it logs a warning with the bean's tags.
 */
package com.fenrorex.universal.thread

import android.os.SystemClock
import com.fenrorex.logger.Logger
import com.fenrorex.universal.entity.IndateBean

/**
 * 时效性<br></br>
 */
abstract class IndateTask(private val params: IndateBean) : Runnable {

    abstract fun onExecuted(params: IndateBean)

    override fun run() {
        val interval = SystemClock.uptimeMillis() - params.timestamp
        if(interval <= 6000)
            onExecuted(params)
        else
            Logger.w("Beyond the effective execution time range, session : ${params.tags} ")
    }
}
