/*
 * Opens the delete confirmation dialog by setting its shared flag to true.
 */
package com.example.sipdialer

import androidx.compose.runtime.MutableState

class ShowDeleteConfirmDialogAction(
    private val showDeleteConfirmDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmDialog.value = true
    }
}
