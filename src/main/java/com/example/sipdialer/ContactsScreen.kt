/*
 * The Contacts tab: the "name|number" entries that SaveContactAction keeps in the "sip_contacts"
 * preferences, by name. Tapping one calls its number and shows the Dialer.
 */
package com.example.sipdialer

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

/**
 * Lists the saved contacts sorted by name, case-insensitively. A tap places the call before it
 * navigates, so the Dialer opens already showing that call.
 */
@Composable
fun ContactsScreen(navController: NavHostController) {
    val context = LocalContext.current
    // remember has no key, so the preferences are read once when the screen enters composition.
    // Each entry splits at its last '|': "Ann|100" gives ("Ann", "100") and "A|B|100" gives
    // ("A|B", "100"). An entry without '|' gives its whole text as both name and number.
    val contacts = remember {
        context.getSharedPreferences("sip_contacts", Context.MODE_PRIVATE)
            .getStringSet("contacts", emptySet()).orEmpty()
            .map { it.substringBeforeLast('|') to it.substringAfterLast('|') }
            .sortedBy { it.first.lowercase() }
    }
    if (contacts.isEmpty()) Text("No contacts", Modifier.padding(16.dp))
    LazyColumn {
        items(contacts) { (name, number) ->
            Column(
                Modifier.fillMaxWidth().clickable {
                    SipManager.makeCall(number)
                    // NavigateToScreen returns a click action, and it runs here at once because
                    // this code is already inside the row's click handler.
                    NavigateToScreen(navController, Screen.Dialer)()
                }.padding(12.dp)
            ) {
                Text(name, style = MaterialTheme.typography.titleMedium)
                Text(number, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
