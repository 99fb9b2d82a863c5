package com.example.sipdialer

/**
 * Drops every text change, for an input whose edits are ignored.
 */
private object IgnoreContactNameAction : (String) -> Unit {
    override fun invoke(text: String) {
    }
}
