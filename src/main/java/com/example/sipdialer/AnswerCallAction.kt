/*
 * Wraps SipManager's answer-call request as a reusable no-argument callback object.
 */
package com.example.sipdialer

object AnswerCallAction : () -> Unit {
    override fun invoke() {
        SipManager.answerCall()
    }
}
