/*
 * Stand-in for the Linphone SDK (org.linphone.core): a call, its log and its stats, kept in
 * memory. FarEnd plays the other side, since no network reaches the stand-in.
 */
package org.linphone.core

class Call internal constructor(private val core: Core, val remoteAddress: Address, val dir: Dir) {
    enum class State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging,
        Connected, StreamsRunning, Paused, End, Released, Error,
    }

    enum class Dir { Outgoing, Incoming }

    var state = State.Idle
        private set
    private val startDate = System.currentTimeMillis() / 1000
    private var connectedAt: Long? = null

    /** Every DTMF digit sent, in order. */
    var sentDtmfs = ""
        private set

    fun accept() {
        if (state == State.IncomingReceived) answered()
    }

    fun pause() = report(State.Paused)

    fun resume() = report(State.StreamsRunning)

    fun terminate() {
        if (state == State.End || state == State.Released) return
        val now = System.currentTimeMillis() / 1000
        val status = when {
            connectedAt != null -> CallLog.Status.Success
            dir == Dir.Incoming -> CallLog.Status.Missed
            else -> CallLog.Status.Aborted
        }
        core.addCallLog(CallLog(remoteAddress, dir, startDate, connectedAt?.let { (now - it).toInt() } ?: 0, status))
        report(State.End)
        report(State.Released)
    }

    fun sendDtmf(dtmf: Char) {
        sentDtmfs += dtmf
    }

    internal fun answered() {
        connectedAt = System.currentTimeMillis() / 1000
        report(State.Connected)
        report(State.StreamsRunning)
    }

    internal fun report(newState: State) {
        state = newState
        core.notify { it.onCallStateChanged(core, this, newState, remoteAddress.asString()) }
    }
}

class CallLog(
    val remoteAddress: Address,
    val dir: Call.Dir,
    /** Seconds since the epoch. */
    val startDate: Long,
    /** Seconds. */
    val duration: Int,
    val status: Status,
) {
    enum class Status { Success, Aborted, Missed }
}

class CallStats(val roundTripDelay: Float)

/** The other side of a call, for tests and for trying the app. */
object FarEnd {
    /** A call from sip:username@host comes in and rings. */
    fun call(core: Core, username: String, host: String = "localhost") =
        Call(core, Address(username, host), Call.Dir.Incoming).also { it.report(Call.State.IncomingReceived) }

    /** The call's stats arrive with this round-trip delay. */
    fun reportStats(core: Core, call: Call, roundTripDelay: Float) =
        core.notify { it.onCallStatsUpdated(core, call, CallStats(roundTripDelay)) }
}
