/*
 * A click callback that marks one fixed call log as the selected entry in shared state.
 */
package com.example.sipdialer

import androidx.compose.runtime.MutableState
import org.linphone.core.CallLog

class HistoryLogSelectAction(
    private val log: CallLog,
    private val selectedLog: MutableState<CallLog?>,
) : () -> Unit {
    override fun invoke() {
        selectedLog.value = log
    }
}
