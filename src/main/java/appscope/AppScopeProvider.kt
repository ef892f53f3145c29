package appscope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The scope of work that outlives a screen (sends, syncs), for as long as the app runs. */
object AppScopeProvider {
    /**
     * SupervisorJob keeps one failed child from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun getScope(): CoroutineScope = scope
}
