/*
 * Wraps the SipManager hold toggle as a reusable no-argument callback object.
 */
package com.example.sipdialer

object ToggleHoldAction : () -> Unit {
    override fun invoke() {
        SipManager.toggleHold()
    }
}
