/*
 * Maps a failed call's numeric code to a typed error for the calling feature area, and turns that
 * error into text for the user. Each ErrorCode object pairs a numeric code with a string resource
 * id. fromResponse on a Failure reads its code, treats a missing code as -1, and matches it only
 * against the objects of the requested Module, falling back to that module's default. errorMessage
 * then resolves the resource through the application that MobilistenInitProvider returns, so it
 * can only be read once that provider holds an application.
 */
package app.errors

import app.result.Failure
import com.zoho.livechat.android.R
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * errorCode is the number matched against a Failure's code, while subCode is the string resource
 * id that errorMessage resolves. Codes are unique only within a module, so -1 appears on several
 * objects.
 */
sealed class ErrorCode(val errorCode: Int, val subCode: Int) {

    /**
     * Selects which group of codes fromResponse checks, so the same number can map to a specific
     * object in one module and to a default in another.
     */
    enum class Module {
        Conversations,
        Messages,
        KnowledgeBase,
        General
    }

    // ---------- Generic ----------
    data object GeneralError : ErrorCode(-1, R.string.a3)

    /** The text shown for the error. */
    val errorMessage: String
        get() = MobilistenInitProvider.getApplication()!!.getString(subCode)

    // The chat server answers a failed call with one of these codes; each module's default, like
    // GeneralError, has -1.
    data object UnknownExceptionError : ErrorCode(-1, R.string.UnknownExceptionError)
    data object NoBotFound : ErrorCode(900, R.string.NoBotFound)
    data object ConversationClosedError : ErrorCode(1001, R.string.ConversationClosedError)
    data object ConversationsErrorB : ErrorCode(1002, R.string.ConversationsErrorB)
    data object ConversationsErrorC : ErrorCode(1003, R.string.ConversationsErrorC)
    data object ConversationsErrorD : ErrorCode(1004, R.string.ConversationsErrorD)
    data object ConversationsErrorE : ErrorCode(1005, R.string.ConversationsErrorE)
    data object ConversationsErrorF : ErrorCode(1006, R.string.ConversationsErrorF)
    data object ConversationsErrorG : ErrorCode(1007, R.string.ConversationsErrorG)
    data object ConversationsErrorH : ErrorCode(1008, R.string.ConversationsErrorH)
    data object ConversationsErrorI : ErrorCode(1009, R.string.ConversationsErrorI)
    data object ConversationsErrorJ : ErrorCode(1010, R.string.ConversationsErrorJ)
    data object ConversationsErrorK : ErrorCode(1011, R.string.ConversationsErrorK)
    data object ConversationsErrorL : ErrorCode(1012, R.string.ConversationsErrorL)
    /**
     * Returned for any Conversations code outside 1001..1012, including a missing code that was
     * turned into -1.
     */
    data object ConversationsDefault : ErrorCode(-1, R.string.ConversationsDefault)
    data object MessagesConversationClosedError : ErrorCode(2001, R.string.MessagesConversationClosedError)
    data object MessagesErrorB : ErrorCode(2002, R.string.MessagesErrorB)
    data object MessagesErrorC : ErrorCode(2003, R.string.MessagesErrorC)
    data object MessagesErrorD : ErrorCode(2004, R.string.MessagesErrorD)
    data object MessagesErrorE : ErrorCode(2005, R.string.MessagesErrorE)
    data object MessagesDefault : ErrorCode(-1, R.string.MessagesDefault)
    data object KnowledgeBaseErrorA : ErrorCode(3001, R.string.KnowledgeBaseErrorA)
    data object KnowledgeBaseErrorB : ErrorCode(3002, R.string.KnowledgeBaseErrorB)
    data object KnowledgeBaseErrorC : ErrorCode(3003, R.string.KnowledgeBaseErrorC)
    data object KnowledgeBaseDefault : ErrorCode(-1, R.string.KnowledgeBaseDefault)

    companion object {
        // Picks the module's error whose code matches the response, else the module's default error
        fun Failure.fromResponse(module: Module): ErrorCode {
            // A Failure without a code is treated as -1, which no module's specific entries match,
            // so it ends in the module's default or in GeneralError.
            val errorCode = code ?: GeneralError.errorCode
            return when (module) {
                // Example: code 1003 here gives ConversationsErrorC, but the same 1003 under
                // Module.Messages falls through to MessagesDefault, because each branch checks
                // only its own module's codes.
                Module.Conversations -> when (errorCode) {
                    ConversationClosedError.errorCode -> ConversationClosedError
                    ConversationsErrorB.errorCode -> ConversationsErrorB
                    ConversationsErrorC.errorCode -> ConversationsErrorC
                    ConversationsErrorD.errorCode -> ConversationsErrorD
                    ConversationsErrorE.errorCode -> ConversationsErrorE
                    ConversationsErrorF.errorCode -> ConversationsErrorF
                    ConversationsErrorG.errorCode -> ConversationsErrorG
                    ConversationsErrorH.errorCode -> ConversationsErrorH
                    ConversationsErrorI.errorCode -> ConversationsErrorI
                    ConversationsErrorJ.errorCode -> ConversationsErrorJ
                    ConversationsErrorK.errorCode -> ConversationsErrorK
                    ConversationsErrorL.errorCode -> ConversationsErrorL
                    else -> mapDefaultError(module)
                }

                Module.Messages -> when (errorCode) {
                    MessagesConversationClosedError.errorCode -> MessagesConversationClosedError
                    MessagesErrorB.errorCode -> MessagesErrorB
                    MessagesErrorC.errorCode -> MessagesErrorC
                    MessagesErrorD.errorCode -> MessagesErrorD
                    MessagesErrorE.errorCode -> MessagesErrorE
                    else -> mapDefaultError(module)
                }

                Module.KnowledgeBase -> when (errorCode) {
                    KnowledgeBaseErrorA.errorCode -> KnowledgeBaseErrorA
                    KnowledgeBaseErrorB.errorCode -> KnowledgeBaseErrorB
                    KnowledgeBaseErrorC.errorCode -> KnowledgeBaseErrorC
                    else -> mapDefaultError(module)
                }

                // The General module ignores the code and always yields GeneralError.
                Module.General -> GeneralError
            }
        }

        /**
         * Gives one default per module; for General it returns GeneralError, the same result as
         * the General branch in fromResponse.
         */
        private fun mapDefaultError(module: Module): ErrorCode {
            return when (module) {
                Module.Conversations -> ConversationsDefault
                Module.Messages -> MessagesDefault
                Module.KnowledgeBase -> KnowledgeBaseDefault
                Module.General -> GeneralError
            }
        }
    }
}
