package preferences

import data.preferences.CommonPreferencesRepository
import app.result.Result as NotificationList

/**
 * Both lookups accept null and pass it through as given.
 */
class KeyedPreferences(private val repository: CommonPreferencesRepository) {
    fun byName(name: String?): NotificationList = repository.byName(name)

    fun byId(id: Long?): NotificationList = repository.byId(id)
}
