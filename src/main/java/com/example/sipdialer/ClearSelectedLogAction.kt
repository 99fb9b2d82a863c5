/*
 * Deselects the current call log by setting the shared selection to null.
 */
package com.example.sipdialer

import androidx.compose.runtime.MutableState
import org.linphone.core.CallLog

class ClearSelectedLogAction(
    private val selectedLog: MutableState<CallLog?>,
) : () -> Unit {
    override fun invoke() {
        selectedLog.value = null
    }
}
