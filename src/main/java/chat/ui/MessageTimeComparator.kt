/*
 * Orders messages by time, newest first; null messages or times sort last.
 */
package chat.ui

import com.zoho.livechat.android.modules.messages.domain.entities.Message

class MessageTimeComparator : Comparator<Message?> {

    // Newest server time first
    override fun compare(o1: Message?, o2: Message?): Int {
        return compareValues(o2?.time, o1?.time)
    }
}
