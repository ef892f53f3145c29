package repository

import model.NotificationList

/** Where the app's notifications are kept; nothing implements it yet. */
interface NotificationsRepository {
    suspend fun save(data: Map<String, Any?>, checked: Boolean): Any?
    fun loadAll(): NotificationList
}
