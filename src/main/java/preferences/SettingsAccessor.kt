/*
 * Each get call returns the repository's notification list as a Result.
 */
package preferences

import data.preferences.CommonPreferencesRepository
import app.result.Result

class SettingsAccessor(private val repository: CommonPreferencesRepository) {
    fun get(): Result = repository.getNotificationList()
}
