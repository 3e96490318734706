/*
 * Groups a provider's token and host endpoints, a lock flag and priority.
 */
package com.fenrorex.universal.network

import java.util.concurrent.atomic.AtomicBoolean

data class Item(val provider: Int, val tokenUrl: String?, val tokenPort: Int, val hostUrl: String, val hostPort: Int, val lock: AtomicBoolean, val priority: Int)
