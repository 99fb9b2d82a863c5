package com.example.sipdialer

/**
 * Drops every text change, for an input whose edits are ignored.
 */
object IgnoreContactNameAction : (String) -> Unit {
    override fun invoke(text: String) {
    }
}
