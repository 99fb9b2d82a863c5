/*
 * Dismiss handler that hides the debug console by setting its shared visibility flag to false.
 */
package com.example.sipdialer

import androidx.compose.runtime.MutableState

// Für den Debug Console Dismiss
class CloseDebugConsoleAction(
    private val showDebugConsole: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDebugConsole.value = false
    }
}
