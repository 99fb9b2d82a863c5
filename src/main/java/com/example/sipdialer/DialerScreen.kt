/*
 * The Dialer tab: a keypad that builds the extension and calls it, the current call with its
 * controls (answer, hang up, hold, speaker, mute, in-call keypad sending DTMF, latency), and a
 * push-to-talk button that calls extension 89 while it is held.
 */
package com.example.sipdialer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import org.linphone.core.Call

/**
 * Shows either the dialing keypad or the controls for the current call, chosen from the engine's
 * call state, with the push-to-talk surface below both. Each engine StateFlow is collected as
 * Compose state, so any change the engine reports redraws the screen.
 */
@Composable
fun DialerScreen() {
    val callState by SipManager.callState.collectAsState()
    val isCallHeld by SipManager.isCallHeld.collectAsState()
    val isSpeakerEnabled by SipManager.isSpeakerEnabled.collectAsState()
    val isMicMuted by SipManager.isMicMuted.collectAsState()
    val callLatency by SipManager.callLatency.collectAsState()
    // The typed extension is never cleared after a call, so the last number stays ready to call
    // again.
    var extension by remember { mutableStateOf("") }
    // These are kept as MutableState objects, not delegated values, so the helper actions below
    // can both read and write them.
    val showInCallKeypad = remember { mutableStateOf(false) }
    val isPttPressed = remember { mutableStateOf(false) }
    // A null state, or a call that has ended, been released or failed, counts as no call. The
    // keypad therefore comes back as soon as the engine reports End, Released or Error.
    val inCall = callState != null && callState != Call.State.End &&
        callState != Call.State.Released && callState != Call.State.Error

    // Push-to-talk stays at the bottom, outside the scrolling part, so it doesn't move away from a
    // finger that holds it while the call starts.
    Column(Modifier.fillMaxSize().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Shows the enum name, as in "Call state: StreamsRunning", or Idle before any call.
            Text("Call state: ${callState ?: "Idle"}")
            if (!inCall) {
                Text("Extension: $extension", style = MaterialTheme.typography.headlineSmall)
                // Each key appends one character, so pressing 1, 2 and 3 yields "123".
                Keypad { extension += it }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // dropLast(1) on an empty extension leaves it empty.
                    OutlinedButton(onClick = { extension = extension.dropLast(1) }) { Text("Delete") }
                    Button(onClick = { SipManager.makeCall(extension) }) { Text("Call") }
                }
            } else {
                Text(SipManager.currentCall?.remoteAddress?.asString() ?: "", style = MaterialTheme.typography.titleMedium)
                // A ringing incoming call gets only Answer here. Hang up sits outside this branch,
                // so it is offered for a ringing call as well.
                if (callState == Call.State.IncomingReceived) {
                    Button(onClick = AnswerCallAction) { Text("Answer") }
                } else {
                    // toInt() drops any fraction of the reported latency.
                    Text("Latency: ${callLatency.toInt()} ms")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(onClick = ToggleHoldAction) { Text(if (isCallHeld) "Resume" else "Hold") }
                        // Unlike Hold and Mute, this label names the current state rather than the
                        // action. It reads "Speaker off" while the speaker is off, and a tap turns
                        // the speaker on.
                        OutlinedButton(onClick = ToggleSpeakerAction) { Text(if (isSpeakerEnabled) "Speaker on" else "Speaker off") }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        OutlinedButton(onClick = { SipManager.toggleMic() }) { Text(if (isMicMuted) "Unmute" else "Mute") }
                        val keypadIcon = InCallKeypadIcon(showInCallKeypad)
                        // The button uses filled colors while the in-call keypad is open, so its
                        // on or off state can be seen.
                        IconButton(
                            onClick = ToggleInCallKeypadAction(showInCallKeypad),
                            colors = if (showInCallKeypad.value) IconButtonDefaults.filledIconButtonColors() else IconButtonDefaults.iconButtonColors(),
                        ) { keypadIcon() }
                    }
                    // The same Keypad is used here, but each key is sent as DTMF and the extension
                    // is left unchanged.
                    if (showInCallKeypad.value) Keypad { SipManager.sendDtmf(it) }
                }
                Button(onClick = HangUpAction) { Text("Hang up") }
            }
        }
        // pointerInput keyed on Unit starts the gesture handler once and keeps it across
        // recompositions. detectPttPress receives the pressed flag, which also sets the surface
        // color and its text.
        Surface(
            Modifier.padding(top = 16.dp).pointerInput(Unit) { detectPttPress(isPttPressed) },
            shape = MaterialTheme.shapes.large,
            color = if (isPttPressed.value) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
        ) {
            Text(if (isPttPressed.value) "Talking…" else "Push to talk", Modifier.padding(24.dp))
        }
    }
}

/**
 * Lays out twelve keys in four rows of three, in phone order, and passes each key's character on
 * as a one-character string.
 */
@Composable
private fun Keypad(onKey: (String) -> Unit) {
    for (row in listOf("123", "456", "789", "*0#")) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (key in row) {
                OutlinedButton(onClick = { onKey(key.toString()) }) { Text(key.toString()) }
            }
        }
    }
}
