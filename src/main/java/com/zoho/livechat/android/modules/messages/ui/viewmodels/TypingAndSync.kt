/*
 * Shows a batch of messages as a timed typing sequence when a default delay is given, and
 * otherwise syncs each one directly. With a delay, all messages are added first, then each is
 * flagged as typing and held before the next begins.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private suspend fun CoroutineScope.typingAndSync(timeInSec: Long?, model: ChatViewModel,messages: List<Message>) {
    if (timeInSec != null) {
        model.addMessages(messages)
        val iterator = messages.iterator()
        if (iterator.hasNext()) {
            var message = iterator.next()
            model.updateMessageTypingStatus(message.chatId, message.id, true)
            // Each message shows as typing for its own delay, or the default one, in seconds
            delay((message.meta?.typingDelay ?: timeInSec) * 1000)
            // Each pass first updates the previous message without the true flag, so the last
            // message is also updated before the break.
            while (true) {
                model.updateMessageTypingStatus(message.chatId, message.id)
                if(iterator.hasNext()){
                    message = iterator.next()
                    model.updateMessageTypingStatus(message.chatId, message.id, true)
                    delay((message.meta?.typingDelay ?: timeInSec) * 1000)
                }else{
                    break
                }
            }
        }
    }else{
        messages.forEach {message->
            model.syncMessage(message, true)
        }
    }
}
