package com.fenrorex.universal.speech

/**
 * Audio callback handed through to the synthesis engines (ISynthesis.ttsAudioCallback); the library
 * itself only passes it on, the engines define what they report through it.
 */
interface ITTSAudioCallback
