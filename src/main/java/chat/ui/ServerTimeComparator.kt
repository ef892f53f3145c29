package chat.ui

import com.zoho.livechat.android.modules.messages.domain.entities.Message

// Orders messages by server time, newest first.
class ServerTimeComparator : Comparator<Message> {
    /**
     * Arguments are swapped to sort descending; compareValues puts null server times first in
     * ascending order, so last here.
     */
    override fun compare(o1: Message?, o2: Message?): Int = compareValues(o2?.time, o1?.time)
}
