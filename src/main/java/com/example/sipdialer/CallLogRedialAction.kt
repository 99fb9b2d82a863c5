/*
 * Redials the remote username of the selected call log, moves to the dialer screen, and then
 * clears the selection.
 */
package com.example.sipdialer

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import org.linphone.core.CallLog

class CallLogRedialAction(
    private val navController: NavHostController,
    private val selectedLog: MutableState<CallLog?>,
) : () -> Unit {
    override fun invoke() {
        // If the log, its remote address or its username is null, no call is placed and no
        // navigation happens.
        selectedLog.value?.remoteAddress?.username?.let {
            SipManager.makeCall(it)
            navController.navigate(Screen.Dialer.route)
        }

        // The selection is cleared whether or not a call was placed.
        selectedLog.value = null
    }
}
