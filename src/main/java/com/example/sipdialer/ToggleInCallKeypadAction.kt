/*
 * A callback that flips a shared Boolean state, showing or hiding the in-call keypad.
 */
package com.example.sipdialer

import androidx.compose.runtime.MutableState

class ToggleInCallKeypadAction(
    private val showInCallKeypad: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Each call inverts the current value, so two calls restore the original.
        showInCallKeypad.value = !showInCallKeypad.value
    }
}
