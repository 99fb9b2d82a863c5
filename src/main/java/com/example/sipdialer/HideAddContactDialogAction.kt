/*
 * Closes the add-contact dialog by setting its shared flag to false.
 */
package com.example.sipdialer

import androidx.compose.runtime.MutableState

class HideAddContactDialogAction(
    private val showAddContactDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAddContactDialog.value = false
    }
}
