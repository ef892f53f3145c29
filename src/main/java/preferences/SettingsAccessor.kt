package preferences

import data.preferences.CommonPreferencesRepository
import data.result.NotificationList

/**
 * Passes the repository's notification list through unchanged.
 */
class SettingsAccessor(private val repository: CommonPreferencesRepository) {
    fun get(): NotificationList = repository.getNotificationList()
}
