/*
 * Wraps the SipManager hold toggle as a reusable no-argument callback object.
 */
package com.example.sipdialer

private object ToggleHoldAction : () -> Unit {
    override fun invoke() {
        SipManager.toggleHold()
    }
}
