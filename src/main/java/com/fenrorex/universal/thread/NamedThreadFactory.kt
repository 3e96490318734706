/*
 * Creates non-daemon threads named from the prefix plus a counter that starts at 1, so the prefix
 * "worker-" gives "worker-1", then "worker-2".
 */
package com.fenrorex.universal.thread

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory : ThreadFactory {

    private val threadNumber = AtomicInteger(1)
    private val threadGroup: ThreadGroup
    private var namePrefix: String

    constructor(namePrefix: String) {
        threadGroup = Thread.currentThread().threadGroup
        this.namePrefix = namePrefix
    }

    open fun newThread(name: String, runnable: Runnable?): Thread {
        return Thread(runnable, name)
    }

    override fun newThread(runnable: Runnable?): Thread {
        val thread = newThread("${namePrefix}${threadNumber.andIncrement}", runnable)
        // A new Thread inherits daemon status from the thread that creates it, so that status is
        // cleared here.
        if (thread.isDaemon) {
            thread.isDaemon = false
        }
        return thread
    }

}
