/*
 * Reads preferences from the repository, either observed as a Result or read once as a String.
 */
package preferences

import data.preferences.CommonPreferencesRepository
import data.preferences.keys.PreferenceKey
import app.result.Result

class PreferenceReader(private val repository: CommonPreferencesRepository) {
    fun observe(key: PreferenceKey): Result = repository.observe(key)

    /**
     * Uses false as the default value.
     */
    fun observeDefault(key: PreferenceKey): Result = observeWithDefault(key = key)

    fun observeWithDefault(key: PreferenceKey, value: Boolean = false): Result =
        repository.observeWithDefault(key, value)

    fun readString(key: PreferenceKey): String = readStringWithDefault(key = key)

    /**
     * Casts the stored value to String, so a null or non-String value throws instead of returning.
     */
    fun readStringWithDefault(key: PreferenceKey, value: String? = null): String =
        repository.textWithDefault(key, value).getValue() as String
}
