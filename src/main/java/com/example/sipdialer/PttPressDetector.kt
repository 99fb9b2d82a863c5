/*
 * Each press places a call that lasts as long as the finger stays down, and sets a shared flag the
 * UI can show.
 */
package com.example.sipdialer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

// Push-to-talk: calls while the button is held and hangs up on release
suspend fun PointerInputScope.detectPttPress(
    isPttPressed: MutableState<Boolean>
) {
    detectTapGestures(
        onPress = {
            try {
                isPttPressed.value = true
                SipManager.makeCall("89")
                awaitRelease()
            } finally {
                // Runs on release and also on cancellation, so both the flag and the call are
                // always cleared.
                isPttPressed.value = false
                SipManager.hangUp()
            }
        }
    )
}
