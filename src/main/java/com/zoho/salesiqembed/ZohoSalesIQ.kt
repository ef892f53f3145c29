package com.zoho.salesiqembed

import com.google.gson.JsonObject
import serialization.GsonFactory

object ZohoSalesIQ {
    /**
     * Values are serialized with GsonFactory's shared Gson, so its registered adapters apply.
     */
    object JsonUtil {
        /** The map as a JSON object. */
        @JvmStatic
        fun createJsonObject(map: Map<String, *>): JsonObject = GsonFactory.getGson().toJsonTree(map).asJsonObject
    }
}
