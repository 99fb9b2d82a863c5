/*
 * Wraps the SipManager speaker toggle as a reusable no-argument callback object.
 */
package com.example.sipdialer

object ToggleSpeakerAction : () -> Unit {
    override fun invoke() {
        SipManager.toggleSpeaker()
    }
}
