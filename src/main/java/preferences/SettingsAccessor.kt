package preferences

import data.preferences.CommonPreferencesRepository
import app.result.Result as NotificationList

/**
 * Passes the repository's notification list through unchanged.
 */
class SettingsAccessor(private val repository: CommonPreferencesRepository) {
    fun get(): NotificationList = repository.getNotificationList()
}
