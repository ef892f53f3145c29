package preferences

import data.preferences.CommonPreferencesRepository
import app.result.Result as NotificationList

/**
 * Returns the repository's default settings unchanged.
 */
class DefaultSettings(private val repository: CommonPreferencesRepository) {
    fun get(): NotificationList = repository.getDefaultSettings()
}
