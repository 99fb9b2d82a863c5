/*
 * Keeps the app's log lines, oldest first, for the debug console and the Settings screen.
 */
package com.example.sipdialer

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

object LogManager {
    private val _logs = MutableStateFlow<List<String>>(emptyList())
    val logs: StateFlow<List<String>> = _logs

    fun log(line: String) {
        _logs.update { it + line }
    }
}
