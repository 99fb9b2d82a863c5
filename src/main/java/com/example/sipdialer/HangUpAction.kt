/*
 * Wraps SipManager's hang-up request as a reusable no-argument callback object.
 */
package com.example.sipdialer

object HangUpAction : () -> Unit {
    override fun invoke() {
        SipManager.hangUp()
    }
}
