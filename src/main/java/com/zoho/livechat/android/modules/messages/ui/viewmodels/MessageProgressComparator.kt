/*
 * Two progress lists match when they have the same size and each old entry has a new entry with an
 * equal message id and progress, in any order. For example, [a:10, b:20] matches [b:20, a:10], but
 * [a:10] does not match [a:15].
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress

internal class MessageProgressComparator : (List<MessageProgress>, List<MessageProgress>) -> Boolean {
    override fun invoke(oldList: List<MessageProgress>, newList: List<MessageProgress>): Boolean {
        return areProgressListsEqual(oldList, newList)
    }

    private fun areProgressListsEqual(
        oldList: List<MessageProgress>,
        newList: List<MessageProgress>,
    ): Boolean {
        if (oldList.size != newList.size) return false
        return oldList.all { old ->
            newList.any { new ->
                old.messageId == new.messageId && old.progress == new.progress
            }
        }
    }
}
