/*
 * Confirm handler that compares the entered text with a fixed code. On a match it opens the debug
 * console, closes the dialog and clears the input. Otherwise it shows a short toast.
 */
package com.example.sipdialer

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

// Für den Confirm Button
class ConfirmPasswordAction(
    private val context: Context,
    private val enteredPassword: MutableState<String>,
    private val showDebugConsole: MutableState<Boolean>,
    private val showPasswordDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (enteredPassword.value == "0619") {
            showDebugConsole.value = true
            showPasswordDialog.value = false
            enteredPassword.value = ""
        } else {
            // On a mismatch the dialog stays open and keeps the typed text.
            Toast.makeText(context, "Incorrect Password", Toast.LENGTH_SHORT).show()
        }
    }
}
