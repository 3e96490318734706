/*
 * Singleton that accepts exception bodies and heartbeat calls; both methods return without side
 * effects.
 */
package com.fenrorex.universal.logger

import com.fenrorex.universal.entity.logger.ExceptionBody

object ExceptionManager {
    fun putException(exception: ExceptionBody) {

    }

    fun heartbeat() {

    }
}
