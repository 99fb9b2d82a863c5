/*
 * Callback that copies each new value of the password field into shared state.
 */
package com.example.sipdialer

import androidx.compose.runtime.MutableState

// Für Password Eingabe
class SetEnteredPasswordAction(
    private val enteredPassword: MutableState<String>
) : (String) -> Unit {
    override fun invoke(password: String) {
        enteredPassword.value = password
    }
}
