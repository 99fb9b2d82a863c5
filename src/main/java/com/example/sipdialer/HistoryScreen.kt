/*
 * The History tab: the engine's call logs, newest first, reloaded whenever callHistoryChanged
 * moves. Tapping a log opens its dialog (redial, add to contacts, delete); Clear all asks first.
 */
package com.example.sipdialer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import org.linphone.core.CallLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds one selected log and four dialog flags. The else-if chain below shows at most one log
 * dialog at a time, while the Clear all confirmation is handled on its own.
 */
@Composable
fun HistoryScreen(navController: NavHostController) {
    val context = LocalContext.current
    // The value is used only as the remember key below: whenever it changes, getCallHistory runs
    // again and the list is rebuilt.
    val historyChanged by SipManager.callHistoryChanged.collectAsState()
    val logs = remember(historyChanged) { SipManager.getCallHistory() }
    // Built once and reused for every row; it formats in the device's default locale.
    val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }
    // Null means no log is selected, and then none of the log dialogs is shown.
    val selectedLog = remember { mutableStateOf<CallLog?>(null) }
    val showAddContactDialog = remember { mutableStateOf(false) }
    val showDeleteConfirmDialog = remember { mutableStateOf(false) }
    val showClearConfirmDialog = remember { mutableStateOf(false) }
    // Keyed on the selected log, so choosing a different log starts its contact name empty again.
    val contactName = remember(selectedLog.value) { mutableStateOf("") }

    Column {
        Row(Modifier.fillMaxWidth().padding(8.dp), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Text("Call history", style = MaterialTheme.typography.titleLarge)
            TextButton(onClick = { showClearConfirmDialog.value = true }) { Text("Clear all") }
        }
        // Both helpers are built from the same logs list whose size is passed to items, so keys
        // and content types match the rows.
        val keyAt = HistoryItemsKeyAt(ItemsDefaultKey, logs)
        val itemContent = HistoryItemContent(logs, dateFormat, selectedLog)
        LazyColumn {
            // When the key lookup returns null for a row, the row's index is used as its key.
            items(
                count = logs.size,
                key = { keyAt(it) ?: it },
                contentType = HistoryItemsContentTypeAt(HistoryItemsNullContentType, logs),
            ) { itemContent(this, it) }
        }
    }

    // Copied into a local so the null check smart-casts and every branch below sees the same log.
    val log = selectedLog.value
    // The flags are tested in this order, so the add-contact dialog wins over the delete
    // confirmation, which wins over the action menu.
    if (log != null && showAddContactDialog.value) {
        val number = log.remoteAddress.username ?: ""
        AlertDialog(
            onDismissRequest = HideAddContactDialogAction(showAddContactDialog),
            title = { Text("Add to contacts") },
            text = {
                Column {
                    OutlinedTextField(contactName.value, ContactNameInputAction(contactName), label = { Text("Name") })
                    // Read-only: the number comes from the log and is shown only for reference.
                    OutlinedTextField(number, IgnoreContactNameAction, readOnly = true, label = { Text("Number") })
                }
            },
            confirmButton = {
                TextButton(onClick = SaveContactAction(context, number, contactName, showAddContactDialog, selectedLog)) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = HideAddContactDialogAction(showAddContactDialog)) { Text("Cancel") } },
        )
    } else if (log != null && showDeleteConfirmDialog.value) {
        // Yes removes the log from the engine, closes this confirmation and clears the selection.
        // Clearing the selection also keeps the action menu from reappearing.
        AlertDialog(
            onDismissRequest = { showDeleteConfirmDialog.value = false },
            title = { Text("Delete this call?") },
            confirmButton = {
                TextButton(onClick = {
                    SipManager.removeCallLog(log)
                    showDeleteConfirmDialog.value = false
                    selectedLog.value = null
                }) { Text("Yes") }
            },
            dismissButton = { TextButton(onClick = { showDeleteConfirmDialog.value = false }) { Text("No") } },
        )
    } else if (log != null) {
        // The action menu for the selected log. Its title falls back to Unknown when the address
        // has no user part.
        AlertDialog(
            onDismissRequest = ClearSelectedLogAction(selectedLog),
            title = { Text(log.remoteAddress.username ?: "Unknown") },
            text = {
                Column {
                    TextButton(onClick = CallLogRedialAction(navController, selectedLog)) { Text("Redial") }
                    TextButton(onClick = ShowAddContactDialogAction(showAddContactDialog)) { Text("Add to contacts") }
                    TextButton(onClick = ShowDeleteConfirmDialogAction(showDeleteConfirmDialog)) { Text("Delete") }
                }
            },
            confirmButton = { TextButton(onClick = ClearSelectedLogAction(selectedLog)) { Text("Close") } },
        )
    }

    // This dialog does not depend on the selected log, so it can open whether or not a log is
    // selected.
    if (showClearConfirmDialog.value) {
        AlertDialog(
            onDismissRequest = HideClearConfirmDialogAction(showClearConfirmDialog),
            title = { Text("Clear all call history?") },
            confirmButton = { TextButton(onClick = ClearHistoryAction(showClearConfirmDialog)) { Text("Yes") } },
            dismissButton = { TextButton(onClick = HideClearConfirmDialogAction(showClearConfirmDialog)) { Text("Cancel") } },
        )
    }
}

/** One call log: who, which way, when, and how long or how it ended. Tapping it runs onSelect. */
@Composable
fun CallLogItem(log: CallLog, dateFormat: SimpleDateFormat, onSelect: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onSelect).padding(12.dp),
        Arrangement.SpaceBetween,
        Alignment.CenterVertically,
    ) {
        Column {
            Text(log.remoteAddress.username ?: "Unknown", style = MaterialTheme.typography.titleMedium)
            // startDate is in seconds, and multiplying by 1000 gives the milliseconds that Date
            // expects.
            Text("${log.dir} · ${dateFormat.format(Date(log.startDate * 1000))}", style = MaterialTheme.typography.bodySmall)
        }
        // Only successful calls show a duration in seconds; any other status shows its enum name
        // instead.
        Text(if (log.status == CallLog.Status.Success) "${log.duration} s" else log.status.name)
    }
}
