package listeners

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** Hears the visitor's answer to a bot's card: the text shown, its type, the value sent and its option's id. */
fun interface OptionSelectListener {
    /**
     * The label, value and id may each be null; the type is always given.
     */
    fun onOptionSelected(label: String?, type: Message.MessageType, value: String?, id: String?)
}
