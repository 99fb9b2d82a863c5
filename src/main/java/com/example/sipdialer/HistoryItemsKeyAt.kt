/*
 * Turns a per-item key function into an index-based lookup over a fixed list of call logs.
 */
package com.example.sipdialer

import org.linphone.core.CallLog

class HistoryItemsKeyAt(
    private val key: (CallLog) -> Any?,
    private val items: List<CallLog>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The index must be within the list, or items[index] throws IndexOutOfBoundsException.
        return key(items[index])
    }
}
