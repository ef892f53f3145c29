package serialization

import com.google.gson.Gson

/** JSON of the chat's objects. */
object GsonFactory {
    /**
     * One shared instance, since a Gson can be used from several threads at once.
     */
    private val gson = Gson()

    @JvmStatic
    fun getGson(): Gson = gson
}
