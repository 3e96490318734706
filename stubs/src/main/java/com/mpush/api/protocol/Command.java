/*
 * Stand-in for com.mpush.api.protocol.Command of the private mpush client fork (no registry serves
 * it): the commands the library sends. The library passes a received command on as its ordinal,
 * and Constant.PUSH_COMMAND_AUDIO_CONFIG/_STREAM (0, 1) name these two, so they stay first. On the
 * link a COMMAND frame carries the ordinal.
 */
package com.mpush.api.protocol;

public enum Command {
    AUDIO_CONFIG,
    AUDIO_STREAM
}
