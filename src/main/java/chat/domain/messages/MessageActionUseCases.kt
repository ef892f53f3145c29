package chat.domain.messages

import api.ApiUrls
import app.chat.ChatRepository
import app.result.Result
import messageactions.MessageAction

/** Whether a message action is offered: on, unless the "message_action_<Action>" setting turns it off. */
class MessageActionUseCases(private val repository: ChatRepository) {
    /**
     * The key takes the enum constant's name exactly as declared.
     */
    operator fun invoke(messageAction: MessageAction): Result =
        Result.success(ApiUrls.settings().getBoolean("message_action_" + messageAction.name, true))
}
