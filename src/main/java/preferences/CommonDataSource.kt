/*
 * Forwards fetch requests, null included, unchanged to its repository.
 */
package preferences

import data.common.CommonRepository
import data.common.model.Request

class CommonDataSource(
    private val repository: CommonRepository
) {
    suspend fun fetch(request: Request?) = repository.fetch(request)

    companion object {
        // Each call builds a new instance and repository.
        fun getInstance(): CommonDataSource = CommonDataSource(CommonRepository())
    }
}
