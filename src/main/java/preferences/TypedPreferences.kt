/*
 * Writes typed preference values through the repository, one method per value type, and returns
 * each repository Result unchanged; get returns the flags.
 */
package preferences

import data.preferences.CommonPreferencesRepository
import data.preferences.keys.PreferenceKey
import app.result.Result

class TypedPreferences(private val repository: CommonPreferencesRepository) {
    fun get(): Result = repository.getFlags()

    fun flag(key: PreferenceKey, value: Boolean): Result = repository.flag(key, value)

    fun number(key: PreferenceKey, value: Int): Result = repository.number(key, value)

    fun longValue(key: PreferenceKey, value: Long): Result = repository.longValue(key, value)

    /**
     * Plain text writes pass fromParent as false.
     */
    fun text(key: PreferenceKey, value: String?): Result = textWithFlag(key, value)

    /**
     * fromParent is handed to the repository unchanged.
     */
    fun textWithFlag(key: PreferenceKey, value: String?, fromParent: Boolean = false): Result =
        repository.textWithFlag(key, value, fromParent)
}
