package com.example.sipdialer

import org.linphone.core.CallLog

/**
 * Supplies the same null content type for every call log.
 */
object HistoryItemsNullContentType : (CallLog) -> Any? {
    override fun invoke(item: CallLog): Any? {
        return null
    }
}
