/*
 * Opens the add-contact dialog by setting its shared flag to true.
 */
package com.example.sipdialer

import androidx.compose.runtime.MutableState

class ShowAddContactDialogAction(
    private val showAddContactDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAddContactDialog.value = true
    }
}
