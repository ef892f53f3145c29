/*
 * Static bridges that fill omitted trailing flags for ChatService.sendMessage and syncMessages,
 * then delegate to the given service. Bit n of defaultsMask marks zero-based parameter n as
 * omitted. Only the listed flag bits are read; all other parameters pass through unchanged.
 */
package chat.service;

import chat.domain.messages.ReconnectMode;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import kotlin.coroutines.Continuation;

import java.util.List;

public abstract class ChatServiceDefaults {
    public static Object sendMessageWithDefaults(ChatService service, String chatId, String conversationId, String visitorId, String messageId, String text, String senderName, Message.MessageType messageType, Message.Attachment attachment, Message.Extras extras, Message.RespondedMessage respondedMessage, List list, boolean retry, boolean silent, boolean local, Continuation continuation, int defaultsMask, Object marker) {
        // A non-null marker throws UnsupportedOperationException before any work, so callers must
        // pass null.
        if(marker != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendMessage");
        else {
            // retry is parameter 11, so its bit is 1<<11 = 2048; a mask of 6144 (2048|4096) forces
            // retry and silent to false and keeps the given local.
            if((defaultsMask & 2048) != 0)
                retry = false;

            if((defaultsMask & 4096) != 0)
                silent = false;

            if((defaultsMask & 8192) != 0)
                local = false;

            return service.sendMessage(chatId, conversationId, visitorId, messageId, text, senderName, messageType, attachment, extras, respondedMessage, list, retry, silent, local, continuation);
        }
    }

    public static Object syncMessagesWithDefaults(ChatService service, String chatId, String conversationId, String visitorId, String lastMessageId, String source, Long fromTime, Long toTime, boolean fetchAll, ReconnectMode.TranscriptCallback callback, boolean clearOld, boolean fromCache, Continuation continuation, int defaultsMask, Object marker) {
        if(marker != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: syncMessages");
        else {
            // clearOld is parameter 9 (bit 512) and defaults to true, unlike the other flags here;
            // fromCache is parameter 10 (bit 1024).
            if((defaultsMask & 512) != 0)
                clearOld = true;

            if((defaultsMask & 1024) != 0)
                fromCache = false;

            return service.syncMessages(chatId, conversationId, visitorId, lastMessageId, source, fromTime, toTime, fetchAll, callback, clearOld, fromCache, continuation);
        }
    }
}
