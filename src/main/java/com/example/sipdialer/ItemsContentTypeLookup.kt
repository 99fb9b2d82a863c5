/*
 * Looks up the item at an index and applies contentType to it; an index out of range throws.
 */
package com.example.sipdialer

class ItemsContentTypeLookup(
    private val contentType: (String) -> Any?,
    private val items: List<String>
): (Int) -> Any? {
    override fun invoke(it: Int) = contentType(items[it])
}
