package chat.upload

import android.app.Application
import app.chat.ChatRepository
import chat.domain.messages.SendMessageUseCase
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** What chat/upload's use cases are built over: the running application's messages repository. */
object UploadServices {
    /**
     * Read anew on each get. It throws NullPointerException before the init provider has set the
     * application.
     */
    val instance: Application
        get() = MobilistenInitProvider.getApplication()!!

    fun provideService(application: Application): ChatRepository = ChatRepository.getInstance(application)

    /**
     * Builds a new use case on each call.
     */
    fun provideSendMessageUseCase(application: Application): SendMessageUseCase = SendMessageUseCase(provideService(application))
}
