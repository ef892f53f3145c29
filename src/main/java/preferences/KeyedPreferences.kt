/*
 * Looks up preferences by name or id, passing either key, null included, to the repository.
 */
package preferences

import data.preferences.CommonPreferencesRepository
import app.result.Result

class KeyedPreferences(private val repository: CommonPreferencesRepository) {
    fun byName(name: String?): Result = repository.byName(name)

    fun byId(id: Long?): Result = repository.byId(id)
}
