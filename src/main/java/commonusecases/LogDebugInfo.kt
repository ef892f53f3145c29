package commonusecases

import app.result.Result
import data.common.model.Request
import debuginfo.DebugInfoData
import preferences.CommonDataSource

/** Sends the debug info to the chat server. */
class LogDebugInfo(private val dataSource: CommonDataSource) {
    /**
     * The info map is the body. The path is taken under the server's base URL.
     */
    suspend operator fun invoke(debugInfoData: DebugInfoData): Result =
        dataSource.fetch(Request("/debuginfo", debugInfoData.info))
}
