/*
 * Looks up the item at an index and applies key to it; an index out of range throws.
 */
package com.example.sipdialer

class ItemsKeyLookup(
    private val key: (String) -> Any?,
    private val items: List<String>
): (Int) -> Any? {
    override fun invoke(it: Int) = key(items[it])
}
