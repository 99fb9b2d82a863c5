/*
 * Dismiss handler that hides the password dialog and throws away the typed text, so the dialog
 * opens empty next time.
 */
package com.example.sipdialer

import androidx.compose.runtime.MutableState

// Für den Password Dialog Dismiss
class ClosePasswordDialogAction(
    private val showPasswordDialog: MutableState<Boolean>,
    private val enteredPassword: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        showPasswordDialog.value = false
        enteredPassword.value = ""
    }
}
