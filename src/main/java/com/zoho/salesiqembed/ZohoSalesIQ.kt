package com.zoho.salesiqembed

import com.google.gson.Gson
import com.google.gson.JsonObject

object ZohoSalesIQ {
    object JsonUtil {
        /** The map as a JSON object. */
        @JvmStatic
        fun createJsonObject(map: Map<String, *>): JsonObject = Gson().toJsonTree(map).asJsonObject
    }
}
