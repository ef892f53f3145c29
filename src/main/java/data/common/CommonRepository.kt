package data.common

import api.ApiClient
import app.result.Failure
import app.result.Result
import data.common.model.Request

/**
 * fetch always posts. A null request fails without a call.
 */
class CommonRepository {
    /** Posts the request to the chat server. */
    suspend fun fetch(request: Request?): Result =
        request?.let { ApiClient.call("POST", it.path, it.body) } ?: Result.failure(Failure(message = "No request"))
}
