package app.audio.signalling

/**
 * Names the signalling log tag: the raw TCP matchmaking client logs under this class's simple name.
 */
object SignallingConstants
