/*
 * Returns the repository's default settings Result unchanged on each get call.
 */
package preferences

import data.preferences.CommonPreferencesRepository
import app.result.Result

class DefaultSettings(private val repository: CommonPreferencesRepository) {
    fun get(): Result = repository.getDefaultSettings()
}
