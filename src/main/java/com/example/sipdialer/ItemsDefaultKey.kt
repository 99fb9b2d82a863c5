/*
 * Key function that returns null for every item, which leaves the list's default keys in place.
 */
package com.example.sipdialer

object ItemsDefaultKey : (Any?) -> Nothing?{
    override fun invoke(item: Any?) = null
}
