package auth

import android.app.Application

/** The visitor's sign-in with the chat server, one per application, that ChatAuthProvider builds: it holds only the application, and nothing signs in through it. */
class AuthRepository private constructor(private val application: Application) {
    companion object {
        /**
         * Caches one instance, which belongs to the last Application asked for.
         */
        private var instance: AuthRepository? = null

        /**
         * Synchronized so the check and the creation happen together. A different Application
         * replaces the cached instance.
         */
        @Synchronized
        fun getInstance(application: Application): AuthRepository =
            instance?.takeIf { it.application === application } ?: AuthRepository(application).also { instance = it }
    }
}
