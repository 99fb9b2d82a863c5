/*
 * Closes the clear-history confirmation dialog without clearing anything.
 */
package com.example.sipdialer

import androidx.compose.runtime.MutableState

class HideClearConfirmDialogAction(
    private val showClearConfirmDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showClearConfirmDialog.value = false
    }
}
