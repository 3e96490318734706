/*
 * Stores this item's state in translateMap under its provider, skipping calls made while another
 * is still running.
 */
package com.fenrorex.universal.network

internal fun Item.detectTranslate() {
    if (!lock.compareAndSet(false, true)) return
    val state = getState(this)
    translateMap[provider] = state
    lock.set(false)
}
