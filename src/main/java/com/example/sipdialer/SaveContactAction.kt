/*
 * Saves the typed name and number into the "contacts" string set in the private "sip_contacts"
 * preferences. Each entry is stored as name, a "|" separator, then the number. On success it
 * closes the add-contact dialog and clears the selected log.
 */
package com.example.sipdialer

import android.content.Context
import androidx.compose.runtime.MutableState
import org.linphone.core.CallLog

class SaveContactAction(
    private val context: Context,
    private val number: String,
    private val name: MutableState<String>,
    private val showAddContactDialog: MutableState<Boolean>,
    private val selectedLog: MutableState<CallLog?>,
) : () -> Unit {
    override fun invoke() {
        // With an empty name, nothing is saved and both dialog and selection stay unchanged.
        if (name.value.isNotEmpty()) {
            val prefs = context.getSharedPreferences("sip_contacts", Context.MODE_PRIVATE)
            // The set returned by SharedPreferences must not be modified, so a mutable copy is
            // edited instead; a missing set starts empty.
            val contacts = prefs.getStringSet("contacts", emptySet())?.toMutableSet() ?: mutableSetOf()
            // For example, name "Ann" and number "100" give "Ann|100". Because this is a set,
            // saving the same pair twice keeps one entry.
            contacts.add("${name.value}|$number")
            // apply writes to disk asynchronously and reports no failure.
            prefs.edit().putStringSet("contacts", contacts).apply()
            showAddContactDialog.value = false
            selectedLog.value = null
        }
    }
}
