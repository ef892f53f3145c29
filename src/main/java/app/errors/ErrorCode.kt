package app.errors

import app.responses.NotificationList
import com.zoho.livechat.android.q_2

/**
 * errorCode is matched against response codes; subCode is carried along but never used for lookup.
 */
sealed class ErrorCode(val errorCode: Int, val subCode: Int) {

    enum class Module {
        Conversations,
        Messages,
        KnowledgeBase,
        General
    }

    // ---------- Generic ----------
    data object GeneralError : ErrorCode(-1, q_2.a3)

    companion object {
        // Picks the module's error whose code matches the response, else the module's default error
        fun NotificationList.ErrorResponse.fromResponse(module: Module): ErrorCode {
            // A null code becomes -1 (GeneralError's code). It then matches only a module error
            // that also uses -1, otherwise it gets the module default.
            val errorCode = code ?: GeneralError.errorCode
            return when (module) {
                // Branches are tried in order, so if two errors share a code the first listed one
                // wins.
                Module.Conversations -> when (errorCode) {
                    ConversationsErrorA.errorCode -> ConversationsErrorA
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
                    MessagesErrorA.errorCode -> MessagesErrorA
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

                Module.General -> GeneralError
            }
        }

        /**
         * Used as the fallback of each module's lookup. The General branch exists to keep the when
         * exhaustive.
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
