/*
 * Writes one string pair through the repository and reads back its strings property unchanged.
 */
package preferences

import data.preferences.CommonPreferencesRepository
import app.result.Result

class StringPreferences(private val repository: CommonPreferencesRepository) {
    fun put(key: String, value: String): Result = repository.put(key, value)

    fun get(): Result = repository.strings
}
