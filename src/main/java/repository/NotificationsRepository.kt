package repository

import model.NotificationList

/** Where the app's notifications are kept: the type that NotificationsAccessor and NotificationsSaver take; nothing implements it. */
interface NotificationsRepository {
    /**
     * Returns Any?, so callers cast the result to what they expect.
     */
    suspend fun save(data: Map<String, Any?>, checked: Boolean): Any?
    fun loadAll(): NotificationList
}
