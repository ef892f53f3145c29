package com.zoho.livechat.android.modules.uts.data

import android.app.Application
import api.ApiClient
import api.then
import app.result.Result
import com.zoho.livechat.android.provider.MobilistenInitProvider
import conversationsdata.ConversationsRepository

/** Triggers: the chat server starts a bot's conversation for what the visitor is looking at. */
class UTSRepository private constructor(private val application: Application) {
    /** Gives the triggered conversation's id; the store keeps the conversation. */
    suspend fun initiateTrigger(page: String?, tag: String?, isCarousel: Boolean): Result =
        ApiClient.call("POST", "/triggers", mapOf("page" to page, "tag" to tag, "isCarousel" to isCarousel))
            .then { ConversationsRepository.getInstance(application).save(it).convID }

    companion object {
        private var instance: UTSRepository? = null

        /**
         * Synchronized, so two first calls build just one repository. A call with another
         * application replaces the kept one, while earlier callers keep the old one.
         */
        @Synchronized
        fun getInstance(application: Application = MobilistenInitProvider.getApplication()!!): UTSRepository =
            instance?.takeIf { it.application === application } ?: UTSRepository(application).also { instance = it }
    }
}
