/*
 * Declares three argument-less callbacks that implementing classes must provide.
 */
package com.fenrorex.universal.service

interface IService {

    fun onStarted()
    fun onRunning()
    fun onDestroy()
}
