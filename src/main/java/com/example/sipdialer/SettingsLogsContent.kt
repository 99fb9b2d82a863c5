/*
 * Shows the observed log lines as a scrolling text list, reading logs.value on each recomposition.
 */
package com.example.sipdialer

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SettingsLogsContent(logs: State<List<String>>) {
    LazyColumn(modifier = Modifier.padding(8.dp), reverseLayout = true) {
        // The two reversals cancel, so [a, b, c] still reads a, b, c from top to bottom, but the
        // list opens at its last entry.
        items(logs.value.reversed()) {
            Text(it)
        }
    }
}
