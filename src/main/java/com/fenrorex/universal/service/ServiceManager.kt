/*
 * Declares a single-instance object that holds no members or state.
 */
package com.fenrorex.universal.service

object ServiceManager
