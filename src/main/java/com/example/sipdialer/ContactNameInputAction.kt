/*
 * Writes each edited text value into the shared contact-name state.
 */
package com.example.sipdialer

import androidx.compose.runtime.MutableState

class ContactNameInputAction(private val name: MutableState<String>) : (String) -> Unit {
    override fun invoke(newName: String) {
        name.value = newName
    }
}
