/*
 * Renders one history row for a lazy list: it looks up the call log by position, shows it with the
 * shared date format, then draws a thin divider. Tapping the row runs a HistoryLogSelectAction,
 * which writes that log into selectedLog.
 */
package com.example.sipdialer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import org.linphone.core.CallLog
import java.text.SimpleDateFormat

class HistoryItemContent(
    private val items: List<CallLog>,
    private val dateFormat: SimpleDateFormat,
    private val selectedLog: MutableState<CallLog?>,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        position: Int,
    ) {
        // The position must index into items; an out-of-range position throws here.
        val log = items[position]
        CallLogItem(
            log = log,
            dateFormat = dateFormat,
            onSelect = HistoryLogSelectAction(log, selectedLog)
        )
        // The divider uses the surface colour at 1 dp, so it separates rows without adding height.
        Divider(color = MaterialTheme.colorScheme.surface, thickness = 1.dp)
    }
}
