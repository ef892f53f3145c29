package auth

import android.app.Application

/** The visitor's sign-in with the chat server: nothing signs in yet, so it holds only the application. */
class AuthRepository private constructor(private val application: Application) {
    companion object {
        private var instance: AuthRepository? = null

        @Synchronized
        fun getInstance(application: Application): AuthRepository =
            instance?.takeIf { it.application === application } ?: AuthRepository(application).also { instance = it }
    }
}
