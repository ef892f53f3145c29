package com.zoho.salesiqembed.android.tracking

import api.ApiClient
import java.net.URLEncoder

object UTSUtil {
    data class Bot(val id: String)

    /** The chat server's bot for the trigger type (and name), if it has one. */
    suspend fun getBot(type: String, name: String?): Bot? {
        /**
         * Both values are URL-encoded as UTF-8, so type "a b" is sent as "type=a+b". Without a
         * name, the parameter is left out.
         */
        val query = "type=" + URLEncoder.encode(type, "UTF-8") + (name?.let { "&name=" + URLEncoder.encode(it, "UTF-8") } ?: "")
        val result = ApiClient.call("GET", "/bots?$query")
        /**
         * A failed call gives null, not an error.
         */
        return if (result.isSuccess()) ApiClient.gson.fromJson(result.getValue() as com.google.gson.JsonElement, Bot::class.java) else null
    }
}
