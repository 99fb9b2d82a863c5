/*
 * The Settings tab: the SIP account (kept in the private "sip_account" preferences and registered
 * with Register), the registration, server latency and VPN states, a VPN button, the log lines,
 * and the code-protected debug console.
 */
package com.example.sipdialer

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Keeps the preference name in one place, for both startup registration and the screen.
 */
private fun accountPrefs(context: Context) = context.getSharedPreferences("sip_account", Context.MODE_PRIVATE)

/** Registers the account, then watches the server and opens the VPN app if it can't be reached. */
fun registerAccount(context: Context, username: String, password: String, domain: String) {
    // Registration comes first; connectivity monitoring and the VPN check then use the same
    // domain.
    SipManager.register(username, password, domain)
    SipManager.startConnectivityMonitoring(domain)
    VpnManager.autoConnectIfNecessary(context, domain)
}

/** At start: registers the account that Register saved, if there is one. */
fun registerSavedAccount(context: Context) {
    val prefs = accountPrefs(context)
    // A stored domain marks a saved account, and with none stored the function returns. Even an
    // empty domain saved by Register counts as saved. Username and password fall back to empty
    // strings.
    val domain = prefs.getString("domain", null) ?: return
    registerAccount(context, prefs.getString("username", "")!!, prefs.getString("password", "")!!, domain)
}

@Composable
fun SettingsScreen() {
    val context = LocalContext.current
    val prefs = remember { accountPrefs(context) }
    // The fields take the saved values once; edits stay local until Register stores them.
    var username by remember { mutableStateOf(prefs.getString("username", "")!!) }
    var password by remember { mutableStateOf(prefs.getString("password", "")!!) }
    var domain by remember { mutableStateOf(prefs.getString("domain", "")!!) }
    val registrationState by SipManager.registrationState.collectAsState()
    val globalLatency by SipManager.globalLatency.collectAsState()
    val isVpnActive by VpnManager.isVpnActive.collectAsState()
    // Kept as State, not delegated, so it can be passed on and read again inside the console
    // dialog.
    val logs = LogManager.logs.collectAsState()
    val showPasswordDialog = remember { mutableStateOf(false) }
    val enteredPassword = remember { mutableStateOf("") }
    val showDebugConsole = remember { mutableStateOf(false) }

    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        OutlinedTextField(username, { username = it }, Modifier.fillMaxWidth(), label = { Text("Username") })
        OutlinedTextField(
            password, { password = it }, Modifier.fillMaxWidth(), label = { Text("Password") },
            visualTransformation = PasswordVisualTransformation(),
        )
        OutlinedTextField(domain, { domain = it }, Modifier.fillMaxWidth(), label = { Text("Domain") })
        // Saves first, then registers, even when some fields are empty. apply() writes the
        // preferences in the background.
        Button(onClick = {
            prefs.edit().putString("username", username).putString("password", password).putString("domain", domain).apply()
            registerAccount(context, username, password, domain)
        }) { Text("Register") }
        Text("Registration: $registrationState")
        // A negative latency means the server was not reached; the tests expect -1 for a host that
        // cannot be resolved.
        Text("Server latency: " + if (globalLatency < 0) "unreachable" else "$globalLatency ms")
        Text("VPN: " + if (isVpnActive) "connected" else "not connected")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { VpnManager.toggleVpn(context) }) { Text("VPN") }
            // Opens only the code dialog; the console itself shows only while showDebugConsole is
            // true.
            OutlinedButton(onClick = { showPasswordDialog.value = true }) { Text("Debug console") }
        }
        // A fixed 200 dp height bounds the log view inside the scrolling column.
        Box(Modifier.height(200.dp)) { SettingsLogsContent(logs) }
    }

    if (showPasswordDialog.value) {
        // Dismissing the dialog and pressing Cancel run the same action, built from the dialog
        // flag and the typed code. The code field masks each character, so four digits read
        // "••••".
        AlertDialog(
            onDismissRequest = ClosePasswordDialogAction(showPasswordDialog, enteredPassword),
            title = { Text("Enter code") },
            text = {
                OutlinedTextField(
                    enteredPassword.value, SetEnteredPasswordAction(enteredPassword), label = { Text("Code") },
                    visualTransformation = PasswordVisualTransformation(),
                )
            },
            confirmButton = {
                TextButton(onClick = ConfirmPasswordAction(context, enteredPassword, showDebugConsole, showPasswordDialog)) { Text("Confirm") }
            },
            dismissButton = { TextButton(onClick = ClosePasswordDialogAction(showPasswordDialog, enteredPassword)) { Text("Cancel") } },
        )
    }
    // Reading logs.value here makes the dialog recompose whenever a log line is added.
    if (showDebugConsole.value) {
        val lines = logs.value
        AlertDialog(
            onDismissRequest = CloseDebugConsoleAction(showDebugConsole),
            title = { Text("Debug log") },
            text = {
                val keyLookup = ItemsKeyLookup(ItemsDefaultKey, lines)
                LazyColumn(Modifier.background(Color.Black).padding(4.dp)) {
                    // One item per log line, oldest at the top because LogManager appends each new
                    // line. As in the history list, a null key falls back to the line's index.
                    items(
                        count = lines.size,
                        key = { keyLookup(it) ?: it },
                        contentType = ItemsContentTypeLookup(ItemsDefaultKey, lines),
                        itemContent = ItemsContent(lines),
                    )
                }
            },
            confirmButton = { TextButton(onClick = CloseDebugConsoleAction(showDebugConsole)) { Text("Close") } },
        )
    }
}
