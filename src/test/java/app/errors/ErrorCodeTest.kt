/*
 * Checks how ErrorCode maps a Failure's server code to a module's error. A code the module knows
 * maps to that module's own error. The same code in another module falls to that module's default.
 * A null code also gives the default, and the General module gives GeneralError.
 */
package app.errors

import app.errors.ErrorCode.Module
import app.result.Failure
import com.zoho.livechat.android.provider.MobilistenInitProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorCodeTest {
    /**
     * ErrorCode.run puts the object in scope, so its member extension fromResponse can be called
     * on a Failure.
     */
    private fun lookup(code: Int?, module: Module) = ErrorCode.run { Failure(code).fromResponse(module) }

    @Test
    fun mapsTheServersCodesToTheModulesErrors() {
        assertEquals(ErrorCode.MessagesConversationClosedError, lookup(2001, Module.Messages))
        assertEquals(ErrorCode.ConversationClosedError, lookup(1001, Module.Conversations))
        assertEquals(ErrorCode.MessagesErrorC, lookup(2003, Module.Messages))
        assertEquals(ErrorCode.MessagesDefault, lookup(1001, Module.Messages))
        assertEquals(ErrorCode.KnowledgeBaseDefault, lookup(null, Module.KnowledgeBase))
        assertEquals(ErrorCode.GeneralError, lookup(2001, Module.General))
        // The init provider is set up before errorMessage is read; the message is expected to
        // equal the error's name.
        Robolectric.setupContentProvider(MobilistenInitProvider::class.java)
        assertEquals("MessagesConversationClosedError", ErrorCode.MessagesConversationClosedError.errorMessage)
    }
}
