/*
 * Contract for chat, message and session operations: sending, editing and deleting messages,
 * reactions, attachments, read and delivery state, history sync, and connection lifecycle.
 * Mutations are suspend-style, while a chat, its state, its messages and its unread count are
 * observed as Flow. Several parameters are raw List types, so these signatures do not fix their
 * element types. ChatServiceDefaults wraps sendMessage and syncMessages to fill omitted trailing
 * flags.
 */
package chat.service;

import state.ChatStateSource;
import chat.domain.messages.ReconnectMode;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import java.util.List;

/**
 * Chat operations. Methods that take a Continuation are suspend functions seen from Java. Each
 * returns either its result or the coroutine suspension marker, and in the second case the result
 * arrives later through the continuation. Methods returning a Flow take no continuation
 * and return at once.
 */
public interface ChatService {
    Flow fetchChatById(String chatId);

    Object setChatMuted(String chatId, boolean muted, Continuation continuation);

    Object clearHistory(String chatId, Continuation continuation);

    Object closeChat(String chatId, Continuation continuation);

    Object reportMessage(String chatId, String messageId, String reason, Continuation continuation);

    /**
     * typing is a boxed Boolean, so null can be passed here, unlike the primitive flag of
     * setChatMuted.
     */
    Object setAgentTyping(String chatId, String agentId, Boolean typing, Continuation continuation);

    Object markChatRead(String chatId, Continuation continuation);

    Object initialize(Continuation continuation);

    Flow observeChatState(ChatStateSource source);

    Object clearCache(String chatId, Continuation continuation);

    Object sendFile(String chatId, Message.MessageType messageType, Continuation continuation);

    Object updateMessageBody(String chatId, String messageId, Message.MessageType messageType, Continuation continuation);

    Object insertMessage(Message message, boolean notify, Continuation continuation);

    Object uploadAttachments(String chatId, String conversationId, String visitorId, List files, boolean retry, Continuation continuation);

    Object disconnect(Continuation continuation);

    Flow observeMessages(String chatId, String conversationId);

    /**
     * messageIds is a raw List and delivered is a boxed Boolean, so neither the element type nor
     * non-nullness is fixed by this signature.
     */
    Object markMessagesDelivered(List messageIds, Boolean delivered, Continuation continuation);

    /**
     * Takes fifteen parameters; when called through ChatServiceDefaults.sendMessageWithDefaults,
     * an omitted retry, silent or local becomes false.
     */
    Object sendMessage(String chatId, String conversationId, String visitorId, String messageId, String text, String senderName, Message.MessageType messageType, Message.Attachment attachment, Message.Extras extras, Message.RespondedMessage respondedMessage, List list, boolean retry, boolean silent, boolean local, Continuation continuation);

    /**
     * When called through ChatServiceDefaults.syncMessagesWithDefaults, an omitted clearOld
     * becomes true and an omitted fromCache becomes false; fromTime and toTime are boxed Longs, so
     * null can be passed.
     */
    Object syncMessages(String chatId, String conversationId, String visitorId, String lastMessageId, String source, Long fromTime, Long toTime, boolean fetchAll, ReconnectMode.TranscriptCallback callback, boolean clearOld, boolean fromCache, Continuation continuation);

    Object fetchPreviousMessages(String chatId, String messageId, Continuation continuation);

    Object addReaction(String chatId, String messageId, Message.Status status, Continuation continuation);

    Object updateMessageStatus(String chatId, String messageId, Message.Status state, Continuation continuation);

    Object loadSession(Continuation continuation);

    Object respondToMessage(String chatId, String messageId, Message.RespondedMessage respondedMessage, Continuation continuation);

    Object editMessage(String messageId, Message.MessageType messageType, Continuation continuation);

    Object startSession(Continuation continuation);

    Object setMessageStarred(String chatId, String messageId, boolean starred, Continuation continuation);

    Object replyToMessage(String messageId, Message.MessageType messageType, Message.Status status, Continuation continuation);

    Object fetchVisitorInfo(String chatId, String visitorId, Continuation continuation);

    Object requestTranscript(String chatId, String email, Continuation continuation);

    Object updateExtras(String chatId, String messageId, Message.Extras extras, Continuation continuation);

    Object deleteMessage(String chatId, String messageId, Continuation continuation);

    Object setAttendeeInfo(String chatId, String attendeeId, Boolean value, Continuation continuation);

    Object updateMessage(Message message, Continuation continuation);

    Object deleteAttachment(String chatId, String messageId, Continuation continuation);

    /**
     * limit is a boxed Integer, so callers may pass null.
     */
    Flow observeUnreadCount(String chatId, String conversationId, Integer limit);

    Object removeReaction(String chatId, String messageId, Continuation continuation);
}
