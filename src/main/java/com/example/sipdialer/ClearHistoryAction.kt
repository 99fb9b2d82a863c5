/*
 * Clears the call history through SipManager, then closes the confirmation dialog.
 */
package com.example.sipdialer

import androidx.compose.runtime.MutableState

class ClearHistoryAction(
    private val showClearConfirmDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The history is cleared before the dialog flag is reset.
        SipManager.clearHistory()
        showClearConfirmDialog.value = false
    }
}
